package co.belmerel.belmerel.controller;

import android.content.Context;
import android.os.Handler;

import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.request.tasks.RetrieveSubscribedTask;

public class SubscribePoller{
	
	 private final int SEC = 20;	

	 private Handler handler = new Handler();
	 private Runnable runnable;
	 private boolean isPaused = false;
	 private Context context;

	 private Settings settings;
	 
	 public SubscribePoller(Context c)
	 {	
		 context = c;
		 settings = (Settings) context.getApplicationContext();
	 }
	 
	 /**
	  * First fetch runs at once, then every 20 * 1000 = 20000 ms, while the Settings stop flag
	  * stays clear.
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
		 if (!settings.isStopSubscribePoller()) //make sure the poller is not stopped
		 {
			//create task
			RetrieveSubscribedTask task = new RetrieveSubscribedTask(context);
			task.execute();
		 }
		 
	 }

	 /**
	  * The callback already queued is taken back, so that a later startPoller runs one loop only.
	  */
	 public void stopPoller() 
	 {
		 isPaused = true;
		 handler.removeCallbacks(runnable);
		 runnable = null;
		 settings.setStopSubscribePoller(true);
	 }

}
