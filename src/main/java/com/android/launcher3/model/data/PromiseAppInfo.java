/*
 * Builds placeholder app entries for packages that are still downloading or installing, either
 * from an install record or from an existing workspace item, each with a launcher intent aimed at
 * the same component. The level field carries install progress: it is copied in from the source,
 * refreshed by onAppUpdated when the update is another instance of this type, and passed on to the
 * workspace item that makeWorkspaceItem creates.
 */
package com.android.launcher3.model.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.pm.PackageInstallInfo;
import com.android.launcher3.util.PackageManagerHelper;
import com.oppo.launcher.downloadApp.ColorPackageInstallInfo;
import com.oppo.launcher.downloadApp.DownloadAppUtil;

/**
 * Representation of an icon which is still being installed or is not yet installed.
 */
public class PromiseAppInfo extends AppInfo {

    /**
     * Install progress copied from the source's progress value; it stays 0 until a factory method
     * or onAppUpdated sets it.
     */
    public int level = 0;

    /**
     * Leaves componentName, intent and install state unset, so the static from methods fill every
     * field themselves.
     */
    private PromiseAppInfo() {
        // Only supposed to be created via fromX methods
    }

    /**
     * Sets only componentName and intent, so level remains 0 and install state, item type, icon
     * path and title are not taken from installInfo.
     */
    public PromiseAppInfo(PackageInstallInfo installInfo) {
        this.componentName = installInfo.componentName;
        this.intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public WorkspaceItemInfo makeWorkspaceItem() {
        WorkspaceItemInfo wai = new WorkspaceItemInfo(this);
        // Progress is copied first so the new item starts at the level this entry last recorded.
        wai.setInstallProgress(level);
        wai.status |= WorkspaceItemInfo.FLAG_AUTOINSTALL_ICON;
        // The OR keeps any status bits already on the item while marking the restore as started.
        wai.status |= WorkspaceItemInfo.FLAG_RESTORE_STARTED;
        // Downloads from the color app store use their own status flag instead of flag 2
        if (mInstallState.isFromColorAppStore()) {
            // The auto-install bit is cleared before the other flag is set, so an item from that
            // source carries only the dedicated flag, alongside the restore-started bit.
            wai.status &= ~WorkspaceItemInfo.FLAG_AUTOINSTALL_ICON;
            wai.status |= WorkspaceItemInfo.FLAG_COLOR_DOWNLOAD_INSTALL;
        }
        return wai;
    }

    /**
     * @see PackageManagerHelper#getMarketIntent(String)
     */
    public Intent getMarketIntent(Context context) {
        PackageManagerHelper pmHelper = new PackageManagerHelper(context);
        // Only the package name is used, so the activity class in componentName has no effect on
        // the returned intent.
        return pmHelper.getMarketIntent(componentName.getPackageName());
    }

    @Override
    public void onAppUpdated(AppInfo app) {
        super.onAppUpdated(app);

        // A plain AppInfo carries no level, so in that case the current progress is kept.
        if (app instanceof PromiseAppInfo) {
            level = ((PromiseAppInfo) app).level;
        }
    }

    /**
     * Creates promised app info from InstallInfos.
     */
    public static PromiseAppInfo from(ColorPackageInstallInfo installInfo) {
        PromiseAppInfo promiseAppInfo = new PromiseAppInfo();
        promiseAppInfo.componentName = installInfo.mComponentName;
        promiseAppInfo.intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(promiseAppInfo.componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The install state is rebuilt from the source's raw state value rather than by taking the
        // source's state object.
        promiseAppInfo.mInstallState.reset(installInfo.mState.value());
        promiseAppInfo.itemType = installInfo.mItemType;
        promiseAppInfo.mInstallSource = installInfo.mInstallSource;
        promiseAppInfo.mIconPath = installInfo.mIconPath;
        promiseAppInfo.title = installInfo.mTitle;
        promiseAppInfo.level = installInfo.mProgress;
        return promiseAppInfo;
    }

    /**
     * Creates promised app info from {@link WorkspaceItemInfo} to track progress.
     */
    public static PromiseAppInfo from(Context context, WorkspaceItemInfo info) {
        PromiseAppInfo promiseAppInfo = new PromiseAppInfo();
        promiseAppInfo.componentName = info.getTargetComponent();
        promiseAppInfo.intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(promiseAppInfo.componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        promiseAppInfo.mInstallState.reset(info.mInstallState.value());
        promiseAppInfo.itemType = info.itemType;
        promiseAppInfo.mInstallSource = info.mInstallSource;
        promiseAppInfo.mIconPath = info.mIconPath;
        // The icon is loaded from the stored path only for new-installing states; when loading
        // returns null, this method leaves bitmap unset.
        if(promiseAppInfo.mInstallState.isNewInstallingType()) {
            Bitmap icon = DownloadAppUtil.loadIconFromIconPath(context, info.mIconPath, true);
            if (icon != null) {
                promiseAppInfo.bitmap = BitmapInfo.fromBitmap(icon);
            }
        }
        promiseAppInfo.title = info.title;
        // Takes the item's recorded progress so tracking resumes from the level it already shows.
        promiseAppInfo.level = info.getInstallProgress();
        return promiseAppInfo;
    }

}
