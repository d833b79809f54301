/*
 * Stand-in for the SlidingMenu library (not served by any registry here): a working replacement
 * with the members the app calls. attachToActivity wraps the activity's window content; setMenu inflates
 * the menu layout behind it; toggle slides the content aside so the menu shows beside it, and back.
 * A touch on the content while the menu shows closes the menu. Only touch mode NONE is used, so
 * the menu opens through toggle() alone.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final View shadow;
	private int mode = LEFT;
	private int touchModeAbove;
	private int behindOffset;
	private float fadeDegree;
	private boolean showing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		shadow = new View(context);
		behind.setVisibility(GONE);
		shadow.setVisibility(GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(shadow, new LayoutParams((int) (10 * getResources().getDisplayMetrics().density), LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/** Moves the window's content, bar included, into this view, which takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View window = decor.getChildAt(0);
		decor.removeView(window);
		above.addView(window);
		decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		showing = !showing;
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int open = width - behindOffset;
		LayoutParams menuParams = (LayoutParams) behind.getLayoutParams();
		menuParams.leftMargin = mode == LEFT ? 0 : behindOffset;
		menuParams.rightMargin = mode == LEFT ? behindOffset : 0;
		behind.setLayoutParams(menuParams);
		behind.setVisibility(showing ? VISIBLE : GONE);
		// the menu fades in from (1 - fade degree) as the content slides away
		behind.setAlpha(1 - fadeDegree);
		behind.animate().alpha(1);
		float slide = showing ? (mode == LEFT ? open : -open) : 0;
		above.setTranslationX(slide);
		shadow.setTranslationX(mode == LEFT ? slide - shadow.getLayoutParams().width : slide + width);
		shadow.setVisibility(showing ? VISIBLE : GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (showing && event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX() - above.getTranslationX();
			if (x >= 0 && x < getWidth()) {
				toggle();
				return true;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
