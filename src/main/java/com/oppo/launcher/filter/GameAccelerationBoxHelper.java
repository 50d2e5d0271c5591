/*
 * Tracks which launcher icons a secure setting says to hide: the game space app's own icon, and a
 * list of game apps. A settings observer and a broadcast receiver react on the model executor's
 * looper by re-reading the setting's bit flags, then querying the game space content provider and
 * an Epona request for the package list. Changes become PackageUpdatedTask jobs queued on the
 * launcher model: op 17 when hiding and op 1 when showing, with op 1 skipped for packages that
 * DeepProtectedAppsManager reports as protected. The hidden list is kept in memory under its own
 * lock and mirrored into shared prefs, so it can be rebuilt while the user is still locked. At
 * startup, initGameSpaceAppList fills the state; after that, callers ask isGamePackageHide.
 */
package com.oppo.launcher.filter;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.launcher3.ColorLauncherModel;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.model.PackageUpdatedTask;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.Preconditions;
import com.heytap.epona.Epona;
import com.heytap.epona.Request;
import com.heytap.epona.Response;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherSharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton. State is changed from the observer and receiver callbacks and from
 * public calls, and only the hidden list is guarded by a lock.
 */
public class GameAccelerationBoxHelper {
    private static final String ACTION_COSA_GAME_LIST_CHANGE = "oplus.intent.action.COSA_GAME_LIST_CHANGE";
    private static final String ACTION_GET_GAME_LIST = "get_game_list";
    private static final String ACTION_LAUNCHER_GAME_FOLDER_CREATED = "oppo.intent.action.LAUNCHER_GAME_FOLDER_CREATED";

    /**
     * Bit 0 of the setting value: when set, game apps from the list are hidden.
     */
    private static final int FLAG_HIDE_GAME_ICON_GAME_APP = 0x01;

    /**
     * Bit 1 of the setting value: when set, the game space package's icon is hidden. For example,
     * a value of 3 sets both flags and 2 sets only this one.
     */
    private static final int FLAG_HIDE_GAME_ICON_GAME_BOX = 0x02;

    private static final String GAME_SPACE_DEFAULT_PACKAGE_NAME = "com.nearme.gamecenter";
    /**
     * Returned by Settings.Secure.getInt when the setting is absent. Callers then leave all state
     * unchanged.
     */
    private static final int INVALID_SETTING_VALUE = -1;
    private static final String KEY_GAME_BOX_COMPONENT_NAME = "game_box_component_name";
    private static final String KEY_GAME_LIST = "game_list";

    private static final String KEY_HIDE_GAME_PKG_LIST = "hide_pkg_list";
    private static final String KEY_TYPE = "type";

    private static final String METHOD_GET_HIDE_PKG_LIST = "getHidePkgList";

    private static final String NAME = "com.oplus.cosa.exported";
    private static final String OPPO_COMPONENT_SAFE_PERMISSION = "oppo.permission.OPPO_COMPONENT_SAFE";

    /**
     * Separates package names in the prefs string. It also splits the component name string into
     * package and class.
     */
    private static final String PREF_APP_SPLIT_CHAR = "/";

    private static final String PREF_LOCAL_GAME_SPACE_PACKAGENAME = "pref_local_game_space_packagename";

    /**
     * Stores the last known hidden list as names joined by the separator, so it can be read back
     * while the user is locked.
     */
    private static final String PREF_LOCAL_HIDDEN_GAME_APPS = "pref_local_hidden_game_apps";

    private static final String SETTING_HIDE_GAME_ICON_MODE = "hide_game_icon_mode_flag";

    private static final String TAG = "GameAccelerationBoxHelper";
    /**
     * Type codes sent with the Epona request. Within this class only TYPE_ALL is passed.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_ONLY_USER_MARK = 2;
    private static final int TYPE_ORIGIN = 1;

    private static final Uri URI_GAME_SPACE_APP_LIST = Uri
            .parse("content://com.coloros.gamespace.provider.InterfaceProvider");

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile GameAccelerationBoxHelper sInstance = null;

    /**
     * Holds the packages whose icons are currently hidden. Every read and write in this class
     * takes this list's own monitor.
     */
    private final ArrayList<String> mHiddenGameApps = new ArrayList<>();
    private Context mContext;
    private String mGameSpacePackageName = null;
    private boolean mIsGameSpaceHidden = false;
    /**
     * Volatile because isGamePackageHide-related callers and the callbacks may read it from other
     * threads than the one that writes it.
     */
    private volatile boolean mShouldHideGameApps = false;
    private boolean mNewGameFolderCreated = false;

    /**
     * Runs on the model executor's looper, so the model update tasks it queues are built on the
     * model thread.
     */
    private final ContentObserver mGameSpaceSettingsObserver = new ContentObserver(new Handler(
            Executors.MODEL_EXECUTOR.getLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            int result = getHideGameIconModeInSetting(mContext);
            if (result != INVALID_SETTING_VALUE) {
                // Splits the setting into its two flags. For example, a value of 1 gives
                // isGameSpaceHidden false and shouldHideGameApps true.
                final boolean isGameSpaceHidden = (result & FLAG_HIDE_GAME_ICON_GAME_BOX) == FLAG_HIDE_GAME_ICON_GAME_BOX;
                final boolean shouldHideGameApps = (result & FLAG_HIDE_GAME_ICON_GAME_APP) == FLAG_HIDE_GAME_ICON_GAME_APP;
                DebugLog.d(TAG, "onChange: hideGameBoxIcon old: " + mIsGameSpaceHidden
                        + ", new: " + isGameSpaceHidden + ", hideGameAppIcon old: " + mShouldHideGameApps
                        + ", new: " + shouldHideGameApps);
                // The provider is queried only when at least one flag flipped. The same bundle is
                // then shared by the game space branch.
                if (isGameSpaceHidden != mIsGameSpaceHidden || shouldHideGameApps != mShouldHideGameApps) {
                    final Bundle bundles = getBundleFromGameSpace(mContext);
                    if (isGameSpaceHidden != mIsGameSpaceHidden) {
                        mIsGameSpaceHidden = isGameSpaceHidden;
                        changeGameSpaceIconState(bundles, isGameSpaceHidden);
                    }
                    if (shouldHideGameApps != mShouldHideGameApps) {
                        if (shouldHideGameApps) {
                            changeGameAppsIconState();
                        } else {
                            showAllGameAppIcon();
                        }
                        // Updated after the icon changes; the methods called above do not read
                        // this flag.
                        mShouldHideGameApps = shouldHideGameApps;
                    }
                }
                // Runs on every valid setting change, even when neither flag flipped, so the prefs
                // copy is rewritten from the current list.
                saveHideGameAppsToSharedPref();
            }
        }
    };

    private final ContentObserver mHideGameAppIconListObserver = new ContentObserver(new Handler(
            Executors.MODEL_EXECUTOR.getLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            DebugLog.d(TAG, "onChange: mShouldHideGameApps: " + mShouldHideGameApps);
            if (mShouldHideGameApps) {
                changeGameAppsIconState();
                saveHideGameAppsToSharedPref();
            }
        }
    };

    /**
     * Registered in init for the game list change action. It rebuilds the hidden set only while
     * app hiding is on, but always re-saves the prefs copy.
     */
    private final BroadcastReceiver mHideGameAppIconListChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.d(TAG, "onReceive: mShouldHideGameApps: " + mShouldHideGameApps);
            if (mShouldHideGameApps) {
                changeGameAppsIconState();
            }
            saveHideGameAppsToSharedPref();
        }
    };

    /**
     * Keeps the application context, so the singleton does not hold an activity.
     */
    private GameAccelerationBoxHelper(Context appContext) {
        mContext = appContext.getApplicationContext();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static GameAccelerationBoxHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GameAccelerationBoxHelper.class) {
                if (sInstance == null) {
                    sInstance = new GameAccelerationBoxHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Must run before setting changes can be seen. Registration uses notifyForDescendants=true.
     * Any exception from either registration is only logged, which leaves the helper without live
     * updates.
     */
    public void init() {
        try {
            mContext.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor(SETTING_HIDE_GAME_ICON_MODE),
                    true, mGameSpaceSettingsObserver);
            final IntentFilter intentFilter = new IntentFilter(ACTION_COSA_GAME_LIST_CHANGE);
            mContext.registerReceiver(mHideGameAppIconListChangeReceiver, intentFilter);
        } catch (Exception e) {
            DebugLog.e(TAG, "register observer fail! e = " + e);
        }
    }

    /**
     * The user argument is ignored; lookups use only the package name.
     */
    public boolean isGamePackageHide(String pkgName, UserHandle user) {
        return isGamePackageHide(pkgName);
    }

    private static int getHideGameIconModeInSetting(Context context) {
        int result = Settings.Secure.getInt(context.getContentResolver(),
                SETTING_HIDE_GAME_ICON_MODE, INVALID_SETTING_VALUE);
        DebugLog.d(TAG, "getHideGameIconModeInSetting: result: " + result);
        return result;
    }

    /**
     * Calls getHidePkgList on the game space provider through an unstable client, so a crashing
     * provider gives an exception that is caught here. Returns null if the provider is missing or
     * the call fails. The client is always closed.
     */
    private static Bundle getBundleFromGameSpace(Context context) {
        Bundle bundle = null;
        ContentProviderClient cpc = null;
        try {
            cpc = context.getContentResolver().acquireUnstableContentProviderClient(
                    URI_GAME_SPACE_APP_LIST);
            if (cpc != null) {
                bundle = cpc.call(METHOD_GET_HIDE_PKG_LIST, null, null);
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "getBundleFromGameSpace Exception: " + e);
        } finally {
            if (cpc != null) {
                cpc.close();
            }
        }
        return bundle;
    }

    /**
     * Lazily resolves and saves the game space package name from the bundle. If the name still
     * cannot be found, nothing is queued. Hiding uses op 17; showing uses op 1 and is skipped when
     * the package is protected.
     */
    private void changeGameSpaceIconState(Bundle bundles, boolean addPackage) {
        if (mGameSpacePackageName == null) {
            mGameSpacePackageName = getGameSpacePackageName(bundles);
            saveGameSpacePackages(mContext, mGameSpacePackageName);
        }
        if (mGameSpacePackageName != null) {
            final ColorLauncherModel model = LauncherAppState.getInstance(mContext).getModel();
            final UserHandle myUserHandle = Process.myUserHandle();
            if (addPackage) {
                model.enqueueModelUpdateTask(new PackageUpdatedTask(
                        17, myUserHandle,
                        mGameSpacePackageName));
            } else {
                if (!DeepProtectedAppsManager.getInstance(mContext).isPackageProtected(
                        mGameSpacePackageName, myUserHandle)) {
                    model.enqueueModelUpdateTask(new PackageUpdatedTask(
                            1, myUserHandle, mGameSpacePackageName));
                }
            }
        }
    }

    /**
     * Takes the package part of a component string. For example, "pkg/.Main" splits into 2 parts
     * and gives "pkg", while "a/b/c" has 3 parts and gives null. A null bundle or missing key also
     * gives null.
     */
    private static String getGameSpacePackageName(Bundle bundle) {
        if (bundle != null) {
            final String gameBoxComponentName = bundle.getString(KEY_GAME_BOX_COMPONENT_NAME);
            DebugLog.d(TAG, "getGameSpacePackageName: " + gameBoxComponentName);
            if (gameBoxComponentName != null) {
                String[] split = gameBoxComponentName.split(PREF_APP_SPLIT_CHAR);
                if (split.length == 2) {
                    return split[0];
                }
            }
        }
        return null;
    }

    /**
     * Asks for the game list through Epona. A successful but empty or missing list returns null
     * without using prefs. Only an unsuccessful response falls back to the saved prefs string, and
     * that returns null if the string is empty too.
     */
    public ArrayList<String> getHiddenGameApps(int type) {
        final ArrayList<String> gameList = new ArrayList<>();
        final Request request = new Request.Builder()
                .setComponentName(NAME)
                .setActionName(ACTION_GET_GAME_LIST)
                .withInt(KEY_TYPE, type)
                .build();
        final Response response = Epona.newCall(request).execute();
        if (response.isSuccessful()) {
            final Bundle bundle = response.getBundle();
            final ArrayList<String> pkgList = bundle.getStringArrayList(KEY_GAME_LIST);
            if (pkgList == null || pkgList.isEmpty()) {
                DebugLog.d(TAG, "get hide app list is null ! ");
                return null;
            } else {
                return pkgList;
            }
        }
        DebugLog.d(TAG, "response error!!!  fill it with default value");
        String gameApps = LauncherSharedPrefs.getString(mContext, PREF_LOCAL_HIDDEN_GAME_APPS, null);
        if (!TextUtils.isEmpty(gameApps)) {
            // split drops trailing empty strings, so a saved "a/b/" gives ["a","b"]. The empty
            // check skips inner gaps such as "a//b".
            String[] split = gameApps.split(PREF_APP_SPLIT_CHAR);
            for (String pkg : split) {
                if (!TextUtils.isEmpty(pkg)) {
                    gameList.add(pkg);
                }
            }
            return gameList;
        }
        return null;
    }

    /**
     * Recomputes the hidden set. An empty or null result unhides everything that was tracked.
     * Otherwise the first fill hides every unprotected package, and later calls work out the
     * difference from the previous list.
     */
    private void changeGameAppsIconState() {
        final ArrayList<String> newHiddenApps = getHiddenGameApps(TYPE_ALL);
        if (newHiddenApps == null || newHiddenApps.isEmpty()) {
            DebugLog.d(TAG, "changeGameAppsIconState: no hide apps, show all apps!");
            showAllGameAppIcon();
            return;
        }
        DebugLog.d(TAG, "changeGameAppsIconState: hide apps count: " + newHiddenApps.size());
        final ColorLauncherModel launcherModel = LauncherAppState.getInstance(mContext).getModel();
        Preconditions.assertNotNull(launcherModel);

        final ArrayList<String> hideGameApps = new ArrayList<>();
        final ArrayList<String> showGameApps = new ArrayList<>();

        synchronized (mHiddenGameApps) {
            if (mHiddenGameApps.isEmpty()) {
                for (int i = 0; i < newHiddenApps.size(); i++) {
                    if (!DeepProtectedAppsManager.getInstance(mContext).isPackageProtected(
                            newHiddenApps.get(i))) {
                        hideGameApps.add(newHiddenApps.get(i));
                    }
                }
            } else {
                getStateChangedPackages(newHiddenApps, hideGameApps, showGameApps);
            }
            // The stored list is replaced with the full new list, including protected packages
            // that were not queued for hiding. The next diff therefore compares against what the
            // source reported.
            mHiddenGameApps.clear();
            mHiddenGameApps.addAll(newHiddenApps);
        }

        final UserHandle user = Process.myUserHandle();
        // All newly hidden packages go in one op-17 task, while shown packages below each get
        // their own op-1 task.
        if (!hideGameApps.isEmpty()) {
            final String[] hideApps = hideGameApps.toArray(new String[0]);
            DebugLog.d(TAG, "changeGameAppsIconState: hide apps: " + Arrays.toString(hideApps));
            launcherModel.enqueueModelUpdateTask(new PackageUpdatedTask(
                    17, user, hideApps));
        }

        if (!showGameApps.isEmpty()) {
            DebugLog.d(TAG, "changeGameAppsIconState: show apps: " + showGameApps);
            final DeepProtectedAppsManager instance = DeepProtectedAppsManager.getInstance(mContext);
            for (String app : showGameApps) {
                if (!instance.isPackageProtected(app, user)) {
                    launcherModel.enqueueModelUpdateTask(new PackageUpdatedTask(
                            1, user, app));
                }
            }
        }
    }

    /**
     * Queues op 1 for each tracked package that is not protected, then clears the list. Protected
     * packages are dropped from the list without a task.
     */
    private void showAllGameAppIcon() {
        ColorLauncherModel launcherModel = LauncherAppState.getInstance(mContext).getModel();
        Preconditions.assertNotNull(launcherModel);
        final ArrayList<String> showGameList = new ArrayList<>();

        final UserHandle user = Process.myUserHandle();
        synchronized (mHiddenGameApps) {
            for (String hiddenGameApp : mHiddenGameApps) {
                if (!DeepProtectedAppsManager.getInstance(mContext)
                        .isPackageProtected(hiddenGameApp, user)) {
                    showGameList.add(hiddenGameApp);
                }
            }
            mHiddenGameApps.clear();
        }
        if (!showGameList.isEmpty()) {
            for (String showGame : showGameList) {
                launcherModel.enqueueModelUpdateTask(new PackageUpdatedTask(
                        1, user, showGame));
            }
        }
    }

    /**
     * Must be called with the list's lock held, since it reads mHiddenGameApps. Example: old
     * [a,b], new [b,c] gives map {b:-1,c:-1}. b is marked 0, a is missing and goes to showApps
     * unless protected, and c stays -1 so it goes to hiddenApps unless protected.
     */
    private void getStateChangedPackages(ArrayList<String> newHiddenApps,
                                         ArrayList<String> hiddenApps, ArrayList<String> showApps) {

        Map<String, Integer> map = new HashMap<>();
        for (String newapp : newHiddenApps) {
            map.put(newapp, -1);
        }
        for (String oldhiddenapp : mHiddenGameApps) {
            // 这个包在新的名单里，说明这个包还是隐藏的
            if (map.get(oldhiddenapp) != null) {
                map.put(oldhiddenapp, 0);
            } else if (!DeepProtectedAppsManager.getInstance(mContext).isPackageProtected(oldhiddenapp)) {
                // 这个包是之前隐藏的，现在没在名单里，说明这个包要显示
                showApps.add(oldhiddenapp);
            }
        }
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (entry.getValue() == -1) {
                // 新包之前不存在，说明这个包要隐藏
                if (!DeepProtectedAppsManager.getInstance(mContext).isPackageProtected(entry.getKey())) {
                    hiddenApps.add(entry.getKey());
                }
            }
        }
    }

    /**
     * Startup fill. A missing setting returns with all state untouched. Otherwise the list is
     * cleared and both flags are set from the bits, and nothing more is loaded when both flags are
     * off.
     */
    public void initGameSpaceAppList() {
        int result = getHideGameIconModeInSetting(mContext);
        if (result == INVALID_SETTING_VALUE) {
            return;
        }
        synchronized (mHiddenGameApps) {
            mHiddenGameApps.clear();
            boolean gameBoxHidden = (result & FLAG_HIDE_GAME_ICON_GAME_BOX)
                    == FLAG_HIDE_GAME_ICON_GAME_BOX;
            mIsGameSpaceHidden = gameBoxHidden;
        }

        mShouldHideGameApps = (result & FLAG_HIDE_GAME_ICON_GAME_APP)
                == FLAG_HIDE_GAME_ICON_GAME_APP;

        DebugLog.d(TAG, "initGameSpaceAppList: hide GameSpace: " + mIsGameSpaceHidden
                + ", hide apps in game space: " + mShouldHideGameApps);
        if (!mIsGameSpaceHidden && !mShouldHideGameApps) {
            return;
        }

        UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        if (um == null) {
            return;
        }
        // Before unlock the provider data may not be readable, so the prefs copy is used.
        // checkHiddenGameAppsOnUserUnlocked is the later path that refreshes from the provider.
        if (um.isUserUnlocked()) {
            initFromGameSpaceProvider();
        } else {
            initFromLocalSharedPref();
        }
    }

    /**
     * Does nothing if the provider bundle is null, leaving the list empty and prefs untouched.
     * Unlike the observer path, this only fills state and queues no model tasks.
     */
    private void initFromGameSpaceProvider() {
        final Bundle bundles = getBundleFromGameSpace(mContext);
        if (bundles != null) {
            if (mIsGameSpaceHidden) {
                mGameSpacePackageName = getGameSpacePackageName(bundles);
                if (mGameSpacePackageName != null) {
                    saveGameSpacePackages(mContext, mGameSpacePackageName);
                }
            }
            if (mShouldHideGameApps) {
                int count = 0;
                final ArrayList<String> hiddenGameApps = getHiddenGameApps(TYPE_ALL);
                if (hiddenGameApps != null && !hiddenGameApps.isEmpty()) {
                    count = hiddenGameApps.size();
                }
                DebugLog.d(TAG, "initGameSpaceAppList: count: " + count);
                if (count > 0) {
                    synchronized (mHiddenGameApps) {
                        mHiddenGameApps.addAll(hiddenGameApps);
                    }
                }
            }
            // Rewrites prefs from the list even when app hiding is off, in which case an empty
            // string is saved.
            saveHideGameAppsToSharedPref();
        }
    }

    /**
     * If no package name was ever saved, falls back to the default game space package name. The
     * list is filled from the separator-joined prefs string, which skips empty pieces.
     */
    private void initFromLocalSharedPref() {
        if (mIsGameSpaceHidden) {
            mGameSpacePackageName = LauncherSharedPrefs.getString(mContext,
                    PREF_LOCAL_GAME_SPACE_PACKAGENAME, GAME_SPACE_DEFAULT_PACKAGE_NAME);
        }
        if (mShouldHideGameApps) {
            String gameApps = LauncherSharedPrefs.getString(mContext,
                    PREF_LOCAL_HIDDEN_GAME_APPS, null);
            synchronized (mHiddenGameApps) {
                if (!TextUtils.isEmpty(gameApps)) {
                    String[] split = gameApps.split(PREF_APP_SPLIT_CHAR);
                    for (String pkg : split) {
                        if (!TextUtils.isEmpty(pkg)) {
                            mHiddenGameApps.add(pkg);
                        }
                    }
                    DebugLog.d(TAG, "initFromLocalSharedPref "
                            + "-- hiddenGameApps.size = " + mHiddenGameApps.size());
                }
            }
        }
    }

    /**
     * Empty or null names are never hidden. The game space package matches only while its flag is
     * on, and every other package is looked up in the tracked list.
     */
    public boolean isGamePackageHide(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        if (mIsGameSpaceHidden && pkgName.equals(mGameSpacePackageName)) {
            return true;
        }
        synchronized (mHiddenGameApps) {
            return mHiddenGameApps.contains(pkgName);
        }
    }

    /**
     * Set by callers when a game folder is made. It is consumed by
     * sendGameFolderCreatedBroadcastIfNeed.
     */
    public void onNewGameFolderCreated() {
        mNewGameFolderCreated = true;
    }

    public void clearNewGameFolderCreatedFlag() {
        mNewGameFolderCreated = false;
    }

    /**
     * Removes the name only from memory; prefs are rewritten at the next save.
     */
    public void removePackage(String pkg) {
        synchronized (mHiddenGameApps) {
            mHiddenGameApps.remove(pkg);
        }
    }

    /**
     * Sends the broadcast at most once per set of the flag, limited to receivers that hold the
     * component-safe permission, then resets the flag.
     */
    public void sendGameFolderCreatedBroadcastIfNeed(Context context) {
        Preconditions.assertNotNull(context);
        DebugLog.d(TAG, "sendGameFolderCreatedBroadcastIfNeed: mNewGameFolderCreated: "
                + mNewGameFolderCreated);
        if (mNewGameFolderCreated) {
            context.sendBroadcast(new Intent(ACTION_LAUNCHER_GAME_FOLDER_CREATED),
                    OPPO_COMPONENT_SAFE_PERMISSION);
            mNewGameFolderCreated = false;
        }
    }

    /**
     * Joins the list with a trailing separator each time. For example, [a,b] is saved as "a/b/",
     * and an empty list is saved as "".
     */
    private void saveHideGameAppsToSharedPref() {
        final StringBuilder sb = new StringBuilder();
        synchronized (mHiddenGameApps) {
            for (String hiddenApp : mHiddenGameApps) {
                sb.append(hiddenApp);
                sb.append(PREF_APP_SPLIT_CHAR);
            }
        }
        String hiddenApps = sb.toString();
        LauncherSharedPrefs.putString(mContext, PREF_LOCAL_HIDDEN_GAME_APPS, hiddenApps);
        DebugLog.d(TAG, "saveHideGameAppsToSharedPref: " + hiddenApps);
    }

    private static void saveGameSpacePackages(Context context, String pkg) {
        LauncherSharedPrefs.putString(context, PREF_LOCAL_GAME_SPACE_PACKAGENAME, pkg);
    }

    /**
     * Re-syncs with the provider once the user is unlocked, because startup may have used prefs.
     * The game space icon is re-applied only when the provider reports a non-null package that
     * differs from the current one.
     */
    public void checkHiddenGameAppsOnUserUnlocked() {
        if (mIsGameSpaceHidden || mShouldHideGameApps) {
            final Bundle bundles = getBundleFromGameSpace(mContext);
            String gameSpacePackageName = getGameSpacePackageName(bundles);
            if (mIsGameSpaceHidden && gameSpacePackageName != null
                    && !TextUtils.equals(gameSpacePackageName, mGameSpacePackageName)) {
                mGameSpacePackageName = gameSpacePackageName;
                saveGameSpacePackages(mContext, mGameSpacePackageName);
                changeGameSpaceIconState(bundles, mIsGameSpaceHidden);
            }
            if (mShouldHideGameApps) {
                changeGameAppsIconState();
                saveHideGameAppsToSharedPref();
            }
        }
    }

    /**
     * Swaps a renamed package in place, so its icon stays hidden under the new name. Nothing
     * happens if the old name was not tracked.
     */
    public void onPackageNameChanged(String origin, String newPkgName) {
        synchronized (mHiddenGameApps) {
            if (mHiddenGameApps.contains(origin)) {
                mHiddenGameApps.remove(origin);
                mHiddenGameApps.add(newPkgName);
                DebugLog.d(TAG, "onPackageNameChanged, o = " + origin + ", n = " + newPkgName);
            }
        }
    }
    /**
     * Counts every tracked package, including protected ones that were never actually hidden.
     */
    public int getHiddenGameAppSize() {
        synchronized (mHiddenGameApps) {
            return mHiddenGameApps.size();
        }
    }
}
