/*
 * Fills each row of the left menu with the icon and label of its LeftSlidingMenuListItem,
 * inflating the row layout given to the constructor only when the list has no row to reuse.
 */
package co.belmerel.belmerel.controller.slidingmenu.left;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.belmerel.belmerel.R;

import java.util.List;

/**
 * Shows the left menu's entries, each with its icon and label.
 */
public class LeftSlidingMenuListAdapter extends ArrayAdapter<LeftSlidingMenuListItem> {

	/**
	 * Kept so that getView can inflate the same layout passed to the superclass.
	 */
	private final int layout;

	public LeftSlidingMenuListAdapter(Context context, int layout, List<LeftSlidingMenuListItem> items) {
		super(context, layout, items);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Reuses the recycled row when one is given; otherwise inflates a new one without
		// attaching it to parent.
		if (vi == null) {
			vi = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		LeftSlidingMenuListItem item = getItem(position);
		((ImageView) vi.findViewById(R.id.row_icon)).setImageResource(item.iconRes);
		((TextView) vi.findViewById(R.id.row_name)).setText(item.name);
		return vi;
	}
}
