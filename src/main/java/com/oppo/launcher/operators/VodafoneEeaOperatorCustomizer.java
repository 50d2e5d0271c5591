/*
 * Customises the launcher for Vodafone builds in several countries, taking the country from the
 * numeric operator code of the first SIM slot that reports one. That SIM type selects the main
 * Vodafone app placed on the first home screen. On realme devices it also selects extra apps
 * placed on the second screen. The workspace layout depends only on simple mode and RSA3, not on
 * the SIM. Auto-install apps whose package is disabled for the system user are refused. Every
 * lookup reads the SIM again through getSIMCardType, and no SIM state is stored between calls.
 */
package com.oppo.launcher.operators;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.launcher3.model.FindSpaceHelper;
import com.android.launcher3.model.data.AppInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VodafoneEeaOperatorCustomizer extends Customizer {
    private static final String TAG = "VodafoneEeaOperatorCustomizer";

    public static final Customizer INSTANCE = new VodafoneEeaOperatorCustomizer();

    /**
     * SIM type codes returned by getSIMCardType: INVALID means no readable or known SIM, and the
     * other codes only need to be distinct.
     */
    private static final int INVALID = 0x00;
    private static final int UK = 0x01;
    private static final int DE = 0x02;
    private static final int IT = 0x03;
    private static final int ES = 0x04;
    private static final int PT = 0x05;
    private static final int RO = 0x06;
    private static final int IE = 0x07;
    private static final int CZ = 0x08;
    private static final int GR = 0x09;
    private static final int HU = 0x0a;
    private static final int NL = 0x0b;
    private static final int NZ = 0x0c;
    private static final int ZA = 0x0d;

    /**
     * Operator prefixes matched with startsWith; DE and CZ each accept two codes.
     */
    private static final String MCCMNC_UK = "23415";
    private static final String MCCMNC_DE_1 = "26202";
    private static final String MCCMNC_DE_2 = "26209";
    private static final String MCCMNC_IT = "22210";
    private static final String MCCMNC_ES = "21401";
    private static final String MCCMNC_PT = "26801";
    private static final String MCCMNC_RO = "22601";
    private static final String MCCMNC_IE = "27201";
    private static final String MCCMNC_CZ_1 = "23003";
    private static final String MCCMNC_CZ_2 = "23009";
    private static final String MCCMNC_GR = "20205";
    private static final String MCCMNC_HU = "21670";
    private static final String MCCMNC_NL = "20404";
    private static final String MCCMNC_NZ = "53001";
    private static final String MCCMNC_ZA = "65501";

    /**
     * Main app package for each SIM type, returned by getMyVodafoneApp.
     */
    private static final String PACKAGE_VODAFONE_UK = "com.myvodafoneapp";
    private static final String PACKAGE_VODAFONE_DE = "com.appseleration.android.selfcare";
    private static final String PACKAGE_VODAFONE_IT = "it.vodafone.my190";
    private static final String PACKAGE_VODAFONE_ES = "es.vodafone.mobile.mivodafone";
    private static final String PACKAGE_VODAFONE_PT = "com.vodafone.mCare";
    private static final String PACKAGE_VODAFONE_RO = "ro.vodafone.mcare.android";
    private static final String PACKAGE_VODAFONE_IE = "com.VodafoneIreland.MyVodafone";
    private static final String PACKAGE_VODAFONE_CZ = "com.zentity.vodafone";
    private static final String PACKAGE_VODAFONE_GR = "com.myvodafone.android";
    private static final String PACKAGE_VODAFONE_HU = "hu.vodafone.apps.myvodafone";
    private static final String PACKAGE_VODAFONE_NL = "com.vodafone.android";
    private static final String PACKAGE_VODAFONE_NZ = "nz.co.vodafone.android.myaccount";
    private static final String PACKAGE_VODAFONE_ZA = "za.co.vodacom.android.app";
    /**
     * Outside simple mode the SIM type is computed and passed on, but getWorkspaceXmlId only logs
     * it.
     */
    @Override
    public int getWorkspaceXmlResId(Context context) {
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            return super.getWorkspaceXmlResId(context);
        }
        int type = getSIMCardType(context);
        return getWorkspaceXmlId(type);
    }

    /**
     * Asks the package manager service for the package's enabled setting under the system user.
     * Only an explicit COMPONENT_ENABLED_STATE_DISABLED refuses the app; any other state, or any
     * failure of the lookup, falls back to the parent's answer.
     */
    @Override
    public boolean onInitAddAutoInstallApp(Context context, ComponentName cn) {
        boolean disabled = false;
        try {
            IPackageManager pm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
            int enableState =  pm.getApplicationEnabledSetting(cn.getPackageName(), UserHandle.SYSTEM.getIdentifier());
            if(PackageManager.COMPONENT_ENABLED_STATE_DISABLED == enableState){
                disabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (disabled) {
            DebugLog.d(TAG, "onInitAddAutoInstallApp package disabled " + cn.getPackageName());
            return false;
        }

        return super.onInitAddAutoInstallApp(context, cn);
    }

    /**
     * Returns INVALID when telephony is unavailable or the SIM is absent.
     */
    private static int getSIMCardType(Context context) {
        int type = INVALID;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            DebugLog.d(TAG, "getSIMCardType telephonyManager is null");
            return type;
        }

        int state = tm.getSimState();
        if (state == TelephonyManager.SIM_STATE_ABSENT) {
            DebugLog.d(TAG, "isInsertCorrectSimCard sim state is absent");
            return type;
        }

        int simCount = tm.getSimCount();
        // Slots without a numeric operator are skipped, and the first slot that has one decides.
        // For example, slot 0 empty and slot 1 "26209" gives DE, while slot 0 "23410" and slot 1
        // "23415" gives INVALID, because slot 0 matches nothing and ends the loop.
        for (int i = 0; i < simCount; ++i) {
            String simOperator = tm.getSimOperatorNumericForPhone(i);
            String operatorName = tm.getSimOperatorNameForPhone(i);
            if (TextUtils.isEmpty(simOperator)) {
                continue;
            }

            // This is a prefix match, so a longer numeric code that begins with a listed code also
            // counts.
            if (simOperator.startsWith(MCCMNC_UK)) {
                type = UK;
                break;
            } else if (simOperator.startsWith(MCCMNC_DE_1) || simOperator.startsWith(MCCMNC_DE_2)) {
                type = DE;
                break;
            } else if (simOperator.startsWith(MCCMNC_ES)) {
                type = ES;
                break;
            } else if (simOperator.startsWith(MCCMNC_IT)) {
                type = IT;
                break;
            } else if (simOperator.startsWith(MCCMNC_PT)) {
                type = PT;
                break;
            } else if (simOperator.startsWith(MCCMNC_RO)) {
                type = RO;
                break;
            } else if (simOperator.startsWith(MCCMNC_IE)) {
                type = IE;
                break;
            } else if (simOperator.startsWith(MCCMNC_CZ_1) || simOperator.startsWith(MCCMNC_CZ_2)) {
                type = CZ;
                break;
            } else if (simOperator.startsWith(MCCMNC_GR)) {
                type = GR;
                break;
            } else if (simOperator.startsWith(MCCMNC_HU)) {
                type = HU;
                break;
            } else if (simOperator.startsWith(MCCMNC_NL)) {
                type = NL;
                break;
            } else if (simOperator.startsWith(MCCMNC_NZ)) {
                type = NZ;
                break;
            } else if (simOperator.startsWith(MCCMNC_ZA)) {
                type = ZA;
                break;
            } else {
                // Only the first sim with an operator is checked.
                break;
            }
        }

        if (type == INVALID) {
            DebugLog.d(TAG, "getSIMCardType no simOperator");
        }

        return type;
    }

    /**
     * Starts from the standard Vodafone layout and switches to the RSA3 layout when
     * Utilities.isGoogleRsa3() holds; the type only appears in the log line.
     */
    private int getWorkspaceXmlId(int type) {
        int xml = R.xml.default_workspace_vdf_eea;
        DebugLog.d(TAG, "getWorkspaceXmlId type = " + type);
        if (Utilities.isGoogleRsa3()) {
            DebugLog.d(TAG, "getWorkspaceXml RSA3.0");
            xml = R.xml.default_workspace_rsa3_vodafone_eea_exp;
            return xml;
        }

        return xml;
    }

    /**
     * The parent's placement runs first. getMyVodafoneApp never returns null: for INVALID it
     * returns an empty string, which goes to the first-screen helper as it is.
     */
    @Override
    public void onAddApp(Launcher launcher, List<AppInfo> targetApps) {
        super.onAddApp(launcher, targetApps);
        Context context = launcher.getApplicationContext();
        String vodafoneApp = getMyVodafoneApp(context);
        DebugLog.d(TAG, "myVodafoneApp " + vodafoneApp);
        if (vodafoneApp != null) {
            FindSpaceHelper.placeTargetAppOnFirstScreenIfNeeded(launcher, targetApps, vodafoneApp);
        }

        // Second-screen placement happens only on realme. The SIM type is read again here, and a
        // null set, for types without extra apps, skips placement.
        if (VersionInfo.IS_REALME_BRAND) {
            Set<String> otherVodafoneApp = getOtherVodafoneApp(launcher.getApplicationContext());
            if (otherVodafoneApp != null) {
                FindSpaceHelper.placeTargetAppOnSecondScreenIfNeeded(launcher, targetApps, otherVodafoneApp);
            }
        }
    }


    /**
     * Extra second-screen packages per SIM type; PACKAGE_VODAFONE_AU is shared by six types.
     */
    private static final String PACKAGE_VODAFONE_IT_RBT = "com.vodafone.android.app.rbt";
    private static final String PACKAGE_VODAFONE_AU = "au.com.vodafone.dreamlabapp";
    private static final String PACKAGE_VODAFONE_PT_RBT = "pt.vodafone.android.app.rbt";
    private static final String PACKAGE_VODAFONE_SMARTROUTER = "pt.vodafone.smartrouter";
    private static final String PACKAGE_VODAFONE_TV_NETVOZ = "pt.vodafone.tvnetvoz";
    private static final String PACKAGE_VODAFONE_ES_TV = "es.vodafone.tvonline";
    private static final String PACKAGE_VODAFONE_PLOMBA = "com.medicalit.zachranka";

    /**
     * Builds a new set on each call. UK, IE, HU, NL, NZ, ZA and INVALID all reach the null return,
     * so callers must treat null as having no extra apps.
     */
    public static Set<String> getOtherVodafoneApp(Context context) {
        int type = getSIMCardType(context);
        Set<String> packageNames = new HashSet<>();
        switch (type) {
            case IT:
                packageNames.add(PACKAGE_VODAFONE_AU);
                break;
            case PT:
                packageNames.add(PACKAGE_VODAFONE_PT_RBT);
                packageNames.add(PACKAGE_VODAFONE_SMARTROUTER);
                packageNames.add(PACKAGE_VODAFONE_TV_NETVOZ);
                packageNames.add(PACKAGE_VODAFONE_AU);
                break;
            case ES:
                packageNames.add(PACKAGE_VODAFONE_ES_TV);
                packageNames.add(PACKAGE_VODAFONE_AU);
                break;
            case GR:
                packageNames.add(PACKAGE_VODAFONE_AU);
                break;
            case RO:
                packageNames.add(PACKAGE_VODAFONE_AU);
                break;
            case DE:
                packageNames.add(PACKAGE_VODAFONE_IT_RBT);
                packageNames.add(PACKAGE_VODAFONE_AU);
                break;
            case CZ:
                packageNames.add(PACKAGE_VODAFONE_PLOMBA);
                break;
            case UK:
            default:
                return null;
        }
        return packageNames;
    }

    /**
     * One package for each recognised type; INVALID and any unknown code give an empty string.
     */
    public static String getMyVodafoneApp(Context context) {
        int type = getSIMCardType(context);
        switch (type) {
            case UK:
                return PACKAGE_VODAFONE_UK;
            case DE:
                return PACKAGE_VODAFONE_DE;
            case IT:
                return PACKAGE_VODAFONE_IT;
            case ES:
                return PACKAGE_VODAFONE_ES;
            case PT:
                return PACKAGE_VODAFONE_PT;
            case RO:
                return PACKAGE_VODAFONE_RO;
            case IE:
                return PACKAGE_VODAFONE_IE;
            case CZ:
                return PACKAGE_VODAFONE_CZ;
            case GR:
                return PACKAGE_VODAFONE_GR;
            case HU:
                return PACKAGE_VODAFONE_HU;
            case NL:
                return PACKAGE_VODAFONE_NL;
            case NZ:
                return PACKAGE_VODAFONE_NZ;
            case ZA:
                return PACKAGE_VODAFONE_ZA;
            case INVALID:
            default:
                return "";
        }

    }

    /**
     * Removes from the caller's list, in place, every app whose package is in the hide list, but
     * only when the project is listed. Removing through the iterator avoids the
     * ConcurrentModificationException that removing from the list inside the loop would throw.
     */
    private void hideAppsForSpecifiedProjects(Context context, List<AppInfo> thirdPartyApps) {
        if (isHideProject(context)) {
            List<String> hideNames = Arrays.asList(context.getResources().getStringArray(
                    R.array.vodafone_eea_hide_app_packagename));
            for (Iterator<AppInfo> iterator = thirdPartyApps.iterator();
                    iterator.hasNext();) {
                AppInfo info = iterator.next();
                final ComponentName component = info.componentName;
                final String packageName = component.getPackageName();
                if (hideNames.contains(packageName)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Exact match of VersionInfo.PROJECT_ID, which is empty when its property is unset.
     */
    private boolean isHideProject(Context context) {
        return Arrays.asList(context.getResources().getStringArray(
                R.array.vodafone_eea_hide_app_project)).contains(VersionInfo.PROJECT_ID);
    }
}
