// Stand-in for SystemUI's shared library SyncRtSurfaceTransactionApplierCompat: with no render
// thread to sync with, each scheduled transaction is applied to its surface's holder at once.
package com.android.systemui.shared.system;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

public class SyncRtSurfaceTransactionApplierCompat {
    private final View mTargetView;

    public SyncRtSurfaceTransactionApplierCompat(View targetView) {
        mTargetView = targetView;
    }

    public void scheduleApply(SurfaceParams... params) {
        for (SurfaceParams p : params) {
            if (p != null) {
                applyParams(p);
            }
        }
        if (mTargetView != null) {
            mTargetView.invalidate();
        }
    }

    /** Runs once the scheduled transactions are applied: here they are, so it runs at once. */
    public void addAfterApplyCallback(Runnable afterApplyCallback) {
        afterApplyCallback.run();
    }

    /**
     * Copies the values into the surface's holder on the calling thread, whereas SystemUI's
     * version also takes a TransactionCompat and sets these values on the real surface through it.
     */
    public static void applyParams(SurfaceParams params) {
        SurfaceControlCompat s = params.surface;
        if (s == null) {
            return;
        }
        if (params.matrix != null) {
            s.matrix.set(params.matrix);
        }
        if (params.windowCrop != null) {
            s.windowCrop.set(params.windowCrop);
        }
        s.alpha = params.alpha;
        s.cornerRadius = params.cornerRadius;
        s.layer = params.layer;
        s.visible = params.alpha > 0;
    }

    /** One surface's transform for a transaction. */
    public static class SurfaceParams {
        public final SurfaceControlCompat surface;
        public final float alpha;
        public final Matrix matrix;
        public final Rect windowCrop;
        public final int layer;
        public final float cornerRadius;

        public SurfaceParams(SurfaceControlCompat surface, float alpha, Matrix matrix,
                Rect windowCrop, int layer, float cornerRadius) {
            this.surface = surface;
            this.alpha = alpha;
            this.matrix = matrix == null ? null : new Matrix(matrix);
            this.windowCrop = windowCrop == null ? null : new Rect(windowCrop);
            this.layer = layer;
            this.cornerRadius = cornerRadius;
        }

        public static class Builder {
            private final SurfaceControlCompat mSurface;
            private float mAlpha = 1f;
            private Matrix mMatrix;
            private Rect mWindowCrop;
            private int mLayer;
            private float mCornerRadius;

            public Builder(SurfaceControlCompat surface) {
                mSurface = surface;
            }

            public Builder withAlpha(float alpha) {
                mAlpha = alpha;
                return this;
            }

            public Builder withMatrix(Matrix matrix) {
                mMatrix = matrix;
                return this;
            }

            public Builder withWindowCrop(Rect crop) {
                mWindowCrop = crop;
                return this;
            }

            public Builder withLayer(int layer) {
                mLayer = layer;
                return this;
            }

            public Builder withCornerRadius(float radius) {
                mCornerRadius = radius;
                return this;
            }

            public SurfaceParams build() {
                return new SurfaceParams(mSurface, mAlpha, mMatrix, mWindowCrop, mLayer,
                        mCornerRadius);
            }
        }
    }
}
