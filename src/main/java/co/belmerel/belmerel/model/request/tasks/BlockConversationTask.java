/*
 * Sends a request carrying the given user's id as the user_id parameter through the shared
 * RequestTask flow. It then reports the Boolean outcome, tagged with this task's id, to the
 * registered task listener, if there is one.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BlockConversationTask extends RequestTask {
	private String uid;

	public BlockConversationTask(Context context, String uid) {
		super(context);
		this.uid = uid;
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		// The id is added to the inherited params list before the base background step runs.
		this.params.add(new BasicNameValuePair("user_id", uid));
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result) {
		} else {
		}
		// The listener is optional; without one the outcome is simply dropped.
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), result);
		}
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.BlockConversationTask;
	}
}
