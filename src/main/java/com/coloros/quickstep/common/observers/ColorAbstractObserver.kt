/*
 * Base class for settings observers that cache one Int setting in mState. mState starts at -1 and
 * is exposed read-only through state. On register, the class re-reads the value through the
 * subclass's initState. If an earlier known value differs from the new one, it replays
 * onChange(false) so the change is not lost.
 */
package com.coloros.quickstep.common.observers

import android.content.Context

import com.coloros.common.observer.AbstractObserver
import com.coloros.quickstep.utils.LogUtils

/**
 * observer抽象类
 */
abstract class ColorAbstractObserver : AbstractObserver() {
    protected val LOG_TAG = javaClass.simpleName
    protected var mState = DEFAULT_VALUE

    val state : Int
        get() {
            return mState
        }

    companion object{
        private const val DEFAULT_VALUE = -1
    }

    override fun onRegister(context: Context) {
        super.onRegister(context)
        val oldState = mState
        initStateIfNeed(context)
        // Example: on the first register, oldState is -1, so nothing is replayed. On a later
        // register where the value went from 0 to 1, onChange(false) runs.
        if (oldState != DEFAULT_VALUE && mState != oldState) {
            LogUtils.d(LOG_TAG, "onRegister: oldState is not equals to newState and oldState is not default value, so notify value change")
            onChange(false)
        }
    }

    abstract fun initState(context: Context) : Int

    /**
     * This method overwrites mState with the result of initState every time it is called.
     */
    fun initStateIfNeed(context: Context) {
        mState = initState(context)
        LogUtils.d(LOG_TAG, "initStateIfNeed mState = $mState")
    }
}
