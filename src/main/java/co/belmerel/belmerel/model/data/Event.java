/*
 * Plain data holder for one event as a list entry, with counts for attendees, likes and matches
 * beside its names, images and start.
 */
package co.belmerel.belmerel.model.data;

import java.util.ArrayList;

public class Event {
	/**
	 * Set on its own and not derived from attendees, so the count and the list's size can differ.
	 */
	private int attendeeCount;
	/**
	 * Strings as the caller gives them; null until set.
	 */
	private ArrayList<String> attendees;
	private String cover;
	/**
	 * Separate from name; the class keeps both and never copies one to the other.
	 */
	private String eventName;
	private boolean highlighted;
	private String id;
	/**
	 * Counters held as ints that default to 0 until set; the new counts are separate fields, and
	 * nothing here checks them against the totals.
	 */
	private int liked;
	private int likedMe;
	private String logo;
	private int match;
	private String name;
	private int newLikedMe;
	private int newMatch;
	/**
	 * Stored as given; the class does no time conversion.
	 */
	private long start;

	public int getAttendeeCount() {
		return attendeeCount;
	}

	public void setAttendeeCount(int attendeeCount) {
		this.attendeeCount = attendeeCount;
	}

	public ArrayList<String> getAttendees() {
		return attendees;
	}

	public void setAttendees(ArrayList<String> attendees) {
		this.attendees = attendees;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public int getLikedMe() {
		return likedMe;
	}

	public void setLikedMe(int likedMe) {
		this.likedMe = likedMe;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getMatch() {
		return match;
	}

	public void setMatch(int match) {
		this.match = match;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNewLikedMe() {
		return newLikedMe;
	}

	public void setNewLikedMe(int newLikedMe) {
		this.newLikedMe = newLikedMe;
	}

	public int getNewMatch() {
		return newMatch;
	}

	public void setNewMatch(int newMatch) {
		this.newMatch = newMatch;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}
}
