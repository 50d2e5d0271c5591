// Stand-in for the gdxlite library's TextureData: the pixels a Texture uploads, either as a
// Bitmap or written by the data itself (custom).
package com.coloros.gdxlite.graphics.texture;

import android.graphics.Bitmap;

import com.coloros.gdxlite.graphics.PixelFormat;
import com.coloros.gdxlite.graphics.framebuffer.ByteTextureData;
import com.coloros.gdxlite.graphics.framebuffer.TextureDataType;
import com.coloros.gdxlite.utils.Disposable;

public interface TextureData extends Disposable {
    TextureDataType getType();

    boolean isPrepared();

    void prepare();

    Bitmap consumeBitmap();

    /** Whether the Bitmap from consumeBitmap is to be recycled once uploaded. */
    boolean disposeBitmap();

    void consumeCustomData(int target);

    int getWidth();

    int getHeight();

    boolean useMipMaps();

    class Factory {
        public static TextureData createWithFormat(PixelFormat format, int width, int height) {
            return new ByteTextureData(format, width, height);
        }
    }
}
