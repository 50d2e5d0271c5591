package com.android.launcher3.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pool of views of one layout: views given back with {@link #recycle} are handed out again by
 * {@link #getView()} instead of being inflated anew.
 */
public class ViewPool<T extends View & ViewPool.Reusable> {

    private final Object[] mPool;

    private final LayoutInflater mInflater;
    private final ViewGroup mParent;
    private final int mLayoutId;

    private int mCurrentSize = 0;

    public ViewPool(Context context, ViewGroup parent, int layoutId, int maxSize,
            int initialSize) {
        mLayoutId = layoutId;
        mParent = parent;
        mInflater = LayoutInflater.from(context);
        mPool = new Object[maxSize];
        for (int i = 0; i < initialSize && i < maxSize; i++) {
            addToPool(inflateNewView());
        }
    }

    /** Gives the view back; it is recycled and dropped when the pool is full. */
    public void recycle(T view) {
        view.onRecycle();
        addToPool(view);
    }

    private void addToPool(T view) {
        if (mCurrentSize >= mPool.length) {
            // pool is full
            return;
        }
        mPool[mCurrentSize] = view;
        mCurrentSize++;
    }

    /** A view from the pool, or a new one when the pool is empty. */
    @SuppressWarnings("unchecked")
    public T getView() {
        if (mCurrentSize > 0) {
            mCurrentSize--;
            return (T) mPool[mCurrentSize];
        }
        return inflateNewView();
    }

    @SuppressWarnings("unchecked")
    private T inflateNewView() {
        return (T) mInflater.inflate(mLayoutId, mParent, false);
    }

    /**
     * Interface to indicate that this view is reusable
     */
    public interface Reusable {

        /**
         * Called when a view is recycled / added back to the pool
         */
        void onRecycle();
    }
}
