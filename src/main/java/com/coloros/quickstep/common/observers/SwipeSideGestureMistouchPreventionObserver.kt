/*
 * Caches the secure setting gesture_mistouch_prevention_side_enable as returned by
 * NavigationSettingsValueProxy. initState supplies the value at registration. onChange refreshes
 * mState first and only then calls super.onChange, so mState already holds the new value by that
 * point.
 */
package com.coloros.quickstep.common.observers

import android.content.Context
import android.net.Uri

import com.coloros.common.observer.AbstractObserver
import com.coloros.quickstep.common.settingsvalue.NavigationSettingsValueProxy

/**
 * 侧滑返回防误触使能开关值监听
 */
class SwipeSideGestureMistouchPreventionObserver : ColorAbstractObserver() {

    override fun getKey(): String {
        return "gesture_mistouch_prevention_side_enable"
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toSecureUri().apply(getKey())
    }

    override fun onChange(selfChange: Boolean) {
        // When no context is attached, both the refresh and the super call are skipped.
        if (context == null) {
            return
        }
        mState = NavigationSettingsValueProxy.getSwipeSideGestureMistouchPreventionEnable(context!!)
        super.onChange(selfChange)
    }

    override fun initState(context: Context): Int {
        return NavigationSettingsValueProxy.getSwipeSideGestureMistouchPreventionEnable(context)
    }
}
