package co.belmerel.belmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import co.belmerel.belmerel.geofence.BelmerelGeofenceStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The check-in reminder near the events the user said yes to, and the connectivity notice. */
public class ReminderTest extends ServerTestBase {

	/** A fix from the provider, eleven seconds after the last one, as the detector asks for. */
	static Location fix(String provider, double latitude, double longitude, float accuracy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** How many requests the app sent to this path. */
	static long requests(String path) {
		return ShadowLog.getLogsForTag("Belmerel").stream().filter(log -> log.msg.equals("url: " + path)).count();
	}

	static long notices(String eventId) {
		return requests("/events/" + eventId + "/notify");
	}

	@Test
	public void aFixInsideASubscribedEventsFenceTellsTheServerOnce() {
		shadowOf(settings).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) settings.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		new StartTest().startWith(this);
		BelmerelGeofenceStore fences = new BelmerelGeofenceStore(settings);
		waitFor(() -> fences.getGeofence("1") != null && fences.getGeofence("2") != null);
		assertEquals(200f, fences.getGeofence("1").getRadius(), 0);
		assertNull(fences.getGeofence("3"));

		// far from every event: nothing; a fix far less accurate than that one: nothing either;
		// beside the first event's club, twice: one notice
		shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 47.60, 19.20, 20));
		EventScreenTest.pause();
		assertEquals(0, notices("1"));
		shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 47.5050, 19.0584, 300));
		EventScreenTest.pause();
		assertEquals(0, notices("1"));
		shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 47.5050, 19.0584, 20));
		EventScreenTest.pause();
		shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 47.5049, 19.0585, 5));
		EventScreenTest.pause();
		assertEquals(1, notices("1"));
		assertEquals(0, notices("2"));

		// a "maybe" for the second event takes its fence away at the next poll
		asUser("token-anna", "POST", "/events/2/rsvp", "rsvp=1&remember=0");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		waitFor(() -> fences.getGeofence("2") == null);
		assertNotNull(fences.getGeofence("1"));
	}

	@Test
	public void pollsGoOnAfterARestartAndAFailedPollChangesNothing() {
		Main main = new StartTest().startWith(this);
		BelmerelGeofenceStore fences = new BelmerelGeofenceStore(settings);
		waitFor(() -> fences.getGeofence("1") != null);
		// the main screen starts anew, as after a change of server, and the old one goes
		main.refreshActivity();
		Main restarted = StartTest.next(main, Main.class);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		EventScreenTest.pause();
		long polls = requests("/subscribed");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		waitFor(() -> requests("/subscribed") > polls);

		// a poll of a server that doesn't answer fails: the screen stays up, and so do the fences
		settings.setTest(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		EventScreenTest.pause();
		settings.setTest(false);
		assertFalse(restarted.isFinishing());
		assertNotNull(fences.getGeofence("1"));
	}

	@Test
	public void losingTheNetworkShowsTheNotice() {
		new StartTest().startWith(this);
		ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(settings.isHasNetworkConnection());
		settings.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("NoInternetConnection", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
