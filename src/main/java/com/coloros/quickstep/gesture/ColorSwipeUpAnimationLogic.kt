package com.coloros.quickstep.gesture

import android.content.Context
import com.android.quickstep.GestureState
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.TransformParams

/**
 * The abstract base of the swipe up logic.
 */
abstract class ColorSwipeUpAnimationLogic(
    context: Context, deviceState: RecentsAnimationDeviceState,
    gestureState: GestureState, transformParams: TransformParams
) :
    SwipeUpAnimationLogic(context, deviceState, gestureState, transformParams)
