/*
 * Sends only user_id through the base RequestTask. The responseRoute value is never sent to the
 * server; it is carried through and handed back unchanged in the Result, so the listener can tell
 * which caller the finished task belongs to.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UnlikeUserTask extends RequestTask {
	
	private Context context;
	private Result mResult;
	private String userId;
	private String responseRoute;

	public UnlikeUserTask(Context context,String userId,String responseRoute) {
		super(context);
		this.context = context;
		this.userId = userId;
		this.responseRoute = responseRoute;
		this.settings= (Settings)context.getApplicationContext();
		mResult = new Result();
	}
	
	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("user_id", this.userId));
		return super.doInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// responseRoute is copied whether or not the request succeeded, so the Result passed here
		// is never null and carries no success flag of its own.
		mResult.responseRoute = this.responseRoute;
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}
	}
	
	public static class Result {
		public String responseRoute;
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.UnlikeUserTask;
	}

	@Override
	public Object getResult() {
		return mResult;
	}

}
