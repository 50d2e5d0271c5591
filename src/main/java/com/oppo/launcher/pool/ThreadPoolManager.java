/*
 * Holds one process-wide thread pool for background Runnables, plus a HandlerThread used as a
 * timer for delayed submissions. The first getInstance call builds the pool and starts the handler
 * thread. start hands work straight to the pool. startDelayed waits on the handler thread, then
 * submits to the same pool. release stops the pool.
 */
package com.oppo.launcher.pool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

	private static final int THREAD_TIMER_OUT = 60;
	private static final int THREAD_QUEUE_SIZE = 50;

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to
	 * threads that skip the synchronized block.
	 */
	private static volatile ThreadPoolManager sInstance;

	private ThreadPoolExecutor mThreadPoolExecutor;	
	private HandlerThread mHandlerThread;
	private Handler mHandler;

	/**
	 * double check
	 */
	public static ThreadPoolManager getInstance() {
		if (sInstance == null) {
			synchronized (ThreadPoolManager.class) {
				if (sInstance == null) {
					sInstance = new ThreadPoolManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * private ThreadPoolManager, Don't allow to manual create ThreadPoolManager 
	 * class.
	 */
	private ThreadPoolManager() {
		int processNum = Runtime.getRuntime().availableProcessors();
		// With 4 processors this gives 5 core threads, at most 9 threads, and a queue of 50.
		// Threads beyond the core count are added only once the queue is full, and they end after
		// 60 idle seconds. Further tasks go to CustomRejectedExecutionHandler.
		mThreadPoolExecutor = new ThreadPoolExecutor(processNum + 1,
				processNum * 2 + 1, THREAD_TIMER_OUT, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(THREAD_QUEUE_SIZE),
				new CustomThreadFactory("ThreadPoolManager"),
				new CustomRejectedExecutionHandler());

		mHandlerThread = new HandlerThread("ThreadPoolManager");
		mHandlerThread.start();
		// getLooper blocks until the started thread has a looper, and returns null only if that
		// thread is no longer alive.
		Looper looper = mHandlerThread.getLooper();
		if (looper != null) {
			mHandler = new Handler(looper);
		} else {
			mHandlerThread.quit();
		}
	}

	public void start(Runnable runnable) {
		// Any Throwable from execute is printed and swallowed, so callers never see a failed
		// submission.
		try {
			mThreadPoolExecutor.execute(runnable);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void startDelayed(final Runnable runnable, long delayTime) {
		// The handler thread only times the delay; the Runnable itself still runs on a pool
		// thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					mThreadPoolExecutor.execute(runnable);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, delayTime);

	}

	public void release() {
		// shutdownNow interrupts running tasks and drops queued ones. Submissions after this are
		// rejected by the pool.
		mThreadPoolExecutor.shutdownNow();
	}
}
