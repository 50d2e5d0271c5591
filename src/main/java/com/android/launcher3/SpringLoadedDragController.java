package com.android.launcher3;

/**
 * While an item is dragged over a page that is not the current one, the workspace pages to it
 * after the drag rested there a while.
 */
public class SpringLoadedDragController implements OnAlarmListener {

    // how long the user must hover over a mini-screen before it unshrinks
    private static final long ENTER_SPRING_LOAD_HOVER_TIME = 500;

    private final Alarm mAlarm;
    private final Launcher mLauncher;
    // the screen the user is currently hovering over, if any
    private CellLayout mScreen;

    public SpringLoadedDragController(Launcher launcher) {
        mLauncher = launcher;
        mAlarm = new Alarm();
        mAlarm.setOnAlarmListener(this);
    }

    public void cancel() {
        mAlarm.cancelAlarm();
    }

    // Set a new alarm to expire for the screen that we are hovering over now
    public void setAlarm(CellLayout cl) {
        mAlarm.cancelAlarm();
        mAlarm.setAlarm(ENTER_SPRING_LOAD_HOVER_TIME);
        mScreen = cl;
    }

    // this is called when our timer runs out
    public void onAlarm(Alarm alarm) {
        if (mScreen != null) {
            // Snap to the screen that we are hovering over now
            Workspace w = mLauncher.getWorkspace();
            int page = w.indexOfChild(mScreen);
            if (page != w.getCurrentPage() && page >= 0) {
                w.snapToPage(page);
            }
        } else {
            mLauncher.getDragController().cancelDrag();
        }
    }
}
