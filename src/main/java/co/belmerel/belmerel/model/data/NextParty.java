/*
 * Plain data holder for one upcoming party; all five fields are strings, the time included.
 */
package co.belmerel.belmerel.model.data;

public class NextParty {
	private String eid;
	private String location;
	private String name;
	/**
	 * Text, not a number, so callers show or parse it; the time cannot be ordered without parsing.
	 */
	private String time;
	private String url;

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
