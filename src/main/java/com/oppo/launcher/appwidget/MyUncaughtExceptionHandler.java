/*
 * Acts as a thread crash handler that, when an exception escapes, first removes the widget
 * recorded through setAppWidget from the widget host and from the launcher database, then hands
 * the crash on. Deletion only happens while a widget is recorded, that is between setAppWidget and
 * clear.
 */
package com.oppo.launcher.appwidget;

import android.os.Process;

import com.android.launcher3.LauncherAppWidgetHost;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "MyUncaughtExceptionHandler";

    private LauncherAppWidgetHost mAppWidgetHost;
    /**
     * -1 means nothing is recorded; deletion needs an id of zero or more and non-null info.
     */
    private int mAppwidgetId = -1;
    private LauncherAppWidgetInfo mLauncherAppWidgetInfo = null;
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

    private Launcher mLauncher;

    public MyUncaughtExceptionHandler(LauncherAppWidgetHost appWidgetHost, Launcher launcher) {
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        mAppWidgetHost = appWidgetHost;
        mLauncher = launcher;
    }

    public void uncaughtException(Thread thread, Throwable e) {
        DebugLog.d(TAG, "thread = " + thread + " mAppwidgetId = " + mAppwidgetId
                + " mLauncherAppWidgetInfo = " + mLauncherAppWidgetInfo
                + " msg = " + e.getMessage() + " msg = " + e.getLocalizedMessage()
                + " msg = " + e.getCause() + " e = " + e);

        // Drop the widget that was being bound when the crash happened
        if (mAppwidgetId >= 0 && mLauncherAppWidgetInfo != null) {
            if (mAppWidgetHost != null) {
                // A null host skips only the id release; the database row is still deleted.
                mAppWidgetHost.deleteAppWidgetId(mAppwidgetId);
            }
            mLauncher.getModelWriter().deleteItemFromDatabase(mLauncherAppWidgetInfo);
        }

        // The default handler captured at construction receives the crash; with none, the process
        // is killed directly.
        if (mDefaultUncaughtExceptionHandler != null) {
            mDefaultUncaughtExceptionHandler.uncaughtException(thread, e);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    public void setAppWidget(int appWidgetId, LauncherAppWidgetInfo info) {
        mAppwidgetId = appWidgetId;
        mLauncherAppWidgetInfo = info;
    }

    public void clear() {
        mAppwidgetId = -1;
        mLauncherAppWidgetInfo = null;
    }
}
