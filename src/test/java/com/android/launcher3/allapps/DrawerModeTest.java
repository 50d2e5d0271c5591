package com.android.launcher3.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;

import com.android.launcher3.LauncherState;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.model.data.AppInfo;
import com.oppo.launcher.AllAppsBatchTipView;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * From the start in drawer mode: an app installed before the first start shows on
 * the home screen; the drawer's search box finds an app by name;
 * in select mode the batch tip panel adds the selected apps to the home screen, and uninstalls
 * the selected app. A search with no hit shows no app; the drawer shows its apps in
 * rows of icon height, alone over its background. Drawn with native graphics, as the start is,
 * so that apps show the labels that they were given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The tests share a process: the first test's start is the process's first, as its apps need.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DrawerModeTest {

    private static List<String> packages(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            names.add(app.componentName.getPackageName());
        }
        return names;
    }

    /** Opens the drawer's manage menu and picks "select": the batch tip panel shows. */
    private static AllAppsBatchTipView select(Launcher launcher, ColorAllAppsContainerView appsView,
            String... packageNames) {
        appsView.findViewById(R.id.float_apps_divider_manager_title).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        items.performItemClick(items.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (String packageName : packageNames) {
            WorkspaceTest.find(appsView, packageName).performClick();
        }
        return (AllAppsBatchTipView) WorkspaceTest.find(launcher.getDragLayer(),
                AllAppsBatchTipView.class);
    }

    @Test
    public void searchFindsAnAppAndTheBatchPanelAddsAndUninstallsTheSelection() {
        Application app = RuntimeEnvironment.getApplication();
        // The user chose drawer mode before.
        LauncherSharedPrefs.getLauncherPrefs(app).edit()
                .putInt(LauncherModeManager.LAUNCHER_MODE, 2).commit();
        LauncherModeManager.getInstance().init(app);
        // An app beside those of the default layout was there before the first start: it is
        // placed on the home screen.
        LauncherStarter.install("com.example.compass", "Compass");
        Launcher launcher = LauncherStarter.start();
        assertTrue(LauncherStarter.labels(launcher.getWorkspace()).contains("Compass"));
        ShadowLauncherApps launcherApps = Shadow.extract(app.getSystemService(LauncherApps.class));
        for (String[] newApp : new String[][] {{"com.example.atlas", "Atlas"},
                {"com.example.books", "Books"}}) {
            LauncherStarter.install(newApp[0], newApp[1]);
            launcherApps.notifyPackageAdded(newApp[0]);
        }
        LauncherStarter.settle(launcher);
        launcher.getStateManager().goToState(LauncherState.ALL_APPS, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ColorAllAppsContainerView appsView = (ColorAllAppsContainerView) launcher.getAppsView();

        SearchView search = appsView.getColorAppsSearchContainerLayout().getSearchBarController()
                .getColorSearchViewAnimate().getSearchView();
        search.setQuery("mus", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("com.example.music"), packages(appsView.getApps().getFilteredApps()));
        assertEquals(List.of("Music"), LauncherStarter.labels(appsView));
        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        AllAppsBatchTipView tip = select(launcher, appsView, "com.example.atlas",
                "com.example.books");
        assertNotNull(tip);
        tip.findViewById(R.id.add_tips).performClick();
        LauncherStarter.settle(launcher);
        List<String> home = LauncherStarter.labels(launcher.getWorkspace());
        assertTrue(home.contains("Atlas"));
        assertTrue(home.contains("Books"));
        assertNull(WorkspaceTest.find(launcher.getDragLayer(), AllAppsBatchTipView.class));
        assertFalse(appsView.getMainAdapter().isShowSelectedView());

        tip = select(launcher, appsView, "com.example.atlas");
        tip.findViewById(R.id.uninstall_tips).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        launcher.getDragLayer().findViewById(R.id.btn_positive).performClick();
        // The icon fades, then the uninstall runs in the background.
        for (int i = 0; i < 200
                && app.getPackageManager().getLaunchIntentForPackage("com.example.atlas") != null;
                i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(50);
        }
        assertNull(app.getPackageManager().getLaunchIntentForPackage("com.example.atlas"));
        assertFalse(packages(appsView.getApps().getApps()).contains("com.example.atlas"));
        LauncherStarter.settle(launcher);
        assertFalse(LauncherStarter.labels(launcher.getWorkspace()).contains("Atlas"));
    }

    /**
     * Starts the launcher in drawer mode, with four apps of the user's own besides the default's;
     * the model, loaded by an earlier test of the process, loads them.
     */
    private static Launcher startInDrawerMode() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherSharedPrefs.getLauncherPrefs(app).edit()
                .putInt(LauncherModeManager.LAUNCHER_MODE, 2).commit();
        LauncherModeManager.getInstance().init(app);
        LauncherStarter.install("com.example.abacus", "Abacus Pro");
        LauncherStarter.install("com.example.lantern", "Lantern");
        LauncherStarter.install("com.example.quill", "Quill Pad");
        LauncherStarter.install("com.example.tides", "Tide Tables");
        Launcher launcher = LauncherStarter.start();
        launcher.getModel().forceReload();
        LauncherStarter.settle(launcher);
        return launcher;
    }

    private static ColorAllAppsContainerView openDrawer(Launcher launcher) {
        launcher.getStateManager().goToState(LauncherState.ALL_APPS, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (ColorAllAppsContainerView) launcher.getAppsView();
    }

    private static void search(ColorAllAppsContainerView appsView, String query) {
        appsView.getColorAppsSearchContainerLayout().getSearchBarController()
                .getColorSearchViewAnimate().getSearchView().setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void typingASearchWithNoHitShowsNoAppAndClearingItShowsAllAgain() {
        ColorAllAppsContainerView appsView = openDrawer(startInDrawerMode());
        List<String> all = List.of("Abacus Pro", "Camera", "Clock", "Gallery", "Lantern", "Music",
                "Notes", "Quill Pad", "Tide Tables", "Weather");
        assertEquals(all, LauncherStarter.labels(appsView));
        search(appsView, "qwxz");
        assertEquals(List.of(), LauncherStarter.labels(appsView));
        search(appsView, "");
        assertEquals(all, LauncherStarter.labels(appsView));
    }

    @Test
    public void theDrawerShowsItsAppsInRowsOfIconHeight() {
        ColorAllAppsContainerView appsView = openDrawer(startInDrawerMode());
        View list = appsView.getActiveRecyclerView();
        // Four apps a row: Lantern starts the second row, under Abacus Pro, both on the screen.
        int[] first = new int[2];
        int[] second = new int[2];
        View abacus = WorkspaceTest.find(appsView, "com.example.abacus");
        abacus.getLocationOnScreen(first);
        WorkspaceTest.find(appsView, "com.example.lantern").getLocationOnScreen(second);
        assertEquals(first[0], second[0]);
        assertEquals(first[1] + abacus.getHeight(), second[1]);
        assertTrue(abacus.getHeight() < list.getHeight() / 3);
        assertTrue(WorkspaceTest.find(appsView, "com.example.tides").getBottom()
                <= list.getHeight());
    }

    @Test
    public void theOpenDrawerShowsAloneOverItsBackground() {
        Launcher launcher = startInDrawerMode();
        View screen = launcher.getDragLayer();
        View dockIcon = WorkspaceTest.find(launcher.getHotseat(),
                com.android.launcher3.BubbleTextView.class);
        int[] icon = {dockIcon.getWidth() / 2, dockIcon.getHeight() / 2};
        launcher.getDragLayer().getDescendantCoordRelativeToSelf(dockIcon, icon);
        Bitmap home = draw(screen);
        openDrawer(launcher);
        Bitmap drawer = draw(screen);
        // At home the dock's icon is drawn where the screen's edge beside it shows none.
        assertTrue(home.getPixel(icon[0], icon[1]) != home.getPixel(1, icon[1]));
        // With the drawer open, the drawer's background covers the screen, the dock's icon too.
        assertTrue(drawer.getPixel(1, icon[1]) != home.getPixel(1, icon[1]));
        assertEquals(drawer.getPixel(1, icon[1]), drawer.getPixel(icon[0], icon[1]));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
