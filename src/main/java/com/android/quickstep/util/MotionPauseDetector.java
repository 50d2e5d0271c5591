package com.android.quickstep.util;

import android.content.Context;
import android.view.MotionEvent;

import com.coloros.quickstep.utils.ColorMotionPauseDetector;

import kotlin.Unit;

/**
 * Tells when a swipe that the input consumers track pauses, from the vertical positions of one
 * pointer. The speeds are judged by {@link ColorMotionPauseDetector}; a pause counts only while it
 * is not disallowed, and the listener hears each change of the result.
 */
public class MotionPauseDetector {

    /** A pointer that stays still this long counts as paused. */
    private static final long FORCE_PAUSE_TIMEOUT = 300;

    private final ColorMotionPauseDetector mDetector;
    private OnMotionPauseListener mOnMotionPauseListener;
    private boolean mDisallowPause;
    private boolean mIsPaused;

    public MotionPauseDetector(Context context) {
        mDetector = new ColorMotionPauseDetector(context, 0, FORCE_PAUSE_TIMEOUT);
    }

    /** The listener is told when {@link #isPaused()} changes; clear() drops it. */
    public void setOnMotionPauseListener(OnMotionPauseListener listener) {
        mOnMotionPauseListener = listener;
        mDetector.setOnMotionPauseListener(paused -> {
            updatePaused();
            return Unit.INSTANCE;
        });
    }

    /** While disallowed, the motion never counts as paused. */
    public void setDisallowPause(boolean disallowPause) {
        mDisallowPause = disallowPause;
        updatePaused();
    }

    /** Adds the position of the pointer at pointerIndex at the event's time. */
    public void addPosition(MotionEvent ev, int pointerIndex) {
        mDetector.addPosition(ev.getY(pointerIndex), ev.getEventTime());
    }

    private void updatePaused() {
        boolean isPaused = !mDisallowPause && mDetector.isPaused();
        if (isPaused != mIsPaused) {
            mIsPaused = isPaused;
            if (mOnMotionPauseListener != null) {
                mOnMotionPauseListener.onMotionPauseChanged(isPaused);
            }
        }
    }

    /** Forgets the positions, the pause and the listener, for the next gesture. */
    public void clear() {
        mDetector.clear();
        mOnMotionPauseListener = null;
        mDisallowPause = false;
        mIsPaused = false;
    }

    public interface OnMotionPauseListener {
        void onMotionPauseChanged(boolean isPaused);
    }
}
