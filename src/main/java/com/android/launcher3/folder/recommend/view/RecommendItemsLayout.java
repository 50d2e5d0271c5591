/*
 * Builds the entrance animation for one page of recommended items: each child slides from a
 * dimension offset back to rest while fading in. Each child's start is delayed 25 ms more than the
 * one before, and all the animators are gathered in a single AnimatorSet.
 */
package com.android.launcher3.folder.recommend.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.R;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.views.VHRecyclerPageItemLayout;

public class RecommendItemsLayout extends VHRecyclerPageItemLayout {

    private static final String TAG = "RecommendItemsLayout";
    private static final int DURATION_APP_SHOW = 450;
    private static final int DELAY_OFFSET_PLAY = 25;

    public RecommendItemsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RecommendItemsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendItemsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when the page has no children, so callers must check before starting it. With
     * the stagger, e.g., child 4 starts at 100 ms and ends at 550 ms.
     */
    public AnimatorSet buildShowAnimatorAfterOpened() {

        final int childCount = getChildCount();
        if (childCount == 0) {
            DebugLog.w(TAG, "buildShowAfterOpenedAnimator children's count is 0");
            return null;
        }

        final int openMoveDistance = getResources().getDimensionPixelOffset(R.dimen.folder_recommend_app_show_translationY);
        final AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 0; i < childCount; i++) {

            final View child = getChildAt(i);

            final ObjectAnimator transAnimator = AnimationConstant.createTranslationAnimator(
                    child,
                    true,
                    openMoveDistance,
                    0,
                    DURATION_APP_SHOW,
                    AnimationConstant.PATH_INTERPOLATOR_4);
            // End listeners pin translationY to 0 and alpha to 1, so each child comes to rest in
            // place even when the set is cut short.
            transAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    child.setTranslationY(0f);
                }
            });
            transAnimator.setStartDelay(i * DELAY_OFFSET_PLAY);
            final ObjectAnimator alphaAnimator = AnimationConstant.createAlphaAnimator(
                    child,
                    true,
                    DURATION_APP_SHOW,
                    AnimationConstant.PATH_INTERPOLATOR_2);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    child.setAlpha(1f);
                }
            });
            alphaAnimator.setStartDelay(i * DELAY_OFFSET_PLAY);
            // Each playTogether call adds this child's pair to the same set; the stagger comes
            // only from the start delays.
            animatorSet.playTogether(transAnimator,
                    alphaAnimator);
        }
        return animatorSet;
    }
}
