package com.android.launcher3.model.data;

import android.graphics.Bitmap;

import com.android.launcher3.icons.BitmapInfo;

/**
 * An item that shows an icon.
 */
public abstract class ItemInfoWithIcon extends ItemInfo {

    /** The icon of the item. */
    public BitmapInfo bitmap = BitmapInfo.LOW_RES_INFO;

    /** The app is disabled in safe mode. */
    public static final int FLAG_DISABLED_SAFEMODE = 1 << 0;
    /** The app is not available (on an SD card that is not mounted). */
    public static final int FLAG_DISABLED_NOT_AVAILABLE = 1 << 1;
    /** The app is suspended by a device policy. */
    public static final int FLAG_DISABLED_SUSPENDED = 1 << 2;
    /** The app's profile is in quiet mode. */
    public static final int FLAG_DISABLED_QUIET_USER = 1 << 3;
    /** The shortcut was disabled by its publisher. */
    public static final int FLAG_DISABLED_BY_PUBLISHER = 1 << 4;
    /** The user profile is locked. */
    public static final int FLAG_DISABLED_LOCKED_USER = 1 << 5;

    public static final int FLAG_DISABLED_MASK = FLAG_DISABLED_SAFEMODE
            | FLAG_DISABLED_NOT_AVAILABLE | FLAG_DISABLED_SUSPENDED
            | FLAG_DISABLED_QUIET_USER | FLAG_DISABLED_BY_PUBLISHER | FLAG_DISABLED_LOCKED_USER;

    /** The item points to a system app. */
    public static final int FLAG_SYSTEM_YES = 1 << 6;
    /** The item points to a non-system app. */
    public static final int FLAG_SYSTEM_NO = 1 << 7;
    public static final int FLAG_SYSTEM_MASK = FLAG_SYSTEM_YES | FLAG_SYSTEM_NO;

    /** The icon is an adaptive icon. */
    public static final int FLAG_ADAPTIVE_ICON = 1 << 8;
    /** The item shows the install progress of its app. */
    public static final int FLAG_SHOW_DOWNLOAD_PROGRESS_MASK = 1 << 10;
    /** The icon is being installed. */
    public static final int FLAG_INSTALL_SESSION_ACTIVE = 1 << 11;
    /** The item's app is being installed. */
    public static final int FLAG_INCREMENTAL_DOWNLOAD_ACTIVE = 1 << 12;

    /** Status flags set at runtime; not saved. */
    public int runtimeStatusFlags = 0;

    protected ItemInfoWithIcon() {
    }

    protected ItemInfoWithIcon(ItemInfoWithIcon info) {
        super(info);
        bitmap = info.bitmap;
        runtimeStatusFlags = info.runtimeStatusFlags;
        title = info.title;
    }

    @Override
    public boolean isDisabled() {
        return (runtimeStatusFlags & FLAG_DISABLED_MASK) != 0;
    }

    /** Whether the item holds only a low resolution icon, to be replaced later. */
    public boolean usingLowResIcon() {
        return bitmap.isLowRes();
    }

    /** Whether the item's app is a system app. */
    public boolean isSystemApp() {
        return (runtimeStatusFlags & FLAG_SYSTEM_YES) != 0;
    }

    public Bitmap getIconBitmap() {
        return bitmap.icon;
    }

    /** A copy of the item. */
    public abstract ItemInfoWithIcon clone();

    /** Whether the item's app is installed by the auto install list; only workspace items can be. */
    public boolean isAutoInstallApp() {
        return false;
    }
}
