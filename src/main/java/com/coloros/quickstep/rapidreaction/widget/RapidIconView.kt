/*
 * Draws a round icon button: a filled circle as wide as the view, with a drawable's bitmap
 * centered on it and scaled about the view center. The drawable is turned into a bitmap once, when
 * it is set. Every pixel of the bitmap is then tinted white or black through a SRC_ATOP color
 * filter. The icon box size, tint and scale are stored and only read by onDraw. The setters that
 * change them do not invalidate, so their changes show at the next redraw.
 */
package com.coloros.quickstep.rapidreaction.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.oppo.launcher.R

class RapidIconView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : View(context, attributeSet) {

    private val imageRectF: RectF = RectF()
    /**
     * Size of the box the icon is centered by; only its width and height matter, since left and
     * top are always zero.
     */
    private val iconRectF: RectF = RectF()
    private var iconBitmap: Bitmap? = null
    private val iconMatrix: Matrix = Matrix()
    /**
     * Reciprocal of the last value passed to updateIconScale; 1 draws the bitmap at its intrinsic
     * size.
     */
    private var iconScale = 1f
    private val paint = Paint()
    private val backgroundPaint = Paint()

    init {
        iconScale = 1f
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        setIconColor(false)
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.color = resources.getColor(R.color.rapid_reaction_icon_clickable_bg)
        backgroundPaint.isAntiAlias = true
        if (attributeSet != null) {
            // Attribute index 2 supplies the drawable, 1 the icon width and 0 the height, and each
            // size falls back to icon_content_size.
            val typedArray = context.obtainStyledAttributes(attributeSet, com.android.launcher3.R.styleable.RapidIconView)
            val drawable = typedArray.getDrawable(2)
            iconRectF.set(
                    0f,
                    0f,
                    typedArray.getDimension(1, resources.getDimension(R.dimen.icon_content_size)),
                    typedArray.getDimension(0, resources.getDimension(R.dimen.icon_content_size))
            )
            typedArray.recycle()
            if (drawable != null) {
                setIconDrawable(drawable)
            }
        } else {
            val contentSize = resources.getDimension(R.dimen.icon_content_size)
            iconRectF.set(0f, 0f, contentSize, contentSize)
        }
    }

    /**
     * Rasterizes the drawable once at its intrinsic pixel size; opaque drawables get the two-byte
     * RGB_565 format, anything else ARGB_8888 so alpha is kept.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Takes effect at the next draw, since no invalidate is issued here.
     */
    fun setIconSize(iconWidth: Float, iconHeight: Float) {
        iconRectF.set(0f, 0f, iconWidth, iconHeight)
    }

    fun setIconDrawable(drawable: Drawable) {
        iconBitmap = drawableToBitmap(drawable)
        invalidate()
    }

    /**
     * Also waits for the next draw; SRC_ATOP keeps the bitmap's alpha and replaces its colors with
     * the chosen one.
     */
    fun setIconColor(isBlack: Boolean) {
        paint.colorFilter = PorterDuffColorFilter(if (isBlack) Color.BLACK else Color.WHITE, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Inverts the factor, so scale 2 draws the icon at half size around the view center.
     */
    fun updateIconScale(scale: Float) {
        iconScale = 1f / scale
    }

    override fun setBackgroundColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (iconBitmap == null) return
        imageRectF.set(0f, 0f, width.toFloat(), height.toFloat())
        // Integer half of the width, so a 101-pixel-wide view gets radius 50; the height is not
        // used.
        val radius = width / 2
        // Centers the icon box: a 100-pixel view and a 48-pixel box give dx = 26, and the bitmap
        // is drawn from there at its own size.
        val dx = (imageRectF.width() - iconRectF.width()) / 2
        val dy = (imageRectF.height() - iconRectF.height()) / 2
        iconMatrix.setTranslate(dx, dy)
        // Scaling after the translation pivots on the view center, so the icon grows or shrinks in
        // place.
        iconMatrix.postScale(iconScale, iconScale, imageRectF.centerX(), imageRectF.centerY())
        canvas.drawCircle(imageRectF.centerX(), imageRectF.centerY(), radius.toFloat(), backgroundPaint)
        canvas.drawBitmap(iconBitmap!!, iconMatrix, paint)
    }

    companion object {
        private const val TAG = "RapidIconView"
    }
}
