/*
 * Adjusts the launcher for Orange Spain builds. It picks the workspace layout XML and holds back
 * the com.orange.update widget during the first layout until a matching SIM is seen or the layout
 * has been initialized. It also resets and reloads the database once when the app list contains
 * that package and a matching SIM is present. The path runs checkUpdateApp → hasOrangeUpdateApp →
 * simStateChangedToReLoadLauncher → isInsertCorrectSimCard → resetDatabaseAndReload. The
 * HAS_INIT_LAYOUT preference guards that path so it runs only once.
 */
package com.oppo.launcher.operators;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.AppInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;

import java.util.ArrayList;

public class OrangeSpainOperatorCustomizer extends Customizer {

    private static String TAG = "OrangeSpainOperatorCustomizer";

    private static final String ORANGE_UPDATE_APP_NAME = "com.orange.update";
    private static final String HAS_INIT_LAYOUT = "hasInitOrangeSpainLayout";

    /**
     * Used as a prefix with startsWith, so any numeric operator that begins with this string
     * passes this part of the check.
     */
    private static final String ORANGE_SPAIN_SIM = "21403";
    private static final String ORANGE_SP = "Orange";
    private static final String JAZZTEL_SP = "JAZZTEL";

    public static final Customizer INSTANCE = new OrangeSpainOperatorCustomizer();

    @Override
    public int getWorkspaceXmlResId(Context context) {
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            return super.getWorkspaceXmlResId(context);
        }  
        if (Utilities.isGoogleRsa3()) {
            return R.xml.default_workspace_rsa3_orange_spain_exp;
        } else {
            return R.xml.default_workspace_orange_spain_exp;
        }
    }

    @Override
    public boolean onInitAddWidget(Context context, ComponentName provider) {
        boolean ret = true;
        String widgetPackageName = provider.getPackageName();
        DebugLog.d(TAG, "onInitAddWidget: widgetPackageName: " + widgetPackageName);
        // The widget is dropped only when the package matches, the SIM check fails and the layout
        // has not been initialized. After initialization, the widget is always added.
        if (TextUtils.equals(ORANGE_UPDATE_APP_NAME, widgetPackageName)
                && !isInsertCorrectSimCard(context) && !hasInitOrangeLayout(context)) {
            DebugLog.d(TAG, "onInitAddWidget: false.");
            ret = false;
        }
        return ret;
    }

    /**
     * Reads the one-time flag that resetDatabaseAndReload sets; it defaults to false.
     */
    public boolean hasInitOrangeLayout(Context context) {
        SharedPreferences spf = LauncherSharedPrefs.getLauncherPrefs(context);
        return spf.getBoolean(HAS_INIT_LAYOUT, false);
    }

    /**
     * Returns false for a null list; an empty list also yields false.
     */
    public boolean hasOrangeUpdateApp(ArrayList<AppInfo> appInfos) {
        if (appInfos == null) {
            return false;
        }
        for (AppInfo appInfo : appInfos) {
            String pkgNmae = appInfo.componentName.getPackageName();
            if (ORANGE_UPDATE_APP_NAME.equals(pkgNmae)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns true only when a reset was actually scheduled. A null context, or a list without
     * com.orange.update, returns false before any SIM check.
     */
    public boolean checkUpdateApp(ArrayList<AppInfo> appInfos, Context context) {
        if (context == null) {
            return false;
        }
        if (!hasOrangeUpdateApp(appInfos)) {
            return false;
        }
        // Passes the application context, which the delayed reset task keeps and uses.
        return simStateChangedToReLoadLauncher(context.getApplicationContext());
    }

    private void setHasInitOrangeLayout(Context context) {
        DebugLog.d(TAG, "setHasInitOrangeLayout");
        SharedPreferences spf = LauncherSharedPrefs.getLauncherPrefs(context);
        // apply writes to disk asynchronously, but the in-memory value changes at once, so
        // hasInitOrangeLayout returns true immediately afterwards.
        spf.edit().putBoolean(HAS_INIT_LAYOUT, true).apply();
    }

    // Returns true when a database reset and reload has been started.
    public boolean simStateChangedToReLoadLauncher(Context context) {
        // Once the layout has been initialized, no further reset is started, whatever the SIM
        // state.
        if (hasInitOrangeLayout(context)) {
            DebugLog.d(TAG, "simStateChangedToReLoadLauncher has reset just return!");
            return false;
        }
        if (isInsertCorrectSimCard(context)) {
            DebugLog.i(TAG, "simStateChangedToReLoadLauncher resetDatabaseAndReload");
            resetDatabaseAndReload(context);
            return true;
        }
        return false;
    }

    private void resetDatabaseAndReload(Context context) {
        // The flag is set before the task is posted, so a second call made before the task runs
        // returns false.
        setHasInitOrangeLayout(context);
        final LauncherAppState app = LauncherAppState.getInstance(context);
        final LauncherModel model = app.getModel();
        LauncherModel.runOnWorkerThreadDelayed(() -> {
            LauncherSettings.Settings.call(context.getContentResolver(),
                    "create_empty_db");
            model.forceReload();
            Utilities.setFirstLoadDrawerLauncherDataFlag(context, true);
        }, 0);
    }


    public boolean isInsertCorrectSimCard(Context context) {
        TelephonyManager sTelephonyManager = (TelephonyManager) context
                .getSystemService(
                        Context.TELEPHONY_SERVICE);
        if (sTelephonyManager == null) {
            DebugLog.d(TAG, "isInsertCorrectSimCard telephonyManager is null");
            return false;
        }
        // The default SIM slot reported as absent ends the check early with false.
        if (sTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            DebugLog.d(TAG, "isInsertCorrectSimCard sim state is absent");
            return false;
        }
        // Only the first SIM with a known operator is checked.
        int simCardCount = sTelephonyManager.getSimCount();
        // The first slot with a non-empty numeric operator decides the result. For example, if
        // slot 0 is empty and slot 1 has operator 21403… with name "jazztel", the result is true,
        // because names compare without case. If slot 0 holds another operator, the result is
        // false even when slot 1 would match.
        for (int i = 0; i < simCardCount; i++) {
            String simOperator = sTelephonyManager.getSimOperatorNumericForPhone(i);
            String simOperatorName = sTelephonyManager.getSimOperatorNameForPhone(i);
            if (!TextUtils.isEmpty(simOperator)) {
                return simOperator.startsWith(ORANGE_SPAIN_SIM)
                        && (ORANGE_SP.equalsIgnoreCase(simOperatorName)
                                || JAZZTEL_SP.equalsIgnoreCase(simOperatorName));
            }
        }
        return false;
    }
}
