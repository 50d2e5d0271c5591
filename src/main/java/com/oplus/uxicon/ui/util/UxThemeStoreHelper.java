/*
 * Starts whatever activity answers the given action, in a new task, and only logs a warning when
 * no activity answers.
 */
package com.oplus.uxicon.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Opens the theme store, another app, on the given action.
 */
public class UxThemeStoreHelper {
    private static final String TAG = "UxThemeStoreHelper";

    public static void startThemeStoreActivity(Context context, String action) {
        Intent intent = new Intent(action);
        // The new-task flag lets a context that is not an activity, such as the application, start
        // the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "startThemeStoreActivity: no activity for " + action);
        }
    }
}
