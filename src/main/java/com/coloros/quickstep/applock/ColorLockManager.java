/*
 * Keeps the device-wide list of locked recent-task apps in step with configuration, a global power
 * setting and package removals, delegating storage to AppLockModel. The private constructor,
 * reached through getInstance, restores the saved list, applies bundled resource defaults when
 * their version string is newer, starts an async check of locked packages, and then attaches a
 * settings observer and a package-removed receiver. While the power setting reads 1, edits go to
 * the model's backup list, new locks are refused, and turning it back to 0 restores that backup.
 * Each user-visible change posts UpdateLockViewEvent so views redraw.
 */
package com.coloros.quickstep.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.launcher3.BaseDraggingActivity;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.RecentsModel;
import com.android.systemui.shared.recents.model.Task;
import com.coloros.common.multiuser.MultiUserContentHelper;
import com.coloros.quickstep.events.EventBus;
import com.coloros.quickstep.events.ui.UpdateLockViewEvent;
import com.coloros.quickstep.locksetting.LockSettingPopupUtil;
import com.coloros.quickstep.misc.ColorSpecialListHelper;
import com.coloros.quickstep.misc.StatisticUtil;
import com.coloros.quickstep.utils.LogUtils;
import com.coloros.quickstep.views.ColorTaskView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorLockManager {
    private static final String TAG = "ColorLockManager";

    private static final String CONFIG_VERSION = "config_version";
    public static final String BACK_UP_LOCK_APPS = "back_up_lock_apps";
    public static final String BACK_UP_INSTALLED_DEFAULT_APPS = "back_up_installed_default_apps";
    /**
     * Key of the global setting watched for the power mode; its content URI below is what the
     * observer compares incoming change URIs against.
     */
    public static final String IS_SMART_ENABLE = "low_power";
    public static final Uri SMART_ENABLE_URI = Settings.Global.getUriFor(IS_SMART_ENABLE);
    private static final int SMART_ENABLE_ON = 1;
    private static final int SMART_ENABLE_OFF = 0;
    private static final String CONFIG_PREFERENCE = "Configuration";
    private static final String SP_KEY_LOCK_APP_LIMIT = "lock_app_limit";

    /**
     * Used only when the preferences hold no saved limit, for example before resource
     * configuration has ever been applied.
     */
    private static final int DEFAULT_LOCK_APP_LIMIT = 5;//默认锁屏应用数量

    private final AppLockModel mAppLockModel;
    /**
     * Upper bound on locked entries for non-default apps, loaded from preferences and replaced
     * whenever setLockAppConfs runs.
     */
    private int mLockAppLimit;
    private Context mContext;
    /**
     * Stays null until resetInstalledDefaultApps runs; resetLockModel treats null as keeping every
     * default entry.
     */
    private List<String> mOldPhoneInstalledDefaultApps;
    /**
     * Mirrors whether the power setting was last seen at 1; it selects between the live and backup
     * lists in every add or remove path.
     */
    private boolean mIsSmartEnableOn;
    private SharedPreferences mConfig;
    private static volatile ColorLockManager sInstance;
    private static final Object SINSTANCE_LOCK = new Object();

    /**
     * Runs on the main looper. Reaching 1 backs up the current locks and reaching 0 restores them;
     * any other value leaves the flag as it was, but views are still refreshed.
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (!SMART_ENABLE_URI.equals(uri)) {
                return;
            }

            try {
                int newValue = getPowerModeState();
                if (SMART_ENABLE_ON == newValue) {
                    mAppLockModel.backupLockApps();
                    mIsSmartEnableOn = true;
                } else if(newValue == SMART_ENABLE_OFF){
                    mAppLockModel.restoreLockApps();
                    mIsSmartEnableOn = false;
                }

                //变更View
                updateLockViews();
                LogUtils.d(TAG, "onChange: mIsSmartEnableOn:" + mIsSmartEnableOn);
            } catch (Exception e) {
                Log.e(TAG, "mContentObserver error: " + e);
            }
        }
    };

    private int getPowerModeState() {
        // Reads the global setting through the multi-user helper, returning 0 when it is absent.
        return MultiUserContentHelper.Companion.getGlobalIntValue(mContext, IS_SMART_ENABLE, 0);
    }


    private void initPackageRemovedBroad() {
        BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Skips removals that are part of an app update, so updated apps keep their lock.
                final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (replacing) {
                    return;
                }
                Uri uri = intent.getData();
                if (uri == null) {
                    return;
                }
                // For a package: URI the scheme-specific part is the bare package name.
                String packageName = uri.getSchemeSpecificPart();
                LogUtils.d(TAG, "onReceive: package removed" + packageName);
                // Only the entry for the current process's user is cleared, not other users'
                // entries.
                unlockPackageRemovedApp(packageName, UserHandle.myUserId());
            }
        };


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        // Registered on the application context with no unregister, so it lives as long as the
        // singleton.
        mContext.registerReceiver(packageRemovedReceiver, intentFilter);
    }

    private ColorLockManager(Context appContext) {
        mContext = appContext.getApplicationContext();
        mAppLockModel = new AppLockModel();
        mConfig = mContext.getSharedPreferences(CONFIG_PREFERENCE, Context.MODE_PRIVATE);
        // Read before updateFromXmlIfNeeded, which may overwrite it with the resource limit.
        mLockAppLimit = mConfig.getInt(SP_KEY_LOCK_APP_LIMIT, DEFAULT_LOCK_APP_LIMIT);
        mAppLockModel.restoreLockApps();
        // Runs while mIsSmartEnableOn is still false, since the observer is set up later, so
        // resource defaults land in the live list rather than the backup.
        updateFromXmlIfNeeded();
        mAppLockModel.verifyLockedPkgsAsync(mContext);
        initContentObserver();
        initPackageRemovedBroad();
    }

    /**
     * Double-checked locking on a volatile field: only one instance is ever built, and later calls
     * ignore the context argument.
     */
    public static ColorLockManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (SINSTANCE_LOCK) {
                if (null == sInstance) {
                    sInstance = new ColorLockManager(context);
                }
            }
        }
        return sInstance;
    }

    public String getConfigVersion() {
        return mConfig.getString(CONFIG_VERSION, "");
    }

    /**
     * Empty or null versions are ignored so a blank value never replaces a stored one.
     */
    public void updateConfigVerstion(String versionName) {
        if (TextUtils.isEmpty(versionName)) {
            return;
        }

        mConfig.edit().putString(CONFIG_VERSION, versionName).apply();
    }

    public void lockApp(String packageName, int userId) {
        // Passes a null intent and asks for a short toast, rather than the settings popup, when
        // the limit is hit.
        lockApp(packageName, userId, null, true);
    }

    public void lockApp(String packageName, int userId, Intent intent) {
        lockApp(packageName, userId, intent, false);
    }

    public void lockApp(String packageName, int userId, Intent intent, boolean shouldShowLockLimitToast) {
        LogUtils.d(TAG, "lockApp: mLockAppLimit:" + mLockAppLimit);
        // Passing true for shouldForbidToast means every rejection is explained to the user.
        if (!canLockAppNow(packageName, userId, intent, true, shouldShowLockLimitToast)) {
            return;
        }

        // Builds the stored entry string for the package and user, which is both reported to
        // statistics and stored.
        String formatedLockedString = mAppLockModel.toFormatLockedAppStr(packageName, userId);
        StatisticUtil.sendLockAppEvent(mContext, formatedLockedString, true);
        mAppLockModel.lockApp(formatedLockedString);

        //变更View
        updateLockViews();
    }

    /**
     * Entries for default lock apps are left alone when unlocking from a task card.
     */
    public void unlockApp(Task task) {
        String packageName = task.getPackageName();
        int userId = task.key.userId;
        if (mAppLockModel.isDefaultLockApp(packageName, userId)) {
            return;
        }

        unlockApp(packageName, userId);
    }

    /**
     * Does not check for default apps itself; callers that must protect defaults use
     * unlockApp(Task) or unlockAppExceptDefault.
     */
    public void unlockApp(String packageName, int userId) {
        if (!mAppLockModel.isApplocked(packageName, userId)){
            return;
        }

        String formatedLockedString = mAppLockModel.toFormatLockedAppStr(packageName, userId);
        removeLockApp(formatedLockedString);
        //变更View
        updateLockViews();

        StatisticUtil.sendLockAppEvent(mContext, formatedLockedString, false);
    }

    /**
     * Unlike unlockApp, this neither adds the entry to the user-fixed list nor posts a view update
     * or statistics event.
     */
    public void unlockPackageRemovedApp(String packageName, int userId) {
        if (!mAppLockModel.isApplocked(packageName, userId)) {
            return;
        }

        //设置为默认不可删除的 不处理
        if (mAppLockModel.isDefaultLockApp(packageName, userId)) {
            return;
        }

        LogUtils.d(TAG, "removeLockAppAsync packageName:" + packageName + ", userId=" + userId);
        String formatedLockedString = mAppLockModel.toFormatLockedAppStr(packageName, userId);
        if (mIsSmartEnableOn) {
            mAppLockModel.removeBackupLockedApp(formatedLockedString);
        } else {
            mAppLockModel.removeLockApp(formatedLockedString);
        }
    }

    public void unlockAppExceptDefault(String pkgName, int uesrId) {
        if (!mAppLockModel.isDefaultLockApp(pkgName, uesrId)) {
            unlockApp(pkgName, uesrId);
        }
    }

    /**
     * Shared by user unlocks: the entry leaves whichever list is active in the current power mode
     * and is then recorded in the model's user-fixed list.
     */
    private void removeLockApp(String formatedLockedString) {
        if (mIsSmartEnableOn) {
            //从备份的锁定列表中移除
            mAppLockModel.removeBackupLockedApp(formatedLockedString);
        } else {
            //从锁定列表中移除
            mAppLockModel.removeLockApp(formatedLockedString);
        }

        //添加到用户固定列表中
        mAppLockModel.addfixedLockApp(formatedLockedString);
    }


    /**
     * Rejects forbidden packages, redundant task instances and intents hidden from recents; a null
     * intent passes the recents check.
     */
    public boolean isAppLockable(String pkg, Intent intent) {
        //在黑名单则不添加
        return !mAppLockModel.forbidLockAppsContains(pkg)
                //过滤重复的实例
                && !ColorSpecialListHelper.getInstance().isRedundantTask(intent)

                //不显示在最近任务中的app无法锁定和解锁
                && !isExcludedFromRecents(intent);
    }

    /**
     * Checks run in order: lockability, power mode, then the count limit, and the first failure
     * decides which message appears. Default lock apps skip the limit; for example with a limit of
     * 5 and 5 entries already locked, a non-default app is refused while a default one is
     * accepted.
     */
    public boolean canLockAppNow(String pkg, int userId, Intent intent, boolean shouldForbidToast, boolean needShowLockLimitToast) {
        if (!isAppLockable(pkg, intent)) {
            //如果不能锁屏，且需要toast，显示toast
            if (shouldForbidToast) {
                Toast.makeText(mContext, R.string.oppo_forbid_lock_toast_message, Toast.LENGTH_LONG).show();
            }
            return false;
        } else if (mIsSmartEnableOn) {
            if (shouldForbidToast) {
                Toast.makeText(mContext, R.string.oppo_smart_enable_forbid_lock_message, Toast.LENGTH_LONG).show();
            }
            return false;
        } else if (!mAppLockModel.isDefaultLockApp(pkg, userId)
                && mAppLockModel.getLockedCount() >= mLockAppLimit) {
            //如果超出锁屏限制，且需要toast，显示toast
            if (shouldForbidToast) {

                if (needShowLockLimitToast) {
                    Toast.makeText(mContext, R.string.oppo_lock_too_much_toast_message, Toast.LENGTH_SHORT).show();
                } else {
                    // Without the short toast, the lock-settings popup opens on whichever tracked
                    // activity is resumed, the launcher first, then recents; if neither is resumed
                    // nothing is shown.
                    BaseDraggingActivity topLauncherActivity
                            = (BaseDraggingActivity) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                    BaseDraggingActivity topRecentActivity
                            = (BaseDraggingActivity) RecentsActivity.ACTIVITY_TRACKER.getCreatedActivity();
                    if (topLauncherActivity != null && topLauncherActivity.isResumed()) {
                        LockSettingPopupUtil.show(topLauncherActivity, topLauncherActivity.getOverviewPanel());
                    } else if (topRecentActivity != null && topRecentActivity.isResumed()) {
                        LockSettingPopupUtil.show(topRecentActivity, topRecentActivity.getOverviewPanel());
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * intent带有FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS时返回true
     */
    private boolean isExcludedFromRecents(Intent intent) {
        if (intent == null) {
            return false;
        }

        // Masks the single flag bit, so other intent flags do not affect the result.
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                == Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
    }

    /**
     * Returns the model's list itself; resetLockModel mutates it in place through this accessor.
     */
    public List<String> getLockedApps() {
        return mAppLockModel.getLockedApps();
    }

    /**
     * Serializes the current entries as a JSON array of strings, for example ["x","y"].
     */
    public String getLockedAppsListString() {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < mAppLockModel.getLockedApps().size(); i++) {
            jsonArray.add(mAppLockModel.getLockedApps().get(i));
        }
        return jsonArray.toString();
    }

    /**
     * Produces the JSON array of this device's installed apps, the same shape
     * resetInstalledDefaultApps parses.
     */
    public String getOldPhoneInstallAppsListString() {
        JsonArray jsonArray = new JsonArray();
        List<String> installApps = mAppLockModel.loadAllInstalledApp(mContext);
        for (int i = 0; i < installApps.size(); i++) {
            jsonArray.add(installApps.get(i));
        }
        return jsonArray.toString();
    }

    /**
     * An empty string or malformed JSON leaves an empty list, which still counts as set, so
     * resetLockModel will filter defaults against it.
     */
    public void resetInstalledDefaultApps(String oldPhoneInstalledJson) {
        List<String> apps = new ArrayList<>();

        try {
            if (!"".equals(oldPhoneInstalledJson)) {
                JsonParser parser = new JsonParser();
                //将json字符串转换为json对象
                JsonArray array = parser.parse(oldPhoneInstalledJson).getAsJsonArray();

                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        apps.add(array.get(i).getAsString());
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        mOldPhoneInstalledDefaultApps = apps;
    }

    /**
     * Rebuilds the locked list from another device's JSON: entries are kept only when the part
     * before the first '#' names an app installed here, then default entries captured beforehand
     * are re-added under the rules below, and the result is saved.
     */
    public void resetLockModel(String oldPhoneLockedAppJson) {
        List<String> lockApps = new ArrayList<>();
        List<String> apps = mAppLockModel.loadAllInstalledApp(mContext);
        // Captured before the list is cleared, because the clear would otherwise lose the default
        // entries.
        List<String> defaultApps = getDefaultAppCache(getLockedApps());

        try {
            if (!"".equals(oldPhoneLockedAppJson)) {
                JsonParser parser = new JsonParser();
                //将json字符串转换为json对象
                JsonArray array = parser.parse(oldPhoneLockedAppJson).getAsJsonArray();

                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonElement jsonElement = array.get(i);
                        if (jsonElement != null) {
                            String packageName = jsonElement.getAsString();
                            boolean isPackageNameInstalled = apps.contains(
                                    packageName.substring(0, packageName.indexOf("#")));
                            if (isPackageNameInstalled) {
                                lockApps.add(jsonElement.getAsString());
                            }
                        }
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            LogUtils.d(TAG, "resetLockModel error, e: " + e);
        }
        getLockedApps().clear();
        getLockedApps().addAll(lockApps);
        //添加默认常驻锁定项
        if (!defaultApps.isEmpty()) {
            for (String defaultApp : defaultApps) {
                // With no installed-default data every captured default is added back
                // unconditionally.
                if (mOldPhoneInstalledDefaultApps == null) {
                    getLockedApps().add(defaultApp);
                    continue;
                }
                if (!getLockedApps().contains(defaultApp)) {
                    boolean isPackageNameInstalled = mOldPhoneInstalledDefaultApps.contains(
                            defaultApp.substring(0, defaultApp.indexOf("#")));
                    // A default missing from the restored list is dropped only when both devices
                    // have the package installed; for example if both have it but the old list
                    // lacks its entry, it stays unlocked, whereas if the old device never had it,
                    // it is locked again.
                    if (!(isPackageNameInstalled && apps.contains(
                            defaultApp.substring(0, defaultApp.indexOf("#"))))) {
                        //旧手机未安装该默认应用，或本机未安装该应用时，保留该默认锁定项
                        getLockedApps().add(defaultApp);
                    }
                }
            }
        }
        mAppLockModel.saveLockedApps();
        LogUtils.d(TAG, getLockedApps().toString());
    }

    /**
     * Filters the given entries down to those the model marks as default lock apps, preserving
     * order.
     */
    private List<String> getDefaultAppCache(List<String> lockedApps) {
        List<String> cachedApps = new ArrayList<>();
        for (String lockedApp : lockedApps) {
            if (mAppLockModel.isDefaultLockApp(lockedApp)) {
                cachedApps.add(lockedApp);
            }
        }
        return cachedApps;
    }

    /**
     * 如果资源中的版本号大于preference中存储的版本号，则以资源中的配置覆盖原来的
     */
    private void updateFromXmlIfNeeded() {
        String versionShared = getConfigVersion();
        String versionLocal = mContext.getResources().getString(R.string.local_version);
        LogUtils.d(TAG, "updateFromXmlIfNeeded: sharedVersion = " + versionShared
                + ", localVersion = " + versionLocal);

        //sharedVersion为空或小于localVersion时，更新
        if (TextUtils.isEmpty(versionShared) || versionLocal.compareTo(versionShared) > 0) {
            // The new version is stored before the arrays are applied, so a failure afterwards
            // would not retry on next start.
            updateConfigVerstion(versionLocal);

            Resources res = mContext.getResources();
            String[] lockApps;

            // Export builds use a separate default lock array; the forbidden list and limit come
            // from shared resources.
            if (!FeatureOption.isExp()) {
                lockApps = res.getStringArray(R.array.lock_applications);
            } else {
                lockApps = res.getStringArray(R.array.lock_applications_exp);
            }
            String[] forbidLockApps = res.getStringArray(R.array.forbid_lock_applications);
            int lockCountLimit = res.getInteger(R.integer.lock_count_limit);

            setLockAppConfs(Arrays.asList(lockApps), Arrays.asList(forbidLockApps), lockCountLimit);
        }
    }

    /**
     * Replaces default and forbidden apps in the list that is active for the current power mode,
     * then updates the limit in memory and persists it for the next start.
     */
    public void setLockAppConfs(List<String> lockAppList, List<String> forbidLockAppList, int lockCountLimit) {
        LogUtils.d(TAG, "setLockAppConfs: lockLimit:" + lockCountLimit + ",mLockAppLimit:" + mLockAppLimit);
        //设置固定锁屏应用
        if (mIsSmartEnableOn) {
            mAppLockModel.updateBackupLockedApps(lockAppList, forbidLockAppList);
        } else {
            mAppLockModel.updateLockedApps(lockAppList, forbidLockAppList);
        }
        //更新锁屏数量限制
        mLockAppLimit = lockCountLimit;
        mConfig.edit().putInt(SP_KEY_LOCK_APP_LIMIT, lockCountLimit).apply();
    }

    private void initContentObserver() {
        // Any failure during registration or the initial read is only logged, leaving the flag
        // false.
        try {
            //注册powerModeState监听
            mContext.getContentResolver().registerContentObserver(SMART_ENABLE_URI, false, mContentObserver);
            //查询powerModeState，当前是否是smart模式
            if (SMART_ENABLE_ON == getPowerModeState()) {
                //备份锁定应用
                mAppLockModel.backupLockAppsAsync();
                mIsSmartEnableOn = true;
            }
            LogUtils.d(TAG, "initContentObserver end, mIsSmartEnableOn:" + mIsSmartEnableOn);
        } catch (Exception e) {
            Log.e(TAG, "initContentObserver error: " + e);
        }
    }

    private void updateLockViews() {
        EventBus.getDefault().post(new UpdateLockViewEvent());
    }

    /**
     * Fetches recent tasks asynchronously; the check runs in the model's callback, not before this
     * returns.
     */
    public void checkAndUnlockRemovedApps() {
        RecentsModel model = RecentsModel.INSTANCE.get(mContext);
        model.getTasks(tasks -> checkAndUnlockRemovedApps(tasks));
    }

    public void checkAndUnlockRemovedApps(ArrayList<Task> tasks) {
        //锁定应用数量超过限制数  不需要检测
        LogUtils.d(TAG, "checkAndUnlockRemovedApps: "
                + " getLockedCount:" + mAppLockModel.getLockedCount()
                + ",mLockAppLimit:" + mLockAppLimit + ", tasks:" + tasks);
        // Pruning to the recent tasks happens only when the count is within the limit and the task
        // list is non-empty. For example with a limit of 5, six locked entries, or a null or empty
        // task list, clear every non-default entry instead.
        if (mAppLockModel.getLockedCount() <= mLockAppLimit
                && tasks != null && !tasks.isEmpty()) {
            mAppLockModel.removeLockedAppsNotInTasks(tasks);
        } else {
            //移除除默认应用外的所有锁定应用
            mAppLockModel.removeAllLockedAppsExceptDefults();
        }
    }

    public boolean isApplocked(String pkgName, int userId) {
        return mAppLockModel.isApplocked(pkgName, userId);
    }

    public boolean isApplocked(ColorTaskView taskView) {
        return mAppLockModel.isApplocked(taskView);
    }

    public boolean isApplocked(String formatedApp) {
        return mAppLockModel.isApplocked(formatedApp);
    }

    /**
     * Exposes the model's entry format so callers can compare against stored entries or pass them
     * to isApplocked(String).
     */
    public String toFormatedLockedAppString(String pkgName, int userId) {
        return mAppLockModel.toFormatLockedAppStr(pkgName, userId);
    }
}
