/*
 * State for a static or live wallpaper list. The type picks the state name, and the same type is
 * then passed to the ToggleBarWallpaperDetailUIController that the base constructor created.
 */
package com.oppo.launcher.toggleBar.state;

import com.oppo.launcher.Launcher;
import com.oppo.launcher.toggleBar.uiController.ToggleBarBaseUIController;
import com.oppo.launcher.toggleBar.uiController.ToggleBarWallpaperDetailUIController;

public class ToggleBarWallpaperDetailState extends ToggleBarBaseState {
    private static final String WALLPAPER_STATIC_STATE = "static_wallpaper";
    private static final String WALLPAPER_LIVE_STATE = "live_wallpaper";
    public static final int TYPE_STATIC = 0;
    public static final int TYPE_LIVE = 1;

    public ToggleBarWallpaperDetailState(Launcher launcher, int type) {
        // Any type other than TYPE_LIVE, for example 2, gets the static name, so equality between
        // detail states follows this mapping.
        super(launcher, (type == TYPE_LIVE) ? WALLPAPER_LIVE_STATE : WALLPAPER_STATIC_STATE);
        ((ToggleBarWallpaperDetailUIController) mUIController).setWallpaperType(type);
    }

    @Override
    public ToggleBarBaseUIController createUIController() {
        return new ToggleBarWallpaperDetailUIController(mLauncher);
    }
}
