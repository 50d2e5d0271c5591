/*
 * Caches the secure setting hide_navigationbar_enable as read by
 * NavigationSettingsValueProxy.getNavState. initState replaces an unset value of -1 with a default
 * that depends on AppFeatureUtils.isDefaultNavVirtualKey. onChange stores the value exactly as
 * read and then calls super.onChange.
 */
package com.coloros.quickstep.common.observers

import android.content.Context
import android.net.Uri

import com.coloros.common.observer.AbstractObserver
import com.coloros.quickstep.common.settingsvalue.NavigationSettingsValueProxy
import com.coloros.quickstep.utils.LogUtils
import com.oppo.launcher.util.AppFeatureUtils

/**
 * 隐藏虚拟按键状态监听
 */
class NavStateObserver : ColorAbstractObserver() {

    override fun getKey(): String {
        return "hide_navigationbar_enable"
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toSecureUri().apply(getKey())
    }

    override fun onChange(selfChange: Boolean) {
        if (context == null) {
            return
        }
        // This path does not apply the -1 fallback that initState uses.
        mState = NavigationSettingsValueProxy.getNavState(context!!)
        super.onChange(selfChange)
        LogUtils.d(TAG, " onChange mState = $mState")
    }

    override fun initState(context: Context): Int {
        var state = NavigationSettingsValueProxy.getNavState(context)
        // Example: a read of -1 becomes 0 when isDefaultNavVirtualKey is true and 3 when it is
        // false. Any other value is returned unchanged.
        if (state == -1) {
            LogUtils.d(TAG, " initState: the state is invalid, so initialize it to the default")
            state = if (AppFeatureUtils.isDefaultNavVirtualKey) {
                0
            } else {
                3
            }
        }
        return state
    }

    companion object {
        private const val TAG = "NavStateObserver"
    }
}
