/*
 * Supplies bitmaps for a numbered lightning animation by decoding each frame from a drawable
 * resource whose name ends in the frame number, and it keeps decoded frames in memory in frame
 * order. A single instance comes from the companion holder and works on the application context
 * rather than the context passed in. When a frame cannot be decoded, a lazily rendered default
 * icon is returned instead. clear() empties the frame cache, so later calls decode the frames
 * again.
 */
package com.coloros.quickstep.quickstartup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.Log
import com.coloros.quickstep.quickstartup.Constants.LIGHTNING_SOURCE_NAME
import com.coloros.quickstep.quickstartup.Constants.SOURCE_FILE
import com.coloros.quickstep.utils.LogUtils
import com.coloros.quickstep.utils.SingletonHolderWithParam
import com.oppo.launcher.R

class ColorLightningSourceLoader private constructor(context: Context) {

    companion object INSTANCE :
        SingletonHolderWithParam<ColorLightningSourceLoader, Context>(::ColorLightningSourceLoader) {
        private const val TAG = "ColorLightningSourceLoader"
    }

    private val appContext = context.applicationContext

    private val options = BitmapFactory.Options().apply {
        // RGB_565 stores 2 bytes per pixel and has no alpha channel, so frames take half the
        // memory of ARGB_8888 but lose any transparency.
        inPreferredConfig = Bitmap.Config.RGB_565
    }

    /**
     * Rendered once, on first access, from R.drawable.lightning_icon at its intrinsic size, and
     * then reused for every failed frame.
     */
    val defaultBitmap: Bitmap by lazy {
        val drawable =
            appContext.resources.getDrawable(R.drawable.lightning_icon)
        val bitmap = drawableToBitmap(drawable)
        LogUtils.d(
            TAG,
            "initialize default lightning bitmap = $bitmap"
        )
        bitmap
    }

    /**
     * Indexed by frame: a decoded frame is kept only when it is the next one, so entry i is frame
     * i.
     */
    private val lightningSources = arrayListOf<Bitmap>()

    /**
     * A cached frame is returned at once; otherwise "lightning_<frame>" is looked up, e.g. frame 7
     * gives "lightning_7". A failed decode is not cached and gives the default bitmap.
     */
    fun getFrameBitmap(frame: Int): Bitmap {
        if (frame < lightningSources.size) {
            return lightningSources[frame]
        }

        val resources = appContext.resources
        // getIdentifier returns 0 when no drawable of that name exists in the package.
        val id =
            resources.getIdentifier(
                "$LIGHTNING_SOURCE_NAME$frame",
                SOURCE_FILE,
                appContext.packageName
            )
        val bitmap = BitmapFactory.decodeResource(resources, id, options)
        // With frames 0–2 cached, a request for frame 5 is decoded and returned but not stored. It
        // is decoded again on each call until frames 3 and 4 have been cached.
        if (bitmap != null && frame == lightningSources.size) {
            lightningSources.add(bitmap)
        }
        return bitmap ?: defaultBitmap
    }

    fun clear() {
        lightningSources.clear()
    }

    /**
     * A translucent drawable gets ARGB_8888 so its alpha survives, and an opaque one gets the
     * smaller RGB_565.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        Log.d(TAG, "drawableToBitmap: w = $w, h = $h")
        val bitmap = Bitmap.createBitmap(w, h, if (drawable.opacity != PixelFormat.OPAQUE)
            Bitmap.Config.ARGB_8888
        else
            Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        // draw paints only inside the drawable's bounds, so the bounds must match the bitmap or
        // the image is clipped or left empty.
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

}
