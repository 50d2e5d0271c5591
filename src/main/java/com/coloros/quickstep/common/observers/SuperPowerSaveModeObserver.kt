/*
 * Tracks the system setting super_powersave_mode_state and mirrors it into the
 * SUPER_POWERSAVE_MODE flag of SpecialSceneHelper. Both initState and onChange run onStateChange.
 * When the mode is on, initState also asks the window manager service, on a background thread, to
 * set recents visibility to false. The setting is read only for UserHandle.USER_OWNER, and every
 * other user gets 0.
 */
package com.coloros.quickstep.common.observers

import android.content.Context
import android.net.Uri
import android.os.RemoteException
import android.os.UserHandle
import android.view.IWindowManager
import android.view.WindowManagerGlobal

import com.android.systemui.shared.system.BackgroundExecutor
import com.coloros.common.observer.AbstractObserver
import com.coloros.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.coloros.quickstep.gesture.helper.SpecialSceneHelper
import com.coloros.quickstep.utils.LogUtils

/**
 * 超级省电模式Observer
 */
class SuperPowerSaveModeObserver : ColorAbstractObserver() {

    /**
     * Window manager binder, fetched lazily on the background thread the first time a reset is
     * needed and reused after that.
     */
    private var mIwm: IWindowManager? = null

    override fun getKey(): String {
        return "super_powersave_mode_state"
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toSystemUri().apply(getKey())
    }

    /**
     * The recents reset is triggered only from here, so it happens at registration and not on
     * later setting changes.
     */
    override fun initState(context: Context): Int {
        val state = onStateChange(context)
        resetRecentsVisibilityIfNeeded(state)
        return state
    }

    override fun onChange(selfChange: Boolean) {
        if (context == null) {
            return
        }
        mState = onStateChange(context!!)
    }

    private fun onStateChange(context: Context): Int {
        // For any user other than the owner, the method returns 0 before reading the setting and
        // leaves the flag untouched. Example: a secondary user with the mode on still gets 0, and
        // no reset is scheduled.
        val uid = UserHandle.myUserId()
        if (uid != UserHandle.USER_OWNER) {
            return 0
        }
        val state = CommonSettingsValueProxy.getSuperPowerSaveModeState(context)
        if (inSuperPowerSaveMode(state)) {
            LogUtils.d(LOG_TAG, "changeState -> add flag SUPER_POWERSAVE_MODE")
            SpecialSceneHelper.get().addFlag(SpecialSceneHelper.SpecialScene.SUPER_POWERSAVE_MODE)
        } else {
            if (SpecialSceneHelper.get()
                    .hasFlag(SpecialSceneHelper.SpecialScene.SUPER_POWERSAVE_MODE)
            ) {
                LogUtils.d(LOG_TAG, "changeState -> remove flag SUPER_POWERSAVE_MODE")
                SpecialSceneHelper.get()
                    .removeFlag(SpecialSceneHelper.SpecialScene.SUPER_POWERSAVE_MODE)
            }
        }
        return state
    }

    private fun resetRecentsVisibilityIfNeeded(state: Int) {
        if (inSuperPowerSaveMode(state)) {
            // The binder call runs off the calling thread. A RemoteException from it is only
            // logged, and recents visibility stays as it was.
            BackgroundExecutor.get().submit(Runnable {
                try {
                    if (mIwm == null) mIwm = WindowManagerGlobal.getWindowManagerService()
                    LogUtils.d(LOG_TAG, "resetRecentsVisibility on superPowerSaveMode init")
                    mIwm!!.setRecentsVisibility(false)
                } catch (e: RemoteException) {
                    LogUtils.d(LOG_TAG, "setRecentsVisibility false error")
                }
            })
        }
    }

    private fun inSuperPowerSaveMode(state: Int): Boolean {
        return state == 1
    }
}
