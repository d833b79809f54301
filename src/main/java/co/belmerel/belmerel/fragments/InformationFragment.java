/*
 * Shows one of several fixed notice screens, each made of an image, a title, a description and a
 * button, chosen by the "info" string in the fragment's arguments. onCreateView inflates the
 * layout. onActivityCreated then reads the argument, looks up the child views and fills them
 * through updateView, so the views are ready only after that point. showProgress and hideProgress
 * swap between a progress bar and the middle container that holds the notice.
 */
package co.belmerel.belmerel.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;

import com.actionbarsherlock.app.SherlockFragment;

public class InformationFragment extends SherlockFragment {

	private View view;
	private Activity activity;
	private Settings settings;
	
	/**
	 * Key that picks the notice. It stays null when there are no arguments or no "info" entry, and
	 * then the layout is shown exactly as inflated.
	 */
	private String info = null;
	
	private ImageView informationImage;
	private TextView informationTitle, informationDescription;
	private Button informationButton;
	
	private ProgressBar infoProgress;
	private LinearLayout middleContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		super.onCreateView(inflater, container, savedInstanceState);
		
        // Kept in a field because the child views are looked up later, in initializeComponents,
        // not here.
        view = inflater.inflate(R.layout.information_layout, container,false);
        
        return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		activity = getActivity();
		settings = (Settings) getActivity().getApplicationContext();
		
		Bundle extra = getArguments();
		// Must be read before initializeComponents runs, because updateView uses info to choose
		// the content.
		if (extra != null)
			info = extra.getString("info");
		
		initializeComponents();
	}

	private void initializeComponents() {
		
		infoProgress = (ProgressBar) view.findViewById(R.id.infoProgBar);
		middleContainer = (LinearLayout) view.findViewById(R.id.middleContainer);
		
		informationImage = (ImageView) view.findViewById(R.id.informationImage);
		informationTitle = (TextView) view.findViewById(R.id.informationTitle);
		informationDescription = (TextView) view.findViewById(R.id.informationDescription);
		informationButton = (Button) view.findViewById(R.id.informationButton);
		
		updateView();
	}
	
	/**
	 * Hides the notice and shows the spinner in its place; hideProgress does the reverse, so only
	 * one of the two is visible at a time. Calling either before onActivityCreated throws a
	 * NullPointerException, because both fields are still null then.
	 */
	public void showProgress(){
		middleContainer.setVisibility(View.GONE);
		infoProgress.setVisibility(View.VISIBLE);
	}
	
	public void hideProgress(){
		infoProgress.setVisibility(View.GONE);
		middleContainer.setVisibility(View.VISIBLE);
	}
	
	private void updateView(){
		
		// Keys are compared ignoring case, so "City" and "CITY" both take the first branch. A key
		// that matches no branch leaves every view as inflated.
		if (info != null){
			
			if (info.equalsIgnoreCase("city")){
				
				informationImage.setImageResource(R.drawable.eventbig);
				informationTitle.setText(activity.getResources().getString(R.string.EventsNoLocationTitle));
				informationDescription.setText(activity.getResources().getString(R.string.EventsNoLocationDescription));
				informationButton.setText(activity.getResources().getString(R.string.EventsNoLocationButton));
				// Each branch stores the key as the button's tag, so code that gets hold of the
				// button can tell which notice it belongs to.
				informationButton.setTag(info);
				
			} else if (info.equalsIgnoreCase("event")){
				
				informationImage.setImageResource(R.drawable.eventbig);
				informationTitle.setText(activity.getResources().getString(R.string.EventsNoResultsTitle));
				informationDescription.setText(activity.getResources().getString(R.string.EventsNoResultsDescription));
				informationButton.setText(activity.getResources().getString(R.string.ChangeCity));
				informationButton.setTag(info);
				
			} else if (info.equalsIgnoreCase("match")){
				
				informationImage.setImageResource(R.drawable.likesbig);
				informationTitle.setText(activity.getResources().getString(R.string.NoLikesTitle));
				informationDescription.setText(activity.getResources().getString(R.string.NoLikesDescription));
				// The "match" notice reuses the promotions button label.
				informationButton.setText(activity.getResources().getString(R.string.PromotionsNoResultsButton));
				informationButton.setTag(info);
				
			} else if (info.equalsIgnoreCase("people")){
				
				informationImage.setImageResource(R.drawable.attendeebig);
				informationTitle.setText(activity.getResources().getString(R.string.NoAttendeesTitle));
				informationDescription.setText(activity.getResources().getString(R.string.NoAttendeesDescription));
				informationButton.setText(activity.getResources().getString(R.string.NoAttendeesButton));
				informationButton.setTag(info);
				
			} else if (info.equalsIgnoreCase("checkin_error")){
				
				informationImage.setImageResource(R.drawable.checkinbig);
				informationTitle.setText(activity.getResources().getString(R.string.CheckinTitle));
				informationDescription.setText(activity.getResources().getString(R.string.CheckinDescription));
				informationButton.setText(activity.getResources().getString(R.string.Checkin));
				informationButton.setTag(info);
			} else if (info.equalsIgnoreCase("checkin")){
				
				informationImage.setImageResource(R.drawable.checkedinbig);
				informationTitle.setText(activity.getResources().getString(R.string.NoCheckinsTitle));
				informationDescription.setText(activity.getResources().getString(R.string.NoCheckinsDescription));
				// Only this case hides the button. Its text is left unset, but the tag is still
				// stored.
				informationButton.setVisibility(View.GONE);
				informationButton.setTag(info);
				
			} else if (info.equalsIgnoreCase("promo")){
				
				informationImage.setImageResource(R.drawable.promobig);
				informationTitle.setText(activity.getResources().getString(R.string.PromotionsNoResultsTitle));
				informationDescription.setText(activity.getResources().getString(R.string.PromotionsNoResultsDescription));
				informationButton.setText(activity.getResources().getString(R.string.PromotionsNoResultsButton));
				informationButton.setTag(info);
				
			} else if (info.equalsIgnoreCase("places")){
				
				// The "places" case reuses the event image but has its own texts.
				informationImage.setImageResource(R.drawable.eventbig);
				informationTitle.setText(activity.getResources().getString(R.string.EventsNoPlacesTitle));
				informationDescription.setText(activity.getResources().getString(R.string.EventsNoPlacesDescription));
				informationButton.setText(activity.getResources().getString(R.string.EventsNoPlacesButton));
				informationButton.setTag(info);
			}
		}
	}
}
