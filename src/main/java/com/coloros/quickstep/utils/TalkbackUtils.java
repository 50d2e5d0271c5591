/*
 * Builds the strings that TalkBack reads for a recents task view and for the memory-clear button.
 * Both join localized parts with ", " and log the result.
 */
package com.coloros.quickstep.utils;

import android.content.Context;

import com.android.systemui.shared.recents.model.Task;
import com.oppo.launcher.R;

public class TalkbackUtils {
    private static final String TAG = "TalkbackUtils";

    /**
     * With titleOnly false, the result is the task title followed by the task type text and the
     * task description text.
     */
    public static String getTaskViewDescriptionString(Context context, Task task, boolean titleOnly) {
        String description = task.title;
        if (!titleOnly) {
            description = (description + ", " + context.getString(R.string.oppo_talkback_type_app_task)) + ", " + context.getString(R.string.oppo_talkback_desc_app_task);
        }
        LogUtils.d(TAG, "getTaskViewDescriptionString: " + description);
        return description;
    }

    /**
     * The memory text is a format string filled with the two arguments in order, and is appended
     * after the clear-button label.
     */
    public static String getMemoryClearButtonDescriptionString(Context context, String formatArg1, String formatArg2) {
        String description = context.getString(R.string.oppo_talkback_memory_clear);
        String memoryText = context.getString(R.string.oppo_talkback_memory, new Object[]{formatArg1, formatArg2});
        description = description + ", " + memoryText;
        LogUtils.d(TAG, "getMemoryClearButtonDescriptionString: " + description);
        return description;
    }
}
