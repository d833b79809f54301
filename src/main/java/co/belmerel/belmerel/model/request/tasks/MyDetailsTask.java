/*
 * Fetches the current user's profile and maps it into a UserDetails for the listener. It adds no
 * request parameters of its own, so the parent's step sends whatever the inherited list already
 * holds. After the parent's post-execute step, it copies the scalar fields and keeps the raw
 * pictures and orientation JSON alongside their parsed forms. It then hands the Result, or null on
 * failure, to the listener.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Orientation;
import co.belmerel.belmerel.model.data.Pictures;
import co.belmerel.belmerel.model.data.UserDetails;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyDetailsTask extends RequestTask {

	private Context context;
	
	private Result mResult;
	
	public static class Result {
		public UserDetails details;
	}
	
	public MyDetailsTask(Context context) {
		super(context);
		this.context = context;
		this.settings = (Settings) this.context.getApplicationContext();
		this.mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		return super.doInBackground(params);
	}
	
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {						
			UserDetails details = new UserDetails();			
			details.setAge(response.optString("age"));			
			details.setName(response.optString("name"));			
			JSONArray picturesArray = response.optJSONArray("pictures");
			// When "pictures" is absent, neither the raw array nor the parsed list is set on the
			// details.
			if (picturesArray != null) {
				details.setPicturesArray(picturesArray);
				ArrayList<Pictures> pictures = new ArrayList<Pictures>();
				for (int j = 0; j < picturesArray.length(); j++) {
					JSONObject pic = picturesArray.optJSONObject(j);
					// Non-object entries are skipped; for example, a three-entry array with one
					// string yields two pictures.
					if (pic != null) {
						Pictures picture = new Pictures();
						
						picture.setId(pic.optString("id"));
						picture.setOrder(pic.optString("order"));
						picture.setUrl(pic.optString("url"));
						
						pictures.add(picture);
					}
				}
				details.setPictures(pictures);
			}
			details.setGender(response.optString("gender"));			
			// The raw orientation object is stored even when it is null, while the parsed
			// Orientation below is set only when the object exists.
			details.setOrientationObject(response.optJSONObject("orientation"));		
			JSONObject orientationObject = response.optJSONObject("orientation");
			if (orientationObject != null) {
				Orientation orientation = new Orientation();
				
				orientation.setFemale(orientationObject.optString("female"));
				orientation.setMale(orientationObject.optString("male"));
				details.setOrientation(orientation);
				
			}
			// Absent keys read as 0 and false here, so a reply without these settings looks like
			// all options off.
			details.setAutoReply(response.optInt("autoReply"));
			details.setDontAskFriends(response.optBoolean("dontAskFriends"));
			details.setShowMyEvents(response.optBoolean("showMyEvents"));			
			mResult.details = details;
		} else {
			mResult = null;
		}
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}			
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.MyDetailsTask;
	}
	
	public Object getResult() {
		return this.mResult;
	}
	
}
