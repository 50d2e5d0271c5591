// Stand-in for the gdxlite library's DefaultTextureBinder: units offset .. offset + count - 1, a
// texture keeping its unit until end, and the oldest binding giving way when all are taken.
package com.coloros.gdxlite.graphics.texture;

import com.coloros.gdxlite.utils.GdxRuntimeException;

import java.util.Arrays;

public class DefaultTextureBinder implements TextureBinder {
    private final int mOffset;
    private final Texture[] mTextures;
    private int mNext;
    private boolean mBegun;

    public DefaultTextureBinder(int offset, int count) {
        mOffset = offset;
        mTextures = new Texture[count];
    }

    @Override
    public void begin() {
        mBegun = true;
    }

    @Override
    public void end() {
        Arrays.fill(mTextures, null);
        mNext = 0;
        mBegun = false;
    }

    @Override
    public int bind(Texture texture) {
        if (!mBegun) {
            throw new GdxRuntimeException("TextureBinder is not begun");
        }
        for (int i = 0; i < mTextures.length; i++) {
            if (mTextures[i] == texture) {
                return mOffset + i;
            }
        }
        int unit = mNext;
        mNext = (mNext + 1) % mTextures.length;
        mTextures[unit] = texture;
        return mOffset + unit;
    }
}
