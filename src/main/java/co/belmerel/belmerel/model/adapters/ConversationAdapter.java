/*
 * Shows a chat history as list rows, choosing the "sender" or "receiver" layout from each
 * message's role and filling it with the decoded text and a formatted time. Rows reuse their views
 * through a ViewHolder tag, and the shared holder field is overwritten on every getView call. Only
 * the last row, when its role is "receiver", starts a background download of the other party's
 * picture through DownloadImageTask. That task fades the image view in and sets the bitmap on the
 * UI thread.
 */
package co.belmerel.belmerel.model.adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.model.data.Message;
import co.belmerel.belmerel.view.custom.CircularImageView;

import java.io.InputStream;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ConversationAdapter extends BaseAdapter {
    
    private Activity activity;
    private ArrayList<Message> data;
    private ViewHolder holder;
    private ListView list;

    /**
     * This adapter's own, from its activity.
     */
    private LayoutInflater inflater = null;

    public ConversationAdapter(Activity activity_, ArrayList<Message> arrayList, ListView list) {
        this.activity = activity_;
        this.data = arrayList;
        this.list = list;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // The list is never reported as empty
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        // Null data gives null, but a position outside the list still throws.
        return data != null ? data.get(pos) : null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged.
     */
    public void setData(ArrayList<Message> messages) {
        data = messages;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.conversation_listview_item, null);

            holder = new ViewHolder();
            holder.senderLayout = (RelativeLayout) vi.findViewById(R.id.senderLayout);
            holder.senderMessageLayout = (RelativeLayout) vi.findViewById(R.id.senderMessageLayout);
            holder.senderMessageText = (TextView) vi.findViewById(R.id.senderMessageText);

            holder.myLayout = (RelativeLayout) vi.findViewById(R.id.myLayout);
            holder.myMessageLayout = (RelativeLayout) vi.findViewById(R.id.myMessageLayout);
            holder.myMessageText = (TextView) vi.findViewById(R.id.myMessageText);
            holder.myMessageTime = (TextView) vi.findViewById(R.id.myMessageTime);
            holder.senderMessageTime = (TextView) vi.findViewById(R.id.senderMessageTime);

            vi.setTag(holder);

        } else {

            holder = (ViewHolder) vi.getTag();
        }

        Message message = data.get(position);
        // Only the last row can show the picture, and only for a receiver message; every other row
        // hides it. A last row with the sender role neither downloads nor hides it.
        if(position == data.size()-1) {
            if (data.get(position).getRole().equalsIgnoreCase("receiver")) {
                new DownloadImageTask((CircularImageView) vi.findViewById(R.id.senderImageView))
                        .execute(data.get(position).getUrl());
            }
        } else {
            vi.findViewById(R.id.senderImageView).setVisibility(View.GONE);
        }

        // Roles are compared ignoring case; any other role leaves a recycled row's layouts as they
        // were.
        if (message.getRole().equalsIgnoreCase("sender")) {
            holder.myMessageText.setText(decode(message.getMessage()));

            String time = formatMessageTime(message.getTimestamp());
            holder.myMessageTime.setText(time);

            holder.myLayout.setVisibility(View.VISIBLE);
            holder.senderLayout.setVisibility(View.GONE);

        } else if (message.getRole().equalsIgnoreCase("receiver")) {
            holder.senderMessageText.setText(decode(message.getMessage()));

            String time = formatMessageTime(message.getTimestamp());
            // The receiver branch writes the time into both time views.
            holder.myMessageTime.setText(time);
            holder.senderMessageTime.setText(time);

            holder.senderLayout.setVisibility(View.VISIBLE);
            holder.myLayout.setVisibility(View.GONE);
        }

        return vi;
    }

    public static class ViewHolder{
        public RelativeLayout senderLayout;
        public RelativeLayout senderMessageLayout;
        public TextView senderMessageText;
        public RelativeLayout myLayout;
        public RelativeLayout myMessageLayout;
        public TextView myMessageText;
        public TextView myMessageTime;
        public TextView statusText;
        public TextView senderMessageTime;
    }

    /**
     * The timestamp is in seconds and is shifted by 86400 s before comparing; the message's own
     * time is shown. A shifted time still ahead of now gives "HH:mm". Within three days before
     * now gives the weekday, e.g. "Monday 14:05". Older gives lower-case "MMM dd HH:mm", e.g.
     * "jan 05 09:30". All formats use the default locale.
     */
    private String formatMessageTime(long messageTimestamp) {
        Date dateNow = new Date(System.currentTimeMillis());

        // The message time is in seconds and is multiplied by 1000 for Date. Worked through: a
        // message 30 hours old shifts to 6 hours ago, which is past now but inside three days, so
        // the weekday form is used. A message 2 hours old shifts to 22 hours ahead, so only
        // "HH:mm" is shown.
        long timestamp = messageTimestamp + 24*60*60;
        Date messageDate = new Date(messageTimestamp*1000);
        SimpleDateFormat formatter;
        boolean showSmall = true;

        if (timestamp*1000 < dateNow.getTime()) {
            // Three days in milliseconds is 259,200,000, which still fits in an int.
            if (timestamp*1000 < dateNow.getTime() - 1000 * 60 * 60 * 24 * 3) {
                formatter = new SimpleDateFormat("MMM dd HH:mm");
            } else {
                formatter = new SimpleDateFormat("EEEE HH:mm");
                showSmall = false;
            }
        } else {
            formatter = new SimpleDateFormat("HH:mm");
        }

        // Lower-casing changes only the month name; the "HH:mm" form is all digits.
        return showSmall ? formatter.format(messageDate).toLowerCase() : formatter.format(messageDate);
    }

    static final String decode(String in) {
        String                  working = in;
        int index;
        index = working.indexOf("\\u");

        while (index > -1) {
            int length = working.length();

            // Stops when fewer than four characters follow the escape; with length 7 and index 2,
            // only three remain, so the loop ends.
            if (index > (length-6)) break;

            int numStart = index + 2;
            int numFinish = numStart + 4;
            String substring = working.substring(numStart, numFinish);
            int number = Integer.parseInt(substring,16);
            String stringStart = working.substring(0, index);
            String stringEnd   = working.substring(numFinish);
            working = stringStart + ((char)number) + stringEnd;
            index = working.indexOf("\\u");
        }

        return working;
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        CircularImageView bmImage;

        public DownloadImageTask(CircularImageView bmImage) {
            this.bmImage = bmImage;
            // The fade from transparent to opaque over 1000 ms starts as soon as the task is
            // built, before the download finishes.
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(bmImage, View.ALPHA, 0f, 1f);
            alphaAnim.setDuration(1000);
            alphaAnim.start();
        }

        /**
         * Only the first URL is read. Any failure is printed and yields null, and that null bitmap
         * is still set in onPostExecute.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap icon = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                icon = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return icon;
        }

        /**
         * Runs on the UI thread, which allows the image view to be changed here.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            bmImage.setBorderWidth(0);
            bmImage.setVisibility(View.VISIBLE);
        }
    }
}
