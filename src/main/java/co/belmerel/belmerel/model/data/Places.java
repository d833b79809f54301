/*
 * Plain data holder for one place in a list, with favorite and highlighted flags beside its id,
 * name and picture.
 */
package co.belmerel.belmerel.model.data;

public class Places {
	/**
	 * Both flags default to false until set.
	 */
	private boolean favorite;
	private boolean highlighted;
	private String id;
	private String name;
	/**
	 * Kept as a single string rather than a Pictures object.
	 */
	private String picture;

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
