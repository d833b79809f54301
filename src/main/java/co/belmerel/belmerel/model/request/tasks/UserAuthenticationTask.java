/*
 * Exchanges an access token for a session. doInBackground sends the token as accessToken. On
 * success, onPostExecute persists several response values into the application Settings and builds
 * a User from the same response for the listener. Settings are written before the User is
 * assembled; on failure the listener gets null and Settings are not touched.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Orientation;
import co.belmerel.belmerel.model.data.Pictures;
import co.belmerel.belmerel.model.data.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserAuthenticationTask extends RequestTask {
	
	private Context context;
	
	
	private String accessToken;
	private Result  mResult;

	public UserAuthenticationTask(Context context,String accessToken) {
		super(context);
		this.context = context;
		this.accessToken = accessToken;
		this.settings= (Settings)context.getApplicationContext();
		mResult = new Result();
	}
	
	/**
	 * Both lifecycle hooks only defer to the base class.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}
	
	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("accessToken", this.accessToken));
		return super.doInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
			if (result) {
				mResult.isNew = response.optBoolean("new");
				mResult.accessToken = response.optString("accessToken");
				mResult.hash = response.optString("hash");
				// The returned hash becomes the Settings token, and the returned accessToken and
				// uid are stored as the Facebook token and user id.
				this.settings.setToken(mResult.hash);
				this.settings.setFacebookToken(mResult.accessToken);
				this.settings.setFacebookUserId(response.optString("uid"));
				// error is read from a response that has already counted as successful, so a set
				// error and a non-null Result can arrive together.
				mResult.error = response.optString("error");
				User user = new User();
				
				user.setAge(response.optString("age"));
				user.setAutoReply(response.optString("autoReply"));
				user.setCity(response.optString("city"));
				// The city is written to both the User and Settings.
				this.settings.setCity(response.optString("city"));
				user.setDontAskFriends(response.optBoolean("dontAskFriends"));
				user.setGender(response.optString("gender"));
				user.setName(response.optString("name"));
				Orientation orientation = new Orientation();
				JSONObject orientationObj = response.optJSONObject("orientation");
				// Orientation is attached only when the response has an orientation object;
				// otherwise neither setOrientation nor setOrientationObject is called.
				if (orientationObj != null) {
					user.setOrientationObject(orientationObj);
					orientation.setMale(orientationObj.optString("male"));
					orientation.setFemale(orientationObj.optString("female"));
					user.setOrientation(orientation);
				}
				JSONArray picturesArray = response.optJSONArray("pictures");
				// The raw array is stored even when it is null, while the parsed list built below
				// is always non-null and is empty when the array is missing.
				user.setPicturesArray(picturesArray);
				ArrayList<Pictures> pictures = new ArrayList<Pictures>();
				if (picturesArray != null) {
					for (int i=0; i<picturesArray.length(); i++) {
						JSONObject pictureObj = picturesArray.optJSONObject(i);
						if (pictureObj != null) {
							Pictures picture = new Pictures();
							picture.setId(pictureObj.optString("id"));
							picture.setOrder(pictureObj.optString("order"));
							picture.setUrl(pictureObj.optString("url"));
							pictures.add(picture);
						}
					}
				}
				user.setPictures(pictures);
				user.setShowMyEvents(response.optBoolean("showMyEvents"));
				user.setUid(response.optString("uid"));
				// The User's new flag mirrors Result.isNew, which optBoolean reads as false when
				// the key is absent.
				user.setNew(this.mResult.isNew);
				mResult.user = user;
			} else {
				mResult = null;
			}
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}
	}
	
	public static class Result {
		public boolean isNew;
		public String accessToken;
		public String hash;
		public String error;
		public User user;
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.UserAuthenticationTask;
	}

	@Override
	public Object getResult() {
		return mResult;
	}
}
