/*
 * Paints a diagonal band of light that sweeps once across a view's shimmer rect and back, then
 * reports to the finish listener. The Builder supplies the view, angle and listener. The
 * constructor takes a snapshot of the rect and sets up the paint, gradient and animator. The view
 * calls drawShimmer from its own drawing, and each animator frame asks the view to redraw.
 * startShimmer and drawShimmer need the animator, so neither may be called after destroy.
 */
package com.oppo.launcher.shimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.animation.PathInterpolator;

import java.util.function.Consumer;

public class ShimmerDrawable<T extends IShimmerView> {

    private static final int SHIMMER_DURATION = 1000;
    /**
     * Length of the band along the sweep direction. It is split into x and y parts by the builder
     * angle.
     */
    private static final int SHIMMER_WIDTH = 140;
    private static final float SHIMMER_POSITION_1 = 0.0f;
    private static final float SHIMMER_POSITION_2 = 0.4f;
    private static final float SHIMMER_POSITION_3 = 0.6f;
    private static final float SHIMMER_POSITION_4 = 1.0f;
    /**
     * ARGB white at alpha 0xb3 (about 70%) in the middle and fully transparent at the edges.
     * Positions 0.4 to 0.6 hold the bright core.
     */
    private static final int SHIMMER_MIDDLE_COLOR = 0xb3ffffff;
    private static final int SHIMMER_EDGE_COLOR = 0x00ffffff;

    private T mShimmerView;
    private LinearGradient mShimmerGradient;
    private Rect mShimmerRect;
    private Paint mShimmerPaint;
    private ValueAnimator mValueAnimator;
    private Matrix mShaderMatrix = new Matrix();
    private int mTotalTranslateX;
    private int mTotalTranslateY;
    private Consumer<T> mOnShimmerFinishListener;

    private ShimmerDrawable(Builder<T> builder) {
        mShimmerView = builder.mView;
        // The rect is read once, so later changes to the view's rect do not move the sweep.
        mShimmerRect = builder.mView.getShimmerRect();
        mOnShimmerFinishListener = builder.mListener;
        initial(builder);
    }

    public void startShimmer() {
        // The guard keeps a second call from restarting a sweep that is already running.
        if (!mValueAnimator.isStarted()) {
            mValueAnimator.start();
        }
    }

    /**
     * Cancelling a started animator also delivers onAnimationEnd, so the finish listener fires
     * before it is set to null here.
     */
    public void destroy() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        mShimmerView = null;
        mShimmerPaint = null;
        mOnShimmerFinishListener = null;
    }

    /**
     * Offset is fraction times total travel. Example: fraction 0.5 with travel (198, 198) shifts
     * the band by (99, 99). The animator's interpolator and reverse repeat shape the fraction.
     */
    public void drawShimmer(Canvas canvas) {
        float animatedFraction = mValueAnimator.getAnimatedFraction();
        float dx = animatedFraction * mTotalTranslateX;
        float dy = animatedFraction * mTotalTranslateY;
        mShaderMatrix.setTranslate(dx, dy);
        mShimmerGradient.setLocalMatrix(mShaderMatrix);
        canvas.drawRect(mShimmerRect, mShimmerPaint);
    }

    private void initial(Builder<T> builder) {
        // At 45 degrees, widthX and widthY are both (int)(140 × 0.7071) = 98. Angle 0 gives a
        // purely horizontal sweep.
        int widthX = (int) (SHIMMER_WIDTH * Math.cos(Math.toRadians(builder.mAngle)));
        int widthY = (int) (SHIMMER_WIDTH * Math.sin(Math.toRadians(builder.mAngle)));
        // Example: rect (0,0,100,100) at 45 degrees. The band starts from (-98,-98) to (0,0) and
        // ends from (100,100) to (198,198), entirely past the rect.
        mTotalTranslateX = mShimmerRect.right + widthX;
        mTotalTranslateY = mShimmerRect.bottom + widthY;

        initPaint();
        initShimmerGradient(widthX, widthY);
        initAnimator();
    }

    private void initPaint() {
        mShimmerPaint = new Paint();
        mShimmerPaint.setAntiAlias(true);
        mShimmerPaint.setDither(true);
        mShimmerPaint.setFilterBitmap(true);
    }

    private void initShimmerGradient(int shimmerWidthX, int shimmerWidthY) {
        mShimmerGradient = new LinearGradient(
                mShimmerRect.left - shimmerWidthX,
                mShimmerRect.top - shimmerWidthY,
                mShimmerRect.left,
                mShimmerRect.top,
                new int[]{
                        SHIMMER_EDGE_COLOR,
                        SHIMMER_MIDDLE_COLOR,
                        SHIMMER_MIDDLE_COLOR,
                        SHIMMER_EDGE_COLOR
                },
                new float[]{
                        SHIMMER_POSITION_1, SHIMMER_POSITION_2,
                        SHIMMER_POSITION_3, SHIMMER_POSITION_4
                },
                Shader.TileMode.CLAMP
        );
        Matrix matrix = new Matrix();
        // This translation only applies until the first drawShimmer, which replaces the local
        // matrix with the animated offset.
        matrix.setTranslate(mShimmerRect.left, mShimmerRect.top);
        mShimmerGradient.setLocalMatrix(matrix);
        mShimmerPaint.setShader(mShimmerGradient);
        // SRC_ATOP draws the band only where pixels already exist, so the light follows the icon's
        // shape.
        mShimmerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    private void initAnimator() {
        PathInterpolator interpolator = new PathInterpolator(0.40f, 0.0f, 0.20f, 1.0f);
        mValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mValueAnimator.setInterpolator(interpolator);
        // REVERSE with one repeat runs forward for 1000 ms and back for 1000 ms. onAnimationEnd
        // arrives after the return pass.
        mValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mValueAnimator.setRepeatCount(1);
        mValueAnimator.setDuration(SHIMMER_DURATION);
        // Each frame asks the view to redraw, which calls drawShimmer with the new fraction.
        mValueAnimator.addUpdateListener((animator) -> {
            mShimmerView.postInvalidate();
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                onShimmerFinished();
            }
        });
    }

    private void onShimmerFinished() {
        if (mOnShimmerFinishListener != null) {
            mOnShimmerFinishListener.accept(mShimmerView);
        }
    }

    /**
     * Without setAngle the angle stays 0, and without setFinishListener completion is never
     * reported.
     */
    public static class Builder<T extends IShimmerView> {

        private T mView;
        private int mAngle;
        private Consumer<T> mListener;

        public Builder(T shimmerView) {
            mView = shimmerView;
        }

        public Builder<T> setAngle(int angle) {
            mAngle = angle;
            return this;
        }

        public Builder<T> setFinishListener(Consumer<T> listener) {
            mListener = listener;
            return this;
        }

        public ShimmerDrawable<T> build() {
            return new ShimmerDrawable<>(this);
        }

    }
}
