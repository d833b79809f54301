/*
 * Lists the signed-in user's Facebook photo albums. Once the activity exists, onActivityCreated
 * creates the list adapter and sends an asynchronous Graph request for me/albums with the active
 * session. The response is read through a GraphUser wrapper to reach its raw JSON. The data array
 * from that JSON becomes the adapter's data, and only then is the adapter set on the list.
 */
package co.belmerel.belmerel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.adapters.FacebookAlbumAdapter;
import co.belmerel.belmerel.model.adapters.FacebookAlbumListAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumFragment extends SherlockFragment{

	private View view;
	
	private Settings settings;
	
	private FacebookAlbumListAdapter listAdapter;
	
	private FacebookAlbumAdapter adapter;

	private LayoutInflater inflater;

	private ListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.facebook_album_list_layout, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		settings = (Settings) getActivity().getApplicationContext();
		listView = (ListView) view.findViewById(R.id.fbAlbumList);
		listAdapter = new FacebookAlbumListAdapter(getActivity(), null, listView);
		fetchAlbumsFromFB(Session.getActiveSession());
	}

	/**
	 * The raw response callback is adapted into a GraphUser callback so the JSON object can be
	 * taken from the returned graph object. A missing graph object is passed on as null.
	 */
	private void fetchAlbumsFromFB(Session session) {
		
		 Request.GraphUserCallback graphUserCallback = new Request.GraphUserCallback() {
		      @Override
		      public void onCompleted(GraphUser user, Response response) {

		        JSONObject jsonObject = null;
		        if (user != null) {
		          jsonObject = user.getInnerJSONObject();
		        }

		        setPhotoAlbums(jsonObject);
		      }
		    };
		    
		    Request.Callback wrapperCallback = new Request.Callback() {

		      @Override
		      public void onCompleted(Response response) {
		        graphUserCallback.onCompleted(response.getGraphObjectAs(GraphUser.class),
		            response);
		      }
		    };

		    Bundle params = new Bundle();
		    params.putString("fields", "photos");
		    Request request = new Request(session, "me/albums", null, null,wrapperCallback);
		    request.executeAsync();
	}

	/**
	 * Null input, as when the request returned no graph object, leaves the list without an
	 * adapter. A JSON object without a data array prints the exception and has the same result.
	 */
	private void setPhotoAlbums(JSONObject photosObject) {
		if (photosObject == null) return;
		try {
			JSONArray photoAlbumsArray =  photosObject.getJSONArray("data");
			listAdapter.setData(photoAlbumsArray);
			listView.setAdapter(listAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
}
