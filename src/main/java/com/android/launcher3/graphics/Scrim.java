/*
 * Draws a full-canvas tint whose strength follows a progress value, set through the SCRIM_PROGRESS
 * property, usually by an animator. Changing progress recomputes a 0–255 alpha and invalidates the
 * root view, and draw uses that alpha.
 */
package com.android.launcher3.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.util.FloatProperty;
import android.view.View;

/**
 * A tint over or under the views of the launcher, from clear at progress 0 to its colour at 1.
 */
public class Scrim {

    /**
     * Lets property animators read and set progress. Setting goes through setScrimProgress, so the
     * alpha and the redraw stay in step.
     */
    public static final FloatProperty<Scrim> SCRIM_PROGRESS =
            new FloatProperty<Scrim>("scrimProgress") {
                @Override
                public Float get(Scrim scrim) {
                    return scrim.mScrimProgress;
                }

                @Override
                public void setValue(Scrim scrim, float v) {
                    scrim.setScrimProgress(v);
                }
            };

    protected final View mRoot;
    protected final int mScrimColor;
    protected float mScrimProgress;
    protected int mScrimAlpha = 0;

    public Scrim(View view, int scrimColor) {
        mRoot = view;
        mScrimColor = scrimColor;
    }

    public void draw(Canvas canvas) {
        if (mScrimAlpha > 0) {
            // Scales the colour's own alpha: progress 0.5 gives 128, so a colour alpha of 200
            // becomes 128 × 200 / 255 = 100.
            canvas.drawColor(Color.argb(mScrimAlpha * Color.alpha(mScrimColor) / 255,
                    Color.red(mScrimColor), Color.green(mScrimColor), Color.blue(mScrimColor)));
        }
    }

    private void setScrimProgress(float progress) {
        if (mScrimProgress != progress) {
            mScrimProgress = progress;
            mScrimAlpha = Math.round(255 * mScrimProgress);
            mRoot.invalidate();
        }
    }
}
