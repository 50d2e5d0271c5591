/*
 * Builds a flat grid of points centered on the origin, one vertex per grid intersection. Each
 * vertex carries a position, texture coordinates, a random signed velocity, a constant
 * acceleration and a random value. All ten floats are interleaved in the order the attributes are
 * declared, and the points are drawn with GL_POINTS. The speed scale must be stored before the
 * geometry is generated, because the generator reads it.
 */
package com.coloros.deleteview;

import static android.opengl.GLES20.GL_POINTS;
import static android.opengl.GLES20.glDrawArrays;

import com.coloros.gdxlite.graphics.glutils.ShaderProgram;
import com.coloros.gdxlite.graphics.glutils.VertexArray;
import com.coloros.gdxlite.graphics.glutils.VertexAttribute;
import com.coloros.gdxlite.math.MathUtils;

public class PlaneVertexArray extends VertexArray {
    /**
     * Floats per vertex: position 3, texture coordinates 2, velocity 2, acceleration 2, random 1.
     */
    private static final int VERTEX_LENGTH = 10;
    private final float mSpeedScale;

    public PlaneVertexArray(float width, float height, int segmentWidth,
                                int segmentHeight, float speedScale) {
        // Uses the same clamping as planeGeometry, so the buffer size matches the generated array.
        // For example, 2 x 3 segments gives 3 * 4 = 12 vertices.
        super((Math.max(segmentWidth, 1) + 1) * (Math.max(segmentHeight, 1) + 1),
                VertexAttribute.Position(),
                VertexAttribute.TexCoords(0),
                new VertexAttribute(2, "a_velocity"),
                new VertexAttribute(2, "a_acceleration"),
                new VertexAttribute(1, "a_random")
        );

        mSpeedScale = speedScale;

        float[] vertices = planeGeometry(width, height, segmentWidth, segmentHeight);
        setVertices(vertices, 0, vertices.length);
    }

    public void draw(ShaderProgram shader) {
        // Binds the interleaved attributes to the shader, then draws each vertex as a single
        // point.
        bind(shader);
        glDrawArrays(GL_POINTS, 0, getNumVertices());
    }

    // a_position :(  x, y,  z)
    // a_texCoord0:(  u, v , _)
    // a_velocity :(vx, vy,  _)
    // a_acceler  :(ax, ay,  _)
    // a_random   :(rnd)
    private float[] planeGeometry(
            float width, float height,
            int segmentWidth, int segmentHeight
    ) {
        // At least one segment per axis, so the step and texture-coordinate divisions never divide
        // by zero.
        segmentWidth = Math.max(segmentWidth, 1);
        segmentHeight = Math.max(segmentHeight, 1);

        int gridX = segmentWidth + 1;
        int gridY = segmentHeight + 1;

        float[] verts = new float[gridX * gridY * VERTEX_LENGTH];
        int vi = 0;

        float xHalf = width / 2;
        float yHalf = height / 2;

        float incrementX = width / (float) segmentWidth;
        float incrementY = height / (float) segmentHeight;

        for (int iy = 0; iy < gridY; iy++) {
            // Positions run from -half to +half. For example, width 0.2 with 2 segments gives x =
            // -0.1, 0 and 0.1.
            float y = incrementY * iy - yHalf;
            for (int ix = 0; ix < gridX; ix++) {
                float x = incrementX * ix - xHalf;

                verts[vi++] = x;
                verts[vi++] = y;
                verts[vi++] = 0.f;
                verts[vi++] = ix / (float) segmentWidth;
                // v is 1 on the first row (lowest y) and 0 on the last.
                verts[vi++] = 1.f - (iy / (float) segmentHeight);
                // Each velocity component is a random magnitude times mSpeedScale, with its sign
                // set by Math.pow(-1, ...) of a random number.
                verts[vi++] = (float) Math.pow(-1, MathUtils.random(1000)) * MathUtils.random() * mSpeedScale;
                verts[vi++] = (float) Math.pow(-1, MathUtils.random(1000)) * MathUtils.random() * mSpeedScale;
                // The acceleration is not random: both axes are mSpeedScale.
                verts[vi++] = mSpeedScale;
                verts[vi++] = mSpeedScale;
                verts[vi++] = MathUtils.random(-1.f, 1.f);
            }
        }

        return verts;
    }
}
