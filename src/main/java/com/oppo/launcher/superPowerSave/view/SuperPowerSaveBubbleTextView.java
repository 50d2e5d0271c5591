/*
 * Launcher icon view for super power save mode. The constructor sets text size from the device
 * profile: a fixed 36 px in simple mode, otherwise the profile size. onDraw paints a white rounded
 * rectangle behind the icon when the power mode manager reports super power mode with a bright
 * icon background, unless that is turned off for this view. applyFromApplicationInfo can skip the
 * default styling and set only icon, label, dot and padding; applyIcon sets a custom drawable and
 * title at a fixed size and turns the background off.
 */
package com.oppo.launcher.superPowerSave.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.model.data.AppInfo;
import com.oppo.launcher.R;
import com.oppo.launcher.superPowerSave.SuperPowerModeManager;

public class SuperPowerSaveBubbleTextView extends ColorBubbleTextView {
    private RectF mRectF;
    private float mRountRadius;
    private Paint mPaint;
    private final int mIconTextSizePX = 36;
    private boolean mForceNoShowBg = false;

    public SuperPowerSaveBubbleTextView(Context context) {
        this(context, null);
    }

    public SuperPowerSaveBubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperPowerSaveBubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // mActivity comes from the superclass and must already be set when this constructor runs.
        DeviceProfile grid = mActivity.getDeviceProfile();
        if (grid.isSimpleMode()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mIconTextSizePX);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
        }
        // The paint fills the icon background, and the radius rounds its corners.
        mPaint.setColor(getResources().getColor(R.color_2.white, null));
        mRountRadius = getResources().getDimension(R.dimen.super_power_common_icon_bg_border_radius);
    }

    /**
     * Set mIconSize for by force.
     *
     * @param iconSize for set mIconSize
     */
    public void forSetIconSize(int iconSize) {
        // Writes the superclass icon size directly; applyIcon calls this before setIcon.
        mIconSize = iconSize;
    }

    /**
     * Set mForceNoShowBg for by force.
     *
     * @param forceNoShowBg for set mForceNoShowBg
     */
    public void setForceNoShowBg(boolean forceNoShowBg) {
        mForceNoShowBg = forceNoShowBg;
    }

    @Override
    public void applyFromApplicationInfo(AppInfo info) {
        applyFromApplicationInfo(info, true);
    }

    public void applyFromApplicationInfo(AppInfo info, boolean applyDefault) {
        if (applyDefault) { // 设置应用图标和名称
            super.applyFromApplicationInfo(info);
        } else { // 设置应用图标和名称,不设置应用的icon圆
            // Skips the superclass defaults: sets icon and label, passes false for the dot state,
            // then widens top and bottom padding for the touch area.
            applyIconAndLabel(info);
            applyDotState(info, false);
            // 设置热区
            setPadding(getPaddingStart(), getResources().getDimensionPixelSize(R.dimen.super_power_bubble_text_view_icon_padding),
                    getPaddingEnd(), getResources().getDimensionPixelSize(R.dimen.super_power_bubble_text_view_icon_padding));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The background is drawn before super.onDraw so the icon paints over it.
        applyIconBg(canvas);
        super.onDraw(canvas);
    }

    public void applyIconBg(Canvas canvas) {
        // Once applyIcon has run, this flag stays true, so the view never draws a background
        // again.
        if (mForceNoShowBg) {
            return;
        }
        if (SuperPowerModeManager.getInstance(mContext).isInSuperPowerMode()
                && SuperPowerModeManager.getInstance(mContext).isIsIconBrightBackground()) {
            if (mIcon != null) {
                // The icon bounds are computed on every draw, so the rectangle follows the
                // current layout.
                if (mRectF == null) {
                    mRectF = new RectF();
                }
                Rect rect = new Rect();
                // Icon bounds are taken from the superclass on each draw, so the rectangle follows
                // the current layout.
                getIconBounds(rect);
                mRectF.set(rect);
                canvas.drawRoundRect(mRectF, mRountRadius, mRountRadius, mPaint);
            }
        }
    }

    public void applyIcon(Drawable icon, CharSequence title) {
        setForceNoShowBg(true);
        // The pixel size is read as a float and cast back to int for forSetIconSize.
        float newIconSize = mContext.getResources().getDimensionPixelSize(R.dimen.super_power_bubble_text_view_icon_size);

        forSetIconSize((int) newIconSize);
        setIcon(icon);
        setIconVisible(true);
        setText(title);

        // 设置热区
        setPadding(getPaddingStart(), getResources().getDimensionPixelSize(R.dimen.super_power_bubble_text_view_icon_padding),
                getPaddingEnd(), getResources().getDimensionPixelSize(R.dimen.super_power_bubble_text_view_icon_padding));
    }
}
