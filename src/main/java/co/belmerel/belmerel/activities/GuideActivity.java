/*
 * Shows the guide_swiping layout and nothing else, with no title bar setup and no tracking.
 */
package co.belmerel.belmerel.activities;

import android.os.Bundle;

import co.belmerel.belmerel.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class GuideActivity extends SherlockFragmentActivity {
    @Override
	    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_swiping);
    }
}
