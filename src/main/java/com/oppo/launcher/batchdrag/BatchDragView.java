/*
 * Drag view for batch drags of launcher icons. It draws an optional item-count badge over its
 * bitmap and runs drop animations that move, scale and fade it between two rects in drag-layer
 * coordinates. animateViewIntoPosition works out the landing rect over a child in a cell layout
 * and passes it through the animateView overloads. The most general overload builds the per-frame
 * listener, and the last one wraps it in a ValueAnimator running from 0 to 1. The target rect is
 * read on every frame, so updateRectTo can retarget an animation already running, and getRectFrom
 * shifts the start rect when the workspace page has changed since the animation began.
 */
package com.oppo.launcher.batchdrag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Workspace;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.views.BaseDragLayer;
import com.oppo.launcher.R;

public class BatchDragView extends DragView {
    private static final String TAG = "BatchDragView";
    private static final boolean DEBUG_LAYOUT = false;
    /**
     * Used both to shorten the drop duration for short distances and as the animator's
     * interpolator when the alpha or motion interpolator is missing.
     */
    private final TimeInterpolator mCubicEaseOutInterpolator = Interpolators.DEACCEL_1_5;
    private View mOriginalView;
    private boolean mIsBatchHead;
    /**
     * While set, each frame adds how far this view has scrolled back from
     * mAnchorViewInitialScrollX, so the dragged view follows the anchor's content as it scrolls.
     */
    private View mAnchorView = null;
    private int mAnchorViewInitialScrollX = 0;
    /**
     * The single drop animator this view keeps; starting a new animation cancels it, and it is set
     * back to null when the animation ends.
     */
    private ValueAnimator mDropAnim = null;
    private Rect mRectFrom;
    /**
     * The rect objects passed to animateView are stored, not copied, so updateRectTo writes into
     * the caller's `to` rect as well.
     */
    private Rect mRectTo;
    private BatchDragCountRender.DrawParams mDragCountParams;
    private BatchDragCountRender mBatchCountRender;
    /**
     * Workspace page at animation start, compared against the current page by getRectFrom.
     */
    private int mAnimateStartPage;

    /**
     * Only this value makes the view remove itself when the animation ends; any other value, such
     * as ANIMATION_END_REMAIN_VISIBLE, leaves it in place.
     */
    public static final int ANIMATION_END_DISAPPEAR = 0;
    public static final int ANIMATION_END_REMAIN_VISIBLE = 2;

    public BatchDragView(Launcher launcher, Bitmap bitmap, int registrationX, int registrationY,
            float initialScale, float scaleOnDrop, float finalScaleDps) {
        super(launcher, bitmap, registrationX, registrationY, initialScale, scaleOnDrop,
                finalScaleDps);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the head of a batch registers for launcher state changes, so the listener is
        // registered once per batch, not once per view.
        if (mIsBatchHead) {
            mLauncher.getStateManager().addStateListener(this);
        }
    }

    public void setBatchHead(boolean isBatchHeader) {
        mIsBatchHead= isBatchHeader;
    }
    public void setOriginalView(View originalView) {
        mOriginalView = originalView;
    }

    public boolean isBatchHead() {
        return mIsBatchHead;
    }

    public void setDragCountParams(BatchDragCountRender.DrawParams params) {
        mDragCountParams = params;
    }

    public View getOriginalView() {
        return mOriginalView;
    }

    /**
     * child must sit in a ShortcutAndWidgetContainer with CellLayout.LayoutParams, or the casts
     * below throw. It is measured first so its measured width and height are current before the
     * target rect is built from them.
     */
    public ValueAnimator animateViewIntoPosition(final View child, int duration, View anchorView) {
        final ShortcutAndWidgetContainer parent = (ShortcutAndWidgetContainer) child.getParent();
        final CellLayout.LayoutParams childLp = (CellLayout.LayoutParams) child.getLayoutParams();
        parent.measureChild(child);

        final DragLayer dragLayer = mLauncher.getDragLayer();
        final Rect from = new Rect();
        // The start rect is this drag view's current place in drag-layer coordinates.
        dragLayer.getViewRectRelativeToSelf(this, from);

        final Rect to = new Rect();
        final float[] toXY = new float[2];
        float cellScaleX = child.getScaleX();
        // the x scale is applied to both axes
        toXY[0] = childLp.x + (1 - cellScaleX) * child.getMeasuredWidth() / 2;
        toXY[1] = childLp.y + (1 - cellScaleX) * child.getMeasuredHeight() / 2;
        // Converts the point into drag-layer coordinates; the returned factor times the cell scale
        // gives the child's on-screen scale.
        float scale = cellScaleX * dragLayer.getDescendantCoordRelativeToSelf((View) child.getParent(), toXY);

        int xPos = Math.round(toXY[0]);
        int yPos = Math.round(toXY[1]);
        float iconScale = scale / getIntrinsicIconScaleFactor();
        // Lines the icon top up with the child's scaled top padding, then subtracts half of this
        // view's height lost to iconScale, because scaling happens around the centre.
        int dragViewIconTop = (int) (yPos + Math.round(child.getPaddingTop() * iconScale)
                - (getMeasuredHeight() * (1 - iconScale) / 2));
        // Centres horizontally: for a drag view 120 wide and a child 100 wide at scale 0.8, left
        // is xPos minus (120 - 80) / 2 = 20.
        int dragViewIconLeft = xPos
                - (getMeasuredWidth() - Math.round(scale * child.getMeasuredWidth())) / 2;
        to.set(dragViewIconLeft, dragViewIconTop, dragViewIconLeft + getMeasuredWidth(),
                dragViewIconTop + getMeasuredHeight());

        // The call below passes end style 0, ANIMATION_END_DISAPPEAR, so the child is made visible
        // and then this drag view removes itself.
        Runnable onComplete = () -> {
            child.setVisibility(View.VISIBLE);
        };
        // a negative duration lets the duration be derived from the travelled distance
        return animateView(from, to, 1, 1, 1, iconScale, iconScale, duration, new DecelerateInterpolator(2),
                new AccelerateInterpolator(2), onComplete, 0, anchorView);
    }

    /**
     * Overload without an extra horizontal motion: it passes a null X interpolator and zero X
     * distance.
     */
    public ValueAnimator animateView(final Rect from, final Rect to, final float finalAlpha,
            final float initScaleX, final float initScaleY, final float finalScaleX,
            final float finalScaleY, int duration, Interpolator motionInterpolator,
            Interpolator alphaInterpolator, final Runnable onCompleteRunnable,
            int animationEndStyle, final View anchorView, final int transOffset) {
        return animateView(from, to, finalAlpha, initScaleX, initScaleY, finalScaleX, finalScaleY, duration,
                motionInterpolator, alphaInterpolator, null, 0, onCompleteRunnable, animationEndStyle,
                anchorView, transOffset);
    }

    /**
     * Overload without a translation offset.
     */
    public ValueAnimator animateView(final Rect from, final Rect to, final float finalAlpha,
            final float initScaleX, final float initScaleY, final float finalScaleX,
            final float finalScaleY, int duration, Interpolator motionInterpolator,
            Interpolator alphaInterpolator, final Runnable onCompleteRunnable,
            int animationEndStyle, final View anchorView) {
        return animateView(from, to, finalAlpha, initScaleX, initScaleY, finalScaleX, finalScaleY, duration,
                motionInterpolator, alphaInterpolator, onCompleteRunnable, animationEndStyle,
                anchorView, 0);
    }

    /**
     * Animates this view from its current position to the given final position.
     *
     * @param from Initial bounds of the view.
     * @param to Final bounds of the view.
     * @param finalAlpha Final alpha of the view.
     * @param initScaleX Initial x scale.
     * @param initScaleY Initial y scale.
     * @param finalScaleX Final x scale.
     * @param finalScaleY Final y scale.
     * @param duration Duration of the animation.
     * @param motionInterpolator Interpolator for the motion animation.
     * @param alphaInterpolator Interpolator for the alpha animation.
     * @param onCompleteRunnable Optional runnable to run on animation completion.
     * @param animationEndStyle What happens to the view when the animation ends.
     */
    public ValueAnimator animateView(final Rect from, final Rect to, final float finalAlpha,
            final float initScaleX, final float initScaleY, final float finalScaleX,
            final float finalScaleY, int duration, final Interpolator motionInterpolator,
            final Interpolator alphaInterpolator, final Interpolator motionXInterpolator,
            final int xDistance, final Runnable onCompleteRunnable, int animationEndStyle,
            final View anchorView, final int transOffset) {
        // After this call, getRectFrom compares this page with the current one.
        mAnimateStartPage = mLauncher.getWorkspace().getCurrentPage();
        mRectFrom = from;
        mRectTo = to;
        // Straight-line distance between the two top-left corners, used only when the duration
        // must be derived.
        float dist = (float) Math.hypot(to.left - from.left, to.top - from.top);
        final Resources res = getResources();
        final float maxDist = (float) res.getInteger(R.integer.config_dropAnimMaxDist);

        // Calculate the duration
        if (duration < 0) {
            // A negative duration starts from the maximum. Shorter trips scale it down by the
            // interpolator's value at dist / maxDist; at half of maxDist that is the maximum times
            // the curve at 0.5. The compound multiply truncates back to int, and the result is
            // then raised to the minimum duration if it falls below it.
            duration = res.getInteger(R.integer.config_dropAnimMaxDuration);
            if (dist < maxDist) {
                duration *= mCubicEaseOutInterpolator.getInterpolation(dist / maxDist);
            }
            duration = Math.max(duration, res.getInteger(R.integer.config_dropAnimMinDuration));
        }

        // Fall back to cubic ease out interpolator for the animation if either alpha
        // or motion interpolator is missing
        final TimeInterpolator interpolator =
                (alphaInterpolator == null || motionInterpolator == null)
                        ? mCubicEaseOutInterpolator : null;

        final float initAlpha = getAlpha();
        // Only the X scale is captured; both axes start from it.
        final float dropViewScale = getScaleX();

        return animateView(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // When no fallback interpolator was set, the animator is linear and this is the
                // elapsed fraction; otherwise it is already eased.
                float fraction = (Float) animation.getAnimatedValue();
                int mDragRegionWidth = BatchDragView.this.getMeasuredWidth();
                int mDragRegionHeight = BatchDragView.this.getMeasuredHeight();

                float alphaInterpolation = (alphaInterpolator == null) ? fraction
                        : alphaInterpolator.getInterpolation(fraction);
                float motionInterpolation = (motionInterpolator == null) ? fraction
                        : motionInterpolator.getInterpolation(fraction);
                // Without an X interpolator the extra horizontal motion stays zero.
                float motionXInterpolation = (motionXInterpolator == null) ? 0
                        : motionXInterpolator.getInterpolation(fraction);

                // Scale follows the raw fraction, not the motion curve; starting at 1.2 and ending
                // at 0.8, it is 1.0 halfway.
                final float scaleX = finalScaleX * fraction + dropViewScale * initScaleX * (1 - fraction);
                final float scaleY = finalScaleY * fraction + dropViewScale * initScaleY * (1 - fraction);
                final float alpha = finalAlpha * alphaInterpolation + initAlpha * (1 - alphaInterpolation);

                // Half the size change at the starting scale; at scale 1.2 and width 100 this is
                // 10.
                final float fromOffsetX = (initScaleX * dropViewScale - 1) * mDragRegionWidth / 2;
                final float fromOffsetY = (initScaleY * dropViewScale - 1) * mDragRegionHeight / 2;
                final float fromX = from.left + fromOffsetX;
                final float fromY = from.top + fromOffsetY;

                // mRectTo is read on every frame, so updateRectTo moves the target mid-flight,
                // while the start uses the captured `from`.
                int x = (int) (fromX + Math.round((mRectTo.left - fromX) * motionInterpolation));
                int y = (int) (fromY + Math.round((mRectTo.top - fromY) * motionInterpolation));
                int motionX = (int) (xDistance * motionXInterpolation);

                // Removes this view's own scroll and, with an anchor, subtracts how far the anchor
                // scrolled since the start; if it scrolled 50 further, the view shifts 50 left.
                int offsetX = x - getScrollX()
                        + (mAnchorView != null ? mAnchorViewInitialScrollX - mAnchorView.getScrollX() :
                        0);
                int offsetY = y - getScrollY();

                int xDis = offsetX + motionX;
                int yDis = offsetY;

                // Equal rects pin the view at `from` with no scroll, anchor or X offsets; since
                // `to` is the stored mRectTo, updateRectTo can change this test.
                if (from.equals(to)) {
                    BatchDragView.this.setTranslationX(from.left);
                    BatchDragView.this.setTranslationY(from.top);
                } else {
                    // A positive offset shifts the view right and up by transOffset + 1.
                    if (transOffset > 0) {
                        BatchDragView.this.setTranslationX(xDis + transOffset + 1);
                        BatchDragView.this.setTranslationY(yDis - transOffset - 1);
                    } else {
                        BatchDragView.this.setTranslationX(xDis);
                        BatchDragView.this.setTranslationY(yDis);
                    }
                }
                BatchDragView.this.setScaleX(scaleX);
                BatchDragView.this.setScaleY(scaleY);
                BatchDragView.this.setAlpha(alpha);
            }
        }, duration, interpolator, onCompleteRunnable, animationEndStyle, anchorView);
    }

    public ValueAnimator animateView(final ValueAnimator.AnimatorUpdateListener motionUpdateListener, int duration,
            final TimeInterpolator interpolator, final Runnable onCompleteRunnable, final int animationEndStyle,
            final View anchorView) {
        // If the old animator has started, cancel() also delivers its onAnimationEnd, so its
        // completion runnable and end style still run.
        if (mDropAnim != null) {
            mDropAnim.cancel();
        }
        cancelAnimation();
        requestLayout();

        // Remember the anchor's scroll so the view can follow it while animating
        if (anchorView != null) {
            // Records the anchor's scroll at the start, the baseline for the per-frame anchor
            // offset.
            mAnchorViewInitialScrollX = anchorView.getScrollX();
        }
        // Assigned even when null, which clears any anchor left from an earlier animation.
        mAnchorView = anchorView;

        // Animate the view
        mDropAnim = new ValueAnimator();
        // A null interpolator gives ValueAnimator linear timing, so easing then comes only from
        // the alpha and motion interpolators.
        mDropAnim.setInterpolator(interpolator);
        mDropAnim.setDuration(duration);
        mDropAnim.setFloatValues(0f, 1f);
        mDropAnim.addUpdateListener(motionUpdateListener);
        mDropAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                if (animationEndStyle == ANIMATION_END_DISAPPEAR) {
                    // The view is removed only after the completion runnable has run.
                    BatchDragView.this.remove();
                    clearAnimatedView();
                }
                mDropAnim = null;
            }
        });
        // The animator is returned without being started; the caller must call start().
        return mDropAnim;
    }

    /**
     * Cancelling delivers onAnimationEnd to a started animator, which may run its completion
     * runnable and remove the view before mDropAnim is cleared.
     */
    public void clearAnimatedView() {
        if (mDropAnim != null) {
            mDropAnim.cancel();
        }
        mDropAnim = null;
    }

    public void updateRectTo(Rect to) {
        // Does nothing before the first animateView call, because mRectTo is still null.
        if (mRectTo != null) {
            mRectTo.set(to);
        }
    }

    /**
     * Returns a copy shifted left by one page width for each page moved since pageFrom. For a
     * width of 1080 at scale 1 and spacing 40, the step is 1120.5; two pages shift it by 2241.
     */
    private Rect updateRect(Rect rectTo, int pageFrom) {
        Rect pageRect = new Rect(rectTo);
        Workspace workspace = mLauncher.getWorkspace();
        float pageSpacing = workspace.getMeasuredWidth() * workspace.getScaleX() + 0.5f
                + workspace.getPageSpacing();
        int movePages = workspace.getCurrentPage() - pageFrom;
        pageRect.left -= (int) (movePages * pageSpacing);
        pageRect.right -= (int) (movePages * pageSpacing);
        return pageRect;
    }

    public Rect getRectFrom() {
        // On the same page the stored rect itself is returned; otherwise a shifted copy.
        if (mAnimateStartPage == mLauncher.getWorkspace().getCurrentPage()) {
            return mRectFrom;
        } else {
            return updateRect(mRectFrom, mAnimateStartPage);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The badge is drawn after the bitmap, so it sits on top.
        drawCountIfNecessary(canvas);
    }

    private void drawCountIfNecessary(Canvas canvas) {
        if (mBatchCountRender != null) {
            mBatchCountRender.draw(canvas, mLauncher, mDragCountParams);
        }
    }

    public void setBatchCountRender(BatchDragCountRender render) {
        mBatchCountRender = render;
    }

    /**
     * Accessors for the inherited registration offsets.
     */
    public int getRegistrationX() {
        return mRegistrationX;
    }

    public int getRegistrationY() {
        return mRegistrationY;
    }

    public void setRegistrationX(int registrationX) {
        mRegistrationX = registrationX;
    }

    public void setRegistrationY(int registrationY) {
        mRegistrationY = registrationY;
    }

    public void showWithoutAnimation(int dragX, int dragY) {
        // The view must not already have a parent, or addView throws. Its layout is sized to the
        // preview bitmap with a custom position, then moved straight to the drag point.
        mDragLayer.addView(this);
        final BaseDragLayer.LayoutParams lp = new BaseDragLayer.LayoutParams(0, 0);
        lp.width = getPreviewBitmap().getWidth();
        lp.height = getPreviewBitmap().getHeight();
        lp.customPosition = true;
        setLayoutParams(lp);
        move(dragX, dragY);
    }
}
