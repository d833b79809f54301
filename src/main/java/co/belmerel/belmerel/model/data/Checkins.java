package co.belmerel.belmerel.model.data;

import org.json.JSONArray;

/**
 * A person who checked in at an event: an attendee with the url of a picture and the pictures as
 * the server sent them.
 */
public class Checkins extends Attendee {
	private JSONArray picturesArray;
	private String url;

	public void setPicturesArray(JSONArray picturesArray) {
		this.picturesArray = picturesArray;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
