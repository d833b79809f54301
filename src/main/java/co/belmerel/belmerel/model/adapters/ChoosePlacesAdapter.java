/*
 * Shows a filterable list of places as rows with a round picture, a name and a tick mark, and lets
 * the user toggle ticks to build pending favorite and unfavorite sets. A click flips the row's
 * tick and moves the place id from one map to the other. It also adjusts a running count and
 * reports the change to the hosting activity, which must implement the listener. getView works out
 * each tick from the place's own favorite flag, overridden by those two maps, so a recycled row
 * still shows the user's choices. The filter narrows filteredData to names containing the typed
 * text, ignoring case.
 */
package co.belmerel.belmerel.model.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.model.data.Places;
import co.belmerel.belmerel.view.custom.CircularImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChoosePlacesAdapter extends BaseAdapter implements Filterable {

    private OnFavoriteStateChangedListener mCallback;

    public interface OnFavoriteStateChangedListener {
        /**
         * favoriteCount is the running total after this click; exactly one of the two id strings
         * holds the clicked place's id and the other is null.
         */
        public void onFavoriteStateChanged(int favoriteCount, String idsAddToFavorite, String idsRemoveFromFavorite);
    }

    private Activity activity;
    private LayoutInflater inflater = null;
    private ArrayList<Places> data;
    private ArrayList<Places> filteredData;
    /**
     * Ticks added minus ticks removed through clicks; it starts at zero whatever isFavorite says,
     * so unticking a place already marked favorite gives -1.
     */
    private int                    favoriteCount                 = 0;

    /**
     * Keys are place ids and values are names, though only the keys are read back. Each click puts
     * the id in one map and removes it from the other, so after a click an id sits in at most one
     * of them.
     */
    private HashMap<String, String> favorited;
    private HashMap<String, String> unfavorited;

    private ListView listView;

    public    ChoosePlacesAdapter(final Activity activity_, ArrayList<Places> data, ListView list) {
        this.activity = activity_;
        this.data = data;
        this.listView = list;

        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.favorited = new HashMap<String, String>();
        this.unfavorited = new HashMap<String, String>();

        // Until a filter runs, filteredData is the same list object as data.
        this.filteredData = data;

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnFavoriteStateChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFavoriteStateChangedListener");
        }
    }
    @Override
    public int getCount() {
        return filteredData != null ? filteredData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Joins the keys with commas, then drops the trailing comma; an empty map gives an empty
     * string. The order follows HashMap iteration, not click order, so ids 4 and 9 may come out as
     * "9,4".
     */
    public String getFavorited() {
        String favorites = "";

        for (Map.Entry<String, String> entry : favorited.entrySet())
        {
            favorites += entry.getKey() + ",";
        }

        if (favorites.endsWith(",")) {
            favorites = favorites.substring(0, favorites.length() - 1);
        }

        return favorites;
    }

    public String getUnfavorited() {
        String unfavorites = "";

        for (Map.Entry<String, String> entry : unfavorited.entrySet())
        {
            unfavorites += entry.getKey() + ",";
        }

        if (unfavorites.endsWith(",")) {
            unfavorites = unfavorites.substring(0, unfavorites.length() - 1);
        }

        return unfavorites;
    }

    /**
     * Resets both lists, which drops any active filter; it does not call notifyDataSetChanged
     * itself.
     */
    public void setData(ArrayList<Places> arrayList) {
        data = arrayList;
        filteredData = arrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ViewHolder holder = null;

        // A new row gets its child views looked up once and cached in a ViewHolder tag; a recycled
        // row reuses that tag.
        if(convertView == null) {
            vi = inflater.inflate(R.layout.choose_places_list_row, null);
            holder = new ViewHolder();

            holder.placeImage = (CircularImageView) vi.findViewById(R.id.placeImage);
            holder.placeName  = (TextView)          vi.findViewById(R.id.placeName);
            holder.tickImage  = (ImageView)         vi.findViewById(R.id.tickImage);

            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }

        Places place = filteredData.get(position);

        holder.placeImage.setBorderColor(Color.BLACK);
        holder.placeImage.setBorderWidth((int)activity.getResources().getDimension(R.dimen.places_border_width));
        // Clearing the image and tagging the view with the new URL keeps a recycled row from
        // showing the previous place's picture while this one loads.
        holder.placeImage.setImageResource(0);
        holder.placeImage.setTag(place.getPicture());

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .build();

        // The anonymous listener needs a final reference to the holder.
        final ViewHolder loadingHolder = holder;

        ImageLoader.getInstance().displayImage(place.getPicture(), holder.placeImage, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loadingHolder.placeImage.setImageResource(R.drawable.placeholder);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingHolder.placeImage.setImageBitmap(loadedImage);
            }
        });

        holder.placeName.setText(place.getName());

        // The unfavorited map wins: a place with isFavorite true whose id was unticked stays
        // hidden, and one with isFavorite false that was ticked shows.
        if ((place.isFavorite() || favorited.containsKey(place.getId())) && !unfavorited.containsKey(place.getId())) {
            holder.tickImage.setVisibility(View.VISIBLE);
        } else {
            holder.tickImage.setVisibility(View.GONE);
        }

        if (place.isHighlighted()) {
            vi.setBackgroundColor(activity.getResources().getColor(R.color.place_highlighted));
        } else {
            vi.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        }

        // One shared listener serves every row; it works out the row from the clicked view rather
        // than from a captured position.
        vi.setOnClickListener(onListItemClickListener);

        return vi;
    }

    private OnClickListener onListItemClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            // The position returned indexes filteredData, so clicks act on the filtered row.
            // INVALID_POSITION is returned for a view not in the list, and that click is ignored.
            int position = listView.getPositionForView(v);
            String favoriteIds = null;
            String unfavoriteIds = null;

            if (position != ListView.INVALID_POSITION) {

                // The direction of the toggle comes from the tick's current visibility, which
                // getView derived from the maps.
                if (v.findViewById(R.id.tickImage).getVisibility() != View.VISIBLE) {
                    v.findViewById(R.id.tickImage).setVisibility(View.VISIBLE);
                    favoriteIds = filteredData.get(position).getId();
                    favoriteCount++;

                    if (!favorited.containsKey(filteredData.get(position).getId())) {
                        favorited.put(filteredData.get(position).getId(), filteredData.get(position).getName());
                    }
                    if (unfavorited.containsKey(filteredData.get(position).getId())) {
                        unfavorited.remove(filteredData.get(position).getId());
                    }
                } else {
                    v.findViewById(R.id.tickImage).setVisibility(View.GONE);
                    unfavoriteIds = filteredData.get(position).getId();
                    favoriteCount--;

                    if (!unfavorited.containsKey(filteredData.get(position).getId())) {
                        unfavorited.put(filteredData.get(position).getId(), filteredData.get(position).getName());
                    }
                    if (favorited.containsKey(filteredData.get(position).getId())) {
                        favorited.remove(filteredData.get(position).getId());
                    }
                }

                // Called once per valid click, after both maps have been updated.
                mCallback.onFavoriteStateChanged(favoriteCount, favoriteIds, unfavoriteIds);
            }
        }
    };

    public static class ViewHolder{
        public CircularImageView placeImage;
        public TextView      placeName;
        public ImageView     tickImage;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering; it swaps in the matched list and
                // redraws.
                filteredData = (ArrayList<Places>) results.values;

                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Places> resultsData;

                // A null or empty constraint restores the full data list itself rather than a
                // copy.
                if (constraint != null && constraint.length() != 0) {
                    resultsData = new ArrayList<Places>();

                    for (Places d : data) {
                        // A case-insensitive substring test on the name, so "caf" matches "Central
                        // Cafe".
                        if (d.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            resultsData.add(d);
                        }
                    }

                    results.values = resultsData;
                    results.count = resultsData.size();
                } else {
                    results.values = data;
                    results.count = data.size();
                }

                return results;
            }
        };
    }
}
