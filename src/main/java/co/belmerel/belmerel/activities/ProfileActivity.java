/*
 * Shows another user's profile. It hides the content behind a progress bar until data arrives, and
 * an intent flag decides whether the message icon may appear. A UserProfileFragment holding the
 * user id fills the content area. As a RequestTask listener, results are dispatched by task id.
 * Missing user details swap in an InformationFragment. Otherwise name and block state are stored,
 * and each result feeds the matching part of the fragment. The mutual-interests result reveals the
 * content. The stored name and block state later go into the intent that opens a conversation.
 */
package co.belmerel.belmerel.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.fragments.InformationFragment;
import co.belmerel.belmerel.fragments.ProfileFragment;
import co.belmerel.belmerel.fragments.UserProfileFragment;
import co.belmerel.belmerel.model.request.tasks.MutualFriendsTask;
import co.belmerel.belmerel.model.request.tasks.MutualInterestsTask;
import co.belmerel.belmerel.model.request.tasks.RequestTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveUserNextPartyTask;
import co.belmerel.belmerel.model.request.tasks.UserDetailsTask;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

public class ProfileActivity extends SherlockFragmentActivity implements RequestTask.RequestTaskListener {

	private Settings settings;
	private ActionBar actionBar;
	private ViewGroup barLayout;
	private String userId, userName;
	private boolean canwrite;
	/**
	 * Block state from the user details: 0 means not blocked, any other value indexes
	 * R.array.block_array.
	 */
	private int blocked;
	
	private ProgressBar progressBar;
	private LinearLayout profileContentView;
	private RelativeLayout messageIconLayout;
	private ImageView messageBtn;
	
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private ProfileFragment profileFragment;
	private InformationFragment infoFragment;
	private UserProfileFragment userProfileFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = (Settings) getApplicationContext();
		barLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.actionbar_layout_profile, null);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setLogo(null);
        View homeIcon = findViewById(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.id.home : R.id.abs__home);
        ((View) homeIcon.getParent()).setVisibility(View.GONE);
        homeIcon.setVisibility(View.GONE);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(barLayout);
        
        setContentView(R.layout.profile_activity_layout);
        
        Intent intent = getIntent();
        userId = intent.getStringExtra("id");
        // With no "canwrite" extra, writing is allowed.
        canwrite = intent.getBooleanExtra("canwrite", true);
        
        manager = getSupportFragmentManager();
		
		initializeComponents();
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
    }
	
	private void initializeComponents() {
		profileContentView = (LinearLayout) findViewById(R.id.profileContentView);
		
		progressBar = (ProgressBar)findViewById(R.id.profileProgBar);
		progressBar.setVisibility(View.VISIBLE);
		
		profileContentView.setVisibility(View.GONE);
		
		messageIconLayout = (RelativeLayout) barLayout.findViewById(R.id.messageIconLayout);
		
		if (!canwrite) {
			// INVISIBLE keeps the icon's space in the bar, unlike the GONE used in setToCanWrite.
			messageIconLayout.setVisibility(View.INVISIBLE);
		} else {
			messageIconLayout.setVisibility(View.VISIBLE);
		}
				
		transaction = manager.beginTransaction();
		userProfileFragment = new UserProfileFragment();
		userProfileFragment.setActivity(this);
		Bundle bundle = new Bundle();
		bundle.putString("id", userId);
		userProfileFragment.setArguments(bundle);
		transaction = manager.beginTransaction();
		transaction.replace(R.id.profileContentView, userProfileFragment);
		transaction.commit();
	}
	
	/**
	 * Shows the icon on a profile open for writing with a match; otherwise GONE removes it.
	 */
	public void setToCanWrite(boolean v) {
		// A false "canwrite" extra wins: v cannot bring the icon back.
		if (canwrite && v) {
			messageIconLayout.setVisibility(View.VISIBLE);
		} else {
			messageIconLayout.setVisibility(View.GONE);
		}
	}
	
	/** The information screen's button: OK leaves a profile that can't be shown. */
	public void onInfoButtonClick(View view) {
		finish();
	}

	@Override
	public void onTaskStarted(RequestTask.TaskId id) {
		if (id.equals(RequestTask.TaskId.UserDetailsTask)) {
		}
	}

	@Override
	public void onTaskFinished(RequestTask.TaskId id, Object resultObject) {
		if (id.equals(RequestTask.TaskId.UserDetailsTask)) {
			UserDetailsTask.Result result = (UserDetailsTask.Result)resultObject;
			if (result == null || result.user == null) {
				transaction = manager.beginTransaction();
				infoFragment = new InformationFragment();
				Bundle extra = new Bundle();
				// The "profile" info key selects the message the information fragment shows for a
				// profile that can't be loaded.
				extra.putString("info", "profile");
				infoFragment.setArguments(extra);
				transaction.replace(R.id.profileContentView, infoFragment);
				transaction.commit();
				// the profile's own requests are cancelled with it, so the screen shows now
				progressBar.setVisibility(View.GONE);
				profileContentView.setVisibility(View.VISIBLE);
			} else {
				if (userProfileFragment == null) {
					userProfileFragment = new UserProfileFragment();
				}
				// Stored for onConversationActionClick. Until this result arrives the name is null
				// and blocked is 0.
				userName = result.user.getName();
				blocked = result.user.getBlock();
				updateBarTitle(result.user.getName());
				userProfileFragment.updateView(result.user);
			}
		} else if (id.equals(RequestTask.TaskId.MutualFriendsTask)) {
			MutualFriendsTask.Result result = (MutualFriendsTask.Result)resultObject;
			// Each list update is skipped when the result, its data or the fragment is null.
			if (result != null && result.urls != null && userProfileFragment != null) {
				userProfileFragment.updateFriendsAdapter(result.urls);
			}
		} else if (id.equals(RequestTask.TaskId.RetrieveUserNextPartyTask)) {
			RetrieveUserNextPartyTask.Result result = (RetrieveUserNextPartyTask.Result)resultObject;
			if (result != null && result.nextParty != null && userProfileFragment != null) {
				userProfileFragment.updatePartyAdapter(result.nextParty);
			}
		} else if (id.equals(RequestTask.TaskId.MutualInterestsTask)) {
			MutualInterestsTask.Result result = (MutualInterestsTask.Result)resultObject;
			if (result != null && result.urls != null && userProfileFragment != null) {
				userProfileFragment.updateInterestsAdapter(result.urls);
			}
			// This task reveals the profile. It does so even for a null result, and if the task
			// never finishes the progress bar stays up.
			progressBar.setVisibility(View.GONE);
			profileContentView.setVisibility(View.VISIBLE);
		}
	}
    
    public void onCustomBackPressed(View v) {
        onBackPressed();
    }
    
	public void updateBarTitle(String text) {
        TextView titleView = (TextView)barLayout.findViewById(R.id.titleView);
        titleView.setText(text);
	}
	
	public void onConversationActionClick(View v) {
		Intent convIntent = new Intent(this, ConversationFragmentActivity.class);
		convIntent.putExtra("user_id", userId);
		convIntent.putExtra("user_name", userName);
		// The nonzero block value picks the text shown in the conversation; for example, blocked 2
		// gives the third entry of block_array.
		if (blocked != 0) {
			convIntent.putExtra("blocked", true);
			String blockedText = getResources().getStringArray(R.array.block_array)[blocked];
			convIntent.putExtra("block_text", blockedText);
		} else {
			convIntent.putExtra("blocked", false);
		}
		startActivity(convIntent);
	}
	
	@Override
	public void onStart() {
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
