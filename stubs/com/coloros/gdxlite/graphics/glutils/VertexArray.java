// Stand-in for the gdxlite library's VertexArray: interleaved vertices in a float buffer. There is
// no GPU here, so nothing is uploaded.
package com.coloros.gdxlite.graphics.glutils;

import com.coloros.gdxlite.utils.Disposable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexArray implements Disposable {
    private final int mNumVertices;
    private FloatBuffer mBuffer;

    public VertexArray(int numVertices, VertexAttribute... attributes) {
        int size = 0;
        for (VertexAttribute attribute : attributes) {
            size += attribute.numComponents;
        }
        mNumVertices = numVertices;
        mBuffer = ByteBuffer.allocateDirect(numVertices * size * Float.BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void setVertices(float[] vertices, int offset, int count) {
        mBuffer.clear();
        mBuffer.put(vertices, offset, count);
        mBuffer.flip();
    }

    public int getNumVertices() {
        return mNumVertices;
    }

    /** There is no GPU to draw on, so binding only checks that the shader is in use. */
    public void bind(ShaderProgram shader) {
        shader.checkBegun();
    }

    @Override
    public void dispose() {
        mBuffer = null;
    }
}
