/*
 * Supplies icons, labels and protection state for launcher activities to the icon cache. loadIcon
 * builds the icon through a lazily created icon-engine controller at the current device profile's
 * icon size, falling back to the low-resolution placeholder when nothing is produced. Labels come
 * from getActivityLabel, which substitutes a multi-app alias or an STK name when the feature
 * checks it tests pass. Protection is answered per package by DeepProtectedAppsManager.
 */
package com.android.launcher3.icons;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.Process;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.IAppsIconsEngineCtrl;
import com.oppo.launcher.MultiAppManager;
import com.oppo.launcher.filter.DeepProtectedAppsManager;
import com.oppo.launcher.theme.ThemeUtil;
import com.oppo.launcher.util.StkUtils;

public class ColorLauncherActivityCachingLogic extends LauncherActivityCachingLogic {

    private static final String TAG = "ColorLauncherActivityCachingLogic";
    private static final boolean IS_ADAPTIVE_ICON_SUPPORTED = false;
    private IAppsIconsEngineCtrl mIAppsIconsEngineCtrl;

    @Override
    public BitmapInfo loadIcon(Context context, LauncherActivityInfo info) {
        // The controller is created once per instance from the application context and reused on
        // later calls.
        if (mIAppsIconsEngineCtrl == null) {
            mIAppsIconsEngineCtrl = ThemeUtil.createAppsIconsCtrl(context.getApplicationContext());
        }
        DeviceProfile idp = LauncherAppState.getIDP(context).getDeviceProfile(context);
        LauncherIcons li = LauncherIcons.obtain(context);
        BitmapInfo bitmapInfo = li.createAppIconBitmap(context, info,
                mIAppsIconsEngineCtrl, LauncherAppState.getInstance(context).getIconCache(),
                idp.iconSizePx);
        // A null result becomes BitmapInfo.LOW_RES_INFO, so this method does not return null.
        if (bitmapInfo == null) {
            bitmapInfo = BitmapInfo.LOW_RES_INFO;
            DebugLog.d(TAG, "No icon found for: " + info.getApplicationInfo().packageName);
        }
        // Releases the LauncherIcons instance obtained above once the bitmap is built.
        li.recycle();
        return bitmapInfo;
    }

    @Override
    public CharSequence getLabel(LauncherActivityInfo info) {
        return getActivityLabel(info);
    }

    public static CharSequence getActivityLabel(LauncherActivityInfo info) {
        CharSequence title;
        // The alias path applies only when multi-app support is on, this process runs as the
        // system user and the activity's user is the multi-app user; that alias is returned
        // without trimming.
        if (FeatureOption.isSupportMultiApp() && Process.myUserHandle().isSystem() && info.getUser().equals(MultiAppManager.MULTI_USER_HANDLE)) {
            title = MultiAppManager.getInstance().getMultiAppAlias(info.getComponentName().getPackageName());
            if(DebugLog.DEBUG){
                DebugLog.d(TAG, "getTitle: "+title);
            }
            return title;
        } else {
            title = info.getLabel();
            if(DebugLog.DEBUG){
                DebugLog.d(TAG, "getLabel: "+title);
            }
            // For STK packages with the label-change feature on, StkUtils supplies the name, given
            // an empty string when the label is null. If no LauncherAppState exists yet, the
            // trimmed plain label is returned instead.
            if (FeatureOption.isSupportChangeStklable() && StkUtils.isStkApp(info.getComponentName().getPackageName())) {
                LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
                DebugLog.d(TAG, "appState: "+appState);
                if (null != appState) {
                    Context appContext = appState.getContext().getApplicationContext();
                    return StkUtils.getStkName(appContext,info,(title!=null)?title.toString():"");
                }
            }
        }
        return Utilities.trim(title);
    }

    /**
     * Protection is decided by package name alone, so every activity of one package gets the same
     * answer.
     */
    @Override
    public boolean isPackageProtected(Context context, LauncherActivityInfo info) {
        return DeepProtectedAppsManager.getInstance(context).isPackageProtected(
                info.getApplicationInfo().packageName);
    }
}
