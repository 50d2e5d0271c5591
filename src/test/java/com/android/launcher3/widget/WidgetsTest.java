package com.android.launcher3.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowUserManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * From the start: the edit mode's widget sheet lists the installed providers;
 * a widget dragged from it onto a page is bound and shown there, and written to the database;
 * a widget that is placed already is not added a second time; a widget too large for
 * the page is placed only where it fits.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static final ComponentName PROVIDER =
            new ComponentName("com.example.clock", "com.example.clock.ClockWidget");

    private ActivityController<Launcher> mController;
    private Launcher mLauncher;

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LauncherStarter.finishModelTasks();
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** The clock app gives a 3x2 widget; the user is unlocked, so the widget host listens. */
    @Before
    public void setUp() throws PackageManager.NameNotFoundException {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(),
                        ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        LauncherStarter.install("com.example.clock", "Clock");
        addProvider(PROVIDER, "Big clock", 200, 100);
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .setAllowedToBindAppWidgets(true);

        mController = LauncherStarter.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        mLauncher = mController.get();
        openWidgetSheet();
    }

    /** Installs a widget provider of the given minimum size, in pixels. */
    private static void addProvider(ComponentName component, String label, int width, int height)
            throws PackageManager.NameNotFoundException {
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = component;
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = component.getPackageName();
        receiver.name = component.getClassName();
        receiver.nonLocalizedLabel = label;
        receiver.applicationInfo = RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo(component.getPackageName(), 0);
        provider.providerInfo = receiver;
        provider.minWidth = width;
        provider.minHeight = height;
        provider.initialLayout = android.R.layout.simple_list_item_1;
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .addInstalledProvider(provider);
    }

    /** Long presses the cell, carries the widget over the first page's centre and lets go. */
    private CellLayout dropOnFirstPage(WidgetCell cell) {
        int[] loc = new int[2];
        mLauncher.getDragLayer().getLocationInDragLayer(cell, loc);
        DragController dc = mLauncher.getDragController();
        dc.onControllerInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, loc[0] + 5, loc[1] + 5));
        assertTrue(cell.performLongClick());
        settle();
        assertTrue(dc.isDragging());
        CellLayout page = (CellLayout) mLauncher.getWorkspace().getChildAt(0);
        int[] target = {page.getWidth() / 2, page.getHeight() / 2};
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(page, target);
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_MOVE, target[0], target[1]));
        SystemClock.sleep(500);
        settle();
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_MOVE, target[0], target[1]));
        dc.onControllerTouchEvent(event(MotionEvent.ACTION_UP, target[0], target[1]));
        settle();
        return page;
    }

    /** Opens the edit mode on its widget tab, as a HOME intent with that state does. */
    private void openWidgetSheet() {
        mController.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("state", "ToggleBar_widget"));
        settle();
    }

    /** The views of that type in the tree under {@code view}. */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** The widget cell that the sheet shows for the provider. */
    private WidgetCell shownCell() {
        List<WidgetCell> cells = find(mLauncher.getDragLayer(), WidgetCell.class);
        assertEquals(1, cells.size());
        WidgetCell cell = cells.get(0);
        assertTrue(cell.isShown());
        assertEquals(PROVIDER, ((PendingAddWidgetInfo) cell.getTag()).componentName);
        assertTrue(find(cell, TextView.class).stream()
                .anyMatch(label -> "Big clock".contentEquals(label.getText())));
        return cell;
    }

    private List<LauncherAppWidgetHostView> widgetsOnWorkspace() {
        return find(mLauncher.getWorkspace(), LauncherAppWidgetHostView.class);
    }

    @Test
    public void aWidgetDraggedFromTheSheetIsBoundAndShownOnThePage() {
        CellLayout page = dropOnFirstPage(shownCell());

        List<LauncherAppWidgetHostView> widgets = widgetsOnWorkspace();
        assertEquals(1, widgets.size());
        LauncherAppWidgetHostView view = widgets.get(0);
        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) view.getTag();
        assertEquals(PROVIDER, info.providerName);
        assertEquals(3, info.spanX);
        assertEquals(2, info.spanY);
        assertTrue(page.isOccupied(info.cellX, info.cellY));
        // Bound to its provider, and showing the provider's layout.
        assertEquals(info.appWidgetId, view.getAppWidgetId());
        assertEquals(PROVIDER, view.getAppWidgetInfo().provider);
        assertEquals(1, view.getChildCount());

        LauncherStarter.finishModelTasks();
        try (Cursor c = mLauncher.getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI, null, "_id=?",
                new String[] {String.valueOf(info.id)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(info.appWidgetId, c.getInt(c.getColumnIndexOrThrow("appWidgetId")));
            assertEquals(PROVIDER.flattenToString(),
                    c.getString(c.getColumnIndexOrThrow("appWidgetProvider")));
        }

        // Back on the sheet, a click on the same widget adds no second one: the model knows that
        // it is placed.
        openWidgetSheet();
        shownCell().performClick();
        settle();
        assertEquals(1, widgetsOnWorkspace().size());
    }

    @Test
    public void aWidgetTooLargeForThePageIsPlacedOnlyWhereItFits() throws Exception {
        // An app of the user's own is installed with a 3000 by 3000 widget, 4x6 in the sheet.
        ComponentName tides = new ComponentName("com.example.tides", "com.example.tides.Chart");
        LauncherStarter.install(tides.getPackageName(), "Tide Tables");
        addProvider(tides, "Tide chart", 3000, 3000);
        // The model loads again (it may be an earlier test's of this process); the sheet, opened
        // again from home, lists the widget in its second row.
        mLauncher.getModel().forceReload();
        LauncherStarter.settle(mLauncher);
        mController.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        settle();
        openWidgetSheet();
        find(mLauncher.getDragLayer(), WidgetsRecyclerView.class).get(0).scrollToPosition(1);
        settle();
        WidgetCell cell = find(mLauncher.getDragLayer(), WidgetCell.class).stream()
                .filter(c -> tides.equals(((PendingAddWidgetInfo) c.getTag()).componentName))
                .findFirst().get();
        CellLayout page = dropOnFirstPage(cell);

        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) widgetsOnWorkspace().get(0).getTag();
        assertEquals(tides, info.providerName);
        assertTrue(info.cellX + info.spanX <= page.getCountX());
        assertTrue(info.cellY + info.spanY <= page.getCountY());
        try (Cursor c = mLauncher.getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI, null, "_id=?",
                new String[] {String.valueOf(info.id)}, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getInt(c.getColumnIndexOrThrow("cellX"))
                    + c.getInt(c.getColumnIndexOrThrow("spanX")) <= page.getCountX());
            assertTrue(c.getInt(c.getColumnIndexOrThrow("cellY"))
                    + c.getInt(c.getColumnIndexOrThrow("spanY")) <= page.getCountY());
        }
    }
}
