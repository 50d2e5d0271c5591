/*
 * Keeps the recents lock state as five string lists (locked, forbidden, fixed, default, backup),
 * each mirrored in a file under LockFile.PATH, with entries usually written as package#userId. The
 * constructor loads local files, or when none exist first tries to pull each list from the
 * settings config store, falling back to empty files. Mutators change lists under the object lock
 * and queue writes on a single-thread executor, so writes run in submission order. Every write of
 * the locked list also pushes a copy to the common config under recent_lock_list.
 */
package com.coloros.quickstep.applock;

import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher3.util.IOUtils;
import com.android.systemui.shared.recents.model.Task;
import com.coloros.quickstep.utils.ColorFileUtil;
import com.coloros.quickstep.utils.Constants;
import com.coloros.quickstep.utils.LogUtils;
import com.coloros.quickstep.views.ColorTaskView;
import com.oplus.settings.OplusSettings;
import com.oplus.util.OplusCommonConfig;
import com.oppo.launcher.MultiAppManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppLockModel {
    private static final String RECENT_LOCK_LIST = "recent_lock_list";
    private static final String TAG = "AppLockModel";
    /**
     * Holds package#userId strings, checked by exact match in isApplocked; getLockedApps hands out
     * this same list, and executor tasks read and edit it under the object lock.
     */
    private final List<String> mLockedApps = new ArrayList();
    private final List<String> mForbidLockApps = new ArrayList();
    private final List<String> mFixedLockApps = new ArrayList();
    private final List<String> mDefaultLockApps = new ArrayList();
    /**
     * Not final because backupLockApps replaces it with a fresh copy of the locked list.
     */
    private List<String> mBackupLockedApps = new ArrayList();
    /**
     * One thread, so queued updates and file writes never overlap and run in the order they were
     * submitted.
     */
    private final ExecutorService mIoExecutor = Executors.newSingleThreadExecutor();

    /**
     * isInitialized short-circuits the inheritance attempt: when any local file exists the lists
     * are read from disk; otherwise canInheritanceLockFile fills the lists directly, and init runs
     * only if nothing at all could be inherited. The locked list is then pushed to the common
     * config in every case.
     */
    public AppLockModel() {
        if (isInitialized() || !canInheritanceLockFile()) {
            init();
        }
        syncLockedAppsToAMS(this.mLockedApps);
        LogUtils.d(TAG, "AppLockModel syncLockedAppsToAMS: " + this.mLockedApps.size());
    }

    /**
     * Appends to the lists rather than replacing them; a file that is missing is created empty.
     */
    public void init() {
        this.mLockedApps.addAll(getListFromFile(LockFile.LOCKED_APPS));
        this.mForbidLockApps.addAll(getListFromFile(LockFile.FORBID_APPS));
        this.mFixedLockApps.addAll(getListFromFile(LockFile.FIXED_APPS));
        this.mDefaultLockApps.addAll(getListFromFile(LockFile.DEFAULT_LOCKED_APPS));
        this.mBackupLockedApps.addAll(getListFromFile(LockFile.BACKUP_LOCKED_APPS));
    }

    /**
     * A missing file is created and yields an empty list; an existing one is parsed with "p" as
     * the element tag.
     */
    private List<String> getListFromFile(String fileName) {
        if (!isExist(fileName)) {
            initFile(fileName);
            return new ArrayList();
        }
        return ColorFileUtil.getListFromFile(LockFile.PATH, fileName, "p");
    }

    /**
     * Each of the five calls is made unconditionally before the check, so every list gets its own
     * chance to inherit; the result is true if at least one of them succeeded.
     */
    private boolean canInheritanceLockFile() {
        boolean lockedInherited = inheritanceLockFile(this.mLockedApps, LockFile.LOCKED_APPS);
        boolean forbidInherited = inheritanceLockFile(this.mForbidLockApps, LockFile.FORBID_APPS);
        boolean fixedInherited = inheritanceLockFile(this.mFixedLockApps, LockFile.FIXED_APPS);
        boolean defaultInherited = inheritanceLockFile(this.mDefaultLockApps, LockFile.DEFAULT_LOCKED_APPS);
        boolean backupInherited = inheritanceLockFile(this.mBackupLockedApps, LockFile.BACKUP_LOCKED_APPS);
        boolean canInherit = true;
        if (!(lockedInherited || forbidInherited || fixedInherited || defaultInherited || backupInherited)) {
            canInherit = false;
        }
        LogUtils.d(TAG, "canInheritanceLockFile: can = " + canInherit + " mLockedApps = " + this.mLockedApps + " mForbidLockApps = " + this.mForbidLockApps + " mFixedLockApps = " + this.mFixedLockApps + " mDefaultLockApps = " + this.mDefaultLockApps + " mBackupLockedApps " + this.mBackupLockedApps);
        return canInherit;
    }

    /**
     * Reads the list from the settings config at "/recenttask/" plus the file name. A failed read
     * returns false, as does a null or empty result. On success it appends to appList, writes the
     * local file and then blanks the config entry.
     */
    private boolean inheritanceLockFile(List<String> appList, String fileName) {
        initFile(fileName);
        String path = LockFile.RECENT_TASK_FILES_PATH + fileName;
        int size = -1;
        InputStream inputStream = null;
        List<String> list;
        try {
            inputStream = OplusSettings.readConfig(AppGlobals.getInitialApplication(), path, 0);
            list = ColorFileUtil.readFromFileLocked(inputStream, "p");
            StringBuilder sb = new StringBuilder();
            sb.append("inheritanceLockFile ");
            sb.append(fileName);
            sb.append(" currentApps.size : ");
            if (list != null) {
                size = list.size();
            }
            sb.append(size);
            LogUtils.d(TAG, sb.toString());
        } catch (Exception e) {
            LogUtils.d(TAG, "inheritanceLockFile: " + fileName + ": " + e.getMessage());
            return false;
        } finally {
            IOUtils.closeSilently(inputStream);
        }
        if (list == null || list.size() == 0) {
            return false;
        }
        appList.addAll(list);
        // Writing the local copy means the next construction finds a file, so isInitialized is
        // true and inheritance is skipped.
        saveFile(fileName);
        try {
            // Blanking the config entry leaves an empty list there, which a later inheritance
            // attempt treats as nothing to inherit.
            OplusSettings.writeConfigString(AppGlobals.getInitialApplication(), path, 0, "");
        } catch (IOException e) {
            Log.e(TAG, "inheritanceLockFile: writeConfigString IOException");
        }
        return true;
    }

    /**
     * Maps a file name to its save method. The DEFAULT_TAG value "p" is also routed to
     * saveDefaultApps, and any unrecognised name saves nothing.
     */
    private void saveFile(String fileName) {
        int i;
        switch (fileName) {
            case LockFile.LOCKED_APPS:
                i = 0;
                break;
            case LockFile.DEFAULT_LOCKED_APPS:
                i = 2;
                break;
            case "p":
                i = 1;
                break;
            case LockFile.FIXED_APPS:
                i = 4;
                break;
            case LockFile.FORBID_APPS:
                i = 3;
                break;
            case LockFile.BACKUP_LOCKED_APPS:
                i = 5;
                break;
            default:
                i = -1;
                break;
        }
        if (i != 0) {
            if (i != 1 && i != 2) {
                if (i != 3) {
                    if (i == 4) {
                        saveFixedApps();
                        return;
                    }
                    if (i == 5) {
                        saveBackupApps();
                    }
                    return;
                }
                saveForbidApps();
                return;
            }
            saveDefaultApps();
            return;
        }
        saveLockedApps();
    }

    /**
     * True as soon as any one of the five lock files exists on disk.
     */
    private boolean isInitialized() {
        boolean initialized = true;
        if (!(isExist(LockFile.LOCKED_APPS) || isExist(LockFile.FORBID_APPS) || isExist(LockFile.FIXED_APPS) || isExist(LockFile.DEFAULT_LOCKED_APPS) || isExist(LockFile.BACKUP_LOCKED_APPS))) {
            initialized = false;
        }
        LogUtils.d(TAG, "isInitialized: " + initialized);
        return initialized;
    }

    private boolean isExist(String fileName) {
        return new File(LockFile.PATH, fileName).exists();
    }

    /**
     * Creates the directory first so createNewFile has a parent; PATH ends with a slash, so plain
     * concatenation forms the path. Returns whether the file exists afterwards, and creation
     * failures are only logged.
     */
    private boolean initFile(String fileName) {
        File dir = new File(LockFile.PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(LockFile.PATH + fileName);
        boolean exists = file.exists();
        if (!exists) {
            try {
                exists = file.createNewFile();
            } catch (IOException e) {
                LogUtils.d(TAG, "initFile:failed create file " + e);
            }
        }
        return exists;
    }

    /**
     * Wraps a fresh ArrayList copy in the Bundle, so later edits to the caller's list do not reach
     * the published config.
     */
    public void syncLockedAppsToAMS(List<String> lockedApps) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(RECENT_LOCK_LIST, new ArrayList(lockedApps));
        OplusCommonConfig.getInstance().putConfigInfo(RECENT_LOCK_LIST, bundle, 1);
    }

    /**
     * Appends the backup to the locked list, skipping entries already locked, then empties the
     * backup and saves both.
     */
    public synchronized void restoreLockApps() {
        if (this.mBackupLockedApps.size() > 0) {
            for (String app : this.mBackupLockedApps) {
                if (!this.mLockedApps.contains(app)) {
                    this.mLockedApps.add(app);
                }
            }
            saveLockedApps();
            this.mBackupLockedApps.clear();
            saveBackupApps();
        }
    }

    /**
     * Moves every locked entry into a new backup list and empties the locked list. When nothing is
     * locked it does nothing, so an existing backup is kept rather than overwritten with an empty
     * one.
     */
    public synchronized void backupLockApps() {
        if (this.mLockedApps.size() > 0) {
            this.mBackupLockedApps = new ArrayList(this.mLockedApps);
            saveBackupApps();
            this.mLockedApps.clear();
            saveLockedApps();
        }
    }

    /**
     * Runs backupLockApps on the I/O executor, queued behind any pending saves.
     */
    public void backupLockAppsAsync() {
        this.mIoExecutor.execute(new Runnable() {
            public final void run() {
                AppLockModel.this.backupLockApps();
            }
        });
    }

    public synchronized void addfixedLockApp(String pkgName) {
        LogUtils.d(TAG, "addfixedLockApp: " + pkgName + ",mFixedLockApps:" + this.mFixedLockApps);
        if (!this.mFixedLockApps.contains(pkgName)) {
            this.mFixedLockApps.add(pkgName);
            saveFixedApps();
        }
    }

    /**
     * Adding to the fixed list as well keeps the app locked when updateDefaultLockedApps drops
     * defaults or skips re-adding them.
     */
    public void lockApp(String formatPkg) {
        addLockedApp(formatPkg);
        addfixedLockApp(formatPkg);
    }

    public synchronized void addLockedApp(String formatApp) {
        LogUtils.d(TAG, "addLockedApps: app:" + formatApp + ",mLockedApps:" + this.mLockedApps);
        if (!this.mLockedApps.contains(formatApp)) {
            this.mLockedApps.add(formatApp);
            saveLockedApps();
        }
    }

    /**
     * getLockedApps returns the live list. The update is queued before the save, and the
     * single-thread executor runs the save only after the update has edited the list.
     */
    public void updateLockedApps(List<String> currentDefaultLockPkgs, List<String> currentForbidLockPkgs) {
        List<String> list = getLockedApps();
        updateLockAppsAsync(currentDefaultLockPkgs, currentForbidLockPkgs, list);
        saveLockedApps(list);
    }

    /**
     * Same ordering as updateLockedApps, applied to the list currently held as the backup.
     */
    public void updateBackupLockedApps(List<String> currentDefaultLockPkgs, List<String> currentForbidLockPkgs) {
        List<String> backupLockApps = this.mBackupLockedApps;
        updateLockAppsAsync(currentDefaultLockPkgs, currentForbidLockPkgs, backupLockApps);
        saveBackupApps(backupLockApps);
    }

    /**
     * The third list is edited in place on the executor thread while the object lock is held; the
     * default pass runs before the forbid pass, so a package present in both ends up removed.
     */
    private void updateLockAppsAsync(final List<String> currentDefaultLockPkgs, final List<String> currentForbidLockPkgs, final List<String> outForbidLockApps) {
        this.mIoExecutor.execute(new Runnable() {
            public final void run() {
                synchronized (AppLockModel.this) {
                LogUtils.d(AppLockModel.TAG, "updateLockAppsAsync: defaultLockPkgs:" + currentDefaultLockPkgs + ", forbidPkgs:" + currentForbidLockPkgs + ", current LockedApps:" + outForbidLockApps + ", current fobidLockApps " + AppLockModel.this.mForbidLockApps + ", current mFixedLockApps:" + AppLockModel.this.mFixedLockApps);
                AppLockModel.this.updateDefaultLockedApps(currentDefaultLockPkgs, outForbidLockApps);
                AppLockModel.this.updateForbidApps(currentForbidLockPkgs, outForbidLockApps);
                }
            }
        });
    }

    /**
     * Example: previous defaults [a#0], current ["b"], fixed empty. a#0 is removed from the target
     * list because it is no longer a default, and "b" becomes b#USER_OWNER, is added to the target
     * list and becomes the sole default. A null current list changes nothing.
     */
    public void updateDefaultLockedApps(List<String> currentDefaultLockPkgs, List<String> outForbidLockApps) {
        if (currentDefaultLockPkgs != null) {
            for (String app : this.mDefaultLockApps) {
                if (!currentDefaultLockPkgs.contains(app) && outForbidLockApps.contains(app) && !this.mFixedLockApps.contains(app)) {
                    outForbidLockApps.remove(app);
                }
            }
            this.mDefaultLockApps.clear();
            for (String defaultPkg : currentDefaultLockPkgs) {
                // Entries that already carry "#" are kept as given; bare package names get the
                // owner user id.
                String formatApp = defaultPkg.contains("#") ? defaultPkg : toFormatLockedAppStr(defaultPkg, Constants.USER_OWNER);
                // Fixed apps are recorded as defaults but not added to the target list here.
                if (!outForbidLockApps.contains(formatApp) && !this.mFixedLockApps.contains(formatApp)) {
                    outForbidLockApps.add(formatApp);
                }
                this.mDefaultLockApps.add(formatApp);
            }
            saveDefaultApps();
        }
    }

    /**
     * Replaces the forbid list with the given raw entries and strips them from the target list. A
     * null list changes nothing.
     */
    public void updateForbidApps(List<String> forbidPkgs, List<String> outForbidLockApps) {
        if (forbidPkgs != null) {
            this.mForbidLockApps.clear();
            for (String pkg : forbidPkgs) {
                this.mForbidLockApps.add(pkg);
                // An entry with a user id removes only that exact string. For a bare name such as
                // "pkg", both pkg#USER_OWNER and pkg#USER_MULTIAPP are removed.
                if (pkg.contains("#")) {
                    if (outForbidLockApps.contains(pkg)) {
                        outForbidLockApps.remove(pkg);
                    }
                } else {
                    String formatForbidPkg = toFormatLockedAppStr(pkg, Constants.USER_OWNER);
                    if (outForbidLockApps.contains(formatForbidPkg)) {
                        outForbidLockApps.remove(formatForbidPkg);
                    }
                    String multiAppFormatForbidPkg = toFormatLockedAppStr(pkg, Constants.USER_MULTIAPP);
                    if (outForbidLockApps.contains(multiAppFormatForbidPkg)) {
                        outForbidLockApps.remove(multiAppFormatForbidPkg);
                    }
                }
            }
            saveForbidApps();
        }
    }

    /**
     * Iterates a copy so removal from the live list is allowed, and keeps only default-locked
     * entries. It saves even when the list was already empty.
     */
    public synchronized void removeAllLockedAppsExceptDefults() {
        LogUtils.d(TAG, "removeAllLockedAppsExceptDefults: defaultLockAppsSize" + this.mDefaultLockApps.size());
        if (!this.mLockedApps.isEmpty()) {
            for (String lockedApp : new ArrayList<>(this.mLockedApps)) {
                if (!this.mDefaultLockApps.contains(lockedApp)) {
                    this.mLockedApps.remove(lockedApp);
                }
            }
            LogUtils.d(TAG, "checkAndUnlockRemovedApps: clear all lockedApp");
        }
        saveLockedApps();
    }

    /**
     * Each entry must contain "#", because components[1] is read directly. Default-locked entries
     * are always kept, and the iterator's remove is used to drop entries during the loop.
     */
    public synchronized void removeLockedAppsNotInTasks(ArrayList<Task> taskList) {
        LogUtils.d(TAG, "removeLockedAppsNotInTasks tasks: " + taskList);
        Iterator<String> it = this.mLockedApps.iterator();
        while (it.hasNext()) {
            String lockedApp = it.next();
            String[] components = lockedApp.split("#");
            String pkgName = components[0];
            String userId = components[1];
            if (!this.mDefaultLockApps.contains(lockedApp) && !isLockedAppInTasks(taskList, pkgName, userId)) {
                it.remove();
                LogUtils.d(TAG, "checkAndUnlockRemovedApps: remove lockedApp:" + pkgName);
            }
        }
        saveLockedApps();
    }

    /**
     * Both parts must match as strings: for example "pkg#10" matches a task for pkg whose key
     * userId is 10, but not one for user 0.
     */
    private boolean isLockedAppInTasks(List<Task> taskList, String pkgName, String userId) {
        for (Task task : taskList) {
            if (TextUtils.equals(pkgName, task.getPackageName())) {
                if (TextUtils.equals(userId, String.valueOf(task.key.userId))) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void removeLockApp(String formatPkg) {
        if (this.mLockedApps.contains(formatPkg)) {
            LogUtils.d(TAG, "removeLockApp: " + formatPkg);
            this.mLockedApps.remove(formatPkg);
            saveLockedApps();
        }
    }

    public synchronized void removeBackupLockedApp(String formatPkg) {
        if (this.mBackupLockedApps.contains(formatPkg)) {
            LogUtils.d(TAG, "removeBackupLockedApp: " + formatPkg);
            this.mBackupLockedApps.remove(formatPkg);
            saveBackupApps();
        }
    }

    /**
     * Default locks are not counted: locked [a#0, b#0] with defaults [a#0] gives 1.
     */
    public synchronized int getLockedCount() {
        int count = 0;
        for (String formatStr : this.mLockedApps) {
            if (!this.mDefaultLockApps.contains(formatStr)) {
                count++;
            }
        }
        return count;
    }

    public boolean isApplocked(ColorTaskView task) {
        return isApplocked(task.getTask().getPackageName(), task.getTask().key.userId);
    }

    public boolean isApplocked(String pkgName, int userId) {
        return isApplocked(toFormatLockedAppStr(pkgName, userId));
    }

    /**
     * Exact string match, so "pkg" and "pkg#0" are different entries.
     */
    public synchronized boolean isApplocked(String formatedApp) {
        boolean isLocked = this.mLockedApps.contains(formatedApp);
        LogUtils.d(TAG, "formatedApp:" + formatedApp + " isApplocked = " + isLocked);
        return isLocked;
    }

    /**
     * For example, ("pkg", 0) gives "pkg#0".
     */
    public String toFormatLockedAppStr(String pkgName, int userId) {
        return pkgName + "#" + userId;
    }

    /**
     * Returns the live list itself, not a copy, and without taking the lock.
     */
    public List<String> getLockedApps() {
        return this.mLockedApps;
    }

    public synchronized boolean isDefaultLockApp(String pkgName, int userId) {
        return this.mDefaultLockApps.contains(toFormatLockedAppStr(pkgName, userId));
    }

    public synchronized boolean isDefaultLockApp(String formatPkg) {
        return this.mDefaultLockApps.contains(formatPkg);
    }

    public synchronized boolean forbidLockAppsContains(String pkg) {
        return this.mForbidLockApps.contains(pkg);
    }

    public void saveLockedApps(List<String> writeList) {
        saveListToFileAsync(LockFile.PATH, LockFile.LOCKED_APPS, writeList);
    }

    public void saveLockedApps() {
        saveLockedApps(this.mLockedApps);
    }

    public void saveFixedApps() {
        saveListToFileAsync(LockFile.PATH, LockFile.FIXED_APPS, this.mFixedLockApps);
    }

    public void saveForbidApps() {
        saveListToFileAsync(LockFile.PATH, LockFile.FORBID_APPS, this.mForbidLockApps);
    }

    public void saveDefaultApps() {
        saveListToFileAsync(LockFile.PATH, LockFile.DEFAULT_LOCKED_APPS, this.mDefaultLockApps);
    }

    public void saveBackupApps(List<String> writeList) {
        saveListToFileAsync(LockFile.PATH, LockFile.BACKUP_LOCKED_APPS, writeList);
    }

    public void saveBackupApps() {
        saveBackupApps(this.mBackupLockedApps);
    }

    /**
     * Runs the check and the rewrite on the executor while holding the object lock.
     * saveListToFileSync re-enters that lock to take its copy, and the locked list is written and
     * pushed to the common config directly, not queued.
     */
    public void verifyLockedPkgsAsync(final Context context) {
        this.mIoExecutor.execute(new Runnable() {
            public final void run() {
                synchronized (AppLockModel.this) {
                if (context != null && AppLockModel.this.verifyIllegalPkg(context, AppLockModel.this.mLockedApps)) {
                    AppLockModel.this.saveListToFileSync(LockFile.PATH, LockFile.LOCKED_APPS, AppLockModel.this.mLockedApps);
                }
                }
            }
        });
    }

    /**
     * Drops non-default entries whose package is not installed, and user "999" entries whose
     * package is missing from the multi-app list for user 0; default locks are never dropped.
     * Returns false only when the list or the installed-package list is empty.
     */
    private boolean verifyIllegalPkg(Context context, List<String> verifyList) {
        if (verifyList == null || verifyList.isEmpty()) {
            return false;
        }
        List<String> allInstalledPkgs = loadAllInstalledApp(context);
        if (allInstalledPkgs == null || allInstalledPkgs.isEmpty()) {
            return false;
        }
        List<String> excludeList = new ArrayList<>();
        Iterator<String> iterator = verifyList.iterator();
        List<String> multiAppList = MultiAppManager.getInstance().getMultiAppList(0);
        boolean hasNoMultiAppInstall = multiAppList == null || multiAppList.isEmpty();
        while (iterator.hasNext()) {
            String lockedApp = iterator.next();
            String[] splits = lockedApp.split("#");
            String pkgName = splits[0];
            String userId = splits[1];
            if (!this.mDefaultLockApps.contains(lockedApp)) {
                if (!allInstalledPkgs.contains(pkgName)) {
                    excludeList.add(lockedApp);
                } else if ("999".equals(userId) && (hasNoMultiAppInstall || !multiAppList.contains(pkgName))) {
                    excludeList.add(lockedApp);
                }
            }
        }
        for (String excludePkg : excludeList) {
            verifyList.remove(excludePkg);
        }
        // The HashSet removes duplicates but does not keep the previous order of the list.
        HashSet<String> hashSet = new HashSet<>(verifyList);
        verifyList.clear();
        verifyList.addAll(hashSet);
        LogUtils.d(TAG, "verifyLockedPkgAsync() verifyList " + verifyList + " excludeList " + excludeList);
        // Returns true even when nothing was removed, so the caller rewrites the file after every
        // non-trivial check.
        return true;
    }

    /**
     * Returns plain package names; null entries and null names are skipped, and an empty or null
     * result gives an empty list.
     */
    public List<String> loadAllInstalledApp(Context context) {
        List<String> allPackages = new ArrayList<>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (!(packages == null || packages.isEmpty())) {
            LogUtils.d(TAG, "loadAllInstalledApp() allPackages.size = " + packages.size());
            for (PackageInfo packageInfo : packages) {
                if (!(packageInfo == null || packageInfo.packageName == null)) {
                    allPackages.add(packageInfo.packageName);
                }
            }
        }
        return allPackages;
    }

    /**
     * The list is captured by reference, so the file gets whatever the list holds when the task
     * runs, not when it was queued.
     */
    public void saveListToFileAsync(final String filePath, final String fileName, List<String> list) {
        this.mIoExecutor.execute(new Runnable() {
            public final void run() {
                AppLockModel.this.saveListToFileSync(filePath, fileName, list);
            }
        });
    }

    /**
     * Copies under the lock so the file write, which happens outside it, sees a stable snapshot.
     * Only writes of the locked-apps file are pushed to the common config.
     */
    private void saveListToFileSync(String filePath, String fileName, List<String> list) {
        List<String> copyList;
        synchronized (this) {
            copyList = new ArrayList<>(list);
        }
        saveListToFile(filePath, fileName, copyList);
        if (LockFile.LOCKED_APPS.equals(fileName)) {
            syncLockedAppsToAMS(copyList);
        }
    }

    /**
     * Any null argument skips the write entirely. A failed file creation is only logged, and the
     * write is still attempted.
     */
    private void saveListToFile(String filePath, String fileName, List<String> list) {
        LogUtils.d(TAG, "saveListToFile path:" + filePath + " name:" + fileName + " list:" + list);
        if (filePath != null && fileName != null && list != null) {
            File file = new File(filePath, fileName);
            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        LogUtils.d(TAG, "saveListToFile: failed create file");
                    }
                } catch (IOException e) {
                    LogUtils.d(TAG, "saveListToFile: failed create file " + e);
                }
            }
            ColorFileUtil.writeDataToFile(file, list);
        }
    }

    /**
     * File names and the parse tag shared by the readers and writers above; "#" separates the
     * package from the user id.
     */
    public static final class LockFile {
        public static final String BACKUP_LOCKED_APPS = "backup_locked_apps.xml";
        public static final String DEFAULT_LOCKED_APPS = "default_locked_apps.xml";
        public static final String DEFAULT_TAG = "p";
        public static final String FIXED_APPS = "fixed_lock_apps.xml";
        public static final String FORBID_APPS = "forbid_lock_apps.xml";
        public static final String LOCKED_APPS = "locked_apps.xml";
        /**
         * Resolved once, when LockFile is first loaded, from the initial application's files
         * directory.
         */
        public static final String PATH = (AppGlobals.getInitialApplication().getFilesDir() + "/color/recenttask/");
        public static final String RECENT_TASK_FILES_PATH = "/recenttask/";
        public static final String SEPARATOR = "#";
    }
}
