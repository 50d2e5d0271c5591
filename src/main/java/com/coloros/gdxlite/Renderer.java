/*
 * Base class for GLSurfaceView renderers that tracks surface size, aspect ratio and per-frame
 * delta time, and lets other threads queue Runnables to run on the GL thread. GLSurfaceView calls
 * onSurfaceCreated, onSurfaceChanged and onDrawFrame on its render thread. These call the subclass
 * hooks create, resize and render, and the first two reset the frame clock so the next delta
 * leaves out setup time. Each draw first runs and empties the queued Runnables, then calls render.
 */
package com.coloros.gdxlite;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.coloros.gdxlite.utils.Disposable;
import com.coloros.gdxlite.utils.GdxRuntimeException;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class Renderer implements GLSurfaceView.Renderer, Disposable {
    /**
     * Floor for width and height, so the aspect division never divides by zero.
     */
    private static final int DIMENSION_MIN = 1;
    private static final long MS_PER_SECOND = 1000;

    protected final GLSurfaceView mGLSurfaceView;
    protected final Context mContext;

    private long mLastFrameTime;
    private float mDeltaTime;
    private int mWidth;
    private int mHeight;
    private float mAspect;

    /**
     * Shared queue guarded by its own monitor; postRunnable may be called from any thread.
     */
    private final ArrayList<Runnable> mRunnablePool;
    /**
     * Snapshot list reused each frame and touched only inside executeAllRunnable.
     */
    private final ArrayList<Runnable> mExecutedRunnablePool;

    public Renderer(GLSurfaceView view) {
        // elapsedRealtime is in milliseconds and keeps counting during deep sleep.
        mLastFrameTime = SystemClock.elapsedRealtime();
        mDeltaTime = 0.0f;
        mWidth = DIMENSION_MIN;
        mHeight = DIMENSION_MIN;

        mRunnablePool = new ArrayList<Runnable>();
        mExecutedRunnablePool = new ArrayList<Runnable>();
        if (view == null) {
            throw new GdxRuntimeException("GLSurfaceView can not be null!");
        }
        mGLSurfaceView = view;
        mContext = view.getContext();
    }

    /**
     * Only restarts the clock; mDeltaTime keeps its old value until the next draw.
     */
    protected void resetDeltaTime() {
        mLastFrameTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Opaque white, used by glClearBuffer.
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

        create();
        mLastFrameTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // A 0x800 surface becomes 1x800, giving an aspect of 1/800 instead of a division by zero.
        mWidth = Math.max(width, DIMENSION_MIN);
        mHeight = Math.max(height, DIMENSION_MIN);
        mAspect = (float) mWidth / mHeight;
        GLES20.glViewport(0, 0, mWidth, mHeight);

        resize(mWidth, mHeight);

        mLastFrameTime = SystemClock.elapsedRealtime();
    }

    public float getDeltaTime() {
        return mDeltaTime;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long nowTime = SystemClock.elapsedRealtime();
        long interval = nowTime - mLastFrameTime;
        // Converts milliseconds to seconds, for example 16 ms becomes 0.016.
        mDeltaTime = interval / (float) MS_PER_SECOND;
        mLastFrameTime = nowTime;
        // Runnables run before render, so state they change is used in this same frame.
        executeAllRunnable();
        render();
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public float getAspect() {
        return mAspect;
    }

    public abstract void create();

    public abstract void render();

    public abstract void pause();

    public abstract void resume();

    public abstract void resize(int width, int height);

    public void postRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        synchronized (mRunnablePool) {
            mRunnablePool.add(runnable);
        }
    }

    /**
     * Affects only Runnables still queued; ArrayList.remove drops the first equal entry.
     */
    public void removeRunnable(Runnable runnable) {
        synchronized (mRunnablePool) {
            mRunnablePool.remove(runnable);
        }
    }

    public void removeAllRunnable() {
        synchronized (mRunnablePool) {
            mRunnablePool.clear();
        }
    }

    public void executeAllRunnable() {
        // Skips locking when nothing is queued; a Runnable posted after this check runs on the
        // next frame.
        if (mRunnablePool.size() == 0) {
            return;
        }
        // The queue is copied and cleared under the lock. The copy then runs outside it, so
        // posting threads are not blocked meanwhile, and Runnables posted during the loop wait for
        // the next frame.
        synchronized (mRunnablePool) {
            mExecutedRunnablePool.clear();
            mExecutedRunnablePool.addAll(mRunnablePool);
            mRunnablePool.clear();
        }

        for (int i = 0; i < mExecutedRunnablePool.size(); i++) {
            mExecutedRunnablePool.get(i).run();
        }
    }

    /**
     * Clears to the colour set in onSurfaceCreated.
     */
    protected void glClearBuffer() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
