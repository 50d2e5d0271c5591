/*
 * Mirrors the global setting children_mode_on into mState and keeps the CHILD_MODE flag of
 * SpecialSceneHelper in step with it. Both initState and onChange go through onStateChange, which
 * reads the value through CommonSettingsValueProxy, adds the flag when the value equals 1, removes
 * it otherwise if it is present, and returns the raw value.
 */
package com.coloros.quickstep.common.observers

import android.content.Context
import android.net.Uri

import com.coloros.common.observer.AbstractObserver
import com.coloros.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.coloros.quickstep.gesture.helper.SpecialSceneHelper
import com.coloros.quickstep.utils.LogUtils

/**
 * 儿童模式Observer
 */
class ChildrenModeObserver : ColorAbstractObserver() {

    override fun getKey(): String {
        return "children_mode_on"
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toGlobalUri().apply(getKey())
    }

    override fun initState(context: Context): Int {
        return onStateChange(context)
    }

    override fun onChange(selfChange: Boolean) {
        // Without an attached context nothing is read, so mState and the flag keep their previous
        // values.
        if (context == null) {
            return
        }
        mState = onStateChange(context!!)
    }

    private fun onStateChange(context: Context): Int {
        val state = CommonSettingsValueProxy.getChildModeState(context)
        if (isInChildMode(state)) {
            LogUtils.d(LOG_TAG, "changeState -> add flag ChildrenModeObserver")
            SpecialSceneHelper.get().addFlag(SpecialSceneHelper.SpecialScene.CHILD_MODE)
        } else if (SpecialSceneHelper.get().hasFlag(SpecialSceneHelper.SpecialScene.CHILD_MODE)) {
            LogUtils.d(LOG_TAG, "changeState -> remove flag ChildrenModeObserver")
            SpecialSceneHelper.get().removeFlag(SpecialSceneHelper.SpecialScene.CHILD_MODE)
        }
        return state
    }

    fun isInChildMode(state: Int): Boolean {
        return state == 1
    }
}
