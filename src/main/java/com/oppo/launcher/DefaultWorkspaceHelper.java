/*
 * Chooses and caches the single Customizer used for default workspace setup, and provides operator
 * and mode checks plus a rule that moves listed app packages into an existing folder.
 * getCustomizer picks an implementation once from feature and operator checks and returns the
 * cached one afterwards; setCotaCustomizer can replace that cache later.
 * placeGooglePaiAppInGoogleFolderIfNeeded reads the BgDataModel and posts the folder insertion to
 * the main executor, so a true result means the add is queued, not yet done.
 */
package com.oppo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.Executors;
import com.oppo.launcher.operators.AlticeOperatorCustomizer;
import com.oppo.launcher.operators.BaseOrangeCotaCustomize;
import com.oppo.launcher.operators.CotaCustomizeFactory;
import com.oppo.launcher.operators.Customizer;
import com.oppo.launcher.operators.GeneralCotaCustomizer;
import com.oppo.launcher.operators.GeneralCustomizer;
import com.oppo.launcher.operators.OrangeFrenchOperatorCustomizer;
import com.oppo.launcher.operators.OrangeSpainOperatorCustomizer;
import com.oppo.launcher.operators.SwisscomOperatorCustomizer;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.operators.VodafoneEeaOperatorCustomizer;
import com.oppo.launcher.operators.Wind3OperatorCustomizer;

import java.util.Arrays;
import java.util.List;

public class DefaultWorkspaceHelper {
    private static final String TAG = "DefaultWorkspaceHelper";

    private static final String GOOGLE_FOLDER_TITLE = "Google";
    /**
     * Compared exactly against the target component's package name; only apps whose package
     * appears here are redirected to the folder.
     */
    private static final List<String> GOOGLE_PAI_APPS = Arrays.asList("com.google.android.apps.docs",
            "com.google.android.apps.youtube.music", "com.google.android.videos", "com.google.android.apps.tachyon",
            "com.google.android.apps.podcasts", "com.google.android.apps.magazines",
            "com.google.android.apps.subscriptions.red", "com.google.android.apps.walletnfcrel",
            "com.google.android.apps.nbu.paisa.user");

    /**
     * Shared cache for getCustomizer and setCotaCustomizer; once set, getCustomizer returns it
     * without re-running any of its checks.
     */
    private static Customizer sInstance = null;

    /**
     * First match wins. When FeatureOption.isExp() is true, a cota customizer from the factory is
     * tried first if isCommonCota() holds, then each operator check in turn. Anything else,
     * including every case where isExp() is false, gets GeneralCustomizer. Reordering the checks
     * changes which customizer a device matching two of them receives.
     */
    public static Customizer getCustomizer(Context context) {
        if (sInstance != null) return sInstance;
        if (FeatureOption.isExp()) {
            if (FeatureOption.isCommonCota()) {
                Customizer cotaCustomize = CotaCustomizeFactory.getCustomize(context);
                // A null factory result is not cached, so the operator checks below still run.
                if (cotaCustomize != null) {
                    sInstance = cotaCustomize;
                    return cotaCustomize;
                }
            }

            if (VersionInfo.isFranceOrange()) {
                sInstance = OrangeFrenchOperatorCustomizer.INSTANCE;
                return sInstance;
            }
            if (VersionInfo.isSpainOrange()){
                sInstance = OrangeSpainOperatorCustomizer.INSTANCE;
                return sInstance;
            }
            if (VersionInfo.isOperator("SWISSCOM")) {
                sInstance = SwisscomOperatorCustomizer.INSTANCE;
                return sInstance;
            }
            // Both operator variants share one customizer.
            if (VersionInfo.isOperator("VODAFONE_EEA")||VersionInfo.isOperator("VODAFONE_NONEEA")) {
                sInstance = VodafoneEeaOperatorCustomizer.INSTANCE;
                return sInstance;
            }
            if (VersionInfo.isOperator("ALTICE")) {
                sInstance = AlticeOperatorCustomizer.INSTANCE;
                return sInstance;
            }
            if (VersionInfo.isOperator("WIND3")) {
                sInstance = Wind3OperatorCustomizer.INSTANCE;
                return sInstance;
            }
        }
        sInstance = GeneralCustomizer.INSTANCE;
        return sInstance;
    }

    /**
     * Passes a null context, so if this is the first call and the cota path is taken, the factory
     * receives null.
     */
    public static Customizer getCustomizer() {
        return getCustomizer(null);
    }

    /**
     * Overrides whatever getCustomizer cached. A BaseOrangeCotaCustomize result is cached and
     * initialized with the context. Any other result, including null, is discarded, and
     * GeneralCotaCustomizer is cached instead, followed by a database reset and reload.
     */
    public static void setCotaCustomizer(Context context) {
        Customizer cotaCustomize = CotaCustomizeFactory.getCustomize(context);
        if (cotaCustomize instanceof BaseOrangeCotaCustomize) {
            sInstance = cotaCustomize;
            ((BaseOrangeCotaCustomize) cotaCustomize).init(context);
            DebugLog.d(TAG, "setCotaCustomizer setCustomizer " + cotaCustomize);
        } else {
            DebugLog.d(TAG, "setCotaCustomizer GeneralCotaCustomizer");
            sInstance = GeneralCotaCustomizer.INSTANCE;
            GeneralCotaCustomizer.INSTANCE.resetDatabaseAndReload(context);
        }
    }

    /**
     * True only when the operator check matches and LauncherModeManager reports simple mode; both
     * are evaluated on every call.
     */
    public static boolean isSoftBankAndInSimpleMode() {
        boolean softBank = VersionInfo.isOperator("SOFTBANK");
        boolean simpleMode = LauncherModeManager.getInstance().isInSimpleMode();

        return softBank && simpleMode;
    }
    public static boolean isYMobileAndInSimpleMode() {
        boolean yMobile = VersionInfo.isOperator("YMOBILE");
        boolean simpleMode = LauncherModeManager.getInstance().isInSimpleMode();
        return yMobile && simpleMode;
    }

    /**
     * Returns true only when the item's package is listed, a folder titled GOOGLE_FOLDER_TITLE
     * exists in the model, and the add has been posted. Precondition: apps must be an AppInfo,
     * since the listed-package path casts it, and any other ItemInfo subtype would throw
     * ClassCastException.
     */
    public static boolean placeGooglePaiAppInGoogleFolderIfNeeded(BgDataModel model, ItemInfo apps) {
        if (!Utilities.isGoogleRsa3()) {
            DebugLog.d(TAG, "placePaiAppInGoogleFolder is not google rsa3 return");
            return false;
        }
        ComponentName componentName = apps.getTargetComponent();
        if (componentName == null) {
            DebugLog.d(TAG, "placePaiAppInGoogleFolder componentName is null");
            return false;
        }
        String pacakgeName = componentName.getPackageName();
        if (TextUtils.isEmpty(pacakgeName)) {
            DebugLog.d(TAG, "placePaiAppInGoogleFolder pacakgeName is null");
            return false;
        }
        if (GOOGLE_PAI_APPS.contains(pacakgeName)) {
            // Looked up by title text, so a folder with a different title is not found and the
            // method returns false.
            FolderInfo googleFolder = model.findFolderByTitle(GOOGLE_FOLDER_TITLE);
            if (googleFolder == null) {
                DebugLog.d(TAG, "placePaiAppInGoogleFolder there is no google folder return");
                return false;
            }
            if (apps.getTargetComponent() != null) {
                // The workspace item is built on the calling thread, and only the folder add runs
                // on the main executor, so the folder itself is modified on the main thread.
                WorkspaceItemInfo info = ((AppInfo) apps).makeWorkspaceItem();
                Executors.MAIN_EXECUTOR.execute(() -> {
                    DebugLog.d(TAG, "placePaiAppInGoogleFolder pacakgeName: " + pacakgeName);
                    googleFolder.add(info, false);
                });
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
