/*
 * Swaps an image view's padding, margins, drawable and measured size between two sets of XML
 * values: one for landscape and one for every other orientation. The constructor reads both sets
 * once. onAttachedToWindow and onConfigurationChanged pass the current orientation to
 * checkOrientation, which calls onOrientationChanged only when it differs from the last one
 * applied. onMeasure reads that same stored orientation to rewrite the parent's measure specs from
 * the chosen layout size, and can then force a square result.
 */
package com.oppo.launcher.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.oppo.launcher.DebugLog;

public class AdaptiveScreenRotateRoundImageView extends RoundImageView {
    private static final String TAG = "AdaptiveScreenRotateRoundImageView";

    /**
     * Last orientation applied. It starts at 0 (Configuration.ORIENTATION_UNDEFINED), so the first
     * check against portrait or landscape always counts as a change. onMeasure also reads it, and
     * takes the portrait branch before any check has run.
     */
    private int mOrientation;
    
    /**
     * Landscape padding in pixels. A missing attribute reads as 0, and once this set is applied
     * that 0 replaces any padding the ordinary XML attributes gave on that side.
     */
    private int mScreenLandScapePaddingStart;
    private int mScreenLandScapePaddingTop;
    private int mScreenLandScapePaddingEnd;
    private int mScreenLandScapePaddingBottom;

    /**
     * Landscape margins in pixels, written into MarginLayoutParams. Missing attributes become 0
     * and override layout margins from XML once this set is applied.
     */
    private int mScreenLandScapeMarginStart;
    private int mScreenLandScapeMarginTop;
    private int mScreenLandScapeMarginEnd;
    private int mScreenLandScapeMarginBottom;

    /**
     * Landscape layout size, read only by onMeasure and compared there with the MATCH_PARENT and
     * WRAP_CONTENT constants. Integer.MIN_VALUE leaves the parent's spec for that axis untouched.
     */
    private int mScreenLandScapeLayoutWidth;
    private int mScreenLandScapeLayoutHeight;
    
    /**
     * Portrait values, used for every orientation that is not landscape, including undefined or
     * square.
     */
    private int mScreenPortraitPaddingStart;
    private int mScreenPortraitPaddingTop;
    private int mScreenPortraitPaddingEnd;
    private int mScreenPortraitPaddingBottom;

    private int mScreenPortraitMarginStart;
    private int mScreenPortraitMarginTop;
    private int mScreenPortraitMarginEnd;
    private int mScreenPortraitMarginBottom;

    private int mScreenPortraitLayoutWidth;
    private int mScreenPortraitLayoutHeight;

    /**
     * Per-orientation drawables. A null one keeps whatever image the view already shows when
     * switching to that orientation.
     */
    private Drawable mScreenLandScapeImageSrc, mScreenPortraitImageSrc;

    /**
     * When true, onMeasure shrinks the longer measured side to match the shorter one.
     */
    private boolean mIsSquare;

    public AdaptiveScreenRotateRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads every attribute up front, so later orientation switches only copy stored values. Two
     * styleable groups are read through separate TypedArrays, and each is recycled once its values
     * are copied out.
     */
    public AdaptiveScreenRotateRoundImageView(Context context, AttributeSet attrs, int defStyle) {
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

        mScreenLandScapeMarginStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginStart, 0);
        mScreenLandScapeMarginTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginTop, 0);
        mScreenLandScapeMarginEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginEnd, 0);
        mScreenLandScapeMarginBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginBottom, 0);

        // Integer.MIN_VALUE marks a layout size that is not set.
        mScreenLandScapeLayoutWidth = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeLayoutWidth, Integer.MIN_VALUE);
        mScreenLandScapeLayoutHeight = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScapeLayoutHeight, Integer.MIN_VALUE);
        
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

        mScreenPortraitLayoutWidth = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitLayoutWidth, Integer.MIN_VALUE);
        mScreenPortraitLayoutHeight = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortraitLayoutHeight, Integer.MIN_VALUE);
        
        // Recycled before the variable is reused for the image-view group; all ints above are
        // already copied into fields.
        a.recycle();

        // Image view attributes.
        a = context.obtainStyledAttributes(
                attrs, R.styleable.AdaptiveScreenRotateImageViewStyle, defStyle, 0);
        mScreenLandScapeImageSrc = a.getDrawable(R.styleable.AdaptiveScreenRotateImageViewStyle_screenLandScapeSrc);
        mScreenPortraitImageSrc = a.getDrawable(R.styleable.AdaptiveScreenRotateImageViewStyle_screenPortraitSrc);

        mIsSquare =  a.getBoolean(R.styleable.AdaptiveScreenRotateImageViewStyle_screenSquare, false);
        a.recycle();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the orientation is passed on, so other configuration changes, such as locale, leave
        // padding, margins and image alone because checkOrientation sees no difference.
        checkOrientation(newConfig.orientation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Applies the current set on attach, when getLayoutParams already holds the parent's
        // params for the margin update. mOrientation survives detaching, so reattaching in the
        // same orientation reapplies nothing.
        checkOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Runs onOrientationChanged only when the value differs from the last one applied, so repeated
     * callbacks with the same orientation cause no layout work.
     */
    private void checkOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;

            onOrientationChanged(mOrientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Subclass hook. The flag is true only for landscape, so any other value gets the portrait
     * set. Calling it directly does not change mOrientation, which onMeasure keeps using.
     */
    protected void onOrientationChanged(boolean isLandScape) {
        updatePaddingByOrientation(isLandScape);
        updateMarginByOrientation(isLandScape);
        updateImageByOrientation(isLandScape);
    }

    /**
     * Rewrites each axis from the layout size for the current orientation, then lets the
     * superclass measure with the result. MATCH_PARENT becomes EXACTLY at the parent's size,
     * WRAP_CONTENT becomes AT_MOST at it, and any other value except Integer.MIN_VALUE becomes
     * EXACTLY at that value whatever the parent offers. For example, a landscape width of 300 with
     * a parent spec of AT_MOST 1080 gives EXACTLY 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are taken before the specs are overwritten. Under an UNSPECIFIED spec this size
        // can be 0, and the MATCH_PARENT and WRAP_CONTENT branches pass that 0 on.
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

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Force square if needed.
        if (mIsSquare) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            if (measuredWidth != measuredHeight) {
                int size = Math.min(measuredWidth, measuredHeight);
                setMeasuredDimension(size, size);
            }
        }
    }

    /**
     * Relative padding, so start and end follow the layout direction rather than fixed left and
     * right.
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
     * Edits the current params in place, then hands them back through setLayoutParams, which
     * requests a new layout that editing the fields alone would not. Params that are not
     * MarginLayoutParams, or null when the view has no parent yet, only log a warning and keep
     * their margins.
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
     * Sets a drawable only when one was given for that orientation. The same Drawable instance is
     * reused on every switch back.
     */
    private void updateImageByOrientation(boolean isLandScape) {
        if (isLandScape) {
            if (mScreenLandScapeImageSrc != null) {
                setImageDrawable(mScreenLandScapeImageSrc);
            }
        } else {
            if (mScreenPortraitImageSrc != null) {
                setImageDrawable(mScreenPortraitImageSrc);
            }
        }
    }
}
