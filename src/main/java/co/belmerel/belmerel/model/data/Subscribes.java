/*
 * Plain data holder for one subscribed event, with a centre, an int radius, a start and an end,
 * and images and a name.
 */
package co.belmerel.belmerel.model.data;

public class Subscribes {
	private String cover;
	/**
	 * Stored as given; nothing checks end against start.
	 */
	private long end;
	private String eventName;
	private String id;
	/**
	 * Doubles, stored as given, with no range check on latitude or longitude.
	 */
	private double latitude;
	private String logo;
	private double longitude;
	/**
	 * An int here, while BelmerelGeofence holds its radius as a float.
	 */
	private int radius;
	private long start;

	public void setCover(String cover) {
		this.cover = cover;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setStart(long start) {
		this.start = start;
	}
}
