/*
 * Declares a single callback method, dismiss, taking no arguments.
 */
package com.android.launcher3.folder.recommend;

public interface DialogDismissCallback {
    void dismiss();
}
