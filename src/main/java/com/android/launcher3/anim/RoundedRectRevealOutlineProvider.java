package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Reveals (or hides) a view by growing its outline, a rounded rectangle, from one rectangle and
 * corner radius to another.
 */
public class RoundedRectRevealOutlineProvider extends ViewOutlineProvider {

    private final float mStartRadius;
    private final float mEndRadius;
    private final Rect mStartRect;
    private final Rect mEndRect;

    private final Rect mOutline = new Rect();
    private float mOutlineRadius;

    public RoundedRectRevealOutlineProvider(float startRadius, float endRadius, Rect startRect,
            Rect endRect) {
        mStartRadius = startRadius;
        mEndRadius = endRadius;
        mStartRect = startRect;
        mEndRect = endRect;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(mOutline, mOutlineRadius);
    }

    /** Sets the outline at {@code progress} of the way from the start to the end rectangle. */
    public void setProgress(float progress) {
        mOutlineRadius = (1 - progress) * mStartRadius + progress * mEndRadius;
        mOutline.left = (int) ((1 - progress) * mStartRect.left + progress * mEndRect.left);
        mOutline.top = (int) ((1 - progress) * mStartRect.top + progress * mEndRect.top);
        mOutline.right = (int) ((1 - progress) * mStartRect.right + progress * mEndRect.right);
        mOutline.bottom = (int) ((1 - progress) * mStartRect.bottom + progress * mEndRect.bottom);
    }

    /**
     * An animator that clips {@code revealView} to the growing outline, or to the shrinking one
     * when {@code isReversed}; the view's own outline comes back at the end.
     */
    public ValueAnimator createRevealAnimator(final View revealView, boolean isReversed) {
        ValueAnimator va = isReversed ? ValueAnimator.ofFloat(1f, 0f)
                : ValueAnimator.ofFloat(0f, 1f);
        final ViewOutlineProvider originalProvider = revealView.getOutlineProvider();
        final boolean originalClip = revealView.getClipToOutline();
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                revealView.setOutlineProvider(RoundedRectRevealOutlineProvider.this);
                revealView.setClipToOutline(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                revealView.setOutlineProvider(originalProvider);
                revealView.setClipToOutline(originalClip);
            }
        });
        va.addUpdateListener(v -> {
            setProgress((float) v.getAnimatedValue());
            revealView.invalidateOutline();
        });
        return va;
    }
}
