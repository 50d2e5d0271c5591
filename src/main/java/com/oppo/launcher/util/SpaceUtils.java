/*
 * Reports the bytes currently available on the data partition, or 0 when that partition can't be
 * statted.
 */
package com.oppo.launcher.util;

import android.os.Environment;
import android.os.StatFs;

import com.oppo.launcher.DebugLog;

public class SpaceUtils {
    private static final String TAG = "SpaceUtils";

    public static long getFreeSpace() {
        long lAvbSize = 0;
        try {
            StatFs statfs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            statfs.restat(Environment.getDataDirectory().getAbsolutePath());
            // Bytes are block size times available blocks, e.g. 4096 × 250000 = 1,024,000,000.
            // Both factors are long, so large volumes don't overflow.
            lAvbSize = statfs.getBlockSizeLong() * statfs.getAvailableBlocksLong();
            DebugLog.d(TAG, "getFreeSpace " + lAvbSize);
        } catch (IllegalArgumentException e) {
            DebugLog.d(TAG, "getDataFreeSpace: IllegalArgumentException.");
        }
        return lAvbSize;
    }
}
