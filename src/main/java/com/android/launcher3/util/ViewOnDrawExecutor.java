package com.android.launcher3.util;

import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.ViewTreeObserver.OnDrawListener;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * An executor that holds its tasks until the attached view draws its next frame, then runs them
 * on the main thread. Used to bind the pages other than the first after the first one shows.
 */
public class ViewOnDrawExecutor implements Executor, OnDrawListener, Runnable,
        OnAttachStateChangeListener {

    private final ArrayList<Runnable> mTasks = new ArrayList<>();

    private View mAttachedView;
    private boolean mCompleted;

    private boolean mLoadAnimationCompleted;
    private boolean mFirstDrawCompleted;

    /** Starts waiting for the view's next draw. */
    public void attachTo(View view) {
        mAttachedView = view;
        mAttachedView.addOnAttachStateChangeListener(this);
        if (mAttachedView.isAttachedToWindow()) {
            attachObserver();
        }
    }

    private void attachObserver() {
        if (!mCompleted) {
            mAttachedView.getViewTreeObserver().addOnDrawListener(this);
        }
    }

    @Override
    public void execute(Runnable command) {
        mTasks.add(command);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        attachObserver();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    @Override
    public void onDraw() {
        mFirstDrawCompleted = true;
        mAttachedView.post(this);
    }

    /** Called when the launcher's load animation ended: the tasks may run after the next draw. */
    public void onLoadAnimationCompleted() {
        mLoadAnimationCompleted = true;
        if (mAttachedView != null) {
            mAttachedView.post(this);
        }
    }

    @Override
    public void run() {
        // Post the pending tasks after both onDraw and onLoadAnimationCompleted have been called.
        if (mLoadAnimationCompleted && mFirstDrawCompleted && !mCompleted) {
            runAllTasks();
        }
    }

    /** Stops waiting; the pending tasks are dropped. */
    public void markCompleted() {
        mTasks.clear();
        mCompleted = true;
        if (mAttachedView != null) {
            mAttachedView.getViewTreeObserver().removeOnDrawListener(this);
            mAttachedView.removeOnAttachStateChangeListener(this);
        }
    }

    /** Runs the pending tasks now. */
    public void runAllTasks() {
        for (final Runnable r : mTasks) {
            r.run();
        }
        markCompleted();
    }

    public boolean isCompleted() {
        return mCompleted;
    }
}
