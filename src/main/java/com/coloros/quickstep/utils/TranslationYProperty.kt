/*
 * Maps gesture progress onto a Y translation and writes it into an AnimatedFloat. While not going
 * to recents, it interpolates and remembers the last progress and value. Once goingToRecents is
 * set, it extrapolates in a straight line from that point, so the value reaches 0 at progress 1.
 */
package com.coloros.quickstep.utils

import android.util.FloatProperty

import com.android.launcher3.anim.Interpolators
import com.android.quickstep.AnimatedFloat

class TranslationYProperty<T : AnimatedFloat>(name: String) : FloatProperty<T>(name) {

    var draggingHeight = 0
        set(value) {
            field = value
            // Integer division, for example 350 gives 50.
            baseTranslationY = value / 7
        }
    var goingToRecents = false
    var maxProgress = 1.7f

    private val lastProgressAndValue = floatArrayOf(0f, 0f)

    private var baseTranslationY = 0

    override fun get(obj: T): Float {
        return obj.value
    }

    override fun setValue(obj: T, progress: Float) {
        var value: Float
        if (goingToRecents) {
            // The line passes through the remembered (progress, value) point and through (1, 0).
            value = lastProgressAndValue[1] / (lastProgressAndValue[0] - 1f) * (progress - 1f)
        } else {
            value = Interpolators.GESTURE_WINDOW_TRANSLATE_INTERPOLATOR.getInterpolation(progress/maxProgress) * maxProgress * -baseTranslationY
            lastProgressAndValue[0] = progress
            lastProgressAndValue[1] = value
        }

        obj.updateValue(value)
    }

    /**
     * Call this between gestures so the next one interpolates again from a zeroed point.
     */
    fun reset() {
        goingToRecents = false
        lastProgressAndValue[0] = 0f
        lastProgressAndValue[1] = 0f
    }
}
