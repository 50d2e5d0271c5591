/*
 * Hosts DeleteRenderer on a translucent OpenGL ES 2 surface drawn above other views, rendering
 * only on request. start posts a runnable on the view's handler that requests a frame and reposts
 * itself every 16 ms, which drives the animation until stop or detaching removes it. The setters
 * forward to the renderer.
 */
package com.coloros.deleteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.coloros.gdxlite.utils.FileUtil;

public class DeleteView extends GLSurfaceView {
    /**
     * 16 ms between frame requests is roughly 60 frames per second.
     */
    private static final int RENDERER_DELAY = 16; // in ms

    private DeleteRenderer mRenderer;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            requestRender();
            postDelayed(this, RENDERER_DELAY);
        }
    };

    public DeleteView(Context context) {
        super(context);
        initialize();
    }

    public DeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        FileUtil.init(getContext().getAssets());

        // An RGBA8888 config with a 16-bit depth buffer and no stencil. Together with the
        // translucent format and on-top ordering, this lets the renderer's transparent clear show
        // what lies beneath.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);

        mRenderer = new DeleteRenderer(getContext());
        setRenderer(mRenderer);
        // Frames are drawn only when mRunnable calls requestRender, so nothing animates before
        // start.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setBitmap(Bitmap bitmap, boolean recycle_flag) {
        if (mRenderer != null) {
            mRenderer.setIconBitmap(bitmap, recycle_flag);
        }
    }

    public void setDefaultBitmap(Bitmap bitmap) {
        if (mRenderer != null) {
            mRenderer.setDefaultBitmap(bitmap);
        }
    }

    public void setDefaultResource(int id) {
        if (mRenderer != null) {
            mRenderer.setDefaultResource(id);
        }
    }

    public void setIconSize(int width, int height) {
        if (mRenderer != null) {
            mRenderer.setIconSize(width, height);
        }
    }

    public void setSpeed(float speed) {
        if (mRenderer != null) {
            mRenderer.setSpeed(speed);
        }
    }

    /**
     *  Starts the animation and periodic rendering of Delete View
     */
    public void start() {
        if (mRenderer != null) {
            // The loop is posted before the renderer resets its time, and each call restarts the
            // animation from time zero.
            post(mRunnable);
            mRenderer.start();
        }
    }

    /**
     * Delete View stop to render
     */
    public void stop() {
        // Only stops frame requests; the renderer keeps its time and GL resources.
        removeCallbacks(mRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mRenderer != null) {
            // GL resources are released when the view leaves its window, and the frame loop is
            // then removed.
            mRenderer.dispose();
        }
        removeCallbacks(mRunnable);
    }
}
