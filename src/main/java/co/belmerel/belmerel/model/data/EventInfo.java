/*
 * Plain data holder for an event's detail view: texts, images, a start and an end, and the place
 * kept as the raw JSONObject rather than as parsed fields.
 */
package co.belmerel.belmerel.model.data;

import org.json.JSONObject;

public class EventInfo {
	private String cover;
	private String description;
	/**
	 * Start and end are stored as given, with nothing here checking that end follows start.
	 */
	private long end;
	private String eventName;
	private String id;
	private String logo;
	/**
	 * Kept unparsed, so readers must pull the place's fields out of the JSON themselves and handle
	 * missing keys.
	 */
	private JSONObject placeObj;
	private long start;
	private String title;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public String getEventName() {
		return eventName;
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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public JSONObject getPlaceObj() {
		return placeObj;
	}

	public void setPlaceObj(JSONObject placeObj) {
		this.placeObj = placeObj;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
