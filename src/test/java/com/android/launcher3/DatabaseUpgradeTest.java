/*
 * Writes a version 36 launcher.db by hand, starts the launcher, and checks what the upgrade left.
 * The checks cover the schema version, the columns of both items tables, screen numbers, the
 * removal of installing items, the screens' ranks, and what the workspace and dock show. The
 * database must be in place before LauncherStarter.start(), because the upgrade runs when the
 * launcher opens it. The second test adds a page whose old id equals the first page's new number
 * before starting.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.android.launcher3.model.data.ItemInfo;

import com.android.launcher3.provider.LauncherDbUtils;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.layoutArrangement.LayoutUtilsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A database left by an older version (36) is upgraded when the launcher starts:
 * the items tables of the standard and drawer modes take the new columns and screen ids, the
 * screens tables their ranks, and the home screen shows the old layout.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    /**
     * The version 36 items table: it has the packageName and className columns and the screenId
     * column, but not recommendId, which the upgrade adds.
     */
    private static void createItemsTable(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                + " packageName TEXT, className TEXT, container INTEGER, screenId INTEGER,"
                + " cellX INTEGER, cellY INTEGER, spanX INTEGER DEFAULT 1, spanY INTEGER DEFAULT 1,"
                + " rank INTEGER NOT NULL DEFAULT 0, itemType INTEGER,"
                + " appWidgetId INTEGER NOT NULL DEFAULT -1, iconType INTEGER, iconPackage TEXT,"
                + " iconResource TEXT, icon BLOB, modelState INTEGER,"
                + " user_id INTEGER NOT NULL DEFAULT 0, installSource TEXT,"
                + " installState INTEGER DEFAULT -1, category INTEGER DEFAULT -1,"
                + " restored INTEGER DEFAULT 0)");
    }

    /**
     * Rows carry only the package and class names and no intent, so the upgrade has to build the
     * intent from them.
     */
    private static void addApp(SQLiteDatabase db, String table, int id, String app, int container,
            int screenId, int cellX, int itemType) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", app);
        values.put("packageName", "com.example." + app);
        values.put("className", "com.example." + app + ".MainActivity");
        values.put("container", container);
        values.put("screenId", screenId);
        values.put("cellX", cellX);
        values.put("cellY", 0);
        values.put("itemType", itemType);
        db.insert(table, null, values);
    }

    /** The database as version 36 left it: the old screen numbers and the package columns. */
    private static void createVersion36Database() {
        // Opened at the path the launcher reads, so it finds this file when it first starts.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("launcher.db"), null);
        // The same rows go into the standard tables and into their _draw copies for drawer mode.
        for (String suffix : new String[] {"", "_draw"}) {
            createItemsTable(db, "singledesktopitems" + suffix);
            db.execSQL("CREATE TABLE singledesktopscreens" + suffix
                    + " (_id INTEGER PRIMARY KEY, screenId INTEGER, screenNum INTEGER)");
            // Page 1005 is the first page, with screenNum 0.
            db.execSQL("INSERT INTO singledesktopscreens" + suffix
                    + " (screenId, screenNum) VALUES (1005, 0)");
            // Container -100 is the desktop; camera sits at cell 2 of page 1005.
            addApp(db, "singledesktopitems" + suffix, 1, "camera", -100, 1005, 2, 0);
            // The dock's old screen id 999 becomes the cell's index.
            addApp(db, "singledesktopitems" + suffix, 2, "clock", -101, 999, 1, 0);
            // An app that was being installed by the old version is dropped.
            addApp(db, "singledesktopitems" + suffix, 3, "maps", -100, 1005, 3, 100);
        }
        // Version 36 makes the provider run its upgrade steps from that version onward.
        db.setVersion(36);
        db.close();
        // That version's launcher chose the free arrangement, which keeps the cells.
        LayoutUtilsManager.saveIsCompact(RuntimeEnvironment.getApplication(), false);
    }

    /** The package of the app in the first row's cell. */
    private static String packageAt(CellLayout layout, int cellX) {
        // Reads the package from the target component of the view's item tag.
        View view = layout.getChildAt(cellX, 0);
        return ((ItemInfo) view.getTag()).getTargetComponent().getPackageName();
    }

    @Test
    public void anOldDatabaseIsUpgradedAndItsLayoutShown() {
        createVersion36Database();

        Launcher launcher = LauncherStarter.start();

        // Old page 1005 became screen 0, and camera kept cell 2.
        assertEquals("com.example.camera", packageAt(
                launcher.getWorkspace().getScreenWithId(0), 2));
        ShortcutAndWidgetContainer dock = launcher.getHotseat().getShortcutsAndWidgets();
        // Only clock is in the dock; the installing app is not shown.
        assertEquals(1, dock.getChildCount());
        assertEquals("com.example.clock", ((ItemInfo) dock.getChildAt(0).getTag())
                .getTargetComponent().getPackageName());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(launcher.getDatabasePath("launcher.db")
                .getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // The file now carries the provider's current schema version.
            assertEquals(LauncherProvider.SCHEMA_VERSION, db.getVersion());
            for (String suffix : new String[] {"", "_draw"}) {
                String items = "singledesktopitems" + suffix;
                assertTrue(LauncherDbUtils.isFieldExist(db, items, "recommendId"));
                assertFalse(LauncherDbUtils.isFieldExist(db, items, "packageName"));
                try (Cursor c = db.rawQuery("SELECT _id, screen, cellX, intent FROM " + items
                        + " WHERE _id IN (1, 2) ORDER BY _id", null)) {
                    // Rows 1 and 2 survive; row 3 is checked separately below.
                    assertEquals(2, c.getCount());
                    c.moveToNext();
                    // Camera's screen changed from 1005 to 0.
                    assertEquals(0, c.getInt(1));
                    // The intent was built from the package and class columns, which are now gone.
                    assertTrue(c.getString(3).contains(
                            "com.example.camera/.MainActivity"));
                    c.moveToNext();
                    assertEquals(1, c.getInt(1));
                }
                // The count of itemType 100 rows is read through getMaxId; 0 means no installing
                // item remains.
                assertEquals(0, LauncherProvider.getMaxId(db,
                        "SELECT COUNT(*) FROM %1$s WHERE itemType = 100", items));
                // The single screen row now has _id 0 and rank 0.
                try (Cursor c = db.rawQuery("SELECT _id, screenRank FROM singledesktopscreens"
                        + suffix, null)) {
                    assertTrue(c.moveToNext());
                    assertEquals(0, c.getInt(0));
                    assertEquals(0, c.getInt(1));
                }
            }
        } finally {
            db.close();
        }
    }

    @Test
    public void screensKeepTheirItemsWhenRenumbered() {
        createVersion36Database();
        // A second page whose old id 0 is the first page's new number.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("launcher.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Old page id 0 has screenNum 1, so it is the second page, and gallery is placed on it.
        old.execSQL("INSERT INTO singledesktopscreens (screenId, screenNum) VALUES (0, 1)");
        addApp(old, "singledesktopitems", 4, "gallery", -100, 0, 1, 0);
        old.close();

        Launcher launcher = LauncherStarter.start();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(launcher.getDatabasePath("launcher.db")
                .getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Camera's page must become 0 and gallery's 1; renumbering the first page to 0 must not
        // pull gallery, whose old page id was 0, onto it.
        try (Cursor c = db.rawQuery("SELECT screen FROM singledesktopitems"
                + " WHERE _id IN (1, 4) ORDER BY _id", null)) {
            c.moveToNext();
            assertEquals(0, c.getInt(0));
            c.moveToNext();
            assertEquals(1, c.getInt(0));
        } finally {
            db.close();
        }
    }
}
