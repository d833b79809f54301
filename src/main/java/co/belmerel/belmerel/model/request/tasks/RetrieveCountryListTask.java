/*
 * Fetches the country list with no parameters of its own and delivers it as a Result of Country
 * objects, each carrying an iso code, a name and a selected flag read from the reply.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Country;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RetrieveCountryListTask extends RequestTask {

	private Context context;
	private Result mResult;

	public RetrieveCountryListTask(Context context) {
		super(context);
		this.context = context;
		this.settings = (Settings) context.getApplicationContext();
		mResult = new Result();

	}

	/**
	 * Adds nothing of its own; only parameters passed to execute are sent.
	 */
	@Override
	protected Boolean doInBackground(NameValuePair... params) {

		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if(result) {

			// A missing countries array gives an empty list; a failed request leaves mResult null
			// for both the listener and getResult.
			JSONArray countryArray = response.optJSONArray("countries");
			ArrayList<Country> countries= new ArrayList<Country>();
			if (countryArray != null) {
				for (int i = 0; i < countryArray.length(); i++) {

					JSONObject obj = countryArray.optJSONObject(i);
					Country country = new Country();
					country.setIso(obj.optString("iso"));
					country.setName(obj.optString("name"));
					// optBoolean gives false when selected is absent.
					country.setSelected(obj.optBoolean("selected"));
					countries.add(country);
				}
			}

			mResult.countries = countries;
		} else {
			mResult = null;
		}

		if(getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}
	}

	@Override
	public TaskId getTaskId() {
		return TaskId.RetrieveCountryListTask;
	}

	@Override
	public Object getResult() {
		return mResult;
	}

	public static class Result {
		public ArrayList<Country> countries;
	}

}
