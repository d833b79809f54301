package co.belmerel.belmerel;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.belmerel.belmerel.activities.ConversationFragmentActivity;
import co.belmerel.belmerel.activities.EventFragmentActivity;
import co.belmerel.belmerel.activities.FacebookAlbumActivity;
import co.belmerel.belmerel.activities.ProfileActivity;
import co.belmerel.belmerel.activities.SplashActivity;
import co.belmerel.belmerel.controller.NotificationPoller;
import co.belmerel.belmerel.controller.SubscribePoller;
import co.belmerel.belmerel.controller.slidingmenu.left.LeftSlidingMenuBuilderBase;
import co.belmerel.belmerel.controller.slidingmenu.left.LeftSlidingMenuBuilderConcrete;
import co.belmerel.belmerel.controller.slidingmenu.right.RightSlidingMenuBuilderBase;
import co.belmerel.belmerel.controller.slidingmenu.right.RightSlidingMenuBuilderConcrete;
import co.belmerel.belmerel.fragments.ChoosePlacesFragment;
import co.belmerel.belmerel.fragments.EventsListFragment;
import co.belmerel.belmerel.fragments.PeopleDiscoveryFragment;
import co.belmerel.belmerel.fragments.ProfileSettingsListFragment;
import co.belmerel.belmerel.geofence.BelmerelGeofence;
import co.belmerel.belmerel.geofence.BelmerelGeofenceStore;
import co.belmerel.belmerel.locater.LocationCallback;
import co.belmerel.belmerel.locater.LocationDetector;
import co.belmerel.belmerel.model.adapters.ChoosePlacesAdapter;
import co.belmerel.belmerel.model.adapters.EventsListAdapter;
import co.belmerel.belmerel.model.adapters.MatchesAdapter;
import co.belmerel.belmerel.model.adapters.ProfileSettingsImageAdapter;
import co.belmerel.belmerel.model.data.Pictures;
import co.belmerel.belmerel.model.data.Subscribes;
import co.belmerel.belmerel.model.request.tasks.ConversationsTask;
import co.belmerel.belmerel.model.request.tasks.DeletePictureTask;
import co.belmerel.belmerel.model.request.tasks.FavoritePlacesTask;
import co.belmerel.belmerel.model.request.tasks.LikeUserTask;
import co.belmerel.belmerel.model.request.tasks.MyDetailsTask;
import co.belmerel.belmerel.model.request.tasks.NotifyUserToCheckinTask;
import co.belmerel.belmerel.model.request.tasks.RequestTask;
import co.belmerel.belmerel.model.request.tasks.RequestTask.TaskId;
import co.belmerel.belmerel.model.request.tasks.RetrievePeopleDiscoveryTask;
import co.belmerel.belmerel.model.request.tasks.RetrievePlacesTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveSubscribedTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveUserEventsTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveUserNextPartyTask;
import co.belmerel.belmerel.model.request.tasks.SeenConversationsTask;
import co.belmerel.belmerel.model.request.tasks.UnfavoritePlacesTask;
import co.belmerel.belmerel.model.request.tasks.UploadPictureTask;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main screen: the recommended events and the screens of the left menu in R.id.contentView,
 * the conversations in the right menu. It receives every request result of the screens it hosts
 * and hands it to the fragment that asked. While it lives it keeps a fence around each event the
 * user said yes to, and tells the server when a location fix falls inside one.
 */
public class Main extends SherlockFragmentActivity implements RequestTask.RequestTaskListener, LocationCallback,
		EventsListAdapter.OnEventClickListener, ChoosePlacesAdapter.OnFavoriteStateChangedListener,
		ProfileSettingsImageAdapter.OnProfileImageClickListener, ProfileSettingsImageAdapter.OnProfileImageDeleteClickListener,
		MatchesAdapter.OnUserProfileClickListener {

	/** A fence's transition: entering it. */
	private static final int GEOFENCE_TRANSITION_ENTER = 1;

	public ViewGroup barLayout;
	public ChoosePlacesFragment placesFragment;
	public ProfileSettingsListFragment profileSettingsListFragment;
	public PeopleDiscoveryFragment peopleDiscoveryFragment;

	private Settings settings;
	private EventsListFragment eventsListFragment;
	private LeftSlidingMenuBuilderBase leftSlidingMenuBuilderBase;
	private RightSlidingMenuBuilderBase rightSlidingMenuBuilderBase;
	private NotificationPoller notificationPoller;
	private SubscribePoller subscribePoller;
	private LocationDetector locationDetector;
	private BelmerelGeofenceStore geofenceStore;
	/** The events fenced now, and those the server was told the user is at. */
	private final Set<String> fencedEvents = new HashSet<String>();
	private final Set<String> notifiedEvents = new HashSet<String>();
	/** The city whose events the list shows. */
	private String eventsCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = (Settings) getApplicationContext();
		settings.setMain(this);

		barLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_layout_main, null);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setLogo(null);
		View homeIcon = findViewById(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.id.home : R.id.abs__home);
		((View) homeIcon.getParent()).setVisibility(View.GONE);
		homeIcon.setVisibility(View.GONE);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(barLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		setContentView(R.layout.main_layout);

		placesFragment = new ChoosePlacesFragment();
		placesFragment.setMain(this);
		profileSettingsListFragment = new ProfileSettingsListFragment();
		peopleDiscoveryFragment = new PeopleDiscoveryFragment();
		eventsListFragment = new EventsListFragment();

		leftSlidingMenuBuilderBase = new LeftSlidingMenuBuilderConcrete();
		leftSlidingMenuBuilderBase.createSlidingMenu(this);
		rightSlidingMenuBuilderBase = new RightSlidingMenuBuilderConcrete();
		rightSlidingMenuBuilderBase.createSlidingMenu(this);

		// a new user chooses favourite places first; the bar's action button then leads on
		if (getIntent().getBooleanExtra("new", false)) {
			Bundle extra = new Bundle();
			extra.putBoolean("no_place", true);
			placesFragment.setArguments(extra);
			showContent(placesFragment);
			barLayout.findViewById(R.id.actionBtn).setVisibility(View.VISIBLE);
			barLayout.findViewById(R.id.actionBtn).setEnabled(false);
		} else {
			showContent(eventsListFragment);
		}

		eventsCity = settings.getCity();
		settings.setStopNotificationPoller(false);
		notificationPoller = new NotificationPoller(this);
		notificationPoller.startPoller();

		geofenceStore = new BelmerelGeofenceStore(this);
		settings.setStopSubscribePoller(false);
		subscribePoller = new SubscribePoller(this);
		subscribePoller.startPoller();
		locationDetector = new LocationDetector(this);
		locationDetector.setLocationCallback(this);
		locationDetector.startListening();
	}

	@Override
	protected void onDestroy() {
		notificationPoller.stopPoller();
		subscribePoller.stopPoller();
		locationDetector.stopListening();
		if (settings.getMain() == this) {
			settings.setMain(null);
		} else {
			// a newer main screen, started by refreshActivity, polls on
			settings.setStopNotificationPoller(false);
			settings.setStopSubscribePoller(false);
		}
		super.onDestroy();
	}

	private void showContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.contentView, fragment).commit();
	}

	private boolean isShown(Fragment fragment) {
		return fragment != null && fragment.isAdded();
	}

	@Override
	public void onTaskStarted(TaskId id) {
	}

	@Override
	public void onTaskFinished(TaskId taskId, Object resultObject) {
		if (settings.getToken() == null) {
			logout();
			return;
		}
		switch (taskId) {
		case RetrieveUserEventsTask:
			RetrieveUserEventsTask.Result events = (RetrieveUserEventsTask.Result) resultObject;
			if (isShown(eventsListFragment)) {
				eventsListFragment.updateViews(events.events, events.more);
			}
			break;
		case RetrievePlacesTask:
			if (isShown(placesFragment)) {
				placesFragment.handleRetrievePlacesTaskFinished((RetrievePlacesTask.Result) resultObject);
			}
			break;
		case MyDetailsTask:
			MyDetailsTask.Result details = (MyDetailsTask.Result) resultObject;
			// a failed request brings details without an orientation
			if (isShown(profileSettingsListFragment) && details.details != null && details.details.getOrientation() != null) {
				profileSettingsListFragment.updateViews(details.details);
			}
			break;
		case UploadPictureTask:
			UploadPictureTask.Result upload = (UploadPictureTask.Result) resultObject;
			if (isShown(profileSettingsListFragment) && upload != null && upload.pictures != null) {
				profileSettingsListFragment.refreshList(upload.pictures, upload.order);
			}
			break;
		case RetrievePeopleDiscoveryTask:
			RetrievePeopleDiscoveryTask.Result discovery = (RetrievePeopleDiscoveryTask.Result) resultObject;
			if (isShown(peopleDiscoveryFragment) && discovery != null) {
				peopleDiscoveryFragment.updateViews(false, discovery.discovers, null, discovery.task);
			}
			break;
		case RetrieveUserNextPartyTask:
			RetrieveUserNextPartyTask.Result party = (RetrieveUserNextPartyTask.Result) resultObject;
			if (isShown(peopleDiscoveryFragment) && party != null) {
				peopleDiscoveryFragment.updatePartyAdapter(party.nextParty);
			}
			break;
		case LikeUserTask:
			LikeUserTask.Result like = (LikeUserTask.Result) resultObject;
			if (isShown(peopleDiscoveryFragment) && like != null) {
				peopleDiscoveryFragment.updateViewMatch(like.match, like.popup);
			}
			break;
		case ConversationsTask:
			ConversationsTask.Result conversations = (ConversationsTask.Result) resultObject;
			if (conversations != null && rightSlidingMenuBuilderBase.slidingMenuListFragment != null) {
				rightSlidingMenuBuilderBase.slidingMenuListFragment.updateView(conversations.conversations, conversations.more);
			}
			break;
		case RetrieveSubscribedTask:
			RetrieveSubscribedTask.Result subscribed = (RetrieveSubscribedTask.Result) resultObject;
			// a failed poll has no list, and leaves the fences as they are
			if (subscribed != null && subscribed.subscribes != null) {
				storeFences(subscribed.subscribes);
			}
			break;
		case CheckNewNotificationTask:
			settings.updateCurrentNotificationView((Integer) resultObject);
			break;
		case LogoutTask:
			logout();
			break;
		default:
			break;
		}
	}

	/** A fence for each subscribed event, until its end; the fences of the others go. */
	private void storeFences(List<Subscribes> subscribes) {
		Set<String> gone = new HashSet<String>(fencedEvents);
		fencedEvents.clear();
		for (Subscribes event : subscribes) {
			long untilEnd = event.getEnd() * 1000 - System.currentTimeMillis();
			geofenceStore.setGeofence(event.getId(), new BelmerelGeofence(event.getId(), event.getLatitude(),
					event.getLongitude(), event.getRadius(), untilEnd, GEOFENCE_TRANSITION_ENTER));
			fencedEvents.add(event.getId());
			gone.remove(event.getId());
		}
		for (String eventId : gone) {
			geofenceStore.clearGeofence(eventId);
		}
	}

	/** A fix inside an event's fence tells the server, once, that the user is at the event. */
	@Override
	public void onLocationUpdate(Location location) {
		for (String eventId : fencedEvents) {
			BelmerelGeofence fence = geofenceStore.getGeofence(eventId);
			float[] distance = new float[1];
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.getLatitude(), fence.getLongitude(), distance);
			if (distance[0] <= fence.getRadius() && notifiedEvents.add(eventId)) {
				new NotifyUserToCheckinTask(this, eventId).execute();
			}
		}
	}

	public void updateBarTitle(String text) {
		((TextView) barLayout.findViewById(R.id.titleView)).setText(text);
	}

	/** Clears the session and returns to the splash screen. */
	public void logout() {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		settings.setToken(null);
		settings.setFacebookUserId(null);
		Intent intent = new Intent(this, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/** Starts the main screen anew, as after a change of server. */
	public void refreshActivity() {
		finish();
		startActivity(new Intent(this, Main.class));
	}

	/** Shows the recommended events, loaded anew. */
	public void refreshEventList() {
		eventsListFragment = new EventsListFragment();
		eventsListFragment.setMenuBuilder(leftSlidingMenuBuilderBase);
		showContent(eventsListFragment);
	}

	/** The bar's menu button opens and closes the left menu. */
	public void onMenuActionClick(View view) {
		leftSlidingMenuBuilderBase.getSlidingMenu().toggle();
	}

	/** The bar's message button marks the conversations seen and opens the right menu. */
	public void onConversationActionClick(View view) {
		settings.updateCurrentNotificationView(0);
		new SeenConversationsTask(this).execute();
		rightSlidingMenuBuilderBase.getSlidingMenu().toggle();
	}

	/** The bar's profile button shows the signed-in user's own profile. */
	public void onProfileActionClick(View view) {
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("id", settings.getFacebookUserId());
		intent.putExtra("canwrite", false);
		startActivity(intent);
	}

	/** The bar's action button ends the choice of places and leads to the events. */
	public void onActionBtnClick(View view) {
		view.setVisibility(View.GONE);
		eventsListFragment = new EventsListFragment();
		showContent(eventsListFragment);
	}

	@Override
	public void onEventClick(String id, String name) {
		settings.setEventId(id);
		settings.setEventName(name);
		startActivity(new Intent(this, EventFragmentActivity.class));
	}

	@Override
	public void onFavoriteStateChanged(int favoriteCount, String idsAddToFavorite, String idsRemoveFromFavorite) {
		placesFragment.updateActionBtn(favoriteCount);
		if (idsAddToFavorite != null) {
			new FavoritePlacesTask(this, idsAddToFavorite).execute();
		}
		if (idsRemoveFromFavorite != null) {
			new UnfavoritePlacesTask(this, idsRemoveFromFavorite).execute();
		}
	}

	/** The settings screen's main picture: order 1. */
	public void onMainProfileImageChange() {
		openAlbums(1);
	}

	/** A slot of the settings screen's picture list: list index n is order n + 2. */
	@Override
	public void onProfileImageChangeClick(int position) {
		openAlbums(position + 2);
	}

	private void openAlbums(int order) {
		Intent intent = new Intent(this, FacebookAlbumActivity.class);
		intent.putExtra("order", order);
		startActivity(intent);
	}

	/** The adapter takes the picture off the list; the server is told here. */
	@Override
	public void onProfileImageDeleteClick(int position, String imageId) {
		new DeletePictureTask(this, imageId).execute();
	}

	@Override
	public void onUserProfileClick(String id, int itemId, int menuId) {
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	public void onRightSlidingMenuItemClick(String id, String name, int isBlocked, ArrayList<Pictures> pictures) {
		settings.updateCurrentNotificationView(0);
		Intent intent = new Intent(this, ConversationFragmentActivity.class);
		intent.putExtra("user_id", id);
		intent.putExtra("user_name", name);
		intent.putExtra("blocked", isBlocked != 0);
		startActivity(intent);
	}

	public void startChattingFromMatch(String id, String name, boolean isBlocked) {
		Intent intent = new Intent(this, ConversationFragmentActivity.class);
		intent.putExtra("user_id", id);
		intent.putExtra("user_name", name);
		intent.putExtra("blocked", isBlocked);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// the left menu's location item shows the city, which may have been chosen meanwhile
		leftSlidingMenuBuilderBase.updateMenuItem(0);
		// and the events follow it
		if (!String.valueOf(eventsCity).equals(settings.getCity()) && isShown(eventsListFragment)) {
			eventsListFragment = new EventsListFragment();
			showContent(eventsListFragment);
		}
		eventsCity = settings.getCity();
		// the badge is this screen's again, with the current count, after an event screen had it
		settings.setCurrentNotificationView((TextView) barLayout.findViewById(R.id.notificationText));
		settings.updateCurrentNotificationView(settings.getNotificationCount());
		// and the button it sits in, which a party screen hides, shows on the events list and discovery
		if (isShown(eventsListFragment) || isShown(peopleDiscoveryFragment))
			barLayout.findViewById(R.id.messageBtnContainer).setVisibility(View.VISIBLE);
		if (settings.isShouldRefreshMessages()) {
			new ConversationsTask(this, 0, 0).execute();
			settings.setShouldRefreshMessages(false);
		}
	}

	@Override
	public void onBackPressed() {
		if (leftSlidingMenuBuilderBase.getSlidingMenu().isMenuShowing()) {
			leftSlidingMenuBuilderBase.getSlidingMenu().toggle();
		} else if (rightSlidingMenuBuilderBase.getSlidingMenu().isMenuShowing()) {
			rightSlidingMenuBuilderBase.getSlidingMenu().toggle();
		} else {
			super.onBackPressed();
		}
	}
}
