/*
 * Shows the photos of one Facebook album in a grid and hands a chosen photo to
 * FacebookPhotosActivity for cropping. With an album_id argument, it sends an asynchronous Graph
 * request for that album's photos, and each photo's source URL fills the array given to the grid
 * adapter. Tapping a cell loads the full image by URL through the shared ImageLoader. The bitmap
 * then goes to the activity, or a toast appears if loading fails. The cast in onActivityCreated
 * requires the host to be a FacebookPhotosActivity.
 */
package co.belmerel.belmerel.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.activities.FacebookPhotosActivity;
import co.belmerel.belmerel.model.adapters.FacebookAlbumAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookPhotosFragment extends SherlockFragment{

	private View view;

	private Settings settings;

	private FacebookAlbumAdapter adapter;

	private LayoutInflater inflater;

	private GridView grid;

	/**
	 * Taken from the host in onActivityCreated and replaceable through setActivity. This activity
	 * receives the loaded bitmaps.
	 */
	private FacebookPhotosActivity activity;

	private String albumId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.facebook_album_grid_layout, container, false);
		// Kept because the grid adapter is built later, in onActivityCreated, and needs the
		// inflater.
		this.inflater = inflater;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		settings = (Settings) getActivity().getApplicationContext();
		grid = (GridView) view.findViewById(R.id.albumsGrid);
		activity = (FacebookPhotosActivity) getActivity();
		adapter = new FacebookAlbumAdapter(getActivity(), null, inflater);
		Bundle extra = this.getArguments();
		// Without arguments no request is sent and the grid stays empty.
		if (extra != null) {
			albumId = extra.getString("album_id");
			fetchPhotosFromFB(Session.getActiveSession(),albumId);
		}

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The adapter item's string form is used as the image URL.
				ImageLoader.getInstance().loadImage(adapter.getItem(position).toString(), new SimpleImageLoadingListener()
				  {
				  @Override
				  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				  {
					  activity.cropBitmap(loadedImage);
				  }
				  @Override
				  public void onLoadingFailed (String imageUri, View view, FailReason failReason  )
				  {
					  if (activity != null)
					  {
						  Toast.makeText(activity, activity.getResources().getString(R.string.fb_image_load_error), Toast.LENGTH_SHORT).show();
					  }
				  }
				  } );
			}
		}); 

	}

	public void setActivity(FacebookPhotosActivity activity){
		this.activity = activity;
	}

	/**
	 * Uses the same callback pattern as the album list: the raw response is read as a GraphUser
	 * only to get its JSON object, which is null when absent.
	 */
	private void fetchPhotosFromFB(Session session, String albumId) {

		Request.GraphUserCallback graphUserCallback = new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {

				JSONObject jsonObject = null;
				if (user != null) {
					jsonObject = user.getInnerJSONObject();
				}

				setPhotos(jsonObject);
			}
		};

		Request.Callback wrapperCallback = new Request.Callback() {

			@Override
			public void onCompleted(Response response) {
				graphUserCallback.onCompleted(response.getGraphObjectAs(GraphUser.class),response);
			}
		};

		Bundle params = new Bundle();
		params.putString("fields", "photos");
		Request request = new Request(session, albumId + "/photos", null, null,wrapperCallback);
		request.executeAsync();
	}

	/**
	 * Builds one array slot per photo, and slots for photos without a usable source stay null. For
	 * example, 3 photos where the second lacks a source give url0, null, url2. setData and
	 * setAdapter run on each pass, so the grid is refreshed once per photo with the array filled
	 * so far.
	 */
	private void setPhotos(JSONObject photosObject) {
		if (photosObject == null) return;
		Log.d("photos", photosObject.toString());
		JSONArray photosArray =  photosObject.optJSONArray("data");
		if(photosArray != null){
			String[] coverPhotosArr = new String[photosArray.length()];
			for (int i = 0; i <photosArray.length(); i++) {
				JSONObject photo = photosArray.optJSONObject(i);
				if (photo != null) {
					String picture = photo.optString("source");
					// Photos whose source is missing or empty are skipped.
					if (picture!=null && !picture.equalsIgnoreCase("")) {
						coverPhotosArr[i] = picture;
					}
				}
				adapter.setData(coverPhotosArr);
				grid.setAdapter(adapter);
			}
		}
	}

}
