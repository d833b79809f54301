/*
 * Builds a fresh list of the eight left-menu entries in display order: location, favorite places,
 * recommended events, people discovery, feedback, share, settings and logout. Each entry pairs a
 * menu id with a label and a drawable resource id found by name.
 */
package co.belmerel.belmerel.controller.slidingmenu.left;

import android.app.Activity;

import co.belmerel.belmerel.R;

import java.util.ArrayList;
import java.util.List;

public class LeftSlidingMenuList 
{
	/**
	 * The city is the label of the first entry, so index 0 is the one updateMenuItem must get to
	 * relabel it later.
	 */
	public static final List<LeftSlidingMenuListItem> getSlidingMenu(Activity activity, String city) 
	{
		List<LeftSlidingMenuListItem> list = new ArrayList<LeftSlidingMenuListItem>();		
		
		// getIdentifier finds the drawable by name at run time and returns 0 when the package has
		// no drawable of that name.
		list.add(new LeftSlidingMenuListItem(R.slidingmenu.list_item_location_id, city, activity.getResources().getIdentifier("locationicon" , "drawable", activity.getPackageName())));
		// Labels other than the city come from string resources and so follow the device locale.
		list.add(new LeftSlidingMenuListItem(R.slidingmenu.list_item_favorite_id, activity.getResources().getString(R.string.FavoritePlaces), activity.getResources().getIdentifier("flagicon", "drawable", activity.getPackageName())));    			
		list.add(new LeftSlidingMenuListItem(R.slidingmenu.list_item_recommended_id, activity.getResources().getString(R.string.RecommendedEvents), activity.getResources().getIdentifier("eventsicon", "drawable", activity.getPackageName())));
		list.add(new LeftSlidingMenuListItem(R.slidingmenu.list_item_peoplediscovery_id, activity.getResources().getString(R.string.people_discovery), activity.getResources().getIdentifier("peoplediscovery", "drawable", activity.getPackageName())));
		list.add(new LeftSlidingMenuListItem(R.slidingmenu.list_item_feedback_id, activity.getResources().getString(R.string.Feedback), activity.getResources().getIdentifier("feedbackicon", "drawable", activity.getPackageName())));
		list.add(new LeftSlidingMenuListItem(R.slidingmenu.list_item_share_id, activity.getResources().getString(R.string.Share), activity.getResources().getIdentifier("shareicon", "drawable", activity.getPackageName())));
		list.add(new LeftSlidingMenuListItem(R.slidingmenu.list_item_settings_id, activity.getResources().getString(R.string.Settings), activity.getResources().getIdentifier("gearicon", "drawable", activity.getPackageName())));
		list.add(new LeftSlidingMenuListItem(R.slidingmenu.list_item_logout_id, activity.getResources().getString(R.string.Logout), activity.getResources().getIdentifier("logouticon", "drawable", activity.getPackageName())));   
		return list;
	}
}
