/*
 * Fetches details for one user by user_id. On success it maps the response into a User for the
 * listener; on failure the listener gets null.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Pictures;
import co.belmerel.belmerel.model.data.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserDetailsTask extends RequestTask {
	
	private Context context;
	
	private String id;
	private Result mResult;

	public UserDetailsTask(Context context,String userId) {
		super(context);
		this.context = context;
		this.id = userId;
		this.settings= (Settings)context.getApplicationContext();
		mResult = new Result();
	}
	
	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("user_id", this.id));
		return super.doInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			User user = new User();
			user.setName(response.optString("name"));
			user.setAge(response.optString("age"));
			// Missing boolean keys read as false and a missing block reads as 0, through
			// optBoolean and optInt.
			user.setHasMatch(response.optBoolean("match"));
			user.setBelmerelUser(response.optBoolean("belmerelUser"));
			user.setBlock(response.optInt("block"));
			
			JSONArray picturesArray = response.optJSONArray("pictures");
			// Unlike UserAuthenticationTask, only each picture's url is kept. Both the raw array
			// and the parsed list are set only when the array is present, so a response without
			// pictures leaves them unset on the User.
			if (picturesArray != null) {
				ArrayList<Pictures> pictures = new ArrayList<Pictures>();
				for (int i=0; i<picturesArray.length(); i++) {
					JSONObject pictureObj = picturesArray.optJSONObject(i);
					// Entries that are not JSON objects are skipped.
					if (pictureObj != null) {
						Pictures picture = new Pictures();
						picture.setUrl(pictureObj.optString("url"));
						pictures.add(picture);
					}
				}
				user.setPicturesArray(picturesArray);
				user.setPictures(pictures);
			}
			mResult.user = user;
		} else {
			mResult = null;
		}
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}
	}
	
	public static class Result {
		public User user;
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.UserDetailsTask;
	}

	@Override
	public Object getResult() {
		return mResult;
	}

}
