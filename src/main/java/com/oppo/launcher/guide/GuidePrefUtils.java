/*
 * Static helpers that read and write the guide flags and counters in LauncherSharedPrefs, plus a
 * direct-child test for views and a check of the system animation scales. The show flags default
 * to true, so a guide counts as pending until a page stores false. The single-page-align count
 * defaults to 3 and the statistics value defaults to 0 when nothing has been stored.
 */
package com.oppo.launcher.guide;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.launcher.LauncherSharedPrefs;

public class GuidePrefUtils {

    private static final String PREF_KEY_SHOW_MULTI_FINGER_GUIDE =
            "show_multi_finger_operation_guide";
    private static final String PREF_KEY_BATCH_PROCESS_ICONS_GUIDE =
            "show_batch_process_icons_guide";
    private static final String PREF_KEY_SHOW_SINGLE_PAGE_ALIGN_GUIDE =
            "show_single_page_align_guide";
    private static final String PREF_KEY_GUIDE_STATISTICS = "guide_statistics";

    /**
     * isRemoveAnimationOn returns true only when all three animation scale settings equal this
     * exact string.
     */
    private static final String ANIMATION_ON_VALUE = "0";

    private static final int DEFAULT_SINGLE_PAGE_ALIGN_TIME = 3;

    private static final boolean TEST = false;

    public static void setShowMultiFingerOperationGuide(Context context, boolean need) {
        LauncherSharedPrefs.putBoolean(context, PREF_KEY_SHOW_MULTI_FINGER_GUIDE, need);
    }

    /**
     * Defaults to true, so the multi-finger guide is pending until MultiFingerGuidePage stores
     * false.
     */
    public static boolean getShowMultiFingerOperationGuide(Context context) {
        return LauncherSharedPrefs.getBoolean(context, PREF_KEY_SHOW_MULTI_FINGER_GUIDE,
                true);
    }

    public static void setShowBatchProcessIconsGuide(Context context, boolean need) {
        LauncherSharedPrefs.putBoolean(context, PREF_KEY_BATCH_PROCESS_ICONS_GUIDE, need);
    }

    /**
     * Defaults to true until BatchProcessGuidePage stores false after its OK button.
     */
    public static boolean getShowBatchProcessIconsGuide(Context context) {
        return LauncherSharedPrefs.getBoolean(context, PREF_KEY_BATCH_PROCESS_ICONS_GUIDE,
                true);
    }

    /**
     * Returns 3 when no count has been stored yet.
     */
    public static int getNeedShowSinglePageAlignToastTime(Context context) {
        return LauncherSharedPrefs.getInt(context, PREF_KEY_SHOW_SINGLE_PAGE_ALIGN_GUIDE,
                DEFAULT_SINGLE_PAGE_ALIGN_TIME);
    }

    public static void setNeedShowSinglePageAlignToastTime(Context context, int time) {
        LauncherSharedPrefs.putInt(context, PREF_KEY_SHOW_SINGLE_PAGE_ALIGN_GUIDE, time);
    }

    public static void setGuideStatisticsData(Context context, int data) {

        LauncherSharedPrefs.putInt(context, PREF_KEY_GUIDE_STATISTICS, data);
    }

    public static int getGuideStatisticsData(Context context) {
        return LauncherSharedPrefs.getInt(context, PREF_KEY_GUIDE_STATISTICS, 0);
    }

    /**
     * Checks only direct children, so a grandchild, a null target or a parent that is not a
     * ViewGroup all give FALSE. The result is a boxed Boolean but is never null.
     */
    public static Boolean isChildView(final View parent, final View target) {
        if (target == null) {
            return Boolean.FALSE;
        }
        if (parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            for (int i = 0; i < vg.getChildCount(); i++) {
                if (vg.getChildAt(i) == target) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Reads the window, transition and animator scale settings as strings and compares each one to
     * "0" as text. A setting that has never been written reads as null, which does not equal "0",
     * so the result is false, and a value such as "0.0" also fails the match.
     */
    public static boolean isRemoveAnimationOn(Context context) {
        String windowAnimationScale = Settings.Global.getString(
                context.getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE);
        String transitionAnimationScale = Settings.Global.getString(
                context.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE);
        String animatorDurationScale = Settings.Global.getString(
                context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE);
        boolean isRemoveAnimationOn = TextUtils.equals(windowAnimationScale, ANIMATION_ON_VALUE)
                && TextUtils.equals(transitionAnimationScale, ANIMATION_ON_VALUE)
                && TextUtils.equals(animatorDurationScale, ANIMATION_ON_VALUE);
        return isRemoveAnimationOn;
    }
}
