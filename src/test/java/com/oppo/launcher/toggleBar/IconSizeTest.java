package com.oppo.launcher.toggleBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.android.launcher3.LauncherState;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;
import com.oppo.launcher.theme.LauncherIconConfig;
import com.oppo.launcher.toggleBar.uiController.ToggleBarIconUIController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * From the start: the icon size picked in the edit mode's icons tab goes to the
 * system's configuration when the user leaves the tab; once the system hands the launcher that
 * configuration, the launcher loads its icons again with the new size.
 */
@RunWith(RobolectricTestRunner.class)
public class IconSizeTest {

    @Test
    public void iconsTabsIconSizeReloadsTheIconsWithIt() {
        ActivityController<Launcher> controller = ToggleBarTest.openTab("icon");
        Launcher launcher = controller.get();
        int loadedSize = LauncherIconConfig.getInstance(launcher.getResources()).getIconConfig()
                .getIconSize();
        BitmapInfo shown = ((ItemInfoWithIcon) WorkspaceTest.find(launcher.getWorkspace(),
                "com.example.clock").getTag()).bitmap;

        // The user moves the icon size up a few steps, then leaves the edit mode.
        SeekBar iconSize = launcher.getToggleBarManager().getToggleBarView()
                .findViewById(R.id.icon_size_seek_bar);
        for (int i = 0; i < 5; i++) {
            iconSize.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        ToggleBarTest.settle();
        int picked = ToggleBarIconUIController.getToggleBarIconUIController(launcher)
                .getIconConfig().getIconSize();
        assertNotEquals(loadedSize, picked);
        for (int i = 0; i < 4 && !launcher.isInState(LauncherState.NORMAL); i++) {
            launcher.onBackPressed();
            ToggleBarTest.settle();
        }
        assertTrue(launcher.isInState(LauncherState.NORMAL));

        // The system hands the launcher its configuration, whose extras (kept by their stand-in)
        // now carry the new icon config: the icons are loaded again, with the new size.
        controller.configurationChange(new Configuration(launcher.getResources().getConfiguration()));
        LauncherStarter.settle(launcher);
        assertEquals(picked, LauncherIconConfig.getInstance(launcher.getResources()).getIconConfig()
                .getIconSize());
        assertNotSame(shown, ((ItemInfoWithIcon) WorkspaceTest.find(launcher.getWorkspace(),
                "com.example.clock").getTag()).bitmap);
    }
}
