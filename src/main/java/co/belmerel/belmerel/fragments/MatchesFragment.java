/*
 * Shows a horizontally scrolling list of matches that is loaded in pages of five, and asks for a
 * further page when the user scrolls to the end. Every request passes the offset held in from.
 * updateView takes a page of results, strips the loader placeholder, appends or replaces data,
 * resets from to the list size and clears isLoading. isLoading and moreToLoad together gate the
 * scroll listener, so only one page is requested at a time and none once no more data is reported.
 * setRemoveablePosition, removeItem and updateAdapter remove a single item and keep from in step
 * with the list.
 */
package co.belmerel.belmerel.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.adapters.MatchesAdapter;
import co.belmerel.belmerel.model.data.Match;
import co.belmerel.belmerel.model.request.tasks.RetrievePeopleYouLikeTask;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

public class MatchesFragment extends SherlockFragment {

	private View view;
	
	/**
	 * Index that updateAdapter removes; it must be set with setRemoveablePosition before that
	 * call.
	 */
	private int removeablePosition;
	
	public MatchesAdapter adapter;
	private Settings settings;
	
	/***
	 * TwoWayView implementation
	 */
	
	private TwoWayView listView;
	private RetrievePeopleYouLikeTask mTask;
	/**
	 * Offset of the next page to request. After each updateView it equals the number of loaded
	 * matches.
	 */
	private int from = 0;
	
	private boolean isLoading = false;
	/**
	 * Starts false, so no scroll-triggered load happens until updateView reports that more data
	 * exists.
	 */
	private boolean moreToLoad = false;
	
	private ProgressBar matchesProgbar;
	
	private ArrayList<Match> matches;
	
	private TwoWayView.OnScrollListener onListScrollListener = new TwoWayView.OnScrollListener() {

		// lastPosition and first are recorded only for logging.
		private int lastPosition = -1;
		private int first = 0;
		
		@Override
		public void onScrollStateChanged(TwoWayView listView, int scrollState){
		}
		
		@Override
		public void onScroll(TwoWayView listView, int firstVisibleItem, int visibleItemCount,
	                         int totalItemCount) {
			
			lastPosition = firstVisibleItem+visibleItemCount-1;
			first = firstVisibleItem;
			
			Log.d("ITEM_FIRST", String.valueOf(first));
			Log.d("ITEM_LAST", String.valueOf(lastPosition));
	        
	        if (adapter == null || adapter.getCount() == 0) 
	        	return; 
	    
	        // Check if we need to add new views
	        int lastVisibleItem = (visibleItemCount + firstVisibleItem);
	        // Example: with 5 items loaded, first visible item 2 and 3 items visible, 2 + 3 = 5 >=
	        // 5. If no load is running and more data is expected, a page from offset 5 is
	        // requested.
	        if (lastVisibleItem >= totalItemCount && !isLoading && moreToLoad) { 
	            // It is time to add new data, with a loader item at the end
	        	matches.add(new Match());
	        	// Refreshing the adapter shows the empty Match as a loader item; updateView later
	        	// recognises it by its null name and removes it.
	        	adapter.notifyDataSetChanged();
	            // Set before the task starts, so scroll callbacks during the request add no second
	            // placeholder and make no second request.
	            isLoading = true;
	            RetrievePeopleYouLikeTask task = new RetrievePeopleYouLikeTask(getActivity(), settings.getEventId(), from, 5, false);
	    		task.execute();
	        }
	    }
	};
		
	/***
	 * Ended TwoWayView implementation
	 */
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		
        view = inflater.inflate(R.layout.matches_layout, container,false);
        
        return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		settings = (Settings) getActivity().getApplicationContext();
		
		initializeComponents();
		
		// No data is kept yet, so an empty adapter is made and the first page is fetched from
		// offset 0.
		if (matches == null || matches.size() == 0){
			
			adapter = new MatchesAdapter(MatchesFragment.this, getActivity(), null, listView);
			
			isLoading = true;
   		 	mTask = new RetrievePeopleYouLikeTask(getActivity(), settings.getEventId(), 0, 5, false);
   		 	mTask.execute();
			
		} else if (matches != null && matches.size() != 0){
			
			// Data was kept but the list view is new, as when the view is recreated while the
			// fragment keeps its fields. The adapter is rebuilt on the kept list and shown at
			// once, and a fetch from offset 0 starts with the last argument true.
			if (listView.getAdapter() == null){
				
				// The old adapter is emptied and detached before the new one is attached.
				adapter.setData(null);
				adapter = null;
				listView.setAdapter(adapter);
				
				adapter = new MatchesAdapter(MatchesFragment.this, getActivity(), matches, listView);
				adapter.setData(matches);
				listView.setAdapter(adapter);
				
				matchesProgbar.setVisibility(View.GONE);
	    		listView.setVisibility(View.VISIBLE);
	    		
	    		isLoading = true;
	   		 	mTask = new RetrievePeopleYouLikeTask(getActivity(), settings.getEventId(), 0, 5, true);
	   		 	mTask.execute();
	    		
			} else {
				
				// The list view already has an adapter, so a new adapter is only bound to the kept
				// list and no request is made.
				adapter.setData(null);
				adapter = null;
				listView.setAdapter(adapter);
				
				adapter = new MatchesAdapter(MatchesFragment.this, getActivity(), matches, listView);
				adapter.setData(matches);
				listView.setAdapter(adapter);
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();		
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
	
	private void initializeComponents() {
		/***
		 * TwoWayView implementation
		 */
		
	    listView = (TwoWayView) view.findViewById(R.id.matchesTwoWayList);
	    listView.setHorizontalScrollBarEnabled(false);
	    listView.setOnScrollListener(onListScrollListener);
	    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	    listView.setListPadding((int) getActivity().getResources().getDimension(R.dimen.header));
	    listView.setItemPadding((int) getActivity().getResources().getDimension(R.dimen.padding));
	    listView.setItemWidth((int)getActivity().getResources().getDimension(R.dimen.card_width));
		
		/***
		 * Ended TwoWayView implementation
		 */
		
		matchesProgbar = (ProgressBar) view.findViewById(R.id.matchesProgBar);
		matchesProgbar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	public void setRemoveablePosition(int pos){
		removeablePosition = pos;
	}
	
	public void removeItem(){
		adapter.removeView();
	}
	
	/**
	 * Removes the item at removeablePosition and moves from back by one so the next offset matches
	 * the list size; for example, 10 loaded with one removed gives from 9. When the list empties,
	 * the event fragment is told through matchingPeopleCleared.
	 */
	public void updateAdapter(){
		
		matches.remove(removeablePosition);
		from--;
		
		if (matches.size() == 0)
			settings.getEventFragment().matchingPeopleCleared();
		
		adapter.notifyDataSetChanged();
	}
	
	public void updateView(ArrayList<Match> data, boolean more, boolean modified, boolean restored){
		
		// Modified and restored: the incoming list replaces the kept one outright and is bound to
		// the list view again.
		if (modified && restored){
			
			moreToLoad = more;
			
			matches = null;
			matches = data;
			
			adapter.setData(matches);
			listView.setAdapter(adapter); 
		}
		
		// Not restored: the first page becomes the list, and later pages are appended after the
		// loader placeholder is dropped. The modified and unmodified branches do the same work.
		// With restored true and modified false, the list is left as it is.
		if (!restored && modified) {
			
			moreToLoad = more;
			
			if (matches == null){
				
				matches = data;
				
				adapter.setData(matches);
				listView.setAdapter(adapter); 	
				
			} else {
				/***
				 * If the size of list > 0 and last item contains loader, we need to remove it before new items will come in.
				 */
				if (matches.size() > 0 && matches.get(matches.size() - 1) != null){
					if (matches.get(matches.size() - 1).getName() == null)
						matches.remove(matches.size() - 1);
				}
				
				matches.addAll(data);
				
				adapter.setData(matches);
				adapter.notifyDataSetChanged();
			}
			
		} else if (!restored && !modified) {
			
			moreToLoad = more;
			
			if (matches == null){
				
				matches = data;
				
				adapter.setData(matches);
				listView.setAdapter(adapter); 	
				
			} else {
				/***
				 * If the size of list > 0 and last item contains loader, we need to remove it before new items will come in.
				 */
				if (matches.size() > 0 && matches.get(matches.size() - 1) != null){
					if (matches.get(matches.size() - 1).getName() == null)
						matches.remove(matches.size() - 1);
				}
				
				matches.addAll(data);
				
				adapter.setData(matches);
				adapter.notifyDataSetChanged();
			}
		} 
		
		/***
		 * Update the offset every time data is retrieved.
		 */
		from = matches.size();
		
		// Clears the guard so the scroll listener may request the next page, and shows the list in
		// place of the spinner.
		isLoading = false;
		
		matchesProgbar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	public int getMatchesSize(){
		return matches != null ? matches.size() : 0;
	}
}
