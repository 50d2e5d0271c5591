package com.android.quickstep.util;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Hands the touches of a gesture on to a consumer that may come only once the gesture runs: the
 * touches before it are kept, and the consumer gets them first.
 */
public class CachedEventDispatcher {

    private Consumer<MotionEvent> mConsumer;
    private ArrayList<MotionEvent> mCache;

    public void dispatchEvent(MotionEvent event) {
        if (mConsumer != null) {
            mConsumer.accept(event);
            return;
        }
        if (mCache == null) {
            mCache = new ArrayList<>();
        }
        mCache.add(MotionEvent.obtain(event));
    }

    public void setConsumer(Consumer<MotionEvent> consumer) {
        mConsumer = consumer;
        if (mCache != null) {
            for (MotionEvent event : mCache) {
                consumer.accept(event);
                event.recycle();
            }
            mCache = null;
        }
    }

    public boolean hasConsumer() {
        return mConsumer != null;
    }
}
