package co.belmerel.belmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import co.belmerel.belmerel.activities.ConversationFragmentActivity;
import co.belmerel.belmerel.activities.EventInfoPartyActivity;
import co.belmerel.belmerel.activities.ProfileActivity;
import co.belmerel.belmerel.fragments.GuideFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** People discovery from the main screen's menu, and people's profiles. */
public class PeopleTest extends ServerTestBase {

	Main discovery() {
		Main main = new StartTest().startWith(this);
		StartTest.clickMenuItem(main, "People discovery");
		waitFor(() -> EventScreenTest.frontName(main).equals("Bence, 26"));
		return main;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void discoveryShowsEveryoneOnceWithTheirNextPartyUntilNobodyIsLeft() {
		Main main = discovery();
		EventScreenTest.pause();
		assertTrue(EventScreenTest.shows(main, "Friday Night Fever"));
		assertTrue(StartTest.wholeAbove(main.findViewById(R.id.topLikeContainer), main.findViewById(R.id.nextPartyOneDiscover)));
		// the cards' fade lies at their foot, above the panel
		assertEquals(main.findViewById(R.id.nextPartyOneDiscover).getTop(), main.findViewById(R.id.fadeView).getBottom());
		// Bence liked Anna: liking him is a match, whose button opens the conversation
		EventScreenTest.answerFront(main, true);
		assertTrue(EventScreenTest.shown(main, R.id.newMatchLayout));
		// the match view takes the touches meant for the card hidden behind it
		EventScreenTest.onCard(() -> StartTest.drag(main.getWindow().getDecorView(), 250, 10));
		main.findViewById(R.id.startChatBtn).performClick();
		assertEquals("101", StartTest.next(main, ConversationFragmentActivity.class).getIntent().getStringExtra("user_id"));
		// the others, skipped with swipes and liked with the button in turn
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < 10 && !EventScreenTest.frontName(main).isEmpty(); i++) {
			seen.add(EventScreenTest.frontName(main));
			if (i % 2 == 0) {
				EventScreenTest.onCardAnsweredEarly(() -> StartTest.drag(main.findViewById(R.id.attendeesRoot), 250, 10));
			} else {
				EventScreenTest.answerFront(main, true);
			}
			if (EventScreenTest.shown(main, R.id.newMatchLayout)) {
				main.findViewById(R.id.cancelText).performClick();
			}
		}
		// the men of Anna's city that she hasn't liked, each once, in the server's order, and the
		// end after the last of them
		assertEquals("[Ferenc, 31, Gábor, 27, István, 28, Kristóf, 24]", seen.toString());
		assertTrue(EventScreenTest.shown(main, R.id.noMoreUser));
		// going away and back shows the end again, alone, as to one offered nobody
		StartTest.clickMenuItem(main, "Recommended events");
		EventScreenTest.pause();
		StartTest.clickMenuItem(main, "People discovery");
		EventScreenTest.pause();
		assertTrue(EventScreenTest.shown(main, R.id.noMoreUser));
		assertFalse(EventScreenTest.shown(main, R.id.topView));
		// each answer went to the person on the card shown
		String liked = asUser("token-anna", "GET", "/events/1/likes", "from=0&limit=20");
		assertTrue(liked, liked.contains("Gábor") && liked.contains("Kristóf") && !liked.contains("Ferenc") && !liked.contains("István"));
	}

	@Test
	public void aSwipeCutShortByAPauseGoesOnAtTheResume() {
		Main main = discovery();
		// the screen goes off before the server hears of Bence's skip
		EventScreenTest.onCard(() -> {
			StartTest.drag(main.findViewById(R.id.attendeesRoot), 250, 10);
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		});
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		EventScreenTest.pause();
		assertEquals("Ferenc, 31", EventScreenTest.frontName(main));
		EventScreenTest.onCard(() -> StartTest.drag(main.findViewById(R.id.attendeesRoot), 250, 10));
		assertEquals("Gábor, 27", EventScreenTest.frontName(main));
	}

	@Test
	public void aCardAndItsNextPartyOpenTheProfileAndTheParty() {
		Main main = discovery();
		EventScreenTest.pause();
		main.findViewById(R.id.nextPartyOneDiscover).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		EventInfoPartyActivity party = StartTest.next(main, EventInfoPartyActivity.class);
		waitFor(() -> EventScreenTest.shows(party, "Friday Night Fever"));
		// the party's conversations menu lists them, and a row opens one
		party.findViewById(R.id.messageBtnContainer).performClick();
		shadowOf(ConversationTest.menuRows(party)).performItemClick(1);
		assertEquals("104", StartTest.next(party, ConversationFragmentActivity.class).getIntent().getStringExtra("user_id"));
		// back on discovery, the bar's message button shows again
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		assertTrue(main.barLayout.findViewById(R.id.messageBtnContainer).isShown());
		EventScreenTest.tap(main.findViewById(R.id.topScrollContainer));
		assertEquals("101", StartTest.next(main, ProfileActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void theGuideShowsOnAFirstInstallUntilItsButton() {
		Main main = new StartTest().startWith(this);
		settings.setFirstInstall(true);
		StartTest.clickMenuItem(main, "People discovery");
		EventScreenTest.pause();
		GuideFragment guide = (GuideFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(guide.getDialog().isShowing());
		guide.getDialog().findViewById(R.id.guide2Btn).performClick();
		EventScreenTest.pause();
		assertFalse(settings.isFirstInstall());
		assertFalse(guide.isAdded());
	}

	ProfileActivity profile(String id, boolean canWrite) {
		signIn("token-anna");
		Intent intent = new Intent(settings, ProfileActivity.class).putExtra("id", id).putExtra("canwrite", canWrite);
		return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
	}

	@Test
	public void aProfileShowsDetailsPicturesWhatIsMutualAndNextParties() {
		ProfileActivity profile = profile("102", true);
		waitFor(() -> EventScreenTest.shown(profile, R.id.profileContentView));
		EventScreenTest.pause();
		assertTrue(EventScreenTest.shows(profile, "Csilla, 23"));
		assertEquals(2, ((ViewPager) profile.findViewById(R.id.userProfileImagePager)).getAdapter().getCount());
		assertTrue(EventScreenTest.shown(profile, R.id.indicator));
		assertTrue(EventScreenTest.shows(profile, "1 mutual friends"));
		assertEquals(1, ((TwoWayView) profile.findViewById(R.id.mutualFriendsListView)).getAdapter().getCount());
		assertTrue(EventScreenTest.shows(profile, "2 mutual interests"));
		assertTrue(EventScreenTest.shows(profile, "Friday Night Fever"));
		// no match with Csilla: no message button, and the bar still spans the window
		assertFalse(EventScreenTest.shown(profile, R.id.messageIconLayout));
		StartTest.assertTitleBetweenButtons(profile, 0);

		// a match with Eszter: the message button opens the conversation
		ProfileActivity match = profile("104", true);
		waitFor(() -> EventScreenTest.shown(match, R.id.profileContentView));
		EventScreenTest.pause();
		assertTrue(EventScreenTest.shown(match, R.id.messageIconLayout));
		match.findViewById(R.id.messageIconLayout).performClick();
		Intent chat = StartTest.next(match, ConversationFragmentActivity.class).getIntent();
		assertEquals("104", chat.getStringExtra("user_id"));
		assertFalse(chat.getBooleanExtra("blocked", true));

		// a match with Judit, who blocked Anna
		asUser("token-judit", "POST", "/likes", "user_id=100");
		asUser("token-anna", "POST", "/likes", "user_id=109");
		ProfileActivity blocked = profile("109", true);
		waitFor(() -> EventScreenTest.shown(blocked, R.id.profileContentView));
		EventScreenTest.pause();
		assertTrue(EventScreenTest.shown(blocked, R.id.messageIconLayout));
		blocked.findViewById(R.id.messageIconLayout).performClick();
		chat = StartTest.next(blocked, ConversationFragmentActivity.class).getIntent();
		assertTrue(chat.getBooleanExtra("blocked", false));
		assertEquals("This person blocked you.", chat.getStringExtra("block_text"));
	}

	@Test
	public void anUnknownPersonShowsTheInformationScreen() {
		ProfileActivity profile = profile("999", true);
		waitFor(() -> EventScreenTest.shown(profile, R.id.informationTitle));
		assertTrue(EventScreenTest.shows(profile, "Not found"));
		// its button carries a word, and leaves the profile
		assertTrue(EventScreenTest.shows(profile, "OK"));
		profile.findViewById(R.id.informationButton).performClick();
		assertTrue(profile.isFinishing());
	}
}
