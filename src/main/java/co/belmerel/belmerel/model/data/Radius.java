/*
 * Holds a radius entry's id, name and selected flag, each written through its own setter.
 */
package co.belmerel.belmerel.model.data;

public class Radius {
	private String id;
	private String name;
	private boolean selected;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
