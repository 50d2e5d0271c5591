/*
 * Drives the scale, vertical translation and fullscreen progress of the RecentsView after a
 * gesture. onGestureInit and onGestureEnd write fields that the animator from
 * createRecentsViewAnimInternal reads on every frame rather than at creation, so an onGestureEnd
 * call made before or during the run changes its path. The recorded end progress picks the path:
 * above 0 continues from the release point, exactly 0 runs the whole start-to-end motion, and -1,
 * set when the animator ends, makes later frames do nothing until onGestureInit runs.
 */
package com.coloros.quickstep.gesture.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.quickstep.GestureState;
import com.android.quickstep.views.RecentsView;

public class FreeMovementHelper {
    private static final String TAG = "FreeMovementHelper";
    //RecentsView在Gesture Animation过程中动画结束时最终的缩放比
    public static final float TASK_TRANSITION_MIN_SCALE = 0.35f;

    private GestureState.GestureEndTarget mGestureEndTarget;
    /**
     * Progress at gesture end; besides being a fraction it selects the animation branch, and -1
     * marks that the last animation has finished.
     */
    private float mGestureEndValue;

    //recentsView在gesture结束时的当前位置，回到Recents时动画从这里开始
    private float mGestureEndRvScale;
    private float mGestureEndRvTransY;

    /**
     * Scales the caller's rect in place about its center, so the rect passed in is changed, then
     * returns the negative gap from its new top to the top inset. Example: a rect from 0 to 2000
     * becomes 650..1350; with a 100 px inset the result is -550.
     */
    public long getLongestUpwardMovement(DeviceProfile deviceProfile, Rect mLauncherRect) {
        //RecentsView动画时以TASK_TRANSITION_MIN_SCALE缩小的
        Utilities.scaleRectAboutCenter(mLauncherRect, TASK_TRANSITION_MIN_SCALE);
        return -Math.round((mLauncherRect.top - deviceProfile.getInsets().top));
    }

    public void onGestureInit() {
        mGestureEndValue = 0;
        mGestureEndTarget = null;
    }

    public void onGestureEnd(BaseDraggingActivity activity, GestureState.GestureEndTarget gestureEndTarget, float endProgress) {
        mGestureEndTarget = gestureEndTarget;
        mGestureEndRvScale = activity.getOverviewPanel().getScaleX();
        mGestureEndRvTransY = activity.getOverviewPanel().getTranslationY();
        mGestureEndValue = endProgress;
    }

    public Animator createRecentsViewAnim(Launcher launcher, LauncherState launcherState, LauncherState targetLauncherState, float transY) {
        float[] startScaleAndOffset = launcherState.getOverviewScaleAndOffset(launcher);
        float[] endScaleAndOffset = targetLauncherState.getOverviewScaleAndOffset(launcher);
        // The start keeps the state's overview offset as its vertical translation, while the end
        // has none; frames use only the end scale, and the vertical target comes from transY.
        return createRecentsViewAnimInternal(launcher, new LauncherState.ScaleAndTranslation(startScaleAndOffset[0],
                0, startScaleAndOffset[1]), new LauncherState.ScaleAndTranslation(endScaleAndOffset[0], 0, 0), transY);
    }

    public Animator createRecentsViewAnimInternal(BaseDraggingActivity activity, LauncherState.ScaleAndTranslation start,
                                                  LauncherState.ScaleAndTranslation end, float transY) {
        final RecentsView recentsView = activity.getOverviewPanel();
        //设置UI后立即播放动画，初始三种状态一致
        LauncherAnimUtils.SCALE_PROPERTY.set(recentsView, start.scale);
        View.TRANSLATION_Y.set(recentsView, start.translationY);
        RecentsView.FULLSCREEN_PROGRESS.set(recentsView, 0f);

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(valueAnimator -> {
            // After the animator ends this is -1, so a replay without a new onGestureInit or
            // onGestureEnd leaves the view untouched.
            if (mGestureEndValue == -1f) {
                return;
            }
            float progress = valueAnimator.getAnimatedFraction();
            float scale;
            float translationY = 0;
            if (mGestureEndValue > 0) {
                if (mGestureEndTarget == GestureState.GestureEndTarget.RECENTS) {
                    //RecentsView interpolator
                    float interpolatedValue = Utilities.mapToRange(progress, mGestureEndValue, 1,
                            0, 1, Interpolators.LINEAR);
                    // Only the part of the run after the release progress counts: with end value
                    // 0.4 and progress 0.7 the mapped value is 0.5, giving half the recorded
                    // translation and a scale halfway from the recorded one to 1.
                    translationY = mGestureEndRvTransY * (1 - interpolatedValue);
                    scale = mGestureEndRvScale + interpolatedValue * (1 - mGestureEndRvScale);
                } else {
                    //把Overview scale以DEACCEL曲线修改为TASK_TRANSITION_MIN_SCALE
                    scale = start.scale + Interpolators.DEACCEL.getInterpolation(progress) * (TASK_TRANSITION_MIN_SCALE - start.scale);
                    //TransY在动画执行过程中从当前位置移动到最终位置
                    translationY = start.translationY + (transY - start.translationY) * progress;
                }
            } else if (mGestureEndValue == 0) {
                //以0位置释手，进行到End位置的动画
                translationY = progress * transY;
                scale = start.scale + (end.scale - start.scale) * progress;
                // The extra factor brings the result to 35% of end.scale at progress 1; with start
                // and end scale 1, progress 0.5 gives 0.675 and the end gives 0.35.
                scale = scale * (1 - 0.65f * progress);
            } else {
                scale = 1;
            }

            LauncherAnimUtils.SCALE_PROPERTY.set(recentsView, scale);
            View.TRANSLATION_Y.set(recentsView, translationY);
            // Fullscreen progress is 1 on the first frame and falls to 0 along DEACCEL_3.
            RecentsView.FULLSCREEN_PROGRESS.set(recentsView, 1 - Interpolators.DEACCEL_3.getInterpolation(progress));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mGestureEndValue = -1f;
            }
        });
        animator.setInterpolator(Interpolators.LINEAR);
        return animator;
    }
}
