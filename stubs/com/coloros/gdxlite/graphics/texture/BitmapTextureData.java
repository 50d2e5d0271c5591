// Stand-in for the gdxlite library's BitmapTextureData: texture data held in a Bitmap.
package com.coloros.gdxlite.graphics.texture;

import android.graphics.Bitmap;

import com.coloros.gdxlite.graphics.framebuffer.TextureDataType;
import com.coloros.gdxlite.utils.GdxRuntimeException;

public class BitmapTextureData implements TextureData {
    private final Bitmap mBitmap;
    private final boolean mUseMipMaps;
    private final boolean mDisposeBitmap;

    public BitmapTextureData(Bitmap bitmap, boolean useMipMaps, boolean disposeBitmap) {
        mBitmap = bitmap;
        mUseMipMaps = useMipMaps;
        mDisposeBitmap = disposeBitmap;
    }

    @Override
    public TextureDataType getType() {
        return TextureDataType.BITMAP;
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

    @Override
    public void prepare() {
    }

    @Override
    public Bitmap consumeBitmap() {
        return mBitmap;
    }

    @Override
    public boolean disposeBitmap() {
        return mDisposeBitmap;
    }

    @Override
    public void consumeCustomData(int target) {
        throw new GdxRuntimeException("This TextureData implementation holds a Bitmap");
    }

    @Override
    public int getWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public boolean useMipMaps() {
        return mUseMipMaps;
    }

    @Override
    public void dispose() {
        if (mDisposeBitmap) {
            mBitmap.recycle();
        }
    }
}
