/*
 * Adapts GLSurfaceView.Renderer callbacks to create, resize and render hooks. It tracks surface
 * size, aspect ratio and the per-frame delta time in seconds. Runnables queued by postRunnable run
 * on the frame thread at the start of each onDrawFrame, before render. The queue is guarded by its
 * own lock. Execution first moves the queued items to a second list, so they run outside the lock,
 * and any runnable they post waits for the following frame.
 */
package com.coloros.deleteview;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glViewport;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.coloros.gdxlite.utils.Disposable;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class Renderer implements GLSurfaceView.Renderer, Disposable {
    /**
     * Width and height are clamped to at least 1, so the aspect division never divides by zero.
     */
    private static final int DIMENSION_MIN = 1;
    private static final long MS_PER_SECOND = 1000;

    /**
     * Reset after create and after each resize, so setup time is not counted in the next frame's
     * delta.
     */
    private long mLastFrameTime = SystemClock.elapsedRealtime();
    private float mDeltaTime = 0.f;

    private int mWidth = DIMENSION_MIN;
    private int mHeight = DIMENSION_MIN;

    /**
     * Stays 0 until the first onSurfaceChanged.
     */
    private float mAspect;
    private final ArrayList<Runnable> mRunnablePool = new ArrayList<>();
    private final ArrayList<Runnable> mExecutedRunnablePool = new ArrayList<>();

    protected final Context mContext;

    public Renderer(Context context) {
        mContext = context;
    }

    protected void resetDeltaTime() {
        mLastFrameTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // White is set before create, so a subclass can override it there.
        glClearColor(1.f, 1.f, 1.f, 1.f);
        create();
        mLastFrameTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = Math.max(width, DIMENSION_MIN);
        mHeight = Math.max(height, DIMENSION_MIN);
        // For example, a 1080 x 2340 surface gives 1080 / 2340 ≈ 0.46.
        mAspect = (float) mWidth / mHeight;
        glViewport(0, 0, mWidth, mHeight);
        resize(mWidth, mHeight);
        mLastFrameTime = SystemClock.elapsedRealtime();
    }

    public float getDeltaTime() {
        return mDeltaTime;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long frameTime = SystemClock.elapsedRealtime();
        // elapsedRealtime is in milliseconds, so a 16 ms gap gives 0.016 seconds.
        mDeltaTime = (float) (frameTime - mLastFrameTime) / MS_PER_SECOND;
        mLastFrameTime = frameTime;

        // Queued work runs first, so texture changes posted before this frame are visible in it.
        executeAllRunnable();
        render();
    }

    public abstract void create();

    public abstract void pause();

    public abstract void resize(int width, int height);

    public abstract void render();

    public abstract void resume();

    protected void glClearBuffer() {
        glClear(GL_COLOR_BUFFER_BIT);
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

    public void postRunnable(Runnable r) {
        if (r == null) {
            return;
        }

        synchronized (mRunnablePool) {
            mRunnablePool.add(r);
        }
    }

    /**
     * Only affects runnables not yet moved out by executeAllRunnable.
     */
    public void removeRunnable(Runnable r) {
        synchronized (mRunnablePool) {
            mRunnablePool.remove(r);
        }
    }

    public void removeAllRunnable() {
        synchronized (mRunnablePool) {
            mRunnablePool.clear();
        }
    }

    public void executeAllRunnable() {
        // An unlocked fast check. When the queue reads empty, nothing runs this frame.
        if (mRunnablePool.size() == 0) {
            return;
        }

        synchronized (mRunnablePool) {
            // Moves and clears the queue under the lock, then runs the copies without holding it.
            // A runnable that calls postRunnable therefore adds to the emptied queue, not to the
            // list being iterated.
            mExecutedRunnablePool.clear();
            mExecutedRunnablePool.addAll(mRunnablePool);
            mRunnablePool.clear();
        }

        for (int index = 0; index < mExecutedRunnablePool.size(); ++index) {
            mExecutedRunnablePool.get(index).run();
        }
    }
}
