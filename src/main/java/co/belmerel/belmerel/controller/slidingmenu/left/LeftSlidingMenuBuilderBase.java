/*
 * Builds a left-side SlidingMenu on a FragmentActivity, fills its frame with a
 * LeftSlidingMenuListFragment that is handed this builder back, and turns taps on that list into
 * actions. A tap either toggles the menu and starts another activity, starts a logout task, asks
 * the main screen held by Settings to refresh its events, or swaps a fragment held by that main
 * screen into the contentView container. createSlidingMenu has to run before onListItemClick or
 * updateMenuItem, since it sets the menu, activity, settings, manager and list fragment they use.
 */
package co.belmerel.belmerel.controller.slidingmenu.left;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.activities.ChooseCityFragmentActivity;
import co.belmerel.belmerel.activities.FeedbackActivity;
import co.belmerel.belmerel.activities.ShareActivity;
import co.belmerel.belmerel.fragments.ChoosePlacesFragment;
import co.belmerel.belmerel.fragments.EventsListFragment;
import co.belmerel.belmerel.fragments.PeopleDiscoveryFragment;
import co.belmerel.belmerel.fragments.ProfileSettingsFragment;
import co.belmerel.belmerel.fragments.ProfileSettingsListFragment;
import co.belmerel.belmerel.model.request.tasks.LogoutTask;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class LeftSlidingMenuBuilderBase 
{
	private SlidingMenu menu = null;
	private FragmentActivity activity;
	private LogoutTask logoutTask;
	private Settings settings;
	private FragmentTransaction transaction;
	private FragmentManager manager;
	private ChoosePlacesFragment placesFragment;
	private LeftSlidingMenuListFragment slidingMenuListFragment;
	private ProfileSettingsFragment profileSettingsFragment;
	private ProfileSettingsListFragment profileSettingsListFragment;
	private EventsListFragment eventsListFragment;
        
	private PeopleDiscoveryFragment peopleDiscoveryFragment; 

	/**
	 * Builds the left sliding menu and attaches it to the given activity.
	 */
	
	public void createSlidingMenu(FragmentActivity _activity) 
	{		
		activity = _activity;
		// configure the SlidingMenu
        menu = new SlidingMenu(activity);
        menu.setMode(SlidingMenu.LEFT);
        // With TOUCHMODE_NONE a swipe over the content does not open the menu, so it opens only
        // from code such as toggle.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        menu.setShadowDrawable(R.drawable.sliding_menu_shadow);
        menu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        menu.setFadeDegree(0.35f);
        
        menu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.left_sliding_menu_frame);
        
        slidingMenuListFragment = new LeftSlidingMenuListFragment();
        // The list fragment passes its item clicks back to this builder, so the link is set before
        // the fragment is added.
        slidingMenuListFragment.setMenuBuilder(this);
        
        settings = (Settings) activity.getApplicationContext();
        
        manager = activity.getSupportFragmentManager();
        transaction = manager.beginTransaction();
        // The left_sliding_menu_frame container exists only once setMenu above has set that
        // layout, so this replace has to come after it.
        transaction.replace(R.id.left_sliding_menu_frame, slidingMenuListFragment);
        transaction.commit();        
	}	
      
	public SlidingMenu getSlidingMenu(){
		return menu;
	}
	

	/**
	 * pos indexes the list fragment's items, and the entry at that index is relabelled with the
	 * current city; the location entry sits at index 0.
	 */
	public void updateMenuItem(int pos) {
		slidingMenuListFragment.updateList(pos);
	}

	/**
	 * Location, feedback and share close the menu with toggle before starting their activity; the
	 * fragment swaps and logout leave it as it is, and an id with no case does nothing.
	 */
	public void onListItemClick(LeftSlidingMenuListItem selectedSlidingMenuListItem) {
		switch (selectedSlidingMenuListItem.id) {
		case R.slidingmenu.list_item_location_id:
			menu.toggle();
			Intent intentLocation = new Intent(activity, ChooseCityFragmentActivity.class);
			activity.startActivity(intentLocation);
			break;
		case R.slidingmenu.list_item_recommended_id:					
			settings.getMain().refreshEventList();
			break;
		case R.slidingmenu.list_item_favorite_id:			
			
			// Each swap begins a new transaction, since the one in the field was committed already
			// and cannot be used again.
			transaction = manager.beginTransaction();
			placesFragment = settings.getMain().placesFragment;
			placesFragment.setMenuBuilder(this);
			// The no_place argument is reset to false only while the fragment is not visible; when
			// it is on screen its arguments stay as they were.
			if (!placesFragment.isVisible()) //if not visible right now, reset the no_place flag
			{
				Bundle extra = new Bundle();
				extra.putBoolean("no_place", false);
				placesFragment.setArguments(extra);
			}
			transaction.replace(R.id.contentView, placesFragment);
            transaction.commit();			
			break;
		case R.slidingmenu.list_item_settings_id:			
			transaction = manager.beginTransaction();
			profileSettingsListFragment = settings.getMain().profileSettingsListFragment;
			profileSettingsListFragment.setMenuBuilder(this);
            transaction.replace(R.id.contentView, profileSettingsListFragment);
            transaction.commit();
			
			break;			
		case R.slidingmenu.list_item_feedback_id:
			menu.toggle();
			Intent intentFeedback = new Intent(activity, FeedbackActivity.class);
			activity.startActivity(intentFeedback);
			break;
		case R.slidingmenu.list_item_share_id:
			menu.toggle();
			Intent intentShare = new Intent(activity, ShareActivity.class);
			activity.startActivity(intentShare);
			break;
		case R.slidingmenu.list_item_logout_id:
			logoutTask = new LogoutTask(activity, "android");
	        logoutTask.execute();	
			break;
		case R.slidingmenu.list_item_peoplediscovery_id:
			
			transaction = manager.beginTransaction();
			peopleDiscoveryFragment = settings.getMain().peopleDiscoveryFragment;
			peopleDiscoveryFragment.setMenuBuilder(this);
            transaction.replace(R.id.contentView, peopleDiscoveryFragment);
            transaction.commit();
			
			break;
		default:
			break;
		}
		
	}
}
