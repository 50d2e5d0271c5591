/*
 * Groups the first-screen items by the installer of their package and sends each installer one
 * broadcast. The broadcast lists that installer's packages in four kinds: folder contents, page
 * items, hotseat items and widgets. The constructor maps each session's package to the installer
 * named by its session info, and sendBroadcasts sorts every item into one of four sets through
 * add. Items whose package has no installer in that map are never reported.
 */
package com.android.launcher3.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller.SessionInfo;
import android.text.TextUtils;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.PackageUserKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Tells each app installer which of the apps that it installs sit on the first screen (on the
 * page, in a folder there, or in the hotseat), so that it may install them first.
 */
public class FirstScreenBroadcast {

    private static final String ACTION_FIRST_SCREEN_ACTIVE_INSTALLS
            = "com.android.launcher3.action.FIRST_SCREEN_ACTIVE_INSTALLS";

    /**
     * Keys for the four package lists; their order matches the set indexes 0 to 3 that
     * sendBroadcasts passes to add.
     */
    private static final String FOLDER_ITEM_EXTRA = "folderItem";
    private static final String WORKSPACE_ITEM_EXTRA = "workspaceItem";
    private static final String HOTSEAT_ITEM_EXTRA = "hotseatItem";
    private static final String WIDGET_ITEM_EXTRA = "widgetItem";

    /**
     * Each broadcast also carries a one-shot, immutable PendingIntent created by this app's
     * context under this key.
     */
    private static final String VERIFICATION_TOKEN_EXTRA = "verificationToken";

    /**
     * Package name to installer package name. The user part of the key is dropped, so a package
     * with sessions for several users keeps whichever installer the map iteration puts last.
     */
    private final HashMap<String, String> mPackagesForInstaller = new HashMap<>();

    public FirstScreenBroadcast(HashMap<PackageUserKey, SessionInfo> sessionInfoForPackage) {
        for (Map.Entry<PackageUserKey, SessionInfo> entry : sessionInfoForPackage.entrySet()) {
            String installer = entry.getValue().getInstallerPackageName();
            // Sessions with no installer name are skipped, so their packages are never broadcast.
            if (!TextUtils.isEmpty(installer)) {
                mPackagesForInstaller.put(entry.getKey().mPackageName, installer);
            }
        }
    }

    /** Sends one broadcast to each installer with its packages on the first screen. */
    public void sendBroadcasts(Context context, List<ItemInfo> firstScreenItems) {
        // Installer to an array of four sets, indexed 0 folder, 1 workspace, 2 hotseat and 3
        // widget.
        HashMap<String, HashSet<String>[]> byInstaller = new HashMap<>();
        for (ItemInfo info : firstScreenItems) {
            // A folder itself is not listed; each item inside it counts as kind 0.
            if (info instanceof FolderInfo) {
                for (WorkspaceItemInfo item : ((FolderInfo) info).contents) {
                    add(byInstaller, item, 0);
                }
            } else if (info instanceof LauncherAppWidgetInfo) {
                // Widgets are checked before the hotseat, so a widget always counts as kind 3. Any
                // remaining item that is not in the hotseat counts as a workspace item.
                add(byInstaller, info, 3);
            } else if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                add(byInstaller, info, 2);
            } else {
                add(byInstaller, info, 1);
            }
        }
        // One broadcast per installer that has at least one package. Kinds with no packages are
        // sent as empty lists.
        for (Map.Entry<String, HashSet<String>[]> entry : byInstaller.entrySet()) {
            HashSet<String>[] sets = entry.getValue();
            context.sendBroadcast(new Intent(ACTION_FIRST_SCREEN_ACTIVE_INSTALLS)
                    .setPackage(entry.getKey())
                    .putStringArrayListExtra(FOLDER_ITEM_EXTRA, new ArrayList<>(sets[0]))
                    .putStringArrayListExtra(WORKSPACE_ITEM_EXTRA, new ArrayList<>(sets[1]))
                    .putStringArrayListExtra(HOTSEAT_ITEM_EXTRA, new ArrayList<>(sets[2]))
                    .putStringArrayListExtra(WIDGET_ITEM_EXTRA, new ArrayList<>(sets[3]))
                    .putExtra(VERIFICATION_TOKEN_EXTRA, PendingIntent.getActivity(context, 0,
                            new Intent(), PendingIntent.FLAG_ONE_SHOT
                                    | PendingIntent.FLAG_IMMUTABLE)));
        }
    }

    @SuppressWarnings("unchecked")
    private void add(HashMap<String, HashSet<String>[]> byInstaller, ItemInfo info, int kind) {
        // Items with no target component carry no package to report.
        if (info.getTargetComponent() == null) {
            return;
        }
        String pkg = info.getTargetComponent().getPackageName();
        String installer = mPackagesForInstaller.get(pkg);
        if (installer == null) {
            return;
        }
        HashSet<String>[] sets = byInstaller.get(installer);
        if (sets == null) {
            // The sets are created on first use for each installer. Being sets, they drop repeats
            // within a kind, but one package can still appear under several kinds.
            sets = new HashSet[] {new HashSet<>(), new HashSet<>(), new HashSet<>(),
                    new HashSet<>()};
            byInstaller.put(installer, sets);
        }
        sets[kind].add(pkg);
    }
}
