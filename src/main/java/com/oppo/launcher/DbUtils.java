/*
 * Static helpers for the launcher settings content provider: a table-existence query made through
 * a provider call, and batched provider operations that report failure as false instead of
 * throwing.
 */
package com.oppo.launcher;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.util.Preconditions;

import java.util.ArrayList;

public class DbUtils {
    private static final String TAG = "DbUtils";

    public static boolean isTableExist(Context context, Uri uri) {
        Preconditions.assertNotNull(context);
        Preconditions.assertNotNull(uri);
        Bundle args = null;
        ContentResolver cr = context.getContentResolver();
        // args is always null; the table is named by the URI string, and the answer comes back in
        // the returned bundle.
        Bundle result = LauncherSettings.Settings.call(cr, "isTableExist",
                        uri.toString(), args);
        // A null result and a missing is_table_exist key both count as false.
        return result != null && result.getBoolean("is_table_exist", false);
    }

    public static boolean applyBatch(Context context, ArrayList<ContentProviderOperation> opList) {
        return applyBatch(context, "com.oppo.launcher.settings", opList);
    }

    public static boolean applyBatch(Context context, String authority, ArrayList<ContentProviderOperation> opList) {
        // An empty list returns true without touching the resolver; any exception from applyBatch
        // is logged and becomes false, and the per-operation results are dropped.
        if (!opList.isEmpty()) {
            try {
                context.getContentResolver().applyBatch(authority, opList);
            } catch (Exception e) {
                DebugLog.e(TAG, "applyBatch exception: " + e);
                return false;
            }
        }
        return true;
    }

}
