/*
 * Creates daemon threads for a pool, each named after the pool with a counter that starts at 1,
 * such as "name-1" and then "name-2".
 */
package com.oppo.launcher.pool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the pool's threads, named after the pool and numbered, in the background priority.
 */
public class CustomThreadFactory implements ThreadFactory {

    private final String mName;
    private final AtomicInteger mCount = new AtomicInteger(1);

    public CustomThreadFactory(String name) {
        mName = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(() -> {
            // This is set inside the thread because setThreadPriority applies to the calling
            // thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            r.run();
        }, mName + "-" + mCount.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
