/*
 * Extends the launcher's widget host so that host-level operations run only while the current user
 * is unlocked. Each lifecycle override asks UserCache about this process's user, logs the answer,
 * and then either returns early or delegates to the superclass. When listening starts, any held
 * ColorUserLockedAppWidgetHostView entries are re-inflated. The two view-creation overrides add no
 * behavior of their own.
 */
package com.android.launcher3;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Process;

import com.android.launcher3.pm.UserCache;
import com.android.launcher3.widget.ColorUserLockedAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.oppo.launcher.DebugLog;

public class OppoLauncherAppWidgetHost extends LauncherAppWidgetHost {
    private static final String TAG = "OppoLauncherAppWidgetHost";

    @Override // com.android.launcher3.LauncherAppWidgetHost
    public AppWidgetHostView createView(Context context, int i, LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo) {
        return super.createView(context, i, launcherAppWidgetProviderInfo);
    }

    @Override // com.android.launcher3.LauncherAppWidgetHost
    protected LauncherAppWidgetHostView onCreateView(Context context, int i, AppWidgetProviderInfo appWidgetProviderInfo) {
        return super.onCreateView(context, i, appWidgetProviderInfo);
    }

    public OppoLauncherAppWidgetHost(Context context) {
        super(context);
    }

    @Override // android.appwidget.AppWidgetHost
    public void deleteHost() {
        boolean isUserUnlocked = UserCache.INSTANCE.get(this.mContext).isUserUnlocked(Process.myUserHandle());
        DebugLog.d(TAG, "deleteHost, userUnlocked = " + isUserUnlocked);
        // Returning early means super.deleteHost() is skipped, so the host's registration is left
        // untouched while the user is locked.
        if (!isUserUnlocked) {
            return;
        }
        super.deleteHost();
    }

    @Override // android.appwidget.AppWidgetHost
    public void startListening() {
        boolean isUserUnlocked = UserCache.INSTANCE.get(this.mContext).isUserUnlocked(Process.myUserHandle());
        DebugLog.d(TAG, "startListening, userUnlocked = " + isUserUnlocked);
        if (!isUserUnlocked) {
            return;
        }
        super.startListening();
        // Walks mViews by index from the last entry down to zero and re-inflates only the
        // ColorUserLockedAppWidgetHostView entries. This runs after super.startListening(), so the
        // host is already listening when those views rebuild.
        for (int size = this.mViews.size() - 1; size >= 0; size--) {
            LauncherAppWidgetHostView valueAt = this.mViews.valueAt(size);
            if (valueAt instanceof ColorUserLockedAppWidgetHostView) {
                valueAt.reInflate();
            }
        }
    }

    @Override // android.appwidget.AppWidgetHost
    public void stopListening() {
        boolean isUserUnlocked = UserCache.INSTANCE.get(this.mContext).isUserUnlocked(Process.myUserHandle());
        DebugLog.d(TAG, "stopListening, userUnlocked = " + isUserUnlocked);
        if (!isUserUnlocked) {
            return;
        }
        super.stopListening();
    }

    @Override
    public void setListenIfResumed(boolean listenIfResumed) {
        boolean isUserUnlocked = UserCache.INSTANCE.get(this.mContext).isUserUnlocked(Process.myUserHandle());
        DebugLog.d(TAG, "setListenIfResumed, userUnlocked = " + isUserUnlocked);
        // A request made while locked is dropped here and is never passed on to the superclass, so
        // its flag value is lost rather than kept for later.
        if (!isUserUnlocked) {
            return;
        }
        super.setListenIfResumed(listenIfResumed);
    }

    @Override // android.appwidget.AppWidgetHost
    public int[] getAppWidgetIds() {
        boolean isUserUnlocked = UserCache.INSTANCE.get(this.mContext).isUserUnlocked(Process.myUserHandle());
        DebugLog.d(TAG, "setListenIfResumed, userUnlocked = " + isUserUnlocked);
        // While locked, this returns a new zero-length array instead of null, so a caller looping
        // over the ids simply sees no widgets.
        return !isUserUnlocked ? new int[0] : super.getAppWidgetIds();
    }
}
