/*
 * Shows the details of the event whose id Settings holds, using the party layout and
 * RetrieveEventInfoPartyTask. onActivityCreated hides the message button container in the main
 * activity's bar, measures the screen width, sizes the cover and logo from it, then either shows
 * data held from an earlier updateView or hides the content behind a progress bar and starts the
 * fetch. updateView fills the texts and images and shows the content again.
 */
package co.belmerel.belmerel.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.EventInfo;
import co.belmerel.belmerel.model.request.tasks.RetrieveEventInfoPartyTask;
import co.belmerel.belmerel.view.custom.CircularImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class EventInfoPartyFragment extends SherlockFragment {
	
	private Settings settings;
	private View view;
	private ImageView coverView;
	private EventInfo data;
	private float dpWidth;
	private int pixelWidth;
	private RetrieveEventInfoPartyTask mTask;
	/**
	 * Cover height as a fraction of screen width: 1080 px wide gives (int)(1080 * 0.37) = 399 px.
	 */
	private static final double FB_COVER_ASPECT_RATIO = 0.37;
	private CircularImageView eventPlaceLogoView;
	private RelativeLayout contentContainer;
	private TextView eventTitleText, eventTimeText, eventPlaceText, eventPlaceAddressText, eventDescriptionText;
	private ProgressBar eventProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		view = inflater.inflate(R.layout.event_info_party_layout, container, false);
		contentContainer = (RelativeLayout) view.findViewById(R.id.eventInfoContent);
		eventProgressBar = (ProgressBar) view.findViewById(R.id.eventProgBar);
		
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        
        // The application context is cast to Settings, which supplies both the main activity used
        // next and the event id to fetch.
        settings = (Settings) getActivity().getApplicationContext();

		// Hides the message button container in the main activity's bar. Main shows it again when
		// it comes back to the front on the events list or discovery.
		settings.getMain().barLayout.findViewById(R.id.messageBtnContainer).setVisibility(View.GONE);
        
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        dpWidth  = outMetrics.widthPixels / density;
        pixelWidth = outMetrics.widthPixels;
        
        initializeComponents();
        
        // The data field is set only by updateView, so when the view is rebuilt on the same
        // instance it is filled without a new request; a missing or empty id triggers a fetch.
        if((data == null) || (data.getId() == null ) || (data.getId().equalsIgnoreCase(""))) {
        	
        	contentContainer.setVisibility(View.GONE);
        	eventProgressBar.setVisibility(View.VISIBLE);
        	
        	mTask = new RetrieveEventInfoPartyTask(getActivity(), settings.getEventId());
        	mTask.execute();
        }
        else {
        	
        	updateView(data);
        }
    }
	
	private void initializeComponents() {
		
		coverView = (ImageView) view.findViewById(R.id.coverView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        params.height = (int) (pixelWidth * FB_COVER_ASPECT_RATIO);
        int coverHeight = params.height;
        coverView.setLayoutParams(params);
        
        eventPlaceLogoView = (CircularImageView) view.findViewById(R.id.eventPlaceLogoView);
        RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) eventPlaceLogoView.getLayoutParams();
        // Because coverHeight equals params.height, this is half the cover height: 399 - 199 = 200
        // px, which puts the logo's top margin at the cover's middle line.
        paramsLogo.topMargin = coverHeight - (params.height / 2);
        eventPlaceLogoView.setLayoutParams(paramsLogo);
        
        eventTitleText = (TextView) view.findViewById(R.id.eventTitleText);
        eventTimeText = (TextView) view.findViewById(R.id.eventTimeText);
        eventPlaceText = (TextView) view.findViewById(R.id.eventPlaceText);
        eventPlaceAddressText = (TextView) view.findViewById(R.id.eventPlaceAddressText);
        eventDescriptionText = (TextView) view.findViewById(R.id.eventDecsText);
	}
	
	public void updateView(EventInfo data) {
		
		// Content is shown and the progress bar hidden even when data is null, which leaves the
		// views as they were.
		contentContainer.setVisibility(View.VISIBLE);
        eventProgressBar.setVisibility(View.GONE);
		
		if (data != null) {
			
			this.data = data;
			
			long start = 0, end = 0;
			Date startDate, endDate;
			SimpleDateFormat df, sdf, tf;
			String startTime = "", endTime = "", startText = "", dayOfTheWeek = "";
			
			ImageLoader.getInstance().displayImage(data.getCover(), coverView);
			ImageLoader.getInstance().displayImage(data.getLogo(), eventPlaceLogoView);
			
			eventTitleText.setText(data.getTitle());
			
			// Start and end arrive in seconds and are turned into milliseconds; an end of 0 means
			// no end time, so endTime stays empty.
			start = data.getStart() * 1000L;
			if (data.getEnd() != 0) {
				end = data.getEnd() * 1000L;
			}
			
			
			startDate = new Date(start);
			df = new SimpleDateFormat("MMM dd");
            // Abbreviated month and two-digit day in the default locale, lowercased.
            startText = df.format(start).toLowerCase();
            sdf= new SimpleDateFormat("EEEE");
            dayOfTheWeek = sdf.format(start);
            tf= new SimpleDateFormat("HH:mm");
            startTime = tf.format(startDate);
            if (end != 0) {
            	endDate = new Date(end);
            	endTime = tf.format(endDate);
            }
            // With an end time the text reads "month day, start - end"; without one it reads
            // "month day, weekday, start", so the weekday appears only when there is no end.
            if ((endTime != null) && (!endTime.equalsIgnoreCase(""))) {
            	eventTimeText.setText(startText + ", " + startTime + " - " + endTime);
            }
            else {
            	eventTimeText.setText(startText + ", " + dayOfTheWeek + ", " + startTime);
            }
			
			if (data.getPlaceObj() != null) {
				// optString gives an empty string for a missing key, so an absent name or location
				// shows as blank.
				eventPlaceText.setText(data.getPlaceObj().optString("name"));
				eventPlaceAddressText.setText(data.getPlaceObj().optString("location"));
			}
			else {
				eventPlaceText.setText("");
				eventPlaceAddressText.setText("");
			}
			
			eventDescriptionText.setText(data.getDescription());
		}
	}
}
