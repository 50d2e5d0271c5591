/*
 * Renders a launcher icon-and-label view on top of BubbleTextView. It adds a selection mark, dot
 * and number badges, download progress drawables, limited-app icons, a new-update label prefix and
 * a shimmer overlay. Binding enters through applyFromApplicationInfo or applyFromWorkspaceItem,
 * which set the tag first and then apply icon, label, progress and badge state, each step reading
 * the item back through getTag. Drawing runs the base onDraw, then the selection mark, then the
 * shimmer inside a saved layer. Selection, view fade and dot animations each keep their own
 * animator or params and snapshot or cancel a running one before starting another.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Property;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.ColorDotRenderer;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.PromiseAppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.util.ViewPool;
import com.color.support.util.ColorContextUtil;
import com.oplus.uxicon.helper.IconConfig;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.IColorFancyDrawable;
import com.oppo.launcher.IDarkEffectCtrl;
import com.oppo.launcher.NewUpdatedAppsManager;
import com.oppo.launcher.SwitchStateRenderer;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.batchdrag.ISelectableBubbleTextView;
import com.oppo.launcher.downloadApp.DownloadAppUtil;
import com.oppo.launcher.downloadApp.DownloadProgressDrawable;
import com.oppo.launcher.limitedApp.AppLimitedStartUpManager;
import com.oppo.launcher.mode.FontManager;
import com.oppo.launcher.shimmer.IShimmerView;
import com.oppo.launcher.shimmer.IconShimmerManager;
import com.oppo.launcher.shimmer.ShimmerDrawable;
import com.oppo.launcher.toggleBar.state.ToggleBarMainState;
import com.oppo.launcher.toggleBar.uiController.ToggleBarIconUIController;
import com.oppo.launcher.util.LauncherUtil;
import com.oppo.launcher.wallpaper.WallpaperUtil;

import java.text.NumberFormat;
import java.util.function.Function;

/**
 * Besides extending BubbleTextView, it serves as an IShimmerView that reports its icon bounds to
 * the shimmer manager, and as the install animation listener that receives the final drawable when
 * a DownloadProgressDrawable finishes.
 */
public class ColorBubbleTextView extends BubbleTextView implements IHorizontalIcon, ViewPool.Reusable,
        ISelectableBubbleTextView, DownloadProgressDrawable.IInstallAnimationListener, IShimmerView {
    private static final String TAG = "ColorBubbleTextView";
    private static final boolean DEBUG = false;

    private static final int MAX_ALPHA = 255;
    private static final int MIN_ALPHA = 0;
    private static final float QUIET_MODE_ALPHA = 0.1f;

    private static final int MIN_VIEW_ALPHA = 0;
    private static final int MAX_VIEW_ALPHA = 1;

    private static final int SELECT_MARK_SCALE_UP_DURATION = 33;
    private static final int SELECT_MARK_SCALE_DOWN_DURATION = 147;
    private static final float SELECT_ICON_MAX_SCALE = 1.2f;
    private static final float SELECT_ICON_NORMAL_SCALE = 1f;
    private static final int MAX_PROGRESS = 100;
    /**
     * Converts a 0..100 progress level to the fraction NumberFormat's percent instance expects, so
     * a level of 45 becomes 0.45 and is formatted as 45 percent.
     */
    private static final float ONE_HUNDREDTH = 0.01f;

    /**
     * Read once in the constructor and then used for gravity, the dot side, the select-mark
     * params, the compound drawable slot and the edge toward which the touch area is extended.
     */
    private boolean mIsRTL = false;
    /**
     * Non-null only while a fade started by applySelectedState is running; its end listener nulls
     * it, so a non-null value lets the next call snapshot its progress.
     */
    private ValueAnimator mSelectAnimator;

    /**
     * Kept so setTextVisibility can cancel a running label fade; the animator's end listener
     * clears it.
     */
    private ObjectAnimator mTextAlphaPropertyAnimator;
    /**
     * Created lazily by startShimmer and destroyed by clearShimmerData; while it is non-null,
     * onDraw draws into an extra layer for the shimmer.
     */
    private ShimmerDrawable mShimmerDrawable;

    /**
     * Fade animator started by applyViewFadeState; setVisibility cancels it so a running fade
     * cannot override a new visibility.
     */
    private ObjectAnimator mAlphaAnimator;
    /**
     * Copy of the last value passed to setAlpha, read by VIEW_ALPHA_PROPERTY and by
     * applyViewFadeState to decide whether a fade is needed.
     */
    private float mAlpha = 1f;

    /**
     * Drawing state of the selection mark (selected flag, alpha 0..255, scale, color, bounds,
     * stateSwitching), shared by the select animations, onDraw, the pressed style chosen in
     * setIcon and updateDotAlpha.
     */
    private SwitchStateRenderer.SelectIconDrawParams mSelectIconParams;
    /**
     * Non-null when the icon sits in a folder; it makes the toggle-bar state count as selected and
     * triggers a folder preview refresh after an install animation.
     */
    private Folder mFolder;
    private DragSource mDragSource;

    /**
     * Stays -1 until setIdentity assigns a value.
     */
    private int mIdentity = -1;

    /**
     * Prefix drawable shown before a newly updated app's title. It is loaded on first use in
     * applyLabel, and its intrinsic size is saved in the two fields below so updateGreenIconScale
     * scales from the original size instead of compounding.
     */
    private Drawable mNewInstallPrefix;
    private int mNewInstallPrefixHeigthDefault;
    private int mNewInstallPrefixWidthDefault;

    public ColorBubbleTextView(Context context) {
        this(context, null);
    }

    public ColorBubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * For horizontal layouts the content is pushed to the right edge in RTL and to the left
     * otherwise, centered vertically, and in RTL the dot moves to the left side. The boolean at
     * index 4 of the BubbleTextView styleable opts the label into wallpaper-based text color; the
     * TypedArray is recycled right after that single read. The shared click handler's touch
     * listener is installed last.
     */
    public ColorBubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIsRTL = Utilities.isRtl(getResources());
        DebugLog.d(TAG, "ColorBubbleTextView constuct method isRtl=" + mIsRTL
                + ", mLayoutHorizontal=" + mLayoutHorizontal);
        mSelectIconParams = new SwitchStateRenderer.SelectIconDrawParams(mIsRTL);
        if (mLayoutHorizontal) {
            if (mIsRTL) {
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }
        mDotParams.leftAlign = mIsRTL;
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BubbleTextView, defStyle, 0);
        boolean isTextColorReverseByWallpaper = a.getBoolean(4, false);
        if (isTextColorReverseByWallpaper){
            DebugLog.d(TAG, "ColorBubbleTextView init isTextColorReverseByWallpaper is true.");
            WallpaperUtil.updateTextColor(this);
        }
        a.recycle();
        setOnTouchListener(ItemClickHandler.TOUCH_LISTENER);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mSelectIconParams.selected = selected;
        invalidate();
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        mAlpha = alpha;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ColorBubbleTextView#onDraw");
        if (mShimmerDrawable != null) {
            canvas.saveLayer(null, null);
        }
        super.onDraw(canvas);
        drawSelectIconIfNecessary(canvas);
        if (mShimmerDrawable != null) {
            mShimmerDrawable.drawShimmer(canvas);
            canvas.restore();
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    private void drawSelectIconIfNecessary(Canvas canvas) {
        // Drawn only while the mark has some alpha and the view is VISIBLE; its bounds are
        // recomputed each frame from the visible icon area. If the device profile has no renderer,
        // drawing is skipped with a warning.
        if (mSelectIconParams.alpha > MIN_ALPHA && getVisibility() == View.VISIBLE) {
            getRealIconBounds(mSelectIconParams.iconBounds);
            SwitchStateRenderer render = mActivity.getDeviceProfile().mSwitchStateRenderer;
            if (render != null) {
                render.drawSelectIcon((Context) mActivity, canvas, mSelectIconParams);
            } else {
                DebugLog.w(TAG, "drawSelectIconIfNecessary render is null");
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateAlphaValue(visibility);
    }

    private void updateAlphaValue(int visibility) {
        if (mAlphaAnimator != null && mAlphaAnimator.isStarted()) {
            mAlphaAnimator.cancel();
        }
        DebugLog.d(TAG, "updateAlphaValue: " + visibility);
        if (visibility == VISIBLE) {
            setAlpha(MAX_VIEW_ALPHA);
        }
    }

    @Override
    public void applySelectedState(boolean isSelected, int delay, boolean animate) {
        if (mFolder != null) {
            isSelected = isSelected | mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR);
        }

        final boolean isFadeIn = isSelected;
        final int finalAlpha = isFadeIn ? MAX_ALPHA : MIN_ALPHA;
        if (mSelectAnimator != null) {
            // Snapshot example: cancelling at an animated value of 0.4 leaves alpha
            // (int)(255*0.4)=102 and scale 0.4.
            float curValue = (float)mSelectAnimator.getAnimatedValue();
            mSelectIconParams.alpha = (int) (MAX_ALPHA * curValue);
            mSelectIconParams.scale = curValue;
            mSelectAnimator.cancel();
        }

        if (mSelectIconParams.alpha == finalAlpha
                && mSelectIconParams.scale == (isFadeIn ? SELECT_ICON_NORMAL_SCALE : 0)) {
            forceHideDot(isFadeIn, false);
            updateIconPressedAnimStyle(isSelected);
            invalidate();
            return;
        }

        if (isFadeIn) {
            forceHideDot(true, false);
        }

        if (animate) {
            mSelectAnimator = ValueAnimator.ofFloat(0f, 1f);
            mSelectAnimator.setDuration(240);
            mSelectAnimator.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1);
            mSelectAnimator.addUpdateListener(animation -> {
                float value = (float)animation.getAnimatedValue();
                // A fade-out runs the same 0..1 value backwards: at value 0.25, alpha is
                // (int)(0.75*255)=191 and scale 0.75.
                mSelectIconParams.alpha = (int) ((isFadeIn ? value : 1 - value) * MAX_ALPHA);
                mSelectIconParams.scale = isFadeIn ? value : SELECT_ICON_NORMAL_SCALE - value;
                invalidate();
            });
            mSelectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // onAnimationEnd also fires after cancel, so a cancelled fade-out still
                    // re-enables the dot and clears the field before any new animator is assigned.
                    if (!isFadeIn) {
                        forceHideDot(false, false);
                    }
                    mSelectAnimator = null;
                }
            });
            mSelectAnimator.setStartDelay(delay);
            mSelectAnimator.start();
            updateIconPressedAnimStyle(isSelected);
        } else {
            mSelectAnimator = null;
            forceHideDot(isSelected, false);
            mSelectIconParams.alpha = finalAlpha;
            mSelectIconParams.scale = isSelected ? SELECT_ICON_NORMAL_SCALE : 0;
            updateIconPressedAnimStyle(isSelected);
            invalidate();
        }
    }

    /**
     * Toggles the selection mark in two phases. scaleUp grows the mark from its current scale to
     * 1.2 in 33 ms; its end listener then flips the selected state, sets stateSwitching and starts
     * scaleDown. scaleDown shrinks the mark from 1.2 to 1.0 in 147 ms while blending its color.
     * stateSwitching stays true until scaleDown ends, and isStateSwitching reports it.
     */
    public void setSelectedWithAnim(boolean selected) {
        //Not start animation when state not changed.
        if (selected == isSelected()) {
            return;
        }
        float scale = mSelectIconParams.scale;
        ValueAnimator scaleUp = ValueAnimator.ofFloat(0, 1);
        ValueAnimator scaleDown = ValueAnimator.ofFloat(0, 1);
        scaleUp.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_2);
        scaleUp.setDuration(SELECT_MARK_SCALE_UP_DURATION);
        scaleUp.addUpdateListener(animation -> {
            float value = (float)animation.getAnimatedValue();
            // Linear blend from the starting scale to the maximum: starting at 1.0, a value of 0.5
            // gives 1.1.
            mSelectIconParams.scale = (scale * (1 - value))
                    + (SELECT_ICON_MAX_SCALE * value);
            invalidate();
        });
        scaleUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSelectIconParams.selected = selected;
                mSelectIconParams.stateSwitching = true;
                setSelected(selected);
                scaleDown.start();
            }
        });
        int textColor = ColorContextUtil.getAttrColor(mLauncher,
                R.attr.colorTintControlNormal, 0);
        int selectIconColor = getContext().getColor(R.color_2.W90);
        // The color endpoints swap with direction: selecting blends from the W90 color to the
        // theme tint, and deselecting runs the reverse.
        int startColor = selected ? selectIconColor : textColor;
        int endColor = selected ? textColor : selectIconColor;
        ArgbEvaluator evaluator = new ArgbEvaluator();
        scaleDown.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_6);
        scaleDown.setDuration(SELECT_MARK_SCALE_DOWN_DURATION);
        scaleDown.addUpdateListener(animation -> {
            float value = (float)animation.getAnimatedValue();
            mSelectIconParams.color = (int) evaluator.evaluate(value, startColor, endColor);
            // At value 0.5 the scale is 1.2*0.5 + 1.0*0.5 = 1.1, and it ends exactly at the normal
            // scale.
            mSelectIconParams.scale = (SELECT_ICON_MAX_SCALE * (1 - value))
                    + (SELECT_ICON_NORMAL_SCALE * value);
            invalidate();
        });
        scaleDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSelectIconParams.stateSwitching = false;
            }
        });
        scaleUp.start();
    }

    private void updateIconPressedAnimStyle(boolean isSelected){
        // Style 2 is used while the mark is shown and style 1 otherwise; only FastBitmapDrawable
        // icons get a style, and other drawables are left alone.
        if (mIcon instanceof FastBitmapDrawable) {
            ((FastBitmapDrawable)mIcon).setPressedAnimStyle(isSelected ? 2 : 1);
        }
    }

    /**
     * Fades the whole view between alpha 0 and 1 and returns true only when an animation was
     * started. It returns false when mAlpha already equals the target or when the value is applied
     * directly. A running fade is cancelled after its value is copied into mAlpha. The new
     * animation always runs from the full source value (0 for in, 1 for out), so the snapshot only
     * feeds the equality check. callBacks is invoked only from the animated path, when it ends.
     */
    public boolean applyViewFadeState(boolean isFadeIn, int delay, boolean animate,
            final ViewAlphaAnimatorCallBacks callBacks) {
        final int finalAlpha = isFadeIn ? MAX_VIEW_ALPHA : MIN_VIEW_ALPHA;
        final int sourceAlpha = isFadeIn ? MIN_VIEW_ALPHA : MAX_VIEW_ALPHA;
        if (mAlphaAnimator != null) {
            mAlpha = (float) mAlphaAnimator.getAnimatedValue();
            mAlphaAnimator.cancel();
        }

        // For example, a fade-in requested on a view whose mAlpha is already 1 returns false
        // without animating.
        if (mAlpha == finalAlpha) {
            DebugLog.debugUnInstallApp(TAG, "applyViewFadeState -- mAlpha: " + mAlpha);
            invalidate();
            return false;
        }

        if (animate) {
            mAlphaAnimator = ObjectAnimator.ofFloat(this, VIEW_ALPHA_PROPERTY, sourceAlpha,
                    finalAlpha);
            mAlphaAnimator.setDuration(300);
            mAlphaAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
            mAlphaAnimator.setStartDelay(delay);
            mAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    DebugLog.debugUnInstallApp(TAG, "onAnimationEnd -- mAlpha: " + mAlpha);
                    if (callBacks != null) {
                        callBacks.onAnimationEnd();
                    }
                }
            });
            mAlphaAnimator.start();
            DebugLog.debugUnInstallApp(TAG, "animation -- start: ");
            return true;
        } else {
            setAlpha(finalAlpha);
            invalidate();
            return false;
        }
    }

    /**
     * Animator property over mAlpha. set ignores values while the view is not VISIBLE, so a hidden
     * view keeps its alpha until setVisibility(VISIBLE) resets it to 1.
     */
    private static final Property<ColorBubbleTextView, Float> VIEW_ALPHA_PROPERTY =
            new Property<ColorBubbleTextView, Float>(float.class, "viewAlpha") {
                @Override
                public Float get(ColorBubbleTextView textView) {
                    return textView.mAlpha;
                }

                @Override
                public void set(ColorBubbleTextView textView, Float alpha) {
                    if (alpha >= MIN_VIEW_ALPHA && textView.getVisibility() == VISIBLE) {
                        textView.setAlpha(alpha);
                    }
                }
            };

    /**
     * True from the end of scaleUp until the end of scaleDown in setSelectedWithAnim.
     */
    public boolean isStateSwitching() {
        return mSelectIconParams.stateSwitching;
    }

    @Override
    public void setFolder(Folder folder) {
        mFolder = folder;
    }

    @Override
    public Folder getFolder() {
        return mFolder;
    }

    @Override
    public void setDragSource(DragSource dragSource) {
        mDragSource = dragSource;
    }

    @Override
    public DragSource getDragSource() {
        return mDragSource;
    }

    @Override
    public void setTag(Object tag) {
        if (tag != null && tag instanceof ItemInfo) {
            LauncherModel.checkItemInfo((ItemInfo) tag);
        }
        super.setTag(tag);
    }

    @Override
    public void getIconBounds(Rect outRect) {
        getColorIconBounds(this, outRect, mIconSize);
    }

    /**
     * Shrinks the icon box on every side by half the gap between the layout size and the visible
     * size. With mIconSize 100 and a visible size of 80, bounds (0,0,100,100) become
     * (10,10,90,90). Dots and the select mark are placed against this rect.
     */
    public void getRealIconBounds(Rect outRect) {
        getIconBounds(outRect);
        int visibleSizeDiff = (mIconSize - mIconVisiableSizePx) / 2;
        outRect.set(outRect.left + visibleSizeDiff,
                outRect.top + visibleSizeDiff,
                outRect.right - visibleSizeDiff,
                outRect.bottom - visibleSizeDiff);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getTag() instanceof WorkspaceItemInfo
                && ((WorkspaceItemInfo) getTag()).isNewInstallingOrUpgradingApp()) {
            applyPromiseState(true, getVisibility() == View.VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getTag() instanceof WorkspaceItemInfo
                && ((WorkspaceItemInfo) getTag()).isNewInstallingOrUpgradingApp()
                && getIcon() instanceof DownloadProgressDrawable) {
            ((DownloadProgressDrawable) getIcon()).finishProgressAnimation(false, null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawDotIfNecessary(Canvas canvas) {
        boolean drawDot = !mForceHideDot && (hasDot() || mDotParams.scale > 0);
        if (!drawDot) {
            DebugLog.e(TAG, "mForceHideDot is " + mForceHideDot);
            return;
        }
        getRealIconBounds(mDotParams.iconBounds);
        int x = getScrollX();
        int y = getScrollY();
        canvas.translate(x, y);
        if (mDotInfo == null) {
            mDotRenderer.draw(canvas, mDotParams);
            canvas.translate(-x, -y);
            return;
        }
        int badgeType = mDotInfo.getBadgeType();
        // Badge type 1 shows a number instead of a dot.
        boolean needNoticeType = mDotInfo.canShowDot()
                || badgeType != 1
                && (mDotParams.scale > 0f);
        if (needNoticeType) {
            mDotRenderer.draw(canvas, mDotParams);
        } else if (badgeType == 1
                && mDotRenderer instanceof ColorDotRenderer) {
            ((ColorDotRenderer) mDotRenderer).drawNumber(canvas, mDotInfo.getNumberCount(),
                    mDotParams);
        }
        canvas.translate(-x, -y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Display mode 5 centers the icon in both directions
        int paddingVertical = (height - mIconSize) / 2;
        if (mIconDisplay == 5) {
            int paddingHor = (width - mIconSize) / 2;
            setPadding(paddingHor, paddingVertical, paddingHor, paddingVertical);
        } else if (mLayoutHorizontal){
            setPadding(getPaddingLeft(), paddingVertical, getPaddingRight(), paddingVertical);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setTextVisibility(boolean visible) {
        FontManager fontManager = FontManager.INSTANCE.get(getContext());
        if (fontManager.mTextSizeScale == 0) {
            visible = false;
        }
        // Cancel a running text alpha animation before applying the new visibility.
        if (mTextAlphaPropertyAnimator != null && mTextAlphaPropertyAnimator.isRunning()) {
            mTextAlphaPropertyAnimator.cancel();
            mTextAlphaPropertyAnimator = null;
        }
        super.setTextVisibility(visible);
        Object tag = getTag();
        if (tag instanceof ItemInfoWithIcon) {
            ItemInfoWithIcon info = (ItemInfoWithIcon) tag;
            if (visible) {
                applyLabel(info);
            } else {
                setText("");
            }
        }
    }

    @Override
    public ObjectAnimator createTextAlphaAnimator(boolean fadeIn) {
        // The target is 1 only when the label should be visible and fadeIn is set, otherwise 0.
        final float viewAlpha = shouldTextBeVisible() && fadeIn ? 1f : 0f;
        mTextAlphaPropertyAnimator = ObjectAnimator.ofFloat(this,
                TEXT_ALPHA_PROPERTY, viewAlpha);
        mTextAlphaPropertyAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTextAlphaPropertyAnimator = null;
            }
        });
        return mTextAlphaPropertyAnimator;
    }

    @Override
    public void setForceHideDot(boolean forceHideDot) {
        forceHideDot(forceHideDot, true);
    }

    /**
     * Returns early when the value is unchanged. It also refuses to un-hide while the icon is
     * invisible, so the dot stays hidden until the icon shows. Hiding only invalidates, because
     * drawDotIfNecessary checks mForceHideDot. Un-hiding grows the dot to scale 1 only if the dot
     * info can show a dot or a badge number. The first argument passed to animateDotScale is the
     * inverse of animate.
     */
    private void forceHideDot(boolean forceHideDot, boolean animate) {
        if (mForceHideDot == forceHideDot || (!mIsIconVisible && !forceHideDot)) {
            if (!mIsIconVisible) {
                DebugLog.d(TAG, "mForceHideDot = " + mForceHideDot + ", forceHideDot = "
                        + forceHideDot + ", mIsIconVisible = false, text = " + getText());
            }
            return;
        }
        mForceHideDot = forceHideDot;
        boolean noAnimate = !animate;

        if (mForceHideDot) {
            invalidate();
        } else if (hasDot() && mDotInfo.canShowDot()) {
            animateDotScale(noAnimate, 1);
        } else if (hasDot() && mDotInfo.canShowBadgeNumber()) {
            animateDotScale(noAnimate, 1);
        }
    }

    @Override
    public int getIconDisplay() {
        return mIconDisplay;
    }

    /**
     * In horizontal layouts the icon is pinned to the padding edge on the reading side: in RTL,
     * with width 300, right padding 10 and an 80 px icon, the box spans 210..290. Vertical layouts
     * center it, so width 200 and an 80 px icon give 60..140. The top edge is always the top
     * padding, and the box is always square.
     */
    private void getColorIconBounds(View v, Rect outRect, int iconSize) {
        int left = 0;
        int right = 0;
        if (mLayoutHorizontal) {
            boolean isRTL = Utilities.isRtl(v.getResources());
            if (isRTL) {
                right = v.getMeasuredWidth() - v.getPaddingRight();
                left = right - iconSize;
            } else {
                left = v.getPaddingLeft();
                right = left + iconSize;
            }
        } else {
            left = (v.getMeasuredWidth() - iconSize) / 2;
            right = left + iconSize;
        }
        int top = v.getPaddingTop();
        outRect.set(left,top,right,top+iconSize);
    }

    @Override
    protected void applyIconAndLabel(ItemInfoWithIcon info) {
        setForceDarkAllowed(false);

        ItemInfoWithIcon deviceInfo = null;
        if (isInPreviewIcons(this)) {
            deviceInfo = info.clone();
            ToggleBarIconUIController controller = ToggleBarIconUIController.getToggleBarIconUIController(getContext());
            IconConfig iconConfig = controller.getIconConfig();
            if (iconConfig != null) {
                deviceInfo.bitmap = BitmapInfo.of(com.oppo.launcher.Utilities.drawable2Bitmap(controller.getIconDrawableForItem(iconConfig, deviceInfo)), (deviceInfo.bitmap).color);
            }
        }
        if (deviceInfo != null) {
            info = deviceInfo;
        }
        boolean isFancyIcon = false;
        FastBitmapDrawable normalDrawable = FastBitmapDrawable.newIcon(getContext(), info);
        if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && !info.isNewInstallingOrUpgradingApp()) {
            ComponentName componentName = info.getTargetComponent();
            if (componentName != null) {
                IconCache cache = LauncherAppState.getInstance(mContext).getIconCache();
                Drawable fancyIcon = cache.getFancyIcon(info);
                // 1.fancy iconCache not exist，load it
                if (fancyIcon == null) {
                    fancyIcon = cache.loadFancyIconCache(componentName.getPackageName(), mIconSize, mIconSize);
                }
                // 2.if it is a fancy icon, use it
                if ((fancyIcon instanceof IColorFancyDrawable)) {
                    IColorFancyDrawable fancyDrawable = (IColorFancyDrawable) fancyIcon;
                    fancyDrawable.onResume();
                    fancyDrawable.onResumeThread();
                    if (normalDrawable != null) {
                        ((IDarkEffectCtrl)fancyIcon).setDarkEffect(255, normalDrawable.getColorFilter());
                    }
                    setIcon(fancyIcon);
                    if (getTag() instanceof WorkspaceItemInfo) {
                        ((WorkspaceItemInfo) getTag()).setFancyIcon(fancyIcon);
                    }
                    cache.putFancyIcon(info, fancyIcon);
                    isFancyIcon = true;
                }
            }
        }
        String packageName = null;
        if (info.getTargetComponent() != null) {
            packageName = info.getTargetComponent().getPackageName();
        }
        boolean isLimitedApp = packageName != null && AppLimitedStartUpManager.getInstance(mContext).isAppLimited(packageName);
        // Checked after the fancy branch, so in the display modes where limited icons are enabled,
        // a limited app shows the limited drawable even when a fancy icon was just set.
        if (isLimitedApp && isLimitedIconEnabled()) {
            setIcon(AppLimitedStartUpManager.getInstance(mContext).getLimitedDrawable(info, normalDrawable));
        } else if (!isFancyIcon) {
            setIcon(normalDrawable);
        }

        // Set on every bind so applyLabel can decide whether to show the new-update prefix.
        info.mIsNewUpdated = NewUpdatedAppsManager.getInstance().isNewUpdatedApp(packageName);
        applyLabel(info);
        // For disabled apps the description is wrapped in the disabled label string.
        if (info.contentDescription != null) {
            setContentDescription(info.isDisabled() ?
                    getContext().getString(R.string.disabled_app_label, info.contentDescription) : info.contentDescription);
        }
    }
    /**
     * True only when a controller exists and reports this view as one of its preview icons.
     */
    private boolean isInPreviewIcons(View v) {
        return !(ToggleBarIconUIController.getToggleBarIconUIController(v.getContext()) == null
                || !ToggleBarIconUIController.getToggleBarIconUIController(v.getContext()).isInPreviewIcons(v));
    }

    private void applyLabel(ItemInfoWithIcon info){
        applyLabel(info, true, false);
    }

    /**
     * Chooses the label text: installing or upgrading apps show a download-state title, newly
     * updated apps get the prefix drawable when the update dot is enabled, and everything else
     * shows its title. When applyAlpha is set and the workspace is not handling the icon-fallen
     * state, the text alpha becomes 0.1 for quiet-mode users and 1 otherwise. A null info does
     * nothing, and a hidden label clears the text.
     */
    private void applyLabel(ItemInfoWithIcon info, boolean applyAlpha, boolean isGreenIconFallenState) {
        if (info == null) {
            return;
        }
        if (shouldTextBeVisible()) {
            int itemType = info.itemType;
            if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                if (info.isNewInstallingOrUpgradingApp()) {
                    String title = DownloadAppUtil.getDownloadAppTitle(getContext(),
                            info.mInstallState.getInstallState());
                    setText(title);
                } else if (info.mIsNewUpdated &&
                        isNeedShowAppUpdateDot()) {
                    if (!isGreenIconFallenState) {
                        if (mNewInstallPrefix == null) {
                            mNewInstallPrefix = getContext().getDrawable(R.drawable.new_updated_app_prefix);
                            if (mNewInstallPrefix != null) {
                                mNewInstallPrefixHeigthDefault = mNewInstallPrefix.getIntrinsicHeight();
                                mNewInstallPrefixWidthDefault = mNewInstallPrefix.getIntrinsicWidth();
                                mNewInstallPrefix.setBounds(
                                        0,
                                        0,
                                        mNewInstallPrefix.getIntrinsicWidth(),
                                        mNewInstallPrefix.getIntrinsicHeight());
                            }
                        }

                        String title = info.title.toString();
                        String appTitle = LauncherUtil.dealTitleString(title);
                        SpannableString spannableString;
                        // The "@" is a placeholder character, and the ImageSpan over index 0..1
                        // draws the prefix drawable in its place; with a zero text size the plain
                        // title is used without it.
                        if (getTextSize() == 0){
                            spannableString = new SpannableString(appTitle);
                        } else {
                            spannableString = new SpannableString("@" + appTitle);
                            ImageSpan imageSpan = new ImageSpan(mNewInstallPrefix,ImageSpan.ALIGN_BASELINE);
                            spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        setText(spannableString);
                    } else {
                        // setTextVisibility(false) then runs its tag-based branch, which clears
                        // the text again when the tag is an ItemInfoWithIcon, so the title set
                        // here does not stay shown.
                        setText(info.title);
                        setTextVisibility(false);
                    }
                } else {
                    setText(info.title);
                }
            } else {
                setText(info.title);
            }

            if(applyAlpha){
                ColorWorkspace workspace = null;
                boolean isHandleIconFallenState = false;
                // The workspace is fetched once by the assignment inside the condition; if the
                // launcher or workspace is null, the alpha is still applied.
                if (mLauncher != null && (workspace = mLauncher.getWorkspace()) != null) {
                    isHandleIconFallenState = workspace.isHandingIconFallenState();
                }
                if (!isHandleIconFallenState) {
                    final boolean isQuietModeEnable = (info.runtimeStatusFlags & ItemInfoWithIcon.FLAG_DISABLED_QUIET_USER) != 0;
                    float alphaValue = isQuietModeEnable ? QUIET_MODE_ALPHA : 1.0f;
                    setTextAlpha(alphaValue);
                }
            }
        } else {
            setText("");
        }
    }

    @Override
    public void applyFromApplicationInfo(AppInfo info) {
        setTag(info);
        applyIconAndLabel(info);
        verifyHighRes();

        if (info instanceof PromiseAppInfo) {
            PromiseAppInfo promiseAppInfo = (PromiseAppInfo) info;
            if (promiseAppInfo.mInstallState.isFromColorAppStore()) {
                applyColorProgressLevel(promiseAppInfo.level, true);
            } else {
                applyProgressLevel(promiseAppInfo.level);
            }
        }
        applyColorDotState(info, false);
        if (FeatureOption.isSupportIconShimmer()) {
            onDrawerItemBindData();
        }
    }

    @Override
    public void applyFromWorkspaceItem(WorkspaceItemInfo info, boolean animate) {
        setTag(info);
        applyIconAndLabel(info);

        if (animate || info.hasPromiseIconUi()) {
            applyPromiseState(animate);
        }

        applyDotState(info, false);
        if (FeatureOption.isSupportIconShimmer()) {
            onWorkspaceItemBindData();
        }
    }

    @Override
    public void applyPromiseState(boolean animate) {
        applyPromiseState(animate, false);
    }

    @Override
    public void setIcon(Drawable icon) {
        boolean needAnimation = getTag() instanceof WorkspaceItemInfo
                && !((WorkspaceItemInfo) getTag()).isNewInstallingOrUpgradingApp()
                && mIcon instanceof DownloadProgressDrawable;
        if (needAnimation) {
            ((DownloadProgressDrawable) mIcon).finishProgressAnimation(true, icon);
        } else {
            if (icon instanceof FastBitmapDrawable) {
                ((FastBitmapDrawable) icon).setPressedAnimStyle(1);
            }
            super.setIcon(icon);
            updateIconPressedAnimStyle(mSelectIconParams.alpha > MIN_ALPHA);
        }
    }

    /**
     * The display modes listed here show the limited-app drawable; any other mode keeps the normal
     * or fancy icon.
     */
    private boolean isLimitedIconEnabled() {
        switch (mIconDisplay) {
            case 0: // fall-through
            case 1:
            case 2:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }

    /**
     * Updates the accessibility text from the level: 100 or more uses the plain description, 1..99
     * a downloading string with the percent (45 gives 45%), and 0 or less the waiting string. For
     * items still installing, the label is refreshed and an existing DownloadProgressDrawable is
     * reused. If there is none, a new one is created, registered for install-finish callbacks and
     * set as the icon. Nothing further happens while there is no icon yet.
     */
    public void applyColorProgressLevel(int progressLevel, boolean needAnimation){
        Object tag = getTag();
        if (tag instanceof ItemInfoWithIcon){
            ItemInfoWithIcon info = (ItemInfoWithIcon) tag;
            if (progressLevel >= MAX_PROGRESS) {
                setContentDescription(info.contentDescription != null ?
                        info.contentDescription : "");
            } else if (progressLevel > 0) {
                setContentDescription(getContext().getString(R.string.app_downloading_title,
                        info.title, NumberFormat.getPercentInstance().format(progressLevel * ONE_HUNDREDTH)));
            } else {
                setContentDescription(getContext().getString(R.string.app_waiting_download_title,
                        info.title));
            }
            if (info.isNewInstallingOrUpgradingApp()) {
                applyLabel(info);
                if (mIcon == null) {
                    return;
                }
                DownloadProgressDrawable progressDrawable;
                if (mIcon instanceof DownloadProgressDrawable) {
                    progressDrawable = (DownloadProgressDrawable) mIcon;
                    // A reused drawable takes the changed bitmap except in the toggle-bar preview,
                    // where the icon comes from the preview configuration.
                    if (info.bitmap.icon != null
                            && progressDrawable.mBitmap != info.bitmap.icon && !isInPreviewIcons(this)) {
                        progressDrawable.mBitmap = info.bitmap.icon;
                    }
                } else {
                    boolean isInAllApps = getParent() instanceof AllAppsRecyclerView;
                    progressDrawable = new DownloadProgressDrawable(getContext(), info,
                            progressLevel, isInAllApps, mIconSize);
                    progressDrawable.setInstallAnimationFinishCallback(this);
                    setIcon(progressDrawable);
                }
                DebugLog.d(TAG, "applyColorProgressLevel: mInstallState: "
                        + info.mInstallState.value() +
                        ", progressLevel: " + progressLevel + ", needAnimation: " + needAnimation);
                // Paused and downloading states set the pause icon on or off; any other state
                // leaves it as it was before the level is forwarded.
                if (info.mInstallState.isPausedState()) {
                    progressDrawable.setDrawPauseIcon(true);
                } else if (info.mInstallState.isDownloadingState()) {
                    progressDrawable.setDrawPauseIcon(false);
                }
                progressDrawable.onInstallStateOrProgressChange(progressLevel, needAnimation);
            }
        }
    }

    /**
     * Derives the level: items with promise UI use the install progress only while the install
     * session is active and 0 otherwise, other items use 100, and upgrades always use
     * getInstallProgress. Only WorkspaceItemInfo tags are handled.
     */
    public void applyPromiseState(boolean animate, boolean isPromiseAnimating) {
        Object tag = getTag();
        if (tag instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo info = (WorkspaceItemInfo) tag;
            int progressLevel = info.hasPromiseIconUi() ?
                    (info.hasStatusFlag(WorkspaceItemInfo.FLAG_INSTALL_SESSION_ACTIVE) ?
                            info.getInstallProgress() : 0) : 100;
            progressLevel = info.mInstallState.isUpgradingType() ? info.getInstallProgress() :
                    progressLevel;
            applyColorProgressLevel(progressLevel, isPromiseAnimating);
        }
    }

    @Override
    public void applyDotState(ItemInfo itemInfo, boolean animate) {
        applyColorDotState(itemInfo, animate);
    }

    /**
     * Items filtered by ColorAppFilter.isHideDot keep their current dot state untouched. The old
     * badge type is read before mDotInfo is replaced so the two can be compared, and the device
     * profile's workspace dot renderer is used for every view. Type 0 shrinks an existing or
     * animating dot to scale 0, type 2 goes to the dot path and type 1 to the number path; any
     * other value is only logged.
     */
    private void applyColorDotState(ItemInfo itemInfo, boolean animate) {
        if (ColorAppFilter.isHideDot(mContext, itemInfo.getTargetComponent())) {
            return;
        }
        final int oldBadgeType = mDotInfo == null
                ? 0 : mDotInfo.getBadgeType();
        mDotInfo = mActivity.getDotInfoForItem(itemInfo);
        mDotRenderer = mActivity.getDeviceProfile().mDotRendererWorkSpace;
        int newBadgeType = mDotInfo == null
                ? 0 : mDotInfo.getBadgeType();
        DebugLog.debugBadge(TAG, "applyColorDotState -- this: " + itemInfo.getTargetComponent()
                + "/user:" + itemInfo.user + ", oldBadgeType = " + oldBadgeType
                + ", mDotInfo = " + mDotInfo + ", current dot scale = " + mDotParams.scale);
        switch (newBadgeType) {
            case 0:
                final boolean hasDot = mDotScaleAnim != null || (mDotParams.scale > 0);
                if (hasDot) {
                    animateDotScale(0);
                } else {
                    invalidate();
                }
                break;
            case 2:
                applyColorDotBadgeState(itemInfo, oldBadgeType, newBadgeType, animate);
                break;
            case 1:
                applyBadgeNumberState(itemInfo, oldBadgeType, newBadgeType, animate);
                break;
            default:
                DebugLog.w(TAG, "applyColorDotStates -- illegal badge type: " + newBadgeType);
        }
    }

    /**
     * wasBadgeNumber needs both the old type and a visible scale, so a number that was already
     * shrunk counts as absent. The scale animates only when animate is set, the view is shown and
     * the state actually flips; otherwise any dot animation is cancelled and the scale set
     * directly. When neither the old nor the new state shows a number but the type changed, the
     * scale is reset to 0. While a number shows, the accessibility text uses the number count in
     * the plural string.
     */
    private void applyBadgeNumberState(ItemInfo itemInfo, int oldBadgeType, int newBadgeType,
            boolean animate) {
        final boolean wasBadgeNumber = (oldBadgeType == 1)
                && (mDotParams.scale > 0);
        final boolean isBadgeNumber = mDotInfo != null && mDotInfo.canShowBadgeNumber();
        DebugLog.d(TAG, "applyBadgeNumberState: oldBadgeType: " + oldBadgeType +
                ", newBadgeType: " + newBadgeType + ", wasBadgeNumber: " + wasBadgeNumber +
                ", isBadgeNumber: " + isBadgeNumber);
        float newScale = isBadgeNumber ? 1.0f : 0f;
        if (wasBadgeNumber || isBadgeNumber) {
            if (animate && (wasBadgeNumber == !isBadgeNumber) && isShown()) {
                animateDotScale(newScale);
            } else {
                cancelDotScaleAnim();
                mDotParams.scale = newScale;
                invalidate();
            }
        } else if (oldBadgeType != newBadgeType) {
            mDotParams.scale = 0;
            invalidate();
        }
        if (itemInfo.contentDescription != null) {
            if (hasDot() && mDotInfo.canShowBadgeNumber()) {
                int count = mDotInfo.getNumberCount();
                setContentDescription(getContext().getResources().getQuantityString(
                        R.plurals.dotted_app_label, count, itemInfo.contentDescription, count));
            } else {
                setContentDescription(itemInfo.contentDescription);
            }
        }
    }

    /**
     * Follows the same rules as applyBadgeNumberState, but for dots. For example, a shown dot (old
     * type 2, scale 1) whose info can no longer show one animates to scale 0 when animate is set
     * and the view is shown, and is set to 0 directly otherwise. The description uses the
     * notification count instead of the number count.
     */
    private void applyColorDotBadgeState(ItemInfo itemInfo, int oldBadgeType, int newBadgeType,
            boolean animate) {
        final boolean wasDotted = (oldBadgeType == 2)
                && (mDotParams.scale > 0);
        final boolean isDotted = mDotInfo != null && mDotInfo.canShowDot();
        DebugLog.d(TAG,"applyColorDotBadgeState: oldBadgeType: " + oldBadgeType +
                ", newBadgeType: " + newBadgeType + ", wasDotted: " + wasDotted +
                ", isDotted: " + isDotted + ", animate = " + animate +
                ", mForceHideDot = " + mForceHideDot);
        float newScale = isDotted ? 1.0f : 0f;
        if (wasDotted || isDotted) {
            if (animate && (wasDotted == !isDotted) && isShown()) {
                animateDotScale(newScale);
            } else {
                cancelDotScaleAnim();
                mDotParams.scale = newScale;
                invalidate();
            }
        } else if (oldBadgeType != newBadgeType) {
            mDotParams.scale = 0;
            invalidate();
        }

        if (itemInfo.contentDescription != null) {
            if (hasDot() && mDotInfo.canShowDot()) {
                int count = mDotInfo.getNotificationCount();
                setContentDescription(getContext().getResources().getQuantityString(
                        R.plurals.dotted_app_label, count, itemInfo.contentDescription, count));
            } else {
                setContentDescription(itemInfo.contentDescription);
            }
        }
    }

    /**
     * A limited start wraps the current icon in the limited drawable; otherwise icon and label are
     * rebuilt from the info, where the limited check runs again.
     */
    public void applyLimitedState(ItemInfoWithIcon info){
        DebugLog.d(TAG, "applyLimitedState: " + info + ", mLimitedStart: " + info.mLimitedStart);
        if(info.mLimitedStart) {
            setIcon(AppLimitedStartUpManager.getInstance(mContext).getLimitedDrawable(info, getIcon()));
        } else {
            applyIconAndLabel(info);
        }
    }

    @Override
    public void onInstallAnimationFinish(Drawable fastBirmapDrawable) {
        if (mIsIconVisible) {
            applyCompoundDrawables(fastBirmapDrawable);
        }
        mIcon = fastBirmapDrawable;
        if (mIcon != null) {
            mIcon.setVisible(getWindowVisibility() == View.VISIBLE && isShown(), false);
        }
        if (mFolder != null) {
            FolderIcon fi = mFolder.getFolderIcon();
            if (fi != null) {
                fi.onItemsChanged(false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean isEventInValid = isEventInValidTouchArea(event);
            if (!isEventInValid) {
                return false;
            }
        }
        // If now is in the bind toggle bar state, only can click the toggle icon of each app.
        if (mLauncher != null && mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR)
                && !(((com.oppo.launcher.Launcher) mLauncher).getToggleBarManager().getTopState() instanceof ToggleBarMainState)) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private boolean isEventInValidTouchArea(MotionEvent event) {
        // Starts from the icon bounds; Rect.scale multiplies every edge by 1.1, so (50,10,150,110)
        // becomes (55,11,165,121). Horizontal layouts then add three line heights plus the
        // drawable padding toward the label side (left in RTL, right otherwise), and vertical
        // layouts add two line heights plus the padding below. Event coordinates are truncated to
        // int before the test.
        Rect validTouchArea = new Rect();
        getIconBounds(validTouchArea);
        validTouchArea.scale(1.1f);
        // Extend the touch area over the label.
        if (mLayoutHorizontal) {
            int offset = (getLineHeight() * 3 + getCompoundDrawablePadding());
            if (mIsRTL) {
                validTouchArea.left -= offset;
            } else {
                validTouchArea.right += offset;
            }
        } else {
            int offset = (getLineHeight() * 2 + getCompoundDrawablePadding());
            validTouchArea.bottom += offset;
        }

        return validTouchArea.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public void getIconRect(Rect rect) {
        if (rect == null) {
            rect = new Rect();
        }
        // Fills the given rect with the same icon bounds used for touch and drawing.
        getIconBounds(rect);
    }

    @Override
    public boolean isLayoutHorizontal(){
        return super.isLayoutHorizontal();
    }

    @Override
    protected void applyCompoundDrawables(Drawable icon) {
        // mDisableRelayout is true only during the drawable swap, and only when an icon already
        // exists; it is reset afterwards. The icon goes into the right slot for horizontal RTL,
        // the left slot for horizontal LTR, and the top slot for vertical layouts.
        mDisableRelayout = mIcon != null;
        String text = TextUtils.isEmpty(getText()) ? "emnpt" : getText().toString();
        DebugLog.d(TAG, "applyCompoundDrawables() mLayoutHorizontal:" + mLayoutHorizontal + ",text:" + text);
        adjustCompoundDrawable(icon);
        if (mLayoutHorizontal) {
            if (mIsRTL) {
                setCompoundDrawables(null, null, icon, null);
            } else {
                setCompoundDrawables(icon, null, null, null);
            }
        } else {
            setCompoundDrawables(null, icon, null, null);
        }
        mDisableRelayout = false;
    }

    @Override
    public void setIconVisibleForFIView(boolean visible){
        // Hiding swaps in a transparent ColorDrawable that adjustCompoundDrawable sizes like the
        // icon, so the label keeps its position. mIcon is kept, so showing restores it.
        // mIsIconVisible also gates forceHideDot and onInstallAnimationFinish.
        this.mIsIconVisible = visible;
        Drawable icon;
        if (visible) {
            icon = mIcon;
        } else {
            icon = new ColorDrawable(0x00000000);
        }
        mDisableRelayout = mIcon != null;
        adjustCompoundDrawable(icon);
        if (mLayoutHorizontal) {
            if (mIsRTL) {
                setCompoundDrawables(null, null, icon, null);
            } else {
                setCompoundDrawables(icon, null, null, null);
            }
        } else {
            setCompoundDrawables(null, icon, null, null);
        }
        mDisableRelayout = false;
    }

    private boolean isNeedShowAppUpdateDot(){
        // With no update-dot switch on the device the dot is always shown; otherwise the switch's
        // state decides.
        if (!FeatureOption.isSupportAppUpdateDotSwitch()) {
            return true;
        }
        return AppUpdateDotManager.getInstance(getContext()).isAppUpdateDotSwitchOpen();
    }

    public void onAppUpdateDotSwitchChange() {
        // The tag is cast to ItemInfoWithIcon and the label reapplied with alpha; a null tag
        // returns early inside applyLabel.
        applyLabel((ItemInfoWithIcon) getTag());
    }

    public void onAppUpdateDotSwitchChangeWhenIconFallen(boolean isGreenIconFallenState) {
        // Skips the text alpha change and, in the fallen state, takes the branch that hides the
        // label instead of adding the prefix.
        applyLabel((ItemInfoWithIcon) getTag(), false, isGreenIconFallenState);
    }

    public Rect getNewInstallPrefixBounds() {
        // Returns an empty rect until the prefix drawable has been loaded by applyLabel.
        Rect bounds = new Rect();
        if (mNewInstallPrefix != null && mNewInstallPrefix.getBounds() != null) {
            bounds = mNewInstallPrefix.getBounds();
        }
        return bounds;
    }

    public void updateGreenIconScale(float scale) {
        // Scales from the saved intrinsic size, so repeated calls do not compound: a 30x20 prefix
        // at scale 0.5 gets bounds 15x10. Before the prefix is loaded, this does nothing.
        if (mNewInstallPrefix == null) {
            return;
        }
        DebugLog.d(TAG, "updateGreenIconScale, mNewInstallPrefixHeigthDefault = " + mNewInstallPrefixHeigthDefault + ", mNewInstallPrefixWidthDefault = " + mNewInstallPrefixWidthDefault + ", scale = " + scale);
        mNewInstallPrefix.setBounds(0, 0, (int)(mNewInstallPrefixWidthDefault * scale),
                (int)(mNewInstallPrefixHeigthDefault * scale));
    }

    private void adjustCompoundDrawable(Drawable icon) {
        // Every compound drawable is set to an mIconSize square, and the gap between icon and
        // label depends on the display mode.
        int iconSize = mIconSize;
        int padding = getRegularCompoundDrawablePadding();

        if (icon != null) {
            icon.setBounds(0, 0, iconSize, iconSize);
        }
        setCompoundDrawablePadding(padding);
    }

    private int getRegularCompoundDrawablePadding() {
        // Mode 1 uses the all-apps padding, mode 2 the folder child padding, and any other mode
        // the default icon padding.
        DeviceProfile profile = mActivity.getDeviceProfile();
        if (mIconDisplay == 1) {
            return profile.allAppsIconDrawablePaddingPx;
        } else if (mIconDisplay == 2) {
            return profile.folderChildDrawablePaddingPx;
        } else {
            return profile.iconDrawablePaddingPx;
        }
    }

    private void onWorkspaceItemBindData() {
        // Workspace and drawer binds send different message codes to the shimmer manager, each
        // with this view as the payload.
        IconShimmerManager.getInstance().sendMessage(4,
                this);
    }

    private void onDrawerItemBindData () {
        IconShimmerManager.getInstance().sendMessage(5,
                this);
    }

    @Override
    public Rect getShimmerRect() {
        // A fresh rect is returned on each call, so callers may keep it.
        Rect iconBounds = new Rect();
        getIconBounds(iconBounds);
        return iconBounds;
    }

    @Override
    public void startShimmer(Function<IShimmerView, ShimmerDrawable> createShimmerByView) {
        // Posted to the view's message queue. The drawable is created on the first call and reused
        // afterwards, and every call starts it.
        post(() -> {
            if (null == mShimmerDrawable) {
                mShimmerDrawable = createShimmerByView.apply(this);
            }
            mShimmerDrawable.startShimmer();
        });
    }

    @Override
    public void clearShimmerData() {
        // Also posted, so it runs after any earlier startShimmer post; once the field is null,
        // onDraw stops adding the layer.
        post(() -> {
            if (mShimmerDrawable != null) {
                mShimmerDrawable.destroy();
                mShimmerDrawable = null;
            }
        });
    }

    @Override
    public boolean isShimmerViewShowingNow() {
        // True only when the view is shown and more than half of its measured area is on screen:
        // 100x100 measured with 100x60 visible gives 6000 > 5000.
        boolean isViewShowingNow = false;
        if (isShown()) {
            Rect rect = new Rect();
            if (getGlobalVisibleRect(rect)) {
                isViewShowingNow = (rect.width() * rect.height()) >
                        (getMeasuredWidth() * getMeasuredHeight())/2;
            }
        }
        return isViewShowingNow;
    }

    @Override
    public int getIdentity() {
        return mIdentity;
    }

    @Override
    public void setIdentity(int identity) {
        mIdentity = identity;
    }
    @Override
    public void onRecycle() {
    }
    public void updateDotAlpha(float notifyAlpha) {
        // Despite the name, this sets the select mark's alpha: 0.5 gives (int)(0.5*255)=127. A
        // fully hidden mark (alpha and scale both 0) is left alone so it does not reappear. There
        // is no invalidate here, so the change shows on the next draw.
        if (mSelectIconParams.alpha == 0 && mSelectIconParams.scale == 0) {
            return;
        }
        int drawAlpha = (int) (notifyAlpha * MAX_ALPHA);
        mSelectIconParams.alpha = drawAlpha;
    }
    /**
     * Notified when an animated fade from applyViewFadeState ends, including after the fade is
     * cancelled.
     */
    public interface ViewAlphaAnimatorCallBacks{
        void onAnimationEnd();
    }
}
