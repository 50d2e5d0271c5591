/*
 * Tests recents through the launcher as it starts on the phone, with the recent tasks put into the
 * shadow ActivityManager beforehand. giveRecentTasks (Chat, Maps, Mail) and giveFruitTasks (any
 * count of installed apps) number the tasks from a given first id, and the tests use that to name
 * cards by their task key id. settle polls a condition with real sleeps and main-looper idles, so
 * work from other threads can finish. runCleanService finds the clean service that a clear all
 * starts and runs it, so that the system's task list shrinks. The tests cover card headers,
 * launch, swipe-away, the icon dock, the current page after a dismissal, app lock with clear all,
 * the assistant's broadcasts, and the scrim's dimming.
 */
package com.android.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.folder.FolderTest;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.coloros.athena.AppCleanService;
import com.coloros.quickstep.dock.DockIconView;
import com.coloros.quickstep.dock.DockView;
import com.coloros.quickstep.applock.ColorLockManager;
import com.coloros.quickstep.views.ColorRecentsView;
import com.coloros.quickstep.views.ColorTaskMenuView;
import com.coloros.quickstep.views.ColorTaskView;
import com.coloros.quickstep.views.DeepClearTest;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Recents, from the start: the launcher comes up as the phone starts it, the user goes to the
 * OVERVIEW state, and the recent tasks that the system gives are shown, launched, swiped away,
 * locked from their menu and cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsViewTest {

    /**
     * This array and LABELS are parallel: entry i is one app, and index 0 gets the lowest task id.
     */
    private static final String[] PACKAGES = {"com.example.chat", "com.example.maps", "com.example.mail"};
    private static final String[] LABELS = {"Chat", "Maps", "Mail"};

    /**
     * Installs three apps and makes them the recent tasks, Chat the newest, with task ids from
     * firstId on (the system's task ids are never used again).
     */
    private static void giveRecentTasks(int firstId) {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        for (int i = 0; i < PACKAGES.length; i++) {
            // Each activity's class is its package name plus ".Main". The tests rebuild
            // com.example.chat.Main from this rule when they check a launch.
            ComponentName cn = new ComponentName(PACKAGES[i], PACKAGES[i] + ".Main");
            ApplicationInfo ai = new ApplicationInfo();
            ai.packageName = PACKAGES[i];
            ai.nonLocalizedLabel = LABELS[i];
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = PACKAGES[i];
            activity.name = cn.getClassName();
            activity.applicationInfo = ai;
            activity.nonLocalizedLabel = LABELS[i];
            activity.exported = true;
            // The activity is registered with the package manager as well as listed as a task.
            shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
            ActivityManager.RecentTaskInfo t = new ActivityManager.RecentTaskInfo();
            // The ids follow the index: startInOverview(20) gives Chat 20, Maps 21 and Mail 22,
            // and the lock test relies on that.
            t.taskId = firstId + i;
            t.persistentId = t.taskId;
            t.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(cn);
            t.topActivity = cn;
            // Every task belongs to the user running the test process.
            t.userId = android.os.Process.myUserHandle().getIdentifier();
            tasks.add(t);
        }
        // The shadow's whole list of recent tasks is replaced with this one.
        shadowOf(app.getSystemService(ActivityManager.class)).setRecentTasks(tasks);
    }

    /** Installs count apps and makes them the recent tasks, the newest first, ids from firstId. */
    private static void giveFruitTasks(int count, int firstId) {
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The packages are named org.fruit.app0, app1 and so on, with the labels Fruit 0,
            // Fruit 1 and so on. install returns the component that the task is built on.
            ComponentName cn = LauncherStarter.install("org.fruit.app" + i, "Fruit " + i);
            ActivityManager.RecentTaskInfo t = new ActivityManager.RecentTaskInfo();
            // giveFruitTasks(6, 80) gives the ids 80 to 85, and card i holds id 80 + i before any
            // dismissal.
            t.taskId = t.persistentId = firstId + i;
            t.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(cn);
            t.topActivity = cn;
            t.userId = android.os.Process.myUserHandle().getIdentifier();
            tasks.add(t);
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setRecentTasks(tasks);
    }

    /** Starts the HOME activity as the phone does, and goes to recents. */
    private static Launcher startInOverview(int firstId) throws InterruptedException {
        giveRecentTasks(firstId);
        Launcher launcher = LauncherStarter.start();
        // The state is entered without animation. The cards load afterwards, which is why the next
        // step waits for all three.
        launcher.getStateManager().goToState(LauncherState.OVERVIEW, false);
        RecentsView<?> recents = launcher.getOverviewPanel();
        settle(() -> recents.getTaskViewCount() == PACKAGES.length);
        return launcher;
    }

    private static void settle(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of a 10 ms real sleep, about two seconds, plus an idle of the main
        // looper. The real sleep gives other threads time to post their results.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra second always runs, even when the condition never became true. settle never
        // fails by itself, and the callers check the result afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The system starts the clean service that a clear all asked for. */
    private static void runCleanService() throws InterruptedException {
        Intent clean = null;
        for (int i = 0; i < 200 && clean == null; i++) {
            // Each call takes the next started service off the queue. Services other than the
            // clean one are skipped and lost.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started == null) {
                // The loop sleeps only when the queue is empty, and it stops at the first clean
                // intent.
                Thread.sleep(10);
            } else if (AppCleanService.ACTION_CLEAN_RUNNING.equals(started.getAction())) {
                clean = started;
            }
        }
        assertNotNull(clean);
        // The service is built with the very intent the launcher sent, then created and sent one
        // start command.
        Robolectric.buildService(AppCleanService.class, clean).create().startCommand(0, 1);
    }

    private static int recentTaskCount() {
        // This is the system's list as the launcher reads it, up to ten tasks. It shows whether a
        // dismissal or a clean reached the system.
        return ActivityManagerWrapper.getInstance().getRecentTasks(10, -1).size();
    }

    private static void swipe(View target, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Ten moves, each a tenth of the way and 10 ms apart. From y = 1000 to 600 they go 960,
        // 920, …, 600, and the lift comes at 110 ms at the end point.
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            target.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * f, fromY + (toY - fromY) * f, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void overviewShowsTasksWithTheirHeadersThatLaunchAndSwipeAway() throws Exception {
        // Chat, Maps and Mail get the ids 10, 11 and 12.
        Launcher launcher = startInOverview(10);
        ColorRecentsView<?> recents = launcher.getOverviewPanel();
        assertEquals(View.VISIBLE, recents.getVisibility());
        assertEquals(3, recents.getTaskViewCount());
        // The newest task is on the first page, its header shows its icon and label.
        ColorTaskView first = (ColorTaskView) recents.getTaskViewAt(0);
        assertEquals("Chat", first.getHeaderView().getTaskTitleView().getText().toString());
        assertNotNull(first.getIconView().getDrawable());
        // The cards keep the order of the list, so index 2 is Mail, the oldest task.
        assertEquals("Mail", recents.getTaskViewAt(2).getTask().title);

        // A tap starts the task again.
        first.performClick();
        Intent started = shadowOf(launcher.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.Main"),
                started.getComponent());

        // A swipe up on a task takes it out of recents and out of the system's list.
        TaskView chat = recents.getTaskViewAt(0);
        int[] pos = new int[2];
        chat.getLocationInWindow(pos);
        // The centre of the card in window coordinates is used as drag-layer coordinates. The
        // swipe then rises one card height from there.
        float x = pos[0] + chat.getWidth() / 2f;
        float y = pos[1] + chat.getHeight() / 2f;
        swipe(launcher.getDragLayer(), x, y, x, y - chat.getHeight());
        settle(() -> recents.getTaskViewCount() == 2);
        assertEquals(2, recents.getTaskViewCount());
        for (ActivityManager.RecentTaskInfo t : ActivityManagerWrapper.getInstance()
                .getRecentTasks(10, -1)) {
            // Id 10 is Chat, the card swiped away.
            assertFalse(t.taskId == 10);
        }
    }

    @Test
    public void overviewShowsTheDockOfTheRecentAppsIconsUnderTheTasks() throws Exception {
        // Thirteen tasks with the ids 40 to 52.
        giveFruitTasks(13, 40);
        Launcher launcher = LauncherStarter.start();
        // The recents key.
        new OverviewCommandHelper(launcher).onOverviewToggle();
        ColorRecentsView<?> recents = launcher.getOverviewPanel();
        settle(() -> recents.getTaskViewCount() == 13);

        // Under the task cards a strip shows the recent apps' icons, the current task's under its
        // card, the others beside it.
        DockView<?> dock = recents.getDockView();
        assertTrue(dock.isShown());
        // The dock must be fully opaque, not partway through a fade.
        assertEquals(1f, dock.getAlpha(), 0f);
        // The dock holds one icon per task, including the icons off screen.
        assertEquals(13, dock.getChildCount());
        TaskView current = recents.getCurrentPageTaskView();
        int[] card = new int[2];
        current.getLocationInWindow(card);
        int[] pos = new int[2];
        int shown = 0;
        for (int i = 0; i < dock.getChildCount(); i++) {
            DockIconView icon = (DockIconView) dock.getChildAt(i);
            // getGlobalVisibleRect is true only for icons at least partly on screen. Only those
            // are counted and checked to sit below the card's bottom edge.
            if (icon.getGlobalVisibleRect(new Rect())) {
                shown++;
                assertNotNull(icon.getDrawable());
                icon.getLocationInWindow(pos);
                assertTrue(pos[1] >= card[1] + current.getHeight());
            }
        }
        assertTrue(shown >= 3);
        DockIconView currentIcon = dock.getDockIconView(current.getTask().key.id);
        assertNotNull(currentIcon.getDrawable());
        currentIcon.getLocationInWindow(pos);
        // The icon's horizontal centre must lie within 1 px of the current card's centre.
        assertEquals(card[0] + current.getWidth() / 2f, pos[0] + currentIcon.getWidth() / 2f, 1f);

        // Back on the home screen it is gone.
        launcher.getStateManager().goToState(LauncherState.NORMAL, false);
        settle(() -> !dock.isShown());
        assertFalse(dock.isShown());
    }

    /** Draws the screen for a second of frames, which moves scrolls on as the phone's frames do. */
    private static void drawFrames(Launcher launcher) {
        // Sixty frames of 16 ms come to 960 ms of looper time.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            FolderTest.screen(launcher);
        }
    }

    @Test
    public void afterASwipeAwayTheCurrentCardIsTheOneOnScreen() throws Exception {
        giveFruitTasks(6, 80);
        Launcher launcher = LauncherStarter.start();
        launcher.getStateManager().goToState(LauncherState.OVERVIEW, false);
        RecentsView<?> recents = launcher.getOverviewPanel();
        settle(() -> recents.getTaskViewCount() == 6);
        // Page 2 holds the task with id 82.
        recents.snapToPage(2);
        drawFrames(launcher);

        // The next card moves in where the dismissed one stood, and it is the current one.
        DeepClearTest.swipeUp(launcher, false);
        drawFrames(launcher);
        // With 82 gone, the ids are 80, 81, 83, 84 and 85, so page 2 now holds 83.
        assertEquals(2, recents.getCurrentPage());
        assertEquals(83, recents.getCurrentPageTaskView().getTask().key.id);
        // The scroll must rest exactly on page 2, with the move onto the page finished.
        assertEquals(recents.getScrollForPage(2), recents.getScrollX());

        // Dismissing the last card steps back to the one before it.
        recents.snapToPage(4);
        drawFrames(launcher);
        DeepClearTest.swipeUp(launcher, false);
        drawFrames(launcher);
        assertEquals(3, recents.getCurrentPage());
        assertEquals(84, recents.getCurrentPageTaskView().getTask().key.id);
        assertEquals(recents.getScrollForPage(3), recents.getScrollX());
    }

    @Test
    public void taskMenuLocksTheAppAndClearAllKeepsIt() throws Exception {
        Launcher launcher = startInOverview(20);
        ColorRecentsView<?> recents = launcher.getOverviewPanel();
        // Index 1 is Maps, with id 21.
        ColorTaskView maps = (ColorTaskView) recents.getTaskViewAt(1);

        // The header's menu button opens the task's menu; its lock entry locks the app.
        maps.getHeaderView().getMenuButton().performClick();
        ColorTaskMenuView menu = AbstractFloatingView.getOpenView(launcher,
                AbstractFloatingView.TYPE_TASK_MENU);
        assertNotNull(menu);
        // findEntry looks only at the menu's direct TextView children and needs an exact label
        // match. If none matches, it throws AssertionError.
        findEntry(menu, "Lock").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the entry closes the menu.
        assertNull(AbstractFloatingView.getOpenView(launcher, AbstractFloatingView.TYPE_TASK_MENU));
        assertTrue(ColorLockManager.getInstance(launcher).isApplocked("com.example.maps",
                maps.getTask().key.userId));
        assertTrue(maps.isLocked());

        // Clear all goes home; back in recents, only the locked task is left.
        recents.getClearAllButton().getClearAllButton().performClick();
        settle(() -> launcher.isInState(LauncherState.NORMAL));
        assertEquals(LauncherState.NORMAL, launcher.getStateManager().getState());
        // Only once the clean service has run does the system's list shrink, to the single locked
        // task.
        runCleanService();
        assertEquals(1, recentTaskCount());
        launcher.getStateManager().goToState(LauncherState.OVERVIEW, false);
        settle(() -> recents.getTaskViewCount() == 1);
        assertEquals(1, recents.getTaskViewCount());
        maps = (ColorTaskView) recents.getTaskViewAt(0);
        // The task that is left is Maps: the task ids stay as they were, 21 here.
        assertEquals(21, maps.getTask().key.id);
        assertEquals(View.VISIBLE, maps.getHeaderView().findViewById(
                com.oppo.launcher.R.id.lock_icon).getVisibility());

        // Its menu now offers to unlock it.
        maps.getHeaderView().getMenuButton().performClick();
        menu = AbstractFloatingView.getOpenView(launcher, AbstractFloatingView.TYPE_TASK_MENU);
        // The unlock entry is found by the label from the string resource, not by a literal.
        findEntry(menu, launcher.getString(com.oppo.launcher.R.string.color_shortcut_locked_app))
                .performClick();
        assertFalse(maps.isLocked());
    }

    private static View findEntry(ViewGroup menu, String label) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    @Test
    public void assistantBroadcastsShowRecentsAndClearTasks() throws Exception {
        // Chat, Maps and Mail get the ids 30, 31 and 32.
        giveRecentTasks(30);
        Launcher launcher = LauncherStarter.start();
        RecentsView<?> recents = launcher.getOverviewPanel();

        // What the voice assistant sends for "go to recent".
        launcher.sendBroadcast(new Intent(RecentsView.ACTION_GA_ENTER)
                .setPackage(launcher.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LauncherState.OVERVIEW, launcher.getStateManager().getState());
        settle(() -> recents.getTaskViewCount() == 3);

        // And for "clean".
        launcher.sendBroadcast(new Intent(RecentsView.ACTION_GA_CLEAN)
                .setPackage(launcher.getPackageName()));
        // The clean broadcast empties recents and returns home. The system's list only empties
        // once the clean service runs.
        settle(() -> recents.getTaskViewCount() == 0);
        assertEquals(0, recents.getTaskViewCount());
        assertEquals(LauncherState.NORMAL, launcher.getStateManager().getState());
        runCleanService();
        assertEquals(0, recentTaskCount());
    }

    /**
     * Native graphics mode makes the drawn pixels real, so colours can be compared.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overviewDimsTheHomeScreenBehindItsCardsUntilHome() throws Exception {
        giveRecentTasks(50);
        Launcher launcher = LauncherStarter.start();
        View dockIcon = WorkspaceTest.find(launcher.getHotseat(), BubbleTextView.class);
        int[] icon = new int[2];
        dockIcon.getLocationInWindow(icon);
        // The point sampled is the centre of the first BubbleTextView in the hotseat.
        icon[0] += dockIcon.getWidth() / 2;
        icon[1] += dockIcon.getHeight() / 2;
        int home = FolderTest.screen(launcher).getPixel(icon[0], icon[1]);

        // The recents key: the dock's icon behind the cards shows through the #99000000 scrim.
        new OverviewCommandHelper(launcher).onOverviewToggle();
        settle(() -> launcher.isInState(LauncherState.OVERVIEW));
        int dimmed = FolderTest.screen(launcher).getPixel(icon[0], icon[1]);
        // The scrim's alpha is 0x99 = 153, and 153/255 = 0.6, so 0.4 of each channel of the home
        // colour shows through, within 2.
        assertEquals(Color.red(home) * 0.4f, Color.red(dimmed), 2f);
        assertEquals(Color.green(home) * 0.4f, Color.green(dimmed), 2f);
        assertEquals(Color.blue(home) * 0.4f, Color.blue(dimmed), 2f);

        // Pressed again, it goes home, where the icon is clear again.
        new OverviewCommandHelper(launcher).onOverviewToggle();
        settle(() -> launcher.isInState(LauncherState.NORMAL));
        // Back home the pixel must match the first sample exactly.
        assertEquals(home, FolderTest.screen(launcher).getPixel(icon[0], icon[1]));
    }
}
