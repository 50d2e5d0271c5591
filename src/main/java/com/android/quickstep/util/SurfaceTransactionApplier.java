package com.android.quickstep.util;

import android.view.View;

import com.android.quickstep.RemoteAnimationTargets.ReleaseCheck;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat.SurfaceParams;

/**
 * Applies the surface transforms of an animation frame in step with the drawing of
 * {@code targetView}; the targets may be released once the last scheduled frame is applied.
 */
public class SurfaceTransactionApplier extends ReleaseCheck {

    private final SyncRtSurfaceTransactionApplierCompat mApplier;

    public SurfaceTransactionApplier(View targetView) {
        mApplier = new SyncRtSurfaceTransactionApplierCompat(targetView);
    }

    public void scheduleApply(SurfaceParams... params) {
        setCanRelease(false);
        mApplier.scheduleApply(params);
        mApplier.addAfterApplyCallback(() -> setCanRelease(true));
    }
}
