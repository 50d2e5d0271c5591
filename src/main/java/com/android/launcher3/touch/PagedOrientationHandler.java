package com.android.launcher3.touch;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.util.FloatProperty;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.DeviceProfile;
import com.oppo.launcher.R;

/**
 * Tells how a paged view's primary axis maps to the screen: which way a displacement scrolls, where
 * the pages sit, and which view property moves a page along or across that axis. Recents drawn
 * upright uses {@link #PORTRAIT}; drawn turned a quarter to the left or right (the launcher stays
 * upright while the phone lies on its side) it uses {@link #LANDSCAPE} or {@link #SEASCAPE}, whose
 * primary axis is the screen's vertical.
 */
public interface PagedOrientationHandler {

    PagedOrientationHandler PORTRAIT = new PortraitPagedViewHandler();
    PagedOrientationHandler LANDSCAPE = new LandscapePagedViewHandler();
    PagedOrientationHandler SEASCAPE = new SeascapePagedViewHandler();

    FloatProperty<View> VIEW_TRANSLATE_X = new FloatProperty<View>("translateX") {
        @Override
        public void setValue(View view, float value) {
            view.setTranslationX(value);
        }

        @Override
        public Float get(View view) {
            return view.getTranslationX();
        }
    };

    FloatProperty<View> VIEW_TRANSLATE_Y = new FloatProperty<View>("translateY") {
        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }

        @Override
        public Float get(View view) {
            return view.getTranslationY();
        }
    };

    /** Where the pages scroll to: the primary scroll and the page and screen halves. */
    class CurveProperties {
        public int scroll;
        public int halfPageSize;
        public int screenCenter;
        public int halfScreenSize;
    }

    /** Where a page was put: its size along and across the axis, and where it ends. */
    class ChildBounds {
        public final int primaryDimension;
        public final int secondaryDimension;
        public final int childPrimaryEnd;
        public final int childSecondaryEnd;

        ChildBounds(int primaryDimension, int secondaryDimension, int childPrimaryEnd,
                int childSecondaryEnd) {
            this.primaryDimension = primaryDimension;
            this.secondaryDimension = secondaryDimension;
            this.childPrimaryEnd = childPrimaryEnd;
            this.childSecondaryEnd = childSecondaryEnd;
        }
    }

    /** Whether the displacement moves toward the start of the pages. */
    boolean isNegative(float displacement, boolean isRtl);

    /** Whether the displacement moves toward the end of the pages. */
    boolean isPositive(float displacement, boolean isRtl);

    /** The Surface rotation that this handler draws in. */
    int getRotation();

    /** The degrees that content drawn upright is turned by. */
    int getDegreesRotated();

    /** Of the two values, the one along the primary axis. */
    int getPrimaryValue(int x, int y);

    float getPrimaryValue(float x, float y);

    int getPrimaryScroll(View view);

    /** The view's measured size along the primary axis. */
    int getMeasuredSize(View view);

    /** Moves the whole view up (from the user's view) by the translation. */
    void setPrimaryTranslate(View view, float translation, int displayRotation);

    /** Moves a page along the primary axis. */
    void setAdjacentTaskViewTranslate(View view, float translation, int displayRotation);

    FloatProperty<View> getPrimaryViewTranslate();

    FloatProperty<View> getSecondaryViewTranslate();

    /** 1 or -1: the way a dismissed page leaves across the axis. */
    int getTaskDismissDirectionFactor();

    /** How far a dismissed page travels to leave the screen. */
    int getDismissTaskOffset(View view);

    /** Where the first page starts along the primary axis. */
    int getScrollOffsetStart(View view, Rect insets);

    /** Where the last page ends along the primary axis. */
    int getScrollOffsetEnd(View view, Rect insets);

    /** The centre across the primary axis that the pages are centred on. */
    int getCenterForPage(View view, Rect insets);

    /** Places the child (when layoutChild) at childStart along the axis, centred on pageCenter. */
    ChildBounds getChildBounds(View child, int childStart, int pageCenter, boolean layoutChild);

    void getCurveProperties(View view, Rect insets, CurveProperties out);

    /** How far the neighbour of a page moves before it is out of sight. */
    float getAdjantTaskViewVisibleDistance(View view, int measuredSize, int pageSpacing);

    /** Sets out to a displacement along the axis, mirrored when not ltr. */
    void getAdjacentTaskViewAnimDisplacement(PointF out, float displacement, boolean ltr);

    /** The translation that centres the message in the task area; padding holds the four insets. */
    float getEmptyMessageLayoutTranslationX(View view, Layout layout, Rect taskSize,
            Rect padding);

    float getEmptyMessageLayoutTranslationY(View view, Layout layout, Rect taskSize,
            Rect padding);

    /** Leaves room for the task header on the side that is the top of the task. */
    void setLayoutParamsForSnapshotView(FrameLayout.LayoutParams lp, int snapshotMargin);

    /** Puts the task header on the side that is the top of the task. */
    void setLayoutParamsForTaskHeader(FrameLayout.LayoutParams lp, int taskHeight, int taskWidth,
            int textMargin, boolean isRtl);

    /**
     * The corner radius of a window that, once shrunk to an icon of {@code iconSize} across its
     * short side, has the icon's {@code iconRadius}.
     */
    float calculateWindowRadiusToHome(RectF windowRect, float iconSize, float iconRadius);

    /** How much a window of {@code windowRect} is shrunk to fill {@code currentRect} across. */
    float calculateScale(RectF currentRect, RectF windowRect);

    /**
     * Crops a window of {@code width} by {@code height}: all of it at progress 0, at 1 the
     * square that is left after {@code offset} is cut off at both ends of its long side.
     */
    void updateWindowCrop(Rect outCrop, float progress, float offset, float width, float height);

    /** Moves {@code position} back along the window's long side by {@code offset}. */
    void applyOffset(PointF position, float offset);

    /**
     * The part of a window that its zoom window preview shows: the float window's shape, the
     * window's full width from its top for an upright window, its full height from its middle for
     * one on its side.
     */
    default void calculatePreviewTargetCropRect(Rect outCrop, RectF windowRect, Resources res) {
        float aspect = res.getDimension(R.dimen.float_window_rect_height)
                / res.getDimension(R.dimen.float_window_rect_width);
        float width = windowRect.width();
        float height = windowRect.height();
        if (height >= width) {
            outCrop.set(0, 0, Math.round(width), Math.round(Math.min(height, width * aspect)));
        } else {
            float cropWidth = Math.min(width, height / aspect);
            int left = Math.round((width - cropWidth) / 2);
            outCrop.set(left, 0, left + Math.round(cropWidth), Math.round(height));
        }
    }

    /**
     * Where the whole window sits while it previews a zoom window: scaled so that its short side
     * is the float (or mini) window's width, centred at the float window's top offset, or at the
     * mini window's corner.
     */
    default void calculatePreviewRect(RectF outRect, RectF windowRect, DeviceProfile dp,
            Resources res, boolean toMiniWindow) {
        float previewWidth = res.getDimension(toMiniWindow ? R.dimen.mini_window_portrait_width
                : R.dimen.float_window_rect_width);
        float scale = previewWidth / Math.min(windowRect.width(), windowRect.height());
        float width = windowRect.width() * scale;
        float height = windowRect.height() * scale;
        float left = toMiniWindow
                ? dp.widthPx - res.getDimension(R.dimen.mini_window_rect_right_offset) - width
                : (dp.widthPx - width) / 2;
        float top = res.getDimension(toMiniWindow ? R.dimen.mini_window_rect_top_offset
                : R.dimen.float_window_rect_top_offset);
        outRect.set(left, top, left + width, top + height);
    }

    /**
     * The window's corner radius, in its own pixels, at startRect (x) and at endRect (y): the
     * rounding of a card, 7/80 of the short side that it shows at each size.
     */
    default void calculateRapidReactionWindowRadius(RectF startRect, RectF endRect,
            PointF outRadius, Resources res) {
        float cornerFraction = 7f / 80;
        outRadius.x = Math.min(startRect.width(), startRect.height()) * cornerFraction;
        float endScale = endRect.width() / startRect.width();
        outRadius.y = Math.min(endRect.width(), endRect.height()) * cornerFraction / endScale;
    }

    /** The window's crop on the way from startCrop (progress 0) to endCrop (1). */
    default void calculatePreviewCurrentCropRect(Rect outCrop, Rect startCrop, Rect endCrop,
            float progress) {
        outCrop.set(Math.round(startCrop.left + (endCrop.left - startCrop.left) * progress),
                Math.round(startCrop.top + (endCrop.top - startCrop.top) * progress),
                Math.round(startCrop.right + (endCrop.right - startCrop.right) * progress),
                Math.round(startCrop.bottom + (endCrop.bottom - startCrop.bottom) * progress));
    }
}
