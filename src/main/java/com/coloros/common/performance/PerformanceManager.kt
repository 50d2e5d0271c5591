/*
 * Keeps one shared map of named trace sections. Four sections are created with the singleton, and
 * any other name gets a bean the first time onRecordBegin sees it.
 */
package com.coloros.common.performance

import java.util.HashMap

class PerformanceManager private constructor() {

    private val mBeanMap: HashMap<String, TraceBean> = HashMap()

    init {
        addTraceBean(TraceType.COMPONENT_INIT_PRIORITY_HIGH)
        addTraceBean(TraceType.COMPONENT_INIT_PRIORITY_MIDDLE)
        addTraceBean(TraceType.COMPONENT_INIT_PRIORITY_LOW)
        addTraceBean(TraceType.USER_SWITCH)
    }

    private fun addTraceBean(name: String) {
        mBeanMap[name] = TraceBean(name)
    }

    /**
     * An unknown type gets a new bean that is started and then stored, so a later onRecordEnd with
     * the same string finds it.
     */
    fun onRecordBegin(type: String) {
        val bean = mBeanMap[type]
        if (null == bean) {
            val traceBean = TraceBean(type)
            traceBean.begin()
            mBeanMap[type] = traceBean
        } else {
            bean.begin()
        }
    }

    /**
     * An unknown type is ignored, and nothing is created here.
     */
    fun onRecordEnd(type: String) {
        val bean = mBeanMap[type]

        bean?.end()
    }

    class TraceType {
        companion object {
            const val COMPONENT_INIT_PRIORITY_HIGH = "ComponentInit_LevelHigh"
            const val COMPONENT_INIT_PRIORITY_MIDDLE = "ComponentInit_LevelMiddle"
            const val COMPONENT_INIT_PRIORITY_LOW = "ComponentInit_LevelLow"
            const val USER_SWITCH = "UserSwitch"
        }
    }

    companion object {
        const val TAG = "PerformanceManager"
        const val TAG_TRACE_LOG = "ColorOS"

        /**
         * Created eagerly, so getInstance returns this one object every time.
         */
        private val sInstance = PerformanceManager()

        @JvmStatic
        fun getInstance(): PerformanceManager {
            return sInstance
        }
    }
}
