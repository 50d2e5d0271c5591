/*
 * Requests and releases resource boost scenes through a resource manager obtained for this class.
 * openGpuBoost sends the chosen type's action and timeout and returns the manager's result, which
 * closeGpuBoost later passes back to clear the scene.
 */
package com.coloros.quickstep.utils

import com.oplus.orms.OplusResourceManager
import com.oplus.orms.info.OrmsSaParam

class GpuBoostHelper private constructor() {

    var startAppPackage: String? = null

    private val mOrmsManager: OplusResourceManager? =
        OplusResourceManager.getInstance(GpuBoostHelper::class.java)

    /**
     * Timeouts go unchanged into the scene parameter; GESTURE gets 20000 against 1000 for opening
     * and closing apps.
     */
    enum class GpuBoostType(val action: String, val timeout: Int) {
        OPEN_APP("ORMS_ACTION_LAUNCHER_OPEN_APP_ANIMATION", 1000),
        CLOSE_APP("ORMS_ACTION_LAUNCHER_CLOSE_APP_ANIMATION", 1000),
        GESTURE("ORMS_ACTION_GESTURE_ANIMATION", 20000)
    }

    companion object INSTANCE : SingletonHolder<GpuBoostHelper>(::GpuBoostHelper) {
        private const val TAG = "GpuBoostHelper"
    }

    fun openGpuBoost(type: GpuBoostType): Long {
        LogUtils.d(TAG, "openGpuBoost: type = $type, " +
                "mOrmsManager = $mOrmsManager, " +
                "startAppPackage = $startAppPackage")
        // Returning -1 tells callers that no boost was requested because the manager is
        // unavailable.
        if (mOrmsManager == null) return -1
        return mOrmsManager.ormsSetSceneAction(
            OrmsSaParam(
                if (type == GpuBoostType.OPEN_APP && startAppPackage != null) {
                    // The package is consumed: it is sent with one OPEN_APP boost and then
                    // cleared, so later boosts send an empty string until startAppPackage is set
                    // again.
                    startAppPackage!!.apply {
                        startAppPackage = null
                    }
                } else {
                    ""
                },
                type.action,
                type.timeout
            )
        )
    }

    fun closeGpuBoost(boostFd: Long) {
        LogUtils.d(TAG, "closeGpuBoost: fd = $boostFd, mOrmsManager = $mOrmsManager")
        mOrmsManager?.ormsClrSceneAction(boostFd)
    }
}
