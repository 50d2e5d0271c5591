package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInstaller.SessionInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.icons.cache.CachingLogic;
import com.android.launcher3.icons.cache.IconCacheUpdateHandler;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.PackageItemInfo;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.PackageUserKey;
import com.oppo.launcher.FancyIconKey;
import com.oppo.launcher.IColorFancyDrawable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Keeps the titles and icons of apps, widgets and shortcuts in memory, so that each is loaded
 * once. Entries are keyed by component and user; a package's own entry uses
 * {@link #EMPTY_CLASS_NAME} as its class.
 */
public class IconCache {

    /** The class name of a package's entry: the package's label and icon. */
    public static final String EMPTY_CLASS_NAME = ".";

    private final Context mContext;
    private final PackageManager mPackageManager;
    private final LauncherApps mLauncherApps;
    private final int mIconDpi;
    private final CachingLogic<LauncherActivityInfo> mLauncherActivityCachingLogic;

    private final HashMap<ComponentKey, CacheEntry> mCache = new HashMap<>();
    private final HashMap<UserHandle, BitmapInfo> mDefaultIcons = new HashMap<>();
    /** The theme's animated (fancy) icons in use, by item and location. */
    private final ConcurrentHashMap<FancyIconKey, Drawable> mFancyIcons = new ConcurrentHashMap<>();

    public IconCache(Context context, InvariantDeviceProfile idp) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        mLauncherApps = context.getSystemService(LauncherApps.class);
        mIconDpi = idp.fillResIconDpi;
        mLauncherActivityCachingLogic = new LauncherActivityCachingLogic();
    }

    /** A title and an icon. */
    public static class CacheEntry {
        public BitmapInfo bitmap = BitmapInfo.LOW_RES_INFO;
        public CharSequence title = "";
        public CharSequence contentDescription = "";
    }

    /** The handler that refreshes the cached entries of the given objects. */
    public IconCacheUpdateHandler getUpdateHandler() {
        return new IconCacheUpdateHandler(this);
    }

    /**
     * Caches the label and icon that an install session gives for its package, so that the
     * package's promise items show them until the app is installed.
     */
    public synchronized void updateSessionCache(PackageUserKey key, SessionInfo info) {
        CacheEntry entry = new CacheEntry();
        entry.title = info.getAppLabel() == null ? "" : info.getAppLabel();
        Bitmap icon = info.getAppIcon();
        if (icon != null) {
            try (LauncherIcons li = LauncherIcons.obtain(mContext)) {
                entry.bitmap = li.createBadgedIconBitmap(
                        new android.graphics.drawable.BitmapDrawable(mContext.getResources(), icon),
                        key.mUser, 0);
            }
        } else {
            entry.bitmap = getDefaultIcon(key.mUser);
        }
        entry.contentDescription = mPackageManager.getUserBadgedLabel(entry.title, key.mUser);
        mCache.put(new ComponentKey(new ComponentName(key.mPackageName, EMPTY_CLASS_NAME),
                key.mUser), entry);
    }

    /** Forgets the entry of the component. */
    public synchronized void remove(ComponentName componentName, UserHandle user) {
        mCache.remove(new ComponentKey(componentName, user));
    }

    /** Forgets the entries of every component of the package. */
    public synchronized void removeIconsForPkg(String packageName, UserHandle user) {
        Iterator<ComponentKey> it = mCache.keySet().iterator();
        while (it.hasNext()) {
            ComponentKey key = it.next();
            if (key.componentName.getPackageName().equals(packageName) && key.user.equals(user)) {
                it.remove();
            }
        }
    }

    /** Forgets every entry, so that all icons are loaded again (after an icon theme change). */
    public synchronized void clearIconsCacheAndDb() {
        mCache.clear();
        mDefaultIcons.clear();
    }

    /** Fills the app's title and icon, loading them when they are not cached. */
    public synchronized void updateTitleAndIcon(AppInfo application) {
        CacheEntry entry = cacheLocked(application.componentName, application.user,
                () -> null, mLauncherActivityCachingLogic, false);
        if (entry.bitmap != null && !isDefaultIcon(entry.bitmap, application.user)) {
            applyCacheEntry(entry, application);
        }
    }

    /** Fills the item's title and icon from the activity. */
    public synchronized void getTitleAndIcon(ItemInfoWithIcon info,
            LauncherActivityInfo activityInfo, boolean useLowResIcon) {
        getTitleAndIcon(info, () -> activityInfo, false, useLowResIcon);
    }

    /** Fills the item's title and icon from the activity that its intent targets. */
    public synchronized void getTitleAndIcon(ItemInfoWithIcon info, boolean useLowResIcon) {
        if (info.getTargetComponent() == null) {
            info.bitmap = getDefaultIcon(info.user);
            info.title = "";
            info.contentDescription = "";
        } else {
            Intent intent = info.getIntent();
            getTitleAndIcon(info, () -> mLauncherApps.resolveActivity(intent, info.user),
                    true, useLowResIcon);
        }
    }

    /** Fills the package item's title and icon: the package's label and icon. */
    public synchronized void getTitleAndIconForApp(PackageItemInfo infoInOut, boolean useLowResIcon) {
        CacheEntry entry = getEntryForPackageLocked(infoInOut.packageName, infoInOut.user);
        applyCacheEntry(entry, infoInOut);
    }

    /** The icon of the item: cached, or loaded now. */
    public synchronized Bitmap getIcon(ItemInfoWithIcon info, boolean useLowResIcon) {
        getTitleAndIcon(info, useLowResIcon);
        return info.bitmap.icon;
    }

    /** The icon of the activity: cached, or loaded from it now. */
    public synchronized Bitmap getIcon(LauncherActivityInfo activityInfo, boolean useLowResIcon) {
        CacheEntry entry = cacheLocked(activityInfo.getComponentName(), activityInfo.getUser(),
                () -> activityInfo, mLauncherActivityCachingLogic, false);
        return (entry.bitmap == null || entry.bitmap.isLowRes()
                ? getDefaultIcon(activityInfo.getUser()) : entry.bitmap).icon;
    }

    /** The drawable of a resource of the package, at the launcher's density. */
    public Drawable getFullResIcon(String packageName, int iconId) {
        try {
            Resources resources = mPackageManager.getResourcesForApplication(packageName);
            if (iconId != 0) {
                return resources.getDrawableForDensity(iconId, mIconDpi, null);
            }
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            // Fall through to the default icon.
        }
        return mPackageManager.getDefaultActivityIcon();
    }

    /** The icon shown for an item whose app gives none. */
    public synchronized BitmapInfo getDefaultIcon(UserHandle user) {
        BitmapInfo icon = mDefaultIcons.get(user);
        if (icon == null) {
            try (LauncherIcons li = LauncherIcons.obtain(mContext)) {
                icon = li.createBadgedIconBitmap(mPackageManager.getDefaultActivityIcon(), user, 0);
            }
            mDefaultIcons.put(user, icon);
        }
        return icon;
    }

    public boolean isDefaultIcon(BitmapInfo icon, UserHandle user) {
        return mDefaultIcons.get(user) == icon;
    }

    private void getTitleAndIcon(ItemInfoWithIcon infoInOut,
            Supplier<LauncherActivityInfo> activityInfoProvider,
            boolean usePkgIcon, boolean useLowResIcon) {
        CacheEntry entry = cacheLocked(infoInOut.getTargetComponent(), infoInOut.user,
                activityInfoProvider, mLauncherActivityCachingLogic, usePkgIcon);
        applyCacheEntry(entry, infoInOut);
    }

    private void applyCacheEntry(CacheEntry entry, ItemInfoWithIcon info) {
        info.title = entry.title == null ? null : entry.title.toString();
        info.contentDescription = entry.contentDescription;
        info.bitmap = (entry.bitmap == null || entry.bitmap.isLowRes())
                ? getDefaultIcon(info.user) : entry.bitmap;
    }

    /**
     * Returns the cached entry of the component, loading it through the caching logic when it is
     * missing. Without an object to load from, the package's entry is used when usePackageIcon is
     * set, else the default icon.
     */
    protected <T> CacheEntry cacheLocked(ComponentName componentName, UserHandle user,
            Supplier<T> infoProvider, CachingLogic<T> cachingLogic, boolean usePackageIcon) {
        ComponentKey cacheKey = new ComponentKey(componentName, user);
        CacheEntry entry = mCache.get(cacheKey);
        if (entry == null || entry.bitmap.isLowRes()) {
            T object = infoProvider.get();
            if (object != null) {
                entry = new CacheEntry();
                entry.bitmap = cachingLogic.loadIcon(mContext, object);
                entry.title = cachingLogic.getLabel(object);
                entry.contentDescription = mPackageManager.getUserBadgedLabel(
                        entry.title == null ? "" : entry.title, user);
                mCache.put(cacheKey, entry);
            } else if (usePackageIcon) {
                entry = getEntryForPackageLocked(componentName.getPackageName(), user);
            } else {
                entry = new CacheEntry();
                entry.bitmap = getDefaultIcon(user);
                entry.title = "";
            }
        }
        return entry;
    }

    /** Stores an entry loaded by the update handler. */
    public synchronized <T> void addIconToCacheForUpdate(T object, CachingLogic<T> cachingLogic) {
        CacheEntry entry = new CacheEntry();
        entry.bitmap = cachingLogic.loadIcon(mContext, object);
        entry.title = cachingLogic.getLabel(object);
        UserHandle user = cachingLogic.getUser(object);
        entry.contentDescription = mPackageManager.getUserBadgedLabel(
                entry.title == null ? "" : entry.title, user);
        mCache.put(new ComponentKey(cachingLogic.getComponent(object), user), entry);
    }

    /** The package's label and icon, cached under the package's entry. */
    private CacheEntry getEntryForPackageLocked(String packageName, UserHandle user) {
        ComponentKey cacheKey = new ComponentKey(new ComponentName(packageName, EMPTY_CLASS_NAME),
                user);
        CacheEntry entry = mCache.get(cacheKey);
        if (entry == null) {
            entry = new CacheEntry();
            try {
                ApplicationInfo appInfo = mLauncherApps.getApplicationInfo(packageName, 0, user);
                if (appInfo == null) {
                    throw new PackageManager.NameNotFoundException(packageName);
                }
                try (LauncherIcons li = LauncherIcons.obtain(mContext)) {
                    entry.bitmap = li.createBadgedIconBitmap(
                            appInfo.loadIcon(mPackageManager), user, appInfo.targetSdkVersion);
                }
                entry.title = appInfo.loadLabel(mPackageManager);
                entry.contentDescription = mPackageManager.getUserBadgedLabel(entry.title, user);
                mCache.put(cacheKey, entry);
            } catch (PackageManager.NameNotFoundException e) {
                entry.bitmap = getDefaultIcon(user);
                entry.title = TextUtils.isEmpty(packageName) ? "" : packageName;
            }
        }
        return entry;
    }

    public ConcurrentHashMap<FancyIconKey, Drawable> getFancyIcons() {
        return mFancyIcons;
    }

    public Drawable getFancyIcon(ItemInfo info) {
        return mFancyIcons.get(new FancyIconKey(info));
    }

    public void putFancyIcon(ItemInfo info, Drawable icon) {
        mFancyIcons.put(new FancyIconKey(info), icon);
    }

    public void removeFancyIcon(ItemInfo info) {
        mFancyIcons.remove(new FancyIconKey(info));
    }

    /** Drops the fancy icons of the item's component in every location (workspace, drawer, ...). */
    public void removeFancyIconAllLocation(ItemInfo info) {
        FancyIconKey removed = new FancyIconKey(info);
        mFancyIcons.keySet().removeIf(key -> key.getPackageName().equals(removed.getPackageName())
                && key.getClassName().equals(removed.getClassName()));
    }

    /**
     * The theme's animated icon for the package. Animated icons come from the vendor's theme
     * engine, which this host lacks, so no package has one here.
     */
    public Drawable loadFancyIconCache(String packageName, int width, int height) {
        return null;
    }

    /** Cleans up every fancy icon in use and forgets them. */
    public void clearFancyDrawable() {
        for (Drawable d : mFancyIcons.values()) {
            if (d instanceof IColorFancyDrawable) {
                ((IColorFancyDrawable) d).onCleanUp();
            }
        }
        mFancyIcons.clear();
    }

    public void cleanFancyIconEngine() {
        mFancyIcons.clear();
    }
}
