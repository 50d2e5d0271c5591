/*
 * Loads device capability flags into static booleans and serves them through static getters that
 * the rest of the launcher reads. Most flags come from PackageManager system-feature queries made
 * by initFeature(Context), which guards itself with sIsInited, while
 * initFeatureForLoadXml(PackageManager) can set the CMCC flags and a few drawer and layout flags
 * from a bare PackageManager. Until an init method runs, each getter returns its field's
 * initializer, which is false for most flags and true for a few. Several getters also OR the
 * stored flag with a live check from AppFeatureUtils, a system property or another class, so they
 * can be true even when the stored flag is false.
 */
package com.oppo.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.util.AppFeatureUtils;

import java.util.Locale;

/**
 * All members are static, so callers query flags by class name and every reader shares one set of
 * values for the process.
 */
public class FeatureOption {
    private static final String ALLOW_NOTIFICATION_ON_DEEP_SHORTCUT = "oppo.launcher.allow.notification.on.deepshortcut";
    private static final String ALLOW_SHORTCUT = "oppo.launcher.allow.shortcut";
    private static final String APP2SD_DISABLED_STRING = "oppo.app2sd.disabled";
    private static final String AU_TELSTRA_POSTPAID_CUSTOM = "oppo.launcher.layout.au_telstra_postpaid_custom";
    private static final String BUSINESS_CUSTOM = "oppo.business.custom";
    private static final String CMCC_MP_VERSION_STRING = "oppo.launcher.cmcc.mp";
    private static final String CMCC_TEST_VERSION_STRING = "oppo.launcher.cmcc.test";
    private static final String COMMON_COTA = "oppo.common.cota";
    private static final String CUSTOMIZE_WALLPAPER_EXCLUDE_PRODUCT = "com.oppo.wallpaper.customize.disable_product";
    private static final String DEEP_CMCC_VERSION_STRING = "oppo.launcher.deep_cmcc.support";
    private static final String DISABLE_DOWNLOAD_PROGRESS_ICON = "oppo.launcher.disable_download_progress";
    private static final String DRAWER_MODE_DEFAULT = "oppo.launcher.drawer_mode.default";
    private static final String DRAWER_MODE_DISABLE = "oppo.launcher.drawer_mode.disable";
    private static final String DRAW_MODE_NOTLOAD_NO_POSITION_APP_FIRSTLOAD = "oppo.launcher.draw_mode.notload.no_position_app";
    private static final String EXP_REGION_APP_FLAG_FEATURE = "oppo.application.flaginstall";
    private static final String EXP_VERSION_NAME = "oppo.version.exp";
    private static final String FEATURE_DISBAND_FOLDER_DISABLE = "oppo.launcher.folder.disband.disable";
    private static final String FEATURE_IS_UNSUPPORT_LIVE_WALLPAPER = "oppo.live.wallpaper.unsupport";
    private static final String FEATURE_IS_WALLPAPER_CREATE_DISABLE = "oppo.wallpapers.wallpaper_create.disable";
    private static final String FEATURE_LAUNCHER_APP_GUIDE_DISABLED = "oppo.launcher.app.guide.disabled";
    private static final String FEATURE_LAUNCHER_OVERLAY_GOOGLE_ASSISTANT = "oppo.launcher.overlay.google_assistant";
    private static final String FEATURE_LAYOUT_HIGH_MACHINE = "oppo.launcher.layout.china.high";
    private static final String FEATURE_LAYOUT_LOW_MACHINE = "oppo.launcher.layout.china.low";
    private static final String FEATURE_LAYOUT_MIDDLE_MACHINE = "oppo.launcher.layout.china.middle";
    private static final String FEATURE_LAYOUT_PINDUODUO_IN_FOLDER = "oppo.launcher.layout.pinduoduo_in_folder";
    private static final String FEATURE_LIGHT_WEIGHT_OS = "oppo.sys.light.func";
    private static final String FEATURE_RSA3_PREMIER_TIER = "com.google.android.feature.PREMIER_TIER";
    /**
     * A public static final boolean set to a literal is a compile-time constant, so callers
     * compile in its value rather than reading this field at run time.
     */
    public static final boolean FEATURE_R_BRING_UP_TEMP = true;
    private static final String HETEROMORPHISM_SCREEN_FEATURE = "com.oppo.feature.screen.heteromorphism";
    private static final String ICON_STYLE_DISABLE = "oppo.uxicons.disable.uxicons";
    /**
     * Although the name is in constant style, this is mutable. Both init methods write it, and
     * once it or IS_CMCC_TEST_VERSION is true, initFeature skips its whole final block.
     */
    private static boolean IS_CMCC_MP_VERSION;
    private static boolean IS_CMCC_TEST_VERSION;
    /**
     * Set by initFeature as the inverse of AppFeatureUtils.isDefaultCNVersion(), so it reads false
     * until that call. isSupportChangeStklable, sIsSupprtFolderAd and isLoadLayoutMyOppoInFolder
     * all depend on it.
     */
    private static boolean IS_EXP_VERSION;
    private static final String IS_ICON_FALLEN_DISABLED_STRING = "oppo.launcher.icon_fallen.disable";
    /**
     * Public and mutable, with true as its initial value, so code that reads it before initFeature
     * sees support enabled. initFeature then overwrites it with the absence of the icon-fallen
     * disable feature.
     */
    public static boolean IS_ICON_FALLEN_SUPPORT = true;
    private static final String IS_SYSTEM_SUPER_POWER_DISABLED_STRING = "oppo.superpowersave.disable";
    private static final String LAUNCHER_SPECIAL_EFFECT_STRING = "oppo.launcher.specialeffect";
    private static final String LAYOUT4x4_FEATURE = "oppo.launcher.layout4x4";
    private static final String LAYOUT5x4_FEATURE = "oppo.launcher.layout5x4";
    private static final String LAYOUT6x5_FEATURE = "oppo.launcher.layout6x5";
    private static final String LAYOUT_GD_AGRICULTURAL_BANK_FEATURE = "oppo.customize.gd.agricultural.bank";
    private static final String MOVISTAR_LITE_CUSTOM = "oppo.launcher.layout.movistar_lite_custom";
    private static final String ONLY_SHOW_FIND_LIVE_WALLPAPER = "oppo.launcher.show.find.live_wallpaper";
    private static final String OPERATOR_USE_PUB_LAYOUT_PREFIX = "oppo.launcher.operator_use_pub_layout.";
    private static final String OPPO_ANIMATION_ROUND_SUPPORT = "oppo.animation.round.support";
    private static final String OPPO_HARDWARE_LINEMOTOR_SUPPORT = "oppo.hardware.linermotor.support";
    private static final String OPPO_RESOLUTION_SWITCH = "oppo.resolutionswitch.feature.support";
    private static final String OPPO_THEMESPACE_EUROPE_HIDE = "oppo.themespace.europe.hide";
    private static final String PERFECT_VERSION_STRING = "oppo.customize.function.perfect";
    private static final String SELL_MODE_FEATURE_NAME = "oppo.specialversion.exp.sellmode";
    private static final String SHARE_APK_DISABLE = "oppo.launcher.share_apk.disable";
    private static final String SIMPLE_MODE_DISABLE = "oppo.launcher.simple_mode.disable";
    private static final String SUPPORT_CHANGE_STKLABLE = "oppo.stk.change.stklable";
    private static final String SUPPORT_CHANGE_STKLABLE_NEW = "com.android.stk.change_stklable";
    private static final String SUPPORT_CHILDREN_MODE = "oppo.childspace.support";
    private static final String SUPPORT_CURVED_DISPLAY_FEATURE = "oppo.common.support.edge.gesture";
    private static final String SUPPORT_FREEZE_APP = "oplus.software.pms_app_frozen";
    private static final String SUPPORT_TELSTRA_PAI_APPS_INTO_FOLDER = "oppo.launcher.telstra_pai_apps_into_folder";
    private static final String SUPPROT_MULTI_APP = "oppo.multiapp.support";
    private static final String SUPPROT_SINGLE_PARTITION = "oppo.support.single.partition";
    private static final String TAG = "FeatureOption";
    private static boolean sAuTelstraPostPaidCustom = false;
    private static boolean sDeepMccVersion = false;
    private static boolean sDrawModeNotLoadNoPositionApp = false;
    private static boolean sIsAllowShortcut = false;
    private static boolean sIsApp2SdDisabled = false;
    private static boolean sIsAutonameFolderDisabled = false;
    private static boolean sIsBusinessCustom = false;
    private static boolean sIsCommonCota = false;
    private static boolean sIsCurvedDisplay = false;
    private static boolean sIsCustomizeWallpaperExcludeProduct = false;
    private static boolean sIsDefaultDrawerModeLauncher = false;
    private static boolean sIsDefaultLayoutHighMachine = false;
    private static boolean sIsDefaultLayoutLowMachine = false;
    private static boolean sIsDefaultLayoutMiddleMachine = false;
    private static boolean sIsDisableDownloadProgress = false;
    private static boolean sIsEuropeHideThemespace = false;
    private static boolean sIsExpRegionAppFlag = false;
    private static boolean sIsFancydrawableDisabled = false;
    private static boolean sIsHeteroScreen = false;
    /**
     * Set inside initFeature only on the branch where neither CMCC flag is found. When a CMCC flag
     * is found, the guard stays open and a later initFeature call repeats the reads.
     */
    private static boolean sIsInited = false;
    private static boolean sIsLauncherSpecialEffect = false;
    private static boolean sIsLayout4x4 = false;
    private static boolean sIsLayout5x4 = false;
    private static boolean sIsLayout6x5 = false;
    private static boolean sIsLightWeightOS = false;
    private static boolean sIsLiveWallpaperDisabled = false;
    private static boolean sIsPerfectVersion = false;
    private static boolean sIsRsa3PremierTier = false;
    private static boolean sIsSellMode = false;
    private static boolean sIsShowFindLiveWallpaper = false;
    /**
     * Starts true and is replaced in initFeature by the inverse of the super-power-save disable
     * feature, so it is false only on devices that declare that feature.
     */
    private static boolean sIsSuperPowerModeSaveSupport = true;
    private static boolean sIsSupport2DegreesPai = false;
    private static boolean sIsSupportAnimationRound = false;
    private static boolean sIsSupportAppGuide = false;
    private static boolean sIsSupportAppUpdateDotSwitch = false;
    private static boolean sIsSupportBottomSearchBox = false;
    private static boolean sIsSupportChangeStklable = false;
    private static boolean sIsSupportChangeStklableNew = false;
    /**
     * Starts true, so isSupportCircularQsb reports true unless this class changes it.
     */
    private static boolean sIsSupportCircularQsb = true;
    private static boolean sIsSupportDisbandFolder = false;
    private static boolean sIsSupportDoubleClickLock = false;
    private static boolean sIsSupportDrawerModeLauncher = false;
    private static boolean sIsSupportDynamicIndicator = false;
    private static boolean sIsSupportFreezeApp = false;
    private static boolean sIsSupportGdAgriculturalBank = false;
    private static boolean sIsSupportIconShimmer = false;
    /**
     * Starts true, and initFeature sets it false only when the icon-style disable feature is
     * declared.
     */
    private static boolean sIsSupportIconStyle = true;
    private static boolean sIsSupportLinermotor = false;
    private static boolean sIsSupportLiveSupport = false;
    private static boolean sIsSupportOverlayGoogleAssistant = false;
    private static boolean sIsSupportResolutionSwitch = false;
    private static boolean sIsSupportShareApk = false;
    private static boolean sIsSupportShowInputInDrawer = false;
    private static boolean sIsSupportSimpleModeLauncher = false;
    private static boolean sIsSupportSinglePartition = false;
    private static boolean sIsSupportTelstraPaiAppsIntoFolder = false;
    private static boolean sIsSupportWorkProfile = false;
    private static boolean sIsSupprotMultiApp = false;
    private static boolean sIsSupprtFolderAd = false;
    private static boolean sMovistarLiteCustom = false;
    private static boolean sWallpaperCreateDisable = false;

    public static boolean isCmccTest() {
        return IS_CMCC_TEST_VERSION;
    }

    public static boolean isCmccMp() {
        return IS_CMCC_MP_VERSION;
    }

    public static boolean isExp() {
        return IS_EXP_VERSION;
    }

    public static boolean isSupportFolderAd() {
        return sIsSupprtFolderAd;
    }

    public static boolean isSupportResolutionSwitch() {
        return sIsSupportResolutionSwitch;
    }

    public static boolean isExpRegionAppFlag() {
        return sIsExpRegionAppFlag;
    }

    public static boolean isHeteroScreen() {
        return sIsHeteroScreen;
    }

    public static boolean isLayout4x4() {
        return sIsLayout4x4;
    }

    public static boolean isLayout5x4() {
        return sIsLayout5x4;
    }

    public static boolean isLayout6x5() {
        return sIsLayout6x5;
    }

    public static boolean isAllowShortcut() {
        return sIsAllowShortcut;
    }

    public static boolean isDisableDownloadProgress() {
        return sIsDisableDownloadProgress;
    }

    public static boolean isSuperPowerSaveModeSupport() {
        return sIsSuperPowerModeSaveSupport;
    }

    public static boolean isSupportFreezeApp() {
        return sIsSupportFreezeApp;
    }

    /**
     * Logs both flags on every call, which adds log output at each call site. initFeature sets
     * both flags from IS_EXP_VERSION, so after init the result matches isExp().
     */
    public static boolean isSupportChangeStklable() {
        DebugLog.d(TAG, "isSupportChangeStklable: " + sIsSupportChangeStklable + " , sIsSupportChangeStklableNew = " + sIsSupportChangeStklableNew);
        if (sIsSupportChangeStklable || sIsSupportChangeStklableNew) {
            return true;
        }
        return false;
    }

    public static boolean isSupportWorkProfile() {
        return sIsSupportWorkProfile;
    }

    public static boolean isSupportMultiApp() {
        return sIsSupprotMultiApp;
    }

    public static boolean isSupportSinglePartition() {
        return sIsSupportSinglePartition;
    }

    public static boolean isPerfectVersion() {
        return sIsPerfectVersion;
    }

    public static boolean isLauncherSpecialEffect() {
        return sIsLauncherSpecialEffect;
    }

    public static boolean isApp2SdDisabled() {
        return sIsApp2SdDisabled;
    }

    public static boolean isSupportAnimationRound() {
        return sIsSupportAnimationRound;
    }

    public static boolean isIsSupportLinermotor() {
        return sIsSupportLinermotor;
    }

    public static boolean isCurvedDisplay() {
        return sIsCurvedDisplay;
    }

    public static boolean isEuropeHideThemespace() {
        return sIsEuropeHideThemespace;
    }

    public static boolean isSupport2DegreesPai() {
        return sIsSupport2DegreesPai;
    }

    public static boolean isSupportTelstraPaiAppsIntoFolder() {
        return sIsSupportTelstraPaiAppsIntoFolder;
    }

    public static boolean isSupportGdAgriculturalBank() {
        return sIsSupportGdAgriculturalBank;
    }

    /**
     * Queries PackageManager on every call and caches nothing, unlike most getters here, so it
     * works before initFeature. A null context is logged and an empty or null name returns false
     * without a query. For example, "Telco" checks the feature name formed by
     * OPERATOR_USE_PUB_LAYOUT_PREFIX's text followed by "telco".
     */
    public static boolean isOperatorUsePubLayout(Context context, String operatorName) {
        if (context == null) {
            DebugLog.e(TAG, "isOperatorUsePubLayout. The context is null!");
            return false;
        } else if (TextUtils.isEmpty(operatorName)) {
            return false;
        } else {
            // Locale.ROOT keeps lowercasing independent of the device language, so a name
            // containing "I" does not become a dotless i under a Turkish locale and miss the
            // feature name.
            return context.getPackageManager().hasSystemFeature("oppo.launcher.operator_use_pub_layout." + operatorName.toLowerCase(Locale.ROOT));
        }
    }

    public static boolean isSupportCircularQsb() {
        return sIsSupportCircularQsb;
    }

    public static boolean isSellMode() {
        return sIsSellMode;
    }

    public static boolean isSupportSimpleModeLauncher() {
        return sIsSupportSimpleModeLauncher;
    }

    public static boolean isSupportDrawerModeLauncher() {
        return sIsSupportDrawerModeLauncher;
    }

    /**
     * Returns true when either the system feature read at init or the AppFeatureUtils check says
     * drawer mode is the default. Either source alone is enough, so clearing one does not turn the
     * result false.
     */
    public static boolean isDefaultDrawerModeLauncher() {
        if (sIsDefaultDrawerModeLauncher || AppFeatureUtils.INSTANCE.isDefaultDrawerMode()) {
            return true;
        }
        return false;
    }

    /**
     * Combines the stored deep-CMCC feature with AppFeatureUtils.isCmccCustom(). The
     * AppFeatureUtils half is evaluated on each call, so the result can be true even before
     * initFeature.
     */
    public static boolean isMccDeepVersion() {
        if (sDeepMccVersion || AppFeatureUtils.INSTANCE.isCmccCustom()) {
            return true;
        }
        return false;
    }

    public static boolean isMovistarLiteCustom() {
        return sMovistarLiteCustom;
    }

    public static boolean isAuTelstraPostPaidCustom() {
        return sAuTelstraPostPaidCustom;
    }

    /**
     * True when the stored feature or AppFeatureUtils.isLoadPositionItemsOnly() is set. The
     * AppFeatureUtils call runs only when the stored flag is false, because || short-circuits.
     */
    public static boolean isDrawModeNotLoadNoPositionApp() {
        if (sDrawModeNotLoadNoPositionApp || AppFeatureUtils.INSTANCE.isLoadPositionItemsOnly()) {
            return true;
        }
        return false;
    }

    public static boolean isDefaultLayoutLowMachine() {
        return sIsDefaultLayoutLowMachine;
    }

    public static boolean isDefaultLayoutMiddleMachine() {
        return sIsDefaultLayoutMiddleMachine;
    }

    public static boolean isDefaultLayoutHighMachine() {
        return sIsDefaultLayoutHighMachine;
    }

    /**
     * Reads both crypto properties on every call, with "" as the fallback, so a missing property
     * yields false. It returns true only when the type is "file" and the state is "encrypted"
     * together. For example, type "file" with state "unencrypted" returns false.
     */
    public static boolean isFBEEnable() {
        return "file".equals(SystemProperties.get("ro.crypto.type", "")) && "encrypted".equals(SystemProperties.get("ro.crypto.state", ""));
    }

    public static boolean isSupportIconStyle() {
        return sIsSupportIconStyle;
    }

    public static boolean isSupportDoubleClickLock() {
        return sIsSupportDoubleClickLock;
    }

    public static boolean isSupportAppUpdateDotSwitch() {
        return sIsSupportAppUpdateDotSwitch;
    }

    /**
     * Returns the brand flag directly instead of a stored field, so the result does not depend on
     * whether initFeature has run.
     */
    public static boolean isSupportAnimSpeedQuickDefault() {
        return VersionInfo.IS_REALME_BRAND;
    }

    public static boolean isBusinessCustom() {
        return sIsBusinessCustom;
    }

    public static boolean isCommonCota() {
        // The property is read on every call with a fallback of 0. Only the exact value 1 turns
        // the result true when the stored feature flag is false.
        if (sIsCommonCota || SystemProperties.getInt("sys.cotaimg.verify", 0) == 1) {
            return true;
        }
        return false;
    }

    public static boolean isCustomizeWallpaperExcludeProduct() {
        return sIsCustomizeWallpaperExcludeProduct;
    }

    public static boolean isSupportDynamicIndicator() {
        return sIsSupportDynamicIndicator;
    }

    public static boolean isSupportBottomSearchBox() {
        // The runtime check in BottomSearchBoxManager takes precedence, so a true value there
        // forces false even on a build where initFeature set the stored flag from the brand flag.
        if (BottomSearchBoxManager.isDisableBottomSearchBox(LauncherApplication.getAppContext())) {
            return false;
        }
        return sIsSupportBottomSearchBox;
    }

    public static boolean isFancydrawableDisabled() {
        return sIsFancydrawableDisabled;
    }

    public static boolean isAutonameFolderDisabled() {
        return sIsAutonameFolderDisabled;
    }

    public static boolean isLiveWallpaperDisabled() {
        // On the brand named by VersionInfo.IS_REALME_BRAND this always returns false. Elsewhere
        // it returns the stored value, which initFeature copies from the light-weight OS flag.
        return VersionInfo.IS_REALME_BRAND ? false : sIsLiveWallpaperDisabled;
    }

    public static boolean isShowFindLiveWallpaperVersion() {
        return sIsShowFindLiveWallpaper;
    }

    public static boolean isSupportDisbandFolder() {
        return sIsSupportDisbandFolder;
    }

    public static boolean isSupportGoogleAssistant() {
        // Combines the flag computed by initGoogleOverlayFeature with a live AppFeatureUtils
        // check, so the result can be true when initFeature skipped its final block and left the
        // stored flag false.
        return sIsSupportOverlayGoogleAssistant || AppFeatureUtils.INSTANCE.isSupportGoogleOverlay();
    }

    public static boolean isGooglePremierTier1() {
        return sIsRsa3PremierTier;
    }

    public static boolean isSupportAppGuide() {
        return sIsSupportAppGuide;
    }

    public static boolean isSupportShareApk() {
        return sIsSupportShareApk;
    }

    public static boolean isSupportLiveSupport() {
        return sIsSupportLiveSupport;
    }

    public static boolean isWallpaperCreateDisable() {
        return sWallpaperCreateDisable;
    }

    public static boolean isLightWeightOS() {
        return sIsLightWeightOS;
    }

    public static boolean isSupportIconShimmer() {
        return sIsSupportIconShimmer;
    }

    public static boolean isSupportShowInputInDrawer() {
        return sIsSupportShowInputInDrawer;
    }

    /**
     * Returns a constant true, so the result has no dependence on any device feature.
     */
    public static boolean isSlideSlipGestureAsDefault() {
        return true;
    }

    /**
     * Only ever sets the overlay flag to true, so when no condition matches it keeps its earlier
     * value, false by default. An explicit overlay feature wins outright. Otherwise all three
     * fallbacks must hold: the device is not a light-weight OS, AppFeatureUtils does not disable
     * the overlay, and the named assistant-screen package is not installed for the current user.
     */
    private static void initGoogleOverlayFeature(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature("oppo.launcher.overlay.google_assistant")) {
            sIsSupportOverlayGoogleAssistant = true;
        } else if (!pm.hasSystemFeature("oppo.sys.light.func") && !AppFeatureUtils.INSTANCE.isOverlayDisabled() && !Utilities.isPackageInstalled(context, "com.coloros.assistantscreen", Process.myUserHandle())) {
            sIsSupportOverlayGoogleAssistant = true;
        }
    }

    /**
     * Depends on IS_EXP_VERSION, so before initFeature isExp() is false and the result follows
     * AppFeatureUtils alone.
     */
    public static boolean isLoadLayoutMyOppoInFolder() {
        return AppFeatureUtils.INSTANCE.isLayoutMyOppoInFolder() && !isExp();
    }

    /**
     * Reads every stored flag once per process. A null PackageManager or a prior completed run
     * returns early with a warning. The steps run in a fixed order: the unconditional feature
     * reads, then the icon-fallen flag, an optional debug dump, and finally a block that runs only
     * when no CMCC flag is already set. That final block is the only place sIsInited becomes true.
     */
    public static void initFeature(Context context) {
        PackageManager pm = context.getPackageManager();
        // Returning before sIsInited is set means a later call with a working PackageManager can
        // still perform the full init.
        if (pm == null) {
            DebugLog.w(TAG, "initFeature. The pm is null!");
            return;
        }
        if (sIsInited) {
            DebugLog.w(TAG, "feature already init!");
            return;
        }
        sIsLayout4x4 = pm.hasSystemFeature(LAYOUT4x4_FEATURE);
        sIsLayout5x4 = pm.hasSystemFeature(LAYOUT5x4_FEATURE);
        sIsLayout6x5 = pm.hasSystemFeature(LAYOUT6x5_FEATURE);
        boolean iconFallenSupport = false;
        sIsApp2SdDisabled = pm.hasSystemFeature(APP2SD_DISABLED_STRING);
        sIsSupportSinglePartition = pm.hasSystemFeature("oppo.support.single.partition");
        sIsLauncherSpecialEffect = pm.hasSystemFeature(LAUNCHER_SPECIAL_EFFECT_STRING);
        // Asks OplusMultiAppManager directly, not a PackageManager feature, so this flag follows
        // that service's answer.
        sIsSupprotMultiApp = OplusMultiAppManager.getInstance().isMultiAppSupport();
        // Must run before isSupportChangeStklable's flags and sIsSupprtFolderAd are computed,
        // because those read IS_EXP_VERSION or isExp().
        IS_EXP_VERSION = !AppFeatureUtils.INSTANCE.isDefaultCNVersion();
        DebugLog.d(TAG, "IS_EXP_VERSION:" + IS_EXP_VERSION);
        sIsHeteroScreen = pm.hasSystemFeature(HETEROMORPHISM_SCREEN_FEATURE);
        sIsSupportWorkProfile = true;
        // Both change-label flags copy the export flag, so on an export build
        // isSupportChangeStklable returns true, and on a CN default version it returns false.
        sIsSupportChangeStklable = IS_EXP_VERSION;
        sIsSupportChangeStklableNew = sIsSupportChangeStklable;
        sIsSupportFreezeApp = OplusFeatureConfigManager.getInstance().hasFeature(SUPPORT_FREEZE_APP);
        sIsDisableDownloadProgress = pm.hasSystemFeature(DISABLE_DOWNLOAD_PROGRESS_ICON);
        sIsAllowShortcut = pm.hasSystemFeature(ALLOW_SHORTCUT);
        sIsExpRegionAppFlag = pm.hasSystemFeature(EXP_REGION_APP_FLAG_FEATURE);
        sIsSupportAnimationRound = pm.hasSystemFeature(OPPO_ANIMATION_ROUND_SUPPORT);
        sIsSupportLinermotor = pm.hasSystemFeature(OPPO_HARDWARE_LINEMOTOR_SUPPORT);
        sIsCurvedDisplay = pm.hasSystemFeature(SUPPORT_CURVED_DISPLAY_FEATURE);
        sIsEuropeHideThemespace = pm.hasSystemFeature(OPPO_THEMESPACE_EUROPE_HIDE);
        sIsSellMode = pm.hasSystemFeature(SELL_MODE_FEATURE_NAME);
        sIsSupportGdAgriculturalBank = pm.hasSystemFeature(LAYOUT_GD_AGRICULTURAL_BANK_FEATURE);
        // The drawer and simple mode flags are inverted disable features, so they are true unless
        // the device declares the matching disable feature. initFeatureForLoadXml may later
        // rewrite the drawer flags.
        sIsSupportDrawerModeLauncher = !pm.hasSystemFeature(DRAWER_MODE_DISABLE);
        sIsSupportSimpleModeLauncher = !pm.hasSystemFeature(SIMPLE_MODE_DISABLE);
        sIsDefaultDrawerModeLauncher = pm.hasSystemFeature(DRAWER_MODE_DEFAULT);
        sDeepMccVersion = pm.hasSystemFeature(DEEP_CMCC_VERSION_STRING);
        // Equivalent to the negation of the icon-style disable feature, which replaces the
        // initializer of true.
        sIsSupportIconStyle = pm.hasSystemFeature(ICON_STYLE_DISABLE) ? false : true;
        sMovistarLiteCustom = pm.hasSystemFeature(MOVISTAR_LITE_CUSTOM);
        sAuTelstraPostPaidCustom = pm.hasSystemFeature(AU_TELSTRA_POSTPAID_CUSTOM);
        sDrawModeNotLoadNoPositionApp = pm.hasSystemFeature(DRAW_MODE_NOTLOAD_NO_POSITION_APP_FIRSTLOAD);
        sIsDefaultLayoutLowMachine = pm.hasSystemFeature(FEATURE_LAYOUT_LOW_MACHINE);
        sIsDefaultLayoutMiddleMachine = pm.hasSystemFeature(FEATURE_LAYOUT_MIDDLE_MACHINE);
        sIsDefaultLayoutHighMachine = pm.hasSystemFeature(FEATURE_LAYOUT_HIGH_MACHINE);
        sIsBusinessCustom = pm.hasSystemFeature(BUSINESS_CUSTOM);
        sIsCommonCota = pm.hasSystemFeature(COMMON_COTA);
        sIsCustomizeWallpaperExcludeProduct = pm.hasSystemFeature(CUSTOMIZE_WALLPAPER_EXCLUDE_PRODUCT);
        sIsSupportResolutionSwitch = pm.hasSystemFeature(OPPO_RESOLUTION_SWITCH);
        sIsShowFindLiveWallpaper = pm.hasSystemFeature(ONLY_SHOW_FIND_LIVE_WALLPAPER);
        // Inverting the disable feature makes support the default on devices that do not declare
        // it.
        sIsSuperPowerModeSaveSupport = !pm.hasSystemFeature(IS_SYSTEM_SUPER_POWER_DISABLED_STRING);
        sWallpaperCreateDisable = pm.hasSystemFeature(FEATURE_IS_WALLPAPER_CREATE_DISABLE);
        // One light-weight OS feature drives four flags: the next three lines copy it, so
        // disabling fancy drawables, live wallpaper and auto-named folders all follow from it.
        sIsLightWeightOS = pm.hasSystemFeature("oppo.sys.light.func");
        sIsFancydrawableDisabled = sIsLightWeightOS;
        sIsLiveWallpaperDisabled = sIsFancydrawableDisabled;
        sIsAutonameFolderDisabled = sIsFancydrawableDisabled;
        // iconFallenSupport starts false and becomes true only when the icon-fallen disable feature
        // is absent, so the public flag is the inverse of that feature.
        if (!pm.hasSystemFeature(IS_ICON_FALLEN_DISABLED_STRING)) {
            iconFallenSupport = true;
        }
        IS_ICON_FALLEN_SUPPORT = iconFallenSupport;
        // The dump runs before the CMCC block, so it reports only flags set earlier in this method
        // and omits the CMCC, Telstra and brand-derived ones.
        if (com.android.launcher3.Utilities.IS_DEBUG_DEVICE) {
            printFeatures();
        }
        // Skipped entirely when initFeatureForLoadXml or an earlier call has already set a CMCC
        // flag. In that case sIsInited stays false and the flags in this block keep their
        // initializers.
        if (!IS_CMCC_MP_VERSION && !IS_CMCC_TEST_VERSION) {
            IS_CMCC_MP_VERSION = pm.hasSystemFeature(CMCC_MP_VERSION_STRING);
            // An MP result makes the test feature unread, so at most one CMCC flag is set along
            // this path.
            if (!IS_CMCC_MP_VERSION) {
                IS_CMCC_TEST_VERSION = pm.hasSystemFeature(CMCC_TEST_VERSION_STRING);
                sIsSupportTelstraPaiAppsIntoFolder = pm.hasSystemFeature(SUPPORT_TELSTRA_PAI_APPS_INTO_FOLDER);
                sIsSupportAppUpdateDotSwitch = VersionInfo.IS_REALME_BRAND;
                // Set in the middle of the block, but nothing between here and the end returns, so
                // it becomes true only together with the remaining assignments.
                sIsInited = true;
                sIsSupportDoubleClickLock = VersionInfo.IS_REALME_BRAND;
                sIsSupportBottomSearchBox = VersionInfo.IS_REALME_BRAND;
                sIsSupportDynamicIndicator = VersionInfo.IS_REALME_BRAND;
                sIsRsa3PremierTier = pm.hasSystemFeature(FEATURE_RSA3_PREMIER_TIER);
                // Runs only on this non-CMCC path, so on a CMCC device the stored overlay flag
                // stays false and isSupportGoogleAssistant relies on AppFeatureUtils alone.
                initGoogleOverlayFeature(context);
                sIsSupportAppGuide = !pm.hasSystemFeature(FEATURE_LAUNCHER_APP_GUIDE_DISABLED);
                sIsSupportShareApk = !pm.hasSystemFeature(SHARE_APK_DISABLE);
                sIsSupportDisbandFolder = !pm.hasSystemFeature(FEATURE_DISBAND_FOLDER_DISABLE);
                // Inverting the unsupported-live-wallpaper feature makes this true unless the
                // device opts out.
                sIsSupportLiveSupport = !pm.hasSystemFeature(FEATURE_IS_UNSUPPORT_LIVE_WALLPAPER);
                sIsSupportIconShimmer = true;
                sIsSupportShowInputInDrawer = VersionInfo.IS_REALME_BRAND;
                // True only on the brand named by VersionInfo.IS_REALME_BRAND and on an export
                // build. It depends on IS_EXP_VERSION having been assigned earlier in this method.
                sIsSupprtFolderAd = VersionInfo.IS_REALME_BRAND && isExp();
            }
        }
    }

    /**
     * Needs only a PackageManager and ignores sIsInited, so it can run before or after initFeature
     * and overwrites what it touches. A null manager leaves every flag unchanged. Setting either
     * CMCC flag here makes a later initFeature skip its final block.
     */
    public static void initFeatureForLoadXml(PackageManager pm) {
        if (pm != null) {
            // An MP result skips the test check and the nested reads, so the perfect-version,
            // Telstra and drawer flags keep their previous values on CMCC MP devices.
            IS_CMCC_MP_VERSION = pm.hasSystemFeature(CMCC_MP_VERSION_STRING);
            if (!IS_CMCC_MP_VERSION) {
                IS_CMCC_TEST_VERSION = pm.hasSystemFeature(CMCC_TEST_VERSION_STRING);
                // The nested reads run only when neither CMCC flag is found, so a CMCC test device
                // also keeps the earlier drawer and layout values.
                if (!IS_CMCC_TEST_VERSION) {
                    sIsPerfectVersion = pm.hasSystemFeature(PERFECT_VERSION_STRING);
                    sIsSupportTelstraPaiAppsIntoFolder = pm.hasSystemFeature(SUPPORT_TELSTRA_PAI_APPS_INTO_FOLDER);
                    sIsSupportDrawerModeLauncher = !pm.hasSystemFeature(DRAWER_MODE_DISABLE);
                    sIsDefaultDrawerModeLauncher = pm.hasSystemFeature(DRAWER_MODE_DEFAULT);
                }
            }
        }
    }

    /**
     * Emits one debug log entry with one tab-indented line per flag, covering the flags
     * initFeature sets before its CMCC block.
     */
    private static void printFeatures() {
        DebugLog.d(TAG, "Features:\n\tsIsLayout4x4: " + sIsLayout4x4 + "\n\tsIsLayout5x4: " + sIsLayout5x4 + "\n\tsIsLayout6x5: " + sIsLayout6x5 + "\n\tsIsApp2SdDisabled: " + sIsApp2SdDisabled + "\n\tsIsSupportSinglePartition: " + sIsSupportSinglePartition + "\n\tsIsLauncherSpecialEffect: " + sIsLauncherSpecialEffect + "\n\tsIsSupprotMultiApp: " + sIsSupprotMultiApp + "\n\tIS_EXP_VERSION: " + IS_EXP_VERSION + "\n\tsIsHeteroScreen: " + sIsHeteroScreen + "\n\tsIsSupportChangeStklable: " + sIsSupportChangeStklable + "\n\tsIsSupportChangeStklableNew: " + sIsSupportChangeStklableNew + "\n\tsIsSupportFreezeApp: " + sIsSupportFreezeApp + "\n\tsIsDisableDownloadProgress: " + sIsDisableDownloadProgress + "\n\tsIsAllowShortcut: " + sIsAllowShortcut + "\n\tsIsExpRegionAppFlag: " + sIsExpRegionAppFlag + "\n\tsIsSupportAnimationRound: " + sIsSupportAnimationRound + "\n\tsIsSupportLinermotor: " + sIsSupportLinermotor + "\n\tsIsCurvedDisplay: " + sIsCurvedDisplay + "\n\tsIsEuropeHideThemespace: " + sIsEuropeHideThemespace + "\n\tsIsSellMode: " + sIsSellMode + "\n\tsIsSupportGdAgriculturalBank: " + sIsSupportGdAgriculturalBank + "\n\tsIsSupportDrawerModeLauncher: " + sIsSupportDrawerModeLauncher + "\n\tsIsSupportSimpleModeLauncher: " + sIsSupportSimpleModeLauncher + "\n\tsIsDefaultDrawerModeLauncher: " + sIsDefaultDrawerModeLauncher + "\n\tsIsLightWeightOS: " + sIsLightWeightOS + "\n\tsDeepMccVersion: " + sDeepMccVersion);
    }
}
