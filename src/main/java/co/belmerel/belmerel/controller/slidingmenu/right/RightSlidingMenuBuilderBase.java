package co.belmerel.belmerel.controller.slidingmenu.right;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.activities.EventInfoPartyActivity;
import co.belmerel.belmerel.model.data.Pictures;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Builds the right-hand sliding menu on one activity and passes conversation clicks to whichever
 * registered screen in Settings is that same activity, or to the party screen it was built on.
 */
public class RightSlidingMenuBuilderBase {

	public RightSlidingMenuListFragment slidingMenuListFragment;
	
	private FragmentActivity activity;
	private Settings settings;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private SlidingMenu menu = null;
	
	public void createSlidingMenu(FragmentActivity activity) {
		this.activity = activity;
		menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowDrawable(R.drawable.sliding_menu_shadow);
		menu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
		// setMenu inflates the layout holding right_sliding_menu_frame, so it must run before the
		// fragment transaction below that targets that id.
		menu.setMenu(R.layout.right_sliding_menu_frame);
		slidingMenuListFragment = new RightSlidingMenuListFragment();
		// The builder is handed over before the commit so that later clicks in the list reach this
		// instance.
		slidingMenuListFragment.setMenuBuilder(this);
		settings = (Settings) activity.getApplicationContext();

		manager = activity.getSupportFragmentManager();
		transaction = manager.beginTransaction();
		transaction.replace(R.id.right_sliding_menu_frame, slidingMenuListFragment);
		transaction.commit();
	}
	
	public SlidingMenu getSlidingMenu() {
		return menu;
	}
	
	public void onListItemClick(String userId, String name, int isBlocked, ArrayList<Pictures> picture) {

		// Reference comparison: a click goes only to the registered screen that is this exact
		// activity; the party screen, which is not registered, gets its clicks below.
		if(settings.getMain() == activity) {
			settings.getMain().onRightSlidingMenuItemClick(userId, name, isBlocked, picture);
		}
		
		if(settings.getEventFragment() == activity) {
			settings.getEventFragment().onRightSlidingMenuItemClick(userId, name, isBlocked, picture);
		}

		if(activity instanceof EventInfoPartyActivity) {
			((EventInfoPartyActivity) activity).onRightSlidingMenuItemClick(userId, name, isBlocked, picture);
		}
	}
}
