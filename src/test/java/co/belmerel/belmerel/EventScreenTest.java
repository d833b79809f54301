package co.belmerel.belmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import co.belmerel.belmerel.activities.ConversationFragmentActivity;
import co.belmerel.belmerel.activities.EventFragmentActivity;
import co.belmerel.belmerel.activities.EventInfoPartyActivity;
import co.belmerel.belmerel.activities.ProfileActivity;
import co.belmerel.belmerel.activities.SplashActivity;

import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The event screen, opened from the main list, with its five tabs, and the party screen. */
public class EventScreenTest extends ServerTestBase {

	/** Signs in, and opens the event at this position of the main list. */
	EventFragmentActivity openEvent(int position) {
		return openEvent(new StartTest().startWith(this), position);
	}

	static EventFragmentActivity openEvent(Main main, int position) {
		TwoWayView list = (TwoWayView) main.findViewById(R.id.twoWayList);
		list.setSelection(position);
		waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
		return StartTest.next(main, EventFragmentActivity.class);
	}

	/** A person's pace: half a second, in which answers arrive and animations end. */
	static void pause() {
		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			waitFor(() -> true);
		}
	}

	/** Swipes or taps a card; its animation ends before the server's answer comes, as on a phone. */
	static void onCard(Runnable gesture) {
		List<Runnable> requests = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		gesture.run();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		ShadowPausedAsyncTask.reset();
		new Thread(() -> requests.forEach(Runnable::run)).start();
		pause();
	}

	/** Swipes or taps a card; the server's answer comes before its animation ends. */
	static void onCardAnsweredEarly(Runnable gesture) {
		gesture.run();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		pause();
	}

	static void tap(View view) {
		tap(view, 1, 1);
	}

	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void tab(Activity screen, int id) {
		screen.findViewById(R.id.footerView).findViewById(id).performClick();
		pause();
	}

	static boolean shown(Activity screen, int id) {
		View view = screen.findViewById(id);
		return view != null && view.isShown();
	}

	static boolean shows(Activity screen, String text) {
		return StartTest.shownTexts(screen.getWindow().getDecorView()).contains(text);
	}

	/** The name on the card in front: the last card of the deck that shows. */
	static String frontName(Activity screen) {
		ViewGroup deck = (ViewGroup) screen.findViewById(R.id.attendeesRoot);
		View card = deck.getChildAt(deck.getChildCount() - 1);
		return card.isShown() ? StartTest.shownTexts(card).get(0) : "";
	}

	/** Likes or skips the card in front with its button, at a person's pace. */
	static void answerFront(Activity screen, boolean like) {
		answerFront(screen, like, false);
	}

	static void answerFront(Activity screen, boolean like, boolean answeredEarly) {
		ViewGroup deck = (ViewGroup) screen.findViewById(R.id.attendeesRoot);
		View card = deck.getChildAt(deck.getChildCount() - 1);
		for (int id : like ? new int[] { R.id.topLikeContainer, R.id.middleLikeContainer, R.id.bottomLikeContainer }
				: new int[] { R.id.topDislikeContainer, R.id.middleDislikeContainer, R.id.bottomDislikeContainer }) {
			if (card.findViewById(id) != null) {
				Runnable gesture = () -> tap(card.findViewById(id));
				if (answeredEarly) {
					onCardAnsweredEarly(gesture);
				} else {
					onCard(gesture);
				}
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void attendeesAreLikedAndSkippedUntilNobodyIsLeft() {
		EventFragmentActivity event = openEvent(0);
		waitFor(() -> frontName(event).equals("Bence, 26"));
		assertTrue(StartTest.wholeAbove(event.findViewById(R.id.topLikeContainer), event.findViewById(R.id.footerView)));
		// Bence liked Anna already: a match, with both pictures and a button to chat; nobody new
		// is left to load, so the cards go on through the four loaded, each once
		answerFront(event, true, true);
		assertTrue(shown(event, R.id.newMatchLayout));
		assertTrue(shows(event, "You and Bence like each other!"));
		event.findViewById(R.id.startChatBtn).performClick();
		ConversationFragmentActivity chat = StartTest.next(event, ConversationFragmentActivity.class);
		assertEquals("101", chat.getIntent().getStringExtra("user_id"));
		// the new conversation has its Block button, and what Bence writes comes in with the poller
		waitFor(() -> shown(chat, R.id.blockButton));
		asUser("token-bence", "POST", "/conversations/100", "message=Szia!");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitFor(() -> ConversationTest.messages(chat).getAdapter().getCount() == 2);
		assertFalse(shown(event, R.id.newMatchLayout));
		assertEquals("Csilla, 23", frontName(event));
		// a swipe to the left skips
		onCard(() -> StartTest.drag(event.findViewById(R.id.attendeesRoot), 250, 10));
		assertEquals("Ferenc, 31", frontName(event));
		answerFront(event, false);
		assertEquals("Gábor, 27", frontName(event));
		answerFront(event, false);
		assertTrue(shows(event, "No more people"));
		// the information screen's button brings the skipped people back, once: a later People
		// tab goes on where the deck was
		event.findViewById(R.id.informationButton).performClick();
		waitFor(() -> frontName(event).equals("Csilla, 23"));
		answerFront(event, false);
		tab(event, R.id.menuMatchesContainer);
		tab(event, R.id.menuPeopleContainer);
		assertEquals("Ferenc, 31", frontName(event));
	}

	@Test
	public void fewerThanThreeAttendeesShowOnTheirCardsAndAMatchOnTheLastShowsBeforeTheEnd() {
		asUser("token-istvan", "POST", "/likes", "user_id=100&eid=2");
		EventFragmentActivity event = openEvent(1);
		waitFor(() -> frontName(event).equals("Gábor, 27"));
		answerFront(event, false);
		assertEquals("István, 28", frontName(event));
		answerFront(event, true);
		assertTrue(shows(event, "You and István like each other!"));
		event.findViewById(R.id.cancelText).performClick();
		pause();
		assertTrue(shows(event, "No more people"));
		// People again shows the end, not István again
		tab(event, R.id.menuMatchesContainer);
		tab(event, R.id.menuPeopleContainer);
		assertTrue(shows(event, "No more people"));
	}

	@Test
	public void aCardShowsTheCountsOfEachPersonItTakes() {
		// Anna takes back her likes of Dávid and Eszter, who share no friend with her
		asUser("token-anna", "DELETE", "/likes", "user_id=103&eid=1");
		asUser("token-anna", "DELETE", "/likes", "user_id=104&eid=4");
		EventFragmentActivity event = openEvent(0);
		waitFor(() -> frontName(event).equals("Bence, 26"));
		for (String next : new String[] { "Csilla, 23", "Dávid, 29", "Eszter, 25" }) {
			answerFront(event, false);
			assertEquals(next, frontName(event));
		}
		// Gábor takes Dávid's card, with the friend and the interest he shares with Anna
		ViewGroup deck = (ViewGroup) event.findViewById(R.id.attendeesRoot);
		assertEquals("[Gábor, 27, 1, 1]", StartTest.shownTexts(deck.getChildAt(0)).toString());
	}

	@Test
	public void anEventNotAnsweredAsksForTheRsvpFirst() {
		EventFragmentActivity event = openEvent(2);
		waitFor(() -> frontName(event).equals("Bence, 26"));
		answerFront(event, true);
		assertTrue(shown(event, R.id.errorRsvLayout));
		assertEquals("Bence, 26", frontName(event));
		event.findViewById(R.id.goingBtn).performClick();
		pause();
		assertFalse(shown(event, R.id.errorRsvLayout));
		answerFront(event, true);
		assertTrue(shown(event, R.id.newMatchLayout));
	}

	@Test
	public void likesAreListedAndUnlikedAfterAConfirmation() {
		EventFragmentActivity event = openEvent(1);
		tab(event, R.id.menuMatchesContainer);
		TwoWayView likes = (TwoWayView) event.findViewById(R.id.matchesTwoWayList);
		waitFor(() -> likes.isShown() && likes.getAdapter().getCount() == 1);
		assertTrue(StartTest.shownTexts(likes).contains("Hanna, 22"));
		likes.getChildAt(0).performClick();
		assertEquals("107", StartTest.next(event, ProfileActivity.class).getIntent().getStringExtra("id"));
		likes.getChildAt(0).findViewById(R.id.likeImage).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pause();
		waitFor(() -> shows(event, "No likes yet"));
		event.findViewById(R.id.informationButton).performClick();
		pause();
		assertTrue(shown(event, R.id.attendeesRoot));
		assertTrue(event.findViewById(R.id.footerView).findViewById(R.id.menuPeopleContainer).isSelected());
	}

	@Test
	public void promotionsOpenTheirPageOrSayThereAreNone() {
		Main main = new StartTest().startWith(this);
		EventFragmentActivity event = openEvent(main, 0);
		tab(event, R.id.menuPromotionsContainer);
		ListView promotions = (ListView) event.findViewById(R.id.promotionsList);
		waitFor(() -> promotions.isShown() && promotions.getChildCount() == 2);
		assertTrue(shows(event, "Two for one"));
		promotions.getChildAt(1).performClick();
		pause();
		WebView page = (WebView) ((ViewGroup) ((ViewGroup) event.findViewById(R.id.eventContentView)).getChildAt(0)).getChildAt(0);
		assertEquals(server.baseUrl() + "/promo/2", shadowOf(page).getLastLoadedUrl());

		EventFragmentActivity other = openEvent(main, 2);
		tab(other, R.id.menuPromotionsContainer);
		waitFor(() -> shows(other, "No promotions"));
		other.findViewById(R.id.informationButton).performClick();
		pause();
		assertTrue(shown(other, R.id.attendeesRoot));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void checkInLetsTheUserSeeAndLikeWhoIsThere() {
		EventFragmentActivity event = openEvent(0);
		tab(event, R.id.menuCheckinContainer);
		waitFor(() -> shows(event, "Are you at the party?"));
		event.findViewById(R.id.informationButton).performClick();
		waitFor(() -> shown(event, R.id.checkinTwoWayList)
				&& ((TwoWayView) event.findViewById(R.id.checkinTwoWayList)).getAdapter().getCount() == 3);
		TwoWayView checkins = (TwoWayView) event.findViewById(R.id.checkinTwoWayList);
		assertTrue(StartTest.shownTexts(checkins).contains("Bence, 26"));
		// with the interest he shares with Anna
		assertTrue(checkins.getChildAt(0).findViewById(R.id.mutualInterestText).isShown());
		// Bence liked Anna: liking him is a match
		checkins.getChildAt(0).findViewById(R.id.checkinFooterContainer).performClick();
		pause();
		assertTrue(shown(event, R.id.newMatchLayout));
		// the match view takes the tap meant for the next heart behind it
		int[] heart = new int[2];
		checkins.getChildAt(1).findViewById(R.id.likeImage).getLocationOnScreen(heart);
		tap(event.getWindow().getDecorView(), heart[0] + 5, heart[1] + 5);
		pause();
		assertTrue(StartTest.shownTexts(checkins.getChildAt(1)).contains("Click to like"));
		assertTrue(StartTest.wholeAbove(checkins.getChildAt(0).findViewById(R.id.checkinFooterContainer), event.findViewById(R.id.footerView)));
		event.findViewById(R.id.cancelText).performClick();
		checkins.setSelection(2);
		pause();
		View ferenc = checkins.getChildAt(checkins.getChildCount() - 1);
		assertTrue(StartTest.shownTexts(ferenc).contains("Ferenc, 31"));
		ferenc.findViewById(R.id.checkinFooterContainer).performClick();
		pause();
		ferenc = checkins.getChildAt(checkins.getChildCount() - 1);
		assertTrue(StartTest.shownTexts(ferenc).contains("Liked"));
		ferenc.findViewById(R.id.checkinFooterContainer).performClick();
		pause();
		ferenc = checkins.getChildAt(checkins.getChildCount() - 1);
		assertTrue(StartTest.shownTexts(ferenc).contains("Click to like"));
		// opened again, Bence is a match, and a tap keeps him one
		tab(event, R.id.menuCheckinContainer);
		TwoWayView again = (TwoWayView) event.findViewById(R.id.checkinTwoWayList);
		waitFor(() -> again != null && again.isShown() && again.getChildCount() > 0);
		assertTrue(StartTest.shownTexts(again.getChildAt(0)).contains("It's a match!"));
		again.getChildAt(0).findViewById(R.id.checkinFooterContainer).performClick();
		pause();
		assertTrue(asUser("token-bence", "GET", "/events/1/likes", "from=0&limit=20").contains("\"status\":2"));
	}

	/** Stops the server and starts it again from the seed, with event 1 under this name. */
	void restart(String name) throws Exception {
		server.stop();
		Thread.sleep(1100);
		File seed = File.createTempFile("seed", ".txt");
		seed.deleteOnExit();
		Files.writeString(seed.toPath(), Files.readString(Paths.get("stubs/server/seed.txt")).replace("Friday Night Fever", name));
		server = new ApiServer("src/main/assets/routes.properties", seed.getPath());
		server.start();
	}

	@Test
	public void theEventTabFollowsTheServerAfterItsRestart() throws Exception {
		EventFragmentActivity event = openEvent(0);
		waitFor(() -> frontName(event).equals("Bence, 26"));
		// restarted, the server refuses the old session: the app signs out
		restart("Friday Night Fever");
		tab(event, R.id.menuInfoContainer);
		waitFor(() -> settings.getToken() == null);
		// signed in again, the tab shows the event, not the refusal
		Main main = StartTest.tapSignIn(StartTest.next(event, SplashActivity.class));
		waitFor(() -> main.findViewById(R.id.twoWayList).getVisibility() == View.VISIBLE);
		EventFragmentActivity again = openEvent(main, 0);
		tab(again, R.id.menuInfoContainer);
		waitFor(() -> shows(again, "Budapest, Nagymező u. 38"));
		// a new name on the server shows at the tab's next opening
		restart("Friday Night Fever Afterparty");
		signIn("token-anna");
		EventFragmentActivity renamed = openEvent(main, 0);
		tab(renamed, R.id.menuInfoContainer);
		waitFor(() -> StartTest.shownTexts(renamed.findViewById(R.id.eventContentView)).contains("Friday Night Fever Afterparty"));
	}

	@Test
	public void eventAndPartyInfoShowTheEventAndOpenItsAddressOnAMap() {
		EventFragmentActivity event = openEvent(0);
		tab(event, R.id.menuInfoContainer);
		waitFor(() -> shows(event, "Budapest, Nagymező u. 38"));
		assertTrue(shows(event, "Instant"));
		event.findViewById(R.id.eventPlaceAddressText).performClick();
		Intent map = shadowOf(event).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("Budapest, Nagymező u. 38", map.getData().getQueryParameter("daddr"));

		// a person's next party, from the profile opened on the attendee's card
		tab(event, R.id.menuPeopleContainer);
		waitFor(() -> frontName(event).equals("Bence, 26"));
		tap(event.findViewById(R.id.topScrollContainer));
		ProfileActivity profile = StartTest.next(event, ProfileActivity.class);
		waitFor(() -> shown(profile, R.id.nextPartyOne));
		profile.findViewById(R.id.nextPartyOne).performClick();
		EventInfoPartyActivity party = StartTest.next(profile, EventInfoPartyActivity.class);
		waitFor(() -> shows(party, "Friday Night Fever") && shows(party, "Budapest, Nagymező u. 38"));
		party.findViewById(R.id.eventPlaceAddressText).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(party).getNextStartedActivity().getAction());
		// back on the event screen, its badge counts what comes in again
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(event);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(event);
		asUser("token-eszter", "POST", "/conversations/100", "message=Hol vagy?");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		TextView badge = (TextView) event.findViewById(R.id.notificationText);
		waitFor(() -> badge.isShown() && badge.getText().toString().equals("3"));
	}
}
