package com.oppo.launcher.pool;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * When the pool is full, the task runs on the caller's thread, unless the pool is shut down.
 */
public class CustomRejectedExecutionHandler implements RejectedExecutionHandler {

    private static final String TAG = "ThreadPoolManager";

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        if (executor.isShutdown()) {
            Log.w(TAG, "task rejected, the pool is shut down");
            return;
        }
        r.run();
    }
}
