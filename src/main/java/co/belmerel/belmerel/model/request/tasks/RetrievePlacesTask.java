/*
 * Requests the list of places with no parameters of its own and maps the reply's "places" array
 * into Places objects. Parsing happens in onPostExecute after the inherited handling has run. A
 * successful call always stores a non-null list in the Result. A failed call hands null to the
 * listener and leaves getResult returning null.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Places;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RetrievePlacesTask extends RequestTask {
	private Result mResult;
	private Context context;

	public RetrievePlacesTask(Context context) {
		super(context);
		this.context = context;
        this.settings = (Settings) context.getApplicationContext();
        mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
        return super.doInBackground(params);
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {            
            JSONArray placesArray = response.optJSONArray("places");
            ArrayList<Places> places = new ArrayList<Places>();
            
            if (placesArray != null) {
	            for (int i = 0; i < placesArray.length(); i++) {
	                JSONObject placesObj = placesArray.optJSONObject(i);
	                // The Places object is created before the null check and added regardless of
	                // it. An element that is not a JSON object still yields a default Places, so
	                // the list length always equals the array length. For example, [{"id":"a"}, 5]
	                // gives two items, and the second one is left at its defaults.
	                Places place = new Places();
	                if (placesObj != null) {	                	
	                	place.setId(placesObj.optString("id"));
	                	place.setName(placesObj.optString("name"));
	                	place.setPicture(placesObj.optString("picture"));
	                	place.setFavorite(placesObj.optBoolean("favorite"));
	                	place.setHighlighted(placesObj.optBoolean("highlighted"));	                	
	                }
	                places.add(place);
	            }
            }
            // The list is assigned even when the array was absent, in which case it is empty.
            mResult.places = places;            
        } else {
        	String error = response.optString("error");
        	mResult = null;
        }

        // The listener receives the Result, or null when the request failed.
        if (getTaskListener() != null) {
            getTaskListener().onTaskFinished(getTaskId(), mResult);
        }
    }

    @Override
    public TaskId getTaskId() {
        return TaskId.RetrievePlacesTask;
    }

    @Override
    public Object getResult() {
        return mResult;
    }
    
	public static class Result {
		public ArrayList<Places> places;		
	}
}
