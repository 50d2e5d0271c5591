// Stand-in for SystemUI's shared library SurfaceControlCompat: a window surface as a plain value
// holder that keeps the last transform applied to it.
package com.android.systemui.shared.system;

import android.graphics.Matrix;
import android.graphics.Rect;

public class SurfaceControlCompat {
    public final Matrix matrix = new Matrix();
    public final Rect windowCrop = new Rect();
    public float alpha = 1f;
    public float cornerRadius;
    public int layer;
    public boolean visible = true;

    public boolean isValid() {
        return true;
    }
}
