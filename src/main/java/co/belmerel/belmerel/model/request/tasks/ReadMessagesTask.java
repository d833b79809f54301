/*
 * Sends a user id and a message id, the latter under the key "last". After the parent's
 * post-execute step, it reports only the success flag to the listener.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReadMessagesTask extends RequestTask {
	
	private String messageId;
	private Settings settings;
	private String userId;
	
	public ReadMessagesTask(Context context, String userId, String messageId) {
		super(context);
		this.messageId= messageId;
		this.userId = userId;
		this.settings = (Settings) context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("user_id", userId));
		// The field is sent as "last", so the parameter name differs from the field name.
		this.params.add(new BasicNameValuePair("last", messageId));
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
		return TaskId.ReadMessagesTask;
	}
}
