/*
 * Lets the user pick a Facebook album, then opens FacebookPhotosActivity for a result. When that
 * result comes back OK, the cropped image path under "image-path" is decoded into a bitmap. The
 * path, the bitmap and the slot order go to the profile settings list fragment held by Settings,
 * and this activity closes. The activity registers itself in Settings on create and unregisters on
 * destroy.
 */
package co.belmerel.belmerel.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.fragments.FacebookAlbumFragment;
import co.belmerel.belmerel.fragments.FacebookPhotosFragment;
import co.belmerel.belmerel.model.adapters.FacebookAlbumListAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

public class FacebookAlbumActivity extends SherlockFragmentActivity implements FacebookAlbumListAdapter.OnAlbumClickListener{

	private ViewGroup barLayout;
	private ActionBar actionBar;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private FacebookAlbumFragment fragment;
	private FacebookPhotosFragment photoFragment;
	/**
	 * Static, so the last cropped path is shared by every instance of this activity.
	 */
	private static String fileName;
	/**
	 * Request code for the photos activity; onActivityResult acts only on results with this code.
	 */
	private static final int PIC_CROP = 3;
	/**
	 * Read from the intent, 0 when absent; forwarded to the photos activity and to
	 * setCroppedImage.
	 */
	private int order;
	private Settings settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		barLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_layout_facebook, null);
		
		actionBar = getSupportActionBar();
		
		actionBar.setDisplayShowCustomEnabled(true);
		
		actionBar.setDisplayShowHomeEnabled(false);
		
        actionBar.setLogo(null);
		
		View homeIcon = findViewById((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? android.R.id.home
                : R.id.abs__home);
        ((View) homeIcon.getParent()).setVisibility(View.GONE);
        homeIcon.setVisibility(View.GONE);
		
		actionBar.setDisplayShowTitleEnabled(false);
		
		actionBar.setCustomView(barLayout);
		
		updateBarTitle(getResources().getString(R.string.ChooseFacebookAlbumTitle));
		
		setContentView(R.layout.facebook_layout);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null)
			order = extras.getInt("order");
		
		// Assigned after setContentView but before any result can arrive, because onActivityResult
		// relies on it.
		settings = (Settings)getApplicationContext();
		
		settings.setFacebookAlbumActivity(this);
		
		init();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == PIC_CROP) 
      	{
      	   // A cancelled or failed result is ignored and this activity stays open so another album
      	   // can be picked.
      	   if (resultCode == Activity.RESULT_OK)
      	   {    
      		  
               fileName = data.getStringExtra("image-path");
               
               Bitmap thumb = BitmapFactory.decodeFile(fileName);
               
               if (settings.getProfileSettingsListFragment() != null)
            	   settings.getProfileSettingsListFragment().setCroppedImage(fileName, order, thumb); 
               // Finishing here returns the user to the screen that opened the album picker.
               finish();
      	   }
      	}
	}
	
	private void init()
	{
		manager = getSupportFragmentManager();
		
		transaction = manager.beginTransaction();
		
		fragment = new FacebookAlbumFragment();
			
		transaction.replace(R.id.facebookContentView, fragment);
		transaction.commit();
	}

	@Override
	public void onAlbumClick(String id) {
		Intent intent = new Intent(this, FacebookPhotosActivity.class);
		intent.putExtra("album_id", id);
		intent.putExtra("order", order);
		// Started for a result so the cropped path returns to onActivityResult under PIC_CROP.
		startActivityForResult(intent, PIC_CROP);
	}
	
	public void onCustomBackPressed(View view)
	{
		onBackPressed();
	}
	
	public void updateBarTitle (String title)
	{
		TextView titleView = (TextView) barLayout.findViewById(R.id.titleView);

		titleView.setText(title);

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

	@Override
	protected void onDestroy() {
		// Settings lets go of this activity, unless a newer one has taken its place.
		if (settings.getFacebookAlbumActivity() == this)
			settings.setFacebookAlbumActivity(null);
		super.onDestroy();
	}
}
