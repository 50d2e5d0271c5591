// Stand-in for the gdxlite library's PixelFormat: GL formats of texture pixels.
package com.coloros.gdxlite.graphics;

import android.opengl.GLES20;

public enum PixelFormat {
    RGBA8888(GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 32),
    RGB888(GLES20.GL_RGB, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, 24);

    private final int mInternalFormat;
    private final int mFormat;
    private final int mType;
    private final int mBitsPerPixel;

    PixelFormat(int internalFormat, int format, int type, int bitsPerPixel) {
        mInternalFormat = internalFormat;
        mFormat = format;
        mType = type;
        mBitsPerPixel = bitsPerPixel;
    }

    public int internalFormat() {
        return mInternalFormat;
    }

    public int format() {
        return mFormat;
    }

    public int type() {
        return mType;
    }

    public int bitsPerPixel() {
        return mBitsPerPixel;
    }
}
