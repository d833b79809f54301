/*
 * Sends a numeric city and an optional radius through the base RequestTask and reports the raw
 * Boolean outcome to the listener.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateLocationTask extends RequestTask {
	
	private int city;
	private int radius;

	public UpdateLocationTask(Context context, int city, int radius) {
		super(context);
		this.city = city;
		this.radius = radius;
		this.settings= (Settings)context.getApplicationContext();
	}
	
	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("city", String.valueOf(this.city)));
		// A radius of 0 means the parameter is left out. For example, city 12 with radius 0 sends
		// only city=12, while radius 25 sends city=12 and radius=25; negative radii are still
		// sent.
		if (radius != 0) {
			this.params.add(new BasicNameValuePair("radius", String.valueOf(this.radius)));	
		}
		return super.doInBackground(params);
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), result);
		}
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.UpdateLocationTask;
	}

}
