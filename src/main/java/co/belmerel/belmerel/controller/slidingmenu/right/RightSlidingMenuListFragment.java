/*
 * Shows conversations under a header that cannot be selected and passes a tapped conversation to
 * the menu builder that created this list. When the activity is created, it starts a
 * ConversationsTask and prepares an adapter with no data. The list adapter is attached only when
 * updateView first receives a list. setMenuBuilder must be called before any tap; the builder does
 * this when it creates the fragment.
 */
package co.belmerel.belmerel.controller.slidingmenu.right;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.adapters.ConversationAdapter;
import co.belmerel.belmerel.model.data.Conversation;
import co.belmerel.belmerel.model.request.tasks.ConversationsTask;

import java.util.ArrayList;
import java.util.List;

public class RightSlidingMenuListFragment extends ListFragment {

	protected List<RightSlidingMenuListItem> slidingMenuList;
	private Settings settings;
	private ListView listView;
	private RelativeLayout header;
	
	public ConversationAdapter conversationAdapter;
	private ConversationsTask task;

	private ArrayList<Conversation> data;
	private RightSlidingMenuListAdapter adapter;
	private RightSlidingMenuBuilderBase slidingMenuBuilderBase;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		listView = (ListView)inflater.inflate(R.layout.right_sliding_menu_holo_light_list, null);
		
		header = (RelativeLayout)inflater.inflate(R.layout.right_sliding_menu_header, null);
		
		return 	listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		settings = (Settings)getActivity().getApplicationContext();

		task = new ConversationsTask(getActivity(), 0, 0);
		task.execute();

		adapter = new RightSlidingMenuListAdapter(getActivity(), null, listView);

		listView.setVerticalScrollBarEnabled(false);
		
		// The header is added here, before updateView calls setListAdapter, since older list views
		// accept header views only before an adapter is set. Passing false keeps the header from
		// being selectable.
		getListView().addHeaderView(header, null, false);
	}

	
	/**
	 * A null list is ignored. The first list attaches the adapter, and later lists replace its
	 * data and refresh the rows. The more flag is not read.
	 */
	public void updateView(ArrayList<Conversation> list, boolean more) {

		if (list != null) {		
			if (this.data == null) {
				data = list;
				adapter.setData(data);
				
				setListAdapter(adapter);
				
			} else {		

				data = list;
				adapter.setData(data);
				adapter.notifyDataSetChanged();
			}
		}
	}




	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Position 0 is the header row
		if (position > 0) {
			// Rows below the header are shifted by one, so a tap at position 3 uses data index 2.
			l.setSelection(position);
			if(data != null) {
				// The conversation is marked as not new before it is forwarded, and the refresh
				// afterwards redraws its type icon as inactive.
				data.get(position - 1).setNew(false);
				adapter.setData(data);
				slidingMenuBuilderBase.onListItemClick(data.get(position - 1).getUid(), data.get(position - 1).getName(), data.get(position - 1).getBlocked(), data.get(position - 1).getPictures());
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void setMenuBuilder(RightSlidingMenuBuilderBase slidingMenuBuilderBase) {
		this.slidingMenuBuilderBase = slidingMenuBuilderBase;
	}

}
