/*
 * Sends a deactivation request with no extra parameters and reports the Boolean outcome to the
 * listener, if one is set.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import org.apache.http.NameValuePair;

public class DeactivateTask extends RequestTask {
	public DeactivateTask(Context context) {
		super(context);
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Unlike the other tasks here, super.onPostExecute is not called, so only the listener
		// notification runs.
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), result);
		}
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.DeactivateTask;
	}
}
