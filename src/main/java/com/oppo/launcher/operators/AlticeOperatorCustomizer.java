/*
 * Operator customizer that picks the workspace layout XML and, until a persisted reset flag is
 * set, adds the MyApps app to the workspace once all-apps data is available, along with the games
 * app when it is installed. The context saved by onApplicationCreated is used to read and write
 * that flag in onActivityCreated and isFirstMyAppsAvailable, so onApplicationCreated has to run
 * before either of them. Once isFirstMyAppsAvailable sees a MyApps item it sets the flag, and
 * later activity creations skip the automatic addition.
 */
package com.oppo.launcher.operators;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BaseModelUpdateTask;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.ComponentKey;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;

import java.util.ArrayList;

public class AlticeOperatorCustomizer extends Customizer {
    public static final AlticeOperatorCustomizer INSTANCE = new AlticeOperatorCustomizer();
    private static final String TAG = "AlticeOperatorCustomizer";
    private static final String PACKAGE_ALTICE_MYAPPS = "com.altice.android.myapps";
    /**
     * Both keys are bound to the current process user, so lookups only match apps of that user.
     */
    private static final ComponentKey mMyAppsComponent = new ComponentKey(
            ComponentName.unflattenFromString("com.altice.android.myapps/com.altice.android.myapps.MainActivity"), Process.myUserHandle());
    private static final ComponentKey mMyGamesComponent = new ComponentKey(
            ComponentName.unflattenFromString("com.sfr.android.sfrjeux/com.sfr.android.sfrjeux.SFRJeuxMain"), Process.myUserHandle());
    private static final String ALTICE_RESET_KEY = "altice_reset";
    private Context mContext;

    @Override
    public int getWorkspaceXmlResId(Context context) {
        // Simple mode always uses the parent's layout, whatever the RSA3 check would choose.
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            DebugLog.d(TAG, "isInSimpleMode");
            return super.getWorkspaceXmlResId(context);
        }

        if (Utilities.isGoogleRsa3()) {
            DebugLog.d(TAG, "isGoogleRsa3");
            return R.xml.default_workspace_rsa3_altice_exp;
        } else {
            return R.xml.default_workspace_altice_exp;
        }
    }

    @Override
    public void onApplicationCreated(Context context) {
        mContext = context;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // The flag written by isFirstMyAppsAvailable turns this setup off for every later launcher
        // start.
        if (LauncherSharedPrefs.getBoolean(mContext, ALTICE_RESET_KEY, false)) {
            return;
        }
        if (!(activity instanceof Launcher)) {
            return;
        }

        DebugLog.d(TAG, "altice customize");
        Launcher launcher = (Launcher) activity;
        LauncherModel model = launcher.getModel();
        AllAppsStore appsStore = launcher.getAppsView().getAppsStore();
        // The listener runs on every all-apps update; without MyApps nothing is added, while the
        // games app is only appended when present.
        appsStore.addUpdateListener(() -> {
            DebugLog.d(TAG, "on all apps update");
            AppInfo app = appsStore.getApp(mMyAppsComponent);
            if (app == null) {
                DebugLog.d(TAG, "no myapps");
                return;
            }
            ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
            apps.add(app);

            AppInfo gameApp = appsStore.getApp(mMyGamesComponent);
            if (gameApp != null) {
                apps.add(gameApp);
            } else {
                DebugLog.d(TAG, "no mygames");
            }
            // The apps collected on the listener's thread are handed to the model queue, and the
            // workspace binding happens in a callback task scheduled from there.
            model.enqueueModelUpdateTask(new BaseModelUpdateTask() {
                @Override
                public void execute(LauncherAppState appState, BgDataModel dataModel, AllAppsList allAppsList) {
                    scheduleCallbackTask(callbacks -> {
                        DebugLog.d(TAG, "altice customize success");
                        callbacks.bindAppsAddedToWorkspace(apps);
                    });
                }
            });
        });
    }


    /**
     * Returns true only while the flag is unset and the item's target package is MyApps, and it
     * sets the flag at that moment; a null target component returns false. For example, the first
     * MyApps item gives true and any later call gives false.
     */
    public boolean isFirstMyAppsAvailable(ItemInfo itemInfo) {
        if (LauncherSharedPrefs.getBoolean(mContext, ALTICE_RESET_KEY, false)) {
            return false;
        }
        boolean result = false;
        ComponentName componentName = itemInfo.getTargetComponent();
        if (componentName != null && PACKAGE_ALTICE_MYAPPS.equals(componentName.getPackageName())) {
            DebugLog.d(TAG, "isFirstMyAppsAvailable");
            result = true;
            LauncherSharedPrefs.putBoolean(mContext, ALTICE_RESET_KEY, true);
        }
        return result;
    }

    @Override
    public String getSpecialPackageName() {
        return PACKAGE_ALTICE_MYAPPS;
    }
}
