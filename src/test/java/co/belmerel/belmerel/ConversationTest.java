/*
 * Tests the conversations menu, the main screen's notification badge, one conversation's loading,
 * polling, sending and paging, and blocking and reporting, against the stub server that
 * ServerTestBase provides. Server state is changed between app steps through asUser, acting as
 * other seeded users, and idling the main looper moves the pollers' delayed work forward.
 * openConversation and menuRows are the shared path into a conversation: each waits on the
 * adapter's count before returning, so assertions only run once the rows or messages have arrived.
 * conversationRequests counts log lines to check how often the list was refreshed.
 */
package co.belmerel.belmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.belmerel.belmerel.activities.ConversationFragmentActivity;
import co.belmerel.belmerel.activities.ProfileActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The conversations menu, the notification badge, a conversation, blocking and reporting. */
public class ConversationTest extends ServerTestBase {

	/**
	 * Set by each test that starts the main screen; openConversation overwrites it on every call.
	 */
	Main main;

	/** From the main screen, opens the conversations menu and the conversation in its first row. */
	ConversationFragmentActivity openConversation() {
		main = new StartTest().startWith(this);
		main.barLayout.findViewById(R.id.messageBtnContainer).performClick();
		ListView rows = menuRows(main);
		// Position 1 is the row that opens user 104's conversation, as the menu test checks
		// through the intent's user_id extra.
		shadowOf(rows).performItemClick(1);
		ConversationFragmentActivity conversation = StartTest.next(main, ConversationFragmentActivity.class);
		// Waiting for more than one message, not just an adapter, keeps tests from counting a list
		// that is still empty.
		waitFor(() -> messages(conversation).getAdapter() != null && messages(conversation).getAdapter().getCount() > 1);
		return conversation;
	}

	/** The rows of the conversations menu on this screen, once it lists the user's two conversations. */
	static ListView menuRows(Activity screen) {
		ListView rows = (ListView) screen.findViewById(R.id.right_sliding_menu_frame).findViewById(android.R.id.list);
		// Exactly two rows, the seeded conversations; a screen listing three, as later in the menu
		// test, would not pass this wait, so that test waits on its own count instead.
		waitFor(() -> rows.isShown() && rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		return rows;
	}

	static ListView messages(ConversationFragmentActivity conversation) {
		return (ListView) conversation.findViewById(R.id.conversationList);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theConversationsBarKeepsItsTitleBesideItsButtons() {
		StartTest.assertTitleBetweenButtons(openConversation(), R.id.reportBtn);
	}

	@Test
	public void theMenuListsTheConversationsAndTheBadgeCountsWhatIsNew() throws Exception {
		main = new StartTest().startWith(this);
		TextView badge = (TextView) main.barLayout.findViewById(R.id.notificationText);
		// The badge must read 2 before the menu opens; opening it hides the badge, which the next
		// assertion checks.
		waitFor(() -> badge.isShown() && badge.getText().toString().equals("2"));
		main.barLayout.findViewById(R.id.messageBtnContainer).performClick();
		assertFalse(badge.isShown());
		ListView rows = menuRows(main);
		assertTrue(StartTest.shownTexts(rows).contains("Eszter"));
		assertTrue(StartTest.shownTexts(rows).contains("Szuper, a hajón találkozunk!"));
		// seen: nothing new until Eszter writes again, which the poller finds, also after an
		// event screen had the badge
		EventScreenTest.pause();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		EventScreenTest.openEvent(main, 0).onCustomBackPressed(null);
		instrumentation.callActivityOnResume(main);
		asUser("token-eszter", "POST", "/conversations/100", "message=Hol vagy?");
		// Advancing the main looper's clock by 31 seconds brings delayed poller work due; the
		// badge then counts only Eszter's one new message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitFor(() -> badge.isShown() && badge.getText().toString().equals("1"));
		shadowOf(rows).performItemClick(1);
		ConversationFragmentActivity conversation = StartTest.next(main, ConversationFragmentActivity.class);
		assertEquals("104", conversation.getIntent().getStringExtra("user_id"));
		// coming back to the main screen refreshes the list, once; Ferenc, who has no picture,
		// wrote meanwhile, and his row, Eszter's before, drops her picture
		String picture = asUser("token-ferenc", "GET", "/me", "").replaceAll(".*\"pictures\":\\[\\{\"id\":\"([^\"]*)\".*", "$1");
		asUser("token-ferenc", "DELETE", "/pictures", "id=" + picture);
		asUser("token-ferenc", "POST", "/conversations/100", "message=Szia Anna!");
		conversation.onCustomBackPressed(null);
		// The baseline is taken after leaving the conversation, so the two pause and resume pairs
		// below must together add exactly one /conversations request.
		long before = conversationRequests();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		waitFor(() -> conversationRequests() == before + 1);
		// Ferenc's message adds a third conversation, so the list grows from two rows to three.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		EventScreenTest.pause();
		assertEquals("[Ferenc, Szia Anna!]", StartTest.shownTexts(rows.getChildAt(1)).toString());
		ImageView icon = (ImageView) rows.getChildAt(1).findViewById(R.id.row_icon);
		assertEquals(R.drawable.placeholder, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Exact equality keeps lines such as url: /conversations/104 out of the count.
	 */
	static long conversationRequests() {
		return ShadowLog.getLogsForTag("Belmerel").stream().filter(log -> log.msg.equals("url: /conversations")).count();
	}

	@Test
	public void aConversationLoadsPollsSendsAndPagesOlderMessages() throws Exception {
		for (int i = 1; i <= 21; i++) {
			asUser("token-eszter", "POST", "/conversations/100", "message=Message " + i);
		}
		ConversationFragmentActivity conversation = openConversation();
		ListView list = messages(conversation);
		// the newest twenty
		assertEquals(21, list.getAdapter().getCount());
		EditText field = (EditText) conversation.findViewById(R.id.messageField);
		// A message of only spaces is not added: the count stays at 21.
		field.setText("   ");
		conversation.findViewById(R.id.sendMessageView).performClick();
		assertEquals(21, list.getAdapter().getCount());
		field.setText("Itt vagyok!");
		conversation.findViewById(R.id.sendMessageView).performClick();
		assertEquals(22, list.getAdapter().getCount());
		EventScreenTest.pause();
		assertTrue(asUser("token-eszter", "GET", "/conversations/100", "").contains("Itt vagyok!"));

		// then the older ones on request
		list.setSelection(0);
		EventScreenTest.pause();
		TextView more = (TextView) conversation.findViewById(R.id.loadMoreWarningText);
		waitFor(more::isShown);
		more.performClick();
		// Tapping the load-more text adds older messages, taking the list from 22 to 26.
		waitFor(() -> list.getAdapter().getCount() == 26);
		list.setSelection(0);
		EventScreenTest.pause();
		assertTrue(StartTest.shownTexts(list).contains("Szia! Ott leszel a hajón?"));
		// two days old, it shows the weekday it was written on
		String weekday = new java.text.SimpleDateFormat("EEEE").format(new java.util.Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
		assertTrue(StartTest.shownTexts(list).stream().anyMatch(text -> text.startsWith(weekday + " ")));

		// a pause stops the poller and the resume starts it again, one loop of it
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(conversation);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(conversation);
		EventScreenTest.pause();
		// The baseline is read after the resume; five seconds of idling must add exactly one poll,
		// so the paused loop no longer runs beside the new one.
		long polls = ReminderTest.requests("/conversations/104");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		EventScreenTest.pause();
		assertEquals(polls + 1, ReminderTest.requests("/conversations/104"));
		// what Eszter writes comes in with the poller, once
		asUser("token-eszter", "POST", "/conversations/100", "message=Latlak!");
		// The first six seconds let the poller fetch Latlak!, taking the count to 27; the second
		// six check that another poll does not add it twice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitFor(() -> list.getAdapter().getCount() == 27);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		EventScreenTest.pause();
		assertEquals(27, list.getAdapter().getCount());
		// all read: nothing is new for Anna
		assertTrue(asUser("token-anna", "GET", "/notifications", "").contains("\"notification\":0"));
	}

	@Test
	public void blockingStopsTheConversationAndReportingNeedsAText() throws Exception {
		ConversationFragmentActivity conversation = openConversation();
		TextView block = (TextView) conversation.findViewById(R.id.blockButton);
		block.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> block.getText().toString().equals("Unblock"));
		assertFalse(conversation.findViewById(R.id.sendMessageView).isEnabled());
		// While blocked, the server answers Eszter's message with an error.
		assertTrue(asUser("token-eszter", "POST", "/conversations/100", "message=Hello").contains("error"));
		block.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> block.getText().toString().equals("Block"));
		assertTrue(conversation.findViewById(R.id.sendMessageView).isEnabled());

		// reportUser is called directly with a null view, as the report button's handler.
		conversation.reportUser(null);
		AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming with an empty text sends nothing and shows a toast; a fresh dialog is then
		// opened for the real report.
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("write something", ShadowToast.getTextOfLatestToast());
		conversation.reportUser(null);
		report = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) report.findViewById(R.id.reportText)).setText("Rude messages");
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		EventScreenTest.pause();
		// The report is checked through the logged request URL, not through the server's state.
		assertTrue(ShadowLog.getLogsForTag("Belmerel").stream().anyMatch(log -> log.msg.equals("url: /reports")));

		// The profile button in the action bar's custom view opens the other person's profile,
		// user 104.
		conversation.getSupportActionBar().getCustomView().findViewById(R.id.profileActionBtn).performClick();
		assertEquals("104", StartTest.next(conversation, ProfileActivity.class).getIntent().getStringExtra("id"));
	}
}
