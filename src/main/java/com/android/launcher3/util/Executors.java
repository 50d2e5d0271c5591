/*
 * Holds the launcher's process-wide executors, which are created when the class loads. There is a
 * fixed pool for general work, plus looper-backed executors for the main thread, a foreground UI
 * helper thread and the model thread. The helper methods start a HandlerThread and return its
 * looper.
 */
package com.android.launcher3.util;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's shared executors.
 */
public class Executors {

    /**
     * One thread per core, but never fewer than two; 8 cores give 8 threads and a single core
     * gives 2.
     */
    private static final int POOL_SIZE =
            Math.max(Runtime.getRuntime().availableProcessors(), 2);
    private static final int KEEP_ALIVE = 1;

    /** A general purpose thread pool. */
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            POOL_SIZE, POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /** Runs on the main thread. */
    public static final LooperExecutor MAIN_EXECUTOR =
            new LooperExecutor(Looper.getMainLooper());

    /** For short UI-related background work, at foreground priority. */
    public static final LooperExecutor UI_HELPER_EXECUTOR =
            new LooperExecutor(createAndStartNewForegroundLooper("UiThreadHelper"));

    /** The thread of the launcher's model: loading and updating items. */
    public static final LooperExecutor MODEL_EXECUTOR =
            new LooperExecutor(createAndStartNewLooper("launcher-loader"));

    public static Looper createAndStartNewLooper(String name) {
        return createAndStartNewLooper(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    public static Looper createAndStartNewLooper(String name, int priority) {
        // HandlerThread.getLooper waits until the thread has prepared its looper, so the looper
        // returned below is ready for use.
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        return thread.getLooper();
    }

    public static Looper createAndStartNewForegroundLooper(String name) {
        return createAndStartNewLooper(name, Process.THREAD_PRIORITY_FOREGROUND);
    }
}
