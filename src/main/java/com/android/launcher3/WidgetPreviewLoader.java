/*
 * Makes the preview bitmaps that widget list cells show. getPreview starts a PreviewLoadTask on
 * the thread pool and returns a CancellationSignal tied to that task. The task calls
 * generateWidgetPreview in the background and hands the bitmap to its WidgetCell on the main
 * thread. generateWidgetPreview draws the widget's own preview image if it has a usable one,
 * otherwise the app icon from the IconCache. Drawables are mutated on the main thread, so a
 * background caller blocks until the main executor has run the mutation.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.WidgetItem;
import com.android.launcher3.util.Executors;
import com.android.launcher3.widget.WidgetCell;

import java.util.concurrent.ExecutionException;

/**
 * Makes the preview bitmaps of the widget list, off the main thread: the widget's own preview
 * image, else its app's icon.
 */
public class WidgetPreviewLoader {

    private static final String TAG = "WidgetPreviewLoader";

    protected final Context mContext;
    protected final IconCache mIconCache;

    public WidgetPreviewLoader(Context context, IconCache iconCache) {
        mContext = context;
        mIconCache = iconCache;
    }

    /** Loads the preview of the item into the cell; cancel the signal to drop it. */
    public CancellationSignal getPreview(WidgetItem item, int previewWidth, int previewHeight,
            WidgetCell caller) {
        // For example, 200 and 100 give "200x100"; here the key is only used to name the task when
        // it is cancelled.
        String size = previewWidth + "x" + previewHeight;
        WidgetCacheKey key = new WidgetCacheKey(item.componentName, item.user, size);
        PreviewLoadTask task = new PreviewLoadTask(key, item, previewWidth, previewHeight, caller);
        task.executeOnExecutor(Executors.THREAD_POOL_EXECUTOR);
        CancellationSignal signal = new CancellationSignal();
        // Cancelling the returned signal calls PreviewLoadTask.onCancel, which cancels the task.
        signal.setOnCancelListener(task);
        return signal;
    }

    /**
     * Draws the preview of the widget, at most previewWidth wide, into preview (or a new bitmap).
     * Returns the bitmap and whether the widget had a preview image of its own.
     */
    public Pair<Bitmap, Boolean> generateWidgetPreview(BaseActivity launcher,
            LauncherAppWidgetProviderInfo info, int previewWidth, Bitmap preview,
            int[] preScaledWidthOut) {
        // A negative width means no limit, so the scale below stays at 1.
        if (previewWidth < 0) {
            previewWidth = Integer.MAX_VALUE;
        }
        Drawable drawable = null;
        if (info.previewImage != 0) {
            drawable = info.loadPreviewImage(mContext, 0);
            if (drawable != null) {
                drawable = mutateOnMainThread(drawable);
            }
        }
        // An image with a zero or negative intrinsic size counts as no preview, and the app icon
        // is drawn instead.
        boolean hasPreview = drawable != null && drawable.getIntrinsicWidth() > 0
                && drawable.getIntrinsicHeight() > 0;
        if (!hasPreview) {
            drawable = mutateOnMainThread(mIconCache.getFullResIcon(
                    info.provider.getPackageName(), info.icon));
        }
        int size = launcher.getDeviceProfile().iconSizePx;
        // The icon fallback is drawn as an iconSizePx square, so its size comes from the device
        // profile and not from the drawable.
        int width = hasPreview ? drawable.getIntrinsicWidth() : size;
        int height = hasPreview ? drawable.getIntrinsicHeight() : size;
        if (preScaledWidthOut != null) {
            preScaledWidthOut[0] = width;
        }
        // Images are only ever shrunk, never enlarged: width 400 with previewWidth 200 gives scale
        // 0.5, so a 400x300 image is drawn at 200x150.
        float scale = Math.min(1f, (float) previewWidth / width);
        // Math.max keeps each side at least 1 pixel, so Bitmap.createBitmap never gets a zero
        // size.
        width = Math.max(1, (int) (width * scale));
        height = Math.max(1, (int) (height * scale));
        if (preview == null) {
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas c = new Canvas(preview);
        // When the caller passes its own bitmap, the drawing is centered in it: a 300 wide bitmap
        // and width 200 give x = 50.
        int x = (preview.getWidth() - width) / 2;
        int y = (preview.getHeight() - height) / 2;
        drawable.setBounds(x, y, x + width, y + height);
        drawable.draw(c);
        // Detaches the bitmap from the canvas before it is returned.
        c.setBitmap(null);
        return new Pair<>(preview, hasPreview);
    }

    /** Mutates the drawable on the main thread, where drawables of the resources are shared. */
    protected Drawable mutateOnMainThread(final Drawable drawable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return drawable.mutate();
        }
        // Blocks the background thread until the main thread has mutated the drawable;
        // interruption or a failure is rethrown unchecked.
        try {
            return Executors.MAIN_EXECUTOR.submit(drawable::mutate).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /** Makes one preview in the background and hands it to its cell. */
    public class PreviewLoadTask extends AsyncTask<Void, Void, Bitmap>
            implements CancellationSignal.OnCancelListener {

        final WidgetCacheKey mKey;
        private final WidgetItem mInfo;
        private final int mPreviewWidth;
        private final WidgetCell mCaller;
        private final BaseActivity mActivity;

        public PreviewLoadTask(WidgetCacheKey key, WidgetItem info, int previewWidth,
                int previewHeight, WidgetCell caller) {
            mKey = key;
            mInfo = info;
            mPreviewWidth = previewWidth;
            mCaller = caller;
            mActivity = BaseActivity.fromContext(caller.getContext());
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // A cancelled task or an item without provider info yields null, and the cell is given
            // null.
            if (isCancelled() || mInfo.widgetInfo == null) {
                return null;
            }
            return generateWidgetPreview(mActivity, mInfo.widgetInfo, mPreviewWidth, null,
                    null).first;
        }

        @Override
        protected void onPostExecute(Bitmap preview) {
            // Runs on the main thread; AsyncTask does not call it after the task is cancelled.
            mCaller.applyPreview(preview);
        }

        @Override
        public void onCancel() {
            // Passing true interrupts the background thread if it is already generating the
            // preview.
            cancel(true);
            Log.d(TAG, "preview load cancelled: " + mKey);
        }
    }
}
