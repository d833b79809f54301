/*
 * Shows an event's information in EventInfoPartyFragment under a custom action bar with a
 * notification badge, plus a right sliding menu of conversations. The menu's builder is created by
 * reflection from the class that getRightSlidingMenuBuilderClass returns. onTaskFinished first
 * checks the session token: if it is missing, the activity finishes and logs out through the main
 * activity held by Settings. Otherwise event info goes to the fragment and conversation lists go
 * to the menu's list fragment. onResume reloads conversations when Settings' refresh flag is set,
 * and picking a conversation opens ConversationFragmentActivity.
 */
package co.belmerel.belmerel.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.controller.slidingmenu.right.RightSlidingMenuBuilderBase;
import co.belmerel.belmerel.controller.slidingmenu.right.RightSlidingMenuBuilderConcrete;
import co.belmerel.belmerel.fragments.CheckinFragment;
import co.belmerel.belmerel.fragments.ErrorEventRsvpFragment;
import co.belmerel.belmerel.fragments.EventAttendeesFragment;
import co.belmerel.belmerel.fragments.EventInfoPartyFragment;
import co.belmerel.belmerel.fragments.InformationFragment;
import co.belmerel.belmerel.fragments.MatchesFragment;
import co.belmerel.belmerel.fragments.ProfileFragment;
import co.belmerel.belmerel.fragments.PromotionFragment;
import co.belmerel.belmerel.model.data.Pictures;
import co.belmerel.belmerel.model.request.tasks.ConversationsTask;
import co.belmerel.belmerel.model.request.tasks.RequestTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveEventInfoPartyTask;
import co.belmerel.belmerel.model.request.tasks.SeenConversationsTask;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class EventInfoPartyActivity extends SherlockFragmentActivity implements RequestTask.RequestTaskListener {
	
	private ViewGroup barLayout;
	private ActionBar actionBar;
	/**
	 * Public so other code can reach the fragment manager; it is assigned in init.
	 */
	public FragmentManager manager;

	private FragmentTransaction transaction;
	private EventInfoPartyFragment eventInfoFragment;

	private MatchesFragment matchesFragment;
	private TextView notificationText;
	private Settings settings;
	private List<String> permissions;
	private InformationFragment infoFragment;

	private EventAttendeesFragment eventAttendeesFragment;
	private ProfileFragment profileFragment;
	private CheckinFragment checkinFragment;
	private PromotionFragment promotionFragment;

	private ErrorEventRsvpFragment errorEventRsvpFragment;
	
	private RightSlidingMenuBuilderBase rightSlidingMenuBuilderBase;
	
	/**
	 * Inflated without a parent and public, so other code can attach it where needed.
	 */
	public LinearLayout footerLayout;
	public View footerView;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		settings = (Settings)getApplicationContext();

		// Built before the action bar and content are set; if building fails,
		// rightSlidingMenuBuilderBase stays null.
		createSlidingMenuRight();
		
		barLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_layout_event_profile, null);
		
		actionBar = getSupportActionBar();
		
		actionBar.setDisplayShowCustomEnabled(true);
		
		actionBar.setDisplayShowHomeEnabled(false);
		
        actionBar.setLogo(null);
		
		View homeIcon = findViewById((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? android.R.id.home
                : R.id.abs__home);
        ((View) homeIcon.getParent()).setVisibility(View.GONE);
        homeIcon.setVisibility(View.GONE);
		
		actionBar.setDisplayShowTitleEnabled(false);
		
		actionBar.setCustomView(barLayout);
		
		notificationText = (TextView) barLayout.findViewById(R.id.notificationText);
		
		// Settings keeps this badge view so updateCurrentNotificationView can change it from
		// elsewhere; a zero count leaves it as the layout defines it.
		settings.setCurrentNotificationView(notificationText);
		
		if (settings.getNotificationCount() > 0)
		{
			notificationText.setText(String.valueOf(settings.getNotificationCount()));
			notificationText.setVisibility(View.VISIBLE);
		}

		setContentView(R.layout.party_layout);
		
		footerLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.footer_layout, null);
		
		// Looked up in party_layout, so this must come after setContentView.
		footerView = findViewById(R.id.footerView);					
		
		init();
	}

	public void init()
	{
		manager = getSupportFragmentManager();
		eventInfoFragment = new EventInfoPartyFragment();
		this.transaction = manager.beginTransaction();
		this.transaction.replace(R.id.partyContentView, eventInfoFragment);
		this.transaction.commit();

	}

	@Override
	public void onTaskStarted(RequestTask.TaskId id) {

	}

	public void grantPermission()
	{

	}

	@Override
	public void onTaskFinished(RequestTask.TaskId id, Object resultObject) {

		// With no token, nothing is routed: the activity finishes first and then the main
		// activity, if Settings holds one, logs out.
		if (settings.getToken() == null)
		{
			if (settings.getMain() != null)
			{
				finish();
				settings.getMain().logout();
			}
		}
		else
			if (id.equals(RequestTask.TaskId.RetrieveEventInfoPartyTask))
			{
				RetrieveEventInfoPartyTask.Result result = (RetrieveEventInfoPartyTask.Result) resultObject;

				if (eventInfoFragment != null)
					eventInfoFragment.updateView(result.eventInfo);
			}
			else if (id.equals(RequestTask.TaskId.ConversationsTask))
			{
				ConversationsTask.Result result = (ConversationsTask.Result) resultObject;
				// A null result or a missing list fragment leaves the menu unchanged.
				if (result != null && rightSlidingMenuBuilderBase.slidingMenuListFragment != null)
					rightSlidingMenuBuilderBase.slidingMenuListFragment.updateView(result.conversations, result.more);
			}
	}
	
	public void onCustomBackPressed(View view)
	{
		settings.setShouldRefreshMessages(true);
		onBackPressed();
	}
	
	
	public void onConversationActionClick(View view)
	{
		// The class returned here is never null in this class, but a subclass may override
		// getRightSlidingMenuBuilderClass to return null and turn the menu off. Opening the menu
		// clears the badge and marks conversations as seen.
		if(getRightSlidingMenuBuilderClass() != null)
		{
			settings.updateCurrentNotificationView(0);
			SeenConversationsTask task = new SeenConversationsTask(this);
			task.execute();
			rightSlidingMenuBuilderBase.getSlidingMenu().toggle();
		}
	}
	
	/**
	 * Clears the badge and opens the conversation read-only (canwrite false); any nonzero blocked
	 * value, for example 2, is passed on as true.
	 */
	public void onRightSlidingMenuItemClick(String id, String name, int blocked,ArrayList<Pictures> pictures)
	{
		settings.updateCurrentNotificationView(0);
		Intent intent = new Intent(this, ConversationFragmentActivity.class);
		intent.putExtra("user_id", id);
		intent.putExtra("user_name", name);
		intent.putExtra("canwrite",false);
	
		if (blocked != 0)
			intent.putExtra("blocked", true);
		else
			intent.putExtra("blocked", false);
	
		startActivity(intent);
	}
	
	/**
	 * Unlike a menu pick, this neither clears the badge nor sets canwrite, so the conversation
	 * screen falls back to its default of true.
	 */
	public void startChattingFromMatch(String id, String name, boolean blocked)
	{
		Intent intent = new Intent(this, ConversationFragmentActivity.class);
		intent.putExtra("user_id", id);
		intent.putExtra("user_name", name);
	
		intent.putExtra("blocked", blocked);
	
		startActivity(intent);
	}
	
	private void createSlidingMenuRight()
	{
		// newInstance needs an accessible no-argument constructor; either failure is only printed,
		// and the builder field stays null.
		if(getRightSlidingMenuBuilderClass() != null)
		{
			Class<?> slidingMenuBuilder = getRightSlidingMenuBuilderClass();
			try 
			{
				rightSlidingMenuBuilderBase = (RightSlidingMenuBuilderBase)slidingMenuBuilder.newInstance();
				rightSlidingMenuBuilderBase.createSlidingMenu(this);
			} 
			catch (InstantiationException e) 
			{
				e.printStackTrace();
			} 
			catch (IllegalAccessException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public Class<?> getRightSlidingMenuBuilderClass()
	{
		return RightSlidingMenuBuilderConcrete.class;
	}
	
	
	@Override
	public void onResume()
	{
	
		// Settings is checked for null; the flag is cleared right after the task starts, so one
		// back press causes one reload.
		if (settings != null && settings.isShouldRefreshMessages())
		{
		
			// refresh messages
			ConversationsTask task = new ConversationsTask(this ,0,0);
			task.execute();
		
		
			settings.setShouldRefreshMessages(false);
		}
	
		super.onResume();
	}
	
	@Override
	public void onStart() {
	 EasyTracker.getInstance(this).activityStart(this);
	 super.onStart();
	}

	@Override
	public void onStop() {
	 EasyTracker.getInstance(this).activityStop(this);
	 super.onStop();
	}
	
	/*
	 * if the sliding menu is showing, the back button just hides the sliding menu,
	 * otherwise it behaves as usual
	 */
	@Override
	public void onBackPressed()
	{
		// Assumes the builder was created; when the menu is open, back only closes it.
		if(getRightSlidingMenuBuilderClass() != null && rightSlidingMenuBuilderBase.getSlidingMenu().isMenuShowing())
			rightSlidingMenuBuilderBase.getSlidingMenu().toggle();
		else
			super.onBackPressed();
	}
	
	public void openAddressMap(View view)
	{
		// The tapped view must be a TextView; its text is encoded with Uri.encode, so "Main St 5"
		// becomes "Main%20St%205" in the maps query.
		TextView addressView = (TextView) view;
		String address = addressView.getText().toString();
	
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
		Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(address)));
		startActivity(intent);
	}
}
