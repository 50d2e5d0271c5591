package com.android.launcher3;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The grid is named "rows_by_columns"; changing it is saved and told to the listeners. */
@RunWith(RobolectricTestRunner.class)
public class InvariantDeviceProfileTest {

    @Test
    public void setCurrentGridParsesSavesAndNotifiesAGridChange() {
        Context context = RuntimeEnvironment.getApplication();
        InvariantDeviceProfile idp = InvariantDeviceProfile.INSTANCE.get(context);
        int[] flags = {-1};
        idp.addOnChangeListener((changeFlags, profile) -> flags[0] = changeFlags);

        idp.setCurrentGrid(context, "5_by_4", 0x10);
        assertEquals(5, idp.numRows);
        assertEquals(4, idp.numColumns);
        assertEquals(4, idp.numHotseatIcons);
        assertEquals(0x10 | InvariantDeviceProfile.CHANGE_FLAG_GRID, flags[0]);
        assertEquals("5_by_4", InvariantDeviceProfile.getCurrentGridName(context));

        // The same grid again is no grid change; a malformed name gives the default grid.
        idp.setCurrentGrid(context, "5_by_4", 0);
        assertEquals(0, flags[0]);
        idp.setCurrentGrid(context, "five", 0);
        assertEquals(6, idp.numRows);
        assertEquals(4, idp.numColumns);
    }
}
