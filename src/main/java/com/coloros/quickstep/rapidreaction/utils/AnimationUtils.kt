/*
 * Shared motion settings for the rapid-reaction animations. Cubic interpolators sit in one nested
 * object, and durations, delays and scale factors sit in another, so callers reference them as
 * constants.
 */
package com.coloros.quickstep.rapidreaction.utils

import android.view.animation.PathInterpolator

class AnimationUtils {

    object Interpolator {
        /**
         * PathInterpolator takes the control points (x1, y1, x2, y2) of a cubic curve from (0,0)
         * to (1,1). A y above 1, such as 1.09 in BUTTON_ENTER_INTERPOLATOR_2, overshoots before
         * settling.
         */
        val OVERLAP_WITH_BUTTON_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1f)
        val BUTTON_ENTER_INTERPOLATOR_1 = PathInterpolator(0.3f, 0f, 0.51f, 0.98f)
        val BUTTON_ENTER_INTERPOLATOR_2 = PathInterpolator(0.3f, 0f, 0.3f, 1.09f)
        val GESTURE_TO_PREVIEW_WINDOW_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1f)
        val TITLE_ENTER_INTERPOLATOR = PathInterpolator(0.33f, 0f, 0.67f, 1f)
    }

    object AnimationValue {
        /**
         * NORMAL_ANIM_DURATION is used as ValueAnimator.duration, so it is in milliseconds.
         */
        const val NORMAL_ANIM_DURATION = 420L
        const val TRIGGER_VIEW_TOUCH_AREA_SCALE = 1.66F
        const val TRIGGER_VIEW_MAX_SCALE = 1.4F
        const val ALPHA_TO_TITLE_START_DELAY = 83L
        const val ALPHA_TO_TITLE_DURATION = 167L
        const val ALPHA_TO_SMALL_WINDOW_DURATION = 250L
    }
}
