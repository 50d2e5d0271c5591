/*
 * Drives the launcher's settings provider from a started launcher: each test calls start(), then
 * sends calls, queries or deletes to the provider's authority through the launcher's content
 * resolver and checks the bundles or rows that come back. Calls that must come from another app go
 * instead to a second provider instance built by providerCalledBy, with an AttributionSource
 * naming that app's package. mController is the one piece of state shared between start() and
 * tearDown(). Work that the provider hands to the launcher's model is awaited with
 * LauncherStarter.finishModelTasks before the workspace is read. The static helpers
 * installPackage, installWidget and widgetsShown are package-visible, not private.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.AttributionSource;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.UserManager;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.OppoLauncherProvider;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.WidgetsTest;
import com.oppo.launcher.limitedApp.AppLimitedStartUpManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowUserManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings provider's calls answer the launcher's layout and lock, and its
 * favorites are refused to an app without the permission; they create a mode's tables and tell
 * which exist; other apps add and remove widgets, list an app's pinned shortcuts, mark apps as
 * limited, compact the layout and have the default layout back after a failed restore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsProviderTest {

    /**
     * The bare authority URI that every call() here is sent to; the provider picks its behaviour
     * from the method name and extras, not from a path.
     */
    static final android.net.Uri SETTINGS =
            android.net.Uri.parse("content://" + LauncherSettings.AUTHORITY);

    /**
     * Set only by start() and read by tearDown(); each test here calls start(), so a test that did
     * not would end with a NullPointerException in tearDown.
     */
    private ActivityController<Launcher> mController;

    /** Starts the launcher; the process holds one, so it ends with the test. */
    private Launcher start() {
        // The HOME category makes this the start of the launcher as the home screen, not as a
        // plain activity.
        mController = LauncherStarter.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        return mController.get();
    }

    @After
    public void tearDown() {
        // Drives the activity down in lifecycle order, so the next test starts from a destroyed
        // launcher rather than a running one.
        mController.pause().stop().destroy();
    }

    /**
     * Its package is the clock app that the widget test installs first; installWidget reads that
     * package's ApplicationInfo and would throw NameNotFoundException without it.
     */
    private static final ComponentName CLOCK_WIDGET =
            new ComponentName("com.example.clock", "com.example.clock.ClockWidget");

    /** The provider of the call, as the binder gives it for another app of the same user. */
    private static OppoLauncherProvider providerCalledBy(String packageName) {
        // A fresh provider instance, separate from the launcher's, so its binder calls can carry
        // another package as the caller.
        ProviderInfo info = new ProviderInfo();
        info.authority = LauncherSettings.AUTHORITY;
        OppoLauncherProvider provider = Robolectric.buildContentProvider(OppoLauncherProvider.class)
                .create(info).get();
        // The package is installed after the provider is built; it only needs to exist when a call
        // names it.
        installPackage(packageName);
        return provider;
    }

    /** Installs a package of the same user that has no launcher activity. */
    static void installPackage(String packageName) {
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = packageName;
        otherApp.applicationInfo = new ApplicationInfo();
        otherApp.applicationInfo.packageName = otherApp.packageName;
        // The same uid that caller() puts in the AttributionSource, so the named package and the
        // uid agree.
        otherApp.applicationInfo.uid = Process.myUid();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .installPackage(otherApp);
    }

    /**
     * Calls made with this go straight to the IContentProvider; going through a ContentResolver
     * would attribute them to the test's own package instead.
     */
    private static AttributionSource caller(String packageName) {
        return new AttributionSource.Builder(Process.myUid()).setPackageName(packageName).build();
    }

    @Test
    public void callsAnswerTheLayoutAndItsLockAndOtherAppsNeedThePermission() throws Exception {
        Launcher launcher = start();
        ContentResolver resolver = launcher.getContentResolver();

        // Only the multiplication sign is checked, not a particular grid, so the assertion does
        // not depend on the default layout size.
        Bundle layout = resolver.call(SETTINGS, "getLayoutSettings", null, null);
        assertTrue(layout.getString("launcher_layout_type").contains("×"));

        // The same method sets the lock when the extras lack METHOD_IS_GET and reads it when
        // METHOD_IS_GET is true; the read must return the value just set.
        Bundle set = new Bundle();
        set.putBoolean(OppoLauncherProvider.IS_LAYOUT_LOCKED, true);
        resolver.call(SETTINGS, OppoLauncherProvider.METHOD_IS_LAYOUT_LOCKED, null, set);
        Bundle get = new Bundle();
        get.putBoolean(OppoLauncherProvider.METHOD_IS_GET, true);
        assertTrue(resolver.call(SETTINGS, OppoLauncherProvider.METHOD_IS_LAYOUT_LOCKED, null, get)
                .getBoolean(OppoLauncherProvider.IS_LAYOUT_LOCKED));

        // The launcher reads its favorites; another app, through the binder, is refused.
        assertNotNull(resolver.query(Favorites.CONTENT_URI, null, null, null, null));
        // A null cursor is the refusal; the launcher's own query above must still return a cursor.
        assertNull(providerCalledBy("com.example.other").getIContentProvider().query(
                caller("com.example.other"), Favorites.CONTENT_URI, null, null, null));
    }

    /**
     * The table is passed in the arg string as a content URI of the authority plus the table name,
     * and the answer comes back under EXTRA_IS_TABLE_EXIST.
     */
    private static boolean tableExists(ContentResolver resolver, String table) {
        return resolver.call(SETTINGS, OppoLauncherProvider.METHOD_IS_TABLE_EXIST,
                "content://" + LauncherSettings.AUTHORITY + "/" + table, null)
                .getBoolean(OppoLauncherProvider.EXTRA_IS_TABLE_EXIST);
    }

    @Test
    public void callsCreateAModesTablesAndTellWhichExist() {
        ContentResolver resolver = start().getContentResolver();

        // The launcher starts in Standard mode, and the name of its item table comes back under
        // launcher_table.
        Bundle mode = resolver.call(SETTINGS, "getLauncherModeSettings", null, null);
        assertEquals(LauncherMode.Standard.getValue(),
                mode.getInt(OppoLauncherProvider.EXTRA_LAUNCHER_MODE_VAULE));
        assertTrue(tableExists(resolver, mode.getString("launcher_table")));

        // The Simple mode is only built to learn its item table name; the launcher stays in
        // Standard mode.
        String simpleTable = new com.oppo.launcher.mode.AbsLauncherMode.Builder(
                RuntimeEnvironment.getApplication()).mode(LauncherMode.Simple).build()
                .itemTableName();
        // The Simple table must be absent first, or the later true result could not show that the
        // call created it.
        assertFalse(tableExists(resolver, simpleTable));
        Bundle simple = new Bundle();
        simple.putInt(OppoLauncherProvider.EXTRA_LAUNCHER_MODE_VAULE, LauncherMode.Simple.getValue());
        assertTrue(resolver.call(SETTINGS, OppoLauncherProvider.METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST,
                null, simple).getBoolean(OppoLauncherProvider.EXTRA_RESULT));
        assertTrue(tableExists(resolver, simpleTable));
        // Without a mode nothing is created.
        assertFalse(resolver.call(SETTINGS, OppoLauncherProvider.METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST,
                null, new Bundle()).getBoolean(OppoLauncherProvider.EXTRA_RESULT));
    }

    /**
     * Reads the flag that marks a table as created empty; the call needs no arg or extras.
     */
    private static boolean emptyTableFlag(ContentResolver resolver) {
        return resolver.call(SETTINGS, LauncherSettings.Settings.METHOD_WAS_EMPTY_DB_CREATED, null,
                null).getBoolean(LauncherSettings.Settings.EXTRA_VALUE);
    }

    /**
     * Puts a mode's integer value under the key that the mode-specific calls read.
     */
    private static Bundle mode(LauncherMode mode) {
        Bundle extras = new Bundle();
        extras.putInt(OppoLauncherProvider.EXTRA_LAUNCHER_MODE_VAULE, mode.getValue());
        return extras;
    }

    /**
     * The flag belongs to the mode whose table set it: clearing it for Drawer leaves Standard's
     * mark set, and only the call for Standard clears it and returns EXTRA_RESULT true.
     */
    @Test
    public void aRestoreClearsTheEmptyFlagOfTheModesTableThatItCreated() {
        ContentResolver resolver = start().getContentResolver();

        // A restore creates the mode's table, which marks it as created empty, so that the loader
        // would put the default layout in it; the restore fills it and clears that mode's mark.
        resolver.call(SETTINGS, OppoLauncherProvider.METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST,
                null, mode(LauncherMode.Standard));
        assertTrue(emptyTableFlag(resolver));
        resolver.call(SETTINGS, OppoLauncherProvider.METHOD_CLEAR_SPECIFIC_EMPTY_TABLE_FLAG_IF_NECESSARY,
                null, mode(LauncherMode.Drawer));
        assertTrue(emptyTableFlag(resolver));
        assertTrue(resolver.call(SETTINGS,
                OppoLauncherProvider.METHOD_CLEAR_SPECIFIC_EMPTY_TABLE_FLAG_IF_NECESSARY, null,
                mode(LauncherMode.Standard)).getBoolean(OppoLauncherProvider.EXTRA_RESULT));
        assertFalse(emptyTableFlag(resolver));
    }

    /**
     * Asks a setting call in read mode by putting METHOD_IS_GET true in the extras, then reads the
     * answer under the given key.
     */
    private static boolean answer(ContentResolver resolver, String method, String key) {
        Bundle get = new Bundle();
        get.putBoolean(OppoLauncherProvider.METHOD_IS_GET, true);
        return resolver.call(SETTINGS, method, null, get).getBoolean(key);
    }

    @Test
    public void settingCallsAnswerWhatTheLaunchersManagersSet() {
        ContentResolver resolver = start().getContentResolver();
        // The negated default is set, so the assertion below cannot pass merely because the
        // provider reports the default.
        boolean addApps = !LauncherModeManager.isDefaultAddNewAppsToWorkspaceInDrawerMode();
        LauncherModeManager.getInstance().setAddAppToWorkSpaceForDrawerMode(addApps);
        LauncherModeManager.getInstance().setShowIndicatedAppForDrawerMode(true);
        // The bottom search box is disabled through its manager, and the provider must answer true
        // for that state.
        BottomSearchBoxManager.disableBottomSearchBox(RuntimeEnvironment.getApplication());

        assertEquals(addApps, answer(resolver, OppoLauncherProvider.METHOD_IS_ADD_APP_TO_WORKSPACE,
                OppoLauncherProvider.IS_ADD_APP_TO_WORKSPACE));
        assertTrue(answer(resolver, OppoLauncherProvider.METHOD_IS_SHOW_INDICATED_APP,
                OppoLauncherProvider.IS_SHOW_INDICATED_APP));
        assertTrue(resolver.call(SETTINGS, "method_is_disable_bottom_search_box", null, null)
                .getBoolean("is_disable_bottom_search_box"));
    }

    /**
     * Collects the provider of each widget view found under the workspace, in the order the search
     * returns them; an empty list means no widget is shown.
     */
    static List<ComponentName> widgetsShown(Launcher launcher) {
        List<ComponentName> shown = new ArrayList<>();
        for (LauncherAppWidgetHostView view
                : WidgetsTest.find(launcher.getWorkspace(), LauncherAppWidgetHostView.class)) {
            shown.add(view.getAppWidgetInfo().provider);
        }
        return shown;
    }

    /**
     * Installs the widget provider of an installed package and lets the launcher bind it; the user
     * is unlocked, so the widget host listens.
     */
    static void installWidget(ComponentName provider, int minWidth, int minHeight)
            throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(),
                        ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        AppWidgetProviderInfo widget = new AppWidgetProviderInfo();
        widget.provider = provider;
        widget.providerInfo = new ActivityInfo();
        widget.providerInfo.packageName = provider.getPackageName();
        widget.providerInfo.name = provider.getClassName();
        // getApplicationInfo throws NameNotFoundException when the package is not installed, so
        // the app must be installed before this call.
        widget.providerInfo.applicationInfo = RuntimeEnvironment.getApplication()
                .getPackageManager().getApplicationInfo(provider.getPackageName(), 0);
        widget.minWidth = minWidth;
        widget.minHeight = minHeight;
        // The view shows this layout while the provider has sent no views of its own.
        widget.initialLayout = android.R.layout.simple_list_item_1;
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(widgets).addInstalledProvider(widget);
        // Allows binding without a user prompt, so the launcher's bindAppWidgetIdIfAllowed can
        // succeed.
        shadowOf(widgets).setAllowedToBindAppWidgets(true);
    }

    @Test
    public void widgetCallsAddTellAndRemoveAWidgetForAnAppWithThePermission() throws Exception {
        // The clock app gives a widget too tall for the first page's free rows, so it gets a page of
        // its own.
        LauncherStarter.install("com.example.clock", "Clock");
        installWidget(CLOCK_WIDGET, 300, 400);
        Launcher launcher = start();
        ContentResolver resolver = launcher.getContentResolver();
        String name = CLOCK_WIDGET.flattenToString();

        // An app without the permission is refused.
        OppoLauncherProvider provider = providerCalledBy("com.example.other");
        // The other app's request fails with is_request_success false, and the check below shows
        // nothing was added either.
        assertFalse(provider.getIContentProvider().call(caller("com.example.other"),
                LauncherSettings.AUTHORITY, "requestAddWidget", name, null)
                .getBoolean("is_request_success"));
        // A widget that is not on the home screen gets a null bundle back, not a bundle with
        // false.
        assertNull(resolver.call(SETTINGS, "isWidgetAddedInLauncher", name, null));

        assertTrue(resolver.call(SETTINGS, "requestAddWidget", name, null)
                .getBoolean("is_request_success"));
        // The add is carried out by model tasks, so the workspace is read only after they finish.
        LauncherStarter.finishModelTasks();
        assertEquals(Arrays.asList(CLOCK_WIDGET), widgetsShown(launcher));
        assertTrue(resolver.call(SETTINGS, "isWidgetAddedInLauncher", name, null)
                .getBoolean(OppoLauncherProvider.EXTRA_WIDGET_IS_ADDED));
        // The list holds the package of each widget on the home screen; with the one clock widget
        // it is exactly its package.
        assertEquals(Arrays.asList("com.example.clock"), resolver.call(SETTINGS,
                "requestGetWidgetPackageName", null, null).getStringArrayList("package_name_list"));

        // Removal is asked for by the same flattened component name that the add used.
        assertTrue(resolver.call(SETTINGS, "requestDeleteWidget", name, null)
                .getBoolean("is_request_success"));
        LauncherStarter.finishModelTasks();
        assertTrue(widgetsShown(launcher).isEmpty());
        assertNull(resolver.call(SETTINGS, "isWidgetAddedInLauncher", name, null));
    }

    /** A shortcut that the user pinned to the home screen, of an app's main activity. */
    private static ShortcutInfo pinnedShortcut(String packageName, String id) throws Exception {
        // The shortcut is built against the app's package context and names the app's MainActivity
        // as its activity.
        ShortcutInfo shortcut = new ShortcutInfo.Builder(RuntimeEnvironment.getApplication()
                .createPackageContext(packageName, 0), id)
                .setActivity(new ComponentName(packageName, packageName + ".MainActivity"))
                .setShortLabel(id).setIntent(new Intent(Intent.ACTION_VIEW)).build();
        // The pinned flag is what lets a query for pinned shortcuts in ShadowPackageLauncherApps
        // keep this shortcut.
        shortcut.addFlags(ShortcutInfo.FLAG_PINNED);
        return shortcut;
    }

    @Test
    public void shortcutIntentCallListsThePinnedShortcutsOfThePackage() throws Exception {
        Launcher launcher = start();
        ShadowLauncherApps apps = shadowOf(launcher.getSystemService(LauncherApps.class));
        // Two packages get a shortcut each, so the single result below shows that the call filters
        // by the package passed as arg.
        apps.addDynamicShortcut(pinnedShortcut("com.example.notes", "new_note"));
        apps.addDynamicShortcut(pinnedShortcut("com.example.camera", "selfie"));

        ArrayList<String> intents = launcher.getContentResolver().call(SETTINGS,
                "requestGetShortCutIntent", "com.example.notes", null)
                .getStringArrayList("shortcut_intent_list");

        assertEquals(1, intents.size());
        // Each entry is an intent URI string; it is parsed back to check its package and the
        // shortcut_id extra, which holds the id that pinnedShortcut gave, here new_note.
        Intent intent = Intent.parseUri(intents.get(0), 0);
        assertEquals("com.example.notes", intent.getPackage());
        assertEquals("new_note", intent.getStringExtra("shortcut_id"));
    }

    /**
     * Returns the first icon whose item targets a component of the package, and fails the test
     * with an AssertionError naming the package when none matches.
     */
    private static BubbleTextView icon(View parent, String packageName) {
        for (BubbleTextView icon : WidgetsTest.find(parent, BubbleTextView.class)) {
            ComponentName component = ((ItemInfo) icon.getTag()).getTargetComponent();
            if (component != null && packageName.equals(component.getPackageName())) {
                return icon;
            }
        }
        throw new AssertionError("No icon of " + packageName);
    }

    /**
     * Counts favorites rows in the hotseat container; try-with-resources closes the cursor before
     * returning.
     */
    private static int dockRows(ContentResolver resolver) {
        try (Cursor c = resolver.query(Favorites.CONTENT_URI, null,
                Favorites.CONTAINER + "=" + Favorites.CONTAINER_HOTSEAT, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void callsMarkLimitedAppsCompactTheLayoutAndRestoreTheDefault() throws Exception {
        Launcher launcher = start();
        ContentResolver resolver = launcher.getContentResolver();

        // The system limits the camera: its icon in the dock shows it.
        Bundle limited = new Bundle();
        // The limited packages are passed as a string list under limit_use_list; the camera is in
        // the dock, so its icon there is checked.
        limited.putStringArrayList("limit_use_list", new ArrayList<>(Arrays.asList("com.example.camera")));
        resolver.call(SETTINGS, "notify_launcher_limit_app", null, limited);
        LauncherStarter.finishModelTasks();
        assertTrue(icon(launcher.getHotseat(), "com.example.camera").getIcon()
                instanceof AppLimitedStartUpManager.LimitedDrawable);

        // The settings compact the layout: the clock, on the second row, moves up to the first,
        // and the home screen is loaded again with it.
        assertEquals(1, ((ItemInfo) icon(launcher.getWorkspace(), "com.example.clock").getTag()).cellY);
        Bundle compact = new Bundle();
        compact.putBoolean(OppoLauncherProvider.EXTRA_LAUNCHER_IS_COMPACT, true);
        resolver.call(SETTINGS, "launcher_arrangement_mode", null, compact);
        // Waits at most 400 rounds, each idling the main looper 16 ms, dispatching a draw and
        // sleeping 25 ms, so at most 10 s of real time, until the model is loaded, the workspace
        // has finished loading and the clock is in row 0.
        for (int i = 0; i < 400 && !(launcher.getModel().isModelLoaded()
                && !launcher.isWorkspaceLoading()
                && ((ItemInfo) icon(launcher.getWorkspace(), "com.example.clock").getTag()).cellY == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            launcher.getDragLayer().getViewTreeObserver().dispatchOnDraw();
            Thread.sleep(25);
        }
        // Lets any work still queued after the reload finish before the final checks.
        LauncherStarter.settle(launcher);
        assertEquals(0, ((ItemInfo) icon(launcher.getWorkspace(), "com.example.clock").getTag()).cellY);
        // The layout settings now report compact mode as well as the moved icon showing it.
        assertTrue(resolver.call(SETTINGS, "getLayoutSettings", null, null)
                .getBoolean(OppoLauncherProvider.EXTRA_LAUNCHER_IS_COMPACT));

        // A restore of the layout that failed leaves the default layout.
        resolver.delete(Favorites.CONTENT_URI,
                Favorites.CONTAINER + "=" + Favorites.CONTAINER_HOTSEAT, null);
        assertEquals(0, dockRows(resolver));
        Bundle failed = new Bundle();
        failed.putBoolean(OppoLauncherProvider.EXTRA_RESTORE_RESULT, false);
        // A false EXTRA_RESTORE_RESULT is what makes the check after restore put the default
        // layout back.
        resolver.call(SETTINGS, OppoLauncherProvider.METHOD_CHECK_AFTER_RESTORE, null, failed);
        // The default layout gives the dock three rows here.
        assertEquals(3, dockRows(resolver));
    }
}
