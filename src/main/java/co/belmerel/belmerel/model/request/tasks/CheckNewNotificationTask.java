/*
 * Asks the server for the number of new notifications, adding no parameters of its own, and passes
 * that count to the task listener. A failed request is reported as a count of 0.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import org.apache.http.NameValuePair;

public class CheckNewNotificationTask extends RequestTask {

	public CheckNewNotificationTask(Context context) {
		super(context);

	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// 0 in case of error
		int notificationCount = 0;
		if (result) {
			// optInt also yields 0 when the notification field is missing or not numeric, so the
			// listener cannot tell that case from a failed request.
			notificationCount = response.optInt("notification");
		}
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), notificationCount);
		}
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.CheckNewNotificationTask;
	}
}
