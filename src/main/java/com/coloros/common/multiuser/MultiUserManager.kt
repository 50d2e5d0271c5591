/*
 * Process-wide singleton that fans user lifecycle events out to registered IMultiUserListener
 * instances. MultiUserReceiver calls the dispatch methods from its broadcast handler. For that
 * reason init must run first: it registers that receiver for all users and hooks
 * MultiUserContentHelper into the listener chain. The listener list is copy-on-write, so listeners
 * added or removed during a dispatch do not disturb the iteration already in progress.
 */
package com.coloros.common.multiuser

import android.content.Context
import android.os.UserHandle

import com.coloros.common.performance.PerformanceManager

import java.util.concurrent.CopyOnWriteArrayList

class MultiUserManager private constructor() {
    private val mListeners: CopyOnWriteArrayList<IMultiUserListener> = CopyOnWriteArrayList()


    fun init(context: Context) {
        MultiUserReceiver.getInstance().register(
            context, UserHandle.ALL, null)
        MultiUserContentHelper.registerMultiUserListener()
    }

    fun addListener(listener: IMultiUserListener) {
        mListeners.add(listener)
    }

    fun removeListener(listener: IMultiUserListener) {
        mListeners.remove(listener)
    }

    fun dispatchAdded() {
        for (listener in mListeners) listener.onAdded()
    }

    /**
     * Wraps every listener's switch callback in one performance record named UserSwitch, so the
     * measured span is the total time of all listeners.
     */
    fun dispatchSwitched(currentUserId:Int) {
        PerformanceManager.getInstance().onRecordBegin("UserSwitch");
        mListeners.forEach { it.onSwitched(currentUserId) }
        PerformanceManager.getInstance().onRecordEnd("UserSwitch");
    }

    fun dispatchUnlocked() {
        for (listener in mListeners) listener.onUnlocked()
    }

    fun dispatchPresent() {
        for (listener in mListeners) listener.onPresent()
    }
    fun getCurrentUserId() : Int = MultiUserReceiver.getInstance().getCurrentUserId()

    companion object {

        @Volatile
        private var sInstance: MultiUserManager? = null

        @JvmStatic
        fun getInstance(): MultiUserManager {
            // Double-checked locking: because sInstance is volatile, a thread that reads it as
            // non-null also sees a fully constructed manager.
            if (sInstance == null) {
                synchronized(MultiUserManager::class.java) {
                    if (sInstance == null) {
                        sInstance =
                            MultiUserManager()
                    }
                }
            }
            return sInstance!!
        }
    }
}
