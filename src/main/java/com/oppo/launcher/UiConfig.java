/*
 * Answers which home-screen grid sizes the launcher uses and allows. Grid sizes are held as arrays
 * with columns at index 0 and rows at index 1, and as names written rows first, such as "6_by_4"
 * for 4 columns by 6 rows. Feature flags plus brand, region and operator checks pick a default
 * grid, while the stored preference picks the current one, falling back to the default and saving
 * it while unset. The list of supported names is rebuilt from the flags on each call, and
 * getGridName maps any unsupported request to the default's name.
 */
package com.oppo.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.launcher3.InvariantDeviceProfile;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.toggleBar.LayoutSettingsHelper;

import java.util.ArrayList;

public class UiConfig {
    private static final String TAG = "UiConfig";

    public static final int GRID_X_NUM2 = 2;
    public static final int GRID_X_NUM3 = 3;
    public static final int GRID_X_NUM4 = 4;
    public static final int GRID_X_NUM5 = 5;
    public static final int GRID_Y_NUM4 = 4;
    public static final int GRID_Y_NUM5 = 5;
    public static final int GRID_Y_NUM6 = 6;
    private static final String LAYOUT_NAME_4X4 = "4_by_4";
    private static final String LAYOUT_NAME_5X4 = "5_by_4";
    private static final String LAYOUT_NAME_6X4 = "6_by_4";
    private static final String LAYOUT_NAME_6X5 = "6_by_5";
    private static final String LAYOUT_NAME_6X3 = "6_by_3";
    private static final String LAYOUT_NAME_5X5 = "5_by_5";
    private static final String LAYOUT_NAME_4X3 = "4_by_3";

    private static boolean sIsLayout6x4 = true;

    /**
     * The held grid size read by isLayout6x4 and isLayout6x5; it stays at 4 columns by 6 rows
     * until setColsAndRows is called.
     */
    private static int sCols = 4; // default 4 x 6
    private static int sRows = 6;

    public static boolean isLayout4x4() {
        return FeatureOption.isLayout4x4();
    }

    public static boolean isLayout5x4() {
        return FeatureOption.isLayout5x4();
    }

    /**
     * Unlike the 4x4 and 5x4 checks, which read feature flags, this reads the size last passed to
     * setColsAndRows.
     */
    public static boolean isLayout6x4() {
        return sCols == GRID_X_NUM4 && sRows == GRID_Y_NUM6;
    }

    public static boolean isLayout6x5() {
        return sCols == GRID_X_NUM5 && sRows == GRID_Y_NUM6;
    }

    private static boolean sIsLayout4x3;

    public static void setColsAndRows(int cols, int rows) {
        sCols = cols;
        sRows = rows;
    }

    public static int getCols() {
        return sCols;
    }

    public static int getRows() {
        return sRows;
    }

    /**
     * Returns {columns, rows}. The 4x4 and 5x4 flags are checked first; otherwise rows are always
     * 6 and only the column count varies between 4 and 5. For example, a branded export build
     * outside the listed region and operator cases gets {5, 6}, while a non-export build of that
     * brand gets {4, 6}.
     */
    public static int[] getDefaultLayout() {
        int [] res = new int[2];
        if (FeatureOption.isLayout4x4()) {
            res[0] = 4;
            res[1] = 4;
        } else if (FeatureOption.isLayout5x4()) {
            res[0] = 4;
            res[1] = 5;
        } else {
            if (VersionInfo.IS_REALME_BRAND) {
                // default grid 4x6 for below situation
                if (!FeatureOption.isExp()
                        || (VersionInfo.isRegion("MX") && VersionInfo.isOperator("TELCEL"))
                        || VersionInfo.isOperator("CLARO") || VersionInfo.isRegion("CO")) {
                    res[0] = 4;
                    res[1] = 6;
                } else if (VersionInfo.isOperator("VODAFONE_EEA")) {
                    res[0] = 4;
                    res[1] = 6;
                } else {
                    res[0] = 5;
                    res[1] = 6;
                }
            } else {
                if (FeatureOption.isLayout6x5()) {
                    res[0] = 5;
                    res[1] = 6;
                } else {
                    res[0] = 4;
                    res[1] = 6;
                }
            }

        }
        return res;
    }

    /**
     * True only when the shared device profile has exactly yNum rows and xNum columns; a null
     * profile gives false.
     */
    private static boolean isCertainLayout(Context context, int xNum, int yNum) {
        InvariantDeviceProfile profile = InvariantDeviceProfile.INSTANCE.get(context);
        if (profile != null) {
            if (profile.numRows == yNum && profile.numColumns == xNum)
                return true;
        }
        return false;

    }

    /**
    * @return the userlayout swichable for current product
    */
    private static ArrayList<String> getSupportLayoutSwitchList() {
        // A new list is built on each call, so callers may add to it. When both 6-row grids are
        // allowed, the one matching the 6x5 flag comes first.
        ArrayList<String> layoutSwitchList = new ArrayList<>();
        if (FeatureOption.isLayout4x4()) {
            layoutSwitchList.add(LAYOUT_NAME_4X4);
        } else if (FeatureOption.isLayout5x4()) {
            layoutSwitchList.add(LAYOUT_NAME_5X4);
        } else {
            if(FeatureOption.isLayout6x5()) {
                layoutSwitchList.add(LAYOUT_NAME_6X5);
                layoutSwitchList.add(LAYOUT_NAME_6X4);
            } else {
                layoutSwitchList.add(LAYOUT_NAME_6X4);
                layoutSwitchList.add(LAYOUT_NAME_6X5);
            }
        }
        return layoutSwitchList;
    }

    public static boolean supportLayout(int xNum, int yNum) {
        ArrayList<String> layoutSwitchList = getSupportLayoutSwitchList();
        // The simple-mode grid "4_by_3" counts as supported only in this overload, not in the
        // name-based one below.
        if(FeatureOption.isSupportSimpleModeLauncher()) {
            layoutSwitchList.add(LAYOUT_NAME_4X3);
        }

        // Names put rows first, so xNum 4 and yNum 6 gives "6_by_4".
        String mLayoutName = yNum + "_by_" + xNum;

        return layoutSwitchList.contains(mLayoutName);
    }

    public static boolean supportLayout(String layoutName) {
        return getSupportLayoutSwitchList().contains(layoutName);
    }

    /**
     * @param context
     * @return current layout
     */
    public static int[] getCurrentLayoutSettings(Context context) {
        int res[] = new int[2];
        // Simple mode reports 3 columns by 4 rows without reading preferences.
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            res[0] = 3;
            res[1] = 4;
        } else {
            // Zero marks a size that was never stored, which the check below treats as unset.
            int defaultLayout[] = new int[]{0, 0};
            SharedPreferences sharedPrefs = LauncherSharedPrefs.getLauncherPrefs(context.getApplicationContext());
            if (sharedPrefs != null) {
                res[0] = sharedPrefs.getInt("layout_cellcount_x", defaultLayout[0]);
                res[1] = sharedPrefs.getInt("layout_cellcount_y", defaultLayout[1]);
            } else {
                res[0] = defaultLayout[0];
                res[1] = defaultLayout[1];
            }
        }
        // if x or y is 0 (init state), use the default layout.
        if (res[0] == 0 || res[1] == 0) {
            // A stored 0 in either coordinate resets both. Saving the default here means later
            // calls find a stored size.
            res = getDefaultLayout();
            // save to preference
            LayoutSettingsHelper.saveLayoutInfo(context, res[0], res[1]);
        }
        return res;
    }

    public static String getGridName (int xNum, int yNum) {
        // checked, current layout is available.
        if (supportLayout(xNum, yNum)) {
            return yNum + "_by_" + xNum;
        }

        // got unknown layout request, fallback to default.
        int [] defaultGrid = getDefaultLayout();
        // Logs the rejected size before falling back. For example, a request for 3 columns by 5
        // rows on a build whose default is {4, 6} returns "6_by_4".
        DebugLog.w(TAG, "getGridName, not supported layout, use default. x = " + xNum + ", y = " +
                yNum + ", dX = " + defaultGrid[0] + ", dy = " + defaultGrid[1]);

        // return the default layout
        return defaultGrid[1] + "_by_" + defaultGrid[0];
    }

}
