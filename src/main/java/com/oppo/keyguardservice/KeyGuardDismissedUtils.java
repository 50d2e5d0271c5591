/*
 * Reports whether the keyguard is locked and builds staggered entry animations for the items of
 * one grid row. addAnimByLine picks each child whose tag is an ItemInfo whose bottom row equals
 * the given line, turns its column span into a centre column (mirrored for RTL), and passes it to
 * addAnimByPosition. That method builds a fade, slide and scale set whose start offset and delay
 * grow with the item's distance from the middle of a four-column range. Each call appends at most
 * one AnimatorSet to the caller's list, so the list follows the order in which rows are requested.
 */
package com.oppo.keyguardservice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.oppo.launcher.UiConfig;

import java.util.ArrayList;

public class KeyGuardDismissedUtils {
    /**
     * 动画时长
     */
    public static final int ANIM_DURATION = 260;
    /**
     * 常量2
     */
    private static final int INT_2 = 2;
    private static final float POSITION_ANIM_START_INPUT = 0.4F;
    private static final float LINE_POSITION_ANIM_COUNT = 4.0F;
    /**
     * Cached on first use from the application context and reused by every later call.
     */
    private static KeyguardManager sKeyguardManager;

    /**
     * Returns false when the keyguard service cannot be obtained, instead of failing.
     */
    public static boolean isKeyguardLocked(Context context) {
        if (sKeyguardManager == null) {
            sKeyguardManager = (KeyguardManager) context
                    .getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        }
        return sKeyguardManager != null && sKeyguardManager.isKeyguardLocked();
    }

    public static void addAnimByLine(ArrayList<AnimatorSet> animSetList, ViewGroup container, int line, float startPoint, boolean isRtl, int cellWidth, int paddingTop) {
        ArrayList<Animator> animsList = new ArrayList();
        int childCount = container.getChildCount();
        View view;
        for (int i = 0; i < childCount; ++i) {
            view = container.getChildAt(i);
            Object tag = view.getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo itemInfo = (ItemInfo) tag;
                int cellX = itemInfo.cellX;
                int cellY = itemInfo.cellY;
                int spanX = itemInfo.spanX;
                int spanY = itemInfo.spanY;
                if (line == cellY + spanY - 1) {
                    if (isRtl) {
                        // In RTL the column is mirrored before centring: with 4 columns, cellX 0
                        // and spanX 1 give invertCellX 3, so cx is 3.0.
                        float cx = invertCellX(UiConfig.getCols(), cellX, spanX) + (spanX - 1) / 2.0F;
                        addAnimByPosition(animsList, view, cx, LINE_POSITION_ANIM_COUNT, startPoint, cellWidth, paddingTop);
                    } else {
                        // cx is the centre of the span in column units: cellX 1 with spanX 2 gives
                        // 1.5.
                        float cx = cellX + (spanX - 1) / 2.0F;
                        addAnimByPosition(animsList, view, cx, LINE_POSITION_ANIM_COUNT, startPoint, cellWidth, paddingTop);
                    }
                }
            }
        }

        // A row with no matching items adds nothing, so the list may hold fewer sets than rows
        // requested.
        if (!animsList.isEmpty()) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animsList);
            animSetList.add(animatorSet);
        }
    }

    private static void addAnimByPosition(ArrayList<Animator> animsList, View view, float cx, float rangeCx, float startPoint, int cellWidth, int paddingTop) {
        Interpolator interpolator;
        // Fades from transparent to startPoint in 130 ms, half the 260 ms of the movement.
        ValueAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, startPoint});
        alphaAnim.setDuration(130L);
        alphaAnim.setInterpolator(new LinearInterpolator());
        // The start offset is cellWidth/8 times (4 - (2cx + 1)): cx 1.5 gives 0, cx 0 gives +3/8
        // of a cell and cx 3 gives -3/8, so outer items start nearer the middle and slide outward.
        float translationStart = computeTranslation(cx, rangeCx, cellWidth);
        float endX = 0.0F;

        PointF offsets;
        // Widgets end at their own centring translation instead of 0, so they finish where they
        // are laid out centred.
        if (view instanceof LauncherAppWidgetHostView && (offsets = ((LauncherAppWidgetHostView) view).getTranslationForCentering()) != null) {
            endX = offsets.x;
        }

        ValueAnimator xAnim = ObjectAnimator.ofFloat(view, "translationX", new float[]{translationStart, endX});
        xAnim.setDuration(ANIM_DURATION);
        // Rises to about 1.09 at 40% of the time, where t reaches 0, then the overshoot branch
        // brings the value back to exactly 1 at the end, so the slide passes its end slightly
        // before settling.
        interpolator = (input) -> {
            float t;
            if (input < POSITION_ANIM_START_INPUT) {
                t = (1.0F - input * 5.0F / 2.0F);
                return (float) ((59.0F - 59.0F * Math.pow(t, 5.0D)) / 54.0D);
            } else {
                t = (1.0F * input - 1.0F);
                return 5.0F * overshoot(t, 9.0F) / 54.0F + 1.0F;
            }
        };
        xAnim.setInterpolator(interpolator);
        // Every item starts a quarter of paddingTop below its resting place.
        float translationYStart = paddingTop / LINE_POSITION_ANIM_COUNT;
        float endY = 0.0F;
        if (view instanceof LauncherAppWidgetHostView) {
            PointF centering = ((LauncherAppWidgetHostView) view).getTranslationForCentering();
            if (centering != null) {
                endY = centering.y;
            }
        }

        ValueAnimator yAnim = ObjectAnimator.ofFloat(view, "translationY", new float[]{translationYStart, endY});
        yAnim.setDuration(ANIM_DURATION);
        // Same shape as the horizontal curve but stronger, peaking near 1.19 at 40% before
        // settling at 1.
        interpolator = (input) -> {
            float t;
            if (input < POSITION_ANIM_START_INPUT) {
                t = (1.0F - input * 5.0F / 2.0F);
                return (float) ((32.0F - 32.0F * Math.pow(t, 4.0D)) / 27.0D);
            } else {
                t = (input * 1.0F - 1.0F);
                return 5.0F * overshoot(t, 9.0F) / 27.0F + 1.0F;
            }
        };
        yAnim.setInterpolator(interpolator);
        // Scales from 80% to 100% of the widget's fit scale, or of 1 for any other view.
        float scale = view instanceof LauncherAppWidgetHostView ? ((LauncherAppWidgetHostView) view).getScaleToFit() : 1.0F;
        float startScaleX = 0.8F * scale;
        float endScaleX = 1.0F * scale;
        ValueAnimator xScaleAnim = ObjectAnimator.ofFloat(view, "scaleX", new float[]{startScaleX, endScaleX});
        xScaleAnim.setDuration(ANIM_DURATION);
        xScaleAnim.setInterpolator(new DecelerateInterpolator(1.0F));
        ValueAnimator yScaleAnim = ObjectAnimator.ofFloat(view, "scaleY", new float[]{startScaleX, endScaleX});
        yScaleAnim.setDuration(ANIM_DURATION);
        yScaleAnim.setInterpolator(new DecelerateInterpolator(1.0F));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[]{alphaAnim, xAnim, yAnim, xScaleAnim, yScaleAnim});
        // The delay step is the integer distance of the centre from the middle of the four-column
        // range: cx 0 or 3 gives 1, cx 1 or 2 gives 0.
        int delay = (int) Math.abs((cx * INT_2 + 1.0F - rangeCx) / INT_2);
        // Integer maths: step 1 gives 260/15 = 17 plus 1, so 18 ms; step 2 gives 34 + 4, so 38 ms.
        set.setStartDelay(delay * ANIM_DURATION / 15 + delay * delay);
        animsList.add(set);
    }

    private static float computeTranslation(float cx, float rangeCx, int cellWidth) {
        return cellWidth / 8.0F * (rangeCx - (cx * INT_2 + 1.0F));
    }

    /**
     * Mirrors a span for RTL: 4 columns, cellX 0 and spanX 2 give 2, the left column of the same
     * span counted from the other side.
     */
    public static int invertCellX(int cols, int cellX, int spanX) {
        return cols - cellX - spanX;
    }

    /**
     * Cubic overshoot term t²((1 + tension)t + tension); with tension 9, t = -0.6 gives 0.36 × 3 =
     * 1.08 and t = 0 gives 0.
     */
    private static float overshoot(float t, float tension) {
        return t * t * ((1.0F + tension) * t + tension);
    }
}
