/*
 * Singleton holding the package and activity lists that decide how recent tasks are treated, plus
 * the current aliases of multi-app packages. The private constructor loads the lists once from
 * string-array resources and config files, builds the alias map, then registers a broadcast
 * receiver and a LauncherApps callback whose events rebuild that map. Rebuilds and lookups
 * synchronize on the map itself. Clear-all bookkeeping is passed through to one
 * CleanedTaskRecorder owned by the instance.
 */
package com.coloros.quickstep.misc;

import android.app.AppGlobals;
import android.app.OplusWhiteListManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.systemui.shared.recents.model.Task;
import com.coloros.quickstep.utils.ColorFileUtil;
import com.coloros.quickstep.utils.Constants;
import com.coloros.quickstep.utils.LogUtils;
import com.heytap.compat.c.a.a;
import com.heytap.compat.c.a.b;
import com.oppo.launcher.MultiAppManager;
import com.oppo.launcher.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorSpecialListHelper {
    private static final String TAG = "ColorSpecialListHelper";

    private static final String FILE_SYS_CONFIG = "systemConfigList.xml";
    private static final String PATH_SYS_CONFIG = "/data/oppo/coloros/config";
    private static final String MULTI_RENAMED_PKG = "pkg";
    private static final String MULTI_RENAME_NAME = "name";
    /**
     * Owner name passed to getStageProtectListFromPkg in isCustomizedPkg.
     */
    private static final String OPLUS_CUSTOMIZE_SERVICE = "OplusCustomizeService";
    /**
     * Entries under this tag in systemConfigList.xml fill mRedundantTasks.
     */
    private static final String TAG_REDUNDENT_TASK = "RedundentTaskClass";
    /**
     * Entries under this tag in the whitelist file fill mCustomizedPkgs.
     */
    private static final String TAG_COSTOMIZED_PKG = "p";
    private List<String> mRelativeTasks;
    private List<String> mForceExludedPkgs;
    private List<String> mForceExludedFullActivities;
    private List<String> mForceExludedFuzzyActivities;
    private List<String> mRedundantTasks;
    private List<String> mCustomizedPkgs;
    /**
     * Maps each multi-app package to its alias; rebuilt in full by updateMultiAppList and read
     * only inside a lock on itself.
     */
    private final Map<String, String> mMulitApp = new HashMap<>();

    private Context mContext;
    private OplusWhiteListManager mOplusWhiteListManager;
    /**
     * Only add and remove events for the multi-app user reload the alias map; other users and the
     * change and availability events are ignored.
     */
    private final LauncherApps.Callback mCallback =
            new LauncherApps.Callback() {
                @Override
                public void onPackageRemoved(String packageName, UserHandle user) {
                    LogUtils.d(TAG,
                            "LauncherApps.onPackageRemoved packageName = " + packageName +
                            ", userId = " + user.getIdentifier());
                    // The whole list is reloaded rather than patched, so a removed package drops
                    // out and an added one gets its alias.
                    if (user.getIdentifier() == Constants.USER_MULTIAPP) {
                        updateMultiAppList();
                    }
                }

                @Override
                public void onPackageAdded(String packageName, UserHandle user) {
                    LogUtils.d(TAG,
                            "LauncherApps.onPackageAdded packageName = " + packageName +
                            ", userId = " + user.getIdentifier());
                    if (user.getIdentifier() == Constants.USER_MULTIAPP) {
                        updateMultiAppList();
                    }
                }

                @Override
                public void onPackageChanged(String packageName, UserHandle user) { }

                @Override
                public void onPackagesAvailable(String[] packageNames, UserHandle user,
                        boolean replacing) { }

                @Override
                public void onPackagesUnavailable(String[] packageNames, UserHandle user,
                        boolean replacing) { }
            };

    // mMultiAppRenameBroadcast responds to multi-app renames and locale changes.
    private final BroadcastReceiver mMultiAppRenameBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast with no action is ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "oppo.intent.action.MULTI_APP_RENAME":
                    updateRenamedApp(intent);
                    break;
                case Intent.ACTION_LOCALE_CHANGED:
                    updateMultiAppList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built during class initialization, so the first getInstance call pays for resource loading,
     * file reads and registrations.
     */
    private static final ColorSpecialListHelper sInstance =
            new ColorSpecialListHelper();
    public static ColorSpecialListHelper getInstance() {
        return sInstance;
    }

    private ColorSpecialListHelper() {
        mContext = AppGlobals.getInitialApplication();
        initData();
        registerReceivers();
    }

    /**
     * Java runs field initializers before the constructor body, so the recorder exists before
     * initData and registerReceivers.
     */
    private CleanedTaskRecorder mCleanedTaskRecord = new CleanedTaskRecorder();

    private void initData() {
        // The path comes from the sys.custom.whitelist property with a built-in default; when
        // b.fn() is false the thrown a is caught at once and the path stays empty.
        String whiteListFilePath = "";
        try {
            if (b.fn()) {
                final String WHITE_LIST_FILE =
                        SystemProperties.get("sys.custom.whitelist",
                        "/my_company/etc/oppo_customize_whitelist.xml");
                whiteListFilePath = WHITE_LIST_FILE;
            } else {
                throw new a("not supported before L");
            }
        } catch (a e) {
            LogUtils.e(TAG, "SystemPropertiesNative.get e:" + e.getMessage());
            whiteListFilePath = "";
        }
        // These lists are read once per process; resource changes are not picked up until a new
        // instance exists.
        mRelativeTasks = Arrays.asList(mContext.getResources().getStringArray(
                R.array.remove_relative_tasks_pkgs));
        mForceExludedPkgs = Arrays.asList(mContext.getResources().getStringArray(
                R.array.force_exluded_packages));
        mForceExludedFullActivities = Arrays.asList(mContext.getResources().getStringArray(
                R.array.force_exluded_activities_full));
        mForceExludedFuzzyActivities = Arrays.asList(mContext.getResources().getStringArray(
                R.array.force_exluded_activities_fuzzy));
        // Redundant class names are read once; later edits to the config file are not seen.
        mRedundantTasks = ColorFileUtil.getListFromFile(PATH_SYS_CONFIG,
                FILE_SYS_CONFIG, TAG_REDUNDENT_TASK);
        mCustomizedPkgs = ColorFileUtil.getListFromFile(whiteListFilePath,
                TAG_COSTOMIZED_PKG);
        mOplusWhiteListManager = new OplusWhiteListManager(mContext);
        updateMultiAppList();
        LogUtils.d(TAG, "initData: init result: "
                + "mRelativeTasks = " + mRelativeTasks
                + "\n mForceExludedPkgs = " + mForceExludedPkgs
                + "\n mForceExludedFullActivities = " + mForceExludedFullActivities
                + "\n mForceExludedFuzzyActivities = " + mForceExludedFuzzyActivities
                + "\n mRedundantTasks = " + mRedundantTasks
                + "\n mCustomizedPkgs = " + mCustomizedPkgs
                + "\n mMulitApp = " + mMulitApp);
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("oppo.intent.action.MULTI_APP_RENAME");
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        mContext.getApplicationContext().registerReceiver(mMultiAppRenameBroadcast, filter);
        mContext.getSystemService(LauncherApps.class)
                .registerCallback(mCallback, new Handler(Looper.getMainLooper()));
    }

    public boolean isRelativeTask(String pkgName) {
        return mRelativeTasks.contains(pkgName);
    }

    /**
     * The protect list is fetched on every call, so its changes apply at once; a package missing
     * there can still match the list loaded from the whitelist file.
     */
    public boolean isCustomizedPkg(String pkgName) {
        if (mOplusWhiteListManager != null) {
            List<String> protectPkgs =
                    mOplusWhiteListManager.getStageProtectListFromPkg(OPLUS_CUSTOMIZE_SERVICE, 0);
            if (protectPkgs != null && protectPkgs.size() > 0) {
                LogUtils.d(TAG, "isCustomizedPkg" + ", protectPkgs: "
                        + protectPkgs + ", pkgName: " + pkgName);
                if (protectPkgs.contains(pkgName)) {
                    return true;
                }
            }
        }
        return mCustomizedPkgs.contains(pkgName);
    }

    /**
     * A task is excluded by exact package, exact activity name, or a prefix match: a fuzzy entry
     * a.b.Main matches a.b.MainActivity.
     */
    public boolean isForceExludedTask(String pkgName, String taskName) {
        if (mForceExludedPkgs.contains(pkgName)) {
            return true;
        }
        if (mForceExludedFullActivities.contains(taskName)) {
            return true;
        }
        for (String name : mForceExludedFuzzyActivities) {
            if (taskName.startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean isRedundantTask(String activityName) {
        boolean isRedundantTask = false;
        LogUtils.d(TAG, "isRedundantTask activityName:"
                + activityName + ",mRedundantTasks:" + mRedundantTasks);
        // No list or an empty one means nothing is redundant.
        if (mRedundantTasks == null || mRedundantTasks.isEmpty()) {
            return isRedundantTask;
        }
        for (String redundentTask : mRedundantTasks) {
            // Substring match, so an entry Splash matches a.b.SplashActivity anywhere in the class
            // name.
            if (activityName.contains(redundentTask)) {
                isRedundantTask = true;
                break;
            }
        }
        return isRedundantTask;
    }

    public boolean isRedundantTask(Intent intent) {
        // An intent without an explicit component is never treated as redundant.
        if (intent == null || intent.getComponent() == null) {
            return false;
        }

        ComponentName cn = intent.getComponent();
        return isRedundantTask(cn.getClassName());
    }

    /**
     * Clear and refill run under the same lock as getRenameAppName, so a lookup sees either the
     * old map or the complete new one.
     */
    public void updateMultiAppList() {
        synchronized (mMulitApp) {
            List<String> renamedList = MultiAppManager.getInstance().getMultiAppList(0);
            mMulitApp.clear();
            for (String pkg : renamedList) {
                mMulitApp.put(pkg,
                        MultiAppManager.getInstance().getMultiAppAlias(pkg));
            }
        }
    }

    /**
     * The name extra is only logged; the alias is taken from MultiAppManager on reload, and an
     * empty package skips the reload.
     */
    private void updateRenamedApp(Intent intent) {
        String pkg = intent.getStringExtra(MULTI_RENAMED_PKG);
        String name = intent.getStringExtra(MULTI_RENAME_NAME);
        LogUtils.d(TAG, "updateRenamedApp: pkg = " + pkg + ", name = " + name);
        if (!TextUtils.isEmpty(pkg)) {
            // Reload the aliases from MultiAppManager, which holds the renamed name.
            updateMultiAppList();
        }
    }
    /**
     * Returns null for a package not in the multi-app list.
     */
    public String getRenameAppName(String pkg) {
        synchronized (mMulitApp) {
            return mMulitApp.get(pkg);
        }
    }

    /**
     * All clear-all state lives in the one recorder, so ids recorded here are the ones
     * isCleanedTask and setRunningTaskId act on.
     */
    public void onCleanAllTasks(Task foregroundTask) {
        mCleanedTaskRecord.onCleanAllTask(foregroundTask);
    }

    public boolean isCleanedTask(int taskId) {
        return mCleanedTaskRecord.isCleanedTask(taskId);
    }

    public void setRunningTaskId(int taskId) {
        mCleanedTaskRecord.setRunningTaskId(taskId);
    }
}
