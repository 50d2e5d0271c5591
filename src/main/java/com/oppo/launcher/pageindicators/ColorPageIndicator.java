/*
 * Draws the workspace page indicator in one of three ways: outlined circles with a filled track
 * that slides between them (path mode), scaled bitmaps, or an "active/total" number text when the
 * dots would not fit the parent width. The pager calls setMarkersCount, setScroll and
 * setActiveMarker. onMeasure decides whether text mode is used, and onDraw then picks the matching
 * renderer. All renderers share mActivePage, mNumPages, mTrackRectF and mInterpolation. When the
 * assist-screen flag is set, one slot is added to the counts and indices; the flag is read at the
 * moment those setters run. setWindowInsets places the view in its parent FrameLayout, and the
 * page-transition methods fade it in and out through one shared animator.
 */
package com.oppo.launcher.pageindicators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Insettable;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.Utilities;
import com.android.launcher3.pageindicators.PageIndicator;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.testing.TestProtocol;
import com.android.quickstep.SysUINavigationMode;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.model.ChildrenModeManager;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.theme.ThemeUtil;
import com.oppo.launcher.util.BitmapUtil;
import com.oppo.launcher.wallpaper.WallpaperBitmapManager;
import com.oppo.launcher.wallpaper.WallpaperUtil;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Workspace page indicator, drawn as path dots, bitmaps or a page number text.
 */
public class ColorPageIndicator extends View implements Insettable, SystemWindowInsettable, PageIndicator {
    private static final String TAG = "ColorPageIndicator";

    private static final boolean DEBUG_NORMAL = false;
    private static final boolean DEBUG_DRAW = false;
    /**
     * Background color applied in the constructor only when DebugLog's background-debug flag is
     * on, so the view's bounds show on screen.
     */
    private static final int DEBUG_DRAW_BACKGROUND = 0x8097F7CB;

    /**
     * Reused by getTextBounds in both onMeasure and drawNumberFormatIndicator, so no Rect is
     * allocated per frame.
     */
    private Rect mTmpRect = new Rect();

    /**
     * Built lazily on the first page-change animation and reused after that; it plays two phases
     * one after the other.
     */
    private AnimatorSet mTrackAnimatorSet;
    /**
     * Duration of each of the two track phases, so a full track move takes 240 ms.
     */
    private static final long BEHINDANIMATOR_DURATION = 120;
    /**
     * Fade length used by onPageBeginTransition and onPageEndTransition.
     */
    private static final long SHOWEXITANIMATOR_DURATION = 200;
    /**
     * When true, an extra slot for the assist screen is placed before the workspace pages, and
     * page counts and indices are shifted up by one.
     */
    private boolean mShowAssistScreenPoint = false;
    private final Launcher mLauncher;

    /**
     * Applied to every indicator paint while the wallpaper is reported bright, and cleared
     * otherwise.
     */
    private PorterDuffColorFilter mColorFilterWhenBright = new PorterDuffColorFilter(0xb3000000,
            PorterDuff.Mode.SRC_ATOP);

    /**
     * Recomputed in every onMeasure; when true, onDraw shows only the number text.
     */
    private boolean mDrawIndicatorWithNumberFormat = false;

    private int mIndicatorItemSpacing;
    private int mIndicatorItemWidth;
    private int mIndicatorItemHeight;

    /**
     * Slot count including the assist slot when that flag was set at the last setMarkersCount
     * call.
     */
    private int mNumPages;
    /**
     * Always numMarkers + 1, whatever the assist flag says; only the text-mode width check reads
     * it.
     */
    private int mCalculatePages;
    /**
     * Index into the drawn slots, already shifted by one when the assist slot is shown.
     */
    private int mActivePage;

    private Paint mStrokePaint;
    private Paint mDotPaint;
    private Paint mAssistPaint;
    private TextPaint mNumberTextPaint;

    /**
     * Half the item width in path mode, used as the circle radius and in the track corner radius.
     */
    private float mRadius;

    private int mSelectIndicatorColor;
    private int mUnSelectIndicatorColor;

    /**
     * Top-left origin of the dot row, recomputed from padding and view height by calculateParam.
     */
    private int mInitialLeft;
    private int mInitialTop;
    /**
     * Item width divided by STROKE and rounded; for example, a 20 px item gives a 2 px stroke and
     * a 1 px half stroke.
     */
    private int mStrokeWidth;
    private float mHalfStrokeWidth;
    private Interpolator mInterpolator;
    /**
     * Timing state of the intro animation. mInterpolation is 0 at the base layout, and the draw
     * methods read it to move each dot toward its expanded offset.
     */
    private int mDuration = 0;
    private long mStartTime = 0;
    private float mInterpolation = ALPHA_0;
    /**
     * While true, every draw calls autoPlay or autoPlayNumber, which invalidates again; this keeps
     * the frame loop running until the duration has passed.
     */
    private boolean mAutoPlay = false;
    /**
     * Chosen once in getTypedValue; it decides between circles and bitmaps for the rest of the
     * view's life.
     */
    private boolean mIsPathIndicator = false;
    private boolean mIsSupportAssistIndicator = false;

    private static final int STROKE = 10;
    private static final float ALPHA_0 = 0.0f;
    private static final float ALPHA_1 = 1.0f;
    private static final int ALPHA_MAX = 255;

    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;

    private Bitmap mNormalIndicatorBitmap = null;
    private Bitmap mActiveIndicatorBitmap = null;
    private Bitmap mAssistIndicatorBitmap = null;

    private Paint mDrawablePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Bounds of the filled selected track in path mode. setScroll, the track animators,
     * calculateParam and autoPlay all write to it.
     */
    private RectF mTrackRectF = new RectF();
    /**
     * Set by setActiveMarker when the page index changed; while true, setScroll leaves the track
     * alone so the running animation is not overwritten.
     */
    private boolean mPageChanged = false;
    /**
     * Makes the first path-mode setActiveMarker snap instead of animating.
     */
    private boolean mIsFirst = true;
    /**
     * Track edges when an animation starts; the animators interpolate from these toward mFinalLeft
     * and mFinalRight.
     */
    private float mTrackLeft;
    private float mTrackRight;
    private float mFinalLeft;
    private float mFinalRight;
    /**
     * Set by setScroll and cleared at the end of setActiveMarker. While set, calculateParam does
     * not snap the track, so the scroll-driven shape survives redraws.
     */
    private boolean mScrolled = false;
    /**
     * When false, setScroll ignores scrolling and page changes snap. setActiveMarker sets it back
     * to true when the page index did not change.
     */
    private boolean mNeedAnimate = true;
    /**
     * Brightness the paints were last set up for; onWallpaperBrightnessChanged compares against it
     * to skip needless rebuilds.
     */
    private boolean mBright = false;
    /**
     * Direction of the last page change. The track animators use it to decide which edge moves
     * first.
     */
    private boolean mSlideLeftToRight = true;
    private float mProgress;
    private NumberFormat mNumberFormat;
    private ValueAnimator mShowExitAnimator;
    private static final int REALME_PAGE_INDICATOR_DIFF_NO_BUTTON_HAS_SEARCH = 60;
    private static final int REALME_PAGE_INDICATOR_DIFF_HAS_BUTTON_HAS_SEARCH = 50;
    private static final int REALME_PAGE_INDICATOR_DIFF_HAS_BUTTON_NO_SEARCH = 35;
    private static final int REALME_PAGE_INDICATOR_DIFF_NO_BUTTON_NO_SEARCH = 65;
    /**
     * Bottom margin last computed for the standard portrait layout, exposed through
     * getPageIndexLocation.
     */
    private int mPageIndexLocation = 0;

    public void setAnimate(boolean animate) {
        DebugLog.d(TAG, "setAnimate,animate :" + animate);
        mNeedAnimate = animate;
    }

    /**
     * Read once from resources. In RTL, slot positions are mirrored so index 0 is drawn at the
     * right.
     */
    private boolean mIsRtl;

    public ColorPageIndicator(Context context) {
        this(context, null);
    }

    public ColorPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getTypedValue must run first because setSize and initIndicatorPaint branch on
     * mIsPathIndicator. setSize must run before initIndicatorPaint because the stroke paint takes
     * its width from mStrokeWidth.
     */
    public ColorPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        getTypedValue(context, attrs);

        mLauncher = Launcher.getLauncher(context);

        // Forced so every size field is filled even though the profile values match the zero
        // defaults; a forced call does not invalidate.
        setSize(true);

        initIndicatorPaint(WallpaperBitmapManager.isWallpaperBright());

        mNumberFormat = NumberFormat.getNumberInstance(Locale.getDefault());

        mIsRtl = Utilities.isRtl(getResources());
        if (DebugLog.DEBUG_DRAW_BACKGROUND) {
            setBackgroundColor(DEBUG_DRAW_BACKGROUND);
        }
        // One 0-to-1 animator shared by fade-in and fade-out; each use replaces its update
        // listeners.
        mShowExitAnimator = ValueAnimator.ofFloat(ALPHA_0, ALPHA_1);
    }

    /**
     * Reads the two colors from XML attributes, then the path-indicator and assist-support flags
     * from boolean resources.
     */
    private void getTypedValue(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPageIndicator);
        // Both colors default to white.
        mSelectIndicatorColor = a.getColor(R.styleable.ColorPageIndicator_pageIndicatorSelectColor, Color.WHITE);
        mUnSelectIndicatorColor = a.getColor(R.styleable.ColorPageIndicator_pageIndicatorUnselectColor, Color.WHITE);
        a.recycle();
        boolean usePathIndicator = context.getResources().getBoolean(
                com.oppo.launcher.R.bool.launcher_use_path_indicator);
        mIsSupportAssistIndicator = context.getResources().getBoolean(
                com.oppo.launcher.R.bool.launcher_support_assist_indicator);
        // The default theme turns on assist support and path mode, whatever the resource values
        // say.
        mIsSupportAssistIndicator = mIsSupportAssistIndicator || ThemeUtil.isDefaultTheme();
        mIsPathIndicator = usePathIndicator || ThemeUtil.isDefaultTheme();
        DebugLog.debug(TAG, "getTypedValue,usePathIndicator : " + usePathIndicator + " , mIsPathIndicator: "
                + mIsPathIndicator);
    }

    /**
     * Sets up the paints for the current mode and wallpaper brightness. Existing Paint objects are
     * reused, so the references held by onDraw stay valid when brightness changes. In path mode,
     * outlines and assist bars use the unselected color, while the track and number text use the
     * selected color. In bitmap mode, only the bitmap paint's color filter is set, and the text
     * color comes from resources.
     */
    private void initIndicatorPaint(boolean isWallpaperBright) {
        mBright = isWallpaperBright;
        if (mIsPathIndicator) {
            if (mStrokePaint == null) {
                mStrokePaint = new Paint();
            }
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setAntiAlias(true);
            mStrokePaint.setStrokeWidth(mStrokeWidth);
            mStrokePaint.setColor(mUnSelectIndicatorColor);
            mStrokePaint.setColorFilter(isWallpaperBright ? mColorFilterWhenBright : null);

            if (mDotPaint == null) {
                mDotPaint = new Paint();
            }
            mDotPaint.setStyle(Paint.Style.FILL);
            mDotPaint.setAntiAlias(true);
            mDotPaint.setColor(mSelectIndicatorColor);
            mDotPaint.setColorFilter(isWallpaperBright ? mColorFilterWhenBright : null);

            if (mAssistPaint == null) {
                mAssistPaint = new Paint();
            }
            mAssistPaint.setStyle(Paint.Style.FILL);
            mAssistPaint.setAntiAlias(true);
            mAssistPaint.setColor(mUnSelectIndicatorColor);
            mAssistPaint.setColorFilter(isWallpaperBright ? mColorFilterWhenBright : null);

            if (mNumberTextPaint == null) {
                mNumberTextPaint = new TextPaint();
            }
            mNumberTextPaint.setAntiAlias(true);
            mNumberTextPaint.setFakeBoldText(true);
            mNumberTextPaint.setColor(mSelectIndicatorColor);
            mNumberTextPaint.setColorFilter(isWallpaperBright ? mColorFilterWhenBright : null);

            // Shadow layers are added after color and filter are set, so all path-mode paints get
            // the same wallpaper shadow.
            WallpaperUtil.updatePaintShadowLayer(mNumberTextPaint);
            WallpaperUtil.updatePaintShadowLayer(mStrokePaint);
            WallpaperUtil.updatePaintShadowLayer(mDotPaint);
            WallpaperUtil.updatePaintShadowLayer(mAssistPaint);
        } else {
            if (mDrawablePaint == null) {
                mDrawablePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            mDrawablePaint.setColorFilter(isWallpaperBright ? mColorFilterWhenBright : null);

            if (mNumberTextPaint == null) {
                mNumberTextPaint = new TextPaint();
            }
            mNumberTextPaint.setAntiAlias(true);
            mNumberTextPaint.setFakeBoldText(true);
            // Only the default theme switches the text color with brightness; other themes always
            // use the default text color.
            if (ThemeUtil.isDefaultTheme()) {
                mNumberTextPaint.setColor(
                        isWallpaperBright ? getResources()
                                .getColor(com.oppo.launcher.R.color_2.oppo_launcher_text_color_bright_wallpaper)
                                : getResources().getColor(
                                com.oppo.launcher.R.color_2.oppo_launcher_mainmenu_default_text_color));
            } else {
                mNumberTextPaint.setColor(getResources()
                        .getColor(com.oppo.launcher.R.color_2.oppo_launcher_mainmenu_default_text_color));
            }

            WallpaperUtil.updatePaintShadowLayer(mDrawablePaint);
            WallpaperUtil.updatePaintShadowLayer(mNumberTextPaint);
        }
    }

    public void setShouldAutoHide(boolean shouldAutoHide) {
    }

    /**
     * Turns scroll progress into the track's stretched shape in path mode. For example, with 3
     * pages and totalScroll 2000, the page width is 1000. A scroll of 1300 with active page 1
     * gives page 1, remainder 300 and delta 0.3, so the track's right edge extends by 0.3 of one
     * slot step.
     */
    @Override
    public void setScroll(int currentScroll, int totalScroll) {
        if (!mDrawIndicatorWithNumberFormat && mIsPathIndicator && mNeedAnimate) {
            float delta = 0f;
            mScrolled = true;
            boolean slideLeftToRight = false;
            int numPage = mNumPages;
            // The assist slot is not part of the scroll range, so only workspace pages are counted
            // when finding the page width.
            if (mShowAssistScreenPoint) {
                numPage = numPage - 1;
            }
            int mPageWidth;
            // With one page or no scroll range, division would fail, so the device's available
            // width is used as the page width instead.
            if (numPage > 1 && totalScroll > 0) {
                mPageWidth = totalScroll / (numPage - 1);
            } else {
                DeviceProfile grid = mLauncher.getDeviceProfile();
                mPageWidth = grid.availableWidthPx;
            }
            // RTL counts pages from the right; the assist shift below then maps the page back to
            // drawn-slot indices.
            int page = mIsRtl ? numPage - 1 - (currentScroll / mPageWidth) : currentScroll / mPageWidth;
            if (mShowAssistScreenPoint) {
                page += 1;
            }
            // Negative scroll, which is overscroll before the first page, always counts as a
            // leftward slide.
            if (currentScroll < 0) {
                slideLeftToRight = false;
            } else {
                if (mIsRtl) {
                    slideLeftToRight = page <= mActivePage;
                } else {
                    slideLeftToRight = page >= mActivePage;
                }
            }
            int offsetPos = mIndicatorItemWidth + mIndicatorItemSpacing;
            int currentLeft = getLeftByPosition(mActivePage);
            if (!mPageChanged) {
                int position = (currentScroll % mPageWidth);
                delta = (float) position / (float) mPageWidth;
                if (slideLeftToRight) {
                    updateTrackRectF(currentLeft, currentLeft + mIndicatorItemWidth + (int) (delta * offsetPos));
                } else if (position > 0) {
                    updateTrackRectF(currentLeft - (int) ((1 - delta) * offsetPos),
                            currentLeft + mIndicatorItemWidth);
                } else {
                    // Exact page boundary: delta is 0, so the track covers just the active dot.
                    updateTrackRectF(currentLeft + (int) (delta * offsetPos),
                            currentLeft + mIndicatorItemWidth);
                }
                // Stored as whole pixels; these become the start edges if setActiveMarker starts a
                // track animation next.
                mTrackLeft = (int) mTrackRectF.left;
                mTrackRight = (int) mTrackRectF.right;
                invalidate();
            }
        }
    }

    @Override
    public void setActiveMarker(int activePage) {
        // Bitmap mode, or an active index equal to mNumPages, only stores the index and redraws,
        // with no track animation.
        if (!mIsPathIndicator || mActivePage == mNumPages) {
            mActivePage = activePage + (mShowAssistScreenPoint ? 1 : 0);
            postInvalidate();
            return;
        }

        int mLastPage = mActivePage;
        mActivePage = activePage + (mShowAssistScreenPoint ? 1 : 0);

        if (mDrawIndicatorWithNumberFormat) {
            postInvalidate();
        } else {
            // mPageChanged freezes setScroll's track updates until a later setActiveMarker reports
            // no change.
            mPageChanged = mLastPage != mActivePage;

            // A track animation runs only after a real scroll, on an actual page change, and never
            // on the first call. Otherwise the track snaps into place through calculateParam.
            if (mNeedAnimate && mScrolled && mPageChanged && !mIsFirst) {
                mSlideLeftToRight = mIsRtl ? (mLastPage > mActivePage) : (mLastPage < mActivePage);
                // The new final edges are computed before the reused animator set is cancelled and
                // restarted; its onAnimationStart then captures the current edges as start points.
                calculateFinalPostion(mActivePage);
                stopTrackAnimation();
                startTrackAnimation();
            } else {
                mIsFirst = false;
                calculateParam();
                postInvalidate();
            }
        }
        // Cleared so the next draw that is not part of a scroll snaps the track to the active
        // slot.
        mScrolled = false;
        if (mLastPage == mActivePage) {
            mNeedAnimate = true;
        }
    }

    /**
     * A negative count leaves mNumPages as it was. A changed count requests layout because
     * onMeasure's width depends on it; an unchanged count only redraws.
     */
    @Override
    public void setMarkersCount(int numMarkers) {
        mCalculatePages = numMarkers + 1;
        int oldNumPages = mNumPages;

        if (numMarkers >= 0) {
            mNumPages = numMarkers + (mShowAssistScreenPoint ? 1 : 0);
        }

        if (oldNumPages != mNumPages) {
            requestLayout();
            return;
        }

        postInvalidate();
    }

    /**
     * Only stores the flag; counts and indices pick it up at the next setMarkersCount or
     * setActiveMarker call.
     */
    public void setShowAssistScreenPoint(boolean show) {
        mShowAssistScreenPoint = show;
    }

    /**
     * Reads item size and spacing from the device profile and rebuilds only when forced or a value
     * changed. Path mode derives the radius and stroke, for example a 20 px width gives radius 10,
     * stroke 2 and half stroke 1. Bitmap mode decodes three resources and scales them to the item
     * size.
     */
    public void setSize(boolean force) {
        int indicatorItemSpacingPx = mLauncher.getDeviceProfile().inv.indicatorSpacingPx;
        int indicatorItemWidthPx = mLauncher.getDeviceProfile().inv.indicatorWidthPx;
        int indicatorItemHeightPx = mLauncher.getDeviceProfile().inv.indicatorHeightPx;

        if (force || (indicatorItemSpacingPx != mIndicatorItemSpacing)
                || (indicatorItemWidthPx != mIndicatorItemWidth)
                || (indicatorItemHeightPx != mIndicatorItemHeight)) {
            mIndicatorItemSpacing = indicatorItemSpacingPx;
            mIndicatorItemWidth = indicatorItemWidthPx;
            mIndicatorItemHeight = indicatorItemHeightPx;
            if (mIsPathIndicator) {
                mRadius = mIndicatorItemWidth / 2.0f;
                mStrokeWidth = Math.round(mIndicatorItemWidth / (float) STROKE);
                mHalfStrokeWidth = mStrokeWidth / 2.0f;
            } else {
                mNormalIndicatorBitmap = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                com.oppo.launcher.R.drawable.ic_launcher_page_point_normal), mIndicatorItemWidth,
                        mIndicatorItemHeight, true);
                mActiveIndicatorBitmap = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                com.oppo.launcher.R.drawable.ic_launcher_page_point_focused), mIndicatorItemWidth,
                        mIndicatorItemHeight, true);

                // Without assist support, the assist slot reuses the normal dot resource.
                mAssistIndicatorBitmap = Bitmap.createScaledBitmap(mIsSupportAssistIndicator ? BitmapFactory
                                .decodeResource(getResources(), com.oppo.launcher.R.drawable.launcher_ic_page_point_assist)
                                : BitmapFactory.decodeResource(getResources(),
                                        com.oppo.launcher.R.drawable.ic_launcher_page_point_normal),
                        mIndicatorItemWidth, mIndicatorItemHeight, true);
                // Bitmap metrics come from the scaled normal bitmap, so all three bitmaps are laid
                // out as if they were that size.
                mBitmapWidth = mNormalIndicatorBitmap.getWidth();
                mBitmapHeight = mNormalIndicatorBitmap.getHeight();
            }

            if (!force) {
                invalidate();
            }
        }
    }

    /**
     * Text mode wins over both dot renderers. Path mode refreshes its origin and, when idle, the
     * track on every frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawIndicatorWithNumberFormat) {
            drawNumberFormatIndicator(canvas);
        } else if (mIsPathIndicator) {
            calculateParam();
            drawAnimateBitmapIndicator(canvas);
        } else {
            drawBitmapIndicator(canvas);
        }
    }

    /**
     * Centers the row of bitmaps. If the row is too wide, spacing shrinks and the row starts at
     * the left padding. For example, width 300, five 40 px bitmaps and spacing 30 need 320, so
     * spacing becomes (300 - 200) / 4 = 25.
     */
    private void drawBitmapIndicator(Canvas canvas) {
        if (!mDrawIndicatorWithNumberFormat) {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();

            int spacing = mIndicatorItemSpacing;

            final int width = getWidth();
            final int height = getHeight();
            final int count = mNumPages;
            // Slots are drawn left to right, so in RTL the active index is mirrored to find which
            // drawn position is active.
            final int prev = mIsRtl ? (count - 1 - mActivePage) : mActivePage;
            final int spacingTotal = (count > 0) ? count - 1 : 0;
            final int widthNeeded = paddingLeft + paddingRight + (count * mBitmapWidth) + (spacingTotal * spacing);
            int x = (width - widthNeeded) / 2 + paddingLeft;
            if (widthNeeded > width) {
                spacing = spacingTotal > 0 ? (width - paddingLeft - paddingRight - (count * mBitmapWidth))
                        / spacingTotal : 0;
                x = paddingLeft;
            }
            int y = paddingTop + (height - paddingTop - mBitmapHeight) / 2;
            for (int i = 0; i < count; i++) {
                int expandedX = computeExpandedOffset(x, i, count, width - paddingLeft - paddingRight, spacing);
                // The assist slot is the leftmost position in LTR and the rightmost in RTL.
                if (mShowAssistScreenPoint && ((i == 0 && !mIsRtl) || (i == mNumPages - 1 && mIsRtl))) {
                    if (BitmapUtil.isBitmapValid(mAssistIndicatorBitmap)) {
                        // Each bitmap is moved from its base x toward its expanded offset by
                        // mInterpolation; at 0 it sits at the base position.
                        canvas.drawBitmap(mAssistIndicatorBitmap, x + (expandedX - x) * mInterpolation, y,
                                mDrawablePaint);
                    }
                } else if (i == prev) {
                    if (BitmapUtil.isBitmapValid(mActiveIndicatorBitmap)) {
                        canvas.drawBitmap(mActiveIndicatorBitmap, x + (expandedX - x) * mInterpolation, y,
                                mDrawablePaint);
                    }
                } else {
                    if (BitmapUtil.isBitmapValid(mNormalIndicatorBitmap)) {
                        canvas.drawBitmap(mNormalIndicatorBitmap, x + (expandedX - x) * mInterpolation, y,
                                mDrawablePaint);
                    }
                }
                x += mBitmapWidth + spacing;
            }
            // Keeps the intro animation's frame loop running.
            if (mAutoPlay) {
                autoPlay();
            }
        }
    }

    /**
     * Draws each slot's outline or assist bars at its interpolated x, then draws the filled track
     * last so it sits on top. getLeftByPosition already mirrors for RTL, so index 0 here lands at
     * the right edge in RTL.
     */
    private void drawAnimateBitmapIndicator(Canvas canvas) {
        if (!mDrawIndicatorWithNumberFormat) {
            int total = mNumPages;
            for (int i = 0; i < total; i++) {
                int startx = getLeftByPosition(i);
                int endx = getEndxByPosition(startx, i, total);
                startx += (endx - startx) * mInterpolation;

                if (mShowAssistScreenPoint && i == 0) {
                    drawAssistIndicator(canvas, startx, mInitialTop);
                } else {
                    drawUnSelectorIndicator(canvas, startx, mInitialTop);
                }
            }
            drawSelectorIndicator(canvas);
            if (mAutoPlay) {
                autoPlay();
            }
        }
    }

    /**
     * Vertically centers the row in the space below the top padding. The track snaps to the active
     * slot only when no scroll is in progress and no track animation is running.
     */
    private void calculateParam() {
        mInitialLeft = getPaddingLeft();
        mInitialTop = getPaddingTop() + (((getHeight() - getPaddingTop()) - mIndicatorItemHeight) / 2);

        if (!mScrolled && (mTrackAnimatorSet == null || !mTrackAnimatorSet.isRunning())) {
            calculateFinalPostion(mActivePage);
            updateTrackRectF(mFinalLeft, mFinalRight);
        }
    }

    /**
     * Expanded target x for slot i, based on the width inside the padding and the configured
     * spacing.
     */
    private int getEndxByPosition(int startx, int i, int total) {
        int lengthWithoutPadding = getWidth() - getPaddingLeft() - getPaddingRight();
        return computeExpandedOffset(startx, i, total, lengthWithoutPadding, mIndicatorItemSpacing);
    }

    /**
     * For example, padding 10, width 20 and spacing 30 put index 2 at 10 + 2 × 50 = 110 in LTR.
     */
    private int getLeftByPosition(int i) {
        int position = mIsRtl ? (mNumPages - 1 - i) : i;
        return mInitialLeft + position * (mIndicatorItemWidth + mIndicatorItemSpacing);
    }

    /**
     * Draws three rounded bars, each a fifth of the item height, with one bar height between them,
     * starting one stroke width below the top. For example, height 20 gives 4 px bars at offsets
     * of stroke, stroke + 8 and stroke + 16.
     */
    private void drawAssistIndicator(Canvas canvas, int startx, int top) {
        int singleLineHeight = mIndicatorItemHeight / 5;
        int y = top + mStrokeWidth;
        for (int i = 0; i < 3; i++) {
            RectF rect = new RectF();
            rect.left = startx;
            rect.top = y + i * 2 * singleLineHeight;
            rect.right = rect.left + mIndicatorItemWidth;
            rect.bottom = rect.top + singleLineHeight;
            int rx = singleLineHeight / 2;
            int ry = singleLineHeight / 2;
            canvas.drawRoundRect(rect, rx, ry, mAssistPaint);
        }
    }

    /**
     * (startx, top) is the top-left of the item box, so the circle is centered half a width in
     * from it.
     */
    private void drawUnSelectorIndicator(Canvas canvas, int startx, int top) {
        canvas.drawCircle(startx + mRadius, top + mRadius, mRadius, mStrokePaint);
    }

    /**
     * During the intro animation, the track follows the active slot's interpolated x instead of
     * its scroll or animation state. The corner radius is the circle radius plus half the stroke,
     * matching the outer edge of the outlines.
     */
    private void drawSelectorIndicator(Canvas canvas) {
        if (mAutoPlay) {
            int total = mNumPages;
            int startx = getLeftByPosition(mActivePage);
            int endx = getEndxByPosition(startx, mActivePage, total);
            startx += (endx - startx) * mInterpolation;
            updateTrackRectF(startx, startx + mIndicatorItemWidth);
        }
        canvas.drawRoundRect(mTrackRectF, mRadius + mHalfStrokeWidth,
                mRadius + mHalfStrokeWidth, mDotPaint);
    }

    /**
     * Top and bottom always extend half a stroke past the item box, so the filled track covers the
     * outlines' outer edge; only left and right vary.
     */
    private void updateTrackRectF(float left, float right) {
        if (mTrackRectF == null) {
            mTrackRectF = new RectF();
        }
        mTrackRectF.top = mInitialTop - mHalfStrokeWidth;
        mTrackRectF.bottom = mInitialTop + mIndicatorItemHeight + mHalfStrokeWidth;
        mTrackRectF.left = left;
        mTrackRectF.right = right;
    }

    /**
     * Target edges for a slot include half a stroke on each side, matching the track's vertical
     * margin.
     */
    private void calculateFinalPostion(int position) {
        mFinalLeft = getLeftByPosition(position) - mHalfStrokeWidth;
        mFinalRight = getLeftByPosition(position) + mIndicatorItemWidth + mHalfStrokeWidth;
    }

    /**
     * The first phase moves the leading edge to its target, and the second brings the trailing
     * edge after it, so the track stretches and then catches up. The listeners read fields on
     * every frame, so the single lazily built set works for each new target.
     */
    private void startTrackAnimation() {
        if (mTrackAnimatorSet == null) {
            mTrackAnimatorSet = new AnimatorSet();
            ValueAnimator valueAnimatorFirst = ValueAnimator.ofFloat(ALPHA_0, ALPHA_1);
            valueAnimatorFirst.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimatorFirst.setDuration(BEHINDANIMATOR_DURATION);
            valueAnimatorFirst.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    // Moving right: the right edge goes from mTrackRight to mFinalRight while the
                    // left edge stays put.
                    if (mSlideLeftToRight) {
                        float deltaRight = mTrackRight - mFinalRight;
                        updateTrackRectF(mTrackRectF.left, mTrackRight - deltaRight * progress);
                    } else {
                        final float deltaLeft = mTrackLeft - mFinalLeft;
                        updateTrackRectF(mTrackLeft - deltaLeft * progress, mTrackRectF.right);
                    }
                    invalidate();
                }
            });
            ValueAnimator valueAnimatorSecond = ValueAnimator.ofFloat(ALPHA_0, ALPHA_1);
            valueAnimatorSecond.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimatorSecond.setDuration(BEHINDANIMATOR_DURATION);
            valueAnimatorSecond.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    // Second phase moving right: the left edge now catches up from mTrackLeft to
                    // mFinalLeft.
                    if (mSlideLeftToRight) {
                        final float deltaLeft = mTrackLeft - mFinalLeft;
                        updateTrackRectF(mTrackLeft - deltaLeft * progress, mTrackRectF.right);
                    } else {
                        final float deltaRight = mTrackRight - mFinalRight;
                        updateTrackRectF(mTrackRectF.left, mTrackRight - deltaRight * progress);
                    }
                    invalidate();
                }
            });
            mTrackAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Start edges are taken from the current rect, so a new run continues from
                    // wherever the last scroll or animation left the track.
                    mTrackLeft = mTrackRectF.left;
                    mTrackRight = mTrackRectF.right;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Snaps exactly to the target, removing any rounding left by the interpolated
                    // frames.
                    mTrackRectF.left = mFinalLeft;
                    mTrackRectF.right = mFinalRight;
                    invalidate();
                }
            });
            mTrackAnimatorSet.playSequentially(valueAnimatorFirst, valueAnimatorSecond);
        }
        mTrackAnimatorSet.start();
    }

    private void stopTrackAnimation() {
        if (mTrackAnimatorSet != null && mTrackAnimatorSet.isRunning()) {
            mTrackAnimatorSet.cancel();
        }
    }

    /**
     * The text size comes from onMeasure, so drawing relies on a measure pass having run. The
     * baseline centers the font's full height; for example, height 60, top -30 and bottom 8 give
     * (60 - 38) / 2 + 30 = 41.
     */
    private void drawNumberFormatIndicator(Canvas canvas) {
        if (!mDrawIndicatorWithNumberFormat) {
            return;
        }

        Paint.FontMetrics fontMetrics = mNumberTextPaint.getFontMetrics();

        String numberText = getFormatNumberText();
        mNumberTextPaint.getTextBounds(numberText, 0, numberText.length(), mTmpRect);

        float baseY = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2.0f - fontMetrics.top;
        // Centered using integer division on the text bounds width.
        float baseX = (getMeasuredWidth() - mTmpRect.width()) / 2;

        canvas.drawText(numberText, baseX, baseY, mNumberTextPaint);
        if (mAutoPlay) {
            autoPlayNumber();
        }
    }

    /**
     * With the assist slot, mActivePage is already one-based for workspace pages, and the assist
     * page itself shows 0. Without it, one is added. For example, assist on, 6 slots and index 3
     * give "3/5". The active number is capped at the total.
     */
    private String getFormatNumberText() {
        int activePage = mShowAssistScreenPoint ? mActivePage : mActivePage + 1;
        int totalPageNum = mShowAssistScreenPoint ? mNumPages - 1 : mNumPages;
        activePage = Math.min(activePage, totalPageNum);

        StringBuilder stringBuilder = new StringBuilder();

        // Uses the NumberFormat captured at construction, so digits follow the default locale at
        // that time.
        String activePageStr = mNumberFormat.format(activePage);
        stringBuilder.append(activePageStr);
        stringBuilder.append("/");

        String totalPageStr = mNumberFormat.format(totalPageNum);
        stringBuilder.append(totalPageStr);

        return stringBuilder.toString();
    }

    /**
     * With mInterpolation at 0 or above, the width inside the padding minus 40 is split into ten
     * sections. Each off-center slot targets one section per index, shifted by (11 - total) / 2
     * sections plus 20. For example, width 1040 gives 100 px sections, and 5 slots at index 1
     * target 100 + 320 = 420. A center slot, where delta is 0, keeps its x.
     */
    private int computeExpandedOffset(int currentx, int index, int total,
                                      int lengthWithoutPadding, int itemSpacing) {
        int expandedx = 0;
        int delta = (index * 2 + 1) - total;
        if (mInterpolation >= 0) {
            if (delta != 0) {
                final int section = (lengthWithoutPadding - 4 * 10) / 10;
                final int base = section * index;
                final int interval = section * (11 - total) / 2 + 4 * 5;
                expandedx = base + interval;
            } else {
                expandedx = currentx;
            }
        } else {
            // With negative interpolation, off-center slots target half the spacing toward the
            // center. Multiplying by the negative factor then pushes them outward.
            if (delta != 0) {
                expandedx = currentx - itemSpacing * Math.abs(delta) / delta / 2;
            } else {
                expandedx = currentx;
            }
        }
        return expandedx;
    }

    /**
     * The curve rises from 0 to 1 at x = 0.4, returns to 0 at 0.8, dips to -1 at 0.9 and ends near
     * 0. This drives dots out, back, slightly inward and back again. The first frame is triggered
     * here, and later frames come from onDraw.
     */
    public void startAnimation(int duration) {
        if (mInterpolator == null) {
            mInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float x) {
                    return (float) (x < 0.8f ? Math.sin(5.0f * x * Math.PI / 4.0f) : Math.sin(4.0f
                            * Math.PI - 5.0f * x * Math.PI));
                }
            };
        }
        mDuration = duration;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mAutoPlay = true;
        if (mDrawIndicatorWithNumberFormat) {
            autoPlayNumber();
        } else {
            autoPlay();
        }
    }

    /**
     * For example, with duration 500 and 250 ms passed, x is 0.5, alpha is 127 and the
     * interpolation is sin(0.625π) ≈ 0.92. Alpha rises linearly while positions follow the curve.
     */
    private void autoPlay() {
        int timePass = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
        if (timePass >= mDuration) {
            mAutoPlay = false;
            // When the time is up, the path track snaps to the active slot, because
            // drawSelectorIndicator stops overriding it once auto-play is off.
            if (mIsPathIndicator) {
                calculateFinalPostion(mActivePage);
                updateTrackRectF(mFinalLeft, mFinalRight);
            }
        }
        float x = Math.min(ALPHA_1, Math.max(ALPHA_0, (float) timePass / mDuration));
        mInterpolation = mInterpolator.getInterpolation(x);
        if (mIsPathIndicator) {
            if (mDotPaint != null) {
                mDotPaint.setAlpha((int) (x * ALPHA_MAX));
            }
            if (mAssistPaint != null) {
                mAssistPaint.setAlpha((int) (x * ALPHA_MAX));
            }
            if (mStrokePaint != null) {
                mStrokePaint.setAlpha((int) (x * ALPHA_MAX));
            }
        } else {
            if (mDrawablePaint != null) {
                mDrawablePaint.setAlpha((int) (x * ALPHA_MAX));
            }
        }

        // Invalidates even on the last frame, so the final alpha and positions are drawn once more
        // before the loop stops.
        invalidate();
    }

    /**
     * In text mode, only the text alpha is animated; there is no movement.
     */
    private void autoPlayNumber() {
        int timePass = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
        if (timePass >= mDuration) {
            mAutoPlay = false;
        }

        float x = Math.min(ALPHA_1, Math.max(ALPHA_0, (float) timePass / mDuration));
        mNumberTextPaint.setAlpha((int) (x * ALPHA_MAX));

        invalidate();
    }

    @Override
    public void setInsets(Rect insets) {
        // Do nothing
    }

    /**
     * Sets the bottom margin, height and top padding for the current layout: vertical bar,
     * children mode, page preview, or the standard portrait layout. It assumes the parent uses
     * FrameLayout params.
     */
    @Override
    public void setWindowInsets(Rect insets) {
        DeviceProfile grid = mLauncher.getDeviceProfile();
        int height = mLauncher.getResources().getDimensionPixelSize(
                com.oppo.launcher.R.dimen.workspace_page_indicator_height);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();

        boolean isVerticalBarLayout = grid.isVerticalBarLayout();
        LauncherState mLauncherState = mLauncher.getStateManager().getState();
        if (isVerticalBarLayout) {
            lp.bottomMargin = grid.workspacePadding.bottom;
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        } else {
            com.oppo.launcher.Launcher launcher =
                    (com.oppo.launcher.Launcher) com.oppo.launcher.Launcher.fromContext(mLauncher);
            // Children mode drops the top padding and sits above the hotseat offset plus the
            // workspace inset, and above the navigation bar when that bar is shown.
            if (ChildrenModeManager.getInstance(mContext).isInChildrenMode()) {
                lp.height = height;
                setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
                int bottomOffset = mLauncher.getResources().getDimensionPixelSize(
                        com.oppo.launcher.R.dimen.children_mode_hotseat_margin_bottom_offset);
                lp.bottomMargin = bottomOffset + grid.getWorkspaceInsets().bottom;
                if (!com.oppo.launcher.Utilities.isNavBarHidden(mContext)) {
                    lp.bottomMargin += com.oppo.launcher.Utilities.getNavigationBarHeight(mContext, true);
                }
            } else if (mLauncherState == ColorBaseLauncherState.PAGE_PREVIEW) {
                float pagePreviewPortraitHeight = launcher.getPagePreviewManager().getPagePreviewLpSize(
                        isVerticalBarLayout);
                // Page preview places the indicator just above the preview area, including the
                // current translationY and bottom inset.
                lp.bottomMargin = (int) (pagePreviewPortraitHeight + (getTranslationY() + insets.bottom));
            } else {
                lp.height = height;
                // The extra top padding applies only when the VersionInfo brand flag is set and
                // the hotseat shows a search box, not in multi-window, and in standard mode.
                boolean isShowSearchBox = VersionInfo.IS_REALME_BRAND && mLauncher.getHotseat().isShowSearchBox()
                        && !grid.isMultiWindowMode
                        && LauncherModeManager.getInstance().isStandardMode();
                int top = isShowSearchBox ? getResources().getDimensionPixelSize(
                        com.oppo.launcher.R.dimen.workspace_page_indicator_top_padding_offset) : 0;
                setPadding(getPaddingLeft(), top + getResources().getDimensionPixelSize(
                                com.oppo.launcher.R.dimen.workspace_page_indicator_top_padding), getPaddingRight(),
                        getPaddingBottom());
                // Starts from the bottom inset plus the hotseat bar height; the helper adds
                // navigation and search-box offsets.
                lp.bottomMargin = updatePortraitBottomMargin(insets.bottom + grid.hotseatBarSizePx, grid, insets, lp);
            }
        }
        DebugLog.d(TAG, "setWindowInsets isVerticalBarLayout = " + isVerticalBarLayout + " , state = "
                + TestProtocol.stateOrdinalToString(mLauncherState.ordinal) + " , bottomMargin = "
                + lp.bottomMargin + " , transY = " + getTranslationY());
        setLayoutParams(lp);
    }

    /**
     * In multi-window with button navigation and no bottom inset, the navigation bar height is
     * moved from the indicator's height into its margin. When the search box is shown, its offsets
     * are added, and gesture navigation adds one more. The result is cached for
     * getPageIndexLocation.
     */
    private int updatePortraitBottomMargin(int margin, DeviceProfile grid, Rect insets,
            FrameLayout.LayoutParams lp) {
        if (SysUINavigationMode.INSTANCE.get(getContext()).getMode() != SysUINavigationMode.Mode.NO_BUTTON
                && grid.isMultiWindowMode && insets.bottom == 0) {
            int navbarHeight = com.oppo.launcher.Utilities.getNavigationBarHeight(mLauncher, true);
            lp.height -= navbarHeight;
            margin += navbarHeight;
        }
        if (mLauncher.getHotseat().isShowSearchBox()) {
            if (grid.isMultiWindowMode) {
                margin += getResources().getDimensionPixelSize(
                        com.oppo.launcher.R.dimen.page_indicator_bottom_margin_with_search_box_multi);
                margin += SysUINavigationMode.INSTANCE.get(getContext()).getMode() == SysUINavigationMode.Mode.NO_BUTTON ? getResources().getDimensionPixelSize(
                        com.oppo.launcher.R.dimen.page_indicator_bottom_margin_no_nav)
                        : getResources().getDimensionPixelSize(com.oppo.launcher.R.dimen.page_indicator_bottom_margin_nav);
            } else {
                margin += getResources().getDimensionPixelSize(
                        com.oppo.launcher.R.dimen.page_indicator_bottom_margin_with_search_box);
                margin += SysUINavigationMode.INSTANCE.get(getContext()).getMode() == SysUINavigationMode.Mode.NO_BUTTON ? getResources().getDimensionPixelSize(
                        com.oppo.launcher.R.dimen.page_indicator_bottom_margin_no_nav) : 0;
            }
        }
        mPageIndexLocation = margin;
        return margin;
    }

    public int getPageIndexLocation() {
        return mPageIndexLocation;
    }

    /**
     * Refreshes the profile when the dynamic indicator feature is on, then reapplies the system
     * window insets. In drawer mode, the view is shown only in children mode.
     */
    public void updateInsetForChildrenMode() {
        if (FeatureOption.isSupportDynamicIndicator()) {
            mLauncher.updateDeviceProfile();
        }

        Rect rect = mLauncher.getDeviceProfile().getSystemWindowRect();
        if (rect != null) {
            setWindowInsets(rect);
        }

        if (FeatureOption.isSupportDynamicIndicator()) {
            if (LauncherModeManager.getInstance().isInDrawerMode()) {
                if (ChildrenModeManager.getInstance(mLauncher).isInChildrenMode()) {
                    setAlpha(1.0f);
                    setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Uses mCalculatePages, one more than the marker count, so text mode starts one page earlier
     * than the dots alone need. For example, width 20, spacing 30 and parent 300: 5 markers need
     * 270 and use dots, while 6 need 320 and switch to text.
     */
    private void calculateUseTextFormat(int parentWidth) {
        int spacing = mIndicatorItemSpacing;
        final int widthNeeded = mIndicatorItemWidth * mCalculatePages
                + spacing * (mCalculatePages - 1) + getPaddingLeft() + getPaddingRight();
        mDrawIndicatorWithNumberFormat = widthNeeded > parentWidth;
    }

    /**
     * Text mode sizes the view to the formatted text. Otherwise the width fits every slot
     * regardless of the width spec, and the height is the item height plus padding unless the spec
     * is EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        calculateUseTextFormat(parentWidth);

        int spacing = mIndicatorItemSpacing;
        final int widthNeeded = mIndicatorItemWidth * mNumPages
                + spacing * (mNumPages - 1) + getPaddingLeft() + getPaddingRight();
        if (mDrawIndicatorWithNumberFormat) {
            final DeviceProfile grid = mLauncher.getDeviceProfile();
            // The text size is set here, before measuring, so draw and measure use the same size.
            mNumberTextPaint.setTextSize(grid.inv.indicatorNumberTextSizePx);
            String text = getFormatNumberText();
            width = (int) (mNumberTextPaint.measureText(text) + getPaddingLeft() + getPaddingRight());
            mNumberTextPaint.getTextBounds(text, 0, text.length(), mTmpRect);
            height = mTmpRect.height() + getPaddingTop() + getPaddingBottom();
        } else {
            width = widthNeeded;

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            switch (heightMode) {
                case MeasureSpec.AT_MOST:
                    height = mIndicatorItemHeight + getPaddingBottom() + getPaddingTop();
                    break;
                case MeasureSpec.UNSPECIFIED:
                    height = mIndicatorItemHeight + getPaddingBottom() + getPaddingTop();
                    break;
                default:
                case MeasureSpec.EXACTLY:
                    height = MeasureSpec.getSize(heightMeasureSpec);
                    break;
            }
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Rebuilds the paints only when the brightness result differs from the one last applied.
     */
    public void onWallpaperBrightnessChanged() {
        boolean isBright = WallpaperBitmapManager.isWallpaperBright();
        if (mBright != isBright) {
            initIndicatorPaint(isBright);
            postInvalidate();
        }
    }

    /**
     * Makes the view visible and fades it in unless alpha is already 1. The animator's value is
     * applied directly, so the fade always starts from 0.
     */
    public void onPageBeginTransition() {
        setVisibility(View.VISIBLE);
        float fromValue = getAlpha();
        float targetValue = 1.0f;
        boolean need2AlphaTo = fromValue != targetValue;
        if (need2AlphaTo) {
            mShowExitAnimator.setDuration(SHOWEXITANIMATOR_DURATION);
            // Listeners are replaced because the same animator also runs the fade-out.
            mShowExitAnimator.removeAllUpdateListeners();
            mShowExitAnimator.addUpdateListener(animator -> {
                float alpha = (float) animator.getAnimatedValue();
                setAlpha(alpha);
            });
            mShowExitAnimator.start();
        }

    }

    /**
     * Only in the NORMAL state: a view already at alpha 0 is hidden at once, and otherwise it
     * fades out and becomes GONE on the final frame. A view that is already GONE is left
     * untouched.
     */
    public void onPageEndTransition() {
        if (mLauncher.isInState(ColorBaseLauncherState.NORMAL)) {
            if (getVisibility() == View.GONE) {
                return;
            }
            float fromValue = getAlpha();
            float targetValue = 0f;
            boolean need2AlphaTo = fromValue != targetValue;
            if (need2AlphaTo) {
                mShowExitAnimator.setDuration(SHOWEXITANIMATOR_DURATION);
                mShowExitAnimator.removeAllUpdateListeners();
                mShowExitAnimator.addUpdateListener(animator -> {
                    float alpha = (float) animator.getAnimatedValue();
                    setAlpha(1.0f - alpha);
                    // Hiding waits for the animator to reach 1, so a cancel partway through leaves
                    // the view visible at partial alpha.
                    if (alpha >= 1.0f) {
                        setVisibility(View.GONE);
                    }
                });
                mShowExitAnimator.start();
            } else {
                setVisibility(View.GONE);
            }

        }
    }

    public void skipAnimationsToEnd() {
    }

    public void pauseAnimations() {
    }

    public float getProgress() {
        // Reports 1 whenever mProgress is zero.
        return mProgress == 0f ? 1.0f : mProgress;
    }

    /**
     * Stops whichever fade, in or out, is running, leaving alpha where it is.
     */
    public void cancelShowExitAnimator() {
        if (mShowExitAnimator != null) {
            mShowExitAnimator.cancel();
        }
    }
}
