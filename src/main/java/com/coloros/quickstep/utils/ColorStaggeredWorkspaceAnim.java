/*
 * Plays the workspace's entrance when the user returns home from an app with a gesture. The
 * constructor first snaps the launcher from BACKGROUND_APP to NORMAL with no animation and stops
 * the recents scroller. It then fills one AnimatorSet with a scale and fade-in for the workspace,
 * hotseat and page indicator, plus optional scrim, depth and system-UI scrim animations. Durations
 * and interpolators come from a speed level between 0 and 2 read when the object is built. Nothing
 * moves until start() is called, or until a caller runs the set returned by getAnimators().
 */
package com.coloros.quickstep.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.ColorLauncherAppTransitionManagerImpl;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.Hotseat;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.graphics.OverviewScrim;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.quickstep.views.RecentsView;
import com.coloros.painteranimation.ColorAnimatorSet;

public class ColorStaggeredWorkspaceAnim {
    private static final float ALPHA_STARTED = 0.0f;
    /**
     * ANIMATION_DURATION_MS and ANIMATION_INTERPOLATORS are indexed by mSpeed, so both need
     * exactly three entries.
     */
    private static final int[] ANIMATION_DURATION_MS = new int[]{280, 320, 450};
    private static final Interpolator[] ANIMATION_INTERPOLATORS = new Interpolator[]{new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f), new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f), new PathInterpolator(0.3f, 0.0f, 0.9f, 1.0f)};
    private static final int DEFAULT_ANIMATION_DURATION_MS = 320;
    private static final float SCALE_STARTED = 0.93f;
    protected final AnimatorSet mAnimators;
    protected Launcher mLauncher;
    private int mSpeed;

    public ColorStaggeredWorkspaceAnim(Launcher launcher, float velocity, boolean animateScrim) {
        this.mAnimators = new AnimatorSet();
        // The global speed flag is clamped to 0–2 so it is a valid index into the arrays above.
        // For example, a flag of 5 becomes 2, which gives 450 ms and the (0.3, 0, 0.9, 1) curve.
        this.mSpeed = Utilities.boundToRange(ColorLauncherAppTransitionManagerImpl.sColorAnimSpeedFlag, 0, 2);
        this.mLauncher = launcher;
        // prepareToAnimate runs before the destroyed check, so the state snap happens even for a
        // destroyed launcher. In that case mAnimators stays empty and start() has nothing to play.
        prepareToAnimate(launcher, animateScrim);
        if (!launcher.isDestroyed()) {
            ColorWorkspace workspace = launcher.getWorkspace();
            Hotseat hotseat = launcher.getHotseat();
            View pageIndicator = launcher.getWorkspace().getPageIndicator();
            ColorAnimatorSet colorAnimatorSet = new ColorAnimatorSet();
            addStaggeredAnimationForView(workspace, colorAnimatorSet);
            addStaggeredAnimationForView(hotseat, colorAnimatorSet);
            addStaggeredAnimationForView(pageIndicator, colorAnimatorSet);
            colorAnimatorSet.setUniquePaintingName("GestureToHomeAnim", "workspace");
            // All parts are added with separate play calls and no ordering, so they start
            // together. The scrim and system-UI parts use a fixed 320 ms instead of the
            // speed-based duration.
            this.mAnimators.play(colorAnimatorSet.getInternalAnimSet());
            if (animateScrim) {
                PendingAnimation pendingAnimation = new PendingAnimation(DEFAULT_ANIMATION_DURATION_MS);
                addScrimAnimationForState(launcher, LauncherState.NORMAL, pendingAnimation);
                this.mAnimators.play(pendingAnimation.buildAnim());
            }
            addDepthAnimationForState(launcher, LauncherState.NORMAL, ANIMATION_DURATION_MS[this.mSpeed]);
            this.mAnimators.play(launcher.getDragLayer().getScrim().createSysuiMultiplierAnim(ALPHA_STARTED, 1.0f).setDuration(DEFAULT_ANIMATION_DURATION_MS));
        }
    }

    /**
     * A zero-duration atomic animation from BACKGROUND_APP to NORMAL applies the NORMAL state at
     * once. The staggered animations then begin from a settled layout. The recents scroller is
     * stopped so it cannot keep moving underneath the new animations.
     */
    private void prepareToAnimate(Launcher launcher, boolean animateScrim) {
        StateAnimationConfig stateAnimationConfig = new StateAnimationConfig();
        stateAnimationConfig.animFlags = 31;
        stateAnimationConfig.duration = 0;
        launcher.getStateManager().createAtomicAnimation(LauncherState.BACKGROUND_APP, LauncherState.NORMAL, stateAnimationConfig).start();
        ((RecentsView) launcher.getOverviewPanel()).getScroller().forceFinished(true);
        if (animateScrim) {
            // NO_ANIM_PROPERTY_SETTER applies the BACKGROUND_APP scrim values immediately. The
            // later PendingAnimation then animates from those values toward NORMAL.
            addScrimAnimationForState(launcher, LauncherState.BACKGROUND_APP, PropertySetter.NO_ANIM_PROPERTY_SETTER);
        }
    }

    /**
     * Lets callers combine this set with their own animations instead of calling start().
     */
    public AnimatorSet getAnimators() {
        return this.mAnimators;
    }

    public void start() {
        this.mAnimators.start();
    }

    /**
     * Each view grows from 0.93 to full scale and fades in from transparent, using the current
     * speed's duration and interpolator. The end listeners force scale 1 and alpha 1. Android also
     * calls onAnimationEnd on cancel, so a cancelled run still leaves the views fully visible.
     */
    protected void addStaggeredAnimationForView(final View view, ColorAnimatorSet animatorSet) {
        Animator scaleAnim = ObjectAnimator.ofFloat(view, LauncherAnimUtils.SCALE_PROPERTY, new float[]{SCALE_STARTED, 1.0f});
        scaleAnim.setInterpolator(ANIMATION_INTERPOLATORS[this.mSpeed]);
        scaleAnim.setDuration(ANIMATION_DURATION_MS[this.mSpeed]);
        scaleAnim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                LauncherAnimUtils.SCALE_PROPERTY.setValue(view, 1.0f);
            }
        });
        animatorSet.play(scaleAnim);
        // Alpha is set to 0 right away, so the view stays hidden between construction and start()
        // instead of showing at full opacity first.
        view.setAlpha(ALPHA_STARTED);
        Animator alphaAnim = ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{ALPHA_STARTED, 1.0f});
        alphaAnim.setInterpolator(ANIMATION_INTERPOLATORS[this.mSpeed]);
        alphaAnim.setDuration(ANIMATION_DURATION_MS[this.mSpeed]);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                view.setAlpha(1.0f);
            }
        });
        animatorSet.play(alphaAnim);
    }

    /**
     * The same code serves both immediate and animated changes. The property setter decides
     * whether the workspace scrim and overview scrim progress jump to the target state's values or
     * animate toward them.
     */
    private void addScrimAnimationForState(Launcher launcher, LauncherState launcherState, PropertySetter propertySetter) {
        launcher.getWorkspace().getStateTransitionAnimation().setScrim(propertySetter, launcherState);
        propertySetter.setFloat(launcher.getDragLayer().getOverviewScrim(), OverviewScrim.SCRIM_PROGRESS, launcherState.getOverviewScrimAlpha(launcher), Interpolators.ACCEL_DEACCEL);
    }

    /**
     * Depth changes only apply to BaseQuickstepLauncher instances; other launchers get no depth
     * animation. The depth interpolator uses the same speed-based curve as the view animations.
     */
    private void addDepthAnimationForState(Launcher launcher, LauncherState launcherState, long duration) {
        if (launcher instanceof BaseQuickstepLauncher) {
            PendingAnimation pendingAnimation = new PendingAnimation(duration);
            StateAnimationConfig stateAnimationConfig = new StateAnimationConfig();
            stateAnimationConfig.setInterpolator(StateAnimationConfig.ANIM_DEPTH, ANIMATION_INTERPOLATORS[this.mSpeed]);
            ((BaseQuickstepLauncher) launcher).getDepthController().setStateWithAnimation(launcherState, stateAnimationConfig, pendingAnimation);
            this.mAnimators.play(pendingAnimation.buildAnim());
        }
    }
}
