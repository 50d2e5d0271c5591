/*
 * Process-wide setup for the launcher. attachBaseContext stores the application as a static
 * context. onCreate then initializes feature flags before the services that read them, picks the
 * workspace transition effect from preferences, and starts the package, power-saving, ROM update
 * and game helpers. On a configuration change it compares the dark-icon state with a stored flag,
 * and forces a model reload when that state differs and the screen is off.
 */
package com.oppo.launcher;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.PowerManager;

import com.android.launcher3.ColorLauncherModel;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.ad.utils.AdUtils;
import com.color.support.util.ColorDarkModeHelper;
import com.coloros.quickstep.rus.RomUpdateUtil;
import com.oplus.statistics.OplusTrack;
import com.oppo.NearMeStatistics.LauncherStatisticsHelper;
import com.oppo.launcher.effect.EffectSetting;
import com.oppo.launcher.filter.GameAccelerationBoxHelper;
import com.oppo.launcher.superPowerSave.SuperPowerModeManager;
import com.oppo.launcher.theme.LauncherIconConfig;
import com.oppo.launcher.util.AppFeatureUtils;

public class LauncherApplication extends Application {

    private static final String TAG = "LauncherApplication";
    /**
     * Set in attachBaseContext, which runs before onCreate, so getAppContext returns null only
     * before the application is attached.
     */
    private static Context sAppContext = null;

    private static final String PREF_ICON_DARK_FLAG = "icon_dark_flag";

    @Override
    public void onCreate() {
        super.onCreate();
        // Feature options are set up first because the folder ad check just below and
        // initLauncherEffect both read them.
        AppFeatureUtils.init(this);
        FeatureOption.initFeature(this);
        Utilities.setIsColdStart(true);
        if (FeatureOption.isSupportFolderAd()) {
            AdUtils.initAdSDK(this);
        }
        initLauncherEffect();
        OplusTrack.init(this);
        LauncherStatisticsHelper.getInstance(this).registerDateChangeLisener(this);
        // Called only so the asset manager singleton exists early; the instance is not kept.
        LauncherAssetManager.getInstance(this);
        ColorDarkModeHelper.getInstance().attach(this);
        registerPackageUpdateReceiver();
        // The manager enables the HOME component of the current mode, and swaps it when the system
        // turns super power saving on or off.
        SuperPowerModeManager.getInstance(this).initEnableActivity();
        SuperPowerModeManager.getInstance(this).registerSuperPowerModeObserver();
        // Applies the ROM update's lock configuration of recents and follows its updates.
        RomUpdateUtil.getInstance(this).init();
        GameAccelerationBoxHelper.getInstance(this).init();
    }

    /**
     * Registers the receiver of package changes, installs and restores, which hands them to the
     * model.
     */
    private void registerPackageUpdateReceiver() {
        new PackageUpdateReceiver(this, (ColorLauncherModel) LauncherAppState.getInstance(this).getModel())
                .registerPackageUpdateReceiver();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sAppContext = this;
    }

    private void initLauncherEffect() {
        String defaultEffect;
        // The default is the stack effect class when the special effect feature is on, otherwise
        // the normal one.
        if (FeatureOption.isLauncherSpecialEffect()) {
            defaultEffect = getString(R.string.stackEffectCls);
        } else {
            defaultEffect = getString(R.string.NormalCls);
        }
        String sysFolderEffect = LauncherSharedPrefs
                .getLauncherPrefs(this)
                .getString("desk_effect", "");
        DebugLog.debug(TAG, " initLauncherEffect deskEffect = " + sysFolderEffect);
        // An empty stored value means none was saved yet, so the default is persisted
        // asynchronously with apply and used for this run.
        if (sysFolderEffect.equals("")) {
            SharedPreferences.Editor editor = LauncherSharedPrefs.getLauncherPrefs(this).edit();
            editor.putString("desk_effect", defaultEffect);
            editor.apply();
            sysFolderEffect = defaultEffect;
        }
        EffectSetting.setWorkspaceEffectClassName(sysFolderEffect);
        EffectSetting.setWorkspaceDefaultEffectClassName(defaultEffect);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public LauncherModel getModel() {
        return LauncherAppState.getInstance(this).getModel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Until the icon config has loaded, its dark-icon setting cannot be read, so the change is
        // ignored.
        if (!LauncherIconConfig.isIconConfigLoaded()) {
            DebugLog.d(TAG, "onConfigurationChanged: Icon config don`t loaded");
            return;
        }

        boolean isDarkUI = newConfig.isNightModeActive();
        boolean isDarkIconEnabled = LauncherIconConfig.isDarkModeIcon();
        DebugLog.i(TAG, "onConfigurationChanged: isNightModeActive=" + isDarkUI
                + ", isDarkIconEnabled=" + isDarkIconEnabled);
        // The flag is 1 only when night mode is active and dark icons are enabled; for example,
        // night mode with dark icons off gives 0.
        int isDarkFlag = (isDarkUI && isDarkIconEnabled) ? 1 : 0;
        // The stored flag defaults to 0, so with nothing saved only a new flag of 1 goes on.
        int oldDarkFlag = LauncherSharedPrefs.getInt(this, PREF_ICON_DARK_FLAG, 0);
        if (isDarkFlag == oldDarkFlag) {
            DebugLog.d(TAG, "onConfigurationChanged: Dark icon flag is same");
            return;
        }
        boolean isInteractive = getSystemService(PowerManager.class).isInteractive();
        DebugLog.i(TAG, "onConfigurationChanged: isInteractive=" + isInteractive);
        // getNoCreate does not build the app state; if none exists yet, or the screen is on, no
        // reload happens here.
        LauncherAppState app = LauncherAppState.INSTANCE.getNoCreate();
        if (app != null && !isInteractive) {
            app.getModel().forceReload();
        }
    }
}
