/*
 * Decides whether the wallpaper is bright behind the workspace, the status bar, the navigation bar
 * and the exit-children-mode icon, then pushes each answer to the launcher UI and, for the
 * workspace, to secure settings. Public entry points either post a wallpaper-change runnable or
 * call initWallpaperBrightness directly, and the bitmap work is handed to a private worker
 * HandlerThread. On that thread initWallpaperInfo classifies the wallpaper and
 * generateWallpaperBitmap gets a bitmap by screen capture or by decoding the wallpaper; it must
 * run second because it reads the live and single-wallpaper flags the first one sets.
 * calculateWallpaperBrightness averages brightness over screen regions, compares each average with
 * 196 and posts view updates back to the UI thread. The brightness results sit in static fields,
 * so every instance shares them and static getters expose them.
 */
package com.oppo.launcher.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewTreeObserver;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.Workspace;
import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.ColorAllAppsContainerView;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;
import com.oppo.launcher.SecureSettings;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.model.ChildrenModeManager;
import com.oppo.launcher.pageindicators.ColorPageIndicator;
import com.oppo.launcher.theme.ThemeUtil;
import com.oppo.launcher.util.BitmapUtil;
import com.oppo.launcher.util.GaussianStateTrace;
import com.oppo.launcher.util.LauncherUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class WallpaperBitmapManager {

    static {
        boolean debugEnable = DebugLog.ASSERT_DEBUG;
        DEBUG_ENABLE = debugEnable;
    }

    private static final boolean DEBUG_ENABLE;

    private static final String TAG = "WallpaperBitmapManager";

    private static final String LAUNCHER_TEXT_COLOR_VALUE = "launcher_text_appearance";

    private static final String LAUNCHER_TEXT_COLOR = "launcher_text_color";

    /**
     * Debounce window in milliseconds for wallpaper-change broadcasts; see handleWallpaperChanged.
     */
    private static final int HANDLE_WALLPAPER_CHANGED_DELAY_TIME = 1500;

    private static final int INIT_SCREEN_SHOT_WALL_PAPER_DELAY = 1000;

    /**
     * Used as BitmapFactory inSampleSize, so decoded wallpapers are a quarter of each screen
     * dimension, and screen-pixel coordinates are divided by this value to address them.
     */
    private static final int SAMPLE_SIZE = 4;

    private WeakReference<Launcher> mLauncherRef;

    /**
     * True when the wallpaper bitmap is no wider than the real screen width, or when it could not
     * be read; false means getCurrentPageWallpaperBitmap cuts out the current page's slice.
     */
    private boolean mIsSingleWallpaper;

    /**
     * Navigation bar height in screen pixels, read once at construction and reused for every
     * nav-bar sample.
     */
    private int mNavBarHeight;

    private static boolean sIsWorkspaceWallpaperBright = false;

    private static boolean sIsNavBarWallpaperBright = false;

    /**
     * Theme text color seen when the last wallpaper change was handled; Integer.MIN_VALUE means
     * none has been handled yet, which makes initTextThemeColor a no-op.
     */
    private static int sWallpaperChangedThemeColor = Integer.MIN_VALUE;

    /**
     * Handler on this instance's own background thread; every decode, capture and average runs
     * here, never on the main thread.
     */
    private Handler mWorker;

    private boolean mIsLiveWallpaper;

    /**
     * Last workspace average, kept so that a new average on the same side of 196 still counts as a
     * UI change.
     */
    private static int sWorkspaceWallpaperAverageValue = Integer.MIN_VALUE;

    private static boolean sIsStatusBarWallpaperBright = false;

    private static boolean sIsExitChildrenModeIconWallpaperBright = false;

    /**
     * Set when a live-wallpaper screen capture returns null, then consumed by resume() to retry
     * once. It is static, so it is shared across instances.
     */
    private static AtomicBoolean sNeedInitWallpaper = new AtomicBoolean(false);

    /**
     * Body of the debounced wallpaper-change job: it runs on the worker, records the current theme
     * text color, then hops to the UI thread because initWallpaperBrightness reads workspace
     * views.
     */
    private Runnable mWallpaperChangeRunnable = () -> {
        sWallpaperChangedThemeColor = ThemeUtil.getThemeTextColor();
        Launcher launcher = mLauncherRef.get();
        if (launcher != null) {
            launcher.runOnUiThread(() -> initWallpaperBrightness(false));
        }
    };

    /**
     * Holds the launcher weakly, so pending worker jobs do not keep it alive; each job re-reads
     * the reference and stops if it has been cleared.
     */
    public WallpaperBitmapManager(Launcher launcher) {
        mLauncherRef = new WeakReference<>(launcher);

        // Each instance starts its own thread; unRegisterReceiver clears its queue but does not
        // quit the looper.
        HandlerThread handlerThread = new HandlerThread("wallpaper_bitmap_manager");
        handlerThread.start();
        mWorker = new Handler(handlerThread.getLooper());

        mNavBarHeight = Utilities.getNavigationBarHeight(launcher, true);
    }

    /**
     * Registers the caller's receiver for ACTION_WALLPAPER_CHANGED only; what the receiver does is
     * up to the caller.
     */
    public void registerWallpaperChangeReceiver(Context context, BroadcastReceiver wallpaperReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        context.registerReceiver(wallpaperReceiver, filter);
    }

    public void unRegisterReceiver(Context context, BroadcastReceiver wallpaperReceiver) {
        context.unregisterReceiver(wallpaperReceiver);
        // Drops every pending job on the worker, including a queued debounce runnable and any
        // brightness pass not yet started.
        mWorker.removeCallbacksAndMessages(null);
    }

    /**
     * Coalesces bursts of broadcasts: if the runnable is already queued, nothing is added, so
     * several changes within 1500 ms lead to one pass, 1500 ms after the first.
     */
    public void handleWallpaperChanged() {
        if (!mWorker.hasCallbacks(mWallpaperChangeRunnable)) {
            mWorker.postDelayed(mWallpaperChangeRunnable,
                    HANDLE_WALLPAPER_CHANGED_DELAY_TIME);
        }
    }

    /**
     * Retries only when the last live-wallpaper capture failed; the flag is cleared before
     * posting, so one resume consumes it even if the post is skipped because a pass is already
     * queued.
     */
    public void resume() {
        if (sNeedInitWallpaper.get()) {
            DebugLog.debugWallpapers(TAG, "init wallpaper brightness onResume");
            sNeedInitWallpaper.set(false);
            if (!mWorker.hasCallbacks(mWallpaperChangeRunnable)) {
                mWorker.postDelayed(mWallpaperChangeRunnable, INIT_SCREEN_SHOT_WALL_PAPER_DELAY);
            }
        }
    }

    /**
     * Must run on the UI thread. It checks the launcher, the workspace, the current page and its
     * CellLayout, stopping silently at the first missing one, and only starts the worker pass once
     * the cells have a positive size.
     */
    public void initWallpaperBrightness(boolean clearWallpaperCache) {
        Launcher launcher = mLauncherRef.get();
        if (launcher == null) {
            DebugLog.debugWallpapers(TAG, "initWallpaperBrightness failed,  mLauncher is null");
            return;
        }

        final Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            DebugLog.debugWallpapers(TAG, "initWallpaperBrightness failed ,workspace is null");
            return;
        }

        int index = workspace.getCurrentPage();
        if (index < 0) {
            DebugLog.debugWallpapers(TAG, "initWallpaperBrightness index <0");
            return;
        }

        CellLayout cellLayout = (CellLayout) workspace.getPageAt(index);
        if (cellLayout == null) {
            DebugLog.debugWallpapers(TAG, "initWallpaperBrightness failed cellLayout is null");
            return;
        }

        if (cellLayout.getCellHeight() > 0 && cellLayout.getCellWidth() > 0) {
            DebugLog.debug(TAG, "initWallpaperBrightness no need to wait");
            initWallpaperBrightnessInner(clearWallpaperCache);
        } else {
            // Cells are not measured yet: retry once the next layout pass has finished
            final ViewTreeObserver viewTreeObserver = cellLayout.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            DebugLog.i(TAG,"initWallpaperBrightness onGlobalLayout this = "
                                    + this +" observer = " + viewTreeObserver);
                            // The listener removes itself before retrying, so it fires once per
                            // wait; the retry repeats every check and may register a new listener
                            // if the cells are still zero-sized.
                            if (viewTreeObserver.isAlive()) {
                                viewTreeObserver.removeOnGlobalLayoutListener(this);
                            }
                            initWallpaperBrightness(clearWallpaperCache);
                        }
                    };
            DebugLog.i(TAG, "initWallpaperBrightness no finish measure so wait observer = "
                    + viewTreeObserver + " remove = " + onGlobalLayoutListener);
            viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    /**
     * Queues one full pass on the worker; initWallpaperInfo runs first because
     * generateWallpaperBitmap reads mIsLiveWallpaper and mIsSingleWallpaper.
     */
    private void initWallpaperBrightnessInner(boolean clearWallpaperCache) {
        mWorker.post(() -> {
            Launcher launcher = mLauncherRef.get();
            if (launcher == null) {
                DebugLog.debugWallpapers(TAG, "initWallpaperBrightness failed,  mLauncher is null");
                return;
            }

            initWallpaperInfo(launcher, clearWallpaperCache);
            generateWallpaperBitmap(launcher);
        });
    }

    /**
     * For a static wallpaper the passed bitmap is set aside and the whole wallpaper is decoded
     * afresh at SAMPLE_SIZE, so region coordinates map to the full screen; only a live wallpaper
     * uses the captured bitmap passed in.
     */
    private void calculateWallpaperBrightness(Launcher launcher,Bitmap bitmap) {
        if (launcher == null) {
            DebugLog.debugWallpapers(TAG, "calculateWallpaperBrightness failed,"
                    + "  mLauncher is null");
            return;
        }

        Bitmap wallpaperBitmap;
        if (!mIsLiveWallpaper) {
            wallpaperBitmap = getWallpaperBitmap(launcher);
        } else {
            wallpaperBitmap = bitmap;
        }

        if (wallpaperBitmap != null) {
            boolean isThemeTextColorDefault = ThemeUtil.isThemeTextColorDefault();
            if (DEBUG_ENABLE) {
                DebugLog.debugWallpapers(TAG, "initWallpaperBright. "
                        + " isThemeTextColorDefault = " + isThemeTextColorDefault);
            }

            calculateWallpaperBrightness(launcher, wallpaperBitmap, isThemeTextColorDefault);

            // The exit icon region is sampled only in children mode, and the nav bar only when the
            // device has one; the status bar is sampled on every pass.
            if (ChildrenModeManager.getInstance(launcher).isInChildrenMode()) {
                calculateWallpaperBrightnessForExitChildrenModeIcon(launcher, wallpaperBitmap);
            }

            calculateWallpaperBrightnessForStatusBar(launcher, wallpaperBitmap);

            if (Utilities.hasNavigationBar()) {
                calculateWallpaperBrightnessForNavBar(launcher, wallpaperBitmap);
            }

            // Recycling is done last: each region method reads its pixels on this thread before
            // posting to the UI thread, and the posted lambdas capture only the computed ints.
            BitmapUtil.recycleBitmap(wallpaperBitmap);

        } else {
            DebugLog.w(TAG, "calculateWallpaperBrightness -- wallpaperBitmap is null!");
        }
    }

    /**
     * Re-saves the text color setting when the theme text color has changed since the last handled
     * wallpaper change, reusing the stored workspace brightness instead of sampling the wallpaper
     * again.
     */
    public void initTextThemeColor(Launcher launcher) {
        if (sWallpaperChangedThemeColor == Integer.MIN_VALUE) {
            return;
        }
        int current = ThemeUtil.getThemeTextColor();

        if (sWallpaperChangedThemeColor != current) {
            boolean isThemeTextColorDefault = ThemeUtil.isThemeTextColorDefault();
            if (DEBUG_ENABLE) {
                DebugLog.debugWallpapers(TAG, "initWallpaperBright. "
                        + " isThemeTextColorDefault = " + isThemeTextColorDefault
                        + " , sIsWorkspaceWallpaperBright = " + sIsWorkspaceWallpaperBright
                        + " , sWallpaperChangedThemeColor = " + sWallpaperChangedThemeColor
                        + " , ThemeUtil.getThemeTextColor(): " + ThemeUtil.getThemeTextColor());
            }
            sWallpaperChangedThemeColor = ThemeUtil.getThemeTextColor();
            saveTextColorStateToSettings(launcher, sIsWorkspaceWallpaperBright,
                    isThemeTextColorDefault);
        }
    }

    /**
     * Runs on the worker. A wallpaper is treated as live when WallpaperManager reports
     * WallpaperInfo; any exception while reading the bitmap leaves isBit false, so the wallpaper
     * counts as single-screen.
     */
    private void initWallpaperInfo(Context context,boolean clearWallpaperCache) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(
                context.getApplicationContext());

        WallpaperInfo info = wallpaperManager.getWallpaperInfo();
        mIsLiveWallpaper = info != null;

        // A wallpaper wider than the screen scrolls across the workspace pages
        boolean isBit = false;
        try {
            Bitmap bitmap = wallpaperManager.getBitmap();
            if (bitmap != null) {
                int width = bitmap.getWidth();
                DebugLog.d(TAG, "initWallpaperInfoAndGaussianBlurBitmap -- bitmap width " + width);
                // Example: a 2160-pixel-wide bitmap on a 1080-pixel real screen makes isBit true,
                // so each page later gets its own slice.
                isBit = (width > Utilities.getRealScreenWidth());
            } else {
                DebugLog.d(TAG, "isSingleScreenWallpaper bitmap is null ");
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "initWallpaperInfoAndGaussianBlurBitmap -- e:" + e);
        }
        mIsSingleWallpaper = !isBit;

        // Clearing the cached bitmap here forces the later decode in getWallpaperBitmap to load
        // the current wallpaper rather than a stale copy.
        if (clearWallpaperCache) {
            wallpaperManager.forgetLoadedWallpaper();
        }

        LauncherUtil.notifyWallpaperChanged(mIsLiveWallpaper, WallpaperBitmapManager.class);

        DebugLog.d(TAG, "initWallpaperInfo -- mIsLiveWallpaper = " + mIsLiveWallpaper
                + ", mIsSingleWallpaper = " + mIsSingleWallpaper);
    }

    /**
     * Same live test as initWallpaperInfo, but it leaves the instance fields untouched.
     */
    public static boolean isLiveWallpaper(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context
                .getApplicationContext());
        WallpaperInfo info = wallpaperManager.getWallpaperInfo();
        return info != null;
    }

    /**
     * Unlike the change path this always clears the wallpaper cache and does not check for a
     * queued job, so repeated calls each run a full pass after 1000 ms.
     */
    public void initWallpaperGaussianBlur() {
        mWorker.postDelayed(() -> {
            Launcher launcher = mLauncherRef.get();
            if (launcher == null) {
                DebugLog.w(TAG, "initWallpaperGaussianBlur, launcher is null");
                return;
            }

            initWallpaperInfo(launcher, true);
            generateWallpaperBitmap(launcher);

        }, INIT_SCREEN_SHOT_WALL_PAPER_DELAY);
    }

    /**
     * Worker-only, and it returns early on the main thread. When the launcher is hidden and the
     * wallpaper is static, the page slice is decoded directly; otherwise the screen is captured at
     * the LAYER_WALLPAPER layer read from system settings, or -1 if unset.
     */
    private void generateWallpaperBitmap(Launcher launcher) {
        if (isRunningInUIThread()) {
            DebugLog.e(TAG, "generateGaussianBlurBitmap -- "
                    + "this function can not run in main thread!!!");
            return;
        }

        if (launcher == null) {
            DebugLog.w(TAG, "generateGaussianBlurBitmap -- launcher is null!");
            return;
        }

        boolean isLauncherVisible = launcher.isVisible();
        if (DEBUG_ENABLE) {
            DebugLog.d(TAG, "generateGaussianBlurBitmap. isLauncherVisible = "
                    + isLauncherVisible + ", mIsLiveWallpaper = " + mIsLiveWallpaper);
        }


        Bitmap wallpaperBitmap = null;
        GaussianStateTrace.trace("launcherVisible", isLauncherVisible);
        GaussianStateTrace.trace("liveWallpaper", mIsLiveWallpaper);
        // Example: visible launcher, static wallpaper, capture succeeds but its brightness value
        // is 0, so the capture is replaced by the decoded page slice below.
        if (!isLauncherVisible && !mIsLiveWallpaper) {
            wallpaperBitmap = getCurrentPageWallpaperBitmap(launcher);
        } else {
            int wallpaperLayer = Settings.System.getInt(launcher.getContentResolver(),
                    "LAYER_WALLPAPER", -1);
            GaussianStateTrace.trace("wallpaperLayer", wallpaperLayer);
            wallpaperBitmap = WallpaperUtil.captureFullScreen(launcher, 0.25f, wallpaperLayer,
                    wallpaperLayer);

            GaussianStateTrace.trace("captureWallpaperValid", wallpaperBitmap != null);
            if (wallpaperBitmap != null) {
                int bitmapColor = WallpaperUtil
                        .getBitmapBrightnessValue(wallpaperBitmap, 0, 0, wallpaperBitmap.getWidth(),
                                wallpaperBitmap.getHeight());

                DebugLog.d(TAG, "generateGaussianBlurBitmap -- bitmapColor = " + bitmapColor);
                GaussianStateTrace.trace("bitmapColor", bitmapColor);
                if (bitmapColor == 0) {
                    wallpaperBitmap = getCurrentPageWallpaperBitmap(launcher);
                }
            } else if (!mIsLiveWallpaper) {
                DebugLog.d(TAG, "generateGaussianBlurBitmap. wallpaperBitmap = null,"
                        + " get bitmap from WallpaperManager");
                wallpaperBitmap = getCurrentPageWallpaperBitmap(launcher);
            } else {
                // Capture failed for a live wallpaper: retry on the next resume
                sNeedInitWallpaper.set(true);
            }
        }

        if (DEBUG_ENABLE) {
            DebugLog.d(TAG, "generateGaussianBlurBitmap. wallpaperBitmap = " + wallpaperBitmap);
        }

        // With no bitmap from any branch, the stored brightness flags keep their previous values.
        if (wallpaperBitmap != null) {
            GaussianStateTrace.traceWallpaperColor(wallpaperBitmap);
            calculateWallpaperBrightness(launcher,wallpaperBitmap);
        }

    }

    /**
     * Compares the current thread with the main Looper's thread, the precondition checked by
     * generateWallpaperBitmap.
     */
    private boolean isRunningInUIThread() {
        Thread mainThread = Looper.getMainLooper().getThread();
        Thread runningThread = Thread.currentThread();
        boolean isRunningInUIThread = runningThread.equals(mainThread);
        return isRunningInUIThread;
    }



    /**
     * Returns the sampled wallpaper, cut to the current page when the wallpaper spans pages.
     * Without a workspace, index 0 and a page count of 0 are passed to cutWallpaper.
     */
    private Bitmap getCurrentPageWallpaperBitmap(Launcher launcher) {
        if (launcher == null) {
            DebugLog.w(TAG, "getCurrentPageWallpaperBitmap, launcher is null");
            return null;
        }

        Bitmap wallpaperBitmap = getWallpaperBitmap(launcher);
        GaussianStateTrace.trace("singleWallpaper", mIsSingleWallpaper);
        if (!mIsSingleWallpaper) {
            Workspace workspace = launcher.getWorkspace();

            int currentIndex = 0;
            int pageCount = 0;
            if (workspace != null) {
                currentIndex = workspace.getCurrentPage();
                pageCount = workspace.getChildCount();
            }

            wallpaperBitmap = WallpaperUtil.cutWallpaper(wallpaperBitmap, currentIndex, pageCount);
        }

        return wallpaperBitmap;
    }

    /**
     * Decodes at inSampleSize 4, so a 1080x2400 wallpaper comes back near 270x600; the result may
     * be null, and the callers check for that.
     */
    private Bitmap getWallpaperBitmap(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = SAMPLE_SIZE;
        Bitmap bitmap = WallpaperUtil.getCurrentWallpaperLocked(context, options, null);

        if (bitmap == null) {
            DebugLog.w(TAG, "bitmapForGauss is null, can not get the wallpaper bitmap");
        }

        return bitmap;
    }

    /**
     * The workspace flag moves only while the theme uses the default text color; settings and the
     * text-view color check are refreshed either way.
     */
    private void calculateWallpaperBrightness(Launcher launcher, Bitmap bitmap, boolean isThemeTextColorDefault) {
        int averageValue = WallpaperUtil.calculateWallpaperColor(launcher, bitmap);
        DebugLog.debugWallpapers(TAG, "calculateWallpaperBrightness. wallpaperBitmap = " + bitmap.getWidth() + ", " + bitmap.getHeight()
                        + ", averageValue = " + averageValue
                + ", isThemeTextColorDefault = " + isThemeTextColorDefault
                + ", sIsWorkspaceWallpaperBright=" + sIsWorkspaceWallpaperBright);

        if (isThemeTextColorDefault) {
            boolean uiChanged = false;
            // Example: stored bright at 200, new average 210 means uiChanged is true because the
            // value differs; the same 210 again changes nothing and takes the lighter refresh path
            // below.
            if (averageValue >= 196
                    && (!sIsWorkspaceWallpaperBright
                    || sWorkspaceWallpaperAverageValue != averageValue)) {
                sIsWorkspaceWallpaperBright = true;
                sWorkspaceWallpaperAverageValue = averageValue;
                uiChanged = true;
            } else if (averageValue < 196
                    && (sIsWorkspaceWallpaperBright
                    || sWorkspaceWallpaperAverageValue != averageValue)) {
                sIsWorkspaceWallpaperBright = false;
                sWorkspaceWallpaperAverageValue = averageValue;
                uiChanged = true;
            }

            // A real change notifies the whole launcher on the UI thread; otherwise only the page
            // indicator and, in drawer mode, the all-apps view are refreshed.
            if (uiChanged && launcher != null) {
                launcher.runOnUiThread(launcher::onWallpaperBrightnessChanged);
            } else if (launcher != null) {
                ColorWorkspace workspace = launcher.getWorkspace();
                if (workspace != null) {
                    ColorPageIndicator pageIndicator = workspace.getPageIndicator();
                    if (pageIndicator != null) {
                        launcher.runOnUiThread(pageIndicator::onWallpaperBrightnessChanged);
                    }
                }

                if (LauncherModeManager.getInstance().isInDrawerMode()) {
                    AllAppsContainerView appsView = launcher.getAppsView();
                    if (appsView instanceof ColorAllAppsContainerView) {
                        ColorAllAppsContainerView allAppsContainerView
                                = (ColorAllAppsContainerView) appsView;
                        launcher.runOnUiThread(allAppsContainerView::onWallPaperBrightnessChanged);
                    }
                }
            }
        }

        // Called outside the default-color branch so that a themed text color is still written
        // even though the brightness flag was not updated.
        saveTextColorStateToSettings(launcher, sIsWorkspaceWallpaperBright,
                isThemeTextColorDefault);
        LauncherBitmapManager.getInstance().calatureTextViewCanTransferColor(launcher);
    }

    /**
     * Stores 1 or 0 under the text color key, plus a string "color/shadowFlag"; with a non-default
     * theme the color is the theme's and the flag is always false.
     */
    private void saveTextColorStateToSettings(Context context, boolean isWorkspaceWallpaperBright,
            boolean isThemeTextColorDefault) {
        DebugLog.debugWallpapers(TAG, "saveTextColorStateToSettings");
        if (context != null) {
            SecureSettings.putInt(context.getContentResolver(), LAUNCHER_TEXT_COLOR,
                    isWorkspaceWallpaperBright ? 1 : 0);
            String textColorValue;
            // The default theme picks the bright-wallpaper or the default resource color from the
            // flag, so for example a dark wallpaper stores the default menu color with the current
            // shadow setting.
            if (isThemeTextColorDefault) {
                int mTextColor;
                if (isWorkspaceWallpaperBright) {
                    mTextColor = context.getColor(R.color.oppo_launcher_text_color_bright_wallpaper);
                } else {
                    mTextColor = context.getColor(R.color.oppo_launcher_mainmenu_default_text_color);
                }
                textColorValue = mTextColor + "/" + ShadowCalculator.isEnableShadowColor();
            } else {
                textColorValue = ThemeUtil.getThemeTextColor() + "/" + false;
            }
            DebugLog.debugWallpapers(TAG, "saveTextColorStateToSettings -- str = "
                    + textColorValue);
            SecureSettings.putString(context.getContentResolver(),
                    LAUNCHER_TEXT_COLOR_VALUE, textColorValue);
        }
    }

    /**
     * Samples the bottom strip of the bitmap. Division binds before subtraction, so with height
     * 600 and a 144-pixel bar the strip spans rows 564 to 600.
     */
    private void calculateWallpaperBrightnessForNavBar(Launcher launcher, Bitmap wallpaperBitmap) {
        int navBarAverageValue = WallpaperUtil
                .getBitmapBrightnessValue(wallpaperBitmap, 0,
                        wallpaperBitmap.getHeight() - mNavBarHeight / SAMPLE_SIZE,
                        wallpaperBitmap.getWidth(),
                        wallpaperBitmap.getHeight());

        if (DEBUG_ENABLE) {
            DebugLog.d(TAG, "calculateWallpaperBrightnessForNavBar. wallpaperBitmap = "
                    + wallpaperBitmap
                    + " , navBarAverageValue = " + navBarAverageValue
                    + " , sIsNavBarWallpaperBright = " + sIsNavBarWallpaperBright);
        }

        // The flag changes on the UI thread, but the nav bar color is applied only while the
        // launcher is visible, so a hidden launcher gets the new value on a later pass.
        launcher.runOnUiThread(() -> {
            if (navBarAverageValue >= 196 && !sIsNavBarWallpaperBright) {
                sIsNavBarWallpaperBright = true;
            } else if (navBarAverageValue < 196 && sIsNavBarWallpaperBright) {
                sIsNavBarWallpaperBright = false;
            }

            if (launcher.isVisible()) {
                WallpaperUtil.setNavBarColor(launcher, sIsNavBarWallpaperBright, true);
            }
        });
    }

    /**
     * Samples the wallpaper under the exit icon; the screen-pixel rect is scaled down by
     * SAMPLE_SIZE, so (40,80,136,176) becomes (10,20,34,44). A null launcher or null rect skips
     * the update.
     */
    private void calculateWallpaperBrightnessForExitChildrenModeIcon(Launcher launcher,
            Bitmap wallpaperBitmap) {
        if (launcher == null) {
            DebugLog.e(TAG, "calculateWallpaperBrightnessForExitChildrenModeIcon."
                    + " The launcher is null!");
            return;
        }

        Rect iconRect = launcher.getRectOfExitChildrenModeIcon();
        if (iconRect == null) {
            DebugLog.e(TAG, "calculateWallpaperBrightnessForExitChildrenModeIcon."
                    + " The iconRect is null!");
            return;
        }

        int iconAverageValue = WallpaperUtil
                .getBitmapBrightnessValue(wallpaperBitmap, iconRect.left / SAMPLE_SIZE,
                        iconRect.top / SAMPLE_SIZE,
                        iconRect.right / SAMPLE_SIZE,
                        iconRect.bottom / SAMPLE_SIZE);

        if (DEBUG_ENABLE) {
            DebugLog.d(TAG, "calculateWallpaperBrightnessForExitChildrenModeIcon. "
                    + "wallpaperBitmap = " + wallpaperBitmap
                    + " , iconAverageValue = " + iconAverageValue
                    + " , sIsExitChildrenModeIconWallpaperBright = "
                    + sIsExitChildrenModeIconWallpaperBright);
        }

        launcher.runOnUiThread(() -> {
            if (iconAverageValue >= 196 && !sIsExitChildrenModeIconWallpaperBright) {
                sIsExitChildrenModeIconWallpaperBright = true;
            } else if (iconAverageValue < 196 && sIsExitChildrenModeIconWallpaperBright) {
                sIsExitChildrenModeIconWallpaperBright = false;
            }

            // The launcher callback runs after every sample, even when the flag kept its value.
            launcher.onExitChildrenModeIconWallpaperBrightnessChanged();
        });
    }

    /**
     * Samples the top strip whose height is the real status bar height divided by SAMPLE_SIZE;
     * with a 96-pixel bar that is the top 24 rows.
     */
    private void calculateWallpaperBrightnessForStatusBar(Launcher launcher, Bitmap wallpaperBitmap) {
        int statusBarHeight = LauncherUtil.getRealStatusBarHeight(launcher);
        int statusBarAverageValue = WallpaperUtil
                .getBitmapBrightnessValue(wallpaperBitmap, 0, 0, wallpaperBitmap.getWidth(),
                        statusBarHeight / SAMPLE_SIZE);

        if (DEBUG_ENABLE) {
            DebugLog.d(TAG, "calculateWallpaperBrightnessForStatusBar. wallpaperBitmap = "
                    + wallpaperBitmap + " , statusBarAverageValue = "
                    + statusBarAverageValue);
        }

        launcher.runOnUiThread(() -> {
            if (statusBarAverageValue >= 196 && !sIsStatusBarWallpaperBright) {
                sIsStatusBarWallpaperBright = true;
            } else if (statusBarAverageValue < 196 && sIsStatusBarWallpaperBright) {
                sIsStatusBarWallpaperBright = false;
            }

            // In the ALL_APPS state with controller progress exactly 0.0 the flag is still
            // updated, but the status bar color is left as it is.
            if (launcher.isInState(ColorBaseLauncherState.ALL_APPS)
                    && launcher.getAllAppsController() != null
                    && launcher.getAllAppsController().getProgress() == 0.0f) {
                DebugLog.d(TAG, "Don`t set StatusBar color according to wallpaper color"
                        + " on ALL_APPS");
            } else {
                WallpaperUtil.setStatusBarColor(launcher, sIsStatusBarWallpaperBright);
            }
        });
    }

    /**
     * Reads a static written on the worker thread by calculateWallpaperBrightness; it stays false
     * until the first pass that uses the default theme text color.
     */
    public static boolean isWallpaperBright() {
        return sIsWorkspaceWallpaperBright;
    }

    public static boolean isStatusBarWallpaperBright() {
        return sIsStatusBarWallpaperBright;
    }

    /**
     * An instance method, but it returns the shared static flag, so every instance reports the
     * same value.
     */
    public boolean isExitChildrenModeIconWallpaperBright() {
        return sIsExitChildrenModeIconWallpaperBright;
    }
}
