/*
 * Shows an item's icon as a compound drawable above its label, or beside it when laid out
 * horizontally, and draws a notification dot over the icon. The constructor takes text size,
 * padding and icon size from the device profile, according to the display mode. The apply* methods
 * then take an item info and set the icon, label and tag, then update the promise and dot state.
 * The label colour is stored apart from an alpha factor, and the two are recombined on every
 * change, which fading and hiding the text rely on. An animatable property drives the dot's scale,
 * and onDraw draws the dot after the text.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.icons.DotRenderer;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.PackageItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.views.ActivityContext;

/**
 * The icon of an app or shortcut with its label under it, on the workspace, in the dock, in a
 * folder or in all apps. It may show a notification dot and the download progress of an app that
 * is being installed.
 */
public class BubbleTextView extends TextView {

    /**
     * Values of the iconDisplay attribute. Each one selects which device-profile sizes the
     * constructor uses and which dot renderer applyDotState picks.
     */
    public static final int DISPLAY_WORKSPACE = 0;
    public static final int DISPLAY_ALL_APPS = 1;
    public static final int DISPLAY_FOLDER = 2;

    private static final float DOT_SCALE_FULL = 1f;

    /**
     * Lets an ObjectAnimator drive the dot's scale; each set invalidates, so the next draw shows
     * the new size.
     */
    public static final Property<BubbleTextView, Float> DOT_SCALE_PROPERTY =
            new Property<BubbleTextView, Float>(Float.TYPE, "dotScale") {
                @Override
                public Float get(BubbleTextView bubbleTextView) {
                    return bubbleTextView.mDotParams.scale;
                }

                @Override
                public void set(BubbleTextView bubbleTextView, Float value) {
                    bubbleTextView.mDotParams.scale = value;
                    bubbleTextView.invalidate();
                }
            };

    /**
     * Animates the text alpha through setTextAlpha, so each step recombines the alpha with the
     * stored colour.
     */
    public static final Property<BubbleTextView, Float> TEXT_ALPHA_PROPERTY =
            new Property<BubbleTextView, Float>(Float.class, "textAlpha") {
                @Override
                public Float get(BubbleTextView bubbleTextView) {
                    return bubbleTextView.mTextAlpha;
                }

                @Override
                public void set(BubbleTextView bubbleTextView, Float alpha) {
                    bubbleTextView.setTextAlpha(alpha);
                }
            };

    protected final ActivityContext mActivity;
    protected final Launcher mLauncher;
    protected Drawable mIcon;
    /**
     * Side of the square icon bounds in pixels, used for the drawable bounds, the dot position and
     * vertical centring.
     */
    protected int mIconSize;
    protected int mIconVisiableSizePx;
    protected final int mIconDisplay;
    protected boolean mLayoutHorizontal;
    protected boolean mIsIconVisible = true;
    /**
     * True only inside applyCompoundDrawables when an icon was already present; it stops
     * requestLayout from going through.
     */
    protected boolean mDisableRelayout = false;
    private final boolean mCenterVertically;

    /**
     * The colour as callers last set it, alpha included. The colour actually applied is this one
     * with its alpha scaled by mTextAlpha.
     */
    private int mTextColor;
    private float mTextAlpha = 1;

    protected DotInfo mDotInfo;
    protected DotRenderer mDotRenderer;
    protected final DotRenderer.DrawParams mDotParams = new DotRenderer.DrawParams();
    protected Animator mDotScaleAnim;
    protected boolean mForceHideDot;

    /**
     * While true, setPressed keeps the pressed look whatever value it is passed.
     */
    private boolean mStayPressed;
    private final Rect mTempIconBounds = new Rect();

    /**
     * The theme shadow that clearShadowLayer saves so resetShadowLayer can restore it;
     * mShadowCleared tells whether a saved copy is waiting to be restored.
     */
    private float mShadowRadius;
    private float mShadowDx;
    private float mShadowDy;
    private int mShadowColor;
    private boolean mShadowCleared;

    public BubbleTextView(Context context) {
        this(context, null, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mActivity = ActivityContext.lookupContext(context);
        // Null when the context is not a Launcher; applyDotState then does nothing, so such icons
        // never get a dot.
        mLauncher = mActivity instanceof Launcher ? (Launcher) mActivity : null;

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BubbleTextView, defStyle, 0);
        mLayoutHorizontal = a.getBoolean(R.styleable.BubbleTextView_layoutHorizontal, false);
        mIconDisplay = a.getInteger(R.styleable.BubbleTextView_iconDisplay, DISPLAY_WORKSPACE);
        mCenterVertically = a.getBoolean(R.styleable.BubbleTextView_centerVertically, false);

        // Without a device profile, text size and padding keep their XML values, and the icon size
        // falls to 0 unless the iconSizeOverride attribute gives one. The workspace branch keeps
        // iconSizePx as the default.
        DeviceProfile grid = mActivity.getDeviceProfile();
        int defaultIconSize = grid == null ? 0 : grid.iconSizePx;
        if (grid != null) {
            if (mIconDisplay == DISPLAY_ALL_APPS) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.allAppsIconTextSizePx);
                setCompoundDrawablePadding(grid.allAppsIconDrawablePaddingPx);
                defaultIconSize = grid.allAppsIconSizePx;
            } else if (mIconDisplay == DISPLAY_FOLDER) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.folderChildTextSizePx);
                setCompoundDrawablePadding(grid.folderChildDrawablePaddingPx);
                defaultIconSize = grid.folderChildIconSizePx;
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
                setCompoundDrawablePadding(grid.iconDrawablePaddingPx);
            }
        }
        // An explicit override attribute wins over the display mode's size, and the visible size
        // starts equal to the result.
        mIconSize = a.getDimensionPixelSize(R.styleable.BubbleTextView_iconSizeOverride,
                defaultIconSize);
        mIconVisiableSizePx = mIconSize;
        a.recycle();

        mDotParams.color = Color.RED;
        setEllipsize(android.text.TextUtils.TruncateAt.END);
        setSingleLine(true);
        if (!mLayoutHorizontal) {
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        }
        // The text view's constructor set the colour while mTextAlpha was not yet 1, so it drew
        // none: the colour is set again now.
        setTextColor(mTextColor);
    }

    public void applyFromWorkspaceItem(WorkspaceItemInfo info) {
        applyFromWorkspaceItem(info, false);
    }

    public void applyFromWorkspaceItem(WorkspaceItemInfo info, boolean animate) {
        // The tag is set before applyPromiseState because that method reads the info back from
        // getTag.
        applyIconAndLabel(info);
        setTag(info);
        applyPromiseState(animate);
        applyDotState(info, false);
    }

    public void applyFromApplicationInfo(AppInfo info) {
        applyIconAndLabel(info);
        // We don't need to check the info since it's not a WorkspaceItemInfo
        super.setTag(info);
        applyDotState(info, false);
    }

    public void applyFromPackageItemInfo(PackageItemInfo info) {
        applyIconAndLabel(info);
        super.setTag(info);
    }

    protected void applyIconAndLabel(ItemInfoWithIcon info) {
        // The icon is set before the label; setIcon applies the drawable only while the icon is
        // visible.
        FastBitmapDrawable iconDrawable = FastBitmapDrawable.newIcon(getContext(), info);
        setIcon(iconDrawable);
        applyLabel(info);
    }

    private void applyLabel(ItemInfoWithIcon info) {
        setText(info.title);
        // When the info has no content description, the current one is left as it is. A disabled
        // item's description is wrapped in the disabled_app_label string.
        if (info.contentDescription != null) {
            setContentDescription(info.isDisabled()
                    ? getContext().getString(R.string.disabled_app_label, info.contentDescription)
                    : info.contentDescription);
        }
    }

    /**
     * Shows the progress of an app that is being installed on its icon.
     */
    public void applyPromiseState(boolean promiseStateChanged) {
        // Only a WorkspaceItemInfo tag is checked. A promise icon that is a FastBitmapDrawable is
        // drawn disabled.
        if (getTag() instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo info = (WorkspaceItemInfo) getTag();
            boolean isPromise = info.hasPromiseIconUi();
            if (isPromise && mIcon instanceof FastBitmapDrawable) {
                ((FastBitmapDrawable) mIcon).setIsDisabled(true);
            }
        }
    }

    /** Sets the progress level of a promise icon, 0 to 100. */
    public void applyProgressLevel(int progressLevel) {
        if (mIcon != null) {
            // The level goes straight to the drawable, which decides how to show it.
            mIcon.setLevel(progressLevel);
        }
    }

    public void applyDotState(ItemInfo itemInfo, boolean animate) {
        if (mLauncher != null) {
            // Dot presence before and after the lookup decides whether the scale animates or
            // jumps.
            boolean wasDotted = mDotInfo != null;
            mDotInfo = mLauncher.getDotInfoForItem(itemInfo);
            boolean isDotted = mDotInfo != null;
            float newDotScale = isDotted ? DOT_SCALE_FULL : 0;
            // The renderer is chosen once, on the first call that has a device profile: the
            // all-apps one for DISPLAY_ALL_APPS, the workspace one otherwise.
            if (mDotRenderer == null && mActivity.getDeviceProfile() != null) {
                mDotRenderer = mIconDisplay == DISPLAY_ALL_APPS
                        ? mActivity.getDeviceProfile().mDotRendererAllApps
                        : mActivity.getDeviceProfile().mDotRendererWorkSpace;
            }
            // With no dot before or after, the scale is left alone. A dot that stays (true, true)
            // jumps to scale 1 even with animate set, since the XOR is false. A dot removed from a
            // shown view with animate set shrinks to 0.
            if (wasDotted || isDotted) {
                // Animate when a dot is first added or when it is removed.
                if (animate && (wasDotted ^ isDotted) && isShown()) {
                    animateDotScale(newDotScale);
                } else {
                    cancelDotScaleAnim();
                    mDotParams.scale = newDotScale;
                    invalidate();
                }
            }
        }
    }

    protected void cancelDotScaleAnim() {
        if (mDotScaleAnim != null) {
            mDotScaleAnim.cancel();
        }
    }

    protected void animateDotScale(float... dotScales) {
        cancelDotScaleAnim();
        // Any running scale animation is cancelled first, so two animators never change
        // mDotParams.scale at once.
        mDotScaleAnim = ObjectAnimator.ofFloat(this, DOT_SCALE_PROPERTY, dotScales);
        mDotScaleAnim.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling also ends an animator, so the field is cleared both when the
                // animation finishes and when it is cancelled.
                mDotScaleAnim = null;
            }
        });
        mDotScaleAnim.start();
    }

    /** Sets the dot's scale at once, or animates it there. */
    protected void animateDotScale(boolean noAnimate, float... dotScales) {
        if (noAnimate) {
            cancelDotScaleAnim();
            // Without animation only the last value of the sequence counts; for (0, 1) the scale
            // jumps to 1.
            mDotParams.scale = dotScales[dotScales.length - 1];
            invalidate();
        } else {
            animateDotScale(dotScales);
        }
    }

    public boolean hasDot() {
        return mDotInfo != null;
    }

    public void setForceHideDot(boolean forceHideDot) {
        if (mForceHideDot == forceHideDot) {
            return;
        }
        mForceHideDot = forceHideDot;
        // Hiding only redraws and leaves the scale as it was. Showing again while a dot exists
        // grows it from 0 to 1.
        if (forceHideDot) {
            invalidate();
        } else if (hasDot()) {
            animateDotScale(0, 1);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDotIfNecessary(canvas);
    }

    /**
     * Draws the notification dot in the top right corner of the icon bounds.
     */
    protected void drawDotIfNecessary(Canvas canvas) {
        // The dot is still drawn while the scale is above 0 after the dot info is gone, so the
        // shrinking animation stays visible. The canvas is shifted by the scroll offset, so the
        // bounds, computed from padding and width, land on the icon, and is then shifted back.
        if (!mForceHideDot && (hasDot() || mDotParams.scale > 0) && mDotRenderer != null) {
            getIconBounds(mDotParams.iconBounds);
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();
            canvas.translate(scrollX, scrollY);
            mDotRenderer.draw(canvas, mDotParams);
            canvas.translate(-scrollX, -scrollY);
        }
    }

    /** The bounds of the icon in the view's coordinates. */
    public void getIconBounds(Rect outBounds) {
        getIconBounds(this, outBounds, mIconSize);
    }

    public static void getIconBounds(android.view.View iconView, Rect outBounds, int iconSize) {
        // Centred horizontally below the top padding: a width of 200 and an icon size of 120 give
        // left 40, right 160 and bottom paddingTop + 120.
        int top = iconView.getPaddingTop();
        int left = (iconView.getWidth() - iconSize) / 2;
        int right = left + iconSize;
        int bottom = top + iconSize;
        outBounds.set(left, top, right, bottom);
    }

    public int getIconSize() {
        return mIconSize;
    }

    public int getIconDisplay() {
        return mIconDisplay;
    }

    public boolean isLayoutHorizontal() {
        return mLayoutHorizontal;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top padding is set so the icon, the drawable padding and one line of text sit
        // centred. Height 300, icon 120, padding 10 and a 40-pixel line give a 170-pixel block and
        // a top padding of 65.
        if (mCenterVertically) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int cellHeightPx = mIconSize + getCompoundDrawablePadding()
                    + (int) Math.ceil(getPaint().getFontMetrics().bottom
                    - getPaint().getFontMetrics().top);
            setPadding(getPaddingLeft(), (height - cellHeightPx) / 2, getPaddingRight(),
                    getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setTextColor(int color) {
        // Stores the colour as given and applies it with its alpha scaled by mTextAlpha.
        mTextColor = color;
        super.setTextColor(getModifiedColor());
    }

    @Override
    public void setTextColor(android.content.res.ColorStateList colors) {
        mTextColor = colors.getDefaultColor();
        // At full alpha the whole state list is kept, so state-dependent colours still work;
        // otherwise only its default colour, scaled, is applied.
        if (Float.compare(mTextAlpha, 1) == 0) {
            super.setTextColor(colors);
        } else {
            super.setTextColor(getModifiedColor());
        }
    }

    public boolean shouldTextBeVisible() {
        // Text should be visible everywhere but the hotseat.
        Object tag = getParent() instanceof FolderIcon ? ((android.view.View) getParent()).getTag()
                : getTag();
        // An icon inside a folder icon takes the folder's tag, so the folder's container decides.
        // With no item info the text stays visible.
        ItemInfo info = tag instanceof ItemInfo ? (ItemInfo) tag : null;
        return info == null || info.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT;
    }

    public void setTextVisibility(boolean visible) {
        setTextAlpha(visible ? 1 : 0);
    }

    public void setTextAlpha(float alpha) {
        mTextAlpha = alpha;
        super.setTextColor(getModifiedColor());
    }

    public void setTextAlpha(int alpha) {
        // Maps 0–255 onto 0–1: 128 gives about 0.502.
        setTextAlpha(alpha / 255f);
    }

    private int getModifiedColor() {
        // Alpha 0 gives plain transparent rather than a zero-alpha copy of the colour.
        if (mTextAlpha == 0) {
            // Special case to prevent text shadows in high contrast mode
            return Color.TRANSPARENT;
        }
        // Keeps the RGB bits and replaces the alpha. A colour alpha of 200 at mTextAlpha 0.5 puts
        // round(100) into the top byte.
        return (mTextColor & 0x00FFFFFF)
                | (Math.round(Color.alpha(mTextColor) * mTextAlpha) << 24);
    }

    /**
     * Creates an animator to fade the text in or out.
     *
     * @param fadeIn Whether the text should fade in or fade out.
     */
    public ObjectAnimator createTextAlphaAnimator(boolean fadeIn) {
        // Fading in targets 1 only where the text may show; a hotseat icon fades to 0 either way.
        float toAlpha = shouldTextBeVisible() && fadeIn ? 1 : 0;
        return ObjectAnimator.ofFloat(this, TEXT_ALPHA_PROPERTY, toAlpha);
    }

    /** Drops the text shadow while icons fall. */
    public void clearShadowLayer() {
        // The theme shadow is saved only on the first clear, so a second clear does not overwrite
        // it with the zero shadow.
        if (!mShadowCleared) {
            mShadowCleared = true;
            mShadowRadius = getShadowRadius();
            mShadowDx = getShadowDx();
            mShadowDy = getShadowDy();
            mShadowColor = getShadowColor();
        }
        setShadowLayer(0, 0, 0, Color.TRANSPARENT);
    }

    /** Brings back the text shadow of the theme. */
    public void resetShadowLayer() {
        // Does nothing unless a clear came first, so calling it on its own cannot replace the
        // shadow.
        if (mShadowCleared) {
            mShadowCleared = false;
            setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
        }
    }

    /**
     * Sets the icon for this view based on the layout direction.
     */
    public void setIcon(Drawable icon) {
        // While the icon is hidden, the drawable is only stored, and setIconVisible(true) applies
        // it later. mIcon is assigned after applying, so applyCompoundDrawables still sees the
        // previous icon.
        if (mIsIconVisible) {
            applyCompoundDrawables(icon);
        }
        mIcon = icon;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIconVisible(boolean visible) {
        mIsIconVisible = visible;
        // Hiding swaps in a transparent drawable of the same bounds, so the label keeps its place.
        Drawable icon = visible ? mIcon : new android.graphics.drawable.ColorDrawable(
                Color.TRANSPARENT);
        applyCompoundDrawables(icon);
    }

    /** Hides or shows the icon while a floating icon view stands in for it. */
    public void setIconVisibleForFIView(boolean visible) {
        setIconVisible(visible);
    }

    protected void applyCompoundDrawables(Drawable icon) {
        if (icon == null) {
            return;
        }
        // If we had already set an icon before, disable relayout as the icon size is the
        // same as before.
        mDisableRelayout = mIcon != null;

        // Bounds are the square icon size whatever the drawable's own size. A horizontal layout
        // puts the icon at the start side, otherwise it goes above the text.
        icon.setBounds(0, 0, mIconSize, mIconSize);
        if (mLayoutHorizontal) {
            setCompoundDrawablesRelative(icon, null, null, null);
        } else {
            setCompoundDrawables(null, icon, null, null);
        }
        // Relayout is allowed again once the drawables are set, so later changes lay out normally.
        mDisableRelayout = false;
    }

    @Override
    public void requestLayout() {
        // Skipped while an icon is swapped for one of the same size, which spares a layout pass.
        if (!mDisableRelayout) {
            super.requestLayout();
        }
    }

    public void setIconVisiableSizePx(int iconVisiableSizePx) {
        mIconVisiableSizePx = iconVisiableSizePx;
    }

    /** Loads the full icon if the item shows a low resolution one. */
    public void verifyHighRes() {
    }

    /** Changes the label's text size by the scale of the font settings. */
    public void updateTextSize(float scale, boolean visible) {
        DeviceProfile grid = mActivity.getDeviceProfile();
        if (grid != null) {
            // The size is computed from the unscaled base, so repeated calls do not compound: base
            // 36 at scale 1.15 gives 41.4 pixels whatever was set before.
            float base = mIconDisplay == DISPLAY_ALL_APPS ? grid.mAllAppsIconTextSizeBasePx
                    : grid.mIconTextSizeBasePx;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, base * scale);
        }
        setTextVisibility(visible);
    }

    public void setStayPressed(boolean stayPressed) {
        mStayPressed = stayPressed;
        refreshDrawableState();
    }

    /** Drops the pressed look, as when a drag starts. */
    public void clearPressedBackground() {
        // Both are cleared, because setPressed alone keeps the pressed state while mStayPressed is
        // true.
        setStayPressed(false);
        setPressed(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void setPressed(boolean pressed) {
        // A view held with setStayPressed stays pressed even when the framework clears the pressed
        // state.
        super.setPressed(pressed || mStayPressed);
    }
}
