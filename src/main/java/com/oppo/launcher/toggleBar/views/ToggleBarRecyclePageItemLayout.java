/*
 * Lays out one page of toggle bar items and builds the animator sets that hide, restore and reveal
 * its child views, without starting them. Pause fades out every child and slides all but one of
 * them down. Resume brings every child back from its current offset. Bind reveals the children one
 * after another. Each builder returns null for an empty page, so callers must check before
 * starting. End listeners, which also run on cancel, pin alpha and translation to their final
 * values.
 */
package com.oppo.launcher.toggleBar.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.views.VHRecyclerPageItemLayout;

public class ToggleBarRecyclePageItemLayout extends VHRecyclerPageItemLayout {
    private static final String TAG = "ToggleBarRecyclePageItemLayout";
    //===== toggle 动画相关
    private static final int CHILD_ANIM_DURATION = 250;
    /**
     * Duration in milliseconds of each child's fade and slide in the pause animation.
     */
    private static final int PAUSE_CHILD_ANIM_DURATION = 167;
    /**
     * Start delay of the resume set, and the base offset for bind staggering when pause is false.
     */
    private static final int DELAY_TIME_133 = 133;
    /**
     * Shorter base offset that buildOnBindAnimator uses when pause is true.
     */
    private static final int DELAY_TIME_80 = 80;
    //动画延迟的间隔
    private static final int DELAY_TIME_FOR_EACH_INDEX = 25;
    //toggle item在出入动画中的纵向偏移量
    private int mTranslationYForAnimation;

    public ToggleBarRecyclePageItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleBarRecyclePageItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ToggleBarRecyclePageItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Read once here; pause slides children down to this offset, and bind starts them from it.
        mTranslationYForAnimation = context.getResources()
                .getDimensionPixelSize(R.dimen.toggle_bar_item_translationY_for_in_out_animation);
    }

    /**
     * Every child fades out, and every child except the one at index also slides from 0 down to
     * mTranslationYForAnimation, so the clicked item fades in place. Returns null for a negative
     * index or an empty page; an index past the last child means every child slides.
     */
    public AnimatorSet buildPauseAnimator(int index) {
        final int count = getChildCount();
        if (index < 0 || count == 0) {
            DebugLog.w(TAG, "buildPauseAnimator parameter error, return null."
                    + " index = " + index + ", count = " + count);
            return null;
        }
        AnimatorSet anim = new AnimatorSet();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            ObjectAnimator translationAnimator = null;
            if (i != index) {
                translationAnimator = AnimationConstant.createTranslationAnimator(
                        child, true, 0, mTranslationYForAnimation,
                        PAUSE_CHILD_ANIM_DURATION, AnimationConstant.PATH_INTERPOLATOR_2);
                translationAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    // Pins the hidden offset so a canceled slide still ends fully down.
                    child.setTranslationY(mTranslationYForAnimation);
                    }
                });
            }
            ObjectAnimator alphaAnimator = AnimationConstant.createAlphaAnimator(
                    child, false, PAUSE_CHILD_ANIM_DURATION, AnimationConstant.PATH_INTERPOLATOR_3);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Keeps the child transparent even if the fade is canceled partway.
                    child.setAlpha(0.0f);
                }
            });
            // play and playTogether add nodes with no ordering between children, so all the
            // children's animators start together without a stagger.
            if (translationAnimator != null) {
                anim.playTogether(translationAnimator, alphaAnimator);
            } else {
                anim.play(alphaAnimator);
            }
        }
        return anim;
    }

    /**
     * Each child slides from its current translationY back to 0 and fades in over 330 ms, so a
     * pause that was cut short resumes from where it stopped. Returns null when the page is empty.
     */
    public AnimatorSet buildResumeAnimator() {
        final int count = getChildCount();
        if (count == 0) {
            DebugLog.w(TAG, "buildResumeAnimator count == 0");
            return null;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // The cast to int cuts off the fraction, e.g. an offset of 12.7 starts the slide at
            // 12.
            ObjectAnimator translationAnimator = AnimationConstant.createTranslationAnimator(
                        child, true, (int) child.getTranslationY(), 0,
                        330,
                        AnimationConstant.CURVE_MOVE_IN);
            translationAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    child.setTranslationY(0);
                }
            });
            ObjectAnimator alphaAnimator = AnimationConstant.createAlphaAnimator(
                    child, true, 330,
                    AnimationConstant.CURVE_MOVE_IN);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    child.setAlpha(1.0f);
                }
            });
            animatorSet.playTogether(translationAnimator, alphaAnimator);
            // Called inside the loop but applies to the whole set, so all children start together
            // 133 ms after start().
            animatorSet.setStartDelay(DELAY_TIME_133);
        }
        return animatorSet;
    }

    /**
     * Child i starts after i*25 ms plus a base of 80 when pause is true or 133 otherwise; e.g. the
     * third child (i=2) with pause false starts at 50+133=183 ms. A child whose animation is null
     * is skipped.
     */
    public AnimatorSet buildOnBindAnimator(boolean pause) {
        int childCount = this.getChildCount();
        if (childCount == 0) {
            DebugLog.w(TAG, "buildOnBindAnimator, count == 0!");
            return null;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 0; i < childCount; i++) {
            View item = this.getChildAt(i);
            if (item != null) {
                AnimatorSet animatorSetItem = createOnBindAnimation(item);
                if (animatorSetItem != null) {
                    int delte = i * DELAY_TIME_FOR_EACH_INDEX;
                    if (pause) {
                        delte += DELAY_TIME_80;
                    } else {
                        delte += DELAY_TIME_133 /*normal*/;
                    }
                    // after(long) adds an empty delay node, so each child's set begins only once
                    // its own delay has passed.
                    animatorSet.play(animatorSetItem).after(delte);
                }
            }
        }
        return animatorSet;
    }

    /**
     * 出入动画
     * @param itemView 子item
     */
    private AnimatorSet createOnBindAnimation(final View itemView) {
        if (itemView == null) {
            return null;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator inanimator = null;
        ObjectAnimator alphaanimator = null;

        // The hidden start values are applied at once, at build time, so each child stays
        // invisible during its stagger delay.
        itemView.setAlpha(0.0f);
        itemView.setTranslationY(mTranslationYForAnimation);

        alphaanimator = ObjectAnimator.ofFloat(itemView, "alpha", 0.0f, 1.0f);
        inanimator = ObjectAnimator.ofFloat(itemView, "translationY", mTranslationYForAnimation, 0.0f);

        animatorSet.playTogether(alphaanimator, inanimator);
        animatorSet.setDuration(CHILD_ANIM_DURATION);
        animatorSet.setInterpolator(AnimationConstant.CURVE_MOVE_IN);
        // Sets the final visible values even if the set is canceled partway.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                itemView.setAlpha(1.0f);
                itemView.setTranslationY(0.0f);
            }
           });
        return animatorSet;
    }
}
