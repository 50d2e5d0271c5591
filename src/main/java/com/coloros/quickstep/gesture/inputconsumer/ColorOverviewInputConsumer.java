/*
 * Overview input consumer that also holds the device rotation state, so the RecentsView layout can
 * be matched to the current rotations on request.
 */
package com.coloros.quickstep.gesture.inputconsumer;

import com.android.launcher3.statemanager.StatefulActivity;
import com.android.quickstep.GestureState;
import com.android.quickstep.RecentsAnimationDeviceState;
import com.android.quickstep.inputconsumers.OverviewInputConsumer;
import com.android.quickstep.views.RecentsView;
import com.android.systemui.shared.system.InputMonitorCompat;
import com.coloros.quickstep.utils.LogUtils;

/**
 * @ClassName ColorOverviewInputConsumer
 */

public class ColorOverviewInputConsumer <T extends StatefulActivity<?>> extends OverviewInputConsumer<T> {
    private static final String TAG = "OverviewInputConsumer";

    /**
     * Source of both rotations; assigned only in the constructor.
     */
    private RecentsAnimationDeviceState mDeviceState;

    public ColorOverviewInputConsumer(GestureState gestureState, T base, InputMonitorCompat inputMonitor, boolean disableHorizontalSwipe, RecentsAnimationDeviceState deviceState) {
        super(gestureState, base, inputMonitor, disableHorizontalSwipe);
        mDeviceState = deviceState;
    }

    //按当前活动旋转方向和屏幕旋转方向设置RecentsView的布局方向
    public void setLayoutRotationIfNeed() {
        RecentsView rv = mActivity.getOverviewPanel();
        // Nothing happens when the activity has no overview panel; otherwise the active and
        // display rotations are read once for the log and again for setLayoutRotation.
        if (rv != null) {
            LogUtils.d(TAG, ".setLayoutRotationIfNeed: " +
                    "activeRotation = " + mDeviceState.getCurrentActiveRotation() +
                    " , displayRotation = " + mDeviceState.getDisplayRotation());
            rv.setLayoutRotation(mDeviceState.getCurrentActiveRotation(), mDeviceState.getDisplayRotation());
        }
    }
}
