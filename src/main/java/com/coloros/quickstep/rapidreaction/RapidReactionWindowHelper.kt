package com.coloros.quickstep.rapidreaction

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AppGlobals
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.WindowManager
import com.coloros.quickstep.rapidreaction.utils.AnimationUtils
import com.coloros.quickstep.rapidreaction.utils.ColorRapidReactionAnimator
import com.coloros.quickstep.rapidreaction.widget.RapidIconView
import com.coloros.quickstep.rapidreaction.widget.TriggerPanelView
import com.coloros.quickstep.utils.LogUtils
import com.coloros.quickstep.utils.SingletonHolder
import com.oppo.launcher.R

/**
 * Shows the rapid reaction panel (TriggerPanelView: a float window and a mini window button) in
 * an overlay window while an app is swiped up. A finger that moves onto a button grows it and
 * animates the app's window into that window's preview; moving off plays the preview back to the
 * finger. A gesture that ends on a button goes to that zoom window.
 */
class RapidReactionWindowHelper private constructor() {
    companion object INSTANCE : SingletonHolder<RapidReactionWindowHelper>(::RapidReactionWindowHelper) {
        private const val TAG = "RapidReactionWindowHelper"
        // Where ColorRecentsView reports its clear button: below the tasks, or beside them.
        private const val CLEAR_BUTTON_SIDE_BOTTOM = 1
    }

    private val context: Context = AppGlobals.getInitialApplication()
    private val windowManager = context.getSystemService(WindowManager::class.java)
    private var panelView: TriggerPanelView? = null
    private var layoutDirection = View.LAYOUT_DIRECTION_LTR
    private var clearButtonSide = CLEAR_BUTTON_SIDE_BOTTOM
    private var clearButtonPosition = 0

    // Builds the window's animation into a preview: (to the float window, reverse).
    private var previewWindowAnimation: ((Boolean, Boolean) -> ColorRapidReactionAnimator)? = null
    private var previewAnimator: ColorRapidReactionAnimator? = null
    private var isReversing = false
    private var overlapIconView: View? = null

    fun updateLayoutDirection(direction: Int) {
        layoutDirection = direction
        panelView?.layoutDirection = direction
    }

    /** The clear button's side (1 below the tasks, 2 beside them) and its centre on that axis. */
    fun updateClearButtonPosition(side: Int, position: Int) {
        clearButtonSide = side
        clearButtonPosition = position
        panelView?.let { updatePanelRects(it) }
    }

    fun setPreviewWindowAnimation(animation: ((Boolean, Boolean) -> ColorRapidReactionAnimator)? = null) {
        previewWindowAnimation = animation
    }

    /** Adds the panel over the screen; a panel already shown stays as it is. */
    fun show() {
        if (panelView != null) {
            return
        }
        val panel = TriggerPanelView(context)
        panel.layoutDirection = layoutDirection
        panel.notifyRotationChange(context.resources.configuration.orientation)
        updatePanelRects(panel)
        val lp = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT
        )
        lp.title = TAG
        resetOverlap()
        panelView = panel
        windowManager.addView(panel, lp)
        LogUtils.d(TAG, "show")
    }

    /** Removes the panel and forgets the button that the finger was on. */
    fun hide() {
        val panel = panelView ?: return
        previewAnimator?.cancel()
        previewAnimator = null
        resetOverlap()
        panelView = null
        windowManager.removeViewImmediate(panel)
        LogUtils.d(TAG, "hide")
    }

    /**
     * Follows the finger: entering a button's touch area grows it, shows its title and plays the
     * window into the preview; leaving plays it back. True while the finger is on a button, when
     * the window is left to the preview.
     */
    fun showOverlapWithButtonAnimation(point: Point, animate: Boolean): Boolean {
        val panel = panelView ?: return false
        if (panel.isViewRectEmpty()) {
            return false
        }
        val iconView = when {
            isInTouchArea(panel.smallIconView, point) -> panel.smallIconView
            isInTouchArea(panel.getMiniIconView(), point) -> panel.getMiniIconView()
            else -> null
        }
        val lastIconView = overlapIconView
        if (iconView == lastIconView) {
            return iconView != null
        }
        overlapIconView = iconView
        if (lastIconView != null) {
            animateButton(panel, lastIconView, false, animate)
        }
        previewAnimator?.cancel()
        if (iconView != null) {
            animateButton(panel, iconView, true, animate)
            startPreviewAnimation(iconView == panel.smallIconView, false)
        } else if (lastIconView != null) {
            startPreviewAnimation(lastIconView == panel.smallIconView, true)
        }
        return iconView != null
    }

    /** True while the window plays back from a preview to the finger, which moves its target. */
    fun shouldUpdateRect(): Boolean = isReversing && previewAnimator?.isStarted == true

    fun updateWindowTargetRect(rect: RectF) {
        previewAnimator?.updateTargetRect(rect)
    }

    /** True while the finger is on a button: the gesture ends in a zoom window. */
    fun shouldAnimateToWindow(): Boolean = overlapIconView != null

    /** True while the finger is on the float window's button. */
    fun shouldAnimateToSmallWindow(): Boolean =
        overlapIconView != null && overlapIconView == panelView?.smallIconView

    private fun resetOverlap() {
        overlapIconView = null
        isReversing = false
    }

    private fun startPreviewAnimation(toFloatWindow: Boolean, reverse: Boolean) {
        val animation = previewWindowAnimation ?: return
        isReversing = reverse
        previewAnimator = animation(toFloatWindow, reverse).also { it.start() }
    }

    private fun isInTouchArea(view: View, point: Point): Boolean {
        if (view.width == 0 || view.height == 0) {
            return false
        }
        val area = RectF(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
        val scale = AnimationUtils.AnimationValue.TRIGGER_VIEW_TOUCH_AREA_SCALE
        area.inset(-area.width() * (scale - 1) / 2, -area.height() * (scale - 1) / 2)
        return area.contains(point.x.toFloat(), point.y.toFloat())
    }

    private fun animateButton(panel: TriggerPanelView, iconView: View, enter: Boolean, animate: Boolean) {
        val titleView = if (iconView == panel.smallIconView) panel.smallTitleView else panel.getMiniTitleView()
        val scale = if (enter) AnimationUtils.AnimationValue.TRIGGER_VIEW_MAX_SCALE else 1f
        // The circle grows while the glyph in it keeps its size.
        (iconView as RapidIconView).updateIconScale(scale)
        val scaleAnim = AnimatorSet()
        scaleAnim.playTogether(
            ObjectAnimator.ofFloat(iconView, View.SCALE_X, scale),
            ObjectAnimator.ofFloat(iconView, View.SCALE_Y, scale)
        )
        scaleAnim.duration = if (animate) AnimationUtils.AnimationValue.NORMAL_ANIM_DURATION else 0
        scaleAnim.interpolator = AnimationUtils.Interpolator.OVERLAP_WITH_BUTTON_INTERPOLATOR
        val titleAnim = ObjectAnimator.ofFloat(titleView, View.ALPHA, if (enter) 1f else 0f)
        titleAnim.startDelay = if (animate) AnimationUtils.AnimationValue.ALPHA_TO_TITLE_START_DELAY else 0
        titleAnim.duration = if (animate) AnimationUtils.AnimationValue.ALPHA_TO_TITLE_DURATION else 0
        titleAnim.interpolator = AnimationUtils.Interpolator.TITLE_ENTER_INTERPOLATOR
        scaleAnim.start()
        titleAnim.start()
    }

    /**
     * Places the two buttons a quarter of the screen from either side: in portrait centred on the
     * clear button's height, in landscape on the middle of the screen's height.
     */
    private fun updatePanelRects(panel: TriggerPanelView) {
        val metrics = context.resources.displayMetrics
        val shortSide = minOf(metrics.widthPixels, metrics.heightPixels)
        val longSide = maxOf(metrics.widthPixels, metrics.heightPixels)
        val size = context.resources.getDimensionPixelSize(R.dimen.icon_normal_size)
        val portraitCenterY = if (clearButtonSide == CLEAR_BUTTON_SIDE_BOTTOM && clearButtonPosition > 0)
            clearButtonPosition else longSide - size * 2
        val pLeft = squareAt(shortSide / 4, portraitCenterY, size)
        val pRight = squareAt(shortSide * 3 / 4, portraitCenterY, size)
        val lLeft = squareAt(longSide / 4, shortSide / 2, size)
        val lRight = squareAt(longSide * 3 / 4, shortSide / 2, size)
        panel.updateViewRect(pLeft, lLeft, pRight, lRight)
        LogUtils.d(TAG, "updatePanelRects: portrait ${pLeft.toShortString()} ${pRight.toShortString()}")
    }

    private fun squareAt(centerX: Int, centerY: Int, size: Int): Rect =
        Rect(centerX - size / 2, centerY - size / 2, centerX + size / 2, centerY + size / 2)
}
