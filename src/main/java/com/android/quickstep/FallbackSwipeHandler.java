package com.android.quickstep;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;

import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.quickstep.fallback.FallbackRecentsView;
import com.android.systemui.shared.system.InputConsumerController;
import com.coloros.quickstep.gesture.ColorBaseSwipeUpHandler;
import com.coloros.quickstep.rapidreaction.ZoomWindowData;

/**
 * The swipe up over an app when another app is the default home: recents is
 * {@link RecentsActivity}, and home is the default home app, whose activity is started as the
 * app's window goes.
 */
public class FallbackSwipeHandler extends ColorBaseSwipeUpHandler<RecentsActivity,
        FallbackRecentsView> {

    public FallbackSwipeHandler(Context context, RecentsAnimationDeviceState deviceState,
                                TaskAnimationManager taskAnimationManager, GestureState gestureState, long touchTimeMs,
                                boolean continuingRecentsAnimation, InputConsumerController inputConsumer) {
        super(context, deviceState, taskAnimationManager, gestureState, touchTimeMs,
                continuingRecentsAnimation, inputConsumer);
    }

    @Override
    protected HomeAnimationFactory createHomeAnimationFactory(long duration) {
        // Home is another app: nothing of this one animates to it, so an empty set just fills the
        // requested duration.
        mContext.startActivity(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return new HomeAnimationFactory(null) {
            @Override
            public AnimatorPlaybackController createActivityAnimationToHome() {
                return AnimatorPlaybackController.wrap(new AnimatorSet(), duration);
            }
        };
    }

    @Override
    protected void finishRecentsControllerToHome(Runnable callback) {
        // The home app was started over the app; recents is not left on top.
        mRecentsAnimationController.finish(false, callback, true);
    }

    @Override
    protected void finishRecentsControllerToZoom(Runnable callback, ZoomWindowData data) {
        mRecentsAnimationController.finishZoom(false, callback, true, data);
    }
}
