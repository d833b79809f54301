/*
 * Feeds a TwoWayView with pictures from a list of urls, reusing recycled views and having
 * Universal Image Loader load each url into its view.
 */
package co.belmerel.belmerel.model.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.lucasr.twowayview.TwoWayView;

import java.util.ArrayList;

/**
 * The mutual friends or interests of two people: the picture at each url.
 */
public class MutualListAdapter extends BaseAdapter {

	private final Activity activity;
	private ArrayList<String> data;

	public MutualListAdapter(Activity activity, ArrayList<String> data, TwoWayView list) {
		this.activity = activity;
		this.data = data;
	}

	/**
	 * Only swaps the list reference; the view redraws after notifyDataSetChanged.
	 */
	public void setData(ArrayList<String> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// Null data reads as an empty list.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(activity);
			// Set only when the view is first made, and recycled views keep it; unlike the album
			// grid, no size is set here, so the list's layout decides it.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage(data.get(position), imageView);
		return imageView;
	}
}
