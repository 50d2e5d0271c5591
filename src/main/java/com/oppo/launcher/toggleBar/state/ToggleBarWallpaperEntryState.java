/*
 * State named "wallpaper_entry" that only supplies a ToggleBarWallpaperEntryUIController. The
 * constructor uses WALLPAPER_ENTRY_STATE as the state name, not WALLPAPER_STATE.
 */
package com.oppo.launcher.toggleBar.state;

import com.oppo.launcher.Launcher;
import com.oppo.launcher.toggleBar.uiController.ToggleBarBaseUIController;
import com.oppo.launcher.toggleBar.uiController.ToggleBarWallpaperEntryUIController;

public class ToggleBarWallpaperEntryState extends ToggleBarBaseState {
    public static final String WALLPAPER_STATE = "wallpaper";
    public static final String WALLPAPER_ENTRY_STATE = "wallpaper_entry";

    public ToggleBarWallpaperEntryState(Launcher launcher) {
        super(launcher, WALLPAPER_ENTRY_STATE);
    }

    @Override
    public ToggleBarBaseUIController createUIController() {
        return new ToggleBarWallpaperEntryUIController(mLauncher);
    }
}
