/*
 * Runs the first-launch walkthrough: a ViewPager filled by OnboardingViewPagerAdapter with a
 * snapping circle indicator, under a custom header. Reaching page index 2 by swiping, or pressing
 * the done button, starts SplashActivity. Either way it also clears the first-install flag in the
 * application-wide Settings and finishes. activityAnimation picks the slide animation for these
 * transitions from the display rotation.
 */
package co.belmerel.belmerel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.adapters.OnboardingViewPagerAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.viewpagerindicator.CirclePageIndicator;

public class OnboardingActivity extends SherlockFragmentActivity {
    private ViewPager viewPager;
    private OnboardingViewPagerAdapter adapter;
    
    private ViewGroup barLayout;
    private ActionBar actionBar;
    private Settings settings;
    private CirclePageIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = (Settings)getApplicationContext();
        
        barLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.onboarding_header, null);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setLogo(null);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(barLayout);
       
        setContentView(R.layout.onboarding_main);
        
        // init
        setUpView();
        // setTab uses the indicator that setUpView looks up, so this order is required; swapped,
        // indicator would still be null.
        setTab();
    }
    
    private void setUpView(){
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new OnboardingViewPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setSnap(true);
    }
    
    private void setTab(){
        // The listener is set on the indicator, not the pager, because setViewPager links the two
        // and the indicator passes the pager's page events on to it.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                
                // Position is zero-based, so this fires when the third page becomes selected. For
                // example, swiping from page 1 to page 2 starts the splash and ends onboarding.
                if(position==2){
                    startSplash();
                    settings.setFirstInstall(false);
                    finish();
                }
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }
    
    /**
     * Button handler wired from the layout. The animation runs once after starting the splash and
     * again before finish.
     */
    public void onDone(View v){
        startSplash();
        settings.setFirstInstall(false);
        activityAnimation();
        finish();
    }
    
    public void startSplash(){
        Intent splashIntent = new Intent(this, SplashActivity.class);
        startActivity(splashIntent);
        activityAnimation();
    }

    /**
     * Rotation 0 or 180 (natural orientation or upside down) uses horizontal slides; 90 or 270
     * uses vertical slides. It overrides the transition of the startActivity or finish call just
     * before it.
     */
    public void activityAnimation() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }
    }
}
