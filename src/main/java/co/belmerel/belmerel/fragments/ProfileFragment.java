/*
 * Shows another user's profile: a full-width picture strip, the name with age, a badge driven by
 * the isBelmerelUser flag, and strips of mutual friends and mutual interests. onActivityCreated
 * reads the user id from the "id" argument and starts three tasks for details, friends and
 * interests. It then looks up the views and creates the three adapters with no data. The public
 * updateView, updateFriendsAdapter and updateInterestsAdapter fill and bind those adapters, so
 * onActivityCreated must have run before them. setActivity must be called before
 * onActivityCreated, because the screen width is read through that activity.
 */
package co.belmerel.belmerel.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.activities.ProfileActivity;
import co.belmerel.belmerel.model.adapters.MutualListAdapter;
import co.belmerel.belmerel.model.adapters.UserProfileImageAdapter;
import co.belmerel.belmerel.model.data.User;
import co.belmerel.belmerel.model.request.tasks.MutualFriendsTask;
import co.belmerel.belmerel.model.request.tasks.MutualInterestsTask;
import co.belmerel.belmerel.model.request.tasks.UserDetailsTask;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

public class ProfileFragment extends SherlockFragment {

	private View view;
	/**
	 * Set through setActivity rather than taken from getActivity. It is used to read the screen
	 * width and to report whether a match exists.
	 */
	private ProfileActivity activity;
	private Settings settings;
	
	private UserProfileImageAdapter imageAdapter;
	private MutualListAdapter friendsAdapter;
	private MutualListAdapter interestsAdapter;
	
	/**
	 * When it is missing, no task is started and the views keep their empty state.
	 */
	private String userId;
	
	private UserDetailsTask detailsTask;
	private MutualFriendsTask friendsTask;
	private MutualInterestsTask interestsTask;
	
	private TwoWayView userProfileImageList;
	private TextView profileDataText;
	private TextView mutualFriendsCountText;
	private TextView mutualInterestCountText;
	private TextView profileBelmerelUserText;
	
	private TwoWayView mutualFriendsListView;
	private TwoWayView mutualInterestsListView;
	
	private ImageView belmerelUserIcon;
	
	private RelativeLayout mutualInterestsContainer;
	private RelativeLayout mutualFriendsContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		super.onCreateView(inflater, container, savedInstanceState);
		
        view = inflater.inflate(R.layout.profile_layout, container,false);
        
        return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		settings = (Settings) getActivity().getApplicationContext();
		
		/***
		 * Bundle for USER ID
		 */
		Bundle extra = getArguments();
		if (extra != null){
			
			userId = extra.getString("id");
		}
		
		if (userId != null) {
			 detailsTask = new UserDetailsTask(getActivity(), userId);
			 detailsTask.execute();
			 
			 friendsTask = new MutualFriendsTask(getActivity(), userId);
			 friendsTask.execute();
			 
			 interestsTask = new MutualInterestsTask(getActivity(), userId);
			 interestsTask.execute();
		}
		
		// Views are looked up before the adapters below are created, because each adapter is given
		// its list view.
		initializeComponents();
		
		imageAdapter = new UserProfileImageAdapter(getActivity(), null, userProfileImageList);
		friendsAdapter = new MutualListAdapter(getActivity(), null, mutualFriendsListView);
		interestsAdapter = new MutualListAdapter(getActivity(), null, mutualInterestsListView);
	}
	
	public void setActivity(ProfileActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();	
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		if (detailsTask != null)
			detailsTask.cancel(true);
		if (friendsTask != null)
			friendsTask.cancel(true);
		if (interestsTask != null)
			interestsTask.cancel(true);
		
		detailsTask = null;
		friendsTask = null;
		interestsTask = null;
	}
	
	private void initializeComponents() {
		
		mutualFriendsContainer = (RelativeLayout) view.findViewById(R.id.mutualFriendsContainer);
		mutualInterestsContainer = (RelativeLayout) view.findViewById(R.id.mutualInterestsContainer);
		
		userProfileImageList = (TwoWayView) view.findViewById(R.id.userProfileImageList);
		profileDataText = (TextView) view.findViewById(R.id.profileDataText);
		profileBelmerelUserText = (TextView) view.findViewById(R.id.profileBelmerelUserText);
		mutualFriendsCountText = (TextView) view.findViewById(R.id.mutualFriendsCountText);
		mutualFriendsListView = (TwoWayView) view.findViewById(R.id.mutualFriendsListView);
		mutualInterestCountText = (TextView) view.findViewById(R.id.mutualInterestsCountText);
		mutualInterestsListView = (TwoWayView) view.findViewById(R.id.mutualInterestsListView);
		belmerelUserIcon = (ImageView) view.findViewById(R.id.belmerelUserIcon);
		
		mutualFriendsListView.setHorizontalScrollBarEnabled(false);
		mutualInterestsListView.setHorizontalScrollBarEnabled(false);
		
		// Zero padding plus an item width equal to the screen width makes each picture fill one
		// screen, for example 1080 px per item on a 1080 px wide display.
		userProfileImageList.setListPadding(0);
		 
		// Get the width of the screen in pixels
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
	    userProfileImageList.setItemWidth(outMetrics.widthPixels);
	    userProfileImageList.setItemPadding(0);
	}
	
	public void updateView(User data){
		
		if (data != null) {
			imageAdapter.setData(data.getPictures());
			userProfileImageList.setAdapter(imageAdapter);
			
			if (data.isBelmerelUser()) {
				profileBelmerelUserText.setVisibility(View.VISIBLE);
				belmerelUserIcon.setVisibility(View.VISIBLE);
			} else {
				profileBelmerelUserText.setVisibility(View.GONE);
				belmerelUserIcon.setVisibility(View.GONE);
			}
			
			if (data.isHasMatch()) {
				// Tells the activity whether writing is allowed: true only when the data reports a
				// match.
				activity.setToCanWrite(true);
			} else {
				activity.setToCanWrite(false);
			}

			// An age that is null or the text "false" (in any case) is left out. With age 25 the
			// text is the name plus ", 25"; otherwise it is the name alone.
			profileDataText.setText(data.getName() + (data.getAge() == null || data.getAge().equalsIgnoreCase("false") ? "" : ", " + data.getAge()));	
		}
	}
	
	public void updateFriendsAdapter(ArrayList<String> data) {
		
		if (data != null){
			if (data.size() > 0){
				// The count replaces the %1$s placeholder in the string resource by hand; for
				// example, three friends put "3" there. An empty list hides the whole section, and
				// null changes nothing.
				mutualFriendsCountText.setText(getActivity().getResources().getString(R.string.MutualFriends).replace("%1$s", String.valueOf(data.size())));
				friendsAdapter.setData(data);
				mutualFriendsListView.setAdapter(friendsAdapter);
			} else mutualFriendsContainer.setVisibility(View.GONE);
		}		
	}
	
	public void updateInterestsAdapter(ArrayList<String> data) {
		
		if (data != null){
			if (data.size() > 0){
				// Follows the same rules as the friends section: the count fills %1$s, an empty
				// list hides the section and null is ignored.
				mutualInterestCountText.setText(getActivity().getResources().getString(R.string.MutualInterests).replace("%1$s", String.valueOf(data.size())));
				interestsAdapter.setData(data);
				mutualInterestsListView.setAdapter(interestsAdapter);
			} else mutualInterestsContainer.setVisibility(View.GONE);
		}		
	}
}
