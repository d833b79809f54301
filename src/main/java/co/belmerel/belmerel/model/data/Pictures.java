/*
 * Plain holder for one picture: its id, url and order, all strings.
 */
package co.belmerel.belmerel.model.data;

public class Pictures {
	private String id;
	/**
	 * Order is a string, so sorting by it compares text: "10" comes before "2".
	 */
	private String order;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
