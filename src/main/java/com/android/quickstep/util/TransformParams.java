package com.android.quickstep.util;

import com.android.quickstep.RemoteAnimationTargets;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat.SurfaceParams;

/**
 * How far a gesture moved the app's windows, which windows they are, and the applying of their
 * surfaces' transforms.
 */
public class TransformParams {

    private float mProgress = 0;
    private RemoteAnimationTargets mTargetSet;

    /** Sets the progress: 0 is the window as it is, 1 the window as a task card in recents. */
    public TransformParams setProgress(float progress) {
        mProgress = progress;
        return this;
    }

    public float getProgress() {
        return mProgress;
    }

    public TransformParams setTargetSet(RemoteAnimationTargets targetSet) {
        mTargetSet = targetSet;
        return this;
    }

    public RemoteAnimationTargets getTargetSet() {
        return mTargetSet;
    }

    /** Applies the surfaces' transforms at once. */
    public void applySurfaceParams(SurfaceParams[] params) {
        for (SurfaceParams p : params) {
            if (p != null) {
                SyncRtSurfaceTransactionApplierCompat.applyParams(p);
            }
        }
    }
}
