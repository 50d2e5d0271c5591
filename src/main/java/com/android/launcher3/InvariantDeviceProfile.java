package com.android.launcher3;

import static com.android.launcher3.util.Executors.MAIN_EXECUTOR;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.android.launcher3.util.MainThreadInitializedObject;

import java.util.ArrayList;

/**
 * The grid of the launcher, the same in every orientation: rows, columns, hotseat and folder
 * sizes, and the icon size. The grid is named "rows_by_columns", e.g. "6_by_4".
 */
public class InvariantDeviceProfile {

    public static final MainThreadInitializedObject<InvariantDeviceProfile> INSTANCE =
            new MainThreadInitializedObject<>(InvariantDeviceProfile::new);

    public static final String KEY_IDP_GRID_NAME = "idp_grid_name";

    /** The default grid: 6 rows of 4 columns. */
    private static final String DEFAULT_GRID_NAME = "6_by_4";

    /** The launcher's own preferences, where the mode and the chosen layout are saved. */
    private static final String LAUNCHER_PREFS = "com.oppo.launcher_unique_shared_prefs";
    private static final String KEY_LAUNCHER_MODE = "launcher_mode";
    private static final String KEY_LAYOUT_CELLCOUNT_X = "layout_cellcount_x";
    private static final String KEY_LAYOUT_CELLCOUNT_Y = "layout_cellcount_y";
    private static final int SIMPLE_MODE = 3;

    /** The grid changed: the items must be loaded again. */
    public static final int CHANGE_FLAG_GRID = 1 << 3;

    private static final float ICON_SIZE_DP = 56;
    private static final float ICON_TEXT_SIZE_SP = 12;

    /** Number of icons per row and column in the workspace. */
    public int numRows;
    public int numColumns;

    /** Number of icons per row and column in the folder. */
    public int numFolderRows;
    public int numFolderColumns;
    /** Number of icons in a row (and in a column) of a folder icon's preview. */
    public int numFolderPreview = 3;

    /** The number of icons in the hotseat. */
    public int numHotseatIcons;
    /** The hotseat's icon count of the standard mode, as its layout last set it. */
    public int currentStandardModeNumHotseatIcons;

    /** The number of columns of all apps. */
    public int numAllAppsColumns;

    public float iconSize;
    public float iconTextSize;

    /** The size of the workspace page indicator's marks, the gap between them and its text. */
    public int indicatorSpacingPx;
    public int indicatorWidthPx;
    public int indicatorHeightPx;
    public int indicatorNumberTextSizePx;
    /** The extra bottom padding of the workspace in multi-window mode: the navigation bar. */
    public int mAdjustPaddingBottomForEnterMultiMode;

    public DeviceProfile portraitProfile;
    public DeviceProfile landscapeProfile;
    public int iconBitmapSize;
    public int fillResIconDpi;

    private final ArrayList<OnIDPChangeListener> mChangeListeners = new ArrayList<>();

    private InvariantDeviceProfile(Context context) {
        initGrid(context, getCurrentGridName(context));
    }

    /** The grid that the user chose last, or the default one. */
    public static String getCurrentGridName(Context context) {
        return Utilities.getPrefs(context).getString(KEY_IDP_GRID_NAME, DEFAULT_GRID_NAME);
    }

    /** Sets the grid from its name, "rows_by_columns"; an unknown name gives the default grid. */
    public void initGrid(Context context, String gridName) {
        int[] grid = parseGridName(gridName);
        if (grid == null) {
            grid = parseGridName(DEFAULT_GRID_NAME);
        }
        numRows = grid[0];
        numColumns = grid[1];
        numHotseatIcons = numColumns;
        currentStandardModeNumHotseatIcons = numHotseatIcons;
        numFolderRows = numRows;
        numFolderColumns = numColumns;
        numAllAppsColumns = numColumns;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        iconSize = ICON_SIZE_DP;
        iconTextSize = ICON_TEXT_SIZE_SP;
        iconBitmapSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize, dm);
        fillResIconDpi = getLauncherIconDensity(iconBitmapSize);

        indicatorSpacingPx = Math.round(6 * dm.density);
        indicatorWidthPx = Math.round(6 * dm.density);
        indicatorHeightPx = Math.round(6 * dm.density);
        indicatorNumberTextSizePx = Math.round(10 * dm.scaledDensity);

        int smallSide = Math.min(dm.widthPixels, dm.heightPixels);
        int largeSide = Math.max(dm.widthPixels, dm.heightPixels);
        portraitProfile = new DeviceProfile(context, this, smallSide, largeSide, false);
        landscapeProfile = new DeviceProfile(context, this, largeSide, smallSide, false);
    }

    /** The profile of the display's current orientation. */
    public DeviceProfile getDeviceProfile(Context context) {
        return context.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? landscapeProfile : portraitProfile;
    }

    /**
     * Saves the grid, then sets it and tells the listeners (with the caller's extra flags) on the
     * main thread, where the views that follow the grid live; a restore changes the mode from its
     * own thread.
     */
    public void setCurrentGrid(Context context, String gridName, int extraChangeFlags) {
        Utilities.getPrefs(context).edit().putString(KEY_IDP_GRID_NAME, gridName).apply();
        MAIN_EXECUTOR.execute(() -> {
            int oldRows = numRows;
            int oldColumns = numColumns;
            initGrid(context, gridName);
            int changeFlags = extraChangeFlags;
            if (oldRows != numRows || oldColumns != numColumns) {
                changeFlags |= CHANGE_FLAG_GRID;
            }
            for (OnIDPChangeListener listener : new ArrayList<>(mChangeListeners)) {
                listener.onIdpChanged(changeFlags, this);
            }
        });
    }

    /**
     * Sets the grid of the launcher mode that was just chosen, from the launcher's preferences:
     * the simple mode's fixed 4 rows of 3 columns, or the layout that the user chose.
     */
    public void setCurrentGridManual(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LAUNCHER_PREFS, Context.MODE_PRIVATE);
        int rows;
        int columns;
        if (prefs.getInt(KEY_LAUNCHER_MODE, 0) == SIMPLE_MODE) {
            rows = 4;
            columns = 3;
        } else {
            rows = prefs.getInt(KEY_LAYOUT_CELLCOUNT_Y, numRows);
            columns = prefs.getInt(KEY_LAYOUT_CELLCOUNT_X, numColumns);
        }
        if (rows > 0 && columns > 0) {
            // A mode keeps its items in its own tables: the launcher loads them again.
            setCurrentGrid(context, rows + "_by_" + columns, CHANGE_FLAG_GRID);
        }
    }

    public void addOnChangeListener(OnIDPChangeListener listener) {
        mChangeListeners.add(listener);
    }

    public void removeOnChangeListener(OnIDPChangeListener listener) {
        mChangeListeners.remove(listener);
    }

    /** The number of cells of one workspace page. */
    public int getWorkspaceMaxIconNum() {
        return numRows * numColumns;
    }

    public int getHotSeatMaxIconNum() {
        return numHotseatIcons;
    }

    /** The number of icons that one page and the hotseat hold together. */
    public int getWorkspacePageAndHotSeatMaxIconNum() {
        return getWorkspaceMaxIconNum() + getHotSeatMaxIconNum();
    }

    /** Reads "rows_by_columns"; null when the name is not of that form. */
    static int[] parseGridName(String gridName) {
        if (gridName == null) {
            return null;
        }
        String[] parts = gridName.split("_by_");
        if (parts.length != 2) {
            return null;
        }
        try {
            int rows = Integer.parseInt(parts[0].trim());
            int columns = Integer.parseInt(parts[1].trim());
            return rows > 0 && columns > 0 ? new int[] {rows, columns} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The smallest screen density whose icons are at least as big as the given size. */
    private static int getLauncherIconDensity(int requiredSize) {
        int[] densityBuckets = new int[] {
                DisplayMetrics.DENSITY_LOW,
                DisplayMetrics.DENSITY_MEDIUM,
                DisplayMetrics.DENSITY_TV,
                DisplayMetrics.DENSITY_HIGH,
                DisplayMetrics.DENSITY_XHIGH,
                DisplayMetrics.DENSITY_XXHIGH,
                DisplayMetrics.DENSITY_XXXHIGH
        };
        int density = DisplayMetrics.DENSITY_XXXHIGH;
        for (int i = densityBuckets.length - 1; i >= 0; i--) {
            float expectedSize = ICON_SIZE_DP * densityBuckets[i] / DisplayMetrics.DENSITY_DEFAULT;
            if (expectedSize >= requiredSize) {
                density = densityBuckets[i];
            }
        }
        return density;
    }

    /** Told when the grid or the icon size changes. */
    public interface OnIDPChangeListener {
        void onIdpChanged(int changeFlags, InvariantDeviceProfile profile);
    }
}
