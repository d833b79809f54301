/*
 * Sends a places string as the places parameter through the base request flow. Its post-execute
 * step only calls the base class, so no listener is notified and no result is kept.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavoritePlacesTask extends RequestTask {
	private Context context;
	private String places;

	public FavoritePlacesTask(Context context, String places) {
		super(context);
		this.context = context;
		this.places = places;

		// The application context must be the Settings application class, or this cast throws
		// ClassCastException.
		settings = ((Settings) context.getApplicationContext());
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		// The places string is sent as given, with no checks.
		this.params.add(new BasicNameValuePair("places", places));

		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result) {

		} else {

		}
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.FavoritePlacesTask;
	}
}
