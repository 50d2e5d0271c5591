/*
 * Checks, under Robolectric, how the launcher reacts to system services that hide, limit, ban or
 * forbid uninstalling apps. Some tests set a service's state before LauncherStarter.start, so the
 * first load must already obey it; others change it on the running launcher. After each later
 * change, LauncherStarter.settle runs before the next assertion. allApps reads the packages in the
 * all-apps store, and shown also accepts a package found on the workspace. The nested provider
 * answers the game space's hide-list call, while the game test also registers an Epona provider
 * and toggles a secure setting.
 */
package com.oppo.launcher.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.customize.OplusCustomizePackageManager;
import android.os.customize.OplusCustomizeRestrictionManager;
import android.provider.Settings;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.heytap.epona.Epona;
import com.heytap.epona.Response;
import com.oplus.app.OPlusAccessControlManager;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;
import com.oppo.launcher.UninstallTest;
import com.oppo.launcher.limitedApp.AppLimitedStartUpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * From the start: what the system's services say about apps shows on the home
 * screen. Apps that the privacy settings hide and game icons that the game space hides are not
 * shown, and come back when shown again; an app that the admin forbids to uninstall offers no
 * uninstall, and one that the admin bans leaves the launcher; apps that the security centre
 * limits show limited icons.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenAppsTest {

    /** The game space's stand-in: its provider names its game box. */
    public static class GameSpaceProvider extends ContentProvider {
        /**
         * The game test registers this provider under this authority with
         * Robolectric.setupContentProvider, so calls sent to that authority reach call below.
         */
        static final String AUTHORITY = "com.coloros.gamespace.provider.InterfaceProvider";

        /**
         * Only getHidePkgList gets the game box component name. Any other method gets an empty
         * Bundle, not null, so a caller finds the key absent rather than failing on the result.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle bundle = new Bundle();
            if ("getHidePkgList".equals(method)) {
                bundle.putString("game_box_component_name", "com.example.gamebox/.Box");
            }
            return bundle;
        }

        /**
         * Returning true marks the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only call carries data. query, getType, insert, delete and update return null or zero.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Adds one entry per AppInfo, so a package with several activities appears more than once.
     * Callers only test membership with contains, so duplicates don't matter.
     */
    private static List<String> allApps(Launcher launcher) {
        List<String> packages = new ArrayList<>();
        for (AppInfo app : launcher.getAppsView().getAppsStore().getApps()) {
            packages.add(app.componentName.getPackageName());
        }
        return packages;
    }

    /**
     * True if the all-apps store lists the package or WorkspaceTest.find locates it on the
     * workspace. assertFalse on this therefore means the app is gone from both places.
     */
    private static boolean shown(Launcher launcher, String packageName) {
        return allApps(launcher).contains(packageName)
                || WorkspaceTest.find(launcher.getWorkspace(), packageName) != null;
    }

    @Test
    public void appsThatThePrivacySettingsHideLeaveTheLauncherAndComeBack() {
        // The hidden state is set before the launcher starts, so the first load must already leave
        // the notes app out.
        OPlusAccessControlManager access = OPlusAccessControlManager.getInstance();
        int user = UserHandle.myUserId();
        access.setAccessControlEnabled(OPlusAccessControlManager.TYPE_HIDE, true, user);
        access.setAccessControlAppInfo(OPlusAccessControlManager.TYPE_HIDE, "com.example.notes", 1, user);

        // The music app is the control: it must still show, so the notes assertion can't pass just
        // because nothing loaded.
        Launcher launcher = LauncherStarter.start();
        assertFalse(shown(launcher, "com.example.notes"));
        assertTrue(shown(launcher, "com.example.music"));

        // In the system settings the user shows the notes again and hides the music player.
        access.setAccessControlAppInfo(OPlusAccessControlManager.TYPE_HIDE, "com.example.notes", 0, user);
        access.setAccessControlAppInfo(OPlusAccessControlManager.TYPE_HIDE, "com.example.music", 1, user);
        LauncherStarter.settle(launcher);
        // The notes app is checked in the drawer only, so it counts as back once the all-apps
        // store lists it again, whatever the workspace shows.
        assertTrue(allApps(launcher).contains("com.example.notes"));
        assertFalse(shown(launcher, "com.example.music"));
    }

    @Test
    public void gameIconsThatTheGameSpaceHidesLeaveTheLauncherAndComeBack() {
        // The game space hides game icons, and names the weather app a game.
        Robolectric.setupContentProvider(GameSpaceProvider.class, GameSpaceProvider.AUTHORITY);
        // Answers get_game_list with a list holding only the weather package, and any other action
        // with an error response. This is what makes the weather app count as a game.
        Epona.registerProvider("com.oplus.cosa.exported", request -> {
            Bundle games = new Bundle();
            games.putStringArrayList("game_list", new ArrayList<>(
                    Collections.singletonList("com.example.weather")));
            return "get_game_list".equals(request.getActionName())
                    ? Response.newResponse(games) : Response.errorResponse("unknown action");
        });
        // Setting the flag to 1 before start turns the game space's hiding on for the first load.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "hide_game_icon_mode_flag", 1);

        Launcher launcher = LauncherStarter.start();
        assertFalse(shown(launcher, "com.example.weather"));
        // The clock isn't in the game list, so it must keep showing while the weather app is
        // hidden.
        assertTrue(shown(launcher, "com.example.clock"));

        // The user turns the game space's hiding off.
        Settings.Secure.putInt(launcher.getContentResolver(), "hide_game_icon_mode_flag", 0);
        LauncherStarter.settle(launcher);
        assertTrue(allApps(launcher).contains("com.example.weather"));
        // Registers null under the same name once the checks are done, replacing the lambda set
        // above.
        Epona.registerProvider("com.oplus.cosa.exported", null);
    }

    @Test
    public void anAppThatTheAdminForbidsToUninstallOffersNoUninstall() {
        // The launcher starts first; the uninstall restriction is added while it runs, so the menu
        // must reflect it when it opens.
        Launcher launcher = LauncherStarter.start();
        OplusCustomizePackageManager.getInstance(launcher).addDisallowedUninstallPackages(null,
                Collections.singletonList("com.example.clock"));
        // findClickable searches the menu for this label, so null means no clickable entry with
        // the uninstall text.
        String uninstall = launcher.getString(R.string.uninstall_action);

        // The long-press menu of the clock offers no uninstall; the camera's still does.
        PopupContainerWithArrow menu = PopupContainerWithArrow.showForIcon(
                WorkspaceTest.find(launcher.getWorkspace(), "com.example.clock"));
        assertNotNull(menu);
        assertNull(UninstallTest.findClickable(menu, uninstall));
        // Closed at once, without animation, so only one long-press menu is open when the camera's
        // is shown.
        menu.close(false);
        // Searched through the whole drag layer rather than the workspace alone, so an icon held
        // in the dock is found too.
        menu = PopupContainerWithArrow.showForIcon(
                WorkspaceTest.find(launcher.getDragLayer(), "com.example.camera"));
        // The camera isn't on the disallowed list and keeps its uninstall entry, so the
        // restriction applies per package.
        assertNotNull(UninstallTest.findClickable(menu, uninstall));
    }

    @Test
    public void appsThatTheSecurityCentreLimitsShowLimitedIcons() {
        Launcher launcher = LauncherStarter.start();
        // The gallery's icon is first checked to be plain, so the later LimitedDrawable comes from
        // the call below.
        BubbleTextView gallery = (BubbleTextView) WorkspaceTest.find(launcher.getDragLayer(),
                "com.example.gallery");
        assertFalse(gallery.getIcon() instanceof AppLimitedStartUpManager.LimitedDrawable);

        // The security centre tells the launcher which apps it limits.
        Bundle extras = new Bundle();
        // The limited list travels in extras under the manager's key. The call goes to the
        // launcher's settings provider with method notify_launcher_limit_app and a null arg.
        extras.putStringArrayList(AppLimitedStartUpManager.EXTRA_LIMIT_USE_LIST,
                new ArrayList<>(Collections.singletonList("com.example.gallery")));
        launcher.getContentResolver().call(Uri.parse("content://com.oppo.launcher.settings"),
                "notify_launcher_limit_app", null, extras);
        LauncherStarter.settle(launcher);
        // Looked up afresh after settle instead of reusing the earlier reference, so the assertion
        // reads the view that now shows the gallery.
        gallery = (BubbleTextView) WorkspaceTest.find(launcher.getDragLayer(), "com.example.gallery");
        assertTrue(gallery.getIcon() instanceof AppLimitedStartUpManager.LimitedDrawable);
        // The camera isn't on the list and must keep a plain icon.
        assertFalse(((BubbleTextView) WorkspaceTest.find(launcher.getDragLayer(), "com.example.camera"))
                .getIcon() instanceof AppLimitedStartUpManager.LimitedDrawable);
    }

    @Test
    public void appsThatTheAdminBansLeaveTheLauncherAndComeBack() {
        // The admin banned the gallery, which the dock holds, before the launcher started.
        OplusCustomizeRestrictionManager restrictions = OplusCustomizeRestrictionManager.getInstance(
                RuntimeEnvironment.getApplication());
        // The ban is set before start, so the first load must leave the gallery out of both the
        // drawer and the dock.
        restrictions.setApplicationDisabledInLauncherOrRecentTask(
                Collections.singletonList("com.example.gallery"),
                OplusCustomizeRestrictionManager.DISABLE_IN_LAUNCHER);
        Launcher launcher = LauncherStarter.start();
        assertFalse(allApps(launcher).contains("com.example.gallery"));
        assertNull(WorkspaceTest.find(launcher.getDragLayer(), "com.example.gallery"));
        // The camera is still found, so the missing gallery isn't due to an empty dock.
        assertNotNull(WorkspaceTest.find(launcher.getDragLayer(), "com.example.camera"));

        // An empty list lifts the ban; the running launcher must bring the gallery back.
        restrictions.setApplicationDisabledInLauncherOrRecentTask(Collections.emptyList(),
                OplusCustomizeRestrictionManager.DISABLE_IN_LAUNCHER);
        LauncherStarter.settle(launcher);
        assertTrue(shown(launcher, "com.example.gallery"));

        // While the launcher runs, the admin bans it again.
        restrictions.setApplicationDisabledInLauncherOrRecentTask(
                Collections.singletonList("com.example.gallery"),
                OplusCustomizeRestrictionManager.DISABLE_IN_LAUNCHER);
        LauncherStarter.settle(launcher);
        assertFalse(shown(launcher, "com.example.gallery"));

        restrictions.setApplicationDisabledInLauncherOrRecentTask(Collections.emptyList(),
                OplusCustomizeRestrictionManager.DISABLE_IN_LAUNCHER);
        LauncherStarter.settle(launcher);
        assertTrue(allApps(launcher).contains("com.example.gallery"));

        // Banned again, then the admin clears the list with null: it comes back.
        restrictions.setApplicationDisabledInLauncherOrRecentTask(
                Collections.singletonList("com.example.gallery"),
                OplusCustomizeRestrictionManager.DISABLE_IN_LAUNCHER);
        LauncherStarter.settle(launcher);
        // Null as the list must lift the ban the same way an empty list does, as the next
        // assertion requires.
        restrictions.setApplicationDisabledInLauncherOrRecentTask(null,
                OplusCustomizeRestrictionManager.DISABLE_IN_LAUNCHER);
        LauncherStarter.settle(launcher);
        assertTrue(allApps(launcher).contains("com.example.gallery"));
    }
}
