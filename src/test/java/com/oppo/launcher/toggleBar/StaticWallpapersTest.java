package com.oppo.launcher.toggleBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherState;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;
import com.oppo.launcher.toggleBar.state.ToggleBarWallpaperDetailState;
import com.oppo.launcher.toggleBar.uiController.ToggleBarWallpaperDetailUIController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * From the start: the wallpaper tab lists the product partition's wallpapers as
 * thumbnails, in the order that its wallpaper_info.xml names them, and a tap sets the one picked
 * as the home screen's wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaticWallpapersTest {

    private static final String[] NAMES = {"dawn", "forest", "sea"};
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    @Rule
    public TemporaryFolder partitions = new TemporaryFolder();

    /** The product partition: its wallpapers in decouping_wallpaper/common, named in its xml. */
    private void writeProductPartition() throws IOException {
        File wallpapers = new File(partitions.getRoot(), "my_product/decouping_wallpaper");
        File common = new File(wallpapers, "common");
        common.mkdirs();
        StringBuilder xml = new StringBuilder(
                "<wallpaper><versionCode>1</versionCode><wallpaper_file_name_array>");
        for (int i = 0; i < NAMES.length; i++) {
            Bitmap image = Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888);
            image.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(new File(common, NAMES[i] + ".jpg"))) {
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            xml.append("<item>").append(NAMES[i]).append("</item>");
        }
        xml.append("</wallpaper_file_name_array></wallpaper>");
        Files.write(new File(wallpapers, "wallpaper_info.xml").toPath(),
                xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The colour at the middle of {@code bitmap}, taken to its strongest channel. */
    private static int mainColor(Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int r = Color.red(pixel);
        int g = Color.green(pixel);
        int b = Color.blue(pixel);
        return r > g && r > b ? Color.RED : g > b ? Color.GREEN : Color.BLUE;
    }

    private static Bitmap thumbnail(RecyclerView list, int i) {
        Drawable drawable = ((ImageView) list.getChildAt(i)
                .findViewById(R.id.wallpaper_detail_item_thumb_img)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void wallpaperTabListsTheProductsWallpapersAndSetsThePickedOne() throws Exception {
        // The launcher reads where the partitions are mounted when its classes load.
        System.setProperty("oplus.partitions.root", partitions.getRoot().getPath());
        writeProductPartition();
        Launcher launcher = ToggleBarTest.openTab("wallpaper").get();
        // Once the pages are bound, the launcher makes the thumbnails in the background.
        InnerWallpaperImporter importer = InnerWallpaperImporter.getInstance(launcher);
        for (int i = 0; i < 200 && importer.getStaticWallpapers().size() < NAMES.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }

        RecyclerView list = ToggleBarTest.openWallpaperEntry(launcher,
                R.string.toggle_bar_wallpaper_static);
        assertEquals(NAMES.length, list.getChildCount());
        // Each thumbnail is read from the launcher's files in the background, in the xml's order.
        for (int i = 0; i < NAMES.length; i++) {
            for (int wait = 0; wait < 200 && thumbnail(list, i) == null; wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                Thread.sleep(20);
            }
            assertEquals(COLORS[i], mainColor(thumbnail(list, i)));
        }

        // A tap on the forest sets it as the home screen's wallpaper.
        list.getChildAt(1).findViewById(R.id.wallpaper_detail_item_container).performClick();
        LauncherStarter.finishModelTasks();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(launcher))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(Color.GREEN, mainColor(wallpaper));
    }

    /** Plays the wallpapers app: its provider keeps the history of the wallpapers set. */
    public static class WallpapersAppStandIn extends ContentProvider {
        static final List<String> HISTORY = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("addSettingWallpaperHistory".equals(method)) {
                HISTORY.add(extras.getString("setting_wallpaper_uri"));
            }
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aDamagedWallpaperIsLeftOutAndThePickedOneGoesToTheHistory() throws Exception {
        System.setProperty("oplus.partitions.root", partitions.getRoot().getPath());
        writeProductPartition();
        // The forest's file is damaged: no thumbnail can be made of it.
        Files.write(new File(partitions.getRoot(), "my_product/decouping_wallpaper/common/forest.jpg")
                .toPath(), new byte[] {1, 2, 3});
        Robolectric.setupContentProvider(WallpapersAppStandIn.class,
                "com.coloros.wallpapers.WallpapersProvider");
        Launcher launcher = ToggleBarTest.openTab("wallpaper").get();
        InnerWallpaperImporter importer = InnerWallpaperImporter.getInstance(launcher);
        for (int i = 0; i < 200 && importer.getStaticWallpapers().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }

        // The dawn and the sea are listed. (The list is opened as its entry does: a tap would be
        // refused as too quick after the other test's, as the click guard's time is kept.)
        launcher.getToggleBarManager().changeToggleBarState(new ToggleBarWallpaperDetailState(
                launcher, ToggleBarWallpaperDetailUIController.TYPE_STATIC), -1);
        ToggleBarTest.settle();
        RecyclerView list = launcher.findViewById(R.id.wallpaper_detail_list);
        assertEquals(2, list.getChildCount());

        // The user picks the sea and leaves the edit mode: the wallpapers app records the sea.
        list.getChildAt(1).findViewById(R.id.wallpaper_detail_item_container).performClick();
        LauncherStarter.finishModelTasks();
        for (int i = 0; i < 4 && !launcher.isInState(LauncherState.NORMAL); i++) {
            launcher.onBackPressed();
            ToggleBarTest.settle();
        }
        LauncherStarter.finishModelTasks();
        assertEquals(1, WallpapersAppStandIn.HISTORY.size());
        assertTrue(WallpapersAppStandIn.HISTORY.get(0).endsWith("/sea.jpg"));
    }
}
