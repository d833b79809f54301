/*
 * Sends a report about a user together with a message text. After the parent's post-execute step,
 * it passes only the success flag to the listener.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportUserTask extends RequestTask {
	
	private String uid;
	private String message;
	
	public ReportUserTask(Context context, String uid, String message) {
		super(context);
		this.uid = uid;
		this.message = message;
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		// The reported uid goes out under the key "user_id", with the message beside it; both are
		// added before the parent's step runs.
		this.params.add(new BasicNameValuePair("user_id", uid));
		this.params.add(new BasicNameValuePair("message", message));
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
		return TaskId.ReportUserTask;
	}
}
