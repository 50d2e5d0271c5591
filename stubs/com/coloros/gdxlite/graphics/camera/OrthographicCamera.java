// Stand-in for the gdxlite library's OrthographicCamera: an orthographic projection of the given
// viewport, looking down -z from position.
package com.coloros.gdxlite.graphics.camera;

import android.opengl.Matrix;

import com.coloros.gdxlite.math.Matrix4;
import com.coloros.gdxlite.math.Vector3;

public class OrthographicCamera {
    public final Vector3 position = new Vector3();
    public final Matrix4 combined = new Matrix4();
    public float near = 1.f;
    public float far = 100.f;
    public float viewportWidth;
    public float viewportHeight;

    private final float[] mProjection = new float[16];
    private final float[] mView = new float[16];

    public OrthographicCamera(float viewportWidth, float viewportHeight) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
    }

    /** Recomputes combined from the viewport, near, far and position. */
    public void update() {
        Matrix.orthoM(mProjection, 0, -viewportWidth / 2, viewportWidth / 2,
                -viewportHeight / 2, viewportHeight / 2, near, far);
        Matrix.setLookAtM(mView, 0, position.x, position.y, position.z,
                position.x, position.y, position.z - 1.f, 0.f, 1.f, 0.f);
        Matrix.multiplyMM(combined.val, 0, mProjection, 0, mView, 0);
    }
}
