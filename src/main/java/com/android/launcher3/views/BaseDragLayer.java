/*
 * Hosts the views that float over an activity and routes its gestures. On each intercepted event
 * the top open floating view is asked first, then the controllers in array order, and the first to
 * claim becomes the active controller for the following events. Coordinate helpers walk the parent
 * chain between a descendant and this layer, applying each view's matrix, position and parent
 * scroll, and the inverse walks back down. After frame layout, children flagged with a custom
 * position are placed at their own x and y.
 */
package com.android.launcher3.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.util.TouchController;

/**
 * The root of the views that float over an activity: it hands touches to the open floating
 * view or to its touch controllers, and maps coordinates between itself and its descendants.
 */
public abstract class BaseDragLayer<T extends Context & ActivityContext>
        extends InsettableFrameLayout {

    /**
     * Found by unwrapping the context passed to the constructor; construction throws
     * IllegalArgumentException when no activity context is in the chain.
     */
    protected final T mActivity;
    /**
     * Empty until recreateControllers fills it, so until then the search finds only a claiming
     * floating view; array order is priority order.
     */
    protected TouchController[] mControllers = new TouchController[0];
    protected TouchController mActiveController;
    private TouchCompleteListener mTouchCompleteListener;
    /**
     * Scratch storage reused by the hit test and coordinate helpers so they allocate nothing;
     * results are copied out before each method returns.
     */
    private final Rect mHitRect = new Rect();
    private final float[] mTmpXY = new float[2];

    public BaseDragLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 1);
    }

    public BaseDragLayer(Context context, AttributeSet attrs, int alphaChannelCount) {
        super(context, attrs);
        mActivity = (T) ActivityContext.lookupContext(context);
    }

    /** Makes the controllers that get the touches that no floating view takes. */
    public abstract void recreateControllers();

    /**
     * The view's bounds are mapped into this layer with all ancestor transforms applied; event
     * coordinates are truncated to whole pixels before the test.
     */
    public boolean isEventOverView(View view, MotionEvent ev) {
        getDescendantRectRelativeToSelf(view, mHitRect);
        return mHitRect.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Both this and onTouchEvent check for the end of a gesture, because either may be the one
        // to receive the up or cancel; clearing the listener keeps it to one call.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mTouchCompleteListener != null) {
                mTouchCompleteListener.onTouchComplete();
            }
            mTouchCompleteListener = null;
        }
        // Returning true steals the rest of the gesture from the children and sends it to
        // onTouchEvent.
        mActiveController = findActiveController(ev);
        return mActiveController != null;
    }

    protected TouchController findActiveController(MotionEvent ev) {
        mActiveController = null;
        AbstractFloatingView topView = AbstractFloatingView.getTopOpenView(mActivity);
        // The top open floating view outranks every controller: when it claims the event, no
        // controller is asked.
        if (topView != null && topView.onControllerInterceptTouchEvent(ev)) {
            return topView;
        }
        // The first controller that claims the event wins, and those after it are not asked.
        for (TouchController controller : mControllers) {
            if (controller.onControllerInterceptTouchEvent(ev)) {
                return controller;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mTouchCompleteListener != null) {
                mTouchCompleteListener.onTouchComplete();
            }
            mTouchCompleteListener = null;
        }
        if (mActiveController != null) {
            return mActiveController.onControllerTouchEvent(ev);
        }
        // In case no child view handled the touch event, we may not get onIntercept anymore
        return (mActiveController = findActiveController(ev)) != null;
    }

    public void setTouchCompleteListener(TouchCompleteListener listener) {
        mTouchCompleteListener = listener;
    }

    /**
     * Determine the rect of the descendant in this DragLayer's coordinates
     *
     * @return the factor by which this descendant is scaled relative to this DragLayer.
     */
    public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
        mTmpXY[0] = 0;
        mTmpXY[1] = 0;
        float scale = getDescendantCoordRelativeToSelf(descendant, mTmpXY);
        // The size is scaled by the accumulated factor: a view mapped to (10, 20) with factor 0.5
        // and measured size 100 by 40 gives the rect (10, 20, 60, 40).
        r.set((int) mTmpXY[0], (int) mTmpXY[1],
                (int) (mTmpXY[0] + scale * descendant.getMeasuredWidth()),
                (int) (mTmpXY[1] + scale * descendant.getMeasuredHeight()));
        return scale;
    }

    public float getLocationInDragLayer(View child, int[] loc) {
        loc[0] = 0;
        loc[1] = 0;
        return getDescendantCoordRelativeToSelf(child, loc);
    }

    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        mTmpXY[0] = coord[0];
        mTmpXY[1] = coord[1];
        float scale = getDescendantCoordRelativeToSelf(descendant, mTmpXY);
        // Rounded rather than truncated, so 12.5 becomes 13 and 12.4 becomes 12.
        coord[0] = Math.round(mTmpXY[0]);
        coord[1] = Math.round(mTmpXY[1]);
        return scale;
    }

    /**
     * Given a coordinate relative to the descendant, find the coordinate in this DragLayer's
     * coordinates.
     *
     * @return the factor by which this descendant is scaled relative to this DragLayer.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, float[] coord) {
        // The returned factor is the product of each view's X scale only, from the descendant up
        // to but excluding this layer.
        float scale = 1.0f;
        View v = descendant;
        // Stops at this layer, or at the first parent that is not a view. For a view at left 30
        // with an identity matrix inside a parent scrolled by 10, x 5 becomes 5 + 30 - 10 = 25.
        while (v != this && v != null) {
            // Maps through the view's own transform, then adds its position in its parent.
            v.getMatrix().mapPoints(coord);
            scale *= v.getScaleX();
            coord[0] += v.getLeft() - (v.getParent() instanceof View
                    ? ((View) v.getParent()).getScrollX() : 0);
            coord[1] += v.getTop() - (v.getParent() instanceof View
                    ? ((View) v.getParent()).getScrollY() : 0);
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return scale;
    }

    /**
     * Like {@link #getDescendantCoordRelativeToSelf(View, float[])}; with includeRootScroll the
     * layer's own scroll is added too.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, float[] coord,
            boolean includeRootScroll) {
        float scale = getDescendantCoordRelativeToSelf(descendant, coord);
        if (!includeRootScroll) {
            coord[0] += getScrollX();
            coord[1] += getScrollY();
        }
        return scale;
    }

    /** Inverse of {@link #getDescendantCoordRelativeToSelf(View, int[])}. */
    public void mapCoordInSelfToDescendant(View descendant, int[] coord) {
        float[] pt = new float[] {coord[0], coord[1]};
        mapCoordInSelfToDescendant(descendant, pt);
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
    }

    /** Like {@link #mapCoordInSelfToDescendant(View, int[])}, for a point given in floats. */
    public void mapCoordInSelfToDescendant(View descendant, float[] pt) {
        // Walk up to find the chain from this layer to the descendant, then map down.
        java.util.ArrayList<View> chain = new java.util.ArrayList<>();
        View v = descendant;
        while (v != this && v != null) {
            chain.add(v);
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        android.graphics.Matrix inverse = new android.graphics.Matrix();
        // Walks from the outermost ancestor down, undoing each forward step in reverse: position
        // and parent scroll come off first, then the inverse of the view's matrix, so 25 maps back
        // as 25 + 10 - 30 = 5.
        for (int i = chain.size() - 1; i >= 0; i--) {
            View view = chain.get(i);
            View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
            pt[0] += (parent != null ? parent.getScrollX() : 0) - view.getLeft();
            pt[1] += (parent != null ? parent.getScrollY() : 0) - view.getTop();
            view.getMatrix().invert(inverse);
            inverse.mapPoints(pt);
        }
    }

    /**
     * Unlike the matrix walk, this takes the gap between window locations and uses the unscaled
     * measured size for width and height.
     */
    public void getViewRectRelativeToSelf(View v, Rect r) {
        int[] loc = new int[2];
        getLocationInWindow(loc);
        int x = loc[0];
        int y = loc[1];

        v.getLocationInWindow(loc);
        int vX = loc[0];
        int vY = loc[1];

        int left = vX - x;
        int top = vY - y;
        r.set(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of another type are rejected so they get converted through generateLayoutParams,
        // which lets onLayout read custom positions from this class.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Frame layout runs first, so the custom positions placed below override where it put
        // those children.
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            final FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) child.getLayoutParams();
            if (flp instanceof LayoutParams) {
                final LayoutParams lp = (LayoutParams) flp;
                if (lp.customPosition) {
                    // Params x 40, y 60, width 100, height 50 lay the child out at (40, 60, 140,
                    // 110) in this layer.
                    child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
                }
            }
        }
    }

    /** Told when a touch sequence ends. */
    public interface TouchCompleteListener {
        void onTouchComplete();
    }

    public static class LayoutParams extends InsettableFrameLayout.LayoutParams {
        /**
         * Read by onLayout only when customPosition is set.
         */
        public int x, y;
        public boolean customPosition = false;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getX() {
            return x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getY() {
            return y;
        }
    }
}
