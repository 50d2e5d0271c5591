/*
 * Draws a widget image whose padding, margins, layout size and squareness switch between a
 * landscape set and a portrait set read from styled attributes. The constructor reads both sets
 * once. onAttachedToWindow and onConfigurationChanged pass the current orientation to
 * checkOrientation, which caches it in mOrientation and reapplies padding and margins only when it
 * changed. onMeasure uses the same cached orientation to rewrite the parent's measure specs before
 * the superclass measures. updateDstRectF fits the bitmap into the padded area and places the
 * badge next to the image's bottom-right corner.
 */
package com.android.launcher3.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.util.BitmapUtil;

public class ColorWidgetImageView extends WidgetImageView {
    private static final String TAG = "ColorWidgetImageView";

    private boolean mHasScale = false;
    private ValueAnimator mScaleAnimator;

    /**
     * Starts at 0, which matches neither Configuration.ORIENTATION_PORTRAIT nor
     * ORIENTATION_LANDSCAPE, so the first checkOrientation call after attach always applies a
     * padding and margin set.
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
     * The layout width and height fields hold either a pixel size,
     * ViewGroup.LayoutParams.MATCH_PARENT or WRAP_CONTENT, or Integer.MIN_VALUE when the attribute
     * is absent; onMeasure leaves the parent's spec untouched for Integer.MIN_VALUE.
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
     * When true, onMeasure shrinks the larger measured side to match the smaller one.
     */
    private boolean mIsSquare;

    public ColorWidgetImageView(Context context) {
        this(context, null);
    }

    public ColorWidgetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorWidgetImageView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Padding and margin attributes default to 0, so an omitted attribute clears that side
        // when its orientation is applied; the layout sizes default to the Integer.MIN_VALUE "not
        // set" marker.
        TypedArray tarr = context.obtainStyledAttributes(attrs,
                R.styleable.AdaptiveScreenRotateStyle,
                defStyleAttr, 0);
        mScreenLandScapePaddingStart = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingStart, 0);
        mScreenLandScapePaddingTop = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingTop, 0);
        mScreenLandScapePaddingEnd = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingEnd, 0);
        mScreenLandScapePaddingBottom = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapePaddingBottom, 0);
        mScreenLandScapeMarginStart = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginStart, 0);
        mScreenLandScapeMarginTop = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginTop, 0);
        mScreenLandScapeMarginEnd = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginEnd, 0);
        mScreenLandScapeMarginBottom = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapeMarginBottom, 0);
        mScreenLandScapeLayoutWidth = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapeLayoutWidth, Integer.MIN_VALUE);
        mScreenLandScapeLayoutHeight = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScapeLayoutHeight, Integer.MIN_VALUE);
        mScreenPortraitPaddingStart = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitPaddingStart, 0);
        mScreenPortraitPaddingTop = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitPaddingTop, 0);
        mScreenPortraitPaddingEnd = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitPaddingEnd, 0);
        mScreenPortraitPaddingBottom = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitPaddingBottom, 0);
        mScreenPortraitMarginStart = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitMarginStart, 0);
        mScreenPortraitMarginTop = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitMarginTop, 0);
        mScreenPortraitMarginEnd = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitMarginEnd, 0);
        mScreenPortraitMarginBottom = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitMarginBottom, 0);
        mScreenPortraitLayoutWidth = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitLayoutWidth, Integer.MIN_VALUE);
        mScreenPortraitLayoutHeight = tarr.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortraitLayoutHeight, Integer.MIN_VALUE);
        // The first TypedArray is recycled before the variable is reused for the second styleable,
        // so the first array is released before the second is obtained.
        tarr.recycle();
        tarr = context.obtainStyledAttributes(attrs,
                com.android.launcher3.R.styleable.AdaptiveScreenRotateImageViewStyle,
                defStyleAttr, 0);
        mIsSquare = tarr.getBoolean(R.styleable.AdaptiveScreenRotateImageViewStyle_screenSquare, false);
        tarr.recycle();
    }

    @Override
    protected void updateDstRectF() {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        final float insideWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        final float insideHeight = viewHeight - getPaddingTop() - getPaddingBottom();

        final float scale = BitmapUtil.computeInsideScale(mBitmap.getWidth(), mBitmap.getHeight(),
                insideWidth, insideHeight);
        final float bitmapScaledWidth = mBitmap.getWidth() * scale;
        final float bitmapScaledHeight = mBitmap.getHeight() * scale;

        mDstRectF.left = (viewWidth - bitmapScaledWidth) / 2;
        mDstRectF.right = (viewWidth + bitmapScaledWidth) / 2;
        // When the scaled image is taller than the whole view, it is pinned to the top padding and
        // the bottom is set to the scaled height itself, not top padding plus height. Otherwise
        // the image is centered vertically on the full view height.
        if (bitmapScaledHeight > viewHeight) {
            mDstRectF.top = getPaddingTop();
            mDstRectF.bottom = bitmapScaledHeight;
        } else {
            mDstRectF.top = (viewHeight - bitmapScaledHeight) / 2;
            mDstRectF.bottom = (viewHeight + bitmapScaledHeight) / 2;
        }

        if (mBadge != null) {
            final Rect badgeBounds = mBadge.getBounds();

            // Places the badge so its bottom-right corner sits mBadgeMargin beyond the image's
            // bottom-right corner. For example, right 160, margin 8 and a badge 24 wide give
            // badgeX 144.
            int badgeX = (int) (mDstRectF.right + mBadgeMargin - badgeBounds.width());
            int badgeY = (int) (mDstRectF.bottom + mBadgeMargin - badgeBounds.height());

            // Clamps the badge into the view: at least mBadgeMargin from the left and top, and no
            // further right or down than fully visible. With a view 200 wide and a badge 24 wide,
            // badgeX is capped at 176, so 144 stays unchanged.
            badgeX = Utilities.boundToRange(badgeX, mBadgeMargin,
                    viewWidth - badgeBounds.width());
            badgeY = Utilities.boundToRange(badgeY, mBadgeMargin,
                    viewHeight - badgeBounds.height());
            mBadge.setBounds(badgeX, badgeY, badgeX + badgeBounds.width(),
                    badgeY + badgeBounds.height());
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientation(newConfig.orientation);
    }

    /**
     * Reads the orientation again on attach because configuration changes that happen while the
     * view is detached are not delivered to it, and the first attach needs an initial padding and
     * margin set.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Acts only when the orientation differs from the cached one, so repeated callbacks do not
     * reset layout params. Any value other than landscape, including undefined, selects the
     * portrait set.
     */
    private void checkOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            onOrientationChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 当屏幕旋转是重新布局
     *
     * @param isLandscape 时候横屏
     */
    public void onOrientationChanged(boolean isLandscape) {
        // Both steps change layout. setPaddingRelative and setLayoutParams each request a new
        // layout pass, and that pass runs onMeasure with the mOrientation value that
        // checkOrientation has already updated.
        updatePaddingByOrientation(isLandscape);
        updateMarginByOrientation(isLandscape);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These sizes come from the parent's specs whatever their mode, so under an UNSPECIFIED
        // spec they may be 0. They are reused for MATCH_PARENT (EXACTLY) and WRAP_CONTENT
        // (AT_MOST).
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The else branch handles both portrait and undefined orientation, matching how
        // checkOrientation picks the padding and margin set.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mScreenLandScapeLayoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutWidth != Integer.MIN_VALUE) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutWidth,
                        MeasureSpec.EXACTLY);
            }
            if (mScreenLandScapeLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutHeight != Integer.MIN_VALUE) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutHeight,
                        MeasureSpec.EXACTLY);
            }
        } else {
            if (mScreenPortraitLayoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutWidth != Integer.MIN_VALUE) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutWidth,
                        MeasureSpec.EXACTLY);
            }
            if (mScreenPortraitLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutHeight != Integer.MIN_VALUE) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutHeight,
                        MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The square rule is applied after the superclass measures, so it works on whatever
        // padding and image measurement produced. For example, 300x200 becomes 200x200.
        if (mIsSquare) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            if (width != height) {
                int size = Math.min(width, height);
                setMeasuredDimension(size, size);
            }
        }
    }

    /**
     * 横竖屏方向发生变化时，需要更新padding值
     *
     * @param isLandscape 是否是横屏状态
     */
    private void updatePaddingByOrientation(boolean isLandscape) {
        if (isLandscape) {
            setPaddingRelative(mScreenLandScapePaddingStart, mScreenLandScapePaddingTop,
                    mScreenLandScapePaddingEnd, mScreenLandScapePaddingBottom);
        } else {
            setPaddingRelative(mScreenPortraitPaddingStart, mScreenPortraitPaddingTop,
                    mScreenPortraitPaddingEnd, mScreenPortraitPaddingBottom);
        }
    }

    /**
     * 横竖屏方向发生变化时，需要更新margin值
     *
     * @param isLandscape 是否是横屏状态
     */
    private void updateMarginByOrientation(boolean isLandscape) {
        // Margins can only be changed when the parent supplied MarginLayoutParams. Otherwise,
        // including when no layout params are set yet, the change is only logged and margins stay
        // as they were.
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lpg = (ViewGroup.MarginLayoutParams) lp;
            if (isLandscape) {
                lpg.setMarginsRelative(mScreenLandScapeMarginStart, mScreenLandScapeMarginTop,
                        mScreenLandScapeMarginEnd, mScreenLandScapeMarginBottom);
            } else {
                lpg.setMarginsRelative(mScreenPortraitMarginStart, mScreenPortraitMarginTop,
                        mScreenPortraitMarginEnd, mScreenPortraitMarginBottom);
            }
            // The params are changed in place; setLayoutParams is called so the parent lays the
            // view out again with the new margins.
            setLayoutParams(lpg);
        } else {
            DebugLog.w(TAG, "updateMarginByOrientation, lp error! lp = " + lp);
        }
    }
}
