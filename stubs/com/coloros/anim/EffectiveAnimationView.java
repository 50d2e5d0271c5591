// Stand-in for the vendor animation library's EffectiveAnimationView, which plays a vector
// animation file (JSON in assets or raw resources). Rendering those files is the library's engine,
// which is not rebuilt: this view keeps the named animation and runs its timeline (repeat mode and
// count, listeners, play and cancel) over whatever image it shows, scaled by setScale.
package com.coloros.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class EffectiveAnimationView extends AppCompatImageView {
    private static final long DEFAULT_DURATION = 1000;

    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(DEFAULT_DURATION);
    private String mAnimationName;
    private int mAnimationRes;
    private String mImageAssetsFolder;
    private float mScale = 1f;

    public EffectiveAnimationView(Context context) {
        this(context, null);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimation(String assetName) {
        mAnimationName = assetName;
        mAnimationRes = 0;
    }

    public void setAnimation(int rawRes) {
        mAnimationRes = rawRes;
        mAnimationName = null;
    }

    public void setImageAssetsFolder(String folder) {
        mImageAssetsFolder = folder;
    }

    public void setScale(float scale) {
        mScale = scale;
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setRepeatMode(int mode) {
        mAnimator.setRepeatMode(mode);
    }

    public int getRepeatMode() {
        return mAnimator.getRepeatMode();
    }

    public void setRepeatCount(int count) {
        mAnimator.setRepeatCount(count);
    }

    public int getRepeatCount() {
        return mAnimator.getRepeatCount();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    public void playAnimation() {
        if (mAnimationName != null || mAnimationRes != 0) {
            mAnimator.start();
        }
    }

    public void cancelAnimation() {
        mAnimator.cancel();
    }
}
