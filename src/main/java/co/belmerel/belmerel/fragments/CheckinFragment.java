/*
 * Shows an event's check-ins as a horizontal list of cards, loaded five at a time through
 * GetCheckinsTask, with each page passed back into updateView and added to one kept list. The
 * scroll listener asks for the next page only when the end of the list is visible, no load is
 * running and the last result said more remain. Before that request it appends a placeholder item,
 * which updateView removes before adding the new page. Two panels sit over the list: an RSVP panel
 * whose buttons act on the current task code, and a match panel filled from a Popup that can open
 * a chat with the matched user. The Settings application object supplies the event id and the
 * event fragment through which replies and chats are sent.
 */
package co.belmerel.belmerel.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.adapters.CheckinAdapter;
import co.belmerel.belmerel.model.data.Checkins;
import co.belmerel.belmerel.model.data.Popup;
import co.belmerel.belmerel.model.data.User;
import co.belmerel.belmerel.model.request.tasks.GetCheckinsTask;
import co.belmerel.belmerel.model.request.tasks.ReplyToEventTask;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

public class CheckinFragment extends SherlockFragment {
	private GetCheckinsTask mTask;
	/**
	 * The task code is set by updateView and read by the RSVP buttons: 1 asks the event fragment
	 * for permission, 2 sends the reply tagged on the tapped button.
	 */
	private int task, position;
	private TwoWayView listView;
	public CheckinAdapter adapter;
	private ArrayList<Checkins> checkins;
	private ProgressBar checkinProgbar;
	private View view;
	private Settings settings;
	/**
	 * isLoading is set before each page request and cleared in updateView, so only one request
	 * runs at a time; moreToLoad holds the flag from the last page; alreadyReplied lets
	 * replyToEvent send at most once per fragment instance.
	 */
	private boolean isLoading = false, moreToLoad = false, alreadyReplied = false;
	/**
	 * Offset of the next page, equal to the item count after the last updateView; after a first
	 * page of five it is 5, so the next request asks for five items starting at 5.
	 */
	private int from = 0;
	private RelativeLayout errorView, newMatchLayout, matchImageContainer;
	private Button goingBtn, maybeBtn, startChatButton;
	private TextView cancelBtn, cancelText, matchText;
	private ImageView rememberCheck, friendMatchImage, myMatchImage;
	private User popupUser;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.checkin_layout, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		settings = (Settings) getActivity().getApplicationContext();

		initializeComponents();
		
		// The check-in list and adapter outlive a recreated view, so this branch runs only for a
		// fresh fragment: it builds an empty adapter and requests the first page (offset 0, five
		// items), with the list hidden behind the progress bar until updateView.
		if(checkins == null || checkins.size() == 0){
			
			adapter = new CheckinAdapter(getActivity(), null, listView, this);
			
			isLoading = true;
        	mTask = new GetCheckinsTask(getActivity(), settings.getEventId(), 0, 5);
        	mTask.execute();
		}
		else{
			// A recreated view has a new TwoWayView without an adapter, so a new adapter is built
			// over the kept list; the progress bar is hidden here because no page load will arrive
			// to do it.
			if(listView.getAdapter() == null){
				adapter.setData(null);
				adapter = null;
				listView.setAdapter(adapter);
				adapter = new CheckinAdapter(getActivity(), checkins, listView, this);
				adapter.setData(checkins);
	
				listView.setAdapter(adapter);
				checkinProgbar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			else{
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Looks up views in the inflated layout, so it must run after onCreateView; each call shows
	 * the progress bar and hides the list again.
	 */
	private void initializeComponents(){
		listView = (TwoWayView) view.findViewById(R.id.checkinTwoWayList);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setOnScrollListener(onListScrollListener);
		listView.setOverScrollMode(TwoWayView.OVER_SCROLL_NEVER);

		// getDimension returns pixels as a float; the list setters take whole pixels.
		listView.setListPadding((int) getActivity().getResources().getDimension(R.dimen.header));
		listView.setItemPadding((int) getActivity().getResources().getDimension(R.dimen.padding));
		listView.setItemWidth((int) getActivity().getResources().getDimension(R.dimen.card_width));

		checkinProgbar = (ProgressBar) view.findViewById(R.id.checkinProgBar);
		checkinProgbar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		
		errorView = (RelativeLayout) view.findViewById(R.id.errorRsvLayout);
		goingBtn = (Button) errorView.findViewById(R.id.goingBtn);
		maybeBtn = (Button) errorView.findViewById(R.id.maybeBtn);
		rememberCheck = (ImageView) errorView.findViewById(R.id.rememberCheck);
		cancelBtn = (TextView) errorView.findViewById(R.id.cancelBtn);
		
		goingBtn.setOnClickListener(rsvpClickListener);
		maybeBtn.setOnClickListener(rsvpClickListener);
		cancelBtn.setOnClickListener(cancelClickListener);
		// The remember box is an ImageView whose selected state stands for checked; it starts
		// unchecked.
		rememberCheck.setSelected(false);
		rememberCheck.setOnClickListener(rememberClickListener);
		
		newMatchLayout = (RelativeLayout) view.findViewById(R.id.newMatchLayout);
		matchImageContainer = (RelativeLayout) newMatchLayout.findViewById(R.id.matchImageContainer);
		friendMatchImage = (ImageView) newMatchLayout.findViewById(R.id.friendMatchImage);
		myMatchImage = (ImageView) newMatchLayout.findViewById(R.id.myMatchImage);
		matchText = (TextView) newMatchLayout.findViewById(R.id.matchText);
		startChatButton = (Button) newMatchLayout.findViewById(R.id.startChatBtn);
		cancelText = (TextView) newMatchLayout.findViewById(R.id.cancelText);
		
		startChatButton.setOnClickListener(onStartChatButtonListener);
		cancelText.setOnClickListener(onCancelMatchClickListener);
	}
	
	private TwoWayView.OnScrollListener onListScrollListener = new TwoWayView.OnScrollListener() {
		private int lastPosition = -1, first = 0;
		
		@Override
		public void onScrollStateChanged(TwoWayView view, int scrollState) {
		}
		
		@Override
		public void onScroll(TwoWayView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// These two values are only logged.
			lastPosition = firstVisibleItem + visibleItemCount - 1;
			first = firstVisibleItem;
			
			Log.d("ITEM_FIRST", String.valueOf(first));
			Log.d("ITEM_LAST", String.valueOf(lastPosition));
			
			if(adapter != null && adapter.getCount() != 0){				
				// One past the last visible index: with items 3 and 4 visible out of 5, this gives
				// 5, which meets the total and allows a load.
				int lastVisibleItem = visibleItemCount + firstVisibleItem;
				if (lastVisibleItem >= totalItemCount && !isLoading) {
					if(moreToLoad){
						// placeholder item shown while the next page is loading
						Checkins loadingItem = new Checkins();
						loadingItem.setStatus(-1);
						
						checkins.add(loadingItem);
						
						adapter.notifyDataSetChanged();
						
						// Set before execute so scroll callbacks fired during the load do not
						// start a second request.
						isLoading = true;
			        	GetCheckinsTask checkinsTask = new GetCheckinsTask(getActivity(), settings.getEventId(), from, 5);
			        	checkinsTask.execute();
					}
			    }
			}
		}
	};
	
	private View.OnClickListener rsvpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(task == 1){
				settings.getEventFragment().grantPermission();
			}
			else if(task == 2){
				// The button's tag holds the reply as text; Integer.valueOf throws if it is not a
				// number.
				int reply = Integer.valueOf(v.getTag().toString());
				// Resetting the task code makes a second tap do nothing until updateView sets the
				// code to 2 again.
				setTask(0);
				if(rememberCheck.isSelected()){
					settings.setAutoReply(reply);		
				}
				
				ReplyToEventTask replyTask = new ReplyToEventTask(settings.getEventFragment(), settings.getEventId(), reply, rememberCheck.isSelected());
				replyTask.execute();
			}
		}
	};
	
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			errorView.setVisibility(View.GONE);
		}
	};
	
	private View.OnClickListener rememberClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.isSelected()){
				v.setSelected(false);
			}
			else{
				v.setSelected(true);
			}
		}
	};
	
	/**
	 * Shows the RSVP panel whatever task code is passed.
	 */
	public void handleTask(int task){
		showErrorView();
	}

    /**
     * Only replies 3 and 4 are sent, each lowered by one (3 sends 2, 4 sends 3) with remember set;
     * after the first send, later calls do nothing, even with another value.
     */
    public void replyToEvent(int reply) {
        if (!alreadyReplied && (reply == 3 || reply == 4)) {
            ReplyToEventTask replyTask = new ReplyToEventTask(settings.getEventFragment(), settings.getEventId(), reply - 1, true);
            replyTask.execute();
            alreadyReplied = true;
        }
    }
	
	/**
	 * A match opens the match panel and sets the adapter's match status to 2; the list is redrawn
	 * in both cases.
	 */
	public void updateOnLike(boolean isMatch, Popup popup){
		if(isMatch){
			showMatchView(popup);
			
			adapter.updateMatchStatus(2);
		}
		adapter.notifyDataSetChanged();
	}
	
	public int getTask(){
		return task;
	}
	
	/**
	 * On the first call the passed list becomes the kept list itself, so later pages are added
	 * into that same object. Later calls remove the placeholder and append the page.
	 */
	public void updateView(ArrayList<Checkins> checkins, boolean moreToLoad, int task){
		this.task = task;
		this.moreToLoad = moreToLoad;
		
		if(this.checkins == null){
			this.checkins = checkins;
			
			adapter.setData(this.checkins);
			listView.setAdapter(adapter);
		}
		else{
			// drop the loading placeholder before appending the new page
			if(this.checkins.size() > 0){
				// The placeholder is recognised only by its null name.
				if(this.checkins.get(this.checkins.size() - 1) != null && this.checkins.get(this.checkins.size() - 1).getName() == null){
					this.checkins.remove(this.checkins.size() - 1);		
				}
			}
			this.checkins.addAll(checkins);
			adapter.setData(this.checkins);			
			// a view made anew since the first page has the adapter still to take
			if(listView.getAdapter() != adapter)
				listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		

    	// An empty kept list leaves the offset unchanged.
    	if(this.checkins.size() > 0){
    		from = this.checkins.size();
    	}
    	
		// Clearing the flag lets the scroll listener request the next page.
		isLoading = false;
		checkinProgbar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	public void setPosition(int position){
		this.position = position;
	}
	
	public void hideErrorView(){
		// Acts only when the panel is showing.
		if(errorView.getVisibility() == View.VISIBLE){
    		errorView.setVisibility(View.GONE);
    		view.setEnabled(false);
    	}
    }

	public void showErrorView(){
		errorView.setVisibility(View.VISIBLE);
		view.setEnabled(false);
	}
	
	public void hideMatchView(){
		newMatchLayout.setVisibility(View.GONE);
		view.setEnabled(false);
	}
	
	public void showMatchView(Popup popup){
		view.setEnabled(false);
		
		// Both pictures load through the Universal Image Loader singleton: user1 goes to the
		// friend's image and user2 to the user's own.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(popup.getUser1(), friendMatchImage);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(popup.getUser2(), myMatchImage);
		
		matchText.setText(popup.getText());
		
		// Kept for the start-chat button, which reads its id, name and block count.
		popupUser = popup.getUser();
		
		newMatchLayout.setVisibility(View.VISIBLE);
	}
	
	private void setTask(int task){
		this.task = task;
	}
	
	private View.OnClickListener onStartChatButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// A block count above zero is passed as a blocked flag; the match panel closes after
			// the chat is started.
			settings.getEventFragment().startChattingFromMatch(popupUser.getUid(), popupUser.getName(), (popupUser.getBlock() > 0));
			
			hideMatchView();
		}
	};
	
	private View.OnClickListener onCancelMatchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closing the panel redraws the list so the cards show the latest match state.
			adapter.notifyDataSetChanged();
			hideMatchView();
			
		}
	};
}
