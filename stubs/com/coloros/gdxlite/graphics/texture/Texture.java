// Stand-in for the gdxlite library's Texture. There is no GPU to upload to: it prepares its data,
// checks that a Bitmap is still there to upload, and hands out a handle until disposed.
package com.coloros.gdxlite.graphics.texture;

import android.graphics.Bitmap;

import com.coloros.gdxlite.graphics.framebuffer.TextureDataType;
import com.coloros.gdxlite.utils.Disposable;
import com.coloros.gdxlite.utils.FileUtil;
import com.coloros.gdxlite.utils.GdxRuntimeException;

import java.util.concurrent.atomic.AtomicInteger;

public class Texture implements Disposable {
    public enum TextureFilter {
        Nearest, Linear
    }

    public enum TextureWrap {
        ClampToEdge, Repeat
    }

    private static final AtomicInteger sNextHandle = new AtomicInteger(1);

    private final TextureData mData;
    private int mHandle;

    public Texture(String assetPath) {
        this(new BitmapTextureData(FileUtil.readBitmap(assetPath), false, true));
    }

    public Texture(Bitmap bitmap) {
        this(new BitmapTextureData(bitmap, false, false));
    }

    public Texture(TextureData data) {
        mData = data;
        if (!data.isPrepared()) {
            data.prepare();
        }
        if (data.getType() == TextureDataType.BITMAP && data.consumeBitmap().isRecycled()) {
            throw new GdxRuntimeException("Texture from a recycled Bitmap");
        }
        mHandle = sNextHandle.getAndIncrement();
    }

    /** Sampling state of the GPU, which these machines lack. */
    public void setFilter(TextureFilter minFilter, TextureFilter magFilter) {
    }

    public void setWrap(TextureWrap u, TextureWrap v) {
    }

    /** 0 once disposed. */
    public int getHandle() {
        return mHandle;
    }

    @Override
    public void dispose() {
        mHandle = 0;
        mData.dispose();
    }
}
