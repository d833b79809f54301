/*
 * Feeds a grid of square thumbnails from an array of picture urls, reusing the views the grid
 * recycles and letting Universal Image Loader fetch each picture asynchronously into its view.
 */
package co.belmerel.belmerel.model.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The photos of a Facebook album as a grid of pictures; each item is the photo's url.
 */
public class FacebookAlbumAdapter extends BaseAdapter {

	private final Context context;
	private String[] data;

	public FacebookAlbumAdapter(Context context, String[] data, LayoutInflater inflater) {
		this.context = context;
		this.data = data;
	}

	public void setData(String[] data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the grid asks for no items.
		return data != null ? data.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// Converts 100 dp to pixels, truncated: density 1.5 gives 150 px and density 2.0 gives
			// 200 px.
			int size = (int) (100 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Runs for new and recycled views alike, so a reused view gets this position's picture.
		ImageLoader.getInstance().displayImage(data[position], imageView);
		return imageView;
	}
}
