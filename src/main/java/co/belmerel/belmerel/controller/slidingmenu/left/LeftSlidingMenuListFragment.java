/*
 * Shows the menu entries as a list inside the sliding menu and hands each tap to the builder set
 * through setMenuBuilder. The entries are built once the activity exists, labelled with the city
 * from Settings, and the same list object is later edited by updateList so the adapter redraws the
 * changed row.
 */
package co.belmerel.belmerel.controller.slidingmenu.left;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;

import java.util.List;

public class LeftSlidingMenuListFragment extends ListFragment 
{	
    private Settings settings;
	protected List<LeftSlidingMenuListItem> slidingMenuList;
    private LeftSlidingMenuListAdapter adapter;
    

	private LeftSlidingMenuBuilderBase slidingMenuBuilderBase;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        super.onCreateView(inflater, container, savedInstanceState);         
        // A custom ListFragment layout must hold a ListView with the id android:id/list for
        // setListAdapter to find it.
        return inflater.inflate(R.layout.left_sliding_menu_holo_light_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        settings = (Settings) getActivity().getApplicationContext();
        String city = settings.getCity();
        // A null city falls back to the label "Unknown" on the location entry.
        if (city != null)
        	slidingMenuList = LeftSlidingMenuList.getSlidingMenu(this.getActivity(), city);
        else
        	slidingMenuList = LeftSlidingMenuList.getSlidingMenu(this.getActivity(), "Unknown");
        
        if (slidingMenuList != null) 
        {
            adapter = new LeftSlidingMenuListAdapter(getActivity(), R.layout.left_sliding_menu_holo_light_list_row, slidingMenuList);
            setListAdapter(adapter);
        }
    }

	/**
	 * Needs onActivityCreated to have run, because settings, the list and the adapter are set
	 * there.
	 */
	public void updateList(int pos) {
        slidingMenuList.get(pos).name = settings.getCity();
        adapter.notifyDataSetChanged();
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) 
    {
        super.onListItemClick(l, v, position, id);
        l.setSelection(position);
        
        // position indexes the same list the adapter shows, so it maps straight to its item;
        // setMenuBuilder must have been called first.
        LeftSlidingMenuListItem selectedSlidingMenuListItem = slidingMenuList.get(position);
        slidingMenuBuilderBase.onListItemClick(selectedSlidingMenuListItem);
    }

	public void setMenuBuilder(LeftSlidingMenuBuilderBase leftSlidingMenuBuilderBase) {
		slidingMenuBuilderBase = leftSlidingMenuBuilderBase;
	}
}
