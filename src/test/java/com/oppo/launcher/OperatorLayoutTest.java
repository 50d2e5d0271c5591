/*
 * Installs a layout package whose PackageInfo points at an apk on the test classpath, starts the
 * launcher, and reads the favorites table through the content resolver. The rows must put notes
 * alone in the hotseat and weather at cell 2,3. The bound hotseat is then checked, which shows
 * that the rows reached the views.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.view.View;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.model.data.ItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the operator's layout package (COTA) is installed, a first start loads
 * the layout from its resources instead of the launcher's own, and binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorLayoutTest {

    @Test
    public void firstStartLoadsTheOperatorsLayoutFromItsLayoutPackage() {
        // The operator's layout package: src/test/layout-package, packed by build/prepare.sh.
        PackageInfo layout = new PackageInfo();
        layout.packageName = "com.coloros.launcher.layout";
        layout.versionCode = 3;
        layout.versionName = "3.0";
        layout.applicationInfo = new ApplicationInfo();
        layout.applicationInfo.packageName = layout.packageName;
        // getResource finds the apk on the test classpath, and getPath turns that URL into a file
        // path. publicSourceDir is given the same path, so either field leads to the file.
        layout.applicationInfo.sourceDir = OperatorLayoutTest.class.getClassLoader()
                .getResource("layout-package.apk").getPath();
        layout.applicationInfo.publicSourceDir = layout.applicationInfo.sourceDir;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(layout);

        Launcher launcher = LauncherStarter.start();

        List<String> dock = new ArrayList<>();
        String weatherCell = null;
        // The projection fixes the column indexes read below: 0 is the container, 1 the intent, 2
        // cellX, and 3 cellY.
        try (Cursor c = launcher.getContentResolver().query(Favorites.CONTENT_URI,
                new String[] {Favorites.CONTAINER, Favorites.INTENT, Favorites.CELLX,
                        Favorites.CELLY}, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getInt(0) == Favorites.CONTAINER_HOTSEAT) {
                    dock.add(c.getString(1));
                } else if (c.getString(1).contains("com.example.weather/")) {
                    // The weather row's cell is kept as "x,y", so a row at cellX 2, cellY 3 gives
                    // "2,3" for the assert below.
                    weatherCell = c.getInt(2) + "," + c.getInt(3);
                }
            }
        }
        assertEquals(1, dock.size());
        assertTrue(dock.get(0).contains("com.example.notes/"));
        assertEquals("2,3", weatherCell);

        // The hotseat's view layer must hold exactly one child, and its tag's target component
        // must belong to notes, as the single hotseat row names.
        View docked = launcher.getHotseat().getShortcutsAndWidgets().getChildAt(0);
        assertEquals(1, launcher.getHotseat().getShortcutsAndWidgets().getChildCount());
        assertEquals("com.example.notes",
                ((ItemInfo) docked.getTag()).getTargetComponent().getPackageName());
    }
}
