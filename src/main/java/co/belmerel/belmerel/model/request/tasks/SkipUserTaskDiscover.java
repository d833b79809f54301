/*
 * Wraps one request as a RequestTask subclass. The constructor captures the three values and the
 * application Settings. doInBackground appends them to the inherited params list before the base
 * class runs. onPostExecute then turns the inherited response into a Result for the listener.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends user_id, eid and discovers, then reports a Result to the listener, or null when the request
 * failed.
 */
public class SkipUserTaskDiscover extends RequestTask {
	
	private Context context;
	private Result mResult;
	private String userId;
	private String eventId;
	private String discovers;

	public SkipUserTaskDiscover(Context context,String userId,String eventId,String discovers) {
		super(context);
		this.context = context;
		this.userId = userId;
		this.eventId = eventId;
		this.discovers = discovers;
		this.settings= (Settings)context.getApplicationContext();
		// The Result is created up front, so onPostExecute only has to fill in error on success;
		// on failure the reference is replaced with null, and getResult returns that null too.
		mResult = new Result();
	}
	
	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("user_id", this.userId));
		this.params.add(new BasicNameValuePair("eid", this.eventId));
		this.params.add(new BasicNameValuePair("discovers", this.discovers));
		return super.doInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			mResult.error = response.optString("error");
		} else {
			mResult = null;
		}
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}
	}
	
	public static class Result {
		public String error;
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.SkipUserTaskDiscover;
	}


	@Override
	public Object getResult() {
		return mResult;
	}

}
