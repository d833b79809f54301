/*
 * Shows one conversation with another user. onCreate puts a custom title view in the action bar
 * and reads the user id, name, block state, block text and write permission from the launching
 * intent. init then hosts a ConversationFragment that gets those values as arguments. Request task
 * results come back to this activity through onTaskFinished, which routes them by task id to the
 * fragment: message pages, sent message ids, and block or unblock outcomes. The fragment's poller
 * is stopped in onPause and restarted in onResume, and block and report actions pass through
 * confirmation dialogs that start the matching task.
 */
package co.belmerel.belmerel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.controller.MessagePoller;
import co.belmerel.belmerel.fragments.ConversationFragment;
import co.belmerel.belmerel.model.request.tasks.BlockConversationTask;
import co.belmerel.belmerel.model.request.tasks.ConversationTask;
import co.belmerel.belmerel.model.request.tasks.ReportUserTask;
import co.belmerel.belmerel.model.request.tasks.RequestTask;
import co.belmerel.belmerel.model.request.tasks.SendMessageTask;
import co.belmerel.belmerel.model.request.tasks.UnblockConversationTask;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

public class ConversationFragmentActivity extends SherlockFragmentActivity implements RequestTask.RequestTaskListener {

	/**
	 * Custom action bar view; updateBarTitle looks up its title view here, so it must be inflated
	 * before the first updateBarTitle call.
	 */
	private ViewGroup barLayout;
	private ActionBar actionBar;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private ListView listView;
	private LinearLayout headerLayout;
	private MessagePoller poller;
	private ConversationTask task;
	private String userId, userName;
	private String blockedText;
	private ConversationFragment conversationFragment;
	private boolean blocked = false;
	private Settings settings;
	/**
	 * Stays true unless the intent says otherwise; EventInfoPartyActivity's sliding menu passes
	 * false, while startChattingFromMatch leaves it out.
	 */
	private boolean canwrite = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		settings = (Settings)getApplicationContext();
		
		barLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_layout_conversation, null);
		
		actionBar = getSupportActionBar();
		
		actionBar.setDisplayShowCustomEnabled(true);
		
		actionBar.setDisplayShowHomeEnabled(false);
		
        actionBar.setLogo(null);
		
		// API 11 and later use the platform home id, older versions the ActionBarSherlock one; the
		// icon and its parent are both hidden so only the custom view shows.
		View homeIcon = findViewById((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? android.R.id.home
                : R.id.abs__home);
        ((View) homeIcon.getParent()).setVisibility(View.GONE);
        homeIcon.setVisibility(View.GONE);
		
		actionBar.setDisplayShowTitleEnabled(false);
	
		actionBar.setCustomView(barLayout);
		
		Intent receivedIntent = getIntent();
		Bundle extras = receivedIntent.getExtras();
		
		// Without extras every field keeps its default, userId stays null, and init attaches no
		// fragment.
		if (extras != null)
		{
			userId = extras.getString("user_id");
			userName = extras.getString("user_name");
			blocked = extras.getBoolean("blocked");
			blockedText = extras.getString("block_text");
			canwrite = extras.getBoolean("canwrite",true);
		}
		
		// Works before setContentView because barLayout is its own inflated view, not part of the
		// content layout.
		updateBarTitle(userName);

		setContentView(R.layout.conversation_layout);

		manager = getSupportFragmentManager();
		
		init();
	}
	
	@Override
	public void onPause()
	{
		// The fragment can be unattached when there was no user id, and the poller only exists
		// once the first page has loaded.
		if (conversationFragment != null && conversationFragment.poller != null)
			conversationFragment.poller.stopPoller();
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Back in the foreground, the poller that onPause stopped polls again.
		if (conversationFragment != null && conversationFragment.poller != null)
		{
			// Clears the shared stop flag in Settings before the poller restarts.
			settings.setStopMessagePoller(false);
			conversationFragment.poller.startPoller();
		}
	}
	
	private void init()
	{
		transaction = manager.beginTransaction();
		
		// Created even when no user id is given, so later null checks on conversationFragment
		// pass, but its poller stays null.
		conversationFragment = new ConversationFragment();
		// A null or empty user id leaves the transaction uncommitted and the content view empty.
		if(userId != null && !userId.equalsIgnoreCase(""))
		{
			Bundle args = new Bundle();
			
			args.putString("user_id", userId);
			args.putBoolean("blocked", blocked);
			args.putString("block_text", blockedText);
			args.putBoolean("canwrite",canwrite);
			
			conversationFragment.setArguments(args);
			
		    transaction.replace(R.id.conversationView, conversationFragment);
		    transaction.commit();
		}
	}

	@Override
	public void onTaskStarted(RequestTask.TaskId id) {
		
	}

	@Override
	public void onTaskFinished(RequestTask.TaskId id, Object resultObject) {
		// Task ids that match none of these branches are ignored.
		if (id.equals(RequestTask.TaskId.ConversationTask))
		{		
			ConversationTask.Result result = (ConversationTask.Result) resultObject;
	
			if (result != null && conversationFragment != null) 
			{
				
				// An empty page leaves the view unchanged, but for the first load (no poller yet),
				// which attaches the list and starts the poller. messages must not be null,
				// because size() is called on it.
				if (result.messages.size() != 0 || conversationFragment.poller == null)
					conversationFragment.updateView(result.messages, result.more, result.direction);
				
			}
		}
		else if (id.equals(RequestTask.TaskId.SendMessageTask))
		{
			SendMessageTask.Result result = (SendMessageTask.Result) resultObject;
	
			// A result without a message id is dropped, so the fragment is only told about sends
			// that got an id back.
			if (result != null && result.messageId != null && conversationFragment != null)
				conversationFragment.handleMessageSendTaskFinished(result.messageId);
		}
		else if (id.equals(RequestTask.TaskId.BlockConversationTask))
		{
			// A true result from a block request calls changeBlock(false); the unblock branch
			// below passes true.
			Boolean result = (Boolean) resultObject;
			
			if (result)
			{
				if (conversationFragment != null) 
					conversationFragment.changeBlock(false);
			}
		}
		else if (id.equals(RequestTask.TaskId.UnblockConversationTask))
		{
			Boolean result = (Boolean) resultObject;
			
			if (result)
			{
				if (conversationFragment != null) 
					conversationFragment.changeBlock(true);
			}
		}
	 
	}
	
	/**
	 * A null title clears the text rather than leaving the previous one.
	 */
	public void updateBarTitle (String title)
	{
		TextView titleView = (TextView) barLayout.findViewById(R.id.titleView);
		
		if (title != null) 
			titleView.setText(title);
		else
			titleView.setText("");
	}
	
	public void blockUser(View view)
	{
		// The view's tag must parse as an integer; showAlert treats 0 as block and any other value
		// as unblock, so a tag of "1" opens the unblock dialog.
		int tag = Integer.valueOf(view.getTag().toString());
		showAlert(tag);
	
	}
	
	public void reportUser(View view)
	{
		showReportAlert();
	
	}
	
	public void onProfileActionClick(View view)
	{
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("id", userId);
		intent.putExtra("canwrite",canwrite);
		startActivity(intent);
	}
	
	public void onCustomBackPressed(View view)
	{
		// Sets the shared refresh flag that EventInfoPartyActivity.onResume checks, so its
		// conversation list reloads once when the user returns.
		settings.setShouldRefreshMessages(true);
		onBackPressed();
	}
	
	public void showAlert(final int tag)
	{
		 // The id is captured when the dialog is built, and the activity is handed to the task as
		 // its listener so the result reaches onTaskFinished.
		 final String uid = userId;
		 final ConversationFragmentActivity activity = this;
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(ConversationFragmentActivity.this);
		 builder.setCancelable(true);
		 if (tag == 0)
		 {
			 builder.setTitle(getString(R.string.Block));
			 builder.setMessage(R.string.BlockMessageTitle);
		 }
		 else
		 {
			 builder.setTitle(getString(R.string.Unblock));
			 builder.setMessage(R.string.UnBlockMessageTitle);
		 }
		 
		 builder.setInverseBackgroundForced(true);
		 
		 builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
	
	         @Override
	         public void onClick(DialogInterface dialog, int which) {
	        	 
	        	 if (tag == 0)
	        	 {
	        		 BlockConversationTask task = new BlockConversationTask(activity, uid);
	        		 task.execute();
	        	 }
	        	 else
	        	 {
	        		 UnblockConversationTask task = new UnblockConversationTask(activity, uid);
	        		 task.execute();
	        	 }
	             dialog.dismiss();  
	         }
		 });
	
		 builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	              dialog.dismiss();
	          }
	     });
	
	     AlertDialog alert = builder.create();
	     alert.show();
	}
	
	public void showReportAlert()
	{
		 final String uid = userId;
		 final ConversationFragmentActivity activity = this;
		 
		 LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // The inflated EditText becomes the dialog's whole custom view; its text is read when OK
		 // is pressed.
		 final EditText ed = (EditText) li.inflate(R.layout.report_edittext, null); 
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(ConversationFragmentActivity.this);
	     builder.setCancelable(true);
    	 builder.setTitle(getString(R.string.Report));
    	 builder.setMessage(R.string.ReportMessageTitle);
    	 
    	 builder.setView(ed);
    	 
		 builder.setInverseBackgroundForced(true);
		 
		 builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
	
	         @Override
	         public void onClick(DialogInterface dialog, int which) {
	        	 String text = ed.getText().toString();
	        	 // Only non-empty text starts a report; whitespace such as "  " still counts as
	        	 // text. Empty input shows a short toast instead.
	        	 if (!text.equalsIgnoreCase(""))
	        	 {
	        		 ReportUserTask task = new ReportUserTask(activity, uid, text);
	        		 task.execute();
	        		 
	        		 dialog.dismiss(); 
	        	 }
	        	 else
	        		 Toast.makeText(activity, "write something", Toast.LENGTH_SHORT).show();
	         } 
		 });
	
		 builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	              dialog.dismiss();
	          }
	     });
	
	     AlertDialog alert = builder.create();
	     alert.show();
	}
	
	@Override
	public void onStart() {
	 // The analytics start and stop calls pair with onStart and onStop so each visible period is
	 // tracked.
	 EasyTracker.getInstance(this).activityStart(this);
	 super.onStart();
	}

	@Override
	public void onStop() {
	 EasyTracker.getInstance(this).activityStop(this);
	 super.onStop();
	}
}
