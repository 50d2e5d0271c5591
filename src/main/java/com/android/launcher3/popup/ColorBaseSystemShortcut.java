/*
 * Builds the popup menu actions for launcher items: remove from the workspace, uninstall, share
 * the APK, disband a folder, and turn off drawer prediction for an app. Each action is a
 * SystemShortcut subclass, created through a Factory constant from the target activity and the
 * pressed item. Its isEnabled decides whether the menu offers it, based on the launcher state,
 * drawer or workspace mode, and the item's type, and its onClick carries the action out. Every
 * isEnabled returns false unless the target is a Launcher, and the unchecked casts in onClick
 * depend on that. Each onClick first returns early on a locked launcher or when
 * ClickUtils.clickable() is false, then closes the open popup container.
 */
package com.android.launcher3.popup;

import android.content.ComponentName;
import android.util.Pair;
import android.view.View;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.LauncherState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FancyIconKey;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.allapps.NeuronSystem;
import com.oppo.launcher.folder.DisbandFolderHelper;
import com.oppo.launcher.share.ShareAppHelper;
import com.oppo.launcher.uninstall.ForbiddenUninstallAppManager;
import com.oppo.launcher.util.ClickUtils;

import java.io.File;
import java.util.ArrayList;

public class ColorBaseSystemShortcut {

    private static final String TAG = "ColorBaseSystemShortcut";
    /**
     * Color System Implementation
     */
    public static final SystemShortcut.Factory<Launcher> ICON_DELETE =
            IconDelete::new;
    /**
     * Each factory is a constructor reference, so every call builds a new shortcut bound to the
     * given activity and item; this is how outside code reaches the package-private constructors.
     */
    public static final SystemShortcut.Factory<Launcher> APP_UNINSTALL =
            AppUninstall::new;
    public static final SystemShortcut.Factory<Launcher> APP_SHARE =
            AppShare::new;
    public static final SystemShortcut.Factory<Launcher> FOLDER_DISBAND =
            FolderDisband::new;
    public static final SystemShortcut.Factory<Launcher> DISABLE_PREDICTION =
            DisablePrediction::new;

    /**
     * Removes the pressed item from the workspace, and is offered only while the launcher is in
     * the NORMAL state.
     */
    public static class IconDelete extends SystemShortcut {
        IconDelete(BaseDraggingActivity target, com.android.launcher3.model.data.ItemInfo itemInfo) {
            super(R.drawable.launcher_system_shortcut_ic_delete,
                    R.string.remove_action, target, itemInfo);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) return false;
            Launcher launcher = (Launcher) mTarget;
            if (!launcher.isInState(LauncherState.NORMAL)) {
                return false;
            }
            // These item types can always be removed from the workspace
            boolean removable = (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT)
                    || (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT)
                    || (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET)
                    || (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET);

            // Worked case: an app icon (ITEM_TYPE_APPLICATION) gets no delete entry in workspace
            // mode, but in drawer mode it passes this branch and is offered.
            if (!removable) {
                boolean isMainMode = !LauncherModeManager.getInstance().isInDrawerMode();
                if (!isMainMode) {
                    if (launcher.isInState(LauncherState.NORMAL)) {
                        // In drawer mode apps and folders can be removed as well
                        removable = (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION)
                                || (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER);
                    }
                }
            }
            return removable;
        }

        @Override
        public void onClick(View view) {
            Launcher launcher = (Launcher) mTarget;
            if (Utilities.checkLauncherLockedAndToast(mTarget)) {
                return;
            }
            // Ignoring the click during a drag stops the item from being removed while it is being
            // moved.
            if (launcher.getDragController().isDragging()) {
                return;
            }

            // The popup is closed before the removal so the menu does not stay anchored to a view
            // that is about to disappear.
            PopupContainerWithArrow.closeOpenContainer(mTarget, 2);

            // The home-screen view is looked up by item id. Empty screens are stripped only after
            // the removal, so a page that the removal just emptied is included.
            launcher.removeItem(launcher.getWorkspace().getHomescreenIconByItemId(mItemInfo.id), mItemInfo, true, true, true);
            launcher.getWorkspace().stripEmptyScreens();

            // Widgets are cast to LauncherAppWidgetInfo for widget stats. Every other type is
            // counted as an app removal.
            if (mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
                LauncherStatistics.getInstance(mTarget).statsRemoveWidgetFromWorkspace((LauncherAppWidgetInfo) mItemInfo);
            } else {
                LauncherStatistics.getInstance(mTarget).statsRemoveAppFromWorkspace(mItemInfo);
            }
        }
    }

    /**
     * Uninstalls or disables the pressed app. In drawer mode it is offered only from the ALL_APPS
     * state; in workspace mode the launcher state is not checked.
     */
    public static class AppUninstall extends SystemShortcut {
        AppUninstall(BaseDraggingActivity target,
                     com.android.launcher3.model.data.ItemInfo iteItemInfo) {
            super(R.drawable.launcher_system_shortcut_ic_uninstall,
                    R.string.uninstall_action,
                    target,
                    iteItemInfo);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) return false;
            Launcher launcher = (Launcher) mTarget;
            boolean enable = true;
            boolean isMainMode = !LauncherModeManager.getInstance().isInDrawerMode();
            if (!isMainMode) {
                if (!launcher.isInState(LauncherState.ALL_APPS)) {
                    return false;
                }
            }
            // The first failing check decides the result. The null test on the target component
            // comes before getPackageName, so the package-name lookup never runs on a null
            // component.
            if (mItemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                enable = false;
            } else if (mItemInfo.mInstallState.isInstallingState()) {
                enable = false;
            } else if (ForbiddenUninstallAppManager.getInstance().isInAppForbidDeleteList(mItemInfo)) {
                enable = false;
            } else if (mItemInfo.getTargetComponent() == null
                    || Utilities.isSystemApp(launcher.getPackageManager(), mItemInfo.getTargetComponent().getPackageName())) {
                enable = false;
            }
            return enable;
        }

        @Override
        public void onClick(View view) {
            if (Utilities.checkLauncherLockedAndToast(mTarget)) {
                return;
            }
            // A click refused here leaves the popup open and only logs a warning.
            if (!ClickUtils.clickable()) {
                DebugLog.w(TAG, "getOnClickListener,uninstall action. clickable false.");
                return;
            }
            Launcher launcher = (Launcher) mTarget;
            // The popup is closed before the uninstall request is handed to the launcher.
            PopupContainerWithArrow.closeOpenContainer(mTarget, 2);
            // The cast relies on isEnabled() having admitted only apps.
            launcher.uninstallOrDisableApplication((ItemInfoWithIcon) mItemInfo);
        }
    }

    /**
     * Shares the APK file of an installed app. The helper resolves a Pair of package name and APK
     * file, and a null Pair means there is nothing to share.
     */
    public static class AppShare extends SystemShortcut {
        public AppShare(BaseDraggingActivity target,
                        com.android.launcher3.model.data.ItemInfo iteItemInfo) {
            super(R.drawable.launcher_system_shortcut_ic_app_share,
                    R.string.share_action,
                    target,
                    iteItemInfo);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) return false;
            Launcher launcher = (Launcher) mTarget;
            boolean enable = true;
            // Sharing is offered only for apps that are not installing and not in the
            // forbid list, and only when a package and APK file can be resolved.
            if (mItemInfo.mInstallState.isInstallingState()) {
                enable = false;
            } else if (mItemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                enable = false;
            } else if (Utilities.isInForbidUnstallList(mItemInfo)) {
                enable = false;
            } else if (ShareAppHelper.getInstance().getSharablePackageAndApkFile(launcher, mItemInfo) == null) {
                enable = false;
            }
            return enable;
        }

        @Override
        public void onClick(View view) {
            if (!ClickUtils.clickable()) {
                DebugLog.w(TAG, "getOnClickListener,share action. clickable false.");
                return;
            }
            Launcher launcher = (Launcher) mTarget;
            PopupContainerWithArrow.closeOpenContainer(mTarget, 2);

            //share apk file
            Pair<String, File> result = ShareAppHelper.getInstance().getSharablePackageAndApkFile(launcher, mItemInfo);
            // If resolution now fails, the popup is already closed and nothing is shared or
            // counted. Otherwise the package name goes to the share statistics and the file goes
            // to the share call.
            if (result != null) {
                ShareAppHelper.getInstance().statsShareApk(launcher, result.first);
                launcher.shareApkFile(result.second);
            }
        }
    }

    /**
     * Breaks a folder up into its contents. Whether it is offered depends first on the global
     * disband support flag, then on the state and the item type.
     */
    public static class FolderDisband extends SystemShortcut {
        public FolderDisband(BaseDraggingActivity target, ItemInfo iteItemInfo) {
            super(R.drawable.launcher_system_shortcut_ic_folder_disband,
                    R.string.disband_action,
                    target,
                    iteItemInfo);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) return false;
            // The shortcut is hidden wherever disbanding is unsupported. Otherwise only folders
            // in the NORMAL state qualify.
            if (!DisbandFolderHelper.isSupportDisbandFolder()) return false;
            Launcher launcher = (Launcher) mTarget;
            boolean enable = true;
            if (!launcher.isInState(LauncherState.NORMAL)) {
                enable = false;
            } else {
                enable = mItemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
            }
            return enable;
        }

        @Override
        public void onClick(View v) {
            Launcher launcher = (Launcher) mTarget;
            // Unlike the share and prediction actions, this one checks only the lock and not
            // ClickUtils.clickable().
            if (Utilities.checkLauncherLockedAndToast(mTarget)) {
                return;
            }
            PopupContainerWithArrow.closeOpenContainer(mTarget, 2);
            // The folder's home-screen view is looked up by item id. The statistic is recorded
            // after the disband call returns.
            launcher.disbandFolder(launcher.getWorkspace().getHomescreenIconByItemId(mItemInfo.id), mItemInfo);
            DisbandFolderHelper.statsClickDisbandFolder(launcher);
        }
    }

    /**
     * Stops the pressed app from being offered as a drawer prediction. It is shown only for items
     * whose location type is DRAWER_PREDICTION, and in drawer mode only from the ALL_APPS state.
     */
    public static class DisablePrediction extends SystemShortcut {
        DisablePrediction(BaseDraggingActivity target, ItemInfo itemInfo) {
            super(R.drawable.launcher_system_shortcut_ic_delete,
                    R.string.drawer_app_prediction_disable, target, itemInfo);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) {
                return false;
            }
            Launcher launcher = (Launcher) mTarget;
            if (LauncherModeManager.getInstance().isInDrawerMode()
                    && !launcher.isInState(LauncherState.ALL_APPS)) {
                return false;
            }
            return mItemInfo.getAppLocationType() == FancyIconKey.AppLocationType.DRAWER_PREDICTION;
        }

        @Override
        public void onClick(View view) {
            if (!ClickUtils.clickable()) {
                DebugLog.w(TAG, "getOnClickListener,share action. clickable false.");
                return;
            }
            // When the prediction system is disabled, the click does nothing and the popup stays
            // open.
            if (!NeuronSystem.getInstance().isEnable()) {
                DebugLog.w(TAG, "getOnClickListener, not enable");
                return;
            }
            // Two single-entry lists are built from the same target: the package name turns off
            // recommendation for that app, and the component is passed to the launcher's
            // predicted-apps update.
            ArrayList<ComponentName> removals = new ArrayList<>();
            ArrayList<String> pkgNames = new ArrayList<>();
            removals.add(mItemInfo.getTargetComponent());
            pkgNames.add(mItemInfo.getTargetComponent().getPackageName());
            NeuronSystem.getInstance().enableRecommendApps(false, pkgNames);
            // The order is: recommendation switched off first, then the popup closed, then the
            // predicted apps refreshed without this component.
            PopupContainerWithArrow.closeOpenContainer(mTarget, 2);
            ((Launcher) mTarget).tryAndUpdatePredictedApps(removals);
        }
    }
}
