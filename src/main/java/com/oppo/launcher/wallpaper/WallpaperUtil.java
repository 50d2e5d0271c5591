/*
 * Loads, captures and crops the wallpaper as small bitmaps, measures their brightness, and uses
 * that brightness to style the launcher: icon text shadows and appearance, light or dark status
 * and navigation bars, and a combined fade-and-scale animation of the workspace and hotseat. The
 * current wallpaper comes from the wallpaper service, with the built-in default as fallback;
 * cutWallpaper then crops it to one page's slice and calculateWallpaperColor hands the brightness
 * to ShadowCalculator. The text helpers read the shared brightness state from
 * WallpaperBitmapManager and ShadowCalculator, so they only give fresh results after that state
 * has been updated elsewhere.
 */
package com.oppo.launcher.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.IWallpaperManager;
import android.app.IWallpaperManagerCallback;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.view.SurfaceControl;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.ColorDragLayer;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherState;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.util.IOUtils;
import com.coloros.wallpapersetter.ImageProcess;
import com.heytap.compat.c.a.a;
import com.heytap.compat.c.a.b;
import com.heytap.epona.Epona;
import com.heytap.epona.Request;
import com.heytap.epona.Response;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.mode.FontManager;
import com.oppo.launcher.theme.ThemeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;

public class WallpaperUtil {
    private static final String TAG = "WallpaperUtil";
    private static final boolean DEBUG_ENABLE = DebugLog.ASSERT_DEBUG;

    /**
     * Receives the progress of the animation built by setAlphaAnimForGaussian: onUpdate gets each
     * frame's value between 0 and 1, and animEndOrCancel gets the show flag once the animation
     * ends or is cancelled.
     */
    public interface Callback {
        void onUpdate(float valueAlpha);
        void animEndOrCancel(boolean valueAlpha);

        void setViews(Launcher launcher);
        void setTransaction(SurfaceControl.Transaction t);
    }

    /**
     * Divisor that keeps wallpaper bitmaps at a quarter of the screen width, e.g. 1080 px becomes
     * 270 px; the default-wallpaper request and cutWallpaper's slice width both use it.
     */
    static final int SAMPLE_SIZE = 4;
    static final int BRIGHT_WALLPAPER_BRIGHTNESS = 196;

    /**
     * A 6 px radius with zero x and y offsets gives a halo centred on the glyphs rather than a
     * drop shadow to one side.
     */
    private static final float WHITE_TEXT_SHADOW_RADIUS = 6.0f;
    private static final float WHITE_TEXT_SHADOW_DX = 0f;
    private static final float WHITE_TEXT_SHADOW_DY = 0f;

    /**
     * Durations in milliseconds for the fade and scale animators in setAlphaAnimForGaussian;
     * hiding runs at 90 ms and showing at 280 ms.
     */
    public static final int ICON_ALPHA_HIDE_DURATION = 90;
    public static final int ICON_ALPHA_SHOW_DURATION = 280;

    public static final int TEXT_COLOR_STATE_DARK = 1;
    public static final int TEXT_COLOR_STATE_NORMAL = 0;

    private static final String ACTION_NAVIGATION_MODE = "com.nav.color";
    private static final String EXTRA_NAVIGATION_MODE = "NAVIGATION_MODE";
    private static final String EXTRA_LAUNCHER_MODE   = "LAUNCHER_MODE";
    private static final String SYSTEM_UI_PACKAGE_NAME = "com.android.systemui";

    private static final String DEFAULT_WALLPAPER_NAME_PREFIX_IN_OPPO_RESOURCE = "oppo:drawable/oppo_default_wallpaper_";

    /**
     * Tries the platform's built-in wallpaper first, asked for at a quarter of the screen size and
     * scaled to fit. It then falls back to a drawable resource named after the lower-cased build
     * model, and after that to a generic default resource. The decode options are only applied to
     * the resource path; the drawable path converts the drawable directly.
     */
    private static Bitmap getDefaultWallpaper(Context context, BitmapFactory.Options opts) {
        Bitmap result = null;
        InputStream is = null;
        int resId = -1;
        Drawable dr = null;
        int screenWidth = 0;
        int screenHeight = 0;
        try {
            screenWidth = Utilities.getScreenWidth();
            screenHeight = Utilities.getRealScreenHeight();
            WallpaperManager wm = WallpaperManager.getInstance(context);
            // The size is a hint for the built-in drawable, e.g. 1080x2400 requests 270x600,
            // matching the sample size used by cutWallpaper.
            dr = wm.getBuiltInDrawable(screenWidth/SAMPLE_SIZE, screenHeight/SAMPLE_SIZE, true, 0, 0);
            if (dr != null) {
                result  = Utilities.drawable2Bitmap(dr);
                return result;
            }
            resId = context.getResources().getIdentifier(DEFAULT_WALLPAPER_NAME_PREFIX_IN_OPPO_RESOURCE + Utilities.getBuildModel().toLowerCase(Locale.US), null, null);
            // getIdentifier returns 0 when the model-specific name has no match, so the generic
            // name is tried next.
            if (resId <= 0) {
                try {
                    resId = context.getResources().getIdentifier("oppo_default_wallpaper", "drawable", "oppo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            is = context.getResources().openRawResource(resId);
            // An OutOfMemoryError while decoding is logged and the method falls through to return
            // the still-null result; the finally block closes the stream on every path.
            try {
               return BitmapFactory.decodeStream(is, null, opts);
            } catch (OutOfMemoryError e) {
                // keep fallback failed, return null
                DebugLog.w(TAG, "getDefaultWallpaper Can't decode stream e=" + e);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    DebugLog.w(TAG, "getDefaultWallpaper close is, e=" + e);
                }
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "getDefaultWallpaper e=" + e);
            return null;
        }
        return result;
    }


    /**
     * Calls the wallpaper service's getWallpaper by reflection for the system wallpaper of the
     * calling user and decodes the returned descriptor with the caller's options. A missing
     * descriptor or a failed decode falls back to getDefaultWallpaper. Any exception, including
     * the reflective method not being found, yields null.
     */
    static Bitmap getCurrentWallpaperLocked(Context context, BitmapFactory.Options opts, 
        IWallpaperManagerCallback cb) {
        try {
            IWallpaperManager sGlobals = IWallpaperManager.Stub.asInterface(ServiceManager.getService("wallpaper"));
            Bundle params = new Bundle();
            // The method is looked up by its five-argument signature, so a service without that
            // exact overload throws here and lands in the outer catch.
            ParcelFileDescriptor fd = (ParcelFileDescriptor) IWallpaperManager.class.getDeclaredMethod("getWallpaper", String.class, IWallpaperManagerCallback.class, int.class, Bundle.class, int.class)
                                                                       .invoke(sGlobals, context.getOpPackageName(), cb, WallpaperManager.FLAG_SYSTEM, params, UserHandle.getCallingUserId());
            // A null descriptor means there is no stored wallpaper file to read, so the built-in
            // default is used instead.
            if (fd == null) {
                Bitmap defaultWAllPaper = getDefaultWallpaper(context, opts);
                DebugLog.debugWallpapers(TAG, "getCurrentWallpaperLocked  ---- fd is null,  defaultWAllPaper:" + defaultWAllPaper);
                return defaultWAllPaper;
            }

            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);
                DebugLog.debugWallpapers(TAG, "getCurrentWallpaperLocked ,decodeFileDescriptor,bm:" + bm);
                if (bm == null) {
                    bm = getDefaultWallpaper(context, opts);
                }
                DebugLog.debugWallpapers(TAG, "getCurrentWallpaperLocked , decodeFileDescriptor null --- need getDefaultWallpaper,bm:" + bm);
            } catch (OutOfMemoryError e) {
                DebugLog.debugWallpapers(TAG, "getCurrentWallpaperLocked Can't decode file" + e);
                return null;
            } finally {
                IOUtils.closeSilently(fd);
            }
            return bm;
        } catch (Exception e) {
            DebugLog.debugAllApps(TAG, "getCurrentWallpaperLocked FAILED !! ---- Exception =  " + e);
            return null;
        }

    }


    /**
     * Takes a screenshot scaled to the drag layer's size times scale, e.g. 1080x2400 at 0.25 gives
     * 270x600. On API levels above 27 a remote screenshotWallpaper call is used and its bitmap is
     * rescaled. Older levels call SurfaceControl.screenshot by reflection. Every failure is logged
     * and returns null.
     */
    static Bitmap captureFullScreen(Launcher launcher, float scale, int minLayer, int maxLayer) {
        if (DEBUG_ENABLE) {
            DebugLog.d(TAG, "captureFullScreen -- minLayer = " + minLayer + ", maxLayer = " + maxLayer);
        }

        Bitmap bmp = null;
        DragLayer dragLayer = launcher.getDragLayer();
        int width = dragLayer.getWidth();
        int height = dragLayer.getHeight();
        if (Build.VERSION.SDK_INT > 27) {
            // Android P
            try{
                // Without this check passing, the thrown exception skips the remote request, and
                // the catch below returns a null bitmap.
                if (!b.fj()) {
                    throw new a();
                }

                final Request request = new Request.Builder()
                        .setComponentName("android.view.IWindowManager")
                        .setActionName("screenshotWallpaper")
                        .build();

                Response response = Epona.newCall(request).execute();
                if (response.isSuccessful()) {
                    bmp = (Bitmap) (response.getBundle().getParcelable("result"));
                }
                // The remote result comes back at its own size, so it is rescaled to the requested
                // output size; the debug summary at the end is not reached on this branch.
                if (bmp != null) {
                    bmp = Bitmap.createScaledBitmap(bmp, (int)(width*scale),
                        (int)(height*scale), true);
                }

            } catch (Exception e) {
                DebugLog.e(TAG,"captureFullScreen "
                       + " bmp:" + bmp
                       + " width:" + width
                       + " height:" + height
                       + " scale:" + scale
                       + "\n screenshotWallpaper e:" + e.getMessage());
            }
            return bmp;
        } else if (minLayer < 0 || maxLayer < 0) {
            try {
                Method methodScreenshot = Class.forName("android.view.SurfaceControl").getDeclaredMethod("screenshot", int.class, int.class);
                bmp = (Bitmap) methodScreenshot.invoke(null, (int)(width*scale), (int)(height*scale));
            } catch (Exception e) {
                DebugLog.i(TAG, "captureFullScreen screenshot e:" + e.getMessage());
            }
        } else {
            try {
                Method methodScreenshot = Class.forName("android.view.SurfaceControl").getDeclaredMethod("screenshot", Rect.class, int.class, int.class, int.class);
                bmp = (Bitmap) methodScreenshot.invoke(null, new Rect(0, 0, width, height), (int)(width*scale), (int)(height*scale), 0);
            } catch (Exception e) {
                DebugLog.i(TAG, "captureFullScreen screenshot e:" + e.getMessage());
            }
        }

        if (DEBUG_ENABLE) {
            String msg = "captureFullScreen -- bmp.getWidth = " + ((bmp == null) ? "cpature is null." : bmp.getWidth());
            DebugLog.d(TAG, msg);
        }

        return bmp;
    }

    /**
     * Crops the slice of a wide wallpaper bitmap that sits behind the given page, keeping the full
     * height. A page at or past dragSize is clamped to the last page. The horizontal range left
     * over after one screen width is split evenly between pages.
     */
    static Bitmap cutWallpaper(Bitmap bm, int page, int dragSize) {
        if (page >= dragSize) {
            page = dragSize -1;
        }
        Bitmap bmWallpaper = null;
        if (bm != null) {
            // Example: a 540 px bitmap with a 1080 px screen gives range 540 - 270 = 270; with 4
            // pages the step is 90, so page 2 starts at 180 and takes 270 px, ending at 450.
            int rangeToCut = bm.getWidth() - Utilities.getScreenWidth()/SAMPLE_SIZE;
            int offsetXToCut = (dragSize > 1 ? rangeToCut / (dragSize - 1) : rangeToCut) * page;
            int widthToCut = Utilities.getScreenWidth()/SAMPLE_SIZE;
            // A bitmap narrower than one slice makes the range negative, and a dragSize of 0 makes
            // the clamped page -1; in both cases the offset goes negative or the slice overruns,
            // so the whole bitmap is used instead.
            if (offsetXToCut < 0 || widthToCut + offsetXToCut > bm.getWidth()) {
                offsetXToCut = 0;
                widthToCut = bm.getWidth();
            }
            bmWallpaper = Bitmap.createBitmap(bm, offsetXToCut, 0, widthToCut, bm.getHeight());
        }

        if (bmWallpaper != null) {
            if (DEBUG_ENABLE) {
                DebugLog.d(TAG, "cutWallpaper --  bm.getWidth = " + bm.getWidth()
                    + ", bmp.getWidth = " + bmWallpaper.getWidth());
            }
        }

        return bmWallpaper;
     }



    /**
     * Measures the brightness of the whole bitmap, stores the shadow state through
     * ShadowCalculator, and returns the same brightness; bm must be non-null.
     */
    static int calculateWallpaperColor(Launcher launcher, Bitmap bm) {
        final int bitmapWidth = bm.getWidth();
        final int bitmapHeight = bm.getHeight();

        int bitmapBrightness = getBitmapBrightnessValue(bm, 0, 0, bitmapWidth, bitmapHeight);
        ShadowCalculator.setShadowStatus(launcher , bitmapWidth, bitmapHeight, bm, bitmapBrightness);
        return bitmapBrightness;
    }

    /**
     * Resets any existing shadow, then adds a faint black halo only when the wallpaper is not
     * bright; on a bright wallpaper the paint is left without a shadow.
     */
    public static void updatePaintShadowLayer(Paint textPaint) {
        if (textPaint == null) {
            return;
        }
        if (textPaint.hasShadowLayer()) {
            textPaint.clearShadowLayer();
        }
        final boolean isWhite = WallpaperBitmapManager.isWallpaperBright();
        if (!isWhite) {
            // Masking Color.BLACK (0xFF000000) with 0x33ffffff gives 0x33000000, which is black at
            // an alpha of 51 of 255, about 20 percent.
            final int color = Color.BLACK & 0x33ffffff;
            DebugLog.d(TAG, "updatePaintShadowLayer() shadowColor is black.");
            textPaint.setShadowLayer(WHITE_TEXT_SHADOW_RADIUS, WHITE_TEXT_SHADOW_DX, WHITE_TEXT_SHADOW_DY, color);
        }
    }

    /**
     * Does nothing when the theme supplies its own text colour. Otherwise it updates the shadow
     * without invalidating, picks the bright or normal wallpaper text style, and falls back to a
     * medium sans-serif typeface when none is set.
     */
    public static void updateTextColor(TextView textView) {
        if (!ThemeUtil.isThemeTextColorDefault()) {
            DebugLog.d(TAG, "!isThemeTextColorDefault");
            return;
        }

        updateTextShadow(false, textView);
        boolean isBright = WallpaperBitmapManager.isWallpaperBright();
        if (isBright) {
            textView.setTextAppearance(R.style.IconText_Bright_Wallpaper);
        } else {
            textView.setTextAppearance(R.style.IconText_Normal_Wallpaper);
        }
        if (textView.getTypeface() == null) {
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }

        // At text-scale position 0 a bubble text view hides its label, so the shadow set above is
        // cleared and the view redrawn.
        if (textView instanceof ColorBubbleTextView) {
            if (FontManager.INSTANCE.get(textView.getContext()).mTextScalePos == 0) {
                ((ColorBubbleTextView) textView).setTextVisibility(false);
                textView.getPaint().clearShadowLayer();
                textView.invalidate();
            }
        }
    }

    /**
     * Returns true only if the paint was changed: a shadow is set when ShadowCalculator enables
     * shadow colours, and an existing shadow is cleared otherwise. The view is invalidated only
     * when that happens and the caller asked for it.
     */
    private static boolean updateTextShadow(boolean invalidate, TextView textView) {
        final Paint textPaint = textView.getPaint();
        boolean update = false;
        if (ShadowCalculator.isEnableShadowColor()) {
            final boolean isWhite = WallpaperBitmapManager.isWallpaperBright();
            // On a bright wallpaper the shadow is white with alpha 0xCC (204 of 255, about 80
            // percent); otherwise it is black with alpha 0x33.
            final int color = isWhite ? (Color.WHITE & 0xccffffff) : (Color.BLACK & 0x33ffffff);
            DebugLog.d(TAG, "updateTextShadow() shadowColor is " + (isWhite ? "white." : "black."));
            textPaint.setShadowLayer(WHITE_TEXT_SHADOW_RADIUS, WHITE_TEXT_SHADOW_DX, WHITE_TEXT_SHADOW_DY, color);
            update = true;
        } else if (textPaint.hasShadowLayer()) {
            DebugLog.d(TAG, "updateTextShadow() shadowColor is cleared.");
            textPaint.clearShadowLayer();
            update = true;
        }
        if (update && invalidate) {
            textView.invalidate();
        }
        return update;
    }

    static void setStatusBarColor(Launcher launcher, boolean isWhite) {
        if (launcher == null) {
            return;
        }
        final View decorView = launcher.getWindow().getDecorView();
        if (decorView == null) {
            DebugLog.w(TAG, "setStatusBarColor. The decorView is null.");
            return;
        }
        // Sets or clears only the 0x00002000 bit of the decor view's system UI visibility and
        // leaves the other flags as they were.
        if (isWhite) {
            decorView.setSystemUiVisibility(
                    decorView.getSystemUiVisibility() | 0x00002000);
        } else {
            decorView.setSystemUiVisibility(
                    decorView.getSystemUiVisibility() & (~0x00002000));
        }
    }

    /**
     * Returns early on devices without a navigation bar. From API 28 on, it toggles the
     * light-navigation-bar flag on the launcher window. Earlier releases send a broadcast to the
     * system UI package with the brightness and launcher flags, limited to receivers holding the
     * given permission.
     */
    static void setNavBarColor(Launcher launcher, boolean isWhite, boolean isLauncher) {
        if (!Utilities.hasNavigationBar()) {
            return;
        }
        if (launcher == null) {
            return;
        }

        DebugLog.d(TAG, "setNavBarColor. isNavBarWallpaperBright = " + isWhite + " , enterLauncher = " + isLauncher);
        if (com.android.launcher3.Utilities.ATLEAST_P) {
            int visibility = launcher.getWindow().getDecorView().getSystemUiVisibility();
            if (isWhite) {
                launcher.getWindow().getDecorView().setSystemUiVisibility(
                        visibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                launcher.getWindow().getDecorView().setSystemUiVisibility(
                        visibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        } else {
            final Intent intent = new Intent(ACTION_NAVIGATION_MODE);
            intent.setPackage(SYSTEM_UI_PACKAGE_NAME);
            intent.putExtra(EXTRA_NAVIGATION_MODE, isWhite);
            intent.putExtra(EXTRA_LAUNCHER_MODE, isLauncher);
            launcher.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
        }
    }

    public static int getBitmapBrightnessValue(Bitmap bm, int x, int y,
                                               int w, int h) {
        return ImageProcess.getBitmapBrightnessValue(bm, x, y, w, h);
    }

/**
 * Builds and starts four animators that share one interpolator: a progress animator that drives
 * the callback, a fade of the workspace and hotseat, and a scale of each between 0.91 and 1.0.
 * Showing runs from 0 to 1 and hiding from 1 to 0. The started set is returned so the caller can
 * cancel it; currentAlpha is only logged.
 */
public static AnimatorSet setAlphaAnimForGaussian(final Launcher launcher, final ColorDragLayer dragLayer,
        final WallpaperUtil.Callback callback, final boolean show) {
    final View hotSeat = launcher.getHotseat();
    final ColorWorkspace workSpace = launcher.getWorkspace();
    final DeviceProfile dp = launcher.getDeviceProfile();

    final float currentAlpha = hotSeat.getAlpha();
    final float srcAlpha = show ? 0.0f : 1.0f;
    final float dstAlpha = show ? 1.0f : 0.0f;
    if (DEBUG_ENABLE) {
        DebugLog.d(TAG, "setAlphaAnimForGaussian -- show = " + show + ", srcAlpha = " + srcAlpha + ", "
        		+ "dstAlpha = " + dstAlpha + ", currentAlpha = " + currentAlpha);
    }

    AnimatorSet as = new AnimatorSet();
    ValueAnimator va = ValueAnimator.ofFloat(srcAlpha,dstAlpha);
    // The callback progress runs for 280 ms when showing and 320 ms when hiding, so when hiding it
    // outlasts the 90 ms fade and scale.
    va.setDuration(show ? ICON_ALPHA_SHOW_DURATION : 320);
    va.addUpdateListener(animation -> {
        float blur = (float)((ValueAnimator)animation).getAnimatedValue();
        callback.onUpdate(blur);
    });
    // On cancel the callback gets the final value at once. The platform still calls onAnimationEnd
    // after a cancel, and the mCancelled flag stops the callback from firing twice.
    va.addListener(new Animator.AnimatorListener() {
        private boolean mCancelled;

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mCancelled) {
                return;
            }
            callback.onUpdate(show ? 1.0f : 0.0f);
            callback.animEndOrCancel(show);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mCancelled = true;
            callback.onUpdate(show ? 1.0f : 0.0f);
            callback.animEndOrCancel(show);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            mCancelled = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    });

    ValueAnimator anim0 = ValueAnimator.ofFloat(srcAlpha, dstAlpha);
    anim0.setDuration(show ? ICON_ALPHA_SHOW_DURATION : ICON_ALPHA_HIDE_DURATION);
    anim0.addUpdateListener(animation -> {
        float value = (Float) animation.getAnimatedValue();
        workSpace.setAlpha(value);
        // In the toggle bar and page preview states the hotseat's alpha is left alone and only the
        // workspace fades.
        if (!launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR)
                && !launcher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)) {
            hotSeat.setAlpha(value);
        }
    });
    anim0.addListener(new AnimatorListenerAdapter() {
        @Override
        public final void onAnimationStart(Animator animator) {
            workSpace.setVisibility(View.VISIBLE);
            if (!launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR)
                    && !launcher.isInState(ColorBaseLauncherState.PAGE_PREVIEW) && show) {
                // Make sure the hotseat is visible while it fades in.
                hotSeat.setVisibility(View.VISIBLE);
            }
        }
    });

    final ObjectAnimator anim01;
    final ObjectAnimator anim02;
    // Both view animators share the same scale holders, so the workspace and hotseat scale in
    // step, e.g. from 0.91 up to 1.0 when showing.
    final float[] scales = show ? new float[]{0.91f, 1.0f} : new float[]{1.0f, 0.91f};

    PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, scales);
    PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, scales);

    anim01 = ObjectAnimator.ofPropertyValuesHolder(workSpace, scaleX, scaleY);
    anim02 = ObjectAnimator.ofPropertyValuesHolder(hotSeat, scaleX, scaleY);

    anim01.setDuration(show ? ICON_ALPHA_SHOW_DURATION : ICON_ALPHA_HIDE_DURATION);
    anim02.setDuration(show ? ICON_ALPHA_SHOW_DURATION : ICON_ALPHA_HIDE_DURATION);

	float pivotHotSeatX;
    // In the vertical bar layout the pivot is half the available height to one side (positive for
    // seascape, negative otherwise), centred vertically. Otherwise the pivot is the hotseat's
    // horizontal centre and half the available height above it, so the hotseat scales toward the
    // middle of the screen.
    if (dp.isVerticalBarLayout()) {
        pivotHotSeatX = dp.isSeascape() ? dp.availableHeightPx / 2.0f
            : -dp.availableHeightPx / 2.0f;
        hotSeat.setPivotX(pivotHotSeatX);
        hotSeat.setPivotY(hotSeat.getMeasuredHeight() / 2.0f);
    } else {
        pivotHotSeatX = hotSeat.getMeasuredWidth() / 2.0f;
        hotSeat.setPivotX(pivotHotSeatX);
        hotSeat.setPivotY(- dp.availableHeightPx / 2.0f);
    }
    anim01.addListener(new AnimatorListenerAdapter() {
        private boolean mCancelled;

        @Override
        public final void onAnimationStart(Animator animator) {
            mCancelled = false;
        }

        // After showing, the drag layer restores the views' properties; after hiding, the
        // workspace is made invisible.
        private void resetViewsIfNeed() {
            if (show) {
                dragLayer.resetViewsProperty(launcher);
            } else {
                workSpace.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            if (!mCancelled) {
                resetViewsIfNeed();
            }
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
            mCancelled = true;
            if (!launcher.isInState(LauncherState.OVERVIEW)) {
                resetViewsIfNeed();
            }
        }
    });

    // The set's interpolator replaces each child animator's own, so all four follow the same
    // curve.
    as.setInterpolator(show ? AnimationConstant.FOLDER_CLOSE : AnimationConstant.CURVE_MOVE_EASE);
    as.playTogether(va, anim0, anim01, anim02);

    as.start();
    return as;
}
}
