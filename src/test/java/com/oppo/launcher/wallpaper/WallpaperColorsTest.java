package com.oppo.launcher.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * From the start: when the wallpaper changes, the launcher measures the new one
 * and gives the icon labels the text colour and shadow that stay readable on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperColorsTest {

    /** The phone's wallpaper service, which hands out the file of the wallpaper that is set. */
    private static void serveWallpaper() {
        IWallpaperManager service = (IWallpaperManager) Proxy.newProxyInstance(
                IWallpaperManager.class.getClassLoader(), new Class<?>[] {IWallpaperManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getWallpaper")) {
                        return WallpaperManager.getInstance(RuntimeEnvironment.getApplication())
                                .getWallpaperFile((int) args[2]);
                    }
                    // Nothing else is asked of it here.
                    Class<?> type = method.getReturnType();
                    return type.isPrimitive() && type != void.class
                            ? Array.get(Array.newInstance(type, 1), 0) : null;
                });
        ShadowServiceManager.addBinderService(Context.WALLPAPER_SERVICE, IWallpaperManager.class,
                service);
    }

    /** Sets a one-colour wallpaper, as the wallpaper app does, and lets the launcher measure it. */
    private static void setWallpaper(Launcher launcher, int color) throws IOException, InterruptedException {
        Bitmap wallpaper = Bitmap.createBitmap(64, 128, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(color);
        setWallpaper(launcher, wallpaper);
    }

    private static void setWallpaper(Launcher launcher, Bitmap wallpaper) throws IOException, InterruptedException {
        WallpaperManager.getInstance(launcher).setBitmap(wallpaper);
        launcher.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        for (int i = 0; i < 20; i++) {
            // The launcher measures the wallpaper on its own thread, after a short delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    private static TextView firstIcon(Launcher launcher) {
        CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(launcher.getWorkspace().getCurrentPage());
        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            if (page.getShortcutsAndWidgets().getChildAt(i) instanceof BubbleTextView) {
                return (TextView) page.getShortcutsAndWidgets().getChildAt(i);
            }
        }
        throw new AssertionError("no icon on the first page");
    }

    @Test
    public void aBrightWallpaperGivesDarkLabelsWithALightShadowAndADarkOneLightLabelsWithADarkShadow()
            throws Exception {
        serveWallpaper();
        Launcher launcher = LauncherStarter.start();


        setWallpaper(launcher, Color.WHITE);
        TextView icon = firstIcon(launcher);
        assertTrue(WallpaperBitmapManager.isWallpaperBright());
        assertEquals(launcher.getColor(R.color.oppo_launcher_text_color_bright_wallpaper),
                icon.getCurrentTextColor());
        // A light shadow sets the dark label off the bright wallpaper.
        assertEquals(Color.WHITE, icon.getPaint().getShadowLayerColor() | 0xff000000);

        setWallpaper(launcher, Color.BLACK);
        assertFalse(WallpaperBitmapManager.isWallpaperBright());
        assertEquals(launcher.getColor(R.color.oppo_launcher_mainmenu_default_text_color),
                icon.getCurrentTextColor());
        assertEquals(Color.BLACK, icon.getPaint().getShadowLayerColor() | 0xff000000);
    }

    /** A dark wallpaper of the screen's size with a white strip across it from top to bottom. */
    private static Bitmap darkWallpaperWithStrip(Launcher launcher, int top, int bottom) {
        DisplayMetrics screen = launcher.getResources().getDisplayMetrics();
        Bitmap wallpaper = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(0xff202020);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(wallpaper).drawRect(0, top, screen.widthPixels, bottom, white);
        return wallpaper;
    }

    /** What the launcher tells other apps of its labels: "text colour/whether they have a shadow". */
    private static String labelAppearance(Launcher launcher) {
        return Settings.Secure.getString(launcher.getContentResolver(), "launcher_text_appearance");
    }

    @Test
    public void onADarkWallpaperOnlyABrightStripBehindTheLabelsCallsForAShadow() throws Exception {
        serveWallpaper();
        Launcher launcher = LauncherStarter.start();
        TextView icon = firstIcon(launcher);
        int[] onScreen = new int[2];
        icon.getLocationOnScreen(onScreen);
        Rect line = new Rect();
        icon.getLineBounds(0, line);
        int labelTop = onScreen[1] + line.top;
        int labelBottom = onScreen[1] + line.bottom;

        // Across the foot of the icons, just above their labels.
        setWallpaper(launcher, darkWallpaperWithStrip(launcher, labelTop - 20, labelTop - 4));
        assertTrue(labelAppearance(launcher), labelAppearance(launcher).endsWith("/false"));
        // Just below the labels, across the top of the next row's icons.
        setWallpaper(launcher, darkWallpaperWithStrip(launcher, labelBottom + 4, labelBottom + 20));
        assertTrue(labelAppearance(launcher), labelAppearance(launcher).endsWith("/false"));
        // Behind the labels.
        setWallpaper(launcher, darkWallpaperWithStrip(launcher, labelTop, labelBottom));
        assertTrue(labelAppearance(launcher), labelAppearance(launcher).endsWith("/true"));
    }
}
