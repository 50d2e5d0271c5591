package com.android.launcher3.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CancellationSignal;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.PreviewBackground;

import java.util.function.Supplier;

/**
 * A copy of an icon of the home screen that flies with an app's window: out of the icon when the
 * app opens, back into it when the app closes. It stands in the drag layer over the original,
 * which stays hidden until the copy is done.
 */
public abstract class FloatingIconView extends FrameLayout implements OnGlobalLayoutListener {

    /** The icon of the original view, and what runs once it is there. */
    protected static class IconLoadResult {
        public Drawable drawable;
        public Drawable badge;
        public int iconOffset;
        public Runnable onIconLoaded;
        public boolean isIconLoaded;
    }

    protected View mOriginalIcon;
    protected IconLoadResult mIconLoadResult;
    protected CancellationSignal mLoadIconSignal;
    protected Runnable mEndRunnable;
    protected AnimatorSet mFadeAnimatorSet;
    protected Drawable mDrawable;
    protected Drawable mBadge;

    private boolean mIsOpening;
    private RectF mPositionOut;
    private final RectF mCurrentRect = new RectF();
    private final Path mClipPath = new Path();
    private float mCornerRadius;
    private Runnable mOnTargetChangeRunnable;
    private Runnable mFastFinishRunnable;

    public FloatingIconView(Context context) {
        this(context, null);
    }

    public FloatingIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /** The fade that brings the original back in place of this copy, then removes the copy. */
    protected abstract AnimatorSet createFadeAnimation(View originalView, DragLayer dragLayer);

    /** Shows the loaded icon and hides the original while this copy stands for it. */
    protected abstract void checkIconResult(View originalView, boolean hideOriginal);

    /**
     * Puts a copy of {@code originalView} over it in the launcher's drag layer.
     *
     * @param hideOriginal whether the original hides while the copy flies
     * @param positionOut set to the bounds of the original's icon in the drag layer
     * @param isOpening whether the app opens out of the icon, rather than closing into it
     */
    public static FloatingIconView getFloatingIconView(Launcher launcher, View originalView,
            boolean hideOriginal, RectF positionOut, boolean isOpening) {
        final DragLayer dragLayer = launcher.getDragLayer();
        FloatingIconView view = new ColorFloatingIconView(launcher);
        view.mIsOpening = isOpening;
        view.mOriginalIcon = originalView;
        view.mPositionOut = positionOut;
        view.mIconLoadResult = loadIcon(originalView);
        getLocationBoundsForView(dragLayer, originalView, positionOut);
        view.mCurrentRect.set(positionOut);

        // Invisible until its animation starts.
        view.setVisibility(INVISIBLE);
        dragLayer.addView(view, new BaseDragLayer.LayoutParams(Math.round(positionOut.width()),
                Math.round(positionOut.height())));
        view.layoutTo(positionOut);
        view.checkIconResult(originalView, hideOriginal);

        // When the app opens, its window covers the original, which shows again at once; when
        // it closes, the original fades in under the copy.
        view.mEndRunnable = ColorFloatingIconView.getAnimEndRunnable(isOpening, hideOriginal,
                dragLayer, view, originalView);
        return view;
    }

    /** The bounds of the icon of {@code v} in the drag layer's coordinates. */
    private static void getLocationBoundsForView(DragLayer dragLayer, View v, RectF outRect) {
        Rect iconBounds = getIconBounds(v);
        float[] points = new float[] {iconBounds.left, iconBounds.top};
        float scale = dragLayer.getDescendantCoordRelativeToSelf(v, points);
        outRect.set(points[0], points[1], points[0] + iconBounds.width() * scale,
                points[1] + iconBounds.height() * scale);
    }

    private static Rect getIconBounds(View v) {
        Rect bounds = new Rect();
        if (v instanceof BubbleTextView) {
            ((BubbleTextView) v).getIconBounds(bounds);
        } else if (v instanceof FolderIcon) {
            PreviewBackground bg = ((FolderIcon) v).getFolderBackground();
            bounds.set(bg.basePreviewOffsetX, bg.basePreviewOffsetY,
                    bg.basePreviewOffsetX + bg.previewSize, bg.basePreviewOffsetY + bg.previewSize);
        } else {
            bounds.set(0, 0, v.getWidth(), v.getHeight());
        }
        return bounds;
    }

    /** The icon that the original view shows: its drawable, or a picture of it. */
    private static IconLoadResult loadIcon(View v) {
        IconLoadResult result = new IconLoadResult();
        if (v instanceof BubbleTextView && ((BubbleTextView) v).getIcon() != null) {
            Drawable icon = ((BubbleTextView) v).getIcon();
            Drawable.ConstantState state = icon.getConstantState();
            result.drawable = state != null ? state.newDrawable().mutate() : icon;
        } else {
            Rect bounds = getIconBounds(v);
            if (bounds.width() > 0 && bounds.height() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.translate(-bounds.left, -bounds.top);
                v.draw(canvas);
                result.drawable = new BitmapDrawable(v.getResources(), bitmap);
            }
        }
        result.isIconLoaded = true;
        return result;
    }

    /** Draws {@code drawable} with {@code badge} over it, {@code iconOffset} inside the bounds. */
    protected void setIcon(Drawable drawable, Drawable badge, int iconOffset) {
        mDrawable = drawable;
        mBadge = badge;
        if (mBadge != null) {
            // Shown by the fade at the end.
            mBadge.setAlpha(0);
        }
        setPadding(iconOffset, iconOffset, iconOffset, iconOffset);
        invalidate();
    }

    /**
     * Moves the copy to {@code rect} at {@code alpha}, its corners rounded by {@code cornerRadius}
     * from {@code shapeProgressStart} of the progress on.
     */
    public void update(RectF rect, float alpha, float progress, float shapeProgressStart,
            float cornerRadius, boolean isOpening) {
        setAlpha(alpha);
        mCornerRadius = progress >= shapeProgressStart ? cornerRadius : 0;
        mCurrentRect.set(rect);
        layoutTo(rect);
        invalidate();
    }

    /**
     * As {@link #update(RectF, float, float, float, float, boolean)}; once the shape progress is
     * reached, the icon's foreground (its badge) fades in, if {@code canStartForegroundAnim} lets
     * this copy be the one that starts it.
     */
    public void update(RectF rect, float alpha, float progress, float shapeProgressStart,
            float cornerRadius, boolean isOpening, Supplier<Boolean> canStartForegroundAnim) {
        update(rect, alpha, progress, shapeProgressStart, cornerRadius, isOpening);
        if (mBadge != null && progress >= shapeProgressStart && canStartForegroundAnim.get()) {
            ObjectAnimator.ofInt(mBadge, "alpha", 0, 255).start();
        }
    }

    private void layoutTo(RectF rect) {
        BaseDragLayer.LayoutParams lp = (BaseDragLayer.LayoutParams) getLayoutParams();
        lp.customPosition = true;
        lp.x = Math.round(rect.left);
        lp.y = Math.round(rect.top);
        lp.width = Math.round(rect.width());
        lp.height = Math.round(rect.height());
        layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        if (mCornerRadius > 0) {
            mClipPath.reset();
            mClipPath.addRoundRect(0, 0, getWidth(), getHeight(), mCornerRadius, mCornerRadius,
                    Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        Rect bounds = new Rect(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (mDrawable != null) {
            mDrawable.setBounds(bounds);
            mDrawable.draw(canvas);
        }
        if (mBadge != null) {
            mBadge.setBounds(bounds);
            mBadge.draw(canvas);
        }
        canvas.restoreToCount(save);
    }

    /** Shows the copy when the window animation starts, and ends it with that animation. */
    public Animator.AnimatorListener createAnimatorListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mLoadIconSignal != null) {
                    mLoadIconSignal.cancel();
                }
                if (mEndRunnable != null) {
                    mEndRunnable.run();
                } else if (getParent() instanceof DragLayer) {
                    finish((DragLayer) getParent());
                }
            }
        };
    }

    /** Runs {@code runnable} when the original icon moves, so that the flight can aim at it again. */
    public void setOnTargetChangeListener(Runnable runnable) {
        mOnTargetChangeRunnable = runnable;
        if (mOriginalIcon != null && runnable != null) {
            mOriginalIcon.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        if (mOriginalIcon == null || mOnTargetChangeRunnable == null) {
            return;
        }
        RectF position = new RectF();
        getLocationBoundsForView(Launcher.getLauncher(getContext()).getDragLayer(), mOriginalIcon,
                position);
        if (!position.equals(mPositionOut)) {
            mPositionOut.set(position);
            mOnTargetChangeRunnable.run();
        }
    }

    /** Runs {@code runnable} first when the copy is told to finish at once. */
    public void setFastFinishRunnable(Runnable runnable) {
        mFastFinishRunnable = runnable;
    }

    /** Ends the flight now: the original shows again and the copy goes. */
    public void fastFinish() {
        if (mFastFinishRunnable != null) {
            mFastFinishRunnable.run();
            mFastFinishRunnable = null;
        }
        if (mLoadIconSignal != null) {
            mLoadIconSignal.cancel();
            mLoadIconSignal = null;
        }
        if (mEndRunnable != null) {
            mEndRunnable.run();
        }
        if (mFadeAnimatorSet != null) {
            mFadeAnimatorSet.end();
        }
    }

    /** Removes the copy from {@code dragLayer} and lets go of the original. */
    protected void finish(DragLayer dragLayer) {
        if (mOriginalIcon != null) {
            mOriginalIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        dragLayer.removeView(this);
        mOriginalIcon = null;
        mOnTargetChangeRunnable = null;
        mFastFinishRunnable = null;
        mEndRunnable = null;
        mLoadIconSignal = null;
        mFadeAnimatorSet = null;
    }
}
