package co.belmerel.belmerel.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import co.belmerel.belmerel.Settings;

/**
 * Above-level storage for geofence detail.
 */
public class BelmerelGeofenceStore {
	
	private Settings settings;
	
	// Create a storage handle
    private final SharedPreferences mPrefs;
	
	public BelmerelGeofenceStore(Context context) {
		// The application object must be a Settings instance, or this cast throws
		// ClassCastException.
		this.settings = (Settings) context.getApplicationContext();
		
        this.mPrefs = settings.getSharedPreferences();
	}
			
			
	// Get the value of a setting for geofencing the given belmerel ID.
	public BelmerelGeofence getGeofence(String belmerelId) {
		// -999 is used as a default, since the valid values of all these variables
		// are outside of this range.
		double lat = mPrefs.getFloat(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_LATITUDE"), -999.0F);
		double lng = mPrefs.getFloat(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_LONGITUDE"), -999.0F);
		float radius = mPrefs.getFloat(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_RADIUS"), -999.0F);
		long expirationDuration = mPrefs.getLong(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_EXPIRATION_DURATION"), -999L);
		int transitionType = mPrefs.getInt(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_TRANSITION_TYPE"), -999);
		
		// If none of the values is incorrect, return the object
		if (
			lat != -999.0 &&
			lng != -999.0 &&
			radius != -999.0F &&
			expirationDuration != -999L &&
			transitionType != -999
		) {
			// The float read back is widened to a double, so -999.0F compares exactly equal to
			// -999.0 above.
			return new BelmerelGeofence(belmerelId, lat, lng, radius, expirationDuration, transitionType);
		}
		// Otherwise, return null.
		return null;
	}
	
	
	// Store the given geofence as preferences.
	public void setGeofence(String belmerelId, BelmerelGeofence geofence) {
		// Get the SharedPreferences.Editor object
		SharedPreferences.Editor editor = mPrefs.edit();


		// Write the geofence values to SharedPreferences
		editor.putFloat(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_LATITUDE"), (float) geofence.getLatitude());
		editor.putFloat(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_LONGITUDE"), (float) geofence.getLongitude());
		editor.putFloat(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_RADIUS"), geofence.getRadius());
		editor.putLong(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_EXPIRATION_DURATION"), geofence.getExpirationDuration());
		editor.putInt(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_TRANSITION_TYPE"), geofence.getTransitionType());

		// Commit the changes
		editor.commit();
	}
	
	
	// Remove the geofence from our store.
	public void clearGeofence(String belmerelId) {
        // Get a SharedPreferences editor instance.
        SharedPreferences.Editor editor = mPrefs.edit();

        // Remove a geofence from preferences
        editor.remove(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_LATITUDE"));
        editor.remove(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_LONGITUDE"));
        editor.remove(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_RADIUS"));
        editor.remove(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_EXPIRATION_DURATION"));
        editor.remove(getGeofenceFieldKey(belmerelId, "com.example.android.geofence.KEY_TRANSITION_TYPE"));

		// Commit the changes
        editor.commit();
	}
	
	
	/**
	 * Create a key to set a field on a particular Belmerel's Geofence.
	 * @param belmerelId	The Belmerel ID for which we're getting/setting the field
	 * @param fieldName	The name of the field that we want
	 * @return	The complete key name to use to access this field
	 */
	private String getGeofenceFieldKey(String belmerelId, String fieldName) {
		// For example, belmerelId "42" with the radius field gives
		// "com.example.android.geofence.KEY42_com.example.android.geofence.KEY_RADIUS".
		return "com.example.android.geofence.KEY" + belmerelId + "_" + fieldName;
	}
}
