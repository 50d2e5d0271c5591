/*
 * A notice preference that restarts an animated vector drawable in its bound image view when armed
 * through setDrawableAnimation. enterPowerSaveMode arms it and calls playAnimation; if the view is
 * not bound yet, the next onBindViewHolder plays it instead. The flag is one-shot: it is cleared
 * after a play and after every bind.
 */
package com.coloros.quickstep.locksetting.ui;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.PreferenceViewHolder;

import com.color.support.preference.ColorPreference;
import com.coloros.quickstep.utils.LogUtils;
import com.oppo.launcher.R;

public class NoticePreference extends ColorPreference {
    private static final String TAG = "NoticePreference";

    /**
     * One-shot arm flag, set by setDrawableAnimation and cleared by a play or a bind.
     */
    private boolean isDrawableAnimation;
    private ImageView mImageview;

    public void setDrawableAnimation(boolean drawableAnimation) {
        isDrawableAnimation = drawableAnimation;
    }

    public NoticePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NoticePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NoticePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticePreference(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Fetched again on each bind because the holder can be another recycled view; it is null
        // when the layout has no such id.
        mImageview = (ImageView) holder.findViewById(R.id.iv_empty);
        LogUtils.d(TAG, "onBindViewHolder: mImageview = " + mImageview);
        replenishAnimation();
    }

    private void replenishAnimation() {
        playAnimation();
        // Cleared even when nothing played, for example when the image is not an
        // AnimatedVectorDrawable, so arming lasts only until the next bind.
        isDrawableAnimation = false;
    }

    public void playAnimation() {
        LogUtils.d(TAG, "playAnimation: isDrawableAnimation = " + isDrawableAnimation + " mImageview = " + mImageview);
        if (isDrawableAnimation && mImageview != null) {
            Drawable d = mImageview.getDrawable();
            if (d instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) d;
                // Stopping first makes start play the animation again from the beginning.
                animatedVectorDrawable.stop();
                animatedVectorDrawable.start();
                isDrawableAnimation = false;
            }
        }
    }
}
