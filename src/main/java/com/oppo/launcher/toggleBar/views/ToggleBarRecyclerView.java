/*
 * A recycler view for toggle bar pages that owns one animator each for destroying, pausing and
 * resuming. Pause and resume hand the work to the ToggleBarRecyclePageItemLayout at child index 0,
 * and they hide or show a given view when their animation ends. Destroy fades this view and slides
 * it down, then removes a given view from its parent. Pause and resume each cancel any running
 * pause or resume first, and a destroy that is already running blocks a second one. While paused,
 * touch interception is off; detaching cancels all three animators.
 */
package com.oppo.launcher.toggleBar.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.views.VHPageScrollRecyclerView;

public class ToggleBarRecyclerView extends VHPageScrollRecyclerView {
    private static final String TAG = "ToggleBarRecyclerView";
    /**
     * Offset that the destroy animation slides this view down to; it is the same dimension the
     * page layout uses.
     */
    private int mTranslationYForAnimation;
    private AnimatorSet mDestroyAnimator;
    private AnimatorSet mPauseAnimator;
    private AnimatorSet mResumeAnimator;
    /**
     * Set by pauseWithAnimation once the index is valid and cleared by resumeWithAnimation;
     * onInterceptTouchEvent reads it.
     */
    private boolean mAnimationPause;

    public ToggleBarRecyclerView(Context context) {
        this(context, null);
    }

    public ToggleBarRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleBarRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = context.getResources();
        mTranslationYForAnimation = res.getDimensionPixelSize(
                R.dimen.toggle_bar_item_translationY_for_in_out_animation);
        //子view可以绘制到padding区域内
        setClipToPadding(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Canceling stops the animators from running against a detached view; their end listeners
        // still run, so a pending destroy still removes its view.
        if (AnimationConstant.isAnimatorRunning(mResumeAnimator)) {
            mResumeAnimator.cancel();
        }
        if (AnimationConstant.isAnimatorRunning(mPauseAnimator)) {
            mPauseAnimator.cancel();
        }
        if (AnimationConstant.isAnimatorRunning(mDestroyAnimator)) {
            mDestroyAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void destroyWithAnimation(final View removeView, boolean moveOut) {
        if (AnimationConstant.isAnimatorRunning(mResumeAnimator)) {
            mResumeAnimator.cancel();
        }
        if (AnimationConstant.isAnimatorRunning(mPauseAnimator)) {
            mPauseAnimator.cancel();
        }
        // A second call while a destroy is running is ignored, together with its removeView and
        // moveOut arguments; pause and resume were already canceled above.
        if (AnimationConstant.isAnimatorRunning(mDestroyAnimator)) {
            //a destroy animator is already running, just return.
            return;
        }
        // 150 ms is used for each animator and again for the set, whose duration overrides theirs.
        final int time = 150;
        ObjectAnimator alphaDestroyAnim = AnimationConstant.createAlphaAnimator(
                this, false, time,
                null);
        ObjectAnimator translationDestroyAnim = AnimationConstant.createTranslationAnimator(
                this, true, 0, mTranslationYForAnimation,
                time, null);
        mDestroyAnimator = new AnimatorSet();
        mDestroyAnimator.playTogether(alphaDestroyAnim, translationDestroyAnim);
        mDestroyAnimator.setDuration(time);
        // moveOut only chooses the interpolator; the motion is the same either way.
        if (moveOut) {
            mDestroyAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_OUT);
        } else {
            mDestroyAnimator.setInterpolator(AnimationConstant.CURVE_EASE_OUT);
        }
        mDestroyAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal happens at the end or on cancel; a view that has no parent is logged and
                // left alone.
                ViewGroup parent = (ViewGroup) removeView.getParent();
                if (parent != null) {
                    parent.removeView(removeView);
                } else {
                    DebugLog.e(TAG, "removeWithAnimation, the view do not have a parent! view = "
                            + removeView);
                }
            }
        });
        mDestroyAnimator.start();
    }

    public boolean pauseWithAnimation(final View hideView, int clickItemIndex) {
        if (AnimationConstant.isAnimatorRunning(mResumeAnimator)) {
            mResumeAnimator.cancel();
        }
        if (AnimationConstant.isAnimatorRunning(mPauseAnimator)) {
            mPauseAnimator.cancel();
        }

        DebugLog.d(TAG, "pauseWithAnimation, clickItemIndex = "
                + clickItemIndex + ", child count = " + getChildCount());
        // A negative index returns before mAnimationPause is set, so touches are still intercepted
        // as usual.
        if (clickItemIndex < 0) {
            return false;
        }

        int visibleItemIndex = mLayoutManager.findFirstVisibleItemPosition();
        // Set before the visibility check, so even when no animator is built, interception stays
        // off until resumeWithAnimation.
        mAnimationPause = true;
        if (visibleItemIndex < 0) {
            return false;
        }
        // Takes index 0 among the laid-out children, not the adapter position found above; that
        // position only checks whether any item is visible.
        View firstVisibleItem = this.getChildAt(0);
        if (firstVisibleItem instanceof ToggleBarRecyclePageItemLayout) {
            ToggleBarRecyclePageItemLayout recycleLayout = (ToggleBarRecyclePageItemLayout) firstVisibleItem;
            mPauseAnimator = recycleLayout.buildPauseAnimator(clickItemIndex);
            if (mPauseAnimator != null) {
                mPauseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideView.setVisibility(GONE);
                    }
                });
                mPauseAnimator.start();
                // True only when a pause animator started; hideView becomes GONE at its end, which
                // also runs if a later resume cancels it.
                return true;
            }
        }
        return false;
    }

    public void resumeWithAnimation(final View resumeView) {
        // Cleared first, so touch interception comes back even if no animator can be built.
        mAnimationPause = false;
        if (AnimationConstant.isAnimatorRunning(mPauseAnimator)) {
            mPauseAnimator.cancel();
        }
        if (AnimationConstant.isAnimatorRunning(mResumeAnimator)) {
            mResumeAnimator.cancel();
        }
        int visibleItemIndex = mLayoutManager.findFirstVisibleItemPosition();
        DebugLog.d(TAG, "resumeWithAnimation, firstVisibleItem = "
                + visibleItemIndex + ", child count = " + getChildCount());
        if (visibleItemIndex < 0) {
            return;
        }
        View firstVisibleItem = this.getChildAt(0);
        if (firstVisibleItem instanceof ToggleBarRecyclePageItemLayout) {
            ToggleBarRecyclePageItemLayout recycleLayout = (ToggleBarRecyclePageItemLayout) firstVisibleItem;
            // Each child starts from its current offset, so a pause canceled just above is
            // reversed from where it stopped.
            mResumeAnimator = recycleLayout.buildResumeAnimator();
            if (mResumeAnimator != null) {
                mResumeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        resumeView.setVisibility(VISIBLE);
                    }
                });
                mResumeAnimator.start();
            }
        }
    }

    /**
     * 暂停状态下不拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // mAnimationPause stays true from a pause call until the next resume, so during that time
        // the list does not take the gesture away from its children.
        if (mAnimationPause) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
