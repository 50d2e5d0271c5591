package com.oppo.launcher.batchdrag;

import android.view.Choreographer;
import android.view.MotionEvent;

import java.util.List;

/**
 * The tail of a batch drag: while the head view follows the finger, each other view of the batch
 * follows the one before it, closing part of the gap on every frame, so the batch trails behind
 * the finger and gathers under it when the finger rests.
 */
public class BatchDragTailAnimation implements Choreographer.FrameCallback {

    /** The part of the gap to the view ahead that a view closes in one frame. */
    private static final float FOLLOW_FRACTION = 0.35f;

    private List<BatchDragView> mList;
    private boolean mRunning;

    public void setList(List<BatchDragView> list) {
        mList = list;
    }

    /** Starts the views trailing the head. */
    public void startTail() {
        if (mRunning || mList == null || mList.isEmpty()) {
            return;
        }
        mRunning = true;
        Choreographer.getInstance().postFrameCallback(this);
    }

    /** Stops the trailing; the views stay where they are. */
    public void endTail() {
        if (mRunning) {
            mRunning = false;
            Choreographer.getInstance().removeFrameCallback(this);
        }
    }

    /**
     * Ends the tail when the finger lifts. The head is moved by the drag itself, so the event is
     * never consumed here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endTail();
        }
        return false;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!mRunning || mList == null) {
            return;
        }
        BatchDragView ahead = null;
        for (BatchDragView view : mList) {
            if (view.isBatchHead()) {
                ahead = view;
                break;
            }
        }
        if (ahead == null) {
            endTail();
            return;
        }
        for (BatchDragView view : mList) {
            if (view == ahead || view.isBatchHead()) {
                continue;
            }
            view.setTranslationX(view.getTranslationX()
                    + (ahead.getTranslationX() - view.getTranslationX()) * FOLLOW_FRACTION);
            view.setTranslationY(view.getTranslationY()
                    + (ahead.getTranslationY() - view.getTranslationY()) * FOLLOW_FRACTION);
            ahead = view;
        }
        Choreographer.getInstance().postFrameCallback(this);
    }
}
