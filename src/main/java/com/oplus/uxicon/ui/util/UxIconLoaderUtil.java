/*
 * Builds launcher icons in the current icon style, either from themed PNG files on disk or from
 * the app's original icon, and wraps each in a UxCustomAdaptiveIconDrawable with a size, mask
 * outline, shadow and clip setting. One shared instance holds a copy of the caller's config, the
 * theme ids, prefixes and mask paths read from resources, the current mask path and a dark-mode
 * lighting filter. loadIcon and loadActivityIcon resolve the activity's icon resource, look for
 * themed files named by package and prefix, and fall back to the original icon when none is found.
 * The build methods adapt a drawable the caller already has. Each entry point calls prepare first
 * (wrapIcon only initializes), because the style arrays and mask must exist before the theme index
 * or mask is read. The foregroundDrawable and backgroundDrawable fields are scratch state that
 * every build step overwrites.
 */
package com.oplus.uxicon.ui.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.PathParser;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oplus.uxicon.helper.IconResLoader;
import com.oplus.uxicon.ui.R;
import com.oplus.uxicon.ui.ui.UxCustomAdaptiveIconConfig;
import com.oplus.uxicon.ui.ui.UxCustomAdaptiveIconDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * All state sits on the one instance returned by getInstance, except iconConfig, which is static.
 */
class UxIconLoaderUtil {
    /**
     * Fraction of each colour channel that the dark filter keeps; getDarkGray turns it into the
     * filter's multiplier.
     */
    private final float darkRatio = 0.84f;
    /**
     * Scratch layers written by each build and fallback step; the loaders test foregroundDrawable
     * after building to decide whether to fall back, so any builder called in between overwrites
     * what they see.
     */
    private Drawable foregroundDrawable = null;
    private Drawable backgroundDrawable = null;
    /**
     * Near-white backing layer placed behind icons that have a transparent border; its dark filter
     * is set only once, in updateConfig.
     */
    private Drawable placeholderDrawable;
    /**
     * Copy of the first config passed to prepare or wrapIcon; while it is null, applyDarkFilter
     * does nothing.
     */
    private static IconConfig iconConfig;
    /**
     * Square outline of 150x150 units with no corner rounding, used only by buildPlainIcon.
     */
    private Path basePath;
    /**
     * Outline for the current theme in the same 150-unit box, rebuilt by updateMask; it keeps its
     * old value when the theme matches no entry.
     */
    private Path maskPath;
    /**
     * Set once the first config has been copied and the style arrays loaded, so later calls skip
     * both steps.
     */
    private boolean initialized = false;
    private boolean darkMode = false;

    /**
     * Theme ids from resources; a theme's position in commonThemes selects the entry at the same
     * position in commonPaths and, shifted by one, in commonPrefixes.
     */
    private ArrayList<Integer> commonThemes = new ArrayList<>();
    private ArrayList<Integer> specialThemes = new ArrayList<>();

    /**
     * File-name prefixes: commonPrefixes[0] and [1] name the foreground and background files, and
     * later entries name the single-layer file for a theme position.
     */
    private String[] commonPrefixes;
    private String[] specialPrefixes;

    /**
     * Path data strings for mask outlines, indexed like the theme lists.
     */
    private String[] commonPaths;
    private String[] specialPaths;

    /**
     * Multiplies each RGB channel by the dark gray from getDarkGray and adds nothing, so every
     * channel is darkened by the same fraction.
     */
    private LightingColorFilter darkFilter;

    private UxIconLoaderUtil() {
    }

    /**
     * Declared volatile so that the double-checked getInstance never hands out a partly built
     * instance.
     */
    private static volatile UxIconLoaderUtil instance;

    /**
     * The first check skips the lock once the instance exists; the second check, inside the lock,
     * stops two racing threads from each creating one.
     */
    static UxIconLoaderUtil getInstance() {
        if (instance == null) {
            synchronized (UxIconLoaderUtil.class) {
                if (instance == null) {
                    instance = new UxIconLoaderUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Walks adaptive and layer drawables down to their leaves. In dark mode, with the config's
     * dark-icon setting on, it adds darkFilter to each leaf; otherwise it removes it from every
     * leaf and container. Leaves are filtered one by one rather than the container as a whole.
     */
    public void applyDarkFilter(Drawable drawable) {
        if (drawable == null || iconConfig == null) {
            return;
        }

        if (darkMode && iconConfig.isDarkModeIcon()) {
            if (drawable instanceof AdaptiveIconDrawable) {
                AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) drawable;
                applyDarkFilter(adaptiveIconDrawable.getForeground());
                applyDarkFilter(adaptiveIconDrawable.getBackground());
            } else if ((drawable instanceof LayerDrawable)) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int nl = layerDrawable.getNumberOfLayers();
                for (int i = 0; i < nl; ++i) {
                    applyDarkFilter(layerDrawable.getDrawable(i));
                }
            } else {
                // A leaf whose constant state already holds a tint is left alone, so the filter is
                // not stacked on a tinted icon; mTint is read by reflection from whatever state
                // class the drawable uses.
                Drawable.ConstantState constantState = drawable.getConstantState();
                try {
                    Class clazz = constantState.getClass();
                    Field mTint = clazz.getDeclaredField("mTint");
                    mTint.setAccessible(true);
                    Object tint = mTint.get(constantState);
                    if (tint != null) {
                        Log.d("UxIconLoaderUtil", "setDarkFilterToDrawable mTint not null");
                        return;
                    }
                } catch (Exception e) {
                }
                // Also reached when the constant state is null or has no mTint field: those
                // reflection failures are swallowed and the filter is still applied.
                drawable.setColorFilter(darkFilter);
            }
        } else {
            // Outside dark mode the same recursion strips the filter from every layer first, then
            // from the container itself.
            if (drawable instanceof AdaptiveIconDrawable) {
                applyDarkFilter(((AdaptiveIconDrawable) drawable).getForeground());
                applyDarkFilter(((AdaptiveIconDrawable) drawable).getBackground());
            } else if (drawable instanceof LayerDrawable) {
                for (int i = 0; i < ((LayerDrawable) drawable).getNumberOfLayers(); ++i) {
                    applyDarkFilter(((LayerDrawable) drawable).getDrawable(i));
                }
            }
            ColorFilter colorFilter = drawable.getColorFilter();
            if (colorFilter instanceof LightingColorFilter) {
                // Only a filter whose multiplier equals darkFilter's is removed, so a different
                // LightingColorFilter set elsewhere stays.
                if (((LightingColorFilter) colorFilter).getColorMultiply() == darkFilter.getColorMultiply()) {
                    drawable.setColorFilter(null);
                }
            }
        }
    }

    /**
     * The flag is only stored and takes effect on later applyDarkFilter calls. The placeholder's
     * filter is decided in updateConfig, so changing the flag after the first prepare leaves the
     * placeholder as it was.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    /**
     * Runs once, from the first prepare or wrapIcon. It copies the config so later changes to the
     * caller's object do not leak in, then builds the dark filter, the placeholder and the plain
     * square outline.
     */
    private void updateConfig(IconConfig config) {
        iconConfig = config.copy();

        int darkGray = getDarkGray(darkRatio);
        darkFilter = new LightingColorFilter(darkGray, 0);

        // The placeholder is darkened at creation only when dark mode is already on at this point.
        placeholderDrawable = new ColorDrawable(Color.parseColor("#FFFBFBFB"));
        if (darkMode) {
            placeholderDrawable.setColorFilter(darkFilter);
        }

        basePath = PathProvider.getInstance().getRoundRectPath(new Rect(0, 0, 150, 150), 0.0f);
    }

    /**
     * The first call copies the config and loads the style arrays; every call then passes the
     * incoming config to the held copy's setPropertyTo and rebuilds the mask from the held copy's
     * theme. loadStyleArrays must run before updateMask, which reads commonThemes and commonPaths.
     */
    private void prepare(Resources res, IconConfig config, PackageManager pm) {
        if (!initialized) {
            updateConfig(config);
            initialized = true;
            loadStyleArrays(res, pm);
        }
        iconConfig.setPropertyTo(config);
        updateMask(res);
    }

    /**
     * Appends to the theme lists rather than replacing them, so it must run only once; prepare and
     * wrapIcon guard it with initialized. A null array from resources leaves its list empty, which
     * makes every theme lookup return -1.
     */
    private void loadStyleArrays(Resources res, PackageManager pm) {
        int[] themes = IconResLoader.getCommonStyleConfigRangeArray(res);
        if (themes != null) {
            for (int theme : themes) {
                commonThemes.add(theme);
            }
        }

        int[] specialThemes = IconResLoader.getSpecialStyleConfigRangeArray(res);
        if (specialThemes != null) {
            for (int theme : specialThemes) {
                this.specialThemes.add(theme);
            }
        }

        commonPrefixes = IconResLoader.getCommonStylePrefixArray(res);
        specialPrefixes = IconResLoader.getSpecialStylePrefixArray(res);
        // Which set of common mask paths is used depends on a platform feature flag, read only at
        // this moment.
        commonPaths = IconResLoader.getCommonStylePathArray((res), OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.uxicon_exp"));

        specialPaths = IconResLoader.getSpecialStylePathArray(res);
    }

    /**
     * Chooses maskPath for the held theme. The theme in the last position of commonThemes takes
     * its outline from the user's shape setting, and a theme in any other position uses a fixed
     * outline. A theme absent from the list leaves maskPath unchanged.
     */
    private void updateMask(Resources res) {
        int theme = iconConfig.getTheme();

        int themeCount = commonThemes.size() - 1;

        for (int i = 0; i < commonThemes.size(); i++) {
            if (commonThemes.get(i) == theme && i == themeCount) {
                int iconShape = iconConfig.getIconShape();
                // Shape values other than 0 to 3 leave maskPath as it was.
                switch (iconShape) {
                    case 0:
                        int iconRadius = iconConfig.getIconRadius();
                        // In the 150-unit box a radius of 75 is half the side, so the rounded
                        // square would already be a circle; from 75 up the stored circle path is
                        // used instead.
                        if (iconRadius >= 75) {
                            maskPath = PathParser.createPathFromPathData(res.getString(R.string.ux_icon_mask_circle));
                        } else {
                            maskPath = PathProvider.getInstance().getRoundRectPath(new Rect(0, 0, 150, 150), iconRadius);
                        }
                        break;
                    case 1:
                        maskPath = PathParser.createPathFromPathData(res.getString(R.string.ux_icon_mask_octagon));
                        break;
                    case 2:
                        maskPath = PathParser.createPathFromPathData(res.getString(R.string.ux_icon_mask_leaf));
                        break;
                    case 3:
                        maskPath = PathParser.createPathFromPathData(res.getString(R.string.ux_icon_mask_sticker));
                        break;
                }
            } else if (commonThemes.get(i) == theme && i < commonThemes.size()) {
                if (theme == 1) {
                    maskPath = PathProvider.getInstance().getRoundRectPath(new Rect(0, 0, 150, 150), 8.0f);
                } else {
                    maskPath = PathParser.createPathFromPathData(commonPaths[i]);
                }
            }
        }
    }

    /**
     * Clears the scratch layers and both outlines. basePath is rebuilt by buildPlainIcon, but
     * maskPath only by the next prepare whose theme is found in commonThemes, so a builder run in
     * between passes a null mask.
     */
    void reset() {
        foregroundDrawable = null;
        backgroundDrawable = null;
        basePath = null;
        maskPath = null;
    }

    /**
     * Reads the private mPm field by reflection. getDeclaredField searches only the exact runtime
     * class, not its superclasses. Any failure is logged and yields null, and then both loaders
     * return null.
     */
    PackageManager getPackageManagerOf(LauncherActivityInfo info) {
        try {
            Class<? extends LauncherActivityInfo> clazz = info.getClass();
            if (clazz == null) {
                return null;
            }
            Field f_mPm = clazz.getDeclaredField("mPm");
            f_mPm.setAccessible(true);
            return (PackageManager) f_mPm.get(info);
        } catch (Exception e) {
            Log.e("UxIconLoaderUtil", "get app package manager error: " + e);
        }
        return null;
    }

    /**
     * Returns the themed launcher icon for an activity, badged for its user, or null. A themed
     * file is used when one exists for the package and theme. Otherwise the app's original icon is
     * adapted to the current theme by buildAdaptiveIcon.
     */
    Drawable loadIcon(IconConfig config, Context context, LauncherActivityInfo launcherActivityInfo) {
        if (config == null || context == null || launcherActivityInfo == null) {
            return null;
        }

        UxCustomAdaptiveIconDrawable drawable = null;
        Resources resources = null;

        int iconRes;
        String packageName;
        String prefix = "";
        int thisIndex;

        PackageManager pm = context.getPackageManager();
        PackageManager appPackageManager = getPackageManagerOf(launcherActivityInfo);
        ApplicationInfo appInfo = launcherActivityInfo.getApplicationInfo();
        ActivityInfo acInfo = null;

        // The activity info is first read from LauncherActivityInfo's private field; if that
        // fails, the package manager is asked by component name.
        try {
            Field f_mActivityInfo = LauncherActivityInfo.class.getDeclaredField("mActivityInfo");
            f_mActivityInfo.setAccessible(true);
            acInfo = (ActivityInfo) f_mActivityInfo.get(launcherActivityInfo);
        } catch (Exception e) {
            Log.e("UxIconLoaderUtil", "get activity info error: " + e);
        }

        if (acInfo == null) {
            try {
                acInfo = pm.getActivityInfo(launcherActivityInfo.getComponentName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("UxIconLoaderUtil", "get activity info error: " + e);
            }
        }

        if (acInfo == null || appPackageManager == null) {
            return null;
        }
        iconRes = acInfo.getIconResource();
        packageName = appInfo.packageName;
        try {
            resources = context.getResources();
        } catch (Exception e) {
            return null;
        }

        try {
            // prepare must run before the theme index below is read, because it fills commonThemes
            // on first use and refreshes the held config's theme.
            prepare(resources, config, pm);
            // Cleared so that the fallback check at the end sees only what this call loaded.
            foregroundDrawable = null;
            backgroundDrawable = null;
            // Themed icons apply to the app icon itself, and to the contacts' dialer entry
            boolean isAppIcon = false;
            // An activity whose icon resource equals the application's icon counts as the app
            // icon. A contacts activity with a different icon is treated the same way, but its
            // file names carry the dialer_ prefix, e.g. commonPrefixes[0] becomes dialer_ followed
            // by that entry.
            if (iconRes != appInfo.icon) {
                if ("com.android.contacts".equals(packageName)) {
                    prefix = "dialer_";
                    isAppIcon = true;
                }
            } else {
                isAppIcon = true;
            }

            // thisIndex is -1 when the theme is not a common theme, which sends app icons to the
            // special-theme branch.
            thisIndex = commonThemes.indexOf(iconConfig.getTheme());
            int themeIndex = commonThemes.size() - 1;
            if (isAppIcon) {
                if (thisIndex >= 0 && thisIndex < commonThemes.size()) {
                    // Position 2 uses the single-layer file from commonPrefixes[3]. Radius
                    // packages get it with a shadow; other packages try it without a shadow, then
                    // fall back to the foreground/background pair.
                    if (thisIndex == 2) {
                        boolean isRadius = IconRadiusPolicy.isRadiusPackage(packageName);
                        if (isRadius) {
                            foregroundDrawable = loadCustomDrawable(packageName, prefix + getCommonPrefix(thisIndex), resources, false, isRadius);
                            if (foregroundDrawable != null) {
                                drawable = createDrawable(resources, null, foregroundDrawable, true, false);
                            }
                        } else {
                            foregroundDrawable = loadCustomDrawable(packageName, prefix + getCommonPrefix(thisIndex), resources, false, isRadius);
                            if (foregroundDrawable != null) {
                                drawable = createDrawable(resources, null, foregroundDrawable, isRadius, false);
                            } else {
                                foregroundDrawable = loadCustomDrawable(packageName, prefix + getFirstPrefix(), resources, false  , isRadius);
                                backgroundDrawable = loadCustomDrawable(packageName, prefix + getSecondPrefix(), resources, false, isRadius);
                                drawable = createDrawable(resources, foregroundDrawable, backgroundDrawable, true, false);
                            }
                        }
                    } else if (thisIndex == 0 || thisIndex == themeIndex) {
                        boolean isRadius = IconRadiusPolicy.isRadiusPackage(packageName);
                        foregroundDrawable = loadCustomDrawable(packageName, prefix + getFirstPrefix(), resources, false, isRadius);
                        backgroundDrawable = loadCustomDrawable(packageName, prefix + getSecondPrefix(), resources, false, isRadius);
                        drawable = createDrawable(resources, foregroundDrawable, backgroundDrawable, true, false);
                    } else if (thisIndex == 1) {
                        boolean isRadius = IconRadiusPolicy.isRadiusPackage(packageName);
                        foregroundDrawable = loadCustomDrawable(packageName, prefix + getCommonPrefix(thisIndex), resources, false, isRadius);
                        if (foregroundDrawable != null) {
                            drawable = createDrawable(resources, null, foregroundDrawable, true, false);
                        }
                    }
                } else {
                    // Themes outside the common list are looked up in the special list. A theme in
                    // neither list leaves both layers null, so the fallback below builds from the
                    // original icon.
                    thisIndex = specialThemes.indexOf(iconConfig.getTheme());
                    if (thisIndex >= 0 && thisIndex < specialPrefixes.length) {
                        boolean isRadius = IconRadiusPolicy.isRadiusPackage(packageName);
                        // Non-radius packages use the foreground/background pair; isStub changes
                        // the lookup folder only for radius packages, so it has no effect here.
                        // Radius packages use the special prefix at this position as a single
                        // layer without shadow.
                        if (!isRadius) {
                            foregroundDrawable = loadCustomDrawable(packageName, prefix + getFirstPrefix(), resources, true, isRadius);
                            backgroundDrawable = loadCustomDrawable(packageName, prefix + getSecondPrefix(), resources, true, isRadius);
                            drawable = createDrawable(resources, foregroundDrawable, backgroundDrawable, true, false);
                        } else {
                            foregroundDrawable = loadCustomDrawable(packageName, prefix + getSpecialPrefix(thisIndex), resources, true, isRadius);
                            if (foregroundDrawable != null) {
                                drawable = createDrawable(resources, null, foregroundDrawable, false, false);
                            }
                        }
                    }
                }
            } else {
                // 获取app原始图标
                backgroundDrawable = UxIconPackLoader.getInstance().getOriginalIcon(appPackageManager, packageName, iconRes, appInfo);
                // Both fields point at the original icon so that the fallback check below does not
                // fire again. Direct-mask packages are masked as they are, and others go through
                // buildAdaptiveIcon.
                foregroundDrawable = backgroundDrawable;
                if (backgroundDrawable == null) return null;
                if (IconRadiusPolicy.isDirectMaskPackage(packageName)) {
                    drawable = createDrawable(resources, null, backgroundDrawable, false, false);
                } else {
                    drawable = buildAdaptiveIcon(iconConfig, backgroundDrawable, context);
                }
            }

            // No themed foreground was found. This replaces any drawable already built, including
            // a background-only one from the pair branch, with the original icon adapted to the
            // current theme.
            if (foregroundDrawable == null) {
                backgroundDrawable = UxIconPackLoader.getInstance().getOriginalIcon(appPackageManager, packageName, iconRes, appInfo);
                if (backgroundDrawable == null) return null;
                drawable = buildAdaptiveIcon(iconConfig, backgroundDrawable, context);
            }
        } catch (Exception e) {
            // Any exception inside the block is logged, and the method goes on with whatever
            // drawable was set so far, possibly null.
            Log.e("UxIconLoaderUtil", "loadIcon error: " + e.toString());
        }

        if (drawable != null) {
            // getUserBadgedIcon adds the profile badge when the activity's user is a managed
            // profile.
            return appPackageManager.getUserBadgedIcon(drawable, launcherActivityInfo.getUser());
        } else {
            return null;
        }
    }

    /**
     * Builds an activity's icon with a fixed style: the themed foreground/background pair masked
     * by the first common path when the activity uses the app icon, otherwise the original icon
     * wrapped by wrapIcon. Unlike loadIcon, this method ignores the theme index.
     */
    Drawable loadActivityIcon(IconConfig config, Context context, LauncherActivityInfo launcherActivityInfo) {
        if (config == null || context == null || launcherActivityInfo == null) {
            return null;
        }

        int iconRes;
        String packageName;
        UxCustomAdaptiveIconDrawable drawable = null;
        Resources resources = null;
        String prefix = "";
        PackageManager pm = context.getPackageManager();
        PackageManager appPackageManager = getPackageManagerOf(launcherActivityInfo);
        ApplicationInfo appInfo = launcherActivityInfo.getApplicationInfo();
        ActivityInfo acInfo = null;

        // Unlike loadIcon, the activity info here comes only from the package manager.
        try {
            acInfo = pm.getActivityInfo(launcherActivityInfo.getComponentName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UxIconLoaderUtil", "get activity info error: " + e);
        }

        if (acInfo == null || appPackageManager == null) {
            return null;
        }
        iconRes = acInfo.getIconResource();
        packageName = appInfo.packageName;
        try {
            resources = context.getResources();
        } catch (Exception e) {
            return null;
        }

        // Not inside a try block, so exceptions from prepare and the builders reach the caller.
        prepare(resources, config, pm);
        foregroundDrawable = null;
        backgroundDrawable = null;
        // Here the dialer_ prefix applies to every contacts activity, including the one that uses
        // the app icon itself.
        if ("com.android.contacts".equals(packageName)) {
            prefix = "dialer_";
        }

        if (iconRes == appInfo.icon) {
            boolean isRadius = IconRadiusPolicy.isRadiusPackage(packageName);

            foregroundDrawable = loadCustomDrawable(packageName, prefix + getFirstPrefix(), resources, false, isRadius);
            backgroundDrawable = loadCustomDrawable(packageName, prefix + getSecondPrefix(), resources, false, isRadius);

            // Built only when the foreground file exists. The layers are darkened here because the
            // drawable is created directly, not through createDrawable, and the mask is always the
            // first common path rather than maskPath.
            if (foregroundDrawable != null) {
                applyDarkFilter(foregroundDrawable);
                applyDarkFilter(backgroundDrawable);
                UxCustomAdaptiveIconConfig build = new UxCustomAdaptiveIconConfig.Builder(resources)
                        .setIconSize(IconConfigParser.getPxFromIconConfigDp(resources.getDisplayMetrics().density, iconConfig.getIconSize()))
                        .setForegroundSize(context.getResources().getDimensionPixelSize(R.dimen.ux_icon_size_end))
                        .setMaskPath(PathParser.createPathFromPathData(commonPaths[0]))
                        .setShadow(true)
                        .setClip(false)
                        .build();
                drawable = new UxCustomAdaptiveIconDrawable(backgroundDrawable, foregroundDrawable, build);
            }
        } else {
            foregroundDrawable = UxIconPackLoader.getInstance().getOriginalIcon(appPackageManager, packageName, iconRes, appInfo);
            // Direct-mask packages are wrapped without the transparent-border check, and all other
            // packages with it.
            drawable = IconRadiusPolicy.isDirectMaskPackage(packageName) ? wrapIcon(iconConfig, foregroundDrawable, context, false) : wrapIcon(iconConfig, foregroundDrawable, context, true);
        }

        // Reached when no foreground file was found or the original icon was null. The original
        // icon is fetched again and wrapped with fill, and if it is still null the method returns
        // null.
        if (foregroundDrawable == null) {
            backgroundDrawable = UxIconPackLoader.getInstance().getOriginalIcon(appPackageManager, packageName, iconRes, appInfo);
            if (backgroundDrawable == null) return null;
            drawable = wrapIcon(iconConfig, backgroundDrawable, context, true);
        }
        return appPackageManager.getUserBadgedIcon(drawable, launcherActivityInfo.getUser());
    }

    /**
     * Fits an arbitrary icon to the current theme. The choice rests on the theme's position in
     * commonThemes, on whether the icon is an AdaptiveIconDrawable, and on its width and border
     * transparency. Small or bordered icons go on the placeholder, and large opaque ones fill the
     * mask.
     */
    UxCustomAdaptiveIconDrawable buildAdaptiveIcon(IconConfig config, Drawable drawable, Context context) {
        if (drawable == null || context == null || config == null) {
            return null;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }

        prepare(resources, config, context.getPackageManager());

        // Width threshold in pixels: narrower icons are treated as too small to fill the mask.
        int custom = resources.getDimensionPixelSize(R.dimen.ux_icon_size_threshold);

        int thisIndex = commonThemes.indexOf(iconConfig.getTheme());

        if (thisIndex == 1) {
            // ratio converts the foreground-size setting into an icon size. For example, with a 60
            // px icon size and a 40 px ux_icon_size_end the ratio is 1.5, so a 48 px foreground
            // size gives a 72 px icon.
            float ratio = 1f * IconConfigParser.getPxFromIconConfigDp(resources.getDisplayMetrics().density, iconConfig.getIconSize()) / resources.getDimensionPixelSize(R.dimen.ux_icon_size_end);
            // An icon with a transparent border sits on the placeholder at 1.25 times the
            // transparent-icon size; an opaque one becomes the single background layer, sized like
            // the foreground.
            if (hasTransparentBorder(drawable)) {
                foregroundDrawable = drawable;
                backgroundDrawable = placeholderDrawable;
                applyDarkFilter(foregroundDrawable);
                return createSizedDrawable(resources, foregroundDrawable, backgroundDrawable, (int) (resources.getDimensionPixelSize(R.dimen.ux_transparent_icon_fg_size) * 1.25f), (int) (IconConfigParser.getPxFromIconConfigDp(resources.getDisplayMetrics().density, iconConfig.getForegroundSize()) * ratio));
            } else {
                backgroundDrawable = drawable;
                applyDarkFilter(backgroundDrawable);
                return createSizedDrawable(resources, null, backgroundDrawable, IconConfigParser.getPxFromIconConfigDp(resources.getDisplayMetrics().density, iconConfig.getForegroundSize()), (int) (IconConfigParser.getPxFromIconConfigDp(resources.getDisplayMetrics().density, iconConfig.getForegroundSize()) * ratio));
            }
        } else if (drawable instanceof AdaptiveIconDrawable) {
            AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) drawable;
            foregroundDrawable = adaptiveIconDrawable.getForeground();
            backgroundDrawable = adaptiveIconDrawable.getBackground();
            return createDrawable(resources, foregroundDrawable, backgroundDrawable, false, true);
        } else {
            // For positions 0 and 2, a wide icon with opaque edges fills the mask as the
            // background. Anything else is centred on the placeholder at the transparent-icon size
            // within the full icon size.
            if (thisIndex == 2 || thisIndex == 0) {
                if (drawable.getIntrinsicWidth() >= custom && !hasTransparentBorder(drawable)) {
                    backgroundDrawable = drawable;
                } else {
                    foregroundDrawable = drawable;
                    backgroundDrawable = placeholderDrawable;

                    applyDarkFilter(drawable);
                    return createSizedDrawable(resources, foregroundDrawable, backgroundDrawable, resources.getDimensionPixelSize(R.dimen.ux_transparent_icon_fg_size), IconConfigParser.getPxFromIconConfigDp(resources.getDisplayMetrics().density, iconConfig.getIconSize()));
                }
            } else {
                // Other positions, including -1 for themes outside the common list, choose the
                // same way but scale the placeholder foreground by foreground size over
                // ux_foreground_size_end. For example, 60 px over 80 px gives 0.75, so a 100 px
                // transparent-icon size becomes 75 px.
                if (drawable.getIntrinsicWidth() < custom || hasTransparentBorder(drawable)) {
                    foregroundDrawable = drawable;
                    backgroundDrawable = placeholderDrawable;

                    applyDarkFilter(foregroundDrawable);
                    float ratio = 1f * IconConfigParser.getPxFromIconConfigDp(resources.getDisplayMetrics().density, iconConfig.getForegroundSize()) / resources.getDimensionPixelSize(R.dimen.ux_foreground_size_end);
                    return createSizedDrawable(resources, foregroundDrawable, backgroundDrawable, (int) (resources.getDimensionPixelSize(R.dimen.ux_transparent_icon_fg_size) * ratio), IconConfigParser.getPxFromIconConfigDp(resources.getDisplayMetrics().density, iconConfig.getIconSize()));
                } else {
                    backgroundDrawable = drawable;
                }
            }

            // Single background layer with no shadow and no clip; createDrawable also darkens it.
            return createDrawable(resources, null, backgroundDrawable, false, false);
        }
    }

    /**
     * Checks the raw theme value 1, not a position in commonThemes. That theme gets explicit sizes
     * as in buildAdaptiveIcon's position-1 case, and every other theme masks the drawable as a
     * single background layer.
     */
    UxCustomAdaptiveIconDrawable buildThemedIcon(IconConfig config, Drawable drawable, Context context) {
        if (drawable == null || context == null || config == null) {
            return null;
        }

        Resources resources = context.getResources();
        prepare(resources, config, context.getPackageManager());

        if (iconConfig.getTheme() == 1) {
            float ratio = 1f * IconConfigParser.getPxFromIconConfigDp(resources.getDisplayMetrics().density, iconConfig.getIconSize()) / resources.getDimensionPixelSize(R.dimen.ux_icon_size_end);
            applyDarkFilter(drawable);
            return createSizedDrawable(resources, null, drawable, IconConfigParser.getPxFromIconConfigDp(resources.getDisplayMetrics().density, iconConfig.getForegroundSize()), (int) (IconConfigParser.getPxFromIconConfigDp(resources.getDisplayMetrics().density, iconConfig.getForegroundSize()) * ratio));
        }

        return createDrawable(resources, null, drawable, false, false);
    }

    /**
     * Masks the drawable with the plain square outline instead of the theme mask. basePath is
     * restored here if reset cleared it, and the drawable is darkened first because
     * createBasePathDrawable does not do so.
     */
    UxCustomAdaptiveIconDrawable buildPlainIcon(IconConfig config, Drawable drawable, Context context) {
        if (drawable == null || context == null || config == null) {
            return null;
        }

        Resources resources = context.getResources();
        prepare(resources, config, context.getPackageManager());
        if (basePath == null) {
            basePath = PathProvider.getInstance().getRoundRectPath(new Rect(0, 0, 150, 150), 0.0f);
        }
        applyDarkFilter(drawable);
        return createBasePathDrawable(resources, null, drawable, false, false);
    }

    /**
     * Initializes like prepare but skips setPropertyTo and updateMask. It reads the passed config
     * for the icon size and always masks with commonPaths[0], so it does not depend on maskPath.
     */
    UxCustomAdaptiveIconDrawable wrapIcon(IconConfig config, Drawable drawable, Context context, boolean fill) {
        if (drawable == null || context == null) {
            return null;
        }

        if (!initialized) {
            updateConfig(config);
            initialized = true;
            loadStyleArrays(context.getResources(), context.getPackageManager());
        }

        // With fill on and a transparent border, the drawable becomes the foreground at the
        // transparent-icon size, in front of the placeholder.
        if (fill && hasTransparentBorder(drawable)) {
            Resources resources = context.getResources();
            UxCustomAdaptiveIconConfig build = new UxCustomAdaptiveIconConfig.Builder(resources)
                    .setIconSize(IconConfigParser.getPxFromIconConfigDp(resources.getDisplayMetrics().density, config.getIconSize()))
                    .setForegroundSize(resources.getDimensionPixelSize(R.dimen.ux_transparent_icon_fg_size))
                    .setMaskPath(PathParser.createPathFromPathData(commonPaths[0]))
                    .setShadow(false)
                    .setClip(false)
                    .build();

            applyDarkFilter(drawable);
            return new UxCustomAdaptiveIconDrawable(placeholderDrawable, drawable, build);
        } else {
            Resources resources = context.getResources();
            UxCustomAdaptiveIconConfig build = new UxCustomAdaptiveIconConfig.Builder(resources)
                    .setIconSize(IconConfigParser.getPxFromIconConfigDp(resources.getDisplayMetrics().density, config.getIconSize()))
                    .setForegroundSize(context.getResources().getDimensionPixelSize(R.dimen.ux_icon_size_end))
                    .setMaskPath(PathParser.createPathFromPathData(commonPaths[0]))
                    .setShadow(false)
                    .setClip(false)
                    .build();

            applyDarkFilter(drawable);
            // Without fill, or with opaque edges, the drawable is the only layer, used as the
            // background at ux_icon_size_end with no foreground.
            return new UxCustomAdaptiveIconDrawable(drawable, null, build);
        }
    }

    /**
     * Returns null only when both layers are null. It darkens both layers, then takes the sizes
     * from the held config and the outline from maskPath, which updateMask must have set. The
     * constructor takes the background first.
     */
    private UxCustomAdaptiveIconDrawable createDrawable(Resources r, Drawable foreground, Drawable background, boolean shadow, boolean clip) {
        if (foreground == null && background == null) {
            return null;
        }

        applyDarkFilter(foreground);
        applyDarkFilter(background);
        UxCustomAdaptiveIconConfig build = new UxCustomAdaptiveIconConfig.Builder(r)
                .setIconSize(IconConfigParser.getPxFromIconConfigDp(r.getDisplayMetrics().density, iconConfig.getIconSize()))
                .setForegroundSize(IconConfigParser.getPxFromIconConfigDp(r.getDisplayMetrics().density, iconConfig.getForegroundSize()))
                .setMaskPath(maskPath)
                .setShadow(shadow)
                .setClip(clip)
                .build();

        return new UxCustomAdaptiveIconDrawable(background, foreground, build);
    }

    /**
     * Sizes come from the caller in pixels: foregroundSize for the inner layer and backgroundSize
     * for the whole icon. No dark filter is applied here, so callers darken beforehand, and the
     * placeholder relies on the filter set in updateConfig.
     */
    private UxCustomAdaptiveIconDrawable createSizedDrawable(Resources r, Drawable foreground, Drawable background, int foregroundSize, int backgroundSize) {
        if (foreground == null && background == null) {
            return null;
        }

        UxCustomAdaptiveIconConfig build = new UxCustomAdaptiveIconConfig.Builder(r)
                .setIconSize(backgroundSize)
                .setForegroundSize(foregroundSize)
                .setMaskPath(maskPath)
                .setShadow(false)
                .setClip(false)
                .build();


        return new UxCustomAdaptiveIconDrawable(background, foreground, build);
    }

    /**
     * Same as createDrawable, but masks with basePath and leaves darkening to the caller.
     */
    private UxCustomAdaptiveIconDrawable createBasePathDrawable(Resources r, Drawable foreground, Drawable background, boolean shadow, boolean clip) {
        if (foreground == null && background == null) {
            return null;
        }

        UxCustomAdaptiveIconConfig build = new UxCustomAdaptiveIconConfig.Builder(r)
                .setIconSize(IconConfigParser.getPxFromIconConfigDp(r.getDisplayMetrics().density, iconConfig.getIconSize()))
                .setForegroundSize(IconConfigParser.getPxFromIconConfigDp(r.getDisplayMetrics().density, iconConfig.getForegroundSize()))
                .setMaskPath(basePath)
                .setShadow(shadow)
                .setClip(clip)
                .build();

        return new UxCustomAdaptiveIconDrawable(background, foreground, build);
    }

    /**
     * Looks for a themed PNG for the package first under the user theme folder, then under a
     * fallback folder. Radius packages always search; other packages search only when the art-plus
     * setting is 1. Returns null when no file decodes.
     */
    private Drawable loadCustomDrawable(String packageName, String prefix, Resources r, boolean isStub, boolean isRadius) {
        if (isRadius) {
            String themIconPath = buildIconPath("/data/oppo/uxicons/", packageName, prefix);
            Drawable drawable = loadDrawableCached(themIconPath, r);
            if (drawable == null) {
                r.getDisplayMetrics();
                // The density comes from the device's stable density, so the folder does not
                // follow a changed display-size setting.
                int density = DisplayMetrics.DENSITY_DEVICE_STABLE;

                String densityStr = UxIconResPathUtil.getDensityName(density);
                String uxIconCommonPath = UxIconResPathUtil.MY_COMMON_ICON_THEME_FILE_PATH + densityStr + File.separator;

                // isStub picks the fixed default-theme folder instead of the density folder.
                String basePath = isStub ? "/oppo_product/media/theme/default/" : uxIconCommonPath;
                drawable = loadDrawableCached(buildIconPath(basePath, packageName, prefix), r);
            }
            return drawable;
        } else if (iconConfig.getArtPlusOn() == 1) {
            String themIconPath = buildIconPath("/data/oppo/uxicons/", packageName, prefix);
            Drawable drawable = loadDrawableCached(themIconPath, r);
            if (drawable == null) {
                r.getDisplayMetrics();
                int density = DisplayMetrics.DENSITY_DEVICE_STABLE;

                String densityStr = UxIconResPathUtil.getDensityName(density);
                String uxIconCommonPath = UxIconResPathUtil.MY_COMMON_ICON_THEME_FILE_PATH + densityStr + File.separator;

                String basePath = uxIconCommonPath;
                drawable = loadDrawableCached(buildIconPath(basePath, packageName, prefix), r);
            }
            return drawable;
        }

        // In every other case there is no themed file, which sends callers to their original-icon
        // fallbacks.
        return null;
    }

    /**
     * For example, base "/data/oppo/uxicons/", package "com.android.contacts" and prefix
     * "dialer_p" give "/data/oppo/uxicons/com.android.contacts/dialer_p.png".
     */
    private String buildIconPath(String basePath, String packageName, String prefix) {
        return new StringBuilder(basePath).append(packageName).append("/").append(prefix).append(".png").toString();
    }

    /**
     * Decodes a PNG once and then serves new drawables from the cached constant state, keyed by
     * File.
     */
    private Drawable loadDrawableCached(String path, Resources res) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);

        // A missing file also evicts its cache entry, so a file that later appears at that path is
        // decoded afresh.
        if (!file.exists()) {
            DrawableStateCache.remove(file);
            return null;
        }

        Drawable.ConstantState constantState = DrawableStateCache.get(file);

        if (constantState != null) {
            // Each cache hit gets a new drawable built from the shared constant state, so callers
            // do not share one drawable object.
            return constantState.newDrawable();
        } else {
            Drawable drawable = decodeDrawableFile(path, res);
            if (drawable == null) {
                return null;
            }
            // Only a successfully decoded drawable's state is cached; a failed decode is retried
            // on the next call.
            constantState = drawable.getConstantState();
            DrawableStateCache.put(file, constantState);
            return drawable;
        }
    }

    /**
     * An index beyond the array gives an empty prefix, so the file looked for is named ".png", or
     * "dialer_.png" for contacts.
     */
    private String getSpecialPrefix(int index) {
        if (index < specialPrefixes.length) {
            return specialPrefixes[index];
        } else {
            return "";
        }
    }

    /**
     * Shifts past the pair entries: position 1 reads commonPrefixes[2] and position 2 reads
     * commonPrefixes[3]. An out-of-range index gives an empty prefix.
     */
    private String getCommonPrefix(int index) {
        index += 1;
        if (index < commonPrefixes.length) {
            return commonPrefixes[index];
        } else {
            return "";
        }
    }

    /**
     * Needs at least one entry, and getSecondPrefix needs two. A shorter or null array throws;
     * loadIcon catches and logs that, but loadActivityIcon passes it on.
     */
    private String getFirstPrefix() {
        return commonPrefixes[0];
    }

    private String getSecondPrefix() {
        return commonPrefixes[1];
    }

    /**
     * res lets the stream decoder scale for density. An IOException from opening or reading gives
     * null, and try-with-resources closes the stream either way.
     */
    private Drawable decodeDrawableFile(String path, Resources res) {
        if (path == null || res == null) {
            return null;
        }

        try (FileInputStream fileInputStream = new FileInputStream(path)) {
            return Drawable.createFromResourceStream(res, null, fileInputStream, path, null);
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Returns a BitmapDrawable's own bitmap. Any other drawable is drawn into an ALPHA_8 bitmap of
     * its intrinsic size, which keeps only the alpha that hasTransparentBorder reads.
     * Bitmap.createBitmap rejects a zero or negative intrinsic size.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    // Samples the outer three pixels along each edge; an edge sample with more than one
    // translucent pixel counts, and six or more such samples mark a transparent border.
    boolean hasTransparentBorder(Drawable drawable) {
        Bitmap bitmap = toBitmap(drawable);
        int count = 0;
        int whiteCount = 4;
        // Samples sit at every quarter of the width and height. For a 192x192 bitmap w = h = 48,
        // so x = 48, 96, 144 and likewise for y, giving three samples per edge and twelve in all.
        // For width 10, ceil(2.5) = 3 gives x = 3, 6, 9.
        float widthRatio = 1f * bitmap.getWidth() / whiteCount;
        int w = (int) Math.ceil(widthRatio);
        float heightRatio = 1f * bitmap.getHeight() / whiteCount;
        int h = (int) Math.ceil(heightRatio);
        // A pixel counts as translucent when its alpha is below 220 of 255.
        float alphaThreshold = 220;

        // getPixel throws IllegalArgumentException for out-of-range coordinates, e.g. on a bitmap
        // under four pixels tall. The scan then stops, and the count so far decides the result.
        try {
            int beginW, endH;
            for (int i = w; i < bitmap.getWidth(); i = i + w) // x
            {
                beginW = 0;
                int transparentCount = 0;
                // Top edge: rows 1 to 3 at each sampled column, with row 0 skipped; a sample
                // counts once at least two of its three pixels are translucent.
                for (int b = beginW + 1; b < whiteCount; ++b) // y
                {
                    transparentCount = Color.alpha(bitmap.getPixel(i, b)) < alphaThreshold ? ++transparentCount : transparentCount;
                    if (b == (whiteCount - 1) && transparentCount > 1) ++count;
                }
            }

            for (int i = w; i < bitmap.getWidth(); i = i + w) {
                endH = bitmap.getHeight() - 1;
                int transparentCount = 0;
                // Bottom edge: rows height-2 down to height-4, again skipping the outermost row.
                for (int b = endH - 1; b > (bitmap.getHeight() - whiteCount - 1); b--) // y
                {
                    transparentCount = Color.alpha(bitmap.getPixel(i, b)) < alphaThreshold ? ++transparentCount : transparentCount;
                    if (b == (bitmap.getHeight() - whiteCount) && transparentCount > 1) ++count;
                }
            }

            for (int j = h; j < bitmap.getHeight(); j = j + h) {
                beginW = 0;
                int transparentCount = 0;
                // Left edge: columns 1 to 3 at each sampled row.
                for (int k = beginW + 1; k < whiteCount; k++) {
                    transparentCount = Color.alpha(bitmap.getPixel(k, j)) < alphaThreshold ? ++transparentCount : transparentCount;
                    if (k == whiteCount - 1 && transparentCount > 1) ++count;
                }
            }

            for (int j = h; j < bitmap.getHeight(); j = j + h) {
                endH = bitmap.getWidth() - 1;
                int transparentCount = 0;
                // Right edge: columns width-2 down to width-4 at each sampled row.
                for (int k = endH - 1; k > bitmap.getWidth() - whiteCount - 1; k--) {
                    transparentCount = Color.alpha(bitmap.getPixel(k, j)) < alphaThreshold ? ++transparentCount : transparentCount;
                    if (k == (bitmap.getWidth() - whiteCount) && transparentCount > 1) ++count;
                }
            }

        } catch (IllegalArgumentException e) {
        }

        // Six counted samples out of at most twelve is enough, e.g. the whole top and bottom
        // edges, or half of the samples around the icon.
        return count >= 6;
    }

    /**
     * Builds a gray with the same value in each channel. For 0.84: 0.84 * 255 = 214.2, cast to
     * 214, hex "d6", repeated to "d6d6d6", parsed as 0xD6D6D6, so the filter keeps about 84% of
     * each channel.
     */
    private int getDarkGray(float ratio) {
        int rgb = (int) (ratio * 255);
        String hexRgb = Integer.toHexString(rgb);
        String rgbString = hexRgb + hexRgb + hexRgb;
        return Integer.parseInt(rgbString, 16);
    }
}
