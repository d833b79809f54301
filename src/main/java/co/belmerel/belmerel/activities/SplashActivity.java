package co.belmerel.belmerel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import co.belmerel.belmerel.Main;
import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.request.tasks.RequestTask;
import co.belmerel.belmerel.model.request.tasks.RequestTask.TaskId;
import co.belmerel.belmerel.model.request.tasks.UserAuthenticationTask;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.Session;

/**
 * The launcher. A first install goes through onboarding; otherwise the user signs in with
 * Facebook and the API server, by himself while still signed in, else with the sign-in button,
 * and the main screen opens. A failed sign-in leaves the sign-in
 * button on the screen.
 */
public class SplashActivity extends SherlockActivity implements RequestTask.RequestTaskListener {

	private Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.splash_layout);
		settings = (Settings) getApplicationContext();
		if (settings.isFirstInstall()) {
			startActivity(new Intent(this, OnboardingActivity.class));
			finish();
		} else if (settings.getToken() != null && !settings.getToken().isEmpty()) {
			onSignInClick(null);
		}
	}

	public void onSignInClick(View view) {
		findViewById(R.id.signInBtn).setVisibility(View.GONE);
		Session session = Session.openActiveSession(this, true);
		if (session == null || !settings.isHasNetworkConnection()) {
			onTaskFinished(TaskId.UserAuthenticationTask, null);
		} else {
			new UserAuthenticationTask(this, session.getAccessToken()).execute();
		}
	}

	@Override
	public void onTaskStarted(TaskId id) {
	}

	@Override
	public void onTaskFinished(TaskId id, Object result) {
		UserAuthenticationTask.Result auth = (UserAuthenticationTask.Result) result;
		if (auth == null || !auth.error.isEmpty()) {
			findViewById(R.id.signInBtn).setVisibility(View.VISIBLE);
			return;
		}
		Intent intent = new Intent(this, Main.class);
		intent.putExtra("new", auth.isNew);
		startActivity(intent);
		finish();
	}
}
