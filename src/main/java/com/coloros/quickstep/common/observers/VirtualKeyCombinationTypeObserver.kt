/*
 * Caches the secure setting settings_navigation_bar_combination, read through
 * NavigationSettingsValueProxy.getVirtualKeyCombinationType. The same call provides the value for
 * initState and for onChange. onChange updates mState before calling super.onChange.
 */
package com.coloros.quickstep.common.observers

import android.content.Context
import android.net.Uri

import com.coloros.common.observer.AbstractObserver
import com.coloros.quickstep.common.settingsvalue.NavigationSettingsValueProxy

/**
 * 虚拟按键组合类型Observer
 */
class VirtualKeyCombinationTypeObserver : ColorAbstractObserver() {
    override fun getKey(): String {
        return "settings_navigation_bar_combination"
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toSecureUri().apply(getKey())
    }

    override fun onChange(selfChange: Boolean) {
        // The early return keeps mState unchanged and skips the super call.
        if (context == null) {
            return
        }
        mState = NavigationSettingsValueProxy.getVirtualKeyCombinationType(context!!)
        super.onChange(selfChange)
    }

    override fun initState(context: Context): Int {
        return NavigationSettingsValueProxy.getVirtualKeyCombinationType(context)
    }
}
