/*
 * Keeps a process-wide cache of the package names reported by the platform's multi-app list, and
 * forwards add and remove events to one registered listener. getInstance lazily builds the single
 * instance with double-checked locking. The constructor fills the cache only on the system user
 * and only when the platform reports multi-app support. onMultiPackageAdded and
 * onMultiPackageRemoved refresh the cache from OplusMultiAppManager before calling the listener,
 * so a listener that queries isMultiAppAdded sees the refreshed state. The remaining methods pass
 * through to OplusMultiAppManager or LauncherApps.
 */
package com.oppo.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.oplus.multiapp.OplusMultiAppManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Multi application manager class for Launcher3
 */
public class MultiAppManager {

    private static final String TAG = "MultiAppManager";

    /**
     * volatile so that a thread which sees a non-null reference also sees a fully constructed
     * instance.
     */
    private static volatile MultiAppManager sInstance = null;

    /**
     * A weak reference lets the listener be garbage collected; once it is, events are logged and
     * dropped.
     */
    private WeakReference<MultiAppCallbacks> mCallbacks;

    /**
     * User id of the multi-app profile; isMultiAppUserId compares against this value.
     */
    public static final int MULTI_USER_ID = 999;

    public static final UserHandle MULTI_USER_HANDLE = new UserHandle(MULTI_USER_ID);
    public static final UserHandle DEFAULT_USER_HANDLE = new UserHandle(UserHandle.USER_OWNER);

    /**
     * Static and shared by every caller; all reads and writes lock on the list itself.
     */
    private static final List<String> mMultiAppAddedList = new ArrayList<String>();

    /**
     * get multi application manager instance
     * @return singleton instance
     */
    public static MultiAppManager getInstance() {
        if (null == sInstance) {
            synchronized (MultiAppManager.class) {
                if (null == sInstance) {
                    sInstance = new MultiAppManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Constructor
     */
    private MultiAppManager() {
        boolean isSupportMultiApp = isMultiAppSupport();
        boolean isSystemUser = Process.myUserHandle().isSystem();
        DebugLog.d(TAG, "MultiAppManager: " + "isSupportMultiApp: " + isSupportMultiApp
                + ", isSystemUser: " + isSystemUser);
        // Otherwise the cache stays empty, so isMultiAppAdded returns false for every package
        // until an add or remove event refreshes it.
        if (isSupportMultiApp && isSystemUser) {
            initMultiAppAddedList();
        }
    }

    /**
     * set call back to listen multi-application installation status
     * @param callbacks
     */
    void setCallBacks(MultiAppCallbacks callbacks) {
        // A null argument is ignored, so the previously registered listener stays in place.
        if (null != callbacks) {
            mCallbacks = new WeakReference<MultiAppManager.MultiAppCallbacks>(callbacks);
        }
        DebugLog.d(TAG, "setCallBacks: " + "callbacks = " + callbacks + ",mCallbacks = " + mCallbacks);
    }

    public List<String> getAddedMultiApp() {
        synchronized (mMultiAppAddedList) {
            // Returns a copy so callers can iterate it while a refresh replaces the cached
            // contents.
            return new ArrayList<String>(mMultiAppAddedList);
        }
    }

    public String getMultiAppAlias(String componentInfo) {
        return OplusMultiAppManager.getInstance().getMultiAppAlias(componentInfo);
    }

    public boolean isMultiAppAdded(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        synchronized (mMultiAppAddedList) {
            if (mMultiAppAddedList.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    public List<String> getMultiAppList(int userId){
        return OplusMultiAppManager.getInstance().getMultiAppList(userId);
    }

    private boolean initMultiAppAddedList() {
        // Queries the owner user's list; a null result keeps the old contents and returns false.
        List<String> newMultiAppAddedList = getMultiAppList(UserHandle.USER_OWNER);
        if (null == newMultiAppAddedList) {
            DebugLog.e(TAG, "initMultiAppAddedList. newMultiAppAddedList is null!");
            return false;
        }

        synchronized (mMultiAppAddedList) {
            // Replaced only when the sizes differ or the old list lacks an entry of the new one,
            // and true is returned on replacement. For example, old [a, b] with new [b, a] counts
            // as unchanged, while old [a, b] with new [a, c] is replaced.
            if (!(mMultiAppAddedList.size() == newMultiAppAddedList.size()
                    && (mMultiAppAddedList.size() == 0 || mMultiAppAddedList
                    .containsAll(newMultiAppAddedList)))) {
                // Make changes iff new list is different from the old list
                mMultiAppAddedList.clear();
                mMultiAppAddedList.addAll(newMultiAppAddedList);
                return true;
            }
        }

        return false;
    }

    public void onMultiPackageAdded(String arg) {
        // The cache is refreshed first so the listener observes the updated list.
        initMultiAppAddedList();
        if (null != mCallbacks) {
            MultiAppCallbacks multiAppCallbacks = mCallbacks.get();
            if (null != multiAppCallbacks) {
                DebugLog.d(TAG, "onAddedMultiAppsUpdate. add: " + arg);
                multiAppCallbacks.onMultiPackageAdded(arg);
            } else {
                DebugLog.e(TAG, "onAddedMultiAppsUpdate. multiAppCallbacks is null!");
            }
        } else {
            DebugLog.e(TAG, "onAddedMultiAppsUpdate. mCallbacks = " + mCallbacks);
        }
    }

    public void onMultiPackageRemoved(String arg) {
        initMultiAppAddedList();
        if (null != mCallbacks) {
            MultiAppCallbacks multiAppCallbacks = mCallbacks.get();
            if (null != multiAppCallbacks) {
                DebugLog.d(TAG, "onMultiPackageRemoved. remove: " + arg);
                multiAppCallbacks.onMultiPackageRemoved(arg);
            } else {
               DebugLog.e(TAG, "onMultiPackageRemoved. multiAppCallbacks is null!");
            }
        } else {
            DebugLog.e(TAG, "onMultiPackageRemoved. mCallbacks = " + mCallbacks);
        }
    }

    public ApplicationInfo getAppInfo(Context context, String aPckName) {
        // The timing covers only the getSystemService lookup, not the later package query.
        long start = System.currentTimeMillis();
        LauncherApps apps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        long end = System.currentTimeMillis();
        DebugLog.d(TAG, "getAppInfo " + ", waste time : " + (end - start));
        UserHandle userHandle = OplusMultiAppManager.getInstance().getMultiAppUserHandle();
        ApplicationInfo ai = null;
        // Returns null when the service or the multi-app user handle is unavailable, and also
        // below when the package is not found for that user.
        if(apps == null || userHandle == null){
            return ai;
        }
        try {
            ai = apps.getApplicationInfo(aPckName, 0, userHandle);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "checkPackageExist Exception: " + e);
        }
        return ai;
    }

    /**
     * determine if the version supports multi-application function
     */
    boolean isMultiAppSupport() {
        return OplusMultiAppManager.getInstance().isMultiAppSupport();
    }

    public boolean isMultiAppUserHandle(UserHandle userHandle) {
        return OplusMultiAppManager.getInstance().isMultiAppUserHandle(userHandle);
    }

    /**
     * A plain comparison with MULTI_USER_ID, unlike isMultiAppUserHandle, which asks the platform.
     */
    public boolean isMultiAppUserId(int userId) {
        return userId == MULTI_USER_ID;
    }

    /**
     * Implemented by the registered listener; each method receives the package name passed to the
     * matching event method on this class.
     */
    public interface MultiAppCallbacks {
        public void onMultiPackageAdded(String pckName);
        public void onMultiPackageRemoved(String pckName);
    }
}
