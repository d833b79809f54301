/*
 * Tracks the device position by registering itself with the platform LocationManager for both GPS
 * and network fixes, keeping the latest chosen fix and passing qualifying ones to a
 * LocationCallback. startListening sets up the subscription and seeds the current fix from the
 * last known location, and stopListening unregisters and drops the manager. Each incoming fix goes
 * through onLocationChanged, which prefers GPS over network, updates the cached coordinates and
 * asks isBetterLocation whether the callback should hear about it. The callback must be set before
 * updates start, and isGpsOn needs the manager that startListening obtains. When no fix is held,
 * getLocation falls back to the application's Settings.
 */
package co.belmerel.belmerel.locater;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import co.belmerel.belmerel.Settings;

import com.google.android.gms.maps.model.LatLng;

/**
 * 
 * Class to listen to location updates using GPS or Network provider
 * 
 */
public class LocationDetector implements LocationListener {
  
	/**
	 * Minimum interval between updates in milliseconds, passed as minTime, which makes 10 seconds.
	 */
	private static final int MIN_TIME = 10000;
	/**
	 * Minimum movement in meters before an update is delivered, so moves under 5 km bring no
	 * update even after MIN_TIME has passed.
	 */
	private static final int MIN_DISTANCE = 5000;
	private Location currentLocation;
	private Context context;
	private double latitude;
	private double longitude;
	private Settings settings;
	private LocationCallback locationCallback;
	private LocationManager locationManager;
	private Criteria criteria;
	/**
	 * Accuracy in meters of the last fix that beat its predecessor. It stays -1 until
	 * isBetterLocation records one and goes back to -1 on every startListening.
	 */
	private float accuracy = -1;
	/**
	 * Set by the first GPS fix; while it is true, network fixes no longer replace currentLocation.
	 */
	private boolean gpsAvailable;
	private Address currentAddress;

	
	
	
	public LocationDetector(Context context) {
		this.context = context;
		// The application object must be the Settings class, or this cast throws
		// ClassCastException.
		settings = (Settings)context.getApplicationContext(); 
	}

	public Location getLocation() {
        if (currentLocation != null) {
            return currentLocation;
        }

		// Reached before any fix is held, including when the platform had no cached location to
		// seed from.
		return settings.getLastKnownLocation();
	}

	
	/**
	 * Stays 0.0 until onLocationChanged runs, because the location seeded in startListening does
	 * not fill it.
	 */
	public double getLatitude() {
		return latitude;
	}


	public double getLongitude() {
		return longitude;
	}


	/** 
	 * Start listening to GPS or Network location updates
	 * 
	 */
	public void startListening() {
		// Reset so that a restarted session again accepts network fixes until GPS reports.
		gpsAvailable = false;
		accuracy = -1;	
			 
	        locationManager = (LocationManager)
	                context.getSystemService(Context.LOCATION_SERVICE);
	    	
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			
			
	        if (locationManager != null) {
                // Deliver location updates on the main thread
                Looper mainLooper = Looper.getMainLooper();
	            // Both providers report to this same listener on the main looper, so
	            // onLocationChanged runs on the UI thread and receives both streams.
	            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this, mainLooper);
	            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this, mainLooper);
	            
                // Seeds the current fix before the first update arrives. Passing false for
                // enabledOnly lets the chosen provider be one that is switched off, and the result
                // can be null when nothing is cached.
                currentLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
	        }
	}
  
  
  /** 
   * Stop listening to location updates 
   */   
  public void stopListening() {      
	  try {             
		  if (locationManager != null) {                
			  locationManager.removeUpdates(this);         
		  }          
		  // Cleared so that a later startListening obtains the service again; isGpsOn needs that
		  // restart first.
		  locationManager = null;     
	  } catch (Exception e) {
		  e.printStackTrace();         
	  }         
  }

  public void setLocationCallback(LocationCallback locationCallback) {
    this.locationCallback = locationCallback;
  }
  
  
  public LocationCallback getLocationCallback() {
    return locationCallback;
  }
  
  /**
   * Check if GPS or network location is enabled
   */
  public boolean isGpsOn(){
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

    public LatLng getCurrentLatLng()
    {
        // Needs a fix to be held, either seeded by startListening or delivered through
        // onLocationChanged.
        return new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
    }

  /**
   * Called when the location changes.
   */
  @Override
  public void onLocationChanged(Location location) {
      if (location != null)
      {
          // A GPS fix always replaces the current one. A network fix is used only until the first
          // GPS fix since startListening, so once GPS reports, latitude and longitude follow GPS
          // alone. The new fix is judged against the one before it.
          Location previousLocation = currentLocation;
          if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
              currentLocation = location;
              gpsAvailable = true;
          } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER) && !gpsAvailable) {
              currentLocation = location;
          }

          // When a network fix is skipped because GPS is active, these lines simply reread the
          // unchanged GPS fix.
          latitude = currentLocation.getLatitude();
          longitude = currentLocation.getLongitude();

          // The incoming fix, not necessarily currentLocation, is compared and passed on, so
          // locationCallback must already be set by this point.
          if (isBetterLocation(location, previousLocation)) {
              locationCallback.onLocationUpdate(location);
          }
      }
  }


    /**
     * Returns true when there is nothing to compare with, when the new fix is more accurate, or
     * when it is at most 200 m less accurate and comes from the same provider. For example, 30
     * against 50 gives -20 and true, 300 against 50 gives 250 and false, and a network 60 against
     * a GPS 50 gives 10 and false. The cast truncates toward zero, so 49.5 against 50 gives 0 and
     * does not count as more accurate.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean ret = true;
        if (currentBestLocation != null) {
            // A negative difference means the new location is more accurate
            int accuracyDiff = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());

            boolean isSignificantlyMoreAccurate = false;
            if (accuracyDiff < 0) {
                isSignificantlyMoreAccurate = true;
            }

            boolean isSignificantlyLessAccurate = false;
            if (accuracyDiff > 200) {
                isSignificantlyLessAccurate = true;
            }

            boolean isFromSameProvider = isSameProvider(location.getProvider(),
                    currentBestLocation.getProvider());

            if (isSignificantlyMoreAccurate) {
                // Records the improving fix's accuracy; the other paths leave the field as it was.
                accuracy = location.getAccuracy();
            } else if (isSignificantlyLessAccurate || !isFromSameProvider) {
                ret = false;
            }
        }

        return ret;
    }
              
  @Override
  public void onProviderDisabled(String provider) {
  }
  
  
  @Override
  public void onProviderEnabled(String provider) {
  }


  /**
   * Status of the provider has changed
   */
  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }
  
  
  /**
   * Compares provider names without failing on null, and two null names count as the same.
   */
  private boolean isSameProvider(String provider1, String provider2) {
  	return provider1 == null ? provider2 == null : provider1.equals(provider2);
  }
  
  
  /**
   * Stored as given; the detector never sets it itself, so getCurrentAddress returns null until a
   * caller does.
   */
  public void setCurrentAddress(Address address) {
      currentAddress = address;
  }

  public Address getCurrentAddress() {
      return currentAddress;
  }
}
