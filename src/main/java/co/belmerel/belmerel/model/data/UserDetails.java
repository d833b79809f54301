/*
 * Plain data holder for a user's profile details: name, age, gender, orientation, pictures and
 * some settings, with no logic of its own.
 */
package co.belmerel.belmerel.model.data;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserDetails {
	private String age;
	/**
	 * An int here, while User keeps auto reply as a string.
	 */
	private int autoReply;
	private boolean dontAskFriends;
	private String gender;
	private String name;
	/**
	 * The parsed Orientation and the raw JSONObject are set independently; nothing here keeps them
	 * in step.
	 */
	private Orientation orientation;
	private JSONObject orientationObject;
	/**
	 * The same holds for the Pictures list and the raw JSONArray; the list is stored by reference,
	 * so the caller's later changes show through.
	 */
	private ArrayList<Pictures> pictures;
	private JSONArray picturesArray;
	/**
	 * Flags default to false until set.
	 */
	private boolean showMyEvents;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public int getAutoReply() {
		return autoReply;
	}

	public void setAutoReply(int autoReply) {
		this.autoReply = autoReply;
	}

	public void setDontAskFriends(boolean dontAskFriends) {
		this.dontAskFriends = dontAskFriends;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Orientation getOrientation() {
		return orientation;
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

	public boolean isShowMyEvents() {
		return showMyEvents;
	}

	public void setShowMyEvents(boolean showMyEvents) {
		this.showMyEvents = showMyEvents;
	}
}
