/*
 * Lets the user pick a city and radius and saves them as the user's location. Country and city
 * list results are passed on to ChooseCityFragment, and the city list is also kept here. A save
 * click looks up the city name shown on screen in that list and sends its id with the radius. Only
 * a true result from that update stores the city name in Settings and closes the screen;
 * Main.onResume then sees the new city and reloads the events.
 */
package co.belmerel.belmerel.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.fragments.ChooseCityFragment;
import co.belmerel.belmerel.model.data.City;
import co.belmerel.belmerel.model.request.tasks.RequestTask;
import co.belmerel.belmerel.model.request.tasks.RequestTask.TaskId;
import co.belmerel.belmerel.model.request.tasks.RetrieveCityListTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveCountryListTask;
import co.belmerel.belmerel.model.request.tasks.UpdateLocationTask;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Holds ChooseCityFragment and saves the chosen city and radius as the user's location.
 */
public class ChooseCityFragmentActivity extends SherlockFragmentActivity implements RequestTask.RequestTaskListener {

	private ChooseCityFragment chooseCityFragment;
	private City chosenCity;
	/**
	 * Null until the city list arrives, so a save click before then does nothing.
	 */
	private RetrieveCityListTask.Result cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.ChangeCity);
		setContentView(R.layout.choose_city_activity_layout);
		chooseCityFragment = new ChooseCityFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.chooseCityContentView, chooseCityFragment).commit();
	}

	@Override
	public void onTaskStarted(TaskId id) {
	}

	@Override
	public void onTaskFinished(TaskId id, Object result) {
		// Ignores other task ids; an update result other than TRUE leaves the screen open.
		if (id == TaskId.RetrieveCountryListTask) {
			chooseCityFragment.handleRetrieveCountryListTaskFinished((RetrieveCountryListTask.Result) result);
		} else if (id == TaskId.RetrieveCityListTask) {
			cities = (RetrieveCityListTask.Result) result;
			chooseCityFragment.handleRetrieveCityListTaskFinished(cities);
		} else if (id == TaskId.UpdateLocationTask && Boolean.TRUE.equals(result)) {
			((Settings) getApplicationContext()).setCity(chosenCity.getName());
			finish();
		}
	}

	/** Saves the city shown on the screen with the radius shown, in kilometres. */
	public void onSaveCityClick(View view) {
		String cityName = ((TextView) findViewById(R.id.cityText)).getText().toString();
		String radius = ((TextView) findViewById(R.id.radiusText)).getText().toString();
		if (cities == null) {
			return;
		}
		for (City city : cities.cities) {
			if (city.getName().equals(cityName)) {
				chosenCity = city;
				// The radius text keeps only its digits, e.g. "25 km" becomes 25; text with no
				// digits makes parseInt throw. Every city with a matching name sends its own
				// request, and chosenCity ends up as the last one matched.
				new UpdateLocationTask(this, Integer.parseInt(city.getId()), Integer.parseInt(radius.replaceAll("\\D", ""))).execute();
			}
		}
	}
}
