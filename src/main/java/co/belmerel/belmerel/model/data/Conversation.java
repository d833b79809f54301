/*
 * Plain data holder for one conversation entry, set and read field by field with no logic of its
 * own.
 */
package co.belmerel.belmerel.model.data;

import java.util.ArrayList;

public class Conversation {
	/**
	 * An int, not a boolean, so values beyond 0 and 1 pass through unchanged.
	 */
	private int blocked;
	private String name;
	private boolean isNew;
	private ArrayList<Pictures> pictures;
	private String subtitle;
	private String type;
	private String uid;

	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNew() {
		return isNew;
	}

	/**
	 * Named setNew because the field isNew already reads as the getter name.
	 */
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public ArrayList<Pictures> getPictures() {
		return pictures;
	}

	public void setPictures(ArrayList<Pictures> pictures) {
		this.pictures = pictures;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
