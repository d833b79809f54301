/*
 * Checks, without a server, the rules that every request depends on. For each TaskId it builds the
 * matching route name by swapping "Task" for "Path" and expects CustomHttpPath to give an HTTP
 * method and a URL with every ":" placeholder filled from the parameters or the signed-in user. It
 * then exercises FileSystemCache directly: keys that do not depend on parameter order, store and
 * load, and the two ways an entry expires.
 */
package co.belmerel.belmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.belmerel.belmerel.model.request.CustomHttpPath;
import co.belmerel.belmerel.model.request.cache.Cache;
import co.belmerel.belmerel.model.request.cache.FileSystemCache;
import co.belmerel.belmerel.model.request.tasks.RequestTask.TaskId;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** The rules every request rests on: its route in the shipped route file, and the response cache. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

	@Test
	public void everyTaskResolvesToAMethodAndAFilledPath() {
		Settings settings = (Settings) RuntimeEnvironment.getApplication();
		// This user id fills ":id" in any route where no "id" parameter is passed.
		settings.setFacebookUserId("100");
		// Only these three parameters are given, so every route's placeholders have to be among
		// them or ":id" for the check below to pass.
		List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("event_id", "7"),
				new BasicNameValuePair("user_id", "101"), new BasicNameValuePair("country", "HU"));
		for (TaskId id : TaskId.values()) {
			CustomHttpPath path = new CustomHttpPath(settings, id.name().replace("Task", "Path"), params);
			assertTrue(id + " " + path.getMethod(), Arrays.asList("GET", "POST", "PUT", "DELETE").contains(path.getMethod()));
			// A remaining ":" would mean a placeholder was left unfilled.
			assertTrue(id + " " + path.getUrl(), path.getUrl().startsWith("/") && !path.getUrl().contains(":"));
		}
		assertEquals("/events/7/attendees", new CustomHttpPath(settings, "RetrieveEventAttendeesPath", params).getUrl());
		assertEquals("/users/101/friends", new CustomHttpPath(settings, "MutualFriendsPath", params).getUrl());
		// ":id" is the signed-in user's unless an "id" parameter is sent
		assertEquals("/users/100/parties", new CustomHttpPath(settings, "RetrieveUserNextPartyPath", params).getUrl());
		assertEquals("/users/105/parties", new CustomHttpPath(settings, "RetrieveUserNextPartyPath",
				Arrays.<NameValuePair>asList(new BasicNameValuePair("id", "105"))).getUrl());
		assertTrue(new CustomHttpPath(settings, "RetrieveEventInfoPath", params).isCacheable());
		assertFalse(new CustomHttpPath(settings, "RetrieveUserEventsPath", params).isCacheable());
	}

	@Test
	public void theCacheGivesBackWhatItStoredUntilItExpires() throws Exception {
		FileSystemCache cache = new FileSystemCache(RuntimeEnvironment.getApplication());
		Map<String, String> params = new HashMap<String, String>();
		params.put("event_id", "1");
		params.put("from", "0");
		// The key is built from the path with the method appended, plus the parameter map.
		String key = Cache.createCacheEntryName("/events/1GET", params);
		Map<String, String> reordered = new HashMap<String, String>();
		reordered.put("from", "0");
		reordered.put("event_id", "1");
		// Inserting the same pairs in another order must give the same key, or a repeated request
		// could miss its entry.
		assertEquals(key, Cache.createCacheEntryName("/events/1GET", reordered));

		assertFalse(cache.contains(key));
		// The last argument is the Last-Modified value kept with the entry; isExpired compares a
		// later value against it, so 1000 stays fresh and 2000 expires.
		cache.store(key, new ByteArrayInputStream("{\"id\":\"1\"}".getBytes("UTF-8")), 1000L);
		assertTrue(cache.contains(key));
		InputStream in = cache.load(key);
		// The "\A" delimiter makes Scanner read the whole stream as one token.
		assertEquals("{\"id\":\"1\"}", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		assertFalse(cache.isExpired(key, 1000L));
		// a newer Last-Modified expires the entry
		assertTrue(cache.isExpired(key, 2000L));
		// so does its age, past ten minutes
		File entry = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "requests"), key);
		// Setting the file's timestamp eleven minutes back goes past the ten-minute limit, so the
		// entry expires even with the same Last-Modified of 1000.
		entry.setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
		assertTrue(cache.isExpired(key, 1000L));
	}
}
