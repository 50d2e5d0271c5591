/*
 * Keeps two framebuffers of the same size for ping-pong rendering. begin() starts rendering into
 * the write target. end() finishes it and swaps the two, so the texture just drawn becomes read()
 * and the old read texture becomes the next write target. Both targets share the format, the
 * clamped size and the depth flag. validateFrameBuffer() recreates any missing target, so calling
 * begin() after dispose() rebuilds them.
 */
package com.coloros.gdxlite.graphics.framebuffer;

import com.coloros.gdxlite.Debugger;
import com.coloros.gdxlite.graphics.PixelFormat;
import com.coloros.gdxlite.graphics.texture.Texture;
import com.coloros.gdxlite.math.MathUtils;
import com.coloros.gdxlite.utils.Disposable;
import com.coloros.gdxlite.utils.Dispose;

public class DualFrameBuffer implements Disposable {

    private static final String TAG = "DualFrameBuffer";
    /**
     * Index 0 is the read target and index 1 the write target; swap() exchanges the two references
     * instead of copying pixels.
     */
    private final FrameBuffer[] mTargets = new FrameBuffer[2];
    private final PixelFormat mFormat;
    private final boolean mHasDepth;
    private final int mHeight;
    private final int mWidth;

    public DualFrameBuffer(PixelFormat format, int width, int height, boolean hasDepth) {
        mFormat = format;
        // Out-of-range sizes are logged but not rejected; the clamp below maps 0 to 1 and 6000 to
        // 5000.
        if (width <= 0 || width > 5000) {
            Debugger.e(TAG, "Width is out of range: " + width);
        }
        if (height <= 0 || height > 5000) {
            Debugger.e(TAG, "Height is out of range: " + height);
        }
        mWidth = MathUtils.clamp(width, 1, 5000);
        mHeight = MathUtils.clamp(height, 1, 5000);
        mHasDepth = hasDepth;
        validateFrameBuffer();
    }

    private void validateFrameBuffer() {
        // A target is rebuilt when it is null, as after dispose(), or when it has no color
        // texture.
        if (mTargets[0] == null || mTargets[0].getColorBufferTexture() == null) {
            mTargets[0] = new FrameBuffer(mFormat, mWidth, mHeight, mHasDepth);
        }
        if (mTargets[1] == null || mTargets[1].getColorBufferTexture() == null) {
            mTargets[1] = new FrameBuffer(mFormat, mWidth, mHeight, mHasDepth);
        }
    }

    /**
     * Read only texture
     */
    public Texture read() {
        return mTargets[0].getColorBufferTexture();
    }

    /**
     * Write only texture
     */
    public Texture write() {
        return mTargets[1].getColorBufferTexture();
    }

    /**
     * The filter is applied to both textures because swap() moves each of them between the read
     * and write roles.
     */
    public void setFilter(Texture.TextureFilter minFilter, Texture.TextureFilter magFilter) {
        mTargets[0].getColorBufferTexture().setFilter(minFilter, magFilter);
        mTargets[1].getColorBufferTexture().setFilter(minFilter, magFilter);
    }

    private void swap() {
        FrameBuffer fb = mTargets[0];
        mTargets[0] = mTargets[1];
        mTargets[1] = fb;
    }

    public void begin() {
        validateFrameBuffer();
        mTargets[1].begin();
    }

    /**
     * The arguments go to the write target's end(). After the swap, read() returns the texture
     * just rendered and write() returns the previous read texture.
     */
    public void end(int x, int y, int width, int height) {
        mTargets[1].end(x, y, width, height);
        swap();
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Height is clamped to at least 1, so this never divides by zero; for example, 1920x1080 gives
     * about 1.78.
     */
    public float getAspectRatio() {
        return (float) mWidth / (float) mHeight;
    }

    @Override
    public void dispose() {
        // Both slots are nulled so that a later begin() recreates the framebuffers through
        // validateFrameBuffer().
        Dispose.dispose(mTargets[0]);
        Dispose.dispose(mTargets[1]);
        mTargets[0] = null;
        mTargets[1] = null;
    }
}
