/*
 * Lazily creates one value from a provider, always on the main thread and with the application
 * context, and caches it for later calls. A call from another thread submits get to the main
 * executor and blocks until it returns; getNoCreate reads the cache without creating anything.
 */
package com.android.launcher3.util;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.ExecutionException;

/**
 * Holds one instance of T per process, created on the main thread from the application context.
 */
public class MainThreadInitializedObject<T> {

    private final ObjectProvider<T> mProvider;
    private T mValue;

    public MainThreadInitializedObject(ObjectProvider<T> provider) {
        mProvider = provider;
    }

    public T get(Context context) {
        if (mValue == null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // A null result is not cached, so the next get asks the provider again.
                mValue = mProvider.get(context.getApplicationContext());
            } else {
                try {
                    return Executors.MAIN_EXECUTOR.submit(() -> get(context)).get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return mValue;
    }

    public T getNoCreate() {
        return mValue;
    }

    public interface ObjectProvider<T> {
        T get(Context context);
    }
}
