/*
 * Stand-in for the Facebook SDK 3 Request: a Graph GET sent to the stub server's graph path on a
 * background thread, its answer handed to the callback on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;

	/**
	 * Parameters and HTTP method are ignored; unlike the SDK, every request is a plain GET.
	 */
	public Request(Session session, String graphPath, Bundle parameters, String httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public void executeAsync() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response response = new Response(fetch());
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}).start();
	}

	private JSONObject fetch() {
		if (session == null) {
			return null;
		}
		try {
			URL url = new URL(Session.getGraphUrl() + "/" + graphPath + "?access_token="
					+ URLEncoder.encode(session.getAccessToken(), "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Failures give a null graph object, with no SDK error recorded.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
