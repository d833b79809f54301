/*
 * Robolectric tests that launch the app from its splash activity and follow each activity it
 * starts, as a user moves through sign-in, onboarding, the event list, an event and the left menu.
 * The hinge is next(): it waits for the intent an activity started, checks the target class and
 * builds that target from the same intent, so each flow chains one screen to the next. The server,
 * settings, sign-in and waitFor come from ServerTestBase. start and startWith clear the
 * first-install flag after signing in, so the splash goes straight to Main. The system property
 * facebook.accessToken picks the token the stub Facebook session opens with.
 */
package co.belmerel.belmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.belmerel.belmerel.activities.EventFragmentActivity;
import co.belmerel.belmerel.activities.FeedbackActivity;
import co.belmerel.belmerel.activities.GuideActivity;
import co.belmerel.belmerel.activities.OnboardingActivity;
import co.belmerel.belmerel.activities.ShareActivity;
import co.belmerel.belmerel.activities.SplashActivity;

import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The app from its launcher: sign-in, onboarding, the main screen, its events and its left menu. */
public class StartTest extends ServerTestBase {

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Activities are started asynchronously, often after a server call, so this polls; peek
		// leaves the intent queued, and the get below consumes it, so a later call sees the next
		// one.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the flow went elsewhere, for example to onboarding on a first install
		// when Main was expected.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and can take clicks.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Taps the splash's Sign in, and starts the main screen it leads to. */
	static Main tapSignIn(SplashActivity splash) {
		splash.findViewById(R.id.signInBtn).performClick();
		return next(splash, Main.class);
	}

	/** Signs in from the launcher as a returning user and waits for the main screen's events. */
	Main start() {
		return startWith(this);
	}

	/**
	 * Uses the given test's token and settings rather than this one's, so the same launch works
	 * for any ServerTestBase; no tap is made, since a signed-in returning user is expected to pass
	 * the splash on its own.
	 */
	Main startWith(ServerTestBase test) {
		test.signIn("token-anna");
		Settings settings = test.settings;
		// Left true, the splash would start onboarding instead of Main, as
		// onboardingEndsAtTheSplashWhichSignsIn shows.
		settings.setFirstInstall(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Main main = next(splash, Main.class);
		// The list turning visible is taken as the sign that the first events are in; callers read
		// its adapter right after.
		waitFor(() -> main.findViewById(R.id.twoWayList).getVisibility() == View.VISIBLE);
		return main;
	}

	/**
	 * Walks the tree depth first, each view before its children and children in index order. A
	 * TextView counts only if isShown(), so it and all its ancestors must be visible; EditText and
	 * Button text count too.
	 */
	static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				texts.addAll(shownTexts(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The bar spans the window, and its title lies whole between Back and the button on its right, if any. */
	static void assertTitleBetweenButtons(Activity screen, int rightButton) {
		View title = screen.findViewById(R.id.titleView);
		View bar = (View) title.getParent();
		// Compared with the decor view, so the bar must span the whole window, not just the
		// content area.
		assertEquals(screen.getWindow().getDecorView().getWidth(), bar.getWidth());
		assertTrue(title.getLeft() >= bar.findViewById(R.id.backBtn).getRight());
		// A rightButton of 0 skips the right-hand check, for bars with only Back.
		assertTrue(rightButton == 0 || title.getRight() <= bar.findViewById(rightButton).getLeft());
	}

	/** The button, a padded picture, stands whole above the other view on the screen. */
	static boolean wholeAbove(View button, View other) {
		int[] at = new int[2], otherAt = new int[2];
		button.getLocationOnScreen(at);
		other.getLocationOnScreen(otherAt);
		// The button's first child must be an ImageView with a drawable; the size check passes
		// only when the button is exactly that picture plus vertical padding, e.g. 48 + 8 + 8 = 64
		// pixels.
		int height = ((android.widget.ImageView) ((android.view.ViewGroup) button).getChildAt(0)).getDrawable().getIntrinsicHeight();
		return button.getHeight() == height + button.getPaddingTop() + button.getPaddingBottom() && at[1] + button.getHeight() <= otherAt[1];
	}

	/**
	 * Sends one down, ten evenly spaced moves 10 ms apart and an up at 120 ms, all at mid-height
	 * in the view's own coordinates. From 475 to 5, the first move is at 475 + (5 − 475) / 10 =
	 * 428 and the tenth at 5.
	 */
	static void drag(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void signInReachesTheMainScreenWithTheServersEvents() {
		Main main = start();
		TwoWayView list = (TwoWayView) main.findViewById(R.id.twoWayList);
		// The server's first page holds five events.
		assertEquals(5, list.getAdapter().getCount());
		// Only shown item views count, so this proves the name is on screen, not just in the
		// adapter.
		assertTrue(shownTexts(list).contains("Friday Night Fever"));
		assertTrue(shownTexts(main.barLayout).contains("Recommended events"));
	}

	@Test
	public void aFailedSignInStaysOnTheSplashScreen() throws Exception {
		settings.setFirstInstall(false);
		// The stub session opens with this token, which the server refuses; the splash must bring
		// its button back and start nothing.
		System.setProperty("facebook.accessToken", "nobody");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.signInBtn).performClick();
		waitFor(() -> splash.findViewById(R.id.signInBtn).getVisibility() == View.VISIBLE);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		System.setProperty("facebook.accessToken", "token-anna");
		// with the server down the sign-in stores an empty token, and the next launch still waits for the tap
		server.stop();
		splash.findViewById(R.id.signInBtn).performClick();
		waitFor(() -> splash.findViewById(R.id.signInBtn).getVisibility() == View.VISIBLE);
		// Restarted before the relaunch, so the button showing again comes from what the failed
		// sign-in stored, not from a dead server.
		server.start();
		SplashActivity relaunched = Robolectric.buildActivity(SplashActivity.class).setup().get();
		EventScreenTest.pause();
		assertTrue(relaunched.findViewById(R.id.signInBtn).isShown());
		assertNull(shadowOf(splash).peekNextStartedActivity());
		// without a network no sign-in goes out, and the button stays for when it is back
		ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		splash.findViewById(R.id.signInBtn).performClick();
		EventScreenTest.pause();
		assertTrue(splash.findViewById(R.id.signInBtn).isShown());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With network and token back, the same splash now goes on to Main, so the earlier
		// failures left it usable.
		tapSignIn(splash);
	}

	@Test
	public void onboardingEndsAtTheSplashWhichSignsIn() {
		// With the settings as the base class leaves them, the splash treats this as a first
		// install and starts onboarding.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		OnboardingActivity onboarding = next(splash, OnboardingActivity.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) onboarding.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// Only reaching the last of the three pages ends onboarding, finishing it and clearing the
		// first-install flag.
		pager.setCurrentItem(1);
		assertFalse(onboarding.isFinishing());
		pager.setCurrentItem(2);
		assertTrue(onboarding.isFinishing());
		assertFalse(settings.isFirstInstall());
		// The splash that onboarding starts still waits for the tap before signing in.
		tapSignIn(next(onboarding, SplashActivity.class));
	}

	@Test
	public void eventsPageOnScrollAndSearchOnEnter() {
		Main main = start();
		TwoWayView list = (TwoWayView) main.findViewById(R.id.twoWayList);
		// Drags right to left up to six times until the second page arrives; the wait passes at
		// once on a count of 5 when no load was set off, so the loop simply drags again.
		for (int i = 0; i < 6 && list.getAdapter().getCount() < 10; i++) {
			drag(list, list.getWidth() - 5, 5);
			waitFor(() -> list.getAdapter().getCount() == 5 || list.getAdapter().getCount() == 10);
		}
		// Two pages of five.
		assertEquals(10, list.getAdapter().getCount());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			names.add(((co.belmerel.belmerel.model.data.Event) list.getAdapter().getItem(i)).getEventName());
		}
		// The names are the failure message, so a miss shows what did load.
		assertTrue(names.toString(), names.contains("Retro Party") && names.contains("House Session"));

		// from the list's end, a search shows what it found
		for (int i = 0; i < 5; i++) {
			drag(list, list.getWidth() - 5, 5);
		}
		EditText search = (EditText) main.findViewById(R.id.searchField);
		search.setText("jazz");
		// Only the key-down is sent, so the field has to act on it.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
		assertEquals("Jazz in the Garden", ((co.belmerel.belmerel.model.data.Event) list.getAdapter().getItem(0)).getEventName());
		assertTrue(shownTexts(list).contains("Jazz in the Garden"));

		search.setText("no such party");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// An empty result is marked by middleContainer turning visible rather than by the list.
		waitFor(() -> main.findViewById(R.id.middleContainer).getVisibility() == View.VISIBLE);
	}

	@Test
	public void anEventClickOpensTheEventScreen() {
		Main main = start();
		TwoWayView list = (TwoWayView) main.findViewById(R.id.twoWayList);
		// At scroll 0 the second child is position 1, whose event has id "2"; the click stores id
		// and name in settings before starting the event screen.
		list.getChildAt(1).performClick();
		assertEquals("2", settings.getEventId());
		assertEquals("Techno Underground", settings.getEventName());
		EventFragmentActivity event = next(main, EventFragmentActivity.class);
		// The root view covers the whole window, so the name may be anywhere on the event screen.
		assertTrue(shownTexts(event.findViewById(android.R.id.content).getRootView()).contains("Techno Underground"));
	}

	/** Opens the left menu from the bar and clicks the item with this label. */
	static void clickMenuItem(Main main, String label) {
		main.barLayout.findViewById(R.id.menuBtn).performClick();
		// The menu list is looked up inside the sliding menu frame, by the standard
		// android.R.id.list id.
		ListView menu = (ListView) main.findViewById(R.id.left_sliding_menu_frame).findViewById(android.R.id.list);
		assertTrue(menu.isShown());
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Labels must match exactly; with no match the loop ends and the AssertionError below
			// names the label.
			if (((co.belmerel.belmerel.controller.slidingmenu.left.LeftSlidingMenuListItem) menu.getAdapter().getItem(i)).name.equals(label)) {
				// The shadow's item click calls the list's item click listener as a real tap
				// would.
				shadowOf(menu).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	@Test
	public void logoutFromTheMenuReturnsToTheSplash() {
		Main main = start();
		clickMenuItem(main, "Log out");
		// Logout ends Main; the token in settings and the stub's active session must both be
		// cleared.
		waitFor(() -> main.isFinishing());
		assertNull(settings.getToken());
		assertNull(com.facebook.Session.getActiveSession());
		// logged out, the splash waits for the tap
		SplashActivity splash = next(main, SplashActivity.class);
		EventScreenTest.pause();
		assertTrue(splash.findViewById(R.id.signInBtn).isShown());
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}

	@Test
	public void feedbackAndShareOpenTheirChoosers() {
		Main main = start();
		clickMenuItem(main, "Feedback");
		FeedbackActivity feedback = next(main, FeedbackActivity.class);
		// Feedback starts its chooser as soon as it is created, with a send intent inside it.
		Intent chooser = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		clickMenuItem(main, "Share");
		ShareActivity share = next(main, ShareActivity.class);
		chooser = shadowOf(share).getNextStartedActivity();
		Intent offer = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", offer.getType());
		assertTrue(offer.getStringExtra(Intent.EXTRA_TEXT).contains("Belmerel"));
		// Share finishes itself once it has offered the text.
		assertTrue(share.isFinishing());

		// The guide is built directly, not reached from Main.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertTrue(guide.findViewById(R.id.viewflipper).isShown());
	}
}
