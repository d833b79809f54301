/*
 * Feeds a TwoWayView with a person's Pictures, showing each one's url through Universal Image
 * Loader in a recycled or new ImageView.
 */
package co.belmerel.belmerel.model.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import co.belmerel.belmerel.model.data.Pictures;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.lucasr.twowayview.TwoWayView;

import java.util.ArrayList;

/**
 * A person's pictures, one picture an item.
 */
public class UserProfileImageAdapter extends BaseAdapter {

	private final Activity activity;
	private ArrayList<Pictures> data;

	public UserProfileImageAdapter(Activity activity, ArrayList<Pictures> data, TwoWayView list) {
		this.activity = activity;
		this.data = data;
	}

	public void setData(ArrayList<Pictures> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// Null data reads as an empty list, so the view asks for no items.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the Pictures object itself, not its url.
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
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Reads the url at draw time, so a Pictures whose url changes shows the new picture on the
		// next redraw, and a recycled view gets this position's picture.
		ImageLoader.getInstance().displayImage(data.get(position).getUrl(), imageView);
		return imageView;
	}
}
