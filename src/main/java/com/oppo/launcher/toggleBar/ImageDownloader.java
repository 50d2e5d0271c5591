/*
 * Loads bitmaps from local file paths into ImageViews on background AsyncTasks, caches the decoded
 * results and lets several views share one pending decode. loadBitmap checks the caches first. On
 * a miss, forceDownload attaches the view to the task for its key in the static task map, starts a
 * new task only when no live one exists, and gives the view a placeholder drawable that records
 * the key and task. When the task finishes, onPostExecute drops its map entry, caches the bitmap
 * under its path and applies it, or the default drawable, to every view still reachable. The task
 * map and soft cache are static, so every instance shares them.
 */
package com.oppo.launcher.toggleBar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Process;
import android.widget.ImageView;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.util.BitmapUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDownloader {
    private static final int DOWNLOADED_COLOR = 0xFFE8E8E8;
    private static final int FADE_IN_TIME = 50;
    /**
     * Zero capacity means every put into the hard cache immediately exceeds it in
     * removeEldestEntry, so entries pass straight through to the soft cache.
     */
    private static final int HARD_CACHE_CAPACITY = 0;
    private static final float LOAD_FACTOR = 0.75f;
    private static final String TAG = "ImageDownloader";
    /**
     * Holds one in-flight task per key, so views asking for the same key share a single decode. It
     * is a ConcurrentHashMap, so null keys are rejected, which is why removals check mUrl first.
     */
    private static final Map<String, BitmapDownloaderTask> mUrlTastMap = new ConcurrentHashMap<String, BitmapDownloaderTask>();
    /**
     * Keyed by file path. Soft references let the collector reclaim bitmaps under memory pressure,
     * and getBitmapFromCache drops entries whose reference has been cleared.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(10);
    private Context mContext;
    private HashMap<String, Bitmap> mHardBitmapCache;
    /**
     * When true, cache misses show the default drawable instead of decoding, background tasks
     * return null, and finished bitmaps are not applied.
     */
    private boolean mIsStoped = false;
    private boolean mIsAnim = true;
    /**
     * When true, addBitmapToCache skips its direct soft-cache put, although eviction from the
     * zero-capacity hard cache still places the bitmap there.
     */
    private boolean mIsThumb = false;
    private int mDefaultResId = -1;
    private Drawable mDefaultDrawable = null;

    public ImageDownloader(Context context) {
        // Keeps the application context so a long-lived downloader does not hold on to the
        // caller's context.
        mContext = context.getApplicationContext();
        mDefaultResId = R.color.popup_background_color;
        try {
            mDefaultDrawable = mContext.getDrawable(mDefaultResId);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        createHardBitmapCache(HARD_CACHE_CAPACITY);
    }

    // Entries pushed out of the hard cache are moved to the shared soft cache.
    @SuppressWarnings("serial")
    private void createHardBitmapCache(final int capacity) {
        this.mHardBitmapCache = new LinkedHashMap<String, Bitmap>(capacity,
                LOAD_FACTOR, false) {
            @Override
            protected boolean removeEldestEntry(final Map.Entry<String, Bitmap> eldest) {
                // removeEldestEntry runs after each put, so with capacity 0 a single new entry
                // gives size 1 > 0, and that entry is moved to the soft cache and removed.
                if (size() > capacity) {
                    sSoftBitmapCache.put(eldest.getKey(),
                            new SoftReference<Bitmap>(eldest.getValue()));
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * A cache hit sets the bitmap directly with no fade. A miss starts or joins a task. Example:
     * key null, path "/a.png", not cached, so forceDownload runs with key "/a.png".
     */
    public void loadBitmap(String key, String path, int width, int height, ImageView imageView) {

        if (path == null && mDefaultDrawable != null) {
            imageView.setImageDrawable(mDefaultDrawable);
            return;
        }

        // Cache lookups use the path, while the task map uses the key, which falls back to the
        // path when null.
        Bitmap bitmap = getBitmapFromCache(path);
        if (bitmap == null) {
            if (!mIsStoped) {
                forceDownload(key, path, width, height, imageView);
            } else {
                imageView.setImageDrawable(mDefaultDrawable);
            }
            return;
        }

        // A bitmap is already available, so any task still registered under this key is cancelled.
        // Its onCancelled then removes the map entry.
        cancelPotentialDownload(key == null ? path : key, imageView);
        imageView.setImageBitmap(bitmap);
    }

    public void setIsAnim(boolean isAnim) {
        mIsAnim = isAnim;
    }

    /**
     * Only the task that is newly created here gets a placeholder and is executed. A view joining
     * an existing task keeps its current drawable until that task finishes.
     */
    private void forceDownload(String key, String path, int width, int height, ImageView imageView) {
        if (path == null) {
            return;
        } else if (key == null) {
            key = path;
        }

        BitmapDownloaderTask task;
        boolean isNeedDownload = false;

        // If the view was last bound to a different key, it is detached from that task so a late
        // result for the old key does not overwrite it.
        String originalUrl = getBitmapUrl(imageView);
        if (originalUrl != null && !originalUrl.equals(key)) {
            task = mUrlTastMap.get(originalUrl);
            if (task != null) {
                task.removeImageView(imageView);
            }
        }

        task = mUrlTastMap.get(key);
        if (task == null || task.isCancelled()) {
            isNeedDownload = true;
            // The view's previous task is cancelled only if detaching left it with no views
            // waiting, so a shared decode keeps running for its other views.
            BitmapDownloaderTask bitmapDownloaderTask = getTask(imageView);
            if (bitmapDownloaderTask != null && bitmapDownloaderTask.mImageViewList.isEmpty()) {
                bitmapDownloaderTask.cancel(true);
            }
            task = new BitmapDownloaderTask(width, height);
            mUrlTastMap.put(key, task);
        }
        task.addImageView(imageView);

        if (isNeedDownload) {
            try {
                if (mDefaultDrawable != null) {
                    DownloadedColorDrawable placeholder = new DownloadedColorDrawable(key, task);
                    // The placeholder starts as DOWNLOADED_COLOR and is recoloured to the default
                    // resource colour when a default drawable loaded.
                    placeholder.setColor(mContext.getResources().getColor(mDefaultResId));
                    imageView.setImageDrawable(placeholder);
                } else {
                    imageView.setImageDrawable(new DownloadedColorDrawable(key, task));
                }
                task.execute(key, path);
            } catch (Exception e) {
                DebugLog.e("ImageDownloader", "forceDownload e = " + e);
            }
        }
    }

    /**
     * Always returns true. A null key is ignored.
     */
    private static boolean cancelPotentialDownload(String key, ImageView imageView) {
        if (key != null) {
            BitmapDownloaderTask bitmapDownloaderTask = mUrlTastMap.get(key);
            if (bitmapDownloaderTask != null) {
                bitmapDownloaderTask.cancel(true);
            }
        }
        return true;
    }

    /**
     * Reads the key recorded by a tracking drawable. A successfully loaded view holds a plain
     * TransitionDrawable or bitmap, so this returns null for it.
     */
    private String getBitmapUrl(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedColorDrawable) {
                final DownloadedColorDrawable downloadedDrawable = (DownloadedColorDrawable) drawable;
                return downloadedDrawable.getBitmapUrl();
            } else if (drawable instanceof DownloadedBitmapDrawable) {
                final DownloadedBitmapDrawable downloadedDrawable = (DownloadedBitmapDrawable) drawable;
                return downloadedDrawable.getBitmapUrl();
            }
        }
        return null;
    }

    private BitmapDownloaderTask getTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedColorDrawable) {
                final DownloadedColorDrawable downloadedDrawable = (DownloadedColorDrawable) drawable;
                return downloadedDrawable.getTask();
            } else if (drawable instanceof DownloadedBitmapDrawable) {
                final DownloadedBitmapDrawable downloadedDrawable = (DownloadedBitmapDrawable) drawable;
                return downloadedDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * Owns the list of views waiting for one key. The list is read and cleared in onPostExecute,
     * which runs on the same thread as forceDownload.
     */
    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        public String mUrl;
        private String mCachePath;
        private final List<WeakReference<ImageView>> mImageViewList = new ArrayList<WeakReference<ImageView>>();
        private int mHeight;
        private int mWidth;

        public BitmapDownloaderTask(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public void addImageView(ImageView imageView) {
            // Duplicate views are ignored, so a view is updated at most once per task.
            if (imageView != null && !contains(imageView, false)) {
                WeakReference<ImageView> reference = new WeakReference<ImageView>(imageView);
                mImageViewList.add(reference);
            }
        }

        /**
         * Compares referents by identity. It returns right after removing, so the index shift
         * never affects the loop. Cleared references never match, because callers pass non-null
         * views.
         */
        private boolean contains(ImageView imageView, boolean isRemove) {
            final int count = mImageViewList.size();
            for (int i = 0; i < count; i++) {
                if (mImageViewList.get(i).get() == imageView) {
                    if (isRemove) {
                        mImageViewList.remove(i);
                    }
                    return true;
                }
            }
            return false;
        }

        public void removeImageView(ImageView imageView) {
            contains(imageView, true);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // The task first lowers its thread to background priority so decoding competes less
            // with UI work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            mUrl = params[0];
            mCachePath = params[1];
            // Returning null here makes onPostExecute show the default drawable.
            if (mIsStoped || isCancelled()) {
                return null;
            }

            return downloadBitmap(mUrl, mCachePath, mWidth, mHeight);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // mUrl is only assigned once doInBackground starts, so a task cancelled before that
            // leaves its map entry in place. AsyncTask's onCancelled(Bitmap) also calls
            // onCancelled(), so removal can run twice, which is harmless.
            if (mUrlTastMap != null && mUrl != null) {
                mUrlTastMap.remove(mUrl);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            if (mUrlTastMap != null && mUrl != null) {
                mUrlTastMap.remove(mUrl);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The entry is removed first, so a later request for this key creates a fresh task
            // instead of joining this finished one.
            mUrlTastMap.remove(mUrl);
            if (isCancelled()) {
                bitmap = null;
            }

            if (bitmap != null) {
                addBitmapToCache(mCachePath, bitmap);
                setAllImageBitmap(bitmap);
            } else {
                setImageDefaultDrawable();
            }
        }

        /**
         * Views that have been garbage collected are skipped.
         */
        private void setAllImageBitmap(Bitmap bitmap) {
            int imageViewCount = mImageViewList.size();
            for (int i = 0; i < imageViewCount; i++) {
                ImageView imageView = mImageViewList.get(i).get();

                if (imageView != null) {
                    setImageBitmap(mContext, imageView, bitmap);
                }
            }
            // Clearing the list drops every view reference, so a finished task no longer
            // references any view.
            mImageViewList.clear();
        }

        private void setImageDefaultDrawable() {
            int imageViewCount = mImageViewList.size();
            for (int i = 0; i < imageViewCount; i++) {
                try {
                    ImageView imageView = mImageViewList.get(i).get();
                    if (imageView != null && mDefaultDrawable != null) {
                        imageView.setImageDrawable(mDefaultDrawable);
                    }
                } catch (Exception e) {
                    DebugLog.e("ImageDownloader", "setImageDefaultDrawable e =" + e);
                }
            }
            mImageViewList.clear();
        }
    }

    // Decodes the cached file; a file that cannot be decoded is deleted.
    private Bitmap downloadBitmap(String key, String path, int width, int height) {
        // Width and height go to BitmapUtil as the target decode size. Path is non-null because
        // forceDownload returns early on null.
        Bitmap bitmap = BitmapUtil.decodeFile(mContext, path, width, height);
        if (bitmap == null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }

        return bitmap;
    }

    private void addBitmapToCache(String url, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (mHardBitmapCache) {
                mHardBitmapCache.put(url, bitmap);
            }

            // The hard-cache put above already evicts into the soft cache, so this line only
            // replaces that entry with a new reference to the same bitmap.
            if (!mIsThumb) {
                sSoftBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
            }
        }
    }

    /**
     * The hard cache is checked first under its lock, then the soft cache. A null path returns
     * null without touching either map.
     */
    private Bitmap getBitmapFromCache(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap;
        synchronized (mHardBitmapCache) {
            bitmap = mHardBitmapCache.get(path);
            if (bitmap != null) {
                // Removing and re-putting moves the entry to the newest end, since the map is in
                // insertion order (accessOrder false).
                mHardBitmapCache.remove(path);
                mHardBitmapCache.put(path, bitmap);
                return bitmap;
            }
        }

        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(path);
        if (bitmapReference != null) {
            bitmap = bitmapReference.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                // The referent was collected, so the stale entry is dropped to keep the map from
                // growing with dead references.
                sSoftBitmapCache.remove(path);
            }
        }

        return null;
    }

    /**
     * Placeholder that lets getBitmapUrl and getTask find the pending request behind a view. Both
     * are weak references, so either getter may return null once collected.
     */
    private static class DownloadedColorDrawable extends ColorDrawable {
        private final WeakReference<BitmapDownloaderTask> mTaskReference;
        private final WeakReference<String> mUrlReference;

        public DownloadedColorDrawable(String url, BitmapDownloaderTask task) {
            super(DOWNLOADED_COLOR);
            mUrlReference = new WeakReference<String>(url);
            mTaskReference = new WeakReference<BitmapDownloaderTask>(task);
        }

        public String getBitmapUrl() {
            return mUrlReference.get();
        }

        public BitmapDownloaderTask getTask() {
            return mTaskReference.get();
        }
    }

    /**
     * Same key and task tracking as the placeholder, for a drawable that shows a bitmap.
     */
    public static class DownloadedBitmapDrawable extends BitmapDrawable {
        private final WeakReference<BitmapDownloaderTask> mTaskReference;
        private final WeakReference<String> mUrlReference;

        public DownloadedBitmapDrawable(Resources res, Bitmap bitmap, String url, BitmapDownloaderTask task) {
            super(res, bitmap);
            mUrlReference = new WeakReference<String>(url);
            mTaskReference = new WeakReference<BitmapDownloaderTask>(task);
        }

        public String getBitmapUrl() {
            return mUrlReference.get();
        }

        public BitmapDownloaderTask getTask() {
            return mTaskReference.get();
        }
    }

    private void clearCache() {
        for (int i = 0, count = mHardBitmapCache.size(); i < count; i++) {
            BitmapUtil.recycleBitmap(mHardBitmapCache.get(i));
        }
        mHardBitmapCache.clear();
    }

    /**
     * Also nulls the default drawable, after which null paths and failed loads no longer reset the
     * view.
     */
    public void clearAll() {
        clearCache();
        mDefaultDrawable = null;
    }

    /**
     * Clears the shared task map without cancelling running tasks. Each soft-cached bitmap still
     * reachable is recycled, and the cache is emptied for all instances.
     */
    public static void clearSoftCache() {
        mUrlTastMap.clear();
        for (SoftReference<Bitmap> softReference : sSoftBitmapCache.values()) {
            if (softReference != null) {
                Bitmap bitmap = softReference.get();
                BitmapUtil.recycleBitmap(bitmap);
            }
        }
        sSoftBitmapCache.clear();
    }

    public void setIsThumb(boolean isThumb) {
        mIsThumb = isThumb;
    }

    private void setImageBitmap(Context context, ImageView imageView, Bitmap bitmap) {
        // A recycled bitmap is never drawn, and nothing is applied after the downloader is
        // stopped.
        if (bitmap != null && !bitmap.isRecycled() && !mIsStoped) {
            try {
                if (mIsAnim) {
                    // Fades from transparent to the bitmap over FADE_IN_TIME (50 ms).
                    final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                            new ColorDrawable(Color.TRANSPARENT),
                            new BitmapDrawable(context.getResources(), bitmap)});
                    imageView.setImageDrawable(td);
                    td.startTransition(FADE_IN_TIME);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                DebugLog.e("ImageDownloader", "setImageBitmap e =" + e);
            }
        }
    }
}
