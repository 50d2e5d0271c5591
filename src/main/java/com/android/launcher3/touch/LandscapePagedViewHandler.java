/*
 * Maps paged-view geometry for content turned a quarter: the screen's y is the primary axis that
 * pages scroll and stack along, and x is the cross axis used for centring, dismissal and the task
 * header. Each method turns a view's sizes, padding and insets, or a window rect, into the y-based
 * form of the portrait math. Seascape reuses the layout and scroll math here and overrides the
 * signs and sides.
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
import android.widget.FrameLayout;

/**
 * The content turned a quarter: pages follow each other down the screen, and a dismissed page
 * leaves to the right, where the top of the turned content is.
 */
public class LandscapePagedViewHandler implements PagedOrientationHandler {

    @Override
    public boolean isNegative(float displacement, boolean isRtl) {
        // A positive y move counts as negative unless RTL flips it, and zero is neither:
        // isNegative(12, false) is true and isNegative(12, true) is false.
        return isRtl ? displacement < 0 : displacement > 0;
    }

    @Override
    public boolean isPositive(float displacement, boolean isRtl) {
        return isRtl ? displacement > 0 : displacement < 0;
    }

    @Override
    public int getRotation() {
        return Surface.ROTATION_90;
    }

    @Override
    public int getDegreesRotated() {
        return 90;
    }

    @Override
    public int getPrimaryValue(int x, int y) {
        return y;
    }

    @Override
    public float getPrimaryValue(float x, float y) {
        return y;
    }

    @Override
    public int getPrimaryScroll(View view) {
        return view.getScrollY();
    }

    @Override
    public int getMeasuredSize(View view) {
        return view.getMeasuredHeight();
    }

    @Override
    public void setPrimaryTranslate(View view, float translation, int displayRotation) {
        // Applied on x and negated: a translation of 30 sets translationX to -30. Seascape applies
        // it without the sign flip.
        view.setTranslationX(-translation);
    }

    @Override
    public void setAdjacentTaskViewTranslate(View view, float translation, int displayRotation) {
        view.setTranslationY(translation);
    }

    @Override
    public FloatProperty<View> getPrimaryViewTranslate() {
        return VIEW_TRANSLATE_Y;
    }

    @Override
    public FloatProperty<View> getSecondaryViewTranslate() {
        return VIEW_TRANSLATE_X;
    }

    @Override
    public int getTaskDismissDirectionFactor() {
        return 1;
    }

    @Override
    public int getDismissTaskOffset(View view) {
        // The distance from the page's left edge to the parent's right edge, so moving that far in
        // the +1 direction clears the right side. A parent width of 1080 and a left of 200 give
        // 880.
        return ((View) view.getParent()).getWidth() - view.getLeft();
    }

    @Override
    public int getScrollOffsetStart(View view, Rect insets) {
        return insets.top + view.getPaddingTop();
    }

    @Override
    public int getScrollOffsetEnd(View view, Rect insets) {
        return view.getHeight() - view.getPaddingBottom() - insets.bottom;
    }

    @Override
    public int getCenterForPage(View view, Rect insets) {
        // Cross-axis centre: width 1000, paddings of 10 each, and insets of 20 left and 40 right
        // give (10+1000+20-40-10)/2 = 490.
        return (view.getPaddingLeft() + view.getMeasuredWidth() + insets.left
                - insets.right - view.getPaddingRight()) / 2;
    }

    @Override
    public ChildBounds getChildBounds(View child, int childStart, int pageCenter,
            boolean layoutChild) {
        int childHeight = child.getMeasuredHeight();
        int childWidth = child.getMeasuredWidth();
        // Centred across x on pageCenter: a width of 300 at 490 gives a left of 340. With
        // layoutChild false nothing is laid out and only the bounds are returned.
        int childLeft = pageCenter - childWidth / 2;
        if (layoutChild) {
            child.layout(childLeft, childStart, childLeft + childWidth, childStart + childHeight);
        }
        return new ChildBounds(childHeight, childWidth, childStart + childHeight,
                childLeft + childWidth);
    }

    @Override
    public void getCurveProperties(View view, Rect insets, CurveProperties out) {
        out.scroll = getPrimaryScroll(view);
        // Height 2000, paddings of 100, a top inset of 50 and a scroll of 600 give halfPageSize
        // 900 and screenCenter 50+100+600+900 = 1650.
        out.halfPageSize = (view.getMeasuredHeight() - view.getPaddingTop()
                - view.getPaddingBottom()) / 2;
        out.halfScreenSize = view.getMeasuredHeight() / 2;
        out.screenCenter = insets.top + view.getPaddingTop() + out.scroll + out.halfPageSize;
    }

    @Override
    public float getAdjantTaskViewVisibleDistance(View view, int measuredSize, int pageSpacing) {
        // Half the height left around a centred page: 2000 and 1400 give 300.
        return (view.getHeight() - measuredSize) / 2f;
    }

    @Override
    public void getAdjacentTaskViewAnimDisplacement(PointF out, float displacement, boolean ltr) {
        out.set(0, ltr ? displacement : -displacement);
    }

    @Override
    public float getEmptyMessageLayoutTranslationX(View view, Layout layout, Rect taskSize,
            Rect padding) {
        // Centres the text across x inside the task rect: a left of 100, a width of 800 and text
        // 300 wide give 350.
        return taskSize.left + (taskSize.width() - layout.getWidth()) / 2f;
    }

    @Override
    public float getEmptyMessageLayoutTranslationY(View view, Layout layout, Rect taskSize,
            Rect padding) {
        // Centred down the whole view between its paddings, not within the task rect.
        return (view.getHeight() + padding.top - padding.bottom - layout.getHeight()) / 2f;
    }

    @Override
    public void setLayoutParamsForSnapshotView(FrameLayout.LayoutParams lp, int snapshotMargin) {
        lp.setMargins(0, 0, snapshotMargin, 0);
    }

    @Override
    public void setLayoutParamsForTaskHeader(FrameLayout.LayoutParams lp, int taskHeight,
            int taskWidth, int textMargin, boolean isRtl) {
        // The header, as long as the task is high, is turned about its centre onto the right edge.
        lp.width = taskHeight;
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        // Anchored top-right and shifted down by textMargin; the negative right margin pushes it
        // textMargin past the right edge.
        lp.setMargins(0, textMargin, -textMargin, 0);
    }

    @Override
    public float calculateWindowRadiusToHome(RectF windowRect, float iconSize, float iconRadius) {
        // A radius of 20 on a 100 icon with a window height of 1000 gives 200.
        return iconRadius * windowRect.height() / iconSize;
    }

    @Override
    public float calculateScale(RectF currentRect, RectF windowRect) {
        return currentRect.height() / windowRect.height();
    }

    @Override
    public void updateWindowCrop(Rect outCrop, float progress, float offset, float width,
            float height) {
        // Trims offset*progress from left and right: an offset of 100 at progress 0.5 on a width
        // of 1000 keeps 50 to 950 and the full height.
        outCrop.set(Math.round(offset * progress), 0, Math.round(width - offset * progress),
                Math.round(height));
    }

    @Override
    public void applyOffset(PointF position, float offset) {
        position.x -= offset;
    }
}
