package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.shortcuts.ShortcutKey;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Receives the legacy "install shortcut" broadcasts of other apps and queues the shortcuts while
 * the launcher can't add them (while it loads, or while a flag holds the queue); flushing the queue
 * adds them to the workspace.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallShortcutReceiver";

    public static final String ACTION_INSTALL_SHORTCUT =
            "com.android.launcher.action.INSTALL_SHORTCUT";

    /** The queue is held while the loader runs. */
    public static final int FLAG_LOADER_RUNNING = 1;
    /** The queue is held while an activity (such as the super power save launcher) shows. */
    public static final int FLAG_ACTIVITY_PAUSED = 2;
    /** The queue is held while the user drags. */
    public static final int FLAG_DRAG_AND_DROP = 4;

    // The set of shortcuts that are pending install, as intent URIs
    private static final String APPS_PENDING_INSTALL = "apps_to_install";

    private static int sInstallQueueDisabledFlags = 0;

    @Override
    public void onReceive(Context context, Intent data) {
        if (!ACTION_INSTALL_SHORTCUT.equals(data.getAction())) {
            return;
        }
        Intent launchIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (launchIntent == null || TextUtils.isEmpty(name)) {
            Log.e(TAG, "Invalid install shortcut intent");
            return;
        }
        launchIntent = new Intent(launchIntent).putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        queuePendingShortcutInfo(launchIntent, context);
    }

    private static void queuePendingShortcutInfo(Intent launchIntent, Context context) {
        SharedPreferences prefs = Utilities.getPrefs(context);
        Set<String> strings = new HashSet<>(prefs.getStringSet(APPS_PENDING_INSTALL,
                new HashSet<>()));
        strings.add(launchIntent.toUri(0));
        prefs.edit().putStringSet(APPS_PENDING_INSTALL, strings).apply();
        // Queue the item up for adding if launcher has not loaded properly yet
        flushInstallQueue(context);
    }

    /** The deep shortcuts that wait in the queue. */
    public static HashSet<ShortcutKey> getPendingShortcuts(Context context) {
        HashSet<ShortcutKey> result = new HashSet<>();
        Set<String> strings = Utilities.getPrefs(context).getStringSet(APPS_PENDING_INSTALL, null);
        if (strings == null || strings.isEmpty()) {
            return result;
        }
        for (String encoded : strings) {
            try {
                Intent intent = Intent.parseUri(encoded, 0);
                if (intent.hasExtra(ShortcutKey.EXTRA_SHORTCUT_ID) && intent.getPackage() != null) {
                    result.add(ShortcutKey.fromIntent(intent, Process.myUserHandle()));
                }
            } catch (URISyntaxException e) {
                Log.w(TAG, "Bad pending shortcut " + encoded, e);
            }
        }
        return result;
    }

    public static void enableInstallQueue(int flag) {
        sInstallQueueDisabledFlags |= flag;
    }

    /** Clears the flag and, when no flag holds the queue, adds the queued shortcuts. */
    public static void disableAndFlushInstallQueue(int flag, Context context) {
        sInstallQueueDisabledFlags &= ~flag;
        flushInstallQueue(context);
    }

    static void flushInstallQueue(Context context) {
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app == null || sInstallQueueDisabledFlags != 0) {
            return;
        }
        SharedPreferences prefs = Utilities.getPrefs(context);
        Set<String> strings = prefs.getStringSet(APPS_PENDING_INSTALL, null);
        if (strings == null || strings.isEmpty()) {
            return;
        }
        prefs.edit().remove(APPS_PENDING_INSTALL).apply();
        final ArrayList<Pair<ItemInfo, Object>> items = new ArrayList<>();
        for (String encoded : strings) {
            try {
                Intent intent = Intent.parseUri(encoded, 0);
                WorkspaceItemInfo info = new WorkspaceItemInfo();
                info.title = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                intent.removeExtra(Intent.EXTRA_SHORTCUT_NAME);
                info.intent = intent;
                info.user = Process.myUserHandle();
                info.bitmap = app.getIconCache().getDefaultIcon(info.user);
                items.add(Pair.create(info, null));
            } catch (URISyntaxException e) {
                Log.w(TAG, "Bad pending shortcut " + encoded, e);
            }
        }
        if (!items.isEmpty()) {
            app.getModel().addAndBindAddedWorkspaceItems(items);
        }
    }
}
