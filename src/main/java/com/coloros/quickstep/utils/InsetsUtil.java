/*
 * Adjusts the insets of a running task or task thumbnail in landscape when a display cutout takes
 * up width. Both public entry points check their own conditions, then pass to updateInsets. That
 * method writes the unaccounted width into the rect's left or right side. The rect is changed in
 * place.
 */
package com.coloros.quickstep.utils;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.WindowInsets;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.DeviceProfile;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.oppo.launcher.DebugLog;

public class InsetsUtil {
    public static final String TAG = "InsetsUtil";

    public static void updateRunningTaskSourceInsets(BaseDraggingActivity baseDraggingActivity, Rect rect, int width) {
        Configuration configuration = baseDraggingActivity.getResources().getConfiguration();
        DeviceProfile deviceProfile = baseDraggingActivity.getDeviceProfile();
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. Only the full-screen landscape
        // case with a positive top inset is adjusted.
        if (configuration.orientation == 2 && !deviceProfile.isMultiWindowMode && rect.top > 0) {
            DebugLog.d(TAG, "updateRunningTaskSourceInsets: ");
            updateInsets(baseDraggingActivity, rect, width);
        }
    }

    public static void updateThumbnailInsets(BaseActivity baseActivity, ThumbnailData thumbnailData, Rect rect, Configuration configuration) {
        // The thumbnail must also have been captured in landscape. Its bitmap width is used as the
        // width to compare.
        if (configuration.orientation == 2 && thumbnailData.orientation == 2 && thumbnailData.windowingMode == 1 && rect.top > 0) {
            DebugLog.d(TAG, "updateThumbnailInsets: ");
            updateInsets(baseActivity, rect, thumbnailData.thumbnail.getWidth());
        }
    }

    /**
     * Works only when the decor view has root insets and a display cutout. The width not covered
     * by the left inset, available width and right inset is treated as cutout space. For example,
     * with widthPx 2400, availableWidthPx 2200, left 0 and right 100, usedWidthPx is 2300. A width
     * of 2400 then gives usedCutoutSize 100.
     */
    private static void updateInsets(BaseActivity baseActivity, Rect rect, int width) {
        WindowInsets rootWindowInsets = baseActivity.getWindow().getDecorView().getRootWindowInsets();
        if (rootWindowInsets == null) {
            return;
        }
        if (rootWindowInsets.getDisplayCutout() != null) {
            DeviceProfile deviceProfile = baseActivity.getDeviceProfile();
            int availableWidthPx = deviceProfile.availableWidthPx;
            int widthPx = deviceProfile.widthPx;
            Rect insets = deviceProfile.getInsets();
            int usedWidthPx = (insets.left + availableWidthPx) + insets.right;
            DebugLog.d(TAG, "updateInsets: appInsets = " + rect);
            if (widthPx > usedWidthPx && width > usedWidthPx) {
                int rotation = baseActivity.getWindowManager().getDefaultDisplay().getRotation();
                int usedCutoutSize = width - usedWidthPx;
                // Rotation 1 and 3 are Surface.ROTATION_90 and ROTATION_270. A side that already
                // has an inset is left alone.
                if (rotation == 1 && rect.left == 0) {
                    rect.left = usedCutoutSize;
                } else if (rotation == 3 && rect.right == 0) {
                    rect.right = usedCutoutSize;
                }
                DebugLog.d(TAG, "updateInsets availableWidthPx = " + availableWidthPx + " width = " + width + " usedWidthPx = " + usedWidthPx + " rotation = " + rotation + " appInsets = " + rect + " insets = " + insets + " usedCutoutSize = " + usedCutoutSize);
            }
        }
    }
}
