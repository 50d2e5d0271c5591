/*
 * Loads app icons from an installed icon pack and keeps the pack's lookup tables between calls.
 * The pack's appfilter XML is parsed into two maps from package name and from component string to
 * a drawable name. Resolved resource IDs are cached in a third map. All three are rebuilt when a
 * different pack name is requested, and that rebuild is what keeps the current pack name and the
 * maps in step. A lookup tries the component, then its alias, then the package. A hit is wrapped
 * through UxIconLoaderHelper, and a miss falls back to the activity's own icon. The same singleton
 * also reads and writes the pack name stored in a Configuration, lists installed packs through a
 * reflective framework call, and caches original icons by constant state.
 */
package com.oplus.uxicon.ui.util;

import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.uxicon.helper.IconConfig;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

class UxIconPackLoader {
    private static final String TAG = "UxIconPackLoader";
    private static volatile UxIconPackLoader sInstance;
    /**
     * Starts true so the first load parses appfilter even before any pack name has been recorded.
     * Each load clears it right after updateIconResMap, even when that parse found nothing.
     */
    private boolean mNeedUpdateIconMap = true;
    /**
     * Maps a package name, taken from an appfilter component before its slash, to a drawable
     * resource name. Items with no usable component land under the key "".
     */
    private HashMap<String, String> mAppIconNameMap = new HashMap<>();
    /**
     * Maps the text inside an appfilter component's braces, such as
     * "com.example/com.example.Main", to a drawable resource name. This is the same form that
     * ComponentName.flattenToString produces for a fully qualified class.
     */
    private HashMap<String, String> mComponentNameMap = new HashMap<>();
    /**
     * Caches resolved drawable IDs under whichever key matched: a component, an alias or a
     * package. Only positive IDs are stored, so failed names are resolved again on every call.
     */
    private HashMap<String, Integer> mAppIconResMap = new HashMap<>();
    /**
     * Names the pack the three maps currently describe. Comparing against it is what triggers a
     * rebuild.
     */
    private String mCurrentIconPackName = "";

    private UxIconPackLoader() {
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads before it is returned.
     */
    static UxIconPackLoader getInstance() {
        if (null == sInstance) {
            synchronized (UxIconPackLoader.class) {
                if (null == sInstance) {
                    sInstance = new UxIconPackLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * obtain installed icon pack list
     *
     * @return installed icon pack list
     */
    ArrayList<ApplicationInfo> getIconPackList(Context context) {
        ArrayList<ApplicationInfo> emptyList = new ArrayList<>();
        try {
            ApplicationPackageManager manager = (ApplicationPackageManager) context.getPackageManager();
            // Calls the framework's getIconPackList by reflection. A failure anywhere, including
            // the cast at the line above, is logged and yields the empty list.
            Method method = Class.forName("android.app.ApplicationPackageManager").getDeclaredMethod("getIconPackList");
            method.setAccessible(true);
            return (ArrayList<ApplicationInfo>) method.invoke(manager);
        } catch (Exception e) {
            Log.e("ThemeIconPackFragment", e.getMessage(), e);
        }
        return emptyList;
    }

    PackageManager getAppPackageManager(LauncherActivityInfo lnchInfo) {
        try {
            Field field;
            Class applicationClazz = lnchInfo.getClass();
            if (null == applicationClazz) {
                return null;
            }
            // Reads LauncherActivityInfo's private mPm field so icons are loaded through the app's
            // own PackageManager. On any reflection error the result is null, which makes the
            // caller return null.
            field = applicationClazz.getDeclaredField("mPm");
            field.setAccessible(true);
            return (PackageManager) field.get(lnchInfo);
        } catch (Exception e) {
            Log.e(TAG, "get app package manager error: " + e);
        }
        return null;
    }

    /**
     * load drawable resource from icon pack info
     */
    Drawable loadDrawableFromIconPack(String iconPackageName, IconConfig iconConfig, Context context,
                                      final LauncherActivityInfo launcherActivityInfo) {
        if (TextUtils.isEmpty(iconPackageName)
                || context == null
                || launcherActivityInfo == null
                || iconConfig == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageManager appPm = getAppPackageManager(launcherActivityInfo);
        ApplicationInfo applicationInfo = launcherActivityInfo.getApplicationInfo();
        ActivityInfo activityInfo = null;
        try {
            // A missing activity is only logged here; the null check below then ends the call with
            // null.
            activityInfo = pm.getActivityInfo(launcherActivityInfo.getComponentName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "get activity info error: " + e);
        }

        if (activityInfo == null) {
            return null;
        } else if (appPm == null) {
            return null;
        }

        Drawable drawable = null;
        try {
            // Throws if the pack is not installed. The catch below then nulls the drawable, and
            // the call falls back to the activity icon.
            Resources res = pm.getResourcesForApplication(iconPackageName);
            if (!mCurrentIconPackName.equals(iconPackageName)) {
                mCurrentIconPackName = iconPackageName;
                mNeedUpdateIconMap = true;
            }

            String appPackageName = activityInfo.applicationInfo.packageName;
            ComponentAliasHelper.ensureInitialized();
            if (mNeedUpdateIconMap) {
                updateIconResMap(iconPackageName, res);
                mNeedUpdateIconMap = false;
            }

            String componentName;
            // Lookup order is exact component, then aliased component, then package name.
            // componentName ends up holding the key that was tried last, and it becomes the cache
            // key at the resource-ID step. If nothing matches, iconResourceName stays null and no
            // resource is looked up.
            String iconResourceName = mComponentNameMap.get(componentName = activityInfo.getComponentName().flattenToString());
            if (iconResourceName == null) {
                componentName = ComponentAliasHelper.getAliasComponent(componentName, appPackageName);
                iconResourceName = mComponentNameMap.get(componentName);
                if (iconResourceName == null) {
                    componentName = appPackageName;
                    iconResourceName = mAppIconNameMap.get(appPackageName);
                }
            }
            int iconResId = 0;
            if (iconResourceName != null) {
                Integer integer = mAppIconResMap.get(componentName);
                if (integer == null) {
                    // getIdentifier returns 0 for an unknown name, so only a positive ID is cached
                    // and used.
                    int drawableResId = res.getIdentifier(iconResourceName, "drawable", iconPackageName);
                    if (drawableResId > 0) {
                        mAppIconResMap.put(componentName, drawableResId);
                        iconResId = drawableResId;
                    }
                } else {
                    iconResId = integer;
                }
            }

            if (iconResId > 0) {
                Drawable iconFromPack = res.getDrawable(iconResId);
                // When the pack drawable is null, the default theme icon is returned at once,
                // without the user badge applied below.
                if (iconFromPack == null) {
                    return UxIconLoaderHelper.getDefaultThemeIcon(iconConfig, context, launcherActivityInfo);
                } else {
                    drawable = UxIconLoaderHelper.handleIconFromPack(iconConfig, iconFromPack, context);
                }
            } else if (activityInfo.getIconResource() != activityInfo.applicationInfo.icon) {
                int iconRes = activityInfo.getIconResource();
                drawable = getInstance().getOriginalIcon(appPm, appPackageName, iconRes, applicationInfo);
                if (IconRadiusPolicy.isExcludedFromMask(appPackageName)) {
                    drawable = UxIconLoaderHelper.handleIconForDefaultRadius(iconConfig,drawable, context, false);
                } else {
                    drawable = UxIconLoaderHelper.handleIconForDefaultRadius(iconConfig,drawable, context, true);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            drawable = null;
        }

        // The profile badge for the launcher user is added only to drawables built in this method.
        if (drawable != null) {
            return appPm.getUserBadgedIcon(drawable, launcherActivityInfo.getUser());
        }

        return UxIconLoaderUtil.getInstance().loadActivityIcon(iconConfig, context, launcherActivityInfo);
    }

    /**
     * load drawable resource from icon pack info
     *
     * @param iconPack  pack name
     * @param pkg       pkg name
     */
    Drawable loadDrawableFromIconPack(String iconPack, Context context, String pkg) {
        // Looks up by package name only, with no component or alias matching. It returns the raw
        // pack drawable without wrapping or badging, or null.
        Drawable drawableFromIconPack = null;
        if (context == null) {
            return null;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(iconPack);
            if (!mCurrentIconPackName.equals(iconPack)) {
                mCurrentIconPackName = iconPack;
                mNeedUpdateIconMap = true;
            }
            if (mNeedUpdateIconMap) {
                updateIconResMap(iconPack, res);
                mNeedUpdateIconMap = false;
            }
            int iconResId = 0;
            boolean containsKey = mAppIconNameMap.containsKey(pkg);
            if (containsKey) {
                Integer integer = mAppIconResMap.get(pkg);
                if (integer == null) {
                    int drawableId = res.getIdentifier(mAppIconNameMap.get(pkg), "drawable", iconPack);
                    if (drawableId > 0) {
                        mAppIconResMap.put(pkg, drawableId);
                        iconResId = drawableId;
                    }
                } else {
                    iconResId = integer;
                }
                // If the name does not resolve, iconResId stays 0 and getDrawable throws. The
                // catch turns that into a null result.
                drawableFromIconPack = res.getDrawable(iconResId);
            }
            if (drawableFromIconPack != null) {
                return drawableFromIconPack;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * update icon resources mapping
     *
     * @param iconPackageName  pack name
     * @param iconPackResource pack resource
     */
    private void updateIconResMap(String iconPackageName, Resources iconPackResource) {
        // Clearing first keeps entries from the previous pack out. If appfilter is missing the
        // maps stay empty, and lookups miss until the pack name changes.
        mAppIconNameMap.clear();
        mComponentNameMap.clear();
        mAppIconResMap.clear();
        XmlResourceParser parser = null;
        try {
            // A missing appfilter resource gives ID 0, so getXml throws. That is caught here and
            // leaves parser null.
            parser = iconPackResource.getXml(iconPackResource.getIdentifier("appfilter", "xml", iconPackageName));
        } catch (Exception e) {
            Log.e(TAG, "init error:" + iconPackageName);
        }
        if (parser == null) {
            return;
        }
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only item start tags count, and only their drawable and component attributes are
                // read.
                if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                    String appName = "";
                    String appComponentName = "";
                    String appIconResName = null;
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String key = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        if (key.equals("drawable")) {
                            appIconResName = value;
                        }
                        if (key.equals("component")) {
                            // Example: "ComponentInfo{com.example/com.example.Main}" gives '{' at
                            // 13, so appName is "com.example" and appComponentName is
                            // "com.example/com.example.Main". Without a '{' after index 0 followed
                            // by a slash, appName is the whole value. Without a closing brace,
                            // appComponentName stays "".
                            int first = value.indexOf("{");
                            int last = value.indexOf("/");
                            if (first > 0 && last > first) {
                                appName = value.substring(first + 1, last);
                            } else {
                                appName = value;
                            }
                            int closingBrace = value.indexOf("}");
                            if (first > 0 && closingBrace > first) {
                                appComponentName = value.substring(first + 1, closingBrace);
                            }
                        }
                    }
                    // Items without a drawable are skipped. A later item with the same key
                    // overwrites an earlier one.
                    if (appIconResName != null) {
                        mAppIconNameMap.put(appName, appIconResName);
                        mComponentNameMap.put(appComponentName, appIconResName);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "update icon pack res map error: " + e.getMessage(), e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * update current resource configuration
     *
     * @param source     resource configuration
     * @param iconPackId icon package name
     */
    Configuration applyIconPack(Configuration source, String iconPackId) {
        try {
            // Writes the pack name into the extra configuration of the given object, changing it
            // in place. On failure the error is logged and source is returned unchanged.
            ExtraConfigReflector.cast(OplusBaseConfiguration.class, source).mOplusExtraConfiguration.mIconPackName = iconPackId;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return source;
    }

    /**
     * get icon package name from current config
     *
     * @param config resources configuration
     * @return icon package name
     */
    String getIconPackName(Configuration config) {
        try {
            // Returns "" instead of throwing when the extra configuration cannot be read.
            return ExtraConfigReflector.cast(OplusBaseConfiguration.class, config).mOplusExtraConfiguration.mIconPackName;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return "";
    }

    /**
     * get original icon, reusing a cached constant state when available
     */
    Drawable getOriginalIcon(PackageManager manager, String pkgName, int resid, ApplicationInfo applInfo) {
        // Icons are cached per package and resource ID. A miss loads through the given
        // PackageManager and stores its constant state. A hit builds a fresh Drawable from that
        // shared state.
        Drawable.ConstantState state = DrawableStateCache.get(pkgName, resid);
        if (null == state) {
            Drawable tmp = manager.getDrawable(pkgName, resid, applInfo);
            if (null == tmp) {
                return null;
            }
            DrawableStateCache.put(pkgName, resid, tmp.getConstantState());
            return tmp;
        } else {
            return state.newDrawable();
        }
    }

}
