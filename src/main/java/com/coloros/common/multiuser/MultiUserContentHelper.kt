/*
 * Wraps the Android Settings provider for multi-user use: it reads and writes Secure, System and
 * Global keys, registers ContentObservers on their URIs, and keeps a list of observers to be told
 * when the foreground user changes. registerMultiUserListener adds LISTENER to MultiUserManager,
 * and its onSwitched callback runs updateSync, which walks every registered holder and calls its
 * onUserSwitch. registerForUserSwitch and unregister add and remove holders under one shared lock.
 * While a walk is running they queue their changes in two pending lists, which are merged when the
 * walk ends. The remaining methods resolve the current user id, that user's context and whether
 * that user is unlocked.
 */
package com.coloros.common.multiuser

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.RemoteException
import android.os.UserHandle
import android.os.UserHandle.USER_CURRENT
import android.os.UserManager
import android.provider.Settings

import com.coloros.common.util.CommonLog

/**
 * 辅助mSetting处理多用户ContentProvider监听的帮助类
 */
class MultiUserContentHelper {
    companion object {
        private const val TAG = "MultiUserContentHelper"

        /**
         * Guards the three holder lists and the sTraversing flag; every read or change of them in
         * this class happens inside synchronized(sLock).
         */
        private val sLock = Object()

        /**
         * True only while updateSync is iterating HOLDERS_REGISTERED. JVM monitors are reentrant,
         * so code on the same thread during that loop can still enter sLock. That code must not
         * edit the list being iterated, or forEach would throw ConcurrentModificationException, so
         * this flag sends such edits to the pending lists instead.
         */
        @Volatile
        private var sTraversing = false

        /**
         * 监听用户切换改变以及注册ContentProvider change通知
         * 需要监听用户数据的KVs
         */
        private val HOLDERS_PENDING_ADD = ArrayList<MultiUserContentHolder>()
        /**
         * Holders whose removal was requested during a traversal; they stay in HOLDERS_REGISTERED
         * until updateSync finishes the walk.
         */
        private val HOLDERS_PENDING_DELETE = ArrayList<MultiUserContentHolder>()
        /**
         * Holders currently tracked for user switches, in registration order; updateSync notifies
         * them in this order.
         */
        private val HOLDERS_REGISTERED = ArrayList<MultiUserContentHolder>()

        /**
         * 注意Local Module IMultiUserListener接口的调用时机
         */
        private val LISTENER = object : IMultiUserListener {
            // The new user id is not forwarded; updateSync runs synchronously on whichever thread
            // delivers this callback, and each holder handles the switch itself.
            override fun onSwitched(currentUserId: Int) {
                updateSync()
            }
        }

        /**
         * 注册用户切换监听，重点是注册时机，尽量早
         */
        @JvmStatic
        fun registerMultiUserListener() {
            // Until this has run, user switches never reach updateSync, so registered holders
            // receive no onUserSwitch.
            MultiUserManager.getInstance().addListener(LISTENER)
        }

        /**
         * 获取ContentProvider Uri的接口
         *
         * @param key KV key
         */
        @JvmStatic
        fun getSecureUri(key: String): Uri {
            // Builds the URI of a key in the Secure table; the System and Global variants below
            // differ only in the table used.
            return Settings.Secure.getUriFor(key)
        }

        @JvmStatic
        fun getSystemUri(key: String): Uri {
            return Settings.System.getUriFor(key)
        }

        /**
         * 获取ContentProvider Uri的接口
         *
         * @param key KV key
         */
        @JvmStatic
        fun getGlobalUri(key: String): Uri {
            return Settings.Global.getUriFor(key)
        }

        /**
         * Resolves the key to a Secure URI and registers through register; the observer is not
         * added to the user-switch list, so it stays bound to the user it was registered for.
         */
        @JvmStatic
        fun registerAsSecure(
            context: Context,
            key: String, notifyForDescendants: Boolean,
            observer: ContentObserver
        ) {
            register(context, getSecureUri(key), notifyForDescendants, observer)
        }

        @JvmStatic
        fun registerAsSystem(
            context: Context,
            key: String, notifyForDescendants: Boolean,
            observer: ContentObserver
        ) {
            register(context, getSystemUri(key), notifyForDescendants, observer)
        }

        @JvmStatic
        fun registerAsGlobal(
            context: Context,
            key: String, notifyForDescendants: Boolean,
            observer: ContentObserver
        ) {
            register(context, getGlobalUri(key), notifyForDescendants, observer)
        }

        /**
         * @see [android.content.ContentResolver.registerContentObserver]
         */
        @JvmStatic
        fun register(
            context: Context,
            uri: Uri, notifyForDescendants: Boolean,
            observer: ContentObserver
        ) {
            // Any exception from the resolver is logged and not rethrown, so the caller cannot
            // tell whether the observer was actually registered.
            try {
                context.contentResolver.registerContentObserver(uri, notifyForDescendants, observer)
            } catch (e: Exception) {
                CommonLog.error(TAG, "register", e)
            }
        }

        /**
         * @see [android.content.ContentResolver.registerContentObserver]
         */
        @JvmStatic
        fun register(
            context: Context,
            uri: Uri, notifyForDescendants: Boolean,
            observer: ContentObserver, userId: Int
        ) {
            try {
                // Registers against the given userId instead of the context's own user; errors are
                // handled the same way as in the overload above.
                context.contentResolver.registerContentObserver(
                    uri, notifyForDescendants,
                    observer, userId
                )
            } catch (e: Exception) {
                CommonLog.error(TAG, "register", e)
            }
        }

        /**
         * 接口调用前须先：注册ContentObserver并设置用户切换[registerMultiUserListener]
         */
        @JvmStatic
        fun registerForUserSwitch(
            context: Context,
            uri: Uri, notifyForDescendants: Boolean,
            observer: ContentObserver
        ) {
            CommonLog.normal(TAG, "registerForUserSwitch1")
            // Removing any earlier registration and holder for this observer first keeps one
            // holder per observer, provided every registration goes through these methods, because
            // unregister removes only the first match.
            unregister(context, observer)
            // Fires the observer once with selfChange false before registering, so it reads the
            // current value at once instead of waiting for the next change.
            observer.onChange(false)
            register(context, uri, notifyForDescendants, observer)
            // If a traversal is running, the new holder waits in the pending-add list and is not
            // notified of the switch currently being processed.
            val rr = MultiUserContentHolder(context, observer, uri, notifyForDescendants)
            synchronized(sLock) {
                if (sTraversing) {
                    HOLDERS_PENDING_ADD.add(rr)
                } else {
                    HOLDERS_REGISTERED.add(rr)
                }
            }
        }

        /**
         * 接口调用前须先：注册ContentObserver并设置用户切换[registerMultiUserListener]
         */
        @JvmStatic
        fun registerForUserSwitch(
            context: Context,
            uri: Uri, notifyForDescendants: Boolean,
            observer: ContentObserver, userId: Int
        ) {
            CommonLog.normal(TAG, "registerForUserSwitch2")
            unregister(context, observer)
            observer.onChange(false)
            register(context, uri, notifyForDescendants, observer, userId)
            val rr = MultiUserContentHolder(context, observer, uri, notifyForDescendants)
            // The explicit userId is recorded on the holder; the URI and the descendants flag come
            // from the constructor, as in the other overload.
            rr.setUserId(userId)
            synchronized(sLock) {
                if (sTraversing) {
                    HOLDERS_PENDING_ADD.add(rr)
                } else {
                    HOLDERS_REGISTERED.add(rr)
                }
            }
        }

        /**
         * @param context 上下文
         */
        @JvmStatic
        fun unregister(context: Context, observer: ContentObserver) {
            CommonLog.normal(TAG, "unregister")
            // The resolver unregistration happens outside the lock and before the list search, so
            // it takes effect even when no holder matches.
            context.contentResolver.unregisterContentObserver(observer)
            synchronized(sLock) {
                // Only the first holder whose isTarget accepts the observer is handled. The return
                // right after it ends the forEach, which is why removing from HOLDERS_REGISTERED
                // inside the loop does not trip the iterator.
                HOLDERS_REGISTERED.forEach {
                    if (it.isTarget(observer)) {
                        // During a traversal the holder is only queued for deletion and stays in
                        // the list being walked, so it can still receive onUserSwitch in the
                        // current round.
                        if (sTraversing) {
                            HOLDERS_PENDING_DELETE.add(it)
                        } else {
                            HOLDERS_REGISTERED.remove(it)
                        }
                        return
                    }
                }
            }
        }

        /**
         * 用户切换后同步通知注册过的ContentObserver
         */
        @JvmStatic
        private fun updateSync() {
            CommonLog.normal(TAG, "updateSync")
            synchronized(sLock) {
                // Set before the walk so that any re-entrant register or unregister on this thread
                // queues its change instead of editing HOLDERS_REGISTERED mid-iteration.
                sTraversing = true
                HOLDERS_REGISTERED.forEach {
                    // Runs with sLock held, so other threads calling register or unregister block
                    // until every holder has been notified.
                    it.onUserSwitch()
                }
                // Deletions are applied before additions, so removeAll only ever sees holders that
                // were registered before the walk. For example, re-registering observer A mid-walk
                // queues its old holder for deletion and a new one for addition, and the list ends
                // up holding only the new one.
                HOLDERS_REGISTERED.removeAll(HOLDERS_PENDING_DELETE)
                HOLDERS_REGISTERED.addAll(HOLDERS_PENDING_ADD)
                HOLDERS_PENDING_DELETE.clear()
                HOLDERS_PENDING_ADD.clear()
                sTraversing = false
            }
        }

        /**
         * 获取Int类型配置接口
         *
         * @param key          配置的key
         * @param defaultValue 配置默认值
         */
        @JvmStatic
        fun getSecureIntValue(context: Context, key: String, defaultValue: Int): Int {
            // USER_CURRENT refers to whichever user is in the foreground at call time, so the same
            // context can read different values before and after a user switch.
            return getSecureIntValue(
                context, key,
                defaultValue, USER_CURRENT
            )
        }

        @JvmStatic
        fun getSecureIntValue(context: Context, key: String, defaultValue: Int, userId: Int): Int {
            // defaultValue is returned when the key is absent or its stored value does not parse
            // as an integer.
            return Settings.Secure.getIntForUser(context.contentResolver, key, defaultValue, userId)
        }

        /**
         * 设置Int类型配置接口
         *
         * @param key   配置的key
         * @param value 配置的value
         */
        @JvmStatic
        fun setSecureIntValue(context: Context, key: String, value: Int) {
            setSecureIntValue(context, key, value, USER_CURRENT)
        }

        @JvmStatic
        fun setSecureIntValue(context: Context, key: String, value: Int, userId: Int) {
            // Writes for the given user only; the result of putIntForUser is not passed back to
            // the caller.
            Settings.Secure.putIntForUser(context.contentResolver, key, value, userId)
        }

        /**
         * 获取String类型配置接口
         *
         * @param key 配置的key
         */
        @JvmStatic
        fun getSecureStringValue(context: Context, key: String): String? {
            // Returns null when the key has no value for the current user.
            return Settings.Secure.getStringForUser(context.contentResolver, key, USER_CURRENT)
        }

        @JvmStatic
        fun getSecureStringValue(context: Context, key: String, userId: Int): String? {
            return Settings.Secure.getStringForUser(context.contentResolver, key, userId)
        }

        /**
         * 设置String类型配置接口
         *
         * @param key   配置的key
         * @param value 配置的value
         */
        @JvmStatic
        fun setSecureStringValue(context: Context, key: String, value: String) {
            Settings.Secure.putStringForUser(context.contentResolver, key, value, USER_CURRENT)
        }

        @JvmStatic
        fun setSecureStringValue(context: Context, key: String, value: String, userId: Int) {
            Settings.Secure.putStringForUser(context.contentResolver, key, value, userId)
        }

        /**
         * 获取Int类型配置接口
         *
         * @param key          配置的key
         * @param defaultValue 配置默认值
         */
        @JvmStatic
        fun getSystemIntValue(context: Context, key: String, defaultValue: Int): Int {
            return getSystemIntValue(
                context, key,
                defaultValue, USER_CURRENT
            )
        }

        @JvmStatic
        fun getSystemIntValue(context: Context, key: String, defaultValue: Int, userId: Int): Int {
            // Same lookup as the Secure variant, but in the System table, with the same default
            // rule.
            return Settings.System.getIntForUser(context.contentResolver, key, defaultValue, userId)
        }

        /**
         * 设置Int类型配置接口
         *
         * @param key   配置的key
         * @param value 配置的value
         */
        @JvmStatic
        fun setSystemIntValue(context: Context, key: String, value: Int) {
            setSystemIntValue(context, key, value, USER_CURRENT)
        }

        @JvmStatic
        fun setSystemIntValue(context: Context, key: String, value: Int, userId: Int) {
            Settings.System.putIntForUser(context.contentResolver, key, value, userId)
        }

        /**
         * 获取String类型配置接口
         *
         * @param key 配置的key
         */
        @JvmStatic
        fun getSystemStringValue(context: Context, key: String): String? {
            return getSystemStringValue(context, key, USER_CURRENT)
        }

        @JvmStatic
        fun getSystemStringValue(context: Context, key: String, userId: Int): String? {
            return Settings.System.getStringForUser(context.contentResolver, key, userId)
        }

        /**
         * 设置String类型配置接口
         *
         * @param key   配置的key
         * @param value 配置的value
         */
        @JvmStatic
        fun setSystemStringValue(context: Context, key: String, value: String) {
            setSystemStringValue(context, key, value, USER_CURRENT)
        }

        @JvmStatic
        fun setSystemStringValue(context: Context, key: String, value: String, userId: Int) {
            Settings.System.putStringForUser(context.contentResolver, key, value, userId)
        }

        /**
         * 获取Int类型配置接口
         *
         * @param key          配置的key
         * @param defaultValue 配置默认值
         */
        @JvmStatic
        fun getGlobalIntValue(context: Context, key: String, defaultValue: Int): Int {
            // Global settings are shared by all users, so the four Global methods take no userId
            // and do not use USER_CURRENT.
            return Settings.Global.getInt(context.contentResolver, key, defaultValue)
        }

        /**
         * 设置Int类型配置接口
         *
         * @param key   配置的key
         * @param value 配置的value
         */
        @JvmStatic
        fun setGlobalIntValue(context: Context, key: String, value: Int) {
            Settings.Global.putInt(context.contentResolver, key, value)
        }

        /**
         * 获取String类型配置接口
         *
         * @param key 配置的key
         */
        @JvmStatic
        fun getGlobalStringValue(context: Context, key: String): String? {
            return Settings.Global.getString(context.contentResolver, key)
        }

        /**
         * 设置String类型配置接口
         *
         * @param key   配置的key
         * @param value 配置的value
         */
        @JvmStatic
        fun setGlobalStringValue(context: Context, key: String, value: String) {
            Settings.Global.putString(context.contentResolver, key, value)
        }

        /**
         * 当前的userId
         */
        @JvmStatic
        fun getCurrentUserId(context: Context): Int {
            try {
                // A null current-user record yields 0, the system user's id, instead of failing.
                return ActivityManager.getService().currentUser?.id ?: 0
            } catch (e: RemoteException) {
                // rethrowFromSystemServer turns the RemoteException into an unchecked exception,
                // so callers never have to handle a checked RemoteException.
                throw e.rethrowFromSystemServer()
            }
        }

        /**
         * 如果提供的上下文不是当前用户的上下文，则返回当前用户的上下文，创建失败时返回null
         */
        @JvmStatic
        fun getCurrentUserContext(context: Context): Context? {
            val currentUserId = getCurrentUserId(context)
            CommonLog.normal(
                TAG, "getCurrentUserContext", "contextUser=${context.userId}" +
                        " currentUser=$currentUserId"
            )
            // Example: with a context for user 0 while user 10 is in the foreground, this branch
            // is skipped and a package context for user 10 is built. When both ids are 10, the
            // same context object is returned.
            if (context.userId == currentUserId) {
                return context
            }
            return try {
                // Flags 0 requests no extra options. A NameNotFoundException, such as the package
                // not being installed for that user, yields null, while other exceptions
                // propagate.
                context.createPackageContextAsUser(
                    context.packageName, 0,
                    UserHandle.of(currentUserId)
                )
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }

        /**
         * 当前用户是否解锁
         */
        @JvmStatic
        fun isCurrentUserUnlocked(context: Context): Boolean {
            // The user id is read again on each call, so the answer refers to the foreground user
            // at that moment, not to the context's user.
            val currentUserId = getCurrentUserId(context)
            val result = UserManager.get(context).isUserUnlocked(currentUserId)
            CommonLog.normal(TAG, "isCurrentUserUnlocked", "userId=$currentUserId result=$result")
            return result
        }
    }
}
