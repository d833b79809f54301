/*
 * Runs the app's request tasks against the stub server that the base class starts for each test,
 * the way the screens call them. Each test signs in first, then hands a task a Listener activity
 * whose onTaskFinished collects the results, and waitFor idles the main looper until they arrive.
 * The two cache tests read a first answer from the server, overwrite the stored file under the
 * cache's "requests" directory, and check that the next result carries the overwritten content.
 */
package co.belmerel.belmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import co.belmerel.belmerel.model.request.cache.Cache;
import co.belmerel.belmerel.model.request.tasks.MyDetailsTask;
import co.belmerel.belmerel.model.request.tasks.RadiusTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveEventInfoTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveUserEventsTask;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

/** The app's request classes against the stub server, as the screens use them. */
public class RequestRoundTripTest extends ServerTestBase {

	@Test
	public void aParsedResultReachesTheListeningActivity() {
		// Runs the authentication task and waits for its answer, which is what stores the user id
		// and city asserted next.
		signIn("token-anna");
		assertEquals("100", settings.getFacebookUserId());
		assertEquals("Budapest", settings.getCity());
		Listener listener = listener();
		// With these arguments the answer holds two events and reports more to come.
		new RetrieveUserEventsTask(listener, 0, 2, null).execute();
		// Results reach the listener on the main looper, so waitFor has to keep idling it rather
		// than just sleep.
		waitFor(() -> !listener.results.isEmpty());
		RetrieveUserEventsTask.Result result = (RetrieveUserEventsTask.Result) listener.results.get(0);
		assertEquals(2, result.events.size());
		assertEquals("Friday Night Fever", result.events.get(0).getEventName());
		assertEquals("Instant", result.events.get(0).getName());
		assertTrue(result.more);
	}

	@Test
	public void aRefusedTokenSignsOut() {
		signIn("token-anna");
		// The server does not accept this token, so the details request is refused, and the test
		// expects the stored token to be cleared.
		settings.setToken("not-the-hash");
		Listener listener = listener();
		new MyDetailsTask(listener).execute();
		waitFor(() -> !listener.results.isEmpty());
		assertNull(settings.getToken());
	}

	@Test
	public void withoutNetworkTheTaskIsCancelledAndNobodyHears() throws Exception {
		signIn("token-anna");
		ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the listener never hears anything, so the wait below goes by the
		// task's status instead of the listener's results.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Listener listener = listener();
		RetrieveUserEventsTask task = new RetrieveUserEventsTask(listener, 0, 2, null);
		task.execute();
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(task.isCancelled());
		assertTrue(listener.results.isEmpty());
	}

	@Test
	public void aCacheableGetComesBackFromTheCache() throws Exception {
		signIn("token-anna");
		Listener listener = listener();
		// The first fetch goes to the server and, since this path is cacheable, its answer is
		// written to a cache entry.
		new RetrieveEventInfoTask(listener, "1").execute();
		waitFor(() -> listener.results.size() == 1);
		assertEquals("Friday Night Fever", ((RetrieveEventInfoTask.Result) listener.results.get(0)).eventInfo.getEventName());

		// the stored answer, not the server's, is what the next request reads
		Map<String, String> params = new HashMap<String, String>();
		params.put("event_id", "1");
		// The entry name must be built exactly as the task builds it, from the path with the
		// method appended and the same parameters; otherwise the file is not found.
		File entry = new File(new File(settings.getCacheDir(), "requests"), Cache.createCacheEntryName("/events/1GET", params));
		assertTrue(entry.exists());
		FileWriter writer = new FileWriter(entry);
		// A different event name makes it visible whether the next result was read from this file.
		writer.write("{\"id\":\"1\",\"eventName\":\"From the cache\"}");
		writer.close();
		new RetrieveEventInfoTask(listener, "1").execute();
		waitFor(() -> listener.results.size() == 2);
		assertEquals("From the cache", ((RetrieveEventInfoTask.Result) listener.results.get(1)).eventInfo.getEventName());
		// Each request hands over its own result object.
		assertFalse(listener.results.get(1) == listener.results.get(0));
	}

	@Test
	public void anAnswersNullEntriesAreSkipped() throws Exception {
		signIn("token-anna");
		Listener listener = listener();
		new RadiusTask(listener).execute();
		waitFor(() -> listener.results.size() == 1);
		// The server's own answer has four radiuses.
		assertEquals(4, ((RadiusTask.Result) listener.results.get(0)).radiuses.size());
		// the stored answer, read next, holds a null entry
		File entry = new File(new File(settings.getCacheDir(), "requests"), Cache.createCacheEntryName("/radiusGET", new HashMap<String, String>()));
		FileWriter writer = new FileWriter(entry);
		// Two entries, one of them null; a result of size one shows the null was dropped while
		// parsing.
		writer.write("{\"radius\":[null,{\"id\":\"10\",\"name\":\"10 km\"}]}");
		writer.close();
		new RadiusTask(listener).execute();
		waitFor(() -> listener.results.size() == 2);
		assertEquals(1, ((RadiusTask.Result) listener.results.get(1)).radiuses.size());
	}
}
