/*
 * Holds one content observer registration for a single URI so it can be redone when the foreground
 * user switches. The context and observer are held only weakly, so a holder whose observer or
 * context has been collected does nothing. Calling setUserId before a switch makes re-registration
 * target that user instead of using the default registration.
 */
package com.coloros.common.multiuser

import android.content.Context
import android.database.ContentObserver
import android.net.Uri

import java.lang.ref.WeakReference

class MultiUserContentHolder(
    context: Context, observer: ContentObserver, uri: Uri, notifyForDescendants: Boolean
) {

    private val mWeakCtx = WeakReference(context)
    private val mWeakObserver = WeakReference(observer)
    private val mUri = uri
    private val mNotifyForDescendants = notifyForDescendants
    private var mUserId = 0
    private var mUserSet = false

    /** Set the user's ID. by default, the user's ID is 0.*/
    fun setUserId(userId: Int) {
        mUserId = userId
        mUserSet = true
    }
    /** When the foreground user is switched, re-register the use, and notifies the update */
    fun onUserSwitch() {
        // Returns without doing anything once either weak reference has been cleared.
        if (mWeakCtx.get() == null || mWeakObserver.get() == null) {
            return
        }
        val ctx = mWeakCtx.get()!!
        val observer = mWeakObserver.get()!!
        ctx.contentResolver.unregisterContentObserver(observer)
        // Fired between unregister and register so the observer reloads its values for the new
        // user even if no change notification follows.
        observer.onChange(false)
        // The flag, not the id value, picks the overload, because the default id 0 must still fall
        // back to the registration without a user id.
        if (mUserSet) {
            ctx.contentResolver.registerContentObserver(
                mUri, mNotifyForDescendants, observer, mUserId)
        } else {
            ctx.contentResolver.registerContentObserver(
                mUri, mNotifyForDescendants, observer)
        }
    }

    /**
     * Returns false once the observer has been collected, since the cleared reference yields null
     * and null never equals a non-null argument.
     */
    fun isTarget(observer: ContentObserver): Boolean =
        mWeakObserver.get() == observer
}
