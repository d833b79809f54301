/*
 * Shows people to discover as a deck of three stacked cards, and turns each swipe or like or
 * dislike tap into a like or skip request plus a request for one more entry. A card leaves by a
 * translate animation, and one animation listener moves the two remaining cards forward, sends the
 * leaving card to the back slot and advances currentTag, which names the card in front.
 * updateViews takes discovery lists: the first fills the cards, and each later one has its first
 * entry appended to data, advances position and refills the card that left with the person two
 * places past the new front. The enabled flag locks input from a swipe's animation start until a
 * later result, or a dismissed overlay, unlocks it. A panel under the cards shows the next party
 * of the person in front, filled through updatePartyAdapter.
 */
package co.belmerel.belmerel.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.activities.EventInfoPartyActivity;
import co.belmerel.belmerel.controller.slidingmenu.left.LeftSlidingMenuBuilderBase;
import co.belmerel.belmerel.model.data.Discover;
import co.belmerel.belmerel.model.data.NextParty;
import co.belmerel.belmerel.model.data.Popup;
import co.belmerel.belmerel.model.data.User;
import co.belmerel.belmerel.model.request.tasks.LikeUserTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveEventInfoPartyTask;
import co.belmerel.belmerel.model.request.tasks.RetrievePeopleDiscoveryTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveUserNextPartyTask;
import co.belmerel.belmerel.model.request.tasks.SkipUserTask;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PeopleDiscoveryFragment extends SherlockFragment{
	private ScrollView topScrollContainer, middleScrollContainer, bottomScrollContainer;
	private View fadeView;
	private View view;
	private ProgressBar progBar, discoverProgBar; 
	private Settings settings;
	private ViewGroup barLayout;
	private ActionBar actionBar;
	public FragmentManager manager;
	/**
	 * The loaded Discover entries in the order received; index position is the person on the front
	 * card. Null until the first list arrives, and that null is what sends updateViews to its
	 * first-load branch and makes onActivityCreated and onResume request a list. Later it only
	 * grows by appends, except in restore, which drops the answered entries before position.
	 */
	private ArrayList<Discover> data;
	private ImageView topUserImageView, middleUserImageView, bottomUserImageView, topChatIcon, middleChatIcon, bottomChatIcon;
	private ImageView friendMatchImage, myMatchImage;
	private ImageView imagePartyOne;
	private RelativeLayout root, topView, middleView, bottomView;
	/**
	 * Card in front; setActiveView keeps it in step with currentTag after each finished animation,
	 * and onFling reassigns it from currentTag before animating it.
	 */
	private View activeView;
	/**
	 * The latest discovery request: the first three-entry load, or the one-entry refill sent with
	 * each like or skip. onPause checks its status and cancels it.
	 */
	private RetrievePeopleDiscoveryTask mTask;
	private RetrieveUserNextPartyTask nextPartyTask;
	private RetrieveEventInfoPartyTask partyInfoTask;
	private TextView textPartyName, textPartyLocation, textPartyDay, nextPartyTextConst;
	private RelativeLayout nextPartyOneDiscover;
	private RelativeLayout errorView;
	private TextView topUserDetailsText, middleUserDetailsText, bottomUserDetailsText, cancelText, matchText;
	private RelativeLayout topLikeContainer, topDislikeContainer;
	private RelativeLayout middleLikeContainer, middleDislikeContainer;
	private RelativeLayout bottomLikeContainer, bottomDislikeContainer;
	private TranslateAnimation toLeftAnimation, toRightAnimation;
	/**
	 * Which card is in front: 0 top, 1 middle, 2 bottom. It advances by one at the end of each
	 * swipe animation and wraps from 2 to 0 in setCurrentTag, so after p completed swipes it
	 * equals p mod 3 as long as no swipe ended on the error view.
	 */
	private int currentTag = 0;
	/**
	 * Index into data of the person on the front card. updateViews advances it when a refill
	 * result arrives, not when the swipe happens, so between a swipe and its result it still
	 * points at the person just answered; onResume relies on that to resend the right request.
	 */
	private int position = 0;
	/**
	 * Passed as the offset of the first discovery request and to every next party request; nothing
	 * in this class assigns it after its initializer, so it stays 0.
	 */
	private int offset = 0;
	private Button goingBtn;
	private Button maybeBtn;
	private TextView cancelBtn;
	private Button startChatButton;
	private ImageView rememberCheck;
	/**
	 * Input lock read by the touch and fling handlers. onAnimationStart clears it so a second
	 * swipe cannot start while a card moves or waits for its refill; updateViews sets it again,
	 * and the error and match overlays clear and restore it.
	 */
	private boolean enabled = true;
	private RelativeLayout noMoreUser, matchImageContainer, progressContainer, newMatchLayout;
	/**
	 * Whether the last like or dislike input was a like. The handlers set it before checking
	 * enabled; the animation listener reads it for the task 1 or 2 case and onResume reads it to
	 * choose between resending a like or a skip.
	 */
	private boolean liked = false;
	/**
	 * Copied from the first list passed to updateViews. When it is 1 or 2 a like sends no request
	 * and its animation ends on the error view instead of removing the card; a skip is not
	 * affected.
	 */
	private int task;
	/**
	 * Fling thresholds in MotionEvent pixels: a horizontal move of more than 120 pixels at a
	 * horizontal speed above 50 pixels per second counts as a swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	private LikeUserTask likeTask;
	private SkipUserTask skipTask;
	private LeftSlidingMenuBuilderBase leftSlidingMenuBuilderBase; 
	/**
	 * User from the last match popup; the start chat button reads it, so that button only works
	 * after showMatchView has stored one.
	 */
	private User popupUser;
	private boolean permissionGranted = false;
	/**
	 * Set when onPause cancelled a discovery request before its answer, so that onResume asks again.
	 */
	private boolean refillCancelled = false;
	
	/**
	 * Recognises taps and flings on the cards' scroll containers; built in onActivityCreated
	 * before initializeComponents attaches onTouchListener, which feeds it.
	 */
	private GestureDetectorCompat mDetector; 	
	
	/**
	 * Hands every event over a card to mDetector and returns true, so the scroll view's own touch
	 * handling is bypassed and the container keeps getting the rest of the gesture after
	 * ACTION_DOWN.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mDetector.onTouchEvent(event);
			return true;
		}
	
	};
	
	/**
	 * Turns single taps into opening the front person's profile and horizontal flings into a skip
	 * or a like, doing what the dislike and like buttons do; vertical flings are matched but do
	 * nothing.
	 */
	private OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		
		
		// A tap opens the profile of data[position]; while a refill is pending that is still the
		// person just answered.
		@Override
		public	boolean onSingleTapUp(MotionEvent e) {
			// settings and data are null until onActivityCreated and the first list, so a tap
			// before then does nothing.
			if (settings != null && settings.getMainDiscovery() != null && data != null) {
				settings.getMainDiscovery().onUserProfileClick(data.get(position).getUid(), -1, 0);
			}
			return true;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Finger moved right to left: e1 is where the gesture went down and e2 where it
			// lifted, so e1.x 400 and e2.x 250 give 150 > 120, which at enough speed is a skip.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Log.d("FLING", "right2left");
			    nextPartyTextConst.setVisibility(View.GONE);
				textPartyName.setVisibility(View.GONE);
				textPartyLocation.setVisibility(View.GONE);
				imagePartyOne.setVisibility(View.GONE);
				textPartyDay.setVisibility(View.GONE);
				discoverProgBar.setVisibility(View.VISIBLE);
				liked = false;
				// The skip and the animation run only while enabled, so a fling during a running
				// swipe starts nothing new.
				if (enabled == true) {
					skipUser(position);
					// The card to animate is picked from currentTag, the same value the animation
					// listener switches on, so the listener relayouts the matching pair of cards.
					switch(currentTag) {
					case 0:
						activeView = topView;
						break;
					case 1:
						activeView = middleView;
						break;
					case 2:
						activeView = bottomView;
						break;
					default:
						
						break;
				}
					activeView.startAnimation(toLeftAnimation);
				}		
				
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// Finger moved left to right by more than 120 pixels at enough speed: a like,
				// handled as the like button handles it.
				Log.d("FLING", "left2right");
				
				nextPartyTextConst.setVisibility(View.GONE);
				textPartyName.setVisibility(View.GONE);
				textPartyLocation.setVisibility(View.GONE);
				imagePartyOne.setVisibility(View.GONE);
				textPartyDay.setVisibility(View.GONE);
				discoverProgBar.setVisibility(View.VISIBLE);
				liked = true;
				if (enabled == true) {	
					// With task 1 or 2 no like is sent; the card still animates and the listener
					// then shows the error view.
					if (task != 1 && task != 2) {
						likeUser(position);
					}
					switch(currentTag) {
						case 0:
							activeView = topView;
							break;
						case 1:
							activeView = middleView;
							break;
						case 2:
							activeView = bottomView;
							break;
						default:
							
							break;
					}
				activeView.startAnimation(toRightAnimation);
				}
			} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				
			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				
			}
			// Returning false reports the fling as not consumed; onTouchListener ignores this
			// value and returns true regardless.
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
	};
	
	/**
	 * Like button on each card. Only ACTION_UP acts, so a press and lift counts once, and
	 * returning true for every event, ACTION_DOWN included, is what lets the container receive
	 * that later ACTION_UP.
	 */
	private OnTouchListener onLikeTouch = new OnTouchListener () {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			liked = true;
			if (enabled == true) {
				
				
				// ACTION_MASK strips the pointer index, so a second finger's events match the
				// POINTER cases and are ignored.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					
					break;
				// Request, panel change and animation all wait for the release.
				case MotionEvent.ACTION_UP:
					if (task != 1 && task != 2) {
						// the next party panel waits for the refill's next party
						nextPartyTextConst.setVisibility(View.GONE);
						textPartyName.setVisibility(View.GONE);
						textPartyLocation.setVisibility(View.GONE);
						imagePartyOne.setVisibility(View.GONE);
						textPartyDay.setVisibility(View.GONE);
						discoverProgBar.setVisibility(View.VISIBLE);
						likeUser(position);
					}
					
					// The card animated is chosen by currentTag, not by which card's button v was
					// touched.
					switch(currentTag) {
					case 0:
						topView.startAnimation(toRightAnimation);
						break;
					case 1:
						middleView.startAnimation(toRightAnimation);
						break;
					case 2:
						bottomView.startAnimation(toRightAnimation);
						break;
					default:
						
						break;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					
					break;
				case MotionEvent.ACTION_POINTER_UP:
					
					break;
				case MotionEvent.ACTION_MOVE:
			
					break;
				}
				
				// Skipped for task 1 or 2, where no request is sent and the error view follows the
				// animation.
				if (task != 1 && task != 2) {
					root.invalidate();
				}

		}
		
		return true;
		}
	};
	
	/**
	 * Dislike button on each card; the skip request and left animation run on ACTION_UP only, with
	 * the same true return as onLikeTouch to keep receiving events.
	 */
	private OnTouchListener onDislikeTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			nextPartyTextConst.setVisibility(View.GONE);
			textPartyName.setVisibility(View.GONE);
			textPartyLocation.setVisibility(View.GONE);
			imagePartyOne.setVisibility(View.GONE);
			textPartyDay.setVisibility(View.GONE);
			discoverProgBar.setVisibility(View.VISIBLE);
			liked = false;
			if (enabled == true) {
				
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_UP:
				// skipUser reads data at position, which still names the person in front because
				// position moves only when the refill arrives.
				skipUser(position);
	
				// currentTag is only ever assigned 0 or through setCurrentTag, which never stores
				// a value above 2, so this test passes whenever it is reached.
				if (currentTag < 3) {
					switch(currentTag) {
					case 0:
						topView.startAnimation(toLeftAnimation);
						break;
					case 1:
						middleView.startAnimation(toLeftAnimation);
						break;
					case 2:
						bottomView.startAnimation(toLeftAnimation);
						break;
					default:
						
						break;
					}
					
				} 
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				
				break;
			case MotionEvent.ACTION_POINTER_UP:

				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}
			root.invalidate();
			}
			
			
			return true;
		}
		
	};
	
	/**
	 * Shared by both swipe animations. onAnimationStart moves the two cards left behind into the
	 * front and second slots by their margins while the leaving card slides off; onAnimationEnd
	 * hides the leaving card, moves it to the back slot, fixes the drawing order and advances
	 * currentTag. For each currentTag both methods act on the same three cards.
	 */
	private AnimationListener swipeAnimationListener = new AnimationListener() {
		
		// Nine params objects, three per value of currentTag. Each case assigns its own three, and
		// tracing the cycle 0, 1, 2, 0 shows no object is held by two cards at the same time, so
		// each change of margins reaches only the card it is set on.
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		RelativeLayout.LayoutParams shiftedTopParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams shiftedMiddleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams shiftedBottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		RelativeLayout.LayoutParams lastTopParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams lastMiddleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams lastBottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		@Override
		public void onAnimationStart(Animation animation) {
			// Locks input as soon as a card starts moving; updateViews, cancelClickListener,
			// hideErrorView or hideMatchView unlocks it.
			enabled = false;
			 if (currentTag < 3) {
				 
				    switch(currentTag) {
				    case 0:
				    	// A like under task 1 or 2 leaves every card in its slot; onAnimationEnd
				    	// then shows the error view.
				    	if ((task == 1 || task == 2) && liked) {
				    		
				    	} else {
				    		
				        
						        topParams.leftMargin = (int)getResources().getDimension(R.dimen.top_left_margin);
						        topParams.rightMargin = (int)getResources().getDimension(R.dimen.top_right_margin);
						        topParams.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
						        topParams.bottomMargin = (int)getResources().getDimension(R.dimen.middle_bottom_margin);
						       
						        // The middle card, next in line, takes the front slot's side and
						        // top margins while the top card is still sliding away; its final
						        // bottom margin is set when the animation ends.
						        middleView.setLayoutParams(topParams);
						        
						        middleParams.leftMargin = (int)getResources().getDimension(R.dimen.middle_left_margin);
						        middleParams.rightMargin = (int)getResources().getDimension(R.dimen.middle_right_margin);
						        middleParams.bottomMargin = (int)getResources().getDimension(R.dimen.bottom_bottom_margin);
						        middleParams.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
						        // The bottom card moves up into the second slot.
						        bottomView.setLayoutParams(middleParams);
				    	}
				        break;
				    // The middle card is leaving: the bottom card takes the front slot and the top
				    // card the second slot.
				    case 1:
				    	if ((task == 1 || task == 2) && liked) {
				    		
				    	} else {
						        
						
						        shiftedTopParams.leftMargin = (int)getResources().getDimension(R.dimen.top_left_margin);
						        shiftedTopParams.rightMargin = (int)getResources().getDimension(R.dimen.top_right_margin);
						        shiftedTopParams.bottomMargin = (int)getResources().getDimension(R.dimen.middle_bottom_margin);
						        shiftedTopParams.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
						        bottomView.setLayoutParams(shiftedTopParams);
						        
						        shiftedMiddleParams.leftMargin = (int)getResources().getDimension(R.dimen.middle_left_margin);
						        shiftedMiddleParams.rightMargin = (int)getResources().getDimension(R.dimen.middle_right_margin);
						        shiftedMiddleParams.bottomMargin = (int)getResources().getDimension(R.dimen.bottom_bottom_margin);
						        shiftedMiddleParams.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
						        topView.setLayoutParams(shiftedMiddleParams);
				    	}
				        break;
				
				    // The bottom card is leaving: the top card takes the front slot and the middle
				    // card the second slot.
				    case 2:
				    	if ((task == 1 || task == 2) && liked) {
				    		
				    	} else {
						        
						        lastTopParams.leftMargin = (int)getResources().getDimension(R.dimen.top_left_margin);
						        lastTopParams.rightMargin = (int)getResources().getDimension(R.dimen.top_right_margin);
						        lastTopParams.bottomMargin = (int)getResources().getDimension(R.dimen.middle_bottom_margin);
						        lastTopParams.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
						        topView.setLayoutParams(lastTopParams);
						        
						        lastMiddleParams.leftMargin = (int)getResources().getDimension(R.dimen.middle_left_margin);
						        lastMiddleParams.rightMargin = (int)getResources().getDimension(R.dimen.middle_right_margin);
						        lastMiddleParams.bottomMargin = (int)getResources().getDimension(R.dimen.bottom_bottom_margin);
						        lastMiddleParams.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
						        middleView.setLayoutParams(lastMiddleParams);
				    	}
				        break;
				 }
			 }
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			 // Only at the end is the leaving card hidden and sent to the back, so it is never
			 // seen jumping before it has slid off.
			 if (currentTag < 3) {
				 
					    switch(currentTag) {
					    case 0:
					    	if ((task == 1 || task == 2) && liked) {
					    		// The card is not removed and currentTag does not move, so the
					    		// same person stays in front under the error view until it is
					    		// closed.
					    		showErrorView();
					    	} else {
							        
							       // The card that left is hidden and its text and chat icon
							       // cleared; updateViews fills it again with the person three
							       // places on, or keeps it hidden when nobody is left for it.
							       topView.setVisibility(View.GONE);
							       topUserDetailsText.setText("");
							       topChatIcon.setVisibility(View.GONE);
							       
							        // The new front card gets the front slot's bottom margin now
							        // that the leaving card is gone.
							        topParams.bottomMargin = (int)getResources().getDimension(R.dimen.top_bottom_margin);
							        middleView.setLayoutParams(topParams);
							        
							        middleParams.bottomMargin = (int)getResources().getDimension(R.dimen.middle_bottom_margin);
							        bottomView.setLayoutParams(middleParams);
							        
							        bottomParams.leftMargin = (int)getResources().getDimension(R.dimen.bottom_left_margin);
							        bottomParams.rightMargin = (int)getResources().getDimension(R.dimen.bottom_right_margin);
							        bottomParams.bottomMargin = (int)getResources().getDimension(R.dimen.bottom_bottom_margin);
							        bottomParams.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
							        topView.setLayoutParams(bottomParams);
							        // bringToFront moves a view to the end of its parent's
							        // children, so it draws over the earlier ones: the old front
							        // card goes first and ends lowest, and the new front card goes
							        // last and ends on top.
							        topView.bringToFront();
							        
							        bottomView.bringToFront();
							        middleView.bringToFront();
							        setActiveView(middleView);
							        
							        // Advances to the next card; setCurrentTag wraps 3 back to 0.
							        setCurrentTag(currentTag + 1);
					    	}
					        break;
					    // Same steps for the middle card leaving: bottom becomes the front, top
					    // the second card, middle goes to the back.
					    case 1:
					    	if ((task == 1 || task == 2) && liked) {
					    		showErrorView();
					    	} else {
							       middleView.setVisibility(View.GONE);
							       middleUserDetailsText.setText("");
							       middleChatIcon.setVisibility(View.GONE);
							      
							        shiftedTopParams.bottomMargin = (int)getResources().getDimension(R.dimen.top_bottom_margin);
							        bottomView.setLayoutParams(shiftedTopParams);
							        
							        shiftedMiddleParams.bottomMargin = (int)getResources().getDimension(R.dimen.middle_bottom_margin);
							        topView.setLayoutParams(shiftedMiddleParams);
							        
							        shiftedBottomParams.leftMargin = (int)getResources().getDimension(R.dimen.bottom_left_margin);
							        shiftedBottomParams.rightMargin = (int)getResources().getDimension(R.dimen.bottom_right_margin);
							        shiftedBottomParams.bottomMargin = (int)getResources().getDimension(R.dimen.bottom_bottom_margin);
							        shiftedBottomParams.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
							        middleView.setLayoutParams(shiftedBottomParams);
							        middleView.bringToFront();
							        
							        topView.bringToFront();
							        bottomView.bringToFront();
							        
							        setActiveView(bottomView);
							        
							        setCurrentTag(currentTag + 1);
					    	}
					        break;
					
					    // Same steps for the bottom card leaving: top becomes the front, middle
					    // the second card, bottom goes to the back.
					    case 2:
					    	if ((task == 1 || task == 2) && liked) {
					    		showErrorView();
					    	} else {
							       bottomView.setVisibility(View.GONE);
							       bottomUserDetailsText.setText("");
							       bottomChatIcon.setVisibility(View.GONE);
							      

							        lastTopParams.bottomMargin = (int)getResources().getDimension(R.dimen.top_bottom_margin);
							        topView.setLayoutParams(lastTopParams);
							        
							        lastMiddleParams.bottomMargin = (int)getResources().getDimension(R.dimen.middle_bottom_margin);
							        middleView.setLayoutParams(lastMiddleParams);
							        
							        lastBottomParams.leftMargin = (int)getResources().getDimension(R.dimen.bottom_left_margin);
							        lastBottomParams.rightMargin = (int)getResources().getDimension(R.dimen.bottom_right_margin);
							        lastBottomParams.bottomMargin = (int)getResources().getDimension(R.dimen.bottom_bottom_margin);
							        lastBottomParams.topMargin = (int) getResources().getDimension(R.dimen.view_top_margin_new);
							        bottomView.setLayoutParams(lastBottomParams);
							        bottomView.bringToFront();
							        
							        middleView.bringToFront();
							        topView.bringToFront();
							        
							        setActiveView(topView);
							        setCurrentTag(currentTag + 1);
					    	}
					        break;
			    
			 }
	    

			
		}
		
	}
	};
	
	/**
	 * Closes the error view and unlocks input; the card stayed in front, so the next swipe acts on
	 * the same person.
	 */
	private OnClickListener cancelClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			errorView.setVisibility(View.GONE);
			enabled = true;
		}

	};
	
	/**
	 * Toggles the selected state of the remember check on each click.
	 */
	private OnClickListener rememberClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.isSelected()) {
				v.setSelected(false);
			} else {
				v.setSelected(true);
			}
		}

	};
	
	/**
	 * Opens a chat with the user from the last match popup, passing popupUser.getBlock() > 0 as
	 * the block flag, then closes the popup, which also unlocks input.
	 */
	private OnClickListener onStartChatButtonListener = new OnClickListener() {       	
        
	@Override
	public void onClick(View v) { 
	settings.getMainDiscovery().startChattingFromMatch(popupUser.getUid(),popupUser.getName(), popupUser.getBlock() > 0);
	hideMatchView();
	}
};
	
	private OnClickListener onCancelMatchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideMatchView();
		}
		
	};
	
	/**
	 * Passed to every card image load; all three callbacks are empty.
	 */
	private SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			
		}
	};
	/**
	 * Inflates the deck layout; the views in it are looked up later, in initializeComponents.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.people_discovery_layout, container, false);
		progressContainer = (RelativeLayout)inflater.inflate(R.layout.progess_bar, null);
		
		// Toggles the sliding menu only when setMenuBuilder was called before the view was
		// created.
		if(leftSlidingMenuBuilderBase != null)
			leftSlidingMenuBuilderBase.getSlidingMenu().toggle();
		
		return view;
	}   

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The application object is this app's Settings, which carries the main activity and the
		// discovery controller used here and by the listeners.
		settings = (Settings)getActivity().getApplicationContext();
		// The main activity's bar shows the message button and hides the profile button while this
		// screen is up, and takes this screen's title.
		settings.getMain().barLayout.findViewById(R.id.messageBtnContainer).setVisibility(View.VISIBLE);
		settings.getMain().barLayout.findViewById(R.id.profileBtn).setVisibility(View.GONE);
		settings.getMain().updateBarTitle(getActivity().getResources().getString(R.string.people_discovery));
		
				
		// Created before initializeComponents, whose touch listeners feed it.
		mDetector = new GestureDetectorCompat(getActivity(), onGestureListener);		
		
		initializeComponents();
		// data lives on the fragment instance and is not cleared when only its view is destroyed;
		// null means nothing was loaded yet, so three entries are requested, otherwise the kept
		// list is shown on the new view.
		if (data == null) {
			mTask = new RetrievePeopleDiscoveryTask(getActivity(), 3, offset);
			mTask.execute();
		}
		if (data != null) {
			restore();
		}
		
		// The guide dialog opens on the first run, after the deck has been set up.
		if(settings.isFirstInstall())
			showDialog();
	}
   /**
    * Shows the guide dialog
    */
	private void showDialog(){
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
    	GuideFragment newFragment = new GuideFragment();
    	newFragment.show(ft, "dialog");
	}
	
	@Override
	public void onDestroyView () {
		super.onDestroyView();
		// a view made anew restores or loads its cards itself
		refillCancelled = false;
	}
	
	@Override
	public void onPause () {
		super.onPause();
		// Cancels pending discovery, like and skip requests so their results do not reach a paused
		// fragment. onResume sends a cancelled one again.
		if (mTask != null) {
			// Read before cancelling: true only if the request had not finished, so a result
			// already delivered is not asked for again.
			refillCancelled = mTask.getStatus() != AsyncTask.Status.FINISHED;
			mTask.cancel(true);
		}	
		if (likeTask != null) {
			likeTask.cancel(true);
		}
		if (skipTask != null) {
			skipTask.cancel(true);
		}
		
	}
	
	@Override
	public void onResume () {
		super.onResume();
		// The first load, or the answer to the card in front with the refill after it, again.
		if (refillCancelled) {
			// Cleared first so that one cancelled request is resent only once.
			refillCancelled = false;
			// position has not been advanced for the answered person, so likeUser or skipUser
			// sends that person's request and the refill again; liked tells which of the two it
			// was.
			if (data == null) {
				mTask = new RetrievePeopleDiscoveryTask(getActivity(), 3, offset);
				mTask.execute();
			} else if (liked) {
				likeUser(position);
			} else {
				skipUser(position);
			}
		}
	}
	/**
	 * Finds every view of the fresh layout and wires the listeners. It runs after mDetector exists
	 * and before any updateViews call, which uses the cards, buttons and panel found here.
	 */
	private void initializeComponents() {
		progBar = (ProgressBar)view.findViewById(R.id.progBar);
		discoverProgBar = (ProgressBar)view.findViewById(R.id.discoverProgBar);
		
		topScrollContainer = (ScrollView)view.findViewById(R.id.topScrollContainer);
		middleScrollContainer = (ScrollView)view.findViewById(R.id.middleScrollContainer);
		bottomScrollContainer = (ScrollView)view.findViewById(R.id.bottomScrollContainer);
		
		fadeView = view.findViewById(R.id.fadeView);
		errorView = (RelativeLayout)view.findViewById(R.id.errorRsvLayout);

		goingBtn = (Button)errorView.findViewById(R.id.goingBtn);
		maybeBtn = (Button)errorView.findViewById(R.id.maybeBtn);
		rememberCheck = (ImageView)errorView.findViewById(R.id.rememberCheck);
		cancelBtn = (TextView)errorView.findViewById(R.id.cancelBtn);
		noMoreUser = (RelativeLayout)view.findViewById(R.id.noMoreUser);
		cancelBtn.setOnClickListener(cancelClickListener);
		
		
		// The remember check starts unselected on each new view.
		rememberCheck.setSelected(false);
		rememberCheck.setOnClickListener(rememberClickListener);
		
		// Next party
		nextPartyOneDiscover = (RelativeLayout) view.findViewById(R.id.nextPartyOneDiscover);
		imagePartyOne = (ImageView)view.findViewById(R.id.imagePartyOneDiscover);
		textPartyName = (TextView)view.findViewById(R.id.textPartyNameDiscover);
		textPartyLocation = (TextView)view.findViewById(R.id.textPartyLocationDiscover);
		textPartyDay = (TextView)view.findViewById(R.id.textPartyDayDiscover);
		nextPartyTextConst = (TextView)view.findViewById(R.id.nextPartyTextConst);
		

		
		
		// The match popup and its buttons; showMatchView fills it and its two buttons close it.
		newMatchLayout = (RelativeLayout)view.findViewById(R.id.newMatchLayout);
		matchImageContainer = (RelativeLayout)newMatchLayout.findViewById(R.id.matchImageContainer);
		friendMatchImage = (ImageView)newMatchLayout.findViewById(R.id.friendMatchImage);
		myMatchImage = (ImageView)newMatchLayout.findViewById(R.id.myMatchImage);
		matchText = (TextView)newMatchLayout.findViewById(R.id.matchText);
		startChatButton = (Button)newMatchLayout.findViewById(R.id.startChatBtn);
		cancelText = (TextView)newMatchLayout.findViewById(R.id.cancelText);
		
		startChatButton.setOnClickListener(onStartChatButtonListener);
		cancelText.setOnClickListener(onCancelMatchClickListener);

		
				
		
		root = (RelativeLayout)view.findViewById(R.id.attendeesRoot);
		topView = (RelativeLayout)view.findViewById(R.id.topView);
		middleView = (RelativeLayout)view.findViewById(R.id.middleView);
		bottomView = (RelativeLayout)view.findViewById(R.id.bottomView);
		
		topUserImageView = (ImageView)view.findViewById(R.id.topUserImageView);
		topUserDetailsText = (TextView)view.findViewById(R.id.topUserDetailsText);
		topLikeContainer = (RelativeLayout)view.findViewById(R.id.topLikeContainer);
		topDislikeContainer = (RelativeLayout)view.findViewById(R.id.topDislikeContainer);
		topChatIcon = (ImageView)view.findViewById(R.id.topChatIcon);
		
		// The same two listeners serve all three cards; which card moves is decided by currentTag.
		topLikeContainer.setOnTouchListener(onLikeTouch);
		topDislikeContainer.setOnTouchListener(onDislikeTouch);
		
		middleUserImageView = (ImageView)view.findViewById(R.id.middleUserImageView);
		middleUserDetailsText = (TextView)view.findViewById(R.id.middleUserDetailsText);
		middleLikeContainer = (RelativeLayout)view.findViewById(R.id.middleLikeContainer);
		middleDislikeContainer = (RelativeLayout)view.findViewById(R.id.middleDislikeContainer);
		middleChatIcon = (ImageView)view.findViewById(R.id.middleChatIcon);
		
		middleLikeContainer.setOnTouchListener(onLikeTouch);
		middleDislikeContainer.setOnTouchListener(onDislikeTouch);
		
		bottomUserImageView = (ImageView)view.findViewById(R.id.bottomUserImageView);
		bottomUserDetailsText = (TextView)view.findViewById(R.id.bottomUserDetailsText);
		bottomLikeContainer = (RelativeLayout)view.findViewById(R.id.bottomLikeContainer);
		bottomDislikeContainer = (RelativeLayout)view.findViewById(R.id.bottomDislikeContainer);
		bottomChatIcon = (ImageView)view.findViewById(R.id.bottomChatIcon);
		
		bottomLikeContainer.setOnTouchListener(onLikeTouch);
		bottomDislikeContainer.setOnTouchListener(onDislikeTouch);
		
		
		// Both animations share one listener; see swipeAnimationListener.
		toLeftAnimation = (TranslateAnimation)AnimationUtils.loadAnimation(getActivity(), R.anim.to_left); 
		// Both animations are cast to TranslateAnimation, so their resources must define a
		// translate; sharing one listener makes left and right swipes relayout the cards the same
		// way.
		toLeftAnimation.setAnimationListener(swipeAnimationListener);
		toRightAnimation = (TranslateAnimation)AnimationUtils.loadAnimation(getActivity(), R.anim.to_right); 
		toRightAnimation.setAnimationListener(swipeAnimationListener);
		// Starting drawing order is bottom, middle, top, with the top card in front, matching
		// currentTag 0 and position 0 for both a first load and restore.
		middleView.bringToFront();
		topView.bringToFront();
		setActiveView(topView);
		
		// Gesture listener
		topScrollContainer.setOnTouchListener(onTouchListener);
		// Gestures are read on each card's scroll container, so a tap or fling anywhere over a
		// card reaches mDetector.
		middleScrollContainer.setOnTouchListener(onTouchListener);
		bottomScrollContainer.setOnTouchListener(onTouchListener);
		
	}

	
	/**
	 * Rebuilds the deck on a new view from the kept list. Entries before position were already
	 * answered and are dropped, so the person in front moves to index 0: position 4 with 7 entries
	 * removes 4 and leaves 3. currentTag and position return to 0 to match the new layout, where
	 * the top card is in front.
	 */
	private void restore() {
		
		for (int i = 0; i <=  position - 1; i++) {
			data.remove(0);
		}
		currentTag = 0;
		position = 0;
		ArrayList<Discover> restoredData = data;
		// Clearing data sends updateViews to its first-load branch with the trimmed list and the
		// kept task.
		data = null;
		updateViews(false, restoredData, null, task);
		
	}
	
	/**
	 * Shows the match popup only for a match; false leaves the screen as it is.
	 */
	public void updateViewMatch(boolean match, Popup popup) {
		if (match) {
			showMatchView(popup);
		}	
	}
	

	/**
	 * With data still null the list is the first load: it becomes data and fills up to three
	 * cards. Otherwise only its first entry is used, appended to data, position moves to the next
	 * person, whose next party is requested, and the card that left is refilled with data[position
	 * + 2]. An empty list shows the no-more-users view once nobody loaded is left, and otherwise
	 * just moves on to the next person.
	 */
	public void updateViews(final boolean match, final ArrayList<Discover> data, final Popup popup, final int task) {
		// A result that comes before the card's animation ends waits for it, so that the card that
		// left is refilled after the end has hidden it.
		for (View card : new View[] { topView, middleView, bottomView }) {
			// hasEnded is checked because a finished animation stays attached to its view; the
			// call is replayed with the same arguments every 50 ms until none of the three cards
			// is moving.
			if (card.getAnimation() != null && !card.getAnimation().hasEnded()) {
				card.postDelayed(() -> updateViews(match, data, popup, task), 50);
				return;
			}
		}
		progBar.setVisibility(View.GONE);
		
		// A non-empty list closes the error view if it is open, which unlocks input.
		if (data != null && data.size() > 0 && permissionGranted == false) {
			hideErrorView();
		}
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();  
		
		
		// Any entries: all three cards and the party panel are shown first, then a card that gets
		// no entry below is hidden again.
		if (data.size() > 0) {

			topView.setVisibility(View.VISIBLE);
			middleView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			nextPartyOneDiscover.setVisibility(View.VISIBLE);
			
			// Refill: this.data already holds the deck and the list brings one more person.
			if (this.data != null) {
				// position advances only here, once per refill result, so it lags each swipe by
				// one result.
				position++;
				// position now names the new front person, whose next party fills the panel.
				nextPartyTask = new RetrieveUserNextPartyTask(getActivity(), this.data.get(position).getUid(), offset, 1);
				nextPartyTask.execute();
				
				// Only the first entry of a refill is used; the refill request asks for one.
				this.data.add(data.get(0));
					// The card that left is found from position: after p swipes the card that just
					// left had tag p - 1 mod 3, so position 1 refills the top card with data[3], 2
					// the middle with data[4] and 3 the bottom with data[5]. Positions 1 and 2 are
					// tested directly and later ones by remainder, with the same mapping.
					if (position < 3) {
						if (position == 1) {
							
							
							
							// data[position + 2] exists only when size is at least position + 3;
							// after the first refill of a three-entry load, size 4 and position 1
							// meet this exactly, otherwise the card stays hidden.
							if (this.data.size() >= position + 3) {
								Discover tDiscover = this.data.get(position + 2);
								
								if (tDiscover.getPictures() != null && tDiscover.getPictures().size() > 0) {
									String tImageUrl = tDiscover.getPictures().get(0).getUrl(); 
									// The person's first picture, if any, goes into the card that
									// left, and the image's tag takes that person's uid.
									ImageLoader.getInstance().displayImage(tImageUrl, topUserImageView, imageLoadingListener);
									topUserImageView.setTag(tDiscover.getUid());
								}
																
								topChatIcon.setVisibility(View.VISIBLE);
								
								// An age given as the text "null" shows the name alone.
								if (!"null".equals(tDiscover.getAge())) {
									String age = tDiscover.getAge();
									Calendar cal = new GregorianCalendar();
									SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
									try {
										Date date = formatter.parse(age);							
										int currentYear = cal.get(Calendar.YEAR);
										int currentMonth = cal.get(Calendar.MONTH);
										int currentDay = cal.get(Calendar.DAY_OF_MONTH);
				
										// Date.getYear counts from 1900, so for birth year Y the
										// calendar gets year Y - 1900; getMonth and getDate give
										// the zero-based month and the day of month that Calendar
										// also uses.
										cal.set(date.getYear(), date.getMonth(), date.getDate());
				
										int bYear = cal.get(Calendar.YEAR);
				
										// currentYear minus (Y - 1900) is the age plus 1900.
										int ageInt = currentYear - bYear;
				
										// One less when this year's birthday has not come yet: an
										// earlier month, or the same month and an earlier day.
										if (currentMonth < cal.get(Calendar.MONTH)) {
											ageInt--;
										} else if (currentMonth == cal.get(Calendar.MONTH)) {
												if (currentDay < cal.get(Calendar.DAY_OF_MONTH)) {
													ageInt--;
												}
										}
				
										age = String.valueOf(ageInt);
										// Keeps the last two digits of that four-digit number: an
										// age of 29 gives 1929 and then "29".
										age = age.substring(2, 4);
										
										topUserDetailsText.setText(tDiscover.getName() + ", " + age);
									} catch (ParseException e) {
										// On an unparsable age the text stays as it was, which for
										// a refilled card is the empty text set when it left.
										e.printStackTrace();
									}
									
									
								} else {
									topUserDetailsText.setText(tDiscover.getName());
								}
								
								
								Log.d("NAME", tDiscover.getName());
								Log.d("ACTIVE", "middle");
								
								// The refilled card is shown again once it holds the new person.
								topView.setVisibility(View.VISIBLE);
							} else {
								topView.setVisibility(View.GONE);
							}

							
							
						} else if (position == 2) {
							
							if (this.data.size() >= position + 3) {
								Discover mDiscover = this.data.get(position + 2);
								
								if (mDiscover.getPictures() != null && mDiscover.getPictures().size() > 0) {
									String mImageUrl = mDiscover.getPictures().get(0).getUrl(); 
									ImageLoader.getInstance().displayImage(mImageUrl, middleUserImageView, imageLoadingListener);
									middleUserImageView.setTag(mDiscover.getUid());
								}
								middleChatIcon.setVisibility(View.VISIBLE); 
								
								
								if (!"null".equals(mDiscover.getAge())) {
									String age = mDiscover.getAge();
									Calendar cal = new GregorianCalendar();
									SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
									try {
										Date date = formatter.parse(age);							
										int currentYear = cal.get(Calendar.YEAR);
										int currentMonth = cal.get(Calendar.MONTH);
										int currentDay = cal.get(Calendar.DAY_OF_MONTH);
				
										cal.set(date.getYear(), date.getMonth(), date.getDate());
				
										int bYear = cal.get(Calendar.YEAR);
				
										int ageInt = currentYear - bYear;
				
										if (currentMonth < cal.get(Calendar.MONTH)) {
											ageInt--;
										} else if (currentMonth == cal.get(Calendar.MONTH)) {
											if (currentDay < cal.get(Calendar.DAY_OF_MONTH)) {
													ageInt--;
												}
										}
				
										age = String.valueOf(ageInt);
										age = age.substring(2, 4);
										middleUserDetailsText.setText(mDiscover.getName() + ", " + age);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								
									
								} else {
									middleUserDetailsText.setText(mDiscover.getName());
								} 
								
								Log.d("NAME", mDiscover.getName());
								Log.d("ACTIVE", "bottom");
								
								middleView.setVisibility(View.VISIBLE);
							} else {
								middleView.setVisibility(View.GONE);
							}
								
								
								
								
						    
						}
					} else {
						// From position 3 on, the same card order repeats by remainder: 0 bottom,
						// 1 top, 2 middle.
						if (position % 3 == 0) {
							if (this.data.size() >= position + 3) {
								Discover bDiscover = this.data.get(position + 2);
								
								if (bDiscover.getPictures() != null && bDiscover.getPictures().size() > 0) {
									String bImageUrl = bDiscover.getPictures().get(0).getUrl(); 
									ImageLoader.getInstance().displayImage(bImageUrl, bottomUserImageView, imageLoadingListener);
									bottomUserImageView.setTag(bDiscover.getUid());
								}
								
																
								bottomChatIcon.setVisibility(View.VISIBLE);
								
								if (!"null".equals(bDiscover.getAge())) {
									String age = bDiscover.getAge();
									Calendar cal = new GregorianCalendar();
									SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
									try {
										Date date = formatter.parse(age);							
										int currentYear = cal.get(Calendar.YEAR);
										int currentMonth = cal.get(Calendar.MONTH);
										int currentDay = cal.get(Calendar.DAY_OF_MONTH);
				
										cal.set(date.getYear(), date.getMonth(), date.getDate());
				
										int bYear = cal.get(Calendar.YEAR);
				
										int ageInt = currentYear - bYear;
				
										if (currentMonth < cal.get(Calendar.MONTH)) {
											ageInt--;
										} else if (currentMonth == cal.get(Calendar.MONTH)) {
											if (currentDay < cal.get(Calendar.DAY_OF_MONTH)) {
													ageInt--;
											}
										}
				
										age = String.valueOf(ageInt);
										age = age.substring(2, 4);
										bottomUserDetailsText.setText(bDiscover.getName() + ", " + age);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								
									
								} else {
									bottomUserDetailsText.setText(bDiscover.getName());
								}
								
								
								Log.d("NAME", bDiscover.getName());
								Log.d("ACTIVE", "top");
								
								bottomView.setVisibility(View.VISIBLE);
							} else {
								bottomView.setVisibility(View.GONE);
								
							} 
								
								
								
								
						   
						} else if (position % 3 == 1) {
							
							
							
							if (this.data.size() >= position + 3) {
								Discover tDiscover = this.data.get(position + 2);
								
								if (tDiscover.getPictures() != null && tDiscover.getPictures().size() > 0) {
									String tImageUrl = tDiscover.getPictures().get(0).getUrl(); 
									ImageLoader.getInstance().displayImage(tImageUrl, topUserImageView, imageLoadingListener);
									topUserImageView.setTag(tDiscover.getUid());
								}
								
																
								topChatIcon.setVisibility(View.VISIBLE);
								
								if (!"null".equals(tDiscover.getAge())) {
									String age = tDiscover.getAge();
									Calendar cal = new GregorianCalendar();
									SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
									try {
										Date date = formatter.parse(age);							
										int currentYear = cal.get(Calendar.YEAR);
										int currentMonth = cal.get(Calendar.MONTH);
										int currentDay = cal.get(Calendar.DAY_OF_MONTH);
				
										cal.set(date.getYear(), date.getMonth(), date.getDate());
				
										int bYear = cal.get(Calendar.YEAR);
				
										int ageInt = currentYear - bYear;
				
										if (currentMonth < cal.get(Calendar.MONTH)) {
											ageInt--;
										} else if (currentMonth == cal.get(Calendar.MONTH)) {
												if (currentDay < cal.get(Calendar.DAY_OF_MONTH)) {
													ageInt--;
												}
										}
				
										age = String.valueOf(ageInt);
										age = age.substring(2, 4);
										topUserDetailsText.setText(tDiscover.getName() + ", " + age);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									
									
								} else {
									topUserDetailsText.setText(tDiscover.getName());
								}
								
								
								Log.d("NAME", tDiscover.getName());
								Log.d("ACTIVE", "middle");
								
								topView.setVisibility(View.VISIBLE);
							} else {
								topView.setVisibility(View.GONE);
							} 
								
								
								
								
							
						} else if (position % 3 == 2) {
							if (this.data.size() >= position + 3) {
								Discover mDiscover = this.data.get(position + 2);
								
								if (mDiscover.getPictures() != null && mDiscover.getPictures().size() > 0) {
									String mImageUrl = mDiscover.getPictures().get(0).getUrl(); 
									ImageLoader.getInstance().displayImage(mImageUrl, middleUserImageView, imageLoadingListener);
									middleUserImageView.setTag(mDiscover.getUid());
								}
								
								
								middleChatIcon.setVisibility(View.VISIBLE);
								
								if (!"null".equals(mDiscover.getAge())) {
									String age = mDiscover.getAge();
									Calendar cal = new GregorianCalendar();
									SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
									try {
										Date date = formatter.parse(age);							
										int currentYear = cal.get(Calendar.YEAR);
										int currentMonth = cal.get(Calendar.MONTH);
										int currentDay = cal.get(Calendar.DAY_OF_MONTH);
				
										cal.set(date.getYear(), date.getMonth(), date.getDate());
				
										int bYear = cal.get(Calendar.YEAR);
				
										int ageInt = currentYear - bYear;
				
										if (currentMonth < cal.get(Calendar.MONTH)) {
											ageInt--;
										} else if (currentMonth == cal.get(Calendar.MONTH)) {
												if (currentDay < cal.get(Calendar.DAY_OF_MONTH)) {
													ageInt--;
												}
										}
				
										age = String.valueOf(ageInt);
										age = age.substring(2, 4);
										middleUserDetailsText.setText(mDiscover.getName() + ", " + age);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									
									
								} else {
									middleUserDetailsText.setText(mDiscover.getName());
								} 
								
								Log.d("NAME", mDiscover.getName());
								Log.d("ACTIVE", "bottom");
								
								middleView.setVisibility(View.VISIBLE);
							} else {
								middleView.setVisibility(View.GONE);
							} 
								
								
								
								
						    
						}
					}
			} else {
				
				// First load: the list and task are kept, and the cards are filled from the first
				// three entries.
				this.task = task;
				this.data = data;
				
				// The cards are filled from indices 0..2, as far as users came back; a card without
				// one is hidden.
				if (this.data.size() > 0) {
				
					Discover tDiscover = this.data.get(0);
					
					Log.d("td", tDiscover.getAge());
					
					// The panel's progress bar shows until updatePartyAdapter gets the front
					// person's next party.
					discoverProgBar.setVisibility(View.VISIBLE);
					nextPartyTask = new RetrieveUserNextPartyTask(getActivity(), this.data.get(0).getUid(), offset, 1);
					nextPartyTask.execute();
					
					// Each card shows its person's first picture, if any, and the image's tag
					// holds that person's uid.
					if (tDiscover.getPictures() != null && tDiscover.getPictures().size() > 0) {
						String tImageUrl = tDiscover.getPictures().get(0).getUrl(); 
						ImageLoader.getInstance().displayImage(tImageUrl, topUserImageView, imageLoadingListener);
						topUserImageView.setTag(tDiscover.getUid());
					}
				
				
					topChatIcon.setVisibility(View.VISIBLE);
					
					if (!"null".equals(tDiscover.getAge())) {
						String age = tDiscover.getAge();
						Calendar cal = new GregorianCalendar();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						try {
							Date date = formatter.parse(age);							
							int currentYear = cal.get(Calendar.YEAR);
							int currentMonth = cal.get(Calendar.MONTH);
							int currentDay = cal.get(Calendar.DAY_OF_MONTH);
	
							cal.set(date.getYear(), date.getMonth(), date.getDate());
	
							int bYear = cal.get(Calendar.YEAR);
	
							int ageInt = currentYear - bYear;
	
							if (currentMonth < cal.get(Calendar.MONTH)) {
								ageInt--;
							} else if (currentMonth == cal.get(Calendar.MONTH)) {
								if (currentDay < cal.get(Calendar.DAY_OF_MONTH)) {
										ageInt--;
									}
							}
	
							age = String.valueOf(ageInt);
							age = age.substring(2, 4);
							
							topUserDetailsText.setText(tDiscover.getName() + ", " + age);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						
					} else {
						topUserDetailsText.setText(tDiscover.getName());
					}
					
	
					// A list of one or two entries hides the cards it cannot fill; the top card
					// gets the first entry.
					middleView.setVisibility(this.data.size() > 1 ? View.VISIBLE : View.GONE);
					bottomView.setVisibility(this.data.size() > 2 ? View.VISIBLE : View.GONE);
					if (this.data.size() > 1) {
					Discover mDiscover = this.data.get(1);
					Log.d("td", mDiscover.getAge());
	
					if (mDiscover.getPictures() != null && mDiscover.getPictures().size() > 0) {
						String mImageUrl = mDiscover.getPictures().get(0).getUrl(); 
						ImageLoader.getInstance().displayImage(mImageUrl, middleUserImageView, imageLoadingListener);
						middleUserImageView.setTag(mDiscover.getUid());
					}
					
				
					middleChatIcon.setVisibility(View.VISIBLE);
					
					if (!"null".equals(mDiscover.getAge())) {
						String age = mDiscover.getAge();
						Calendar cal = new GregorianCalendar();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						try {
							Date date = formatter.parse(age);							
							int currentYear = cal.get(Calendar.YEAR);
							int currentMonth = cal.get(Calendar.MONTH);
							int currentDay = cal.get(Calendar.DAY_OF_MONTH);
	
							cal.set(date.getYear(), date.getMonth(), date.getDate());
	
							int bYear = cal.get(Calendar.YEAR);
	
							int ageInt = currentYear - bYear;
	
							if (currentMonth < cal.get(Calendar.MONTH)) {
								ageInt--;
							} else if (currentMonth == cal.get(Calendar.MONTH)) {
								if (currentDay < cal.get(Calendar.DAY_OF_MONTH)) {
										ageInt--;
									}
							}
	
							age = String.valueOf(ageInt);
							age = age.substring(2, 4);
							middleUserDetailsText.setText(mDiscover.getName() + ", " + age);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						
					} else {
						middleUserDetailsText.setText(mDiscover.getName());
					} 
					
					}
					// The bottom card is filled only when a third entry exists.
					if (this.data.size() > 2) {
					Discover bDiscover = this.data.get(2);
					
					Log.d("td", bDiscover.getAge());
					
					
					if (bDiscover.getPictures() != null && bDiscover.getPictures().size() > 0) {
						String bImageUrl = bDiscover.getPictures().get(0).getUrl(); 
						ImageLoader.getInstance().displayImage(bImageUrl, bottomUserImageView, imageLoadingListener);
						bottomUserImageView.setTag(bDiscover.getUid());
					}
					
					bottomChatIcon.setVisibility(View.VISIBLE);
					
					if (!"null".equals(bDiscover.getAge())) {
						String age = bDiscover.getAge();
						Calendar cal = new GregorianCalendar();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						try {
							Date date = formatter.parse(age);							
							int currentYear = cal.get(Calendar.YEAR);
							int currentMonth = cal.get(Calendar.MONTH);
							int currentDay = cal.get(Calendar.DAY_OF_MONTH);
	
							cal.set(date.getYear(), date.getMonth(), date.getDate());
	
							int bYear = cal.get(Calendar.YEAR);
	
							int ageInt = currentYear - bYear;
	
							if (currentMonth < cal.get(Calendar.MONTH)) {
								ageInt--;
							} else if (currentMonth == cal.get(Calendar.MONTH)) {
								if (currentDay < cal.get(Calendar.DAY_OF_MONTH)) {
										ageInt--;
									}
							}
	
							age = String.valueOf(ageInt);
							age = age.substring(2, 4);
							bottomUserDetailsText.setText(bDiscover.getName() + ", " + age);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						
					} else {
						bottomUserDetailsText.setText(bDiscover.getName());
					}
					}
					
	
					
					// Make views visible
					topScrollContainer.setVisibility(View.VISIBLE);
					fadeView.setVisibility(View.VISIBLE);
	
					topUserDetailsText.setVisibility(View.VISIBLE);
					topDislikeContainer.setVisibility(View.VISIBLE);
					topLikeContainer.setVisibility(View.VISIBLE);
				}
			}
			
			
				
			// Unlocks input after any list with entries, first load or refill.
			enabled = true;
			
		} else if (this.data == null || position >= this.data.size() - 1) {
			// Only no new entries reach here, once nobody loaded is left. data is read unguarded,
			// so callers must pass a non-null list. The last person is answered too, so that
			// restore drops him with the others.
			if (this.data != null && position < this.data.size())
				position++;
			noMoreUser.setVisibility(View.VISIBLE);
		}
		// Runs when the refill request returned nothing but loaded users remain after position.
		// Position is advanced to the user in front, whose next party is asked for, and input is
		// unlocked; the card that left was hidden when its animation ended.
		if (data.size() == 0 && this.data != null && this.data.size() > 0 && position < this.data.size() - 1) {
			// Example: data has 5 entries and position is 2; an empty refill moves position to 3,
			// a person already on a card, and unlocks input.
			position++;
			enabled = true;
			nextPartyTask = new RetrieveUserNextPartyTask(getActivity(), this.data.get(position).getUid(), offset, 1);
			nextPartyTask.execute();
		}
		
	}

	private void setActiveView(View v) {
		activeView = v;
	}
	
	private View getActiveView() {
		return activeView;
	}

	/**
	 * Fills the next party panel from a list of next parties. Exactly one entry gives day, name,
	 * location, picture and a click to the party's page; an empty list shows the panel with fixed
	 * text and a fixed picture; with two or more entries nothing here changes the panel.
	 */
	public void updatePartyAdapter(ArrayList<NextParty> data) {
		// Together these tests mean exactly one entry.
		if (data != null && data.size() > 0 && data.size() == 1) {
		String time = data.get(0).getTime();
		final String eid = data.get(0).getEid();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {

			Date date = formatter.parse(time);
			
			// Full day name of the date in the default locale, with its first letter upper-cased;
			// an unparsable date leaves the day text as it was.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            String dayOfTheWeek = sdf.format(date);
            String cap = dayOfTheWeek.substring(0, 1).toUpperCase() + dayOfTheWeek.substring(1);
			
			textPartyDay.setText(cap + " - ");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The party id is captured for this entry and stored in settings before
		// EventInfoPartyActivity starts.
		nextPartyOneDiscover.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settings.setEventId(eid);
				Intent intent = new Intent(getActivity(), EventInfoPartyActivity.class);
				startActivity(intent);
			}
		});
		nextPartyTextConst.setText(R.string.next_party);
		textPartyLocation.setText(data.get(0).getLocation());
		textPartyName.setText(data.get(0).getName());

		String url0 = data.get(0).getUrl();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheOnDisc(true)
        .cacheInMemory(true)
        .build();  


   // The placeholder shows while the picture loads and the loaded bitmap is set on completion; the
   // options cache it in memory and on disc.
   ImageLoader.getInstance().displayImage(url0, imagePartyOne, options, new SimpleImageLoadingListener() {
       @Override
       public void onLoadingStarted(String imageUri, View view) {
          imagePartyOne.setImageResource(R.drawable.placeholder);
       }
     
       @Override
       public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    	  imagePartyOne.setImageBitmap(loadedImage);
       }
   });
   
		
		nextPartyTextConst.setVisibility(View.VISIBLE);
		textPartyName.setVisibility(View.VISIBLE);
		textPartyDay.setVisibility(View.VISIBLE);
		textPartyLocation.setVisibility(View.VISIBLE);
		imagePartyOne.setVisibility(View.VISIBLE);
		// Undoes what a like, skip or fling did to the panel: its parts show again and its
		// progress bar goes away.
		discoverProgBar.setVisibility(View.GONE);
		}
		// No next party: the panel is still shown, with no click, empty day and location and a
		// fixed name and picture.
		if (data.size() == 0) {
			nextPartyOneDiscover.setOnClickListener(null);
			textPartyLocation.setText("");
			textPartyName.setText("Ismeretlen");
			imagePartyOne.setImageResource(R.drawable.mario);
			nextPartyTextConst.setText(R.string.next_party);
			textPartyDay.setText("");

			nextPartyTextConst.setVisibility(View.VISIBLE);
			textPartyName.setVisibility(View.VISIBLE);
			textPartyDay.setVisibility(View.VISIBLE);
			textPartyLocation.setVisibility(View.VISIBLE);
			imagePartyOne.setVisibility(View.VISIBLE);
			discoverProgBar.setVisibility(View.GONE);
		}
	}

	
	
	/**
	 * Each like or skip sends its own request and also asks for one more discovery entry: the one
	 * after the two cards still shown, since the server lists only people not yet liked or skipped.
	 * That result lands in updateViews and advances position by one, which keeps position in step
	 * with the swipes. mTask is replaced each time, so onPause cancels only the latest request.
	 */
	private void likeUser(int pos) {
		Log.d("position", String.valueOf(position));
		Log.d("task", String.valueOf(task));
		// Nothing is sent when data is null or pos is past its end.
		if (data != null && data.size() > pos) {
			likeTask = new LikeUserTask(getActivity(), data.get(pos).getUid(), "1", "0", "people");
			likeTask.execute();		
			mTask = new RetrievePeopleDiscoveryTask(getActivity(), 1, 2);
			mTask.execute();
		}
	}
	
	/**
	 * Same as likeUser but sends a skip; the refill request that follows is the same.
	 */
	private void skipUser(int pos) {
		Log.d("position", String.valueOf(position));
		Log.d("task", String.valueOf(task));
		
		if (data != null && data.size() > pos) {
			skipTask = new SkipUserTask(getActivity(), data.get(pos).getUid(), "1", "0");
			skipTask.execute();		
			mTask = new RetrievePeopleDiscoveryTask(getActivity(), 1, 2);
			mTask.execute();	
		}
	
	}

	private void setTask(int t) {
		task = t;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * Any tag above 2 wraps to 0, so the 3 that follows the bottom card becomes the top card
	 * again.
	 */
	public void setCurrentTag(int tag) {
		if (tag > 2) {
			currentTag = 0;
		} else {
			currentTag = tag;
		}
	}
	
	public int getCurrentTag() {
		return currentTag;
	}
	/**
	 * Acts only while the error view is shown, so it never unlocks input that a running swipe has
	 * locked.
	 */
	public void hideErrorView() {
		if (errorView.getVisibility() == View.VISIBLE) {
			errorView.setVisibility(View.GONE);
			enabled = true;
			view.setEnabled(false);
		}
	}
	/**
	 * Locks input until cancelClickListener or hideErrorView closes the view.
	 */
	public void showErrorView() {
		errorView.setVisibility(View.VISIBLE);
		enabled = false;
		view.setEnabled(false);
		view.setClickable(false);		
	}
	
	/**
	 * Closes the match popup and unlocks input.
	 */
	public void hideMatchView() {
		newMatchLayout.setVisibility(View.GONE);
		enabled = true;
		view.setEnabled(false);
	}
	
	/**
	 * Locks input while the popup is open; the two images are loaded from the popup's user1 and
	 * user2 strings, and the popup's user is kept for the start chat button.
	 */
	public void showMatchView(Popup popup) {
		enabled = false;
		view.setEnabled(false);	
		ImageLoader.getInstance().displayImage(popup.getUser1(), friendMatchImage);
		ImageLoader.getInstance().displayImage(popup.getUser2(), myMatchImage);
		matchText.setText(popup.getText());
		popupUser = popup.getUser();
		newMatchLayout.setVisibility(View.VISIBLE);

		
	}

	
	/**
	 * Read in onCreateView, so it takes effect only when called before the view is created.
	 */
	public void setMenuBuilder(LeftSlidingMenuBuilderBase leftSlidingMenuBuilderBase) {
		this.leftSlidingMenuBuilderBase = leftSlidingMenuBuilderBase;
	}
}
