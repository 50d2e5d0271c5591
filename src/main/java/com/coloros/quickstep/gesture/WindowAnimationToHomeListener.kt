/*
 * Ties the window-to-home animation's lifecycle to the handler and the home
 * AnimatorPlaybackController. On start it reports window animation starting for the running task's
 * package, forwards the start to the home controller and drops the live tile overlay. On cancel or
 * success it reports the animation finished for that package. Only success ends the home
 * animation, resets task visuals and signals swipe-up-to-home completion.
 */
package com.coloros.quickstep.gesture

import android.animation.Animator
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.views.RecentsView
import com.oppo.launcher.util.LauncherUtil

/**
 * Animation listener that notifies the window animation state around the window animation to homescreen.
 */
internal class WindowAnimationToHomeListener<T : StatefulActivity<out BaseState<*>?>, Q : RecentsView<out StatefulActivity<*>?>>
    (private val handler: ColorBaseSwipeUpHandler<T, Q>,
     private val homeAnim: AnimatorPlaybackController) : AnimationSuccessListener() {

    /**
     * The true flag sent here is paired with the false flag in onAnimationSuccess or
     * onAnimationCancel, for the same running task package.
     */
    override fun onAnimationStart(animation: Animator?) {
        LauncherUtil.notifyUiFirstWhenWindowAnimate(false,
                handler.mGestureState.getRunningTask().baseActivity.packageName, true)
        homeAnim.dispatchOnStart()
        if (handler.mActivity != null) {
            handler.removeLiveTileOverlay()
        }
    }

    override fun onAnimationCancel(animation: Animator?) {
        // Calls through so AnimationSuccessListener records the cancel, which keeps
        // onAnimationSuccess from firing for this run.
        super.onAnimationCancel(animation)
        LauncherUtil.notifyUiFirstWhenWindowAnimate(false,
                handler.mGestureState.getRunningTask().baseActivity.packageName, false)
    }

    override fun onAnimationSuccess(animator: Animator?) {
        LauncherUtil.notifyUiFirstWhenWindowAnimate(false,
                handler.mGestureState.getRunningTask().baseActivity.packageName, false)
        homeAnim.animationPlayer.end()
        if (handler.mRecentsView != null) {
            // Posted so the reset happens after this callback returns.
            handler.mRecentsView.post { handler.mRecentsView.resetTaskVisuals() }
        }
        handler.maybeUpdateRecentsAttachedState(false)
        handler.mActivityInterface.onSwipeUpToHomeComplete(handler.mDeviceState)
    }

}
