package com.android.launcher3.icons;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.oppo.launcher.IAppsIconsEngineCtrl;

import java.util.function.Supplier;

/**
 * Draws icons at the launcher's icon size: app icons (through the theme's icon engine when there
 * is one), badged icons and shortcut icons. Instances are pooled; give them back with
 * {@link #recycle()} or {@link #close()}.
 */
public class LauncherIcons implements AutoCloseable {

    private static final Object sPoolSync = new Object();
    private static LauncherIcons sPool;
    private LauncherIcons next;

    /** Returns a pooled instance, or a new one when the pool is empty. */
    public static LauncherIcons obtain(Context context) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                LauncherIcons m = sPool;
                sPool = m.next;
                m.next = null;
                return m;
            }
        }
        InvariantDeviceProfile idp = InvariantDeviceProfile.INSTANCE.get(context);
        return new LauncherIcons(context, idp.fillResIconDpi, idp.iconBitmapSize);
    }

    private final Context mContext;
    private final int mFillResIconDpi;
    private final int mIconBitmapSize;

    private LauncherIcons(Context context, int fillResIconDpi, int iconBitmapSize) {
        mContext = context.getApplicationContext();
        mFillResIconDpi = fillResIconDpi;
        mIconBitmapSize = iconBitmapSize;
    }

    /** Gives this instance back to the pool. */
    public void recycle() {
        synchronized (sPoolSync) {
            next = sPool;
            sPool = this;
        }
    }

    @Override
    public void close() {
        recycle();
    }

    /** The icon drawn at the icon size, with the user's badge for a profile other than ours. */
    public BitmapInfo createBadgedIconBitmap(Drawable icon, UserHandle user, int iconAppTargetSdk) {
        Drawable drawable = icon;
        if (user != null && !android.os.Process.myUserHandle().equals(user)) {
            drawable = mContext.getPackageManager().getUserBadgedIcon(
                    new BitmapDrawable(mContext.getResources(), createIconBitmap(icon, mIconBitmapSize)),
                    user);
        }
        return BitmapInfo.fromBitmap(createIconBitmap(drawable, mIconBitmapSize));
    }

    /**
     * The app's icon: from the theme's icon engine when it gives one, else the activity's own.
     * Returns null when neither gives an icon.
     */
    public BitmapInfo createAppIconBitmap(Context context, LauncherActivityInfo info,
            IAppsIconsEngineCtrl iconsEngineCtrl, IconCache iconCache, int iconSize) {
        Drawable icon = null;
        if (iconsEngineCtrl != null) {
            icon = iconsEngineCtrl.getIcon(info, iconSize, iconSize);
        }
        if (icon == null) {
            icon = info.getIcon(mFillResIconDpi);
        }
        if (icon == null) {
            return null;
        }
        return BitmapInfo.fromBitmap(createIconBitmap(icon, iconSize));
    }

    public BitmapInfo createShortcutIcon(ShortcutInfo shortcutInfo) {
        return createShortcutIcon(shortcutInfo, true, null);
    }

    /**
     * The shortcut's own icon; without one, the icon of the item that the fallback gives (its
     * app), or the placeholder.
     */
    public BitmapInfo createShortcutIcon(ShortcutInfo shortcutInfo, boolean badged,
            Supplier<ItemInfoWithIcon> fallbackIconProvider) {
        Drawable unbadgedDrawable = null;
        try {
            unbadgedDrawable = mContext.getSystemService(LauncherApps.class)
                    .getShortcutIconDrawable(shortcutInfo, mFillResIconDpi);
        } catch (SecurityException | IllegalStateException e) {
            // The launcher may not be the default one; fall back below.
        }
        if (unbadgedDrawable == null) {
            ItemInfoWithIcon fallback = fallbackIconProvider == null ? null
                    : fallbackIconProvider.get();
            return fallback != null && fallback.bitmap != null
                    ? fallback.bitmap : BitmapInfo.LOW_RES_INFO;
        }
        return badged
                ? createBadgedIconBitmap(unbadgedDrawable, shortcutInfo.getUserHandle(), 0)
                : BitmapInfo.fromBitmap(createIconBitmap(unbadgedDrawable, mIconBitmapSize));
    }

    /** Draws the drawable into a square bitmap of the given size. */
    public static Bitmap createIconBitmap(Drawable icon, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (icon != null) {
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, size, size);
            icon.draw(canvas);
            canvas.setBitmap(null);
        }
        return bitmap;
    }
}
