/*
 * Paints a quick-startup banner over a task thumbnail when the bound task supports it: a
 * translucent rounded strip along one edge, a trapezoid ornament on its inner side, and an icon
 * frame beside a title string. bind decides through canShowLightningIcon whether the banner shows
 * and loads the default icon frame. showLightningAnimation then runs an endless ValueAnimator
 * whose every tick moves currentFrame one step through 0..99 and redraws. drawSomethings paints
 * the three layers in order, and currentRotation, set by onRotationChanged, picks which edge the
 * strip uses. One alpha drives all four paints through LIGHTNING_ALPHA, and a dark-mode observer
 * is added on attach and removed on detach.
 */
package com.coloros.quickstep.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Trace
import android.util.AttributeSet
import android.util.FloatProperty
import android.util.Log
import android.view.Surface
import com.android.quickstep.views.TaskThumbnailView
import com.android.systemui.shared.recents.model.Task
import com.color.support.util.ColorDarkModeHelper
import com.color.support.util.ColorDarkModeUtil
import com.coloros.quickstep.quickstartup.ColorLightningSourceLoader
import com.coloros.quickstep.utils.LogUtils
import com.oppo.launcher.R

class ColorTaskThumbnailView : TaskThumbnailView {

    /**
     * DEFAULT_FRAME and CLEAR are sentinel frame numbers outside the 0..99 animation range;
     * updateFrame maps them to the default bitmap and to no bitmap.
     */
    private val TAG = "ColorTaskThumbnailView"
    private val DEFAULT_FRAME = -1
    private val CLEAR = -2
    private val MAX_ALPHA = 255
    /**
     * Caps the strip's alpha so it stays partly see-through even at full lightning alpha: alpha
     * 1.0 gives 230 of 255.
     */
    private val MAX_BACKGROUND_ALPHA = 230

    /**
     * Gates all banner drawing and animation; only canShowLightningIcon sets it.
     */
    private var showLightningIcon = false
    /**
     * Bitmap for currentFrame, null when the frame is CLEAR; iconRect holds its size for layout.
     */
    private var iconBitmap: Bitmap? = null
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ornamentPaint: Paint = Paint()
    private val backgroundPaint: Paint = Paint()
    private val textPaint: Paint = Paint()
    private val iconRect: Rect = Rect()
    /**
     * Bounds of title, measured once in the constructor; its width is used to centre the
     * icon-and-text group.
     */
    private val textRect: Rect = Rect()

    /**
     * Holds a Surface.ROTATION_* constant and selects the edge and corner layout in every draw
     * method.
     */
    private var currentRotation = Surface.ROTATION_0

    private val backgroundPath = Path()
    private val ornamentPath = Path()
    private val tmpRect = RectF()
    /**
     * Corner radii for Path.addRoundRect as x/y pairs in the order top-left, top-right,
     * bottom-right, bottom-left; updateLightningCorner fills it.
     */
    private val radius = FloatArray(8)
    /**
     * Starts at CLEAR, so the first updateFrame(DEFAULT_FRAME) is not skipped by the equality
     * check in updateFrame.
     */
    private var currentFrame = CLEAR

    /**
     * Thumbnail colour used by bind in night mode; the dark-mode observer refreshes it.
     */
    var taskBackgroundColor = Color.BLACK
    private var bgHeight = 0
    private var margin = 0
    private var title: String
    private var ornamentShortSide = 0f
    private var ornamentLongSide = 0f
    private var ornamentHeight = 0f
    /**
     * Offset from a vertical centre line to the text baseline that centres the font box on that
     * line. For top -40 and bottom 10: 50/2 - 10 = 15, so the box spans centre-25 to centre+25.
     */
    private var distance = 0

    private var lightningAnimator: ValueAnimator? = null

    /**
     * All three constructors do the same setup, so a change to paints or dimensions has to be made
     * in each.
     */
    constructor(context: Context) : super(context) {
        textPaint.isAntiAlias = true
        textPaint.color = resources.getColor(R.color.white)
        textPaint.strokeWidth = 3f
        textPaint.textSize = resources.getDimension(R.dimen.quick_startup_title_size)
        textPaint.textAlign = Paint.Align.LEFT
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        ornamentPaint.isAntiAlias = true
        ornamentPaint.style = Paint.Style.FILL
        ornamentPaint.color = resources.getColor(R.color.quick_startup_ornament_background)

        backgroundPaint.isAntiAlias = true
        backgroundPaint.style = Paint.Style.FILL
        // SRC_ATOP paints the strip only where the canvas already has pixels, so it follows the
        // thumbnail's shape.
        backgroundPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP))
        backgroundPaint.color = resources.getColor(R.color.quick_startup_background)
        bgHeight = resources.getDimensionPixelSize(R.dimen.quick_startup_background_height)
        margin = resources.getDimensionPixelSize(R.dimen.quick_startup_icon_margin)

        title = resources.getString(R.string.color_lightning_start_title)
        ornamentShortSide = resources.getDimension(R.dimen.quick_startup_ornament_short_side)
        ornamentLongSide = resources.getDimension(R.dimen.quick_startup_ornament_long_side)
        ornamentHeight = resources.getDimension(R.dimen.quick_startup_ornament_height)
        // The title is measured once here. textRect is not updated afterwards, so title and text
        // size must be final by this point.
        textPaint.getTextBounds(title, 0, title.length, textRect)

        val fm = textPaint.fontMetricsInt
        distance = (fm.bottom - fm.top)/2 - fm.bottom

        taskBackgroundColor = ColorDarkModeHelper.getInstance().backgroundColor
    }

    /**
     * Same setup as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        textPaint.isAntiAlias = true
        textPaint.color = resources.getColor(R.color.white)
        textPaint.strokeWidth = 3f
        textPaint.textSize = resources.getDimension(R.dimen.quick_startup_title_size)
        textPaint.textAlign = Paint.Align.LEFT
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        ornamentPaint.isAntiAlias = true
        ornamentPaint.style = Paint.Style.FILL
        ornamentPaint.color = resources.getColor(R.color.quick_startup_ornament_background)

        backgroundPaint.isAntiAlias = true
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP))
        backgroundPaint.color = resources.getColor(R.color.quick_startup_background)
        bgHeight = resources.getDimensionPixelSize(R.dimen.quick_startup_background_height)
        margin = resources.getDimensionPixelSize(R.dimen.quick_startup_icon_margin)

        title = resources.getString(R.string.color_lightning_start_title)
        ornamentShortSide = resources.getDimension(R.dimen.quick_startup_ornament_short_side)
        ornamentLongSide = resources.getDimension(R.dimen.quick_startup_ornament_long_side)
        ornamentHeight = resources.getDimension(R.dimen.quick_startup_ornament_height)
        textPaint.getTextBounds(title, 0, title.length, textRect)

        val fm = textPaint.fontMetricsInt
        distance = (fm.bottom - fm.top)/2 - fm.bottom

        taskBackgroundColor = ColorDarkModeHelper.getInstance().backgroundColor
    }

    /**
     * Same setup as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        textPaint.isAntiAlias = true
        textPaint.color = resources.getColor(R.color.white)
        textPaint.strokeWidth = 3f
        textPaint.textSize = resources.getDimension(R.dimen.quick_startup_title_size)
        textPaint.textAlign = Paint.Align.LEFT
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        ornamentPaint.isAntiAlias = true
        ornamentPaint.style = Paint.Style.FILL
        ornamentPaint.color = resources.getColor(R.color.quick_startup_ornament_background)

        backgroundPaint.isAntiAlias = true
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP))
        backgroundPaint.color = resources.getColor(R.color.quick_startup_background)
        bgHeight = resources.getDimensionPixelSize(R.dimen.quick_startup_background_height)
        margin = resources.getDimensionPixelSize(R.dimen.quick_startup_icon_margin)

        title = resources.getString(R.string.color_lightning_start_title)
        ornamentShortSide = resources.getDimension(R.dimen.quick_startup_ornament_short_side)
        ornamentLongSide = resources.getDimension(R.dimen.quick_startup_ornament_long_side)
        ornamentHeight = resources.getDimension(R.dimen.quick_startup_ornament_height)
        textPaint.getTextBounds(title, 0, title.length, textRect)

        val fm = textPaint.fontMetricsInt
        distance = (fm.bottom - fm.top)/2 - fm.bottom

        taskBackgroundColor = ColorDarkModeHelper.getInstance().backgroundColor
    }

    /**
     * Recolours the base paints for the task, then decides whether the banner is shown.
     */
    override fun bind(task: Task?) {
        super.bind(task)

        val color = if (ColorDarkModeUtil.isNightMode(mContext)) {
            taskBackgroundColor
        } else {
            if (task == null) {
                Color.WHITE
            } else {
                // OR with Color.BLACK forces full opacity: 0x00336699 becomes 0xFF336699.
                task.colorBackground or Color.BLACK
            }
        }
        mPaint.color = color
        mBackgroundPaint.color = color

        Log.d(TAG, "bind: pkg = ${task?.packageName}, lightning = ${task?.isSupportQuickStartup}")
        // The banner is shown only for a non-null task that reports quick-startup support.
        canShowLightningIcon(task != null && task.isSupportQuickStartup)
    }

    /**
     * The float is truncated and compared with Surface.ROTATION_* values (0 to 3), so a degree
     * value such as 90f matches no branch in the draw code.
     */
    override fun onRotationChanged(rotation: Float) {
        LogUtils.d(TAG, "onRotationChanged: rotation = ${rotation}")
        currentRotation = rotation.toInt()
        invalidate()
    }

    /**
     * Does nothing unless the banner is shown. The animated value from 0 to 1 is never read: each
     * update tick advances one frame, so the frame rate follows the animator's tick rate.
     * onAnimationStart sets DEFAULT_FRAME (-1), so the first tick moves to frame 0. Because the
     * animator repeats forever, it ends only through cancelLightningAnimation.
     */
    override fun showLightningAnimation() {
        if (!showLightningIcon) return
        LogUtils.d(TAG, "showLightningAnimation: this = $this, task = $mTask")
        // The old animator is cancelled before the new one is stored. Its end listener sets
        // lightningAnimator to null, and doing this after the assignment would drop the new
        // animator.
        cancelLightningAnimation()
        lightningAnimator = ValueAnimator.ofFloat(0f, 1f)
        lightningAnimator?.apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener {
                val targetFrame = calculateNextFrame()
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#updateFrame( $targetFrame )")
                updateFrame(targetFrame)
                invalidate()
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    updateFrame(DEFAULT_FRAME)
                }
                // Runs after a cancel as well. It leaves the default frame if the banner is still
                // enabled and no bitmap otherwise, then releases the animator.
                override fun onAnimationEnd(animation: Animator) {
                    if (showLightningIcon) {
                        updateFrame(DEFAULT_FRAME)
                    } else {
                        updateFrame(CLEAR)
                    }
                    invalidate()
                    lightningAnimator = null
                }
            })
            start()
        }
    }

    /**
     * Leaves lightningAnimator itself unchanged; the animator's end listener clears it.
     */
    override fun cancelLightningAnimation() {
        LogUtils.d(TAG, "cancelLightningAnimation: this = $this, task = $mTask, lightningAnimator = $lightningAnimator")
        lightningAnimator?.run {
            if (isStarted) {
                cancel()
            }
        }
    }

    /**
     * Pairs with removeObserver in onDetachedFromWindow, so the observer is registered only while
     * attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val darkModeHelper = ColorDarkModeHelper.getInstance()
        darkModeHelper.addObserver(observer)
    }

    override fun onDetachedFromWindow() {
        LogUtils.d(TAG, "onDetachedFromWindow: ")
        super.onDetachedFromWindow()
        // Drops the bitmap and stops any animation before the observer is removed.
        reset()
        val darkModeHelper = ColorDarkModeHelper.getInstance()
        darkModeHelper.removeObserver(observer)
    }

    /**
     * Skips everything while the banner is hidden or no frame bitmap is loaded. Layers are painted
     * background, ornament, then icon and text, so later ones sit on top.
     */
    override fun drawSomethings(canvas: Canvas) {
        if (!showLightningIcon || iconBitmap == null) return
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#drawSomethings( $currentFrame )")
        drawBackground(canvas)
        drawOrnament(canvas)
        drawIconAndText(canvas)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * Builds a strip bgHeight thick along the bottom edge for rotations 0 and 180, the left edge
     * for 90 and the right edge for 270. For a 0,0,1080,2000 canvas with bgHeight 120 at rotation
     * 0, the strip is 0,1880,1080,2000.
     */
    private fun drawBackground(canvas: Canvas) {
        // Radii are refreshed on every draw from the base class's current corner radius, so they
        // follow that value as it changes.
        updateLightningCorner(mCurrentCornerRadius)
        tmpRect.setEmpty()
        backgroundPath.reset()
        when(currentRotation) {
            Surface.ROTATION_0 -> {
                tmpRect.set(mCanvasRect.left.toFloat(),
                        (mCanvasRect.bottom - bgHeight).toFloat(),
                        mCanvasRect.right.toFloat(),
                        mCanvasRect.bottom.toFloat())
            }
            Surface.ROTATION_90 -> {
                tmpRect.set(mCanvasRect.left.toFloat(),
                        mCanvasRect.top.toFloat(),
                        (mCanvasRect.left + bgHeight).toFloat(),
                        mCanvasRect.bottom.toFloat())
            }
            Surface.ROTATION_180 -> {
                tmpRect.set(mCanvasRect.left.toFloat(),
                        (mCanvasRect.bottom - bgHeight).toFloat(),
                        mCanvasRect.right.toFloat(),
                        mCanvasRect.bottom.toFloat())
            }
            Surface.ROTATION_270 -> {
                tmpRect.set((mCanvasRect.right - bgHeight).toFloat(),
                        mCanvasRect.top.toFloat(),
                        mCanvasRect.right.toFloat(),
                        mCanvasRect.bottom.toFloat())
            }
        }
        backgroundPath.addRoundRect(tmpRect, radius, Path.Direction.CCW)
        canvas.drawPath(backgroundPath, backgroundPaint)
    }

    /**
     * Draws a trapezoid whose long side lies on the strip's inner edge and whose short side sits
     * ornamentHeight inside the strip, both centred on the canvas centre line across that edge.
     */
    private fun drawOrnament(canvas: Canvas) {
        ornamentPath.reset()
        when(currentRotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                ornamentPath.moveTo(mCanvasRect.centerX() - ornamentLongSide/2f, (mCanvasRect.bottom - bgHeight).toFloat())
                ornamentPath.lineTo(mCanvasRect.centerX() + ornamentLongSide/2f, (mCanvasRect.bottom - bgHeight).toFloat())
                ornamentPath.lineTo(mCanvasRect.centerX() + ornamentShortSide/2f, mCanvasRect.bottom - bgHeight + ornamentHeight)
                ornamentPath.lineTo(mCanvasRect.centerX() - ornamentShortSide/2f, mCanvasRect.bottom - bgHeight + ornamentHeight)
                ornamentPath.close()
                canvas.drawPath(ornamentPath, ornamentPaint)
            }
            Surface.ROTATION_90 -> {
                ornamentPath.moveTo((mCanvasRect.left + bgHeight).toFloat(), mCanvasRect.centerY() - ornamentLongSide/2f)
                ornamentPath.lineTo((mCanvasRect.left + bgHeight).toFloat(), mCanvasRect.centerY() + ornamentLongSide/2f)
                ornamentPath.lineTo(mCanvasRect.left + bgHeight - ornamentHeight, mCanvasRect.centerY() + ornamentShortSide/2f)
                ornamentPath.lineTo(mCanvasRect.left + bgHeight - ornamentHeight, mCanvasRect.centerY() - ornamentShortSide/2f)
                ornamentPath.close()
                canvas.drawPath(ornamentPath, ornamentPaint)
            }
            Surface.ROTATION_270 -> {
                ornamentPath.moveTo((mCanvasRect.right - bgHeight).toFloat(), mCanvasRect.centerY() + ornamentLongSide/2f)
                ornamentPath.lineTo((mCanvasRect.right - bgHeight).toFloat(), mCanvasRect.centerY() - ornamentLongSide/2f)
                ornamentPath.lineTo(mCanvasRect.right - bgHeight + ornamentHeight, mCanvasRect.centerY() - ornamentShortSide/2f)
                ornamentPath.lineTo(mCanvasRect.right - bgHeight + ornamentHeight, mCanvasRect.centerY() + ornamentShortSide/2f)
                ornamentPath.close()
                canvas.drawPath(ornamentPath, ornamentPaint)
            }
            else -> {
                // The path was reset above, so an unmatched rotation draws an empty path.
                canvas.drawPath(ornamentPath, ornamentPaint)
            }
        }
    }

    /**
     * Centres the icon, margin and title as one group. For width 1080, icon 60, margin 12 and text
     * 300, length is 372 and startIndex is 354. In left-to-right layout the icon starts at 354 and
     * the text ends at 1080-354, so it starts at 426 = 354+60+12. Right-to-left swaps the two
     * ends.
     */
    private fun drawIconAndText(canvas: Canvas) {
        var startIndex = 0f
        val isRtl = isLayoutRtl

        val length = iconRect.width() + margin + textRect.width()
        when(currentRotation) {
            Surface.ROTATION_0 -> {
                startIndex = (mCanvasRect.width() - length)/2f

                // Integer half of the spare height centres the icon inside the strip. top is
                // measured up from the canvas bottom.
                val top = (bgHeight - iconRect.height())/2
                val baseLine = mCanvasRect.bottom - bgHeight/2 + distance

                if (!isRtl) {
                    // draw icon from left
                    canvas.drawBitmap(iconBitmap, mCanvasRect.left + startIndex, mCanvasRect.bottom - top - iconRect.height().toFloat(), paint)
                    // draw text from right to left
                    canvas.drawText(title, mCanvasRect.right - startIndex - textRect.width(), baseLine, textPaint)
                } else {
                    // draw text from left to right
                    canvas.drawText(title, mCanvasRect.left + startIndex, baseLine, textPaint)
                    // draw icon from right
                    canvas.drawBitmap(iconBitmap, mCanvasRect.right - startIndex - iconRect.width(), mCanvasRect.bottom - top - iconRect.height().toFloat(), paint)
                }
            }
            Surface.ROTATION_90 -> {
                // Rotates about the canvas centre and shifts along the rotated y axis by (width -
                // bgHeight)/2, which moves the drawing centre to the middle of the left strip
                // (left + bgHeight/2). The group is then laid out as in rotation 0 but centred on
                // centerY.
                canvas.save()
                canvas.rotate(90f, mCanvasRect.centerX(), mCanvasRect.centerY())
                canvas.translate(0f, (mCanvasRect.width() - bgHeight)/2f)

                startIndex = (mCanvasRect.width() - length)/2f

                val top = iconRect.height()/2
                val centerY = mCanvasRect.centerY().toFloat()
                val baseLine = centerY + distance

                if (!isRtl) {
                    // draw icon from left
                    canvas.drawBitmap(iconBitmap, mCanvasRect.left + startIndex, mCanvasRect.centerY() - top, paint)
                    // draw text from right to left
                    canvas.drawText(title, mCanvasRect.right - startIndex - textRect.width(), baseLine, textPaint)
                } else {
                    // draw text from left to right
                    canvas.drawText(title, mCanvasRect.left + startIndex, baseLine, textPaint)
                    // draw icon from right
                    canvas.drawBitmap(iconBitmap, mCanvasRect.right - startIndex - iconRect.width(), mCanvasRect.centerY() - top, paint)
                }

                // Restores the matrix so later drawing is not rotated.
                canvas.restore()
            }
            Surface.ROTATION_180 -> {
                startIndex = (mCanvasRect.width() - length)/2f

                val top = (bgHeight - iconRect.height())/2
                val baseLine = mCanvasRect.bottom - bgHeight/2 + distance

                if (!isRtl) {
                    // draw icon from left
                    canvas.drawBitmap(iconBitmap, mCanvasRect.left + startIndex, mCanvasRect.bottom - top - iconRect.height().toFloat(), paint)
                    // draw text from right to left
                    canvas.drawText(title, mCanvasRect.right - startIndex - textRect.width(), baseLine, textPaint)
                } else {
                    // draw text from left to right
                    canvas.drawText(title, mCanvasRect.left + startIndex, baseLine, textPaint)
                    // draw icon from right
                    canvas.drawBitmap(iconBitmap, mCanvasRect.right - startIndex - iconRect.width(), mCanvasRect.bottom - top - iconRect.height().toFloat(), paint)
                }
            }
            Surface.ROTATION_270 -> {
                // The same shift after a 270° turn moves the drawing centre to right - bgHeight/2,
                // the middle of the right strip.
                canvas.save()
                canvas.rotate(270f, mCanvasRect.centerX(), mCanvasRect.centerY())
                canvas.translate(0f, (mCanvasRect.width() - bgHeight)/2f)

                startIndex = (mCanvasRect.width() - length)/2f

                val top = iconRect.height()/2
                val centerY = mCanvasRect.centerY().toFloat()
                val baseLine = centerY + distance

                if (!isRtl) { // no need to change the order of icon and text
                    // draw icon from left
                    canvas.drawBitmap(iconBitmap, mCanvasRect.left + startIndex, mCanvasRect.centerY() - top, paint)
                    // draw text from right to left
                    canvas.drawText(title, mCanvasRect.right - startIndex - textRect.width(), baseLine, textPaint)
                } else {
                    // draw text from left to right
                    canvas.drawText(title, mCanvasRect.left + startIndex, baseLine, textPaint)
                    // draw icon from right
                    canvas.drawBitmap(iconBitmap, mCanvasRect.right - startIndex - iconRect.width(), mCanvasRect.centerY() - top, paint)
                }
                canvas.restore()
            }
        }
    }

    /**
     * For rotation 0, indices 4 to 7 (the bottom corners) get the radius and the top stays square.
     * For 90, the right-side corners (2 to 5) are square and the left ones are rounded. For 270 it
     * is the other way round, matching the edge drawBackground uses.
     */
    private fun updateLightningCorner(corner: Float) {
        when(currentRotation) {
            Surface.ROTATION_0 -> {
                for (i in radius.indices) {
                    if (i >= 4) {
                        radius[i] = corner
                    } else {
                        radius[i] = 0f
                    }
                }
            }
            Surface.ROTATION_90 -> {
                for (i in radius.indices) {
                    if (i >=2 && i <= 5) {
                        radius[i] = 0f
                    } else {
                        radius[i] = corner
                    }
                }
            }
            Surface.ROTATION_270 -> {
                for (i in radius.indices) {
                    if (i >=2 && i <= 5) {
                        radius[i] = corner
                    } else {
                        radius[i] = 0f
                    }
                }
            }
        }
    }

    /**
     * Wraps after 99, so the cycle has 100 frames. From DEFAULT_FRAME (-1) the next frame is 0,
     * and from CLEAR (-2) it is -1, the default frame.
     */
    private fun calculateNextFrame(): Int {
        var next = currentFrame + 1
        if (next > 99) {
            next = 0
        }
        return next
    }

    /**
     * Clears the drawable state on detach. Drawing is skipped afterwards because iconBitmap is
     * null.
     */
    private fun reset() {
        iconBitmap = null
        iconRect.setEmpty()
        ornamentPath.reset()

        updateFrame(CLEAR)
        cancelLightningAnimation()
    }

    /**
     * When showing, the flag is set before the default frame loads and a redraw is requested. When
     * hiding, the frame is cleared before the flag drops.
     */
    private fun canShowLightningIcon(show: Boolean) {
        LogUtils.d(TAG, "canShowLightningIcon: show = ${show.toString()}")
        if (show) {
            showLightningIcon = true
            updateFrame(DEFAULT_FRAME)
            invalidate()
        } else {
            updateFrame(CLEAR)
            showLightningIcon = false
        }
    }

    /**
     * Returns early if the frame is unchanged, so repeated calls do not reload a bitmap. Values
     * above 99 wrap to 0. iconRect is only updated for a non-null bitmap; with CLEAR it keeps the
     * last size, but nothing is drawn.
     */
    fun updateFrame(frame: Int) {
        if (frame == currentFrame) return
        currentFrame = frame

        if (currentFrame > 99) {
            currentFrame = 0
        }

        iconBitmap = when (currentFrame) {
            DEFAULT_FRAME -> {
                ColorLightningSourceLoader.get(context).defaultBitmap
            }
            CLEAR -> null
            else -> {
                ColorLightningSourceLoader.get(context).getFrameBitmap(currentFrame)
            }
        }

        iconBitmap?.let {
            iconRect.set(0, 0, it.width, it.height)
        }
    }

    /**
     * Expects 0..1. For 0.5 the icon, ornament and text get 127 and the strip gets 115.
     */
    fun setLightningAlpha(alpha: Float) {
        paint.alpha = (alpha * MAX_ALPHA).toInt()
        backgroundPaint.alpha = (alpha * MAX_BACKGROUND_ALPHA).toInt()
        ornamentPaint.alpha = (alpha * MAX_ALPHA).toInt()
        textPaint.alpha = (alpha * MAX_ALPHA).toInt()
    }

    /**
     * Reads only the icon paint, so a round trip is truncated: 0.5 is stored as 127 and read back
     * as about 0.498.
     */
    fun getLightningAlpha(): Float {
        return paint.alpha.toFloat()/MAX_ALPHA.toFloat()
    }

    /**
     * Only stores the new colour and requests no redraw. The colour is applied to the paints on
     * the next bind in night mode.
     */
    val observer: ColorDarkModeHelper.ColorDarkColorObserver = object : ColorDarkModeHelper.ColorDarkColorObserver() {
        override fun onBackgroundChange() {
            taskBackgroundColor = ColorDarkModeHelper.getInstance().backgroundColor
            LogUtils.d(TAG, "onBackgroundChange: taskBackgroundColor = ${taskBackgroundColor}")
        }
    }

    companion object {
        @JvmField
        val LIGHTNING_ALPHA: FloatProperty<ColorTaskThumbnailView> = object : FloatProperty<ColorTaskThumbnailView>("alpha") {
            override fun setValue(view: ColorTaskThumbnailView, value: Float) {
                view.setLightningAlpha(value)
            }
            override fun get(view: ColorTaskThumbnailView): Float {
                return view.getLightningAlpha()
            }
        }
    }
}
