/*
 * Binds a list of Event objects to a TwoWayView, one row per event, and turns a final Event whose
 * id is null into a loading row with a progress bar. Each content row shows cover and logo images
 * fetched through Universal Image Loader, place and event names, a date and time built from a
 * seconds timestamp, like and match counters, and attendee thumbnails in a GridView fed by the
 * nested ImageAdapter. Taps on a row or on its attendee grid are mapped back to a row position
 * through the TwoWayView and reported, with the event's id and name, to the hosting Activity.
 * getView keeps lastPosition across calls to pick a slide direction.
 */
package co.belmerel.belmerel.model.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.model.data.Event;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.lucasr.twowayview.TwoWayView;

public class EventsListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Event> data;
    private LayoutInflater inflater = null;
    /**
     * Used only to turn a tapped view back into an adapter position, so it must be the view
     * showing these rows.
     */
    private TwoWayView list;
    /**
     * Starts at -1 so that the first bind, at position 0, counts as moving forward.
     */
    private int lastPosition = -1;
    private boolean progressVisible;
    private boolean dataArriving;

    // callback
    private OnEventClickListener mCallback;

    /* Container Activity must implement this interface */
    public interface OnEventClickListener {
        public void onEventClick(String id, String name);
    }

    private View.OnClickListener onEventClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // getPositionForView gives INVALID_POSITION when the view is not currently one of the
            // list's rows, and then nothing is reported.
            int position = list.getPositionForView(v);
            if(position != ListView.INVALID_POSITION) {
                mCallback.onEventClick(data.get(position).getId(), data.get(position).getEventName());
            }
        }
    };

    private AdapterView.OnItemClickListener onGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int itemPosition,long id) {

            // The GridView itself is looked up, not the tapped thumbnail, so a tap on any attendee
            // reports the event of the row that holds the grid; itemPosition is ignored.
            int position = list.getPositionForView(parent);

            if(position != ListView.INVALID_POSITION) {
                mCallback.onEventClick(data.get(position).getId(), data.get(position).getEventName());
            }
        }
    };

    public EventsListAdapter(Activity activity, ArrayList<Event> data, TwoWayView list) {
        this.activity = activity;
        this.data=data;
        this.list = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            // A host that is not an OnEventClickListener fails here, at construction, rather than
            // at the first tap.
            this.mCallback = (OnEventClickListener)activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + "must implement OnEventClickListener");
        }
    }

    public int getCount() {
        return data != null ? data.size():0;
    }

    public Object getItem(int position) {
        // Unlike getCount, this throws if the list is null or the position is out of range.
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void setData(ArrayList<Event> data) {
        // Only the reference is swapped; the view rebinds after BaseAdapter's
        // notifyDataSetChanged.
        this.data = data;
    }

    public void setList(TwoWayView list) {
        this.list = list;
    }

    public void showProgress(boolean visible) {
        this.progressVisible = visible;
    }

    public void dataArriving(boolean dataArriving) {
        this.dataArriving = dataArriving;
    }

    /**
     * Stored as the row's tag so that recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder{
        public ImageView coverView;
        public ImageView eventPlaceLogoView;
        public TextView eventPlaceText;
        public TextView eventNameText;
        public TextView startDateText;
        public TextView startTimeText;
        public TextView attendeeCountText;
        public TextView attendeeText;
        public GridView attendeeGrid;
        public TextView likeCountText;
        public TextView matchCountText;
        public TextView likedCountText;
        public ProgressBar progressBar;
        public RelativeLayout contentContainer;
        public RelativeLayout parentContainer;
        public View fakeFooter;
        public View fakeHeader;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        final ViewHolder holder;
        // With no recycled row, the layout is inflated without a parent, its children are looked
        // up once, and the holder is kept as the tag that the else branch reads back.
        if (convertView==null) {
            vi = inflater.inflate(R.layout.events_layout_list_item, null);
            holder = new ViewHolder();

            holder.coverView = (ImageView)vi.findViewById(R.id.coverView);
            holder.eventPlaceText = (TextView)vi.findViewById(R.id.eventPlaceText);
            holder.eventNameText = (TextView)vi.findViewById(R.id.eventNameText);
            holder.eventPlaceLogoView = (ImageView)vi.findViewById(R.id.eventPlaceLogoView);
            holder.startDateText = (TextView)vi.findViewById(R.id.startDateText);
            holder.startTimeText = (TextView)vi.findViewById(R.id.startTimeText);
            holder.attendeeCountText = (TextView)vi.findViewById(R.id.attendeCountText);
            holder.attendeeText = (TextView)vi.findViewById(R.id.attendeeText);
            holder.attendeeGrid = (GridView)vi.findViewById(R.id.attendeesGrid);
            holder.likeCountText = (TextView)vi.findViewById(R.id.likeCountText);
            holder.matchCountText = (TextView)vi.findViewById(R.id.matchCountText);
            holder.likedCountText = (TextView)vi.findViewById(R.id.likedCountText);
            holder.progressBar = (ProgressBar)vi.findViewById(R.id.eventProgBar);
            holder.contentContainer = (RelativeLayout)vi.findViewById(R.id.contentContainer);
            holder.parentContainer = (RelativeLayout)vi.findViewById(R.id.parentContainer);
            holder.fakeFooter = vi.findViewById(R.id.fakeFooter);
            vi.setTag(holder);
        } else {
            holder=(ViewHolder)vi.getTag();
        }

        // Only the last position with a null id becomes the loading row; a null id anywhere else
        // is bound as ordinary content.
        if(position == data.size()-1 && data.get(position).getId() == null) {
            if(data.get(data.size()-1).getId() == null) {
                holder.contentContainer.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                // a recycled content row opens no event from the loading row
                vi.setOnClickListener(null);
            }
        } else {
            // Rows are recycled between the loading and content states, so visibility and
            // listeners are reset on every bind.
            holder.progressBar.setVisibility(View.GONE);
            holder.contentContainer.setVisibility(View.VISIBLE);
            vi.setOnClickListener(onEventClickListener);
            holder.attendeeGrid.setOnItemClickListener(onGridItemClickListener);

            // In this branch position is always below data.size(), so both arms hide the footer on
            // every content row.
            if(position == 0) {
                holder.fakeFooter.setVisibility(View.GONE);
            } else if(position != data.size()) {
                holder.fakeFooter.setVisibility(View.GONE);
            }

            Event event = data.get(position);

            // Images are cached in memory and on disc; each listener shows the placeholder while a
            // load runs and sets the bitmap when it finishes, through the captured final holder.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true).cacheInMemory(true)
                    .build();

            ImageLoader.getInstance()
                    .displayImage(event.getCover(), holder.coverView, options,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    holder.coverView.setImageResource(R.drawable.placeholder);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.coverView.setImageBitmap(loadedImage);
                                }
                            });

            ImageLoader.getInstance()
                    .displayImage(event.getLogo(), holder.eventPlaceLogoView, options,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    holder.eventPlaceLogoView.setImageResource(R.drawable.placeholder);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The scale settings are applied only after a load completes,
                                    // so the placeholder keeps whatever settings the view already
                                    // had.
                                    holder.eventPlaceLogoView.setAdjustViewBounds(true);
                                    holder.eventPlaceLogoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    holder.eventPlaceLogoView.setImageBitmap(loadedImage);
                                }
                            });

            holder.eventPlaceText.setText(event.getName());
            holder.eventNameText.setText(event.getEventName());

            // getStart is in seconds, and the 1000L literal makes the product a long count of
            // milliseconds. For a start of 0 under an English locale and UTC, the text becomes
            // "jan 01 Thursday", because only the month part is lowercased.
            Date date = new Date(event.getStart()*1000L);
            SimpleDateFormat df = new SimpleDateFormat("MMM dd");
            String startDate = df.format(date).toLowerCase();

            SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
            String startTime = tf.format(date);

            SimpleDateFormat tfd = new SimpleDateFormat("EEEE");
            String dayFormat = tfd.format(date);

            holder.startDateText.setText(startDate + " " + dayFormat);
            holder.startTimeText.setText(startTime);
            holder.attendeeCountText.setText(String.valueOf(event.getAttendeeCount()));

            // The cast needs the grid's parent to be a RelativeLayout; width and height may be the
            // MATCH_PARENT or WRAP_CONTENT constants rather than pixels.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.attendeeGrid.getLayoutParams();
            int width = params.width;
            int height = params.height;

            // Each bind builds a new adapter from the event's attendee image URLs, which replaces
            // whatever adapter a recycled grid held.
            ImageAdapter adapter = new ImageAdapter(activity, data.get(position).getAttendees(), inflater, width, height);
            holder.attendeeGrid.setAdapter(adapter);

            holder.likeCountText.setText(String.valueOf(event.getLiked()));

            // New likes take precedence: with 3 new and 10 in total the badge shows "3" in white
            // on the highlight, and with 0 new it shows "10" in black with no background. Both
            // arms set all three properties because the view may come from a highlighted row.
            if(event.getNewLikedMe() > 0) {
                holder.likedCountText.setText(String.valueOf(event.getNewLikedMe()));
                holder.likedCountText.setBackgroundResource(R.drawable.counthighlight);
                holder.likedCountText.setTextColor(activity.getResources().getColor(android.R.color.white));
            } else {
                holder.likedCountText.setText(String.valueOf(event.getLikedMe()));
                holder.likedCountText.setBackgroundResource(0);
                holder.likedCountText.setTextColor(activity.getResources().getColor(android.R.color.black));
            }

            // Matches follow the same rule, with getNewMatch above zero against getMatch.
            if(event.getNewMatch() > 0) {
                holder.matchCountText.setText(String.valueOf(event.getNewMatch()));
                holder.matchCountText.setBackgroundResource(R.drawable.counthighlight);
                holder.matchCountText.setTextColor(activity.getResources().getColor(android.R.color.white));
            } else {
                holder.matchCountText.setText(String.valueOf(event.getMatch()));
                holder.matchCountText.setBackgroundResource(0);
                holder.matchCountText.setTextColor(activity.getResources().getColor(android.R.color.black));
            }

            AnimationSet anims = new AnimationSet(true);
            // With lastPosition 4, binding position 5 picks list_left_right, and binding 3 after
            // that picks list_right_left.
            Animation animation = AnimationUtils.loadAnimation(activity,
                    (position > lastPosition) ? R.anim.list_left_right : R.anim.list_right_left);

            anims.addAnimation(animation);

            if(dataArriving) {
                dataArriving = false;
            }

            // The loading row leaves lastPosition untouched.
            lastPosition = position;
        }
        return vi;
    }

    /**
     * Shows a list of image URLs as thumbnails in an attendee GridView, one ImageView per URL, and
     * reuses recycled cells through its own holder.
     */
    public class ImageAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<String> data;
        private LayoutInflater inflater;
        private int width;
        private int height;

        public ImageAdapter(Activity activity, ArrayList<String> data, LayoutInflater inflater, int width, int height) {
            this.activity = activity;
            this.data = data;
            this.inflater = inflater;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setData(ArrayList<String> images) {
            this.data = images;
        }

        public class ViewHolder {
            public ImageView imageView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            final ViewHolder holder;

            if (convertView==null) {
                // The root of grid_item is cast straight to ImageView, so that layout's root must
                // itself be an ImageView.
                vi = inflater.inflate(R.layout.grid_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView)vi;
                vi.setTag(holder);
            } else {
                holder=(ViewHolder)vi.getTag();
            }

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisc(true)
                    .build();

            // Applied on every bind, so FIT_XY stretches each loaded image to the bounds of its
            // cell.
            holder.imageView.setAdjustViewBounds(true);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            ImageLoader.getInstance()
                    .displayImage(data.get(position), holder.imageView, options,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    holder.imageView.setImageResource(R.drawable.placeholder);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.imageView.setImageBitmap(loadedImage);
                                }
                            });
            return vi;
        }
    }

}
