package co.belmerel.belmerel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import co.belmerel.belmerel.model.request.tasks.RequestTask;
import co.belmerel.belmerel.model.request.tasks.UserAuthenticationTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Starts the stub API server in-process for each test, with fresh seed data, and waits for the
 * app's background requests the way the main looper sees them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected ApiServer server;
	protected Settings settings;

	@Before
	public void startServer() throws Exception {
		server = new ApiServer("src/main/assets/routes.properties", "stubs/server/seed.txt");
		server.start();
		settings = (Settings) RuntimeEnvironment.getApplication();
		System.setProperty("facebook.graphUrl", server.baseUrl() + "/graph");
		System.setProperty("facebook.accessToken", "token-anna");
	}

	@After
	public void stopServer() {
		// Requests still on their way are answered by this test's server and handed over in this
		// test, not in the next one, whose looper would get an answer from a stopped server.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	/** Runs the main looper until the condition holds, as the answers of background requests arrive. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out");
	}

	/** An activity that keeps the results its requests hand it. */
	public static class Listener extends Activity implements RequestTask.RequestTaskListener {
		public final List<Object> results = new ArrayList<Object>();

		@Override
		public void onTaskStarted(RequestTask.TaskId id) {
		}

		@Override
		public void onTaskFinished(RequestTask.TaskId id, Object result) {
			results.add(result);
		}
	}

	protected static Listener listener() {
		return Robolectric.buildActivity(Listener.class).setup().get();
	}

	/** What another seeded user does through the API: signs in with the token, then sends the request. */
	protected String asUser(String accessToken, String method, String path, String form) {
		try {
			String auth = call("POST", "/auth", "accessToken=" + accessToken, null);
			String uid = auth.replaceAll(".*\"uid\":\"([^\"]*)\".*", "$1");
			String hash = auth.replaceAll(".*\"hash\":\"([^\"]*)\".*", "$1");
			return call(method, path, form, uid + ":" + hash);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private String call(String method, String path, String form, String token) throws java.io.IOException {
		boolean get = method.equals("GET");
		HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path + (get ? "?" + form : "")).openConnection();
		connection.setRequestMethod(method);
		if (token != null) {
			connection.setRequestProperty("Token", token);
		}
		if (!get) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.getBytes("UTF-8"));
		}
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Signs the seeded user with this Facebook token in, as the splash screen does. */
	protected void signIn(String accessToken) {
		Listener listener = listener();
		new UserAuthenticationTask(listener, accessToken).execute();
		waitFor(() -> !listener.results.isEmpty());
	}
}
