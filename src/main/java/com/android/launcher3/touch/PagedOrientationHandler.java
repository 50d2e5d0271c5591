package com.android.launcher3.touch;

import android.view.Surface;

/**
 * Tells how a paged view's primary axis maps to the screen: which way a displacement scrolls.
 */
public interface PagedOrientationHandler {

    PagedOrientationHandler PORTRAIT = new PagedOrientationHandler() {
        @Override
        public boolean isNegative(float displacement, boolean isRtl) {
            return isRtl ? displacement > 0 : displacement < 0;
        }

        @Override
        public boolean isPositive(float displacement, boolean isRtl) {
            return isRtl ? displacement < 0 : displacement > 0;
        }

        @Override
        public int getPrimaryValue(int x, int y) {
            return x;
        }

        @Override
        public int getRotation() {
            return Surface.ROTATION_0;
        }
    };

    /** Whether the displacement moves toward the start of the pages. */
    boolean isNegative(float displacement, boolean isRtl);

    /** Whether the displacement moves toward the end of the pages. */
    boolean isPositive(float displacement, boolean isRtl);

    /** Of a point, the coordinate along the pages. */
    int getPrimaryValue(int x, int y);

    /** The display rotation that this orientation lays the pages out for. */
    int getRotation();
}
