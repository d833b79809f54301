/*
 * Shows the attendees of the event whose id Settings holds as a stack of three cards (top, middle
 * and bottom views). The user likes an attendee with a right fling or the like area, and skips one
 * with a left fling or the dislike area. RetrieveEventAttendeesTask loads the list. Each answer
 * sends a like or skip request and starts a swipe animation, whose listener moves the two cards
 * behind forward and parks the leaving card at the back. updateViews, called with each later
 * batch, refills that back card with the attendee at position + 2, so attendee i is shown on card
 * i % 3 (0 top, 1 middle, 2 bottom). The enabled flag blocks input while an animation, the error
 * view or the match view is up, and task values 1 and 2 turn a like into the error view instead of
 * a card change.
 */
package co.belmerel.belmerel.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.belmerel.belmerel.R;
import co.belmerel.belmerel.Settings;
import co.belmerel.belmerel.model.data.Attendee;
import co.belmerel.belmerel.model.data.Popup;
import co.belmerel.belmerel.model.data.User;
import co.belmerel.belmerel.model.request.tasks.LikeUserTask;
import co.belmerel.belmerel.model.request.tasks.ReplyToEventTask;
import co.belmerel.belmerel.model.request.tasks.RetrieveEventAttendeesTask;
import co.belmerel.belmerel.model.request.tasks.SkipUserTask;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class EventAttendeesFragment extends SherlockFragment
{
	private View view;
	/**
	 * Which card is in front: 0 top, 1 middle, 2 bottom. setCurrentTag wraps 3 back to 0, so the
	 * tag follows position % 3 as the stack turns.
	 */
	private int currentTag = 0;
	private RelativeLayout root;
	/**
	 * Attendees received so far, in order. It is null until the first batch arrives, and again
	 * after resetPeopleList or inside restore. Answered attendees stay in it until restore drops
	 * them.
	 */
	private ArrayList<Attendee> data;
	private User popupUser;
	private RetrieveEventAttendeesTask mTask;
	private SkipUserTask skipTask;
	private LikeUserTask likeTask;
	private Settings settings;
	/**
	 * Mode that comes with the first batch, or 0 after a reply from the error view. Values 1 and 2
	 * keep likes from being sent and show the error view in their place; 3 and 4 make the first
	 * like also send an event reply with code task - 1.
	 */
	private int task;
	ProgressBar progBar;
	/**
	 * Index in data of the attendee on the front card. The like, skip and tap handlers all act on
	 * data.get(position).
	 */
	private int position										=	0;
	private TranslateAnimation toLeftAnimation, toRightAnimation;
	private ScrollView topScrollContainer, middleScrollContainer, bottomScrollContainer;
	private ImageView topUserImageView, topChatIcon,
	 middleUserImageView, middleChatIcon,
	 bottomUserImageView, bottomChatIcon, friendMatchImage,myMatchImage;
	private TextView topUserDetailsText, topMutualInterestText, topMutualFriendsText, middleUserDetailsText, middleMutualInterestText, middleMutualFriendsText, bottomUserDetailsText,
	 bottomMutualInterestText, bottomMutualFriendsText,matchText,cancelText;
	private View fadeView;
	private LinearLayout mutualContainer;
	private int offset = 0;
	/**
	 * False while a swipe animation, the error view or the match view is up; the touch and fling
	 * handlers then ignore input.
	 */
	private boolean enabled = true;
	private RelativeLayout topView, middleView, bottomView, topLikeContainer, topDislikeContainer,
	 middleLikeContainer, middleDislikeContainer, 
	 bottomLikeContainer, bottomDislikeContainer,attendeeContentContainer;
	/**
	 * A fling must cover more than this many pixels horizontally, and go faster than the threshold
	 * below in pixels per second, to count as a like or skip.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	/**
	 * Direction of the latest answer. The touch and fling handlers write it before the animation
	 * starts, and the animation listener reads it to decide whether the cards move.
	 */
	private boolean liked = false;
	private boolean restored = false;
	private String id;
	/**
	 * Taken once from the "reset" argument. When set, the list is fetched again from scratch
	 * instead of being restored from data.
	 */
	private boolean shouldReset = false;

	/**
	 * Keeps the automatic event reply in likeUser to at most one per fragment instance; nothing
	 * sets it back to false.
	 */
	private boolean alreadyReplied = false;
	/**
	 * Taken from the "permission" argument. When set, the error view is shown at start, and a new
	 * batch does not hide it.
	 */
	private boolean permissionGranted = false;
	// Set when nobody is left while a match shows: the end follows once the match view closes.
	private boolean finished = false;
	private RelativeLayout errorView,newMatchLayout,matchImageContainer;
	private Button goingBtn, maybeBtn,startChatButton;
	private TextView cancelBtn;
	private ImageView rememberCheck;
	private View activeView;
	private ProgressBar imageProgress;
	private RelativeLayout progressContainer;

	private GestureDetectorCompat 	mDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.event_attendees_layout_new, container, false);

		progressContainer = (RelativeLayout)inflater.inflate(R.layout.progess_bar, null);
		imageProgress = (ProgressBar) progressContainer.findViewById(R.id.pBar);
		return view;
    }
    
    @Override 
    public void onActivityCreated(Bundle savedInstanceState)
    { 
        super.onActivityCreated(savedInstanceState);

        // The application object is the app's Settings, which holds the event id, the parent event
        // fragment and the install state.
        settings 			= (Settings) getActivity().getApplicationContext();
        // Fed only by onTouchListener, which the three scroll containers use, so flings and taps
        // on a card reach onGestureListener.
        mDetector 			= new GestureDetectorCompat(getActivity(), onGestureListener);
        
        Bundle extras = getArguments();
        
        if(extras!=null)
        {
        	// The flag is removed from the arguments, so a later run with the same arguments, as
        	// when the view is recreated, restores the list instead of resetting it again.
        	shouldReset = extras.getBoolean("reset");
        	extras.remove("reset");
        	permissionGranted = extras.getBoolean("permission");
        }else{
        	permissionGranted = false;
        	shouldReset = false;
        }
        // This local id hides the field of the same name; the event id always comes from Settings
        // here.
        final String id = settings.getEventId();
        
        // All views and listeners must be in place before restore, resetPeopleList or
        // showErrorView below, because those touch the cards and the error view.
        initializeComponents();

		// The fragment instance can outlive its view, so data may already hold a list here. The
		// request starts only for a known event with no list held and no reset asked.
		if(id!=null && !id.equalsIgnoreCase("") && data == null)
		{
			if(!shouldReset)
			{
				restored = false;

				mTask 				= new RetrieveEventAttendeesTask(getActivity(), id, 0, 5, false);
				mTask.execute();
			}
		}

		// A held list is reused rather than fetched again.
		if(data!=null && !shouldReset)
		{
			restore();
		}
		
		if(shouldReset)
		{
			resetPeopleList();
		}
		
		if(settings.isFirstInstall())
			showDialog();

		// With permission granted the error view opens over the cards and blocks swipes until
		// cancel or hideErrorView.
		if(permissionGranted)
		{
			showErrorView();
		}
    }

    private void showDialog() {
    	// The guide dialog is shown once per first install, under the tag "dialog".
    	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
         
        // Create and show the dialog.
        GuideFragment newFragment = new GuideFragment();
        newFragment.show(ft, "dialog");
	}

	@Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }



	@Override
	public void onPause() {
		super.onPause();
		
		if(mTask != null)
			mTask.cancel(true);
		if(likeTask != null)
			likeTask.cancel(true);
		if(skipTask != null)
			skipTask.cancel(true);
	}

	/**
	 * Drops the held list, position and tag, then starts a fresh request with its last flag true,
	 * passing the event fragment from Settings as the first argument. The cards keep their old
	 * content until updateViews receives the new batch while data is null.
	 */
	public void resetPeopleList() 
    {
    	this.data = null;
    	this.position = 0;
    	this.currentTag = 0;
    	
    	mTask 				= new RetrieveEventAttendeesTask(settings.getEventFragment(), settings.getEventId(), 0, 5, true);
		mTask.execute();
    }
	
	private void initializeComponents()
	{   
	    // progBar stays visible until the first updateViews call hides it.
	    progBar = (ProgressBar) view.findViewById(R.id.progBar);
	    attendeeContentContainer = (RelativeLayout) view.findViewById(R.id.attendeeContentContainer);
	    
		// Initialize other components
	    topScrollContainer 				= (ScrollView) view.findViewById(R.id.topScrollContainer);
	    middleScrollContainer 			= (ScrollView) view.findViewById(R.id.middleScrollContainer);
	    bottomScrollContainer 			= (ScrollView) view.findViewById(R.id.bottomScrollContainer);
	    fadeView						= view.findViewById(R.id.fadeView);
	    mutualContainer					= (LinearLayout) view.findViewById(R.id.mutualContainer);
	    errorView						= (RelativeLayout) view.findViewById(R.id.errorRsvLayout);
	    goingBtn						= (Button) errorView.findViewById(R.id.goingBtn);
	    maybeBtn						= (Button) errorView.findViewById(R.id.maybeBtn);
	    rememberCheck					= (ImageView) errorView.findViewById(R.id.rememberCheck);
	    cancelBtn						= (TextView) errorView.findViewById(R.id.cancelBtn);
	    
	    // Both reply buttons share one listener, which reads each button's tag as the reply code.
	    goingBtn.setOnClickListener(rsvpClickListener);
	    maybeBtn.setOnClickListener(rsvpClickListener);
	    cancelBtn.setOnClickListener(cancelClickListener);
	    rememberCheck.setSelected(false);
	    rememberCheck.setOnClickListener(rememberClickListener);
	    
	    // Match view parts, shown by showMatchView and hidden by hideMatchView.
	    newMatchLayout					= (RelativeLayout) view.findViewById(R.id.newMatchLayout);
	    matchImageContainer				= (RelativeLayout) newMatchLayout.findViewById(R.id.matchImageContainer);
	    friendMatchImage				= (ImageView) newMatchLayout.findViewById(R.id.friendMatchImage);
	    myMatchImage					= (ImageView) newMatchLayout.findViewById(R.id.myMatchImage);
	    matchText						= (TextView) newMatchLayout.findViewById(R.id.matchText);
	    startChatButton					= (Button) newMatchLayout.findViewById(R.id.startChatBtn);
	    cancelText						= (TextView) newMatchLayout.findViewById(R.id.cancelText);

	    
	    startChatButton.setOnClickListener(onStartChatButtonListener);
	    cancelText.setOnClickListener(onCancelMatchClickListener);
	    
	    
		root							= (RelativeLayout) view.findViewById(R.id.attendeesRoot);
		
		topView							= (RelativeLayout) view.findViewById(R.id.topView);
		middleView						= (RelativeLayout) view.findViewById(R.id.middleView);
		bottomView						= (RelativeLayout) view.findViewById(R.id.bottomView);
		
		topUserImageView				= (ImageView) view.findViewById(R.id.topUserImageView);
		topUserDetailsText				= (TextView) view.findViewById(R.id.topUserDetailsText);
		topMutualFriendsText			= (TextView) view.findViewById(R.id.topMutualFriendsText);
		topMutualInterestText			= (TextView) view.findViewById(R.id.topMutualInterestText);
		topLikeContainer				= (RelativeLayout) view.findViewById(R.id.topLikeContainer);
		topDislikeContainer				= (RelativeLayout) view.findViewById(R.id.topDislikeContainer);
		topChatIcon						= (ImageView) view.findViewById(R.id.topChatIcon);
		// Each card's like and dislike areas share the same two listeners; currentTag, not the
		// touched view, decides which card animates.
		topLikeContainer.setOnTouchListener(onLikeTouch);
		topDislikeContainer.setOnTouchListener(onDislikeTouch);

		middleUserImageView				= (ImageView) view.findViewById(R.id.middleUserImageView);
		middleUserDetailsText			= (TextView) view.findViewById(R.id.middleUserDetailsText);
		middleMutualFriendsText			= (TextView) view.findViewById(R.id.middleMutualFriendsText);
		middleMutualInterestText		= (TextView) view.findViewById(R.id.middleMutualInterestText);
		middleLikeContainer				= (RelativeLayout) view.findViewById(R.id.middleLikeContainer);
		middleDislikeContainer			= (RelativeLayout) view.findViewById(R.id.middleDislikeContainer);
		middleChatIcon					= (ImageView) view.findViewById(R.id.middleChatIcon);
		middleLikeContainer.setOnTouchListener(onLikeTouch);
		middleDislikeContainer.setOnTouchListener(onDislikeTouch);

		bottomUserImageView				= (ImageView) view.findViewById(R.id.bottomUserImageView);
		bottomUserDetailsText			= (TextView) view.findViewById(R.id.bottomUserDetailsText);
		bottomMutualFriendsText			= (TextView) view.findViewById(R.id.bottomMutualFriendsText);
		bottomMutualInterestText		= (TextView) view.findViewById(R.id.bottomMutualInterestText);
		bottomLikeContainer				= (RelativeLayout) view.findViewById(R.id.bottomLikeContainer);
		bottomDislikeContainer			= (RelativeLayout) view.findViewById(R.id.bottomDislikeContainer);
		bottomChatIcon					= (ImageView) view.findViewById(R.id.bottomChatIcon);
		bottomLikeContainer.setOnTouchListener(onLikeTouch);
		bottomDislikeContainer.setOnTouchListener(onDislikeTouch);
		
		// Both swipe animations share swipeAnimationListener, which reads currentTag to know which
		// card left.
		toLeftAnimation					= (TranslateAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.to_left);
		toLeftAnimation.setAnimationListener(swipeAnimationListener);
		toRightAnimation				= (TranslateAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.to_right);
		toRightAnimation.setAnimationListener(swipeAnimationListener);
		
		// The last bringToFront wins, so top ends above middle, and middle above bottom, which
		// matches currentTag 0.
		middleView.bringToFront();
		topView.bringToFront();
		
		setActiveView(topView);
		
		// The scroll containers pass each touch to the gesture detector and consume it.
		topScrollContainer.setOnTouchListener(onTouchListener);
		middleScrollContainer.setOnTouchListener(onTouchListener);
		bottomScrollContainer.setOnTouchListener(onTouchListener);
	}
	

	
	 /**
	  * Returning true consumes the touch, so the ScrollView's own handling does not run and only
	  * the detector sees the gesture.
	  */
	 private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
	    	
	    	@Override
	        public boolean onTouch(View v, MotionEvent event) { 
	            mDetector.onTouchEvent(event);
	            return true;
	        }
	    };
	    
	    private GestureDetector.OnGestureListener onGestureListener =  new GestureDetector.SimpleOnGestureListener() {

	        @Override
	        public boolean onDown(MotionEvent e) { 
	            return true;
	        }

	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	                float velocityY) {
	        	
	        	// Left fling: the end point lies more than 120 pixels left of the start and the
	        	// horizontal speed beats 50 pixels per second. Example: start x 400 and end x 250
	        	// give 150, which passes if the speed does too.
	        	if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
	            {
	                Log.d("FLING", "right2left");
	                // liked is written even while input is blocked, but nothing reads it until the
	                // next animation starts.
	                liked = false;
	                
	                if(enabled)
	                {
		                // The skip is sent before the animation starts, and only while enabled, so
		                // a fling during an animation or over the error or match view does
		                // nothing.
		                skipUser(position);
		                
		                // The front card is found from currentTag; onAnimationStart then reads the
		                // same tag to move the other two.
		                switch(currentTag)
		                {
		                	case 0: activeView = topView; break;
		                	case 1: activeView = middleView; break;
		                	case 2: activeView = bottomView; break;
		                }
		                activeView.startAnimation(toLeftAnimation);
	            }
	            }
	            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
	            {
	                Log.d("FLING", "left2right");
	                liked = true;
	                
	                if(enabled){
	                	// In tasks 1 and 2 no like is sent, but the card still animates, and the
	                	// end of the animation shows the error view.
	                	if(task != 1 && task != 2)
	                		likeUser(position);
	                	
	                	switch(currentTag)
		                {
		                	case 0: activeView = topView; break;
		                	case 1: activeView = middleView; break;
		                	case 2: activeView = bottomView; break;
		                };
		                
		                activeView.startAnimation(toRightAnimation);
	                }
	            }
	            else
	            {
	                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
	                {
	                }  
	                else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
	                {
	                }
	            }
	           

	            
	            return false;
	        }

	        @Override
	        public void onLongPress(MotionEvent e) { 
	        }

	        @Override
	        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	                float distanceY) {
	        	
	            return true;
	        }

	        @Override
	        public void onShowPress(MotionEvent e) {
	        	
	        }

	        @Override
	        public boolean onSingleTapUp(MotionEvent e) {
	        	// Open the profile of the current attendee if they use the app
	        	if(settings != null && settings.getEventFragment() != null && data != null
	        			&& data.get(position).isBelmerelUser())
	        	{
	        		settings.getEventFragment().onUserProfileClick(data.get(position).getUid(), -1, 0);
	        	}
	            return true;
	        }
	    
	    };
	    
	    /**
	     * Answers on ACTION_UP only, so one press answers once when the finger lifts. The mask
	     * strips the pointer index from multi-touch action codes.
	     */
	    private View.OnTouchListener onLikeTouch = new View.OnTouchListener() 
	    {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				liked = true;
				
				if(enabled)
				{
					switch (event.getAction() & MotionEvent.ACTION_MASK) 
			        {  
				        case MotionEvent.ACTION_DOWN:
		                    break;
				        case MotionEvent.ACTION_UP:
				        	
				        	// Same rule as the right fling: in tasks 1 and 2 the animation runs
				        	// without a like being sent.
				        	if(task != 1 && task != 2)
				        		likeUser(position);
				        	
	                		switch(currentTag)
			                {
			                	case 0: topView.startAnimation(toRightAnimation); break;
			                	case 1: middleView.startAnimation(toRightAnimation); break;
			                	case 2: bottomView.startAnimation(toRightAnimation); break;
			                }
	                		
	                		break;
				    }
				    
				    // root is redrawn after a touch except in tasks 1 and 2.
				    if(task != 1 && task != 2)
				    	root.invalidate();
				}
			    
				return true;
			}
		};
		
		 /**
		  * Mirrors onLikeTouch, but sends a skip and slides the card left; skips go through in
		  * every task.
		  */
		 private View.OnTouchListener onDislikeTouch = new View.OnTouchListener() 
		    {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					liked = false;
			    	if(enabled)
			    	{
						switch (event.getAction() & MotionEvent.ACTION_MASK) 
				        {  
					        case MotionEvent.ACTION_DOWN:
			                    break;
					        case MotionEvent.ACTION_UP:
					        	
					        	skipUser(position);
					        	
		                		// setCurrentTag keeps the tag between 0 and 2, so this test passes
		                		// for any value it sets.
		                		if(currentTag < 3)
		                			switch(currentTag)
				                	{
				                		case 0: topView.startAnimation(toLeftAnimation); break;
				                		case 1: middleView.startAnimation(toLeftAnimation); break;
				                		case 2: bottomView.startAnimation(toLeftAnimation); break;
				                	}
		                		
		                		break;
					    }
					    
					    root.invalidate();
			    	}
				    
					return true;
				}
			};
		
		/**
		 * Moves the stack on each swipe. The nine layout params form three sets, one per front
		 * card, and each set is filled in onAnimationStart and reused in onAnimationEnd. The top
		 * params hold the front-slot margins, the middle params the second slot and the bottom
		 * params the back slot.
		 */
		private Animation.AnimationListener swipeAnimationListener = new Animation.AnimationListener()  
		{
			private RelativeLayout.LayoutParams topParams 		=   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT), 
				  								middleParams 	=   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT),
				  								bottomParams 	=   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT),
				  								topParams2 		=   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT), 
	  											middleParams2 	=   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT),
	  											bottomParams2 	=   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT),
	  											topParams3 		=   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT), 
	  											middleParams3 	=   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT),
	  											bottomParams3 	=   new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			
		    @Override
		    public void onAnimationStart(Animation animation) 
		    {
		    	// Input stays blocked until updateViews handles the next result, or until the
		    	// error view is closed.
		    	enabled = false;
		    	
		    	// A like in task 1 or 2 fails the test inside each case, so no card moves. Any
		    	// skip, or a like in the other tasks, moves the two cards behind forward while the
		    	// front one slides out.
		    	if(currentTag < 3)
		    	{
		    		switch(currentTag)
			    	{
			    		case 0: 
			    		{
			    			// Top is leaving: middle takes the front-slot margins and bottom the
			    			// second-slot margins. The front slot keeps the second slot's bottom
			    			// margin until the animation ends.
			    			if((task != 1 && task != 2) || !liked)
		    				{
				    			topParams.leftMargin = (int) getResources().getDimension(R.dimen.top_left_margin);
				    			topParams.rightMargin = (int)getResources().getDimension(R.dimen.top_right_margin);
				    			topParams.topMargin = (int) getResources().getDimension(R.dimen.view_top_margin_new);
				    			topParams.bottomMargin = (int)getResources().getDimension(R.dimen.middle_bottom_margin);
				    			middleView.setLayoutParams(topParams);
		    				
			    				middleParams.leftMargin = (int) getResources().getDimension(R.dimen.middle_left_margin);
			    				middleParams.rightMargin = (int)getResources().getDimension(R.dimen.middle_right_margin);
				    			middleParams.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_bottom_margin);
				    			middleParams.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
				    			bottomView.setLayoutParams(middleParams);
		    				}
			    			break;
			    		}
			    		case 1: 
			    		{
			    			// Middle is leaving: bottom takes the front slot and top the second.
			    			if((task != 1 && task != 2) || !liked)
		    				{
				    			topParams2.leftMargin = (int) getResources().getDimension(R.dimen.top_left_margin);
				    			topParams2.rightMargin = (int)getResources().getDimension(R.dimen.top_right_margin);
				    			topParams2.bottomMargin = (int) getResources().getDimension(R.dimen.middle_bottom_margin);
				    			topParams2.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
				    			bottomView.setLayoutParams(topParams2);
		    				
			    				middleParams2.leftMargin = (int) getResources().getDimension(R.dimen.middle_left_margin);
			    				middleParams2.rightMargin = (int)getResources().getDimension(R.dimen.middle_right_margin);
			    				middleParams2.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_bottom_margin);
			    				middleParams2.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
			    				topView.setLayoutParams(middleParams2);
		    				}
			    			break;
			    		}
			    		case 2: 
			    		{
			    			// Bottom is leaving: top takes the front slot and middle the second.
			    			if(((task != 1 && task != 2) || !liked))
	    					{
				    			topParams3.leftMargin = (int) getResources().getDimension(R.dimen.top_left_margin);
				    			topParams3.rightMargin = (int)getResources().getDimension(R.dimen.top_right_margin);
				    			topParams3.bottomMargin = (int) getResources().getDimension(R.dimen.middle_bottom_margin);
				    			topParams3.topMargin = (int) getResources().getDimension(R.dimen.view_top_margin_new);
				    			topView.setLayoutParams(topParams3);
		    				
			    				middleParams3.leftMargin = (int) getResources().getDimension(R.dimen.middle_left_margin);
			    				middleParams3.rightMargin = (int)getResources().getDimension(R.dimen.middle_right_margin);
			    				middleParams3.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_bottom_margin);
			    				middleParams3.topMargin = (int) getResources().getDimension(R.dimen.view_top_margin_new);
			    				middleView.setLayoutParams(middleParams3);
	    					
	    					}
			    			break;
			    		}
			    	}
		    	}
		    }
		    
		    @Override
		    public void onAnimationRepeat(Animation animation) 
		    {
		        
		    }
		    
		    // Completes the move. It hides the card that left, clears its name and chat icon, and
		    // gives the new front card the front bottom margin. It then parks the leaving card in
		    // the back slot, resets the z-order, makes the new front card active and advances
		    // currentTag. A like in task 1 or 2 instead leaves the stack as it was and opens the
		    // error view.
		    @Override
		    public void onAnimationEnd(Animation animation) 
		    {   
		    	if(currentTag < 3)
		    	{
			    	switch(currentTag)
			    	{
			    		case 0: 
			    		{
			    			if((task != 1 && task != 2) || !liked)
		    				{
				    			// The card stays GONE until updateViews refills it. That is why
				    			// updateViews waits for this end first: a refill made earlier
				    			// would be hidden here.
				    			topView.setVisibility(View.GONE);
				    			topUserDetailsText.setText("");
				    			topChatIcon.setVisibility(View.GONE);
				    			topParams.bottomMargin = (int)getResources().getDimension(R.dimen.top_bottom_margin);
				    			middleView.setLayoutParams(topParams);
		    				
			    				middleParams.bottomMargin = (int)getResources().getDimension(R.dimen.middle_bottom_margin);
				    			bottomView.setLayoutParams(middleParams);
		    				
			    				bottomParams.leftMargin = (int) getResources().getDimension(R.dimen.bottom_left_margin);
				    			bottomParams.rightMargin = (int)getResources().getDimension(R.dimen.bottom_right_margin);
				    			bottomParams.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_bottom_margin);
				    			bottomParams.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
				    			topView.setLayoutParams(bottomParams);
		    					
			    				// The last bringToFront wins: middle ends on top, bottom behind it
			    				// and top at the back.
			    				topView.bringToFront();
			    				bottomView.bringToFront();
			    				middleView.bringToFront();
			    				
			    				setActiveView(middleView);
			    				// Tag 0 becomes 1, and from 2 the wrap in setCurrentTag gives 0.
			    				setCurrentTag(currentTag+1);
			    			}
			    			else
			    			{
			    				// The stack and currentTag stay as they were, so the same attendee
			    				// is still in front when the error view is closed.
			    				showErrorView();
			    			}
			    				
			    			break;
			    		}
			    		case 1: 
			    		{
			    			if((task != 1 && task != 2) || !liked)
		    				{
				    			middleView.setVisibility(View.GONE);
				    			middleUserDetailsText.setText("");
				    			middleChatIcon.setVisibility(View.GONE);
				    			topParams2.bottomMargin = (int)getResources().getDimension(R.dimen.top_bottom_margin);
				    			bottomView.setLayoutParams(topParams2);
		    				
			    				middleParams2.bottomMargin = (int)getResources().getDimension(R.dimen.middle_bottom_margin);
				    			topView.setLayoutParams(middleParams2);
			    				
			    				bottomParams2.leftMargin = (int) getResources().getDimension(R.dimen.bottom_left_margin);
				    			bottomParams2.rightMargin = (int)getResources().getDimension(R.dimen.bottom_right_margin);
				    			bottomParams2.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_bottom_margin);
				    			bottomParams2.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
				    			middleView.setLayoutParams(bottomParams2);
		    					
			    				// Bottom ends on top, top behind it and middle at the back.
			    				middleView.bringToFront();
			    				topView.bringToFront();
			    				bottomView.bringToFront();
			    				
			    				setActiveView(bottomView);
			    				setCurrentTag(currentTag+1);
			    				
			    			}
		    				else
		    				{
		    					showErrorView();
		    				}
			    			
			    			break;
			    		}
			    		case 2: 
			    		{
			    			if(((task != 1 && task != 2) || !liked))
		    					{
				    			bottomView.setVisibility(View.GONE);
				    			bottomUserDetailsText.setText("");
				    			bottomChatIcon.setVisibility(View.GONE);
				    			topParams3.bottomMargin = (int)getResources().getDimension(R.dimen.top_bottom_margin);
				    			topView.setLayoutParams(topParams3);
		    				
			    				middleParams3.bottomMargin = (int)getResources().getDimension(R.dimen.middle_bottom_margin);
				    			middleView.setLayoutParams(middleParams3);
			    				
			    				bottomParams3.leftMargin = (int) getResources().getDimension(R.dimen.bottom_left_margin);
				    			bottomParams3.rightMargin = (int)getResources().getDimension(R.dimen.bottom_right_margin);
				    			bottomParams3.bottomMargin = (int) getResources().getDimension(R.dimen.bottom_bottom_margin);
				    			bottomParams3.topMargin = (int)getResources().getDimension(R.dimen.view_top_margin_new);
				    			bottomView.setLayoutParams(bottomParams3);
			    					
				    			// Top ends on top, middle behind it and bottom at the back, which
				    			// is the starting order again.
				    			bottomView.bringToFront();
				    			middleView.bringToFront();
				    			topView.bringToFront();
				    				
				    			setActiveView(topView);
				    			setCurrentTag(currentTag+1);
			    			}
		    				else
		    				{
		    					showErrorView();
		    				}
			    			
			    			break;
			    		}
			    	}
		    	}
		    }
		};
		
		
		/**
		 * Buttons of the error view. In task 1 they ask the event fragment to grant permission. In
		 * task 2 the button's tag, parsed as an integer, is the reply code sent with
		 * ReplyToEventTask.
		 */
		private View.OnClickListener rsvpClickListener	=	new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
			
				if(task == 1)
				{
					settings.getEventFragment().grantPermission();
				}
				else if(task == 2)
				{
				   // Each button's tag must be set to a number, or Integer.valueOf throws.
				   int tag 		= Integer.valueOf(v.getTag().toString());
				   
				   // With task 0, later likes are sent and no longer open the error view.
				   setTask(0);
				   
				   // When the remember box is ticked, the code is also stored as the automatic
				   // reply, and the request carries the same flag.
				   if(rememberCheck.isSelected())
				   {
					   settings.setAutoReply(tag);
				   }
				   
				   ReplyToEventTask replyTask 	=	new ReplyToEventTask(settings.getEventFragment(), 
						   									 settings.getEventId(), 
						   									 tag, 
						   									 rememberCheck.isSelected());
				   replyTask.execute();
				}		
			}
		};
		
		private View.OnClickListener cancelClickListener = new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				// Closes without replying, so task is unchanged and the next like opens the error
				// view again.
				errorView.setVisibility(View.GONE);
				enabled = true;
			}
		};
		
		private View.OnClickListener rememberClickListener = new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
			
				// The selected state of the box is the only record of the remember choice; the
				// reply listener reads it from there.
				if(v.isSelected())
					v.setSelected(false);
				else
					v.setSelected(true);
			
			}
		};
		
		
		private View.OnClickListener onStartChatButtonListener 	= new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Relies on popupUser from the last showMatchView call; a block count above 0 is
				// passed as true.
				settings.getEventFragment().startChattingFromMatch(popupUser.getUid(), popupUser.getName(), popupUser.getBlock() > 0);
				
				hideMatchView();
			}
		};
		
		private View.OnClickListener onCancelMatchClickListener 	= new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideMatchView();
			}
		};
		
		/**
		 * Passed to each card image load; its callbacks do nothing.
		 */
		private SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() 
		{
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
		 * Rebuilds the stack after the view is recreated while the fragment keeps its fields.
		 * position counts the attendees already answered, so that many are removed from the head.
		 * The rest go to updateViews as a first batch, with the saved task. Example: position 4
		 * with 7 attendees leaves 3, shown on top, middle and bottom from index 0.
		 */
		private void restore()
		{
			// Removes index 0 once for each answered attendee; with position 0 nothing is removed.
			for(int i=0; i<= (position - 1);i++)
			{
				data.remove(0);
			}
			currentTag = 0;
			position = 0;
			
			ArrayList<Attendee> restoredData = data;
			// data is cleared so that updateViews takes its first-batch path. If nothing remains,
			// updateViews reports the list finished.
			data = null;
			updateViews(false, restoredData, null, task);
		}
		
	    /**
	     * Called once per batch of attendees. While data is null, the batch is stored and the
	     * three cards are filled from indexes 0 to 2. Every later non-empty call adds one
	     * attendee, advances position and refills the card that has just gone to the back. An
	     * empty batch does the same from the attendees still held, or reports that the list is
	     * finished.
	     * dataObject must not be null because its size is read unconditionally below, and popup
	     * must not be null when match is true.
	     */
	    public void updateViews(final boolean match, final ArrayList<Attendee> dataObject, final Popup popup, final int task) 
	    {
	    	// A result that comes before the card's animation ends waits for it, so that the card
	    	// that left is refilled after the end has hidden it.
	    	for (View card : new View[] { topView, middleView, bottomView })
	    	{
	    		// A card counts as busy while it holds an animation that has not ended.
	    		if (card.getAnimation() != null && !card.getAnimation().hasEnded())
	    		{
	    			// The call is retried every 50 ms on the card's message queue with the same
	    			// arguments until no card is busy.
	    			card.postDelayed(() -> updateViews(match, dataObject, popup, task), 50);
	    			return;
	    		}
	    	}
	    	progBar.setVisibility(View.GONE);
	    	
	    	// A batch with attendees closes the error view, unless permission was granted.
	    	if(dataObject != null && dataObject.size() > 0 && !permissionGranted)
	    		hideErrorView();
	    	
	    	// The match view is shown before the cards change, and popup must not be null here.
	    	if(match)
	    	{
	    		showMatchView(popup);
	    	}
	    	
	    	DisplayImageOptions options 	= new DisplayImageOptions.Builder()
																.cacheInMemory(true)
																.cacheOnDisc(true)
																.build();
			// An empty refill steps on through the attendees still held, until none is left.
			boolean next = dataObject.size() > 0 || (data != null && position < data.size() - 1);
			// Example: an empty batch with 5 attendees held and position 3 gives next true (3 <
			// 4). At position 4 it gives false, and the list ends.
			if(next)
			{
				if(data != null)
				{
					Log.d("this.data", String.valueOf(data));
					// position moves to the attendee now in front. The card that went to the back
					// is refilled with data[position + 2], the third attendee in line. Example:
					// position 1 refills the top card with index 3.
					position++;
					// Only the first attendee of a non-empty later batch is kept.
					if(dataObject.size() > 0)
						data.add(dataObject.get(0));
					// For positions 1 and 2 this branch does what the modulo branches below do;
					// after the increment, position is at least 1.
					if(position < 3)
					{
						if(position == 1)
						{
							// The card is hidden when no attendee is held at position + 2; the two
							// cards in front keep theirs.
							if(data.size() >= (position + 3))
							{
								Attendee tAttendee = data.get((position + 2));
								if(tAttendee.getPictures() != null && tAttendee.getPictures().size() > 0)
								{
									String tImageUrl 	= tAttendee.getPictures().get(0).getUrl();
								    ImageLoader.getInstance().displayImage(tImageUrl, topUserImageView, imageLoadingListener);
								    topUserImageView.setTag(tAttendee.getUid());
								}
								
								if(tAttendee.isBelmerelUser())
								{
									topChatIcon.setVisibility(View.VISIBLE);
								}
								else
								{
									topChatIcon.setVisibility(View.GONE);
								}
								// An age of "false" shows the name alone; any other age shows the
								// name, a comma and the age. getAge must not return null.
								if(tAttendee.getAge().equals("false"))
								{
									topUserDetailsText.setText(tAttendee.getName());
								}
								else
								{
									topUserDetailsText.setText(tAttendee.getName() + ", " + tAttendee.getAge());
								}
								Log.d("NAME", tAttendee.getName());
								Log.d("ACTIVE","middle");
								// A count of 0 hides the label instead of showing 0.
								if(tAttendee.getMutualFriend() == 0)
									topMutualFriendsText.setVisibility(View.GONE);
								else
								{
									topMutualFriendsText.setText(String.valueOf(tAttendee.getMutualFriend()));
									topMutualFriendsText.setVisibility(View.VISIBLE);
								}
								
								if(tAttendee.getMutualInterest() == 0)
									topMutualInterestText.setVisibility(View.GONE);
								else
								{
									topMutualInterestText.setText(String.valueOf(tAttendee.getMutualInterest()));
									topMutualInterestText.setVisibility(View.VISIBLE);
								}
								
								topView.setVisibility(View.VISIBLE);
							}
							else
							{
								
								topView.setVisibility(View.GONE);
							}
						}
						else if(position == 2)
						{
							
							if(data.size() >= (position + 3))
							{
								Attendee mAttendee = data.get((position + 2));
								if(mAttendee.getPictures() != null && mAttendee.getPictures().size() > 0)
								{
									String mImageUrl	= mAttendee.getPictures().get(0).getUrl();
								    ImageLoader.getInstance().displayImage(mImageUrl, middleUserImageView, imageLoadingListener);
								    middleUserImageView.setTag(mAttendee.getUid());
								}
								
								if(mAttendee.isBelmerelUser())
								{
									middleChatIcon.setVisibility(View.VISIBLE);
								}
								else
								{
									middleChatIcon.setVisibility(View.GONE);
								}
								if(mAttendee.getAge().equals("false"))
								{
									middleUserDetailsText.setText(mAttendee.getName());
								}
								else
								{
									middleUserDetailsText.setText(mAttendee.getName() + ", " + mAttendee.getAge());
								}
								Log.d("NAME", mAttendee.getName());
								Log.d("ACTIVE","bottom");
								if(mAttendee.getMutualFriend() == 0)
									middleMutualFriendsText.setVisibility(View.GONE);
								else
								{
									middleMutualFriendsText.setText(String.valueOf(mAttendee.getMutualFriend()));
									middleMutualFriendsText.setVisibility(View.VISIBLE);
								}
								
								if(mAttendee.getMutualInterest() == 0)
									middleMutualInterestText.setVisibility(View.GONE);
								else
								{
									middleMutualInterestText.setText(String.valueOf(mAttendee.getMutualInterest()));
									middleMutualInterestText.setVisibility(View.VISIBLE);
								}
								
								middleView.setVisibility(View.VISIBLE);
							}
							else
							{
								
								middleView.setVisibility(View.GONE);
							}
						}
					}
			    	else if(position % 3 == 0)
			    	{
			    		if(data.size() >= (position + 3))
			    		{
			    			Attendee bAttendee = data.get((position + 2));
			    			if(bAttendee.getPictures() != null && bAttendee.getPictures().size() > 0)
			    			{
			    				String bImageUrl 	= bAttendee.getPictures().get(0).getUrl();
			    			    ImageLoader.getInstance().displayImage(bImageUrl, bottomUserImageView, imageLoadingListener);
			    			    bottomUserImageView.setTag(bAttendee.getUid());
			    			}
			    			
			    			if(bAttendee.isBelmerelUser())
			    			{
			    				bottomChatIcon.setVisibility(View.VISIBLE);
			    			}
			    			else
			    			{
			    				bottomChatIcon.setVisibility(View.GONE);
			    			}
			    			bottomUserDetailsText.setText(bAttendee.getName() + ", " + bAttendee.getAge());
			    			if(bAttendee.getAge().equals("false"))
							{
								bottomUserDetailsText.setText(bAttendee.getName());
							}
							else
							{
								bottomUserDetailsText.setText(bAttendee.getName() + ", " + bAttendee.getAge());
							}
			    			Log.d("NAME", bAttendee.getName());
			    			Log.d("ACTIVE","top");
			    			if(bAttendee.getMutualFriend() == 0)
			    				bottomMutualFriendsText.setVisibility(View.GONE);
			    			else
			    			{
			    				bottomMutualFriendsText.setText(String.valueOf(bAttendee.getMutualFriend()));
			    				bottomMutualFriendsText.setVisibility(View.VISIBLE);
			    			}
							
							if(bAttendee.getMutualInterest() == 0)
								bottomMutualInterestText.setVisibility(View.GONE);
							else
							{
								bottomMutualInterestText.setText(String.valueOf(bAttendee.getMutualInterest()));
								bottomMutualInterestText.setVisibility(View.VISIBLE);
							}
			    			
			    			bottomView.setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
			    			
			    			bottomView.setVisibility(View.GONE);
			    		}
			    	}
			    	else if(position % 3 == 1)
			    	{
			    		
			    		
			    		if(data.size() >= (position + 3))
			    		{
			    			Attendee tAttendee = data.get((position + 2));
			    			if(tAttendee.getPictures() != null && tAttendee.getPictures().size() > 0)
			    			{
			    				String tImageUrl 	= tAttendee.getPictures().get(0).getUrl();
			    				ImageLoader.getInstance().displayImage(tImageUrl, topUserImageView, imageLoadingListener);
			    				topUserImageView.setTag(tAttendee.getUid());
			    			}
			    			
			    			if(tAttendee.isBelmerelUser())
			    			{
			    				topChatIcon.setVisibility(View.VISIBLE);
			    			}
			    			else
			    			{
			    				topChatIcon.setVisibility(View.GONE);
			    			}
			    			topUserDetailsText.setText(tAttendee.getName() + ", " + tAttendee.getAge());
			    			if(tAttendee.getAge().equals("false"))
							{
								topUserDetailsText.setText(tAttendee.getName());
							}
							else
							{
								topUserDetailsText.setText(tAttendee.getName() + ", " + tAttendee.getAge());
							}
			    			Log.d("NAME", tAttendee.getName());
			    			Log.d("ACTIVE","middle");
			    			if(tAttendee.getMutualFriend() == 0)
			    				topMutualFriendsText.setVisibility(View.GONE);
			    			else
			    			{
			    				topMutualFriendsText.setText(String.valueOf(tAttendee.getMutualFriend()));
			    				topMutualFriendsText.setVisibility(View.VISIBLE);
			    			}
							
							if(tAttendee.getMutualInterest() == 0)
								topMutualInterestText.setVisibility(View.GONE);
							else
							{
								topMutualInterestText.setText(String.valueOf(tAttendee.getMutualInterest()));
								topMutualInterestText.setVisibility(View.VISIBLE);
							}
			    			
			    			topView.setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
			    			
			    			topView.setVisibility(View.GONE);
			    		}
			    	}
			    	else if(position % 3 == 2)
			    	{
			    		
			    		if(data.size() >= (position + 3))
			    		{
			    			Attendee mAttendee = data.get((position + 2));
			    			if(mAttendee.getPictures() != null && mAttendee.getPictures().size() > 0)
			    			{
			    				String mImageUrl	= mAttendee.getPictures().get(0).getUrl();
			    				ImageLoader.getInstance().displayImage(mImageUrl, middleUserImageView, imageLoadingListener);
			    				middleUserImageView.setTag(mAttendee.getUid());
			    			}
			    			
			    			if(mAttendee.isBelmerelUser())
			    			{
			    				middleChatIcon.setVisibility(View.VISIBLE);
			    			}
			    			else
			    			{
			    				middleChatIcon.setVisibility(View.GONE);
			    			}
			    			if(mAttendee.getAge().equals("false"))
							{
								middleUserDetailsText.setText(mAttendee.getName());
							}
							else
							{
								middleUserDetailsText.setText(mAttendee.getName() + ", " + mAttendee.getAge());
							}
			    			Log.d("NAME", mAttendee.getName());
			    			Log.d("ACTIVE","bottom");
			    			if(mAttendee.getMutualFriend() == 0)
			    				middleMutualFriendsText.setVisibility(View.GONE);
			    			else
			    			{
			    				middleMutualFriendsText.setText(String.valueOf(mAttendee.getMutualFriend()));
			    				middleMutualFriendsText.setVisibility(View.VISIBLE);
			    			}
							
							if(mAttendee.getMutualInterest() == 0)
								middleMutualInterestText.setVisibility(View.GONE);
							else
							{
								middleMutualInterestText.setText(String.valueOf(mAttendee.getMutualInterest()));
								middleMutualInterestText.setVisibility(View.VISIBLE);
							}
			    			
			    			middleView.setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
			    			
			    			middleView.setVisibility(View.GONE);
			    		}
			    	}
				}
				else
				{
					// First batch: the task is taken from it, and the list object itself becomes
					// data, so later adds go into the caller's list.
					restored = false;
					this.task = task;
					this.data = dataObject;
					
					// The cards are filled from indexes 0 to 2, as far as attendees came back; a card
					// without one is hidden.
					if(data.size() > 0)
					{
						Attendee tAttendee = data.get(0);
						if(tAttendee.getPictures() != null && tAttendee.getPictures().size() > 0)
						{
							String tImageUrl 	= tAttendee.getPictures().get(0).getUrl();
							ImageLoader.getInstance().displayImage(tImageUrl, topUserImageView, imageLoadingListener);
							topUserImageView.setTag(tAttendee.getUid());
						}
						
						if(tAttendee.isBelmerelUser())
						{
							topChatIcon.setVisibility(View.VISIBLE);
						}
						else
						{
							topChatIcon.setVisibility(View.GONE);
						}
						
						if(tAttendee.getAge().equals("false"))
						{
							topUserDetailsText.setText(tAttendee.getName());
						}
						else
						{
							topUserDetailsText.setText(tAttendee.getName() + ", " + tAttendee.getAge());
						}
						
						if(tAttendee.getMutualFriend() == 0)
							topMutualFriendsText.setVisibility(View.GONE);
						else
						{
							topMutualFriendsText.setText(String.valueOf(tAttendee.getMutualFriend()));
							topMutualFriendsText.setVisibility(View.VISIBLE);
						}
						
						if(tAttendee.getMutualInterest() == 0)
							topMutualInterestText.setVisibility(View.GONE);
						else
						{
							topMutualInterestText.setText(String.valueOf(tAttendee.getMutualInterest()));
							topMutualInterestText.setVisibility(View.VISIBLE);
						}
						
						// With fewer than three attendees, the cards without one are hidden; with
						// one attendee only the top card shows.
						middleView.setVisibility(data.size() > 1 ? View.VISIBLE : View.GONE);
						bottomView.setVisibility(data.size() > 2 ? View.VISIBLE : View.GONE);
						if(data.size() > 1)
						{
					
						Attendee mAttendee = data.get(1);
						if(mAttendee.getPictures() != null && mAttendee.getPictures().size() > 0)
						{
							String mImageUrl	= mAttendee.getPictures().get(0).getUrl();
							ImageLoader.getInstance().displayImage(mImageUrl, middleUserImageView, imageLoadingListener);
							middleUserImageView.setTag(mAttendee.getUid());
						}
						
						if(mAttendee.isBelmerelUser())
						{
							middleChatIcon.setVisibility(View.VISIBLE);
						}
						else
						{
							middleChatIcon.setVisibility(View.GONE);
						}
						
						if(mAttendee.getAge().equals("false"))
						{
							middleUserDetailsText.setText(mAttendee.getName());
						}
						else
						{
							middleUserDetailsText.setText(mAttendee.getName() + ", " + mAttendee.getAge());
						}
						if(mAttendee.getMutualFriend() == 0)
							middleMutualFriendsText.setVisibility(View.GONE);
						else
						{
							middleMutualFriendsText.setText(String.valueOf(mAttendee.getMutualFriend()));
							middleMutualFriendsText.setVisibility(View.VISIBLE);
						}
						
						if(mAttendee.getMutualInterest() == 0)
							middleMutualInterestText.setVisibility(View.GONE);
						else
						{
							middleMutualInterestText.setText(String.valueOf(mAttendee.getMutualInterest()));
							middleMutualInterestText.setVisibility(View.VISIBLE);
						}
						
						
						}
						if(data.size() > 2)
						{
					
						Attendee bAttendee = data.get(2);
						if(bAttendee.getPictures() != null && bAttendee.getPictures().size() > 0)
						{
							String bImageUrl 	= bAttendee.getPictures().get(0).getUrl();
							ImageLoader.getInstance().displayImage(bImageUrl, bottomUserImageView, imageLoadingListener);
							bottomUserImageView.setTag(bAttendee.getUid());
						}
						
						if(bAttendee.isBelmerelUser())
						{
							bottomChatIcon.setVisibility(View.VISIBLE);
						}
						else
						{
							bottomChatIcon.setVisibility(View.GONE);
						}
						
						if(bAttendee.getAge().equals("false"))
						{
							bottomUserDetailsText.setText(bAttendee.getName());
						}
						else
						{
							bottomUserDetailsText.setText(bAttendee.getName() + ", " + bAttendee.getAge());
						}
						
						if(bAttendee.getMutualFriend() == 0)
							bottomMutualFriendsText.setVisibility(View.GONE);
						else
						{
							bottomMutualFriendsText.setText(String.valueOf(bAttendee.getMutualFriend()));
							bottomMutualFriendsText.setVisibility(View.VISIBLE);
						}
						
						if(bAttendee.getMutualInterest() == 0)
							bottomMutualInterestText.setVisibility(View.GONE);
						else
						{
							bottomMutualInterestText.setText(String.valueOf(bAttendee.getMutualInterest()));
							bottomMutualInterestText.setVisibility(View.VISIBLE);
						}
						
						
						}
						// Initialize content
						topScrollContainer.setVisibility(View.VISIBLE);
						fadeView.setVisibility(View.VISIBLE);
						topUserDetailsText.setVisibility(View.VISIBLE);
						mutualContainer.setVisibility(View.VISIBLE);
						topDislikeContainer.setVisibility(View.VISIBLE);
						topLikeContainer.setVisibility(View.VISIBLE);
					}
				}
				
				// Input comes back once a batch or refill is handled, which ends the block that
				// onAnimationStart set.
				enabled = true;
			}
			
			else
			{
				Log.d("DATA_FINISH", "called");
				// The last attendee is answered too, so that restore drops him with the others.
				if(data != null && position < data.size())
					position++;
				// While a match is on screen, the finish waits in the finished flag, and
				// hideMatchView reports it when the match view closes.
				if(newMatchLayout.getVisibility() == View.VISIBLE)
					finished = true;
				else
					settings.getEventFragment().finishedAttendees();
			}
		}
	    
	    /**
	     * Records the front card; onFling also writes activeView directly before animating it.
	     */
	    private void setActiveView(View activeView)
	    {
	    	this.activeView 	= activeView;
	    }
	    
	    private View getActiveView()
	    {
	    	return this.activeView;
	    }

	    /**
	     * Sends a like for data[pos]. Without a list, or with pos past its end, nothing is sent.
	     * In task 3 or 4 the first like also replies to the event with code task - 1 (2 or 3) and
	     * its remember flag set to true.
	     */
	    private void likeUser(int pos)
	    {
	    	Log.d("position", String.valueOf(position));
	    	if(data != null && data.size() > pos)
	    	{
		    	
		    	// The request gets the attendee uid, the event id and the fixed values "1" and
		    	// "people".
		    	likeTask 				= new LikeUserTask(getActivity(), data.get(pos).getUid(), settings.getEventId(), "1", "people");
		    	likeTask.execute();
		    	
		    	if(!alreadyReplied && (task == 3 || task == 4))
				{
		    		ReplyToEventTask replyTask 	=	new ReplyToEventTask(settings.getEventFragment(), 
							 settings.getEventId(), 
							 (task - 1), 
							 true);
		    		replyTask.execute();
		    		
		    		alreadyReplied = true;
				}
	    	}
	    }
	    
	    private void skipUser(int pos)
	    {
	    	Log.d("position", String.valueOf(position));
	    	// Same guard as likeUser: no list, or an index past its end, sends no skip.
	    	if(data != null && data.size() > pos)
	    	{
		    	skipTask 			= new SkipUserTask(getActivity(), data.get(pos).getUid(), settings.getEventId(), "1");
		    	skipTask.execute();
	    	}
	    }    
	    /**
	     * Changes the mode without touching the error view or the cards.
	     */
	    private void setTask(int t)
	    {
	    	task 	= t;	
	    }
	    
	    /**
	     * position and the cards change together only inside updateViews and restore. Setting it
	     * here changes which attendee the handlers act on, but the cards are not refilled.
	     */
	    public void setPosition(int position)
	    {
	    	this.position 	= position;
	    }
	    
	    public int getPosition()
	    {
	    	return this.position;
	    }
	    
	    /**
	     * Values above 2 wrap to 0. Example: 2 + 1 = 3 gives 0. Values below 0 are kept as given.
	     */
	    public void setCurrentTag(int currentTag)
	    {
	    	if(currentTag > 2)
				this.currentTag = 0;
			else
				this.currentTag = currentTag;
	    }
	    
	    public int getCurrentTag()
	    {
	    	return this.currentTag;
	    }
	    
	    public void hideErrorView() 
	    {
	    	// Acts only when the error view is shown, so it does not undo a block set by an
	    	// animation or the match view.
	    	if(errorView.getVisibility() == View.VISIBLE)
			{
				errorView.setVisibility(View.GONE);
				enabled = true;
				
			    view.setEnabled(false);
			}
		}

		public void showErrorView() 
		{
			errorView.setVisibility(View.VISIBLE);
			// Swipes stay blocked until cancel, a new batch through hideErrorView, or a reply.
			enabled = false;
			
		    view.setEnabled(false);
		    view.setClickable(false);

		}
		
		public void hideMatchView() 
	    {
				newMatchLayout.setVisibility(View.GONE);
				// Input comes back, and a finish deferred by updateViews is reported once, with
				// the flag cleared first.
				enabled = true;
				
			    view.setEnabled(false);
			    if(finished)
			    {
			    	finished = false;
			    	settings.getEventFragment().finishedAttendees();
			    }
		}

		/**
		 * popup must not be null. Its user1 image goes to friendMatchImage and its user2 image to
		 * myMatchImage, and its user is kept for the start chat button.
		 */
		public void showMatchView(Popup popup) 
		{
			enabled = false;
			
		    view.setEnabled(false);
		    
		   ImageLoader.getInstance().displayImage(popup.getUser1(), friendMatchImage);
		   ImageLoader.getInstance().displayImage(popup.getUser2(), myMatchImage);
		   matchText.setText(popup.getText());
		   popupUser 	= popup.getUser();
		   newMatchLayout.setVisibility(View.VISIBLE);
		}
}
