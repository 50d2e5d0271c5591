/*
 * Default operator hooks for the launcher. One hook decides whether an auto-install app is added
 * to the first layout. Another sorts items that have no position by a fixed package list, and a
 * third places a named app on the first screen for the EE or WIND3 operators.
 * isSimOperatorSwitchOn both reads a system property and rewrites a stored preference, so the
 * sorting happens only on the first call after the property turns on.
 */
package com.oppo.launcher.operators;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.launcher3.model.FindSpaceHelper;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeneralCustomizer extends Customizer {
    private static final String TAG = "GeneralCustomizer";

    public static final Customizer INSTANCE = new GeneralCustomizer();
    private static final String PREF_SIM_OPERATOR_SWITCH = "sim_operator_switch";

    @Override
    public boolean onInitAddAutoInstallApp(Context context, ComponentName provider) {
        // Starts false, so if the package manager query throws, the app is still treated as
        // enabled and added.
        boolean disabled = false;
        try {
            // Only an explicit COMPONENT_ENABLED_STATE_DISABLED for the system user counts as
            // disabled; the default or enabled states let the app through.
            disabled = IPackageManager.Stub.asInterface(
                    ServiceManager.getService("package")).getApplicationEnabledSetting(
                    provider.getPackageName(), UserHandle.SYSTEM.getIdentifier())
                    == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (disabled) {
            DebugLog.d(TAG, "onInitAddAutoInstallApp package disabled " + provider.getPackageName());
            return false;
        }
        if (VersionInfo.isOperator("TELSTRA")
                && FeatureOption.isSupportTelstraPaiAppsIntoFolder()) {
            // Return false to disable onInitAddAutoInstall, as these apps are
            // put into a folder, not the workspace.
            DebugLog.d(TAG, "onInitAddAutoInstallApp: false.");
            return false;
        }
        return true;
    }

    @Override
    public void onPreBindNoPositionItems(Context context, List<ItemInfo> packageItems) {
        // This call also updates the stored preference, so a later call returns false until the
        // property goes off and then on again.
        boolean isSimOperatorSwitchOn = isSimOperatorSwitchOn(context);
        DebugLog.d(TAG, "onPreBindNoPositionItems: isSimOperatorSwitchOn: "
                + isSimOperatorSwitchOn);
        if (isSimOperatorSwitchOn) {
            String[] packageOrder = context.getResources()
                    .getStringArray(R.array.ordered_pkgs_fet);
            // An empty resource array leaves the list in its incoming order.
            if (packageOrder.length > 0) {
                // Collections.sort is stable, so packages missing from the list keep their
                // relative order after all listed packages.
                Collections.sort(packageItems, new OrderPackageComparator(packageOrder));
            }
        }
    }

    @Override
    public void onAddApp(Launcher launcher, List<AppInfo> apps) {
        if (VersionInfo.isOperator("EE")) {
            DebugLog.d(TAG, "onAddApp: Operator: EE.");
            FindSpaceHelper.placeTargetAppOnFirstScreenIfNeeded(launcher, apps,
                    "uk.co.ee.myee");
        } else if (VersionInfo.isOperator("WIND3")) {
            FindSpaceHelper.placeTargetAppOnFirstScreenIfNeeded(launcher, apps,
                    "it.wind.myWind");
        }
    }

    /**
     * Sorts items by package name, in the order of the given array, with unlisted or package-less
     * items placed last.
     */
    private class OrderPackageComparator implements Comparator<ItemInfo> {

        String[] mOrderPackage;

        public OrderPackageComparator(String[] orderedPkgs) {
            mOrderPackage = orderedPkgs;
        }

        @Override
        public int compare(ItemInfo p1, ItemInfo p2) {
            String packageName1 = null;
            ComponentName cmp1 = p1.getTargetComponent();
            if (cmp1 != null) {
                packageName1 = cmp1.getPackageName();
            }

            String packageName2 = null;
            ComponentName cmp2 = p2.getTargetComponent();
            if (cmp2 != null) {
                packageName2 = cmp2.getPackageName();
            }

            int index1 = getOrderIndex(packageName1);
            int index2 = getOrderIndex(packageName2);
            // The larger index sorts first. With order {a, b, c}: a→2, c→0, unlisted→-1.
            // compare(a, c) = 0 - 2 = -2, so a comes before c, and compare(unlisted, c) = 0 - (-1)
            // = 1, so the unlisted item goes after c.
            return index2 - index1;
        }

        /**
         * Returns the position reversed, len - i - 1, so the first array entry gets the highest
         * value. A null or empty name, or one not in the array, gets -1. If a package appears
         * twice, its first match wins.
         */
        private int getOrderIndex(String packageName) {
            int len = mOrderPackage.length;
            if (TextUtils.isEmpty(packageName)) {
                return -1;
            }

            for (int i = 0; i < len; ++i) {
                if (packageName.equals(mOrderPackage[i])) {
                    return len - i - 1;
                }
            }
            return -1;
        }

    }

    // Returns true only when the system switch is on and the stored state was off;
    // the stored state is kept in sync with the system property.
    private static boolean isSimOperatorSwitchOn(Context context) {
        // Applies only to exp builds for FET, APT or TWM; for any other build it returns false
        // without touching the preference.
        if (FeatureOption.isExp() && (VersionInfo.isOperator("FET")
                || VersionInfo.isOperator("APT")
                || VersionInfo.isOperator("TWM"))) {
            boolean isSimOperatorSwitchOn = SystemProperties.getBoolean(
                    "ro.oppo.sim_operator_switch", false);
            boolean isSimOperatorSwitchOnFromPrefs = LauncherSharedPrefs.getBoolean(context,
                    PREF_SIM_OPERATOR_SWITCH, false);
            // The preference follows the property, so after the property goes false the next true
            // reading counts as a new switch-on.
            if (isSimOperatorSwitchOnFromPrefs != isSimOperatorSwitchOn) {
                LauncherSharedPrefs.putBoolean(context, PREF_SIM_OPERATOR_SWITCH, isSimOperatorSwitchOn);
            }
            // True only on the transition from a stored false to a current true. When both are
            // true, the switch-on was already handled.
            if (!isSimOperatorSwitchOnFromPrefs && isSimOperatorSwitchOn) {
                return true;
            }
        }
        return false;
    }

}
