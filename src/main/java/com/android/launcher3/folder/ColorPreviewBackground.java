/*
 * Draws a folder icon's background from a single drawable, which is tinted when the wallpaper is
 * bright and shrunk by the device profile's style-bound factor; drawBackgroundStroke draws
 * nothing. One of the two setup overloads must run before drawing, because it loads the drawable
 * and builds the tint filter. The six-argument overload sets basePreviewOffsetX and
 * basePreviewOffsetY itself, based on the icon layout, hotseat placement, orientation and text
 * direction. getScaleSize, getOffsetX and getOffsetY keep the scaled background centred on the
 * preview square. animateToFlash blinks the drawable and runs its callback only if the blink was
 * not canceled.
 */
package com.android.launcher3.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.views.ActivityContext;
import com.oppo.launcher.wallpaper.WallpaperBitmapManager;

/**
 * Used to draw preview background.
 */
public class ColorPreviewBackground extends PreviewBackground {

    private static final String TAG = "ColorPreviewBackground";

    /**
     * Length of the whole flash in milliseconds.
     */
    private static final int FLASH_ANIMATOR_DURATION = 500;
    private static final int ALPHA_MAX = 255;

    private final Rect mTmpRect = new Rect();

    private ValueAnimator mFlashAnimator;
    private Drawable mBgDrawable;
    /**
     * Stays at 1.0, meaning no shrink, until setup reads the factor from the device profile.
     */
    private float mStyleBoundFactor = 1.0f;
    private PorterDuffColorFilter mColorFilterWhenBright;
    private Context mContext;

    @Override
    public void setup(Context context, ActivityContext activity, View invalidateDelegate,
            int availableSpaceX, int topPadding) {
        mBgDrawable = context.getDrawable(R.drawable.ic_launcher_folder);
        mContext = context;
        // SRC_ATOP keeps the drawable's own alpha shape and replaces only its colour.
        mColorFilterWhenBright = new PorterDuffColorFilter(
                mContext.getColor(R.color.oppo_launcher_folder_icon_bg_color_bright_wallpaper),
                PorterDuff.Mode.SRC_ATOP
        );
        // Runs after the drawable and filter exist; before that mBgDrawable is null and the call
        // does nothing.
        updateBgColorFilter();
        super.setup(context, activity, invalidateDelegate, availableSpaceX, topPadding);
        // The factor is read after super.setup, so any bounds computed during that call still use
        // the earlier factor, which is 1.0 the first time.
        mStyleBoundFactor = activity.getDeviceProfile().mStyleBoundFactor;
    }

    public void setup(Context context, ActivityContext activity, View invalidateDelegate, int width, int offsetX, int offsetY) {
        mBgDrawable = context.getDrawable(R.drawable.ic_launcher_folder);
        mContext = context;
        mColorFilterWhenBright = new PorterDuffColorFilter(
                mContext.getColor(R.color.oppo_launcher_folder_icon_bg_color_bright_wallpaper),
                PorterDuff.Mode.SRC_ATOP
        );
        updateBgColorFilter();
        // Unlike the other overload, this one does not call super.setup; it sets the delegate, the
        // preview size and the offsets itself.
        mInvalidateDelegate = invalidateDelegate;

        DeviceProfile grid = activity.getDeviceProfile();
        previewSize = grid.folderIconSizePx;
        mStyleBoundFactor = activity.getDeviceProfile().mStyleBoundFactor;

        if (invalidateDelegate instanceof ColorFolderIcon) {
            ColorFolderIcon folderIcon = (ColorFolderIcon) invalidateDelegate;
            folderIcon.getFolderIconBounds(mTmpRect);

            ItemInfo tag = (ItemInfo) invalidateDelegate.getTag();
            boolean isOnHotseat = tag != null && tag.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;

            // A horizontal icon that is not on the hotseat pins the preview to its start edge; in
            // RTL, a width of 200, bounds width 60 and padding 10 give 200 - 60 - 10 = 130.
            if (folderIcon.isLayoutHorizontal() && !isOnHotseat) {
                if (Utilities.isRtl(context.getResources())) {
                    basePreviewOffsetX = width - mTmpRect.width() - invalidateDelegate.getPaddingStart();
                } else {
                    basePreviewOffsetX = invalidateDelegate.getPaddingStart();
                }
            } else {
                // Centred: a width of 200 and a preview size of 120 give an offset of 40.
                basePreviewOffsetX = (width - previewSize) / 2;
            }
        } else if (grid.isLandscape) {
            if (Utilities.isRtl(context.getResources())) {
                basePreviewOffsetX = width - previewSize - grid.workspaceCellPaddingXPx;
            } else {
                basePreviewOffsetX = offsetX;
            }
        } else {
            basePreviewOffsetX = (width - previewSize) / 2;
        }
        basePreviewOffsetY = offsetY + grid.folderIconOffsetYPx;

        // The stroke width equals one density-independent pixel in pixels.
        mStrokeWidth = context.getResources().getDisplayMetrics().density;

        invalidate();
    }

	@Override
	void getBounds(Rect outBounds) {
	    // For example, a preview size of 100 and a factor of 0.8 give padding 10 and a side of 80,
	    // so the rect is inset by 10 on every edge.
	    int padding = (int) (previewSize * (1f - mStyleBoundFactor) / 2f);
		int top = basePreviewOffsetY + padding;
        int left = basePreviewOffsetX + padding;
        int width = (int) (previewSize * mStyleBoundFactor);
        int height = (int) (previewSize * mStyleBoundFactor);
		outBounds.set(left, top, left + width, top + height);
	}

    @Override
    public void drawBackground(Canvas canvas) {
        if (mBgDrawable != null) {
            mBgDrawable.setBounds(getBackgroundRect());
            mBgDrawable.draw(canvas);
        }
    }

    @Override
    public void drawBackgroundStroke(Canvas canvas) {

    }

    public void updateBgColorFilter() {
        if (mBgDrawable != null) {
            if (WallpaperBitmapManager.isWallpaperBright()) {
                mBgDrawable.setColorFilter(mColorFilterWhenBright);
            } else {
                mBgDrawable.clearColorFilter();
            }
        }
    }

    @Override
    int getOffsetX() {
        // The offset moves back by half the growth so scaling stays centred; a preview of 100
        // scaled to 120 moves back by 10.
        return basePreviewOffsetX - (getScaleSize() - previewSize)/2;
    }

    @Override
	int getOffsetY() {
        return basePreviewOffsetY - (getScaleSize() - previewSize)/2;
    }

    private Rect getBackgroundRect() {
        Rect backgroundRect = new Rect();
        int left = getOffsetX() ;
        int top = getOffsetY();
        int right = left + getScaleSize();
        int bottom = top + getScaleSize();
        backgroundRect.set(left,top,right,bottom);
        return backgroundRect;
    }

    /**
     * get folderIcon Size after scale, for anim
     * @return scaled icon size
     */
    int getScaleSize(){
	    // For example, mScale 1.2, preview size 100 and factor 0.8 give 96.
	    return (int) (mScale*previewSize*mStyleBoundFactor);
    }

    @Override
    public Drawable getBgDrawable(){
        return mBgDrawable;
    }

    /**
     * Flashes the background drawable, then runs onEndRunnable unless the flash was canceled.
     */
    public void animateToFlash(final Runnable onEndRunnable){
        // Canceling the previous flash sets its cancel flag, so that flash's callback does not
        // run, while its end listener still restores full alpha.
        if(mFlashAnimator != null) {
            mFlashAnimator.cancel();
        }
        mFlashAnimator = ValueAnimator.ofFloat(0f, 1f);
        mFlashAnimator.setDuration(FLASH_ANIMATOR_DURATION);
        mFlashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (getBgDrawable() != null) {
                    float alpha = 1f;
                    float progress = (float)animation.getAnimatedValue();
                    // Progress from 0 to 0.25 and from 0.5 to 0.75 dims the drawable to 30% (255 ×
                    // 0.3 = 76); the other quarters are fully opaque, which gives two blinks.
                    if( (progress>0 && progress<=0.25f) || (progress>0.5f && progress<=0.75f) ) {
                        alpha = 0.3f;
                    }
                    getBgDrawable().setAlpha((int)(ALPHA_MAX * alpha));
                }
                invalidate();
            }
        });
        mFlashAnimator.addListener(new AnimatorListenerAdapter() {
            // Each call creates its own listener, so this flag belongs to one animator only.
            boolean mCanceled = false;
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getBgDrawable() != null) {
                    // Android calls onAnimationEnd after a cancel as well, so alpha is always
                    // restored here, even when the callback is skipped.
                    getBgDrawable().setAlpha(ALPHA_MAX);
                }
                invalidate();
                if(!mCanceled && onEndRunnable != null) onEndRunnable.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }
        });
        mFlashAnimator.start();
    }
}
