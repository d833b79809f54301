/*
 * Lets the user pick a country, a city and a search radius from three rows, each of which opens a
 * list dialog at the bottom of the screen. The country list is requested when the activity is
 * created. If the result holds more than one country the country dialog opens; if it holds a
 * single country, that country is chosen without a dialog and its cities are requested. Picking a
 * country requests that country's cities by ISO code, and a city result with more than one entry
 * opens the city dialog. The choices are shown in the rows' text views; the radius options come
 * from a string array resource, and its first entry is the default.
 */
package co.belmerel.belmerel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.City;
import co.belmerel.belmerel.model.data.Country;
import co.belmerel.belmerel.model.request.tasks.RetrieveCityListTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveCountryListTask;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

public class ChooseCityFragment extends SherlockFragment {
	private RelativeLayout countryView, cityView, radiusView;
	private ArrayList<Country> countryList;
	private ArrayList<City> cityList;
	private View view;
	private Settings settings;
	private TextView countryText, cityText, radiusText;
	private RetrieveCountryListTask countryTask;
	private RetrieveCityListTask cityTask;
	/**
	 * Each name array matches its list by index: entry i is the name of list item i, so a dialog
	 * row index can look up both.
	 */
	private String[] countryNames, cityNames;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.choose_city_layout, container, false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		settings = (Settings) getActivity().getApplicationContext();
		
		// The request starts before the views are looked up; its result comes back through
		// handleRetrieveCountryListTaskFinished.
		countryTask = new RetrieveCountryListTask(getActivity());
        countryTask.execute();
		
		initializeComponents();
	}
	
	private void initializeComponents() {
		countryView = (RelativeLayout) view.findViewById(R.id.countryView);
		// The tags 1, 2 and 3 choose the dialog in onContainerClickListener.
		countryView.setTag(1);
		
		cityView = (RelativeLayout) view.findViewById(R.id.cityView);
		cityView.setTag(2);
		
		radiusView = (RelativeLayout) view.findViewById(R.id.radiusView);
		radiusView.setTag(3);
		
		countryText = (TextView) view.findViewById(R.id.countryText);
		cityText = (TextView) view.findViewById(R.id.cityText);
		radiusText = (TextView) view.findViewById(R.id.radiusText);
		radiusText.setText(getActivity().getResources().getStringArray(R.array.radius_array)[0]);
		
		countryView.setOnClickListener(onContainerClickListener);
		cityView.setOnClickListener(onContainerClickListener);
		radiusView.setOnClickListener(onContainerClickListener);
	}
	
	// the view's tag selects which dialog to open
	private View.OnClickListener onContainerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // The tag is stored as an Integer and read back through its text; any other value
            // matches no case and does nothing.
            int selection = Integer.valueOf(v.getTag().toString());
            switch (selection) {
                case 1:
                    buildCountryDialog();
                    break;
                case 2:
                    buildCityDialog();
                    break;
                case 3:
                    buildRadiusDialog();
                    break;
            }
		}
	};
	
	/**
	 * A null result leaves the fields unchanged. More than one country opens the dialog; a list of
	 * one is chosen at once, with its name shown and its cities requested.
	 */
	public void handleRetrieveCountryListTaskFinished(RetrieveCountryListTask.Result result) {
		if(result != null){
			countryList = result.countries;
			
			int index = 0;
			countryNames = new String[countryList.size()];
			for(Country country : countryList){
				countryNames[index] = country.getName();
				index++;
			}
			
			if(countryList.size() > 1){
				buildCountryDialog();
			}
			else{
				retrieveCities(countryList.get(0).getIso());
				countryText.setText(countryList.get(0).getName());
			}
		}
	}
	
	/**
	 * Unlike the country handler, a single-city result opens no dialog and is not chosen; cityText
	 * keeps its earlier value.
	 */
	public void handleRetrieveCityListTaskFinished(RetrieveCityListTask.Result result) {
		if(result != null){
			cityList = result.cities;
			
			int index = 0;
			cityNames = new String[cityList.size()];
			for(City city : cityList){
				cityNames[index] = city.getName();
				index++;
			}
			
			if(cityList.size() > 1){
				buildCityDialog();
			}
		}
	}
	
	/**
	 * Each country choice starts a new city request; cityTask holds the latest one, and the third
	 * argument is passed as null.
	 */
	private void retrieveCities(String iso){
		cityTask = new RetrieveCityListTask(getActivity(), iso, null);
        cityTask.execute();
	}
	
	private void buildCountryDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle("Choose country");
	    // which is the tapped row index, valid in both countryNames and countryList.
	    builder.setItems(countryNames, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		Log.d("country_name", countryNames[which]);
	    		Log.d("country_name", countryList.get(which).getName());
	    		
	    		countryText.setText(countryNames[which]);
	    		retrieveCities(countryList.get(which).getIso());
	    		
	           dialog.dismiss();
	    	}
	    });
	    AlertDialog dialog = builder.create();
	    // The window is set up before show: no title bar, gravity at the bottom of the screen, and
	    // a tap outside the dialog closes it without a choice.
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		dialog.setCanceledOnTouchOutside(true);
	    dialog.show();		
	}
	
	private void buildCityDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle("Choose city");
	    builder.setItems(cityNames, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		Log.d("city_name", cityNames[which]);
	    		Log.d("city_name", cityList.get(which).getName());
	    		
	    		cityText.setText(cityNames[which]);

	           dialog.dismiss();
	    	}
	    });
	    AlertDialog dialog = builder.create();
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		dialog.setCanceledOnTouchOutside(true);
	    dialog.show();	
	}
	
	private void buildRadiusDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle("Choose radius");
	    // The options are read from the same resource array in the click handler, so which indexes
	    // the tapped entry.
	    builder.setItems(getActivity().getResources().getStringArray(R.array.radius_array), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		radiusText.setText(getActivity().getResources().getStringArray(R.array.radius_array)[which]);

	           dialog.dismiss();
	    	}
	    });
	    AlertDialog dialog = builder.create();
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		dialog.setCanceledOnTouchOutside(true);
	    dialog.show();	
	}
}
