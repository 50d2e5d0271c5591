/*
 * Caches the system auto-rotate setting in one shared instance and keeps the cache current through
 * a content observer on that setting. initialize stores the context and registers the observer,
 * which also reads the current value, and release unregisters it. isAutoRotateOn returns the
 * cached value, which stays false until initialize is first called.
 */
package com.coloros.quickstep.gesture.helper

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import com.coloros.quickstep.utils.LogUtils
import com.coloros.quickstep.utils.SingletonHolder

class SystemAutoRotateHelper {

    companion object INSTANCE : SingletonHolder<SystemAutoRotateHelper>(::SystemAutoRotateHelper) {
        private const val TAG = "SystemAutoRotateHelper"
    }

    private var autoRotateOn = false

    private var context: Context? = null
    private var registered = false

    /**
     * Handler() binds to the looper of the thread that creates the instance, so change callbacks
     * arrive on that thread.
     */
    private val systemAutoRotateObserver: ContentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            updateAutoRotateSetting()
        }
    }

    private fun updateAutoRotateSetting() {
        LogUtils.d(TAG, "updateAutoRotateSetting()")
        context?.let {
            // A setting that is missing reads as 1, so the cache treats it as auto-rotate on.
            autoRotateOn = Settings.System.getInt(it.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1) == 1
        }
    }

    private fun register() {
        LogUtils.d(TAG, "register: registered = $registered")
        if (registered) {
            return
        }
        // The flag is set before the context check, so calling this with no context still marks
        // the observer as registered.
        registered = true
        context?.let {
            it.contentResolver.registerContentObserver(Settings.System.getUriFor(
                    Settings.System.ACCELEROMETER_ROTATION), false, systemAutoRotateObserver)
            updateAutoRotateSetting()
        }
    }

    private fun unregister() {
        LogUtils.d(TAG, "unregister: registered = $registered")
        if (!registered) {
            return
        }
        registered = false
        context?.let {
            it.contentResolver.unregisterContentObserver(systemAutoRotateObserver)
        }
    }

    /**
     * Calling again replaces the stored context, but register returns early while already
     * registered; release must come first to register again.
     */
    fun initialize(context: Context) {
        LogUtils.d(TAG, "initialize()")
        this.context = context
        register()
    }

    fun release() {
        unregister()
    }

    fun isAutoRotateOn(): Boolean {
        return autoRotateOn
    }
}
