/*
 * Declares a single callback method, onDestroy, taking no arguments.
 */
package com.android.launcher3.folder.recommend;

public interface DestroyCallback {
    void onDestroy();
}
