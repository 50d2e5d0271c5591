// Stand-in for the gdxlite library's Matrix4: a column-major 4x4 matrix, as GL reads it.
package com.coloros.gdxlite.math;

public class Matrix4 {
    public final float[] val = new float[16];

    public Matrix4() {
        idt();
    }

    public Matrix4 idt() {
        android.opengl.Matrix.setIdentityM(val, 0);
        return this;
    }
}
