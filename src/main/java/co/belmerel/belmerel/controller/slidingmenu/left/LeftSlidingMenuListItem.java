package co.belmerel.belmerel.controller.slidingmenu.left;

/**
 * One entry of the left sliding menu: its resource id, label and icon.
 */
public class LeftSlidingMenuListItem {
	public int id;
	public String name;
	public int iconRes;

	public LeftSlidingMenuListItem(int id, String name, int iconRes) {
		this.id = id;
		this.name = name;
		this.iconRes = iconRes;
	}
}
