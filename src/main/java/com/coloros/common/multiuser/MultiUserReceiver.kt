/*
 * Broadcast receiver singleton that listens for the user added, switched, unlocked and present
 * actions and forwards each to the matching MultiUserManager dispatch. It also tracks the current
 * user id. afterRegister seeds the id from MultiUserContentHelper, and each switch broadcast
 * overwrites it with the id carried in the intent. getCurrentUserId returns that id. Handling runs
 * through an IReceiverListener that the init block adds to the base receiver's listener list.
 */
package com.coloros.common.multiuser

import android.content.Context
import android.content.Intent
import android.os.UserHandle
import android.text.TextUtils

import com.coloros.common.receiver.AbstractReceiver
import com.coloros.common.receiver.IReceiverListener
import com.coloros.common.util.CommonLog

class MultiUserReceiver : AbstractReceiver() {
    override fun getActions(): Array<String> {
        return arrayOf(
            Intent.ACTION_USER_ADDED, Intent.ACTION_USER_SWITCHED,
            Intent.ACTION_USER_UNLOCKED, Intent.ACTION_USER_PRESENT)
    }

    /**
     * Both arguments are forced with !!, so a delivery with a null context or intent throws here
     * before handleReceive runs.
     */
    private val mMultiUserReceiverListener: IReceiverListener = IReceiverListener{ context: Context?, intent: Intent? ->
        handleReceive(context!!, intent!!)
    }

    private var mCurrentUserId = 0

    override fun afterRegister(context: Context) {
        super.afterRegister(context)
        // Seeds the id at registration time, so getCurrentUserId has a value before any switch
        // broadcast arrives.
        mCurrentUserId = MultiUserContentHelper.getCurrentUserId(context)
    }

    private fun handleReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (TextUtils.isEmpty(action)) {
            return
        }
        CommonLog.normal(TAG, "handleReceive", "action = $action")
        when (action) {
            Intent.ACTION_USER_ADDED -> MultiUserManager.getInstance().dispatchAdded()
            Intent.ACTION_USER_SWITCHED -> {
                // A switch intent without EXTRA_USER_HANDLE yields UserHandle.USER_SYSTEM as the
                // new current user.
                mCurrentUserId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, UserHandle.USER_SYSTEM)
                CommonLog.normal(TAG, "handleReceive", "currentUserId = $mCurrentUserId")
                MultiUserManager.getInstance().dispatchSwitched(mCurrentUserId)
            }
            Intent.ACTION_USER_UNLOCKED -> MultiUserManager.getInstance().dispatchUnlocked()
            Intent.ACTION_USER_PRESENT -> MultiUserManager.getInstance().dispatchPresent()
        }
    }
    fun getCurrentUserId() : Int = mCurrentUserId

    /**
     * Kotlin runs initializers in declaration order, and the listener property is declared above,
     * so it is already set when addListener runs here.
     */
    init {
        addListener(mMultiUserReceiverListener)
    }


    companion object {
        private const val TAG = "MultiUserReceiver"
        @Volatile
        private var sInstance: MultiUserReceiver? = null

        @JvmStatic
        fun getInstance(): MultiUserReceiver {
            if (sInstance == null) {
                synchronized(
                    MultiUserReceiver::class.java
                ) {
                    if (sInstance == null) {
                        sInstance =
                            MultiUserReceiver()
                    }
                }
            }
            return sInstance!!
        }
    }
}
