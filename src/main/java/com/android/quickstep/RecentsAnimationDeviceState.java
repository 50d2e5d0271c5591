package com.android.quickstep;

import static com.android.systemui.shared.system.QuickStepContract.SYSUI_STATE_OVERVIEW_DISABLED;

import android.content.Context;
import android.view.MotionEvent;

import com.android.launcher3.util.DefaultDisplay;
import com.coloros.quickstep.navigation.NavigationController;

/**
 * What the gestures need to know of the device: the navigation mode, the display's rotation,
 * SystemUI's state and the region that a swipe up starts in.
 */
public class RecentsAnimationDeviceState implements
        SysUINavigationMode.NavigationModeChangeListener {

    private final Context mContext;
    private SysUINavigationMode.Mode mMode;
    private int mSystemUiStateFlags;

    public RecentsAnimationDeviceState(Context context) {
        mContext = context;
        mMode = SysUINavigationMode.INSTANCE.get(context).addModeChangeListener(this);
    }

    @Override
    public void onNavigationModeChanged(SysUINavigationMode.Mode newMode) {
        mMode = newMode;
    }

    /** Whether the navigation bar has no buttons and all navigation is by gestures. */
    public boolean isFullyGesturalNavMode() {
        return mMode == SysUINavigationMode.Mode.NO_BUTTON;
    }

    public int getDisplayRotation() {
        return DefaultDisplay.INSTANCE.get(mContext).getInfo().rotation;
    }

    /** The rotation that the touches come in. */
    public int getCurrentActiveRotation() {
        return getDisplayRotation();
    }

    /** Called when SystemUI's state changes. */
    public void setSystemUiFlags(int stateFlags) {
        mSystemUiStateFlags = stateFlags;
    }

    public int getSystemUiStateFlags() {
        return mSystemUiStateFlags;
    }

    public boolean isOverviewDisabled() {
        return (mSystemUiStateFlags & SYSUI_STATE_OVERVIEW_DISABLED) != 0;
    }

    /** Whether the touch is in the bottom region that a swipe up starts in. */
    public boolean isInSwipeUpTouchRegion(MotionEvent event, int pointerIndex) {
        return NavigationController.INSTANCE.get().getSwipeTouchRegion()
                .contains(event.getX(pointerIndex), event.getY(pointerIndex));
    }
}
