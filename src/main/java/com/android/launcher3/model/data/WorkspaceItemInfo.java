package com.android.launcher3.model.data;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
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

    /** The icon was not available and is being restored: the app is pending install. */
    public static final int FLAG_RESTORED_ICON = 1;
    /** The app is being installed. */
    public static final int FLAG_AUTOINSTALL_ICON = 2;
    /** The item was restored but its app has not got its icon yet. */
    public static final int FLAG_RESTORE_STARTED = 4;
    /** The intent of the item is still to be resolved. */
    public static final int FLAG_INSTALL_SESSION_ACTIVE = 8;
    /** The shortcut or widget was restored from a backup. */
    public static final int FLAG_RESTORED_APP_TYPE = 0b0011110000;
    /** A shortcut that is supported by its app's launcher activity. */
    public static final int FLAG_SUPPORTS_WEB_UI = 16;
    /** The item's app is on the ADB's auto install list. */
    public static final int FLAG_AUTO_INSTALL_APP = 1 << 6;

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

    public boolean hasStatusFlag(int flag) {
        return (status & flag) != 0;
    }

    /** Whether the item shows a promise icon: a placeholder until its app is installed. */
    public final boolean isPromise() {
        return hasStatusFlag(FLAG_RESTORED_ICON | FLAG_AUTOINSTALL_ICON);
    }

    public boolean hasPromiseIconUi() {
        return isPromise() && !hasStatusFlag(FLAG_SUPPORTS_WEB_UI);
    }

    /** Whether the item's app is installed by the ADB's auto install list. */
    public boolean isAutoInstallApp() {
        return hasStatusFlag(FLAG_AUTO_INSTALL_APP);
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
