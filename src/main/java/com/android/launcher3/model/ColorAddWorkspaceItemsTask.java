/*
 * Adds apps, shortcuts and other items to the workspace, but does nothing while a cloud or
 * database restore is running. Apps and shortcuts that shortcutExists finds already present are
 * dropped. App entries are converted to workspace items, and FindSpaceHelper places the rest on
 * screens read from the database. Items still without space are queued in
 * dataModel.mNoPositionList, unless drawer mode is on. Placed items are bound through a callback,
 * and only items on the page the callbacks bind synchronously are animated. For a matching pending
 * download, shortcutExists refreshes the existing workspace entry in place, so no duplicate is
 * added.
 */
package com.android.launcher3.model;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.util.Pair;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.Utilities;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.PromiseAppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.PackageManagerHelper;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.DefaultWorkspaceHelper;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.backup.LauncherCloudSyncAgent;
import com.oppo.launcher.backup.LauncherRestorePlugin;
import com.oppo.launcher.operators.VersionInfo;

import java.util.ArrayList;
import java.util.List;

public class ColorAddWorkspaceItemsTask extends BaseModelUpdateTask {

    private static final String TAG = "ColorAddWorkspaceItemTask";

    private List<Pair<ItemInfo, Object>> mItemList;
    /**
     * Passed to FindSpaceHelper as the preferred screen index; in the build variant reported by
     * VersionInfo, a fixed 1 is used instead.
     */
    private int mPreferAddToScreenIndex = -1;

    public ColorAddWorkspaceItemsTask(List<Pair<ItemInfo, Object>> itemList, int preferAddToScreenIndex) {
        mItemList = itemList;
        mPreferAddToScreenIndex = preferAddToScreenIndex;
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
        if (mItemList.isEmpty()) {
            return;
        }

        // While either restore is in progress, nothing is added or bound.
        if (LauncherCloudSyncAgent.isCloudRestoreStarted() || LauncherRestorePlugin.isDatabaseRestoreStarted()) {
            DebugLog.d(TAG, "database restore is started, don't add item to workspace!");
            return;
        }

        final Context context = app.getContext();
        // Screen ids come from the database rather than from dataModel; they are updated by
        // placement and then written back as the new order.
        IntArray screenIds = LauncherModel.loadWorkspaceScreensDb(context);

        // Only logged; placement still runs with the empty list.
        if (screenIds.isEmpty()) {
            DebugLog.w(TAG, "No workspace screens, a new screen will be added later!");
        }

        final ArrayList<ItemInfo> addedItemInfoFinal = new ArrayList<>();
        IntArray addNewScreens = new IntArray();
        // shortcutExists locks the same monitor again, which Java allows because monitors are
        // reentrant.
        synchronized (dataModel) {
            List<ItemInfo> unplacedItemInfos = new ArrayList<ItemInfo>();
            for (Pair<ItemInfo, Object> pair : mItemList) {
                ItemInfo item = pair.first;

                if (item == null) {
                    DebugLog.w(TAG, "item is null");
                    continue;
                }
                // Applications and legacy shortcuts are skipped when already present on the workspace
                if ((item.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && item.itemType != LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) ||
                        (!shortcutExists(dataModel, item, item.user)
                                && !DefaultWorkspaceHelper.placeGooglePaiAppInGoogleFolderIfNeeded(dataModel, item))) {
                    // Items of other types always get here. Apps and shortcuts get here only when
                    // shortcutExists is false and DefaultWorkspaceHelper's folder placement
                    // returns false. Because && short-circuits, folder placement is never tried
                    // for an item that already exists.
                    if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && (item instanceof AppInfo)) {
                        // Convert AppInfo object to WorkspaceItemInfo
                        item = ((AppInfo) item).makeWorkspaceItem();
                    }
                    // A null conversion result is dropped.
                    if (item != null) {
                        unplacedItemInfos.add(item);
                    }
                }
            }
            if (VersionInfo.isDeTMobileVersion()) {
                FindSpaceHelper.findSpaceForItems(app, dataModel, getModelWriter(), screenIds,
                        addNewScreens, unplacedItemInfos, true, addedItemInfoFinal, 1);
            } else {
                FindSpaceHelper.findSpaceForItems(app, dataModel, getModelWriter(), screenIds,
                        addNewScreens, unplacedItemInfos, true, addedItemInfoFinal, mPreferAddToScreenIndex);
            }

            // Whatever is still in unplacedItemInfos after placement is treated as having no
            // space.
            if (!unplacedItemInfos.isEmpty()) {
                DebugLog.d(TAG, "exist some items can not find space. size = " + unplacedItemInfos.size());
                // In drawer mode these items are only logged and then dropped.
                if (!LauncherModeManager.getInstance().isInDrawerMode()) {
                    dataModel.mNoPositionList.addAll(unplacedItemInfos);
                }
            }

            // Unlike the drawer batch task, the screen order is saved whenever something was
            // placed, not only when new screens were added.
            if (!addedItemInfoFinal.isEmpty()) {
                LauncherModel.updateWorkspaceScreenOrder(context, screenIds);

                scheduleCallbackTask(callbacks -> {
                    ArrayList<ItemInfo> addAnimated = new ArrayList<>();
                    ArrayList<ItemInfo> addNotAnimated = new ArrayList<>();
                    // Items on the page bound synchronously are added with animation
                    if (!addedItemInfoFinal.isEmpty()) {
                        int bindPage = callbacks.getPageToBindSynchronously();
                        // Clamps the page to the last screen. Example: bind page 4 with three
                        // screens gives index 2, so only items on screenIds[2] animate.
                        int index = Math.min(bindPage, screenIds.size() - 1);
                        int screenId = screenIds.get(index);

                        for (ItemInfo info : addedItemInfoFinal) {
                            if (info.screenId == screenId) {
                                addAnimated.add(info);
                            } else {
                                addNotAnimated.add(info);
                            }
                        }
                    }
                    callbacks.bindAppsAdded(addNewScreens, addNotAnimated, addAnimated);
                });
            }
        }
    }

    /**
     * Returns true for a null intent, so such apps and shortcuts are never added. Otherwise it
     * compares URI forms of the intent with every WorkspaceItemInfo of the same user. The match
     * counts whether or not the intent carries the package.
     */
    private boolean shortcutExists(BgDataModel dataModel, ItemInfo model, UserHandle user) {
        Intent intent = model.getIntent();
        if (intent == null) {
            return true;
        }
        final String intentWithPkg, intentWithoutPkg;
        final String pkgName;
        // With a component set, one form carries the component's package and the other has none.
        // So a saved intent with the package still matches an incoming intent without it, and the
        // reverse.
        if (intent.getComponent() != null) {
            pkgName = intent.getComponent().getPackageName();
            if (intent.getPackage() != null) {
                intentWithPkg = intent.toUri(0);
                intentWithoutPkg = new Intent(intent).setPackage(null).toUri(0);
            } else {
                intentWithPkg = new Intent(intent).setPackage(pkgName).toUri(0);
                intentWithoutPkg = intent.toUri(0);
            }
        } else {
            intentWithPkg = intent.toUri(0);
            intentWithoutPkg = intent.toUri(0);
            pkgName = null;
        }

        final boolean isLauncherAppTarget = PackageManagerHelper.isLauncherAppTarget(intent);

        synchronized (dataModel) {
            for (ItemInfo item : dataModel.itemsIdMap) {
                if (item instanceof WorkspaceItemInfo) {
                    WorkspaceItemInfo info = (WorkspaceItemInfo) item;
                    if (item.getIntent() != null && info.user.equals(user)) {
                        Intent copyIntent = new Intent(item.getIntent());
                        // The incoming intent's source bounds are copied onto the existing intent,
                        // so different bounds never prevent a match.
                        copyIntent.setSourceBounds(intent.getSourceBounds());
                        String s = copyIntent.toUri(0);

                        if (intentWithPkg.equals(s) || intentWithoutPkg.equals(s)) {
                            return true;
                        } else if (isLauncherAppTarget && info.isPromise() &&
                                info.hasStatusFlag(WorkspaceItemInfo.FLAG_COLOR_DOWNLOAD_INSTALL) &&
                                info.getTargetComponent() != null &&
                                pkgName != null &&
                                pkgName.equals(info.getTargetComponent().getPackageName())) {
                            // The existing entry is a pending download for the same package. When
                            // the incoming promise comes from the app store, its icon, title,
                            // intent, install state and progress overwrite the existing entry.
                            if (model instanceof PromiseAppInfo) {
                                PromiseAppInfo promiseInfo = (PromiseAppInfo) model;
                                if (promiseInfo.mInstallState.isFromColorAppStore()) {
                                    info.bitmap = promiseInfo.bitmap;
                                    info.runtimeStatusFlags = promiseInfo.runtimeStatusFlags;
                                    info.title = Utilities.trim(promiseInfo.title);
                                    info.intent = new Intent(promiseInfo.intent);
                                    info.mInstallState.reset(promiseInfo.mInstallState.value());
                                    info.mInstallSource = promiseInfo.mInstallSource;
                                    info.mIsNewUpdated = promiseInfo.mIsNewUpdated;
                                    info.setInstallProgress(promiseInfo.level);

                                    info.updateColorDownloadInstallFlag();
                                }
                            }
                            // Counts as existing whether or not the entry was refreshed, so the
                            // pending item is not added again.
                            return true;
                        }
                    }
                }
            }
            // Reached only when no workspace item matched by intent or by package.
            return false;
        }
    }
}
