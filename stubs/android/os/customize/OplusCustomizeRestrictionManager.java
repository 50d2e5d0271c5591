// Stand-in for the vendor framework's enterprise restriction manager: apps hidden from the
// launcher or from recent tasks, and the wallpaper and split screen restrictions, kept in the
// device policy store.
package android.os.customize;

import android.content.ComponentName;
import android.content.Context;
import android.os.oplusdevicepolicy.OplusDevicepolicyManager;

import java.util.ArrayList;
import java.util.List;

public class OplusCustomizeRestrictionManager {
    public static final int DISABLE_IN_LAUNCHER = 0x1001;
    public static final int DISABLE_IN_RECENT_TASK = 0x10010000;
    public static final String LAUNCHER_BANNED_PKGS = "desktop_icon_banned_pkgs";
    public static final String RECENTS_BANNED_PKGS = "recents_banned_pkgs";
    public static final String CHANGE_WALLPAPER_DISABLED = "change_wallpaper_disabled";
    public static final String SPLIT_SCREEN_DISABLED = "split_screen_disabled";

    private static final OplusCustomizeRestrictionManager sInstance = new OplusCustomizeRestrictionManager();

    public static OplusCustomizeRestrictionManager getInstance(Context context) {
        return sInstance;
    }

    private static String listFor(int flag) {
        return flag == DISABLE_IN_RECENT_TASK ? RECENTS_BANNED_PKGS : LAUNCHER_BANNED_PKGS;
    }

    /** The banned packages; empty while the admin has banned none. */
    public List<String> getApplicationDisabledInLauncherOrRecentTask(int flag) {
        List<String> packages = OplusDevicepolicyManager.getInstance().getList(listFor(flag));
        return packages == null ? new ArrayList<>() : packages;
    }

    /** What the admin calls to hide packages from the launcher or from recent tasks. */
    public void setApplicationDisabledInLauncherOrRecentTask(List<String> packages, int flag) {
        OplusDevicepolicyManager.getInstance().setList(listFor(flag), packages);
    }

    public boolean isChangeWallpaperDisabled(ComponentName admin) {
        return Boolean.parseBoolean(OplusDevicepolicyManager.getInstance().getData(CHANGE_WALLPAPER_DISABLED));
    }

    public void setChangeWallpaperDisabled(ComponentName admin, boolean disabled) {
        OplusDevicepolicyManager.getInstance().setData(CHANGE_WALLPAPER_DISABLED, String.valueOf(disabled));
    }

    public boolean getSplitScreenDisable(ComponentName admin) {
        return Boolean.parseBoolean(OplusDevicepolicyManager.getInstance().getData(SPLIT_SCREEN_DISABLED));
    }

    public void setSplitScreenDisable(ComponentName admin, boolean disabled) {
        OplusDevicepolicyManager.getInstance().setData(SPLIT_SCREEN_DISABLED, String.valueOf(disabled));
    }
}
