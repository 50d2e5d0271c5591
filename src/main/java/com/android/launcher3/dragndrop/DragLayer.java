package com.android.launcher3.dragndrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.graphics.OverviewScrim;
import com.android.launcher3.graphics.WorkspaceAndHotseatScrim;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.util.TouchController;
import com.android.launcher3.views.BaseDragLayer;
import com.oppo.launcher.batchdrag.BatchDragViewManager;

/**
 * The launcher's drag layer: the root of the workspace, hotseat and floating views. It gives the
 * touches to the drag controller and the batch drag, and animates a dropped drag view into the
 * cell of its item.
 */
public class DragLayer extends BaseDragLayer<Launcher> {

    public static final int ANIMATION_END_DISAPPEAR = 0;
    public static final int ANIMATION_END_REMAIN_VISIBLE = 2;

    private DragController mDragController;
    private ValueAnimator mDropAnim;

    private final WorkspaceAndHotseatScrim mWorkspaceScrim;
    private final OverviewScrim mOverviewScrim;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs, 1);
        // Disable multitouch across the workspace/all apps/customize tray
        setMotionEventSplittingEnabled(false);
        setChildrenDrawingOrderEnabled(true);
        mWorkspaceScrim = new WorkspaceAndHotseatScrim(this);
        mOverviewScrim = new OverviewScrim(this);
    }

    public WorkspaceAndHotseatScrim getScrim() {
        return mWorkspaceScrim;
    }

    public OverviewScrim getOverviewScrim() {
        return mOverviewScrim;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        mWorkspaceScrim.draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The overview scrim lies between the home screen and recents.
        if (child == mActivity.getOverviewPanel()) {
            mOverviewScrim.draw(canvas);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    public void setup(DragController dragController) {
        mDragController = dragController;
        recreateControllers();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The batch drag takes every touch while its icons gather under the finger.
        return super.onInterceptTouchEvent(ev) | batchDrag().onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The batch drag records the finger and moves its tail; the head follows the finger
        // through the drag controller.
        return batchDrag().dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    private BatchDragViewManager batchDrag() {
        return ((com.oppo.launcher.Launcher) mActivity).getBatchDragViewManager();
    }

    @Override
    public void recreateControllers() {
        // A controller that listens to the launcher's states stops with its replacement.
        for (TouchController controller : mControllers) {
            if (controller instanceof StateManager.StateListener) {
                mActivity.getStateManager().removeStateListener((StateManager.StateListener) controller);
            }
        }
        mControllers = mActivity.createTouchControllers();
    }

    /** The insets of the system windows that the layer lies under. */
    public Rect getSystemWindowInsets() {
        return getInsets();
    }

    /**
     * Animates the drag view from where it is to the place of the child, then shows the child.
     */
    public void animateViewIntoPosition(DragView dragView, final View child, int duration,
            final Runnable onFinishAnimationRunnable, View anchorView) {
        Rect to = new Rect();
        getViewRectRelativeToSelf(child, to);
        final float fromX = dragView.getTranslationX();
        final float fromY = dragView.getTranslationY();
        final float toX = to.left;
        final float toY = to.top;
        child.setVisibility(INVISIBLE);
        if (mDropAnim != null) {
            mDropAnim.cancel();
        }
        mDropAnim = ValueAnimator.ofFloat(0f, 1f);
        mDropAnim.setDuration(duration < 0 ? 250 : duration);
        mDropAnim.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            dragView.setTranslationX(fromX + (toX - fromX) * f);
            dragView.setTranslationY(fromY + (toY - fromY) * f);
        });
        mDropAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                child.setVisibility(VISIBLE);
                if (onFinishAnimationRunnable != null) {
                    onFinishAnimationRunnable.run();
                }
                if (mDragController != null) {
                    mDragController.onDeferredEndDrag(dragView);
                } else {
                    dragView.remove();
                }
            }
        });
        mDropAnim.start();
    }

    public void animateViewIntoPosition(DragView dragView, final View child,
            final Runnable onFinishAnimationRunnable, View anchorView) {
        animateViewIntoPosition(dragView, child, -1, onFinishAnimationRunnable, anchorView);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return i;
    }
}
