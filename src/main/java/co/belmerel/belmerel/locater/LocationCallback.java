package co.belmerel.belmerel.locater;

import android.location.Location;

/**
 * 
 * This interface defining the methods that must be implemented by a location aware activity
 * This will get all the location updates which we can just skip as per our requirment
 * 
 */
public interface LocationCallback {
    /**
     * Called on the main thread for each fix that isBetterLocation accepts.
     */
    public void onLocationUpdate(Location location);     
}
