/*
 * Shows a horizontally scrolling list of events that loads in pages through RetrieveUserEventsTask
 * and can be narrowed by a text search. onActivityCreated sets up the bar, the views and the
 * adapter, then requests the first 5 events. Each page of results goes through updateViews, which
 * either starts, replaces or extends the shared events list. When the last item becomes visible,
 * the scroll listener appends an empty Event as a progress placeholder and requests 10 more. The
 * isLoading and moreToLoad flags stop scrolling from starting a second request while one is
 * pending.
 */
package co.belmerel.belmerel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.controller.slidingmenu.left.LeftSlidingMenuBuilderBase;
import co.belmerel.belmerel.model.adapters.EventsListAdapter;
import co.belmerel.belmerel.model.data.Event;
import co.belmerel.belmerel.model.request.tasks.RetrieveUserEventsTask;

import com.actionbarsherlock.app.SherlockFragment;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lucasr.twowayview.TwoWayView;

public class EventsListFragment extends SherlockFragment{

	private View view;
	
	private Settings settings;

	private EventsListAdapter adapter;

	/**
	 * Backing list shared with the adapter. It is null until the first page arrives, and it may
	 * end with an empty placeholder Event while the next page loads.
	 */
	public ArrayList<Event> events;
	/**
	 * When true, updateViews replaces the whole list with the incoming page instead of merging it.
	 */
	private boolean refreshing;
	private TwoWayView listView;

	//progressbar used when querying results
	private ProgressBar progBar;

	private LinearLayout noResultContainer;

	private View footerView;
	
	
	/**
	 * Search text sent with each page request. Null means unfiltered, and that decides how
	 * updateViews merges new data.
	 */
	private String query = null;
	public EditText searchField;
	
	/**
	 * Set when a new search starts, so the first result page clears the previous list.
	 */
	private boolean queried = false;
	/**
	 * moreToLoad holds the flag passed to the last updateViews call. isLoading is true from a
	 * request until its data arrives. Reaching the end of the list requests a page only when
	 * moreToLoad is true and isLoading is false.
	 */
	private boolean  moreToLoad, isLoading;
	
	private Scroller mScroller;
	
	private LeftSlidingMenuBuilderBase leftSlidingMenuBuilderBase;
	
	private DisplayMetrics dm ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.events_layout, container, false);
		footerView = inflater.inflate(R.layout.events_footer_layout, null);
		// This is set only when setMenuBuilder ran before the view was created.
		if(leftSlidingMenuBuilderBase!=null)
			leftSlidingMenuBuilderBase.getSlidingMenu().toggle();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		settings = (Settings) getActivity().getApplicationContext();
		settings.getMain().barLayout.findViewById(R.id.profileBtn).setVisibility(View.GONE);
		settings.getMain().barLayout.findViewById(R.id.messageBtnContainer).setVisibility(View.VISIBLE);
		settings.getMain().barLayout.findViewById(R.id.actionBtn).setVisibility(View.GONE);
		settings.getMain().updateBarTitle(getActivity().getResources().getString(R.string.RecommendedEvents));
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScroller = new Scroller(getActivity());
		initializeComponents();
		// These resets make updateViews treat the first page as a new list. They also keep the
		// scroll listener from requesting more until that page arrives.
		events = null;	
		moreToLoad = false;
		isLoading = true;
		// First page: offset 0, 5 events, no search text.
		RetrieveUserEventsTask task = new RetrieveUserEventsTask(getActivity(), 0, 5, null);
		task.execute();
	}

	/**
	 * Binds views and listeners from the inflated layout, so onCreateView must have run first. The
	 * list stays hidden and the progress bar shown until updateViews. The adapter is created here
	 * but is attached to the list only when data arrives.
	 */
	private void initializeComponents(){
		progBar = (ProgressBar) view.findViewById(R.id.progBar);
		searchField = (EditText) view.findViewById(R.id.searchField);
		searchField.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				noResultContainer.setVisibility(View.GONE);
				searchField.setCursorVisible(true);
			}

		});
		query = null;
		searchField.setText("");
		searchField.setOnKeyListener(onSearchKeyListener);
		listView = (TwoWayView) view.findViewById(R.id.twoWayList);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOnScrollListener(onScrollListener);
		listView.setHorizontalScrollBarEnabled(false);
		adapter = new EventsListAdapter(getActivity(), null, listView);
		adapter.showProgress(true);
		noResultContainer = (LinearLayout) view.findViewById(R.id.middleContainer);
		listView.setVisibility(View.GONE);
		progBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true only when the whole string is one or more spaces or tabs. matches() needs the
	 * entire input to fit the pattern, so an empty string or any other character gives false.
	 */
	public boolean isEmptyField(String string){
		String expression ="^([ \t]+)";//this expression defines a field constituted by only #space, #tab or both.
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(string);
		return matcher.matches();
	}

	/**
	 * Merges a page of results into the list. With refreshing set, the page replaces the list.
	 * With no list yet, the page starts one and the adapter is attached. Otherwise an unfiltered
	 * page is appended after the trailing placeholder is dropped. A search page first clears the
	 * list if it is the first page of a new search. Null data hides the progress bar but leaves
	 * the list and isLoading unchanged.
	 */
	public void updateViews(ArrayList<Event> data, boolean more) {
		listView.setVisibility(View.VISIBLE);
		progBar.setVisibility(View.GONE);
		moreToLoad = more;
		if(data != null){
			if(refreshing){
				events = data;
				adapter.setData(events);
				adapter.notifyDataSetChanged();
			}
			else if(events == null){
				events = data;
				adapter.setData(events);
				adapter.dataArriving(true);
				listView.setAdapter(adapter);
			}
			else{
				if(query == null){
					//i've already loaded the progress bar to progress = -1, so i have to remove one element
					events.remove(events.size() - 1);
					events.addAll(data);
					adapter.setData(events);
					if(listView.getAdapter() == null)
						listView.setAdapter(adapter);
					adapter.dataArriving(true);
					adapter.notifyDataSetChanged();
				}
				else{
					// First page of a new search: the previous results are discarded, placeholder
					// included.
					if(queried)events.clear();
					// An empty search result shows the no-result panel.
					if(data.size() == 0){
						queried = false;
						adapter.notifyDataSetChanged();
						showNoResultWindow();
					}else{
						//i've already loaded the progress bar to progress = -1, so i have to remove one element
						if(events.size() > 0)events.remove(events.size() - 1);
						queried = false;
						events.addAll(data);
						adapter.setData(events);
						adapter.dataArriving(true);
						adapter.notifyDataSetChanged();
					}
				}
			}
			// This runs only for non-null data. After a null page isLoading stays true, so the
			// scroll listener requests nothing further.
			isLoading = false;
		}
	}

	public void goToLastView(final int pos){
		listView.post(new Runnable(){
			@Override
			public void run(){
			}
		});
	}

	/**
	 * Clearing events makes the next updateViews start a new list. Setting isLoading blocks scroll
	 * requests in the meantime.
	 */
	public void shouldRefresh(boolean value) {
		events = null;
		isLoading = true;
	}

	public void setMenuBuilder(LeftSlidingMenuBuilderBase leftSlidingMenuBuilderBase){
		this.leftSlidingMenuBuilderBase = leftSlidingMenuBuilderBase;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * On an Enter key-down, starts a new search from offset 0 with the field text, shows the
	 * progress bar and hides the keyboard. Returning false also lets the event go on to default
	 * handling.
	 */
	private View.OnKeyListener onSearchKeyListener = new View.OnKeyListener(){

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					listView.setVisibility(View.GONE);
					progBar.setVisibility(View.VISIBLE);
					// Even empty text becomes a non-null query, so updateViews handles the results
					// as a search.
					query = searchField.getText().toString();
					queried = true;
					isLoading = true;
					RetrieveUserEventsTask task = new RetrieveUserEventsTask(getActivity(), 0, 5, query);
					task.execute();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchField.getWindowToken(),0);
					break;
				default:
					break;
				}
			}
			return false;
		}};

		/**
		 * Animates the list's x to its horizontal scroll value and its y to its current y, both
		 * together over 1000 ms.
		 */
		public void scrollToTop(View view){
			float x = listView.getScrollX();
			float y = listView.getY();
			ObjectAnimator xTranslate = ObjectAnimator.ofFloat(listView, "x", x);
			ObjectAnimator yTranslate = ObjectAnimator.ofFloat(listView, "y", y);
			AnimatorSet animators = new AnimatorSet();
			animators.setDuration(1000);
			animators.playTogether(xTranslate, yTranslate);
			animators.addListener(new Animator.AnimatorListener(){
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {}
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
			animators.start();
		}

		private TwoWayView.OnScrollListener onScrollListener = new TwoWayView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(TwoWayView view, int scrollState) { }  

			@Override
			public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Log.d("SCROLL", "onscroll");
				// Nothing is requested while the adapter shows no items.
				if(adapter == null || adapter.getCount() == 0) return;
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				if((lastVisibleItem >= totalItemCount))
				{
					if (!isLoading && moreToLoad) {
						// This empty Event is the progress placeholder that updateViews removes
						// when the page arrives.
						events.add(new Event());
						adapter.dataArriving(true);
						adapter.notifyDataSetChanged();
						isLoading = true;
						// The offset is computed after the placeholder is added, so it leaves the
						// placeholder out. With 5 loaded events, size is 6 and the offset is 5.
						RetrieveUserEventsTask task = new RetrieveUserEventsTask(getActivity(), events.size() - 1, 10, query);
						task.execute();
					}
				}
			}
		};

		public void showNoResultWindow(){
			noResultContainer.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Snaps to an item boundary. It adds position to the current scroll offset and divides by
		 * the item width to get the item index. That item is then set with an offset equal to how
		 * far the total lies past its start, negated. Example: width 100, scroll 120, position 50
		 * gives total 170, item 1, offset 100 - 170 = -70.
		 */
		private void scrollBy(int position){
			int total = (position + getScrollX());
			int item = (int) Math.floor(total/((int) getActivity().getResources().getDimension(R.dimen.list_item_widht)));
			int scroll = (int) getActivity().getResources().getDimension(R.dimen.list_item_widht) * item - (total);
			listView.setSelectionFromOffset(item, scroll);
		}
		
		/**
		 * Estimates the horizontal scroll as the first visible position times the item width,
		 * minus the first child's left edge. This assumes every item has that width: position 3,
		 * width 100, left -20 gives 320. Any exception, such as having no child yet, yields 0.
		 */
		private int getScrollX(){
			int scrollX = 0;
			try {
				View v = listView.getChildAt(0);
				scrollX = ((listView.getFirstVisiblePosition()) * (int) getActivity().getResources().getDimension(R.dimen.list_item_widht)) - v.getLeft();
			} catch (Exception e) {}
			return scrollX;
		}
}
