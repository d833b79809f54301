/*
 * Forwards list clicks unchanged to the base builder, so it routes conversation clicks exactly as
 * the base class does.
 */
package co.belmerel.belmerel.controller.slidingmenu.right;

import co.belmerel.belmerel.model.data.Pictures;

import java.util.ArrayList;

public class RightSlidingMenuBuilderConcrete extends RightSlidingMenuBuilderBase {

	@Override
	public void onListItemClick(String userId, String name, int isBlocked, ArrayList<Pictures> picture) {
		super.onListItemClick(userId, name, isBlocked, picture);
	}
}
