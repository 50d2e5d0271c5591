/*
 * Tracks the secure setting focusmode_switch and mirrors it into the FOCUS_MODE flag of
 * SpecialSceneHelper. onRegister in ColorAbstractObserver calls initState, and each settings
 * change calls onChange. Both paths run onStateChange, which logs the raw value, adds the flag for
 * 1, removes the flag otherwise when it is present, and returns the value stored in mState.
 */
package com.coloros.quickstep.common.observers

import android.content.Context
import android.net.Uri

import com.coloros.common.observer.AbstractObserver
import com.coloros.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.coloros.quickstep.gesture.helper.SpecialSceneHelper
import com.coloros.quickstep.utils.LogUtils

/**
 * 专注模式
 */
class FocusModeObserver : ColorAbstractObserver() {
    override fun getUri(context: Context): Uri {
        return AbstractObserver.toSecureUri().apply(getKey())
    }

    override fun onChange(selfChange: Boolean) {
        // With no context the setting is not read and mState keeps its last value.
        if (context == null) {
            return
        }
        mState = onStateChange(context!!)
    }

    private fun onStateChange(context: Context) : Int{
        val state = CommonSettingsValueProxy.getFocusModeState(context)
        LogUtils.d(LOG_TAG, "onStateChange: state = $state")
        if (inFocusMode(state)) {
            SpecialSceneHelper.get().addFlag(SpecialSceneHelper.SpecialScene.FOCUS_MODE)
        } else {
            if (SpecialSceneHelper.get()
                    .hasFlag(SpecialSceneHelper.SpecialScene.FOCUS_MODE)
            ) {
                SpecialSceneHelper.get()
                    .removeFlag(SpecialSceneHelper.SpecialScene.FOCUS_MODE)
            }
        }

        return state
    }

    override fun initState(context: Context): Int {
        return onStateChange(context)
    }

    /**
     * Only the value 1 counts as on; 0, -1 and any other value count as off.
     */
    private fun inFocusMode(state: Int): Boolean {
        return state == 1
    }

    override fun getKey(): String {
        return "focusmode_switch"
    }
}
