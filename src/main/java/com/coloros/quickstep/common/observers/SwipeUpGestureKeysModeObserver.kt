/*
 * Caches the secure setting settings_gesture_keys_mode, read through
 * NavigationSettingsValueProxy.getSwipeUpGestureKeysMode. The same read serves initState at
 * registration and onChange on each update. onChange assigns mState before calling super.onChange.
 */
package com.coloros.quickstep.common.observers

import android.content.Context
import android.net.Uri

import com.coloros.common.observer.AbstractObserver
import com.coloros.quickstep.common.settingsvalue.NavigationSettingsValueProxy

/**
 * 上滑手势样式类型监听
 */
class SwipeUpGestureKeysModeObserver : ColorAbstractObserver() {

    override fun getKey(): String {
        return "settings_gesture_keys_mode"
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toSecureUri().apply(getKey())
    }

    override fun onChange(selfChange: Boolean) {
        // Returning early here skips the super.onChange call as well.
        if (context == null) {
            return
        }
        mState = NavigationSettingsValueProxy.getSwipeUpGestureKeysMode(context!!)
        super.onChange(selfChange)
    }

    override fun initState(context: Context): Int {
        return NavigationSettingsValueProxy.getSwipeUpGestureKeysMode(context)
    }
}
