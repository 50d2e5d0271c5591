/*
 * Picks the resource id of the default home-screen layout XML for the current device build.
 * getWorkspaceXmlResId is the entry point: it asks getWorkspaceXmlId for a candidate and keeps it
 * only if isResAvailable can resolve it, otherwise it returns 0. getWorkspaceXmlId branches on
 * FeatureOption.isExp(): export builds go through getExpWorkspaceXmlId, and other builds go
 * through grid-size, feature, CMCC, region and model checks. Many branches build a resource name
 * from strings and resolve it with getResIdByName, where 0 means no match, so selection falls back
 * step by step. The lookup maps are filled by static initializers when the class loads and are
 * read only by getExpWorkspaceXmlId.
 */
package com.oppo.launcher.operators;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.android.launcher3.DockBrowserUtils;
import com.android.launcher3.aer.ProvisionManager;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;
import com.oppo.launcher.UiConfig;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.util.PackageChangeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Has only static members. Layouts are keyed by operator name, region mark, project id, build
 * model and grid size, all read from VersionInfo, FeatureOption and UiConfig.
 */
public class DefaultWorkspaceConfig {

    private static final String TAG = "DefaultWorkspaceConfig";

    public static final String OPERATOR_CLARO = "CLARO";

    //kddi operator
    public static final String KDDI = "KDDI";
    //Telcel operator
    public static final String TELCEL = "TELCEL";

    /**
     * Appears in the shown code only as an OPERATOR_ID_MAP key, which is why it can stay private.
     */
    private static final String SMART_RETAILER = "SMART_RETAILER";
    public static final String WAREHOUSE = "WAREHOUSE";

    /**
     * Project ids are compared with VersionInfo.PROJECT_ID using String.equals to pick
     * project-specific layouts for the VODAFONE and MOVISTAR operator rules.
     */
    private static final String PROJECT_19355 = "19355";
    private static final String PROJECT_18305 = "18305";
    private static final String PROJECT_18397 = "18397";
    private static final String PROJECT_18385 = "18385";
    private static final String PROJECT_18510 = "18510";

    public static final String SG_TEL = "SINGTEL";
    public static final String SG_STARTHUB = "STARHUB";
    public static final String SG_M1 = "M1";

    public static final String REGION_FR="FR";

    /**
     * Used together with an operator check, so TELCEL or ATT layouts apply only inside the MX
     * region.
     */
    public static final String REGION_MX="MX";

    public static final String REGION_CO = "CO";

    public static final String REGION_ID = "ID";

    public static final String REGION_VN = "VN";

    /**
     * When the region is EUEX, the actual country is tested separately through
     * VersionInfo.isEuexCountry, as the Turkey rules do.
     */
    public static final String REGION_EUEX = "EUEX";

    private static final String REGION_SG = "SG";

    private static final String REGION_ZA = "ZA";
    // wallet package name
    public static final String WALLET_PACKAGE = "com.finshell.wallet";

    static final String MOVISTAR_LITE = "MOVISTAR_LITE";

    static final String TELSTRA = "TELSTRA";

    private static final String TELSTRA_PREPAID = "TELSTRA_PREPAID";

    private static final String TELSTRA_POSTPAID = "TELSTRA_POSTPAID";

    //New Zealand operator vodafone
    public static final String VODAFONE_NZ = "VODAFONE_NZ";
    public static final String SPARK = "SPARK";
    public static final String TWO_DEGREE = "2DEGREES";

    private static final String O2 = "O2";

    public static final String DE_TELE2 = "TELE2";
    public static final String DE_CS = "CS";
    public static final String DE_TMOBILE = "TMOBILE";

    public static final String TW_FET = "FET";
    public static final String TW_TWM = "TWM";
    public static final String TW_APT = "APT";

    public static final String OCN = "OCN";

    public static final String YMOBILE = "YMOBILE";
    public static final String SOFTBANK = "SOFTBANK";

    // Skinny
    public static final String SKINNY = "SKINNY";

    public static final String ATT = "ATT";

    public static final String VODAFONE_EEA = "VODAFONE_EEA";
    public static final String VODAFONE_NONEEA = "VODAFONE_NONEEA";
    public static final String ORANGE = "ORANGE";
    public static final String ORANGE_LITE = "ORANGE_LITE";
    public static final String COUNTRY_FR = "FR";
    public static final String COUNTRY_ES = "ES";
    public static final String COUNTRY_PL = "PL";
    public static final String COUNTRY_DE = "DE";
    public static final String COUNTRY_NL = "NL";
    public static final String SWISSCOM = "SWISSCOM";
    public static final String MOVISTAR = "MOVISTAR";
    private static final String VODAFONE = "VODAFONE";
    private static final String OPTUS = "OPTUS";
    private static final String VODAFONE_NL = "VODAFONE_NL";
    private static final String VODAFONE_IT = "VODAFONE_IT";
    private static final String OPTUS_PREPAID = "OPTUS_PREPAID";
    private static final String VODAFONE_PREPAID = "VODAFONE_PREPAID";
    private static final String OPTUS_POSTPAID = "OPTUS_POSTPAID";
    private static final String VODAFONE_POSTPAID = "VODAFONE_POSTPAID";
    private static final String VODACOM = "VODACOM";
    private static final String ZA_MTN = "MTN";
    public static final String ALTICE = "ALTICE";

    public static final String WIND3 = "WIND3";

    private static final String TIM = "TIM";
    private static final String TIM_LITE = "TIM_LITE";
    private static final String UQMOBILE = "UQMOBILE";
    private static final String RAKUTEN = "RAKUTEN";

    /**
     * These two-letter codes are compared with the region mark, both through VersionInfo.isRegion
     * and as keys for the region maps, which are looked up with the region mark upper-cased.
     */
    static final String RUSSIAN_ID = "RU";
    static final String INDIA_ID = "IN";
    static final String NEWZEALAND_ID = "NZ";
    static final String TURKEY_TR = "TR";

    static final String AUSTRALIA_ID = "AU";

    /**
     * Holds the same value as REGION_ID, so either constant matches the same region.
     */
    static final String INDONESIA_ID = "ID";
    static final String SINGAPORE_SG = "SG";
    static final String TAIWAN_TW = "TW";
    static final String PHILIPPINES_PH = "PH";
    static final String MALAYSIA_MY = "MY";
    static final String THAILAND_TH = "TH";
    static final String EE = "EE";

    static final String MY_EE_PACKAGE = "uk.co.ee.myee";
    private static final String CMCC = "CMCC";
    /**
     * CMCC layouts are chosen only when a package with this name is installed, in addition to the
     * deep-version or operator check.
     */
    private static final String CMCC_TERMINAL_PACKAGNAME = "com.cmcc.terminal";
    /**
     * A result of 0 means there is no usable layout. A candidate that does not resolve to a real
     * resource, such as 0 coming from a failed name lookup, is dropped here instead of being
     * returned.
     */
    static int getWorkspaceXmlResId(Context context) {
        int workspaceId = getWorkspaceXmlId(context);
        if (isResAvailable(context, workspaceId)) {
            return workspaceId;
        }

        return 0;
    }

    /**
     * Checks run in a fixed order and the first match returns: the export split, the 4x3 grid, the
     * agricultural-bank feature, CMCC, the region-named layout, and then grid, machine class and
     * model. Moving a check changes which layout wins.
     */
    private static int getWorkspaceXmlId(Context context) {
        if (FeatureOption.isExp()) {
            return getExpWorkspaceXmlId(context);
        }

        // A 4x3 grid returns before any feature check, so the agricultural-bank and CMCC layouts
        // never apply to a 4x3 grid.
        if (UiConfig.getRows() == 4
                && UiConfig.getCols() == 3) {
            return R.xml.default_workspace_4x3;
        }

        if (FeatureOption.isSupportGdAgriculturalBank()) {
            return R.xml.default_workspace_gd_agricultural_bank;
        }

        // Runs only after the early returns above, so the 4x3 and agricultural-bank paths return
        // without this initialisation.
        FeatureOption.initFeatureForLoadXml(context.getPackageManager());

        // CMCC layouts apply only when the CMCC terminal app is installed
        if ((FeatureOption.isMccDeepVersion() || VersionInfo.isOperator(CMCC))
                && Utilities.isPackageInstalled(context, CMCC_TERMINAL_PACKAGNAME)) {
            // This name is resolved at run time. If it is missing the result is 0, and
            // getWorkspaceXmlResId then returns 0; no other CMCC layout is tried.
            if (VersionInfo.IS_REALME_BRAND) {
                return getResIdByName(context, "default_workspace_deep_cmcc");
            }
            if (FeatureOption.isDefaultLayoutMiddleMachine()) {
                return R.xml.default_workspace_cmcc_middle_machine;
            } else if (FeatureOption.isDefaultLayoutHighMachine()) {
               return R.xml.default_workspace_cmcc_high_machine;
            }
            return R.xml.default_workspace_cmcc;
        }

        // region specific layout
        int resourceId = getResIdByName(context,
                "default_workspace_" + VersionInfo.getRegionMark().toLowerCase(Locale.US));
        if (resourceId != 0) {
            return resourceId;
        }
        // Only the 4-row case chooses by column count. Every other row count chooses by machine
        // class, where the middle-machine flag is checked first.
        int rows = UiConfig.getRows();
        String fileName = "default_workspace";
        if (rows == 4) {
            if (UiConfig.getCols() == 3) {
                fileName = "default_workspace_4x3";
            } else {
                fileName = "default_workspace_4x4";
            }
        }else{

            if (FeatureOption.isDefaultLayoutMiddleMachine()) {
                fileName = "default_workspace_middle_machine";
            } else if (FeatureOption.isDefaultLayoutHighMachine()) {
                fileName = "default_workspace_high_machine";
            } else if (FeatureOption.isLoadLayoutMyOppoInFolder()) {
                fileName = "default_workspace_inner_by_op8";
            }

            // Runs after the machine-class checks, so on a Reno5 model in sell mode it replaces
            // whatever name they chose.
            if (FeatureOption.isSellMode() && VersionInfo.isReno5Model(context)) {
                fileName = "default_workspace_sale_mode_reno5";
            }
        }
        // The suffix is added after the base name is settled. For example, "default_workspace_4x4"
        // becomes "default_workspace_4x4_perfect", and the model and base lookups below then use
        // that name.
        if (FeatureOption.isPerfectVersion()) {
            fileName += "_perfect";
        }
        // model specific layout first, then the generic one
        String modelName = VersionInfo.BUILD_MODEL.toLowerCase(Locale.US);
        resourceId = getResIdByName(context, fileName + "_" + modelName);
        // When no model-specific layout exists, IS_REALME_BRAND builds use
        // "default_workspace_normal" instead of the chosen base name, so their grid, machine-class
        // and perfect choices have no effect here.
        if (resourceId == 0 && VersionInfo.IS_REALME_BRAND) {
            resourceId = getResIdByName(context, "default_workspace_normal");
        } else if (resourceId == 0) {
            resourceId = getResIdByName(context, fileName);
        }
        // The R.xml fields are compiled into the app, so this last fallback always produces an id
        // that resolves.
        if (resourceId == 0) {
            if (rows == 4) {
                resourceId = R.xml.default_workspace_4x4;
            } else {
                resourceId = R.xml.default_workspace;
            }
        }

        // getIdentifier("default_workspace") returns this same R.xml id. So a 5-row grid whose
        // chosen name stayed "default_workspace" is also switched to the 5x4 layout here, not only
        // the hard-coded fallback.
        if (resourceId == R.xml.default_workspace && rows == 5) {
            resourceId = R.xml.default_workspace_5x4;
        }
        return resourceId;
    }

    /**
     * Passes 0 as the flags, so no extra package data is requested. NameNotFoundException is
     * caught and printed, leaving pi null, so the method returns false.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pi == null ? false : true;
    }

    /**
     * Logs the operator, region, project, model and brand on every call. getResourceName throws
     * for an id that has no resource, including 0, and any exception thrown is turned into false.
     */
    private static boolean isResAvailable(Context context, int resId) {
        DebugLog.i(TAG,"OPERATOR: " + VersionInfo.getOperatorName() + ", REGION_MARK: "
            + VersionInfo.getRegionMark() + ", PROJECT: " + VersionInfo.PROJECT_ID + ", MODEL: " + Build.MODEL
            + ", BRAND: " + Build.BRAND);
        try {
            Log.d(TAG, "Got resource: " + context.getResources().getResourceName(resId));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    static final String VIETNAM_ID = "VN";

    /**
     * Maps an upper-cased region mark to a layout. It is read with getOrDefault only in the
     * IS_REALME_BRAND branch of the operator path.
     */
    private static final Map<String, Integer> REALME_ID_MAP = new HashMap<>();
    /**
     * Keyed by the upper-cased operator name. It is declared final without an initializer and is
     * assigned exactly once in a static block below.
     */
    private static final Map<String, Integer> OPERATOR_ID_MAP;
    /**
     * Read only for 4x3 grids in getExpWorkspaceXmlId, where it replaces the generic 4x3 layout.
     */
    private static final Map<String, Integer> OPERATOR_ID_MAP_SIMPLE;
    /**
     * Static initializers run in textual order. The map created in the second block must exist
     * before the third block adds SOFTBANK and YMOBILE to it; reordering the blocks would throw a
     * NullPointerException at class load.
     */
    static
    {
        // IN, VN and ID share one layout. RU and TR each get their own.
        REALME_ID_MAP.put(INDIA_ID, R.xml.default_workspace_normal_google_new_in_folder_exp);
        REALME_ID_MAP.put(VIETNAM_ID, R.xml.default_workspace_normal_google_new_in_folder_exp);
        REALME_ID_MAP.put(INDONESIA_ID, R.xml.default_workspace_normal_google_new_in_folder_exp);
        REALME_ID_MAP.put(RUSSIAN_ID, R.xml.default_workspace_ru_exp);
        REALME_ID_MAP.put(TURKEY_TR, R.xml.default_workspace_normal_exp_tr);
    }

    /**
     * Maps a region to a layout for non-IS_REALME_BRAND builds. It is checked before
     * OPERATOR_ID_MAP, so a region match wins over any operator entry.
     */
    private static final Map<String, Integer> OPPO_ID_MAP=new HashMap<>();
    static {
        // Created here so that the puts in the next static block find a non-null map.
        OPERATOR_ID_MAP_SIMPLE = new HashMap<String, Integer>();
        OPPO_ID_MAP.put(RUSSIAN_ID, R.xml.default_workspace_ru_exp);
    }

    static {
        // Several keys share one layout, for example OPTUS and OPTUS_PREPAID. Only OPTUS_POSTPAID
        // and VODAFONE_POSTPAID are given postpaid-specific layouts.
        OPERATOR_ID_MAP = new HashMap<String, Integer>();

        OPERATOR_ID_MAP.put(OPTUS, R.xml.default_workspace_optus_exp);
        OPERATOR_ID_MAP.put(OPTUS_PREPAID, R.xml.default_workspace_optus_exp);
        OPERATOR_ID_MAP.put(OPTUS_POSTPAID, R.xml.default_workspace_optus_postpaid_exp);
        OPERATOR_ID_MAP.put(VODAFONE, R.xml.default_workspace_vdf_exp);
        OPERATOR_ID_MAP.put(VODAFONE_IT, R.xml.default_workspace_vdf_exp_eu);
        OPERATOR_ID_MAP.put(VODAFONE_NL, R.xml.default_workspace_vdf_exp_eu);
        OPERATOR_ID_MAP.put(VODAFONE_PREPAID, R.xml.default_workspace_vdf_exp);
        OPERATOR_ID_MAP.put(VODAFONE_POSTPAID, R.xml.default_workspace_vdf_exp_postpaid);
        OPERATOR_ID_MAP.put(EE, R.xml.default_workspace_ee_exp);
        OPERATOR_ID_MAP.put(TELSTRA, R.xml.default_workspace_telstra_exp);
        OPERATOR_ID_MAP.put(TELSTRA_PREPAID, R.xml.default_workspace_telstra_exp);
        OPERATOR_ID_MAP.put(TELSTRA_POSTPAID, R.xml.default_workspace_telstra_exp);
        OPERATOR_ID_MAP.put(MOVISTAR, R.xml.default_workspace_movistar_exp);
        OPERATOR_ID_MAP.put(UQMOBILE, R.xml.default_workspace_uqmobile_exp);
        OPERATOR_ID_MAP.put(TIM, R.xml.default_workspace_tim_exp);
        OPERATOR_ID_MAP.put(TIM_LITE, R.xml.default_workspace_tim_exp);
        OPERATOR_ID_MAP.put(RAKUTEN, R.xml.default_workspace_rakuten_exp);
        OPERATOR_ID_MAP.put(O2, R.xml.default_workspace_o2_exp);
        OPERATOR_ID_MAP.put(SMART_RETAILER, R.xml.default_workspace_smart_retailer_exp);
        OPERATOR_ID_MAP.put(YMOBILE, R.xml.default_workspace_ymobile_exp);
        OPERATOR_ID_MAP.put(KDDI, R.xml.default_workspace_kddi_exp);
        OPERATOR_ID_MAP.put(ALTICE, R.xml.default_workspace_altice_exp);
        OPERATOR_ID_MAP.put(SOFTBANK, R.xml.default_workspace_softbank_exp);

        // Only these two operators get a 4x3 layout of their own. Every other operator on a 4x3
        // grid gets the generic 4x3 export layout.
        OPERATOR_ID_MAP_SIMPLE.put(SOFTBANK, R.xml.default_workspace_simple_softbank_exp);
        OPERATOR_ID_MAP_SIMPLE.put(YMOBILE, R.xml.default_workspace_simple_ymobile_exp);
    }

    /**
     * Checks run in this order: provisioning profile, 4x3 grid, then either the isGoogleRsa3 chain
     * or the operator and model path. Each branch returns as soon as it matches.
     */
    private static int getExpWorkspaceXmlId(Context context) {
        // With a managed profile, only a 4x3 grid or standard mode returns a provision layout. In
        // any other case selection falls through to the normal rules below.
        if (ProvisionManager.getInstance().isProfileManage()) {
            if (UiConfig.getRows() == 4
                    && UiConfig.getCols() == 3) {
                return R.xml.default_workspace_4x3_provision;
            }
            // standard mode
            if (LauncherModeManager.getInstance().isStandardMode()) {
                return R.xml.default_workspace_normal_provision_standard;
            }

        }
        if (UiConfig.getRows() == 4
                && UiConfig.getCols() == 3) {
            // Upper-casing with Locale.US lets an operator name such as "softbank" match the
            // SOFTBANK key.
            String oppo_operator = VersionInfo.getOperatorName().toUpperCase(Locale.US);
            if (OPERATOR_ID_MAP_SIMPLE.containsKey(oppo_operator)) {
                // containsKey is checked first, so the Integer returned by get is never null when
                // it is unboxed.
                return OPERATOR_ID_MAP_SIMPLE.get(oppo_operator);
            }
            return R.xml.default_workspace_4x3_exp;
        }

        // Google RSA3 layouts
        if (Utilities.isGoogleRsa3()) {
            DebugLog.i(TAG,"getExpWorkspaceXmlId isGoogleRsa3");
            // Most layouts in this chain are resolved by name and can yield 0. The checks are
            // ordered, so for example an SG or IN region wins over the tier-1 flag, which is only
            // checked after them.
            if (VersionInfo.IS_REALME_BRAND) {
                if (VersionInfo.isOperator(TIM)) {
                    return getResIdByName(context, "default_workspace_rsa3_tim_rm_exp");
                } else if ("OPTUS_PREPAID".equals(VersionInfo.getOperatorName())
                        || "OPTUS_POSTPAID".equals(VersionInfo.getOperatorName())) {
                    return R.xml.default_workspace_optus_postpaid_exp;
                } else if (VersionInfo.isRegion(REGION_MX) && VersionInfo.isOperator(TELCEL)) {
                    return getResIdByName(context, "default_workspace_telcel_mx_exp_rm");
                } else if (VersionInfo.isOperator(OPERATOR_CLARO) && VersionInfo.isRegion("CO")) {
                    return getResIdByName(context, "default_workspace_rsa3_rm_exp_claro_co");
                } else if (VersionInfo.isRegion(SINGAPORE_SG)) {
                    DebugLog.w(TAG, "load rsa3 T1 layout" + VersionInfo.getRegionMark());
                    return getResIdByName(context, "default_workspace_rsa3_tier1_sg");
                } else if (VersionInfo.isRegion(INDIA_ID)) {
                    DebugLog.w(TAG, "load rsa3 india layout" + VersionInfo.getRegionMark());
                    return getResIdByName(context, "default_workspace_rsa3_tier1_in");
                } else if (VersionInfo.isRegion(TURKEY_TR) || (VersionInfo.isRegion(REGION_EUEX) && VersionInfo.isEuexCountry(TURKEY_TR))) {
                    DebugLog.w(TAG, "load rsa3 turkey layout" + VersionInfo.getRegionMark());
                    return getResIdByName(context, "default_workspace_rsa3_tier2_tr");
                } else if (FeatureOption.isGooglePremierTier1()) {
                    DebugLog.w(TAG, "T1 " + VersionInfo.getRegionMark());
                    return getResIdByName(context, "default_workspace_rsa3_tier1");
                } else if (VersionInfo.isRussianVersion()) {
                    DebugLog.w(TAG, "load rsa3 russia layout" + VersionInfo.getRegionMark());
                    return getResIdByName(context, "default_workspace_rsa3_tier2_in_russia");
                } else if (DockBrowserUtils.isChromeInDockBar(context)) {
                    DebugLog.w(TAG, "dock bar type is chrome" + VersionInfo.getRegionMark());
                    return getResIdByName(context, "default_workspace_rsa3_tier2_chrome_in_dock_bar");
                } else {
                    DebugLog.w(TAG, "dock bar type is not chrome" + VersionInfo.getRegionMark());
                    // Builds that reach this point without Chrome in the dock split by region: ID
                    // and VN get one layout, and every other region gets the th_malaysia one.
                    if (VersionInfo.isRegion(INDONESIA_ID) || VersionInfo.isRegion(VIETNAM_ID)) {
                        return getResIdByName(context, "default_workspace_rsa3_tier2_chrome_not_in_dock_bar");
                    } else {
                        return getResIdByName(context, "default_workspace_rsa3_tier2_in_th_malaysia");
                    }
                }
            } else {
                // Open-market builds are handled entirely inside this block, and each country case
                // returns. Sell mode on a Reno5 model is checked before any country.
                if (VersionInfo.isOpenMarketVersion(context)) {

                    if (FeatureOption.isSellMode() && VersionInfo.isReno5Model(context)) {
                        return R.xml.default_workspace_sale_mode_reno5_exp;
                    }

                    if (VersionInfo.isIndiaVersion()) {
                        return R.xml.default_workspace_rsa3_in_exp;
                    } else if (VersionInfo.isIndonesiaVersion()) {
                        return R.xml.default_workspace_rsa3_id_exp;
                    } else if (VersionInfo.isVietnamVersion()) {
                        return R.xml.default_workspace_rsa3_vn_exp;
                    } else if (VersionInfo.isTaiwanVersion()) {
                        return R.xml.default_workspace_rsa3_tw_exp;
                    } else if (VersionInfo.isPhilippinesVersion()) {
                        return R.xml.default_workspace_rsa3_ph_exp;
                    } else if (VersionInfo.isMalaysiaVersion()) {
                        return R.xml.default_workspace_rsa3_my_exp;
                    } else if (VersionInfo.isThailandVersion()) {
                        return R.xml.default_workspace_rsa3_th_exp;
                    } else if (VersionInfo.isRegion(SINGAPORE_SG)) {
                        return R.xml.default_workspace_rsa3_sg_exp;
                    } else {
                        return R.xml.default_workspace_rsa3_normal_exp;
                    }
                } else if (VersionInfo.isOperator(VODAFONE_NZ) && VersionInfo.isRegion(NEWZEALAND_ID)) {
                    return R.xml.default_workspace_rsa3_vodafone_exp;
                } else if (VersionInfo.isOperator(TWO_DEGREE) && VersionInfo.isRegion(NEWZEALAND_ID)) {
                    return R.xml.default_workspace_rsa3_2degree_exp;
                } else if (VersionInfo.isAustraliaVersion()) {
                    if (VersionInfo.isOperator(OPTUS) || VersionInfo.isOperator(OPTUS_PREPAID)
                            || VersionInfo.isOperator(OPTUS_POSTPAID)) {
                        return R.xml.default_workspace_rsa3_optus_exp;
                    } else if (VersionInfo.isOperator(VODAFONE) || VersionInfo.isOperator(VODAFONE_PREPAID)
                            || VersionInfo.isOperator(VODAFONE_POSTPAID)) {
                        return R.xml.default_workspace_rsa3_vodafone_au_exp;
                    } else if (VersionInfo.isOperator(TELSTRA_PREPAID)) {
                        return R.xml.default_workspace_rsa3_telstra_prepaid;
                    }
                } else if (VersionInfo.isOperator(TIM)) {
                    return R.xml.default_workspace_rsa3_tim_exp;
                } else if (VersionInfo.isOperator(UQMOBILE)) {
                    return R.xml.default_workspace_rsa3_uqmobile_exp;
                } else if (VersionInfo.isOperator(OCN)) {
                    return R.xml.default_workspace_rsa3_ocn_exp;
                } else if (VersionInfo.isOperator(MOVISTAR)) {
                    return R.xml.default_workspace_rsa3_movistar_exp;
                }else if (VersionInfo.isOperator(RAKUTEN)) {
                    return R.xml.default_workspace_rsa3_rakuten_exp;
                } else if (VersionInfo.isRegion(REGION_MX) && VersionInfo.isOperator(ATT)) {
                    return R.xml.default_workspace_rsa3_att_mx_exp;
                } else if (VersionInfo.isOperator(EE)) {
                    return R.xml.default_workspace_rsa3_ee_exp;
                } else if (VersionInfo.isRegion(REGION_ZA) && VersionInfo.isOperator(VODACOM)) {
                    return R.xml.default_workspace_rsa3_vodacom_za_exp;
                } else if (VersionInfo.isOperator(ALTICE)) {
                    return R.xml.default_workspace_rsa3_altice_exp;
                } else if (VersionInfo.isOperator(O2)) {
                    return R.xml.default_workspace_rsa3_o2_exp;
                } else if (VersionInfo.isOperator(WIND3)) {
                    return R.xml.default_workspace_rsa3_wind3_legacy_exp;
                } else if (VersionInfo.isOperator(ZA_MTN)) {
                    return R.xml.default_workspace_rsa3_za_mtn_exp;
                }

                // Reached when no operator rule returned, including Australian builds whose
                // operator matched none of their three cases.
                return R.xml.default_workspace_rsa3_normal_exp;
            }
        } else {
            // useOperatorLayout is true when this operator does not use the public layout. Only
            // then are operator, project and region layouts considered; otherwise selection goes
            // straight to the grid and model defaults.
            boolean useOperatorLayout = !FeatureOption.isOperatorUsePubLayout(context, VersionInfo.getOperatorName());
            DebugLog.i(TAG, "getExpWorkspaceXmlId. Use operator specified layout: " + useOperatorLayout
                + " operator = " + VersionInfo.getOperatorName() + " region = " + VersionInfo.getRegionMark()
                + " euex = " + VersionInfo.getEuexCountry());

            if (useOperatorLayout) {
                // The upper-cased region mark is the key for both REALME_ID_MAP and OPPO_ID_MAP.
                String oppo_region = VersionInfo.getRegionMark().toUpperCase(Locale.US);

                // In this branch every path returns, so IS_REALME_BRAND builds that use operator
                // layouts never reach the grid or model rules below.
                if (VersionInfo.IS_REALME_BRAND) {
                    if (VersionInfo.isOperator(TIM)) {
                        return getResIdByName(context, "default_workspace_rsa3_tim_rm_exp");
                    }
                    if (VersionInfo.isRegion(REGION_MX) && VersionInfo.isOperator(TELCEL)) {
                        return getResIdByName(context, "default_workspace_telcel_mx_exp_rm");
                    }
                    if (VersionInfo.isOperator(OPERATOR_CLARO) && VersionInfo.isRegion("CO")) {
                        return getResIdByName(context, "default_workspace_rsa3_rm_exp_claro_co");
                    }
                    if (VersionInfo.isRegion(TURKEY_TR) || (VersionInfo.isRegion(REGION_EUEX) && VersionInfo.isEuexCountry(TURKEY_TR))) {
                        return getResIdByName(context, "default_workspace_rsa3_tier2_tr");
                    } else if ("OPTUS_PREPAID".equals(VersionInfo.getOperatorName())
                            || "OPTUS_POSTPAID".equals(VersionInfo.getOperatorName())) {
                        return R.xml.default_workspace_optus_postpaid_exp;
                    } else {
                        // Regions missing from the map, for example "FR", get
                        // default_workspace_normal_exp.
                        return REALME_ID_MAP.getOrDefault(oppo_region, R.xml.default_workspace_normal_exp);
                    }
                } else {
                    // Operator and project must both match. VODAFONE on other projects continues
                    // down this chain and can still match OPERATOR_ID_MAP later.
                    if (VersionInfo.isOperator(VODAFONE) && PROJECT_18305.equals(VersionInfo.PROJECT_ID)) {
                        return R.xml.default_workspace_vdf_exp_postpaid;
                    } else if (VersionInfo.isOperator(TWO_DEGREE) && FeatureOption.isSupport2DegreesPai()) {
                        return R.xml.default_workspace_2degree_exp;
                    } else if (VersionInfo.isOperator(MOVISTAR_LITE)) {
                        // The custom-feature check comes before the project check, so it wins even
                        // on project 18397.
                        if (FeatureOption.isMovistarLiteCustom()) {
                            return R.xml.default_workspace_movistar_lite_custom_exp;
                        }
                        if (PROJECT_18397.equals(VersionInfo.PROJECT_ID)) {
                            return R.xml.default_workspace_movistar_lite_18397_exp;
                        } else {
                            return R.xml.default_workspace_movistar_lite_exp;
                        }
                    } else if (VersionInfo.isOperator(TELSTRA_POSTPAID) &&
                        FeatureOption.isAuTelstraPostPaidCustom()) {
                        return R.xml.default_workspace_telstra_exp_postpaid_custom;
                    } else if (VersionInfo.isRegion(SINGAPORE_SG)) {
                        return R.xml.default_workspace_sg_exp;
                    } else {
                        // The project ids listed for SPARK come from a string array resource, so
                        // support for a new project is configured there, not in this code.
                        String[] spark_operator = context.getResources().getStringArray(
                                R.array.default_workspace_config_spark);
                        if (VersionInfo.isOperator(SPARK) && Arrays.asList(spark_operator).contains(VersionInfo.PROJECT_ID)) {
                            return R.xml.default_workspace_spark_exp;
                        } else if (VersionInfo.isOperator(MOVISTAR)) {
                            if (PROJECT_18385.equals(VersionInfo.PROJECT_ID)) {
                                return R.xml.default_workspace_movistar_18385_exp;
                            }else if (PROJECT_19355.equals(VersionInfo.PROJECT_ID)) {
                                return R.xml.default_workspace_movistar_19355_exp;
                            }
                            // MOVISTAR on projects other than the two listed always gets this
                            // layout, so OPERATOR_ID_MAP's MOVISTAR entry is never consulted here.
                            return R.xml.default_workspace_movistar_exp;
                        }
                        // An MX build whose operator is neither TELCEL nor ATT continues to the
                        // WIND3 check and then the map lookups.
                        if (VersionInfo.isRegion(REGION_MX)){
                            // telcel layout
                            if (VersionInfo.isOperator(TELCEL)){
                                return R.xml.default_workspace_telcel_mx_exp;
                            } else if (VersionInfo.isOperator(ATT)) {
                                return R.xml.default_workspace_att_mx_exp;
                            }
                        }
                        if (VersionInfo.isOperator(WIND3)) {
                            // Wind3 legacy layout
                            return R.xml.default_workspace_wind3_legacy_exp;
                        } else if (OPPO_ID_MAP.containsKey(oppo_region)) {
                            return OPPO_ID_MAP.get(oppo_region);
                        } else {
                            // Operators with no map entry fall out of this block to the grid and
                            // model rules below.
                            String oppo_operator = VersionInfo.getOperatorName().toUpperCase(Locale.US);
                            if (OPERATOR_ID_MAP.containsKey(oppo_operator)) {
                                return OPERATOR_ID_MAP.get(oppo_operator);
                            }
                        }
                    }
                }
            }

            // Reached when the public layout applies or when no operator rule returned. 4-row
            // grids take fixed layouts and skip the model-specific lookup.
            if (UiConfig.getRows() == 4) {
                if (UiConfig.getCols() == 3) {
                    return R.xml.default_workspace_4x3_exp;
                } else {
                    return R.xml.default_workspace_4x4_exp;
                }
            }

            // model specific layout, otherwise a default one
            final String niceModelName = VersionInfo.BUILD_MODEL.toLowerCase(Locale.US);
            final String specialName = "default_workspace_" + niceModelName + "_exp";
            int resourceId = getResIdByName(context, specialName);
            if (resourceId == 0) {
                // If the package named by PackageChangeUtil.getMarketPackage() is enabled, VN, IN
                // and ID builds get one market layout and all other builds get another.
                if (Utilities.isPackageEnabled(context, PackageChangeUtil.getMarketPackage())) {

                    if (VersionInfo.isVietnamVersion()||VersionInfo.isIndiaVersion()||VersionInfo.isIndonesiaVersion()) {
                        resourceId = R.xml.default_workspace_oppo_market_exp;
                    } else {
                        resourceId = R.xml.default_workspace_oppo_market_google_new_out_folder_exp;
                    }
                } else {
                    resourceId = R.xml.default_workspace_normal_exp;
                }

                // The sell-mode override sits inside the no-model-match case, so a model-specific
                // layout wins over it.
                if (FeatureOption.isSellMode() && VersionInfo.isReno5Model(context)) {
                    resourceId = R.xml.default_workspace_sale_mode_reno5_exp;
                }
            }
            return resourceId;
        }
    }

    /**
     * getIdentifier returns 0 when no xml resource has this name, and any exception also leaves 0.
     * Callers treat 0 as not found, and every lookup is logged along with the id it produced.
     */
    private static int getResIdByName(Context context, String name) {
        int resId = 0;
        try {
            resId = context.getResources().getIdentifier(name, "xml", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.i(TAG, "getResIdByName: " + name + ", ResId: " + resId);
        return resId;
    }

}
