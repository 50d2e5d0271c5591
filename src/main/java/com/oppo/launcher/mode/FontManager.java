/*
 * Keeps the launcher's icon text size in step with the system font scale and the launcher mode,
 * and swaps the system font scale and display density when the simple mode is entered or left. The
 * constructor reads the system font scale list, loads the per-mode adapted sizes and seeds default
 * preferences. updateLauncherTextScale then turns the adapted sizes into ratios in mFontScales and
 * derives mTextScalePos and mTextSizeScale from stored preferences. updateWorkspaceTextSize and
 * applyLauncherTextSize push a chosen scale into visible views and the device profile.
 * changSystemFontAndDensity saves the current system values for the mode being left, then restores
 * the stored ones for the other mode.
 */
package com.oppo.launcher.mode;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Workspace;
import com.android.launcher3.folder.ColorFolderIcon;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.heytap.compat.app.a;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.operators.VersionInfo;

import java.util.Arrays;

public class FontManager {
    private static final String TAG = "FontManager";

    /**
     * Single shared instance, built through the private constructor from the context passed to
     * MainThreadInitializedObject.
     */
    public static final MainThreadInitializedObject<FontManager> INSTANCE = new MainThreadInitializedObject<>(
            FontManager::new);

    private static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    //default font scale when mode from standard(or drawer) to simple.
    private static final float SIMPLE_DEFAULT_FONT_SCALE = 1.35f;
    /**
     * Counterpart of the position "5" that initModeFontSize writes as the simple-mode default.
     */
    private static final int SIMPLE_DEFAULT_FONT_POS = 5;
    /**
     * Fallback font scale restored on leaving the simple mode when no saved scale is in the system
     * list.
     */
    private static final float STANDARD_OR_DRAWER_DEFAULT_FONT_SCALE = 1.0f;
    /**
     * Initial value of mTextScalePos, matching the "2" that initModeFontSize stores for the
     * standard mode.
     */
    private static final int STANDARD_OR_DRAWER_DEFAULT_FONT_POS = 2;

    /**
     * Returned by getAdaptedTextSizePx when the nearest system index has no adapted size.
     */
    private static final float STANDARD_DEFAULT_FONT_SIZE = 11.0f;

    /**
     * Preference keys written on a mode change: the values of the mode being left are saved so
     * that a later switch back can restore them.
     */
    private static final String LAST_SIMPLE_MODE_FONT_SCALE = "last_simple_mode_font_scale";
    private static final String LAST_STANDARD_OR_DRAWER_MODE_FONT_SCALE = "last_standard_or_drawer_mode_font_scale";

    private static final String LAST_SIMPLE_MODE_DENSITY = "last_simple_mode_density";
    private static final String LAST_STANDARD_OR_DRAWER_MODE_DENSITY = "last_standard_or_drawer_mode_density";

    /**
     * Divisor that scales adapted sizes to the screen, so a screen whose density equals this value
     * uses the adapted sizes unchanged.
     */
    private static final float REFERENCE_DENSITY = 3.0f;
    private static final float FLOAT_1 = 1.0f;

    /**
     * Array resource name looked up in the settings package; the launcher carries its own array
     * under the same name as a fallback.
     */
    private static final String SETTINGS_FONTS_SIZE_ARRAY = "entryvalues_font_size";

    /**
     * Text scale for the launcher's labels; 0 is kept as a marker for position 0, and
     * applyLauncherTextSize treats it as 1 when sizing.
     */
    public float mTextSizeScale = 1.0f;
    /**
     * Position chosen by the user, one above the index into mFontScales that it selects, with 0 as
     * a special position of its own.
     */
    public int mTextScalePos = STANDARD_OR_DRAWER_DEFAULT_FONT_POS;

    /**
     * Density steps for the default display, filled only by initDensity; calculateMaxDensity uses
     * its last entry.
     */
    private int[] mDensities;

    /**
     * Mode for which mAdaptedFontSizes was last loaded; it starts at Standard while the array is
     * null, so the first check fills the array for the current mode.
     */
    private LauncherMode mLauncherMode = LauncherMode.Standard;
    /**
     * Integer label sizes for the current mode, read from resources; updateLauncherTextScale uses
     * entry 1 as the reference size.
     */
    private int[] mAdaptedFontSizes;

    /**
     * Font scales offered by the system settings, expected in ascending order because
     * calculateMaxFontscale takes the last entry as the maximum.
     */
    private float[] mSystemFontScaleSizes;

    /**
     * the array of textScalePercent.
     */
    public float[] mFontScales;

    /**
     * Density of the default display, read once; getAdaptedTextSizePx multiplies sizes by it over
     * REFERENCE_DENSITY.
     */
    private final float mDensity;

    private Context mContext;
    private DisplayDensityUtils mDisplayDensityUtils;
    private SharedPreferences mSharedPreferences;

    /**
     * mContext must be set before getSettingFontScaleSize and the adapted-size check run, because
     * both read resources through it.
     */
    private FontManager(Context ctx) {
        Context appContext = DisplayDensityUtils.getDefaultDisplayContext(ctx.getApplicationContext());
        mDensity = appContext.getResources().getDisplayMetrics().density;
        mContext = ctx.getApplicationContext();
        mSystemFontScaleSizes = getSettingFontScaleSize();
        initAndCheckAdaptedFontSizes();
        initModeFontSize();
        // Density steps are loaded only when all three feature checks pass; otherwise mDensities
        // stays null and the density fallbacks use the current densityDpi.
        if (VersionInfo.IS_REALME_BRAND && FeatureOption.isExp() && FeatureOption.isLightWeightOS()) {
            initDensity();
        }
    }

    /**
     * Seeds each mode's stored position and last system scale the first time, so later reads in
     * updateLauncherTextScale find values; keys that already hold a value are left alone.
     */
    private void initModeFontSize() {
        LauncherModeManager launcherModeManager = LauncherModeManager.getInstance();
        boolean isInSimpleMode = launcherModeManager.isInSimpleMode();
        DebugLog.d(TAG,
                "initModeFontSize, getCurLauncherMode = " + launcherModeManager.getCurLauncherMode()
                        + ", isInSimpleMode = " + isInSimpleMode);
        String fontConfigKey;
        fontConfigKey = LauncherSharedPrefs.getString(
                mContext, "launcher_simple_mode_bubbletext_font_size_key", "");
        if (TextUtils.isEmpty(fontConfigKey)) {
            LauncherSharedPrefs.putFloat(
                    mContext, "last_launcher_simple_system_font_scale", 1.35f);
            LauncherSharedPrefs.putString(
                    mContext, "launcher_simple_mode_bubbletext_font_size_key", "5");
        }
        fontConfigKey = LauncherSharedPrefs.getString(mContext, "launcher_bubbletext_font_size", "");
        if (TextUtils.isEmpty(fontConfigKey)) {
            LauncherSharedPrefs.putFloat(
                    mContext, "last_launcher_system_font_scale", 1.0F);
            LauncherSharedPrefs.putString(mContext, "launcher_bubbletext_font_size", "2");
        }
    }

    /**
     * Maps the current system font scale to the nearest entry in the system scale list and uses
     * that index into the adapted sizes. For example, an adapted size of 33 on a screen of density
     * 2.0 gives 33 × 2 / 3 = 22.
     */
    public float getAdaptedTextSizePx() {
        float fontScale = getCurrentFontScale();

        int systemFontIndex = systemFontScaleToArrayIndex(fontScale, mSystemFontScaleSizes);
        // Runs again here so a mode change since the last call swaps in that mode's size table
        // before indexing.
        initAndCheckAdaptedFontSizes();

        if (mAdaptedFontSizes != null && mAdaptedFontSizes.length > systemFontIndex) {
            float fontSize = mAdaptedFontSizes[systemFontIndex] * (mDensity / REFERENCE_DENSITY);
            return fontSize;
        } else {
            return STANDARD_DEFAULT_FONT_SIZE;
        }
    }

    /**
     * Returns the index of the system scale list entry nearest to fontScale.
     */
    public int getSystemFontIndex(float fontScale) {
        int systemFontIndex = systemFontScaleToArrayIndex(fontScale, mSystemFontScaleSizes);
        return systemFontIndex;
    }

    /**
     * When the utility reports no current index, the list falls back to a single entry holding the
     * current densityDpi, so calculateMaxDensity still has a value.
     */
    private void initDensity(){
        mDisplayDensityUtils = new DisplayDensityUtils(mContext);
        int initialIndex = mDisplayDensityUtils.getCurrentIndex();
        if(initialIndex < 0) {
            int defaultDensity = mContext.getResources().getConfiguration().densityDpi;
            mDensities = new int[] {defaultDensity};
        } else {
            mDensities = mDisplayDensityUtils.getValues();
        }
        DebugLog.d(TAG, "initDensity, mDensities:" + Arrays.toString(mDensities) + ", initialIndex:" + initialIndex);
    }

    /**
     * for initializing and checking adapted font size and if mode is changed,font size is also changed.
     */
    private void initAndCheckAdaptedFontSizes() {
        LauncherMode current = LauncherModeManager.getInstance().getCurLauncherMode();
        // Entering simple mode loads the simple sizes and leaving it loads the standard sizes. A
        // switch between two non-simple modes keeps the current array. The array is filled for the
        // current mode while it is null or empty, as on the first call in the drawer mode.
        if (current != mLauncherMode) {
            if (current == LauncherMode.Simple) {
                mAdaptedFontSizes = mContext.getResources().getIntArray(R.array.base_simple_text_view_font_size);
            }
            if (mLauncherMode == LauncherMode.Simple) {
                mAdaptedFontSizes = mContext.getResources().getIntArray(R.array.base_text_view_font_size);
            }
            mLauncherMode = current;
        }
        if (mAdaptedFontSizes == null || mAdaptedFontSizes.length <= 0) {
            if (current == LauncherMode.Simple) {
                mAdaptedFontSizes = mContext.getResources().getIntArray(R.array.base_simple_text_view_font_size);
            } else {
                mAdaptedFontSizes = mContext.getResources().getIntArray(R.array.base_text_view_font_size);
            }
        }

        DebugLog.d(TAG, "initAndCheckAdaptedFontSizes, current:" + current);
    }

    /**
     * get font scales of system settings from the settings package.
     *
     * @return the scales of system setting, or the launcher's own values if they can't be read.
     */
    private float[] getSettingFontScaleSize() {
        String[] fontscales = null;
        try {
            Context settingContext = mContext.createPackageContext(SETTINGS_PACKAGE_NAME,
                    Context.CONTEXT_IGNORE_SECURITY);
            Resources res = settingContext.getResources();
            if (res == null) {
                fontscales = null;
            } else {
                int id = res.getIdentifier(SETTINGS_FONTS_SIZE_ARRAY, "array", SETTINGS_PACKAGE_NAME);
                if (id != 0) {
                    fontscales = res.getStringArray(id);
                } else {
                    fontscales = null;
                }
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "getSettingFontScaleSize exception, message:" + e.getMessage());
            // On any failure here the launcher's array is used, and the length check below then
            // passes trivially.
            fontscales = mContext.getResources().getStringArray(R.array.entryvalues_font_size);
        }
        String[] launcherFontScales = mContext.getResources().getStringArray(R.array.entryvalues_font_size);
        // True means the launcher's own array replaces the value read from the settings package.
        boolean useSystemValue = false;
        if (fontscales == null) {
            useSystemValue = true;
            DebugLog.d(TAG, "error happen getSettingFontScaleSize indices = null.");
        } else if (launcherFontScales != null && fontscales.length != launcherFontScales.length) {
            useSystemValue = true;
            DebugLog.d(TAG, "error happen getSettingFontScaleSize fonts:" + Arrays.toString(fontscales));
        }
        if (useSystemValue) {
            fontscales = mContext.getResources().getStringArray(R.array.entryvalues_font_size);
        }
        DebugLog.d(TAG, "getSettingFontScaleSize fonts:" + Arrays.toString(fontscales));
        float[] sizes = null;
        if (fontscales != null && fontscales.length > 0) {
            sizes = new float[fontscales.length];
            for (int i = 0; i != fontscales.length; ++i) {
                try {
                    sizes[i] = Float.parseFloat(fontscales[i]);
                } catch (Exception e) {
                    DebugLog.d(TAG, " parse font size float exception");
                }
            }
        }
        return sizes;
    }

    /**
     * Reads the font scale of the application's resources, falling back to 1.0 when the context or
     * configuration is null.
     */
    private float getCurrentFontScale() {
        if (mContext == null) {
            DebugLog.d(TAG, "getCurrentFontScale and context is null");
            return 1.0f;
        }
        Configuration configuration = mContext.getResources().getConfiguration();
        if (configuration != null) {
            return configuration.fontScale;
        }
        DebugLog.d(TAG, "getCurrentFontScale, configuration is null");
        return 1.0f;
    }

    /**
     * save current font scale.
     *
     * @param key saved string of current font scale.
     */
    private void saveCurrentModeFontScale(String key) {
        // Reads the global configuration from the activity manager rather than the launcher's
        // resources, so the saved value is the system-wide scale; a null configuration saves
        // nothing.
        IActivityManager am = ActivityManager.getService();
        Configuration cf;
        try {
            cf = am.getConfiguration();
            if (cf == null) {
                DebugLog.d(TAG, "saveCurrentModeFontScale, configuration is null");
                return;
            }
            DebugLog.d(TAG, "saveCurrentModeFontScale, fontscale:" + cf.fontScale + ", sp:" + key);
            LauncherSharedPrefs.putFloat(mContext, key, cf.fontScale);

        } catch (RemoteException e) {
            DebugLog.d(TAG, "updateSystemTextScale, exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * reset last font scale.
     *
     * @param key saved string of last font scale.
     * @param defalutFontScale default font scale.
     */
    private void restoreLastFontScale(String key, float defalutFontScale) {
        // The saved scale is used only if it is exactly equal to an entry in the current system
        // list, and the default replaces it otherwise. Either way the result is written to the
        // system configuration.
        float lastFontScale = getSavedFontScale(key, defalutFontScale);
        float fontScale = defalutFontScale;
        if (isLastFontScaleInCurrentSettingList(lastFontScale)) {
            fontScale = lastFontScale;
        } else {
            DebugLog.d(TAG, "restoreLastFontScale, not in list, default:" + defalutFontScale);
        }
        DebugLog.d(TAG, "restoreLastFontScale, last:" + fontScale + ", sp:" + key);
        updateSystemTextScale(fontScale);
    }

    private float getSavedFontScale(String key, float defaultFontScale) {
        float lastFont = LauncherSharedPrefs.getFloat(mContext, key, defaultFontScale);
        return lastFont;
    }

    /**
     * Compares with exact float equality, so a stored value counts only if it matches a list entry
     * bit for bit; a null or empty list gives false.
     */
    private boolean isLastFontScaleInCurrentSettingList(float fs) {
        boolean isIncurrentList = false;
        if (mSystemFontScaleSizes != null && mSystemFontScaleSizes.length > 0) {
            for (int i = 0; i < mSystemFontScaleSizes.length; ++i) {
                if (fs == mSystemFontScaleSizes[i]) {
                    isIncurrentList = true;
                    break;
                }
            }
        }
        return isIncurrentList;
    }

    /**
     * Takes the last system scale as the largest, or 1.35 when the list is missing or empty.
     */
    private float calculateMaxFontscale(){
        float lastMaxFS = SIMPLE_DEFAULT_FONT_SCALE;
        if(mSystemFontScaleSizes != null && mSystemFontScaleSizes.length >0){
            lastMaxFS = mSystemFontScaleSizes[mSystemFontScaleSizes.length-1];
        }
        return lastMaxFS;
    }

    /**
     * Takes the last density step, or the current densityDpi when initDensity has not filled the
     * list.
     */
    private int calculateMaxDensity(){
        int maxDensity = mContext.getResources().getConfiguration().densityDpi;
        if(mDensities != null && mDensities.length > 0){
            maxDensity = mDensities[mDensities.length -1];
        }
        return maxDensity;
    }

    /**
     * update font scale of system setting to font scale set by this app.
     *
     * @param fontScale set to system setting.
     */
    private void updateSystemTextScale(float fontScale) {
        // Changes only fontScale on a copy of the global configuration and persists it, so other
        // configuration fields keep their system values; any exception is logged and nothing is
        // written.
        IActivityManager am = ActivityManager.getService();
        Configuration cf;
        try {
            cf = am.getConfiguration();
            if (cf == null) {
                DebugLog.d(TAG, "updateSystemTextScale, configuration is null");
                return;
            }
            cf.fontScale = fontScale;
            am.updatePersistentConfiguration(cf);
            DebugLog.d(TAG, "updateSystemTextScale, scale:" + fontScale);

        } catch (Exception e) {
            DebugLog.d(TAG, "updateSystemTextScale, exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Linear search for the entry closest to fontScale. Because the comparison is <=, a tie goes
     * to the later index; for example, with the list [1.0, 1.1, 1.2] a scale of 1.1 gives index 1.
     * The array must hold at least one element, since element 0 is read first.
     */
    private int systemFontScaleToArrayIndex(float fontScale, float[] sortedFontSizeArray) {
        int nowSystemFontIndex = 0;
        float temp = Math.abs(sortedFontSizeArray[0] - fontScale);
        for (int i = 1; i < sortedFontSizeArray.length; i++) {
            float fontScaleNew = Math.abs(sortedFontSizeArray[i] - fontScale);
            if (fontScaleNew <= temp) {
                temp = fontScaleNew;
                nowSystemFontIndex = i;
            }
        }
        return nowSystemFontIndex;
    }


    /**
     * Saves the densityDpi of the launcher's own resources under the given key.
     */
    private void saveCurrentModeDensity(String key) {
        Resources resources = mContext.getResources();
        int density = resources.getDisplayMetrics().densityDpi;
        DebugLog.d(TAG, "saveCurrentModeDensity, sp:" + key + ", density:" + density);
        LauncherSharedPrefs.putInt(mContext, key, density);
    }

    /**
     * Forces the default display to the stored density, or to the given default when nothing was
     * stored under the key.
     */
    private void resetLastDensity(String key, int defalutDensity) {
        int lastDensity = LauncherSharedPrefs.getInt(mContext, key, defalutDensity);
        DebugLog.d(TAG, "resetLastDensity, sp:" + key + ", density:" + lastDensity);
        DisplayDensityUtils.setForcedDisplayDensity(Display.DEFAULT_DISPLAY, lastDensity);
    }

    /**
     * Rebuilds mFontScales and sets mTextScalePos and mTextSizeScale for the current mode. When
     * the mode is not changing and the system scale differs from the one last stored, the position
     * resets to the one matching the system scale. Otherwise the stored position is kept and
     * turned into a ratio against the system scale.
     */
    public void updateLauncherTextScale(Context context) {
        final LauncherModeManager modeManager = LauncherModeManager.getInstance();
        boolean isInSimpleMode = modeManager.isInSimpleMode();
        DebugLog.d(TAG, "updateLauncherTextScale, getCurLauncherMode = "
                + modeManager.getCurLauncherMode() + ", isInSimpleMode = " + isInSimpleMode);
        String fontScaleSPKey;
        String fontTextSizeSPKey;
        if (isInSimpleMode) {
            fontScaleSPKey = "last_launcher_simple_system_font_scale";
            fontTextSizeSPKey = "launcher_simple_mode_bubbletext_font_size_key";
        } else {
            fontScaleSPKey = "last_launcher_system_font_scale";
            fontTextSizeSPKey = "launcher_bubbletext_font_size";
        }

        // Every ratio is taken against the second adapted size, so a zero there stops the update
        // before any division.
        final int standard = mAdaptedFontSizes[1];
        if (standard == 0) {
            DebugLog.e(TAG, "updateLauncherTextScale, standard = 0.");
            return;
        }
        if (mSystemFontScaleSizes == null) {
            DebugLog.e(TAG, "updateLauncherTextScale, mSystemFontScaleSizes = null.");
            return;
        }
        // The array is sized once, from the system list length. If the adapted sizes outnumber it,
        // the loop below stops at its end.
        if (mFontScales == null) {
            mFontScales = new float[mSystemFontScaleSizes.length];
        }

        for (int i = 0; i < mAdaptedFontSizes.length; i++) {
            try {
                if (mFontScales.length < i + 1) {
                    DebugLog.e(TAG, "updateLauncherTextScale, mFontScales  = " + Arrays.toString(mFontScales)
                            + ", mAdaptedFontSizes = " + Arrays.toString(mAdaptedFontSizes));
                    break;
                }
                // For example, adapted sizes [30, 33, 36] give ratios of about [0.909, 1.0,
                // 1.091].
                mFontScales[i] = (float) mAdaptedFontSizes[i] / standard;
                DebugLog.d(TAG, "updateLauncherTextScale, mFontScales[i]  = " + mFontScales[i] + ", standard = "
                        + standard + ", mAdaptedFontSizes = " + mAdaptedFontSizes.length + ", i = " + i);
            } catch (Exception e) {
                DebugLog.e(TAG, "updateLauncherTextScale, mFontScales  = " + Arrays.toString(mFontScales)
                        + ", mAdaptedFontSizes = " + Arrays.toString(mAdaptedFontSizes) + ", e = " + e);
            }
        }
        DebugLog.d(TAG, "updateLauncherTextScale, updateLauArray.of() = " + Arrays.toString(mFontScales) + ", " +
                " = " + Arrays.toString(mAdaptedFontSizes) + ", " +
                " = " + Arrays.toString(mSystemFontScaleSizes));

        float fontScale = context.getResources().getConfiguration().fontScale;
        // A missing key gives -1, which the check below treats as no stored scale.
        float lastSystemFontScale = LauncherSharedPrefs.getFloat(context, fontScaleSPKey, -1);
        DebugLog.d(TAG, "updateLauncherTextScale, lastSystemFontScale = " + lastSystemFontScale
                + ", fontScale = " + fontScale + ", standard = " + standard
                + ", isInSimpleMode = " + isInSimpleMode);
        try {
            float tempFontScale = a.getConfiguration().fontScale;
            // A value from a.getConfiguration() that differs from the resource configuration
            // replaces it; if that call throws, the resource value stays.
            if (Float.compare(tempFontScale, fontScale) != 0) {
                fontScale = tempFontScale;
            }
        } catch (com.heytap.compat.c.a.a ex) {
            DebugLog.e(TAG, "updateLauncherTextScale, get SystemFontScale, " + ex.getMessage());
        }
        int nowSystemFontIndex = getSystemFontIndex(fontScale);
        DebugLog.d(TAG, "updateLauncherTextScale, nowSystemFontIndex = " + nowSystemFontIndex + ", isChangingMode = "
                + modeManager.isChangingMode() + ", lastSystemFontScale = " + lastSystemFontScale
                + ", fontScale = " + fontScale);
        // Positions are one above indices, leaving 0 free for its own case; for example, system
        // index 1 becomes position 2.
        int fontSizePos = nowSystemFontIndex + 1;

        boolean fontReseted = false;
        // While the mode is not changing, a missing stored scale or one different from the current
        // scale triggers a reset to the position that matches the system scale. During a mode
        // change no reset happens, and only simple mode records the current scale.
        if (!modeManager.isChangingMode()) {
            if (lastSystemFontScale <= 0.0f || lastSystemFontScale != fontScale){
                fontReseted = true;
            }
        } else if (isInSimpleMode) {
            LauncherSharedPrefs.putFloat(context, fontScaleSPKey, fontScale);
        }

        if (fontReseted) {
            mTextSizeScale = 1.0f;
            LauncherSharedPrefs.putFloat(context, fontScaleSPKey, fontScale);
            LauncherSharedPrefs.putString(context, fontTextSizeSPKey, String.valueOf(fontSizePos));
            mTextScalePos = fontSizePos;
            DebugLog.d(TAG, "updateLauncherTextScale, font reset.");
            return;
        }

        String oldFontTextIndex = LauncherSharedPrefs.getString(context, fontTextSizeSPKey, "");
        DebugLog.d(TAG, "updateLauncherTextScale, fontTextIndex = " + oldFontTextIndex);

        if (!TextUtils.isEmpty(oldFontTextIndex) && !oldFontTextIndex.equals("null")) {
            try {
                int oldFontPos = Integer.parseInt(oldFontTextIndex);
                // Position may equal mFontScales.length, because position p reads index p - 1;
                // anything outside 0 to length, or a system index outside the array, falls back to
                // the system position with scale 1.0.
                if (oldFontPos < 0 || oldFontPos > mFontScales.length || nowSystemFontIndex < 0
                        || nowSystemFontIndex > (mFontScales.length - 1)){
                    DebugLog.e(TAG, "updateLauncherTextScale, error happen oldFontPos = " + oldFontPos
                            + ", mFontScales = " + mFontScales.length);
                    mTextScalePos = fontSizePos;
                    mTextSizeScale = 1.0f;
                } else {
                    mTextScalePos = oldFontPos;
                    if (oldFontPos == 0) {
                        mTextSizeScale = 0.0f;
                    } else {
                        // For example, stored position 3 with system index 1 and ratios [0.909,
                        // 1.0, 1.091] gives 1.091 / 1.0, so labels grow by about 9%.
                        mTextSizeScale = mFontScales[oldFontPos - 1] / mFontScales[nowSystemFontIndex];
                    }
                }
                DebugLog.d(TAG, "updateLauncherTextScale, mTextSizeScale = " + mTextSizeScale +
                        ", mFontScales[nowSystemFontIndex] = " + mFontScales[nowSystemFontIndex] +
                        ", oldFontPos = " + oldFontPos);
                return;
            } catch (Exception e) {
                mTextScalePos = fontSizePos;
                mTextSizeScale = 1.0f;
                DebugLog.e(TAG, "updateLauncherTextScale, error happen e = " + e);
                return;
            }
        } else {
            // No stored position, or the text "null", means a first use: the current scale and
            // matching position are written for this mode.
            mTextSizeScale = 1.0f;
            LauncherSharedPrefs.putFloat(context, fontScaleSPKey, fontScale);
            LauncherSharedPrefs.putString(context, fontTextSizeSPKey, String.valueOf(fontSizePos));
            mTextScalePos = fontSizePos;
        }
    }

    private void updateTextSizeScale(float textSizeScale) {
        mTextSizeScale = textSizeScale;
    }

    /**
     * Applies a position chosen by the user to the labels on the current workspace page, stores
     * the position for the current mode and returns the resulting scale. It returns -1 when there
     * is no workspace, the current page is not a CellLayout, or the position or system index is
     * out of range. mFontScales must already be filled by updateLauncherTextScale.
     */
    public float updateWorkspaceTextSize(Launcher launcher, int fontSizePos) {
        float fontScaleLauncher = 1.0f;
        String fontTextSizeSPKey;
        boolean isInSimpleMode = LauncherModeManager.getInstance().isInSimpleMode();
        if (isInSimpleMode) {
            fontTextSizeSPKey = "launcher_simple_mode_bubbletext_font_size_key";
        } else {
            fontTextSizeSPKey = "launcher_bubbletext_font_size";
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            DebugLog.d(TAG, "updateWorkspaceTextSize, workspace == null.");
            return -1;
        }
        CellLayout cellLayout = null;
        if (workspace.getCurrentPage() <= workspace.getChildCount() &&
                workspace.getChildAt(workspace.getCurrentPage()) instanceof CellLayout) {
            cellLayout = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
            DebugLog.d(TAG, "updateWorkspaceTextSize,");
        }
        if (cellLayout == null) {
            DebugLog.d(TAG, "updateWorkspaceTextSize, cellLayout == null.");
            return -1;
        }
        float fontScale = launcher.getResources().getConfiguration().fontScale;
        int nowSystemFontIndex = getSystemFontIndex(fontScale);

        // Same range rule as updateLauncherTextScale: a position from 0 to mFontScales.length,
        // with the system index inside the array.
        if (fontSizePos < 0 || fontSizePos > mFontScales.length || nowSystemFontIndex < 0
                || nowSystemFontIndex > (mFontScales.length - 1)){
            DebugLog.e(TAG, "updateWorkspaceTextSize, fontSizePos = " + fontSizePos
                    + ", nowSystemFontIndex = " + nowSystemFontIndex);
            return -1;
        }

        if(fontSizePos == 0){
            fontScaleLauncher = 0.0f;
        }else{
            int indexScale = fontSizePos - 1;
            try {
                // A failure here is only logged, leaving the scale at 1.0.
                fontScaleLauncher = mFontScales[indexScale] / mFontScales[nowSystemFontIndex];
            } catch (Exception e) {
                DebugLog.d(TAG, "updateWorkspaceTextSize, e = " + e);
            }
        }

        mTextScalePos = fontSizePos;
        DebugLog.d(TAG, "fontScale = " + fontScale + ", fontSizePos = " + fontSizePos +
                ", fontScaleLauncher = " + fontScaleLauncher +
                ", fontManager.mFontScales[nowSystemFontIndex] = " + mFontScales[nowSystemFontIndex]);
        LauncherSharedPrefs.putString(
                launcher, fontTextSizeSPKey, String.valueOf(fontSizePos));
        updateTextSizeScale(fontScaleLauncher);

        // Only the current page's children are updated. Bubble text views get both icon and text
        // scale, folders only their name text.
        for (int i = 0; i < cellLayout.getShortcutsAndWidgets().getChildCount(); ++i) {
            final View child = cellLayout.getShortcutsAndWidgets().getChildAt(i);
            if (child instanceof ColorBubbleTextView) {
                ColorBubbleTextView textView = (ColorBubbleTextView) child;
                textView.updateGreenIconScale(fontScaleLauncher);
                textView.updateTextSize(fontScaleLauncher, false);
            } else if (child instanceof ColorFolderIcon) {
                ColorFolderIcon folderIcon = (ColorFolderIcon) child;
                folderIcon.getFolderName().updateTextSize(fontScaleLauncher, true);
            }
        }
        return fontScaleLauncher;
    }

    /**
     * Copies the scale into the device profile and derives pixel sizes from its base sizes; a
     * scale of 0 is stored as is, but sizes use 1 in its place. For example, a base of 40 px with
     * scale 1.25 gives 50 px, and the cast truncates any fraction.
     */
    public void applyLauncherTextSize(Launcher mLauncher, float textSizeScale) {
        DeviceProfile grid = mLauncher.getDeviceProfile();
        mTextSizeScale = textSizeScale;
        grid.mIconTextSizeScale = textSizeScale;
        grid.iconTextSizePx = (int) (grid.mIconTextSizeBasePx * ((textSizeScale == 0) ? 1 : textSizeScale));
        // Folder children always use the same size as workspace icons.
        grid.folderChildTextSizePx = grid.iconTextSizePx;
        if (grid.allAppsHasDifferentNumColumns()) {
            grid.allAppsIconTextSizePx = grid.mAllAppsIconTextSizeBasePx *
                    ((textSizeScale == 0) ? 1 : textSizeScale);
        } else {
            grid.allAppsIconTextSizePx = grid.iconTextSizePx;
        }
    }

    /**
     * Saving must come first: the restore step rewrites the system font scale and display density,
     * so saving afterwards would store the new values instead of the ones being left.
     */
    public void changSystemFontAndDensity(boolean isEnterSimpleMode) {
        DebugLog.d(TAG, "resetSystemFontScale, mFonts:" + Arrays.toString(mSystemFontScaleSizes)
                + ", changeToSimple:" + isEnterSimpleMode);
        saveCurrentSystemFontAndDensity(isEnterSimpleMode);
        restoreLastCurrentSystemFontAndDensity(isEnterSimpleMode);
    }

    private void saveCurrentSystemFontAndDensity(boolean changeToSimple) {
        // Entering simple mode saves the standard-or-drawer values. Leaving it saves the simple values.
        if (changeToSimple) {
            saveCurrentModeFontScale(LAST_STANDARD_OR_DRAWER_MODE_FONT_SCALE);
            saveCurrentModeDensity(LAST_STANDARD_OR_DRAWER_MODE_DENSITY);
        } else {
            saveCurrentModeFontScale(LAST_SIMPLE_MODE_FONT_SCALE);
            saveCurrentModeDensity(LAST_SIMPLE_MODE_DENSITY);
        }
    }

    /**
     * A true argument, as passed when entering simple mode, restores the simple-mode values with
     * the largest scale and density as defaults. False restores the standard-or-drawer values,
     * defaulting to scale 1.0 and the current densityDpi.
     */
    private void restoreLastCurrentSystemFontAndDensity(boolean isReturnToStandardMode) {
        if (isReturnToStandardMode) {
            float defalutFontScale = calculateMaxFontscale();
            restoreLastFontScale(LAST_SIMPLE_MODE_FONT_SCALE, defalutFontScale);
            int defalutDensity = calculateMaxDensity();
            resetLastDensity(LAST_SIMPLE_MODE_DENSITY, defalutDensity);
        } else {
            restoreLastFontScale(LAST_STANDARD_OR_DRAWER_MODE_FONT_SCALE, STANDARD_OR_DRAWER_DEFAULT_FONT_SCALE);
            resetLastDensity(LAST_STANDARD_OR_DRAWER_MODE_DENSITY,
                    mContext.getResources().getConfiguration().densityDpi);
        }
    }
}
