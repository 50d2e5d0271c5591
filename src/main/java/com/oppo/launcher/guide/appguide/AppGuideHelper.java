/*
 * Shows a one-time guide popup for a launcher app icon and manages its lifecycle. The helper owns
 * an AppGuidePage, fills it with the summary and image from its AppGuideData, and routes the
 * page's callbacks: icon and card clicks launch the app, close and outside clicks dismiss it, and
 * each click is first counted in statistics. Dismissing stores a secure-settings flag that
 * shouldShowAppGuide reads, and hiding notifies an outer listener before the guide image is
 * recycled. Static helpers build the overlay window parameters and average a color from a view's
 * top edge.
 */
package com.oppo.launcher.guide.appguide;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.Utilities;
import com.android.launcher3.touch.ItemClickHandler;
import com.heytap.compat.d.a;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;

import java.lang.reflect.Field;

class AppGuideHelper implements AppGuidePage.OnStateChangedListener {

    private static final String TAG = "AppGuideHelper";

    private static final int BASE_COLOR = 0xff000000;
    private static final int NUM_3 = 3;
    private static final float SCALE_X_1 = 1f;
    /**
     * Horizontal downscale factor used when capturing a view for color sampling.
     */
    private static final float IMAGE_COLOR_SAMPLE = 8f;
    /**
     * Secure-settings key; a value of 1 means the guide was already dismissed, and an absent or 0
     * value means it may show.
     */
    private static final String KEY_SETTINGS_APP_GUIDE_SHOWED = "key_settings_app_guide_showed";

    /**
     * Supplies the summary text and image; the image bitmap is recycled by release, so it must not
     * be used after the guide hides.
     */
    private AppGuideManager.AppGuideData mAppGuideData;
    private OnStateChangedListener mOnStateChangedListener;

    private AppGuidePage mAppGuidePage;

    interface OnStateChangedListener {
        void onShowed(AppGuideHelper appGuideHelper);

        void onHided(AppGuideHelper appGuideHelper);

        void onSizeChanged(AppGuideHelper appGuideHelper);

        void onReleased(AppGuideHelper appGuideHelper);
    }

    AppGuideHelper(AppGuideManager.AppGuideData appGuideData) {
        mAppGuideData = appGuideData;
        mAppGuidePage = new AppGuidePage();
        // Registering here means every page callback passes through this helper from the moment it
        // is built.
        setupListeners();
    }

    private void setupListeners() {
        mAppGuidePage.setOnStateChangedListener(this);
        mAppGuidePage.setOnClickAppIconListener(v -> {
            LauncherStatistics.getInstance(mAppGuidePage.getLauncher()).statsAppGuideClickIcon(mAppGuidePage.getWorkspaceItemInfo());
            launchAppAndHide();
        });
        mAppGuidePage.setOnClickCloseBtnListener(v -> {
            LauncherStatistics.getInstance(mAppGuidePage.getLauncher()).statsAppGuideClickClose(mAppGuidePage.getWorkspaceItemInfo());
            closeAppGuide();
        });
        mAppGuidePage.setOnClickImageCardListener(v -> {
            LauncherStatistics.getInstance(mAppGuidePage.getLauncher()).statsAppGuideClickCard(mAppGuidePage.getWorkspaceItemInfo());
            launchAppAndHide();
        });
        mAppGuidePage.setOnClickOutsideListener(v -> {
            LauncherStatistics.getInstance(mAppGuidePage.getLauncher()).statsAppGuideClickOutSide(mAppGuidePage.getWorkspaceItemInfo());
            closeAppGuide();
        });
    }

    /**
     * The page's launcher is later used as the context for statistics and for writing the shown
     * flag, so it needs to be set before the guide is shown or dismissed.
     */
    void initWithLauncher(Launcher launcher) {
        mAppGuidePage.setLauncher(launcher);
    }

    void setAnchor(ColorBubbleTextView anchor) {
        mAppGuidePage.setAnchor(anchor);
    }

    void show() {
        // Text and image are set before show so the page displays with its content already in
        // place.
        mAppGuidePage.setText(mAppGuideData.getSummary());
        mAppGuidePage.setImageBitmap(mAppGuideData.getImageSource());
        mAppGuidePage.show();
    }

    void hide() {
        // An external hide is counted the same way as a tap outside the guide.
        LauncherStatistics.getInstance(mAppGuidePage.getLauncher()).statsAppGuideClickOutSide(mAppGuidePage.getWorkspaceItemInfo());
        closeAppGuide();
    }

    void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        mOnStateChangedListener = onStateChangedListener;
    }

    AppGuideManager.AppGuideData getAppGuideData() {
        return mAppGuideData;
    }

    Launcher getLauncher() {
        return mAppGuidePage.getLauncher();
    }

    @Override
    public void onShowed() {
        LauncherStatistics.getInstance(mAppGuidePage.getLauncher()).statsAppGuideShow(mAppGuidePage.getWorkspaceItemInfo());
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onShowed(this);
        }
    }

    @Override
    public void onHided() {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onHided(this);
        }
        // The outer listener is notified first, then release recycles the image.
        release();
    }

    @Override
    public void onSizeChanged() {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onSizeChanged(this);
        }
    }

    /**
     * Notifies onReleased, then recycles the image bitmap only when data, bitmap and a
     * non-recycled state are all present; any missing piece simply skips recycling.
     */
    void release() {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onReleased(this);
        }

        if (mAppGuideData == null) {
            return;
        }

        Bitmap sourceBitmap = mAppGuideData.getImageSource();
        if (sourceBitmap == null) {
            return;
        }

        if (sourceBitmap.isRecycled()) {
            return;
        }

        sourceBitmap.recycle();
    }

    public boolean isPageShowing() {
        return mAppGuidePage != null ? mAppGuidePage.isShowing() : false;
    }

    private void launchAppAndHide() {
        // The guide is hidden and marked as shown before the click is sent to the icon view, which
        // launches the app.
        closeAppGuide();

        ItemClickHandler.INSTANCE.onClick(mAppGuidePage.getIconView());
    }

    private void closeAppGuide() {
        mAppGuidePage.hide();
        // After this, shouldShowAppGuide returns false for the same settings store.
        markAppGuideShowed(mAppGuidePage.getLauncher());
    }

    /**
     * Hides only the guide view, without recording statistics or marking the guide as shown.
     */
    public void closeAppGuideView() {
        mAppGuidePage.hideGuideView();
    }

    static void markAppGuideShowed(Context context) {
        Settings.Secure.putInt(context.getContentResolver(), KEY_SETTINGS_APP_GUIDE_SHOWED, 1);
    }

    static boolean shouldShowAppGuide(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), KEY_SETTINGS_APP_GUIDE_SHOWED, 0) == 0;
    }

    /**
     * Builds full-screen translucent parameters for a window attached to the launcher, locked to
     * portrait with immersive, hidden navigation.
     */
    static WindowManager.LayoutParams createWindowAttributes() {
        WindowManager.LayoutParams attrs = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                -2130705408, PixelFormat.TRANSLUCENT);
        attrs.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // On Android P and later the cutout mode is set by reflection, reading the static
        // short-edges constant and assigning it to the instance field; any failure is logged and
        // the remaining parameters are still returned.
        if (Utilities.ATLEAST_P) {
            try {
                Class layoutParams = attrs.getClass();

                Field shortEdges = layoutParams.getDeclaredField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
                Field fLayoutInDisplayCutoutMode = layoutParams.getDeclaredField("layoutInDisplayCutoutMode");
                fLayoutInDisplayCutoutMode.setAccessible(true);

                shortEdges.setAccessible(true);

                fLayoutInDisplayCutoutMode.set(attrs, shortEdges.get(null));

            } catch (Throwable throwable) {
                /**
                 * ignore missing WindowManager$LayoutParams cutout mode fields
                 */
                DebugLog.e(TAG, "initAppGuideView e:" + throwable);
            }
        }

        try {
            a.a_2.a(attrs, a.a_2.IGNORE_HOME_MENU_KEY);
        } catch (com.heytap.compat.c.a.a e) {
            DebugLog.e(TAG, "setHomeAndMenuKeyState e:" + e.getMessage());
            e.printStackTrace();
        }

        // The title names this window in window listings.
        attrs.setTitle("PopupWindow: AppGuide");

        return attrs;
    }

    /**
     * Captures the view's top three rows, squeezed horizontally by eight. For a 1080-pixel-wide
     * view the result is 135 by 3; the view must be at least 8 pixels wide, since a zero width
     * makes createBitmap throw.
     */
    static Bitmap getBitmapFromView(View view) {
        if (view == null) {
            return null;
        }

        final int sWidth = (int) (view.getWidth() / IMAGE_COLOR_SAMPLE);
        Bitmap sBitmap = Bitmap.createBitmap(sWidth, NUM_3, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(sBitmap);
        canvas.scale(SCALE_X_1 / IMAGE_COLOR_SAMPLE, SCALE_X_1);
        view.draw(canvas);
        canvas.release();

        return sBitmap;
    }

    /**
     * Averages each channel over up to the top three rows; a null or recycled bitmap gives 0.
     */
    static int getImageSampleColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int heightSample = height > NUM_3 ? NUM_3 : height;

        Bitmap sampleBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, heightSample);

        int[] pixelValues = new int[width * heightSample];

        sampleBitmap.getPixels(pixelValues, 0, width, 0, 0, width, heightSample);

        // Long accumulators keep the channel sums from overflowing on wide bitmaps.
        long r_value = 0;
        long g_value = 0;
        long b_value = 0;

        for (int pixel : pixelValues) {
            r_value += (pixel >>> 16) & 0xFF;
            g_value += (pixel >>> 8) & 0xFF;
            b_value += pixel & 0xFF;
        }


        // Integer division truncates, so averages of 200 and 101 give 150.
        int r_sample_value = (int) (r_value / pixelValues.length);
        int g_sample_value = (int) (g_value / pixelValues.length);
        int b_sample_value = (int) (b_value / pixelValues.length);

        // OR with BASE_COLOR forces full alpha; averages r=150, g=100, b=50 give 0xFF966432.
        int baseColor = (r_sample_value << 16) | BASE_COLOR | (g_sample_value << 8) | b_sample_value;

        return baseColor;
    }
}
