/*
 * Tracks which app packages are limited from starting, keeping the list in memory, in a local
 * preference copy, and in line with a system content provider. It also tells a registered callback
 * which launcher apps changed state. initLimitAppList loads the list; updateLimitAppList,
 * checkLimitedAppOnUserUnlocked and forceBindLimitedApp post their work to the launcher worker
 * thread. Every access to mLimitedStartUpAppList synchronizes on that list. Changes are turned
 * into AppInfo objects, including multi-app copies and instant-app shortcuts, whose mLimitedStart
 * flag is set before they reach the callback.
 */
package com.oppo.launcher.limitedApp;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Process;
import android.os.UserManager;
import android.text.TextUtils;

import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.Utilities;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.MultiAppManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libcore.io.IoUtils;

public class AppLimitedStartUpManager {
    public static final String EXTRA_LIMIT_USE_LIST = "limit_use_list";
    private static final String TAG = "AppLimitedStartUpManager";
    // NOTE: Please do not make this static, because it has Context.
    private Context mContext;
    private static final boolean DEBUG = true;

    /**
     * Icon drawable for a limited app. It keeps the limit color filter on its paint, so the bitmap
     * is drawn through that filter, and returns true from isLimitType.
     */
    public class LimitedDrawable  extends FastBitmapDrawable {
        LimitedDrawable(ItemInfoWithIcon info) {
            super(info.bitmap);
        }

        @Override
        protected void drawInternal(Canvas canvas, Rect copyBounds) {
            // Set on every draw, so whatever filter the paint held before is replaced by the limit
            // filter.
            mPaint.setColorFilter(sLimitColorFilter);
            super.drawInternal(canvas, copyBounds);
        }

        @Override
        protected void updateFilter() {
            // Replaces the filter only when it differs, but always invalidates so the drawable is
            // redrawn.
            if (mPaint.getColorFilter() != sLimitColorFilter) {
                mPaint.setColorFilter(sLimitColorFilter);
            }
            invalidateSelf();
        }

        @Override
        protected boolean isLimitType() {
            return true;
        }
    }

    private static final String COLUMN_PACKAGE = "app_package";
    private static final Uri LIMIT_USE_APP_AUTHORITY_URI = Uri.parse(
            "content://com.color.provider.SafeProvider/limit_use_app");
    /**
     * Package names currently limited. The field is final and doubles as the lock for every read
     * and write, including inside worker-thread lambdas, so its contents are replaced in place.
     */
    private final ArrayList<String> mLimitedStartUpAppList = new ArrayList<>();

    private static final String PREF_LOCAL_LIMITED_APPS = "pref_local_limited_apps";
    /**
     * Separator in the saved preference string; each package name is written followed by it, e.g.
     * "a/b/".
     */
    private static final String PREF_APP_SPLIT_CHAR = "/";

    private static volatile AppLimitedStartUpManager sInstance;

    public static final String INSTANT_APP_PACKAGE_OLD = "com.nearme.instant.platform";
    public static final String INSTANT_APP_PACKAGE_NEW = "com.heytap.instant.platform";

    /**
     * Keeps only the application context, so the singleton does not hold on to an activity.
     */
    private AppLimitedStartUpManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock ensures only one is created. The context passed on later calls
     * is ignored.
     */
    public static AppLimitedStartUpManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppLimitedStartUpManager.class) {
                if (sInstance == null) {
                    sInstance = new AppLimitedStartUpManager(context);
                }
            }
        }
        return sInstance;
    }
    /**
     * Reuses a drawable that is already a LimitedDrawable. Anything else is discarded and a new
     * one is built from the item's bitmap.
     */
    public Drawable getLimitedDrawable(ItemInfoWithIcon info, Drawable drawable) {
        // make sure the drawable is certainly a limited drawable
        if (drawable instanceof LimitedDrawable) {
            return drawable;
        } else {
            return new LimitedDrawable(info);
        }
    }

    /**
     * Runs on the calling thread; initLimitAppInWorkHandler posts it to the worker thread instead.
     */
    public void initLimitAppList() {
        boolean unlocked = false;
        UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        if (um != null) {
            unlocked = um.isUserUnlocked();
        }
        ArrayList<String> limitList = null;
        // When the user is unlocked, the list comes from the provider and the local copy is
        // rewritten; otherwise the local copy is used. If the provider query fails, an empty list
        // comes back and is saved over the local copy.
        if (unlocked) {
            limitList = getLimitAppListFromSafeCenter(mContext);
            saveLimitedAppListToLocal(limitList);
        } else {
            limitList = getLimitAppListFromLocal(mContext);
        }
        DebugLog.d(TAG, "initLimitAppList, unlocked: " + unlocked + ", size: " + limitList.size());
        synchronized (mLimitedStartUpAppList) {
            mLimitedStartUpAppList.clear();
            mLimitedStartUpAppList.addAll(limitList);
        }
    }

    public void initLimitAppInWorkHandler() {
        LauncherModel.runOnWorkerThread(this::initLimitAppList);
    }

    /**
     * Null or empty names are never limited.
     */
    public boolean isAppLimited(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        synchronized (mLimitedStartUpAppList) {
            return mLimitedStartUpAppList.contains(packageName);
        }
    }

    /**
     * A null list clears the in-memory list and is not saved locally. It also makes every
     * previously limited package a cancel entry.
     */
    public void updateLimitAppList(final List<String> list) {
        LauncherModel.runOnWorkerThread(() -> {
            synchronized (mLimitedStartUpAppList) {
                DebugLog.d(TAG, "updateLimitAppList, new size = " +
                        (list == null ? " null " : list.size())
                        + ", old size = " + mLimitedStartUpAppList.size());
                saveLimitedAppListToLocal(list);
                // cancelList holds packages limited before but not now, and addList those limited
                // now but not before. For example, old [a, b] and new [b, c] give cancel [a] and
                // add [c]. Both must be computed before the clear below.
                final ArrayList<String> cancelList = compareAndRetain(mLimitedStartUpAppList, list);
                final ArrayList<String> addList = compareAndRetain(list, mLimitedStartUpAppList);
                mLimitedStartUpAppList.clear();
                if (list != null) {
                    mLimitedStartUpAppList.addAll(list);
                }
                handLimitedStartUpAppListChanged(addList, cancelList);
            }
        });
    }

    /**
     * Looks up the AppInfo objects for both lists, flagging added packages as limited and
     * cancelled ones as not, and passes them to the callback in one batch. Nothing is sent when no
     * callback is registered or no app matched.
     */
    private void handLimitedStartUpAppListChanged(final ArrayList<String> add,
                                                  final ArrayList<String> cancel) {
        final LauncherAppState appState = LauncherAppState.getInstance(mContext);
        final AllAppsList appsList = appState.getModel().getBgAllAppsList();
        if (appsList == null) {
            DebugLog.w(TAG, "handLimitedStartUpAppListChanged appsList is null!");
            return;
        }
        ArrayList<AppInfo> apps = new ArrayList<>();
        apps.addAll(findAppInfoFromAllAppsList(appsList, add, true));
        apps.addAll(findAppInfoFromAllAppsList(appsList, cancel, false));
        DebugLog.d(TAG, "handLimitedStartUpAppListChanged, add = "
                + (add == null ? "is null" : add.size()) + ", cancel = "
                + (cancel == null ? "is null" : cancel.size()) + ", update appInfo = "
                + apps.size());
        // The callback is held weakly, so it can be gone even after setCallbacks was called.
        final AppLimitedStateCallback callback = mCallbacks == null ? null : mCallbacks.get();
        if (callback != null && !apps.isEmpty()) {
            callback.onAppsLimitedStateChange(apps);
        } else {
            DebugLog.w(TAG, "handLimitedStartUpAppListChanged, call back is null!");
        }
    }

    /**
     * Collects the AppInfo objects for the given packages and sets isLimited directly on each one
     * the lookup returns. Main-user apps are always looked up. A package in the added multi-app
     * list also contributes its entries under the multi-app user. The two instant-app platform
     * packages also contribute their shortcuts.
     */
    private List<AppInfo> findAppInfoFromAllAppsList(
            AllAppsList appsList, List<String> packageNames, boolean isLimited) {
        final List<AppInfo> result = new ArrayList<>();
        if (appsList == null) {
            return result;
        }
        if (packageNames == null || packageNames.isEmpty()) {
            return result;
        }
        final List<String> multiApp = MultiAppManager.getInstance().getAddedMultiApp();
        for (String pck : packageNames) {
            final ArrayList<AppInfo> apps = appsList.findAppInfoByPackageName(pck,
                    Process.myUserHandle());
            if (apps != null && !apps.isEmpty()) {
                for (AppInfo app : apps) {
                    if (app != null) {
                        app.mLimitedStart = isLimited;
                        result.add(app);
                        DebugLog.d(TAG, "findAppInfoFromAllAppsList, app: " + app);
                    }
                }
            }
            if (multiApp.contains(pck)) {
                final ArrayList<AppInfo> multiApps = appsList.findAppInfoByPackageName(pck,
                        MultiAppManager.MULTI_USER_HANDLE);
                if (multiApps != null && !multiApps.isEmpty()) {
                    for (AppInfo multi : multiApps) {
                        if (multi != null) {
                            multi.mLimitedStart = isLimited;
                            result.add(multi);
                            DebugLog.d(TAG, "findAppInfoFromAllAppsList, multi app" +
                                    ": " + multi);
                        }
                    }
                }
            }
            if (INSTANT_APP_PACKAGE_OLD.equals(pck) || INSTANT_APP_PACKAGE_NEW.equals(pck)) {
                result.addAll(findInstantShortcutByPackageName(pck, isLimited));
            }
        }
        return result;
    }

    /**
     * Builds new AppInfo objects from main-user workspace items whose target component belongs to
     * the package; other item types are skipped. Items without a target component are treated as
     * package "" and so do not match the instant-app names used by the caller.
     */
    private List<AppInfo> findInstantShortcutByPackageName(String packageName, boolean isLimited) {
        final List<AppInfo> result = new ArrayList<>();
        final LauncherAppState state = LauncherAppState.getInstance(mContext);
        String pck;
        for (ItemInfo item : state.getModel().mBgDataModel.itemsIdMap) {
            pck = item.getTargetComponent() == null
                    ? ""
                    : item.getTargetComponent().getPackageName();
            if (packageName.equals(pck) && Process.myUserHandle().equals(item.user)) {
                if (item instanceof WorkspaceItemInfo) {
                    final WorkspaceItemInfo shortCut = (WorkspaceItemInfo) item;
                    final AppInfo app = new AppInfo();
                    app.componentName = shortCut.getTargetComponent();
                    app.title = Utilities.trim(item.title);
                    // The intent is copied, so later changes to this AppInfo's intent do not touch
                    // the workspace item's intent.
                    app.intent = new Intent(shortCut.intent);
                    app.user = item.user;
                    app.runtimeStatusFlags = shortCut.runtimeStatusFlags;
                    app.mIsNewUpdated = shortCut.mIsNewUpdated;
                    app.mLimitedStart = isLimited;
                    result.add(app);
                    DebugLog.d(TAG, " findInstantShortcutByPackageName item = " + item);
                }
            }
        }
        return result;
    }

    /**
     * Returns the elements of origin that are missing from list, in origin's order. A null or
     * empty list returns all of origin; a null or empty origin returns nothing.
     */
    private ArrayList<String> compareAndRetain(List<String> origin,
                                               List<String> list) {
        final ArrayList<String> result = new ArrayList<>();
        if (origin == null || origin.isEmpty()) {
            return result;
        }
        if (list == null || list.isEmpty()) {
            result.addAll(origin);
            return result;
        }
        for (String pck : origin) {
            if (!list.contains(pck)) {
                result.add(pck);
            }
        }
        return result;
    }

    // ------ callback
    public interface AppLimitedStateCallback {
        void onAppsLimitedStateChange(ArrayList<AppInfo> apps);
    }

    private WeakReference<AppLimitedStateCallback> mCallbacks;
    /**
     * A null callback is ignored and leaves the previous one in place. A weak reference is stored,
     * so the manager does not keep the callback alive.
     */
    public void setCallbacks(AppLimitedStateCallback callback) {
        if (callback != null) {
            mCallbacks = new WeakReference<>(callback);
        }
        DebugLog.d(TAG, "setCallBacks: callbacks: " + callback);
    }

    /**
     * Sends a copy of the current list as additions with no cancellations, so every limited app is
     * flagged again and reported to the callback. The copy is taken under the lock.
     */
    public void forceBindLimitedApp() {
        LauncherModel.runOnWorkerThread(() -> {
            synchronized (mLimitedStartUpAppList) {
                handLimitedStartUpAppListChanged((ArrayList<String>) mLimitedStartUpAppList.clone(),
                        null);
            }
        });
    }

    /**
     * Uses an unstable client, so a provider crash surfaces as an exception caught below rather
     * than taking the launcher down. Any failure returns whatever was read so far, possibly an
     * empty list; cursor and client are closed in every case.
     */
    private ArrayList<String> getLimitAppListFromSafeCenter(Context context) {
        ArrayList<String> packages = new ArrayList<>();
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            client = context.getContentResolver()
                    .acquireUnstableContentProviderClient(LIMIT_USE_APP_AUTHORITY_URI);
            if (client != null) {
                cursor = client.query(LIMIT_USE_APP_AUTHORITY_URI,
                        new String[]{COLUMN_PACKAGE}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String pck = cursor.getString(0);
                        packages.add(pck);
                        DebugLog.i(TAG, "getLimitAppList pkg: " + pck);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getLimitAppList, exception: " + e);
        } finally {
            IoUtils.closeQuietly(cursor);
            IoUtils.closeQuietly(client);
        }
        DebugLog.d(TAG, "get limited app form db, size: " + packages.size());
        return packages;
    }

    /**
     * Splits the saved string on the separator; String.split drops the trailing empty entry, so
     * "a/b/" yields [a, b]. A missing or empty preference gives an empty list.
     */
    private ArrayList<String> getLimitAppListFromLocal(Context context) {
        ArrayList<String> appList = new ArrayList<>();
        String packages = LauncherSharedPrefs.getString(context, PREF_LOCAL_LIMITED_APPS, null);
        if (!TextUtils.isEmpty(packages)) {
            try {
                appList.addAll(Arrays.asList(packages.split(PREF_APP_SPLIT_CHAR)));
            } catch (Exception e) {
                DebugLog.w(TAG, "getLimitAppListFromLocal,  e = " + e);
            }
        }
        return appList;
    }

    /**
     * Reads the provider outside the lock, then compares the result with a snapshot of the
     * in-memory list. ArrayList.equals is order-sensitive, so the same packages in another order
     * still trigger updateLimitAppList, which posts a further worker task.
     */
    public void checkLimitedAppOnUserUnlocked() {
        LauncherModel.runOnWorkerThread(() -> {
            final ArrayList<String> dbList = getLimitAppListFromSafeCenter(mContext);
            ArrayList<String> application;
            synchronized (mLimitedStartUpAppList) {
                application = (ArrayList<String>) mLimitedStartUpAppList.clone();
            }
            if (!application.equals(dbList)) {
                DebugLog.d(TAG, "checkLimitedAppOnUserUnlocked: updateLimitAppList.");
                updateLimitAppList(dbList);
            } else {
                DebugLog.d(TAG, "checkLimitedAppOnUserUnlocked. same list, size: "
                        + dbList.size());
            }
        });
    }

    /**
     * Writes each package followed by the separator, so [a, b] is stored as "a/b/" and an empty
     * list as an empty string. A null list leaves the stored value unchanged.
     */
    private void saveLimitedAppListToLocal(List<String> list) {
        if (list != null) {
            final StringBuilder sb = new StringBuilder();
            for (String pck : list) {
                sb.append(pck);
                sb.append(PREF_APP_SPLIT_CHAR);
            }
            DebugLog.d(TAG, "saveLimitedAppListToLocal: packages: " + sb.toString());
            LauncherSharedPrefs.putString(mContext, PREF_LOCAL_LIMITED_APPS, sb.toString());
        } else {
            DebugLog.w(TAG, "saveLimitedAppListToLocal: list is null!");
        }
    }

    /**
     * app package name has been changed, we should update the in-memory list.
     * @param oldPackage the old package name
     * @param newPackage the new package name
     */
    public void onPackageNameChanged(String oldPackage, String newPackage) {
        // Only the in-memory list changes here; the preference copy keeps the old name until the
        // list is saved again. The new name goes to the end of the list, and no callback is
        // notified.
        synchronized (mLimitedStartUpAppList) {
            if (mLimitedStartUpAppList.contains(oldPackage)) {
                mLimitedStartUpAppList.remove(oldPackage);
                mLimitedStartUpAppList.add(newPackage);
                DebugLog.d(TAG, "onPackageNameChanged, o = " + oldPackage + ", n = " + newPackage);
            }
        }
    }
}
