/*
 * Sends a logout request carrying the device's platform and passes the raw success flag to the
 * listener. It builds no result object, and its post-execute step does not call the parent's.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogoutTask extends RequestTask {
	
	private String device;
	
	public LogoutTask(Context context, String device) {
		super(context);
		this.context = context;
		this.device = device;
		this.settings = (Settings) this.context.getApplicationContext();
	}
	
	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		// Added to the inherited list before the parent's step runs, so the request includes it.
		this.params.add(new BasicNameValuePair("platform", device));
		return super.doInBackground(params);
	}
	
	protected void onPostExecute(Boolean result) {		
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), result);
		}			
	}
	
	@Override
	public TaskId getTaskId() {
		return TaskId.LogoutTask;
	}

}
