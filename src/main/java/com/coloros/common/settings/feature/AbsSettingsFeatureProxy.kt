package com.coloros.common.settings.feature

import android.content.Context
import com.android.settingslib.messageentry.MessageEntry

/**
 * This class helps to transfer messages by {MessageEntryAgent}.
 */
abstract class AbsSettingsFeatureProxy {
    /**
     * The tag name.
     */
    protected val TAG = javaClass.simpleName

    /**
     * Gets message id which is unique in {MessageEntry}.
     */
    abstract val msgId: String

    /**
     * Gets the message title which will be shown.
     */
    abstract fun getTitle(context: Context): String

    /**
     * Gets resource name of the message title.
     */
    abstract val titleResName: String

    /**
     * Gets action of target message intent.
     */
    abstract val targetAction: String

    /**
     * The package name which sends the message.
     */
    abstract fun getPkgName(context: Context): String

    /**
     * The package name which the message intent targets.
     */
    abstract fun getTargetPkgName(context: Context): String

    /**
     * Gets the entrance path which is set on the message.
     */
    abstract val entrancePath: String

    /**
     * Builds a {MessageEntry} with these described in this class.
     */
    open fun buildMessageEntry(context: Context): MessageEntry {
        // Every field is taken from the abstract members, so subclasses normally override those
        // rather than this builder. Title and package names are resolved again on each call.
        return MessageEntry
                .Builder(msgId, getPkgName(context))
                .title(getTitle(context))
                .titleResName(titleResName)
                .targetAction(targetAction)
                .targetPackageName(getTargetPkgName(context))
                .entrancePath(entrancePath)
                .build()
    }

    /**
     * Judges whether the current message can be sent, not when it is filted by some conditions.
     */
    abstract fun isAvailable(context: Context): Boolean

    /**
     * Updates the msg shown state.
     */
    open fun updateShownState(context: Context, shown: Boolean) {
        // The flag is keyed by msgId alone in one shared file, so two proxies with the same msgId
        // share one shown state even if their package names differ.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(msgId, shown)
                .apply()
    }

    /**
     * Gets the msg shown state.
     */
    open fun getShownState(context: Context): Boolean {
        // A message that was never recorded reads as false, meaning not yet shown.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(msgId, false)
    }

    companion object {
        private const val SP_NAME = "sp_settings_feature"
    }
}
