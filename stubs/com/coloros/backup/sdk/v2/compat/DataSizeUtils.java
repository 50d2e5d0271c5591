// Stand-in for the backup SDK's size estimate, shown by the backup app before it starts: the
// bytes that a count of items of a data type takes.
package com.coloros.backup.sdk.v2.compat;

public class DataSizeUtils {
    /** The launcher's layout (type 0x0160) takes about 64 KB. */
    private static final int TYPE_LAUNCHER = 0x0160;
    private static final long LAYOUT_SIZE = 64 * 1024;
    private static final long DEFAULT_SIZE = 4 * 1024;

    public static long estimateSize(int type, int count) {
        long each = type == TYPE_LAUNCHER ? LAYOUT_SIZE : DEFAULT_SIZE;
        return each * Math.max(count, 0);
    }
}
