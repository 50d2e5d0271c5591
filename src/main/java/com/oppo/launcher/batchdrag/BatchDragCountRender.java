/*
 * Draws the item-count badge for a batch drag: a background shape near the top corner, with the
 * number centred inside it. The constructor fixes the paint, the offsets and a badge height
 * derived from the device icon size. draw then sizes the width from the number and places the
 * shape at the end side for the layout direction. All instances share one background drawable,
 * loaded on first construction and re-tinted on every draw.
 */
package com.oppo.launcher.batchdrag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;
import com.color.support.util.ColorContextUtil;
import com.color.support.util.ColorThemeOverlay;
import com.color.support.util.ColorTintUtil;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;

public class BatchDragCountRender {

    private static final String TAG = "BatchDragCountRender";

    /**
     * Counts up to this value use a square badge whose width equals mRectHeight; larger counts
     * widen it to fit the text.
     */
    private static int INT_9 = 9;

    // Stores the percentage of the cell size that this badge should occupy
    private static final float SIZE_PERCENTAGE = 0.25f;

    private boolean mIsRTL = false;

    private TextPaint mTextPaint = new TextPaint();

    private int mEndOffset;

    private int mTopOffset;

    private int mRectHeight;

    /**
     * Static, so all renderers share it; only the first constructor call loads it.
     */
    private static Drawable sBackgroundDrawable;

    /**
     * The space left over when one digit sits in the square badge, later added to the measured
     * width of multi-digit numbers.
     */
    private int mTextPadding;

    /**
     * Tints only under a color theme, using the theme's tint attribute with 0 as the fallback
     * color; otherwise it returns the drawable unchanged.
     */
    public static Drawable tintDrawableWithThemeColor(Drawable drawable, Context context) {
         if (ColorThemeOverlay.getInstance().isColorTheme(context)) {
             return ColorTintUtil.tintDrawable(drawable, ColorContextUtil.getAttrColor(context,
                     R.attr.colorTintControlNormal, 0));
         }
         return drawable;
    }

    public static class DrawParams {
        public Rect iconBounds;
        public int number;

        public DrawParams() {
            iconBounds = new Rect();
        }
    }

    public BatchDragCountRender(Context context) {
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setTextSize(context.getResources().getDimensionPixelOffset(
                R.dimen.batch_drag_count_text_size));
        mTextPaint.setColor(context.getColor(R.color.launcher_drag_view_num_text_color));
        Resources res = context.getResources();
        mIsRTL = Utilities.isRtl(res);
        mEndOffset = res.getDimensionPixelSize(R.dimen.batch_drag_count_bg_end_offset);
        mTopOffset = res.getDimensionPixelSize(R.dimen.batch_drag_count_bg_top_offset);
        DeviceProfile dp = Launcher.fromContext(context).getDeviceProfile();
        // For example, an iconSizePx of 144 gives a badge height of 36 px.
        mRectHeight = (int) (dp.iconSizePx * SIZE_PERCENTAGE);
        // If "0" measures 20 px against a 36 px height, the padding is 16 px.
        mTextPadding = (int) (mRectHeight - mTextPaint.measureText("0"));

        if (sBackgroundDrawable == null) {
            sBackgroundDrawable = context
                    .getDrawable(R.drawable.launcher_drag_view_count_shape_bg);
        }
    }

    public void draw(Canvas canvas, Context context, DrawParams params) {
        if (params == null) {
            DebugLog.e(TAG, "Invalid null argument(s) passed in call to draw.");
            return;
        }
        canvas.save();
        int width = mRectHeight;
        // Example: number 12 with "12" measuring 40 px gives a width of 16 + 40 = 56; number 9
        // keeps the square 36 px width.
        if (params.number > INT_9) {
            width = (int) (mTextPadding + mTextPaint.measureText(Integer.toString(params.number)));
        }

        // Only the width of iconBounds is used. In RTL the badge sits mEndOffset from the left;
        // otherwise its right edge sits mEndOffset from the right, e.g. 200 - 36 - 8 = 156.
        int x = mIsRTL ? mEndOffset : params.iconBounds.width() - width - mEndOffset;
        int y = mTopOffset;
        int height = mRectHeight;
        Rect inner = new Rect(x, y, x + width, y + height);
        // The tinted result replaces the shared static drawable, so every later draw, in every
        // instance, starts from this tinted drawable.
        sBackgroundDrawable = tintDrawableWithThemeColor(sBackgroundDrawable, context);
        sBackgroundDrawable.setBounds(inner);
        sBackgroundDrawable.draw(canvas);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // fontMetrics.top is negative, so subtracting half of top plus bottom moves the baseline
        // so the glyph box is centred on inner's vertical centre.
        float textYPos = inner.centerY() - fontMetrics.top / 2f - fontMetrics.bottom / 2f;
        canvas.drawText(Integer.toString(params.number), inner.centerX(), textYPos, mTextPaint);
        canvas.restore();
    }

}
