/*
 * Lets the user pick one photo from a Facebook album and sends it to an image cropper. onCreate
 * reads the album id and an order number from the intent, sets up a custom title bar, and puts a
 * FacebookPhotosFragment holding the album id in the content area. cropBitmap writes a bitmap to a
 * JPEG file named by that order number and opens CropImage on it. The crop result goes to the
 * activity that started this one.
 */
package co.belmerel.belmerel.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.fragments.FacebookPhotosFragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FacebookPhotosActivity extends SherlockFragmentActivity {
	
	private Settings settings;
	private ActionBar actionBar;
	private ViewGroup barLayout;
	
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private FacebookPhotosFragment photoFragment;
	
	/**
	 * Per-slot index from the "order" extra. It stays 0 when there are no extras or the key is
	 * absent, and it picks the temporary file name in cropBitmap.
	 */
	private FacebookAlbumActivity caller;
	
	private String albumId;
	private int order;
	private static String fileName;
	/**
	 * Request code for the crop result, the one the album activity started this one with: the crop
	 * forwards its result there, not to this one.
	 */
	private final static int PIC_CROP = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		barLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.actionbar_layout_facebook, null);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setLogo(null);
        // On Honeycomb and later the platform home view is used, otherwise the ActionBarSherlock
        // one. Both the view and its parent are hidden, so the custom bar starts at the left edge.
        View homeIcon = findViewById(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.id.home : R.id.abs__home);
        ((View) homeIcon.getParent()).setVisibility(View.GONE);
        homeIcon.setVisibility(View.GONE);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(barLayout);
        
        settings = (Settings) getApplicationContext();
        // updateBarTitle needs barLayout, so the inflate above must come first.
        updateBarTitle(getResources().getString(R.string.ChooseFacebookPhotoTitle));
		 
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			albumId = extras.getString("album_id");
			order = extras.getInt("order");
		}
        setContentView(R.layout.facebook_photos_layout);
        
        init();
	}
	
	private void init() {
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		photoFragment = new FacebookPhotosFragment();
		Bundle extra = new Bundle();
		extra.putString("album_id", albumId);
		photoFragment.setArguments(extra);
		// The fragment gets this activity, which exposes cropBitmap as a public method.
		photoFragment.setActivity(this);
		transaction.replace(R.id.facebookPhotoContentView, photoFragment);
		transaction.commit();
	}

	/**
	 * Compresses to JPEG at quality 85 in memory, then writes the bytes to the app directory. For
	 * order 2 the file is "test_2.jpg", so each later pick for the same slot overwrites the same
	 * file.
	 */
	public void cropBitmap(Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bytes);
		
		File f = new File(settings.getBelmerelDir() + "/" + "test_" + String.valueOf(order) + ".jpg");
		try {
			// createNewFile returns false when the file already exists; the stream below
			// overwrites it anyway.
			f.createNewFile();
		
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		
			startCropping(f);
		} catch (IOException e) {
			// On failure no crop activity starts and this screen stays open.
			e.printStackTrace();
		}
	}
	
	private void startCropping(File f) {
		Intent intent = new Intent(this, CropImage.class);

        String path = f.getPath();


        intent.putExtra("image-path", path);
        // Asks the cropper for a square 1:1 selection scaled to 600 by 600 pixels.
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);

        // The result goes on to the album activity, as it is now, that asked for this one with
        // PIC_CROP. This activity finishes right away and never sees it.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        
        finish();
	}

    public void onCustomBackPressed(View v) {
        onBackPressed();
    }
    
	public void updateBarTitle(String text) {
        TextView titleView = (TextView)barLayout.findViewById(R.id.titleView);
        titleView.setText(text);
	}
	
	@Override
	public void onStart() {
		// Each activityStart here pairs with the activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
