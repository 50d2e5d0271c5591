/*
 * Drives the launcher's drag layer with made-up touches and checks the state and icon layout they
 * lead to. Every touch goes through touch(), which steps the shared clock mTime by 20 ms and then
 * lets the main looper run 20 ms, so the events of one gesture carry rising times and the work
 * they post runs between them. The first test turns the switch pref on before the start, pulls up
 * from x = 2 and expects ICON_FALLEN_DOWN. It then lifts on the first icon at its fallen spot and
 * expects that icon's app to start and the state to be NORMAL again. The second test enters
 * TOGGLE_BAR and checks that a swipe up moves every item on the page to row 0.
 */
package com.android.launcher3.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherState;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.util.IconFallenUtils;
import com.android.launcher3.views.BaseDragLayer;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.settings.LauncherIconFallenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * From the start: with the switch on, a swipe up from the screen's side edge
 * drops the first page's icons within reach, and lifting the finger on one launches its app; in
 * the edit mode, a swipe up aligns the page's icons.
 */
@RunWith(RobolectricTestRunner.class)
public class IconFallenTest {

    /**
     * Starts at the uptime when the test object is built; only touch() moves it on.
     */
    private long mTime = SystemClock.uptimeMillis();

    /**
     * Each event gets both its down time and its event time from mTime. The event is recycled as
     * soon as it is dispatched.
     */
    private void touch(BaseDragLayer<?> dragLayer, int action, float x, float y) {
        mTime += 20;
        MotionEvent event = MotionEvent.obtain(mTime, mTime, action, x, y, 0);
        dragLayer.dispatchTouchEvent(event);
        event.recycle();
        // The looper's clock moves by the same 20 ms step as the event times, so posted frames and
        // animations keep pace with the gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void aSwipeUpFromTheEdgeDropsTheIconsAndLiftingOnOneLaunchesIt() {
        // The pref is set before the launcher starts, so the launcher starts with the switch
        // already on.
        LauncherSharedPrefs.getLauncherPrefs(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(LauncherIconFallenFragment.PREF_KEY_ICON_FALLEN_SWITCH, true).apply();
        ActivityController<Launcher> controller = LauncherStarter.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        // The phone gives the home screen's window the focus once it shows.
        controller.windowFocusChanged(true);
        Launcher launcher = controller.get();
        BaseDragLayer<?> dragLayer = launcher.getDragLayer();
        // The start point is low on the screen. For example, with a 2000 px high layer it is y =
        // 1800.
        float bottom = dragLayer.getHeight() * 0.9f;
        // The x of 2 px keeps the whole gesture on the screen's side edge.
        float edge = 2;

        touch(dragLayer, MotionEvent.ACTION_DOWN, edge, bottom);
        // A steady pull up to the top: each move is short, so the icons follow the finger.
        for (float y = bottom - 16; y > 0; y -= 16) {
            touch(dragLayer, MotionEvent.ACTION_MOVE, edge, y);
        }
        assertSame(ColorBaseLauncherState.ICON_FALLEN_DOWN, launcher.getStateManager().getState());

        CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(launcher.getWorkspace().getCurrentPage());
        View icon = null;
        // The search stops at the first BubbleTextView among the page's children. If the page
        // holds none, icon stays null and getEndPos gets null.
        for (int i = 0; icon == null && i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            if (page.getShortcutsAndWidgets().getChildAt(i) instanceof BubbleTextView) {
                icon = page.getShortcutsAndWidgets().getChildAt(i);
            }
        }
        // Entries 0 and 1 of the result are used directly as drag-layer touch coordinates. The
        // target is the middle of the icon's width and 2 px below its fallen top edge.
        int[] fallen = IconFallenUtils.getEndPos(icon);
        float x = fallen[0] + icon.getWidth() / 2f;
        float y = fallen[1] + 2;
        // This lets posted work finish before the finger moves onto the icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(dragLayer, MotionEvent.ACTION_MOVE, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(dragLayer, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // getNextStartedActivity returns null when nothing was started, so a lift that misses the
        // icon fails on the next line.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(((ItemInfo) icon.getTag()).getTargetComponent(),
                started.getComponent());
        assertSame(LauncherState.NORMAL, launcher.getStateManager().getState());
    }

    @Test
    public void aSwipeUpInTheEditModeMovesThePageIconsUpIntoTheEmptyRows() {
        Launcher launcher = LauncherStarter.start();
        // The state is entered without animation, and the two seconds of idling after it let the
        // first-use guide come up.
        launcher.getStateManager().goToState(ColorBaseLauncherState.TOGGLE_BAR, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Back closes the edit mode's first-use guide, under which the page takes no swipe.
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(launcher.getWorkspace().getCurrentPage());
        // The default page's icons stand on its second row.
        assertEquals(1, ((ItemInfo) page.getShortcutsAndWidgets().getChildAt(0).getTag()).cellY);

        BaseDragLayer<?> dragLayer = launcher.getDragLayer();
        // The swipe goes up the middle of the screen. With a 2000 px layer it goes down at 1200,
        // moves to 800 and lifts at 100, so the lift comes after one long jump.
        float x = dragLayer.getWidth() / 2f;
        touch(dragLayer, MotionEvent.ACTION_DOWN, x, dragLayer.getHeight() * 0.6f);
        touch(dragLayer, MotionEvent.ACTION_MOVE, x, dragLayer.getHeight() * 0.4f);
        touch(dragLayer, MotionEvent.ACTION_UP, x, dragLayer.getHeight() * 0.05f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Every child's tag is read as an ItemInfo, and each one must end on row 0.
        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            assertEquals(0, ((ItemInfo) page.getShortcutsAndWidgets().getChildAt(i).getTag()).cellY);
        }
    }
}
