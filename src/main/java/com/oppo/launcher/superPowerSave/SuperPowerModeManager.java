/*
 * Manages a single app-wide super power save mode whose state lives in two Settings.System
 * integers for user 0, read and written only when SuperPowerSaveUtils.checkSystemUser passes. A
 * ContentObserver on the enter key does two things when the key changes: it posts
 * updateEnterSuperPowerMode to a static worker HandlerThread, and it shows a full-screen opening
 * animation and posts a SuperPowerModeSaveEvent. The worker compares the cached mInSuperPowerMode
 * with the setting and calls enterSuperPowerMode or exitSuperPowerMode. Those finish the current
 * home activity, enable one of two launcher components and disable the other, and on non-exp
 * builds start the HOME intent. The manager also counts repeated launcher errors in shared
 * preferences, stores the workspace app list as JSON in Settings, and delays exits until some time
 * after an unlock.
 */
package com.oppo.launcher.superPowerSave;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import androidx.core.os.UserManagerCompat;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.model.data.AppInfo;
import com.coloros.anim.EffectiveAnimationView;
import com.coloros.quickstep.events.EventBus;
import com.coloros.quickstep.events.ui.SuperPowerModeSaveEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveItemInfo;
import com.oppo.launcher.superPowerSave.utils.SuperPowerSaveUtils;

import java.util.ArrayList;
import java.util.List;

public class SuperPowerModeManager {

    /**
     * Settings.System key for the mode switch state, where 1 means on; getSuperPowerModeState
     * reads it and setSuperPowerSaveSwitchState writes it.
     */
    private static final String SUPER_POWERSAVE_MODE_STATE = "super_powersave_mode_state";
    /**
     * Settings.System key for the enter flag, where 1 means the power save launcher should be
     * active; the ContentObserver registered in registerSuperPowerModeObserver watches this key.
     */
    private static final String SUPER_POWERSAVE_LAUNCHER_ENTER = "super_powersave_launcher_enter";

    private static final float PATHINTERPOLATOR_CONTROL_X1 = 0.3f;
    private static final float PATHINTERPOLATOR_CONTROL_X2 = 0.1f;
    /**
     * Milliseconds that must pass after the recorded unlock time before exitable returns true; the
     * constructor also backdates mUnlockLastTime by this amount.
     */
    private static final long UNLOCK_WAIT_DURATION = 5000L;
    private static final long CLOSE_SUPER_POWER_SAVE_ANIM_DELAY = 400L;
    /**
     * Delay before the worker applies a changed enter flag on non-exp builds; exp builds post the
     * update with no delay.
     */
    private static final long START_SUPER_POWER_SAVE_LAUNCHER_DELAY = 200L;
    private static final long OPEN_SUPER_POWER_SAVE_ANIM_BG_DURATION = 666L;
    private static final long OPEN_SUPER_POWER_SAVE_ANIM_TEXT_DURATION = 333L;
    /**
     * Cap on entries written by toJsonInfos: a list of 8 items is cut to its first 6 before keys
     * are built.
     */
    private static final int SUPER_POWER_MAX_ICON_NUM = 6;
    private static final long OPEN_SUPER_POWER_SAVE_ANIM_AVAILABLETIME_DELAY = 83L;
    private static final String OPEN_SUPER_POWER_SAVE_ANIM = "OpenSuperPowerSaveBatteryIconAnim.json";
    private static final float AVAILABLE_TIME_ALPHA = 0.55f;

    /**
     * Static fields initialise in text order, so the static block starts the thread before
     * getLooper is called for mWorkerLooper, and that looper exists before sWorker is built on it.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("superpower-loader");
    static {
        sWorkerThread.start();
    }
    private static final Looper mWorkerLooper = sWorkerThread.getLooper();
    private static final Handler sWorker = new Handler(mWorkerLooper);

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SuperPowerModeManager sInstance = null;
    private Context mContext;
    /**
     * Volatile because updateEnterSuperPowerMode writes it on the worker thread while other
     * threads read it through isInSuperPowerMode.
     */
    private volatile boolean mInSuperPowerMode;
    private boolean mIsExp;
    /**
     * elapsedRealtime of the last recorded unlock in milliseconds; a value of 0 makes exitable
     * record the current time and return false.
     */
    private long mUnlockLastTime = 0;
    private boolean mHasRegisterObserver;
    private boolean mIsIconBrightBackground = false;

    // Set when the enter state is written during initialization.
    private volatile boolean mIsInitChangeEnterState = false;

    /**
     * Power save home component; the enter, exit and init paths enable this one while disabling
     * UNIHOME_COMPONENT, or do the reverse.
     */
    private static final ComponentName POWERSAVEHOME_COMPONENT =
            new ComponentName("com.oppo.launcher", com.oppo.launcher.superPowerSave.
                            SuperPowerSaveModeLauncher.class.getName());
    private static final ComponentName UNIHOME_COMPONENT =
            new ComponentName("com.oppo.launcher", com.oppo.launcher.Launcher.class.getName());

    private boolean mAllAppsLoaded = false;

    private static final String TAG = "SuperPowerModeManager";

    public static final String SUPER_POWER_SAVE_LAUNCHER_APP_COUNT_KEY =
            "super_power_save_launcher_app_count";
    public static final String SUPER_POWER_SAVE_LAUNCHER_APP_LIST_KEY =
            "super_power_save_launcher_app_list";
    /**
     * Shared-preferences key for the number of exitLauncherSystem calls since the last reset.
     */
    private static final String SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT_KEY =
            "super_power_save_exit_system_count_key";
    private static final String SUPER_POWER_SAVE_DESKTOP_APP_LIST = "super_power_save_desktop_app_list";

    public static final int SUPER_POWER_DEFAULT_APP_COUNT = 3;
    /**
     * With a value of 3, exitLauncherSystem returns false on the first two calls and falls back
     * and throws on the third.
     */
    private static final int MAX_SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT = 3;

    /**
     * Reads the enter flag for user 0 and treats a missing key as 0, so it is false unless the
     * value is exactly 1; a non-system user always gets false.
     */
    private boolean isInSuperPowerModeState() {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return false;
        }

        int state = Settings.System.getIntForUser(mContext.getContentResolver(),
                SUPER_POWERSAVE_LAUNCHER_ENTER, 0, 0);
        boolean inSuperPowerMode = state == 1;
        DebugLog.i(TAG, "Get SuperPower mode state: inSuperPowerMode: " + inSuperPowerMode);
        return inSuperPowerMode;
    }

    /**
     * Pairs a package name with a user id so toJsonInfos can write one JSON object per workspace
     * app.
     */
    private class SuperPowerSavePackageUserKey {
        private static final String KEY_PACKAGE_NAME = "packageName";
        private static final String KEY_USER = "user";
        private String mPackageName;
        private int mUser;

        private SuperPowerSavePackageUserKey(String packageName, int user) {
            mPackageName = packageName;
            mUser = user;
        }

        /**
         * Builds an object such as {"packageName": "<pkg>", "user": 0}, using the two key names
         * above.
         */
        private JsonObject toJson() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(KEY_PACKAGE_NAME, mPackageName);
            jsonObject.addProperty(KEY_USER, mUser);
            return jsonObject;
        }
    }

    /**
     * The Handler is created on the thread that constructs the manager, so that thread must have a
     * Looper, and onChange runs on it.
     */
    private ContentObserver mSuperPowerModeEnterObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DebugLog.d(TAG, "superpowerload - start.");

            // Apply the new enter state on the worker thread; no delay in exp version.
            sWorker.postDelayed(() -> {
                updateEnterSuperPowerMode();
            }, mIsExp ? 0 : START_SUPER_POWER_SAVE_LAUNCHER_DELAY);

            try {
                // Reads the setting directly instead of mInSuperPowerMode, because the worker
                // update posted just above may not have run yet.
                boolean inSuperPowerEnter = isInSuperPowerModeState();
                DebugLog.d(TAG, "onChange , super_powersave_launcher_enter = "
                        + inSuperPowerEnter + ", " + SUPER_POWERSAVE_MODE_STATE + " = "
                        + getSuperPowerModeState() + ", mInSuperPowerMode = "
                        + isInSuperPowerMode() + ", selfChange = " + selfChange);
                // Only entering shows the overlay animation; the event is posted for both entering
                // and leaving.
                if (inSuperPowerEnter) {
                    showOpenSuperPowerSaveModeAnim();
                }
                notifyDefaultComponentChanged(inSuperPowerEnter);
            } catch (Exception e) {
                DebugLog.e(TAG, "onChange , e = " + e);
            }
        }

    };

    /**
     * Applies the enter flag on the worker thread. If the cached state differs from the setting,
     * it enters or exits. If they match, a forced update still runs when the state was not written
     * by checkSuperPowerModeState and either the model is null or the mode is on with no live
     * power save launcher. Example: cached true, setting true, init flag false, model present,
     * launcher activity null → needForceUpdate is true and enterSuperPowerMode runs again. With
     * the init flag true, the same case does nothing.
     */
    private void updateEnterSuperPowerMode() {
        boolean oldSuperPowerEnterState = mInSuperPowerMode;
        mInSuperPowerMode = isInSuperPowerModeState();
        LauncherModel model = LauncherAppState.getInstance(mContext).getModel();

        boolean needForceUpdate = (mInSuperPowerMode == oldSuperPowerEnterState
                && !mIsInitChangeEnterState)
                && (model == null || (mInSuperPowerMode && !isCurrentSuperPowerSaveLauncher()));

        DebugLog.d(TAG, "updateEnterSuperPowerMode, oldSuperPowerEnterState: "
                + oldSuperPowerEnterState + ", mInSuperPowerMode: " + mInSuperPowerMode
                + ", mIsInitChangeEnterState: " + mIsInitChangeEnterState + ", needForceUpdate = "
                + needForceUpdate);

        // Cleared after the check, so the init flag suppresses a forced update for just one update
        // after checkSuperPowerModeState writes the setting.
        mIsInitChangeEnterState = false;

        if (mInSuperPowerMode != oldSuperPowerEnterState || needForceUpdate) {
            if (mInSuperPowerMode) {
                enterSuperPowerMode(mContext);
            } else {
                exitSuperPowerMode(mContext);
            }
        }
    }

    /**
     * True only when the model exists and holds a power save launcher activity.
     */
    private boolean isCurrentSuperPowerSaveLauncher() {
        LauncherModel model = LauncherAppState.getInstance(mContext).getModel();
        return model != null && model.getSuperPowerSaveModeLauncher() != null;

    }

    public boolean isIsIconBrightBackground() {
        return mIsIconBrightBackground;
    }

    public void setIconBrightBackground(boolean isIconBrightBackground) {
        this.mIsIconBrightBackground = isIconBrightBackground;
    }

    /**
     * Double-checked locking: only the first caller's context is used, and it is reduced to the
     * application context in the constructor.
     */
    public static SuperPowerModeManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SuperPowerModeManager.class) {
                if (sInstance == null) {
                    sInstance = new SuperPowerModeManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * When the feature is unsupported, mIsExp stays false, no settings are read, and
     * mInSuperPowerMode is false.
     */
    private SuperPowerModeManager(Context context) {
        mContext = context.getApplicationContext();
        if (!FeatureOption.isSuperPowerSaveModeSupport()) {
            mInSuperPowerMode = false;
            DebugLog.d(TAG, "SuperPowerModeManager. super power mode disable.");
        } else {
            mInSuperPowerMode = isInSuperPowerModeState();
            mIsExp = FeatureOption.isExp();
            checkSuperPowerModeState();
        }
        // Backdating by UNLOCK_WAIT_DURATION lets exitable pass as soon as the first call after
        // construction crosses that threshold, with no unlock recorded yet.
        mUnlockLastTime = SystemClock.elapsedRealtime() - UNLOCK_WAIT_DURATION;
    }

    /**
     * Repairs the case where the mode state is 1 but the enter flag is not. It sets the cache to
     * true first and writes the flag with the init marker. When the observer's worker update then
     * runs, it sees old and new both true and skips a forced enter.
     */
    private void checkSuperPowerModeState() {
        boolean state = getSuperPowerModeState();
        DebugLog.d(TAG, "checkSuperPowerModeState, isInSuperPowerMode = " + isInSuperPowerMode()
                + " enter = " + isInSuperPowerModeState() + " state = " + getSuperPowerModeState());
        if (!mInSuperPowerMode && state) {
            mInSuperPowerMode = true;
            setSuperPowerSaveEnterSwitchState(true, true);
        }

    }

    /**
     * DONT_KILL_APP keeps the launcher process alive while a component is disabled.
     */
    private static void disableMode(Context context, ComponentName componentName) {
        context.getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private static void enableMode(Context context, ComponentName componentName) {
        context.getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Both the cached flag and feature support must hold, so an unsupported build always reports
     * false.
     */
    public boolean isInSuperPowerMode() {
        return mInSuperPowerMode && FeatureOption.isSuperPowerSaveModeSupport();
    }

    private void exitSuperPowerMode(Context context) {
        exitSuperPowerMode(context, false);
    }

    /**
     * Resets the power save launcher's data, re-enables rotate suggestions, and finishes the power
     * save launcher. It finishes the passed Activity itself, or for a non-Activity context it
     * finishes the one held by the model. The finally block makes sure the default launcher
     * component is enabled again even if finishing throws. Non-exp builds then send the HOME
     * intent.
     */
    public void exitSuperPowerMode(Context context, boolean error) {
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "exitSuperPowerMode : " + isInSuperPowerMode());
        }
        // Runs before any activity is finished; the log text says the default launcher may
        // otherwise show an error layout.
        checkAndResetSuperPowerLauncherState(context, error);
        try {
            SuperPowerSaveUtils.disableRotateSuggestions(context, false);

            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    ((Activity) context).finish();
                }
                DebugLog.i(TAG, "exitSuperPowerMode, Activity. finish.");
            } else {
                LauncherModel model = LauncherAppState.getInstance(mContext).getModel();

                if (model.getSuperPowerSaveModeLauncher() != null) {
                    if (!model.getSuperPowerSaveModeLauncher().isFinishing()) {
                        model.getSuperPowerSaveModeLauncher().finish();
                    }
                    DebugLog.i(TAG, "exitSuperPowerMode, launcherModel. finish.");
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "exitSuperPowerMode, e = " + e);
        } finally {
            if (error) {
                enableMode(mContext, UNIHOME_COMPONENT);
                disableMode(mContext, POWERSAVEHOME_COMPONENT);
            }

            // The components are swapped before the HOME intent is sent, so the HOME intent is
            // started only after the default launcher is re-enabled and the power save home
            // disabled.
            if (!mIsExp) {
                enableMode(mContext, UNIHOME_COMPONENT);
                disableMode(mContext, POWERSAVEHOME_COMPONENT);
                moveToHomeActivity(context);
            } else {
                enableMode(mContext, UNIHOME_COMPONENT);
                disableMode(mContext, POWERSAVEHOME_COMPONENT);
            }
        }
    }

    /**
     * Sets the exit error counter back to 0, so the next exitLauncherSystem call starts counting
     * again.
     */
    public void resetErrorState() {
        LauncherSharedPrefs.setSuperpowerErrorCount(mContext,
                SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT_KEY, 0);
    }

    /**
     * Counts calls in shared preferences. Trace: a stored count of 0 becomes 1 and returns false,
     * 1 becomes 2 and returns false, and at 2 the count goes back to 0. The default launcher is
     * then enabled, both settings are cleared, and an IllegalArgumentException is thrown, so the
     * method never returns true.
     */
    public boolean exitLauncherSystem() {
        int errorCount = LauncherSharedPrefs.getSuperpowerErrorCount(mContext,
                SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT_KEY);

        DebugLog.e(TAG, "exitLauncherSystem, mIsExp = " + mIsExp
                + " isInSuperPowerModeState = " + isInSuperPowerModeState()
                + " getSuperPowerModeState = " + getSuperPowerModeState()
                + ", isInSuperPowerMode = " + isInSuperPowerMode()
                + ", errorCount = " + errorCount + ", FeatureOption: " + FeatureOption.isSuperPowerSaveModeSupport(),
                new Throwable("exitLauncherSystem"));

        // Judge if need exit from current activity.
        if (errorCount < MAX_SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT - 1) {
            // Counts this call and returns false while the stored count is below
            // MAX_SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT - 1.
            LauncherSharedPrefs.setSuperpowerErrorCount(mContext,
                    SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT_KEY, (errorCount + 1));
            return false;
        }

        // Clearing the cache before the settings are written means the observer's worker update
        // sees no change. It forces an exit only if the model is null.
        mInSuperPowerMode = false;
        LauncherSharedPrefs.setSuperpowerErrorCount(mContext,
                SUPER_POWER_SAVE_EXIT_SYSTEM_COUNT_KEY, 0);

        // Too many errors: fall back to the default launcher and clear the super power save states.
        enableMode(mContext, UNIHOME_COMPONENT);
        disableMode(mContext, POWERSAVEHOME_COMPONENT);
        setSuperPowerSaveEnterSwitchState(false);
        setSuperPowerSaveSwitchState(false);

        // Thrown after the fallback is applied, so callers get the exception with the settings
        // already cleared.
        throw new IllegalArgumentException("the error activity in the different SuperPower's state! "
                + ", mIsExp = " + mIsExp
                + " isInSuperPowerModeState = " + isInSuperPowerModeState()
                + " getSuperPowerModeState = " + getSuperPowerModeState()
                + ", isInSuperPowerMode = " + isInSuperPowerMode());
    }

    /**
     * Returns the model's power save launcher, or null when the model or the activity is missing.
     */
    private SuperPowerSaveModeLauncher getSuperPowerSaveModeLauncher() {
        Activity launcherActivity = null;
        LauncherModel model = LauncherAppState.getInstance(mContext).getModel();
        if (model != null && model.getSuperPowerSaveModeLauncher() != null) {
            launcherActivity = model.getSuperPowerSaveModeLauncher();
        }
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.debug(TAG, "getSuperPowerSaveModeLauncher, activity = " + launcherActivity);
        }
        return (SuperPowerSaveModeLauncher) launcherActivity;
    }

    /**
     * Prefers the passed context when it is itself the power save launcher, and otherwise asks the
     * model; if neither is found, only an error is logged.
     */
    public void checkAndResetSuperPowerLauncherState(Context activity, boolean errorHappen) {
        SuperPowerSaveModeLauncher launcher = null;

        if (activity instanceof SuperPowerSaveModeLauncher) {
            launcher = (SuperPowerSaveModeLauncher) activity;
        } else {
            launcher = getSuperPowerSaveModeLauncher();
        }

        DebugLog.d(TAG, "checkAndResetSuperPowerLauncherState, errorHappen = " + errorHappen);
        if (launcher != null) {
            launcher.resetDataState();
        } else {
            DebugLog.e(TAG, "checkAndResetSuperPowerLauncherState, the exit activity must clear data state!"
                + " or the default launcher may error layout., mIsExp = " + mIsExp
                + ", isInSuperPowerModeState = " + isInSuperPowerModeState()
                + ", getSuperPowerModeState = " + getSuperPowerModeState()
                + ", isInSuperPowerMode = " + isInSuperPowerMode());
        }
    }

    /**
     * Leaves the mode from inside the launcher. Exp builds exit first and then clear both
     * settings; other builds clear the settings first and then exit.
     */
    public void exit(Context activity) {
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "exit start = " + isInSuperPowerMode());
        }

        // Set before the settings writes, so the worker update triggered by the observer finds old
        // and new both false.
        mInSuperPowerMode = false;

        if (mIsExp) {
            exitSuperPowerMode(activity);
            if (DebugLog.ASSERT_DEBUG) {
                DebugLog.debug(TAG, "exit, mInSuperPowerMode = " + isInSuperPowerMode());
            }
            setSuperPowerSaveSwitchState(false);
            setSuperPowerSaveEnterSwitchState(false);
        } else {
            if (DebugLog.ASSERT_DEBUG) {
                DebugLog.debug(TAG, "exit, mInSuperPowerMode = " + isInSuperPowerMode());
            }
            // Clear the settings states before leaving the super power save launcher.
            setSuperPowerSaveSwitchState(false);
            setSuperPowerSaveEnterSwitchState(false);
            exitSuperPowerMode(activity);
        }
    }

    private void enterSuperPowerMode(Context context) {
        enterSuperPowerMode(context, false);
    }

    /**
     * Finishes the default Launcher and disables rotate suggestions. The finally block swaps
     * components when error is true or on non-exp builds, and non-exp builds also send the HOME
     * intent. An exp build with error false leaves the components unchanged here.
     */
    public void enterSuperPowerMode(Context context, boolean error) {
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.debug(TAG, "enterSuperPowerMode, isInSuperPowerMode = " + isInSuperPowerMode()
                    + ", errorHappen = " + error);
        }
        try {
            SuperPowerSaveUtils.disableRotateSuggestions(context, true);

            // A live Launcher passed as the context is finished directly; otherwise the Launcher
            // held by the model, if any, is looked up and finished.
            if (context instanceof com.oppo.launcher.Launcher && !((com.oppo.launcher.Launcher) context).isFinishing()) {
                ((com.oppo.launcher.Launcher) context).finish();
                DebugLog.i(TAG, "enterSuperPowerMode, context. finish.");
            } else {
                com.oppo.launcher.Launcher launcher = null;
                LauncherModel launchModel = LauncherAppState.getInstance(mContext).getModel();
                if (launchModel != null && (launchModel.getLauncher() instanceof com.oppo.launcher.Launcher)) {
                    launcher = (com.oppo.launcher.Launcher) launchModel.getLauncher();
                    DebugLog.i(TAG, "SuperPower Launcher. finish.");
                }
                if (launcher != null && !launcher.isFinishing()) {
                    launcher.finish();
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "enterSuperPowerMode, e = " + e);
        } finally {
            if (error) {
                disableMode(mContext, UNIHOME_COMPONENT);
                enableMode(mContext, POWERSAVEHOME_COMPONENT);
            }

            if (!mIsExp) {
                disableMode(mContext, UNIHOME_COMPONENT);
                enableMode(mContext, POWERSAVEHOME_COMPONENT);
                moveToHomeActivity(context);
            }
        }
    }

    private void runOnWorkerThreadDelayed(Runnable runnable, long delay) {
        sWorker.postDelayed(runnable, delay);
    }

    /**
     * Sends the HOME intent. Starting an activity from a non-Activity context requires
     * FLAG_ACTIVITY_NEW_TASK, while an Activity context only adds CLEAR_TOP and SINGLE_TOP.
     */
    private void moveToHomeActivity(Context context) {
        Intent superPowerMode = new Intent(Intent.ACTION_MAIN);
        superPowerMode.addCategory(Intent.CATEGORY_HOME);

        if (!(context instanceof Activity)) {
            superPowerMode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            superPowerMode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(superPowerMode);
    }

    /**
     * Opens the default Launcher explicitly, using the same flag choice as moveToHomeActivity.
     */
    public void moveToLauncherActivity(Context context) {
        Intent intent = new Intent(context, com.oppo.launcher.Launcher.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    public void moveToSuperPowerActivity(Context context) {
        // The component is built from the application context but started from the passed context,
        // which decides the flags below.
        Intent intent = new Intent(mContext, com.oppo.launcher.superPowerSave.SuperPowerSaveModeLauncher.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * Watches only the enter key, with descendants excluded. mHasRegisterObserver records success,
     * so unregister is only tried after a successful register.
     */
    public void registerSuperPowerModeObserver() {
        DebugLog.d(TAG, "registerSuperPowerModeObserver.");
        try {
            mContext.getContentResolver().registerContentObserver(Settings.System
                    .getUriFor(SUPER_POWERSAVE_LAUNCHER_ENTER), false,
                    mSuperPowerModeEnterObserver);
            mHasRegisterObserver = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a register succeeded; the flag is cleared even if unregistering throws.
     */
    public void unregisterSuperPowerModeObserver() {
        if (mHasRegisterObserver) {
            try {
                mContext.getContentResolver().unregisterContentObserver(mSuperPowerModeEnterObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHasRegisterObserver = false;
        }
    }

    /**
     * Reads the mode switch state for user 0, with a missing key read as 0; a non-system user
     * always gets false.
     */
    private boolean getSuperPowerModeState() {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return false;
        }
        int state = Settings.System.getIntForUser(mContext.getContentResolver(),
                SUPER_POWERSAVE_MODE_STATE, 0, 0);
        boolean inSuperPowerMode = state == 1;
        DebugLog.i(TAG, "getSuperPowerModeState, inSuperPowerMode = " + inSuperPowerMode);
        return inSuperPowerMode;
    }

    /**
     * Writes 1 or 0 for user 0 and silently does nothing for a non-system user.
     */
    private void setSuperPowerSaveSwitchState(boolean on) {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return;
        }
        Settings.System.putIntForUser(mContext.getContentResolver(), SUPER_POWERSAVE_MODE_STATE
                , on ? 1 : 0, 0);
    }

    /**
     * Sets the init marker before the write, so the observer's worker update that follows can read
     * it. The write itself triggers the observer when it is registered.
     */
    public void setSuperPowerSaveEnterSwitchState(boolean on, boolean isInitChange) {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return;
        }
        mIsInitChangeEnterState = isInitChange;
        Settings.System.putIntForUser(mContext.getContentResolver(), SUPER_POWERSAVE_LAUNCHER_ENTER
                , on ? 1 : 0, 0);
    }

    public void setSuperPowerSaveEnterSwitchState(boolean on) {
        setSuperPowerSaveEnterSwitchState(on, false);
    }

    /**
     * Picks the enabled launcher component from isInSuperPowerMode, so an unsupported build always
     * enables the default launcher.
     */
    public void initEnableActivity() {
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.debug(TAG, "initEnableActivity , isInSuperPowerMode = " + isInSuperPowerMode());
        }
        if (isInSuperPowerMode()) {
            enableMode(mContext, POWERSAVEHOME_COMPONENT);
            disableMode(mContext, UNIHOME_COMPONENT);
        } else {
            enableMode(mContext, UNIHOME_COMPONENT);
            disableMode(mContext, POWERSAVEHOME_COMPONENT);
        }
    }

    /**
     * Always restores the default launcher component, whatever the current mode.
     */
    public void initEnableLauncherActivity() {
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.debug(TAG, "initEnableLauncherActivity");
        }
        enableMode(mContext, UNIHOME_COMPONENT);
        disableMode(mContext, POWERSAVEHOME_COMPONENT);
    }

    /**
     * A null list is logged and ignored; an empty list writes "[]". At most
     * SUPER_POWER_MAX_ICON_NUM entries are stored.
     */
    void setSuperPowerList(List<SuperPowerSaveItemInfo> workSpaceAppList) {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return;
        }

        if (workSpaceAppList == null) {
            DebugLog.w(TAG, "setSuperPowerList, workSpaceAppList is null.", new Throwable("setSuperPowerList"));
            return;
        }
        Settings.System.putStringForUser(mContext.getContentResolver(),
                SUPER_POWER_SAVE_DESKTOP_APP_LIST, toJsonInfos(workSpaceAppList), 0);
    }

    /**
     * Returns "" for a non-system user; otherwise returns the stored JSON, or null if the key was
     * never written.
     */
    public String getSuperPowerList() {
        if (!SuperPowerSaveUtils.checkSystemUser(mContext)) {
            return "";
        }
        return Settings.System.getStringForUser(mContext.getContentResolver()
                , SUPER_POWER_SAVE_DESKTOP_APP_LIST, 0);
    }

    /**
     * Example: 8 items with one null target component among the first 6 → the list is cut to 6,
     * that item is skipped, and the array holds 5 objects. Items beyond the cap are dropped before
     * filtering, so skipped items are not replaced.
     */
    private String toJsonInfos(List<SuperPowerSaveItemInfo> appInfos) {
        JsonArray jsonArray = new JsonArray();
        if (appInfos == null || appInfos.size() == 0) {
            DebugLog.d(TAG, "toJsonInfos, appInfos = " + appInfos);
            return jsonArray.toString();
        }

        List<SuperPowerSavePackageUserKey> keys = new ArrayList<>();
        if (appInfos.size() > SUPER_POWER_MAX_ICON_NUM) {
            // subList is a view and only the local variable is reassigned, so the caller's list
            // keeps its size.
            appInfos = appInfos.subList(0, SUPER_POWER_MAX_ICON_NUM);
        }

        for (int i = 0; i < appInfos.size(); i++) {
            AppInfo info = appInfos.get(i);
            if (info.getTargetComponent() != null) {
                keys.add(new SuperPowerSavePackageUserKey(
                        info.getTargetComponent().getPackageName(),
                        info.user.getIdentifier()));
            }
        }

        for (int i = 0; i < keys.size(); i++) {
            JsonObject uniqueKey = keys.get(i).toJson();
            if (uniqueKey != null) {
                jsonArray.add(uniqueKey);
            }
        }

        return jsonArray.toString();
    }

    /**
     * Show animation when the open the super mode.
     */
    private void showOpenSuperPowerSaveModeAnim() {
        // Inflates the overlay and adds it as a full-screen window. It then fades the background
        // in, plays the icon animation and fades in both texts. When the icon animation ends, the
        // overlay is removed 400 ms later and the launcher's window is taken out of full screen.
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            DebugLog.e(TAG, "showOpenSuperPowerSaveModeAnim windowManager is null");
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout is inflated with a null root because it is added straight to the
        // WindowManager with its own LayoutParams.
        final View layout = inflater.inflate(R.layout.super_power_save_open_anim_layout, null);
        TextView availTime = layout.findViewById(R.id.available_time);
        TextView title = layout.findViewById(R.id.tv_title);
        final EffectiveAnimationView eaView = layout.findViewById(R.id.eav_icon);
        availTime.setText(SuperPowerSaveUtils.getSuperPowerModeAvailableTime(mContext));
        eaView.setAnimation(OPEN_SUPER_POWER_SAVE_ANIM);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = 2038;
        params.gravity = Gravity.TOP;
        params.flags |= 0xe000700;
        params.x = 0;
        params.y = 0;
        Point navigationBarSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(navigationBarSize);
        // Both dimensions fill the display, so the overlay covers the whole screen until it is
        // removed.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.RGBA_8888;
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN;
        windowManager.addView(layout, params);
        DebugLog.d(TAG, "showOpenSuperPowerSaveModeAnim: start open SuperPowerSaveMode anim");

        // Animates the background colour from the transparent resource colour to the solid one
        // over 666 ms, setting it on every frame.
        ValueAnimator animator =
                ValueAnimator.ofArgb(mContext.getResources().getColor(R.color_2.launcher_super_power_save_bg_transparent_color, null),
                        mContext.getResources().getColor(R.color_2.launcher_super_power_save_bg_color, null));
        animator.setDuration(OPEN_SUPER_POWER_SAVE_ANIM_BG_DURATION);
        animator.setInterpolator(new PathInterpolator(PATHINTERPOLATOR_CONTROL_X1, 0f, PATHINTERPOLATOR_CONTROL_X2, 1f));
        animator.addUpdateListener(animation ->
                layout.setBackgroundColor((int) animation.getAnimatedValue()));
        animator.start();
        // The end of this animation, not the colour or text animators, decides when the overlay
        // goes away.
        eaView.playAnimation();
        title.animate()
                 .alpha(1)
                 .setInterpolator(new PathInterpolator(0f, 0f, PATHINTERPOLATOR_CONTROL_X2, 1f))
                 .setDuration(OPEN_SUPER_POWER_SAVE_ANIM_TEXT_DURATION)
                 .setStartDelay(0)
                 .start();

        // Fades the available-time text to 0.55 alpha, starting 83 ms after the title. Both fades
        // last 333 ms and use the same curve.
        availTime.animate()
                 .alpha(AVAILABLE_TIME_ALPHA)
                 .setInterpolator(new PathInterpolator(0f, 0f, PATHINTERPOLATOR_CONTROL_X2, 1f))
                 .setDuration(OPEN_SUPER_POWER_SAVE_ANIM_TEXT_DURATION)
                 .setStartDelay(OPEN_SUPER_POWER_SAVE_ANIM_AVAILABLETIME_DELAY)
                 .start();

        eaView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                DebugLog.d(TAG, "showOpenSuperPowerSaveModeAnim: close open SuperPowerSaveMode anim");
                // Runs on the overlay view's thread 400 ms after the icon animation ends. The
                // launcher's flags are reset before the view is removed.
                layout.postDelayed(() -> {
                    SuperPowerSaveModeLauncher launcher = getSuperPowerSaveModeLauncher();
                    if (launcher != null) {
                        launcher.setWindowFlagsNotFullScreen();
                    }
                    windowManager.removeView(layout);
                }, CLOSE_SUPER_POWER_SAVE_ANIM_DELAY);

            }
        });
    }

    /**
     * False while the user is locked. Otherwise it requires more than 5000 ms since
     * mUnlockLastTime; with an unlock recorded at 10000, a call at 14000 gives false and one at
     * 15001 gives true. The absolute value keeps a recorded time later than now from producing a
     * negative gap.
     */
    public boolean exitable() {
        boolean isUserUnlocked = UserManagerCompat.isUserUnlocked(mContext);
        DebugLog.d(TAG, "exitable, isUserUnlocked = " + isUserUnlocked);
        if (!isUserUnlocked) {
            return false;
        }

        long curTime = SystemClock.elapsedRealtime();
        if (mUnlockLastTime == 0) {
            DebugLog.d(TAG, "exitable, mUnlockLastTime = 0.");
            recordUnlockTime();
            return false;
        }

        long duration = Math.abs(curTime - mUnlockLastTime);
        DebugLog.d(TAG, "exitable, mUnlockLastTime = " + mUnlockLastTime
                + ", curTime = " + curTime + ", duration = " + duration);
        return duration > UNLOCK_WAIT_DURATION;
    }

    /**
     * Starts a new UNLOCK_WAIT_DURATION window for exitable from the current elapsedRealtime.
     */
    public void recordUnlockTime() {
        this.mUnlockLastTime = SystemClock.elapsedRealtime();
    }

    /**
     * Posts the new mode to EventBus subscribers; called from the observer for both entering and
     * leaving.
     */
    private final void notifyDefaultComponentChanged(boolean isSuperPowerMode) {
        DebugLog.d(TAG, "notifyDefaultComponentChanged");
        EventBus.getDefault().post(new SuperPowerModeSaveEvent(isSuperPowerMode));
    }

    /**
     * A plain field with no synchronisation; callers set it with setAllAppsLoaded.
     */
    public boolean isAllAppsLoaded() {
        return mAllAppsLoaded;
    }

    public void setAllAppsLoaded(boolean allAppsLoaded) {
        this.mAllAppsLoaded = allAppsLoaded;
    }
}
