/*
 * Caches the secure setting gesture_mistouch_prevention_enable, read through
 * NavigationSettingsValueProxy. initState returns the value at registration. onChange stores the
 * fresh value in mState and then calls super.onChange, so the new value is in place before the
 * base handling runs.
 */
package com.coloros.quickstep.common.observers

import android.content.Context
import android.net.Uri

import com.coloros.common.observer.AbstractObserver
import com.coloros.quickstep.common.settingsvalue.NavigationSettingsValueProxy

/**
 * 上滑防误触使能开关状态监听
 */
class SwipeUpGestureMistouchPreventionObserver : ColorAbstractObserver() {

    override fun getKey(): String {
        return "gesture_mistouch_prevention_enable"
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toSecureUri().apply(getKey())
    }

    override fun onChange(selfChange: Boolean) {
        // With no attached context the change is ignored entirely.
        if (context == null) {
            return
        }
        mState = NavigationSettingsValueProxy.getSwipeUpGestureMistouchPreventionEnable(context!!)
        super.onChange(selfChange)
    }

    override fun initState(context: Context): Int {
        return NavigationSettingsValueProxy.getSwipeUpGestureMistouchPreventionEnable(context)
    }
}
