package com.coloros.quickstep.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.popup.SystemShortcut;
import com.android.launcher3.views.BaseDragLayer;
import com.android.quickstep.TaskShortcutFactory;
import com.android.quickstep.views.TaskView;
import com.coloros.quickstep.shortcuts.ColorTaskShortcutsFactory;
import com.oppo.launcher.R;

/**
 * The menu of a task in recents, opened from the menu button of its header: lock or unlock the
 * app, split screen, pin, floating and mini window, lock settings — each where it applies. It
 * hangs below the task's header, over the drag layer, until an entry is tapped or it is closed.
 */
public class ColorTaskMenuView extends AbstractFloatingView {

    private static final TaskShortcutFactory[] MENU_OPTIONS = {
            ColorTaskShortcutsFactory.LOCK_APP,
            ColorTaskShortcutsFactory.UNLOCK_APP,
            ColorTaskShortcutsFactory.SPLIT_SCREEN,
            ColorTaskShortcutsFactory.PIN,
            ColorTaskShortcutsFactory.FLOAT_WINDOW,
            ColorTaskShortcutsFactory.MINI_FLOAT_WINDOW,
            ColorTaskShortcutsFactory.LOCK_SETTINGS,
    };

    private BaseDraggingActivity mActivity;
    private TaskView mTaskView;

    public ColorTaskMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTaskMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = BaseDraggingActivity.fromContext(context);
    }

    /** Opens the menu of the task; null when no entry applies to it. */
    public static ColorTaskMenuView showForTask(TaskView taskView) {
        BaseDraggingActivity activity = BaseDraggingActivity.fromContext(taskView.getContext());
        BaseDragLayer dragLayer = activity.getDragLayer();
        ColorTaskMenuView menu = (ColorTaskMenuView) LayoutInflater.from(activity)
                .inflate(R.layout.task_menu, dragLayer, false);
        return menu.populateAndShowForTask(taskView, dragLayer) ? menu : null;
    }

    private boolean populateAndShowForTask(TaskView taskView, BaseDragLayer dragLayer) {
        if (isAttachedToWindow()) {
            return false;
        }
        mTaskView = taskView;
        for (TaskShortcutFactory factory : MENU_OPTIONS) {
            SystemShortcut shortcut = factory.getShortcut(mActivity, taskView);
            if (shortcut != null) {
                addMenuOption(shortcut);
            }
        }
        if (getChildCount() == 0) {
            return false;
        }
        mIsOpen = true;
        dragLayer.addView(this);
        orientAroundTaskView();
        return true;
    }

    private void addMenuOption(SystemShortcut shortcut) {
        TextView option = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.task_menu_option, this, false);
        option.setText(shortcut.mLabelResId);
        option.setCompoundDrawablesRelativeWithIntrinsicBounds(shortcut.mIconResId, 0, 0, 0);
        option.setOnClickListener(shortcut);
        addView(option);
    }

    /** Puts the menu below the task's header, at the header's end. */
    private void orientAroundTaskView() {
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        View parent = (View) getParent();
        int[] taskPos = new int[2];
        int[] parentPos = new int[2];
        mTaskView.getLocationInWindow(taskPos);
        parent.getLocationInWindow(parentPos);
        int headerHeight = getResources().getDimensionPixelSize(
                R.dimen.color_task_thumbnail_top_margin);
        float x = taskPos[0] - parentPos[0] + mTaskView.getWidth() - getMeasuredWidth();
        setX(Math.max(0, x));
        setY(taskPos[1] - parentPos[1] + headerHeight);
    }

    /** The task turned with recents: the menu follows it. */
    public void onRotationChanged() {
        if (mIsOpen && getParent() != null) {
            orientAroundTaskView();
        }
    }

    @Override
    public void handleClose(boolean animate) {
        if (!mIsOpen) {
            return;
        }
        mIsOpen = false;
        if (getParent() != null) {
            ((BaseDragLayer) getParent()).removeView(this);
        }
    }

    @Override
    public void logActionCommand(int command) {
    }

    @Override
    protected boolean isOfType(int type) {
        return (type & TYPE_TASK_MENU) != 0;
    }
}
