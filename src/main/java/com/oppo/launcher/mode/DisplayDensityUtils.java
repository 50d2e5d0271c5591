/*
 * Works out which display densities a user may choose and reads or forces the density of a
 * display. The constructor builds a small ordered list around the display's initial density. The
 * list holds steps scaled down and up, capped so that the shorter screen side stays at least 320
 * dp, and the current density is appended when it is not already in the list. The static helpers
 * fetch the initial density from the window manager service, set or clear a forced per-user
 * density on a background thread, and build a Context whose configuration carries a chosen default
 * density. The default density depends on a feature option, a system property and the portrait
 * screen width.
 */
package com.oppo.launcher.mode;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.MathUtils;
import android.view.Display;
import android.view.IWindowManager;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.heytap.compat.c.a.a;
import com.heytap.compat.c.a.b;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;

import java.util.Arrays;

public class DisplayDensityUtils {
    private static final String TAG = "DisplayDensityUtils";
    private static final int DESIGN_FHD_DISPLAY = 480;
    private static final int DESIGN_QHD_DISPLAY = 640;
    private static final int SYSTEM_FHD_DISPLAY = 420;
    private static final int SYSTEM_QHD_DISPLAY = 560;
    private static final String SYSTEM_DISPLAY_VALUE = "persist.sys.display.density";
    private static final int RESOLUTION_DEFAULT_WIDTH = 1080;
    private static final int RESOLUTION_DEFAULT_TWO_K_WIDTH = 1440;

    private static final int MIN_DIMENSION_DP = 320;
    private static final float MAX_SCALE = 1.5f;
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_SCALE_INTERVAL = 0.09f;

    /**
     * Parallel arrays: mEntries[i] is the text form of mValues[i]. mCurrentIndex points at the
     * density in effect when the object was built.
     */
    private final String[] mEntries;
    private final int[] mValues;
    private final int mCurrentIndex;
    private final int mDefaultDensity;

    public DisplayDensityUtils(Context context) {
        // Get the initial density of the default display.
        final int defaultDensity = getDefaultDisplayDensity(Display.DEFAULT_DISPLAY);
        // Without a valid initial density there is nothing to scale from, so both arrays are null
        // and the index is -1.
        if (defaultDensity <= 0) {
            mEntries = null;
            mValues = null;
            mDefaultDensity = 0;
            mCurrentIndex = -1;
            return;
        }

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display d = wm.getDefaultDisplay();

        final DisplayMetrics metrics = new DisplayMetrics();
        d.getRealMetrics(metrics);
        final int currentDensity = metrics.densityDpi;
        int currentIndex = -1;
        final int dimension = Math.min(metrics.widthPixels, metrics.heightPixels);

        // Largest density that still leaves MIN_DIMENSION_DP dp across the shorter side. For
        // example, 1080 px * 160 / 320 gives 540.
        final int maxDensity = (int) (dimension * DisplayMetrics.DENSITY_DEFAULT / MIN_DIMENSION_DP);
        // Capped at MAX_SCALE. With a default of 480, 540 / 480 = 1.125, which is below 1.5. The
        // factor can be below 1 on small screens, and then maxScale goes negative.
        final float maxScaleFactor = Math.min(MAX_SCALE, maxDensity / (float) defaultDensity);
        final float maxScale = maxScaleFactor - 1.0f;

        // The float is clamped before the int cast, so the result is 0 or 1. For example, 0.125 /
        // 0.09 ≈ 1.39 gives 1, and a negative maxScale gives 0.
        final int maxIncreaseSteps = (int)MathUtils
                .constrain(maxScale / MIN_SCALE_INTERVAL, 0, 1);
        // (1 - 0.85) / 0.09 ≈ 1.67 truncates to 1, so these constants allow one step below the
        // default.
        final int maxDecreaseSteps = (int)MathUtils
                .constrain((1.0f - MIN_SCALE) / MIN_SCALE_INTERVAL, 0, 3);
        final int length = maxDecreaseSteps + 1 + maxIncreaseSteps;

        String[] entries = new String[length];
        int[] values = new int[length];

        int curIndex = 0;
        if (maxDecreaseSteps > 0) {
            final float minScaleFactor = 1.0f - MIN_SCALE;
            final float interval = minScaleFactor / maxDecreaseSteps;
            // Fills from the smallest density upward so that the array stays in ascending order.
            // With one step and a default of 480, the scale is 0.85 and the density is 408.
            for (int i = maxDecreaseSteps - 1; i >= 0; i--) {
                final float scale = 1.0f - (i + 1) * interval;
                // Round down to a multiple of 2 to match display APIs
                int idx = (int)(scale * defaultDensity);

                // Clearing the low bit rounds an odd value down to even, for example 541 to 540.
                idx = idx & ~1;
                final int density = idx;
                // An exact match only; a current density that falls between steps is handled by
                // the append below.
                if (currentDensity == density) {
                    currentIndex = curIndex;
                }
                entries[curIndex] = String.valueOf(density);
                values[curIndex] = density;
                curIndex++;
            }
        }
        if (currentDensity == defaultDensity) {
            currentIndex = curIndex;
        }
        entries[curIndex] = String.valueOf(defaultDensity);
        values[curIndex] = defaultDensity;
        curIndex++;

        // With a default of 480 and maxScale 0.125, the one upward step is 1.125 * 480 = 540,
        // giving values {408, 480, 540}.
        if (maxIncreaseSteps > 0) {
            final float interval = maxScale / maxIncreaseSteps;
            for (int i = 0; i < maxIncreaseSteps; i++) {
                final float scale = 1.0f + (i + 1) * interval;
                // Round down to a multiple of 2 to match display APIs
                int idx = (int)(scale * defaultDensity);

                idx = idx & ~1;
                final int density = idx;
                if (currentDensity == density) {
                    currentIndex = curIndex;
                }
                entries[curIndex] = String.valueOf(density);
                values[curIndex] = density;
                curIndex++;
            }
        }

        // Always insert current display density, in order to make sure user
        // can always return to their default density
        if (currentIndex < 0) {
            values = Arrays.copyOf(values, values.length + 1);
            entries = Arrays.copyOf(entries, entries.length + 1);
            currentIndex = values.length - 1;
            values[currentIndex] = currentDensity;
            entries[currentIndex] = String.valueOf(currentDensity);
        }

        mDefaultDensity = defaultDensity;
        mCurrentIndex = currentIndex;
        mEntries = entries;
        mValues = values;
    }

    public String[] getEntries() {
        return mEntries;
    }

    public int[] getValues() {
        return mValues;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public int getDefaultDensity() {
        return mDefaultDensity;
    }

    /**
     * Returns -1 when the window manager service is null or the remote call fails, so callers must
     * treat values of 0 or below as unknown.
     */
    private static int getDefaultDisplayDensity(int displayId) {
        try {
            final IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
            if (wm != null) {
                return wm.getInitialDisplayDensity(displayId);
            }
        } catch (RemoteException exc) {
        }
        return -1;
    }

    /**
     * userId is read on the calling thread before the work moves to AsyncTask's shared executor.
     * Failures are only logged, and the caller is not told whether the change took effect.
     */
    public static void clearForcedDisplayDensity(final int displayId) {
        final int userId = UserHandle.myUserId();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowManagerGlobal.getWindowManagerService()
                            .clearForcedDisplayDensityForUser(displayId, userId);
                } catch (RemoteException exc) {
                    Log.w(TAG, "Unable to clear forced display density setting");
                }
            }
        });
    }

    public static void setForcedDisplayDensity(final int displayId, final int density) {
        final int userId = UserHandle.myUserId();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowManagerGlobal.getWindowManagerService()
                            .setForcedDisplayDensityForUser(displayId, density, userId);
                } catch (RemoteException exc) {
                    Log.w(TAG, "Unable to save forced display density setting");
                }
            }
        });
    }

    /**
     * Returns a context configured with the default display density.
     * @param context context
     * @return
     */
    public static Context getDefaultDisplayContext(Context context) {
        // Only for SDK levels above 23; older ones get the same context back unchanged. The
        // configuration is copied so that the source context's resources are not changed.
        if (Build.VERSION.SDK_INT > 23) {
            Configuration origConfig = new Configuration(context.getResources().getConfiguration());
            DebugLog.d(TAG, "getDefaultDisplayContext , origConfig: " + origConfig.densityDpi);
            int densityDpi = getDefaultDisplayDensity(context);
            origConfig.densityDpi = densityDpi;
            DebugLog.d(TAG, "getDefaultDisplayContext , need defaultConfig: " + origConfig.densityDpi);
            Context defaultContext = context.createConfigurationContext(origConfig);
            // Ties the new context to the same display as the source context.
            defaultContext.updateDisplay(context.getDisplayId());
            return defaultContext;
        }
        return context;
    }

    /**
     * Checks are tried in order. First, when resolution switching is supported, the system
     * property is mapped. Second, in portrait the screen width is checked. Last, the initial
     * density of the default display is used.
     */
    public static int getDefaultDisplayDensity(Context context) {
        int systemDisplay = 0;
        boolean needSwitch = false;
        if (FeatureOption.isSupportResolutionSwitch()) {
            try {
                if (b.fn()) {
                    // If this guard fails, the locally thrown exception is caught below and
                    // systemDisplay stays 0.
                    systemDisplay = SystemProperties.getInt(SYSTEM_DISPLAY_VALUE, -1);
                } else {
                    throw new a("not supported before L");
                }
            } catch (a e) {
                DebugLog.e(TAG, "getInt e: " + e.getMessage());
            }
            DebugLog.d(TAG, "getDefaultDisplayContext , systemDisplay: " + systemDisplay);
            // -1 means the property is unset, which defers the choice to the width check.
            // Otherwise 560 maps to 640, 420 maps to 480, and any other value is returned as it
            // is.
            if (-1 == systemDisplay) {
                needSwitch = true;
            } else if (SYSTEM_QHD_DISPLAY == systemDisplay) {
                return DESIGN_QHD_DISPLAY;
            } else if (SYSTEM_FHD_DISPLAY == systemDisplay) {
                return DESIGN_FHD_DISPLAY;
            } else {
                return systemDisplay;
            }
        }
        WindowManager windowManager = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        // skip 2k platform
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT && windowManager != null &&
                    windowManager.getDefaultDisplay() != null) {
            int widthPixels = windowManager.getDefaultDisplay().getWidth();
            if (widthPixels == RESOLUTION_DEFAULT_TWO_K_WIDTH) {
                DebugLog.d(TAG, "getDefaultDisplayContext , screenWidth: 2k.");
                return DESIGN_QHD_DISPLAY;
            } else if (needSwitch && widthPixels == RESOLUTION_DEFAULT_WIDTH) {
                DebugLog.d(TAG, "SystemPropertiesDisplay is -1");
                return DESIGN_FHD_DISPLAY;
            }
        }
        int defaultDisplayDensity = getDefaultDisplayDensity(Display.DEFAULT_DISPLAY);
        // Values below 160, including the -1 returned on failure, fall back to
        // DisplayMetrics.DENSITY_DEVICE_STABLE.
        if (defaultDisplayDensity < 160) {
            defaultDisplayDensity = DisplayMetrics.DENSITY_DEVICE_STABLE;
        }
        DebugLog.d(TAG, "getDefaultDisplayContext , defaultConfig: " + defaultDisplayDensity);
        return defaultDisplayDensity;
    }
}
