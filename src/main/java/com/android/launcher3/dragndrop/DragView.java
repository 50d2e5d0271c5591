package com.android.launcher3.dragndrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.statemanager.StateManager;

/**
 * The view that follows the finger during a drag: a bitmap of the dragged item, added to the drag
 * layer and moved so that the touch point stays at its registration point.
 */
public class DragView extends View implements StateManager.StateListener<LauncherState> {

    protected final Launcher mLauncher;
    protected final DragLayer mDragLayer;
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    protected int mRegistrationX;
    protected int mRegistrationY;
    private final float mInitialScale;
    private final float mScaleOnDrop;
    private final float mFinalScaleDps;

    private Point mDragVisualizeOffset = null;
    private Rect mDragRegion = null;
    private boolean mDrawBitmap = true;
    private boolean mHasDrawn = false;
    private int mLastTouchX;
    private int mLastTouchY;
    ValueAnimator mAnim;

    /**
     * Construct the drag view.
     * <p>
     * The registration point is the point inside our view that the touch events should
     * be centered upon.
     */
    public DragView(Launcher launcher, Bitmap bitmap, int registrationX, int registrationY,
            final float initialScale, final float scaleOnDrop, final float finalScaleDps) {
        super(launcher);
        mLauncher = launcher;
        mDragLayer = launcher.getDragLayer();
        mBitmap = bitmap;
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;
        mInitialScale = initialScale;
        mScaleOnDrop = scaleOnDrop;
        mFinalScaleDps = finalScaleDps;
        mDragRegion = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        setScaleX(initialScale);
        setScaleY(initialScale);
        setElevation(0);
    }

    @Override
    public void onStateTransitionStart(LauncherState toState) {
    }

    @Override
    public void onStateTransitionComplete(LauncherState finalState) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    public int getDragRegionWidth() {
        return mDragRegion.width();
    }

    public int getDragRegionHeight() {
        return mDragRegion.height();
    }

    public void setDragVisualizeOffset(Point p) {
        mDragVisualizeOffset = p;
    }

    public Point getDragVisualizeOffset() {
        return mDragVisualizeOffset;
    }

    public void setDragRegion(Rect r) {
        mDragRegion = r;
    }

    public Rect getDragRegion() {
        return mDragRegion;
    }

    public Bitmap getPreviewBitmap() {
        return mBitmap;
    }

    public float getIntrinsicIconScaleFactor() {
        return 1f;
    }

    public float getInitialScale() {
        return mInitialScale;
    }

    public float getScaleOnDrop() {
        return mScaleOnDrop;
    }

    public void setDrawBitmap(boolean drawBitmap) {
        mDrawBitmap = drawBitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mHasDrawn = true;
        if (mDrawBitmap) {
            canvas.drawBitmap(mBitmap, 0.0f, 0.0f, mPaint);
        }
    }

    public boolean hasDrawn() {
        return mHasDrawn;
    }

    /**
     * Create a window containing this view and show it.
     *
     * @param touchX the x coordinate the user touched in DragLayer coordinates
     * @param touchY the y coordinate the user touched in DragLayer coordinates
     */
    public void show(int touchX, int touchY) {
        if (getParent() == null) {
            DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
            lp.width = mBitmap.getWidth();
            lp.height = mBitmap.getHeight();
            lp.customPosition = true;
            setLayoutParams(lp);
            mDragLayer.addView(this);
        }
        move(touchX, touchY);
    }

    /**
     * Move the window containing this view.
     *
     * @param touchX the x coordinate the user touched in DragLayer coordinates
     * @param touchY the y coordinate the user touched in DragLayer coordinates
     */
    public void move(int touchX, int touchY) {
        mLastTouchX = touchX;
        mLastTouchY = touchY;
        setTranslationX(touchX - mRegistrationX);
        setTranslationY(touchY - mRegistrationY);
    }

    public void animateTo(int toTouchX, int toTouchY, Runnable onCompleteRunnable, int duration) {
        final float fromX = getTranslationX();
        final float fromY = getTranslationY();
        final float toX = toTouchX - mRegistrationX;
        final float toY = toTouchY - mRegistrationY;
        cancelAnimation();
        mAnim = ValueAnimator.ofFloat(0f, 1f);
        mAnim.setDuration(Math.max(duration, 0));
        mAnim.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            setTranslationX(fromX + (toX - fromX) * f);
            setTranslationY(fromY + (toY - fromY) * f);
        });
        mAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        });
        mAnim.start();
    }

    public void cancelAnimation() {
        if (mAnim != null && mAnim.isRunning()) {
            mAnim.cancel();
        }
    }

    public void remove() {
        if (getParent() != null) {
            mDragLayer.removeView(DragView.this);
        }
    }

    public int getLastTouchX() {
        return mLastTouchX;
    }

    public int getLastTouchY() {
        return mLastTouchY;
    }
}
