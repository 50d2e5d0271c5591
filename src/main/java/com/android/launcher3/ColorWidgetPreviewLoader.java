/*
 * Builds widget preview bitmaps sized for ColorWidgetCell. getWidgetPreview keys a load by
 * component, user and a "WxH" size string, then runs a PreviewLoadTask on the thread pool and
 * returns a CancellationSignal that cancels it. generateWidgetPreview draws the provider's preview
 * image scaled to fit a square of previewWidth. If no preview image loads, it draws the app icon
 * centred in a box of mWidgetPreviewSize. It returns the bitmap with a flag that is false only
 * when a declared preview failed to load or the icon resource was not found.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.CancellationSignal;
import android.util.Log;
import android.util.Pair;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.WidgetItem;
import com.android.launcher3.util.Executors;
import com.android.launcher3.widget.ColorWidgetCell;
import com.oppo.launcher.util.BitmapUtil;

public class ColorWidgetPreviewLoader extends WidgetPreviewLoader {

    private static final String TAG = "ColorWidgetPreviewLoader";

    private int mWidgetPreviewSize;

    public ColorWidgetPreviewLoader(Context context, IconCache iconCache) {
        super(context, iconCache);
        Resources r = context.getResources();
        // Side of the fallback box used when there is no usable preview drawable; it also caps the
        // fallback icon size.
        this.mWidgetPreviewSize = r.getDimensionPixelSize(R.dimen.toggle_bar_widget_item_width);
    }

    public CancellationSignal getWidgetPreview(WidgetItem item, int previewWidth, int previewHeight,
                                               ColorWidgetCell widgetCell) {

        // Example: 200 by 100 gives the key size "200x100", so each requested size is cached
        // separately.
        String size = previewWidth + "x" + previewHeight;
        WidgetCacheKey key = new WidgetCacheKey(
                item.componentName, item.user, size);

        PreviewLoadTask task = new PreviewLoadTask(key, item, previewWidth,
                previewHeight, widgetCell);
        task.executeOnExecutor(Executors.THREAD_POOL_EXECUTOR);

        CancellationSignal signal = new CancellationSignal();
        // Cancelling the returned signal calls the task's cancel listener, so callers can stop a
        // load they no longer need.
        signal.setOnCancelListener(task);
        return signal;
    }

    @Override
    public Pair<Bitmap, Boolean> generateWidgetPreview(BaseActivity launcher, LauncherAppWidgetProviderInfo info,
                                                       int previewWidth, Bitmap preview, int widgetPreviewWidth[]) {
        // Load the preview image if possible
        if (previewWidth < 0) previewWidth = Integer.MAX_VALUE;

        Drawable drawable = null;
        if (info.previewImage != 0) {
            try {
                // Out-of-memory and other failures are logged and treated as if no preview were
                // available, so the icon fallback is drawn instead.
                drawable = info.loadPreviewImage(mContext, 0);
            } catch (OutOfMemoryError e) {
                Log.w(TAG, "Error loading widget preview for: " + info.provider, e);
                drawable = null;
            } catch (Exception e) {
                Log.w(TAG, "generateWidgetPreview: e = " + e);
                drawable = null;
            }

            if (drawable != null) {
                drawable = mutateOnMainThread(drawable);
            } else {
                Log.w(TAG, "Can't load widget preview drawable 0x" +
                        Integer.toHexString(info.previewImage) + " for provider: " + info.provider);
            }
        }

        boolean widgetPreviewExists = (drawable != null);
        // The flag is true when a preview drawable exists or none is declared. It is false when a
        // declared preview could not be loaded.
        boolean show_icon_only = widgetPreviewExists || info.previewImage == 0;
        int bitmapWidth = widgetPreviewExists ? drawable.getIntrinsicWidth() : this.mWidgetPreviewSize;
        int bitmapHeight = widgetPreviewExists ? drawable.getIntrinsicHeight() : this.mWidgetPreviewSize;
        if (widgetPreviewExists) {
            // A drawable without an intrinsic size falls back to the mWidgetPreviewSize square.
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmapWidth = bitmapHeight = this.mWidgetPreviewSize;
            } else {
                bitmapWidth = drawable.getIntrinsicWidth();
                bitmapHeight = drawable.getIntrinsicHeight();
            }
        }
        if (widgetPreviewWidth != null) {
            // The caller gets the width before scaling.
            widgetPreviewWidth[0] = bitmapWidth;
        }
        float scale = 1;
        // Both sides are checked against previewWidth, so the fit box is square.
        if (bitmapWidth > previewWidth || bitmapHeight > previewWidth) {
            scale = BitmapUtil.computeInsideScale(bitmapWidth, bitmapHeight, previewWidth, previewWidth);
        }
        if (Float.compare(scale, 1) != 0) {
            // Example: if computeInsideScale returns 0.5, a 400x200 drawable becomes 200x100.
            // Math.max keeps each side at least 1 pixel.
            bitmapWidth = Math.max((int) ((((float) bitmapWidth) * scale)), 1);
            bitmapHeight = Math.max((int) ((((float) bitmapHeight) * scale)), 1);
        }
        Canvas c = new Canvas();
        if (preview == null) {
            preview = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            c.setBitmap(preview);
        } else {
            c.setBitmap(preview);
            // A reused bitmap is cleared first so earlier content does not show through.
            c.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        // Centres the drawn area when a reused bitmap is larger than the scaled size.
        int x = (preview.getWidth() - bitmapWidth) / 2;
        int y = (preview.getHeight() - bitmapHeight) / 2;
        if (widgetPreviewExists) {
            drawable.setBounds(x, y, x + bitmapWidth, y + bitmapHeight);
            drawable.draw(c);
        } else {
            try {
                Drawable icon = mIconCache.getFullResIcon(info.provider.getPackageName(), info.icon);
                if (icon != null) {
                    // The icon is capped at the device icon size and the fallback box size, then
                    // centred inside the box.
                    int appIconSize = Math.min(launcher.getDeviceProfile().iconSizePx, mWidgetPreviewSize);
                    icon = mutateOnMainThread(icon);
                    x += (bitmapWidth - appIconSize) / 2;
                    y += (bitmapHeight - appIconSize) / 2;
                    icon.setBounds(x, y, x + appIconSize, y + appIconSize);
                    icon.draw(c);
                }
            } catch (Resources.NotFoundException e) {
                // A missing icon resource makes the returned flag false.
                show_icon_only = false;
            }
            c.setBitmap(null);
        }
        return new Pair<>(preview, show_icon_only);
    }

}
