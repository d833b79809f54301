/*
 * Binds a list of Checkins to the rows of a TwoWayView. Each row shows a person's name and age,
 * mutual friend and interest counts, a like or match state, and a paged strip of their pictures.
 * getView inflates or reuses a row through ViewHolder, fills it from the Checkins at that
 * position, and installs a nested ImageAdapter that loads each picture URL through the shared
 * ImageLoader. Taps on the image area or on a picture go to the activity's
 * OnUserProfileClickListener. Footer taps change the like state in place, after consulting the
 * CheckinFragment, and report it through OnCheckinItemClickListener; the liked row is remembered
 * so updateMatchStatus can change it later.
 */
package co.belmerel.belmerel.model.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.fragments.CheckinFragment;
import co.belmerel.belmerel.model.data.Checkins;
import co.belmerel.belmerel.model.data.Pictures;
import co.belmerel.belmerel.view.custom.PagingListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

public class CheckinAdapter extends BaseAdapter {

	private ArrayList<Checkins> data;
	private LayoutInflater inflater = null;
	/**
	 * Holds the row view of the most recent getView call, so it is only meaningful inside that
	 * call; every call overwrites it.
	 */
	private View vi;
	/**
	 * Both click listeners use this to map a tapped view back to its row index, so it must be the
	 * list this adapter feeds; setList replaces it.
	 */
	private TwoWayView list;
	private CheckinFragment fragment;
	private OnCheckinItemClickListener mCallback;
	private MatchesAdapter.OnUserProfileClickListener mCallbackProfile;
	/**
	 * Index of the last row liked through the footer, which updateMatchStatus writes to; it stays
	 * 0 until a like happens.
	 */
	private int pos;
	private ImageView likedImage;
	private TextView likedText;

	/**
	 * The activity must implement both OnCheckinItemClickListener and
	 * MatchesAdapter.OnUserProfileClickListener; if either is missing, a ClassCastException is
	 * thrown here rather than on the first tap.
	 */
	public CheckinAdapter(Activity _act, ArrayList<Checkins> _data, TwoWayView l, CheckinFragment _frag) {
		this.activity = _act;
		this.data = _data;
		this.list = l;
		this.fragment = _frag;
		inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		try {
			mCallback = (OnCheckinItemClickListener) this.activity;
		} catch (ClassCastException e) {
			throw new ClassCastException();
		}

		try {
			mCallbackProfile = (MatchesAdapter.OnUserProfileClickListener) this.activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(this.activity.getPackageName() + " must implement OnUserProfileClickListener"
					+ e);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until data is set.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Assumes data is set; only getCount guards against null.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(ArrayList<Checkins> _data) {
		this.data = _data;
	}

	public void setList(TwoWayView l) {
		this.list = l;
	}

	/**
	 * Caches the child views of one row so a reused row skips findViewById; first to fifth are the
	 * page dots of the picture strip, so at most five pages get a dot.
	 */
	public static class ViewHolder {
		public TextView matchText;
		public TextView mutualInterestText;
		public TextView mutualFriendText;
		public ImageView likeImage;
		public ImageView checkinBelmerel;
		public ImageView checkinFadeView;
		public TextView userDetailsText;
		public TextView userCheckinText;
		public PagingListView topListContainer;
		public RelativeLayout imageListContainer;
		public ImageView userImage;
		public RelativeLayout checkinDetailsContainer;
		private RelativeLayout checkinFooterContainer;
		public RelativeLayout checkinContent;
		public RelativeLayout listPager;
		public ImageView first;
		public ImageView second;
		public ImageView third;
		public ImageView fourth;
		public ImageView fifth;
		public RelativeLayout progressBar;
		public RelativeLayout contentContainer;

	}

	/**
	 * Feeds one row's picture strip and is created anew on every bind of that row, with the row's
	 * own Pictures list.
	 */
	public class ImageAdapter extends BaseAdapter {
		private ArrayList<Pictures> data;
		private ImageLoader imageLoader;
		private RelativeLayout contentLayout;
		private Activity activity;
		private LayoutInflater inflater;

		public ImageAdapter(Activity _act, ArrayList<Pictures> _data, LayoutInflater _inflater, RelativeLayout _content) {
			this.activity = _act;
			this.data = _data;
			this.inflater = _inflater;
			this.contentLayout = _content;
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

		public void setData(ArrayList<Pictures> _data) {
			this.data = _data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;

			if (convertView == null) {
				// Inflated with no parent, so the list supplies the layout params when it attaches
				// the view.
				vi = inflater.inflate(R.layout.user_profile_image_list, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) vi.findViewById(R.id.userProfileImageView);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			// Images are cached in memory and on disc, so a row scrolled back into view loads its
			// pictures from cache rather than the network.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build();

			// The empty start and failure handlers leave the view's current drawable unchanged,
			// and on completion the bitmap is set on the holder's view explicitly.
			ImageLoader.getInstance().displayImage(this.data.get(position).getUrl(), holder.imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							holder.imageView.setImageBitmap(loadedImage);
						}
					});

			return vi;
		}

		/**
		 * Separate from the outer ViewHolder; a picture item holds only its ImageView.
		 */
		public class ViewHolder {
			public ImageView imageView;

		}

	}

	/**
	 * Reuses convertView when given, otherwise inflates a row and caches its children in a
	 * ViewHolder tag. It then shows either the progress placeholder or a full row. A full row
	 * resets each widget's visibility and content, so nothing carries over from the entry the
	 * reused view showed before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		vi = convertView;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.checkin_layout_list_item_new, null);

			holder = new ViewHolder();
			holder.userDetailsText = ((TextView) vi.findViewById(R.id.userDetailsText));
			holder.mutualFriendText = (TextView) vi.findViewById(R.id.mutualFriendsText);
			holder.mutualInterestText = (TextView) vi.findViewById(R.id.mutualInterestText);
			holder.matchText = ((TextView) vi.findViewById(R.id.matchText));
			holder.likeImage = ((ImageView) vi.findViewById(R.id.likeImage));
			holder.userCheckinText = ((TextView) vi.findViewById(R.id.userCheckinText));
			holder.checkinBelmerel = (ImageView) vi.findViewById(R.id.checkinBelmerel);
			holder.topListContainer = (PagingListView) vi.findViewById(R.id.topListContainer);
			holder.imageListContainer = (RelativeLayout) vi.findViewById(R.id.imageListContainer);
			holder.checkinDetailsContainer = (RelativeLayout) vi.findViewById(R.id.checkinDetailsContainer);
			holder.checkinFooterContainer = (RelativeLayout) vi.findViewById(R.id.checkinFooterContainer);
			holder.checkinFadeView = (ImageView) vi.findViewById(R.id.checkinFadeView);
			holder.checkinContent = (RelativeLayout) vi.findViewById(R.id.checkinContent);
			holder.listPager = (RelativeLayout) vi.findViewById(R.id.listPager);
			holder.first = (ImageView) vi.findViewById(R.id.first);
			holder.second = (ImageView) vi.findViewById(R.id.second);
			holder.third = (ImageView) vi.findViewById(R.id.third);
			holder.fourth = (ImageView) vi.findViewById(R.id.fourth);
			holder.fifth = (ImageView) vi.findViewById(R.id.fifth);
			holder.progressBar = (RelativeLayout)vi.findViewById(R.id.checkProgBarContainer);
			holder.contentContainer = (RelativeLayout)vi.findViewById(R.id.checkinContentContainer);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		// A nameless last entry is the "loading more" placeholder
		if(position == data.size()-1 && data.get(position).getName()==null && data.size() > 1){
			if(data.get(data.size()-1).getName() == null){
				holder.contentContainer.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
			}
		}else{
			// Both visibilities are set again because a reused view may have been the placeholder.
			holder.contentContainer.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);

			// ==== Image Adapter ===
			holder.imageListContainer.setOnClickListener(onDataClickListener);
			holder.topListContainer.setVerticalScrollBarEnabled(false);


			// A new listener is set on every bind and captures this row's holder, so page changes
			// move only this row's dots.
			holder.topListContainer.setPagingListener(new PagingListView.OnPagingListener() {

				@Override
				public void onScrollStart(int currentPage) {
					holder.topListContainer.setCurrentPage(currentPage);
				}

				@Override
				public void onScrollFinished(int currentPage) {
					Log.d("CURRENT_MATCH_PAGE", String.valueOf(currentPage));
					// Pages count from 0 while updateSelector counts dots from 1, so page 2
					// selects the third dot.
					updateSelector(currentPage + 1, holder);
					holder.topListContainer.setCurrentPage(currentPage);
				}

				@Override
				public void onNextListLoad(int currentPage) {
					holder.topListContainer.setCurrentPage(currentPage);
				}

			});

			// Every bind starts at page 0, which matches the first dot being selected below.
			holder.topListContainer.setCurrentPage(0);
			// The total page count equals the number of pictures; when pictures is null it is not
			// set on this bind.
			if (data != null && data.get(position).getPictures() != null) {
				holder.topListContainer.setTotalPageCount(data.get(position).getPictures().size());

			}
			// The row index is stored as the tag so the item click listener can read it back from
			// parent; that listener's own position argument is the picture index, not the row.
			holder.topListContainer.setTag(position);
			holder.topListContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int dataPosition = Integer.valueOf(parent.getTag().toString());
					// Opens the row's user profile whichever picture was tapped, passing -1 and 0
					// as fixed arguments.
					mCallbackProfile.onUserProfileClick(data.get(dataPosition).getUid(), -1, 0);
				}
			});
			ImageAdapter iAdapter;

			// Dots show only with two or more pictures. For 2 to 5 pictures, that many dots show
			// with the first selected. More than five matches no branch, so the dots keep the
			// reused view's state, though the pager is still shown.
			if (data.get(position).getPictures() != null && data.get(position).getPictures().size() > 1) {
				if (data.get(position).getPictures().size() == 2) {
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
			final Checkins checkin = data.get(position);
			// A fresh ImageAdapter on each bind makes sure the strip shows this row's pictures and
			// not those of the view's previous row.
			iAdapter = new ImageAdapter(activity, data.get(position).getPictures(), inflater, holder.checkinContent);
			holder.topListContainer.setAdapter(iAdapter);
			// The name text is set only when a name exists; otherwise the reused view keeps its
			// earlier text.
			if (checkin.getName() != null) {
				String age = "";
				// Age is appended unless it is empty or equals false in any letter case; for
				// example, age 24 gives the name followed by ", 24".
				if (!checkin.getAge().equalsIgnoreCase("") && !checkin.getAge().equalsIgnoreCase("false")) {
					age = ", " + checkin.getAge();
				}
				holder.userDetailsText.setText(checkin.getName() + age);
			}
			// A zero count hides the label instead of showing 0.
			if (checkin.getMutualFriend() != 0) {
				holder.mutualFriendText.setText(String.valueOf(checkin.getMutualFriend()));
				holder.mutualFriendText.setVisibility(View.VISIBLE);
			} else {
				holder.mutualFriendText.setVisibility(View.GONE);
			}
			if (checkin.getMutualInterest() != 0) {
				holder.mutualInterestText.setVisibility(View.VISIBLE);
				holder.mutualInterestText.setText(String.valueOf(checkin.getMutualInterest()));
			} else {
				holder.mutualInterestText.setVisibility(View.GONE);
			}
			if (checkin.isBelmerelUser()) {
				holder.checkinBelmerel.setVisibility(View.VISIBLE);
			} else {
				holder.checkinBelmerel.setVisibility(View.GONE);
			}

			// Status -1 clears both the text and the heart icon; 0, 1 and 2 show click to like,
			// liked and it's a match. Any other value matches no case and leaves the reused view's
			// text and icon.
			switch (checkin.getStatus()) {
				case -1:
					holder.matchText.setText(null);
					holder.likeImage.setImageResource(0);
					break;
				case 0:
					holder.likeImage.setImageResource(R.drawable.blueheartempty);
					holder.matchText.setText(activity.getResources().getString(R.string.ClickToLike));
					break;
				case 1:
					holder.matchText.setText(activity.getResources().getString(R.string.Liked));
					holder.likeImage.setImageResource(R.drawable.blueheartfull);
					break;
				case 2:
					holder.matchText.setText(activity.getResources().getString(R.string.ItsAMatch));
					holder.likeImage.setImageResource(R.drawable.heart);
					break;
			}

			// The footer listener finds the row from the tapped view, so one shared listener
			// serves every row.
			holder.checkinFooterContainer.setOnClickListener(onLikeClickListener);
			// Checked-in rows get a different bottom margin and show the check-in text. The params
			// object is changed in place and set back so the layout is requested again.
			if (checkin.isCheckedIn()) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.checkinDetailsContainer.getLayoutParams();
				params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.checkin_text_bottom_active);
				holder.checkinDetailsContainer.setLayoutParams(params);
				holder.userCheckinText.setVisibility(View.VISIBLE);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.checkinDetailsContainer.getLayoutParams();
				params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.checkin_text_bottom_inactive);
				holder.checkinDetailsContainer.setLayoutParams(params);
				holder.userCheckinText.setVisibility(View.GONE);
			}
		}
		return vi;
	}

	/**
	 * Selects exactly one of the five dots. Position is 1-based; values outside 1 to 5 change
	 * nothing.
	 */
	private void updateSelector(int position, ViewHolder vHolder) {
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
			default:
				break;
		}
	}

	// /////CLICK LISTENERS/////////

	private View.OnClickListener onDataClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps the tapped view back to its row. The result is INVALID_POSITION when the view is
			// no longer in the list.
			final int position = list.getPositionForView(v);
			if (position != TwoWayView.INVALID_POSITION) {
				// Uses the same arguments as the picture click in getView, so both taps open the
				// same profile.
				mCallbackProfile.onUserProfileClick(data.get(position).getUid(), -1, 0);
			}
		}
	};

	/**
	 * A tap on the footer acts only on status 0 (like) or 1 (withdraw the like). Status 2, or a
	 * view the list cannot place (INVALID_POSITION), does nothing.
	 */
	private View.OnClickListener onLikeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			int position = list.getPositionForView(v);
			if (position != TwoWayView.INVALID_POSITION) {
				// At status 0 with fragment task 1 or 2, the tap goes to handleTask and nothing
				// changes here. Any other task applies the like, after first calling replyToEvent
				// when the task is 3 or 4.
				int status = 0;
				if (data.get(position).getStatus() == 0) {
					if (fragment.getTask() == 1 || fragment.getTask() == 2) {
						fragment.handleTask(fragment.getTask());
					} else {
						if (fragment.getTask() == 3 || fragment.getTask() == 4) {
							fragment.replyToEvent(fragment.getTask());
						}
						// v is the footer, so the heart and text are looked up inside it and
						// updated directly without a redraw. The data is changed as well, so a
						// later rebind shows the same state.
						ImageView iView = ((ImageView) v.findViewById(R.id.likeImage));
						iView.setImageResource(R.drawable.blueheartfull);
						TextView tView = ((TextView) v.findViewById(R.id.matchText));
						tView.setText(activity.getResources().getString(R.string.Liked));
						data.get(position).setStatus(1);
						status = 1;
						// Only likes record pos, so updateMatchStatus acts on the last liked row.
						setPos(position);
						mCallback.onCheckinItemClick(data.get(position).getUid(), status, position);
					}
				} else if (data.get(position).getStatus() == 1) {
					// Withdrawing a like skips the fragment and leaves pos unchanged.
					ImageView iView = ((ImageView) v.findViewById(R.id.likeImage));
					iView.setImageResource(R.drawable.blueheartempty);
					TextView tView = ((TextView) v.findViewById(R.id.matchText));
					tView.setText(activity.getResources().getString(R.string.ClickToLike));
					data.get(position).setStatus(0);
					status = 0;
					mCallback.onCheckinItemClick(data.get(position).getUid(), status, position);
				}
			}
		}
	};

	/**
	 * Implemented by the hosting activity, which the constructor casts to this type.
	 */
	public interface OnCheckinItemClickListener {
		/**
		 * @param status
		 *            1 when the user was liked, 0 when the like was withdrawn
		 */
		public void onCheckinItemClick(String uid, int status, int position);
	}

	/**
	 * Set in the constructor and used for resources and inflation; the inner ImageAdapter has its
	 * own field of the same name.
	 */
	private Activity activity;

	private void setPos(int _pos) {
		pos = _pos;
	}

	/**
	 * Changes the status of the row at pos, the last one liked through the footer, or row 0 if
	 * none was. The caller must notify the adapter for the row to redraw.
	 */
	public void updateMatchStatus(int _status) {
		data.get(pos).setStatus(_status);
	}
}
