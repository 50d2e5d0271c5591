/*
 * Shows an app guide as a separate window above the launcher: a card with a picture and a summary,
 * plus a copy of an anchor workspace icon and a small arrow indicator that links them. Callers
 * call setLauncher and setAnchor, then show(); show builds the view, adds it through WindowManager
 * and, once a frame is posted, updateViewAttributes positions everything relative to the anchor
 * and rebuilds the open and close animators. The open animation runs either straight away or from
 * mDeferredShowRunnable, after the anchor is attached and the summary line count is stable. hide()
 * plays the close animation, whose end removes the window; hideGuideView() removes it at once.
 * While the guide is shown, the status bar shade is kept from expanding.
 */
package com.oppo.launcher.guide.appguide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.StatusBarManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import color.support.v7.widget.cardview.ColorCardView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.RoundedRectRevealOutlineProvider;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;

class AppGuidePage implements View.OnLayoutChangeListener {
    private static final String TAG = "AppGuidePage";
    /**
     * The 190 ms fade equals the indicator reveal (40 ms) plus the card reveal (150 ms), which run
     * one after the other, so the fade spans both reveals.
     */
    private static final int ANIMATION_TIME_ALPHA = 190;
    private static final int ANIMATION_TIME_CARD = 150;
    private static final int ANIMATION_TIME_INDICATOR = 40;

    // The card is drawn above the anchor icon when the icon's top is greater than the card height
    // times this factor in portrait screen.
    private static final float THRESHOLD_ADJUST_CARD_POSITION_IN_PORTRAIT_SCREEN  = 1.5f;
    // The same as above, for landscape screen.
    private static final float THRESHOLD_ADJUST_CARD_POSITION_IN_LANDSCAPE_SCREEN = 1.0f;

    /**
     * A summary with at most this many lines gets the one-line minimum height; any larger count
     * gets the multi-line minimum.
     */
    private static final int LINE_COUNT_ONE = 1;

    private Launcher mLauncher;
    private View mGuideView;
    private LinearLayout mLlIconContainer;
    private ColorBubbleTextView mSelfIcon;
    private ColorBubbleTextView mAnchorIcon;
    private ImageButton mBtnClose;
    private ColorCardView mCvCardView;
    private ImageView mIvPicture;
    private TextView mTvSummary;
    private ImageView mIvIndicatorBottom;
    private ImageView mIvIndicatorTop;
    private WindowManager.LayoutParams mLayoutParams;

    private String mSummaryText;
    private Bitmap mSampleImg;
    /**
     * True when updateViewAttributes deferred the first layout; mDeferredShowRunnable then starts
     * the open animation and clears this flag.
     */
    private boolean mIsVisibleDefer;
    /**
     * Set in performShow and cleared by hide or hideGuideView; it is cleared before the close
     * animation runs, so a second hide() call does nothing.
     */
    private boolean mIsShowing;
    /**
     * Set after the first inflation, so later show() calls reuse the same view and window
     * parameters.
     */
    private boolean mIsShowReady;
    private OnStateChangedListener mOnStateChangedListener;

    /**
     * These are read inside the wrappers installed by initViews at click time, so they can be set
     * before or after show().
     */
    private View.OnClickListener mOnClickAppIconListener;
    private View.OnClickListener mOnClickOutsideListener;
    private View.OnClickListener mOnClickCloseBtnListener;
    private View.OnClickListener mOnClickImageCardListener;
    private Animator mAnimOpen;
    private Animator mAnimClose;

    private StatusBarManager mStatusBarManager;
    private WindowManager mWindowManager;

    /**
     * Line count seen at the last layout pass; a change triggers another deferred pass.
     */
    private int mCurrentLineCount;
    private int mOneLineMinHeight;
    private int mMultiLineMinHeight;
    private int mCardRadius;

    void setOnClickAppIconListener(View.OnClickListener l) {
        mOnClickAppIconListener = l;
    }

    void setOnClickOutsideListener(View.OnClickListener l) {
        mOnClickOutsideListener = l;
    }

    void setOnClickCloseBtnListener(View.OnClickListener l) {
        mOnClickCloseBtnListener = l;
    }

    void setOnClickImageCardListener(View.OnClickListener l) {
        mOnClickImageCardListener = l;
    }

    void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    /**
     * Does nothing until the first show() has inflated the views, because the view fields are
     * still null.
     */
    void performAppIconClick() {
        if (mSelfIcon != null) {
            mSelfIcon.performClick();
        }
    }

    /**
     * The root view stands for the area outside the card and icon; those have their own click
     * listeners, so their clicks are not routed here.
     */
    void performOutsideClick() {
        if (mGuideView != null) {
            mGuideView.performClick();
        }
    }

    void performCloseBtnClick() {
        if (mBtnClose != null) {
            mBtnClose.performClick();
        }
    }

    void performImageCardClick() {
        if (mCvCardView != null) {
            mCvCardView.performClick();
        }
    }

    boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Must be called before show(), because performShow and hideGuideView use mWindowManager
     * without a null check.
     */
    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        mWindowManager = mLauncher.getSystemService(WindowManager.class);
        mStatusBarManager = mLauncher.getSystemService(StatusBarManager.class);
        mCardRadius = mLauncher.getResources().getDimensionPixelSize(R.dimen.app_guide_card_radius);
        mOneLineMinHeight = mLauncher.getResources().getDimensionPixelSize(R.dimen.app_guide_card_summary_min_height_one_line);
        mMultiLineMinHeight = mLauncher.getResources().getDimensionPixelSize(R.dimen.app_guide_card_summary_min_height_multi_line);
        // -1 marks the line count as not yet measured.
        mCurrentLineCount = -1;
    }

    /**
     * Must be set before show(), because updateViewAttributes dereferences the anchor without a
     * null check.
     */
    void setAnchor(ColorBubbleTextView anchor) {
        mAnchorIcon = anchor;
    }

    /**
     * The text is stored so that initViews can apply it after a later inflation; if the views
     * already exist, it is applied at once.
     */
    void setText(String summary) {
        mSummaryText = summary;
        if (mTvSummary != null) {
            mTvSummary.setText(summary);
        }
    }

    /**
     * Stored like the summary. A new bitmap also differs from the picture's tag, so the indicator
     * tint is sampled again on the next pass that places the card below the icon.
     */
    void setImageBitmap(Bitmap sample) {
        mSampleImg = sample;
        if (mIvPicture != null) {
            mIvPicture.setImageBitmap(sample);
        }
    }

    /**
     * There are three paths: already showing only refreshes the layout, a page that was prepared
     * earlier is added to the window again, and the first call inflates the views and builds the
     * window parameters before showing. The shade is disabled only on that first path.
     */
    void show() {
        if (mIsShowing) {
            notifyDataChanged();
            return;
        } else if (mIsShowReady) {
            performShow();
            return;
        }
        inflateViews();
        initViews();
        initWindowAttributes();
        performShow();
        mIsShowReady = true;
        setStatusBarExpandable(false);
    }

    /**
     * The close animator's end listener removes the window. If no animator has been built yet,
     * startAnim removes it at once.
     */
    void hide() {
        if (!mIsShowing) {
            return;
        }
        mIsShowing = false;
        startCloseAnim();
        setStatusBarExpandable(true);
    }

    /**
     * Removes the window without animation. The exception is caught so that a view that is not
     * attached does not stop the listener from being notified or the shade from being restored.
     */
    void hideGuideView() {
        if (!mIsShowing) {
            return;
        }
        mIsShowing = false;
        try {
            mWindowManager.removeView(mGuideView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onHided();
        }
        setStatusBarExpandable(true);
    }

    /**
     * The anchor's tag carries its item; any other tag type yields null, which makes
     * updateViewAttributes hide the guide.
     */
    WorkspaceItemInfo getWorkspaceItemInfo() {
        if (mAnchorIcon == null) {
            return null;
        }
        Object tag = mAnchorIcon.getTag();
        if (tag instanceof WorkspaceItemInfo) {
            return (WorkspaceItemInfo) tag;
        }
        return null;
    }

    Launcher getLauncher() {
        return mLauncher;
    }

    BubbleTextView getIconView() {
        return mAnchorIcon;
    }

    /**
     * A running close animation is ended first; its end listener removes the view, so the addView
     * below does not add a view that is still attached.
     */
    private void performShow() {
        if (mAnimClose != null && mAnimClose.isRunning()) {
            mAnimClose.end();
        }
        try {
            mWindowManager.addView(mGuideView, mLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Layout is computed after posting, so the freshly added window has been measured before
        // card and indicator sizes are read.
        mGuideView.post(() -> {
            boolean needDefer = updateViewAttributes();
            if (!needDefer) {
                startOpenAnim();
            }
            mIsVisibleDefer = needDefer;
        });
        mIsShowing = true;
    }

    private void notifyDataChanged() {
        if (mIsShowing) {
            // Runs on the next animation frame; the deferral result is ignored here because the
            // page is already visible.
            mGuideView.postOnAnimation(this::updateViewAttributes);
        }
    }

    private void inflateViews() {
        mGuideView = LayoutInflater.from(mLauncher).inflate(R.layout.navigation_app_guide_layout, null);
        // Force the guide page to always lay out LTR.
        mGuideView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        mGuideView.addOnLayoutChangeListener(this);
    }

    /**
     * Each click wrapper looks up its callback only when clicked and skips a null callback.
     */
    private void initViews() {
        mLlIconContainer = mGuideView.findViewById(R.id.ll_icon_host);
        mSelfIcon = mGuideView.findViewById(R.id.btv_guide_app);
        mBtnClose = mGuideView.findViewById(R.id.btn_guide_close);
        mCvCardView = mGuideView.findViewById(R.id.cv_guide_card);
        mIvPicture = mGuideView.findViewById(R.id.iv_guide_picture);
        mTvSummary = mGuideView.findViewById(R.id.tv_guide_summary);
        mIvIndicatorBottom = mGuideView.findViewById(R.id.iv_guide_indicator_bottom);
        mIvIndicatorTop = mGuideView.findViewById(R.id.iv_guide_indicator_top);
        mSelfIcon.setOnClickListener(v -> {
            if (null != mOnClickAppIconListener) {
                mOnClickAppIconListener.onClick(v);
            }
        });
        mGuideView.setOnClickListener(v -> {
            if (null != mOnClickOutsideListener) {
                mOnClickOutsideListener.onClick(v);
            }
        });
        mBtnClose.setOnClickListener(v -> {
            if (null != mOnClickCloseBtnListener) {
                mOnClickCloseBtnListener.onClick(v);
            }
        });
        mCvCardView.setOnClickListener(v -> {
            if (null != mOnClickImageCardListener) {
                mOnClickImageCardListener.onClick(v);
            }
        });
        // Values set before inflation are applied here, because setText and setImageBitmap skip
        // the views while they are null.
        if (!TextUtils.isEmpty(mSummaryText)) {
            mTvSummary.setText(mSummaryText);
        }
        if (null != mSampleImg) {
            mIvPicture.setImageBitmap(mSampleImg);
        }
    }

    private void initWindowAttributes() {
        mLayoutParams = AppGuideHelper.createWindowAttributes();
    }

    private void startOpenAnim() {
        startAnim(mAnimOpen, true);
    }

    private void startCloseAnim() {
        startAnim(mAnimClose, false);
    }

    /**
     * With no animator, the start and end callbacks run directly, so the visibility change, window
     * removal and listener calls still happen.
     */
    private void startAnim(Animator anim, boolean open) {
        if (null == anim) {
            onAnimationStart(open);
            onAnimationEnd(open);
        } else {
            anim.start();
        }
    }

    /**
     * Only opening does work at the start: the view becomes visible and listeners hear onShowed.
     */
    private void onAnimationStart(boolean open) {
        if (open) {
            mGuideView.setVisibility(View.VISIBLE);
            if (null != mOnStateChangedListener) {
                mOnStateChangedListener.onShowed();
            }
        }
    }

    /**
     * Only closing does work at the end: the view is hidden and removed from the window, then
     * onHided is sent.
     */
    private void onAnimationEnd(boolean open) {
        if (!open) {
            mGuideView.setVisibility(View.INVISIBLE);
            mWindowManager.removeView(mGuideView);
            if (null != mOnStateChangedListener) {
                mOnStateChangedListener.onHided();
            }
        }
    }

    /**
     * Despite the name, both the fade-in and the fade-out use it; it copies the animated alpha to
     * the root, the card and the active indicator.
     */
    private ValueAnimator.AnimatorUpdateListener createHideAnimatorUpdateListener(View indicator) {
        return valueAnimator -> {
            float alpha = (float) valueAnimator.getAnimatedValue();
            mGuideView.setAlpha(alpha);
            mCvCardView.setAlpha(alpha);
            indicator.setAlpha(alpha);
        };
    }


    /**
     * Returns true when layout was deferred, and false when it is done or the guide is being
     * hidden. A deferred pass runs again through mDeferredShowRunnable, either after the anchor's
     * next layout or after one posted frame.
     */
    private boolean updateViewAttributes() {
        // Wait for the anchor icon to be laid out.
        if (!mAnchorIcon.isAttachedToWindow()) {
            // The listener removes itself after one callback, so exactly one retry follows this
            // layout.
            mAnchorIcon.addOnLayoutChangeListener(mAnchorOnLayoutChangeListener);
            return true;
        }
        WorkspaceItemInfo info = getWorkspaceItemInfo();
        if (info == null) {
            mGuideView.post(this::hide);
            return false;
        }

        // Defer drawing until the summary line count is stable.
        int lineCount = mTvSummary.getLineCount();
        // For example, the first pass compares against -1, records a count of 2, applies the
        // multi-line minimum height and posts a retry. The next pass sees 2 again and goes on.
        if (lineCount != mCurrentLineCount) {
            mCurrentLineCount = lineCount;
            mTvSummary.setMinHeight(lineCount <= LINE_COUNT_ONE ? mOneLineMinHeight : mMultiLineMinHeight);
            mGuideView.post(mDeferredShowRunnable);
            return true;
        }
        // The copy shows the same item as the anchor, so it can sit exactly over it.
        mSelfIcon.applyFromWorkspaceItem(info, false);

        int[] anchorXY = new int[2];
        mAnchorIcon.getLocationInWindow(anchorXY);
        mAnchorIcon.getIconBounds(mAnchorIconRect);
        boolean isPortrait = mLauncher.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        int paddingTop = mAnchorIcon.getPaddingTop();
        // The top padding is always copied; the start padding only in landscape.
        int paddingStart = isPortrait ? 0 : mAnchorIcon.getPaddingStart();
        mSelfIcon.setPaddingRelative(paddingStart, paddingTop, 0, 0);
        int screenWidth = mLauncher.getResources().getDisplayMetrics().widthPixels;
        int cardMargin = mLauncher.getResources().getDimensionPixelOffset(R.dimen.app_guide_card_card_margin);
        int iconMargin = mLauncher.getResources().getDimensionPixelOffset(R.dimen.app_guide_card_icon_margin);
        int iconLeft = anchorXY[0];
        int iconTop = anchorXY[1];
        int iconWidth = mAnchorIcon.getWidth();
        int iconHeight = mAnchorIcon.getHeight();
        int cardWidth = mCvCardView.getWidth();
        int cardHeight = mCvCardView.getHeight();
        int indicatorWidth = mIvIndicatorTop.getWidth();
        int indicatorHeight = mIvIndicatorTop.getHeight();
        int indicatorHalfWidth = indicatorWidth / 2;
        int indicatorOffsetTop = mAnchorIconRect.top - iconMargin;
        int indicatorOffsetBottom = mAnchorIconRect.bottom - iconHeight + iconMargin;
        int iconCenterInScreenX = iconLeft + iconWidth / 2;
        int screenHalfWidth = screenWidth / 2;
        // For example, with a card 400 px tall, portrait puts the card above the icon only when
        // iconTop exceeds 600; landscape needs only 400.
        boolean needDrawInTop = iconTop > cardHeight * (isPortrait ? THRESHOLD_ADJUST_CARD_POSITION_IN_PORTRAIT_SCREEN : THRESHOLD_ADJUST_CARD_POSITION_IN_LANDSCAPE_SCREEN);
        // Integer division makes this true when the icon centre is within one pixel of the screen
        // middle. For example, with a half width of 540, a centre at 541 gives 1/2 = 0 and the
        // card is centred, while 542 gives 1.
        boolean needDrawInCenterHorizontally = (iconCenterInScreenX - screenHalfWidth) / 2 == 0;
        // True when the icon centre is left of the middle; the card then starts at the icon and
        // extends to the right.
        boolean isDrawOnScreenRight = iconCenterInScreenX < screenHalfWidth;
        int top;
        int iconContainerTop;
        if (needDrawInTop) {
            mIvIndicatorTop.setVisibility(View.VISIBLE);
            mIvIndicatorBottom.setVisibility(View.INVISIBLE);
            // The card sits above the anchor icon.
            iconContainerTop = iconTop - indicatorHeight;
            top = iconContainerTop - cardHeight + indicatorOffsetTop;
        } else {
            mIvIndicatorTop.setVisibility(View.INVISIBLE);
            mIvIndicatorBottom.setVisibility(View.VISIBLE);
            // The card sits below the anchor icon.
            top = iconTop + indicatorHeight + mAnchorIconRect.bottom + iconMargin;
            // Tinting happens only on this path, where the bottom indicator is the one shown.
            setupIndicatorTintByImage();
            iconContainerTop = iconTop - indicatorHeight;
        }
        // These shift each indicator from the anchor view's edge to the edge of its drawn icon,
        // offset by the icon margin.
        mIvIndicatorTop.setTranslationY(indicatorOffsetTop);
        mIvIndicatorBottom.setTranslationY(indicatorOffsetBottom);
        boolean isRtl = mAnchorIcon.isLayoutRtl();
        // Place the close button according to the anchor's layout direction.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBtnClose.getLayoutParams();
        layoutParams.gravity = isRtl ? Gravity.START : Gravity.END;
        mBtnClose.setLayoutParams(layoutParams);
        // The status bar height is read again on every layout.
        top = top - Utilities.getStatusBarHeight(mLauncher, false);
        mCvCardView.setY(top);
        mLlIconContainer.setX(iconLeft);
        iconContainerTop = iconContainerTop - Utilities.getStatusBarHeight(mLauncher, false);
        mLlIconContainer.setY(iconContainerTop);
        // The mirrored icon and its container take the anchor's size, so the copy overlays the
        // original.
        mSelfIcon.setWidth(iconWidth);
        mSelfIcon.setHeight(iconHeight);
        ViewGroup.LayoutParams viewGroupLayoutParams = mLlIconContainer.getLayoutParams();
        viewGroupLayoutParams.width = iconWidth;
        mLlIconContainer.setLayoutParams(viewGroupLayoutParams);
        View indicatorView = needDrawInTop ? mIvIndicatorTop : mIvIndicatorBottom;
        LinearLayout.LayoutParams indicatorLayoutParams = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
        // Portrait centres the indicator in the icon-wide container. Landscape aligns it under the
        // icon bitmap: with bounds left 30, width 140 and a 40 px indicator, the start margin is
        // 30 + 50 = 80.
        if (isPortrait) {
            indicatorLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            indicatorLayoutParams.setMarginStart(0);
        } else {
            indicatorLayoutParams.gravity = Gravity.START;
            indicatorLayoutParams.setMarginStart(mAnchorIconRect.left + (mAnchorIconRect.width() - indicatorWidth)/2);
        }
        indicatorView.setLayoutParams(indicatorLayoutParams);
        // Compute the horizontal position of the card.
        int iconLeftInScreen = iconLeft + mAnchorIconRect.left;
        int iconRightInScreen = iconLeft + mAnchorIconRect.right;
        if (!needDrawInCenterHorizontally) {
            if (isDrawOnScreenRight) {
                int cardRight = screenWidth - cardMargin;
                // The card steps left by one icon width until its right edge fits. For example,
                // with a width of 1080, a margin of 40, a card of 800 and an icon of 200, a start
                // at 300 gives 1100 > 1040, so it moves to 100, and 900 fits.
                while (iconLeftInScreen + cardWidth > cardRight) {
                    iconLeftInScreen -= iconWidth;
                }
                if (iconLeftInScreen < cardMargin) {
                    DebugLog.w(TAG, "Screen width can't contain a card view");
                    mGuideView.post(this::hide);
                    return false;
                }
            } else {
                // right to left
                iconLeftInScreen = iconRightInScreen - cardWidth;
                while (iconLeftInScreen < cardMargin) {
                    iconLeftInScreen += iconWidth;
                }
                // Even after stepping, the card overflows the right margin, so the screen cannot
                // hold it and the guide hides itself.
                if (iconLeftInScreen + cardWidth > screenWidth - cardMargin) {
                    DebugLog.w(TAG, "Screen width can't contain a card view");
                    mGuideView.post(this::hide);
                    return false;
                }
            }
        } else {
            iconLeftInScreen = screenHalfWidth - cardWidth/2;
        }
        mCvCardView.setX(iconLeftInScreen);
        // Anchor create animation
        int deltaLeft = iconLeft - iconLeftInScreen;
        int indicatorStart = (iconWidth - indicatorWidth)/2 + deltaLeft;
        // The start rectangle has zero height, on the card edge that faces the icon: the bottom
        // when the card is above it, the top when it is below.
        mAnimCardStartRect.set(indicatorStart, needDrawInTop ? cardHeight : 0,
                indicatorStart + indicatorWidth, needDrawInTop ? cardHeight : 0);
        mAnimCardEndRect.set(0, 0, cardWidth, cardHeight);
        // The indicator grows from a single point at its horizontal middle, on the edge that
        // touches the card.
        mAnimIndicatorStartRect.set(indicatorHalfWidth, needDrawInTop ? indicatorHeight : 0,
                indicatorHalfWidth, needDrawInTop ? indicatorHeight : 0);
        mAnimIndicatorEndRect.set(0, 0, indicatorWidth, indicatorHeight);

        // Define parts of the animation
        AnimatorListenerAdapter openListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                AppGuidePage.this.onAnimationStart(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AppGuidePage.this.onAnimationEnd(true);
            }
        };

        // The same alpha listener drives both sets, so fades always include the indicator that is
        // currently shown.
        ValueAnimator.AnimatorUpdateListener listener = createHideAnimatorUpdateListener(indicatorView);

        ValueAnimator openCard = new RoundedRectRevealOutlineProvider(0, mCardRadius,
                mAnimCardStartRect, mAnimCardEndRect).createRevealAnimator(mCvCardView, false)
                .setDuration(ANIMATION_TIME_CARD);
        openCard.setInterpolator(Interpolators.ACCEL_DEACCEL);
        ValueAnimator openIndicator = new RoundedRectRevealOutlineProvider(0, 0,
                mAnimIndicatorStartRect, mAnimIndicatorEndRect)
                .createRevealAnimator(indicatorView, false).setDuration(ANIMATION_TIME_INDICATOR);
        ValueAnimator openAlpha = ValueAnimator.ofFloat(0, 1).setDuration(ANIMATION_TIME_ALPHA);
        openAlpha.setInterpolator(Interpolators.ACCEL_DEACCEL);
        // Show and hide callbacks hang on the fade animator only, so they fire at its start and
        // end.
        openAlpha.addListener(openListener);
        openAlpha.addUpdateListener(listener);
        AnimatorSet setOpen = new AnimatorSet();
        // The fade runs alongside the sequence of indicator reveal followed by card reveal.
        setOpen.play(openAlpha);
        setOpen.playSequentially(openIndicator, openCard);
        mAnimOpen = setOpen;

        AnimatorListenerAdapter closeListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                AppGuidePage.this.onAnimationStart(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AppGuidePage.this.onAnimationEnd(false);
            }
        };

        ValueAnimator shutdownCard = new RoundedRectRevealOutlineProvider(0, mCardRadius,
                mAnimCardStartRect, mAnimCardEndRect).createRevealAnimator(mCvCardView, true)
                .setDuration(ANIMATION_TIME_CARD);
        shutdownCard.setInterpolator(Interpolators.ACCEL_DEACCEL);
        ValueAnimator shutdownIndicator = new RoundedRectRevealOutlineProvider(0, 0,
                mAnimIndicatorStartRect, mAnimIndicatorEndRect).createRevealAnimator(indicatorView, true)
                .setDuration(ANIMATION_TIME_INDICATOR);
        ValueAnimator shutdownAlpha = ValueAnimator.ofFloat(1, 0).setDuration(ANIMATION_TIME_ALPHA);
        shutdownAlpha.setInterpolator(Interpolators.ACCEL_DEACCEL);
        // Removal happens when the fade ends. It shares the 190 ms of the card-then-indicator
        // collapse below.
        shutdownAlpha.addListener(closeListener);
        shutdownAlpha.addUpdateListener(listener);
        AnimatorSet setClose = new AnimatorSet();
        setClose.play(shutdownAlpha);
        // Closing runs the reveals in reverse: first the card, then the indicator.
        setClose.playSequentially(shutdownCard, shutdownIndicator);
        mAnimClose = setClose;
        // The animators are rebuilt on every pass, so they always match the latest position and
        // size.
        return false;
    }

    /**
     * Samples the picture's mean colour onto the bottom indicator's drawable with SRC_ATOP, so the
     * arrow matches the image it points from.
     */
    private void setupIndicatorTintByImage() {
        // If the image has not been modified, the method does not perform color sampling.
        if (mSampleImg != null && mSampleImg == mIvPicture.getTag()) {
            return;
        }
        Bitmap bp = AppGuideHelper.getBitmapFromView(mIvPicture);
        int mean_color = AppGuideHelper.getImageSampleColor(bp);
        // The snapshot is only needed to read the colour, so its memory is freed right away.
        bp.recycle();
        Drawable drawable = mIvIndicatorBottom.getDrawable();
        drawable.setTint(mean_color);
        drawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
        // Remember the sampled image so it is not sampled again.
        mIvPicture.setTag(mSampleImg);

        DebugLog.e(TAG, "getAppGuideImageSampleColor: 0x" + Integer.toHexString(mean_color));
    }

    /**
     * DISABLE_EXPAND stops the notification shade from being pulled down while the guide is
     * visible; DISABLE_NONE lifts the restriction. Failures are logged and do not propagate.
     */
    private void setStatusBarExpandable(boolean expandable) {
        // Nothing to do without a launcher.
        if (mLauncher == null) {
            return;
        }
        if (mStatusBarManager == null) {
            mStatusBarManager = mLauncher.getSystemService(StatusBarManager.class);
        }
        if (mStatusBarManager != null) {
            int disable = expandable ? StatusBarManager.DISABLE_NONE : StatusBarManager.DISABLE_EXPAND;
            try {
                mStatusBarManager.disable(disable);
            } catch (Exception e) {
                DebugLog.w(TAG, "setStatusBarExpandable failed: " + e);
            }
        }
    }

    interface OnStateChangedListener {
        void onShowed();
        void onHided();
        void onSizeChanged();
    }

    /**
     * Fires once: it removes itself and then runs the deferred layout pass for an anchor that was
     * not yet attached.
     */
    private ColorBubbleTextView.OnLayoutChangeListener mAnchorOnLayoutChangeListener
            = new ColorBubbleTextView.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            view.removeOnLayoutChangeListener(this);
            mDeferredShowRunnable.run();
        }
    };

    /**
     * Runs the layout pass again, and starts the open animation only if the first pass was
     * deferred. The flag is set in performShow after that pass returns, and this runnable always
     * runs later, so the flag is already set.
     */
    private Runnable mDeferredShowRunnable = new Runnable() {
        @Override
        public void run() {
            updateViewAttributes();
            if (mIsVisibleDefer) {
                startOpenAnim();
                mIsVisibleDefer = false;
            }
        }
    };

    private Rect mAnimCardStartRect = new Rect();
    private Rect mAnimCardEndRect = new Rect();
    private Rect mAnimIndicatorStartRect = new Rect();
    private Rect mAnimIndicatorEndRect = new Rect();
    private Rect mAnchorIconRect = new Rect();
    /**
     * Only right and bottom are updated and left and top stay 0, so width() and height() give the
     * last recorded size of the guide view.
     */
    private Rect mLastWindowSizeRect = new Rect();

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = v.getWidth();
        int height = v.getHeight();
        int oldWidth = mLastWindowSizeRect.width();
        int oldHeight = mLastWindowSizeRect.height();
        // The first layout only records the size; listeners hear onSizeChanged only when a later
        // layout reports a different width or height.
        if (oldWidth != 0 && oldHeight != 0) {
            if (width != oldWidth || height != oldHeight) {
                mLastWindowSizeRect.right = width;
                mLastWindowSizeRect.bottom = height;
                if (mOnStateChangedListener != null) {
                    mOnStateChangedListener.onSizeChanged();
                }
            }
        } else {
            mLastWindowSizeRect.right = width;
            mLastWindowSizeRect.bottom = height;
        }
    }
}
