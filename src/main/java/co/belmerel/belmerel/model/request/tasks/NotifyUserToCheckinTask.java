/*
 * Sends an event id in a request to notify a user to check in. After the parent's post-execute
 * step, it passes the success flag straight to the listener without reading any response fields.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotifyUserToCheckinTask extends RequestTask {
	
	private Settings settings;
	private String eventId;
	
	public NotifyUserToCheckinTask(Context context,
			String eventId) {
		super(context);
		this.eventId= eventId;
		this.settings = (Settings) context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		// Added to the inherited list before the parent's step runs, so the request carries it.
		this.params.add(new BasicNameValuePair("event_id", eventId));
		return super.doInBackground(params);
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), result);
		}			
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.NotifyUserToCheckinTask;
	}
}
