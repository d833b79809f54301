/*
 * Hosts one event's screens in a single content area. Footer tabs and info buttons swap in
 * fragments for attendees, matches, promotions, check-ins and event info, and a right sliding menu
 * lists conversations. Clicks from fragments and adapters start request tasks with this activity
 * as listener. onTaskFinished routes each result by its TaskId, either into a cached fragment or,
 * for empty or failed results, into a new InformationFragment whose "info" argument names the
 * case. The Settings application object is the shared state: it holds the token, the event id and
 * name, the notification count and badge view, and a reference back to this activity.
 */
package co.belmerel.belmerel.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.controller.slidingmenu.right.RightSlidingMenuBuilderBase;
import co.belmerel.belmerel.controller.slidingmenu.right.RightSlidingMenuBuilderConcrete;
import co.belmerel.belmerel.fragments.CheckinFragment;
import co.belmerel.belmerel.fragments.ErrorEventRsvpFragment;
import co.belmerel.belmerel.fragments.EventAttendeesFragment;
import co.belmerel.belmerel.fragments.EventInfoFragment;
import co.belmerel.belmerel.fragments.InformationFragment;
import co.belmerel.belmerel.fragments.MatchesFragment;
import co.belmerel.belmerel.fragments.ProfileFragment;
import co.belmerel.belmerel.fragments.PromotionFragment;
import co.belmerel.belmerel.fragments.PromotionWebViewFragment;
import co.belmerel.belmerel.model.adapters.CheckinAdapter;
import co.belmerel.belmerel.model.adapters.MatchesAdapter;
import co.belmerel.belmerel.model.adapters.PromotionsAdapter;
import co.belmerel.belmerel.model.data.Attendee;
import co.belmerel.belmerel.model.data.Pictures;
import co.belmerel.belmerel.model.request.tasks.CheckinTask;
import co.belmerel.belmerel.model.request.tasks.ConversationsTask;
import co.belmerel.belmerel.model.request.tasks.GetCheckinsTask;
import co.belmerel.belmerel.model.request.tasks.LikeUserTask;
import co.belmerel.belmerel.model.request.tasks.ReplyToEventTask;
import co.belmerel.belmerel.model.request.tasks.RequestTask;
import co.belmerel.belmerel.model.request.tasks.RequestTask.TaskId;
import co.belmerel.belmerel.model.request.tasks.RetrieveEventAttendeesTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveEventInfoTask;
import co.belmerel.belmerel.model.request.tasks.RetrievePeopleYouLikeTask;
import co.belmerel.belmerel.model.request.tasks.RetrievePromotionsTask;
import co.belmerel.belmerel.model.request.tasks.SeenConversationsTask;
import co.belmerel.belmerel.model.request.tasks.SkipUserTask;
import co.belmerel.belmerel.model.request.tasks.UnlikeUserTask;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for request tasks and for click callbacks from the promotion, match and
 * check-in adapters, so all of them end up in the methods below.
 */
public class EventFragmentActivity extends SherlockFragmentActivity implements RequestTask.RequestTaskListener, PromotionsAdapter.OnPromoItemClickListener, MatchesAdapter.OnUserProfileClickListener, CheckinAdapter.OnCheckinItemClickListener
{

	private ActionBar actionBar;

	/**
	 * The application context cast to Settings; it carries the session token, current event and
	 * notification state that the methods below read and write.
	 */
	private Settings settings;

	/**
	 * Unread badge in the custom action bar; it is registered with Settings so counts can be
	 * pushed into it from there.
	 */
	private TextView notificationText;

	/**
	 * Set in init or initWithExtra; every fragment swap below begins its transaction from it.
	 */
	public FragmentManager manager;

	/**
	 * Reused for each swap; every transaction here is begun, filled and committed in one go, so
	 * none stays pending between calls.
	 */
	private FragmentTransaction transaction;

	/**
	 * Created on first use and then reused, so switching tabs does not rebuild it.
	 */
	private EventInfoFragment eventInfoFragment;

	/**
	 * The InformationFragment created most recently; each empty or error case replaces it, and the
	 * check-in retry uses it to show and hide progress.
	 */
	private InformationFragment infoFragment;

	/**
	 * Kept once created; results of the liked-people task and of "matches" unlikes are routed into
	 * it.
	 */
	private MatchesFragment matchesFragment;

	private EventAttendeesFragment eventAttendeesFragment;

	private PromotionFragment promotionFragment;

	/**
	 * Recreated on every visit to the check-in tab, but reused when a check-in succeeds.
	 */
	private CheckinFragment checkinFragment;

	private ErrorEventRsvpFragment errorEventRsvpFragment;

	private ViewGroup barLayout;

	public LinearLayout footerLayout;

	/**
	 * Built by reflection in createSlidingMenuRight; its list fragment receives conversation
	 * pages, and its menu is toggled by the conversation button and the back key.
	 */
	private RightSlidingMenuBuilderBase rightSlidingMenuBuilderBase;

	/**
	 * Holds the single publish permission that grantPermission asks the Facebook session for.
	 */
	private List<String> permissions;

	private ProfileFragment profileFragment;

	public View footerView;

	/**
	 * Footer items carry these values as their view tags; onFooterMenuItemClick parses the tag and
	 * switches on it, so the layout tags and these constants must agree.
	 */
	private static final int MENU_EVENT = 10;

	private static final int MENU_MATCHES = 11;

	private static final int MENU_PEOPLE = 12;

	private static final int MENU_PROMOTIONS = 13;

	private static final int MENU_CHECKIN = 14;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		settings = (Settings) this.getApplicationContext();
		// Registers this activity so that callbacks built elsewhere, such as the unlike dialog,
		// can get it back as the task listener.
		settings.setEventFragment(this);

		// Builds the right conversations menu on this activity; see createSlidingMenuRight for
		// what happens if the builder cannot be created.
		createSlidingMenuRight();

		barLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_layout_event, null);
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setLogo(null);
		// hide the home icon together with its container
		View view = findViewById(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.id.home : R.id.abs__home);
		View parent = (View) view.getParent();
		parent.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(barLayout);
		notificationText = (TextView) barLayout.findViewById(R.id.notificationText);
		settings.setCurrentNotificationView(notificationText);

		// Only a positive count is written into the badge and made visible; at zero the badge is
		// left as it was inflated.
		if (settings.getNotificationCount() > 0)
		{
			notificationText.setText(String.valueOf(settings.getNotificationCount()));
			notificationText.setVisibility(View.VISIBLE);
		}
		// Needs barLayout, inflated above, because updateBarTitle looks up the title view inside
		// it.
		updateBarTitle(settings.getEventName());
		// The content view must be set before footerView is looked up and before init, which
		// selects the people item in that footer.
		setContentView(R.layout.event_layout);
		footerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.footer_layout, null);
		footerView = this.findViewById(R.id.footerView);
		permissions = new ArrayList<String>();
		permissions.add("rsvp_event");
		// Opens on the people tab with a plain attendees fragment.
		init();
	}

	/**
	 * Receives the answer to the permission dialog started in grantPermission; on RESULT_OK the
	 * attendees screen is rebuilt with the permission flag set.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data); // call the originator no matter what the result
		// The session records the permissions that the login dialog granted.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{

			Log.d("FB callback", data.getExtras().toString());
			initWithExtra();
		}
	}

	/**
	 * Shows the attendees tab as the start screen: it marks the people footer item as selected and
	 * commits a new EventAttendeesFragment into the content area.
	 */
	private void init()
	{
		RelativeLayout relativeLayout = (RelativeLayout) footerView.findViewById(R.id.menuPeopleContainer);
		relativeLayout.setSelected(true);
		manager = getSupportFragmentManager();
		eventAttendeesFragment = new EventAttendeesFragment();
		transaction = manager.beginTransaction();
		transaction.replace(R.id.eventContentView, eventAttendeesFragment);
		transaction.commit();
	}

	/**
	 * Works like init, but stores a "permission" flag set to true in the new attendees fragment's
	 * arguments.
	 */
	private void initWithExtra()
	{
		RelativeLayout relativeLayout = (RelativeLayout) footerView.findViewById(R.id.menuPeopleContainer);
		relativeLayout.setSelected(true);
		manager = getSupportFragmentManager();
		eventAttendeesFragment = new EventAttendeesFragment();
		Bundle b = new Bundle();
		b.putBoolean("permission", true);
		eventAttendeesFragment.setArguments(b);
		transaction = manager.beginTransaction();
		transaction.replace(R.id.eventContentView, eventAttendeesFragment);
		transaction.commit();
	}

	/**
	 * Nothing is shown while tasks run; only finished results change the screen.
	 */
	@Override
	public void onTaskStarted(TaskId taskId)
	{
	}

	/**
	 * With no active Facebook session the user is logged out through the main screen and this
	 * activity closes. Otherwise a publish-permission request for rsvp_event starts, and its
	 * answer arrives in onActivityResult.
	 */
	public void grantPermission()
	{
		Session session = Session.getActiveSession();
		if (session == null)
		{
			settings.getMain().logout();
			finish();
		}
		else
		{
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, permissions));
		}
	}

	/**
	 * Dispatches each finished task by its TaskId. First, a missing token ends this screen and
	 * logs out, so no result is applied; if Settings has no main screen at that point, nothing
	 * happens. TaskIds without a branch are ignored.
	 */
	@Override
	public void onTaskFinished(TaskId taskId, Object resultObject)
	{

		if (settings.getToken() == null)
		{
			if (settings.getMain() != null)
			{
				finish();
				settings.getMain().logout();
			}
		}
		else if (taskId.equals(TaskId.RetrieveEventAttendeesTask))
		{

			RetrieveEventAttendeesTask.Result result = (RetrieveEventAttendeesTask.Result) resultObject;
			Log.d("task", String.valueOf(result != null ? result.task : null));
			// A null result or an empty attendee list swaps in the "event" info screen. For an
			// empty but non-null result, the attendees fragment below is still updated, although
			// it is no longer on screen.
			if (result == null || result.attendees.size() == 0)
			{
				transaction = manager.beginTransaction();
				infoFragment = new InformationFragment();
				Bundle b = new Bundle();
				b.putString("info", "event");
				infoFragment.setArguments(b);
				transaction.replace(R.id.eventContentView, infoFragment);
				transaction.commit();
			}

			if (eventAttendeesFragment != null && result != null)
				eventAttendeesFragment.updateViews(false, result.attendees, null, result.task);
		}
		else if (taskId.equals(TaskId.RetrievePeopleYouLikeTask))
		{
			RetrievePeopleYouLikeTask.Result result = (RetrievePeopleYouLikeTask.Result) resultObject;

			// The matches fragment is updated if the result has new matches, asks to restore
			// state, or the fragment already holds matches. Only a null result, or an empty one
			// with nothing to keep, shows the "match" screen. Example: zero new matches,
			// restoreState false and 3 held gives an update, not the info screen.
			if (result != null && (result.matches.size() != 0 || result.restoreState || matchesFragment.getMatchesSize() != 0))
			{
				matchesFragment.updateView(result.matches, result.more, result.modified, result.restoreState);
			}
			else
			{
				transaction = manager.beginTransaction();
				infoFragment = new InformationFragment();
				Bundle b = new Bundle();
				b.putString("info", "match");
				infoFragment.setArguments(b);
				transaction.replace(R.id.eventContentView, infoFragment);
				transaction.commit();
			}
		}
		else if (taskId.equals(TaskId.LikeUserTask) && resultObject != null)
		{

			LikeUserTask.Result result = (LikeUserTask.Result) resultObject;
			// On the cards, the attendees fragment shows the end once nobody is left. A failed like
			// changes nothing.
			if (result.attendees.size() == 0)
			{
				if (result.responseRoute.equalsIgnoreCase("checkin"))
				{
					if (checkinFragment != null)
					{
						checkinFragment.updateOnLike(result.match, result.popup);
						Log.d("match1", String.valueOf(result.match));
					}

				}

			}
			// For any other route the error code picks the update: 0 passes the returned
			// attendees, 1 passes an empty list, and 101 shows the fragment's error view. Any
			// other code leaves the screen unchanged.
			if (!result.responseRoute.equalsIgnoreCase("checkin"))
			{
				if (eventAttendeesFragment != null)
				{
					if (result.error == 0)
					{
						eventAttendeesFragment.updateViews(result.match, result.attendees, result.popup, 0);
						Log.d("match2", String.valueOf(result.match));
					}
					else if (result.error == 1)
					{
						eventAttendeesFragment.updateViews(result.match, new ArrayList<Attendee>(), result.popup, 0);
						Log.d("match3", String.valueOf(result.match));
					}
					else if (result.error == 101)
					{
						eventAttendeesFragment.showErrorView();
					}
				}
			}
		}
		else if (taskId.equals(TaskId.SkipUserTask))
		{
			// Skip errors arrive as strings: "0" passes the remaining attendees, "1" passes an
			// empty list, and any other value changes nothing.
			SkipUserTask.Result result = (SkipUserTask.Result) resultObject;
			if (eventAttendeesFragment != null)
			{
				if (result.error.equalsIgnoreCase("0"))
				{
					eventAttendeesFragment.updateViews(false, result.attendees, null, 0);
					Log.d("skip1", "skip1");
				}
				else if (result.error.equalsIgnoreCase("1"))
				{
					eventAttendeesFragment.updateViews(false, new ArrayList<Attendee>(), null, 0);
					Log.d("skip2", "skip2");
				}
			}
		}
		else if (taskId.equals(TaskId.RetrievePromotionsTask))
		{
			RetrievePromotionsTask.Result result = (RetrievePromotionsTask.Result) resultObject;
			if (result != null && result.promotions != null && result.promotions.size() != 0)
			{

				// The promotion fragment is created here if it is missing, so a result can arrive
				// before the tab has shown it; it is updated but not committed here.
				if (promotionFragment == null)
					promotionFragment = new PromotionFragment();
				promotionFragment.updateView(result.promotions);
			}
			else
			{
				transaction = manager.beginTransaction();
				infoFragment = new InformationFragment();
				Bundle b = new Bundle();
				b.putString("info", "promo");
				infoFragment.setArguments(b);
				transaction.replace(R.id.eventContentView, infoFragment);
				transaction.commit();
			}
		}
		else if (taskId.equals(TaskId.UserSavePushIdTask))
		{
			// nothing to do
		}
		else if (taskId.equals(TaskId.RetrieveEventInfoTask))
		{
			RetrieveEventInfoTask.Result result = (RetrieveEventInfoTask.Result) resultObject;

			// Only a null result counts as a failure here; a result that arrives while no event
			// info fragment exists is dropped.
			if (result == null)
			{
				transaction = manager.beginTransaction();
				infoFragment = new InformationFragment();
				Bundle b = new Bundle();
				b.putString("info", "event_info");
				infoFragment.setArguments(b);
				transaction.replace(R.id.eventContentView, infoFragment);
				transaction.commit();
			}
			else if (eventInfoFragment != null)
			{
				eventInfoFragment.updateView(result.eventInfo);
			}
		}
		else if (taskId.equals(TaskId.GetCheckinsTask))
		{

			GetCheckinsTask.Result result = (GetCheckinsTask.Result) resultObject;

			// The error code is checked before the list. A code of 101 gives the "checkin_error"
			// screen, whose button retries the check-in through onInfoButtonClick. Otherwise a
			// non-empty list feeds the check-in fragment, and an empty or null list shows the
			// "checkin" screen.
			if (result.errors == 101)
			{
				transaction = manager.beginTransaction();
				infoFragment = new InformationFragment();
				Bundle b = new Bundle();
				b.putString("info", "checkin_error");
				infoFragment.setArguments(b);
				transaction.replace(R.id.eventContentView, infoFragment);
				transaction.commit();

			}
			else if (result.checkins != null && result.checkins.size() != 0)
			{
				if (checkinFragment != null)
				{
					checkinFragment.updateView(result.checkins, result.more, result.task);
				}
			}
			else
			{
				transaction = manager.beginTransaction();
				infoFragment = new InformationFragment();
				Bundle b = new Bundle();
				b.putString("info", "checkin");
				infoFragment.setArguments(b);
				transaction.replace(R.id.eventContentView, infoFragment);
				transaction.commit();
			}
		}
		else if (taskId.equals(TaskId.CheckinTask))
		{

			// This is the result of the retry started from the "checkin_error" screen. Its
			// progress is hidden first. A positive check-in count then brings up the check-in
			// fragment, reusing it if one exists; zero or below shows the "checkin" info screen.
			CheckinTask.Result result = (CheckinTask.Result) resultObject;
			if (infoFragment != null)
				infoFragment.hideProgress();
			if (result.checkinCount > 0)
			{
				if (checkinFragment == null)
					checkinFragment = new CheckinFragment();
				transaction = manager.beginTransaction();
				transaction.replace(R.id.eventContentView, checkinFragment);
				transaction.commit();
			}
			else
			{
				transaction = manager.beginTransaction();
				infoFragment = new InformationFragment();
				Bundle b = new Bundle();
				b.putString("info", "checkin");
				infoFragment.setArguments(b);
				transaction.replace(R.id.eventContentView, infoFragment);
				transaction.commit();
			}

		}
		else if (taskId.equals(TaskId.ReplyToEventTask))
		{
			// A reply with error 0 removes the error views from the attendees and check-in
			// fragments where they exist; any other outcome leaves them.
			ReplyToEventTask.Result result = (ReplyToEventTask.Result) resultObject;
			if (result != null)
			{
				if (result.error == 0)
				{
					if (eventAttendeesFragment != null)
						eventAttendeesFragment.hideErrorView();
					if (checkinFragment != null)
						checkinFragment.hideErrorView();
				}
			}
		}
		else if (taskId.equals(TaskId.UnlikeUserTask))
		{
			UnlikeUserTask.Result result = (UnlikeUserTask.Result) resultObject;

			// The route given when the unlike was started picks the target: "checkin" redraws the
			// check-in list, and "matches" removes the row recorded by setRemoveablePosition in
			// onUserProfileClick.
			if (result.responseRoute.equalsIgnoreCase("checkin"))
			{
				if (checkinFragment != null)
				{
					checkinFragment.adapter.notifyDataSetChanged();
				}

			}
			else if (result.responseRoute.equalsIgnoreCase("matches"))
			{
				if (matchesFragment != null)
				{
					matchesFragment.removeItem();
				}
			}

		}
		else if (taskId.equals(TaskId.ConversationsTask))
		{

			// Conversation pages go, with their more-pages flag, to the sliding menu's list
			// fragment; nothing happens if that list fragment does not exist yet.
			ConversationsTask.Result result = (ConversationsTask.Result) resultObject;
			if (result != null)
			{
				if (rightSlidingMenuBuilderBase.slidingMenuListFragment != null)
				{
					rightSlidingMenuBuilderBase.slidingMenuListFragment.updateView(result.conversations, result.more);
				}
			}
		}
	}

	/**
	 * Swaps in the "people" info screen; that screen's button brings back an attendees fragment
	 * with the reset argument.
	 */
	public void finishedAttendees()
	{
		transaction = manager.beginTransaction();
		infoFragment = new InformationFragment();
		Bundle b = new Bundle();
		b.putString("info", "people");
		infoFragment.setArguments(b);
		transaction.replace(R.id.eventContentView, infoFragment);
		transaction.commit();
	}

	/**
	 * Sets the refresh flag in Settings before going back; onResume in this class reads and clears
	 * that same flag.
	 */
	public void onCustomBackPressed(View v)
	{
		settings.setShouldRefreshMessages(true);
		onBackPressed();
	}

	/**
	 * The clicked view's tag must be a decimal integer string equal to one of the MENU_ constants.
	 * All footer items are deselected, the clicked one is selected, and then the matching fragment
	 * is committed. Example: tag "11" gives MENU_MATCHES. An unknown number only changes the
	 * selection.
	 */
	public void onFooterMenuItemClick(View v)
	{

		int menuItemId = Integer.valueOf(v.getTag().toString());
		this.clearFooterUI();
		v.setSelected(true);
		switch (menuItemId)
		{
		case MENU_EVENT:
			if (eventInfoFragment == null)
				eventInfoFragment = new EventInfoFragment();
			transaction = manager.beginTransaction();
			transaction.replace(R.id.eventContentView, eventInfoFragment);
			transaction.commit();
			updateBarTitle(settings.getEventName());
			break;
		// Unlike the other tabs, this one does not reset the bar title.
		case MENU_MATCHES:
			transaction = manager.beginTransaction();
			if (matchesFragment == null)
				matchesFragment = new MatchesFragment();
			transaction.replace(R.id.eventContentView, matchesFragment);
			transaction.commit();
			break;
		case MENU_PEOPLE:
			if (eventAttendeesFragment == null)
				eventAttendeesFragment = new EventAttendeesFragment();
			transaction = manager.beginTransaction();
			transaction.replace(R.id.eventContentView, eventAttendeesFragment);
			transaction.commit();
			updateBarTitle(settings.getEventName());

			break;
		case MENU_PROMOTIONS:
			if (promotionFragment == null)
				promotionFragment = new PromotionFragment();
			transaction = manager.beginTransaction();
			transaction.replace(R.id.eventContentView, promotionFragment);
			transaction.commit();
			updateBarTitle(settings.getEventName());
			break;
		case MENU_CHECKIN:
			// A new check-in fragment is made on every visit, unlike the cached tabs.
			checkinFragment = new CheckinFragment();
			transaction = manager.beginTransaction();
			transaction.replace(R.id.eventContentView, checkinFragment);
			transaction.commit();
			updateBarTitle(settings.getEventName());
			break;
		}

	}

	/**
	 * Deselects all five footer containers; onFooterMenuItemClick calls it before selecting the
	 * tapped item, so only that item stays highlighted.
	 */
	public void clearFooterUI()
	{

		RelativeLayout relativeLayout = (RelativeLayout) footerView.findViewById(R.id.menuInfoContainer);
		relativeLayout.setSelected(false);
		relativeLayout = (RelativeLayout) footerView.findViewById(R.id.menuMatchesContainer);
		relativeLayout.setSelected(false);
		relativeLayout = (RelativeLayout) footerView.findViewById(R.id.menuPeopleContainer);
		relativeLayout.setSelected(false);
		relativeLayout = (RelativeLayout) footerView.findViewById(R.id.menuPromotionsContainer);
		relativeLayout.setSelected(false);
		relativeLayout = (RelativeLayout) footerView.findViewById(R.id.menuCheckinContainer);
		relativeLayout.setSelected(false);

	}

	/**
	 * Dispatches on the clicked view's tag, compared without regard to case. "city" and "event"
	 * both open the city chooser, and "match" and "promo" both go to the people tab. A tag with no
	 * branch does nothing.
	 */
	public void onInfoButtonClick(View view)
	{
		if (view.getTag().toString().equalsIgnoreCase("city"))
		{
			Log.d("info", view.getTag().toString());
			Intent intent = new Intent(this, ChooseCityFragmentActivity.class);
			this.startActivity(intent);
		}
		else if (view.getTag().toString().equalsIgnoreCase("event"))
		{
			Log.d("info", view.getTag().toString());
			Intent intent = new Intent(this, ChooseCityFragmentActivity.class);
			this.startActivity(intent);
		}
		else if (view.getTag().toString().equalsIgnoreCase("match"))
		{
			this.onFooterMenuItemClick(footerView.findViewById(R.id.menuPeopleContainer));
		}
		else if (view.getTag().toString().equalsIgnoreCase("people"))
		{

			// Unlike the footer path, this path gives the attendees fragment a reset argument
			// before committing it.
			transaction = manager.beginTransaction();
			if (eventAttendeesFragment == null)
				eventAttendeesFragment = new EventAttendeesFragment();
			// "reset" = true is passed to the attendees fragment, whether reused or new, which reads
			// it once.
			Bundle b = new Bundle();
			b.putBoolean("reset", true);
			eventAttendeesFragment.setArguments(b);

			transaction.replace(R.id.eventContentView, eventAttendeesFragment);
			transaction.commit();

		}
		else if (view.getTag().toString().equalsIgnoreCase("checkin_error"))
		{
			// The progress stays on the info screen until the CheckinTask branch of onTaskFinished
			// hides it.
			if (infoFragment != null)
				infoFragment.showProgress();
			CheckinTask task = new CheckinTask(this, settings.getEventId());
			task.execute();

		}
		else if (view.getTag().toString().equalsIgnoreCase("promo"))
		{
			this.onFooterMenuItemClick(footerView.findViewById(R.id.menuPeopleContainer));
			RelativeLayout relativeLayout = (RelativeLayout) footerView.findViewById(R.id.menuPeopleContainer);
			relativeLayout.setSelected(true);
		}
	}

	/**
	 * Opens the address in an external map app through ACTION_VIEW. Example: the text "Main St 5"
	 * becomes daddr=Main%20St%205.
	 */
	public void openAddressMap(View view)
	{
		// The view must be a TextView; its text, encoded, becomes the maps destination parameter.
		TextView tView = (TextView) view;
		String address = tView.getText().toString();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(address)));
		this.startActivity(intent);
	}

	/**
	 * Shows the promotion URL in a new web view fragment in the content area, on each click.
	 */
	@Override
	public void onPromoItemClick(String url)
	{

		PromotionWebViewFragment promotionWebViewFragment = new PromotionWebViewFragment();
		Bundle b = new Bundle();
		b.putString("url", url);
		promotionWebViewFragment.setArguments(b);
		transaction = manager.beginTransaction();
		transaction.replace(R.id.eventContentView, promotionWebViewFragment);
		transaction.commit();
	}

	/**
	 * menuId 0 opens the profile for id. menuId 1 starts an unlike: the row position is stored
	 * first, so that the later UnlikeUserTask result removes the right row, and then a
	 * confirmation is asked. Other values do nothing.
	 */
	@Override
	public void onUserProfileClick(String id, int itemId, int menuId)
	{
		if (menuId == 0)
		{
			Intent intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("id", id);
			this.startActivity(intent);
		}
		else if (menuId == 1)
		{
			if (matchesFragment != null)
			{
				matchesFragment.setRemoveablePosition(itemId);
			}

			this.showAlert(id);
		}
	}

	/**
	 * type 1 likes the user and type 0 unlikes them, both with the "checkin" route so
	 * onTaskFinished sends the result back to the check-in fragment. The position is set first so
	 * that result applies to the tapped row; other types do nothing.
	 */
	@Override
	public void onCheckinItemClick(String id, int type, int position)
	{
		if (type == 1)
		{
			if (checkinFragment != null)
			{
				checkinFragment.setPosition(position);
			}
			LikeUserTask task = new LikeUserTask(this, id, settings.getEventId(), "0", "checkin");
			task.execute();
		}
		else if (type == 0)
		{
			if (checkinFragment != null)
			{
				checkinFragment.setPosition(position);
			}

			UnlikeUserTask task = new UnlikeUserTask(this, id, "checkin");
			task.execute();
		}
	}

	/**
	 * Shows the same "match" info screen used when no matches come back.
	 */
	public void matchingPeopleCleared()
	{
		transaction = manager.beginTransaction();
		infoFragment = new InformationFragment();
		Bundle b = new Bundle();
		b.putString("info", "match");
		infoFragment.setArguments(b);
		transaction.replace(R.id.eventContentView, infoFragment);
		transaction.commit();
	}

	/**
	 * Looks up the title view in barLayout on each call, so it works only after onCreate has
	 * inflated that layout.
	 */
	public void updateBarTitle(String text)
	{
		TextView titleView = (TextView) barLayout.findViewById(R.id.titleView);
		titleView.setText(text);
	}

	/**
	 * Sets the badge to zero, starts SeenConversationsTask, then opens or closes the menu.
	 */
	public void onConversationActionClick(View view)
	{
		if (getRightSlidingMenuBuilderClass() != null)
		{
			settings.updateCurrentNotificationView(0);
			SeenConversationsTask task = new SeenConversationsTask(this);
			task.execute();
			rightSlidingMenuBuilderBase.getSlidingMenu().toggle();
		}
	}

	/**
	 * Opening a chat from the menu clears the badge and always passes canwrite false. A nonzero
	 * noChat marks the chat as blocked: noChat 1 gives blocked true, and 0 gives false.
	 */
	public void onRightSlidingMenuItemClick(final String id, final String name, final int noChat, final ArrayList<Pictures> pictures)
	{
		settings.updateCurrentNotificationView(0);

		Intent intent = new Intent(this, ConversationFragmentActivity.class);
		intent.putExtra("user_id", id);
		intent.putExtra("user_name", name);
		intent.putExtra("canwrite", false);
		if (noChat != 0)
			intent.putExtra("blocked", true);
		else
			intent.putExtra("blocked", false);
		startActivity(intent);
	}

	/**
	 * Opens the same chat screen as the menu, but the caller passes blocked directly, and no
	 * canwrite extra or badge reset is set.
	 */
	public void startChattingFromMatch(final String id, final String name, final boolean isBlocked)
	{
		Intent intent = new Intent(this, ConversationFragmentActivity.class);
		intent.putExtra("user_id", id);
		intent.putExtra("user_name", name);
		intent.putExtra("blocked", isBlocked);
		startActivity(intent);
	}

	/**
	 * Instantiates the builder class through its no-argument constructor and lets it attach the
	 * menu to this activity. If instantiation throws, the stack trace is printed and the builder
	 * field stays null.
	 */
	private void createSlidingMenuRight()
	{
		if (this.getRightSlidingMenuBuilderClass() != null)
		{
			Class<?> clazzRight = this.getRightSlidingMenuBuilderClass();
			try
			{
				rightSlidingMenuBuilderBase = ((RightSlidingMenuBuilderBase) clazzRight.newInstance());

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

	/**
	 * In this class it returns a fixed class, so the null checks that test it pass unless a
	 * subclass overrides it.
	 */
	public Class<?> getRightSlidingMenuBuilderClass()
	{
		return RightSlidingMenuBuilderConcrete.class;
	}

	/**
	 * Asks the user to confirm an unlike. OK starts UnlikeUserTask with the "matches" route, using
	 * the activity stored in Settings as the listener; Cancel or a dismissal only closes the
	 * dialog.
	 */
	public void showAlert(final String id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(true);
		builder.setMessage(R.string.UnlikeConfirmationQuestion);
		builder.setInverseBackgroundForced(true);

		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				UnlikeUserTask task = new UnlikeUserTask(settings.getEventFragment(), id, "matches");
				task.execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reloads conversations only when the refresh flag is set, and clears the flag right after, so
	 * the reload runs once per request.
	 */
	public void onResume()
	{
		if (settings != null)
		{
			if (settings.isShouldRefreshMessages())
			{
				ConversationsTask task = new ConversationsTask(this, 0, 0);
				task.execute();
				settings.setShouldRefreshMessages(false);
			}
			// the badge is this screen's again, with the current count, after a party screen had it
			settings.setCurrentNotificationView(notificationText);
			settings.updateCurrentNotificationView(settings.getNotificationCount());
		}
		super.onResume();
	}

	@Override
	public void onStart()
	{
		// Analytics start and stop are paired with this activity's start and stop.
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	public void onStop()
	{
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	/**
	 * Back first closes the sliding menu if it is open; only a later press leaves the screen.
	 */
	@Override
	public void onBackPressed()
	{
		if (this.getRightSlidingMenuBuilderClass() != null && rightSlidingMenuBuilderBase.getSlidingMenu().isMenuShowing())
		{
			rightSlidingMenuBuilderBase.getSlidingMenu().toggle();
		}
		else
		{
			super.onBackPressed();
		}
	}

}
