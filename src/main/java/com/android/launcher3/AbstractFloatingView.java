/*
 * Keeps one open flag per floating view, which subclasses set when they show and close() clears.
 * The static helpers walk the drag layer's children from last to first and match each
 * AbstractFloatingView against a type mask through its own isOfType. Getters return the first
 * match from the top. Closers close every match. close() is final: it turns animation off when the
 * view is not shown, logs only if the view was open, calls the subclass's handleClose, and only
 * then clears the flag.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher3.util.TouchController;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;

/**
 * Base class for a view that floats over the launcher in the drag layer (folder, popup, panels,
 * widget sheet). Each kind is a bit of the TYPE_ masks; the static helpers find, and close, the
 * open ones among the drag layer's children.
 */
public abstract class AbstractFloatingView extends LinearLayout implements TouchController {

    /**
     * Each type is one distinct bit, so masks combine with OR and isOfType tests them with AND;
     * for example TYPE_FOLDER | TYPE_ACTION_POPUP is 3 and matches either kind.
     */
    public static final int TYPE_FOLDER = 1 << 0;
    public static final int TYPE_ACTION_POPUP = 1 << 1;
    public static final int TYPE_WIDGETS_BOTTOM_SHEET = 1 << 2;
    public static final int TYPE_WIDGET_RESIZE_FRAME = 1 << 3;
    public static final int TYPE_WIDGETS_FULL_SHEET = 1 << 4;
    public static final int TYPE_ON_BOARD_POPUP = 1 << 5;
    public static final int TYPE_DISCOVERY_BOUNCE = 1 << 6;
    public static final int TYPE_SNACKBAR = 1 << 7;
    public static final int TYPE_LISTENER = 1 << 8;
    public static final int TYPE_ALL_APPS_EDU = 1 << 9;
    public static final int TYPE_TASK_MENU = 1 << 10;
    public static final int TYPE_OPTIONS_POPUP = 1 << 11;

    /**
     * Every bit set (the int -1), so a single-bit test in any isOfType passes.
     */
    public static final int TYPE_ALL = 0xFFFFFFFF;
    /**
     * Every bit except the discovery bounce (64) and listener (256) bits.
     */
    public static final int TYPE_ACCESSIBLE = TYPE_ALL & ~TYPE_DISCOVERY_BOUNCE & ~TYPE_LISTENER;

    /**
     * Set true by subclasses when they show; getOpenView and getTopOpenView skip views where it is
     * false.
     */
    protected boolean mIsOpen;

    public AbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Floating views swallow the touches that reach them. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    public final void close(boolean animate) {
        // A view that is not shown is closed without animation, even if the caller asked for one.
        animate &= isShown();
        if (mIsOpen) {
            // Only a view that was open logs, but handleClose still runs for a view that is
            // already closed.
            logActionCommand(0);
        }
        handleClose(animate);
        // Cleared after handleClose, so isOpen() still reads true inside handleClose.
        mIsOpen = false;
    }

    protected abstract void handleClose(boolean animate);

    public abstract void logActionCommand(int command);

    public final boolean isOpen() {
        return mIsOpen;
    }

    protected abstract boolean isOfType(int type);

    /** Back closes the view. */
    public boolean onBackPressed() {
        // Logs its own command first; close then logs again, because the view is normally still
        // open here.
        logActionCommand(1);
        close(true);
        // Returning true reports the back press as consumed.
        return true;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        // By default the controller touch path consumes nothing; subclasses override to take
        // touches.
        return false;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public static <T extends AbstractFloatingView> T getOpenView(
            ActivityContext activity, int type) {
        return getView(activity, type, true);
    }

    public static <T extends AbstractFloatingView> T getAnyView(ActivityContext activity, int type) {
        return getView(activity, type, false);
    }

    /**
     * With mustBeOpen false, a view that is closed but still attached can be returned. The
     * unchecked cast means a caller whose T does not match the found view's class fails with a
     * ClassCastException at the call site.
     */
    private static <T extends AbstractFloatingView> T getView(
            ActivityContext activity, int type, boolean mustBeOpen) {
        BaseDragLayer dragLayer = activity.getDragLayer();
        if (dragLayer == null) return null;
        // Top views are the last children.
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                AbstractFloatingView view = (AbstractFloatingView) child;
                if (view.isOfType(type) && (!mustBeOpen || view.isOpen())) {
                    return (T) view;
                }
            }
        }
        return null;
    }

    public static void closeOpenContainer(ActivityContext activity, int type) {
        AbstractFloatingView view = getOpenView(activity, type);
        if (view != null) {
            view.close(true);
        }
    }

    /**
     * Going downward keeps the loop valid if close() removes child i at once, since removing it
     * does not shift the indexes below i. Every matching view is closed, whether open or not.
     */
    public static void closeOpenViews(ActivityContext activity, boolean animate, int type) {
        BaseDragLayer dragLayer = activity.getDragLayer();
        if (dragLayer == null) return;
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                AbstractFloatingView abs = (AbstractFloatingView) child;
                if (abs.isOfType(type)) {
                    abs.close(animate);
                }
            }
        }
    }

    public static void closeAllOpenViews(ActivityContext activity, boolean animate) {
        closeOpenViews(activity, animate, TYPE_ALL);
    }

    public static void closeAllOpenViews(ActivityContext activity) {
        closeAllOpenViews(activity, true);
    }

    public static void closeAllOpenViewsExcept(ActivityContext activity, boolean animate, int type) {
        // For example, type TYPE_FOLDER clears bit 0 of the mask, so folders are left alone and
        // every other kind is closed.
        closeOpenViews(activity, animate, TYPE_ALL & ~type);
    }

    public static AbstractFloatingView getTopOpenView(ActivityContext activity) {
        return getTopOpenViewWithType(activity, TYPE_ALL);
    }

    public static AbstractFloatingView getTopOpenViewWithType(ActivityContext activity, int type) {
        return getView(activity, type, true);
    }

    public static <T extends AbstractFloatingView> T getOpenFolder(ActivityContext activity) {
        return getOpenView(activity, TYPE_FOLDER);
    }
}
