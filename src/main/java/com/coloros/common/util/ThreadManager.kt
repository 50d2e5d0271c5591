/*
 * Process-wide singleton offering a main-thread Handler, one background HandlerThread and a lazily
 * created fixed thread pool. start() must run before the handler-based methods work. Until then
 * postInThread and postInThreadDelay silently drop their work, and postInMainThread throws when
 * called off the main thread. The pool does not depend on start() and is created on first use.
 */
package com.coloros.common.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ThreadManager private constructor() {
    companion object {
        private const val TAG = "ThreadManager"
        private val sThreadManager = ThreadManager()
        @JvmStatic
        fun getInstance(): ThreadManager = sThreadManager
    }

    private var mMainHandler: Handler? = null
    private var mHandlerThread: HandlerThread? = null
    private var mHandler: Handler? = null
    private var mThreadExecutor: ExecutorService? = null
    fun start() {
        val mainLooper = Looper.getMainLooper()
        mMainHandler = Handler(mainLooper)
        mHandlerThread = HandlerThread(TAG)
        mHandlerThread!!.start()
        mHandlerThread!!.looper?.let {
            mHandler = Handler(it)
        }
    }

    fun getMainHandler() = mMainHandler
    fun getThreadHandler() = mHandler
    fun postInThread(runnable: () -> Unit) {
        mHandler?.post(runnable)
    }

    fun postInMainThread(runnable: Runnable?) {
        if (runnable == null) {
            return
        }
        // Already on the main thread, the runnable runs synchronously, so the caller sees its
        // effects before this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
            return
        }
        mMainHandler!!.post(runnable)
    }


    /**
     * The first initialization wins; a later call with a different thread count leaves the
     * existing pool unchanged.
     */
    @Synchronized
    fun initThreadPool(threads: Int) {
        if (mThreadExecutor == null) {
            mThreadExecutor = Executors.newFixedThreadPool(threads)
        }
    }

    @Synchronized
    fun initThreadPool() {
        if (mThreadExecutor == null) {
            mThreadExecutor = Executors.newFixedThreadPool(3)
        }
    }


    /**
     * Creates the default three-thread pool here if neither initThreadPool variant has run yet.
     */
    fun postInThreadPool(runnable: Runnable?) {
        if (runnable == null) {
            return
        }
        initThreadPool()
        mThreadExecutor!!.execute(runnable)
    }

    fun postInThreadDelay(runnable: Runnable?, delayTime: Long) {
        if (runnable == null) {
            return
        }
        // A null handler means start() has not run, and the runnable is discarded.
        mHandler?.postDelayed(runnable, delayTime)
    }


}
