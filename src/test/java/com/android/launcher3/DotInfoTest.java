/*
 * Checks the badge arithmetic of ColorDotInfo and ColorFolderDotInfo. Each app badge is fed to a
 * folder through addDotInfo, and the folder's type, count and showability are then read back.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.launcher3.dot.ColorDotInfo;
import com.android.launcher3.dot.ColorFolderDotInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A folder's badge sums the number badges of its apps; a folder of dot-only apps shows no number.
 */
@RunWith(RobolectricTestRunner.class)
public class DotInfoTest {

    @Test
    public void folderSumsNumberBadges() {
        ColorFolderDotInfo folder = new ColorFolderDotInfo();
        folder.addDotInfo(new ColorDotInfo(ColorDotInfo.BADGE_NUMBER, 3));
        folder.addDotInfo(new ColorDotInfo(ColorDotInfo.BADGE_NUMBER, 4));
        // The dot-only badge carries 0 and leaves the folder a number badge, so the expected total
        // is 3 + 4 = 7.
        folder.addDotInfo(new ColorDotInfo(ColorDotInfo.BADGE_DOT, 0));

        assertEquals(ColorDotInfo.BADGE_NUMBER, folder.getBadgeType());
        assertEquals(7, folder.getNumberCount());
        assertTrue(folder.canShowBadgeNumber());
    }

    @Test
    public void numberBadgeWithoutCountShowsNothing() {
        ColorDotInfo info = new ColorDotInfo(ColorDotInfo.BADGE_NUMBER, 0);
        assertFalse(info.canShowBadgeNumber());
        assertFalse(info.canShowDot());
        // An empty number badge added to a folder leaves its count at 0, as it shows nothing
        // alone.
        ColorFolderDotInfo folder = new ColorFolderDotInfo();
        folder.addDotInfo(info);
        assertEquals(0, folder.getNumberCount());
    }
}
