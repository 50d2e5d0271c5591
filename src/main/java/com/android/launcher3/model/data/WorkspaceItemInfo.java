package com.android.launcher3.model.data;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.ContentWriter;

import java.util.Arrays;

/**
 * An app or a shortcut on the workspace, in the hotseat or in a folder.
 */
public class WorkspaceItemInfo extends ItemInfoWithIcon {

    public static final int DEFAULT = 0;

    /** The item was restored from a backup: its app is pending install. */
    public static final int FLAG_RESTORED_ICON = 1;
    /** The app is installed automatically (an auto-install entry of the layout). */
    public static final int FLAG_AUTOINSTALL_ICON = 2;
    /** An install session of the app is active: the item shows its progress. */
    public static final int FLAG_INSTALL_SESSION_ACTIVE = 4;
    /** The restore of the app started. */
    public static final int FLAG_RESTORE_STARTED = 8;
    /** The item may be opened in a web UI while its app is missing. */
    public static final int FLAG_SUPPORTS_WEB_UI = 16;
    /** The app is being downloaded by the color app store. */
    public static final int FLAG_COLOR_DOWNLOAD_INSTALL = 0x40000000;

    /** The intent that launches the item. */
    public Intent intent;

    /** The resource of the icon, for shortcuts that name one. */
    public Intent.ShortcutIconResource iconResource;

    /** The status of the item: the FLAG_ values above. */
    public int status;

    /** The install progress, 0 to 100, of an app that is being installed. */
    private int mInstallProgress;

    /** The persons that a deep shortcut names. */
    public String[] personKeys = new String[0];

    /** The theme's animated (fancy) icon that the item shows, once its view made one. */
    public Drawable mFancyIcon;

    /** A message shown when a disabled shortcut is clicked. */
    public CharSequence disabledMessage;

    public WorkspaceItemInfo() {
        itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT;
    }

    public WorkspaceItemInfo(WorkspaceItemInfo info) {
        super(info);
        title = info.title;
        intent = new Intent(info.intent);
        iconResource = info.iconResource;
        status = info.status;
        mInstallProgress = info.mInstallProgress;
        personKeys = info.personKeys.clone();
        disabledMessage = info.disabledMessage;
    }

    /** A workspace item for an app. */
    public WorkspaceItemInfo(AppInfo info) {
        super(info);
        title = info.title == null ? null : info.title.toString();
        intent = new Intent(info.intent);
        itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
    }

    /** A workspace item for a deep shortcut. */
    public WorkspaceItemInfo(ShortcutInfo shortcutInfo, android.content.Context context) {
        user = shortcutInfo.getUserHandle();
        itemType = LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT;
        updateFromDeepShortcutInfo(shortcutInfo, context);
    }

    @Override
    public void onAddToDatabase(ContentWriter writer) {
        super.onAddToDatabase(writer);
        writer.put(LauncherSettings.BaseLauncherColumns.TITLE, title)
                .put(LauncherSettings.BaseLauncherColumns.INTENT, getIntent())
                .put(LauncherSettings.Favorites.RESTORED, status);

        if (!usingLowResIcon()) {
            writer.putIcon(bitmap, user);
        }
        if (iconResource != null) {
            writer.put(LauncherSettings.BaseLauncherColumns.ICON_PACKAGE, iconResource.packageName)
                    .put(LauncherSettings.BaseLauncherColumns.ICON_RESOURCE,
                            iconResource.resourceName);
        }
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    public void setFancyIcon(Drawable fancyIcon) {
        mFancyIcon = fancyIcon;
    }

    public boolean hasStatusFlag(int flag) {
        return (status & flag) != 0;
    }

    /**
     * Whether the item shows a promise icon: a placeholder until its app is installed. A download
     * of the color app store carries its own flag in place of the auto-install one.
     */
    public final boolean isPromise() {
        return hasStatusFlag(FLAG_RESTORED_ICON | FLAG_AUTOINSTALL_ICON
                | FLAG_COLOR_DOWNLOAD_INSTALL);
    }

    public boolean hasPromiseIconUi() {
        return isPromise() && !hasStatusFlag(FLAG_SUPPORTS_WEB_UI);
    }

    /** Whether the item's app is installed automatically (an auto-install entry). */
    public boolean isAutoInstallApp() {
        return hasStatusFlag(FLAG_AUTOINSTALL_ICON);
    }

    /**
     * Marks a download of the color app store with its own flag, in place of the auto-install
     * flag, while the app is being downloaded or installed; clears it once it is installed.
     */
    public void updateColorDownloadInstallFlag() {
        if (mInstallState.isFromColorAppStore()) {
            status &= ~FLAG_AUTOINSTALL_ICON;
            status |= FLAG_COLOR_DOWNLOAD_INSTALL;
        } else {
            status &= ~FLAG_COLOR_DOWNLOAD_INSTALL;
        }
    }

    public int getInstallProgress() {
        return mInstallProgress;
    }

    public void setInstallProgress(int progress) {
        mInstallProgress = progress;
        status |= FLAG_INSTALL_SESSION_ACTIVE;
    }

    public void updateFromDeepShortcutInfo(ShortcutInfo shortcutInfo, android.content.Context context) {
        // {@link ShortcutInfo#getActivity} can change during an update. Recreate the intent
        intent = ShortcutKey.makeIntent(shortcutInfo);
        title = shortcutInfo.getShortLabel();

        CharSequence label = shortcutInfo.getLongLabel();
        if (TextUtils.isEmpty(label)) {
            label = shortcutInfo.getShortLabel();
        }
        contentDescription = context.getPackageManager().getUserBadgedLabel(label, user);
        if (shortcutInfo.isEnabled()) {
            runtimeStatusFlags &= ~FLAG_DISABLED_BY_PUBLISHER;
        } else {
            runtimeStatusFlags |= FLAG_DISABLED_BY_PUBLISHER;
        }
        disabledMessage = shortcutInfo.getDisabledMessage();
    }

    /** Returns the deep shortcut id that the intent names. */
    public String getDeepShortcutId() {
        return itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT
                ? getIntent().getStringExtra(ShortcutKey.EXTRA_SHORTCUT_ID) : null;
    }

    @Override
    public ComponentName getTargetComponent() {
        ComponentName cn = super.getTargetComponent();
        if (cn == null && (itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                || hasStatusFlag(FLAG_SUPPORTS_WEB_UI | FLAG_AUTOINSTALL_ICON | FLAG_RESTORED_ICON))) {
            // Legacy shortcuts and promise icons with web UI may not have a componentName but just
            // a packageName. In that case create a dummy componentName instead of adding
            // additional check where this method is called.
            String pkg = intent.getPackage();
            return pkg == null ? null : new ComponentName(pkg, IconCache.EMPTY_CLASS_NAME);
        }
        return cn;
    }

    @Override
    public String dumpProperties() {
        return super.dumpProperties() + " status=" + status
                + " personKeys=" + Arrays.toString(personKeys);
    }

    @Override
    public WorkspaceItemInfo clone() {
        return new WorkspaceItemInfo(this);
    }
}
