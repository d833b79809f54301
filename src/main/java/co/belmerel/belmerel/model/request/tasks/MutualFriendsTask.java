/*
 * Requests a user's mutual friends and collects the reply's "friends" array into a list of
 * strings. The background step adds the user id before the parent runs. After the parent's
 * post-execute step, each element is converted with toString, and the Result, or null on failure,
 * goes to the listener.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class MutualFriendsTask extends RequestTask {

	private Context context;
	private String userId;
	
	private Result mResult;
	
	public static class Result {
		public ArrayList<String> urls;
	}
	
	public MutualFriendsTask(Context context, String userId) {
		super(context);
		this.context = context;
		this.userId = userId;
		this.mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("user_id", userId));
		return super.doInBackground(params);
	}
	
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {						
			JSONArray friendsArray = response.optJSONArray("friends");
				
			// Without a "friends" array the Result is still sent, but its urls stay null; an empty
			// array gives an empty list instead.
			if (friendsArray != null) {
				ArrayList<String> urls = new ArrayList<String>();
				for (int i = 0; i < friendsArray.length(); i++) {
					// Every element is stringified whatever its type, so a number 42 becomes "42"
					// and a JSON null becomes "null".
					String url = friendsArray.opt(i).toString();
					urls.add(url);
				}
				mResult.urls = urls;
			}			
		} else {
			mResult = null;
		}
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}			
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.MutualFriendsTask;
	}
	
	public Object getResult() {
		return this.mResult;
	}
	
}
