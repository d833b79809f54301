/*
 * Shows another user's profile: a square photo pager with a page indicator, a name and age line,
 * mutual friends and mutual interests strips, and up to two upcoming party cards. In
 * onActivityCreated, when an "id" argument is present, it starts four background tasks for that
 * user and then looks up every widget from the inflated layout. The public update methods fill
 * those widgets from results, so they need onActivityCreated to have run first. Tapping a party
 * card stores its event id in the shared Settings application object before opening the event
 * screen, and onDestroy cancels any tasks still held.
 */
package co.belmerel.belmerel.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.activities.EventInfoPartyActivity;
import co.belmerel.belmerel.activities.ProfileActivity;
import co.belmerel.belmerel.model.adapters.MutualListAdapter;
import co.belmerel.belmerel.model.adapters.UserProfileImagePagerFragmentAdapter;
import co.belmerel.belmerel.model.adapters.UserProfilePartyAdapter;
import co.belmerel.belmerel.model.data.NextParty;
import co.belmerel.belmerel.model.data.User;
import co.belmerel.belmerel.model.request.tasks.MutualFriendsTask;
import co.belmerel.belmerel.model.request.tasks.MutualInterestsTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveUserNextPartyTask;
import co.belmerel.belmerel.model.request.tasks.UserDetailsTask;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.lucasr.twowayview.TwoWayView;

public class UserProfileFragment extends SherlockFragment{

	//Reference to activity
	private ProfileActivity activity;
	
	
	//References to ui widgets
	private RelativeLayout mutualFriendsContainer, mutualInterestsContainer, nextPartyContainer, nextPartyOne, nextPartyTwo;
	private TextView profileBelmerelUserText, profileDataText, mutualFriendsCountText, mutualInterestCountText, textPartyDay, textPartyLocation, textPartyName, textPartyDayTwo, textPartyLocationTwo, textPartyNameTwo, discoverPartyText;
	private ImageView belmerelUserIcon, imagePartyOne, imagePartyTwo;
	private TwoWayView mutualFriendsListView, mutualInterestsListView;

	private ViewPager pager;
	private CirclePageIndicator indicator;
	/**
	 * Root of the inflated layout, kept from onCreateView so initializeComponents and setViewPager
	 * can find child widgets in it.
	 */
	private View view;

	//List view Adapters
	private MutualListAdapter friendsAdapter, interestsAdapter;
	private UserProfilePartyAdapter partyAdapter;
	/**
	 * Photo pager adapter, rebuilt on each updateView call from that user's picture list.
	 */
	private UserProfileImagePagerFragmentAdapter adapter;
	/**
	 * The application object cast to Settings; it carries the selected event id from a party card
	 * tap to the event screen.
	 */
	private Settings settings;

	//Async Task
	private UserDetailsTask detailsTask;
	private MutualFriendsTask friendsTask;
	private MutualInterestsTask interestsTask;
	private RetrieveUserNextPartyTask nextPartyTask;

	//Variables
	private String userId;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching to the container, since the fragment manager adds the
		// returned view itself.
		view = inflater.inflate(R.layout.profile_layout_with_pager, container,false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast only works if the app's application class is Settings.
		settings = (Settings) getActivity().getApplicationContext();
		Bundle extra = getArguments();

		if(extra !=null){
			userId = extra.getString("id");
		}

		// All four tasks get the same userId and run concurrently, so their results can arrive in
		// any order.
		if(userId!=null){
			//Retrieve full data on the user
			detailsTask = new UserDetailsTask(getActivity(), userId);
			detailsTask.execute();

			//Retrieve mutual friends
			friendsTask = new MutualFriendsTask(getActivity(), userId);
			friendsTask.execute();

			//Retrieve mutual interests
			interestsTask = new MutualInterestsTask(getActivity(), userId);
			interestsTask.execute();

			nextPartyTask = new RetrieveUserNextPartyTask(getActivity(), userId, 0, 3);
			nextPartyTask.execute();
	
			
		}

		//Create List View Adapters
		friendsAdapter = new MutualListAdapter(getActivity(), null, mutualFriendsListView);
		interestsAdapter = new MutualListAdapter(getActivity(), null, mutualInterestsListView);

		// Looks up the widgets only after the tasks start; the update methods use these fields, so
		// results must not be applied before this call finishes.
		initializeComponents();
	}

	/**
	 * Called by the host instead of using getActivity(), giving updateView a typed ProfileActivity
	 * reference.
	 */
	public void setActivity(ProfileActivity activity){
		this.activity = activity;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each task is cancelled with interruption allowed and the reference is then cleared, so a
		// destroyed fragment holds no task.
		if(detailsTask!=null){
			detailsTask.cancel(true);
		}
		if(friendsTask!=null)
			friendsTask.cancel(true);

		if(interestsTask!=null)
			interestsTask.cancel(true);

		if(nextPartyTask!=null)
			nextPartyTask.cancel(true);

		detailsTask = null;
		friendsTask = null;
		interestsTask = null;
		nextPartyTask = null;
	}

	private void initializeComponents() {

		pager = (ViewPager) view.findViewById(R.id.userProfileImagePager);

		//Make the image pager square, as high as the screen is wide
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
		// Setting the height to the screen width makes the pager square. For example, a
		// 1080-pixel-wide screen gives a 1080-pixel-tall pager.
		params.height = outMetrics.widthPixels;

		pager.setLayoutParams(params);

		mutualFriendsContainer = (RelativeLayout) view.findViewById(R.id.mutualFriendsContainer);
		mutualInterestsContainer = (RelativeLayout) view.findViewById(R.id.mutualInterestsContainer);
		profileDataText = (TextView)view.findViewById(R.id.profileDataText);
		profileBelmerelUserText = (TextView)view.findViewById(R.id.profileBelmerelUserText);
		mutualFriendsCountText = (TextView) view.findViewById(R.id.mutualFriendsCountText);
		mutualFriendsListView = (TwoWayView) view.findViewById(R.id.mutualFriendsListView);
		mutualInterestCountText = (TextView) view.findViewById(R.id.mutualInterestsCountText);
		mutualInterestsListView = (TwoWayView) view.findViewById(R.id.mutualInterestsListView);
		belmerelUserIcon = (ImageView) view.findViewById(R.id.belmerelUserIcon);
		textPartyDay  = (TextView)view.findViewById(R.id.textPartyDay);
		textPartyLocation  = (TextView)view.findViewById(R.id.textPartyLocation);
		textPartyName  = (TextView)view.findViewById(R.id.textPartyName);
		nextPartyOne = (RelativeLayout) view.findViewById(R.id.nextPartyOne);
		imagePartyOne   = (ImageView)view.findViewById(R.id.imagePartyOne);
		imagePartyTwo   = (ImageView)view.findViewById(R.id.imagePartyTwo);
		nextPartyTwo = (RelativeLayout) view.findViewById(R.id.nextPartyTwo);
		textPartyDayTwo  = (TextView)view.findViewById(R.id.textPartyDayTwo);
		textPartyLocationTwo  = (TextView)view.findViewById(R.id.textPartyLocationTwo);
		textPartyNameTwo = (TextView)view.findViewById(R.id.textPartyNameTwo);
		nextPartyContainer  = (RelativeLayout) view.findViewById(R.id.nextPartyContainer);
		discoverPartyText = (TextView) view.findViewById(R.id.discoverPartyText);
		

		// Hides the horizontal scrollbars on both mutual strips.
		mutualFriendsListView.setHorizontalScrollBarEnabled(false);
		mutualInterestsListView.setHorizontalScrollBarEnabled(false);

	}

	/**
	 * Needs the adapter field already built; updateView builds it just before calling this.
	 */
	private void setViewPager(){
		//Set Adapter for gallery view pager;
		pager.setAdapter(adapter);

		//Bind the indicator
		indicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// With snapping on, the indicator moves only after a page change ends instead of following
		// the swipe.
		indicator.setSnap(true);

		// Every callback is empty, so page changes have no effect beyond the indicator.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});


	}

	/**
	 * Null data leaves every widget unchanged, and so does not touch the owner screen's write
	 * state.
	 */
	public void updateView(User data){
		if(data!=null){
			//Set Discover Party text
			discoverPartyText.setText("Events: "+data.getName()+" is going to: ");
			//Assign images to image view pager adapter
			adapter = new UserProfileImagePagerFragmentAdapter(getActivity().getSupportFragmentManager(), data.getPictures());
			setViewPager();

			if(data.isBelmerelUser()){
				profileBelmerelUserText.setVisibility(TextView.VISIBLE);
				belmerelUserIcon.setVisibility(ImageView.VISIBLE);
			}
			else{
				profileBelmerelUserText.setVisibility(TextView.GONE);
				belmerelUserIcon.setVisibility(ImageView.GONE);
			}
			
			// Writing is allowed only when isHasMatch is true; every other non-null profile turns
			// it off.
			if(data.isHasMatch()){
				activity.setToCanWrite(true);
			}
			else{
				activity.setToCanWrite(false);
			}
			
			// The age is added only when it is non-null and not the text "false" in any case. For
			// example, name "Ana" with age "25" shows "Ana, 25", while age "FALSE" shows just
			// "Ana".
			profileDataText.setText(data.getName()+
					((data.getAge()!=null && !data.getAge().equalsIgnoreCase("false"))?", "+data.getAge():""));
		}
	}

	/**
	 * Null data changes nothing, an empty list hides the whole friends section, and a non-empty
	 * list fills the strip and the count.
	 */
	public void updateFriendsAdapter(ArrayList<String> data){
		if(data!=null){
			if(data.size() >0){
				// Swaps the literal "%1$s" in the resource text for the count with plain string
				// replacement rather than format(). For example, three friends put "3" where the
				// placeholder was.
				mutualFriendsCountText.setText(getActivity().getResources().getString(R.string.MutualFriends).replace("%1$s", String.valueOf(data.size())));

				friendsAdapter.setData(data);
				mutualFriendsListView.setAdapter(friendsAdapter);
			}

			else
				mutualFriendsContainer.setVisibility(RelativeLayout.GONE);
		}

	}

	/**
	 * Only the first two entries are ever shown; any further entries are ignored. Null or empty
	 * data returns early and leaves the party section as it was.
	 */
	public void updatePartyAdapter(ArrayList<NextParty> data){
		if(data==null ||data.size() <= 0)
			return;
		
		//Set party layout
		nextPartyContainer.setVisibility(RelativeLayout.VISIBLE);
		
		// Only the single-party case goes here; the data.size() > 1 block below handles two or
		// more, so exactly one of the two blocks runs.
		if(data.size()==1){
			final String eid = data.get(0).getEid();
			
			nextPartyOne.setVisibility(RelativeLayout.VISIBLE);
			
			//Set OnClick for first party
			nextPartyOne.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The event id goes through Settings, not through the Intent, which has no
					// extras.
					settings.setEventId(eid);
					Intent intent = new Intent(UserProfileFragment.this.getActivity(), EventInfoPartyActivity.class);
					UserProfileFragment.this.startActivity(intent);
				}
			});
			
			//Set the location and Party name for first party
			textPartyLocation.setText(data.get(0).getLocation());
			textPartyName.setText(data.get(0).getName());
			
			//Get image url for first party
			String url0 = data.get(0).getUrl();
			
			//Get the date for party one
			String time0 = data.get(0).getTime();
			// parse reads a yyyy-MM-dd prefix from the start of the text and ignores anything
			// after it; text that does not begin that way throws, leaving the day label unchanged.
			SimpleDateFormat databaseFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date;
			try {
				date = databaseFormat.parse(time0);
				Log.d("dayy", date.toString());
				// "EEEE" gives the full weekday name in the device's default locale, which may
				// start in lower case. For example, "lunes" becomes "Lunes".
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
				String dayOftheWeek = sdf.format(date);
				Log.d("day",dayOftheWeek);
				String firstChar = dayOftheWeek.substring(0, 1);

				//Capitalize the first letter of day of the week
				firstChar = firstChar.toUpperCase();

				dayOftheWeek = firstChar+dayOftheWeek.substring(1);

				textPartyDay.setText(dayOftheWeek+" - ");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			//Prepare image loader for party one
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.build();

			//Load image for first party
			ImageLoader.getInstance().displayImage(url0, imagePartyOne, options, new SimpleImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// Shows the placeholder while the image downloads, and the bitmap replaces it
					// once loading completes.
					imagePartyOne.setImageResource(R.drawable.placeholder);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					imagePartyOne.setImageBitmap(loadedImage);
				}});
		}
		
		if(data.size() > 1){
			
			nextPartyOne.setVisibility(RelativeLayout.VISIBLE);
			nextPartyTwo.setVisibility(RelativeLayout.VISIBLE);
			
			// Ids are copied into final locals so each click listener keeps the id of its own
			// card.
			final String eid0 = data.get(0).getEid();
			final String eid1 = data.get(1).getEid();
			
			//Set OnClick for first party
			nextPartyOne.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					settings.setEventId(eid0);
					Intent intent = new Intent(UserProfileFragment.this.getActivity(), EventInfoPartyActivity.class);
					UserProfileFragment.this.startActivity(intent);
				}
			});
			
			//Set OnClick for second party
			nextPartyTwo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					settings.setEventId(eid1);
					Intent intent = new Intent(UserProfileFragment.this.getActivity(), EventInfoPartyActivity.class);
					UserProfileFragment.this.startActivity(intent);
				}
			});
			
			//Set the location and Party name for first party
			textPartyLocation.setText(data.get(0).getLocation());
			textPartyName.setText(data.get(0).getName());
			
			String url0 = data.get(0).getUrl();
			
			String time0 = data.get(0).getTime();
			String time1 = data.get(1).getTime();
			// One parser serves both dates. A ParseException for the first date does not stop the
			// second date from being parsed.
			SimpleDateFormat databaseFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date;
			try {
				date = databaseFormat.parse(time0);
				Log.d("dayy", date.toString());
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
				String dayOftheWeek = sdf.format(date);
				Log.d("day",dayOftheWeek);
				String firstChar = dayOftheWeek.substring(0, 1);

				//Capitalize the first letter of day of the week
				firstChar = firstChar.toUpperCase();

				dayOftheWeek = firstChar+dayOftheWeek.substring(1);

				textPartyDay.setText(dayOftheWeek+" - ");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			try {
				date = databaseFormat.parse(time1);
				Log.d("dayy", date.toString());
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
				String dayOftheWeek = sdf.format(date);
				Log.d("day",dayOftheWeek);
				String firstChar = dayOftheWeek.substring(0, 1);

				//Capitalize the first letter of day of the week
				firstChar = firstChar.toUpperCase();

				dayOftheWeek = firstChar+dayOftheWeek.substring(1);

				textPartyDayTwo.setText(dayOftheWeek+" - ");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			
			textPartyLocationTwo.setText(data.get(1).getLocation());
			textPartyNameTwo.setText(data.get(1).getName());
			
			// Both images share one options object that caches in memory and on disk, so a
			// repeated URL can be shown without downloading it again.
			String url1 = data.get(1).getUrl();

			//Prepare image loaders for both party one and two
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.build();

			ImageLoader.getInstance().displayImage(url0, imagePartyOne, options, new SimpleImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					imagePartyOne.setImageResource(R.drawable.placeholder);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					imagePartyOne.setImageBitmap(loadedImage);
				}});

			ImageLoader.getInstance().displayImage(url1, imagePartyTwo, options, new SimpleImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					imagePartyTwo.setImageResource(R.drawable.placeholder);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					imagePartyTwo.setImageBitmap(loadedImage);
				}});
		}
	}
	
	/**
	 * Same rules as updateFriendsAdapter: null does nothing, an empty list hides the section, and
	 * otherwise the count text and strip are filled.
	 */
	public void updateInterestsAdapter(ArrayList<String> data){
		if(data!= null){
			if(data.size() > 0){
				// The "%1$s" placeholder in the resource text is replaced with the list size. For
				// example, five interests give "5" in the label.
				mutualInterestCountText.setText(getActivity().getResources().getString(R.string.MutualInterests).replace("%1$s", String.valueOf(data.size())));

				interestsAdapter.setData(data);
				mutualInterestsListView.setAdapter(interestsAdapter);
			}

			else
				mutualInterestsContainer.setVisibility(RelativeLayout.GONE);
		}
	}




}
