/*
 * Hosts the toggle bar as a FrameLayout that is always laid out at its full max height and shows
 * only part of itself by shifting down with translationY. setLayoutParams turns any requested
 * height into that translation. setWindowInsets picks a bottom or side placement from the device
 * profile and the insets. stretchHeightWithAnimation animates the same translation between two
 * visible heights. setVisibility refuses to show the bar outside the TOGGLE_BAR launcher state or
 * in multi-window mode, and the listener registered while attached hides the bar when multi-window
 * mode starts.
 */
package com.oppo.launcher.toggleBar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.animation.AnimationConstant;

public class ToggleBarRootView extends FrameLayout implements SystemWindowInsettable {

    private static final String TAG = "ToggleBarRootView";

    private static final int HEIGHT_ANIM_MIN_DURATION = 250;
    private static final int HEIGHT_ANIM_MAX_DURATION = 500;
    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow; leaving multi-window
     * mode does nothing here, so the bar is not shown again by this listener.
     */
    private final BaseActivity.MultiWindowModeChangedListener mMultiWindowModeChangedListener =
            isInMultiWindowMode -> {
                if (isInMultiWindowMode) {
                    setVisibility(View.INVISIBLE);
                }
            };
    private Launcher mLauncher;

    private int mDefaultHeight = 0;
    private int mMaxHeight;
    private int mOrientation;

    /**
     * Last visibility accepted by setVisibility; starting at INVISIBLE means the first show also
     * resets the translation to the single-line height.
     */
    private int mVisibleStatue = View.INVISIBLE;

    public ToggleBarRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleBarRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.fromContext(context);
        // mDefaultHeight is the visible single-line height used when the bar is first shown;
        // mMaxHeight is the height that setLayoutParams forces on every layout param.
        mDefaultHeight = mLauncher.getResources().getDimensionPixelSize(
                R.dimen.toggle_bar_single_line_height);
        mMaxHeight = mLauncher.getResources().getDimensionPixelSize(R.dimen.toggle_bar_max_height);
    }

    @Override
    public void setWindowInsets(Rect rect) {
        // Mutates the current params in place and hands them back through setLayoutParams, which
        // forces the height to mMaxHeight and derives the translation from the height chosen here.
        LayoutParams lp = (LayoutParams) getLayoutParams();
        DeviceProfile grid = mLauncher.getDeviceProfile();
        Resources resources = mLauncher.getResources();

        final int topMargin = resources.getDimensionPixelSize(
                R.dimen.toggle_bar_layout_margin_horizontal);
        // Horizontal layout: the bar spans the width at the bottom, inset on each side by the
        // system inset plus the margin dimension.
        if (!grid.isVerticalBarLayout()) {
            // Gravity other than BOTTOM means the vertical bar layout was applied before.
            final boolean fromVerticalBar = lp.gravity != Gravity.BOTTOM;
            if (fromVerticalBar) {
                lp.topMargin = 0;
                lp.bottomMargin = 0;
            }
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            lp.leftMargin = rect.left + topMargin;
            lp.rightMargin = rect.right + topMargin;
            // A negative height (MATCH_PARENT or WRAP_CONTENT) would give setLayoutParams a
            // translation above mMaxHeight, and the vertical layout leaves it at mMaxHeight. The
            // single-line height makes the bar open showing one line.
            if (lp.height < 0 || fromVerticalBar) {
                lp.height = mLauncher.getResources().getDimensionPixelSize(
                        R.dimen.toggle_bar_single_line_height);
            }
        } else {
            // Vertical bar layout: full height and one single-line height wide, docked left in
            // seascape and right otherwise, with the margin added only above and below.
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = resources.getDimensionPixelSize(R.dimen.toggle_bar_single_line_height);
            if (grid.isSeascape()) {
                lp.gravity = Gravity.LEFT;
                lp.leftMargin = rect.left;
                lp.topMargin = rect.top + topMargin;
                lp.rightMargin = 0;
                lp.bottomMargin = rect.bottom + topMargin;
            } else {
                lp.gravity = Gravity.RIGHT;
                lp.leftMargin = 0;
                lp.topMargin = rect.top + topMargin;
                lp.rightMargin = rect.right;
                lp.bottomMargin = rect.bottom + topMargin;
            }
        }
        setLayoutParams(lp);
    }

    public boolean isToggleBarLandScape() {
        // Reads the live configuration on each call and also stores it in mOrientation.
        mOrientation = getResources().getConfiguration().orientation;
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (DebugLog.DEBUG_LAYOUT) {
            DebugLog.debugLayout(TAG, "onLayout = " + changed + ", l = " + left +
                    ", t = " + top + ", r = " + right + ", b = " + bottom +
                    ", this = " + this + ", visible = " + getVisibility());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setVisibility(int visibility) {
        // In multi-window mode every visibility change is dropped, including hiding.
        if (mLauncher.getDeviceProfile().isMultiWindowMode) {
            DebugLog.d(TAG, "ToggleBarRootView, setVisibility: " + visibility
                    + ", ignore for MultiWindowMode.");
            return;
        }
        DebugLog.d(TAG, "ToggleBarRootView, setVisibility:" + visibility
                + " , state = " + mLauncher.getStateManager().getState());
        // Showing is refused unless the launcher is in the TOGGLE_BAR state, while hiding is
        // always passed through.
        if (visibility == View.VISIBLE
                && !mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR)) {
            return;
        }
        super.setVisibility(visibility);
        // The translation is reset only on a change to VISIBLE, so that just the single-line
        // height shows; repeated VISIBLE calls keep any stretched position.
        if (visibility == View.VISIBLE && mVisibleStatue != visibility) {
            setTranslationY(mLauncher.getResources().getDimensionPixelSize(
                    R.dimen.toggle_bar_max_height) - mDefaultHeight);
        }
        mVisibleStatue = visibility;
    }

    public void stretchHeightWithAnimation(int oldH, int newH) {
        if (oldH == newH) {
            return;
        }
        DebugLog.debug(TAG, "stretchHeightWithAnimation -- oldH = " + oldH +
                ", newH = " + newH);
        int singleHeight = mLauncher.getResources().getDimensionPixelSize(
                R.dimen.toggle_bar_single_line_height);
        int maxToggleBarHeight = mLauncher.getResources().getDimensionPixelSize(
                R.dimen.toggle_bar_max_height);
        // Duration scales with the height change, and the full range from single-line to max
        // height takes HEIGHT_ANIM_MAX_DURATION. E.g. with a 200px range, a 100px change gives
        // 100*500/200 = 250 ms, and a 40px change gives 100 ms, which the next line raises to 250
        // ms.
        int duration = Math.abs(newH - oldH) * HEIGHT_ANIM_MAX_DURATION / (maxToggleBarHeight
                - singleHeight);

        int durationTime = Math.max(duration, HEIGHT_ANIM_MIN_DURATION);
        final View firstChild = getChildCount() > 0 ? getChildAt(0) : null;
        ValueAnimator mHeightAnimator = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(durationTime);
        mHeightAnimator.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1);
        mHeightAnimator.addUpdateListener((ValueAnimator valueAnimator) -> {
            float fract = (float) valueAnimator.getAnimatedValue(); // [0 -> 1]
            // Linear blend of the two heights; a translation of max minus h leaves exactly h
            // pixels of the max-height view in place.
            int h = (int) ((1f - fract) * oldH + fract * newH);
            setTranslationY(maxToggleBarHeight - h);
            invalidate();
        });
        mHeightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clears any offset on the first child, so only this view's translation decides
                // the visible height.
                if (firstChild != null) {
                    firstChild.setTranslationY(0f);
                }
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end position comes from the manager's current state height rather than newH,
                // so the bar settles where the toggle bar state says.
                int toggleBarHeight = mLauncher.getToggleBarManager().
                        getToggleBarViewStateHeight();
                setTranslationY(maxToggleBarHeight - toggleBarHeight);
                invalidate();
            }
        });
        mHeightAnimator.start();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Force the height to always be max
        int parentTransY = mMaxHeight - params.height;
        if (params.height != mMaxHeight) {
            params.height = mMaxHeight;
        }
        super.setLayoutParams(params);
        setTranslationY(parentTransY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal on detach, so the launcher does not keep this listener for a
        // detached view.
        mLauncher.addMultiWindowModeChangedListener(mMultiWindowModeChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mLauncher.removeMultiWindowModeChangedListener(mMultiWindowModeChangedListener);
    }
}
