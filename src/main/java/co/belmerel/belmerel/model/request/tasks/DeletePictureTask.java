/*
 * Deletes a picture by sending its id as the id parameter. After the base post-execute step, it
 * passes the Boolean outcome to the listener.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeletePictureTask extends RequestTask {

	private String id;

	public DeletePictureTask(Context context, String id) {
		super(context);
		this.id = id;
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		// The id is appended to the inherited params before the base background step runs.
		this.params.add(new BasicNameValuePair("id", id));
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
		}
		// The listener is optional; without one the result is not delivered anywhere.
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), result);
		}
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.DeletePictureTask;
	}
}
