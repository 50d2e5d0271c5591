/*
 * Keeps process-wide launcher icon settings derived from the system icon configuration: sizes,
 * corner radius, scales, theme state and three mask shape paths. update(Context) reads the packed
 * config value, has IconConfigParser parse it, and passes the result to update(Resources,
 * IconConfig), which fills a single lazily built instance and several static fields. The static
 * getters read that shared state, and most throw IllegalStateException until update has created
 * the instance. Because the scales are plain statics, callers see whatever the latest update
 * wrote.
 */
package com.oppo.launcher.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Path;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.util.PathParser;

import com.android.launcher3.graphics.IconShape;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.mode.DisplayDensityUtils;

public class LauncherIconConfig {

    private static final String TAG = "LauncherIconConfig";
    private static final float ICON_SIZE = 60.0f;
    private static final int OLD_ICON_SHAPE_RADIUS_MIN = 75;
    private static final long ICON_FLAG_MASK = 0x1;
    /**
     * Derived background scale in dp per ICON_SIZE; it stays at its previous value (initially 1)
     * whenever an update does not take the adaptive branch.
     */
    private static float sBackgroundScale = 1f;
    private static float sUXDesignScale = 1f;
    public static final float DFLT_STYLE_ICON_SIZE = 150f;
    public static float sCurrentDensity;
    private static boolean sIsDefaultTheme = true;

    private volatile static LauncherIconConfig sInstance;

    // Parsed from IconConfig
    private int mBackgroundSize;
    private int mForegroundSize;
    private int mIconRadius;
    private float mRadiusRatio; // iconRadius / OLD_ICON_SHAPE_RADIUS_MIN
    private boolean mSupportAdaptiveIconAnim;

    private IconConfig mIconConfig;
    private static float sWholeIconScale = 1f;

    private static final boolean ADAPTIVE_ICON_ANIM_ENABLED = true;

    public static Path sOctagonPath;
    public static Path sLeafPath;
    public static Path sStickerPath;

    public static void update(Context context) {
        final long startTime = System.currentTimeMillis();
        // Update icon default config
        final Resources res = context.getResources();
        long uxIconConfig = 0;
        try {
            // If this call throws, uxIconConfig stays 0 and is still handed to the parser.
            uxIconConfig = com.heytap.compat.a.b.a.a(com.heytap.compat.app.a.getConfiguration());
        } catch (com.heytap.compat.c.a.a e) {
            DebugLog.e(TAG, "getUxIconConfig e:" + e.getMessage());
            e.printStackTrace();
        }
        IconConfig iconConfig = IconConfigParser.parserConfig(res, uxIconConfig);
        update(res, iconConfig);
        // Recomputed after update(res, iconConfig), so code running inside that call still sees
        // the previous density.
        sCurrentDensity = DisplayDensityUtils.getDefaultDisplayDensity(context) / 160;
        final long endTime = System.currentTimeMillis();
        // sInstance is non-null here even for a null config, because update(Resources, IconConfig)
        // creates it before checking the config.
        DebugLog.d(TAG, "getIconConfig: "+iconConfig + ", isDefaultTheme: " + sIsDefaultTheme +
                ", backgroundIconSize: " + sInstance.mBackgroundSize +
                ", foregIconSize: " + sInstance.mForegroundSize + ", radius: " + sInstance.mIconRadius +
                ", radiusRatio: " + sInstance.mRadiusRatio+ ", shape: " + IconShape.getShape() +
                ", cost: " + (endTime - startTime));
    }

    public static void update(Resources res, IconConfig iconConfig) {
        // The instance is created before the null check, so initCheck passes afterwards even when
        // no config is stored.
        sInstance = getInstance(res);
        if (iconConfig == null) {
            DebugLog.e(TAG, "update: IconConfig is null!");
            return;
        }
        sInstance.mIconConfig = iconConfig;

        final int theme = iconConfig.getTheme();
        final boolean artPlusOn = iconConfig.getArtPlusOn() == 1;
        // Adaptive sizing applies only with art-plus on and theme 2 or 3; otherwise sizes, radius
        // and ratio keep their earlier values.
        final boolean supportAdaptive = artPlusOn && (theme == 2 || theme == 3);
        sInstance.mSupportAdaptiveIconAnim = supportAdaptive && ADAPTIVE_ICON_ANIM_ENABLED;
        // Example: 480 dpi gives 480 / 160 = 3.0.
        final float density = (float) res.getConfiguration().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        if (supportAdaptive) {
            final float styleIconSize = IconConfigParser
                    .getPxFromIconConfigDp(density, IconConfigParser.getCurrentIconSize(iconConfig));
            final float foregIconSize = IconConfigParser.getPxFromIconConfigDp(density, iconConfig.getForegroundSize());
            final int r = iconConfig.getIconRadius();
            // Radii above OLD_ICON_SHAPE_RADIUS_MIN are converted from config dp to px, others are used as is
            final float radius = r > OLD_ICON_SHAPE_RADIUS_MIN ? IconConfigParser.getPxFromIconConfigDp(density, r)
                    : r;
            // Example: r = 60 stays 60 px, giving a ratio of 60 / 75 = 0.8; r = 80 is first
            // converted to px.
            final float radiusRatio = radius / OLD_ICON_SHAPE_RADIUS_MIN;

            // Calculate the scale in order to draw background and foreground
            sInstance.mBackgroundSize = (int) ((int) styleIconSize * sWholeIconScale);
            sInstance.mForegroundSize = (int) foregIconSize;
            sInstance.mIconRadius = (int) radius;
            sInstance.mRadiusRatio = radiusRatio;
            // Example: 180 px at density 3.0 is 60 dp, so the scale is 1.0.
            sBackgroundScale = styleIconSize / density / ICON_SIZE;
            // Example: style 180 px and foreground 150 px at density 3.0 give (180 / 180) * (150 /
            // 180) ≈ 0.833.
            sUXDesignScale = styleIconSize / (ICON_SIZE * density) * (foregIconSize / (ICON_SIZE * density));
            DebugLog.d(TAG, "styleIconSize: " + styleIconSize + ", foregIconSize: " + foregIconSize +
                    ", radius: " + radius + ", radiusRatio: " + radiusRatio + ", sUXDesignScale: "
                    + sUXDesignScale);
        }
        // Runs on every non-null config, using the current or retained background scale.
        IconShape.decideCurrentShape(sBackgroundScale);
        sIsDefaultTheme = isDefaultTheme();

    }

    public static boolean isIconConfigLoaded() {
        // True only after an update with a non-null config; getters that read mIconConfig need
        // this to hold.
        return sInstance != null && sInstance.mIconConfig != null;
    }

    public static boolean isAdaptiveIconAnimSupportted() {
        initCheck();
        // Also requires the theme-flag bit to be clear, as read during the last update.
        return sIsDefaultTheme && sInstance.mSupportAdaptiveIconAnim;
    }

    public static boolean getForeign() {
        initCheck();
        return sInstance.mIconConfig.getForeign();
    }

    public static boolean isDarkModeIcon() {
        initCheck();
        return sInstance.mIconConfig.isDarkModeIcon();
    }

    public static int getTheme() {
        initCheck();
        return sInstance.mIconConfig.getTheme();
    }

    public static int getIconShape() {
        initCheck();
        return sInstance.mIconConfig.getIconShape();
    }

    public static int getIconSize() {
        initCheck();
        return sInstance.mBackgroundSize;
    }

    public static int getForegroundSize() {
        initCheck();
        return sInstance.mForegroundSize;
    }

    public static float getRadiusRatio() {
        initCheck();
        return sInstance.mRadiusRatio;
    }

    public IconConfig getIconConfig() {
        initCheck();
        return mIconConfig;
    }

    public static void setWholeIconScale(float wholeIconScale) {
        sWholeIconScale = wholeIconScale;
        DebugLog.d(TAG, "setWholeIconScale: " + wholeIconScale);
    }

    public static float getWholeIconScale() {
        DebugLog.d(TAG, "getWholeIconScale: " + sWholeIconScale);
        return sWholeIconScale;
    }

    public static float getUXDesignScale() {
        DebugLog.d(TAG, "getUXDesignScale: " + sUXDesignScale);
        return sUXDesignScale;
    }

    public static boolean isTargetPath(Path path) {
        // Compares references, so only the exact Path objects built in the constructor match, not
        // equal copies.
        return (path == sStickerPath || path == sOctagonPath || path == sLeafPath);
    }

    private static void initCheck() {
        if (sInstance == null) {
            throw new IllegalStateException("Call update to init first!");
        }
    }

    /**
     * Parses the three mask strings into the shared static paths; getInstance runs this once, so
     * the paths are not rebuilt on later updates.
     */
    private LauncherIconConfig(Resources res) {
        sOctagonPath = PathParser.createPathFromPathData(res.getString(R.string.icon_mask_shape_octagon));
        sLeafPath = PathParser.createPathFromPathData(res.getString(R.string.icon_mask_shape_leaf));
        sStickerPath = PathParser.createPathFromPathData(res.getString(R.string.icon_mask_shape_sticker));
    }

    /**
     * Double-checked locking; the volatile sInstance lets the unlocked first check see a fully
     * built instance.
     */
    public static LauncherIconConfig getInstance(Resources resources) {
        if (sInstance == null) {
            synchronized (LauncherIconConfig.class) {
                if (sInstance == null) {
                    sInstance = new LauncherIconConfig(resources);
                }
            }
        }
        return sInstance;
    }

    private static boolean isDefaultTheme() {
        final long flag = SystemProperties.getLong("persist.sys.themeflag", 0);
        // Only the lowest bit counts: a flag of 2 is default, 3 is not.
        final boolean result = (flag & ICON_FLAG_MASK) == 0;
        DebugLog.d(TAG, "isDefaultTheme: " + result);
        return result;
    }

    @Override
    public String toString() {
        return "mBackgroundSize: " + mBackgroundSize + ", mForegroundSize: " + mForegroundSize +
                ", mIconRadius: " + mIconRadius + ", mRadiusRatio: " + mRadiusRatio +
                ", mSupportAdaptiveIconAnim: " + mSupportAdaptiveIconAnim + ", sWholeIconScale: " +
                sWholeIconScale + ", sIsDefaultTheme: " + sIsDefaultTheme + ", mIconConfig: " + mIconConfig;
    }
}
