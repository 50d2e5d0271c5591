/*
 * Decides whether an edge navigation gesture should be swallowed by a mis-touch guard, swallowed
 * because the focused window ignores the home/menu key, or forced through over a screenshot edit
 * window, and maps touch events between the shifted, scaled screen and normal coordinates.
 * shouldInterceptGesture reads the rotation from a cached default display, asks
 * checkTopAppEnableMistouchPrevention whether the landscape top app is guarded, and treats
 * sHasSwipeOnceInMisTouch as a one-shot pass. The pass is set when a gesture is blocked while the
 * bar shows. It is cleared by a 2 s delayed runnable on the main handler, by the next gesture that
 * gets through, or by the mis-touch state listener. offsetEvent and resetEvent invert each other,
 * and both recycle the event they are given.
 */
package com.coloros.quickstep.gesture.helper

import android.app.OplusActivityManager
import android.app.OplusStatusBarManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.provider.Settings
import android.view.Display
import android.view.MotionEvent
import android.view.MotionEvent.PointerCoords
import android.view.MotionEvent.PointerProperties
import android.view.OplusScreenDragUtil
import android.view.OplusWindowManager
import android.view.Surface
import android.view.WindowManager
import android.widget.Toast

import com.coloros.quickstep.navigation.NavigationController
import com.coloros.quickstep.utils.AppUtils
import com.coloros.quickstep.utils.LogUtils
import com.coloros.quickstep.utils.VibrationUtils
import com.heytap.compat.c.a.a
import com.oplus.app.OplusAppInfo
import com.oppo.launcher.R
import com.oppo.launcher.util.LauncherUtil

import java.util.ArrayList

import kotlin.jvm.JvmStatic

/**
 * All fields are process-wide and shared by every caller of this object.
 */
object ColorGestureHelper {
    private const val TAG = "ColorGestureHelper"
    private const val KEY_GESTURE_MISTOUCH_IN_GAMEMODE = "gesture_mistouch_in_game_mode"

    /**
     * Filled on the first call to shouldInterceptGesture; only its rotation is read.
     */
    private var sDefaultDisplay: Display? = null
    /**
     * True while the one gesture allowed after a blocked one is still pending.
     */
    private var sHasSwipeOnceInMisTouch: Boolean = false
    /**
     * The last mis-touch toast, kept so that a newer toast or a gesture that gets through can
     * cancel it.
     */
    private var sMisTouchNoticeToast: Toast? = null

    /**
     * Toasts and the reset runnable run on the main looper, whatever thread calls in.
     */
    private val sMainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * In milliseconds.
     */
    private const val DELAY_MISTOUCH_RESET = 2000L

    /**
     * 导航栏隐藏时，只要判定为误触就拦截；导航栏显示时，误触防护下的第一次手势被拦截并弹出提示，2s内的下一次手势放行
     * @param context 上下文
     * @param ifShow 当前navBar是否显示或正在显示
     * @return 是否拦截手势
     */
    @JvmStatic
    fun shouldInterceptGesture(context: Context, ifShow: Boolean): Boolean {
        if (sDefaultDisplay == null) {
            val windowManager = context.getSystemService(WindowManager::class.java)
            sDefaultDisplay = windowManager.defaultDisplay
        }
        val rotation: Int = sDefaultDisplay!!.rotation
        LogUtils.d(
            TAG, "shouldInterceptGesture() rotation=" + rotation
                    + ", topPkg=" + AppUtils.getTopAppPkg()
                    + ", isTopAppFullscreen=" + AppUtils.isTopAppFullscreen()
        )
        // This branch does not set the pass flag or show a toast, so a hidden-bar mis-touch leaves
        // the pass unused.
        if (!ifShow) {//现在没显示，看看有没有触发以历史误触行为

            return NavigationController.INSTANCE.get().isGestureMistouchPreventionActive
                    && checkTopAppEnableMistouchPrevention(context, rotation)
                    && !sHasSwipeOnceInMisTouch
        }
        //如果当前navBar要显示，需要判断是否需要拦截这次手势
        if (NavigationController.INSTANCE.get().isGestureMistouchPreventionActive
            && checkTopAppEnableMistouchPrevention(context, rotation)
            && !sHasSwipeOnceInMisTouch
        ) {//存在误触操作，安排reset，并弹出误触Toast
            // Example: a swipe at t=0 is blocked and sets the flag. A swipe at t=1.5 s finds the
            // flag set, goes to the else branch, passes and clears the flag. A swipe at t=2.5 s
            // finds the flag already reset and is blocked again.
            sHasSwipeOnceInMisTouch = true
            // Removing the old reset before posting keeps only one pending reset, so each blocked
            // gesture restarts the 2 s window.
            sMainHandler.removeCallbacks(sMistouchReset)
            sMainHandler.postDelayed(sMistouchReset, DELAY_MISTOUCH_RESET) //2s后自动reset
            sMainHandler.post(getMistouchToastRunnable(context))
            return true
        } else {
            // Also reached when the guard is off or the device is in portrait, so the pass and any
            // pending reset or toast are dropped.
            sHasSwipeOnceInMisTouch = false
            sMainHandler.removeCallbacks(sMistouchReset)
            if (null != sMisTouchNoticeToast) {
                sMisTouchNoticeToast!!.cancel()
            }
        }
        return false
    }

    private fun checkTopAppEnableMistouchPrevention(context: Context, rotation: Int): Boolean {
        // Only ROTATION_90 and ROTATION_270 can be guarded.
        if (rotation == Surface.ROTATION_0 ||
            rotation == Surface.ROTATION_180) {
            return false
        }
        // The default -1 means the setting is absent.
        val appType: Int = Settings.Secure.getInt(context.contentResolver, KEY_GESTURE_MISTOUCH_IN_GAMEMODE, -1)
        LogUtils.d(TAG, "check mistouch prevention, appType(game --1; app--0):" + appType)
		// A stored value decides on its own, and only 1 enables the guard.
		if (appType != -1) {
            return appType == 1
        } else {
            return checkMisTouchPreventionByFrwksApi()
        }
     }

    private fun checkMisTouchPreventionByFrwksApi(): Boolean {
        val activityManager = OplusActivityManager()
        // Starts empty, so after a RemoteException the list is non-null but fails the size check
        // and the method returns false.
        var appinfos: List<*>? = ArrayList<Any>()
        try {
            appinfos = activityManager.allTopAppInfos
            LogUtils.i(TAG,"appinfos: " + appinfos)
        } catch (e: RemoteException) {
            LogUtils.e(TAG, e)
        }
        // Runs only with exactly one top app info; with zero or several it returns false.
        if (appinfos != null && appinfos.size == 1) try {
                val topAppInfo = appinfos[0] as OplusAppInfo?
                LogUtils.d(TAG,"colorappinfo: " + topAppInfo)
                if (topAppInfo != null) {
                    val oplusAppInfo = OplusAppInfo(topAppInfo)
                    val statusBarManager = OplusStatusBarManager()
                    // Both the status bar's fullscreen flag and a landscape orientation request
                    // must hold.
                    if (statusBarManager.topIsFullscreen && isAppRequestLand(oplusAppInfo)) {
                        val topActivity: ComponentName = oplusAppInfo.topActivity
                        // True when the top activity's package differs from launchedFromPackage,
                        // or when it is a root activity.
                        if (topActivity.packageName != oplusAppInfo.launchedFromPackage || oplusAppInfo.isRootActivity) {
                            LogUtils.d(TAG,"launched from local or root activity:" + oplusAppInfo.isRootActivity)
                            return true
                        }
                    }
                }
            } catch (ex: a) {
                LogUtils.e(TAG, ex)
            } catch (ex: RemoteException) {
                LogUtils.e(TAG, ex)
            }
        return false
    }

    /**
     * Only the four fixed or explicitly landscape constants count; unspecified, sensor-only and
     * portrait values give false.
     */
    private fun isAppRequestLand(appInfo: OplusAppInfo) : Boolean {
        val orn = appInfo.orientation
        return orn == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                orn == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                orn == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                orn == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
    }

    /*
     * 当前焦点窗口忽略HOME/菜单键时拦截手势并振动
     */
    fun isFocusedWindowIgnoreHomeMenuKey(context: Context): Boolean {
        val uhk_state = updateHomeMenuKeyState()
        // Any nonzero state intercepts the gesture and vibrates before returning true.
        if (uhk_state != 0) {
            LogUtils.d(TAG, " intercept gesture because keyState is $uhk_state")
            VibrationUtils.vibrate(context, 0)
            return true
        }
        return false
    }

    /**
     * True only when LauncherUtil reports the current window as the screenshot edit window.
     */
    fun forceStartGesture(context: Context): Boolean {
        return if (LauncherUtil.isScreenShotEditWindow(context)) {
            LogUtils.d(TAG, "forceStartGesture because current window is screen shot")
            true
        } else {
            false
        }
    }

    /**
     * Any exception leaves 0, which means no interception.
     */
    private fun updateHomeMenuKeyState(): Int {
        val oplusWm = OplusWindowManager()
        var uhk_state = 0
        try {
            uhk_state = oplusWm.focusedWindowIgnoreHomeMenuKey
        } catch (e: Exception) {
            // ignore.
        }
        return uhk_state
    }

    /**
     * Maps each pointer from the shifted, scaled screen to full-screen space with x' = (x -
     * offsetX) / scale, and y the same with offsetY. Example: scale 0.5, offsetX 100, x 300 gives
     * 400. Outside the offset state the same event is returned untouched; otherwise the input is
     * recycled and only the returned event may be used.
     */
    fun offsetEvent(event: MotionEvent): MotionEvent {
        var event = event
        if (OplusScreenDragUtil.isOffsetState()) {
            val xFactor = OplusScreenDragUtil.getScale()
            val xOffset = OplusScreenDragUtil.getOffsetX()
            val yOffset = OplusScreenDragUtil.getOffsetY()

            // Inject a translated event.
            val downTime = event.downTime
            val eventTime = event.eventTime
            val action = event.action
            val pointerCount = event.pointerCount
            // Each array is filled with fresh objects here and replaced again inside the loop.
            val pointerProperties = arrayOfNulls<PointerProperties>(pointerCount).map {
                MotionEvent.PointerProperties()
            }.toTypedArray()
            val pointerCoords = arrayOfNulls<PointerCoords>(pointerCount).map {
                MotionEvent.PointerCoords()
            }.toTypedArray()
            val metaState = event.metaState
            val buttonState = event.buttonState
            val xPrecision = event.xPrecision
            val yPrecision = event.yPrecision
            val deviceId = event.deviceId
            val edgeFlags = event.edgeFlags
            val source = event.source
            val flags = event.flags
            // Copying each pointer's properties and coords first keeps its id, pressure and size;
            // only x and y are then rewritten.
            for (i in 0 until pointerCount) {
                pointerProperties[i] = PointerProperties()
                pointerCoords[i] = PointerCoords()
                event.getPointerProperties(i, pointerProperties[i])
                event.getPointerCoords(i, pointerCoords[i])
                pointerCoords[i].x = (event.getX(i) - xOffset) / xFactor
                // The y axis is divided by the same scale factor as x.
                pointerCoords[i].y = (event.getY(i) - yOffset) / xFactor
            }
            LogUtils.d(
                TAG,
                "offsetEvent scale:" + xFactor + " offsetX:" + xOffset + " offsetY:" + yOffset
            )
            // Recycled only after every value has been read from it, since it must not be read
            // after recycling.
            event.recycle()
            // The rebuilt event keeps the original times, action, states, device, source and
            // flags.
            event = MotionEvent.obtain(
                downTime, eventTime, action,
                pointerCount, pointerProperties, pointerCoords, metaState,
                buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags
            )
        }
        return event
    }

    /**
     * Inverse of offsetEvent: x = x * scale + offsetX. Example: 400 * 0.5 + 100 gives 300, so the
     * two methods round-trip.
     */
    fun resetEvent(event: MotionEvent): MotionEvent {
        var event = event
        if (OplusScreenDragUtil.isOffsetState()) {
            val xFactor = OplusScreenDragUtil.getScale()
            val xOffset = OplusScreenDragUtil.getOffsetX()
            val yOffset = OplusScreenDragUtil.getOffsetY()

            // Inject a translated event.
            val downTime = event.downTime
            val eventTime = event.eventTime
            val action = event.action
            val pointerCount = event.pointerCount
            val pointerProperties = arrayOfNulls<PointerProperties>(pointerCount).map {
                MotionEvent.PointerProperties()
            }.toTypedArray()
            val pointerCoords = arrayOfNulls<PointerCoords>(pointerCount).map {
                MotionEvent.PointerCoords()
            }.toTypedArray()
            val metaState = event.metaState
            val buttonState = event.buttonState
            val xPrecision = event.xPrecision
            val yPrecision = event.yPrecision
            val deviceId = event.deviceId
            val edgeFlags = event.edgeFlags
            val source = event.source
            val flags = event.flags
            for (i in 0 until pointerCount) {
                pointerProperties[i] = PointerProperties()
                pointerCoords[i] = PointerCoords()
                event.getPointerProperties(i, pointerProperties[i])
                event.getPointerCoords(i, pointerCoords[i])
                pointerCoords[i].x = (event.getX(i) * xFactor + xOffset)
                pointerCoords[i].y = (event.getY(i) * xFactor + yOffset)
            }
            // As in offsetEvent, the input is recycled after reading and the caller must use the
            // returned event.
            event.recycle()
            event = MotionEvent.obtain(
                downTime, eventTime, action,
                pointerCount, pointerProperties, pointerCoords, metaState,
                buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags
            )
        }
        return event
    }

    /**
     * Posted 2 s after a blocked gesture, and removed when a gesture gets through first.
     */
    private val sMistouchReset: Runnable = object : Runnable {
        override fun run() {
            sHasSwipeOnceInMisTouch = false
        }
    }

    /**
     * Clears the pass whenever NavigationController reports a mis-touch state change, once it is
     * registered through getMistouchStateChangeListener.
     */
    private val sMistouchStateChangeListener = object : NavigationController.MistouchStateChangeListener {
        override fun onMistouchStateChange() {
            sHasSwipeOnceInMisTouch = false
        }
    }

    /**
     * Returns the same instance each time, so it can be registered and later unregistered.
     */
    fun getMistouchStateChangeListener() : NavigationController.MistouchStateChangeListener {
        return sMistouchStateChangeListener
    }

    /**
     * The runnable captures context, but the toast is built from its application context.
     */
    private fun getMistouchToastRunnable(context: Context) : Runnable {
        return object : Runnable {
            override fun run() {
                // Cancelling the previous toast keeps repeated blocked gestures from queuing
                // toasts.
                if (sMisTouchNoticeToast != null) {
                    sMisTouchNoticeToast!!.cancel()
                }
                sMisTouchNoticeToast = Toast.makeText(
                    context.applicationContext,
                    R.string.navigation_gesture_swipe_mistouch_tips,
                    Toast.LENGTH_SHORT
                )
                sMisTouchNoticeToast!!.show()
            }
        }
    }


}
