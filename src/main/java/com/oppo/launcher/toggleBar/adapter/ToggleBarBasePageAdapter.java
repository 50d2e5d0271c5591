/*
 * Base for the paged toggle bar adapters, adding an entry animation to item binding. Each bind
 * first asks the item view to build its animator and then lets the parent adapter bind the data.
 * Only one entry animation runs at a time, and once any of them finishes the adapter stops
 * animating later binds.
 */
package com.oppo.launcher.toggleBar.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.toggleBar.views.ToggleBarRecyclePageItemLayout;
import com.oppo.launcher.views.BasePageItemViewHolder;
import com.oppo.launcher.views.VHBasePageRecyclerAdapter;

import java.util.ArrayList;

public abstract class ToggleBarBasePageAdapter<T> extends VHBasePageRecyclerAdapter<T> {

    private static final String TAG = "ToggleBarBasePageAdapter";
    private boolean mAnimationLocked = false;
    private AnimatorSet mItemInAnimator;

    public ToggleBarBasePageAdapter(Launcher launcher) {
        // No data and a page size of 1; the subclasses here use the three-argument constructor.
        this(launcher, null, 1);
    }

    public ToggleBarBasePageAdapter(Context context, ArrayList<T> data, int pageSize) {
        super(context, data, pageSize);
    }

    @Override
    public void onBindViewHolder(BasePageItemViewHolder holder, int position) {
        runItemInAnimation(holder);
        super.onBindViewHolder(holder, position);
    }

    private void runItemInAnimation(BasePageItemViewHolder holder) {
        // Binds that arrive while an entry animation runs get no animation, and after the first
        // one ends the lock stays set for the life of this adapter.
        if (mAnimationLocked || AnimationConstant.isAnimatorRunning(mItemInAnimator)) {
            DebugLog.d(TAG, "runItemInAnimation, return! locked = " + mAnimationLocked +
                    ", holder = " + holder);
            return;
        }
        if (AnimationConstant.isAnimatorRunning(mItemInAnimator)) {
            mItemInAnimator.cancel();
        }
        View holderView = holder.itemView;
        if (holderView instanceof ToggleBarRecyclePageItemLayout) {
            // Only ToggleBarRecyclePageItemLayout item views get an animation, and the style
            // depends on isBelongFirstLevelMenu.
            mItemInAnimator =
                    ((ToggleBarRecyclePageItemLayout) holderView)
                            .buildOnBindAnimator(isBelongFirstLevelMenu());
            if (mItemInAnimator != null) {
                mItemInAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mAnimationLocked = true;
                    }
                });
                mItemInAnimator.start();
            }
        }
    }

    /**
     * Default for sub-menu pages; the main page adapter returns true.
     */
    public boolean isBelongFirstLevelMenu() {
        return false;
    }
}
