/*
 * Stand-in for the Facebook SDK 3 Session (a sign-in service that can't be had here).
 * Opening a session yields the access token of the stand-in's setting, the system property
 * "facebook.accessToken", so a run or a test picks which seeded user of the stub server signs in.
 * Graph requests go to "facebook.graphUrl", the stub server's graph paths.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {

	private static Session activeSession;

	private final String accessToken;
	private final List<String> permissions = new ArrayList<String>();

	private Session(String accessToken) {
		this.accessToken = accessToken;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/** Opens the active session with the configured token; null when none is configured. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI) {
		String token = System.getProperty("facebook.accessToken");
		activeSession = token == null ? null : new Session(token);
		return activeSession;
	}

	/** Signs out: the active session is gone until it is opened again. */
	public void closeAndClearTokenInformation() {
		if (activeSession == this) {
			activeSession = null;
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	static String getGraphUrl() {
		return System.getProperty("facebook.graphUrl", "http://localhost:8089/graph");
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
	}

	/** The login dialog's answer: the stand-in has no dialog and grants at once, so it only tells whether the answer was OK. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return resultCode == Activity.RESULT_OK;
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}
}
