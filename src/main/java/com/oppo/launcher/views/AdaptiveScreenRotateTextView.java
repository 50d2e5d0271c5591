/*
 * Swaps a text view's padding, margins and measure specs between a landscape set and a set used
 * for every other orientation, all read from XML in the constructor. Attaching and configuration
 * changes both route the current orientation through checkOrientation, which applies padding and
 * margins only when the orientation differs from the stored one. onMeasure consults that stored
 * orientation on every pass to replace the parent's specs with the configured layout size, then
 * leaves the rest of measuring to TextView.
 */
package com.oppo.launcher.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.R;
import com.oppo.launcher.DebugLog;

public class AdaptiveScreenRotateTextView extends TextView {
    private static final String TAG = "AdaptiveScreenRotateTextView";

    /**
     * Stored orientation, initially 0 (ORIENTATION_UNDEFINED). The first attach in portrait or
     * landscape therefore always applies a set, and until then onMeasure uses the portrait sizes.
     */
    private int mOrientation;
    
    /**
     * Landscape padding in pixels. Missing attributes give 0, which overwrites XML padding on that
     * side whenever landscape is applied.
     */
    private int mScreenLandScapePaddingStart;
    private int mScreenLandScapePaddingTop;
    private int mScreenLandScapePaddingEnd;
    private int mScreenLandScapePaddingBottom;

    /**
     * Read with getLayoutDimension, which accepts either a dimension or match_parent and
     * wrap_content, so these can equal the LayoutParams constants tested in onMeasure.
     * Integer.MIN_VALUE means the attribute is absent.
     */
    private int mScreenLandScapeLayoutWidth;
    private int mScreenLandScapeLayoutHeight;

    /**
     * Landscape margins, applied only when the parent's params are MarginLayoutParams. Missing
     * values become 0.
     */
    private int mScreenLandScapeMarginStart;
    private int mScreenLandScapeMarginTop;
    private int mScreenLandScapeMarginEnd;
    private int mScreenLandScapeMarginBottom;

    /**
     * Portrait padding, used for any orientation other than landscape.
     */
    private int mScreenPortraitPaddingStart;
    private int mScreenPortraitPaddingTop;
    private int mScreenPortraitPaddingEnd;
    private int mScreenPortraitPaddingBottom;

    private int mScreenPortraitMarginStart;
    private int mScreenPortraitMarginTop;
    private int mScreenPortraitMarginEnd;
    private int mScreenPortraitMarginBottom;

    /**
     * Portrait layout size, with the same meaning of Integer.MIN_VALUE and the LayoutParams
     * constants as the landscape pair.
     */
    private int mScreenPortraitLayoutWidth;
    private int mScreenPortraitLayoutHeight;

    public AdaptiveScreenRotateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All values are copied into fields and the TypedArray is recycled before the constructor
     * returns, so later switches never touch styled attributes again.
     */
    public AdaptiveScreenRotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.AdaptiveScreenRotateStyle, defStyle, 0);

        mScreenLandScapePaddingStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingStart, 0);
        mScreenLandScapePaddingTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingTop, 0);
        mScreenLandScapePaddingEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingEnd, 0);
        mScreenLandScapePaddingBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingBottom, 0);

        // Integer.MIN_VALUE marks a layout size that is not set.
        mScreenLandScapeLayoutWidth = a.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeLayoutWidth, Integer.MIN_VALUE);
        mScreenLandScapeLayoutHeight = a.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeLayoutHeight, Integer.MIN_VALUE);

        mScreenLandScapeMarginStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginStart, 0);
        mScreenLandScapeMarginTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginTop, 0);
        mScreenLandScapeMarginEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginEnd, 0);
        mScreenLandScapeMarginBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginBottom, 0);
        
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
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitLayoutWidth, Integer.MIN_VALUE);
        mScreenPortraitLayoutHeight = a.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitLayoutHeight, Integer.MIN_VALUE);

        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaching is the first point where the parent's layout params are available, so the
        // initial margins can be set here.
        checkOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any configuration change reaches checkOrientation, but only an orientation difference
        // leads to new padding and margins.
        checkOrientation(newConfig.orientation);
    }

    /**
     * Comparing against the stored value keeps repeated callbacks for the same orientation from
     * resetting padding and layout params.
     */
    private void checkOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;

            onOrientationChanged(mOrientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Overridable hook that receives true only for landscape. It does not update mOrientation, so
     * onMeasure's choice of sizes stays tied to checkOrientation.
     */
    protected void onOrientationChanged(boolean isLandScape) {
        updatePaddingByOrientation(isLandScape);
        updateMarginByOrientation(isLandScape);
    }

    /**
     * Uses relative padding, so start and end swap sides under right-to-left layout.
     */
    private void updatePaddingByOrientation(boolean isLandScape) {
        if (isLandScape) {
            setPaddingRelative(
                    mScreenLandScapePaddingStart,
                    mScreenLandScapePaddingTop,
                    mScreenLandScapePaddingEnd,
                    mScreenLandScapePaddingBottom);
        } else {
            setPaddingRelative(
                    mScreenPortraitPaddingStart,
                    mScreenPortraitPaddingTop,
                    mScreenPortraitPaddingEnd,
                    mScreenPortraitPaddingBottom);
        }
    }

    /**
     * Changes the margins on the existing params object and then calls setLayoutParams so the new
     * margins take effect in a layout pass. Without MarginLayoutParams, including null params
     * before a parent exists, it logs and leaves margins unchanged.
     */
    private void updateMarginByOrientation(boolean isLandScape) {
        final ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams mlartp = (ViewGroup.MarginLayoutParams) lp;
            if (isLandScape) {
                mlartp.setMarginsRelative(
                    mScreenLandScapeMarginStart,
                    mScreenLandScapeMarginTop,
                    mScreenLandScapeMarginEnd,
                    mScreenLandScapeMarginBottom);
            } else {
                mlartp.setMarginsRelative(
                    mScreenPortraitMarginStart,
                    mScreenPortraitMarginTop,
                    mScreenPortraitMarginEnd,
                    mScreenPortraitMarginBottom);
            }
            setLayoutParams(mlartp);
        } else {
            DebugLog.w(TAG, "updateMarginByOrientation, lp error! lp = " + lp);
        }
    }

    /**
     * For each axis, MATCH_PARENT turns the parent's size into an EXACTLY spec, WRAP_CONTENT into
     * AT_MOST, a pixel size into EXACTLY at that size, and Integer.MIN_VALUE keeps the incoming
     * spec. For example, a portrait height of WRAP_CONTENT under a parent spec of EXACTLY 500
     * becomes AT_MOST 500, so a single line of text can end up shorter than 500.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Captured first because the branches below overwrite the spec variables. An UNSPECIFIED
        // spec may carry 0 here.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mScreenLandScapeLayoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutWidth != Integer.MIN_VALUE) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutWidth, MeasureSpec.EXACTLY);
            }
                
            if (mScreenLandScapeLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutHeight != Integer.MIN_VALUE) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutHeight, MeasureSpec.EXACTLY);
            }
        } else {
            if (mScreenPortraitLayoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutWidth != Integer.MIN_VALUE) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutWidth, MeasureSpec.EXACTLY);
            }
                
            if (mScreenPortraitLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutHeight != Integer.MIN_VALUE){
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutHeight, MeasureSpec.EXACTLY);
            }
        }

        // TextView measures within the rewritten specs. Nothing adjusts the result afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
