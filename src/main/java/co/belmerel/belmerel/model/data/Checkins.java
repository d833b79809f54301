package co.belmerel.belmerel.model.data;

import java.util.ArrayList;
import org.json.JSONArray;

public class Checkins {
	private String age;
	private boolean belmerelUser;
	private boolean checkedIn;
	private int mutualFriend;
	private int mutualInterest;
	private String name;
	private ArrayList<Pictures> pictures;
	private JSONArray picturesArray;
	private int status;
	private String uid;
	private String url;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public boolean isBelmerelUser() {
		return belmerelUser;
	}

	public void setBelmerelUser(boolean belmerelUser) {
		this.belmerelUser = belmerelUser;
	}

	public boolean isCheckedIn() {
		return checkedIn;
	}

	public void setCheckedIn(boolean checkedIn) {
		this.checkedIn = checkedIn;
	}

	public int getMutualFriend() {
		return mutualFriend;
	}

	public void setMutualFriend(int mutualFriend) {
		this.mutualFriend = mutualFriend;
	}

	public int getMutualInterest() {
		return mutualInterest;
	}

	public void setMutualInterest(int mutualInterest) {
		this.mutualInterest = mutualInterest;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
