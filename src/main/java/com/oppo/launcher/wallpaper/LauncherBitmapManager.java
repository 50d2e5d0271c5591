/*
 * Captures the launcher's first workspace page, page indicator and hotseat into one screen-sized
 * bitmap and writes two PNG copies under the cache directory: one as drawn, and one with label,
 * widget and indicator regions color-inverted where the checks allow. A background HandlerThread
 * runs createLauncherBitmap, which builds a LauncherScreenBitmapConfig holding FileProvider URIs
 * and calls buildLauncherBitmap. That method checks font, display and launcher-state
 * preconditions, may switch the launcher to NORMAL through gotoLauncherNormal, and composes the
 * capture via makeLauncherBitmap and drawViewToCanvas. It saves that capture, inverts regions in
 * place, then saves again. View positions are shifted by the page index and page width cached in
 * initCommonState. Whether text pixels may be inverted freely is decided by an off-screen probe
 * TextView and kept in a volatile flag.
 */
package com.oppo.launcher.wallpaper;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.Hotseat;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherAppWidgetProviderInfo;
import com.android.launcher3.LauncherState;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Utilities;
import com.android.launcher3.Workspace;
import com.android.launcher3.folder.ColorFolderIcon;
import com.android.launcher3.util.IOUtils;
import com.android.launcher3.views.BaseDragLayer;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.color.inner.content.res.ConfigurationWrapper;
import com.heytap.compat.c.a.a;
import com.heytap.compat.c.a.b;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.superPowerSave.SuperPowerModeManager;
import com.oppo.launcher.theme.ThemeUtil;
import com.oppo.launcher.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

/**
 * Process-wide singleton. Its capture state fields are rewritten by initCommonState on each
 * capture and read by the position helpers during that same capture.
 */
public class LauncherBitmapManager {

    /**
     * Sample text rendered by the off-screen probe TextView in calatureTextViewCanTransferColor to
     * test how text pixels come out in pure white and pure black.
     */
    public static final String COMMON_TEST_STRING = "LauncherBitmap星期一123";
    private static final int BRIGHT_PERCENT_NUM_100 = 100;
    private static final int MAX_BITMAP_QUALITY = 100;
    private static final int CREATE_LAUNCHER_DELAYMILLIS = 1000;
    private static final int SWITCH_STATE_DELAY_TIME = 300;
    private static final int CALUATE_TEXT_COLOR_DELAY_TIME = 300;
    /**
     * Width and height in pixels of the probe TextView's layout params.
     */
    private static final int CALUATE_TEXT_COLOR_WIDTH_HEIGHT = 100;
    /**
     * Extra pixels added to the right and bottom of a label's new-install prefix area, so the edge
     * pixels around it are also left uninverted.
     */
    private static final int MORE_PX_FOR_GREEN = 7;
    /**
     * Sampling stride: the pixel checks read only every fifth column and every fifth row.
     */
    private static final int INTERVAL_PIXEL_COUNT = 5;
    /**
     * Cap on non-transparent samples per check; after 100, the loops stop.
     */
    private static final int MAX_GET_BITMAP_COUNT = 100;
    /**
     * Percentage that matching samples must strictly exceed for a view or the probe text to count
     * as invertible (for example, 71 of 100 passes, 70 of 100 does not).
     */
    private static final int MAX_VIEW_CAN_TRANSFER_RATIO = 70;
    private static final boolean DEBUG = false;
    private static final String TAG = "LauncherBitmapManager";
    public static final String METHOD_GET_LAUNCHER_IMAGE_URI_NORMAL_FOR_THEMESTORE =
            "image/launcher_first_screen_normal_image_for_themestore.jpg";
    public static final String METHOD_GET_LAUNCHER_IMAGE_URI_NORMAL =
            "image/launcher_first_screen_normal_image.jpg";
    public static final String METHOD_GET_LAUNCHER_IMAGE_URI_RESERVE =
            "image/launcher_first_screen_reserve_image.jpg";
    public static final int NORMAL_HOTSEAT_ALPHA = 255; // Bottom Dock
    /**
     * Hotseat alpha used by createLauncherBitmap, and the fallback in makeLauncherRootView when
     * the config's alpha is not positive.
     */
    public static final int COMMON_HOTSEAT_ALPHA = 160;
    /**
     * Monitor shared by gotoLauncherNormal: the caller waits on it, and the state-change callback
     * on the UI thread calls notifyAll on it.
     */
    static final Object mLockObject = new Object();
    /**
     * Single background thread for createLauncherBitmap, so queued capture requests run one at a
     * time, in posting order.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("superpower-loader");
    private static final Looper mWorkerLooper;
    private static final Handler sWorker;

    /**
     * Page index from getPageToBindSynchronously, used to shift the first page's window x back to
     * its on-screen position.
     */
    private int mCurrentPageIndex = 0;
    /**
     * Width of one workspace page step: workspace start padding plus the first page's width.
     */
    private int mTargetSinglePageWidth = 0;
    /**
     * Real display size in pixels, cached by initCommonState; it sizes the capture bitmap and
     * offsets positions when the assist screen is shown.
     */
    private int mScreenWidth = 0;
    private  int mScreenHeight = 0;
    private LauncherScreenBitmapConfig mLauncherScreenBitmapConfig;
    private static volatile LauncherBitmapManager sInstance = null;
    /**
     * Written on the UI thread by the probe's layout listener and read on the worker thread while
     * inverting; volatile so the worker sees the latest value. When false, labels and folders are
     * not inverted and widget text inverts only pure black or white pixels.
     */
    volatile boolean mIsTextCanTransferColor = true;

    static {
        // The thread must be started before getLooper, otherwise there is no looper to attach the
        // Handler to.
        sWorkerThread.start();
        mWorkerLooper = sWorkerThread.getLooper();
        sWorker = new Handler(mWorkerLooper);
    }

    private LauncherBitmapManager() {
    }

    /**
     * Double-checked locking; with the volatile sInstance field, a second thread cannot see a
     * partly built instance.
     */
    public static LauncherBitmapManager getInstance() {
        if (sInstance == null) {
            synchronized (LauncherBitmapManager.class) {
                if (sInstance == null) {
                    sInstance = new LauncherBitmapManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Writes the bitmap as PNG at quality 100, replacing any existing file. If the old file cannot
     * be deleted, nothing is written. Null arguments and IO errors are logged and swallowed, so
     * callers get no failure signal.
     */
    private void saveBitmap(File bitmapFile, Bitmap bitmap) {
        if (bitmapFile == null || bitmap == null) {
            DebugLog.d(TAG, "saveBitmap, bitmapFile: " + bitmapFile + ", bitmap = " + bitmap);
            return;
        }
        DebugLog.d(TAG, "saveBitmap, file: " + bitmapFile.getAbsolutePath());
        if (bitmapFile.exists()) {
            if (!bitmapFile.delete()) {
                DebugLog.w(TAG, "saveBitmap, delete file failed: " + bitmapFile.getAbsolutePath());
                return;
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(bitmapFile);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, MAX_BITMAP_QUALITY, out)) {
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeSilently(out);
        }
    }

    /**
     * Resolves imagePath relative to the context's cache directory; a null context throws
     * NullPointerException.
     */
    private boolean isImageFileExist(Context context, String imagePath) {
        File file = new File(Objects.requireNonNull(context).getCacheDir(), imagePath);
        return file.exists();
    }

    /**
     * Same cache-relative resolution as isImageFileExist, but creates missing parent directories
     * first. A failed mkdirs is only logged, so the later write fails and is swallowed in
     * saveBitmap.
     */
    private File getImagePath(Context context, String imagePath) {
        File file = new File(Objects.requireNonNull(context).getCacheDir(), imagePath);
        if (!file.getParentFile().exists()) {
            boolean mkdirSuccess = file.getParentFile().mkdirs();
            DebugLog.d(TAG, "getImagePath, mkdirSuccess = " + mkdirSuccess);
        }
        return file;
    }

    /**
     * Returns the application context of the model's current Launcher, or null when no Launcher is
     * attached or the lookup throws.
     */
    public Context getApplicaitonContext(Context context) {
        try {
            Launcher launcher = LauncherAppState.getInstance(context).getModel().getLauncher();
            if (launcher != null) {
                return launcher.getApplicationContext();
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "getApplicaitonContext = " + e.getMessage());
        }
        return null;
    }

    /**
     * Posts the capture to the worker thread with a one-second delay. It runs only if the
     * inverted-output file is missing and the launcher is in NORMAL state, so once that file
     * exists, later calls do nothing. The unmodified capture goes to the reserve file name and the
     * inverted capture to the normal file name, with hotseat alpha 160.
     */
    public void createLauncherBitmap(Launcher launcher) {
        sWorker.postDelayed(() -> {
            try {
                if (!isImageFileExist(launcher, METHOD_GET_LAUNCHER_IMAGE_URI_NORMAL)
                        && launcher.getStateManager().getState() == LauncherState.NORMAL) {
                    LauncherScreenBitmapConfig.Builder builder = new LauncherScreenBitmapConfig.Builder();
                    getInstance().buildLauncherBitmap(launcher.getApplicationContext(),
                            LauncherScreenBitmapConfig.create(
                                    builder
                                            .setHotseatAlpha(LauncherBitmapManager.COMMON_HOTSEAT_ALPHA)
                                            .setNormalFileNameUri(getInstance().buildUriByFileName(
                                                    launcher.getApplicationContext(),
                                                    "com.oppo.launcher.file_provider",
                                                    METHOD_GET_LAUNCHER_IMAGE_URI_RESERVE))
                                            .setBlackFileNameUri(getInstance().buildUriByFileName(
                                                    launcher.getApplicationContext(),
                                                    "com.oppo.launcher.file_provider",
                                                    METHOD_GET_LAUNCHER_IMAGE_URI_NORMAL))));
                    DebugLog.d(TAG, "createLauncherBitmap, need create launccher bitmap.");
                } else {
                    DebugLog.d(TAG, "createLauncherBitmap, state = " +
                            launcher.getStateManager().getState());
                }
            } catch (Exception e) {
                DebugLog.d(TAG, "createLauncherBitmap, e = " + e);
            }
        }, CREATE_LAUNCHER_DELAYMILLIS);
    }

    private Launcher getLauncher(Context context) {
        return LauncherAppState.getInstance(context).getModel().getLauncher();
    }

    /**
     * Asks the UI thread to switch to NORMAL without animation, unless the state is already
     * NORMAL, BACKGROUND_APP or OVERVIEW. The calling thread then blocks up to 300 ms on
     * mLockObject. When no switch is requested, nothing notifies the lock, so the wait always runs
     * its full timeout.
     */
    public void gotoLauncherNormal(Context context) {
        Launcher launcher = getLauncher(context);
        if (launcher == null) {
            DebugLog.d(TAG, "gotoLauncherNormal, launcher = null.");
        }
        // canMakeLauncherBitmapNow returns false for a null launcher, so the null case logged
        // above also ends here.
        if (!canMakeLauncherBitmapNow(launcher)) {
            DebugLog.d(TAG, "gotoLauncherNormal, goToState no needMakeLauncherBimtap.");
            return;
        }
        launcher.runOnUiThread(() -> {
            DebugLog.d(TAG, "gotoLauncherNormal, goToState : " + Thread.currentThread());
            if (launcher.getStateManager().getState() != LauncherState.NORMAL
                    && launcher.getStateManager().getState() != LauncherState.BACKGROUND_APP
                    && launcher.getStateManager().getState() != LauncherState.OVERVIEW) {
                launcher.getStateManager().goToState(LauncherState.NORMAL, false, new Runnable() {
                    @Override
                    public void run() {
                        // Notifying under mLockObject wakes the thread blocked in the wait below
                        // as soon as the state transition completes.
                        synchronized (mLockObject) {
                            try {
                                DebugLog.d(TAG, "gotoLauncherNormal, goToState, currentThread = "
                                        + Thread.currentThread() + ", getState = " +
                                        launcher.getStateManager().getState());
                                mLockObject.notifyAll();
                            } catch (Exception e) {
                                DebugLog.d(TAG, "gotoLauncherNormal, e = " + e.getMessage());
                            }
                        }
                    }
                });
            }
        });
        // Bounded wait, so a missed or late callback delays the caller by at most 300 ms rather
        // than blocking it forever.
        synchronized (mLockObject) {
            try {
                mLockObject.wait(SWITCH_STATE_DELAY_TIME);
            } catch (Exception e) {
                DebugLog.d(TAG, "checkLauncherStateIsNormal, wait, e : " + e);
            }
        }
    }

    /**
     * Synchronized on the instance, so two captures never share the cached screen and page fields
     * at once. A null config is replaced by one built from default Builder values.
     */
    public synchronized void buildLauncherBitmap(final Context context,
            LauncherScreenBitmapConfig launcherScreenBitmapConfig) {
        DebugLog.d(TAG, "buildLauncherBitmap , start.");
        Bitmap launcherBitmap = null;
        if (launcherScreenBitmapConfig == null) {
            mLauncherScreenBitmapConfig = new LauncherScreenBitmapConfig(
                    new LauncherScreenBitmapConfig.Builder());
        } else {
            mLauncherScreenBitmapConfig = launcherScreenBitmapConfig;
        }
        long startTime = System.currentTimeMillis();
        Launcher launcher = getLauncher(context);
        if (launcher == null) {
            DebugLog.d(TAG, "buildLauncherBitmap , model.getCallback() is not launcher.");
            return;
        }
        // Stays 0 when the compatibility check fails, because the thrown exception is caught right
        // below.
        int newFlipFont = 0;
        try {
            Configuration config = launcher.getResources().getConfiguration();
            if (b.fk()) {
                newFlipFont = ConfigurationWrapper.getFlipFont(config);
            } else {
                throw new a();
            }
        } catch (a e) {
            e.printStackTrace();
        }
        // A font id below 0 (the default -1) skips this check. Otherwise the capture is abandoned
        // when the font changed, for example a config with 2 while the system now reports 0.
        if (mLauncherScreenBitmapConfig.mCurrentFlipFont >= 0
                && mLauncherScreenBitmapConfig.mCurrentFlipFont != newFlipFont) {
            DebugLog.d(TAG, "buildLauncherBitmap , the system font id is no equal the current "
                    + "font. mLauncherScreenBitmapConfig.mCurrentFlipFont = "
                    + mLauncherScreenBitmapConfig.mCurrentFlipFont + " newFlipFont = " + newFlipFont);
            return;
        }
        // Display and launcher conditions are checked before any state switch, so an unsuitable
        // screen never triggers gotoLauncherNormal.
        if (!canMakeLauncherBitmapNow(launcher)) {
            return;
        }
        if (!checkLauncherStateIsNormal(launcher)) {
            return;
        }
        try {
            //get launcher bitmap
            launcherBitmap = makeLauncherBitmap(launcher);
        } catch (Exception e) {
            DebugLog.d(TAG, String.valueOf(e));
        }
        //store normal bitmap
        if (mLauncherScreenBitmapConfig.mNormalFileNameUri != null && launcherBitmap != null) {
            try {
                // The unmodified bitmap must be saved before the inversion steps below, because
                // they change this same bitmap object in place.
                Bitmap tmp = launcherBitmap;
                saveBitmap(getImagePath(context, mLauncherScreenBitmapConfig.mNormalFileNameUri
                        .getPath()), tmp);
            } catch (Exception e) {
                DebugLog.d(TAG, "normal = " + e);
            }
        }
        //revert bitmap and store
        if (mLauncherScreenBitmapConfig.mBlackFileNameUri != null && launcherBitmap != null) {
            try {
                File file = getImagePath(context, mLauncherScreenBitmapConfig.mBlackFileNameUri
                        .getPath());
                // Inverts label, folder and widget regions and then the page indicator, directly
                // in launcherBitmap.
                dealWithCelllayout(launcher, launcherBitmap);
                dealWithPageIndicator(launcher, launcherBitmap);
                saveBitmap(file, launcherBitmap);
            } catch (Exception e) {
                DebugLog.d(TAG, "revert = " + e);
            }
        }
        //release launcer bitmap
        recycleBitmap(launcherBitmap);
        DebugLog.d(TAG, "makeLauncherBitmap, total time = " + (System.currentTimeMillis() -
                startTime) + " : " + Thread.currentThread());
    }

    /**
     * Tries to switch to NORMAL only when the state differs, which may block for up to 300 ms,
     * then rechecks the state. A null launcher is reported as success.
     */
    public boolean checkLauncherStateIsNormal(Context context) {
        Launcher launcher = getLauncher(context);
        final long sleepStartTime = System.currentTimeMillis();
        if (launcher != null && launcher.getStateManager().getState() != LauncherState.NORMAL) {
            DebugLog.d(TAG, "checkLauncherStateIsNormal : start。currentThread：" +
                    Thread.currentThread());
            gotoLauncherNormal(launcher);
        }
        boolean success = launcher == null
                || launcher.getStateManager().getState() == LauncherState.NORMAL;
        DebugLog.d(TAG, "checkLauncherStateIsNormal : sleep. "
                + "end = " + (System.currentTimeMillis() - sleepStartTime) + ", success = "
                + success);
        return success;
    }

    /**
     * All conditions must hold: portrait real display, workspace loaded, not landscape, not
     * multi-window, not OVERVIEW, current page visible on a ColorWorkspace, a first page present,
     * not in super power mode, and root view taller than 95% of the cached mScreenHeight. For
     * mScreenHeight 2400 the root must exceed 2280 px. The height test uses the value cached by
     * the last initCommonState, not the screenHeight read here.
     */
    private boolean canMakeLauncherBitmapNow(Launcher launcher) {
        int screenWidth = 0;
        int screenHeight = 0;
        if (launcher == null) {
            DebugLog.e(TAG, "canMakeLauncherBitmapNow, launcher = null.");
            return false;
        }
        boolean needMakeLauncherBimtap = false;
        DisplayMetrics defaultRealMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) launcher.getApplication().getSystemService(
                Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(defaultRealMetrics);
            screenWidth = defaultRealMetrics.widthPixels;
            screenHeight = defaultRealMetrics.heightPixels;
        }
        if (screenWidth <= screenHeight
                && !launcher.isWorkspaceLoading()
                && !launcher.getDeviceProfile().isLandscape
                && !launcher.getDeviceProfile().isMultiWindowMode
                && launcher.getStateManager().getState() != LauncherState.OVERVIEW
                && (!(launcher.getWorkspace() instanceof ColorWorkspace)
                || launcher.getWorkspace().isCurrentPageVisibility())
                && launcher.getWorkspace().getChildAt(0) != null
                && !SuperPowerModeManager.getInstance(launcher).isInSuperPowerMode()
                && launcher.getRootView().getHeight() > (int) (0.95 * mScreenHeight)){
            needMakeLauncherBimtap = true;
        }
        DebugLog.d(TAG, "canMakeLauncherBitmapNow, isMultiWindowMode = " +
                launcher.getDeviceProfile().isMultiWindowMode
                + ", needMakeLauncherBimtap = " + needMakeLauncherBimtap
                + ", launcher.getDeviceProfile().isLandscape = "
                + launcher.getDeviceProfile().isLandscape
                + ", launcher.getRootView().getHeight() = " + launcher.getRootView().getHeight()
                + ", mScreenHeight * 0.95 = " + (int) (0.95 * mScreenHeight)
                + ", mScreenHeight = " + mScreenHeight + ", state = " + launcher.getStateManager().
                getState() + ", screenWidth = " + screenWidth + ", screenHeight = " + screenHeight);
        return needMakeLauncherBimtap;
    }

    /**
     * Must run before any position math in a capture. It caches the page index, the page step
     * width and the real display size that getPosInWorkspaceLocation and drawViewToCanvas use.
     * Example: start padding 0 and page width 1080 give a step of 1080.
     */
    private void initCommonState(Launcher launcher) {
        mCurrentPageIndex = launcher.getPageToBindSynchronously();
        mTargetSinglePageWidth = launcher.getWorkspace().getPaddingStart()
                + launcher.getWorkspace().getChildAt(0).getWidth();
        DisplayMetrics defaultRealMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) launcher.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(defaultRealMetrics);
            mScreenWidth = defaultRealMetrics.widthPixels;
            mScreenHeight = defaultRealMetrics.heightPixels;
        }
        DebugLog.d(TAG, "initCommonState, mScreenWidth = " + mScreenWidth + ", mScreenHeight = "
                + mScreenHeight + ", mCurrentPageIndex = " + mCurrentPageIndex
                + ", mTargetSinglePageWidth = " + mTargetSinglePageWidth);
    }

    /**
     * Returns a full-screen ARGB_8888 bitmap when every part draws, or null when
     * makeLauncherRootView reports a failure.
     */
    private Bitmap makeLauncherBitmap(Launcher launcher) {
        Bitmap rootViewBitmap = null;
        initCommonState(launcher);
        rootViewBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rootViewBitmap);
        return makeLauncherRootView(launcher, canvas) ? rootViewBitmap : null;
    }

    /**
     * Draws in fixed order: first page, page indicator, hotseat. Later parts paint over earlier
     * ones where they overlap. Any failed part aborts the whole capture. Only the hotseat is drawn
     * with reduced alpha.
     */
    private boolean makeLauncherRootView(Launcher launcher, Canvas canvas) {
        Workspace workspace = launcher.getWorkspace();
        View firstPage = workspace.getChildAt(0);
        DebugLog.d(TAG, "makeLauncherRootView, isloading ? = " + launcher.isWorkspaceLoading());
        //Workspace
        if (firstPage instanceof CellLayout) {
            if (!drawViewToCanvas(canvas, firstPage, null)){
                return false;
            }
        }
        //Indicator
        if (!drawViewToCanvas(canvas, workspace.getPageIndicator(), null)) {
            return false;
        }
        //Hotseat
        Hotseat hotseat = launcher.getHotseat();
        Paint normalAlphaPaint = new Paint();
        normalAlphaPaint.setStyle(Paint.Style.STROKE);
        normalAlphaPaint.setAlpha(mLauncherScreenBitmapConfig.mHotseatAlpha > 0
                ? mLauncherScreenBitmapConfig.mHotseatAlpha : COMMON_HOTSEAT_ALPHA);
        if (!drawViewToCanvas(canvas, hotseat, normalAlphaPaint)) {
            return false;
        }
        return true;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Converts a view's window position into where it sits when the first page is shown. With the
     * assist screen visible it shifts by one screen width; otherwise it adds page index times page
     * step. Example in LTR: index 2, step 1080, window x -2060 gives -2060 + 2160 = 100. In RTL
     * the sign flips. A negative result is only logged, with every page's position, and still
     * returned.
     */
    private int[] getPosInWorkspaceLocation(View firstPage) {
        final int[] pos = new int[2];
        final int tmp;
        firstPage.getLocationInWindow(pos);
        int rtl = 1;
        if (!Utilities.isRtl(firstPage.getResources())) {
            rtl = 1;
        } else {
            rtl = -1;
        }
        if (firstPage instanceof CellLayout) {
            DebugLog.d(TAG, "getPosInWorkspaceLocation, isCelllayout pos = " + pos[0] + " : "
                    + pos[1] + ", rtl : " + rtl + ", mTargetSinglePageWidth : "
                    + mTargetSinglePageWidth + ", mCurrentPageIndex : " + mCurrentPageIndex);
        }
        tmp = pos[0];
        if (isAssistScreenShown(getLauncher(firstPage.getContext()))){
            pos[0] = pos[0] - rtl * mScreenWidth;
        } else {
            pos[0] = pos[0] + rtl * mCurrentPageIndex * mTargetSinglePageWidth;
        }
        if (pos[0] < 0) {
            Launcher launcher = getLauncher(firstPage.getContext());
            int currennt = launcher != null ? launcher.getPageToBindSynchronously() : -2;
            DebugLog.e(TAG, "getPosInWorkspaceLocation, isWorkspaceFristScreenView but x < 0 , "
                    + "currenPage = " + currennt);
            if (launcher != null && launcher.getWorkspace() != null) {
                Workspace testWorkspace = launcher.getWorkspace();
                int[] posTest = new int[2];
                for (int i = 0; i < testWorkspace.getChildCount(); i++) {
                    View item = testWorkspace.getChildAt(i);
                    item.getLocationInWindow(posTest);
                    DebugLog.d(TAG, "getPosInWorkspaceLocation, posTest = "
                            + posTest[0] + " : " + posTest[1] + " , item " + item);
                }
            }
            DebugLog.e(TAG, "getPosInWorkspaceLocation, isCelllayout pos = " + pos[0] + " : " +
                    pos[1] + ", rtl : " + rtl + ", mTargetSinglePageWidth : "
                    + mTargetSinglePageWidth + ", mCurrentPageIndex : " + mCurrentPageIndex +
                    ", tmp = " + tmp + ", view = " + firstPage);
        }
        return pos;
    }

    /**
     * Draws a software copy of the view at its corrected position and recycles the copy
     * afterwards. Returns false when no bitmap can be made, when the position is (0,0) (treated as
     * not placed), or when a workspace page lands at negative x.
     */
    private boolean drawViewToCanvas(Canvas canvas, View view, Paint paint) {
        Bitmap viewBitmap = getSoftBitmapOfView(view);
        if (viewBitmap == null) {
            DebugLog.d(TAG, "drawViewToCanvas, bitmap = null.");
            return false;
        }
        int[] pos = new int[2];
        // The hotseat takes the plain window-position branch, so only workspace pages and their
        // children get the page-index correction.
        int isCelllayout = view instanceof CellLayout && !(view instanceof Hotseat) ? 1 : 0;
        if (isCelllayout != 0) {
            pos = getPosInWorkspaceLocation(view);
        } else {
            view.getLocationInWindow(pos);
            // Without page correction, the assist-screen offset is applied here directly: minus
            // one screen width in LTR, plus one in RTL.
            if (isAssistScreenShown(getLauncher(view.getContext()))){
                if(!Utilities.isRtl(view.getContext().getResources())) {
                    pos[0] = pos[0] - mScreenWidth;
                } else {
                    pos[0] = pos[0] + mScreenWidth;
                }
            }
        }
        if (pos[0] == 0 && pos[1] == 0) {
            DebugLog.w(TAG, "drawViewToCanvas view not in right location");
            return false;
        }
        if (isCelllayout != 0 && pos[0] < 0) {
            Launcher launcher = getLauncher(view.getContext());
            int currennt = launcher != null ? launcher.getPageToBindSynchronously() : -2;
            DebugLog.e(TAG, "drawViewToCanvas, isWorkspaceFristScreenView but x < 0 , "
                    + "currenPage = " + currennt);
            if (launcher != null && launcher.getWorkspace() != null) {
                Workspace testWorkspace = launcher.getWorkspace();
                int[] posTest = new int[2];
                for (int i = 0; i < testWorkspace.getChildCount(); i++) {
                    View item = testWorkspace.getChildAt(i);
                    item.getLocationInWindow(posTest);
                    DebugLog.d(TAG, "drawViewToCanvas, posTest = " + posTest[0] + " : " +
                            posTest[1] + " , item " + item);
                }
            }
            return false;
        }
        DebugLog.d(TAG, "drawViewToCanvas, pos = " + pos[0] + " : " + pos[1] + ", view : " + view);
        canvas.drawBitmap(viewBitmap, pos[0], pos[1], paint);
        recycleBitmap(viewBitmap);
        return true;
    }

    /**
     * Returns a mutable ARGB_8888 copy, which the pixel reads, writes and canvas draws here work
     * on. The intermediate bitmap is recycled, so callers own only the copy and must recycle it
     * themselves.
     */
    private Bitmap getSoftBitmapOfView(View view) {
        Bitmap viewBitmap = BitmapUtil.viewToBitmap(view, 1f);
        Bitmap softBitmap = viewBitmap != null ? viewBitmap.copy(Bitmap.Config.ARGB_8888, true) :
                null;
        recycleBitmap(viewBitmap);
        return softBitmap;
    }

    /**
     * FileProvider only builds the URI when the authority and the cache path match a provider
     * declared for the app; otherwise getUriForFile throws IllegalArgumentException.
     */
    public Uri buildUriByFileName(Context context, String authority, String methodName) {
        return FileProvider.getUriForFile(Objects.requireNonNull(context), authority,
                getImagePath(context, methodName));
    }

    /**
     * Walks the direct children of the first page only. Matching widgets get recursive text and
     * icon inversion, app labels get their label area inverted minus the new-install prefix, and
     * folders get their label area inverted. Label and folder work is skipped entirely when the
     * probe found text unsafe to invert.
     */
    private void dealWithCelllayout(Launcher launcher, Bitmap bitmap) {
        ShortcutAndWidgetContainer container = ((CellLayout) launcher.getWorkspace().getChildAt(0))
                .getShortcutsAndWidgets();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof LauncherAppWidgetHostView) {
                LauncherAppWidgetHostView widgetHostView = (LauncherAppWidgetHostView) child;
                AppWidgetProviderInfo appWidgetInfo = widgetHostView.getAppWidgetInfo();

                if (appWidgetInfo instanceof LauncherAppWidgetProviderInfo
                        && ((LauncherAppWidgetProviderInfo) appWidgetInfo).isOppoWidget()) {
                    revertWidgetGroupView(widgetHostView, bitmap);
                }
            } else if (child instanceof BubbleTextView) {
                if (mIsTextCanTransferColor) {
                    BubbleTextView textView = (BubbleTextView) child;
                    Rect newInstallPrefixBounds = new Rect();
                    if (textView instanceof ColorBubbleTextView) {
                        ColorBubbleTextView tempView = (ColorBubbleTextView) child;
                        newInstallPrefixBounds = tempView.getNewInstallPrefixBounds();
                    }
                    // An empty prefix rect (bottom not above top) skips this. Otherwise the prefix
                    // is moved by the first character's x and line top and grown by 7 px. Example:
                    // prefix (0,0,20,20) with first char at x 12 and line top 4 gives
                    // (12,4,39,31).
                    if (newInstallPrefixBounds.bottom > newInstallPrefixBounds.top) {
                        Rect rectInText = getTextViewSelection(textView, 0);
                        int xOffset = rectInText.left;
                        Log.d(TAG, "dealWithCelllayout, firstTextPostion = " + xOffset
                                + ", excludeRect = " + newInstallPrefixBounds);
                        newInstallPrefixBounds = new Rect(newInstallPrefixBounds.left + xOffset,
                                newInstallPrefixBounds.top + rectInText.top,
                                newInstallPrefixBounds.right + xOffset + MORE_PX_FOR_GREEN,
                                newInstallPrefixBounds.bottom + rectInText.top + MORE_PX_FOR_GREEN);
                    }
                    revertBitmap(bitmap, getBubbleTextViewReserveRect((BubbleTextView) child),
                            newInstallPrefixBounds, false);
                }
            } else if (child instanceof ColorFolderIcon) {
                if (mIsTextCanTransferColor) {
                    revertBitmap(bitmap, getFolderReserveRect((ColorFolderIcon) child));
                }
            }
        }
    }

    /**
     * Inverts the indicator's window rectangle, with no page correction, when sampling finds it
     * mostly pure white or black, or when the default theme is active.
     */
    private void dealWithPageIndicator(Launcher launcher, Bitmap bitmap) {
        View pagerIndicator = launcher.getWorkspace().getPageIndicator();
        boolean isTransfer = isViewCanTransfer(pagerIndicator);
        DebugLog.d(TAG, "dealWithPageIndicator = "
                + ThemeUtil.isDefaultTheme() + ", isCan = " + isTransfer);
        if (isTransfer || ThemeUtil.isDefaultTheme()) {
            revertBitmap(bitmap, getCommonViewRect(pagerIndicator));
        }
    }

    /**
     * Recurses through nested groups. Every TextView leaf is inverted in text mode, and every
     * ImageView leaf only when the enclosing group samples as invertible. That group is sampled
     * again for each image child.
     */
    private void revertWidgetGroupView(View view, Bitmap bitmap) {
        if (view instanceof ViewGroup) {
            ViewGroup groupView = (ViewGroup) view;
            if (groupView.getChildCount() == 0) {
                return;
            } else {
                for (int j = 0; j < groupView.getChildCount(); j++) {
                    View secondView = groupView.getChildAt(j);
                    if (secondView instanceof ViewGroup) {
                        // 更深层次ViewGroup，递归遍历
                        revertWidgetGroupView(secondView, bitmap);
                    } else if (secondView instanceof TextView) {
                        revertBitmap(bitmap, getViewReserveRect(secondView), new Rect(), true);
                    } else if (secondView instanceof ImageView) {
                        boolean isTransfer = isViewCanTransfer(view);
                        if (isTransfer) {
                            revertBitmap(bitmap, getViewReserveRect(secondView), new Rect(), true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the label area below the folder icon as (x, y, width, height) stored in left, top,
     * right and bottom; revertBitmap reads them with that meaning. The icon bounds' bottom marks
     * where the label starts.
     */
    private Rect getFolderReserveRect(ColorFolderIcon folderIcon) {
        int width = folderIcon.getWidth();
        int height = folderIcon.getHeight();

        Rect folderIconBounds = new Rect();
        folderIcon.getFolderIconBounds(folderIconBounds);
        int iconSize = folderIconBounds.bottom;

        int[] pos = getPosInWorkspaceLocation(folderIcon);
        Rect rect = new Rect(pos[0], pos[1] + iconSize, width, height - iconSize);

        DebugLog.d(TAG, "getFolderReserveRect iconsize = " + iconSize
                + " pos = " + pos[0] + " : " + pos[1]
                + " width = " + width + " height = " + height
                + " rect = " + rect);

        return rect;
    }

    /**
     * Same layout as getFolderReserveRect, but the label also starts below the icon-to-text
     * padding. Example: view at (100,500), 200x260, icon bottom 150, padding 10 gives
     * (100,660,200,100), covering x 100-300 and y 660-760.
     */
    private Rect getBubbleTextViewReserveRect(BubbleTextView textView) {
        int width = textView.getWidth();
        int height = textView.getHeight();

        int[] pos = getPosInWorkspaceLocation(textView);

        Rect textViewIconBounds = new Rect();
        textView.getIconBounds(textViewIconBounds);
        int iconSize = textViewIconBounds.bottom;
        int realsize = textView.getIconSize() + textView.getPaddingTop();
        int iconToTextPadding = textView.getCompoundDrawablePadding();
        Rect rect = new Rect(pos[0], pos[1] + iconSize + iconToTextPadding,
                width, height - iconSize - iconToTextPadding);

        DebugLog.debug(TAG, "getBubbleTextViewReserveRect, iconsize = " + iconSize
                + " pos = " + pos[0] + " : " + pos[1]
                + " width = " + width + " height = " + height
                + " rect = " + rect + " realsize = " + realsize
                + ", iconToTextPadding = " + iconToTextPadding);
        return rect;
    }

    /**
     * Full view area in (x, y, width, height) form, with the page-corrected position.
     */
    private Rect getViewReserveRect(View view) {
        int width = view.getWidth();
        int height = view.getHeight();

        int[] pos = getPosInWorkspaceLocation(view);
        return new Rect(pos[0], pos[1], width, height);
    }

    private static void relycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Whole-region inversion with nothing excluded and no color filter on the pixels.
     */
    private void revertBitmap(Bitmap bitmap, Rect rect) {
        revertBitmap(bitmap, rect, new Rect(), false);
    }

    /**
     * the function of this method is to reserve the Rect of bitmap bounded the rect param.
     * @param bitmap we want to reserve the pixel color in the bitmap
     * @param textPostion the rect in the bitmap which behalf subject text color
     * @param excludeRect the color-changeless position, sometimes we dont want to reserve theme.
     */
    public void revertBitmap(Bitmap bitmap, Rect textPostion, Rect excludeRect, boolean isText) {
        // The rect is (x, y, width, height), so the pixel range is [left, left+right) by [top,
        // top+bottom). A region outside the bitmap makes getPixel throw, which buildLauncherBitmap
        // catches and logs. Transparent pixels are kept, and each other pixel gets 255 minus each
        // channel with its alpha kept: (30,60,90) becomes (225,195,165).
        if (bitmap == null) {
            return;
        }
        int red;
        int green;
        int blue;
        bitmap.setHasAlpha(true);
        int startX = textPostion.left;
        int startY = textPostion.top;
        int endX = textPostion.left + textPostion.right;
        int endY = textPostion.top + textPostion.bottom;
        // Exclusion applies only to a non-empty excludeRect. It then skips pixels whose offsets
        // from the region origin are below its right and bottom, i.e. a block anchored at the
        // region's top-left corner.
        boolean exclude = excludeRect.bottom > excludeRect.top;
        for (int i = startX; i < endX; i++) {
            for (int j = startY; j < endY; j++) {
                if (exclude && i < excludeRect.right + startX && j < excludeRect.bottom +
                        startY) {
                    DebugLog.d(TAG, "revertBitmap i = " + i +
                            ", excludeRect.right - excludeRect.left + startX = " +
                            (excludeRect.right - excludeRect.left + startX)
                            + ", j = " + j + ", excludeRect.bottom - excludeRect.top + startY = " +
                            (excludeRect.bottom - excludeRect.top + startY));
                    continue;
                }
                int pixel = bitmap.getPixel(i, j);
                green = Color.green(pixel);
                red = Color.red(pixel);
                blue = Color.blue(pixel);
                int alpha = Color.alpha(pixel);
                if (alpha == 0) {
                    continue;
                }

                // In text mode, when the probe flag is false, only exactly black or exactly white
                // pixels are inverted, and anti-aliased or colored ones stay as they are.
                if (isText) {
                    boolean isBlack = red == 0 && green == 0 && blue == 0;
                    boolean isWhite = red == 255 && green == 255 && blue == 255;
                    if (!mIsTextCanTransferColor && !isWhite && !isBlack) {
                        continue;
                    }
                }
                red = 255 - red;
                green = 255 - green;
                blue = 255 - blue;
                bitmap.setPixel(i, j, Color.argb(alpha, red, green, blue));
            }
        }
    }

    /**
     * Samples every fifth pixel of a software copy of the view, up to 100 opaque samples. It
     * counts samples that are pure white when isWallpaperBright is false, or pure black when it is
     * true. Returns true only when the match percentage exceeds 70. A null view, a failed copy or
     * no opaque samples yields false.
     */
    public boolean isViewCanTransfer(final View view) {
        boolean isTransfer = false;
        if (view == null) {
            DebugLog.d(TAG, "isViewCanTransfer, view = null.");
            return false;
        }
        Bitmap copyBitmap = getSoftBitmapOfView(view);
        if (copyBitmap == null) {
            DebugLog.d(TAG, "isViewCanTransfer, copy, bitmap = null.");
            return false;
        }
        boolean isLightWallPaper = !WallpaperBitmapManager.isWallpaperBright();
        int count = 0;
        int equalCount = 0;
        int green = 0;
        int red = 0;
        int blue = 0;
        long startTime = System.currentTimeMillis();

        for (int i = 0; i < copyBitmap.getWidth() && count <= MAX_GET_BITMAP_COUNT;
             i += INTERVAL_PIXEL_COUNT) {
            for (int j = 0; j < copyBitmap.getHeight(); j += INTERVAL_PIXEL_COUNT) {
                int pixel = copyBitmap.getPixel(i, j);
                int alpha = Color.alpha(pixel);
                if (alpha == 0) {
                    continue;
                }
                count++;
                // Hitting the cap leaves count at 101 and ends both loops, since the outer
                // condition also fails. So 80 matches then give 80*100/101 = 79 percent by integer
                // division.
                if (count > MAX_GET_BITMAP_COUNT) {
                    break;
                }
                green = Color.green(pixel);
                red = Color.red(pixel);
                blue = Color.blue(pixel);
                if (red == (isLightWallPaper ? 255 : 0) && green == (isLightWallPaper ? 255 : 0)
                        && blue == (isLightWallPaper ? 255 : 0)) {
                    equalCount++;
                }
            }
        }
        if (count == 0) {
            DebugLog.d(TAG, "count = " + count + ", use total time = "
                    + (System.currentTimeMillis() - startTime));
            return false;
        }
        int ratio = equalCount * 100 / count;
        isTransfer = ratio > MAX_VIEW_CAN_TRANSFER_RATIO;
        DebugLog.d(TAG, "isViewCanTransfer count = " + count + ", blackCount = " + equalCount +
                ", ratio = " + ratio + ", use total time = " + (System.currentTimeMillis()
                - startTime));
        return isTransfer;
    }

    /**
     * Adds a 100x100 probe TextView to the drag layer with a bottom margin of twice the screen
     * height, so it lays out off screen. On its first global layout the listener computes the
     * flag, removes the view and unregisters itself, so this runs once per call.
     */
    public void calatureTextViewCanTransferColor(final com.oppo.launcher.Launcher launcher) {
        if (launcher == null) {
            return;
        }
        launcher.runOnUiThread(() -> {
            final ViewGroup dragLayer = launcher.getDragLayer();
            final TextView view = new TextView(launcher);
            view.setText(COMMON_TEST_STRING);
            try {
                BaseDragLayer.LayoutParams flp = new BaseDragLayer.LayoutParams(
                        CALUATE_TEXT_COLOR_WIDTH_HEIGHT, CALUATE_TEXT_COLOR_WIDTH_HEIGHT);
                flp.gravity = Gravity.BOTTOM;
                flp.bottomMargin = 2 * (launcher.getResources().getDisplayMetrics()
                        .heightPixels);
                dragLayer.addView(view, flp);
                final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                ViewTreeObserver.OnGlobalLayoutListener listener =
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (!DEBUG) {
                                    DebugLog.d(TAG, "mIsTextCanTransferColor = " +
                                            mIsTextCanTransferColor
                                            + " : " + view.getWidth() + " : " + view.getHeight());
                                }
                                mIsTextCanTransferColor = isTextCanTransferColor(launcher, view);
                                if (!DEBUG) {
                                    DebugLog.d(TAG, "view add to launcher, "
                                            + "mIsTextCanTransferColor = "
                                            + mIsTextCanTransferColor);
                                }
                                dragLayer.removeView(view);
                                viewTreeObserver.removeOnGlobalLayoutListener(this);
                            }
                        };
                viewTreeObserver.addOnGlobalLayoutListener(listener);
            } catch (Exception e) {
                DebugLog.d(TAG, "calatureTextViewCanTransferColor , e = " + e);
            }
        });
    }

    /**
     * Renders the same text in white and in black and samples positions that are opaque in both,
     * up to 100. A sample matches when the black render is exactly black or the white render
     * exactly white. Returns true when matches exceed 70 percent. Leaves the view's text color
     * black.
     */
    final boolean isTextCanTransferColor(Context context, TextView textView) {
        int count = 0;
        int equalCount = 0;
        boolean isTransfer;
        if (textView == null) {
            DebugLog.d(TAG, "isTextCanTransferColor, textView = null.");
            return false;
        }
        // Each color change must be captured right away, because both snapshots come from the same
        // view.
        textView.setTextColor(context.getColor(R.color.colorWhite));
        Bitmap bitmapWhite = getSoftBitmapOfView(textView);
        textView.setTextColor(context.getColor(android.R.color.black));
        Bitmap bitmapBlack = getSoftBitmapOfView(textView);
        if (bitmapWhite == null || bitmapBlack == null) {
            DebugLog.d(TAG, "isTextCanTransferColor, bitmapWhite = " + bitmapWhite +
                    ", bitmapBlack = " + bitmapBlack);
            return false;
        }
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < bitmapWhite.getWidth() && count <= MAX_GET_BITMAP_COUNT;
             i += INTERVAL_PIXEL_COUNT) {
            for (int j = 0; j < bitmapWhite.getHeight(); j += INTERVAL_PIXEL_COUNT) {
                int pixelWhite = bitmapWhite.getPixel(i, j);
                int alphaWhite = Color.alpha(pixelWhite);
                if (alphaWhite == 0) {
                    continue;
                }
                int pixelBlack = bitmapBlack.getPixel(i, j);
                int alphaBlack = Color.alpha(pixelBlack);
                if (alphaBlack == 0) {
                    continue;
                }
                count++;
                if (count > MAX_GET_BITMAP_COUNT) {
                    break;
                }
                if ((Color.red(pixelBlack) == 0 && Color.green(pixelBlack) == 0 && Color.blue(pixelBlack) == 0)
                        || (Color.red(pixelWhite) == 255 && Color.green(pixelWhite) == 255 && Color.blue(pixelWhite) == 255)) {
                    equalCount++;
                }
            }
        }
        if (count == 0) {
            DebugLog.d(TAG, "count = " + count + ", use total time = "
                    + (System.currentTimeMillis() - startTime));
            return false;
        }
        int ratio = equalCount * 100 / count;
        isTransfer = ratio > MAX_VIEW_CAN_TRANSFER_RATIO;
        DebugLog.d(TAG, "count = " + count + ", blackCount = " + equalCount +
                ", ratio = " + ratio + ", use total time = " + (System.currentTimeMillis()
                - startTime));
        return isTransfer;
    }

    /**
     * Window-position rectangle in (x, y, width, height) form, with no page or assist-screen
     * correction; used only for the page indicator.
     */
    private Rect getCommonViewRect(View view) {
        int width = view.getWidth();
        int height = view.getHeight();

        int[] pos = new int[2];
        view.getLocationInWindow(pos);
        Rect rect = new Rect(pos[0], pos[1], width, height);
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "getCommonViewRect pos = " + pos[0] + " : " + pos[1]
                    + ", width = " + width + ", height = " + height + ", rect = " + rect);
        }
        return rect;
    }

    /**
     * Builds a rect from the character at index: left and right are its primary and secondary x
     * positions, top and bottom its line bounds. The caller uses only left and top as offsets.
     */
    public Rect getTextViewSelection(TextView textView, int index) {
        Layout layout = textView.getLayout();
        Rect r = new Rect();
        int line = layout.getLineForOffset(index);
        layout.getLineBounds(line, r);
        int bottom = r.bottom;
        int top = r.top;
        float primaryHorizontal = layout.getPrimaryHorizontal(index);
        float secondaryHorizontal = layout.getSecondaryHorizontal(index);
        return new Rect((int) primaryHorizontal, top, (int) secondaryHorizontal, bottom);
    }

    /**
     * Only the launcher subclass that reports an assist screen can be shifted; for any other
     * Launcher the result is false, so no assist offset is applied.
     */
    private boolean isAssistScreenShown(Launcher launcher) {
        if (!(launcher instanceof com.oppo.launcher.Launcher)) {
            return false;
        }
        return ((com.oppo.launcher.Launcher) launcher).isAssistScreenShown();
    }

    /**
     * Settings for one buildLauncherBitmap run, copied from a Builder. A null URI skips that
     * output file.
     */
    public static class LauncherScreenBitmapConfig {
        /**
         * A negative font id disables the font-match check in buildLauncherBitmap.
         */
        public static final int DEFAULT_CURRENT_FLIPFONT = -1;

        public boolean mNeedHotseatMoveDuetoNavigation;
        /**
         * Alpha for the hotseat layer; a value of 0 or less falls back to COMMON_HOTSEAT_ALPHA in
         * makeLauncherRootView.
         */
        public int mHotseatAlpha;
        public Uri mNormalFileNameUri;
        public Uri mBlackFileNameUri;
        public int mCurrentFlipFont;

        public static LauncherScreenBitmapConfig create(Builder builder) {
            return new LauncherScreenBitmapConfig(builder);
        }

        private LauncherScreenBitmapConfig(Builder builder) {
            mNeedHotseatMoveDuetoNavigation = builder.mNeedHotseatMoveDuetoNavigation;
            mHotseatAlpha = builder.mHotseatAlpha;
            mNormalFileNameUri = builder.mNormalFileNameUri;
            mBlackFileNameUri = builder.mBlackFileNameUri;
            mCurrentFlipFont = builder.mCurrentFlipFont;
        }

        /**
         * Defaults: hotseat alpha 255, no output URIs, font check off. Without a URI set,
         * buildLauncherBitmap writes nothing for that output.
         */
        public static class Builder {
            private boolean mNeedHotseatMoveDuetoNavigation = true;
            private int mHotseatAlpha = 255;
            private Uri mNormalFileNameUri;
            private Uri mBlackFileNameUri;
            private int mCurrentFlipFont = DEFAULT_CURRENT_FLIPFONT;

            public Builder setBlackFileNameUri(Uri blackFileNameUri) {
                mBlackFileNameUri = blackFileNameUri;
                return this;
            }

            public Builder setNormalFileNameUri(Uri normalFileNameUri) {
                mNormalFileNameUri = normalFileNameUri;
                return this;
            }

            public Builder setCurrentFlipFont(int currentFlipFont) {
                mCurrentFlipFont = currentFlipFont;
                return this;
            }

            public Builder setHotseatAlpha(int hotseatAlpha) {
                mHotseatAlpha = hotseatAlpha;
                return this;
            }

            public Builder setNeedHotseatMoveDuetoNavigation(boolean needHotseatMoveDuetoNavigation) {
                mNeedHotseatMoveDuetoNavigation = needHotseatMoveDuetoNavigation;
                return this;
            }

            public LauncherScreenBitmapConfig build() {
                return new LauncherScreenBitmapConfig(this);
            }
        }
    }
}
