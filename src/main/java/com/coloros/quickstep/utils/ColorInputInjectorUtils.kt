/*
 * Forwards injected touch and key events to the SystemUiProxy instance, logging each request
 * first.
 */
package com.coloros.quickstep.utils

import android.view.MotionEvent

import com.android.quickstep.SystemUiProxy

object ColorInputInjectorUtils {

    private const val TAG = "ColorInputInjectorUtils"

    @JvmStatic
    fun notifyInjectAllEvent(downEv: MotionEvent?, upEv: MotionEvent?, moveEvs: List<MotionEvent>?) {
        LogUtils.d(TAG, "notifyInjectAllEvent: down = $downEv, up = $upEv")
        // The instance is fetched with a null context, and the events, nulls included, are passed
        // on unchanged.
        SystemUiProxy.INSTANCE[null].notifyInjectAllEvent(downEv, upEv, moveEvs)
    }

    @JvmStatic
    fun notifyInjectEvent(downEv: MotionEvent?, upEv: MotionEvent?) {
        LogUtils.d(TAG, "notifyInjectEvent: down = $downEv, up = $upEv")
        SystemUiProxy.INSTANCE[null].notifyInjectEvent(downEv, upEv)
    }

    @JvmStatic
    fun notifyInjectKeyEvent(keycode: Int) {
        LogUtils.d(TAG, "notifyInjectKeyEvent keycode = $keycode")
        // Only the key code crosses here; no MotionEvent is built.
        SystemUiProxy.INSTANCE[null].notifyKeyEvent(keycode)
    }
}
