package com.android.launcher3.popup;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.R;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oppo.launcher.util.LauncherUtil;

/**
 * An entry of an item's long-press menu: its icon and label, whether it applies to the item, and
 * what a tap on it does.
 */
public abstract class SystemShortcut<T extends BaseDraggingActivity>
        implements View.OnClickListener {

    public final int mIconResId;
    public final int mLabelResId;
    protected final T mTarget;
    protected final ItemInfo mItemInfo;

    public SystemShortcut(int iconResId, int labelResId, T target, ItemInfo itemInfo) {
        mIconResId = iconResId;
        mLabelResId = labelResId;
        mTarget = target;
        mItemInfo = itemInfo;
    }

    /** True for a tap that follows another too soon: it is dropped. */
    protected boolean isQucikClick() {
        return LauncherUtil.isFastClick();
    }

    /** Whether the entry applies to the item and shows in its menu. */
    public boolean isEnabled() {
        return true;
    }

    /** Makes the entry for an item, or returns an entry that isn't enabled for it. */
    public interface Factory<T extends BaseDraggingActivity> {
        SystemShortcut<T> getShortcut(T activity, ItemInfo itemInfo);
    }

    public static final Factory<BaseDraggingActivity> APP_INFO = AppInfo::new;

    /** Opens the system's details page of the item's app. */
    public static class AppInfo extends SystemShortcut {

        public AppInfo(BaseDraggingActivity target, ItemInfo itemInfo) {
            super(R.drawable.launcher_system_shortcut_ic_info, R.string.app_info_drop_target_label,
                    target, itemInfo);
        }

        @Override
        public boolean isEnabled() {
            return mItemInfo.getTargetComponent() != null;
        }

        @Override
        public void onClick(View view) {
            AbstractFloatingView.closeAllOpenViews(mTarget);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", mItemInfo.getTargetComponent().getPackageName(),
                            null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mTarget.startActivity(intent);
        }
    }

    public static final Factory<BaseDraggingActivity> INSTALL = Install::new;

    /** Opens the store page of an app that is still to be installed. */
    public static class Install extends SystemShortcut {

        public Install(BaseDraggingActivity target, ItemInfo itemInfo) {
            super(R.drawable.launcher_system_shortcut_ic_install, R.string.install_drop_target_label,
                    target, itemInfo);
        }

        @Override
        public boolean isEnabled() {
            return mItemInfo instanceof WorkspaceItemInfo
                    && ((WorkspaceItemInfo) mItemInfo).hasPromiseIconUi()
                    && mItemInfo.getTargetComponent() != null;
        }

        @Override
        public void onClick(View view) {
            AbstractFloatingView.closeAllOpenViews(mTarget);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + mItemInfo.getTargetComponent().getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mTarget.startActivity(intent);
        }
    }
}
