/*
 * Bridges an animation's lifecycle to a ColorBaseSwipeUpHandler and the home
 * AnimatorPlaybackController. On start it forwards the start to the home controller and drops the
 * live tile overlay. Only on success does it end the home animation and report swipe-up-to-home
 * completion.
 */
package com.coloros.quickstep.gesture

import android.animation.Animator
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.views.RecentsView

internal class AnimateToFloatOrMiniWindowListener<T : StatefulActivity<out BaseState<*>?>, Q : RecentsView<out StatefulActivity<*>?>>
    (private val handler: ColorBaseSwipeUpHandler<T, Q>,
     private val homeAnim: AnimatorPlaybackController) : AnimationSuccessListener() {

    override fun onAnimationSuccess(animator: Animator) {
        handler.mRecentsView?.alpha = 1.0f
        homeAnim.animationPlayer.end()
        if (handler.mRecentsView != null) {
            // Posting defers the task visual reset until after this callback returns.
            handler.mRecentsView.post { handler.mRecentsView.resetTaskVisuals() }
        }
        handler.maybeUpdateRecentsAttachedState(false)
        handler.mActivityInterface.onSwipeUpToHomeComplete(handler.mDeviceState)
    }

    override fun onAnimationStart(animation: Animator?) {
        homeAnim.dispatchOnStart()
        if (handler.mActivity != null) {
            handler.removeLiveTileOverlay()
        }
        handler.onWindowAnimationStart()
    }

}
