/*
 * Opens the device's email chooser with a prefilled feedback message and then closes itself, with
 * no layout of its own. The message body ends with the API level, device name, model and product,
 * and the default display's width and height in pixels. The same text is also written to the debug
 * log. Analytics tracking starts and stops with the activity.
 */
package co.belmerel.belmerel.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

public class FeedbackActivity extends SherlockFragmentActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String	ToEmail = "info@feedback.example";
	String devicesinformation = "";
	devicesinformation +=
	"\n OS API Level: "+Build.VERSION.SDK_INT;
	devicesinformation +=	"\n Készülék: "+Build.DEVICE;
	devicesinformation +=	"\n Model (and Product): "+Build.MODEL+" ("+Build.PRODUCT+")";		
	// Display size comes from the default display; the values are whatever it reports in the
	// current orientation.
	devicesinformation +=	"\nKépernyő szélesség : "+getWindow().getWindowManager().getDefaultDisplay().getWidth();
	devicesinformation +=	"\nKépernyő magasság : "+getWindow().getWindowManager().getDefaultDisplay().getHeight();
				
	Intent Email = new Intent(android.content.Intent.ACTION_SEND);
	// The MIME type limits the chooser to apps that handle this send type; the chooser lets the
	// user pick one.
	Email.setType("text/email");
	Email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {ToEmail});
	Email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Visszajelzés!");
	Email.putExtra(android.content.Intent.EXTRA_TEXT, 
		"Kedves fejlesztők ...,"+"\n\n\n\n\n-----------------------\n"+
		"Készülék Információ : "+devicesinformation+"\n");
	startActivity(Intent.createChooser(Email, "Küldj visszajelzést:"));
	Log.d("devicesInformation",devicesinformation);
	// Finishing right after starting the chooser removes this activity, so going back from the
	// mail app skips it.
	finish();	
  }
  @Override
	protected void onStart() {
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}
  
  @Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
