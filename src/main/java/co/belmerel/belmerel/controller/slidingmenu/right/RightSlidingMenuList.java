/*
 * Builds the fixed six-item list for a sliding menu, in the order location, recommended, favorite,
 * settings, feedback and logout. Each item pairs an id and a label from resources with a drawable
 * looked up by name at run time. The feedback item reuses the gear icon and takes its label from
 * R.string.Feedback.
 */
package co.belmerel.belmerel.controller.slidingmenu.right;

import android.app.Activity;

import co.belmerel.belmerel.R;

import java.util.ArrayList;
import java.util.List;

public class RightSlidingMenuList {

	public final static List<RightSlidingMenuListItem> getSlidingMenu(Activity activity) {
				
		List<RightSlidingMenuListItem> slidingMenuList = new ArrayList<RightSlidingMenuListItem>();
		
		// getIdentifier returns 0 when no drawable has the given name, so a renamed icon yields an
		// item with icon id 0 rather than an error.
		slidingMenuList.add(new RightSlidingMenuListItem(R.slidingmenu.list_item_location_id, activity.getResources().getString(R.slidingmenu.list_item_location_label), activity.getResources().
				getIdentifier("locationicon", "drawable", activity.getPackageName())));
		slidingMenuList.add(new RightSlidingMenuListItem(R.slidingmenu.list_item_recommended_id, activity.getResources().getString(R.slidingmenu.list_item_recommended_label), activity.getResources().
				getIdentifier("eventsicon", "drawable", activity.getPackageName())));
		slidingMenuList.add(new RightSlidingMenuListItem(R.slidingmenu.list_item_favorite_id, activity.getResources().getString(R.slidingmenu.list_item_favorite_label), activity.getResources().
				getIdentifier("flagicon", "drawable", activity.getPackageName())));
		slidingMenuList.add(new RightSlidingMenuListItem(R.slidingmenu.list_item_settings_id, activity.getResources().getString(R.slidingmenu.list_item_settings_label), activity.getResources().
				getIdentifier("gearicon", "drawable", activity.getPackageName())));
		slidingMenuList.add(new RightSlidingMenuListItem(R.slidingmenu.list_item_feedback_id, activity.getResources().getString(R.string.Feedback), activity.getResources().
				getIdentifier("gearicon", "drawable", activity.getPackageName())));
		slidingMenuList.add(new RightSlidingMenuListItem(R.slidingmenu.list_item_logout_id, activity.getResources().getString(R.slidingmenu.list_item_logout_label), activity.getResources().
				getIdentifier("logouticon", "drawable", activity.getPackageName())));
		

		// Each call builds a new list, so a caller may change the returned list freely.
		return slidingMenuList;
		
	}
}
