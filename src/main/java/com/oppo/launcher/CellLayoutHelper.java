/*
 * Static grid arithmetic for cell layouts: turning a pixel size into a cell span, looking up a
 * cell size and mirroring a column for right-to-left layouts.
 */
package com.oppo.launcher;

import android.content.Context;
import android.graphics.Point;

import com.android.launcher3.InvariantDeviceProfile;

public class CellLayoutHelper {

    private static final String TAG = "CellLayoutHelper";

    public static int[] rectToCell(int countX, int countY, int hCell, int vCell, int width, int height){
        // A zero cell size is replaced by 1, so the span becomes the pixel size itself, which the
        // clamp below caps at the grid count.
        if (vCell == 0) {
            DebugLog.w(TAG, "rectToCell, cellHeight is 0!");
            vCell = 1;
        }
        if (hCell == 0) {
            DebugLog.w(TAG, "rectToCell, cellWidth is 0!");
            hCell = 1;
        }
        // rect to cell
        int spanX = Math.max(1, (int) Math.ceil((float) width / hCell));
        int spanY = Math.max(1, (int) Math.ceil((float) height / vCell));
        // Make sure it fits on the screen.
        spanX = Math.min(spanX, countX);
        spanY = Math.min(spanY, countY);
        return new int[] {spanX, spanY};
    }

    public static Point getCellSize(Context context,int spanX,int spanY){
        // Always reads the portrait profile, whatever the current orientation.
        return  InvariantDeviceProfile.INSTANCE.get(context).portraitProfile.getCellSize(spanX,spanY);
    }

    public static int invertCellX(int countX , int cellX , int hSpan , boolean isRtl){
        if(isRtl){
            // Example: countX 5, cellX 1, hSpan 2 in RTL gives 5 - 1 - 2 = 2, so the span keeps
            // the same distance from the opposite edge.
            return countX - cellX - hSpan;
        }
        return cellX;
    }
}
