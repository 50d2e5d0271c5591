/*
 * Base for broadcast receivers that build their intent filter from the subclass's actions,
 * register once and pass each broadcast on to listeners. All three public register overloads lead
 * into one private register. It chooses per-user registration, registration with a handler and
 * permission, or plain registration. mHasRegister makes repeat calls do nothing until unregister
 * clears it. Subclasses can edit the filter in beforeRegister, act in afterRegister and override
 * onReceive. The companion unregisters several instances at once and skips nulls.
 */
package com.coloros.common.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.UserHandle
import com.coloros.common.util.CommonLog
import java.util.concurrent.CopyOnWriteArrayList

abstract class AbstractReceiver {

    private var mHasRegister = false
    private val TAG = this.javaClass.simpleName

    /**
     * One receiver object, so unregister removes exactly what register added; it hands each
     * broadcast to the outer onReceive.
     */
    val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            CommonLog.normal(TAG, "onReceive")
            this@AbstractReceiver.onReceive(context, intent)
        }
    }

    /**
     * A copy-on-write list lets listeners add or remove themselves while a broadcast is being
     * handed out.
     */
    private val mListeners = CopyOnWriteArrayList<IReceiverListener>()

    protected abstract fun getActions(): Array<String>

    open protected  fun beforeRegister(filter: IntentFilter) {}

    open protected fun afterRegister(context: Context) {}

    open protected fun onReceive(context: Context, intent: Intent) {
        mListeners.forEach { it.onReceive(context, intent) }
    }

    open fun register(context: Context) {
        register(context,
                UserHandle.CURRENT,
                null,
                false,
                false)
    }

    open fun register(context: Context, handler: Handler?) {
        register(context,
                UserHandle.CURRENT,
                handler,
                false,
                true)
    }

    open fun register(context: Context, userHandle: UserHandle, handler: Handler?) {
        register(context,
                userHandle,
                handler,
                true,
                true)
    }

    /**
     * An empty action array registers nothing and leaves mHasRegister false, so afterRegister is
     * not called. withUser is checked first, so the per-user overload always uses
     * registerReceiverAsUser.
     */
    private fun register(context: Context, userHandle: UserHandle, handler: Handler?, withUser: Boolean, withHandler: Boolean) {
        CommonLog.normal(TAG, "register")
        if (!mHasRegister) {
            val actions = getActions()
            if (actions.isNotEmpty()) {
                val filter = IntentFilter()
                actions.forEach {
                    filter.addAction(it)
                }
                beforeRegister(filter)

                if (withUser) {
                    context.registerReceiverAsUser(mReceiver, userHandle, filter, "oppo.permission.OPPO_COMPONENT_SAFE", handler,)
                } else if (withHandler) {
                    context.registerReceiver(mReceiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", handler,)
                } else {
                    context.registerReceiver(mReceiver, filter)
                }

                mHasRegister = true
                afterRegister(context)
            }
        }
    }

    open fun unregister(context: Context) {
        CommonLog.normal(TAG, "unregister")
        // The guard skips unregisterReceiver for a receiver that was never registered, which the
        // platform rejects with an exception.
        if (mHasRegister) {
            context.unregisterReceiver(mReceiver)
            mHasRegister = false
        }
    }

    open fun addListener(listener: IReceiverListener) {
        mListeners.add(listener)
    }

    open fun removeListener(listener: IReceiverListener) {
        mListeners.remove(listener)
    }

    companion object {
        @JvmStatic
        fun unregister(context: Context, vararg receivers: AbstractReceiver?) {
            receivers.forEach {
                it?.unregister(context)
            }
        }
    }
}
