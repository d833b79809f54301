package co.belmerel.belmerel.controller.slidingmenu.right;

/**
 * One entry of the right sliding menu: its resource id, label and icon.
 */
public class RightSlidingMenuListItem {
	public int id;
	public String name;
	public int iconRes;

	public RightSlidingMenuListItem(int id, String name, int iconRes) {
		this.id = id;
		this.name = name;
		this.iconRes = iconRes;
	}
}
