/*
 * Reads the device brand, model and build properties into constants, and offers static checks of
 * the vendor operator, region and export-country properties. A missing property reads as an empty
 * string, so no comparison sees null. Most checks compare ignoring case, while lookups in resource
 * arrays and in the T-Mobile table match exactly, case included.
 */
package com.oppo.launcher.operators;

import android.content.Context;
import android.os.Build;
import android.os.OplusPropertyList;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.oppo.launcher.R;
import com.oppo.launcher.util.AppFeatureUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class VersionInfo {

    public static final String BRAND = android.os.Build.BRAND;

    /**
     * Lowercasing first makes this match ignore case, unlike IS_OPPO_BRAND, which needs an exact
     * "OPPO" prefix.
     */
    public static final boolean IS_REALME_BRAND = "realme".equals(android.os.Build.BRAND.toLowerCase());

    public static final boolean IS_OPPO_BRAND = android.os.Build.BRAND.startsWith("OPPO");

    static final String PREFIX_OPPO = "OPPO ";
    /**
     * Drops a leading "OPPO ", so "OPPO A5" becomes "A5"; any other model is kept whole.
     */
    static final String BUILD_MODEL = android.os.Build.MODEL.startsWith(PREFIX_OPPO) ?
            android.os.Build.MODEL.substring(PREFIX_OPPO.length()) : android.os.Build.MODEL;

    /**
     * An absent property becomes an empty string, so list lookups on it never receive null.
     */
    static final String PROJECT_ID = Objects.toString(OplusPropertyList.SEPARATE_SOFT, "");

    /**
     * Ignores case, so "orange" matches an operator property of "ORANGE"; the same holds for the
     * region and country checks below.
     */
    public static boolean isOperator(String operator) {
        return getOperatorName().equalsIgnoreCase(operator);
    }

    public static boolean isRegion(String region) {
        return getRegionMark().equalsIgnoreCase(region);
    }

    public static boolean isEuexCountry(String country) {
        return getEuexCountry().equalsIgnoreCase(country);
    }

    public static boolean isRussianVersion() {
        return getRegionMark().equalsIgnoreCase("RU");
    }

    public static boolean isIndonesiaVersion() {
        return getRegionMark().equalsIgnoreCase("ID");
    }

    public static boolean isVietnamVersion() {
        return getRegionMark().equalsIgnoreCase("VN");
    }

    public static boolean isThailandVersion() {
        return getRegionMark().equalsIgnoreCase("TH");
    }

    public static boolean isIndiaVersion() {
        return getRegionMark().equalsIgnoreCase("IN");
    }

    public static boolean isAustraliaVersion() {
        return getRegionMark().equalsIgnoreCase("AU");
    }

    public static boolean isTaiwanVersion() {
        return getRegionMark().equalsIgnoreCase("TW");
    }

    public static boolean isMalaysiaVersion() {
        return getRegionMark().equalsIgnoreCase("MY");
    }

    public static boolean isPhilippinesVersion() {
        return getRegionMark().equalsIgnoreCase("PH");
    }

    /**
     * All three properties must agree: country FR, region EUEX, and operator ORANGE or ORANGE_LITE
     * in any case.
     */
    public static boolean isFranceOrange() {
        return isEuexCountry("FR") && isRegion("EUEX") && (isOperator("ORANGE") || isOperator("ORANGE_LITE"));
    }

    /**
     * Unlike the France check, this one does not accept ORANGE_LITE.
     */
    public static boolean isSpainOrange() {
        return isEuexCountry("ES") && isRegion("EUEX") && isOperator("ORANGE");
    }

    /**
     * An unset operator counts as open market; otherwise the operator must appear in the resource
     * list exactly, case included.
     */
    public static boolean isOpenMarketVersion(Context context) {
        if (TextUtils.isEmpty(getOperatorName())) {
            return true;
        }
        String[] array = context.getResources().getStringArray(R.array.open_market_operator_values);
        return Arrays.asList(array).contains(getOperatorName());
    }

    /**
     * The opposite default applies here: an unset operator returns false before the Australia test
     * runs, so an Australian build with no operator also gets false.
     */
    public static boolean isChromeHotseatVersion(Context context) {
        if (TextUtils.isEmpty(getOperatorName())) {
            return false;
        }
        if (VersionInfo.isAustraliaVersion()) {
            return true;
        }
        String[] array = context.getResources().getStringArray(R.array.chrome_operator_values);
        return Arrays.asList(array).contains(getOperatorName());
    }

    /**
     * Read from the property field on each call; null becomes an empty string.
     */
    public static String getOperatorName() {
        return Objects.toString(OplusPropertyList.OPLUS_OPERATOR, "");
    }

    public static String getRegionMark() {
        return Objects.toString(OplusPropertyList.OPLUS_REGIONMARK, "");
    }

    public static String getEuexCountry() {
        return Objects.toString(OplusPropertyList.OPLUS_EUEX_COUNTRY, "");
    }

    /**
     * Maps an opta value to the optb values it accepts; filled once in the static block below.
     */
    private static final Map<String, String[]> TMOBILE_OPERATOR_REGIONS = new HashMap<>();

    static {
        TMOBILE_OPERATOR_REGIONS.put("CS", new String[] {"DE"});
        TMOBILE_OPERATOR_REGIONS.put("TELE2", new String[] {"NL"});
        TMOBILE_OPERATOR_REGIONS.put("TMOBILE", new String[] {"DE","PL", "NL"});
    }

    /**
     * The feature flag wins outright; otherwise opta selects a list that must contain optb. For
     * example, TMOBILE with PL gives true, TELE2 with DE gives false, and an unknown opta finds no
     * list and gives false.
     */
    public static boolean isDeTMobileVersion() {
        if (AppFeatureUtils.INSTANCE.isTmobileCustom()) {
            return true;
        }
        String opta = SystemProperties.get("persist.sys.oppo_opta", "");
        String optb = SystemProperties.get("persist.sys.oppo_optb", "");
        String[] supportRegions = TMOBILE_OPERATOR_REGIONS.get(opta);
        return supportRegions != null && Arrays.asList(supportRegions).contains(optb);
    }

    /**
     * Exact match of PROJECT_ID against the resource list.
     */
    public static boolean isReno5Model(Context context) {
        return Arrays.asList(context.getResources().getStringArray(
                R.array.reno5_models)).contains(PROJECT_ID);
    }

}
