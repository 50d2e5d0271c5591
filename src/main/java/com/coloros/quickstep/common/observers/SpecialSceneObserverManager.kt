/*
 * Registers and unregisters the children mode, super power save and focus mode observers as one
 * group, in list order. mRegistered turns repeated calls of either method into no-ops until the
 * opposite call is made.
 */
package com.coloros.quickstep.common.observers

import android.content.Context

import com.coloros.quickstep.utils.LogUtils
import com.coloros.quickstep.utils.SingletonHolder

/**
 * 特殊场景Observer管理器
 */
class SpecialSceneObserverManager private constructor() {

    /**
     * Marked volatile so that a change made on one thread is visible to reads on other threads.
     */
    @Volatile
    private var mRegistered: Boolean = false
    private val mObservers = arrayListOf<ColorAbstractObserver>(
        ChildrenModeObserver(),
        SuperPowerSaveModeObserver(),
        FocusModeObserver()
    )

    /**
     * 注册所有Observer
     */
    fun registerObserver(context: Context) {
        LogUtils.d(TAG, "registerObserver: mRegistered = $mRegistered")
        if (mRegistered) {
            return
        }
        mRegistered = true
        mObservers.forEach {
            it.register(context, false)
        }
    }

    /**
     * 取消注册所有Observer
     */
    fun unregisterObserver(context: Context) {
        LogUtils.d(TAG, "unregisterObserver: mRegistered = $mRegistered")
        if (!mRegistered) {
            return
        }
        mRegistered = false
        mObservers.forEach {
            it.unregister(context)
        }
    }

    /**
     * SingletonHolder receives a factory that calls the private constructor, so callers reach the
     * manager through this companion.
     */
    companion object INSTANCE : SingletonHolder<SpecialSceneObserverManager>({ SpecialSceneObserverManager() }) {
        private const val TAG = "SpecialSceneObserverManager"
    }
}
