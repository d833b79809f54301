/*
 * Fetches the cities of one country, optionally filtered by a search string, and delivers them as
 * a Result holding City objects with an id and a name taken from the reply.
 */
package co.belmerel.belmerel.model.request.tasks;

import android.content.Context;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.City;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RetrieveCityListTask extends RequestTask {

	/**
	 * Shadows the base field; the listener lookup and setContext use the base field, not this one.
	 */
	private Context context;
	private Result mResult;
	private String countryIso;
	private String query;

	public RetrieveCityListTask(Context context, String iso, String query) {
		super(context);
		this.context = context;
		this.countryIso = iso;
		this.query = query;
		this.settings = (Settings) context.getApplicationContext();
		// Created up front, so getResult returns an empty Result, not null, before the reply is
		// parsed.
		mResult = new Result();
	}

	@Override
	protected Boolean doInBackground(NameValuePair... params) {
		
		// add parameters
		this.params.add(new BasicNameValuePair("country", countryIso));
		// A null or empty query is left out entirely rather than sent as an empty value.
		if (query != null && !query.equalsIgnoreCase("")) {
			this.params.add(new BasicNameValuePair("query", query));
		}
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs the base error logging and trigger enabling before any parsing.
		super.onPostExecute(result);

		if(result) {

			// A missing or non-array cities key yields an empty list rather than null.
			JSONArray cityArray = response.optJSONArray("cities");
			ArrayList<City> cities = new ArrayList<City>();
			if (cityArray != null) {
				for (int i = 0; i < cityArray.length(); i++) {
					City city = new City();
					JSONObject obj = cityArray.optJSONObject(i);
					city.setId(obj.optString("id"));
					city.setName(obj.optString("name"));
					cities.add(city);
				}
			}

			mResult.cities = cities;
		} else {
			// A failed request hands the listener null instead of a Result.
			mResult = null;
		}

		if(getTaskListener() != null) {
			getTaskListener().onTaskFinished(getTaskId(), mResult);
		}

	}

	@Override
	public TaskId getTaskId() {
		return TaskId.RetrieveCityListTask;
	}

	@Override
	public Object getResult() {
		return mResult;
	}

	public static class Result {
		public ArrayList<City> cities;
	}

}
