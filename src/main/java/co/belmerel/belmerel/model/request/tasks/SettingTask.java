/*
 * Sends a single integer setting under a key and reports only the Boolean outcome to the listener.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingTask extends RequestTask {
	private String key;
	private int value;
	
	public SettingTask(Context context, String key, int value) {
		super(context);
		this.key = key;
		this.value = value;
        this.settings = (Settings) context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {	
		this.params.add(new BasicNameValuePair("key", key));
		// The value is sent as a decimal string; for example, 1 becomes "1" and -5 becomes "-5".
		this.params.add(new BasicNameValuePair("value", String.valueOf(value)));

        return super.doInBackground(params);
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
        	
        } else {

        }

        if (getTaskListener() != null) {
            // Like SeenConversationsTask, it passes the Boolean result directly, because there is
            // no Result object.
            getTaskListener().onTaskFinished(getTaskId(), result);
        }
    }

    @Override
    public TaskId getTaskId() {
        return TaskId.SettingTask;
    }
}
