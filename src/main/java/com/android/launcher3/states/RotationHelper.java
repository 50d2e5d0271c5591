package com.android.launcher3.states;

import android.graphics.Rect;
import android.view.Surface;

/**
 * Maps rectangles between the display's rotations.
 */
public class RotationHelper {

    /**
     * Turns {@code srcOut}, given in the natural orientation of a {@code width} by
     * {@code height} display, into the same area seen in {@code rotation}.
     */
    public static void getTargetRectForRotation(Rect srcOut, int width, int height, int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                srcOut.set(srcOut.top, width - srcOut.right, srcOut.bottom, width - srcOut.left);
                break;
            case Surface.ROTATION_180:
                srcOut.set(width - srcOut.right, height - srcOut.bottom, width - srcOut.left,
                        height - srcOut.top);
                break;
            case Surface.ROTATION_270:
                srcOut.set(height - srcOut.bottom, srcOut.left, height - srcOut.top, srcOut.right);
                break;
            default:
                break;
        }
    }
}
