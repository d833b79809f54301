/*
 * Sends a single user_id parameter through the base RequestTask and passes the raw Boolean
 * outcome, not a Result object, to the listener.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UnblockConversationTask extends RequestTask {

	private String uid;
	public UnblockConversationTask(Context context,String uid) {
		super(context);
		this.uid = uid;
	}
	
	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("user_id", this.uid));
		return super.doInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// The listener is optional; with none set, the outcome is not reported anywhere from here.
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), result);
		}
	}
	@Override
	public TaskId getTaskId() {
		return TaskId.UnblockConversationTask;
	}
}
