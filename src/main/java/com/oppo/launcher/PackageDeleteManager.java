/*
 * Uninstalls launcher apps in a way that survives a restart. uninstallApp and uninstallApps remove
 * the apps from the LauncherModel at once, then on the worker thread record each (package, user)
 * key in mUninstallingPkgs and a private file, disable the app and hand it to c.a with a per-user
 * PackageDeleteObserver. Results return through onPackageDeleted, which puts failed apps back,
 * counts results per batch in an UninstallTaskState, shows a failure toast and rewrites the file
 * once the batch is complete. init, also run by a timer two minutes after each request, reloads
 * the file and retries keys whose apps are still installed and disabled.
 */
package com.oppo.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.IOUtils;
import com.android.launcher3.util.PackageUserKey;
import com.heytap.compat.a.a.b;
import com.heytap.compat.a.a.c;
import com.heytap.compat.c.a.a;
import com.heytap.epona.Epona;
import com.heytap.epona.Request;
import com.heytap.epona.Response;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.util.SpaceUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class PackageDeleteManager {
    private static final String TAG = "PackageDeleteManager";
    /**
     * Two minutes in milliseconds. checkUninstallFailState schedules init after this delay, and
     * init only does work while mHasPackageDeleteFail is still true.
     */
    private static final long DELETE_PACKAGE_FAIL_CHECK_DELAY = 120000L;
    /**
     * Delay in milliseconds between removing apps from the model and starting the worker-thread
     * calls that disable and delete them.
     */
    private static final long DELETE_PACKAGE_DELAY = 300L;
    /**
     * Name of the private file that saveUninstallingPkgsToFile overwrites.
     * loadUninstallingPkgsFromFile expects one "name:userId" entry per line.
     */
    private static final String UNINSTALLING_PKGS_FILE_NAME = "uninstalling_pkgs";
    /**
     * Header written after a blank line, ahead of the disabled-app section. The loader stops at
     * the first empty line, so this section is never parsed back.
     */
    private static final String DISABLED_PKGS_TITLE = "disabled_pkgs:";
    private static volatile PackageDeleteManager sInstance;
    private Context mContext;
    private LauncherModel mLauncherModel;

    /**
     * Starts true so that the first init runs the recovery pass. saveUninstallingPkgsToFile sets
     * it true only when it writes at least one key, and init returns early while it is false.
     */
    private boolean mHasPackageDeleteFail = true;
    /**
     * Pending (package, user) keys. The file mirrors this list, and isPackageUninstalling reads
     * it. ArrayList keeps duplicates, and each result removes only one occurrence.
     */
    private ArrayList<PackageUserKey> mUninstallingPkgs = new ArrayList<>();
    /**
     * Stays null until findDisabledAppToDelete runs. Each call of that method appends to it.
     */
    private ArrayList<PackageUserKey> mDisablePkgs = null;
    /**
     * One cached observer per user, so that every observer reports results under the user it was
     * created for.
     */
    private HashMap<UserHandle, b> mPackageDeleteObserverUserMap = new HashMap<>();
    /**
     * Batch states keyed by the string form of the input list's hashCode. ArrayList hashes its
     * contents, so two calls with equal lists share one key and reuse the same state.
     */
    private HashMap<String, UninstallTaskState> mUninstallStateTaskHashMap = new HashMap<>();

    /**
     * Reads the model from a LauncherAppState that must already have been created;
     * getInstanceNoCreate does not build one.
     */
    private PackageDeleteManager(Context context) {
        mContext = context;
        mLauncherModel = LauncherAppState.getInstanceNoCreate().getModel();
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's context is used, and
     * it is reduced to the application context.
     */
    public static PackageDeleteManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PackageDeleteManager.class) {
                if (sInstance == null) {
                    sInstance = new PackageDeleteManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Removes the pending run before posting it again, so the two-minute timer restarts from the
     * latest request instead of stacking up several runs.
     */
    private void checkUninstallFailState() {
        if (mLauncherModel != null){
            LauncherModel.removeTask(mDeleteFailUninstallRunnable);
            LauncherModel.runOnWorkerThreadDelayed(mDeleteFailUninstallRunnable,
                    DELETE_PACKAGE_FAIL_CHECK_DELAY);
        }
    }

    /**
     * Groups packages by user, removes them from the model right away, and after
     * DELETE_PACKAGE_DELAY calls commonDeletePackages once for each user. Null items are skipped
     * without being counted.
     */
    void uninstallApps(ArrayList<ItemInfoWithIcon> uninstallInfos) {
        if (uninstallInfos == null || uninstallInfos.size() == 0) {
            return;
        }

        final UninstallTaskState uninstallTaskState = initUninstallState(uninstallInfos);
        final HashMap<UserHandle, ArrayList<String>> userApps = new HashMap<>();

        for (int i = 0; i < uninstallInfos.size(); i++) {
            final ItemInfoWithIcon itemInfo = uninstallInfos.get(i);
            // An item with no component or no user counts as a failure straight away. For example,
            // with 3 items and one missing its user, the failure count is 1 and mUninstallInfos
            // holds 2 names. mCurrentUninstallCount then becomes 3 and mHasDonePackageDeleted
            // starts at 1, so the batch completes after two results.
            if (itemInfo == null || itemInfo.getTargetComponent() == null
                    || itemInfo.user == null) {
                if (itemInfo != null) {
                    DebugLog.w(TAG, "uninstallApp. info = " + itemInfo);
                    uninstallTaskState.mFailPackageDeletedCount++;
                }
                continue;
            }

            String packageName = itemInfo.getTargetComponent().getPackageName();
            UserHandle userHandle = itemInfo.user;

            boolean userHandleFound = false;
            // Matches an existing user through equals and adds the package to that user's list in
            // place.
            for (UserHandle user : userApps.keySet()) {
                if (user.equals(userHandle)) {
                    ArrayList<String> userPackages = userApps.get(user);
                    if (userPackages == null) {
                        userPackages = new ArrayList<String>();
                    }
                    userPackages.add(packageName);
                    userHandleFound = true;
                    break;
                }
            }

            if (!userHandleFound) {
                ArrayList<String> userPackages = new ArrayList<>();
                userPackages.add(packageName);
                userApps.put(userHandle, userPackages);
            }
            uninstallTaskState.mUninstallInfos.add(packageName);
        }

        // Remove the packages from the model right away
        for (UserHandle user : userApps.keySet()) {
            if (userApps.get(user) != null) {
                String[] packageNames = new String[userApps.get(user).size()];
                userApps.get(user).toArray(packageNames);
                mLauncherModel.onPackagesRemoved(user, packageNames);
            }
        }
        // Invalid items already count as finished, so only the remaining results are needed to
        // reach mCurrentUninstallCount.
        uninstallTaskState.mHasDonePackageDeleted = uninstallTaskState.mFailPackageDeletedCount;
        uninstallTaskState.mCurrentUninstallCount = uninstallTaskState.mUninstallInfos.size()
                + uninstallTaskState.mFailPackageDeletedCount;

        // The lambda captures userApps. Deletion therefore runs for every user group after the
        // delay, on the worker thread.
        LauncherModel.runOnWorkerThreadDelayed(() -> {
            for (UserHandle user : userApps.keySet()) {
                if (userApps.get(user) != null && userApps.get(user).size() != 0) {
                    commonDeletePackages(userApps.get(user), user);
                }
            }
        }, DELETE_PACKAGE_DELAY);


        // Clears cached icons for every non-null item, including those rejected above.
        for (ItemInfoWithIcon itemInfo : uninstallInfos) {
            IconCache iconCache = LauncherAppState.getInstance(mContext).getIconCache();
            if (iconCache != null && itemInfo != null){
                iconCache.removeFancyIconAllLocation(itemInfo);
            }
        }
        checkUninstallFailState();
    }

    /**
     * Looks up the state by the list's hash. An existing state is reset, which also clears its
     * package names; otherwise a fresh zeroed state is registered under that key.
     */
    private UninstallTaskState initUninstallState(ArrayList<ItemInfoWithIcon> uninstallInfos) {
        UninstallTaskState uninstallTaskState = mUninstallStateTaskHashMap.get(
                String.valueOf(uninstallInfos.hashCode()));
        if (uninstallTaskState != null) {
            uninstallTaskState.initState();
        } else {
            uninstallTaskState = new UninstallTaskState();
            uninstallTaskState.mCurrentUninstallCount = 0;
            uninstallTaskState.mFailPackageDeletedCount = 0;
            uninstallTaskState.mHasDonePackageDeleted = 0;
            uninstallTaskState.mChanged = false;
            uninstallTaskState.mTaskKey = String.valueOf(uninstallInfos.hashCode());
            mUninstallStateTaskHashMap.put(uninstallTaskState.mTaskKey, uninstallTaskState);
        }
        return uninstallTaskState;
    }

    /**
     * Handles a single app: it leaves the model now, and after the delay the worker thread records
     * it, sends a request to disable it and passes it to c.a. Any exception there is reported as a
     * failed deletion, which restores the app.
     */
    void uninstallApp(ItemInfoWithIcon uninstallInfo) {
        DebugLog.d(TAG, "uninstallApp. uninstallInfo = " + uninstallInfo);
        if (uninstallInfo == null || uninstallInfo.getTargetComponent() == null) {
            DebugLog.w(TAG, "uninstallApp. info = " + uninstallInfo);
            return;
        }

        ArrayList<ItemInfoWithIcon> infoWithIcons = new ArrayList<>();
        infoWithIcons.add(uninstallInfo);
        final UninstallTaskState uninstallTaskState = initUninstallState(infoWithIcons);

        // A count of 1 means one result completes the batch, and the toast uses the single-app
        // text that names the app.
        uninstallTaskState.mCurrentUninstallCount = 1;
        String packageName = uninstallInfo.getTargetComponent().getPackageName();
        uninstallTaskState.mUninstallInfos.add(packageName);
        UserHandle userHandle = uninstallInfo.user;

        FileLog.d(TAG, "DeleteIcon: uninstallApp. packageName = " + packageName + " , userHandle = "
                + userHandle);
        mLauncherModel.onPackageRemoved(packageName, userHandle);

        LauncherModel.runOnWorkerThreadDelayed(() -> {
            try {
                // ArrayList.add always returns true, so the file is always rewritten here. If the
                // write fails, the delete is abandoned and reported as failed.
                boolean changed = mUninstallingPkgs.add(new PackageUserKey(packageName, userHandle));
                if (changed && !saveUninstallingPkgsToFile()) {
                    DebugLog.e(TAG, "uninstallApp. Fail to save file!");
                    FileLog.d(TAG, "uninstallApp -- DeleteIcon: uninstallApp. Fail to save file!");
                    onPackageDeleted(packageName, false, userHandle);
                    return;
                }

                int userId = userHandle.getIdentifier();
                String callingPackageName = mContext.getPackageName();
                // When this check fails, the thrown a is caught below and handled like any other
                // failure.
                if (!com.heytap.compat.c.a.b.fj()) {
                    throw new a("Not Supported Before R");
                }
                // Asks for enabled state 2, the value setApplicationEnabled uses for disabled, for
                // this package and user. It passes the launcher as the caller.
                Request request = new Request.Builder()
                        .setComponentName("android.content.pm.IPackageManager")
                        .setActionName("setApplicationEnabledSetting")
                        .withString("packageName", packageName)
                        .withInt("newState", 2)
                        .withInt("flags", 0)
                        .withInt("userId", userId)
                        .withString("callingPackage", callingPackageName)
                        .build();

                Response response = Epona.newCall(request).execute();
                // The response is only logged; c.a is called whatever the outcome.
                Log.e("IPackageManagerNative", "response " + response.isSuccessful());

                c.a(packageName, findPackageDeleteObserver(userHandle), userHandle.getIdentifier());
            } catch (Exception e) {
                DebugLog.e(TAG, "uninstallApp. e = " + e);
                FileLog.d(TAG, "uninstallApp -- DeleteIcon: uninstallApp. e = " + e);
                onPackageDeleted(packageName, false, userHandle);
            }
        }, DELETE_PACKAGE_DELAY);

        IconCache iconCache = LauncherAppState.getInstance(mContext).getIconCache();
        if (iconCache != null){
            iconCache.removeFancyIconAllLocation(uninstallInfo);
        }
        checkUninstallFailState();
    }

    /**
     * Returns the first registered state whose names contain the package. HashMap order is
     * unspecified when several batches hold the same name. It never returns null: a detached fresh
     * state is the fallback.
     */
    private UninstallTaskState getUninstallTaskState(String packageName) {
        if (!TextUtils.isEmpty(packageName) && mUninstallStateTaskHashMap != null) {
            Collection<UninstallTaskState> uninstallTaskStates = mUninstallStateTaskHashMap.values();
            for (UninstallTaskState uninstallTaskState : uninstallTaskStates) {
                if (uninstallTaskState != null && uninstallTaskState.mUninstallInfos != null
                        && uninstallTaskState.mUninstallInfos.contains(packageName)) {
                    return uninstallTaskState;
                }
            }
        }
        return new UninstallTaskState();
    }

    /**
     * Called for every result, from the observer or from failure paths. The bookkeeping runs on
     * the worker thread.
     */
    void onPackageDeleted(String packageName, boolean success, UserHandle userHandle) {
        DebugLog.debug(TAG, "onPackageDeleted. packageName = " + packageName
                + " , success = " + success
                + " , userHandle = " + userHandle);
        if (TextUtils.isEmpty(packageName)) {
            DebugLog.w(TAG, "onPackageDeleted. The packageName is null!");
            return;
        }

        // A clone app that is no longer installed counts as deleted
        if (MultiAppManager.MULTI_USER_HANDLE.equals(userHandle)
                && !Utilities.isPackageInstalled(mContext, packageName, userHandle)) {
            success = true;
        }

        final boolean finalSuccess = success;
        LauncherModel.runOnWorkerThread(() -> {
            // On failure it tries to re-enable the app. If setApplicationEnabled reports no
            // change, because the app was already enabled or the call threw, the app is added back
            // to the model directly.
            if (!finalSuccess && !setApplicationEnabled(packageName, true, userHandle)) {
                mLauncherModel.onPackageAdded(packageName, userHandle);
            }

            // With a detached fallback state the counts start at 0. mHasDonePackageDeleted becomes
            // 1, which never equals 0, so no toast, no removal and no file write follow.
            UninstallTaskState uninstallTaskState = getUninstallTaskState(packageName);
            if (uninstallTaskState == null) {
                return;
            }

            uninstallTaskState.mHasDonePackageDeleted++;
            if (!finalSuccess) {
                uninstallTaskState.mFailPackageDeletedCount++;
            }

            // The toast is decided only once all results are in. For example, in a batch of 2
            // where the first fails, the counts go done=1, fail=1 with no toast. When the second
            // succeeds, done=2 equals the total and the part-fail toast is shown.
            if (uninstallTaskState.mHasDonePackageDeleted == uninstallTaskState.mCurrentUninstallCount
                    && uninstallTaskState.mFailPackageDeletedCount > 0) {
                uninstallFailToast(uninstallTaskState, packageName);
            }

            boolean changed = mUninstallingPkgs.remove(new PackageUserKey(packageName, userHandle));
            DebugLog.d(TAG, "onPackageDeleted. changed = " + changed);
            if (changed) {
                uninstallTaskState.mChanged = changed;
            }

            // Removals from mUninstallingPkgs are written to the file only here, once per
            // completed batch, and the state is dropped at the same time.
            if (uninstallTaskState.mHasDonePackageDeleted == uninstallTaskState.mCurrentUninstallCount) {
                mUninstallStateTaskHashMap.remove(uninstallTaskState.mTaskKey);
                saveUninstallingPkgsToFile();
            }
        });
    }

    /**
     * With a count of 1, the app label is looked up by package; if the package is gone the lookup
     * throws and no toast is shown. With larger counts it shows the all-fail text when every item
     * failed and the part-fail text otherwise. A count of 0 shows nothing.
     */
    private void uninstallFailToast(UninstallTaskState uninstallTaskState, String packageName) {
        try {
            if (uninstallTaskState.mCurrentUninstallCount == 1) {
                final PackageManager pm = mContext.getPackageManager();
                final ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                String appTitle = pm.getApplicationLabel(info).toString();
                Executors.MAIN_EXECUTOR.execute(() -> Toast.makeText(mContext,
                        String.format(mContext.getString(R.string.uninstall_fail), appTitle),
                        Toast.LENGTH_SHORT).show());
            } else if (uninstallTaskState.mCurrentUninstallCount > 1) {
                final boolean partialFail = uninstallTaskState.mFailPackageDeletedCount
                        != uninstallTaskState.mCurrentUninstallCount;
                Executors.MAIN_EXECUTOR.execute(() -> Toast.makeText(mContext,
                        mContext.getResources().getString(partialFail ? R.string.uninstall_part_fail : R.string.uninstall_all_fail),
                        Toast.LENGTH_SHORT).show());
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "uninstallFailToast. e = " + e);
        }
    }

    /**
     * Maps enabled to state 0 and disabled to state 2. It writes only when the current state
     * differs, and returns true only when that write was issued without an exception.
     */
    private boolean setApplicationEnabled(String packageName, boolean enabled,
                                          UserHandle userHandle) {
        DebugLog.debug(TAG, "setApplicationEnabled. packageName = " + packageName
                + " , enabled = " + enabled
                + " , userHandle = " + userHandle);
        boolean changed = false;
        int newState = !enabled ? 2 : 0;
        try {
            IPackageManager pkgMgr = IPackageManager.Stub.asInterface(
                    ServiceManager.getService("package"));
            final int currentState = pkgMgr.getApplicationEnabledSetting(packageName, userHandle.getIdentifier());
            if (currentState != newState) {
                pkgMgr.setApplicationEnabledSetting(packageName, newState, 0, userHandle.getIdentifier(),
                        mContext.getPackageName());
                changed = true;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "setApplicationEnabled. e = " + e);
        }
        return changed;
    }

    /**
     * Creates the observer for a user on first use and reuses it afterwards.
     */
    private b findPackageDeleteObserver(UserHandle userHandle) {
        b deleteObserver = mPackageDeleteObserverUserMap.get(userHandle);
        if (deleteObserver != null) {
            return deleteObserver;
        }
        deleteObserver = new PackageDeleteObserver(userHandle);
        mPackageDeleteObserverUserMap.put(userHandle, deleteObserver);
        return deleteObserver;
    }

    /**
     * Rewrites the whole file with mode 0, which truncates it. Pending keys go first, skipping any
     * without a user, then the disabled section. The flag is set true only when a key was written.
     * For example, with both lists empty the file ends up empty, the flag is false, the timer is
     * cancelled and the method returns true.
     */
    private synchronized boolean saveUninstallingPkgsToFile() {
        DebugLog.debug(TAG, "saveToFile");
        mHasPackageDeleteFail = false;
        FileOutputStream fos = null;
        boolean result = true;
        try {
            fos = mContext.openFileOutput(UNINSTALLING_PKGS_FILE_NAME, 0);
            Iterator<PackageUserKey> it = mUninstallingPkgs.iterator();
            while (it.hasNext()) {
                PackageUserKey key = it.next();
                if (key == null || key.mUser == null) {
                    continue;
                }
                fos.write(key.toString().getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                mHasPackageDeleteFail = true;
            }

            if (mDisablePkgs != null && mDisablePkgs.size() > 0) {
                fos.write("\n".concat(DISABLED_PKGS_TITLE)
                        .concat("\n").getBytes(StandardCharsets.UTF_8));
                it = mDisablePkgs.iterator();
                while (it.hasNext()) {
                    PackageUserKey key = it.next();
                    fos.write(key.toString().getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    mHasPackageDeleteFail = true;
                }
            }

            fos.flush();
        } catch (Exception e) {
            DebugLog.e(TAG, "saveToFile. e = " + e);
            // With no free space left, uninstalling still goes on
            if (SpaceUtils.getFreeSpace() == 0) {
                DebugLog.d(TAG, "saveToFile. getFreeSpace = 0,continue uninstall");
                mHasPackageDeleteFail = false;
            } else {
                result = false;
            }
        } finally {
            IOUtils.closeSilently(fos);
        }

        // When nothing remains pending, the recovery run scheduled by checkUninstallFailState is
        // cancelled.
        if (!mHasPackageDeleteFail) {
            DebugLog.debug(TAG, "saveUninstallingPkgsToFile. removeTask.");
            LauncherModel.removeTask(mDeleteFailUninstallRunnable);
        }
        return result;
    }

    /**
     * Entry point for recovery, also reached from mDeleteFailUninstallRunnable. It reads the flag
     * under the same lock that saveUninstallingPkgsToFile holds.
     */
    public void init() {
        synchronized (this) {
            if (!mHasPackageDeleteFail) {
                DebugLog.debug(TAG, "init. Already inited.");
                return;
            }
        }
        LauncherModel.runOnWorkerThread(
                () -> continueDeletePkgIfNessary()
        );
    }

    /**
     * Merges the file into mUninstallingPkgs, then goes through a clone so keys can be removed
     * from the live list during the loop. Keys whose apps are still installed and in state 2 are
     * passed to c.a again; the rest are dropped and the file is rewritten.
     */
    private void continueDeletePkgIfNessary() {
        loadUninstallingPkgsFromFile();
        DebugLog.debug(TAG, "continueDeletePkgIfNessary. mUninstallingPkgs = " + mUninstallingPkgs);
        if (mUninstallingPkgs.size() > 0) {
            DebugLog.i(TAG, "continueDeletePkgIfNessary. There is packages"
                    + " not uninstalled. count is " + mUninstallingPkgs.size());
            ArrayList<PackageUserKey> uninstallingPkgs = (ArrayList<PackageUserKey>) mUninstallingPkgs.clone();
            boolean needUpdateFile = false;
            try {
                IPackageManager pkgMgr = IPackageManager.Stub.asInterface(
                        ServiceManager.getService("package"));
                for (PackageUserKey key : uninstallingPkgs) {
                    String packageName = key.mPackageName;
                    UserHandle userHandle = key.mUser;
                    DebugLog.debug(TAG, "continueDeletePkgIfNessary. packageName = " + packageName
                            + " : " + userHandle);
                    try {
                        if (pkgMgr.getApplicationInfo(packageName, 0, userHandle.getIdentifier()) != null &&
                                pkgMgr.getApplicationEnabledSetting(packageName, userHandle.getIdentifier())
                                        == 2) {
                            // Clears earlier failures of the matching batch, so the toast reflects
                            // only results after this retry.
                            UninstallTaskState uninstallTaskState = getUninstallTaskState(packageName);
                            if (uninstallTaskState != null) {
                                uninstallTaskState.reInitFailState();
                            }
                            DebugLog.i(TAG, "continueDeletePkgIfNessary. delete packageName = "
                                    + packageName + " : " + userHandle);
                                c.a(packageName, findPackageDeleteObserver(userHandle),
                                        userHandle.getIdentifier());
                        } else {
                            mUninstallingPkgs.remove(key);
                            needUpdateFile = true;
                        }
                    } catch (Exception e) {
                        DebugLog.e(TAG, "continueDeletePkgIfNessary. e = " + e);
                    }
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "continueDeletePkgIfNessary. e = " + e);
            }
            if (needUpdateFile) {
                saveUninstallingPkgsToFile();
            }
        } else {
            // An empty list clears the flag, so later init calls return at once.
            synchronized (this) {
                mHasPackageDeleteFail = false;
            }
        }
    }

    /**
     * Reads the whole file into one buffer sized by available() and adds parsed keys that are not
     * already in the list. A missing file triggers a scan for disabled apps, whose keys are added
     * to mUninstallingPkgs and saved, so the caller retries them on the same pass.
     */
    private void loadUninstallingPkgsFromFile() {
        DebugLog.debug(TAG, "loadUninstallingPkgsFromFile");
        FileInputStream fis = null;
        try {
            fis = mContext.openFileInput(UNINSTALLING_PKGS_FILE_NAME);
            int length = fis.available();
            if (length <= 0) {
                DebugLog.i(TAG, "loadUninstallingPkgsFromFile. The file is empty.");
                return;
            }

            byte[] buffer = new byte[length];
            int readLenght = fis.read(buffer);
            DebugLog.debug(TAG, "loadUninstallingPkgsFromFile readLenght = " + readLenght);
            String content = new String(buffer, StandardCharsets.UTF_8);
            for (String line : content.split("\n")) {
                DebugLog.debug(TAG, "loadUninstallingPkgsFromFile. line = " + line);
                // The first blank line ends parsing, which is what keeps the disabled section out
                // of the pending keys.
                if (TextUtils.isEmpty(line)) {
                    DebugLog.i(TAG, "loadUninstallingPkgsFromFile. Then disabled apps.");
                    return;
                }

                String[] splits = line.split(":");
                // Lines without a colon are skipped. A user id that is not a number throws, and
                // the generic catch below then ends parsing of the rest of the file.
                if (splits.length < 2) {
                    continue;
                }

                PackageUserKey key = new PackageUserKey(splits[0],
                        new UserHandle(Integer.parseInt(splits[1])));
                boolean contained = false;
                for (PackageUserKey originalKey : mUninstallingPkgs) {
                    if (key.equals(originalKey)) {
                        contained = true;
                        break;
                    }
                }
                if (!contained) {
                    mUninstallingPkgs.add(key);
                }
            }
        } catch (FileNotFoundException e) {
            DebugLog.i(TAG, "loadUninstallingPkgsFromFile. The file is not exist.");
            findDisabledAppToDelete();
            saveUninstallingPkgsToFile();
        } catch (Exception e) {
            DebugLog.e(TAG, "loadUninstallingPkgsFromFile. e = " + e);
        } finally {
            IOUtils.closeSilently(fis);
        }
    }

    /**
     * A PackageDeleteObserver that reports the result of a package deletion
     * back to this manager.
     */
    class PackageDeleteObserver implements b {
        /**
         * Fixed when the observer is created, because packageDeleted receives only the package
         * name and a return code.
         */
        private UserHandle mUserHandle;

        PackageDeleteObserver(UserHandle userHandle) {
            mUserHandle = userHandle;
        }

        /**
         * A return code of 1 is treated as success and any other value as failure.
         */
        @Override
        public void packageDeleted(String packageName, int returnCode) {
            DebugLog.debug(TAG, "packageDeleted. packageName = " + packageName
                    + " , returnCode = " + returnCode);
            onPackageDeleted(packageName, returnCode == 1, mUserHandle);
        }
    }

    /**
     * Adds every non-empty name for the user and writes the file once. If the write fails, the
     * list is rolled back to its earlier contents, so a failed batch leaves no keys behind.
     */
    private boolean saveUninstallingPkgs(ArrayList<String> packageNames, UserHandle userHandle) {
        ArrayList<PackageUserKey> backups = new ArrayList<>();
        backups.addAll(mUninstallingPkgs);
        for (int i = 0; i < packageNames.size(); i++) {
            final String packageName = packageNames.get(i);
            if (!TextUtils.isEmpty(packageName)) {
                mUninstallingPkgs.add(new PackageUserKey(packageName, userHandle));
            }
        }
        boolean result = saveUninstallingPkgsToFile();
        if (!result) {
            // restore uninstalling packages
            mUninstallingPkgs.clear();
            mUninstallingPkgs.addAll(backups);
        }
        return result;
    }

    /**
     * When the batch write succeeded, the first condition short-circuits and each package goes
     * straight to being disabled and deleted. When it failed, each package is recorded and saved
     * on its own, and a failed save is reported as a failed deletion for that package alone.
     */
    private void commonDeletePackages(ArrayList<String> packageNames, UserHandle userHandle) {
        boolean needContinue = saveUninstallingPkgs(packageNames, userHandle);
        for (int i = 0; i < packageNames.size(); i++) {
            final String packageName = packageNames.get(i);
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    if (!needContinue && mUninstallingPkgs.add(new PackageUserKey(packageName, userHandle))
                            && !saveUninstallingPkgsToFile()) {
                        DebugLog.e(TAG, "commonDeletePackages. Fail to save file!");
                        FileLog.d(TAG, "commonDeletePackages -- DeleteIcon: commonDeletePackages. Fail to save file!");
                        onPackageDeleted(packageName, false, userHandle);
                        continue;
                    }
                    // Sets state 2 directly through the system package service before c.a is
                    // called. Any exception reports the package as failed, which re-enables it.
                    IPackageManager.Stub.asInterface(ServiceManager.getService("package"))
                            .setApplicationEnabledSetting(packageName, 2, 0, userHandle.getIdentifier(),
                                    mContext.getPackageName());
                    c.a(packageName, findPackageDeleteObserver(userHandle),
                            userHandle.getIdentifier());
                } catch (Exception e) {
                    DebugLog.e(TAG, "commonDeletePackages. e = " + e);
                    onPackageDeleted(packageName, false, userHandle);
                }
            }
        }
    }

    /**
     * Checks every user profile for apps that are disabled, not system apps and pass the a.a test,
     * but only when freeze support is on. Filtered apps are skipped on exp builds, as are listed
     * apps for one operator and region. Matches are added to both lists.
     */
    void findDisabledAppToDelete() {
        DebugLog.debug(TAG, "findDisabledAppToDelete");
        ArrayList<PackageUserKey> disableList = new ArrayList<>();
        final PackageManager pm = mContext.getPackageManager();
        for (UserHandle userHandle : UserCache.INSTANCE.get(mContext).getUserProfiles()) {
            for (ApplicationInfo app : pm.getInstalledApplicationsAsUser(PackageManager.MATCH_DISABLED_COMPONENTS, userHandle.getIdentifier())) {
                try {
                    if (!app.enabled && FeatureOption.isSupportFreezeApp() &&
                            com.heytap.compat.a.a.a.a(app) != c.xs && (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        if (FeatureOption.isExp() && !FeatureOption.isExpRegionAppFlag()) {
                            if (Utilities.isFilterDisableApp(mContext, app.packageName)) {
                                continue;
                            }
                        }

                        if (VersionInfo.isOperator("ATT") && VersionInfo.isRegion("MX") &&
                                Arrays.asList(mContext.getResources().getStringArray(R.array.filter_disable_app_packagename_mx_att))
                                        .contains(app.packageName)) {
                            DebugLog.debug(TAG, "findDisabledAppToDelete skip mx att app " + app.packageName);
                            continue;
                        }

                        disableList.add(new PackageUserKey(app.packageName, userHandle));
                    }
                } catch (a t) {
                    t.printStackTrace();
                }
            }

        }

        for (PackageUserKey key : disableList) {
            DebugLog.i(TAG, "findDisabledAppToDelete. disabled and"
                    + " uninstallable package : " + key);
        }

        if (mDisablePkgs == null) {
            mDisablePkgs = new ArrayList<>();
        }
        mDisablePkgs.addAll(disableList);
        mUninstallingPkgs.addAll(disableList);
    }

    /**
     * Matches on PackageUserKey equality, so the same package pending for another user returns
     * false.
     */
    public boolean isPackageUninstalling(String packageName, UserHandle user) {
        final PackageUserKey key = new PackageUserKey(packageName, user);
        return (mUninstallingPkgs.size() > 0 && mUninstallingPkgs.contains(key));
    }

    /**
     * A single instance, so that removeTask in checkUninstallFailState and in
     * saveUninstallingPkgsToFile can cancel the pending run.
     */
    private final Runnable mDeleteFailUninstallRunnable = this::init;

    /**
     * Result counters for one uninstall request. The batch is complete when mHasDonePackageDeleted
     * reaches mCurrentUninstallCount.
     */
    protected class UninstallTaskState {
        String mTaskKey = "";
        /**
         * Total results expected, including items rejected up front.
         */
        int mCurrentUninstallCount = 0;
        int mHasDonePackageDeleted = 0;
        int mFailPackageDeletedCount = 0;
        /**
         * Set when a result removed a pending key. Nothing in this class reads it.
         */
        boolean mChanged = false;
        /**
         * Package names used by getUninstallTaskState to route a result to its batch.
         */
        ArrayList<String> mUninstallInfos = new ArrayList<>();

        @Override
        public String toString() {
            return "mCurrentUninstallCount: " + mCurrentUninstallCount + " , mHasDonePackageDeleted: "
                    + mHasDonePackageDeleted + " , mFailPackageDeletedCount: "
                    + mFailPackageDeletedCount + " , "
                    + "mChanged: " + mChanged + " , mUninstallInfos: " + mUninstallInfos;
        }

        /**
         * Resets everything except mTaskKey, so a reused state stays registered under the same
         * key.
         */
        void initState() {
            mCurrentUninstallCount = 0;
            mHasDonePackageDeleted = 0;
            mFailPackageDeletedCount = 0;
            mChanged = false;
            mUninstallInfos.clear();
        }

        /**
         * Clears only the failure count; finished results still count toward completion.
         */
        void reInitFailState() {
            mFailPackageDeletedCount = 0;
        }
    }
}
