package com.oppo.launcher;

import static com.oppo.launcher.SettingsProviderTest.SETTINGS;
import static com.oppo.launcher.SettingsProviderTest.installPackage;
import static com.oppo.launcher.SettingsProviderTest.installWidget;
import static com.oppo.launcher.SettingsProviderTest.widgetsShown;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.ContentResolver;

import com.android.launcher3.OppoLauncherProvider;
import com.android.launcher3.model.data.ItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * The settings provider's search widget calls add the search app's and the
 * browser's widgets once, the browser's across the empty row above the first page's first icon.
 * (A class of its own: only a process's first launcher loads the default layout.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchWidgetCallsTest {

    @Test
    public void searchWidgetCallsAddTheirWidgetOnceAndTheBrowsersAboveTheFirstIcon() throws Exception {
        ComponentName globalSearch = ComponentName.unflattenFromString(
                OppoLauncherProvider.GLOBAL_SEARCH_WIDGET_INTENT);
        ComponentName browserSearch = ComponentName.unflattenFromString(
                OppoLauncherProvider.BROWSER_SEARCH_WIDGET_A_INTENT);
        installPackage(globalSearch.getPackageName());
        installWidget(globalSearch, 200, 50);
        installPackage(browserSearch.getPackageName());
        installWidget(browserSearch, 200, 50);
        Launcher launcher = LauncherStarter.start();
        ContentResolver resolver = launcher.getContentResolver();

        // The first page's top row is empty (its first icons are on the second): the browser's
        // widget fills it.
        resolver.call(SETTINGS, OppoLauncherProvider.METHOD_ADD_BROWSER_SEARCH_APPWIDGET, null, null);
        resolver.call(SETTINGS, OppoLauncherProvider.METHOD_ADD_GLOBAL_SEARCH_APPWIDGET, null, null);
        LauncherStarter.finishModelTasks();
        // Each is on the home screen now, so a second call adds none.
        resolver.call(SETTINGS, OppoLauncherProvider.METHOD_ADD_BROWSER_SEARCH_APPWIDGET, null, null);
        resolver.call(SETTINGS, OppoLauncherProvider.METHOD_ADD_GLOBAL_SEARCH_APPWIDGET, null, null);
        LauncherStarter.finishModelTasks();

        assertEquals(Arrays.asList(browserSearch, globalSearch), widgetsShown(launcher));
        ItemInfo browser = (ItemInfo) launcher.getWorkspace().getScreenWithId(0).getChildAt(0, 0)
                .getTag();
        assertEquals(browserSearch, browser.getTargetComponent());
        assertEquals(launcher.getDeviceProfile().inv.numColumns, browser.spanX);
    }
}
