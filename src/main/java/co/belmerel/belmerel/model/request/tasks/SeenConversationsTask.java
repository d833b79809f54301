/*
 * Sends a request with no parameters of its own and passes the Boolean success flag itself, not a
 * Result object, to the listener.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import org.apache.http.NameValuePair;

public class SeenConversationsTask extends RequestTask {
	public SeenConversationsTask(Context context) {
		super(context);
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
        return super.doInBackground(params);
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
        	
        } else {

        }

        // Listeners handling this TaskId must expect a Boolean, since this task defines no Result
        // type.
        if (getTaskListener() != null) {
            getTaskListener().onTaskFinished(getTaskId(), result);
        }
    }

    @Override
    public TaskId getTaskId() {
        return TaskId.SeenConversationsTask;
    }
}
