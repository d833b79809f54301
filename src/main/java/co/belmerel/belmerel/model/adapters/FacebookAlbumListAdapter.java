/*
 * Lists album names from a JSONArray in a ListView and stores each album's id as the tag of its
 * name TextView. A tap on that TextView reads the id back from the tag and reports it to the
 * hosting Activity, which the constructor requires to implement OnAlbumClickListener.
 */
package co.belmerel.belmerel.model.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.belmerel.belmerel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumListAdapter extends BaseAdapter {

    private Activity activity;
    private JSONArray data;
    private LayoutInflater inflater = null;
    private ListView list;

    private OnAlbumClickListener mCallback;

    /* Container Activity must implement this interface */
    public interface OnAlbumClickListener {
        public void onAlbumClick(String albumId);
    }

    private View.OnClickListener albumClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.d("id", v.getTag().toString());

            // The id is reported only while the tapped view still resolves to a row of the given
            // ListView.
            int position = list.getPositionForView(v);
            if(position != ListView.INVALID_POSITION) {
                mCallback.onAlbumClick(v.getTag().toString());
            }
        }
    };

    public FacebookAlbumListAdapter(Activity activity, JSONArray data, ListView list) {
        this.activity = activity;
        this.data = data;
        this.list = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            // A host that lacks the interface fails here, with an exception that carries no
            // message.
            this.mCallback = (OnAlbumClickListener)activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException();
        }
    }

    public int getCount() {
        return data != null ? data.length():0;
    }

    public Object getItem(int position) {
        // A JSONException, such as one raised for an index out of range, is swallowed, and null is
        // returned.
        Object o = null;
        try {
            o = data.get(position);
        } catch (JSONException e) {}

        return o;
    }

    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    public static class ViewHolder{
        public TextView albumName;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        final ViewHolder holder;
        if (convertView==null) {
            vi = inflater.inflate(R.layout.facebook_album_list_item, null);
            holder = new ViewHolder();

            holder.albumName = (TextView)vi.findViewById(R.id.fbAlbumName);
            vi.setTag(holder);
        } else {
            holder=(ViewHolder)vi.getTag();
        }

        // The listener sits on the name TextView rather than the whole row, and it relies on the
        // id tag set below.
        holder.albumName.setOnClickListener(albumClickListener);
        JSONObject obj;

        // optJSONObject returns null out of range or for an entry that is no object, and that row is
        // left as it is. A missing name or id does not throw.
        if((obj = data.optJSONObject(position)) != null) {
            holder.albumName.setText(obj.optString("name"));
            holder.albumName.setTag(obj.optString("id"));
        }

        return vi;
    }

}
