package co.belmerel.belmerel.model.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.fragments.MatchesFragment;
import co.belmerel.belmerel.model.data.Match;
import co.belmerel.belmerel.model.data.Pictures;
import co.belmerel.belmerel.view.custom.PagingListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

/**
 * @see MatchesFragment
 * 
 */
public class MatchesAdapter extends BaseAdapter {

	// -----------------------------------------------------------
	// Members
	// -----------------------------------------------------------
	private LayoutInflater inflater = null;
	private Activity activity;
	private ArrayList<Match> data;
	private View vi;
	private TwoWayView list;
	private ViewHolder vHolder;
	private View removeableView;
	private final MatchesFragment fragment;

	/**
	 * Host activity receiving profile and like clicks
	 */
	private OnUserProfileClickListener mCallback;

	// -----------------------------------------------------------
	// Interface implementation
	// -----------------------------------------------------------

	public interface OnUserProfileClickListener {

		/**
		 * @param uid The ID of the user who's profile to display
		 * @param position Position of the like button in the list so it can be animated
		 * @param action The action is either to display the user profile or like
		 */
		public void onUserProfileClick(String uid, int position, int action);
	}

	// -----------------------------------------------------------
	// Listeners
	// -----------------------------------------------------------
	private View.OnClickListener onDataClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			int position = list.getPositionForView(v);
			// INVALID_POSITION is returned when the clicked view is not part of the list. Only
			// belmerel users open a profile. Position -1 and action 0 mark a profile request with no
			// like button to animate.
			if (position != TwoWayView.INVALID_POSITION && data.get(position).isBelmerelUser()) {
				
				mCallback.onUserProfileClick(data.get(position).getUid(), -1, 0);				
			}
		}
	};
	
	/**
	 * Like item click listener
	 */
	private View.OnClickListener onLikeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Get tag and position
			int tag = Integer.valueOf(v.getTag().toString());
			list.getPositionForView(v);
			
			// Matches whose status is 2 never reach the like callback.
			if (data.get(tag) != null && data.get(tag).getStatus() != 2) {
				
				// Only the first two attached children are compared. When one of them is missing,
				// the other becomes the removeable view. getChildAt counts attached children, not
				// data positions.
				View firstItem = list.getChildAt(0);
				View secondItem = list.getChildAt(1);
				
				if (firstItem == null) { // First item is null			
					
					setRemoveableView(list.getChildAt(1));
				} else {
					
					if (secondItem == null) { // Second item is null						
						
						setRemoveableView(list.getChildAt(0));
					} else {
						
						// Check both visible views and get width for both
						Rect rect1 = new Rect(0, 0, firstItem.getWidth(), firstItem.getHeight());
						// getChildVisibleRect clips rect1 to the part of the child actually shown
						// inside the list. Its width is then the visible width.
						list.getChildVisibleRect(firstItem, rect1, null);
						
						Rect rect2 = new Rect(0, 0, secondItem.getWidth(), secondItem.getHeight());
						list.getChildVisibleRect(secondItem, rect2, null);
						
						// Set the removeble item view to
						// the one most visible on the screen
						// depending on calculated width
						if (rect1.width() > rect2.width()) {
							
							setRemoveableView(list.getChildAt(0));
						} else {
							
							setRemoveableView(list.getChildAt(1));
						}
					}
				}
				
				// The tag is passed as position, and action 1 marks a like. removeView later fades
				// the view chosen above.
				mCallback.onUserProfileClick(data.get(tag).getUid(), tag, 1);
			}			
		}
	};
	
	/**
	 * Touch listener for mathces list touch events
	 */
	private View.OnTouchListener onListTouchListener = new View.OnTouchListener() {
		
		private int mLastY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				
				mLastY = (int) event.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				
				// Swipe in
				if (mLastY - event.getY() >= data.size()) {					
					
					// The listener casts the touched view to ListView, so attaching it to any
					// other view type throws ClassCastException on the first move.
					ListView lv = (ListView) v;
					
					// Scroll to next item
					lv.smoothScrollToPosition(lv.getScrollY() + (data.size()));
					mLastY = (int) event.getY();
				} 
				
				// Swipe out
				if (event.getY() - mLastY >= data.size()) {
					
					ListView lv = (ListView) v;
					
					// Scroll to previous items
					lv.smoothScrollToPosition(lv.getScrollY() - (data.size()));
					mLastY = (int) event.getY();
				}
				
				default:
					break;
			}
			
			// The event is always passed on to the view's own handler, so normal touch scrolling
			// still runs after the swipe check.
			return v.onTouchEvent(event);
		}
	};
	
	/**
	 * Scroll listener for the matches list
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		private boolean aligned;
		private boolean handleScrollChange = true;
		private int firstPosition;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			View centerView = null;
			
			if ( handleScrollChange ) {
				
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
					// Get either visible center view
					// or bottom view depending on
					// visible 
					if ((view.getLastVisiblePosition() - view.getFirstVisiblePosition()) > 1) {
						
						// getChildCount() / 2 is already integer division, so Math.round changes
						// nothing. Three children give index 1, and four give index 2.
						centerView = view.getChildAt(Math.round(view.getChildCount() / 2));
					} else {
						
						View bottomView = view.getChildAt(view.getChildCount()-1);
						// The bottom child is chosen only while its top is above half its own
						// height, meaning most of it is on screen. Otherwise the first child is
						// aligned.
						if (bottomView.getTop() < (bottomView.getHeight() / 2)) {
							
							centerView = bottomView;
						} else {
							
							centerView = view.getChildAt(0);
						}
					}
					
					// Get scroll needed amount
					int wantedOffset = ((view.getHeight() - centerView.getHeight())) / 2;
					final int scrollby = (int) centerView.getY() - wantedOffset;
					// Cleared so that the scroll-state changes started by the smoothScrollBy below
					// are ignored rather than triggering another alignment pass. It is set back to
					// true by a message posted with no delay right after the scroll begins.
					handleScrollChange = false;

					view.post(new Runnable() {
						
						@Override
						public void run() {
							
							// Scroll view and reset scroll state
							view.smoothScrollBy(scrollby, 100);
							view.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									
									handleScrollChange = true;
								}
							}, 0);					
						}
					});					
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	
	// -----------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------
	
	/**
	 * Constructor
	 * Used in {@link MatchesFragment}
	 * 
	 * @param fragment
	 *            MatchesFragment
	 * @param activity
	 *            Activity
	 * @param data
	 *            Data list
	 * @param list
	 *            TwoWayView
	 */
	public MatchesAdapter(MatchesFragment fragment, Activity activity, ArrayList<Match> data, TwoWayView list) {
		this.activity = activity;
		this.data = data;
		this.list = list;
		this.fragment = fragment;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		try {
			
			// The host activity must implement OnUserProfileClickListener. Otherwise construction
			// fails with a ClassCastException naming the package.
			mCallback = (OnUserProfileClickListener) activity;
		} catch (ClassCastException e) {
			
			throw new ClassCastException(activity.getPackageName()+ " must implement OnUserProfileClickListener" + e);
		}
	}
	
	// -----------------------------------------------------------
	// Overrides
	// -----------------------------------------------------------

	@Override
	public int getCount() {
		// A null list reports zero rows. getItem and getView still index data directly.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// -----------------------------------------------------------
	// Public methods
	// -----------------------------------------------------------
	public void setData(ArrayList<Match> data) {
		this.data = data;
	}
	
	public void setList(TwoWayView listView) {
		list = listView;
	}
	
	public void setHolder(ViewHolder holder) {
		vHolder = holder;
	}

	// -----------------------------------------------------------
	// Override public methods
	// -----------------------------------------------------------
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		vi = convertView;
		ViewHolder holder;
		if (convertView == null) {

			vi = inflater.inflate(R.layout.matches_layout_list_item_new_latest, null);

			// Creates a ViewHolder and store references to the children views
			// we want to bind data to.
			holder = new ViewHolder();

			holder.userImage = (ImageView) vi.findViewById(R.id.userImageView);
			holder.belmerelUserImageView = (ImageView) vi.findViewById(R.id.belmerelUserImageView);
			holder.userDetailsText = (TextView) vi.findViewById(R.id.userDetailsText);
			holder.mutualFriendText = (TextView) vi.findViewById(R.id.mutualFriendsText);
			holder.mutualInterestText = (TextView) vi.findViewById(R.id.mutualInterestText);
			holder.matchText = (TextView) vi.findViewById(R.id.matchText);
			holder.likeImage = (ImageView) vi.findViewById(R.id.likeImage);
			holder.bottomContainer = (RelativeLayout) vi.findViewById(R.id.bottomContainer);
			holder.topListContainer = (PagingListView) vi.findViewById(R.id.topListContainer);
			holder.imageListContainer = (RelativeLayout) vi.findViewById(R.id.imageListContainer);
			holder.progressBar = (RelativeLayout) vi.findViewById(R.id.matchProgBarContainer);
			holder.contentContainer = (RelativeLayout) vi.findViewById(R.id.matchesContentContainer);
			holder.listPager = (RelativeLayout) vi.findViewById(R.id.listPager);
			holder.first = (ImageView) vi.findViewById(R.id.first);
			holder.second = (ImageView) vi.findViewById(R.id.second);
			holder.third = (ImageView) vi.findViewById(R.id.third);
			holder.fourth = (ImageView) vi.findViewById(R.id.fourth);
			holder.fifth = (ImageView) vi.findViewById(R.id.fifth);

			vi.setTag(holder);
		} else {
			// If a view that is being reused, already has a ViewHolder, get
			// that object.
			holder = (ViewHolder) vi.getTag();
		}
		
		// vHolder always ends up holding the most recently bound row, not any particular position.
		vHolder = holder;

		// Show the progress item for a nameless last entry, otherwise the match content
		if (position == data.size() - 1 && data.get(position).getName() == null && data.size() > 1) {

			if (data.get(data.size() - 1).getName() == null) {

				// This placeholder branch is reached only when more than one entry exists. A
				// single nameless match goes through the content branch instead.
				holder.contentContainer.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
			}

		} else {

			holder.contentContainer.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);

			// List item listener
			vi.setOnClickListener(onDataClickListener);
			
			holder.imageListContainer.setOnClickListener(onDataClickListener);

			// Get match data from data list
			Match match = data.get(position);

			// Dots are shown only for two or more pictures. Counts of two to five each set their
			// own dot visibility and reset the selection to the first dot.
			if (data.get(position).getPictures() != null && data.get(position).getPictures().size() > 1) {

				if ( data.get(position).getPictures().size() == 2) {
					
					holder.first.setVisibility(View.VISIBLE);
					holder.second.setVisibility(View.VISIBLE);
					holder.third.setVisibility(View.GONE);
					holder.fourth.setVisibility(View.GONE);
					holder.fifth.setVisibility(View.GONE);

					holder.first.setSelected(true);
					holder.second.setSelected(false);
					holder.third.setSelected(false);
					holder.fourth.setSelected(false);
					holder.fifth.setSelected(false);

				} else if (data.get(position).getPictures() != null && data.get(position).getPictures().size() == 3) {

					holder.first.setVisibility(View.VISIBLE);
					holder.second.setVisibility(View.VISIBLE);
					holder.third.setVisibility(View.VISIBLE);
					holder.fourth.setVisibility(View.GONE);
					holder.fifth.setVisibility(View.GONE);

					holder.first.setSelected(true);
					holder.second.setSelected(false);
					holder.third.setSelected(false);
					holder.fourth.setSelected(false);
					holder.fifth.setSelected(false);

				} else if (data.get(position).getPictures() != null && data.get(position).getPictures().size() == 4) {

					holder.first.setVisibility(View.VISIBLE);
					holder.second.setVisibility(View.VISIBLE);
					holder.third.setVisibility(View.VISIBLE);
					holder.fourth.setVisibility(View.VISIBLE);
					holder.fifth.setVisibility(View.GONE);

					holder.first.setSelected(true);
					holder.second.setSelected(false);
					holder.third.setSelected(false);
					holder.fourth.setSelected(false);
					holder.fifth.setSelected(false);

				} else if (data.get(position).getPictures() != null && data.get(position).getPictures().size() == 5) {

					holder.first.setVisibility(View.VISIBLE);
					holder.second.setVisibility(View.VISIBLE);
					holder.third.setVisibility(View.VISIBLE);
					holder.fourth.setVisibility(View.VISIBLE);
					holder.fifth.setVisibility(View.VISIBLE);

					holder.first.setSelected(true);
					holder.second.setSelected(false);
					holder.third.setSelected(false);
					holder.fourth.setSelected(false);
					holder.fifth.setSelected(false);
				}
				
				holder.listPager.setVisibility(View.VISIBLE);

			} else {

				holder.listPager.setVisibility(View.GONE);
			}

			// Create new ImageAdapter for top list
			ImageAdapter adapter = new ImageAdapter(activity, data.get(position).getPictures(), inflater);

			// Set image top list
			holder.topListContainer.setVerticalScrollBarEnabled(false);


			// Set pager listener for image list view
			holder.topListContainer.setPagingListener(new PagingListView.OnPagingListener() {

				@Override
				public void onScrollStart(int currentPage) {				
					
					holder.topListContainer.setCurrentPage(currentPage);
				}

				@Override
				public void onScrollFinished(int currentPage) {

					Log.d("CURRENT_MATCH_PAGE", String.valueOf(currentPage));
					// Pager pages are zero-based while updateSelector takes 1 to 5. Page 0 selects
					// the first dot, and pages past 4 leave the dots unchanged.
					updateSelector(currentPage + 1, holder);
					holder.topListContainer.setCurrentPage(currentPage);
				}

				@Override
				public void onNextListLoad(int currentPage) {
					
					holder.topListContainer.setCurrentPage(currentPage);
				}
			});

			// Every bind restarts the pager at page 0. This matches the first dot being selected
			// above, including for recycled rows.
			holder.topListContainer.setCurrentPage(0);
			holder.topListContainer.setTotalPageCount(data.get(position).getPictures() != null ? data.get(position).getPictures().size() : 0);
			// This tag carries the match's index into data for the item click listener below.
			holder.topListContainer.setTag(position);

			holder.topListContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The position parameter here is the picture index inside the pager and
					// shadows the row position. The match index is therefore read back from the
					// tag set on topListContainer.
					int dataPosition = Integer.valueOf(parent.getTag().toString());
					
					if (data.get(dataPosition).isBelmerelUser()) {
						
						mCallback.onUserProfileClick(data.get(dataPosition).getUid(), -1, 0);
					}
				}
			});
			
			// Set the adapter for the image list
			holder.topListContainer.setAdapter(adapter);

			// Set and check of the match is Belmerel user, to display the icon
			holder.belmerelUserImageView.setVisibility(match.isBelmerelUser() ? View.VISIBLE : View.GONE);

			// Match user name and age
			holder.userDetailsText.setText(match.getName() + ((match.getAge() != null && !match.getAge().equalsIgnoreCase("false")) ? ", " + match.getAge() : ""));

			// Show mutual friend count if not zero
			if (match.getMutualFriend() != 0) {

				holder.mutualFriendText.setText(String.valueOf(match.getMutualFriend()));
				holder.mutualFriendText.setVisibility(View.VISIBLE);
			} else {

				holder.mutualFriendText.setVisibility(View.GONE);
			}

			// Show mutual interest count if not zero
			if (match.getMutualInterest() != 0) {

				holder.mutualInterestText.setVisibility(View.VISIBLE);
				holder.mutualInterestText.setText(String.valueOf(match.getMutualInterest()));
			} else {

				holder.mutualInterestText.setVisibility(View.GONE);
			}

			// Determine whether to display match or liked text
			holder.matchText.setText(match.getStatus() == 1 ? activity.getResources().getString(R.string.Liked) : activity.getResources().getString(R.string.ItsAMatch));

			// Determine whether to display match or liked image
			holder.likeImage.setImageResource(match.getStatus() == 1 ? R.drawable.blueheartfull : R.drawable.heart);

			// Add click listener to like image and add tag of position
			holder.likeImage.setTag(position);
			// The tag set just above is the row's data index. onLikeClickListener parses it back
			// with Integer.valueOf.
			holder.likeImage.setOnClickListener(onLikeClickListener);
		}

		return vi;
	}
	
	// -----------------------------------------------------------
	// Private methods
	// -----------------------------------------------------------
	
	/**
	 * Update the selector to display content
	 * 
	 * @param position
	 *            The position to set the selector to
	 * @param vHolder
	 *            ViewHolder with the component references
	 */
	private void updateSelector(int position, ViewHolder vHolder) {
		
		// Positions outside 1 to 5 fall through to default and keep the current selection.
		switch (position) {
		
		case 1:
			
			vHolder.first.setSelected(true);
			vHolder.second.setSelected(false);
			vHolder.third.setSelected(false);
			vHolder.fourth.setSelected(false);
			vHolder.fifth.setSelected(false);
			break;

		case 2:
			
			vHolder.first.setSelected(false);
			vHolder.second.setSelected(true);
			vHolder.third.setSelected(false);
			vHolder.fourth.setSelected(false);
			vHolder.fifth.setSelected(false);
			break;

		case 3:
			
			vHolder.first.setSelected(false);
			vHolder.second.setSelected(false);
			vHolder.third.setSelected(true);
			vHolder.fourth.setSelected(false);
			vHolder.fifth.setSelected(false);
			break;

		case 4:
			
			vHolder.first.setSelected(false);
			vHolder.second.setSelected(false);
			vHolder.third.setSelected(false);
			vHolder.fourth.setSelected(true);
			vHolder.fifth.setSelected(false);
			break;

		case 5:
			
			vHolder.first.setSelected(false);
			vHolder.second.setSelected(false);
			vHolder.third.setSelected(false);
			vHolder.fourth.setSelected(false);
			vHolder.fifth.setSelected(true);
			break;

		default:	break;
		}
	}
	
	/**
	 * Set the removeble view when the user click's
	 * on the like image button
	 * @param view The view to remove
	 */
	private void setRemoveableView(View view) {
		
		removeableView = view;
	}
	
	// -----------------------------------------------------------
	// Public methods
	// -----------------------------------------------------------
	
	/**
	 * Fades out the removeable view and then lets the host fragment
	 * update the adapter.
	 */
	public void removeView() {
		
		// The view fades from fully opaque to transparent over 300 ms. The fragment's
		// updateAdapter runs only once the fade has ended.
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Hand over to host fragment
				fragment.updateAdapter();
			}
		});
		
		// Start animation
		removeableView.requestFocus();
		// removeableView is assigned only from the like click listener. Until a like click has
		// happened it is still null.
		removeableView.startAnimation(animation);
	}
	
	// -----------------------------------------------------------
	// ImageAdapter
	// -----------------------------------------------------------
	/**
	 * Adapter for the paging picture list of a match.
	 */
	public class ImageAdapter extends BaseAdapter {

		// Members
		private Activity activity;
		private ArrayList<Pictures> data;
		private LayoutInflater inflater;
		private ImageLoader imageLoader;

		/*
		 * Constructor
		 */
		public ImageAdapter(Activity activity, ArrayList<Pictures> data, LayoutInflater inflater) {
			this.activity = activity;
			this.data = data;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Public methods --------------------------------------------
		public void setData(ArrayList<Pictures> data) {
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View vi = convertView;
			// Inside ImageAdapter, ViewHolder resolves to ImageAdapter's own holder with a single
			// imageView, not the outer row holder.
			ViewHolder holder;
			if (convertView == null) {

				vi = inflater.inflate(R.layout.user_profile_image_list, null);

				// Creates a ViewHolder and store references to the child view
				// we want to bind data to.
				holder = new ViewHolder();

				holder.imageView = (ImageView) vi.findViewById(R.id.userProfileImageView);
				vi.setTag(holder);
			} else {
				// If a view that is being reused, already has a ViewHolder, get
				// that object.
				holder = (ViewHolder) vi.getTag();
			}

			// FIT_XY stretches the picture to fill the view without keeping its aspect ratio.
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(data.get(position).getUrl(), holder.imageView);

			return vi;
		}

		public class ViewHolder {

			public ImageView imageView;
		}
	}

	// -----------------------------------------------------------
	// ViewHolder
	// -----------------------------------------------------------
	/*
	 * ViewHolder pattern
	 */
	public static class ViewHolder {

		public ImageView userImage;
		public ImageView belmerelUserImageView;
		public TextView userDetailsText;
		public TextView mutualFriendText;
		public TextView mutualInterestText;
		public TextView matchText;
		public ImageView likeImage;
		public RelativeLayout bottomContainer;
		public PagingListView topListContainer;
		public RelativeLayout contentContainer;
		public RelativeLayout imageListContainer;
		public RelativeLayout progressBar;
		public RelativeLayout listPager;
		public ImageView first;
		public ImageView second;
		public ImageView third;
		public ImageView fourth;
		public ImageView fifth;
	}
}
