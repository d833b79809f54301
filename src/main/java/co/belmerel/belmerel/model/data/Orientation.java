/*
 * Plain holder of two strings, female and male, each null until set and returned as stored.
 */
package co.belmerel.belmerel.model.data;

public class Orientation {
	private String female;
	private String male;

	public String getFemale() {
		return female;
	}

	public void setFemale(String female) {
		this.female = female;
	}

	public String getMale() {
		return male;
	}

	public void setMale(String male) {
		this.male = male;
	}
}
