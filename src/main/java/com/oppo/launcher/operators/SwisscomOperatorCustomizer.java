/*
 * Supplies a Swisscom-specific home layout and decides whether auto-install apps are added,
 * depending on whether a Swisscom SIM is present. At application start it records whether such a
 * SIM is already readable. On the launcher's first load it also listens for SIM state broadcasts,
 * and activity creation checks the SIM too. If a Swisscom SIM shows up only after startup,
 * resetDatabaseAndReloadIfNeeded empties the launcher database and forces a model reload, so the
 * default layout is rebuilt with the auto-install apps now admitted. The boolean fields are the
 * shared state that blocks a second reset once one has run.
 */
package com.oppo.launcher.operators;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;
import com.oppo.launcher.util.LauncherUtil;

public class SwisscomOperatorCustomizer extends Customizer {
    /**
     * A SIM counts as Swisscom only when one slot matches both values: the operator name, compared
     * ignoring case, and this numeric code, compared exactly.
     */
    private static final String SWISSCOM_OPERATER_NAME = "Swisscom";
    private static final String SWISSCOM_OPERATERS = "22801";
    private static final String TAG = "SwisscomOperatorCustomizer";


    /**
     * Single shared instance, so every flag below lives as long as the class and is shared by all
     * callers.
     */
    public static final Customizer INSTANCE = new SwisscomOperatorCustomizer();
    /**
     * Result of the latest Swisscom check; once true, no further check or reset happens and every
     * auto-install app is admitted.
     */
    private boolean mHasInsertSwisscomSimcard = false;
    /**
     * Starts true and is cleared only when the activity-time check sees SIM_STATE_ABSENT; nothing
     * sets it back, so a device that started without a SIM ignores later SIM broadcasts.
     */
    private boolean mSimCardInserted = true;
    /**
     * Cleared after the first LOADED broadcast is handled, whether or not a Swisscom SIM was
     * found, so only that first load can trigger a reset.
     */
    private boolean mSimCardFirstCheck = true;
    /**
     * Set on the worker thread only after the database reset and reload have been issued.
     */
    private boolean mSwisscomHadResetLoad = false;
    /**
     * Set only in onApplicationCreated on the launcher's first load; without it, SIM broadcasts
     * are ignored.
     */
    private boolean mIsLauncherFirstLoad = false;

    /**
     * Simple mode keeps the parent's layout; otherwise the Swisscom layout is returned whatever
     * SIM is inserted.
     */
    @Override
    public int getWorkspaceXmlResId(Context context) {
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            return super.getWorkspaceXmlResId(context);
        }
        return R.xml.default_workspace_swisscom_exp;
    }

    /**
     * The Swisscom check runs on every start, but the SIM receiver is registered only on the
     * launcher's first load.
     */
    @Override
    public void onApplicationCreated(Context context) {
        mHasInsertSwisscomSimcard = checkSwisscomSimcardAvailable(context);
        if (LauncherUtil.isLauncherFirstLoad(context)) {
            mIsLauncherFirstLoad = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
            context.registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
        super.onActivityCreated(activity);
        // Only the first load runs the check: it records an absent SIM, or tries the reset when a
        // SIM is present.
        if (LauncherUtil.isLauncherFirstLoad(activity)) {
            DebugLog.d(TAG, "onActivityCreated: checkSwisscomSimcardState.");
            checkSwisscomSimcardState(activity);
        }
    }

    /**
     * The component is not inspected, so all auto-install apps are admitted or refused together;
     * for example, with only a non-Swisscom SIM, each call returns false.
     */
    @Override
    public boolean onInitAddAutoInstallApp(Context context, ComponentName cn) {
        boolean add = mHasInsertSwisscomSimcard;
        DebugLog.d(TAG, "onInitAddAutoInstallApp: add: " + add);
        return add;
    }


    /**
     * Passes on only SIM_STATE_CHANGED intents; it is registered in onApplicationCreated.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                onSimStateChanged(context, intent);
            }
        }
    };

    /**
     * A missing TelephonyManager leaves mSimCardInserted unchanged (true by default), so the reset
     * attempt still runs.
     */
    private void checkSwisscomSimcardState(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int state = telephonyManager.getSimState();
            if (state == TelephonyManager.SIM_STATE_ABSENT) {
                // no sim card detected
                mSimCardInserted = false;
            }
        }
        DebugLog.d(TAG, "checkSwisscomSimcardState: mSimCardInserted: " + mSimCardInserted);

        if (mSimCardInserted) {
            resetDatabaseAndReloadIfNeeded(context);
        }
    }

    /**
     * Acts only when the "ss" extra is LOADED; other states leave mSimCardFirstCheck set, so a
     * later LOADED can still be handled.
     */
    private void onSimStateChanged(Context context, Intent intent) {
        if (!mSimCardInserted || !mSimCardFirstCheck || !mIsLauncherFirstLoad) {
            // no sim card when boot or only check sim state first time,
            // or is not launcher first load, return.
            return;
        }
        String stateExtra = intent.getStringExtra("ss");
        if ("LOADED".equals(stateExtra)) {
            if (mSwisscomHadResetLoad) {
                DebugLog.d(TAG, "onSimStateChanged: have reset, just return!");
                return;
            }
            // The flag below is cleared even when this call finds no Swisscom SIM, so any later
            // LOADED broadcast is ignored.
            resetDatabaseAndReloadIfNeeded(context);
            // Check the sim state only the first time the sim is loaded.
            mSimCardFirstCheck = false;
        }
    }

    /**
     * Reads the SIM operators again only while no Swisscom SIM has been seen; a hit at application
     * start skips the reset, because onInitAddAutoInstallApp already answers true.
     */
    private void resetDatabaseAndReloadIfNeeded(final Context context) {
        if (mHasInsertSwisscomSimcard) {
            // Has check sim card available before, return.
            return;
        }
        // Updating the field here makes onInitAddAutoInstallApp return true before the queued
        // reload reads it.
        mHasInsertSwisscomSimcard = checkSwisscomSimcardAvailable(context);
        DebugLog.d(TAG, "resetDatabaseAndReloadIfNeeded: mHasInsertSwisscomSimcard: "
                + mHasInsertSwisscomSimcard + ", mSwisscomHadResetLoad: " + mSwisscomHadResetLoad);

        if (!mHasInsertSwisscomSimcard || mSwisscomHadResetLoad) {
            // No Swisscom simcard available after check, or already reset, return.
            return;
        }
        resetDatabaseAndReload(context);
        DebugLog.i(TAG, "resetDatabaseAndReloadIfNeeded resetDatabaseAndReload");
    }

    /**
     * The work is posted to the launcher's worker thread with no delay; with the database emptied,
     * forceReload builds the default layout again.
     */
    private void resetDatabaseAndReload(Context context) {
        final LauncherAppState app = LauncherAppState.getInstance(context);
        final LauncherModel model = app.getModel();
        final Context appContext = context;
        LauncherModel.runOnWorkerThreadDelayed(() -> {
            DebugLog.d(TAG, "resetDatabaseAndReload.");
            // clear DB data
            LauncherSettings.Settings.call(appContext.getContentResolver(), "create_empty_db");
            // reload to create new default layout
            model.forceReload();

            // Set only after both calls, on the worker thread; a check made before this task runs
            // still sees false.
            mSwisscomHadResetLoad = true;
        }, 0L);

    }

    /**
     * Scans every SIM slot and stops at the first slot where both the name and the numeric code
     * match. For example, slot 0 "Other"/"22802" fails and slot 1 "SWISSCOM"/"22801" returns true.
     * No TelephonyManager, zero slots or any exception yields false.
     */
    private static boolean checkSwisscomSimcardAvailable(Context context) {
        boolean available = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                int simCount = tm.getSimCount();
                //Get operator on specified slotid
                for (int i = 0; i < simCount; ++i) {
                    String simOperator = tm.getSimOperatorNumericForPhone(i);
                    String operatorName = tm.getSimOperatorNameForPhone(i);
                    DebugLog.i(TAG, "checkSwisscomSimcardAvailable: simOperator: " + simOperator + ", operatorName: " + operatorName);
                    if (SWISSCOM_OPERATER_NAME.equalsIgnoreCase(operatorName) && SWISSCOM_OPERATERS.equals(simOperator)) {
                        available = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "checkSwisscomSimcardAvailable: e" + e);
        }
        DebugLog.i(TAG, "checkSwisscomSimcardAvailable: " + available);
        return available;
    }

}
