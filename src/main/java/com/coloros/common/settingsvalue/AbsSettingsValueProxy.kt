/*
 * Gives subclasses and other callers static shortcuts for reading and writing int and string
 * settings in the System and Secure tables, and int settings in the Global table, each passing
 * straight through to MultiUserContentHelper. Most accessors come in pairs: one takes an explicit
 * userId, and the other fills in UserHandle.USER_CURRENT so it acts on the foreground user.
 * Subclasses implement checkValidity. SettingsValueProxyManager calls it on every registered
 * proxy, both when its own checkValidity is called and, after a user switch, with the current
 * user's context.
 */
package com.coloros.common.settingsvalue

import android.content.Context
import android.os.UserHandle

import com.coloros.common.multiuser.MultiUserContentHelper

abstract class AbsSettingsValueProxy {

    companion object {

        /**
         * Shared sentinel of -1 that subclasses can use, for example as the defValue of a read, so
         * that an absent key comes back as this constant.
         */
        const val INVALID_SETTINGS_VALUE = -1

        /**
         * 获取System表中不同项值(int类型)
         */
        @JvmStatic
        fun getSystemIntValue(context: Context, key: String, defValue: Int): Int {
            // Without a userId the read targets UserHandle.USER_CURRENT, the foreground user,
            // rather than the user the calling process runs as; the four-argument overload lets a
            // caller pick the user.
            return MultiUserContentHelper.getSystemIntValue(
                context, key, defValue, UserHandle.USER_CURRENT
            )
        }

        /**
         * 获取System表中不同项值(int类型)
         */
        @JvmStatic
        fun getSystemIntValue(context: Context, key: String, defValue: Int, userId: Int): Int {
            return MultiUserContentHelper.getSystemIntValue(context, key, defValue, userId)
        }

        /**
         * 设置System表不同项值(int类型)
         */
        @JvmStatic
        fun setSystemIntValue(context: Context, key: String, value: Int) {
            // The setters return Unit, and return only forwards the helper's Unit, so the caller
            // gets nothing back to tell whether the write took effect.
            return MultiUserContentHelper.setSystemIntValue(
                context, key, value, UserHandle.USER_CURRENT
            )
        }

        /**
         * 设置System表不同项值(int类型)
         */
        @JvmStatic
        fun setSystemIntValue(context: Context, key: String, value: Int, userId: Int) {
            return MultiUserContentHelper.setSystemIntValue(context, key, value, userId)
        }

        /**
         * 获取System表中不同项值(String类型)
         */
        @JvmStatic
        fun getSystemStringValue(context: Context, key: String): String? {
            // There is no default parameter here, unlike the int readers, so the caller must
            // handle a null result itself.
            return MultiUserContentHelper.getSystemStringValue(
                context, key, UserHandle.USER_CURRENT
            )
        }

        /**
         * 获取System表中不同项值(String类型)
         */
        @JvmStatic
        fun getSystemStringValue(context: Context, key: String, userId: Int): String? {
            return MultiUserContentHelper.getSystemStringValue(context, key, userId)
        }

        /**
         * 设置System表不同项值(String类型)
         */
        @JvmStatic
        fun setSystemStringValue(context: Context, key: String, value: String) {
            // Unlike the other setters without a userId, this one does not pass
            // UserHandle.USER_CURRENT. It calls the three-argument MultiUserContentHelper
            // overload, so the target user is whatever that overload chooses.
            return MultiUserContentHelper.setSystemStringValue(context, key, value)
        }

        /**
         * 设置System表不同项值(String类型)
         */
        @JvmStatic
        fun setSystemStringValue(context: Context, key: String, value: String, userId: Int) {
            return MultiUserContentHelper.setSystemStringValue(context, key, value, userId)
        }

        /**
         * 获取Secure表中不同项值(int类型)
         */
        @JvmStatic
        fun getSecureIntValue(context: Context, key: String, defValue: Int): Int {
            return MultiUserContentHelper.getSecureIntValue(
                context, key, defValue, UserHandle.USER_CURRENT
            )
        }

        /**
         * 获取Secure表中不同项值(int类型)
         */
        @JvmStatic
        fun getSecureIntValue(context: Context, key: String, defValue: Int, userId: Int): Int {
            return MultiUserContentHelper.getSecureIntValue(context, key, defValue, userId)
        }

        /**
         * 设置Secure表不同项值(int类型)
         */
        @JvmStatic
        fun setSecureIntValue(context: Context, key: String, value: Int) {
            return MultiUserContentHelper.setSecureIntValue(
                context, key, value, UserHandle.USER_CURRENT
            )
        }

        /**
         * 设置Secure表不同项值(int类型)
         */
        @JvmStatic
        fun setSecureIntValue(context: Context, key: String, value: Int, userId: Int) {
            return MultiUserContentHelper.setSecureIntValue(context, key, value, userId)
        }

        /**
         * 获取Secure表中不同项值(String类型)
         */
        @JvmStatic
        fun getSecureStringValue(context: Context, key: String): String? {
            return MultiUserContentHelper.getSecureStringValue(
                context, key, UserHandle.USER_CURRENT
            )
        }

        /**
         * 获取Secure表中不同项值(String类型)
         */
        @JvmStatic
        fun getSecureStringValue(context: Context, key: String, userId: Int): String? {
            return MultiUserContentHelper.getSecureStringValue(context, key, userId)
        }

        /**
         * 设置Secure表不同项值(String类型)
         */
        @JvmStatic
        fun setSecureStringValue(context: Context, key: String, value: String) {
            return MultiUserContentHelper.setSecureStringValue(
                context, key, value, UserHandle.USER_CURRENT
            )
        }

        /**
         * 设置Secure表不同项值(String类型)
         */
        @JvmStatic
        fun setSecureStringValue(context: Context, key: String, value: String, userId: Int) {
            return MultiUserContentHelper.setSecureStringValue(context, key, value, userId)
        }

        /**
         * 获取Global表中不同项值(int类型)
         */
        @JvmStatic
        fun getGlobalIntValue(context: Context, key: String, defValue: Int): Int {
            // Global settings are device-wide, so neither Global accessor takes a userId or adds
            // USER_CURRENT.
            return MultiUserContentHelper.getGlobalIntValue(context, key, defValue)
        }

        /**
         * 设置Global表不同项值(int类型)
         */
        @JvmStatic
        fun setGlobalIntValue(context: Context, key: String, value: Int) {
            return MultiUserContentHelper.setGlobalIntValue(context, key, value)
        }
    }

    /**
     * Uses the runtime class, so each concrete subclass logs under its own name rather than
     * AbsSettingsValueProxy.
     */
    protected val TAG = javaClass.simpleName

    /**
     * On a user switch, SettingsValueProxyManager passes the context it gets from
     * MultiUserContentHelper.getCurrentUserContext, not the application context it stored.
     */
    abstract fun checkValidity(context: Context)
}
