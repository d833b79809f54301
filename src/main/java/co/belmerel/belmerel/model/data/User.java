/*
 * Plain data holder for a user, filled field by field through setters with no logic of its own.
 */
package co.belmerel.belmerel.model.data;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class User {
	private String age;
	/**
	 * A string here, while UserDetails holds auto reply as an int.
	 */
	private String autoReply;
	private boolean belmerelUser;
	/**
	 * An int, not a boolean, so values beyond 0 and 1 pass through unchanged.
	 */
	private int block;
	private String city;
	private boolean dontAskFriends;
	private String gender;
	private boolean hasMatch;
	private String name;
	/**
	 * Named isNew, so its setter is setNew.
	 */
	private boolean isNew;
	/**
	 * Both the parsed Orientation and the raw JSONObject are kept; setting one leaves the other as
	 * it was, so the two can disagree.
	 */
	private Orientation orientation;
	private JSONObject orientationObject;
	/**
	 * Likewise a list of Pictures and the raw JSONArray; the list is stored by reference, and
	 * neither is derived from the other.
	 */
	private ArrayList<Pictures> pictures;
	private JSONArray picturesArray;
	private boolean showMyEvents;
	/**
	 * Status is a string here, while Attendee holds its status as an int.
	 */
	private String status;
	private String uid;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setAutoReply(String autoReply) {
		this.autoReply = autoReply;
	}

	public boolean isBelmerelUser() {
		return belmerelUser;
	}

	public void setBelmerelUser(boolean belmerelUser) {
		this.belmerelUser = belmerelUser;
	}

	public int getBlock() {
		return block;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDontAskFriends(boolean dontAskFriends) {
		this.dontAskFriends = dontAskFriends;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public boolean isHasMatch() {
		return hasMatch;
	}

	public void setHasMatch(boolean hasMatch) {
		this.hasMatch = hasMatch;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public void setOrientationObject(JSONObject orientationObject) {
		this.orientationObject = orientationObject;
	}

	public ArrayList<Pictures> getPictures() {
		return pictures;
	}

	public void setPictures(ArrayList<Pictures> pictures) {
		this.pictures = pictures;
	}

	public void setPicturesArray(JSONArray picturesArray) {
		this.picturesArray = picturesArray;
	}

	public void setShowMyEvents(boolean showMyEvents) {
		this.showMyEvents = showMyEvents;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
