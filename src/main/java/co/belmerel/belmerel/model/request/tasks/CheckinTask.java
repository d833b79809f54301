/*
 * Checks the user in to an event by sending its id as event_id. The listener gets a Result holding
 * the server's checkinCount, or null when the request fails. getResult returns that same object.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckinTask extends RequestTask {
	private String eventId;
	private Result mResult;
	private Context contex;

	public CheckinTask(Context context, String eventId) {
		super(context);
		this.contex = context;
		this.eventId = eventId;
		// The application context must be the Settings application class, or this cast throws
		// ClassCastException.
		settings = ((Settings) context.getApplicationContext());
		mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("event_id", eventId));

		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result) {
			// A missing or non-numeric checkinCount becomes 0.
			mResult.checkinCount = response.optInt("checkinCount");
		} else {
			// Error
			mResult = null;
		}
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.CheckinTask;
	}

	@Override
	public Object getResult() {
		return mResult;
	}

	/**
	 * Plain holder, created in the constructor and filled only on success.
	 */
	public static class Result {
		public int checkinCount;
	}
}
