/*
 * Draws notification badges over launcher icons. draw paints a fixed-size dot drawable near the
 * icon's top corner, and drawNumber paints a rounded pill holding the unread count, shown as 99
 * plus a plus sign above 99. The constructor derives every size from the icon size, screen density
 * and dimension resources, then builds the text paint, number format and background drawable that
 * drawNumber reuses. Both drawing methods read params.iconBounds, params.leftAlign and
 * params.scale, keep the badge toward the inside of the canvas clip bounds, and wrap their
 * transforms in save and restore so the caller's canvas state is unchanged. initTextPaint rebuilds
 * the paint and number format from the current default locale.
 */
package com.android.launcher3.icons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.Log;

import com.android.launcher3.R;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.theme.ThemeUtil;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Custom renderer for badged dots notification count.
 */
public class ColorDotRenderer extends DotRenderer {

    private static final String TAG = "DotRenderer";
    private static final boolean DEBUG = false;

    /**
     * These are fractions of the icon pixel size for the dot diameter and the count text size.
     * MIN_NUMBER_TEXT_SIZE_PERCENT is the scale used at exactly a 40 dp icon in the default theme.
     */
    private static final float DOT_SIZE_PERCENT = 0.2308f;
    private static final float MIN_NUMBER_TEXT_SIZE_PERCENT = 0.75f;
    private static final float BADGE_NUMBER_TEXT_SIZE_PERCENT = 0.1958f;
    private static final float FLOAT_1 = 1.0f;
    private int mBadgeNumTextSize;
    /**
     * This is the base pill width. drawNumber widens the pill beyond it only when the text needs
     * more room, while the height stays fixed.
     */
    private int mBadgeNumBgWidth;
    private int mBadgeNumBgHeight;
    private int mBadgeNumOffsetRight;
    private int mBadgeNumOffsetTop;
    private TextPaint mBadgeNumPaint = null;
    /**
     * This is the horizontal text padding inside the pill, computed in initBadgeNumTextPaint from
     * the base width.
     */
    private int mBadgeNumPadding;
    private int mBadgeNumTopOffset;
    private int mBadgeNumEndOffset;
    /**
     * This rect is reused across draw calls and reset to the dot size each time.
     */
    private Rect mDotDrawableRect = new Rect();
    private int mBadgeNumTextColor;
    private Drawable mDotDrawable;
    private NumberFormat mNumFormat;
    private int mDotTopOffset;
    private int mDotEndOffset;
    private int mDotSize;
    private GradientDrawable mGradientNumBg;

    public ColorDotRenderer(Context context, Path iconShapePath, int iconSizePx, int adaptiveIconSizePx, float adaptiveIconScale, int iconSize) {
        super(iconSize, iconShapePath, iconSize);
        DebugLog.debug(TAG,"iconSizePx=" + iconSizePx + ", iconVisibleSizePx=" + iconSize);
        Resources res = context.getResources();
        // This holds densityDpi / 160, the pixels per dp, so dividing iconSize by it gives the
        // icon size in dp; at 480 dpi it is 3.
        float screenWidth = res.getConfiguration().densityDpi / 160f;
        // Outside the default theme the scale stays 1. In the default theme it runs linearly from
        // 0.75 at a 40 dp icon to 1.0 at 60 dp and is not clamped. Example: a 144 px icon at 480
        // dpi is 48 dp, giving 0.75 + (8 / 20) * 0.25 = 0.85.
        float scale = FLOAT_1;
        // Unread number badge icon text size
        if (ThemeUtil.isDefaultTheme()) {
            // If there is default theme , define badge size by the size of app icon
            scale = MIN_NUMBER_TEXT_SIZE_PERCENT + (((float) iconSize / screenWidth - 40F)
                    / 20f) * (FLOAT_1 - MIN_NUMBER_TEXT_SIZE_PERCENT);
        }
        // With iconSizePx 144 and scale 0.85, the text size is (int)(0.1958 * 144 * 0.85) = 23 px,
        // and the dot size on the next line is (int)(0.2308 * 144 * 0.85) = 28 px.
        mBadgeNumTextSize = (int) (BADGE_NUMBER_TEXT_SIZE_PERCENT * iconSizePx * scale);
        mDotSize = (int) (DOT_SIZE_PERCENT * iconSizePx * scale);
        mBadgeNumTopOffset=res.getDimensionPixelSize(R.dimen.badge_num_background_top_offset);
        mBadgeNumEndOffset = res.getDimensionPixelSize(R.dimen.badge_num_background_end_offset);
        // Unread number badge icon
        mBadgeNumBgWidth = (int) (res.getDimensionPixelSize(R.dimen.badge_num_background_height) *
                ((float) iconSize / (screenWidth * 60)));
        // The base width above scales the dimension resource by the icon's dp size over 60 dp, so
        // a 48 dp icon gets 0.8 of it. The height simply equals that base width.
        mBadgeNumBgHeight = mBadgeNumBgWidth;
        mBadgeNumOffsetRight = res.getDimensionPixelSize(R.dimen.badge_num_background_offset_right);
        mBadgeNumOffsetTop = res.getDimensionPixelSize(R.dimen.badge_num_background_offset_top);
        mBadgeNumTextColor = context.getColor(R.color_2.launcher_unread_msg_num_text_color);
        mDotDrawable = context.getDrawable(R.drawable.launcher_unread_notification_dot);
        // This must run after mBadgeNumTextSize and mBadgeNumBgWidth are set, because the paint
        // takes that text size and the padding is measured against the base width.
        initBadgeNumTextPaint();
        // The count is formatted with the default locale's digits.
        mNumFormat = NumberFormat.getNumberInstance(Locale.getDefault());

        // dot badge icon
        mDotTopOffset = res.getDimensionPixelSize(R.dimen.dot_background_top_offset);
        mDotEndOffset = res.getDimensionPixelSize(R.dimen.dot_background_end_offset);

        // This is the rounded-rectangle background for the count; drawNumber re-bounds it to the
        // computed pill size on every call.
        mGradientNumBg = new GradientDrawable();
        mGradientNumBg.setCornerRadius(res.getDimensionPixelSize(R.dimen.badge_num_background_corner));
        mGradientNumBg.setColor(context.getColor(R.color_2.launcher_badge_background_color));
    }

    @Override
    public void draw(Canvas canvas, DrawParams params) {
        // A null params only logs and draws nothing.
        if (params == null) {
            Log.e(TAG, "Invalid null argument(s) passed in call to draw.");
            return;
        }
        canvas.save();
        float halfDotSize = mDotSize / 2f;
        float halfDotRaduis = mDotSize / 2f;
        Rect iconBounds = params.iconBounds;
        Rect canvasBounds = canvas.getClipBounds();

        // This holds the dot's left edge, not its center; the translate below adds half the dot
        // size. Right-aligned, it is the icon's right edge minus the dot size plus mDotEndOffset,
        // capped so the dot ends at or before the clip's right edge. Left-aligned, it is the
        // icon's left edge minus mDotEndOffset, not below 0.
        float dotCenterX;
        if (params.leftAlign) {
            dotCenterX = Math.max(0, iconBounds.left - mDotEndOffset);
        } else {
            dotCenterX = Math.min(canvasBounds.right - mDotSize, iconBounds.right - mDotSize + mDotEndOffset);
        }

        // This is the dot's top edge, raised by mDotTopOffset above the icon top but not below 0.
        float dotCenterY = Math.max(0, iconBounds.top - mDotTopOffset);
        // The drawable bounds are centered on the origin, so after translating to the dot center
        // the scale by params.scale grows or shrinks the dot around its center. Example: a 28 px
        // dot gets bounds -14,-14 to 14,14.
        mDotDrawableRect.set(0, 0, mDotSize, mDotSize);
        mDotDrawableRect.offset(-mDotSize / 2, -mDotSize / 2);
        mDotDrawable.setBounds(mDotDrawableRect);

        canvas.translate(dotCenterX + halfDotSize,dotCenterY + halfDotRaduis);
        canvas.scale(params.scale, params.scale);
        mDotDrawable.draw(canvas);

        canvas.restore();
    }

    /**
     * Draw unread number badge.
     * @param canvas The canvas.
     * @param badgeValue The value of badge.
     * @param params See {@link DrawParams}.
     */
    public void drawNumber (Canvas canvas, int badgeValue, DrawParams params) {
        // Nothing is drawn for a zero or negative count, or while the paint is null.
        if (mBadgeNumPaint == null || badgeValue <= 0) {
            return;
        }
        if (params == null) {
            DebugLog.e(TAG, "drawNumber, Invalid null argument(s) passed in call to draw.");
            return;
        }
        canvas.save();
        // used for calculate the center of badge when translate canvas
        float badgeTextWidth = mBadgeNumPaint.measureText((badgeValue > 99 ? "100" : String.valueOf(badgeValue)));
        // The pill keeps the base width while the text fits within it minus padding on both sides;
        // otherwise it widens to the text width plus both paddings. Counts above 99 are measured
        // as 100. Example: base 40 and a 14 px zero digit give padding 13; text 12 at 28 px
        // exceeds 40 - 26 = 14, so bgWidth becomes 28 + 26 = 54.
        int bgWidth;
        int bgHeight = mBadgeNumBgHeight;
        if (badgeTextWidth > mBadgeNumBgWidth - mBadgeNumPadding * 2) {
            bgWidth = (int) (badgeTextWidth + mBadgeNumPadding * 2);
        } else {
            bgWidth = mBadgeNumBgWidth;
        }

        // These half sizes center the pill rectangle on the origin, so the later translate sets
        // the pill center and the scale pivots on it.
        int longSide = bgWidth / 2;
        int shortSide = bgHeight / 2;
        Rect rect = new Rect(0, 0, bgWidth, bgHeight);
        rect.offset(-longSide, -shortSide);
        mGradientNumBg.setBounds(rect);

        // The following code mainly tries to deal with icon at the edge
        Rect iconBounds = params.iconBounds;
        Rect canvasBounds = canvas.getClipBounds();
        float dotOffsetX;
        float dotOffsetY;
        // Right-aligned, the pill center starts at the icon's top-right corner. If the gap to the
        // clip's right edge is under half the base width, or the gap above the icon is under half
        // the base height, the pill is pushed inward along whichever axis overflows more.
        if (!params.leftAlign) {
            dotOffsetX = iconBounds.right;
            dotOffsetY = iconBounds.top;
            if (canvasBounds.right - iconBounds.right < mBadgeNumBgWidth / 2 || iconBounds.top - canvasBounds.top < mBadgeNumBgHeight / 2) {
                // When horizontal overflow wins, the center moves left by longSide minus the right
                // gap and down by the horizontal overflow. Example: base and bgWidth 40, right gap
                // 0 and top gap 10 give overflows 20 and 10. The center lands 20 px left of and 20
                // px below the corner, leaving the pill's right edge on the icon's right edge.
                if (mBadgeNumBgWidth / 2 - (canvasBounds.right - iconBounds.right) >
                        mBadgeNumBgHeight / 2 - (iconBounds.top - canvasBounds.top)) {
                    DebugLog.d(TAG, "case dotOffsetX is larger than dotOffsetY\n");
                    dotOffsetX = iconBounds.right - (longSide - (canvasBounds.right - iconBounds.right));
                    dotOffsetY += (float) (mBadgeNumBgWidth / 2 - (canvasBounds.right - iconBounds.right));
                } else {
                    // When vertical overflow wins or ties, the center moves down by shortSide
                    // minus the top gap and left by longSide minus that same top gap.
                    DebugLog.d(TAG, "case dotOffsetY is larger than dotOffsetX\n");
                    dotOffsetY = iconBounds.top + (shortSide - (iconBounds.top - canvasBounds.top));
                    dotOffsetX = iconBounds.right - (longSide - (iconBounds.top - canvasBounds.top));
                }
            } else {
                // With enough room at the edge, a widened pill for two or more digits moves left
                // by half its extra width. Its right edge then stays where a base-width pill's
                // would be.
                if (badgeValue > 9) {
                    dotOffsetX = iconBounds.right - (bgWidth - mBadgeNumBgWidth) / 2;
                }
            }
            // mBadgeNumOffsetRight is subtracted here but added in the left-aligned branch, while
            // mBadgeNumOffsetTop is added in both.
            canvas.translate(dotOffsetX - mBadgeNumOffsetRight, dotOffsetY + mBadgeNumOffsetTop);
        } else {
            // This is the left-aligned mirror of the branch above: it starts at the icon's
            // top-left corner and pushes the pill right. Its first test compares the gaps with
            // longSide and shortSide, which follow the widened pill, rather than the base halves.
            dotOffsetX = iconBounds.left;
            dotOffsetY = iconBounds.top;
            if (iconBounds.left - canvasBounds.left < longSide || iconBounds.top - canvasBounds.top < shortSide) {
                if (mBadgeNumBgWidth / 2 - (iconBounds.left - canvasBounds.left) >
                        mBadgeNumBgHeight / 2 - (iconBounds.top - canvasBounds.top)) {
                    DebugLog.d(TAG, "case dotOffsetX is larger than dotOffsetY\n");
                    dotOffsetX = iconBounds.left + (longSide - (iconBounds.left - canvasBounds.left));
                    dotOffsetY += (float) (mBadgeNumBgWidth / 2 - (iconBounds.left - canvasBounds.left));
                } else {
                    DebugLog.d(TAG, "case dotOffsetX is larger than dotOffsetY\n");
                    dotOffsetY = iconBounds.top + (shortSide - (iconBounds.top - canvasBounds.top));
                    dotOffsetX = iconBounds.left + (longSide - (iconBounds.top - canvasBounds.top));
                }
            } else {
                if (badgeValue > 9) {
                    dotOffsetX = iconBounds.left + (bgWidth - mBadgeNumBgWidth) / 2;
                }
            }
            canvas.translate(dotOffsetX + mBadgeNumOffsetRight, dotOffsetY + mBadgeNumOffsetTop);
        }
        // Scaling here pivots on the pill center, since both the background and the text are laid
        // out around the origin.
        canvas.scale(params.scale, params.scale);
        // the unread num string baseline
        Paint.FontMetrics fontMetrics = mBadgeNumPaint.getFontMetrics();
        // The baseline first centers the font's top-to-bottom box in a band from 0 to bgHeight.
        // Subtracting shortSide then recenters that band on the origin, and one more pixel moves
        // it up. Example: bgHeight 40, top -30 and bottom 8 give textHeight 38 and a baseline of
        // 40 - 1 - 8 = 31, then 31 - 1 - 20 = 10.
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        float verticalTextBaseline = bgHeight - (bgHeight - textHeight) / 2 - fontMetrics.bottom;
        // text is center-aligned on the badge, which is centered at the origin
        float horizontalTextBaseline = 0;
        verticalTextBaseline = verticalTextBaseline -1 - shortSide;

        // The background is drawn before the text so the digits sit on top, and the text color is
        // applied on every call.
        mGradientNumBg.draw(canvas);
        mBadgeNumPaint.setColor(mBadgeNumTextColor);
        // Counts above 99 show as the localized 99 followed by a plus sign.
        if (badgeValue > 99) {
            canvas.drawText(mNumFormat.format(99) + "+", horizontalTextBaseline, verticalTextBaseline, mBadgeNumPaint);
        } else {
            canvas.drawText(mNumFormat.format(badgeValue), horizontalTextBaseline, verticalTextBaseline, mBadgeNumPaint);
        }
        canvas.restore();
    }

    /**
     * Discards the current paint so a new one is built with the stored text size and padding, and
     * recreates the number format from the current default locale.
     */
    public void initTextPaint() {
        mBadgeNumPaint = null;
        initBadgeNumTextPaint();
        mNumFormat = NumberFormat.getNumberInstance(Locale.getDefault());
    }

    /**
     * Creates the paint only when none exists, then applies anti-aliasing, centered alignment,
     * fake bold and the stored text size. The padding is half the space left when one zero digit
     * sits in the base width, and it is negative if that digit is wider than the base.
     */
    private void initBadgeNumTextPaint() {
        if (mBadgeNumPaint == null) {
            mBadgeNumPaint = new TextPaint();
        }
        mBadgeNumPaint.setAntiAlias(true);
        mBadgeNumPaint.setTextAlign(Paint.Align.CENTER);
        mBadgeNumPaint.setFakeBoldText(true);
        mBadgeNumPaint.setTextSize(mBadgeNumTextSize);
        mBadgeNumPadding = (int) (mBadgeNumBgWidth - mBadgeNumPaint.measureText("0")) / 2;
    }
}
