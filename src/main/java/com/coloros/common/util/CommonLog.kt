/*
 * Sends every log message under one module tag through android.util.Log. Each message is prefixed
 * with the caller's tag in brackets and the method name followed by empty parentheses, so output
 * from different classes can be told apart within that single tag.
 */
package com.coloros.common.util

import android.util.Log

class CommonLog {
    companion object {
        const val TAG_MODULE = "ColorOSCommon"

        fun normal(tag: String, method: String) {
            Log.d(TAG_MODULE, "[$tag] $method()")
        }

        fun normal(tag: String, method: String, info: String) {
            Log.d(TAG_MODULE, "[$tag] $method() $info")
        }

        fun warning(tag: String, method: String, info: String) {
            Log.w(TAG_MODULE, "[$tag] $method() $info")
        }

        fun error(tag: String, method: String, info: String) {
            Log.e(TAG_MODULE, "[$tag] $method() $info")
        }

        /**
         * Only the throwable's message is written, not its stack trace; a throwable with no
         * message prints as "null".
         */
        fun error(tag: String, method: String, throwable: Throwable) {
            Log.e(TAG_MODULE, "[$tag] $method() , tr: ${throwable.message}")
        }

        fun error(tag: String, method: String, info: String, throwable: Throwable) {
            Log.e(TAG_MODULE, "[$tag] $method() $info , tr: ${throwable.message}")
        }
    }
}
