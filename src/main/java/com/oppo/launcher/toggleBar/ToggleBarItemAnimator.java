/*
 * Plays a staggered fade-and-slide animation on item views, each view at most once per round.
 * Callers set it up through Builder and then call tryStartAnimation for each view.
 * canStartAnimation checks the per-round counter against the limit and compares the view's tag
 * with the current stub object. Each accepted view gets an AnimatorSet built from an alpha
 * animator and a translation animator, and either one is skipped when its settings make it a
 * no-op. Both start delays grow with the counter, so later views start later, and
 * resetAnimatedIndex begins a new round.
 */
package com.oppo.launcher.toggleBar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

import com.oppo.launcher.animation.AnimationConstant;

/**
 * 设置系列子项播放动画的效果。
 */
public class ToggleBarItemAnimator {

    /**
     * 存在于 View 的 Tag 中，判断该 View 是否已经播放动画的标志。
     */
    private Object mAnimatedStub;

    /**
     * 目前进行了动画的子 View 数。
     */
    private int mAnimatedIndex;

    /**
     * 最大子项动画数目，只有已播放动画的子项数小于 mMaxAnimationIndex 时才能够播放动画。
     */
    private int mMaxAnimationIndex;

    /**
     * 动画结束时是否将 View 的 LayerType 重置为 LAYER_TYPE_NONE。
     */
    private boolean mEnableHardwareLayerType;

    /**
     * 通过该变量设置子项各自透明度变换动画的播放时间错位效果。
     * 延迟为 mAlphaStartDelay + mAlphaOffset * mAnimatedIndex
     */
    private int mAlphaOffset;
    /**
     * 设置子项透明度变换的播放时间。
     */
    private int mAlphaDuration;

    /**
     * 设置子项透明度动画开始变换的延迟时间。
     */
    private int mAlphaStartDelay;

    /**
     * 设置子项透明度动画开始变换的初始透明度。
     */
    private float mAnimStartAlpha;

    /**
     * 设置子项透明度动画结束变换的最终透明度。
     */
    private float mAnimEndAlpha;

    /**
     * 设置子项透明度动画变换的插值器。
     */
    private Interpolator mAlphaInterpolator;


    /**
     * 通过该变量设置子项各自位移变换动画的播放时间错位效果。
     * 延迟为 mTranslateStartDelay + mTranslateOffset * mAnimatedIndex
     */
    private int mTranslateOffset;

    /**
     * 设置子项位移变换的播放时间。
     */
    private int mTranslateDuration;

    /**
     * 设置子项位移动画开始播放的延迟时间。
     *
     */
    private int mTranslateStartDelay;

    /**
     * 子项位移变换的（终止坐标 - 起始坐标）矢量。
     */
    private float mAnimTranslateDeltaX;
    private float mAnimTranslateDeltaY;

    /**
     * 设置子项位移变换的插值器。
     */
    private Interpolator mTranslateInterpolator;

    /**
     * Private, so instances come only from Builder.build. The reset here creates a non-null stub
     * before any view is tagged, so a view whose tag is null never matches it.
     */
    private ToggleBarItemAnimator() {
        resetAnimatedIndex();
    }

    public void tryStartAnimation(View view) {
        tryStartAnimation(view, null);
    }

    /**
     * Both animators are built before mAnimatedIndex moves, so they use the same stagger index.
     * For example, with a start delay of 100, an offset of 30 and two views already animated, this
     * view gets a 160 ms delay. Separate play calls run the two together, and the listener is
     * attached to the combined set.
     */
    public void tryStartAnimation(View view, Animator.AnimatorListener listener) {
        if (!canStartAnimation(view)) return;

        AnimatorSet animatorSet = new AnimatorSet();
        Animator alphaAnimator = getAlphaAnimation(view);
        Animator translateAnimator = getTranslateAnimation(view);
        if (alphaAnimator != null)
            animatorSet.play(alphaAnimator);
        if (translateAnimator != null)
            animatorSet.play(translateAnimator);
        if (listener != null)
            animatorSet.addListener(listener);
        animatorSet.start();

        // 在动画被确认播放后，才更新下次播放动画的延迟参数
        mAnimatedIndex++;
    }

    /**
     * Takes effect on the next canStartAnimation call. Lowering the limit below the current count
     * blocks further views until the next reset.
     */
    public void setMaxAnimatedIndex(int maxAnimationIndex) {
        mMaxAnimationIndex = maxAnimationIndex;
    }

    /**
     * Replacing the stub with a new Object starts a new round without touching any view. Tags
     * holding the old stub fail the identity check in canStartAnimation, so every view is eligible
     * again.
     */
    public void resetAnimatedIndex() {
        mAnimatedIndex = 0;
        mAnimatedStub  = new Object();
    }

    /**
     * Compares the tag by reference, so only this round's exact stub blocks a view. Because the
     * Builder's default limit is 0, this returns false for every view unless setMaxAnimationIndex
     * was called.
     */
    public boolean canStartAnimation(View view) {
        return mAnimatedIndex < mMaxAnimationIndex
                    && view.getTag() != mAnimatedStub;
    }

    private Animator getAlphaAnimation(final View view) {
        if (!isAlphaAnimationValid()) return null;
        // The stub marks the view as animated, whether or not a translation is also built.
        view.setTag(mAnimatedStub);
        // Passes the start alpha right away, before the start delay, rather than waiting for the
        // first update frame.
        AnimationConstant.dispatchChildrenAlpha(view, mAnimStartAlpha);

        ValueAnimator animator = ValueAnimator.ofFloat(mAnimStartAlpha, mAnimEndAlpha);
        animator.setStartDelay(mAlphaStartDelay + mAlphaOffset * mAnimatedIndex);
        animator.setDuration(mAlphaDuration);
        animator.setInterpolator(mAlphaInterpolator);
        // On each frame, forwards the interpolated value between mAnimStartAlpha and mAnimEndAlpha
        // through the same call used for the initial value.
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            AnimationConstant.dispatchChildrenAlpha(view, value);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Both animators set VISIBLE when they start, so the view is shown whichever of
                // the two was built.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only resets the layer type. When both animators are built, this reset runs once
                // for each of them.
                if (mEnableHardwareLayerType) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        });
        return animator;
    }

    private Animator getTranslateAnimation(final View view) {
        if (!isTranslateAnimationValid()) return null;

        // This runs after getAlphaAnimation, which may already have set the stub. Any
        // other tag the view held is lost.
        view.setTag(mAnimatedStub);
        final float deltaX = mAnimTranslateDeltaX;
        // Shifts the view by the delta on top of its current translation, then animates it back.
        // For example, translationX 0 and deltaX 40 give fromX 40; the view is at 20 at fraction
        // 0.5 and back at 0 at the end.
        final float fromX = view.getTranslationX() + deltaX;
        final float deltaY = mAnimTranslateDeltaY;
        final float fromY = view.getTranslationY() + deltaY;
        view.setTranslationX(fromX);
        view.setTranslationY(fromY);

        // Animates a 0..1 fraction instead of coordinates, so a single animator drives both axes
        // from the captured start values.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0F);
        animator.setStartDelay(mTranslateStartDelay + mTranslateOffset * mAnimatedIndex);
        animator.setDuration(mTranslateDuration);
        animator.setInterpolator(mTranslateInterpolator);
        animator.addUpdateListener(animation -> {
            // getAnimatedFraction is the interpolated fraction, so mTranslateInterpolator shapes
            // the motion on both axes alike.
            view.setTranslationX(fromX - deltaX * animation.getAnimatedFraction());
            view.setTranslationY(fromY - deltaY * animation.getAnimatedFraction());
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Same as the alpha animator: the view is made visible even when only the slide is
                // built.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mEnableHardwareLayerType) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        });
        return animator;
    }

    private boolean isAlphaAnimationValid() {
        // Uses exact float equality. Equal ends, including the Builder defaults of 0 and 0, skip
        // the fade entirely, and then only the translation path can set the stub.
        return mAnimStartAlpha != mAnimEndAlpha;
    }

    private boolean isTranslateAnimationValid() {
        // With both deltas at 0, no translation runs, and the view keeps any stub set by
        // getAlphaAnimation.
        return mAnimTranslateDeltaX != 0 || mAnimTranslateDeltaY != 0;
    }

    public static class Builder {

        /**
         * This is the only non-zero default. Every other Builder field starts at 0 or null, so an
         * unset alpha range and unset deltas disable both animations.
         */
        private boolean mEnableHardwareLayerType = true;
        private int mMaxAnimationIndex;

        private int mAlphaOffset;
        private int mAlphaDuration;
        private int mAlphaStartDelay;
        private float mAnimStartAlpha;
        private float mAnimEndAlpha;
        private Interpolator mAlphaInterpolator;

        private int mTranslateOffset;
        private int mTranslateDuration;
        private int mTranslateStartDelay;
        private float mAnimTranslateDeltaX;
        private float mAnimTranslateDeltaY;
        private Interpolator mTranslateInterpolator;

        public Builder() {
        }

        /**
         * Copies every setting into a new instance, so changing the Builder afterwards does not
         * alter animators already built, and one Builder can produce several of them.
         */
        public ToggleBarItemAnimator build() {
            ToggleBarItemAnimator animator = new ToggleBarItemAnimator();
            animator.mEnableHardwareLayerType = this.mEnableHardwareLayerType;
            animator.mMaxAnimationIndex = this.mMaxAnimationIndex;

            animator.mAlphaOffset = this.mAlphaOffset;
            animator.mAlphaDuration = this.mAlphaDuration;
            animator.mAlphaStartDelay = this.mAlphaStartDelay;
            animator.mAnimStartAlpha = this.mAnimStartAlpha;
            animator.mAnimEndAlpha = this.mAnimEndAlpha;
            animator.mAlphaInterpolator = this.mAlphaInterpolator;

            animator.mTranslateOffset = this.mTranslateOffset;
            animator.mTranslateDuration = this.mTranslateDuration;
            animator.mTranslateStartDelay = this.mTranslateStartDelay;
            animator.mAnimTranslateDeltaX = this.mAnimTranslateDeltaX;
            animator.mAnimTranslateDeltaY = this.mAnimTranslateDeltaY;
            animator.mTranslateInterpolator = this.mTranslateInterpolator;

            // A null interpolator, whether left unset or passed explicitly, is replaced here. The
            // alpha and translate paths get different defaults.
            if (mAlphaInterpolator == null) {
                animator.mAlphaInterpolator = AnimationConstant.PATH_INTERPOLATOR_2;
            }
            if (mTranslateInterpolator == null) {
                animator.mTranslateInterpolator = AnimationConstant.PATH_INTERPOLATOR_1;
            }
            return animator;
        }

        public Builder setEnableHardwareLayerType(boolean enableHardwareLayerType) {
            mEnableHardwareLayerType = enableHardwareLayerType;
            return this;
        }

        /**
         * Each combined setter writes both the alpha and translate values. A specific setter
         * called afterwards overrides only its own side, because every setter just stores its
         * value.
         */
        public Builder setOffset(int offset) {
            return setAlphaOffset(offset)
                    .setTranslateOffset(offset);
        }

        public Builder setDuration(int duration) {
            return setAlphaDuration(duration)
                    .setTranslateDuration(duration);
        }

        public Builder setStartDelay(int startDelay) {
            return setAlphaStartDelay(startDelay)
                    .setTranslateStartDelay(startDelay);
        }

        public Builder setInterpolator(Interpolator interpolator) {
            return setAlphaInterpolator(interpolator)
                    .setTranslateInterpolator(interpolator);
        }

        /**
         * Counts views per round: once this many views have animated, tryStartAnimation does
         * nothing until resetAnimatedIndex runs.
         */
        public Builder setMaxAnimationIndex(int maxIndex) {
            mMaxAnimationIndex = maxIndex;
            return this;
        }

        public Builder setAlphaOffset(int offset) {
            mAlphaOffset = offset;
            return this;
        }

        public Builder setAlphaDuration(int duration) {
            mAlphaDuration = duration;
            return this;
        }

        public Builder setAlphaStartDelay(int startDelay) {
            mAlphaStartDelay = startDelay;
            return this;
        }

        /**
         * Leaving the two values equal turns the fade off (see isAlphaAnimationValid).
         */
        public Builder setAnimAlpha(float startAlpha, float endAlpha) {
            return setAnimStartAlpha(startAlpha)
                    .setAnimEndAlpha(endAlpha);
        }

        public Builder setAnimStartAlpha(float startAlpha) {
            mAnimStartAlpha = startAlpha;
            return this;
        }

        public Builder setAnimEndAlpha(float endAlpha) {
            mAnimEndAlpha = endAlpha;
            return this;
        }

        public Builder setAlphaInterpolator(Interpolator alphaInterpolator) {
            mAlphaInterpolator = alphaInterpolator;
            return this;
        }

        public Builder setTranslateOffset(int offset) {
            mTranslateOffset = offset;
            return this;
        }

        public Builder setTranslateDuration(int duration) {
            mTranslateDuration = duration;
            return this;
        }

        public Builder setTranslateStartDelay(int startDelay) {
            mTranslateStartDelay = startDelay;
            return this;
        }

        /**
         * The delta is the offset the view starts from, relative to its current translation. A
         * positive X value slides it in from the right, back toward its resting place.
         */
        public Builder setAnimTranslateDeltaX(float deltaX) {
            mAnimTranslateDeltaX = deltaX;
            return this;
        }

        public Builder setAnimTranslateDeltaY(float deltaY) {
            mAnimTranslateDeltaY = deltaY;
            return this;
        }

        /**
         * getDimensionPixelSize converts the dimension resource into whole pixels. The result is
         * stored exactly as the float overload would store it.
         */
        public Builder setAnimTranslateDeltaX(Context context, int id) {
            mAnimTranslateDeltaX = context.getResources().getDimensionPixelSize(id);
            return this;
        }

        public Builder setAnimTranslateDeltaY(Context context, int id) {
            mAnimTranslateDeltaY = context.getResources().getDimensionPixelSize(id);
            return this;
        }

        public Builder setTranslateInterpolator(Interpolator translateInterpolator) {
            mTranslateInterpolator = translateInterpolator;
            return this;
        }
    }

}
