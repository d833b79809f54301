/*
 * Plain data holder for one chat message: its text, a role string, a timestamp and a url, set and
 * read field by field.
 */
package co.belmerel.belmerel.model.data;

public class Message {
	private String id;
	private String message;
	/**
	 * Kept as the raw string; nothing here limits its values.
	 */
	private String role;
	private long timestamp;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
