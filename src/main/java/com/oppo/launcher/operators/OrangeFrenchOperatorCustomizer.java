/*
 * Adjusts the launcher for Orange France builds. It chooses the workspace layout XML and hides the
 * com.orange.update widget during the first layout, unless a matching SIM is present or the reset
 * flag is set. When a SIM reports LOADED with the matching operator, it empties the database and
 * reloads once. onApplicationCreated must run first, because it registers the SIM receiver. It
 * also sets the reset flag when the stored build string differs from Build.DISPLAY, and that
 * blocks any later SIM-driven reset.
 */
package com.oppo.launcher.operators;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;

public class OrangeFrenchOperatorCustomizer extends Customizer {
    private static final String TAG = "OrangeFrenchOperatorCustomizer";
    private static final String FRENCH_ORANGE_WIDGET_PACKAGE_NAME = "com.orange.update";
    /**
     * Compared for exact equality with the numeric SIM operator string returned by
     * TelephonyManager.
     */
    private static final String ORANGE_FRENCH_OPERATOR = "20801";

    private static final String HAVE_RESET_LAUNCHER_KEY = "have_reset_launcher";

    public static final Customizer INSTANCE = new OrangeFrenchOperatorCustomizer();

    /**
     * Preference key whose stored string is compared with Build.DISPLAY in onApplicationCreated.
     */
    private static final String BUILD_VERSION = "com.oppo.build_version";

    /**
     * Acts only on SIM_STATE_CHANGED broadcasts whose "ss" extra equals "LOADED". Other states,
     * and intents without the extra, are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                String ss = intent.getStringExtra("ss");
                DebugLog.i(TAG, "onReceive: ACTION_SIM_STATE_CHANGED: simcard: " + ss);
                if ("LOADED".equals(ss)) {
                    resetDatabaseAndReloadIfNeeded(context);
                }
            } 
        }
    };

    @Override
    public int getWorkspaceXmlResId(Context context) {
        // Simple mode always uses the base layout, whatever the operator.
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            return super.getWorkspaceXmlResId(context);
        }  
        // The RSA3 check comes first, so it decides the layout even when the operator is ORANGE.
        if (Utilities.isGoogleRsa3()) {
            return R.xml.default_workspace_rsa3_orange_exp;
        } else if (VersionInfo.isOperator("ORANGE")) {
            return R.xml.default_workspace_orange_exp;
        } else {
            return R.xml.default_workspace_orange_lite_exp;
        }
    }

    @Override
    public void onApplicationCreated(Context context) {
        super.onApplicationCreated(context);
        String spBuild = LauncherSharedPrefs.getLauncherPrefs(context).getString(BUILD_VERSION, "");
        String currentBuild = Build.DISPLAY;
        DebugLog.d(TAG, "onApplicationCreated: currentVersion: " + currentBuild + " , spVersion = "
                + spBuild);
        // An empty stored value does not set the flag; only a non-empty value that differs from
        // the current build does. The flag then makes later SIM LOADED events skip the reset.
        if (!TextUtils.isEmpty(spBuild) && !currentBuild.equals(spBuild)) {
            setHasResetLauncherFlag(context);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        // Registers the receiver each time this runs, using the context passed in.
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public boolean onInitAddWidget(Context context, ComponentName provider) {
        boolean ret = true;
        String widgetPackageName = provider.getPackageName();
        DebugLog.d(TAG, "onInitAddWidget: widgetPackageName: " + widgetPackageName);
        // The widget is dropped only when all three hold: the package matches, no matching SIM is
        // found, and no reset has happened. Once the flag is set, the widget is always allowed.
        if (TextUtils.equals(FRENCH_ORANGE_WIDGET_PACKAGE_NAME, widgetPackageName)
                && !isFrenchOrangeSimcard(context) && !hasResetLauncher(context)) {
            DebugLog.d(TAG, "onInitAddWidget: false.");
            ret = false;
        }
        return ret;
    }

    private void resetDatabaseAndReloadIfNeeded(Context context) {
        // The reset runs only for a matching SIM and only while the flag is unset, so repeated
        // LOADED broadcasts reset once at most.
        if (isFrenchOrangeSimcard(context) && !hasResetLauncher(context)) {
            resetDatabaseAndReload(context);
        }
    }

    private boolean isFrenchOrangeSimcard(Context context) {
        boolean isOranageSimcard = false;
        try {
            TelephonyManager sTelephonyManager = (TelephonyManager) context
                    .getSystemService(
                            Context.TELEPHONY_SERVICE);
            if (sTelephonyManager != null) {
                // With one SIM the default operator is used. With two, slot 0 is tried and then
                // slot 1 if slot 0 is empty. Any other count leaves the operator null, so the
                // result is false.
                int simCount = sTelephonyManager.getSimCount();
                String simOperator = null;
                if (simCount == 1) {
                    simOperator = sTelephonyManager.getSimOperatorNumeric();
                } else if (simCount == 2) {
                    simOperator = sTelephonyManager.getSimOperatorNumericForPhone(0);
                    if (TextUtils.isEmpty(simOperator)) {
                        simOperator = sTelephonyManager.getSimOperatorNumericForPhone(1);
                    }
                }
                DebugLog.i(TAG, "checkFrenchOrangeSimcard: simOperator = " + simOperator
                                + " simCount =" + simCount);
                if (ORANGE_FRENCH_OPERATOR.equals(simOperator)) {
                    isOranageSimcard = true;
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "checkFrenchOrangeSimcard: e" + e);
        }
        DebugLog.i(TAG, "checkFrenchOrangeSimcard: " + isOranageSimcard);
        return isOranageSimcard;
    }

    private void resetDatabaseAndReload(Context context) {
        final LauncherAppState app = LauncherAppState.getInstance(context);
        final LauncherModel model = app.getModel();
        // A delay of 0 still runs on the worker thread, after this method returns. The steps are:
        // empty the database, force a model reload, then mark drawer data for a first load.
        LauncherModel.runOnWorkerThreadDelayed(() -> {
            LauncherSettings.Settings.call(context.getContentResolver(),
                    "create_empty_db");
            model.forceReload();
            Utilities.setFirstLoadDrawerLauncherDataFlag(context, true);
        }, 0);
        // Set synchronously before the task runs, so a second LOADED broadcast arriving first does
        // not schedule another reset.
        setHasResetLauncherFlag(context);
    }

    private static boolean hasResetLauncher(Context context) {
        boolean hasReset = LauncherSharedPrefs.getBoolean(context, HAVE_RESET_LAUNCHER_KEY,
                false);
        DebugLog.d(TAG, "hasResetLauncher: " + hasReset);
        return hasReset;
    }

    private static void setHasResetLauncherFlag(Context context) {
        DebugLog.d(TAG, "setHasResetLauncherFlag.");
        LauncherSharedPrefs.putBoolean(context, HAVE_RESET_LAUNCHER_KEY, true);
    }
}
