package com.oppo.launcher.toggleBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.WorkspaceTest;

import com.android.launcher3.LauncherState;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;
import com.oppo.launcher.toggleBar.state.ToggleBarEffectState;
import com.oppo.launcher.toggleBar.state.ToggleBarIconState;
import com.oppo.launcher.toggleBar.state.ToggleBarLayoutState;
import com.oppo.launcher.toggleBar.state.ToggleBarMainState;
import com.oppo.launcher.toggleBar.state.ToggleBarWallpaperDetailState;
import com.oppo.launcher.toggleBar.uiController.ToggleBarWallpaperDetailUIController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * From the start: a HOME intent with state "ToggleBar_effect" opens the edit
 * mode on its effects tab, with its first-use guide; back closes the guide, returns to the edit
 * mode's main list, and then leaves the edit mode. The layout tab's grid size changes the
 * workspace's grid. The icons tab's name size enlarges the icons' labels. The wallpaper tab lists
 * the live wallpapers and sets the one tapped; a tab asked for over it, by the voice assistant
 * or by a HOME intent, takes its place in the toggle bar. A two-finger pinch on the home screen also opens the edit mode, and back from it
 * brings the workspace back to its full size. In the edit mode the shrunk page lies between the
 * status bar and the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ToggleBarTest {

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void homeIntentOpensTheEditModeOnItsTabAndBackLeavesIt() {
        ActivityController<Launcher> controller = LauncherStarter.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        Launcher launcher = controller.get();
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("state", "ToggleBar_effect"));
        settle();
        assertTrue(launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR));
        ToggleBarManager manager = launcher.getToggleBarManager();
        assertTrue(manager.getTopState() instanceof ToggleBarEffectState);
        assertEquals(View.VISIBLE, manager.getToggleBarView().getVisibility());

        // The first back closes the edit mode's first-use guide; the next goes from the tab to
        // the edit mode's main list, and the last out of the edit mode.
        launcher.onBackPressed();
        settle();
        assertTrue(manager.getTopState() instanceof ToggleBarEffectState);
        launcher.onBackPressed();
        settle();
        assertTrue(manager.getTopState() instanceof ToggleBarMainState);
        assertTrue(launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR));
        launcher.onBackPressed();
        settle();
        assertTrue(launcher.isInState(LauncherState.NORMAL));
    }

    static ActivityController<Launcher> openTab(String tab) {
        ActivityController<Launcher> controller = LauncherStarter.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("state", "ToggleBar_" + tab));
        settle();
        return controller;
    }

    @Test
    public void layoutTabsGridSizeChangesTheWorkspaceGrid() throws InterruptedException {
        Launcher launcher = openTab("layout").get();
        ToggleBarManager manager = launcher.getToggleBarManager();
        assertTrue(manager.getTopState() instanceof ToggleBarLayoutState);
        int columns = launcher.getDeviceProfile().inv.numColumns;

        // One more column, then back (after the first back closes the first-use guide): the grid
        // is applied to the workspace.
        ViewGroup grid = manager.getToggleBarView().findViewById(R.id.toggle_bar_layout_recycler_view);
        View columnRow = grid.getChildAt(0);
        columnRow.findViewById(R.id.grid_increase).performClick();
        settle();
        assertEquals(String.valueOf(columns + 1),
                ((TextView) columnRow.findViewById(R.id.grid_value)).getText().toString());
        launcher.onBackPressed();
        settle();
        assertTrue(manager.getTopState() instanceof ToggleBarLayoutState);
        launcher.onBackPressed();
        // The new grid is written in the background, then the launcher fades and reloads its
        // pages in the new grid.
        for (int i = 0; i < 200 && launcher.getDeviceProfile().inv.numColumns == columns; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }
        LauncherStarter.settle(launcher);
        assertTrue(manager.getTopState() instanceof ToggleBarMainState);
        assertEquals(columns + 1, launcher.getDeviceProfile().inv.numColumns);
        assertEquals(columns + 1, launcher.getWorkspace().getScreenWithId(0).getCountX());
    }

    @Test
    public void iconsTabsNameSizeEnlargesTheLabels() {
        Launcher launcher = openTab("icon").get();
        ToggleBarManager manager = launcher.getToggleBarManager();
        assertTrue(manager.getTopState() instanceof ToggleBarIconState);
        int textSizePx = launcher.getDeviceProfile().iconTextSizePx;
        BubbleTextView clock = (BubbleTextView) WorkspaceTest.find(launcher.getWorkspace(),
                "com.example.clock");
        float shown = clock.getTextSize();

        // The user moves the app names' size up: the icons above the panel show it at once.
        SeekBar nameSize = manager.getToggleBarView().findViewById(R.id.name_size_seek_bar);
        nameSize.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        settle();
        assertTrue(clock.getTextSize() > shown);

        // Out of the edit mode, the home screen keeps the larger names.
        for (int i = 0; i < 4 && !launcher.isInState(LauncherState.NORMAL); i++) {
            launcher.onBackPressed();
            settle();
        }
        assertTrue(launcher.isInState(LauncherState.NORMAL));
        assertTrue(launcher.getDeviceProfile().iconTextSizePx > textSizePx);
        assertTrue(clock.getTextSize() > shown);
    }

    @Test
    public void wallpaperTabsLiveListSetsThePickedWallpaper() {
        LiveWallpaperPickerStandIn.install();
        // The system grants the launcher, an app of the system, what its manifest asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.SET_WALLPAPER_COMPONENT);
        Launcher launcher = openTab("wallpaper").get();
        ToggleBarManager manager = launcher.getToggleBarManager();

        // The user opens the live wallpapers: the list shows the picker's.
        RecyclerView list = openWallpaperEntry(launcher, R.string.toggle_bar_wallpaper_live);
        assertTrue(manager.getTopState() instanceof ToggleBarWallpaperDetailState);
        assertEquals(1, list.getChildCount());

        // A tap on the item sets it as the wallpaper.
        View item = list.getChildAt(0);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        pinch(list, down, MotionEvent.ACTION_DOWN, x, y, 0, 1);
        pinch(list, down, MotionEvent.ACTION_UP, x, y, 0, 1);
        settle();
        LauncherStarter.finishModelTasks();
        assertEquals(LiveWallpaperPickerStandIn.RIPPLES,
                WallpaperManager.getInstance(launcher).getWallpaperInfo().getComponent());
    }

    /** Taps the wallpaper tab's entry titled {@code title}; returns the list that it opens. */
    static RecyclerView openWallpaperEntry(Launcher launcher, int title) {
        View toggleBar = launcher.getToggleBarManager().getToggleBarView();
        RecyclerView entries = toggleBar.findViewById(R.id.wallpaper_entry_list);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View content = entries.getChildAt(i).findViewById(R.id.wallpaper_entry_item_content);
            if (launcher.getString(title).contentEquals(content.getContentDescription())) {
                content.performClick();
            }
        }
        settle();
        return toggleBar.findViewById(R.id.wallpaper_detail_list);
    }

    @Test
    public void anotherTabsPanelTakesTheWallpaperTabsPlace() {
        ActivityController<Launcher> controller = openTab("wallpaper");
        // The voice assistant asks for the layout tab while the wallpaper tab is open.
        controller.newIntent(new Intent().putExtra("state", "ToggleBar_layout"));
        settle();
        ToggleBarManager manager = controller.get().getToggleBarManager();
        assertTrue(manager.getTopState() instanceof ToggleBarLayoutState);

        // The toggle bar shows the layout tab's panel alone; the wallpaper tab's left with it.
        ViewGroup root = manager.getToggleBarView();
        for (int i = 0; i < root.getChildCount(); i++) {
            View panel = root.getChildAt(i);
            assertEquals(panel.getId() == R.id.toggle_bar_layout_recycler_view,
                    panel.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void anotherTabsPanelTakesTheWallpaperListsPlace() {
        ActivityController<Launcher> controller = openTab("wallpaper");
        ToggleBarManager manager = controller.get().getToggleBarManager();
        // The wallpaper tab's entry opens a wallpaper list over it. (A tap here would be refused
        // as too quick by the next test's tap: the click guard's time is kept across tests.)
        manager.changeToggleBarState(new ToggleBarWallpaperDetailState(controller.get(),
                ToggleBarWallpaperDetailUIController.TYPE_STATIC), -1);
        settle();
        assertTrue(manager.getTopState() instanceof ToggleBarWallpaperDetailState);
        // The voice assistant asks for the layout tab while a wallpaper list is open.
        controller.newIntent(new Intent().putExtra("state", "ToggleBar_layout"));
        settle();
        assertTrue(manager.getTopState() instanceof ToggleBarLayoutState);
    }

    @Test
    public void aHomeIntentForAnotherTabShowsItsPanelAndBackLeaves() {
        ActivityController<Launcher> controller = openTab("wallpaper");
        // The theme store asks for the layout tab while the wallpaper tab is open.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("state", "ToggleBar_layout"));
        settle();
        Launcher launcher = controller.get();
        ToggleBarManager manager = launcher.getToggleBarManager();
        assertTrue(manager.getTopState() instanceof ToggleBarLayoutState);
        View layoutPanel = manager.getToggleBarView().findViewById(R.id.toggle_bar_layout_recycler_view);
        assertEquals(View.VISIBLE, layoutPanel.getVisibility());

        // Back goes from the tab to the edit mode's main list, and then out of the edit mode.
        launcher.onBackPressed();
        settle();
        assertTrue(manager.getTopState() instanceof ToggleBarMainState);
        launcher.onBackPressed();
        settle();
        assertTrue(launcher.isInState(LauncherState.NORMAL));
    }

    @Test
    public void aPinchOnTheHomeScreenOpensTheEditMode() {
        Launcher launcher = LauncherStarter.start();
        // Animation frames come as the clock moves, so the workspace shrinks while the fingers move.
        ShadowChoreographer.setPaused(true);
        // Two fingers 300 px apart come together to 100 px, then lift.
        pinchIn(launcher.getDragLayer(), 145, 50, 0);
        assertTrue(launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR));
        // The edit mode takes over from the pinch's shrink: the workspace shrinks above the bar.
        assertEquals(ColorBaseLauncherState.TOGGLE_BAR.getWorkspaceScaleAndTranslation(launcher)
                .scale, launcher.getWorkspace().getScaleX(), 0.001f);
        // Back on the home screen, the workspace grows to its full size again.
        launcher.onBackPressed();
        for (int i = 0; i < 50 && launcher.getWorkspace().getScaleX() != 1f; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(launcher.isInState(LauncherState.NORMAL));
        assertEquals(1f, launcher.getWorkspace().getScaleX(), 0.001f);
    }

    @Test
    public void aSlowPinchAlsoOpensTheEditMode() {
        Launcher launcher = LauncherStarter.start();
        ShadowChoreographer.setPaused(true);
        pinchIn(launcher.getDragLayer(), 145, 50, 500);
        assertTrue(launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR));
    }

    @Test
    public void withAnimationsOffASlightPinchKeepsTheHomeScreen() {
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, "0");
        Launcher launcher = LauncherStarter.start();
        // The first move starts the pinch; the next takes it only a little below full size.
        pinchIn(launcher.getDragLayer(), 120, 115, 0);
        assertTrue(launcher.isInState(LauncherState.NORMAL));
    }

    /** Two fingers 300 px apart come together from 2 * from to 2 * to px, resting, and lift. */
    private static void pinchIn(View dragLayer, float from, float gap, long restMillis) {
        float x = dragLayer.getWidth() / 2f;
        float y = dragLayer.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int secondFinger = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        pinch(dragLayer, down, MotionEvent.ACTION_DOWN, x, y, 150, 1);
        pinch(dragLayer, down, MotionEvent.ACTION_POINTER_DOWN | secondFinger, x, y, 150, 2);
        for (float g = from; g >= gap; g -= 5) {
            pinch(dragLayer, down, MotionEvent.ACTION_MOVE, x, y, g, 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(restMillis));
        }
        pinch(dragLayer, down, MotionEvent.ACTION_POINTER_UP | secondFinger, x, y, gap, 2);
        pinch(dragLayer, down, MotionEvent.ACTION_UP, x, y, gap, 1);
        settle();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theEditModeShrinksTheWorkspaceAboveTheBarAndShowsItsTabs() {
        Launcher launcher = LauncherStarter.start();
        launcher.getStateManager().goToState(ColorBaseLauncherState.TOGGLE_BAR, true);
        settle();
        // Back closes the edit mode's first-use guide, which lies over the bar.
        launcher.onBackPressed();
        settle();
        assertTrue(launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR));

        int[] at = new int[2];
        View bar = launcher.getToggleBarManager().getToggleBarView();
        bar.getLocationOnScreen(at);
        int barTop = at[1];
        View workspace = launcher.getWorkspace();
        workspace.getLocationOnScreen(at);
        assertTrue(at[1] + workspace.getHeight() * workspace.getScaleY() <= barTop);
        // The shrunk page starts below the status bar and ends the bar's spacing above its top,
        // where its page indicator stands.
        int spacing = launcher.getResources().getDimensionPixelSize(
                R.dimen.toggle_bar_layout_margin_bottom);
        View page = launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentPage());
        page.getLocationOnScreen(at);
        assertTrue(at[1] >= launcher.getDeviceProfile().getInsets().top);
        assertEquals(barTop - spacing,
                at[1] + page.getHeight() * launcher.getWorkspace().getScaleY(), 1);
        View indicator = launcher.findViewById(R.id.page_indicator);
        indicator.getLocationOnScreen(at);
        assertEquals(barTop - spacing, at[1] + indicator.getHeight(), 1);
        // Each tab's shape and name lie wholly on the screen.
        List<View> tabParts = new ArrayList<>();
        collect(bar, tabParts);
        assertTrue(tabParts.size() >= 2);
        int screenHeight = launcher.getDragLayer().getHeight();
        for (View part : tabParts) {
            part.getLocationOnScreen(at);
            assertTrue(at[1] >= barTop && at[1] + part.getHeight() <= screenHeight);
        }
    }

    /** The tabs' shapes and names under {@code view}. */
    private static void collect(View view, List<View> out) {
        if (view.getId() == R.id.img_thumbnail || view.getId() == R.id.txt_title) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Gives the drag layer an event of {@code count} fingers, {@code gap} px each side of x. */
    private static void pinch(View dragLayer, long down, int action, float x, float y, float gap,
            int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x - gap : x + gap;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        dragLayer.dispatchTouchEvent(event);
        event.recycle();
    }
}
