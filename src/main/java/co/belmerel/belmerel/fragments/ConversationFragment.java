/*
 * Shows the conversation with one user, with a header row that holds a block button and a
 * load-more text. onActivityCreated reads the user id and block state from the arguments, builds
 * the list and starts a downward ConversationTask. updateView takes each page: it appends or
 * prepends the page, marks the page's last message read, and starts a MessagePoller once or moves
 * its after cursor. Sending adds a local Message at once and runs SendMessageTask, and
 * handleMessageSendTaskFinished later gives it its id. The blocked flag turns sending off and is
 * toggled by changeBlock.
 */
package co.belmerel.belmerel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.controller.MessagePoller;
import co.belmerel.belmerel.model.adapters.ConversationAdapter;
import co.belmerel.belmerel.model.adapters.SeparatedListAdapter;
import co.belmerel.belmerel.model.data.Message;
import co.belmerel.belmerel.model.request.tasks.ConversationTask;
import co.belmerel.belmerel.model.request.tasks.ReadMessagesTask;
import co.belmerel.belmerel.model.request.tasks.SendMessageTask;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConversationFragment extends SherlockFragment {
	
	private Settings settings;
	private String userId;
	private View view;
	/**
	 * Set from hasMore on every updateView; the load-more text may appear only while it is true.
	 */
	private boolean moreToLoad = false;
	/**
	 * True from the start of a ConversationTask until updateView ends; while it is true, the
	 * scroll listener does not show the load-more text.
	 */
	private boolean isLoading = false;
	private boolean blocked;
	private String blockedText;
	private ConversationTask task;
	/**
	 * Direction handed to ConversationTask and read back in updateView: DOWN appends a page at the
	 * end, UP puts older messages in front.
	 */
	private static final int DOWN = 0, UP = 1;
	private static final int LIMIT = 20;
	private RelativeLayout headerLayout;
	/**
	 * Null until the first non-null page or the first sent message; the adapter is given this same
	 * list object.
	 */
	private ArrayList<Message> messages;
	/**
	 * The most recent locally sent message; handleMessageSendTaskFinished sets its id.
	 */
	private Message messageToAdd;
	private ListView listView;
	private ConversationAdapter conversationAdapter;
	private TextView loadMoreWarningText;
	private TextView sendMessage;
	private EditText messageText;
	private Button blockBtn;
	
	/**
	 * Stays null until the first updateView, so updateView uses null here to tell the first page
	 * from later ones.
	 */
	public MessagePoller poller;
	
	private SeparatedListAdapter separatedAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		view = inflater.inflate(R.layout.conversation_fragment_layout, container, false);
		// Inflated without a parent so initializeComponents can add it as the list header;
		// onCreateView must therefore run before onActivityCreated.
		headerLayout = (RelativeLayout) inflater.inflate(R.layout.conversation_listview_header, null);
		
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        
        settings = (Settings) getActivity().getApplicationContext();
        
        Bundle extras = getArguments();
		
		if (extras != null) {
			
			this.userId = extras.getString("user_id");
			this.blocked = extras.getBoolean("blocked");
			this.blockedText = extras.getString("block_text");
		} 
        
        initializeComponents();
        
        // Built without data; it becomes the list adapter only when updateView receives the first
        // page or a message is sent.
        conversationAdapter = new ConversationAdapter(getActivity(), null, listView);
        
        isLoading = true;
        // Where loadEarlierMessages passes the oldest loaded id, the first load passes an empty
        // string.
        task = new ConversationTask(getActivity(), userId, LIMIT, "", "", false, DOWN);
        task.execute();
        
    }
	
	private void initializeComponents() {
		
		loadMoreWarningText = (TextView) headerLayout.findViewById(R.id.loadMoreWarningText);
		listView = (ListView) view.findViewById(R.id.conversationList);
		// In normal transcript mode the list scrolls to new rows only if its last row is already
		// visible.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		listView.setStackFromBottom(false);
		listView.setOnScrollListener(onMessageListScrollListener);
		// The header sits at position 0, so message i is at position i + 1 and the last message is
		// at messages.size().
		listView.addHeaderView(headerLayout);
		loadMoreWarningText.setOnClickListener(onLoadMoreClickListener);
		blockBtn = (Button) headerLayout.findViewById(R.id.blockButton);
		
		messageText = (EditText) view.findViewById(R.id.messageField);
		sendMessage = (TextView) view.findViewById(R.id.sendMessageView);
		sendMessage.setOnClickListener(onSendMessageClick);
		messageText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // The keyboard send action is consumed only when not blocked; otherwise false lets
		        // the default handling run.
		        if (actionId == EditorInfo.IME_ACTION_SEND && (!blocked)) {
		            sendMessage();
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		// Tag 1 means blocked and 0 means not blocked, the same as in changeBlock.
		if (blocked == true) {
			blockBtn.setTag(1);
			blockBtn.setText(getActivity().getResources().getString(R.string.Unblock));
			
			sendMessage.setEnabled(false);
			
			showAlert();
		} else {
			blockBtn.setTag(0);
			blockBtn.setText(getActivity().getResources().getString(R.string.Block));
			
			sendMessage.setEnabled(true);
		}
	}
	
	/**
	 * Gives the sent message's local copy its id, and moves the poller's after cursor to it. The
	 * cursor does not move before the poller is started.
	 */
	public void handleMessageSendTaskFinished(String id) {
		
		messageToAdd.setId(id);
		if (poller != null) {
			poller.setAfter(id);
		}
	}
	
	/**
	 * False blocks (tag 1, Unblock label, sending off) and true unblocks.
	 */
	public void changeBlock(boolean unblocked)
	{
		Button blockBtn = (Button) headerLayout.findViewById(R.id.blockButton);
		if(unblocked == false)
		{
			blocked = true;
			blockBtn.setTag(1);
			blockBtn.setText(getActivity().getResources().getString(R.string.Unblock));
			
			sendMessage.setEnabled(false);
		}
		else
		{
			blocked = false;
			blockBtn.setTag(0);
			blockBtn.setText(getActivity().getResources().getString(R.string.Block));
			
			sendMessage.setEnabled(true);
		}
	}
	
	/**
	 * Takes one page of messages and the hasMore flag. The first non-null page becomes the list;
	 * later pages are added by direction. With null data, the list stays unchanged, but hasMore is
	 * still stored and the poller is still started once.
	 */
	public void updateView(ArrayList<Message> data, boolean hasMore, int direction) {
		
		moreToLoad = hasMore;
		
		if (data != null) {
			
			if (messages == null) {
				
				messages = data;
				conversationAdapter.setData(messages);
				listView.setAdapter(conversationAdapter);
			}
			else {
				
				if (direction == DOWN) {
					messages.addAll(data);
					conversationAdapter.setData(messages);
					conversationAdapter.notifyDataSetChanged();
				}
				else if ( direction == UP ) {
					
					// Keeps the visible row in place while rows are put in front: with first
					// visible position 3 and 20 older messages, that row moves to 23, and
					// setSelectionFromTop(23, top) keeps it at the same pixel offset.
					int index = listView.getFirstVisiblePosition() + data.size();
			        View child = listView.getChildAt(0);
			        int top = (child == null) ? 0 : child.getTop();
					messages.addAll(0, data);
					conversationAdapter.setData(messages);
					conversationAdapter.notifyDataSetChanged();
					listView.setSelectionFromTop( index, top );
				}
			}
			// Only before the poller exists, that is on the first page, does the list jump to the
			// last message, at position messages.size() because of the header.
			if ((messages != null) && (messages.size() > 0)) {
				if (poller == null) {
					listView.setSelection(messages.size());
				}
			}
			// Marks only the last message of this page as read; on an UP page, that is the newest
			// message of the older batch.
			if (data.size() > 0) {
				readMessage(data.get(data.size() - 1).getId());
			}
		}
		// The poller is created on the first updateView even when that page had no data.
		if (poller == null) {
			startPoller();
		}
		else {
			if ((messages != null) && (messages.size() > 0)) {
				// On later pages the poller's after cursor follows the last message now in the
				// list.
				poller.setAfter(String.valueOf(messages.get(messages.size() - 1).getId()));
			}
		}
		isLoading = false;
	}
	
	private void startPoller() {
		
		// Clears the stop flag in Settings before a new poller is created.
		settings.setStopMessagePoller(false);
		// With no messages, the poller gets an empty after cursor; otherwise it gets the last
		// message's id.
		if ((messages == null) || (messages.size() == 0)) {
			poller = new MessagePoller(getActivity(), userId, "", "", true);
		}
		else {
			poller = new MessagePoller(getActivity(), userId, String.valueOf(messages.get(messages.size()-1).getId()), "", true);
		}
		poller.startPoller();
	}
	
	private View.OnClickListener onSendMessageClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			sendMessage();
		}
	};
	
	private void sendMessage() {
		
		// Sends only when not blocked, the text is not empty, and it is not made up only of spaces
		// and tabs.
		if ((!blocked ) && (!messageText.getText().toString().equalsIgnoreCase("")) && (!isEmptyField(messageText.getText().toString()))) {
			
			SendMessageTask task = new SendMessageTask(getActivity(), userId, messageText.getText().toString());
			task.execute();
			
			// Local copy shown at once. Its timestamp is in seconds; its id comes with the answer.
			messageToAdd = new Message();
			messageToAdd.setTimestamp(System.currentTimeMillis() / 1000L);
			messageToAdd.setMessage(messageText.getText().toString());
			messageToAdd.setRole("sender");
			
			updateAdapter(messageToAdd);
			
			// Cleared last, because the task and the local copy have already read the text.
			messageText.setText("");
		}
	}
	
	private void readMessage(String id) {
		
		ReadMessagesTask task = new ReadMessagesTask(getActivity(), userId, id);
		task.execute();
	}
	
	/**
	 * Works even if no page has arrived yet, by creating the list and adapter on demand. It
	 * scrolls to messages.size(), which is the new message's position because the header sits at
	 * 0.
	 */
	private void updateAdapter(Message message) {
		
		if (messages != null) {
			messages.add(message);
		}
		else {
			messages = new ArrayList<Message>();
			messages.add(message);
		}
		
		if (conversationAdapter != null) {
			conversationAdapter.setData(messages);
		}
		else {
			conversationAdapter = new ConversationAdapter(getActivity(), messages, listView);
			conversationAdapter.setData(messages);
		}
		if (listView.getAdapter() == null) {
			listView.setAdapter(conversationAdapter);
		}
		conversationAdapter.notifyDataSetChanged();
		listView.smoothScrollToPosition(messages.size());
	}
	
	/**
	 * True only when the whole string is one or more spaces or tabs: "  " gives true, " a" false,
	 * and "" false, so sendMessage checks the empty string separately.
	 */
	public boolean isEmptyField(String string){
		  String expression = "^([ \t]+)";
		  Pattern pattern = Pattern.compile(expression);
		  Matcher matcher = pattern.matcher(string);
		  return matcher.matches();
	}
	
	private AbsListView.OnScrollListener onMessageListScrollListener = new AbsListView.OnScrollListener() {

		// The last firstVisibleItem seen while the adapter had rows; onScrollStateChanged reads it
		// once scrolling stops.
		private int firstItem;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			if (scrollState == SCROLL_STATE_IDLE) {
				
				// At rest on the header with no load running, the text shows if more pages exist;
				// in any other case, including a load still running, it is hidden.
				if((firstItem == 0) && (!isLoading)) {
					
					
					if (moreToLoad) {
						loadMoreWarningText.setVisibility(View.VISIBLE);
					}
				}
				else {
					
					loadMoreWarningText.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			if (conversationAdapter != null) {
				if (conversationAdapter.getCount() != 0) {
					
					firstItem = firstVisibleItem;
					// Above 4 the text is hidden and below 4 it may show; at exactly 4 its
					// visibility is left as it was.
					if (firstVisibleItem > 4) {
						
						if (!isLoading) {
							loadMoreWarningText.setVisibility(View.GONE);
						}
					}
					else if (firstVisibleItem < 4) {
						
						if ((!isLoading) && (moreToLoad)) {
							loadMoreWarningText.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	};
	
	/**
	 * A dismissable dialog titled with the Block string that shows blockedText from the arguments.
	 */
	public void showAlert(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(getString(R.string.Block));
		alertDialogBuilder.setMessage(blockedText);
		alertDialogBuilder.setInverseBackgroundForced(true);
		alertDialogBuilder.setPositiveButton(getString(R.string.OK),
		   new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int id) {
		       dialog.dismiss();
		     }
		   });
		
		AlertDialog alert = alertDialogBuilder.create();
	    alert.show();
	}
	
	private View.OnClickListener onLoadMoreClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			loadEarlierMessages();
		}
	};
	
	/**
	 * Reads messages.get(0), so the list must hold at least one message. Hiding the text and
	 * setting isLoading keeps the scroll listener from showing it again until updateView runs.
	 */
	public void loadEarlierMessages() {
		
		loadMoreWarningText.setVisibility(View.GONE);
		isLoading = true;
		task = new ConversationTask(getActivity(), userId, LIMIT, "", messages.get(0).getId(), false, UP);
		task.execute();
	}
}
