/*
 * Turns a steep vertical swipe in the toggle-bar or page-preview state into a call asking the
 * workspace to align a single page, with the direction taken from the swipe. Intercept records the
 * down point, and only on ACTION_UP does normalAreaDetect compare the up point against it. Before
 * that, checkTouchEvent rules out curved edges, the toggle bar area, multi-touch, a showing guide
 * and scrollable widgets. Both handlers return false, so events are never consumed and the page
 * alignment happens only as a side effect.
 */
package com.android.launcher3.touch

import android.view.MotionEvent
import android.view.ViewConfiguration
import com.android.launcher3.states.ColorBaseLauncherState
import com.android.launcher3.util.TouchController
import com.oppo.launcher.DebugLog
import com.oppo.launcher.FeatureOption
import com.oppo.launcher.Launcher
import com.oppo.launcher.toggleBar.ToggleBarManager
import com.oppo.launcher.util.LauncherUtil
import kotlin.math.atan

/**
 * 桌面整页居中滑动
 */
class SinglePageAlignTouchController(private val launcher: com.android.launcher3.Launcher) : TouchController,
    Launcher.ILauncherLifecycleObserver {
    private var mToggleBarManager: ToggleBarManager? = null
    /**
     * Read once in init from ViewConfiguration; the vertical slop used in normalAreaDetect is
     * scaled from this value.
     */
    private var mScaledTouchSlop: Int
    private var mDownX = 0f
    private var mDownY = 0f

    override fun onControllerInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (!(launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR) || launcher.isInState(
                ColorBaseLauncherState.PAGE_PREVIEW
            ))
        ) {
            return false
        }
        if (mToggleBarManager == null) {
            mToggleBarManager = (launcher as Launcher).toggleBarManager
        }
        // In the toggle-bar state, a non-empty state stack whose top is not the main state turns
        // the gesture off. A missing manager or an empty stack lets it through.
        if (launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR)
            && !(mToggleBarManager == null || mToggleBarManager?.isStackEmpty() == true)
            && mToggleBarManager!!.topState?.isInMainState() == false
        ) {
            return false
        }
        val action = ev?.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            // The down point is kept across calls so that a later ACTION_UP can be measured
            // against it.
            mDownX = ev!!.x
            mDownY = ev.y
        }
        return ev != null && normalAreaDetect(ev, mDownX.toInt(), mDownY.toInt())
    }

    /**
     * 判断当前touch坐标是否在ToggleBar View坐标区域内
     */
    private fun isInToggleBarArea(): Boolean {
        val toggleBarViewRect =
            if (mToggleBarManager != null) mToggleBarManager!!.toggleBarRootViewRect else null
        return toggleBarViewRect != null && toggleBarViewRect.contains(
            mDownX.toInt(),
            mDownY.toInt()
        )
    }

    private fun normalAreaDetect(ev: MotionEvent, x: Int, y: Int): Boolean {
        // A gesture whose down point lies within the status bar height is ignored.
        if (y < LauncherUtil.getRealStatusBarHeight(launcher)) {
            return false
        }
        // Every action other than UP returns here, and UP also returns when checkTouchEvent finds
        // a blocking condition, so only an unblocked UP reaches the angle test.
        when (ev.actionMasked) {
            MotionEvent.ACTION_UP -> if (checkTouchEvent(launcher, ev, x, y)) {
                if (DebugLog.ASSERT_DEBUG) DebugLog.w(
                    TAG,
                    "normalAreaDetect, checkTouchEvent false"
                )
                return false
            }
            else -> return false
        }
        var deltaX = Math.abs(ev.x - x)
        val deltaY = Math.abs(ev.y - y)
        // Setting deltaX to 1 avoids a division by zero, so a purely vertical move yields
        // atan(deltaY), which approaches π/2.
        if (deltaX == 0f) deltaX = 1f
        val theta = atan(deltaY / deltaX)
        // MAX_SWIPE_ANGLE is 60 degrees in radians, so only moves steeper than that count. For
        // example, deltaX 10 and deltaY 30 give atan(3) ≈ 1.249, which passes.
        if (theta > MAX_SWIPE_ANGLE) {
            var touchSlop: Int = mScaledTouchSlop * 6
            val height = launcher.dragLayer.height
            if (height > 0) {
                // The slop falls from 12.5 to 7.5 times the base slop as the down point moves from
                // top to bottom, and the second term uses integer division. For example, base 8
                // with the down point at half the height gives 100 − 20 = 80 px.
                touchSlop =
                    (mScaledTouchSlop * SCREEN_HEIGHT_SCALE_RADIO - mScaledTouchSlop * 5 * y / height).toInt()
            }
            if (DebugLog.ASSERT_DEBUG) DebugLog.w(
                TAG,
                "normalAreaDetect, touchSlop = " + touchSlop + ", theta = " + theta + ", deltaX = " + deltaX + ", deltaY = " + deltaY
            )
            // A downward move past the slop passes true and an upward move passes false. A move
            // within the slop does nothing.
            if (ev.y - y > touchSlop) {
                launcher.workspace.singlePageAlign(true)
            } else if (ev.y - y < -touchSlop) {
                launcher.workspace.singlePageAlign(false)
            }
        }
        return false
    }

    private fun checkTouchEvent(
        launcher: com.android.launcher3.Launcher,
        ev: MotionEvent,
        x: Int,
        y: Int
    ): Boolean {
        if (isTouchOnCurvedArea(launcher, x.toFloat())) {
            DebugLog.d(TAG, "checkTouchEvent: curved")
            return true
        }
        if (isInToggleBarArea()) {
            return true
        }
        // A first pointer id above zero, or two or more pointers, is treated as multi-touch and
        // blocks the gesture.
        if (ev.getPointerId(0) > 0 || ev.pointerCount >= 2) {
            return true
        }
        val guidePageManager = (launcher as Launcher).guidePageManager
        if (guidePageManager.isGuideShowing) {
            return true
        }
        return launcher.workspace.isTouchScrollAppWidget(x.toFloat(), y.toFloat())
    }

    /**
     * 曲面屏统一策略
     * 手机，平板 竖屏，禁止滑出系统导航
     */
    private fun isTouchOnCurvedArea(launcher: com.android.launcher3.Launcher, x: Float): Boolean {
        if (!FeatureOption.isCurvedDisplay()) return false

        // Only in portrait are the 50 px strips at the left and right edges excluded.
        return if (launcher.deviceProfile.isLandscape) {
            false
        } else x < CURVED_DISPLAY_LIMIT || x > launcher.dragLayer.width - CURVED_DISPLAY_LIMIT
    }

    override fun onControllerTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    companion object {
        private const val TAG = "SinglePageAlignTouchController"
        //大于该角度认为是有效的竖向滑动事件
        private const val MAX_SWIPE_ANGLE = 1.0471976f

        // 结合touch y 坐标来计算touch slop
        private const val SCREEN_HEIGHT_SCALE_RADIO = 12.5f

        // 曲面屏边缘区域宽度（像素）
        private const val CURVED_DISPLAY_LIMIT = 50.0f
    }

    init {
        val mConfig = ViewConfiguration.get(launcher)
        mScaledTouchSlop = mConfig.scaledTouchSlop
    }
}
