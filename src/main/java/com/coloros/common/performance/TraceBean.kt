/*
 * Wraps a platform timing log for one named section. begin opens a trace labelled with the shared
 * log tag, a dash and the name, and end closes it only once begin has run.
 */
package com.coloros.common.performance

import android.util.TimingsTraceLog

open class TraceBean(tag: String) {
    private val mName: String = tag
    private val mLog = TimingsTraceLog(PerformanceManager.TAG_TRACE_LOG, 4096L)
    private var mStarted = false

    open fun begin() {
        mLog.traceBegin(PerformanceManager.TAG_TRACE_LOG + "-" + mName)
        mStarted = true
    }

    open fun end() {
        if (!mStarted) {
            return
        }
        mLog.traceEnd()
    }
}
