/*
 * Gives the app one shared background executor built on a cached thread pool, so data-loading work
 * can be submitted from anywhere without each caller creating its own threads. Each submit
 * overload passes its task to that single pool and returns the pool's Future.
 */
package com.coloros.quickstep.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ColorDataLoadBackgroundExecutor {
    private static final ColorDataLoadBackgroundExecutor sInstance =
        new ColorDataLoadBackgroundExecutor();
    /**
     * A cached pool creates threads on demand, reuses idle ones and lets long-idle threads expire,
     * so short bursts of loading work do not keep threads alive.
     */
    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    public static ColorDataLoadBackgroundExecutor get() {
        return sInstance;
    }

    public <T> Future<T> submit(Callable<T> callable) {
        return this.mExecutorService.submit(callable);
    }

    public Future<?> submit(Runnable runnable) {
        return this.mExecutorService.submit(runnable);
    }

    public <T> Future<T> submit(Runnable runnable, T t) {
        return this.mExecutorService.submit(runnable, t);
    }
}
