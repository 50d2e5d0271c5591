/*
 * Gives a RelativeLayout separate landscape and portrait padding, margins and layout size, all
 * read from styled attributes when the view is constructed. mOrientation records the last
 * orientation seen on attach or on a configuration change. When it changes, the matching padding
 * is set on the view and the matching margins on its LayoutParams. onMeasure reads the same field
 * on each pass and, from the stored layout size, replaces the parent's measure specs before
 * RelativeLayout measures. mOrientation starts at 0, so the first portrait or landscape attach
 * always applies a set.
 */
package com.oppo.launcher.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.launcher3.R;
import com.oppo.launcher.DebugLog;

public class AdaptiveScreenRotateRelativeLayout extends RelativeLayout {
    private static final String TAG = "AdaptiveScreenRotateRelativeLayout";

    /**
     * Configuration orientation last applied; 0 before the first check, which makes any real first
     * orientation differ and trigger an update.
     */
    private int mOrientation;

    private int mScreenLandScapePaddingStart;
    private int mScreenLandScapePaddingTop;
    private int mScreenLandScapePaddingEnd;
    private int mScreenLandScapePaddingBottom;

    /**
     * Portrait padding in pixels for start, top, end and bottom, defaulting to 0 when the
     * attribute is missing.
     */
    private int mScreenPortraitPaddingStart;
    private int mScreenPortraitPaddingTop;
    private int mScreenPortraitPaddingEnd;
    private int mScreenPortraitPaddingBottom;

    private int mScreenLandScapeMarginStart;
    private int mScreenLandScapeMarginTop;
    private int mScreenLandScapeMarginEnd;
    private int mScreenLandScapeMarginBottom;

    /**
     * Portrait margins in pixels, copied into MarginLayoutParams on each switch to portrait.
     */
    private int mScreenPortraitMarginStart;
    private int mScreenPortraitMarginTop;
    private int mScreenPortraitMarginEnd;
    private int mScreenPortraitMarginBottom;

    private int mScreenLandScapeLayoutWidth;
    private int mScreenLandScapeLayoutHeight;

    /**
     * Layout dimension for portrait: MATCH_PARENT, WRAP_CONTENT, a pixel size, or
     * Integer.MIN_VALUE when the attribute is absent.
     */
    private int mScreenPortraitLayoutWidth;
    private int mScreenPortraitLayoutHeight;

    public AdaptiveScreenRotateRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveScreenRotateRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a;
        // Every orientation value is read once here; nothing rereads the attributes later.
        a = context.obtainStyledAttributes(attrs,
                R.styleable.AdaptiveScreenRotateStyle, defStyle, 0);

        mScreenLandScapePaddingStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingStart, 0);
        mScreenLandScapePaddingTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingTop, 0);
        mScreenLandScapePaddingEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingEnd, 0);
        mScreenLandScapePaddingBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingBottom, 0);

        mScreenLandScapeMarginStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginStart, 0);
        mScreenLandScapeMarginTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginTop, 0);
        mScreenLandScapeMarginEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginEnd, 0);
        mScreenLandScapeMarginBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginBottom, 0);

        // Integer.MIN_VALUE marks a layout size that was not set
        mScreenLandScapeLayoutWidth = a.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeLayoutWidth,
                Integer.MIN_VALUE);
        mScreenLandScapeLayoutHeight = a.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeLayoutHeight,
                Integer.MIN_VALUE);

        mScreenPortraitPaddingStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitPaddingStart, 0);
        mScreenPortraitPaddingTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitPaddingTop, 0);
        mScreenPortraitPaddingEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitPaddingEnd, 0);
        mScreenPortraitPaddingBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitPaddingBottom, 0);

        mScreenPortraitMarginStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitMarginStart, 0);
        mScreenPortraitMarginTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitMarginTop, 0);
        mScreenPortraitMarginEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitMarginEnd, 0);
        mScreenPortraitMarginBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitMarginBottom, 0);

        mScreenPortraitLayoutWidth = a.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitLayoutWidth,
                Integer.MIN_VALUE);
        mScreenPortraitLayoutHeight = a.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitLayoutHeight,
                Integer.MIN_VALUE);

        // All values now sit in fields, so the recycled TypedArray is not touched again.
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On attach the current resources orientation is applied; if it matches the stored value
        // nothing is redone.
        checkOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A change of screen orientation reaches this view here; other configuration changes leave
        // mOrientation equal and do nothing.
        checkOrientation(newConfig.orientation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These parent sizes back the MATCH_PARENT and WRAP_CONTENT cases; a fixed pixel size
        // ignores them.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only landscape picks the landscape sizes; portrait, undefined and square all fall to the
        // portrait branch.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Four cases: MATCH_PARENT gives EXACTLY the parent's size, WRAP_CONTENT gives AT_MOST
            // it, a pixel value gives EXACTLY that value, and MIN_VALUE keeps the incoming spec.
            // Example: parent passes EXACTLY 720, landscape width WRAP_CONTENT, so RelativeLayout
            // gets AT_MOST 720.
            if (mScreenLandScapeLayoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutWidth != Integer.MIN_VALUE) {
                widthMeasureSpec = MeasureSpec
                        .makeMeasureSpec(mScreenLandScapeLayoutWidth, MeasureSpec.EXACTLY);
            }

            // Height is chosen independently of width by the same rules.
            if (mScreenLandScapeLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutHeight != Integer.MIN_VALUE) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutHeight,
                        MeasureSpec.EXACTLY);
            }
        } else {
            // Portrait uses the same four cases with the portrait sizes.
            if (mScreenPortraitLayoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutWidth != Integer.MIN_VALUE) {
                widthMeasureSpec = MeasureSpec
                        .makeMeasureSpec(mScreenPortraitLayoutWidth, MeasureSpec.EXACTLY);
            }

            if (mScreenPortraitLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutHeight != Integer.MIN_VALUE) {
                heightMeasureSpec = MeasureSpec
                        .makeMeasureSpec(mScreenPortraitLayoutHeight, MeasureSpec.EXACTLY);
            }
        }

        // RelativeLayout performs the real measurement with the adjusted specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (DebugLog.DEBUG_LAYOUT) {
            DebugLog.debugLayout(TAG, "onLayout, changed = " + changed + ", l = " + left + ", t = " + top
                    + ", r = " + right + ", b = " + bottom + ", this = " + this);
        }
    }

    /**
     * Unlike the linear variant, the check is not logged.
     */
    private void checkOrientation(int newOri) {
        if (mOrientation != newOri) {
            // Updated before the callback so a later measure pass reads the orientation just
            // applied.
            mOrientation = newOri;
            onOrientationChanged(newOri == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Overridable hook; subclasses that drop super keep the old padding and margins. Padding goes
     * first, margins second.
     */
    protected void onOrientationChanged(boolean isLandScape) {
        updatePaddingByOrientation(isLandScape);
        updateMarginByOrientation(isLandScape);
    }

    private void updatePaddingByOrientation(boolean isLandScape) {
        if (isLandScape) {
            // Overwrites every padding side, including any set in XML, with 0 for sides lacking an
            // attribute.
            setPaddingRelative(mScreenLandScapePaddingStart, mScreenLandScapePaddingTop,
                    mScreenLandScapePaddingEnd, mScreenLandScapePaddingBottom);
        } else {
            setPaddingRelative(mScreenPortraitPaddingStart, mScreenPortraitPaddingTop,
                    mScreenPortraitPaddingEnd, mScreenPortraitPaddingBottom);
        }
    }

    private void updateMarginByOrientation(boolean isLandScape) {
        // Margins belong to the LayoutParams the parent assigned; a null value fails the
        // instanceof check.
        ViewGroup.LayoutParams lp = getLayoutParams();

        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            if (isLandScape) {
                mlp.setMarginsRelative(mScreenLandScapeMarginStart, mScreenLandScapeMarginTop,
                        mScreenLandScapeMarginEnd, mScreenLandScapeMarginBottom);
            } else {
                mlp.setMarginsRelative(mScreenPortraitMarginStart, mScreenPortraitMarginTop,
                        mScreenPortraitMarginEnd, mScreenPortraitMarginBottom);
            }
            // Passing the edited object back triggers a relayout, so the new margins take effect.
            setLayoutParams(mlp);
        } else {
            // Only the margins are lost on this path; padding was set just before.
            DebugLog.w(TAG, "updateMarginByOrientation, lp error! lp = " + lp);
        }
    }
}
