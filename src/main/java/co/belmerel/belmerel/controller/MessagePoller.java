package co.belmerel.belmerel.controller;

import android.content.Context;
import android.os.Handler;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.request.tasks.ConversationTask;

public class MessagePoller{
	
	 private final int SEC = 5;	

	 /**
	  * Binds to the Looper of the constructing thread, so the poller must be created on a thread
	  * that has one.
	  */
	 private Handler handler = new Handler();
	 private Runnable runnable;
	 private int sec;	 
	 private boolean isPaused = false;
	 
	 
	 private Context context;
	 private Settings settings;
	 private String userId;
	 private String after;
	 private String before;
	 private boolean poll;
	 
	 private static final int UP = 1;
	 private static final int DOWN = 0;
	 private static final int LIMIT = 20;
	 
	 public MessagePoller(Context c, String id, String _after, String _before, boolean _poll)
	 {
		 context = c;
		 userId = id;
		 after = _after;
		 before = _before;
		 poll = _poll;
		 settings = (Settings) context.getApplicationContext();
	 }
		
	 /**
	  * Posts the task at once, then reposts it every SEC seconds (5 * 1000 = 5000 ms) until
	  * stopPoller() runs. Does not clear the stop flag in Settings, so no task runs until that
	  * flag is cleared.
	  */
	 public void startPoller()
	 {
		isPaused = false;
		// run the task now and repost it every SEC seconds until paused
		runnable = new Runnable()
		{ 
	          @Override
	          public void run() {
	        	  executeTask();
	              if (!isPaused) 
	            	  handler.postDelayed(this, SEC*1000);
	          }
	      };
	      handler.post(runnable);
	 }
	 
	 /**
	  * The new cursor is used from the next tick on.
	  */
	 public void setAfter(String after)
	 {
		 this.after = after;
	 }
	 
	 private void executeTask()
	 {
		 if (!settings.isStopMessagePoller())
		 {
			 ConversationTask task = new ConversationTask(context, userId, LIMIT, after, before, poll, DOWN); 
			 task.execute();
		 }
	 }
	 
	 /**
	  * The callback already posted is taken back, so that a later startPoller runs one loop only.
	  * The Settings flag keeps any other poller from starting a task.
	  */
	 public void stopPoller() 
	 {
		 isPaused = true;
		 handler.removeCallbacks(runnable);
		 runnable = null;
		 settings.setStopMessagePoller(true);
	 }



}
