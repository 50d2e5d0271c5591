/*
 * Maps paged-view geometry for upright content: the screen's x is the primary axis that pages
 * scroll and stack along, and y is the cross axis used for centring, upward dismissal and the task
 * header. Each method reads a view's sizes, padding and insets, or a window rect, and returns the
 * x-based value. The landscape handler mirrors these with the axes swapped.
 */
package com.android.launcher3.touch;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.util.FloatProperty;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Pages side by side along the screen's horizontal; dismissed pages leave upwards. */
public class PortraitPagedViewHandler implements PagedOrientationHandler {

    @Override
    public boolean isNegative(float displacement, boolean isRtl) {
        // A leftward move counts as negative, or a rightward one under RTL, and zero is neither:
        // isNegative(-8, false) is true.
        return isRtl ? displacement > 0 : displacement < 0;
    }

    @Override
    public boolean isPositive(float displacement, boolean isRtl) {
        return isRtl ? displacement < 0 : displacement > 0;
    }

    @Override
    public int getRotation() {
        return Surface.ROTATION_0;
    }

    @Override
    public int getDegreesRotated() {
        return 0;
    }

    @Override
    public int getPrimaryValue(int x, int y) {
        return x;
    }

    @Override
    public float getPrimaryValue(float x, float y) {
        return x;
    }

    @Override
    public int getPrimaryScroll(View view) {
        return view.getScrollX();
    }

    @Override
    public int getMeasuredSize(View view) {
        return view.getMeasuredWidth();
    }

    @Override
    public void setPrimaryTranslate(View view, float translation, int displayRotation) {
        view.setTranslationY(translation);
    }

    @Override
    public void setAdjacentTaskViewTranslate(View view, float translation, int displayRotation) {
        view.setTranslationX(translation);
    }

    @Override
    public FloatProperty<View> getPrimaryViewTranslate() {
        return VIEW_TRANSLATE_X;
    }

    @Override
    public FloatProperty<View> getSecondaryViewTranslate() {
        return VIEW_TRANSLATE_Y;
    }

    @Override
    public int getTaskDismissDirectionFactor() {
        return -1;
    }

    @Override
    public int getDismissTaskOffset(View view) {
        // The page's bottom within its parent; with factor -1, moving up that far lifts it clear
        // of the top. A bottom of 1500 gives 1500.
        return view.getBottom();
    }

    @Override
    public int getScrollOffsetStart(View view, Rect insets) {
        return insets.left + view.getPaddingLeft();
    }

    @Override
    public int getScrollOffsetEnd(View view, Rect insets) {
        // The right end of the scroll range, inside the right padding and inset: width 1080,
        // padding 40 and inset 0 give 1040.
        return view.getWidth() - view.getPaddingRight() - insets.right;
    }

    @Override
    public int getCenterForPage(View view, Rect insets) {
        // Cross-axis centre: height 2000, paddings of 100 each, and insets of 80 top and 40 bottom
        // give (100+2000+80-40-100)/2 = 1020.
        return (view.getPaddingTop() + view.getMeasuredHeight() + insets.top
                - insets.bottom - view.getPaddingBottom()) / 2;
    }

    @Override
    public ChildBounds getChildBounds(View child, int childStart, int pageCenter,
            boolean layoutChild) {
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        // Centred down y on pageCenter: a height of 1200 at 1020 gives a top of 420. With
        // layoutChild false the layout is skipped and only the bounds are returned.
        int childTop = pageCenter - childHeight / 2;
        if (layoutChild) {
            child.layout(childStart, childTop, childStart + childWidth, childTop + childHeight);
        }
        return new ChildBounds(childWidth, childHeight, childStart + childWidth,
                childTop + childHeight);
    }

    @Override
    public void getCurveProperties(View view, Rect insets, CurveProperties out) {
        out.scroll = getPrimaryScroll(view);
        out.halfPageSize = (view.getMeasuredWidth() - view.getPaddingLeft()
                - view.getPaddingRight()) / 2;
        out.halfScreenSize = view.getMeasuredWidth() / 2;
        // Width 1080, paddings of 40, a left inset of 0 and a scroll of 2000 give halfPageSize 500
        // and screenCenter 0+40+2000+500 = 2540.
        out.screenCenter = insets.left + view.getPaddingLeft() + out.scroll + out.halfPageSize;
    }

    @Override
    public float getAdjantTaskViewVisibleDistance(View view, int measuredSize, int pageSpacing) {
        // The neighbour peeks in from the edge: the part of the screen past the centred page.
        return (view.getWidth() - measuredSize) / 2f;
    }

    @Override
    public void getAdjacentTaskViewAnimDisplacement(PointF out, float displacement, boolean ltr) {
        // The displacement lands only on x; a false ltr flips its sign.
        out.set(ltr ? displacement : -displacement, 0);
    }

    @Override
    public float getEmptyMessageLayoutTranslationX(View view, Layout layout, Rect taskSize,
            Rect padding) {
        // Centred across the whole view between left and right padding: width 1080, paddings of 40
        // and 20, and text 600 wide give (1080+40-20-600)/2 = 250.
        return (view.getWidth() + padding.left - padding.right - layout.getWidth()) / 2f;
    }

    @Override
    public float getEmptyMessageLayoutTranslationY(View view, Layout layout, Rect taskSize,
            Rect padding) {
        // Centred down the task rect: a top of 200, a height of 1400 and text 100 high give 850.
        return taskSize.top + (taskSize.height() - layout.getHeight()) / 2f;
    }

    @Override
    public void setLayoutParamsForSnapshotView(FrameLayout.LayoutParams lp, int snapshotMargin) {
        lp.setMargins(0, snapshotMargin, 0, 0);
    }

    @Override
    public void setLayoutParamsForTaskHeader(FrameLayout.LayoutParams lp, int taskHeight,
            int taskWidth, int textMargin, boolean isRtl) {
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP | Gravity.START;
        // The margins are set to zero explicitly rather than left as lp already had them.
        lp.setMargins(0, 0, 0, 0);
    }

    @Override
    public float calculateWindowRadiusToHome(RectF windowRect, float iconSize, float iconRadius) {
        // Scaled by the window width: a radius of 20 on a 100 icon with a width of 1080 gives 216.
        return iconRadius * windowRect.width() / iconSize;
    }

    @Override
    public float calculateScale(RectF currentRect, RectF windowRect) {
        return currentRect.width() / windowRect.width();
    }

    @Override
    public void updateWindowCrop(Rect outCrop, float progress, float offset, float width,
            float height) {
        // Trims offset*progress from top and bottom: an offset of 200 at progress 0.5 on a height
        // of 2000 keeps 100 to 1900 and the full width.
        outCrop.set(0, Math.round(offset * progress), Math.round(width),
                Math.round(height - offset * progress));
    }

    @Override
    public void applyOffset(PointF position, float offset) {
        position.y -= offset;
    }
}
