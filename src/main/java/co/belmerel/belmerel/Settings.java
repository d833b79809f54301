/*
 * Keeps app-wide state in one Application object so that every screen reads the same values.
 * Values that must outlive the process, such as the token, the Facebook user id, the city and the
 * first-install flag, go into a private SharedPreferences file that onCreate opens. Everything
 * else lives only in fields until the process ends: the screen references, the event id and name,
 * the badge count and view, the refresh flag and the poller stop flags. Server settings come from
 * an asset file read on first use, and the test flag picks between its plain and "test."-prefixed
 * keys. Main registers itself in onCreate and points the badge at its own view in onResume.
 */
package co.belmerel.belmerel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import co.belmerel.belmerel.activities.EventFragmentActivity;
import co.belmerel.belmerel.activities.FacebookAlbumActivity;
import co.belmerel.belmerel.fragments.ProfileSettingsFragment;
import co.belmerel.belmerel.fragments.ProfileSettingsListFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * The application: the signed-in session kept in SharedPreferences, the route and server file
 * from assets, the screens that others reach through it, the notification badge and the pollers'
 * stop flags.
 */
public class Settings extends Application {

	/**
	 * Name of the private preferences file; values saved under another name would not be found by
	 * these getters.
	 */
	private static final String PREFERENCES = "belmerel";
	private static final String ROUTES = "routes.properties";

	private SharedPreferences preferences;
	/**
	 * Null until the first getProperties call, then kept for the life of the process, even when
	 * the load failed and left it empty.
	 */
	private Properties properties;
	/**
	 * Held only in memory, so a new process starts with false and reads the plain keys again.
	 */
	private boolean test;

	/**
	 * Main.onCreate sets this, and Main.onDestroy clears it only if it still points to that
	 * instance, so a screen restarted by refreshActivity keeps its place.
	 */
	private Main main;
	private EventFragmentActivity eventFragment;
	private FacebookAlbumActivity facebookAlbumActivity;
	private ProfileSettingsListFragment profileSettingsListFragment;
	private ProfileSettingsFragment profileSettingsFragment;

	private String eventId;
	private String eventName;
	private int autoReply;
	/**
	 * Points to the badge of the screen in front; Main swaps in its own in onResume. While it is
	 * null, updates only store the count.
	 */
	private TextView currentNotificationView;
	/**
	 * Stored apart from the view, so a badge that takes over later can show the same number
	 * straight away.
	 */
	private int notificationCount;
	private boolean shouldRefreshMessages;
	/**
	 * Stop flags for the pollers; Main sets the notification and subscribe flags back to false
	 * before it starts those pollers.
	 */
	private boolean stopMessagePoller;
	private boolean stopNotificationPoller;
	private boolean stopSubscribePoller;
	private Location lastKnownLocation;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity, so preferences is ready before any getter
		// here is called.
		preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Sets up the shared image loader once per process with default options.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public SharedPreferences getSharedPreferences() {
		return preferences;
	}

	private void put(String key, String value) {
		// commit writes to disk at once. Passing null removes the key, which is how logout makes
		// getToken return null.
		preferences.edit().putString(key, value).commit();
	}

	public String getToken() {
		// Null means nobody is signed in; Main.onTaskFinished logs out whenever it sees that.
		return preferences.getString("token", null);
	}

	public void setToken(String token) {
		put("token", token);
	}

	public String getFacebookUserId() {
		return preferences.getString("facebookUserId", null);
	}

	public void setFacebookUserId(String facebookUserId) {
		put("facebookUserId", facebookUserId);
	}

	public void setFacebookToken(String facebookToken) {
		put("facebookToken", facebookToken);
	}

	public String getCity() {
		return preferences.getString("city", null);
	}

	public void setCity(String city) {
		put("city", city);
	}

	public boolean isFirstInstall() {
		// Defaults to true, so on a fresh install SplashActivity sends the user to onboarding.
		return preferences.getBoolean("firstInstall", true);
	}

	public void setFirstInstall(boolean firstInstall) {
		preferences.edit().putBoolean("firstInstall", firstInstall).commit();
	}

	/** The id that fills a route's ":id": the signed-in user's. */
	public String getSessionId() {
		return getFacebookUserId();
	}

	public String getLocale() {
		// Locale.toString gives a form such as "en_US".
		return Locale.getDefault().toString();
	}

	/** The routes and the server settings, loaded once from the assets. */
	public Properties getProperties() {
		if (properties == null) {
			Properties loaded = new Properties();
			try {
				// If open or load throws, the exception is logged as an error and lookups on the
				// incomplete set return null.
				InputStream in = getAssets().open(ROUTES);
				loaded.load(in);
				in.close();
			} catch (IOException e) {
				log(e, true);
			}
			// Stored even after a failure, so the asset is never read a second time.
			properties = loaded;
		}
		return properties;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	private String server(String key) {
		// With test set, serverHost() looks up "test.serverHost"; otherwise it looks up
		// "serverHost".
		return getProperties().getProperty(test ? "test." + key : key);
	}

	public String serverProtocol() {
		return server("serverProtocol");
	}

	public String serverHost() {
		return server("serverHost");
	}

	public int serverPort() {
		// A missing or non-numeric port makes parseInt throw NumberFormatException.
		return Integer.parseInt(server("serverPort"));
	}

	public boolean isHasNetworkConnection() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// False when there is no active network at all; SplashActivity treats that as a failed
		// sign-in.
		return info != null && info.isConnected();
	}

	/** Where pictures taken from Facebook are kept before they are cropped and uploaded. */
	public String getBelmerelDir() {
		// The app-specific directory on external storage; mkdirs returns false when the folder
		// already exists, and the path is returned either way.
		File dir = new File(getExternalFilesDir(null), "belmerel");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public Location getLastKnownLocation() {
		return lastKnownLocation;
	}

	public void log(String message, boolean important) {
		if (important) {
			// Both levels share the "Belmerel" tag; important messages go out at error level, the
			// rest at debug level.
			Log.e("Belmerel", message);
		} else {
			Log.d("Belmerel", message);
		}
	}

	public void log(Exception exception, boolean important) {
		// String.valueOf logs "null" for a null exception instead of throwing.
		log(String.valueOf(exception), important);
	}

	public Main getMain() {
		return main;
	}

	public void setMain(Main main) {
		this.main = main;
	}

	/** The main screen, as people discovery reaches it. */
	public Main getMainDiscovery() {
		// Same field as getMain, so it is null whenever no main screen is registered.
		return main;
	}

	/** The main screen, as the places list reaches its bar. */
	public Main getChoosePlacesActivity() {
		return main;
	}

	public EventFragmentActivity getEventFragment() {
		return eventFragment;
	}

	public void setEventFragment(EventFragmentActivity eventFragment) {
		this.eventFragment = eventFragment;
	}

	public FacebookAlbumActivity getFacebookAlbumActivity() {
		return facebookAlbumActivity;
	}

	public void setFacebookAlbumActivity(FacebookAlbumActivity facebookAlbumActivity) {
		this.facebookAlbumActivity = facebookAlbumActivity;
	}

	public ProfileSettingsListFragment getProfileSettingsListFragment() {
		return profileSettingsListFragment;
	}

	public void setProfileSettingsListFragment(ProfileSettingsListFragment profileSettingsListFragment) {
		this.profileSettingsListFragment = profileSettingsListFragment;
	}

	public void setProfileSettingsFragment(ProfileSettingsFragment profileSettingsFragment) {
		this.profileSettingsFragment = profileSettingsFragment;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setAutoReply(int autoReply) {
		this.autoReply = autoReply;
	}

	public void setCurrentNotificationView(TextView currentNotificationView) {
		this.currentNotificationView = currentNotificationView;
	}

	public int getNotificationCount() {
		return notificationCount;
	}

	/** Keeps the count and shows it on the current screen's badge, hidden at 0. */
	public void updateCurrentNotificationView(int count) {
		notificationCount = count;
		if (currentNotificationView != null) {
			currentNotificationView.setText(String.valueOf(count));
			// Any count of 0 or below hides the badge; e.g. Main.onConversationActionClick passes
			// 0 to clear it.
			currentNotificationView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	public boolean isShouldRefreshMessages() {
		return shouldRefreshMessages;
	}

	public void setShouldRefreshMessages(boolean shouldRefreshMessages) {
		// Main.onResume reads this, reloads the conversations once and sets it back to false.
		this.shouldRefreshMessages = shouldRefreshMessages;
	}

	public boolean isStopMessagePoller() {
		return stopMessagePoller;
	}

	public void setStopMessagePoller(boolean stopMessagePoller) {
		this.stopMessagePoller = stopMessagePoller;
	}

	public boolean isStopNotificationPoller() {
		return stopNotificationPoller;
	}

	public void setStopNotificationPoller(boolean stopNotificationPoller) {
		this.stopNotificationPoller = stopNotificationPoller;
	}

	public boolean isStopSubscribePoller() {
		return stopSubscribePoller;
	}

	public void setStopSubscribePoller(boolean stopSubscribePoller) {
		this.stopSubscribePoller = stopSubscribePoller;
	}
}
