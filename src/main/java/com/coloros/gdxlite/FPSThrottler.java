package com.coloros.gdxlite;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.Choreographer;

import com.coloros.gdxlite.math.MathUtils;
import com.coloros.gdxlite.utils.GdxRuntimeException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Throttling current FPS based on {@link Choreographer.FrameCallback}.
 * <p>
 * While resumed, the {@link GLSurfaceView} uses {@link GLSurfaceView#RENDERMODE_WHEN_DIRTY}, and
 * {@linkplain #setContinuousRendering(boolean)} decides whether to render at a fixed framerate
 * or only when {@linkplain #requestRendering(boolean)} is called.
 * <p>
 * To reduce power consumption, we can decrease FPS by
 * {@linkplain #setPowerSaveMode(boolean)} and dynamic adjust frame rate: see
 * {@link #beginFrame()} and {@link #endFrame(int)}.
 * <p>
 * <b>Attention:</b> <br>
 * FPS is based on framework {@link Choreographer} frame callbacks.
 */
public class FPSThrottler implements Choreographer.FrameCallback {

    /**
     * The minimum FPS ,
     * <p>
     * unit: frames per second.
     */
    public static final int MIN_FPS = 1;

    // lowest FPS, 4 fps is the lowest FPS
    public static final int LOWEST_FPS = 4;

    // power save FPS, 5 fps usually used in power save mode
    public static final int POWER_SAVE_FPS = 5;

    // low FPS, 18 fps usually used in low power consume mode.
    public static final int LOW_FPS = 18;

    // low FPS, 14 fps usually used in lower power consume mode.
    public static final int LOWER_FPS = 14;

    // medium FPS, 30 fps
    public static final int MED_FPS = 30;

    // high FPS, 60 fps
    public static final int HIGH_FPS = 60;

    /**
     * The {@code AtomicBoolean} flag indicates that whether current is continuous rendering mode.
     * If this is {@code true}, rendering is requested at the frame rate {@link #mFps}.
     * If this is {@code false}, the framework will request rendering single frame only when {@link #mRequestRender}
     * is {@code true}.
     */
    private AtomicBoolean mContinuousRendering = new AtomicBoolean(true);

    /** The {@code AtomicBoolean} flag that indicates whether current is drawing a frame. */
    private AtomicBoolean mIsDrawing = new AtomicBoolean(false);
    /** The {@code AtomicBoolean} flag that is used by {@linkplain FPSThrottler} to render single frame request. */
    private AtomicBoolean mRequestRender = new AtomicBoolean(false);

    // double the frame interval in power save mode
    private boolean mIsPowerSaveMode = false;

    // used in choreographer
    private static final long INVALIDATE_LONG = -1L;
    // last rendered time in choreographer, unit: nanosecond
    private long mLastFrameTimeNanos = INVALIDATE_LONG;
    /**
     * Next frame should be rendered when there is time period between {@link #mLastFrameTimeNanos} and lastFrameTime.
     * <p><b>This is updated only when the FPS updated, in order to save the cost in each frame</b></p>
     */
    private volatile long mFrameTimeNanos;

    /** The reference of the surface view. */
    private GLSurfaceView mGLSurfaceView;
    /**
     * The expected FPS. The max framerate is limited by screen.
     */
    private int mFps;

    /**
     * Starts at HIGH_FPS: 1,000,000,000 / 60 = 16,666,666 ns per frame.
     */
    public FPSThrottler() {
        mFps = HIGH_FPS;
        mFrameTimeNanos = (long) (NANOS_PER_SECOND / mFps);
    }

    /**
     * Request the surface view to render a frame.
     * @see #setContinuousRendering(boolean)
     */
    private void requestRendering() {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.requestRender();
        }
    }

    /** Update the expected framerate, see {@link #mFrameTimeNanos}. */
    private void updateFrameTime() {
        // In NON-continuous rendering, pending render requests are checked at HIGH_FPS.
        int fps = mContinuousRendering.get() ? mFps : HIGH_FPS;
        Debugger.d(TAG, "FPS updated: " + fps);
        mFrameTimeNanos = (long) (NANOS_PER_SECOND / fps);
    }

    /**
     * Notify fps throttler that a new frame begins. Call it before onDrawFrame begins in
     * {@link GLSurfaceView.Renderer}.
     */
    public void beginFrame() {
        mIsDrawing.set(true);
    }

    /**
     * Notify fps throttler that a frame ends. Call it after onDrawFrame ends in
     * {@link GLSurfaceView.Renderer}.
     *
     * @param fps new targeting FPS.
     */
    public void endFrame(int fps) {
        // Integer halving, e.g. 30 becomes 15; 1 becomes 0, which the clamp below raises to
        // MIN_FPS.
        if (mIsPowerSaveMode) { // halve the frame rate in power save mode
            fps /= 2;
        }

        if (mFps != fps) {
            // Any requested rate ends up within MIN_FPS..HIGH_FPS, e.g. 120 is stored as 60.
            mFps = MathUtils.clamp(fps, MIN_FPS, HIGH_FPS);
            updateFrameTime();
        }
        // Cleared last, so doFrame() does not request the next frame until this one has finished.
        mIsDrawing.set(false);
    }

    /**
     * Destroy object, do some uninitialized work here.
     */
    public void destroy() {
        pause();
    }

    /**
     * Pause, some pause handling and make sure the calling function is in UI thread,
     * otherwise it will throws a GdxRuntimeException.
     */
    public void pause() {
        Debugger.d(TAG, "FPSThrottler -> pause");
        if (!isMainThread()) {
            throw new GdxRuntimeException("FPSThrottler.pause(). Must run in UIThread.");
        }
        if (mGLSurfaceView != null) {
            // Once the throttler stops driving the view, it is switched back to continuous mode so
            // it does not wait for requestRender() calls that will never come.
            mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            mGLSurfaceView = null;
        }
        Choreographer.getInstance().removeFrameCallback(this);
        // mGLSurfaceView is null at this point, so this call requests nothing.
        requestRendering();
    }

    /**
     * Resume, must be called in UI thread,
     * otherwise it will throws a GdxRuntimeException.
     * @param glSurfaceView The {@link GLSurfaceView}.
     */
    public void resume(GLSurfaceView glSurfaceView) {
        Debugger.d(TAG, "FPSThrottler -> resume");
        if (!isMainThread()) {
            throw new GdxRuntimeException("FPSThrottler.resume(). Must run in UIThread.");
        }
        mGLSurfaceView = glSurfaceView;
        if (mGLSurfaceView != null) {
            mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        // set default value
        mRequestRender.set(false);
        mIsDrawing.set(false);
        // only update the frame time followed by frame rate
        updateFrameTime();
        // reset choreographer
        Choreographer.getInstance().removeFrameCallback(this);
        // Makes the first doFrame() record its timestamp and render at once instead of measuring
        // from a stale time.
        mLastFrameTimeNanos = INVALIDATE_LONG;
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Request a rendering.
     * <p>To force the GLSurfaceView to render the current frame. The actual
     * rendering might occur on the next VSYNC.</p>
     * @param force Force rendering, ignore the mode is continuous or not.
     */
    public void requestRendering(boolean force) {
        // In continuous mode no flag is needed, because doFrame() renders on every interval
        // anyway.
        if (!mContinuousRendering.get()) {
            mRequestRender.set(true);
        }
        if (force) {
            requestRendering();
        }
    }

    /**
     * Set rendering with a FIXED framerate.
     * <p>
     * If enabled, rendering is requested at the framerate {@link #mFps}.
     * Otherwise a frame is only rendered after {@link #requestRendering(boolean)} is called.
     * </p>
     * @param continuousRendering Whether enable FIXED framerate rendering.
     * @see #requestRendering(boolean)
     */
    public void setContinuousRendering(boolean continuousRendering) {
        Debugger.d(TAG, "setContinuousRendering: " + continuousRendering);
        mContinuousRendering.set(continuousRendering);
        updateFrameTime();
    }


    /**
     * Set power save mode to reduce power consumption.
     *
     * @param isPowerSaveMode whether set to be power save mode
     */
    public void setPowerSaveMode(boolean isPowerSaveMode) {
        mIsPowerSaveMode = isPowerSaveMode;
    }

    @Override
    public void doFrame(long lastFrameTime) {
        // The first callback after resume() sets the time base and renders at once.
        if (mLastFrameTimeNanos == INVALIDATE_LONG) { // initialize mLastFrameTimeNanos
            mLastFrameTimeNanos = lastFrameTime;
            requestRendering();
        } else {
            // time period between last rendered frame and current one, unit: nanosecond
            long frameTimeNanos = lastFrameTime - mLastFrameTimeNanos;
            // render when not drawing and at least mFrameTimeNanos has passed, either
            // continuously or when a single frame was requested
            if (!mIsDrawing.get() && frameTimeNanos >= mFrameTimeNanos) {
                if (mContinuousRendering.get() || mRequestRender.get()) {
                    requestRendering();
                    // Clears a single-frame request only after it has been passed to the view.
                    mRequestRender.compareAndSet(true, false);
                }
                // Advancing by a fixed step instead of jumping to lastFrameTime keeps the average
                // rate at the target; at 30 fps the base moves 33,333,333 ns per rendered frame.
                mLastFrameTimeNanos += mFrameTimeNanos;
            }
        }
        // Re-posting keeps the callback running on every vsync until pause() removes it.
        Choreographer.getInstance().postFrameCallback(this);
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private static final long NANOS_PER_SECOND = TimeUnit.SECONDS.toNanos(1);
    private static final String TAG = "FPSThrottler";
}
