/*
 * Shows toasts from any Context. toastSingle throttles them through the file-level sLastShowTime,
 * which all callers share.
 */
package com.oppo.launcher.util

import android.content.Context
import android.widget.Toast
import com.android.launcher3.Utilities

private const val TOAST_INTERVAL_TIME = 2500
private var sLastShowTime: Long = 0

/**
 * init runs before show, so any callback it attaches is in place before the toast appears.
 */
@JvmOverloads
fun Context.toast(
    message: CharSequence,
    duration: Int = Toast.LENGTH_SHORT,
    init: (Toast) -> Unit = {}
) = Toast.makeText(this, message, duration).apply { init(this) }.apply { show() }


/**
 * 限制Toast显示频率
 */
fun Context?.toastSingle(message: CharSequence): Toast? {
    return this?.run {
        val currentTime = System.currentTimeMillis()
        // For example, if the last toast was shown at 10000 ms, a call at 12000 gives 2000, which
        // is not above 2500, so it returns null; a call at 12600 shows the toast.
        if (currentTime - sLastShowTime > TOAST_INTERVAL_TIME) {
            sLastShowTime = currentTime
            toast(message) {
                if (Utilities.ATLEAST_R) {
                    // Toast.Callback needs API 30; resetting the time to 0 when the toast hides
                    // lets the next toast show at once instead of waiting out the interval.
                    it.addCallback(object: Toast.Callback() {
                        override fun onToastHidden() {
                            sLastShowTime = 0
                        }
                    })
                }
            }
        } else {
            null
        }
    }
}

fun Context?.toastSingle(resId: Int): Toast? =
    this?.run {
        toastSingle(resources.getText(resId))
    }
