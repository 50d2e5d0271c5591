/*
 * Builds and shows a floating menu for a long-pressed icon. showForIcon does nothing when a menu
 * is already open or the icon has no item tag. Otherwise it asks each supported factory for an
 * entry, keeps the non-null enabled ones, inflates the container and hands the list to
 * populateAndShow. That method adds one row per entry, attaches the container to the drag layer
 * and places it beside the icon. The icon's dot is hidden while the menu is open and shown again
 * in handleClose, and presses outside the menu are caught through the controller hook and close
 * it.
 */
package com.android.launcher3.popup;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.shortcuts.DeepSystemShortcutView;
import com.android.launcher3.views.ActivityContext;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The long-press menu of an item: its enabled system shortcuts in a column next to the icon.
 * A tap on an entry runs it; a tap outside closes the menu.
 */
public class PopupContainerWithArrow extends AbstractFloatingView {

    /**
     * Resolved once from the context; placement, closing and touch checks all reach the drag layer
     * through it.
     */
    private final Launcher mLauncher;
    /**
     * Set in populateAndShow, then read to place the menu and to restore the icon's dot on close.
     */
    private View mOriginalIcon;
    /**
     * Reused output for the icon's bounds in drag-layer coordinates, so each placement allocates
     * no new Rect.
     */
    private final Rect mTempRect = new Rect();

    public PopupContainerWithArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupContainerWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncher = Launcher.getLauncher(context);
    }

    /** The open menu, or null. */
    public static PopupContainerWithArrow getOpen(ActivityContext activity) {
        return getOpenView(activity, TYPE_ACTION_POPUP);
    }

    /**
     * Shows the menu of the icon's item; returns null when none of its shortcuts applies.
     */
    public static PopupContainerWithArrow showForIcon(View icon) {
        Launcher launcher = Launcher.getLauncher(icon.getContext());
        if (getOpen(launcher) != null) {
            // There is already an items container open, so don't open this one.
            icon.clearFocus();
            return null;
        }
        ItemInfo item = (ItemInfo) icon.getTag();
        if (item == null) {
            return null;
        }
        // Each factory gives an entry for this item or null, and only non-null entries whose
        // isEnabled holds are kept. An item with no target component, for example, gets no
        // app-info row.
        List<SystemShortcut> shortcuts = launcher.getSupportedShortcuts()
                .map(f -> (SystemShortcut) f.getShortcut(launcher, item))
                .filter(s -> s != null && s.isEnabled())
                .collect(Collectors.toList());
        if (shortcuts.isEmpty()) {
            return null;
        }
        // Inflated against the drag layer for its layout params, but not attached; populateAndShow
        // attaches it.
        final PopupContainerWithArrow container = (PopupContainerWithArrow) LayoutInflater
                .from(launcher).inflate(R.layout.popup_container, launcher.getDragLayer(), false);
        container.populateAndShow(icon, shortcuts);
        return container;
    }

    private void populateAndShow(View originalIcon, List<SystemShortcut> shortcuts) {
        mOriginalIcon = originalIcon;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (SystemShortcut shortcut : shortcuts) {
            DeepSystemShortcutView view = (DeepSystemShortcutView) inflater.inflate(
                    R.layout.system_shortcut, this, false);
            view.applyIconAndText(shortcut.mLabelResId, shortcut.mIconResId);
            view.setOnClickListener(shortcut);
            addView(view);
        }
        // Flags the view as open; handleClose clears the flag again.
        mIsOpen = true;
        DragLayer dragLayer = mLauncher.getDragLayer();
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Lets the drag layer place the child at lp.x and lp.y, which orientAboutIcon fills in
        // after the add.
        lp.customPosition = true;
        dragLayer.addView(this, lp);
        // Runs after addView because it reads and rewrites the layout params that addView just
        // set.
        orientAboutIcon();
        if (originalIcon instanceof BubbleTextView) {
            ((BubbleTextView) originalIcon).setForceHideDot(true);
        }
    }

    /** Puts the menu under the icon, or over it when there is no room below. */
    private void orientAboutIcon() {
        DragLayer dragLayer = mLauncher.getDragLayer();
        // Measured with no limits, so the menu takes its natural size before it is placed.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        dragLayer.getDescendantRectRelativeToSelf(mOriginalIcon, mTempRect);
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        lp.width = width;
        lp.height = height;
        // Centred on the icon, then kept inside the layer. An icon centre of 100 and a width of
        // 300 give -50, which is raised to 0; in a 1080-wide layer the menu can't start past 780.
        lp.x = Math.max(0, Math.min(mTempRect.centerX() - width / 2,
                dragLayer.getWidth() - width));
        // Goes below the icon when it fits. With an icon bottom of 1800, a height of 400 and a
        // 2000-high layer it does not fit, so an icon top of 1650 gives y = 1250, floored at 0.
        lp.y = mTempRect.bottom + height <= dragLayer.getHeight()
                ? mTempRect.bottom : Math.max(0, mTempRect.top - height);
        setLayoutParams(lp);
    }

    @Override
    protected void handleClose(boolean animate) {
        if (mOriginalIcon instanceof BubbleTextView) {
            ((BubbleTextView) mOriginalIcon).setForceHideDot(false);
        }
        mIsOpen = false;
        DragLayer parent = mLauncher.getDragLayer();
        // Removes itself only while the drag layer is still its parent, so a second close changes
        // nothing more.
        if (getParent() == parent) {
            parent.removeView(this);
        }
    }

    /**
     * Nothing is logged for this menu.
     */
    @Override
    public void logActionCommand(int command) {
    }

    @Override
    protected boolean isOfType(int type) {
        // A bit test, so a query naming several types at once matches whenever TYPE_ACTION_POPUP
        // is among them.
        return (type & TYPE_ACTION_POPUP) != 0;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            DragLayer dl = mLauncher.getDragLayer();
            // Only a press that starts outside the menu closes it; presses inside go on to the
            // rows.
            if (!dl.isEventOverView(this, ev)) {
                close(true);
                // A tap outside the menu, on its icon or any other view, only closes it.
                return true;
            }
        }
        return false;
    }
}
