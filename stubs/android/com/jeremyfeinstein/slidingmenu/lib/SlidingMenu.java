package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib).
 * A FrameLayout holding the content ("above") and the menu ("behind"). The menu is shown without
 * sliding: when shown it lies over the content on the menu side, leaving behindOffset pixels of the
 * content uncovered, with the shadow drawable along its edge; when hidden it is GONE.
 */
public class SlidingMenu extends FrameLayout {

	public static final int RIGHT = 1;

	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mAbove;
	private final FrameLayout mBehind;
	private final View mShadow;

	private int mMode;
	private int mShadowWidth;
	private int mShadowDrawable;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchModeAbove;
	private boolean mMenuShowing;

	public SlidingMenu(Context context) {
		super(context);
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mShadow = new View(context);
		mShadow.setVisibility(View.GONE);
		addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		mBehind = new FrameLayout(context);
		mBehind.setBackgroundColor(Color.WHITE);
		// the menu takes the touches over the content it covers
		mBehind.setClickable(true);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		placeMenu();
	}

	/** Puts the activity's content view in place; used by SlidingFragmentActivity. */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	/** Puts the menu view in place; used by SlidingFragmentActivity. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setMode(int mode) {
		mMode = mode;
		placeMenu();
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		placeMenu();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = resId;
		mShadow.setBackgroundResource(resId);
		updateVisibility();
	}

	public void setBehindOffset(int pixels) {
		mBehindOffset = pixels;
		placeMenu();
	}

	public void setFadeDegree(float degree) {
		// Only stored: nothing fades here, unlike the library, which fades the menu as it slides.
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		// Only stored: no mode allows a swipe to open here, as with the library's TOUCHMODE_NONE.
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		updateVisibility();
	}

	public void showContent() {
		mMenuShowing = false;
		updateVisibility();
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void placeMenu() {
		boolean right = mMode == RIGHT;
		LayoutParams behind = (LayoutParams) mBehind.getLayoutParams();
		behind.leftMargin = right ? mBehindOffset : 0;
		behind.rightMargin = right ? 0 : mBehindOffset;
		mBehind.setLayoutParams(behind);

		LayoutParams shadow = (LayoutParams) mShadow.getLayoutParams();
		shadow.width = mShadowWidth;
		shadow.gravity = (right ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
		shadow.leftMargin = right ? Math.max(0, mBehindOffset - mShadowWidth) : 0;
		shadow.rightMargin = right ? 0 : Math.max(0, mBehindOffset - mShadowWidth);
		mShadow.setLayoutParams(shadow);
		updateVisibility();
	}

	private void updateVisibility() {
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
		boolean shadow = mMenuShowing && mShadowWidth > 0 && mShadowDrawable != 0;
		mShadow.setVisibility(shadow ? View.VISIBLE : View.GONE);
	}
}
