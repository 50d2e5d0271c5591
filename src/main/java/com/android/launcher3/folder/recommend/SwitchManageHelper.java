/*
 * Keeps an effective recommendation flag: the AND of a user switch stored in shared preferences
 * (default true) and a per-user Secure setting that counts only when it equals "1". One instance
 * is shared through double-checked locking. The constructor and resume re-read both sources
 * without notifying anyone. The two setters write storage, recompute the flag and notify the
 * registered callbacks under mLock. destroy clears the callbacks, destroys the market manager if
 * one exists and drops the singleton, so the next getInstance builds a fresh object.
 */
package com.android.launcher3.folder.recommend;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.launcher3.aer.ColorSharedPreferenceHelper;
import com.android.launcher3.folder.recommend.market.RequestMarketManager;
import com.oppo.launcher.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SwitchManageHelper {
    private static final String TAG = "SwitchManageHelper";
    public static final String RECOMMEND_SWITCH_PREF_KEY = "recommend_switch";
    private static final String RECOMMEND_SWITCH_SUPPORT_KEY = "recommend_support";
    public static final boolean BASE_ENABLE = true;

    /**
     * Guards only the callback list. The flag fields are read and written without it.
     */
    private final Object mLock = new Object();
    private Context mContext;
    private boolean mSwitchEnable;
    private boolean mAppStorePreEnable;
    private boolean mShouldRecommend;
    private List<SwitchChangeCallback> mSwitchChangeCallbacks = new ArrayList<>();

    public SwitchManageHelper(Context context) {
        // Holding the application context keeps the long-lived singleton from retaining whatever
        // context was passed in.
        mContext = context.getApplicationContext();
        mSwitchEnable = ColorSharedPreferenceHelper.getInstance(mContext).getBooleanPref(
                RECOMMEND_SWITCH_PREF_KEY, BASE_ENABLE);
        checkAppStorePreEnable();
        mShouldRecommend = mAppStorePreEnable && mSwitchEnable;
        DebugLog.d(TAG, "SwitchManageHelper: mSwitchEnable = " + mSwitchEnable + ", mAppStorePreEnable = " + mAppStorePreEnable);
    }

    /**
     * volatile is required for double-checked locking, so that other threads never see a partly
     * constructed instance.
     */
    private static volatile SwitchManageHelper sInstance;

    /**
     * The context is used only when the instance is first created; later calls ignore it.
     */
    public static SwitchManageHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SwitchManageHelper.class) {
                if (sInstance == null) {
                    sInstance = new SwitchManageHelper(context);
                }
            }
        }
        return sInstance;
    }

    public void resume() {
        mSwitchEnable = ColorSharedPreferenceHelper.getInstance(mContext).getBooleanPref(
                RECOMMEND_SWITCH_PREF_KEY, BASE_ENABLE);
        checkAppStorePreEnable();
        mShouldRecommend = mAppStorePreEnable && mSwitchEnable;
        DebugLog.d(TAG, "resume: mSwitchEnable = " + mSwitchEnable + ", mAppStorePreEnable = " + mAppStorePreEnable);
    }

    public boolean isShouldRecommend() {
        return mShouldRecommend;
    }

    private void handleSwitchChange() {
        DebugLog.d(TAG, "handleSwitchChange: mSwitchEnable = " + mSwitchEnable + ", mAppStorePreEnable = " + mAppStorePreEnable);
        // Callbacks are notified on every call, even when the value has not changed, and they
        // receive the recomputed AND.
        final boolean switchEnable = mSwitchEnable && mAppStorePreEnable;
        if (mShouldRecommend != switchEnable) {
            mShouldRecommend = switchEnable;
        }
        synchronized (mLock) {
            for (SwitchChangeCallback switchChangeCallback : mSwitchChangeCallbacks) {
                switchChangeCallback.switchChanged(switchEnable);
            }
        }
    }

    /**
     * Null is ignored. Duplicates are kept and are notified once for each registration.
     */
    public void addSwitchChangeCallback(SwitchChangeCallback callback) {
        if (callback != null) {
            synchronized (mLock) {
                mSwitchChangeCallbacks.add(callback);
            }
        }
    }

    /**
     * Callers that still hold this object keep working on a detached copy that getInstance no
     * longer returns.
     */
    public void destroy() {
        synchronized (mLock) {
            mSwitchChangeCallbacks.clear();
        }
        if (RequestMarketManager.isInstance()) {
            RequestMarketManager.getInstance(mContext).destroy();
        }
        shutdown();
    }

    private static void shutdown() {
        sInstance = null;
    }

    public static boolean isInstance() {
        return sInstance != null;
    }

    public void setSwitchByUser(boolean enable) {
        mSwitchEnable = enable;
        ColorSharedPreferenceHelper.getInstance(mContext).putBooleanPref(
                RECOMMEND_SWITCH_PREF_KEY, enable);
        handleSwitchChange();
    }

    /**
     * Writing Settings.Secure requires the WRITE_SECURE_SETTINGS permission. The value is stored
     * for the current foreground user.
     */
    public void setAppStorePreEnable(boolean enable) {
        DebugLog.d(TAG, "setAppStorePreEnable enable = " + enable + ", Caller:" + Debug.getCallers(2));
        Settings.Secure.putStringForUser(mContext.getContentResolver(),
                RECOMMEND_SWITCH_SUPPORT_KEY, enable ? "1" : "0", ActivityManager.getCurrentUser());
        mAppStorePreEnable = enable;
        handleSwitchChange();
    }

    public boolean isSwitchEnable() {
        return mSwitchEnable;
    }

    private void checkAppStorePreEnable() {
        final String support = Settings.Secure.getStringForUser(
                mContext.getContentResolver(),
                RECOMMEND_SWITCH_SUPPORT_KEY, ActivityManager.getCurrentUser());
        // An unset setting (null) or any value other than exactly "1" means disabled.
        mAppStorePreEnable = TextUtils.equals("1", support);
    }

    public boolean isAppStorePreEnable() {
        return mAppStorePreEnable;
    }

    interface SwitchChangeCallback {
        void switchChanged(boolean enable);
    }
}
