/*
 * Drives the main screen's menu through the stub server and checks each change twice: on the
 * screen, and in what the server holds, read back through asUser as the seeded user. The settings
 * test changes the gender, the checkboxes and the auto-reply; the photo test picks a photo from an
 * album, crops it, uploads it and deletes another picture. A new user must choose five favourite
 * places before going on, and the places search also carries the switch to the test server. The
 * city test saves a new city and reloads the events. Native graphics mode lets the cropped file be
 * decoded and measured.
 */
package co.belmerel.belmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import co.belmerel.belmerel.activities.ChooseCityFragmentActivity;
import co.belmerel.belmerel.activities.FacebookAlbumActivity;
import co.belmerel.belmerel.activities.FacebookPhotosActivity;
import co.belmerel.belmerel.activities.SplashActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and photos, favourite places and the choice of city, from the main screen's menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends ServerTestBase {

	/**
	 * Opens the settings through the menu and waits until their container is shown.
	 */
	Main settingsScreen() {
		Main main = new StartTest().startWith(this);
		StartTest.clickMenuItem(main, "Settings");
		waitFor(() -> EventScreenTest.shown(main, R.id.settingsContentContainer));
		return main;
	}

	String details() {
		// Reads the user's details as the server holds them, which shows what the app actually
		// sent.
		return asUser("token-anna", "GET", "/me", "");
	}

	@Test
	public void settingsShowTheDetailsAndSendEachChange() throws Exception {
		Main main = settingsScreen();
		assertTrue(EventScreenTest.shows(main, "Anna"));
		assertTrue(main.findViewById(R.id.femaleCheckBtn).isSelected());
		assertTrue(((CompoundButton) main.findViewById(R.id.enabledMale)).isChecked());
		// applying the loaded values sent nothing
		assertTrue(details().contains("\"gender\":\"2\"") && details().contains("\"male\":\"true\"") && details().contains("\"autoReply\":0"));
		// Each of these three changes is sent on its own; the pause gives them time to arrive
		// before the details are read back.
		main.findViewById(R.id.maleCheckBtn).performClick();
		((CompoundButton) main.findViewById(R.id.enabledFemale)).setChecked(true);
		((Spinner) main.findViewById(R.id.autoReplyBtn)).setSelection(2);
		EventScreenTest.pause();
		String details = details();
		// Selection index 2 on the spinner arrives as an autoReply of 2.
		assertTrue(details, details.contains("\"gender\":\"1\"") && details.contains("\"female\":\"true\"") && details.contains("\"autoReply\":2"));
	}

	@Test
	public void aPhotoFromAnAlbumIsCroppedAndUploadedAndAPictureDeleted() throws Exception {
		Main main = settingsScreen();
		TwoWayView pictures = (TwoWayView) main.findViewById(R.id.twoWayList);
		waitFor(() -> pictures.getChildCount() == 3);
		// Anna's second and third pictures, and an empty slot for the fourth order
		pictures.getChildAt(2).findViewById(R.id.profileImage).performClick();
		// Tapping the empty third slot opens the album screen with order 4, the slot after the two
		// existing pictures.
		FacebookAlbumActivity albums = StartTest.next(main, FacebookAlbumActivity.class);
		assertEquals(4, albums.getIntent().getIntExtra("order", 0));
		StartTest.assertTitleBetweenButtons(albums, 0);
		ListView albumList = (ListView) albums.findViewById(R.id.fbAlbumList);
		// The seeded account has two albums, and the first one's grid shows four photos.
		waitFor(() -> albumList.getAdapter() != null && albumList.getChildCount() == 2);
		albumList.getChildAt(0).findViewById(R.id.fbAlbumName).performClick();
		FacebookPhotosActivity photos = StartTest.next(albums, FacebookPhotosActivity.class);
		GridView grid = (GridView) photos.findViewById(R.id.albumsGrid);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
		// Picking the second photo starts the crop and finishes the photo screen.
		shadowOf(grid).performItemClick(1);
		waitFor(() -> photos.isFinishing());
		// the crop's answer goes on to the album screen as it is then, which asked for the photos
		Intent crop = shadowOf(photos).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		// With FORWARD_RESULT set, the crop's result bypasses the finished photo screen and goes
		// on to the album screen that started it.
		assertTrue((crop.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		// Building the crop activity from that intent runs the crop, which ends with RESULT_OK and
		// an image path.
		Activity cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
		Intent cropped = shadowOf(cropImage).getResultIntent();
		android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(cropped.getStringExtra("image-path"));
		// The saved crop is square, 600 by 600 pixels.
		assertEquals(600, saved.getWidth());
		assertEquals(600, saved.getHeight());
		// The test hands the crop's result to the album screen itself, which then uploads the
		// picture and finishes.
		shadowOf(albums).receiveResult(photos.getIntent(), Activity.RESULT_OK, cropped);
		assertTrue(albums.isFinishing());
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(albums);
		// Once destroyed, the album screen is no longer held by settings.
		assertEquals(null, settings.getFacebookAlbumActivity());
		// The upload reaches the server in order 4.
		waitFor(() -> details().contains("\"order\":\"4\""));
		// the new picture in its slot, and an empty slot after it
		waitFor(() -> pictures.getAdapter().getCount() == 4
				&& ((co.belmerel.belmerel.model.data.Pictures) pictures.getAdapter().getItem(2)).getUrl().contains("upload-"));

		// deleting the second picture
		pictures.getChildAt(0).findViewById(R.id.imageDelete).performClick();
		EventScreenTest.pause();
		// the pictures after it move down an order, so that the empty slot is the fourth again
		waitFor(() -> details().matches(".*\"order\":\"3\",\"url\":\"[^\"]*upload-.*") && !details().contains("\"order\":\"4\""));
		// Three items again: two pictures and the empty slot.
		waitFor(() -> pictures.getAdapter().getCount() == 3
				&& ((co.belmerel.belmerel.model.data.Pictures) pictures.getAdapter().getItem(1)).getUrl().contains("upload-"));
	}

	/** Hanna, who has no favourite places yet, signs in. */
	Main newUser() {
		// The stub server signs in whichever account this token belongs to.
		System.setProperty("facebook.accessToken", "token-hanna");
		settings.setFirstInstall(false);
		// A user without favourite places lands on the places list, with six places shown.
		Main main = StartTest.tapSignIn(Robolectric.buildActivity(SplashActivity.class).setup().get());
		ListView places = (ListView) main.findViewById(R.id.placesList);
		waitFor(() -> places.getAdapter() != null && places.getChildCount() == 6);
		return main;
	}

	@Test
	public void theBarsNextStaysOnTheNewUsersPlacesScreenOnly() {
		Main main = newUser();
		StartTest.clickMenuItem(main, "People discovery");
		EventScreenTest.pause();
		// The bar's next button must stay hidden on other screens, including the places screen
		// when it is opened from the menu.
		assertFalse(main.barLayout.findViewById(R.id.actionBtn).isShown());
		StartTest.clickMenuItem(main, "Favourite places");
		EventScreenTest.pause();
		assertFalse(main.barLayout.findViewById(R.id.actionBtn).isShown());
	}

	@Test
	public void aNewUserChoosesFavouritePlacesFirst() throws Exception {
		Main main = newUser();
		ListView places = (ListView) main.findViewById(R.id.placesList);
		View next = main.barLayout.findViewById(R.id.actionBtn);
		// Next is shown but disabled until five places are chosen.
		assertTrue(next.isShown());
		assertFalse(next.isEnabled());
		for (int i = 0; i < 5; i++) {
			places.getChildAt(i).performClick();
		}
		assertTrue(next.isEnabled());
		// Each tap is sent to the server as that place's favourite flag, which the places list
		// read back as this user confirms.
		EventScreenTest.pause();
		assertTrue(asUser("token-hanna", "GET", "/places", "").contains("\"id\":\"5\",\"name\":\"A38\",\"picture\":\"" + server.baseUrl() + "/pictures/place-5.png\",\"favorite\":true"));
		// Tapping the fifth place again leaves four chosen, so next is disabled once more; the
		// sixth place then brings the count back to five.
		places.getChildAt(4).performClick();
		assertFalse(next.isEnabled());
		EventScreenTest.pause();
		assertTrue(asUser("token-hanna", "GET", "/places", "").contains("\"name\":\"A38\",\"picture\":\"" + server.baseUrl() + "/pictures/place-5.png\",\"favorite\":false"));
		places.getChildAt(5).performClick();
		// typing filters the list
		EditText search = (EditText) main.findViewById(R.id.searchField);
		search.setText("kert");
		EventScreenTest.pause();
		// "kert" leaves two places in the list.
		assertEquals(2, places.getAdapter().getCount());
		// the test server's term switches the server in a debuggable build only, and back
		search.setText("BelmeRel123##");
		// Without the debuggable flag the term changes nothing, and the port stays 8089.
		assertEquals(8089, settings.serverPort());
		settings.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
		search.setText("BelmeRel123##");
		assertEquals(8090, settings.serverPort());
		assertEquals("Changed to test server", ShadowToast.getTextOfLatestToast());
		// Any other term moves back to port 8089.
		search.setText("eles");
		assertEquals(8089, settings.serverPort());

		// With five places chosen, next leads on to the screen holding the events list.
		next.performClick();
		waitFor(() -> EventScreenTest.shown(main, R.id.twoWayList));
	}

	@Test
	public void theChosenCityIsSavedAndShownInTheMenu() throws Exception {
		Main main = new StartTest().startWith(this);
		// The menu item carries the current city's name and opens the city chooser, which starts
		// with a dialog.
		StartTest.clickMenuItem(main, "Budapest");
		ChooseCityFragmentActivity city = StartTest.next(main, ChooseCityFragmentActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The second entry in the first list is chosen; the next dialog offers two entries and
		// takes the first, which gives Austria and Vienna.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
		EventScreenTest.pause();
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 2);
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		EventScreenTest.pause();
		assertTrue(EventScreenTest.shows(city, "Austria") && EventScreenTest.shows(city, "Vienna"));
		city.findViewById(R.id.radiusView).performClick();
		// The third radius in the radius dialog.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
		EventScreenTest.pause();
		city.findViewById(R.id.saveCityBtn).performClick();
		waitFor(city::isFinishing);
		assertEquals("Vienna", settings.getCity());
		// Saving the city leaves the user's name unchanged on the server.
		assertTrue(details().contains("\"name\":\"Anna\""));
		// Pausing and resuming the main screen makes it reload its events for the city now saved.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		// the events are those of the new city
		waitFor(() -> StartTest.shownTexts(main.findViewById(R.id.twoWayList)).contains("Vienna Electronic"));
		// The new city has exactly one event.
		assertEquals(1, ((TwoWayView) main.findViewById(R.id.twoWayList)).getAdapter().getCount());
		main.barLayout.findViewById(R.id.menuBtn).performClick();
		EventScreenTest.pause();
		assertTrue(StartTest.shownTexts(main.findViewById(R.id.left_sliding_menu_frame)).contains("Vienna"));
		// The server now marks Austria as the selected country.
		assertTrue(asUser("token-anna", "GET", "/countries", "").contains("{\"iso\":\"AT\",\"name\":\"Austria\",\"selected\":true}"));
	}
}
