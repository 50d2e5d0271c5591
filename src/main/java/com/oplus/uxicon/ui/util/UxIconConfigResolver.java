package com.oplus.uxicon.ui.util;

import android.content.Context;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.uxicon.helper.IconResLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Utility class for decoupling the relationship between resources and Icon theme types.
 * <p>The main functions can be divided into three categories:
 * <ol>
 *     <li>Get the configuration data of built-in suite, which are stored as key-value pairs wrapped in Integer type</li>
 *     <li>Query the corresponding page index or configuration item</li>
 *     <li>Get theme name and prefix data of built-in suite</li>
 * </ol>
 */
public class UxIconConfigResolver {
    private static final String TAG = "UxIconConfigResolver";

    private static final String ART_OFF_PREFIX = "art_off";

    /**
     * built-in theme types' configuration data
     */
    private ArrayList<Integer> mCommonStyleConfigArray = new ArrayList<>();

    /**
     * special theme types' configuration data
     */
    private ArrayList<Integer> mSpecialStyleConfigArray = new ArrayList<>();

    /**
     * built-in theme pkg filename
     */
    private String[] mCommonStylePathArray;

    /**
     * special theme pkg filename
     */
    private String[] mSpecialStylePathArray;

    /**
     * built-in theme prefix array, starting with rectangle foreground and rectangle background
     */
    private String[] mCommonStylePrefixArray;

    /**
     * special theme prefix array
     */
    private String[] mSpecialStylePrefixArray;

    /**
     * Held weakly so the process-wide singleton does not pin the context. It is read only inside
     * init(), while the constructor's caller still holds the context, so get() is non-null there.
     */
    private WeakReference<Context> mReference;

    private static volatile UxIconConfigResolver sInstance;

    private UxIconConfigResolver(Context context) {
        mReference = new WeakReference<>(context);
        init();
    }

    /**
     * some theme datas are initialized.
     */
    private void init() {
        // A null range array leaves the list empty rather than null. The position-based getters
        // below then treat every position as out of range.
        int[] ranges = IconResLoader.getCommonStyleConfigRangeArray(mReference.get().getResources());
        if (ranges != null) {
            for (int i = 0; i < ranges.length; i++) {
                mCommonStyleConfigArray.add(ranges[i]);
            }
        }
        // The feature is read once, when the singleton is built. A later change does not switch
        // the path array until the process restarts.
        boolean hasGenerateFeature = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.uxicon_exp");
        mCommonStylePathArray = IconResLoader.getCommonStylePathArray(mReference.get().getResources(), hasGenerateFeature);
        mCommonStylePrefixArray = IconResLoader.getCommonStylePrefixArray(mReference.get().getResources());

        //Special style themes
        if (IconResLoader.hasSpecialStyleThemeFeature(mReference.get())) {
            int[] specialRanges = IconResLoader.getSpecialStyleConfigRangeArray(mReference.get().getResources());
            if (specialRanges != null) {
                for (int i = 0; i < specialRanges.length; i++) {
                    mSpecialStyleConfigArray.add(specialRanges[i]);
                }
            }
            mSpecialStylePathArray = IconResLoader.getSpecialStylePathArray(mReference.get().getResources());
            mSpecialStylePrefixArray = IconResLoader.getSpecialStylePrefixArray(mReference.get().getResources());
        }
    }

    /**
     * Double-checked locking on a volatile field. Only the first caller's context is used;
     * contexts passed on later calls are ignored.
     */
    public static UxIconConfigResolver getInstance(Context context) {
        if (null == sInstance) {
            synchronized (UxIconConfigResolver.class) {
                if (null == sInstance) {
                    sInstance = new UxIconConfigResolver(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Get Name array of built-in theme types.
     */
    public String[] getCommonStyleNameArray(Context context) {
        // Not cached: the names are read from the given context's resources on every call.
        return IconResLoader.getCommonStyleNameArray(context.getResources());
    }

    /**
     * Get special Name array of theme types.
     */
    public String[] getSpecialStyleNameArray(Context context) {
        return IconResLoader.getSpecialStyleNameArray(context.getResources());
    }

    /**
     * get configuration data of built-in theme
     */
    public ArrayList<Integer> getCommonStyleConfigArray() {
        // Returns the live list, so changes made by a caller alter the resolver's state for every
        // user.
        return mCommonStyleConfigArray;
    }

    /**
     * get configuration data of special theme
     */
    public ArrayList<Integer> getSpecialStyleConfigArray() {
        return mSpecialStyleConfigArray;
    }

    /**
     * Determine whether the position lies within the built-in theme configuration data.
     *
     * @param resId position in the configuration data
     */
    public boolean isCommonThemeStyle(int resId) {
        // Checks a position in the list, not a config value. Valid positions are 0 to size - 1.
        return resId >= 0 && resId < mCommonStyleConfigArray.size() ? true : false;
    }

    /**
     * Determine whether the configuration data has been placed in the built-in theme configuration data
     *
     * @param resId configuration data
     * @return return index, or -1 not found
     */
    public int getItemIndexInCommonStyleConfigArray(int resId) {
        return mCommonStyleConfigArray.indexOf(resId);
    }

    /**
     * Determine whether the configuration data has been placed in the special theme configuration data
     *
     * @param resId configuration data
     * @return return index, or -1 not found
     */
    public int getItemIndexInSpecialStyleConfigArray(int resId) {
        return null != mSpecialStyleConfigArray ? mSpecialStyleConfigArray.indexOf(resId) : -1;
    }

    /**
     * Get the index of Custom Theme configuration data.
     * The index is always the last one.
     */
    public int getCustomThemeConfigPos() {
        // The custom theme must be the last entry. On an empty list this returns -1 and
        // getCustomThemeConfig() throws IndexOutOfBoundsException.
        return mCommonStyleConfigArray.size() - 1;
    }

    /**
     * Get custom theme configuration data
     */
    public int getCustomThemeConfig() {
        return mCommonStyleConfigArray.get(mCommonStyleConfigArray.size() - 1);
    }

    /**
     * Get RECTANGLE configuration data
     */
    public int getRectangleThemeConfig() {
        // Indices 0, 1 and 2 are fixed as rectangle, material and pebble. The resource array order
        // and getRectangleThemeConfigPos/getMaterialThemeConfigPos must agree with them.
        return mCommonStyleConfigArray.get(0);
    }

    /**
     * Get MATERIAL configuration data
     */
    public int getMaterialThemeConfig() {
        return mCommonStyleConfigArray.get(1);
    }

    /**
     * Get Pebble configuration data
     */
    public int getPebbleThemeConfig() {
        return mCommonStyleConfigArray.get(2);
    }

    /**
     * Obtain the path of built-in theme resources
     *
     * @return path
     */
    public String getCommonPathInPosition(int pos) {
        if (pos >= 0 && pos < mCommonStylePathArray.length) {
            return mCommonStylePathArray[pos];
        }
        return null;
    }

    /**
     * Obtain the path of special theme resources.
     *
     * @param pos Position of the current theme type
     */
    public String getSpecialPathInPosition(int pos) {
        // null means the special-theme feature is absent and "" means the position is out of
        // range, so callers can tell the two cases apart.
        if (null == mSpecialStylePathArray) {
            return null;
        } else if (pos >= 0 && pos < mSpecialStylePathArray.length) {
            return mSpecialStylePathArray[pos];
        } else {
            return "";
        }
    }

    /**
     * Get configuration information of built-in theme
     */
    public int getCommonConfigInPosition(int pos) {
        return pos >= 0 && pos < mCommonStyleConfigArray.size() ? mCommonStyleConfigArray.get(pos) : -1;
    }

    /**
     * Get configuration information of special theme
     */
    public int getSpecialConfigInPosition(int pos) {
        if (null != mSpecialStyleConfigArray && pos >= 0 && pos < mSpecialStyleConfigArray.size()) {
            return mSpecialStyleConfigArray.get(pos);
        } else {
            return -1;
        }
    }

    /**
     * Get the rectangle foreground icon prefix of built-in theme
     */
    public String getRectFgPrefix() {
        // The prefix array holds the rectangle foreground prefix at index 0 and the rectangle
        // background prefix at index 1.
        return mCommonStylePrefixArray[0];
    }

    /**
     * Get the rectangle background icon prefix of built-in theme
     */
    public String getRectBgPrefix() {
        return mCommonStylePrefixArray[1];
    }

    /**
     * Get the icon prefix of built-in theme
     */
    public String getCommonStylePrefixInPosition(int pos) {
        // Positions are shifted by one past the foreground entry: position 0 reads index 1
        // (rectangle background) and position 2 reads index 3.
        return pos >= 0 && pos + 1 < mCommonStylePrefixArray.length ? mCommonStylePrefixArray[pos + 1] : "";
    }

    /**
     * Get the icon prefix of special theme
     */
    public String getSpecialStylePrefixInPosition(int pos) {
        return null != mSpecialStylePrefixArray && pos >= 0 && pos < mSpecialStylePrefixArray.length ? mSpecialStylePrefixArray[pos] : "";
    }

    public String getArtClosePrefix() {
        return ART_OFF_PREFIX;
    }

    /**
     * Must stay equal to the index read by getMaterialThemeConfig().
     */
    public int getMaterialThemeConfigPos() {
        return 1;
    }

    public int getRectangleThemeConfigPos() {
        return 0;
    }
}
