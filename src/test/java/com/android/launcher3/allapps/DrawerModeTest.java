package com.android.launcher3.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.LauncherApps;
import android.os.Looper;
import android.os.SystemClock;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Issue 4, job 4, from the start in drawer mode: an app installed before the first start shows on
 * the home screen; the drawer's search box finds an app by name;
 * in select mode the batch tip panel adds the selected apps to the home screen, and uninstalls
 * the selected app.
 */
@RunWith(RobolectricTestRunner.class)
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
        assertTrue(LauncherStarter.labels(launcher.getWorkspace()).contains("com.example.compass"));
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
        assertEquals(List.of("com.example.music"), LauncherStarter.labels(appsView));
        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        AllAppsBatchTipView tip = select(launcher, appsView, "com.example.atlas",
                "com.example.books");
        assertNotNull(tip);
        tip.findViewById(R.id.add_tips).performClick();
        LauncherStarter.settle(launcher);
        List<String> home = LauncherStarter.labels(launcher.getWorkspace());
        assertTrue(home.contains("com.example.atlas"));
        assertTrue(home.contains("com.example.books"));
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
        assertFalse(LauncherStarter.labels(launcher.getWorkspace()).contains("com.example.atlas"));
    }
}
