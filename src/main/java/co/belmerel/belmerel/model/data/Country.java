/*
 * Plain holder for a country's iso code and name and a selected flag, all default-valued until
 * set.
 */
package co.belmerel.belmerel.model.data;

public class Country {
	private String iso;
	private String name;
	private boolean selected;

	public String getIso() {
		return iso;
	}

	public void setIso(String iso) {
		this.iso = iso;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
