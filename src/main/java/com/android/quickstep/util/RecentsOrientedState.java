package com.android.quickstep.util;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.android.launcher3.touch.PagedOrientationHandler;

/**
 * The orientation that recents lays its tasks out in: the display's rotation, and the handler that
 * maps the paged axis to the screen. Recents here follows the display only when the launcher
 * itself may rotate.
 */
public class RecentsOrientedState {
    private final Context mContext;
    private boolean mCanRecentsActivityRotate;
    private PagedOrientationHandler mOrientationHandler = PagedOrientationHandler.PORTRAIT;

    public RecentsOrientedState(Context context) {
        mContext = context;
    }

    public PagedOrientationHandler getOrientationHandler() {
        return mOrientationHandler;
    }

    public int getDisplayRotation() {
        WindowManager wm = mContext.getSystemService(WindowManager.class);
        return wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
    }

    /** The rotation recents is drawn in: the display's when it may rotate, else upright. */
    public int getRecentsActivityRotation() {
        return mCanRecentsActivityRotate ? getDisplayRotation() : Surface.ROTATION_0;
    }

    public boolean canRecentsActivityRotate() {
        return mCanRecentsActivityRotate;
    }

    public void setRecentsRotationAllowed(boolean allowed) {
        mCanRecentsActivityRotate = allowed;
    }
}
