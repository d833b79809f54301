package co.belmerel.belmerel.activities;

import android.content.Intent;
import android.os.Bundle;

import co.belmerel.belmerel.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Has no layout. It offers the app through a share chooser and finishes at once.
 */
public class ShareActivity extends SherlockFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.ShareText));
		startActivity(Intent.createChooser(share, getString(R.string.Share)));
		finish();
	}
}
