/*
 * Plain data holder for a popup: its text, a type, a User object and two further user strings,
 * user1 and user2.
 */
package co.belmerel.belmerel.model.data;

public class Popup {
	private String text;
	private String type;
	/**
	 * Held by reference beside user1 and user2; nothing links the object to those strings.
	 */
	private User user;
	private String user1;
	private String user2;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getUser1() {
		return user1;
	}

	public void setUser1(String user1) {
		this.user1 = user1;
	}

	public String getUser2() {
		return user2;
	}

	public void setUser2(String user2) {
		this.user2 = user2;
	}
}
