package co.belmerel.belmerel.controller;

import android.content.Context;
import android.os.Handler;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.request.tasks.CheckNewNotificationTask;

public class NotificationPoller{
	
	 private final int SEC = 30;

	 private Handler handler = new Handler();
	 private Runnable runnable;
	 private boolean isPaused = false;
	 private boolean firstCall;
	 private Context context;

	 private Settings settings;
	 
	 public NotificationPoller(Context c)
	 {	
		 context = c;
		 settings = (Settings) context.getApplicationContext();
	 }
	 
	 /**
	  * Posts the check at once, then every 30 * 1000 = 30000 ms. A stop flag left set in Settings
	  * keeps every tick from starting a task.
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

	 private void executeTask()
	 {
		 if (!settings.isStopNotificationPoller()) //create task
		 {
			CheckNewNotificationTask task = new CheckNewNotificationTask(context);
			task.execute();
		 }
		 
	 }

	 /**
	  * The pending callback is taken back, so that a later startPoller runs one loop only.
	  */
	 public void stopPoller() 
	 {
		 isPaused = true;
		 handler.removeCallbacks(runnable);
		 runnable = null;
		 settings.setStopNotificationPoller(true);
	 }

	/**
	 * Only stored here; the poller's own loop never reads it.
	 */
	public boolean isFirstCall() {
		return firstCall;
	}

	public void setFirstCall(boolean firstCall) {
		this.firstCall = firstCall;
	}




}
