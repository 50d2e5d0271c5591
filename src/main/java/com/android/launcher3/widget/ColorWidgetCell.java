/*
 * A widget-picker cell that takes its width from a fixed item dimension and swaps padding and
 * margins between landscape and portrait sets read from styled attributes. It also relabels
 * widgets the model reports and scales its preview on touch. Attach and configuration changes both
 * route the current orientation through checkOrientation, which applies a set only when the
 * orientation differs from the last one seen. applyFromCellItem binds through the superclass,
 * hands the model a relabeling callback and installs a touch listener that drives mScaleAnimator.
 */
package com.android.launcher3.widget;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.WidgetPreviewLoader;
import com.android.launcher3.model.WidgetItem;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.animation.AnimationConstant;

@SuppressWarnings("all")
public class ColorWidgetCell extends WidgetCell {
    private static final String TAG = "ColorWidgetCell";
    private int mScreenLandScapePaddingStart;
    private int mScreenLandScapePaddingEnd;
    private int mScreenLandScapePaddingTop;
    private int mScreenLandScapePaddingBottom;
    private int mScreenLandScapeMarginStart;
    private int mScreenLandScapeMarginEnd;
    private int mScreenLandScapeMarginTop;
    private int mScreenLandScapeMarginBottom;
    private int mScreenPortraitPaddingStart;
    private int mScreenPortraitPaddingEnd;
    private int mScreenPortraitPaddingTop;
    private int mScreenPortraitPaddingBottom;
    private int mScreenPortraitMarginStart;
    private int mScreenPortraitMarginEnd;
    private int mScreenPortraitMarginTop;
    private int mScreenPortraitMarginBottom;
    /**
     * Last orientation applied. It starts at 0 (ORIENTATION_UNDEFINED), which differs from
     * portrait (1) and landscape (2), so the first attach in either orientation applies a set.
     */
    private int mOrientation;
    /**
     * The running press or release scale animation, kept so a new touch state can cancel it.
     */
    private ValueAnimator mScaleAnimator;

    public ColorWidgetCell(Context context) {
        this(context, null);
    }

    public ColorWidgetCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorWidgetCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Each of the sixteen dimensions falls back to 0 when its attribute is absent from the
        // style.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdaptiveScreenRotateStyle, defStyle, 0);
        mScreenLandScapePaddingStart = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_landscape_padding_start, 0);
        mScreenLandScapePaddingTop = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_landscape_padding_top, 0);
        mScreenLandScapePaddingEnd = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_landscape_padding_end, 0);
        mScreenLandScapePaddingBottom = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_landscape_padding_bottom, 0);

        mScreenLandScapeMarginStart = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_landscape_margin_start, 0);
        mScreenLandScapeMarginTop = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_landscape_margin_top, 0);
        mScreenLandScapeMarginEnd = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_landscape_margin_end, 0);
        mScreenLandScapeMarginBottom = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_landscape_margin_bottom, 0);

        mScreenPortraitPaddingStart = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_portrait_padding_start, 0);
        mScreenPortraitPaddingTop = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_portrait_padding_top, 0);
        mScreenPortraitPaddingEnd = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_portrait_padding_end, 0);
        mScreenPortraitPaddingBottom = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_portrait_padding_bottom, 0);

        mScreenPortraitMarginStart = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_portrait_margin_start, 0);
        mScreenPortraitMarginTop = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_portrait_margin_top, 0);
        mScreenPortraitMarginEnd = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_portrait_margin_end, 0);
        mScreenPortraitMarginBottom = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screen_portrait_margin_bottom, 0);

        a.recycle();
    }

    @Override
    protected void setContainerWidth() {
        Resources res = getContext().getResources();
        mCellSize = res.getDimensionPixelSize(R.dimen.toggle_bar_widget_item_width);
        // The preview preset is 80% of the cell width, truncated to int: a 201 px cell gives 160
        // px (160.8 truncated).
        mPresetPreviewSize = (int) (0.8f * mCellSize);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        // The view holds its parent's layout params once attached, which updateMarginByOrientation
        // needs in order to set margins.
        checkOrientation(orientation);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int orientation = configuration.orientation;
        checkOrientation(orientation);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (DebugLog.DEBUG_LAYOUT) {
            DebugLog.debugLayout(TAG, "onLayout, changed = " + changed + ", l = " + l + ", t = " + t + ", r = " + r + ", b = " + b + ", this = " + this);
        }
    }

    private void checkOrientation(int orientation) {
        // Skips reapplying padding and margins, and the relayout they cause, when a configuration
        // change leaves the orientation unchanged.
        if (mOrientation != orientation) {
            mOrientation = orientation;
            onOrientationChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Applies padding, then margins, for the given orientation without updating mOrientation, so a
     * direct call is not remembered by checkOrientation.
     */
    public void onOrientationChanged(boolean landscape) {
        updatePaddingByOrientation(landscape);
        updateMarginByOrientation(landscape);
    }

    private void updatePaddingByOrientation(boolean landscape) {
        if (landscape) {
            setPaddingRelative(mScreenLandScapePaddingStart, mScreenLandScapePaddingTop, mScreenLandScapePaddingEnd, mScreenLandScapePaddingBottom);
        } else {
            setPaddingRelative(mScreenPortraitPaddingStart, mScreenPortraitPaddingTop, mScreenPortraitPaddingEnd, mScreenPortraitPaddingBottom);
        }
    }

    private void updateMarginByOrientation(boolean landscape) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) lp;
            if (landscape) {
                layoutParams.setMarginsRelative(mScreenLandScapeMarginStart, mScreenLandScapeMarginTop, mScreenLandScapeMarginEnd, mScreenLandScapeMarginBottom);
            } else {
                layoutParams.setMarginsRelative(mScreenPortraitMarginStart, mScreenPortraitMarginTop, mScreenPortraitMarginEnd, mScreenPortraitMarginBottom);
            }
            // Margins are changed on the params object in place; setLayoutParams is what makes the
            // view lay out with them.
            setLayoutParams(layoutParams);
        } else {
            // Without margin-capable params, only the padding follows the orientation.
            DebugLog.w(TAG, "updateMarginByOrientation, lp error! lp = " + lp);
        }
    }

    @Override
    public void applyFromCellItem(WidgetItem item, WidgetPreviewLoader loader) {
        super.applyFromCellItem(item, loader);
        // The runnable replaces the dimensions text and content description with the already-added
        // string. Whether and when it runs is decided by the model's findScreenIndexForWidget.
        findFirstScreenIndexForWidget(item.componentName, mContext, () -> {
            mWidgetDims.setText(getContext().getString(R.string.already_added));
            mWidgetDims.setContentDescription(getContext().getString(R.string.already_added));
        });
        // Touch animation
        setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    animateOnTouchStateChanged(mWidgetImage, true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    animateOnTouchStateChanged(mWidgetImage, false);
                    break;
            }
            return false;
        });
    }

    private void animateOnTouchStateChanged(View view, boolean pressed) {
        // A running scale is cancelled first so two animators never drive the preview's scale at
        // once.
        if (AnimationConstant.isAnimatorRunning(mScaleAnimator)) {
            mScaleAnimator.cancel();
        }
        mScaleAnimator = AnimationConstant.createPressChangedScaleAnimation(view, pressed);
        mScaleAnimator.start();
    }

    private void findFirstScreenIndexForWidget(
            ComponentName componentName, Context context, Runnable runnable) {
        // With no component or context, the lookup is skipped and the label stays as the
        // superclass set it.
        if (componentName == null || context == null) {
            return;
        }
        // The cast requires the context to resolve to this launcher's Launcher class.
        Launcher launcher = (Launcher) Launcher.fromContext(context);
        launcher.getModel().findScreenIndexForWidget(componentName, runnable);
    }

    public TextView getWidgetDims() {
        return mWidgetDims;
    }

    @Override
    protected boolean layoutSizeUseCellSize() {
        return false;
    }
}
