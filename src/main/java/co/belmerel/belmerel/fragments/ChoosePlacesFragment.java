/*
 * Lists places the user can mark as favourites, filtered as the user types in a search field. It
 * also sets the title and enables or disables the action button of the places activity, based on
 * how many places exist and how many are on the user's list. Places come from RetrievePlacesTask,
 * started in onActivityCreated; handleRetrievePlacesTaskFinished sets the title and hands the
 * places to the adapter, which also supplies the favourited and unfavourited strings.
 * setMenuBuilder has to be called before the view is created for the sliding menu to be toggled,
 * and setMain before the view is destroyed, because onDestroyView uses the main activity's bar.
 */
package co.belmerel.belmerel.fragments;

import android.app.Service;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import co.belmerel.belmerel.Main;
import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.controller.slidingmenu.left.LeftSlidingMenuBuilderBase;
import co.belmerel.belmerel.model.adapters.ChoosePlacesAdapter;
import co.belmerel.belmerel.model.data.Places;
import co.belmerel.belmerel.model.request.tasks.RetrievePlacesTask;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

public class ChoosePlacesFragment extends SherlockFragment {
	private Settings settings;
	private ChoosePlacesAdapter adapter;
	private ArrayList<Places> places;
	private View view;
	private EditText searchField;
	private ListView list;
	private RetrievePlacesTask mTask;
	private Main main;
	private LeftSlidingMenuBuilderBase leftSlidingMenuBuilderBase;
	/**
	 * Read from the "no_place" argument; false when it is absent.
	 */
	private boolean isNoPlace;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.choose_places_layout, container, false);
		
		searchField = (EditText) view.findViewById(R.id.searchField);
		list = (ListView) view.findViewById(R.id.placesList);
		
		// When a menu builder was given, the sliding menu is toggled as the view is created.
		if(leftSlidingMenuBuilderBase != null){
			leftSlidingMenuBuilderBase.getSlidingMenu().toggle();
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		settings = (Settings) getActivity().getApplicationContext();
		
		Bundle bundle = getArguments();
		if(bundle != null){
			isNoPlace = bundle.getBoolean("no_place", false);
		}
		
		// Hides the message and profile controls on the main activity's bar and shows the
		// favourite-places title there.
		settings.getMain().barLayout.findViewById(R.id.messageBtnContainer).setVisibility(View.GONE);
		settings.getMain().barLayout.findViewById(R.id.profileBtn).setVisibility(View.GONE);
		settings.getMain().updateBarTitle(getActivity().getResources().getString(R.string.FavoritePlaces));
		
		// The adapter starts without data and gets the places in handleRetrievePlacesTaskFinished.
		adapter = new ChoosePlacesAdapter(getActivity(), null, list);
		mTask = new RetrievePlacesTask(getActivity());
        mTask.execute();
        
        searchField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {							
				// Every edit filters the adapter with the whole current text.
				adapter.getFilter().filter(s);
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			// special search terms switch between the test and the live server
			public void afterTextChanged(Editable s) {
				// Switching to the test server, in a debuggable build only, also refreshes the main
				// activity; switching back only clears the flag.
				if(searchField.getText().toString().equals("BelmeRel123##") && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
					settings.setTest(true);
					Toast.makeText(getActivity(), "Changed to test server", Toast.LENGTH_LONG).show();
					settings.getMain().refreshActivity();
				}
				else if(searchField.getText().toString().equals("eles")){
					settings.setTest(false);
				}
			}
		});
	}
	
	@Override
    public void onDestroyView() {
    	if (mTask != null) {
    		mTask = null;
        }
    	// Hides the soft keyboard through the view's window token before super, while the view is
    	// still attached.
    	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The bar's Next belongs to a new user's places screen only.
        main.barLayout.findViewById(R.id.actionBtn).setVisibility(View.GONE);
    	super.onDestroyView();
    }
	
	public void setMain(Main main){
		this.main = main;
	}
	
	/**
	 * The button needs five places on the list, or every place when fewer than five exist. With 3
	 * places and 3 on the list it is enabled; with 7 places and 4 on the list it is disabled. It
	 * reads places, so it needs a loaded result, and it changes nothing while there is no places
	 * activity.
	 */
	public void updateActionBtn(int placesOnList) {
		int requiredPlaces = 5;
		
		if(places.size() >= requiredPlaces){			
			if(placesOnList >= requiredPlaces){				
				if(settings.getChoosePlacesActivity() != null){
					settings.getChoosePlacesActivity().barLayout.findViewById(R.id.actionBtn).setEnabled(true);					
				}
			}
			else{			
				if(settings.getChoosePlacesActivity() != null){
					settings.getChoosePlacesActivity().barLayout.findViewById(R.id.actionBtn).setEnabled(false);
				}
			}
		}
		else{			
			if(placesOnList >= places.size()){				
				if(settings.getChoosePlacesActivity() != null){
					settings.getChoosePlacesActivity().barLayout.findViewById(R.id.actionBtn).setEnabled(true);
				}
			}
			else{			
				if(settings.getChoosePlacesActivity() != null){
					settings.getChoosePlacesActivity().barLayout.findViewById(R.id.actionBtn).setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * A null result leaves the list empty.
	 */
	public void handleRetrievePlacesTaskFinished(RetrievePlacesTask.Result result) {
		if(result != null){
			places = result.places;
			
			if(places.size() >= 5){
				if(settings.getChoosePlacesActivity() != null){
					settings.getChoosePlacesActivity().updateBarTitle(getActivity().getResources().getString(R.string.ChooseFivePlaces));
				}
			}
			else{				
				if(settings.getChoosePlacesActivity() != null){
					// The %d in the title is replaced with the number of places; with 3 places the
					// title asks for 3.
					settings.getChoosePlacesActivity().updateBarTitle(getActivity().getResources().getString(R.string.ChooseXPlaces).replace("%d", String.valueOf(places.size())));
				}
			}			
			
			// The data is set before the adapter is attached, so the list first appears already
			// filled.
			adapter.setData(result.places);			
			list.setAdapter(adapter);
		}
	}

	public void setMenuBuilder(LeftSlidingMenuBuilderBase leftSlidingMenuBuilderBase) {
		this.leftSlidingMenuBuilderBase = leftSlidingMenuBuilderBase;
	}
	
	/**
	 * Both getters return whatever the adapter has built from the user's marks.
	 */
	public String getFavorited() {
		return adapter.getFavorited();
	}
	
	public String getUnfavorited() {
		return adapter.getUnfavorited();
	}
}
