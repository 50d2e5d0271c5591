/*
 * Holds the pixels for a texture whose data comes from a raw byte buffer rather than a Bitmap.
 * prepare() allocates a zero-filled, native-order direct buffer sized from the format and
 * dimensions. consumeCustomData() then uploads that buffer as the only mip level of the given
 * target, and dispose() drops it.
 */
package com.coloros.gdxlite.graphics.framebuffer;

import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.coloros.gdxlite.graphics.PixelFormat;
import com.coloros.gdxlite.graphics.texture.TextureData;
import com.coloros.gdxlite.utils.GdxRuntimeException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteTextureData implements TextureData {

    private boolean mPrepared = false;
    private final PixelFormat mFormat;
    private final int mHeight;
    private final int mWidth;
    private ByteBuffer mBuffer;

    public ByteTextureData(PixelFormat format, int width, int height) {
        if (format == null) {
            throw new GdxRuntimeException("PixelFormat cannot be null.");
        }
        mFormat = format;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void consumeCustomData(int target) {
        // Setting both the base and max level to 0 makes level 0 the only mip level, matching
        // useMipMaps() returning false, so no mipmaps need to be generated for the texture to be
        // complete.
        GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_BASE_LEVEL, 0);
        GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_MAX_LEVEL, 0);
        // mBuffer is assigned only in prepare(), so prepare() must run before this upload for the
        // zeroed buffer to be passed in.
        GLES30.glTexImage2D(target, 0, mFormat.internalFormat(), getWidth(), getHeight(), 0,
                mFormat.format(), mFormat.type(), mBuffer);
    }

    @Override
    public Bitmap consumeBitmap() {
        // getType() reports CUSTOM, so data is delivered through consumeCustomData() and both
        // Bitmap methods throw.
        throw new GdxRuntimeException(
                "This TextureData implementation does not return a Bitmap");
    }

    @Override
    public void dispose() {
        if (mBuffer != null) {
            // clear() only resets position and limit, so the reference is also dropped to let the
            // direct buffer's memory be reclaimed.
            mBuffer.clear();
            mBuffer = null;
        }
        System.gc();
    }

    @Override
    public boolean disposeBitmap() {
        throw new GdxRuntimeException(
                "This TextureData implementation does not return a Bitmap");
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public TextureDataType getType() {
        return TextureDataType.CUSTOM;
    }

    @Override
    public boolean isPrepared() {
        return mPrepared;
    }

    @Override
    public void prepare() {
        // A second prepare() throws instead of replacing the existing buffer.
        if (mPrepared) {
            throw new GdxRuntimeException("Already prepared");
        }
        // The size is width*height*bitsPerPixel/8, multiplying before dividing; for example, 4x2
        // pixels at 32 bits per pixel gives 256/8 = 32 bytes.
        mBuffer = ByteBuffer
                .allocateDirect(mWidth * mHeight * mFormat.bitsPerPixel() / 8);
        mBuffer.order(ByteOrder.nativeOrder());
        mPrepared = true;
        System.gc();
    }

    @Override
    public boolean useMipMaps() {
        return false;
    }
}
