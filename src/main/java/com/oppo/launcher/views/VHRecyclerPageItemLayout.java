/*
 * Lays out a page's children itself, ignoring LinearLayout's own orientation: a centered row in
 * portrait and a centered column in landscape, with a gap between children and paddings read from
 * styled attributes for each screen orientation. Measuring splits the available length, minus
 * those paddings and gaps, evenly across all children and caps each child at that share. Layout
 * then sizes the whole block from one child's measured extent, centers it, and places visible
 * children one after another. The setIgnoreInvisibleChildWhenLayout flag decides whether hidden
 * children still reserve space when centering.
 */
package com.oppo.launcher.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.oppo.launcher.DebugLog;

public class VHRecyclerPageItemLayout extends LinearLayout {

    private static final String TAG = "VHRecyclerPageItemLayout";

    /**
     * Divider fields are the pixel gap between neighbouring children; padding fields only shrink
     * the space measured for children and play no part when placing them.
     */
    private int mScreenLandScapeDividerWidth;
    private int mScreenLandScapePaddingStart;
    private int mScreenLandScapePaddingTop;
    private int mScreenLandScapePaddingEnd;
    private int mScreenLandScapePaddingBottom;

    private int mScreenPortraitDividerWidth;
    private int mScreenPortraitPaddingStart;
    private int mScreenPortraitPaddingTop;
    private int mScreenPortraitPaddingEnd;
    private int mScreenPortraitPaddingBottom;

    private boolean mIsRTL = false;

    private boolean mIgnoreInvisibleChildWhenLayout = false;

    public VHRecyclerPageItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VHRecyclerPageItemLayout(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VHRecyclerPageItemLayout(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Attributes are read by position within the VHRecyclerPageItem styleable, each defaulting
        // to 0 px when absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.VHRecyclerPageItem, defStyleAttr, 0);
        mScreenLandScapeDividerWidth =
                typedArray.getDimensionPixelSize(0, 0);
        mScreenLandScapePaddingStart =
                typedArray.getDimensionPixelSize(3, 0);
        mScreenLandScapePaddingTop =
                typedArray.getDimensionPixelSize(4, 0);
        mScreenLandScapePaddingEnd =
                typedArray.getDimensionPixelSize(2, 0);
        mScreenLandScapePaddingBottom =
                typedArray.getDimensionPixelSize(1, 0);
        mScreenPortraitDividerWidth =
                typedArray.getDimensionPixelSize(5, 0);
        mScreenPortraitPaddingStart =
                typedArray.getDimensionPixelSize(8, 0);
        mScreenPortraitPaddingTop =
                typedArray.getDimensionPixelSize(9, 0);
        mScreenPortraitPaddingEnd =
                typedArray.getDimensionPixelSize(7, 0);
        mScreenPortraitPaddingBottom =
                typedArray.getDimensionPixelSize(6, 0);
        typedArray.recycle();

        // Clickable, so touches landing between children are handled by this view rather than
        // passed on to its parent.
        setClickable(true);

        mIsRTL = Utilities.isRtl(context.getResources());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // super.onLayout is never called, so LinearLayout's own placement never runs and nothing
        // is placed while this view is not VISIBLE.
        if (getVisibility() == View.VISIBLE) {
            if (DebugLog.DEBUG_LAYOUT) {
                DebugLog.debugLayout(TAG, "onLayout, left = " + left
                        + ", top = " + top + ", right = " + right
                        + ", bottom = " + bottom
                        + ", screen orientation = " + getResources().getConfiguration().orientation
                        + ", this = " + this);
            }
            if (isScreenLandScape()) {
                layoutInScreenLandScape(left, top, right, bottom);
            } else {
                layoutInScreenPortrait(left, top, right, bottom);
            }
        }
    }

    private void layoutInScreenLandScape(int left, int top, int right, int bottom) {
        // Without the flag, children that are not VISIBLE still count toward the centered block,
        // leaving their space empty.
        int childCount = mIgnoreInvisibleChildWhenLayout
                ? getVisibleChildCount() : getChildCount();
        if (childCount == 0) {
            return;
        }

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // The height of the first child that is not GONE stands for every child; if all are GONE,
        // child 0 is used.
        View firstMeasuredChild = getChildAt(0);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                firstMeasuredChild = getChildAt(i);
                break;
            }
        }
        int childHeight = firstMeasuredChild.getMeasuredHeight();

        // Example: height 1000, child height 200, 3 children and divider 20 leave 1000 - 600 - 40
        // = 360, so the first child starts at 180.
        int extraItemHeight = height - childHeight * childCount
                - mScreenLandScapeDividerWidth * (childCount - 1);
        int childTop = extraItemHeight / 2;

        int allChildCount = getChildCount();
        for (int i = 0; i < allChildCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == VISIBLE) {
                int childBottom = childTop + child.getMeasuredHeight();
                int cWidth = child.getMeasuredWidth();
                int childMarginLeft = ((LayoutParams) child.getLayoutParams()).getMarginStart();
                // A nonzero start margin is used as the absolute left position; otherwise the
                // child is centered across the width.
                int childLeft = childMarginLeft != 0 ? childMarginLeft : (width - cWidth) / 2;

                child.layout(childLeft, childTop, childLeft + cWidth,
                        childBottom);
                childTop = childBottom + mScreenLandScapeDividerWidth;
            }
        }
    }

    private void layoutInScreenPortrait(int left, int top, int right, int bottom) {
        int childCount = mIgnoreInvisibleChildWhenLayout
                ? getVisibleChildCount() : getChildCount();
        if (childCount == 0) {
            return;
        }

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // Child 0's width stands for every child, whatever its visibility.
        int childWidth = getChildAt(0).getMeasuredWidth();

        // Example: width 1080, child width 300, 3 children and divider 30 leave 120, so the row
        // starts 60 from the left, or in right-to-left at 1020 and grows leftward.
        int extraItemWidth =
                width - childWidth * childCount - mScreenPortraitDividerWidth * (childCount - 1);
        int widthOffset = extraItemWidth / 2;
        int leftOffset = mIsRTL ? width - widthOffset : widthOffset;
        int childLeft = leftOffset; // 空间不足时有可能为负值

        int allChildCount = getChildCount();
        for (int i = 0; i < allChildCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == VISIBLE) {
                int cHeight = child.getMeasuredHeight();
                int cWidth = child.getMeasuredWidth();
                // A nonzero top margin is the absolute top; otherwise the child is centered
                // vertically.
                int childTop = ((LayoutParams) child.getLayoutParams()).topMargin != 0
                        ? ((LayoutParams) child.getLayoutParams()).topMargin
                        : (height - cHeight) / 2;
                if (mIsRTL) {
                    // In right-to-left the cursor marks the next child's right edge, so each child
                    // ends at it and the cursor then moves left.
                    child.layout(childLeft - cWidth, childTop, childLeft, childTop + cHeight);
                    childLeft -= cWidth + mScreenPortraitDividerWidth;
                } else {
                    child.layout(childLeft, childTop, childLeft + cWidth,
                            childTop + cHeight);
                    childLeft += cWidth + mScreenPortraitDividerWidth;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as the final size whatever their mode, so this view always fills
        // what its parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured through the override below, not through LinearLayout's weighted
        // measuring.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        if (isScreenLandScape()) {
            measureInScreenLandScape(widthMeasureSpec, heightMeasureSpec);
        } else {
            measureInScreenPortrait(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void measureInScreenPortrait(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }

        // Every child, GONE ones included, gets an equal share. Example: 1080 wide, paddings 40
        // and 40, divider 20, 4 children: (1080 - 80 - 60) / 4 = 235 px, offered as an upper
        // bound.
        int itemWidth = MeasureSpec.getSize(widthMeasureSpec)
                - mScreenPortraitPaddingStart - mScreenPortraitPaddingEnd
                - (count - 1) * mScreenPortraitDividerWidth;
        itemWidth /= count;
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST);

        int homeHeight =
                MeasureSpec.getSize(heightMeasureSpec) - mScreenPortraitPaddingTop - mScreenPortraitPaddingBottom;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Height keeps the parent's mode, so an exact parent height minus the vertical paddings is
        // passed on exactly.
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(homeHeight, mode);

        int allCount = getChildCount();
        for (int i = 0; i < allCount; i++) {
            View child = getChildAt(i);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    private void measureInScreenLandScape(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }

        int mode = MeasureSpec.getMode(widthMeasureSpec);

        // GONE children still count in the division though they are not measured below, so each
        // measured child's share shrinks.
        int itemHeight = MeasureSpec.getSize(heightMeasureSpec)
                - mScreenLandScapePaddingTop - mScreenLandScapePaddingBottom
                - (count - 1) * mScreenLandScapeDividerWidth;
        itemHeight /= count;
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST);

        int homeWidth =
                MeasureSpec.getSize(widthMeasureSpec) - mScreenLandScapePaddingStart - mScreenLandScapePaddingEnd;
        // Width is capped at the full inner width minus the horizontal paddings.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(homeWidth, MeasureSpec.AT_MOST);

        int allCount = getChildCount();
        for (int i = 0; i < allCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    /**
     * Counts only VISIBLE children, so INVISIBLE and GONE ones are both left out.
     */
    private int getVisibleChildCount() {
        int visibleChildCount = 0;
        int allCount = getChildCount();
        for (int i = 0; i < allCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                visibleChildCount++;
            }
        }
        return visibleChildCount;
    }

    private boolean isScreenLandScape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * When true, both landscape and portrait layout center the block using only visible children.
     */
    public void setIgnoreInvisibleChildWhenLayout(boolean ignoreInvisibleChildWhenLayout) {
        mIgnoreInvisibleChildWhenLayout = ignoreInvisibleChildWhenLayout;
    }
}
