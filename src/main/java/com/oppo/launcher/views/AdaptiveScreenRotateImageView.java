/*
 * Lets an ImageView carry two sets of padding, margins, layout width/height and image source, read
 * from styled attributes: one for landscape, one for portrait. It swaps between them when the
 * screen orientation changes. onAttachedToWindow and onConfigurationChanged both feed
 * checkOrientation, which acts only when the orientation differs from the stored one. It then
 * applies padding, margins and image in that order. onMeasure rewrites the parent's measure specs
 * from the stored width and height for the current orientation and can clamp the result to a
 * square. Subclasses can extend the protected onOrientationChanged.
 */
package com.oppo.launcher.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.launcher3.R;
import com.oppo.launcher.DebugLog;

public class AdaptiveScreenRotateImageView extends ImageView {
    private static final String TAG = "AdaptiveScreenRotateImageView";

    /**
     * Last orientation handled. It starts at 0, Configuration.ORIENTATION_UNDEFINED, so the first
     * check after attach applies values whenever the configuration reports portrait or landscape.
     * Until then, onMeasure takes the portrait branch.
     */
    private int mOrientation;

    private int mScreenLandScapePaddingStart;
    private int mScreenLandScapePaddingTop;
    private int mScreenLandScapePaddingEnd;
    private int mScreenLandScapePaddingBottom;
    private int mScreenLandScapeMarginStart;
    private int mScreenLandScapeMarginTop;
    private int mScreenLandScapeMarginEnd;
    private int mScreenLandScapeMarginBottom;
    /**
     * Raw layout dimension: a pixel size, MATCH_PARENT, WRAP_CONTENT, or Integer.MIN_VALUE when
     * unset. The portrait pair below follows the same encoding.
     */
    private int mScreenLandScapeLayoutWidth;
    private int mScreenLandScapeLayoutHeight;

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
     * Null when the attribute is absent; a null source leaves the current image untouched on
     * rotation.
     */
    private Drawable mScreenLandScapeImageSrc;
    private Drawable mScreenPortraitImageSrc;

    /**
     * When true, onMeasure shrinks the measured size to a square of the smaller side.
     */
    private boolean mIsSquare;

    public AdaptiveScreenRotateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveScreenRotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // defStyle is passed as the default style attribute, so theme defaults can also supply
        // these values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdaptiveScreenRotateStyle, defStyle, 0);

        // Unset padding and margins default to 0 px.
        mScreenLandScapePaddingStart = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingStart, 0);
        mScreenLandScapePaddingTop = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingTop, 0);
        mScreenLandScapePaddingEnd = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingEnd, 0);
        mScreenLandScapePaddingBottom = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingBottom, 0);
        mScreenLandScapeMarginStart = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginStart, 0);
        mScreenLandScapeMarginTop = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginTop, 0);
        mScreenLandScapeMarginEnd = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginEnd, 0);
        mScreenLandScapeMarginBottom = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginBottom, 0);
        // Integer.MIN_VALUE marks an unset layout dimension
        mScreenLandScapeLayoutWidth = a.getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenLandScapeLayoutWidth, Integer.MIN_VALUE);
        mScreenLandScapeLayoutHeight = a.getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenLandScapeLayoutHeight, Integer.MIN_VALUE);

        mScreenPortraitPaddingStart = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitPaddingStart, 0);
        mScreenPortraitPaddingTop = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitPaddingTop, 0);
        mScreenPortraitPaddingEnd = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitPaddingEnd, 0);
        mScreenPortraitPaddingBottom = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitPaddingBottom, 0);
        mScreenPortraitMarginStart = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitMarginStart, 0);
        mScreenPortraitMarginTop = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitMarginTop, 0);
        mScreenPortraitMarginEnd = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitMarginEnd, 0);
        mScreenPortraitMarginBottom = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitMarginBottom, 0);
        mScreenPortraitLayoutWidth = a.getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenPortraitLayoutWidth, Integer.MIN_VALUE);
        mScreenPortraitLayoutHeight = a.getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenPortraitLayoutHeight, Integer.MIN_VALUE);

        a.recycle();

        // The image-specific attributes come from a second styleable, read the same way.
        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.AdaptiveScreenRotateImageViewStyle, defStyle, 0);

        mScreenLandScapeImageSrc = b.getDrawable(R.styleable.AdaptiveScreenRotateImageViewStyle_screenLandScapeSrc);
        mScreenPortraitImageSrc = b.getDrawable(R.styleable.AdaptiveScreenRotateImageViewStyle_screenPortraitSrc);
        mIsSquare = b.getBoolean(R.styleable.AdaptiveScreenRotateImageViewStyle_screenSquare, false);

        // After this recycle, the constructor discards any XML padding. The orientation padding
        // replaces it once the view is attached, so padding stays 0 until then.
        b.recycle();
        // we set padding to 0 here
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes that keep the same orientation are filtered out in
        // checkOrientation and reapply nothing.
        checkOrientation(newConfig.orientation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Covers the first attach and a reattach after the orientation changed while the view was
        // detached.
        checkOrientation(getResources().getConfiguration().orientation);
    }

    private void checkOrientation(int orientation) {
        // Equal values make repeated calls no-ops. Any orientation other than landscape, including
        // undefined, is treated as portrait.
        if (mOrientation != orientation) {
            mOrientation = orientation;
            onOrientationChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    protected void onOrientationChanged(boolean isLandScape) {
        // Padding first, then margins, then image. The margin step calls setLayoutParams, which
        // requests a new layout that measures with the updated state.
        updatePaddingByOrientation(isLandScape);
        updateMarginByOrientation(isLandScape);
        updateImageByOrientation(isLandScape);
    }

    private void updatePaddingByOrientation(boolean isLandScape) {
        if (isLandScape) {
            // Relative padding, so start and end follow the layout direction.
            setPaddingRelative(mScreenLandScapePaddingStart,
                    mScreenLandScapePaddingTop,
                    mScreenLandScapePaddingEnd,
                    mScreenLandScapePaddingBottom);
        } else {
            setPaddingRelative(mScreenPortraitPaddingStart,
                    mScreenPortraitPaddingTop,
                    mScreenPortraitPaddingEnd,
                    mScreenPortraitPaddingBottom);
        }
    }

    private void updateMarginByOrientation(boolean isLandScape) {
        // Params are null before the view has a parent, and only MarginLayoutParams can hold
        // margins. In either case the step only logs a warning and the current margins stay.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            if (isLandScape) {
                mlp.setMarginsRelative(
                        mScreenLandScapeMarginStart,
                        mScreenLandScapeMarginTop,
                        mScreenLandScapeMarginEnd,
                        mScreenLandScapeMarginBottom);
            } else {
                mlp.setMarginsRelative(
                        mScreenPortraitMarginStart,
                        mScreenPortraitMarginTop,
                        mScreenPortraitMarginEnd,
                        mScreenPortraitMarginBottom);
            }
            // Reassigning the modified params is what makes the parent lay out again with the new
            // margins.
            setLayoutParams(mlp);
        } else {
            DebugLog.w(TAG, "updateMarginByOrientation, lp error! lp = " + lp);
        }
    }

    private void updateImageByOrientation(boolean isLandScape) {
        // Only a non-null source for the current orientation replaces the image.
        if (isLandScape) {
            if (mScreenLandScapeImageSrc != null) setImageDrawable(mScreenLandScapeImageSrc);
        } else {
            if (mScreenPortraitImageSrc != null) setImageDrawable(mScreenPortraitImageSrc);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes offered by the parent. They are reused with EXACTLY for MATCH_PARENT and as the
        // AT_MOST ceiling for WRAP_CONTENT, whatever the incoming mode was.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // For example, with a landscape width of 120 px and a parent spec of AT_MOST 400, the
        // width spec becomes EXACTLY 120. With WRAP_CONTENT it becomes AT_MOST 400, and when unset
        // it stays AT_MOST 400.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mScreenLandScapeLayoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                // Wants to be the parent's size
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Constrained to not be bigger than the given size
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            } else  if (mScreenLandScapeLayoutWidth != Integer.MIN_VALUE) {
                // Wants a specific size
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutWidth, MeasureSpec.EXACTLY);
            }
            // Else unset: keep the incoming spec

            if (mScreenLandScapeLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                // Wants to be the parent's size
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Constrained to not be bigger than the given size
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
            } else  if (mScreenLandScapeLayoutHeight != Integer.MIN_VALUE) {
                // Wants a specific size
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutHeight, MeasureSpec.EXACTLY);
            }
            // Else unset: keep the incoming spec
        } else {
            // The portrait branch also handles the undefined orientation seen before the first
            // attach.
            if (mScreenPortraitLayoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                // Wants to be the parent's size
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Constrained to not be bigger than the given size
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            } else  if (mScreenPortraitLayoutWidth != Integer.MIN_VALUE) {
                // Wants a specific size
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutWidth, MeasureSpec.EXACTLY);
            }
            // Else unset: keep the incoming spec

            if (mScreenPortraitLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                // Wants to be the parent's size
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Constrained to not be bigger than the given size
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
            } else  if (mScreenPortraitLayoutHeight != Integer.MIN_VALUE) {
                // Wants a specific size
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutHeight, MeasureSpec.EXACTLY);
            }
            // Else unset: keep the incoming spec
        }

        // ImageView measures its drawable and padding against the rewritten specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The square clamp runs after super.onMeasure and only shrinks, so it never exceeds the
        // specs: a measured 300x200 becomes 200x200.
        if (mIsSquare) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Already square, nothing to adjust.
            if (width == height) return;
            int size = Math.min(width, height);
            setMeasuredDimension(size, size);
        }
    }

}
