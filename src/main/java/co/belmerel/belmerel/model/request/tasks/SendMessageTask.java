/*
 * Sends a message to one user and returns the id the reply assigns to it. The user id and text are
 * appended as form parameters before delegating to the inherited request logic. onPostExecute then
 * stores the reply's "id" in the Result, or null on failure.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendMessageTask extends RequestTask {
	private Result mResult;
	private String userId;
	private String message;
	
	public SendMessageTask(Context context, String userId, String message) {
		super(context);
		this.userId = userId;
		this.message = message;
        this.settings = (Settings) context.getApplicationContext();
        mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		// Both values are added before calling the base doInBackground. Null arguments are carried
		// through as null pair values.
		this.params.add(new BasicNameValuePair("user_id", userId));
		this.params.add(new BasicNameValuePair("message", message));

        return super.doInBackground(params);
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            // optString yields "" when the reply has no "id", so a successful Result never carries
            // a null messageId.
            mResult.messageId = response.optString("id");
        } else {
        	mResult = null;
        }

        if (getTaskListener() != null) {
            getTaskListener().onTaskFinished(getTaskId(), mResult);
        }
    }

    @Override
    public TaskId getTaskId() {
        return TaskId.SendMessageTask;
    }

    @Override
    public Object getResult() {
        return mResult;
    }
    
	public static class Result {
		public String messageId;
	}
}
