/*
 * Provides a single popup action that uninstalls or disables an app, built through the
 * APP_UNINSTALL factory. It is offered only for installed apps with a target component that appear
 * in neither forbid list and are not system apps. Unlike the other uninstall shortcut in this
 * package, it does not check the launcher state or drawer mode.
 */
package com.android.launcher3.popup;

import android.view.View;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.uninstall.ForbiddenUninstallAppManager;
import com.oppo.launcher.util.ClickUtils;

public class RealmeUIBaseSystemShortcut {
    private static final String TAG = "RealmeUIBaseSystemShortcut";
    /**
     * Realme_UI System Implementation
     */
    public static final SystemShortcut.Factory<Launcher> APP_UNINSTALL =
            AppUninstall::new;

    public static class AppUninstall extends SystemShortcut {
        AppUninstall(BaseDraggingActivity target, com.android.launcher3.model.data.ItemInfo iteItemInfo) {
            super(R.drawable.launcher_system_shortcut_ic_uninstall,
                    R.string.uninstall_action, target, iteItemInfo);
        }

        @Override
        public boolean isEnabled() {
            if (!(mTarget instanceof Launcher)) return false;
            Launcher launcher = (Launcher) mTarget;
            boolean enable = true;

            // Type and install state are checked with early returns, so an item that is still
            // installing never reaches the forbid-list or system-app lookups.
            if (mItemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                return false;
            } else if (mItemInfo.mInstallState.isInstallingState()) {
                return false;
            }
            // Two separate forbid lists are consulted, this utility list and the manager's delete
            // list, and a match in either one hides the action.
            if (Utilities.isInForbidUnstallList(mItemInfo)) {
                return false;
            }
            if (ForbiddenUninstallAppManager.getInstance().isInAppForbidDeleteList(mItemInfo)) {
                enable = false;
            } else if (mItemInfo.getTargetComponent() == null
                    || Utilities.isSystemApp(launcher.getPackageManager(),
                    mItemInfo.getTargetComponent().getPackageName())) {
                enable = false;
            }
            return enable;
        }

        @Override
        public void onClick(View view) {
            // The lock is checked before the click gate, so a locked launcher shows its toast even
            // when the click would also be refused.
            if (Utilities.checkLauncherLockedAndToast(mTarget)) {
                return;
            }
            if (!ClickUtils.clickable()) {
                DebugLog.w(TAG, "getOnClickListener,uninstall action. clickable false.");
                return;
            }
            Launcher launcher = (Launcher) mTarget;
            // The popup is closed before the uninstall request, and the cast to ItemInfoWithIcon
            // holds because only application items were enabled.
            PopupContainerWithArrow.closeOpenContainer(mTarget, 2);
            // The cast relies on isEnabled() admitting only apps.
            launcher.uninstallOrDisableApplication((ItemInfoWithIcon) mItemInfo);
        }
    }
}
