/*
 * Registers BadgeProvider with Robolectric and works it through the content resolver. It makes two
 * inserts for the same package and user, queries by both, then deletes by package alone. The test
 * expects one row holding the later count and, after the delete, none.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The badge provider keeps one count a package and user: a second post replaces the first, and
 * the launcher's delete of a package clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeProviderTest {

    @Test
    public void postReplacesCountAndDeleteClearsIt() {
        // Without this setup the resolver has no provider under BadgeProvider.AUTHORITY to route
        // the calls to.
        Robolectric.setupContentProvider(BadgeProvider.class, BadgeProvider.AUTHORITY);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues values = new ContentValues();
        values.put(BadgeProvider.BadgeItems.APP_PACKAGE_NAME, "com.example.mail");
        values.put(BadgeProvider.BadgeItems.APP_BADGE_COUNT, 3);
        values.put(BadgeProvider.BadgeItems.USER_ID, 0);
        assertNotNull(cr.insert(BadgeProvider.BadgeItems.CONTENT_URI, values));
        // The same ContentValues object is reused, so only the count changes between the inserts:
        // 3, then 7.
        values.put(BadgeProvider.BadgeItems.APP_BADGE_COUNT, 7);
        cr.insert(BadgeProvider.BadgeItems.CONTENT_URI, values);

        // The column names are written out literally here, so they must match the provider's
        // table.
        String where = "app_package_name=? AND user_id=?";
        String[] args = {"com.example.mail", "0"};
        try (Cursor c = cr.query(BadgeProvider.BadgeItems.CONTENT_URI,
                new String[] {"app_badge_count"}, where, args, null)) {
            // A single row holding 7 shows the second insert replaced the first rather than adding
            // a row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(7, c.getInt(0));
        }

        // The delete filters by package only, yet it must report exactly one row removed.
        assertEquals(1, cr.delete(BadgeProvider.BadgeItems.CONTENT_URI, "app_package_name=?",
                new String[] {"com.example.mail"}));
        try (Cursor c = cr.query(BadgeProvider.BadgeItems.CONTENT_URI, null, where, args, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
