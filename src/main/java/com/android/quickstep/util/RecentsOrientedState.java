package com.android.quickstep.util;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Surface;
import android.view.WindowManager;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.touch.PagedOrientationHandler;

/**
 * The orientation that recents lays its tasks out in: the display's rotation, the rotation that
 * the touches come in, and the handler that maps the paged axis to the screen. Recents here
 * follows the display only when the launcher itself may rotate; otherwise it stays upright and,
 * when the phone is turned, draws its tasks turned.
 */
public class RecentsOrientedState {
    private final Context mContext;
    private boolean mCanRecentsActivityRotate;
    private boolean mIsMultiWindowMode;
    private int mTouchRotation = Surface.ROTATION_0;
    private int mRecentsActivityRotation = -1;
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
        if (mRecentsActivityRotation != -1) {
            return mRecentsActivityRotation;
        }
        return mCanRecentsActivityRotate ? getDisplayRotation() : Surface.ROTATION_0;
    }

    /** The rotation that the touches, and the app under recents, come in. */
    public int getTouchRotation() {
        return mTouchRotation;
    }

    public boolean canRecentsActivityRotate() {
        return mCanRecentsActivityRotate;
    }

    public void setRecentsRotationAllowed(boolean allowed) {
        mCanRecentsActivityRotate = allowed;
    }

    public void setMultiWindowMode(boolean isMultiWindow) {
        mIsMultiWindowMode = isMultiWindow;
    }

    /**
     * Takes the rotations in; where recents is drawn upright but the touches come turned, the
     * tasks are laid out turned the same way. True when the handler changed.
     */
    public boolean update(int touchRotation, int recentsActivityRotation) {
        mTouchRotation = touchRotation;
        mRecentsActivityRotation = recentsActivityRotation;
        PagedOrientationHandler oldHandler = mOrientationHandler;
        if (mIsMultiWindowMode || touchRotation == recentsActivityRotation
                || recentsActivityRotation != Surface.ROTATION_0) {
            mOrientationHandler = PagedOrientationHandler.PORTRAIT;
        } else if (touchRotation == Surface.ROTATION_90) {
            mOrientationHandler = PagedOrientationHandler.LANDSCAPE;
        } else if (touchRotation == Surface.ROTATION_270) {
            mOrientationHandler = PagedOrientationHandler.SEASCAPE;
        } else {
            mOrientationHandler = PagedOrientationHandler.PORTRAIT;
        }
        return oldHandler != mOrientationHandler;
    }

    /**
     * The scale that makes a task card of the rect fill the screen, about the card's centre,
     * which outPivot is set to.
     */
    public float getFullScreenScaleAndPivot(Rect taskView, DeviceProfile dp, PointF outPivot) {
        outPivot.set(taskView.exactCenterX(), taskView.exactCenterY());
        if (taskView.isEmpty()) {
            return 1f;
        }
        return Math.min(dp.widthPx / (float) taskView.width(),
                dp.heightPx / (float) taskView.height());
    }
}
