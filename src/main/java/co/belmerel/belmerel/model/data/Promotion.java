/*
 * Plain data holder for one promotion: an image, a title and subtitle, a url and an id.
 */
package co.belmerel.belmerel.model.data;

public class Promotion {
	/**
	 * Every field stays null until its setter runs.
	 */
	private String id;
	private String image;
	private String subtitle;
	private String titlePro;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTitlePro() {
		return titlePro;
	}

	public void setTitlePro(String titlePro) {
		this.titlePro = titlePro;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
