package co.belmerel.belmerel.controller.slidingmenu.left;

import co.belmerel.belmerel.R;

public class LeftSlidingMenuBuilderConcrete extends LeftSlidingMenuBuilderBase {

// This class does not add anything to the LeftSlidingMenuBuilderBase. 
// To add behaviour, override onListItemClick() by first handling the selected case,
// then calling the base implementation
	
	@Override
	public void onListItemClick(LeftSlidingMenuListItem selectedSlidingMenuListItem) {
		switch (selectedSlidingMenuListItem.id) {
		case R.slidingmenu.list_item_location_id:
			// place for extra, concrete code
			break;
		default:
			break;
		}
		// Must stay last, so the base handling still runs after any concrete case.
		super.onListItemClick(selectedSlidingMenuListItem);
	}	
}
