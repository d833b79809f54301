/*
 * Sends the places string as its only parameter through the base RequestTask.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UnfavoritePlacesTask extends RequestTask {
	
	private Context context;
	
	private String places;

	public UnfavoritePlacesTask(Context context,String places) {
		super(context);
		this.context = context;
		this.places = places;
		this.settings= (Settings)context.getApplicationContext();
	}
	
	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		this.params.add(new BasicNameValuePair("places", this.places));
		return super.doInBackground(params);
	}
	/**
	 * No Result is built and no listener is called here, so completion is handled entirely by the
	 * base class's onPostExecute; getResult is not overridden either.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.UnfavoritePlacesTask;
	}

}
