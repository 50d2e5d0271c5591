package com.android.launcher3.util;

import android.os.Looper;
import android.os.MessageQueue;

/**
 * Utility class to block execution until the UI looper is idle.
 */
public class LooperIdleLock implements MessageQueue.IdleHandler, Runnable {

    private final Object mLock;

    private boolean mIsLocked;

    public LooperIdleLock(Object lock) {
        mLock = lock;
        mIsLocked = true;
        // The idle handler is added on the main thread's queue.
        Executors.MAIN_EXECUTOR.execute(this);
    }

    @Override
    public void run() {
        Looper.myQueue().addIdleHandler(this);
    }

    @Override
    public boolean queueIdle() {
        synchronized (mLock) {
            mIsLocked = false;
            mLock.notify();
        }
        return false;
    }

    /**
     * Waits for the lock to be released, or the timeout. Called with mLock held.
     * @return true if the lock is still held (the wait timed out).
     */
    public boolean awaitLocked(long ms) {
        if (mIsLocked) {
            try {
                // Just in case mFlushingWorkerThread changes but we aren't woken up,
                // wait no longer than 1sec at a time
                mLock.wait(ms);
            } catch (InterruptedException ex) {
                // Ignore
            }
        }
        return mIsLocked;
    }
}
