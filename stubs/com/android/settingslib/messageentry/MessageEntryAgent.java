// Stand-in for the Settings library's MessageEntryAgent. The Settings app that shows the messages
// is another program; this keeps the posted messages in memory, keyed by id and package.
package com.android.settingslib.messageentry;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class MessageEntryAgent {
    private static final Uri MESSAGES_URI = Uri.parse("content://com.android.settings.messageentry/messages");
    private static final Map<String, MessageEntry> sMessages = new LinkedHashMap<>();

    /** Posts the message; returns its uri, or null when it has no id or package. */
    public static synchronized Uri sendMessage(Context context, MessageEntry entry) {
        if (entry == null || TextUtils.isEmpty(entry.msgId) || TextUtils.isEmpty(entry.pkgName)) {
            return null;
        }
        sMessages.put(key(entry.msgId, entry.pkgName), entry);
        return MESSAGES_URI.buildUpon().appendPath(entry.pkgName).appendPath(entry.msgId).build();
    }

    /** Removes the message; returns how many were removed. */
    public static synchronized int deleteMessage(Context context, String msgId, String pkgName) {
        return sMessages.remove(key(msgId, pkgName)) != null ? 1 : 0;
    }

    private static String key(String msgId, String pkgName) {
        return pkgName + "/" + msgId;
    }
}
