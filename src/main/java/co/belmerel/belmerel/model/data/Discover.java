/*
 * Plain data holder for one person shown for discovery: a subset of Attendee's fields, without the
 * check-in, status and user flags.
 */
package co.belmerel.belmerel.model.data;

import java.util.ArrayList;

public class Discover {
	private String age;
	private int mutualFriend;
	private int mutualInterest;
	private String name;
	/**
	 * Stored by reference and null until set.
	 */
	private ArrayList<Pictures> pictures;
	private String uid;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setMutualFriend(int mutualFriend) {
		this.mutualFriend = mutualFriend;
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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
