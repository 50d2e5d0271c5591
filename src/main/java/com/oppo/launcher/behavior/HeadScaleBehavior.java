/*
 * Scales a ColorAppBarLayout as content scrolls under it in a CoordinatorLayout. The first
 * qualifying vertical nested-scroll start records the app bar, its measured height, its scale
 * range and the scrolling view, then attaches a plain scroll listener to that view. Each scroll
 * event turns the screen top of the view's first visible child into an offset within the app bar
 * height and, when that offset changes, calls the app bar's e method. setScaleEnable switches this
 * reaction on or off.
 */
package com.oppo.launcher.behavior;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import color.support.design.widget.ColorAppBarLayout;

public class HeadScaleBehavior extends CoordinatorLayout.Behavior<ColorAppBarLayout> implements AbsListView.OnScrollListener {
	private static final String TAG = "HeadScaleBehavior";
	private View searchView;
	private ColorAppBarLayout mAppBarLayout;
	private View mScrollView;
	private View mChild;
	private int mMaxHeight = 0;
	private int mTotalScaleRange = 0;
	private int mCurrentOffset;
	private boolean mScaleEnable = true;

	public HeadScaleBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadScaleBehavior() {
		super();
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, ColorAppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
		// Only hook up vertical scrolling when the app bar can scale and the content fits below it
		boolean started = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0
				&& (-child.getTotalScaleRange()) != 0
				&& coordinatorLayout.getHeight() - directTargetChild.getHeight() <= child.getHeight();
		// State is captured only while either stored value is not positive, so the listener is
		// attached once and later starts keep the first target.
		if (started && (mMaxHeight <= 0 || mTotalScaleRange <= 0)) {
			mMaxHeight = child.getMeasuredHeight();
			mTotalScaleRange = child.getTotalScaleRange();
			mAppBarLayout = child;
			mScrollView = target;
			// View.setOnScrollChangeListener exists only from API 23, so older releases get a
			// listener only when the target is an AbsListView, through this class's onScroll.
			if (Build.VERSION.SDK_INT >= 23) {
				target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
					@Override
					public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
						if (!mScaleEnable)
							return;
						onListScroll();
					}
				});
			} else if (target instanceof AbsListView) {
				((AbsListView) target).setOnScrollListener(this);
			}
		}
		// Always false, so the behavior never receives the nested pre-scroll or scroll calls; this
		// call serves only to set up the listener.
		return false;
	}

	@Override
	public void onScroll(AbsListView scrollView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!mScaleEnable)
			return;
		onListScroll();
	}

	private void onListScroll() {
		// Reset on each event so a child that has been removed or hidden is not measured; when no
		// child is visible, the scroll view itself is measured.
		mChild = null;
		if (mScrollView instanceof android.view.ViewGroup) {
			ViewGroup vg = (ViewGroup) mScrollView;
			if (vg.getChildCount() > 0) {
				for (int i = 0; i < vg.getChildCount(); i++) {
					if (vg.getChildAt(i).getVisibility() == View.VISIBLE) {
						mChild = vg.getChildAt(i);
						break;
					}
				}
			}
		}
		if (mChild == null)
			mChild = mScrollView;
		int[] locs = new int[2];
		mChild.getLocationOnScreen(locs);
		// offset is how much of mMaxHeight the content has scrolled over. For example, with
		// mMaxHeight 300 and a child top at 120, offset is 180. A top above the screen gives 300,
		// and a top below 300 gives 0.
		int offset = 0;
		if (locs[1] < 0)
			offset = mMaxHeight;
		else if (locs[1] > mMaxHeight)
			offset = 0;
		else
			offset = mMaxHeight - locs[1];
		// Skips the app bar call when the offset has not changed since the last event.
		if (mCurrentOffset == offset)
			return;
		mCurrentOffset = offset;
		Log.d(TAG, "scaleRange = " + ((float) Math.abs(mCurrentOffset) / (float) mMaxHeight));
		mAppBarLayout.e();
	}

	/**
	 * Both listener paths check this flag first, so turning it off freezes the last offset.
	 */
	public void setScaleEnable(boolean enable) {
		mScaleEnable = enable;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
