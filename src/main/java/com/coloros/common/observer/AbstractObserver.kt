/*
 * Base class that binds a content URI to a ContentObserver and relays every change to
 * IObserverListener callbacks. A subclass supplies getKey, and either getUri(context) or a
 * key-to-URI Function such as toSystemUri. The private register resolves the URI and lazily builds
 * one ContentObserver on the handler from getHandler, or on the main looper if that returns null.
 * It then hands the observer to MultiUserContentHelper, either plainly or for user switching.
 * mHasRegister makes repeated registration a no-op until unregister clears it.
 */
package com.coloros.common.observer

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.UserHandle

import com.coloros.common.multiuser.MultiUserContentHelper
import com.coloros.common.util.CommonLog

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Function

abstract class AbstractObserver {
    internal val TAG = javaClass.simpleName

    private val mListeners: CopyOnWriteArrayList<IObserverListener> = CopyOnWriteArrayList()

    private var mHasRegister = false
    private var mWeakCtx: WeakReference<Context>? = null
    private var mUri: Uri? = null
    private var mKey: String? = null
    private var mObserver: ContentObserver? = null

    // 注册监听
    open fun register(context: Context, notifyForDescendants: Boolean) {
        register(context, UserHandle.USER_CURRENT, false, notifyForDescendants)
    }
    // 注册监听【通过userId】
    open fun register(context: Context, userId: Int, notifyForDescendants: Boolean) {
        register(context, userId, false, notifyForDescendants)
    }

    // 解注册且同步数据
    open fun registerWithOnChange(context: Context, notifyForDescendants: Boolean) {
        // Unregistering first keeps the following register from being skipped by the mHasRegister
        // guard. The onChange(false) in between pushes the current value to listeners before
        // observing resumes.
        unregister(context)
        onChange(false)
        register(context, notifyForDescendants)
    }
    // 解注册且同步数据【通过userId】
    open fun registerWithOnChange(context: Context, userId: Int, notifyForDescendants: Boolean) {
        unregister(context)
        onChange(false)
        register(context, userId, notifyForDescendants)
    }

    // 切换用户监听【通过监听】
    open fun registerForUserSwitch(context: Context, notifyForDescendants: Boolean) {
        register(context, UserHandle.USER_CURRENT, true, notifyForDescendants)
    }

    // 切换用户监听【通过userId+监听】
    open fun registerForUserSwitch(context: Context, userId: Int, notifyForDescendants: Boolean) {
        register(context, userId, true, notifyForDescendants)
    }

    private fun register(
        context: Context, userId: Int,
        forSwitch: Boolean, notifyForDescendants: Boolean
    ) {
        CommonLog.normal(TAG, "register", " userId = $userId")
        // A second call returns without changing the context, user id or switch mode; call
        // unregister first to change any of them.
        if (mHasRegister) {
            return
        }
        mWeakCtx = WeakReference(context)
        mKey = getKey()
        mUri = getUri(context)
        if (mUri == null) {
            // A URI from getUri(context) wins. Only when it returns null is the key passed through
            // the Function, and a null Function aborts registration. For example, toSecureUri
            // turns the key into a URI through MultiUserContentHelper.getSecureUri.
            mUri = getUri()?.apply(mKey!!) ?: return
        }
        if (mUri == null) {
            return
        }
        val handle = getHandler() ?: Handler(Looper.getMainLooper())
        // Created once and kept after unregister, so later registrations reuse this observer; the
        // handler is therefore only read on the first successful registration.
        if (mObserver == null) {
            mObserver = object : ContentObserver(handle) {
                override fun onChange(selfChange: Boolean) {
                    super.onChange(selfChange)
                    CommonLog.normal(TAG, "onChange", "selfChange = $selfChange")
                    this@AbstractObserver.onChange(selfChange)
                }
            }
        }
        if (forSwitch) {
            MultiUserContentHelper.registerForUserSwitch(
                context, mUri!!, notifyForDescendants, mObserver!!, userId)
        } else {
            MultiUserContentHelper.register(
                context, mUri!!, notifyForDescendants, mObserver!!, userId)
        }
        // Set only after a URI was resolved and the helper was called. The early returns above
        // leave the observer unregistered and onRegister not called.
        mHasRegister = true
        onRegister(context)
    }

    open fun unregister(context: Context) {
        CommonLog.normal(TAG, "unregister")
        // Does nothing if register never completed.
        if (!mHasRegister || mObserver == null) {
            return
        }
        MultiUserContentHelper.unregister(context, mObserver!!)
        mHasRegister = false
    }

    open fun addListener(listener: IObserverListener) {
        mListeners.add(listener)
    }

    open fun removeListener(listener: IObserverListener) {
        mListeners.remove(listener)
    }

    /**
     * Null before any register, or once the context from the last register has been collected.
     */
    protected open val context: Context?
        get() = mWeakCtx?.get()

    protected open fun onRegister(context: Context) {
        CommonLog.normal(TAG, "onRegister")
    }

    /**
     * An override that does not call super stops listener notification, since this is the only
     * place listeners are told of changes.
     */
    protected open fun onChange(selfChange: Boolean) {
        mListeners.forEach { it.onChange(selfChange) }
    }

    protected open fun getHandler(): Handler? = null

    protected abstract fun getKey(): String

    // Don't use default impl, use can override this method or getUri().
    protected open fun getUri(context: Context): Uri? = null

    protected open fun getUri(): Function<String, Uri>? = null

    companion object {

        @JvmStatic
        fun unregister(context: Context, vararg observers: AbstractObserver?) {
            // Null entries are skipped, so callers can pass observers that were never created.
            observers.forEach {
                if (it != null)
                    it.unregister(context)
            }
        }

        @JvmStatic
        fun toSystemUri(): Function<String, Uri> = Function { key -> MultiUserContentHelper.getSystemUri(key) }

        @JvmStatic
        fun toSecureUri(): Function<String, Uri> = Function { key -> MultiUserContentHelper.getSecureUri(key) }

        @JvmStatic
        fun toGlobalUri(): Function<String, Uri> = Function { key -> MultiUserContentHelper.getGlobalUri(key) }
    }
}
