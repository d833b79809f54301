/*
 * Builds a picture page in code, with no layout file: a bare ImageView that Universal Image Loader
 * fills from the "url" argument once the picture is fetched.
 */
package co.belmerel.belmerel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of a person's pictures: the picture at the "url" argument.
 */
public class UserImageFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		// Fills the whole page, cropping whatever overflows rather than leaving empty bars.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(getArguments().getString("url"), imageView);
		return imageView;
	}
}
