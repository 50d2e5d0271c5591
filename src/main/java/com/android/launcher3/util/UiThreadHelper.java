package com.android.launcher3.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * Runs UI work that may block (such as talking to the input method) off the main thread.
 */
public class UiThreadHelper {

    /** Hides the soft keyboard of the window, on the UI helper thread. */
    public static void hideKeyboardAsync(Context context, IBinder token) {
        InputMethodManager imm = context.getSystemService(InputMethodManager.class);
        Executors.UI_HELPER_EXECUTOR.execute(() -> imm.hideSoftInputFromWindow(token, 0));
    }
}
