/*
 * Holds a fence's values as immutable data: every field is final and set once by the constructor,
 * and the getters hand them back unchanged.
 */
package co.belmerel.belmerel.geofence;

/**
 * One stored fence: an event's id, centre, radius in metres, life time and transition type.
 */
public class BelmerelGeofence {
	private final String id;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final long expirationDuration;
	private final int transitionType;

	/**
	 * Stores the values as given, without checking ranges, so coordinates and radius must be valid
	 * before construction; to change a fence, build a new one.
	 */
	public BelmerelGeofence(String id, double latitude, double longitude, float radius, long expirationDuration, int transitionType) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expirationDuration = expirationDuration;
		this.transitionType = transitionType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public long getExpirationDuration() {
		return expirationDuration;
	}

	public int getTransitionType() {
		return transitionType;
	}
}
