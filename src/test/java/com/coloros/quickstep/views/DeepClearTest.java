package com.coloros.quickstep.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.launcher3.LauncherState;
import com.android.quickstep.views.TaskView;
import com.coloros.athena.AppCleanService;
import com.coloros.quickstep.applock.ColorLockManager;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;
import com.oppo.launcher.operators.VersionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The deep clear of a realme phone: with "UltimateCleanup" on, clear all first asks which
 * background apps go too, and the memory manager's clean service stops the chosen ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeepClearTest.ShadowProcessMemory.class,
        instrumentedPackages = "com.oppo.launcher.operators")
public class DeepClearTest {

    /** The phone's memory figures: each process uses 2 MB. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = 2048;
            }
            return infos;
        }
    }

    private static final String MAPS = "com.example.maps";
    private static final String GAME = "com.example.game";
    private static final String SYSTEM_APP = "com.example.dialer";

    @Before
    public void setUp() {
        // A realme phone: the brand is read once, as the application starts, so this sets what
        // was read (instrumenting the package lets a test set its static fields).
        ShadowBuild.setBrand("realme");
        ReflectionHelpers.setStaticField(VersionInfo.class, "IS_REALME_BRAND", true);
    }

    private static ActivityManager.RunningAppProcessInfo process(String pkg, int pid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, pid,
                new String[] {pkg});
        info.uid = Process.myUid() + pid;
        return info;
    }

    private static void settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void clearAllAsksWhichBackgroundAppsGoAndStopsTheChosenOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), "UltimateCleanup", 1);
        // Maps is the one recent task, and it is locked; a game and a system app run behind.
        ComponentName maps = LauncherStarter.install(MAPS, "Maps");
        LauncherStarter.install(GAME, "Game");
        LauncherStarter.install(SYSTEM_APP, "Dialer");
        // The dialer and the launcher itself come with the system.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.getInternalMutablePackageInfo(SYSTEM_APP).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        pm.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.taskId = task.persistentId = 40;
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(maps);
        task.topActivity = maps;
        task.userId = Process.myUserHandle().getIdentifier();
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setRecentTasks(Collections.singletonList(task));
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process(MAPS, 101));
        processes.add(process(GAME, 102));
        processes.add(process(SYSTEM_APP, 103));
        shadowOf(am).setProcesses(processes);
        ColorLockManager.getInstance(app).lockApp(MAPS, task.userId);

        Launcher launcher = LauncherStarter.start();
        launcher.getStateManager().goToState(LauncherState.OVERVIEW, false);
        ColorRecentsView<?> recents = launcher.getOverviewPanel();
        settle(() -> recents.getTaskViewCount() == 1);
        TextView clearAll = (TextView) recents.getClearAllButton().getClearAllButton();
        assertEquals(launcher.getString(R.string.recents_deep_clear_all), clearAll.getText().toString());

        // The dialog offers the game and the system app; the user keeps the system app.
        clearAll.performClick();
        DeepClearBaseAlertDialog dialog = (DeepClearBaseAlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.deep_clear_third_content).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.deep_clear_sys_content).getVisibility());
        assertEquals(launcher.getString(R.string.deep_clear_memory_one_key, "2.0M"),
                ((TextView) dialog.findViewById(R.id.deep_clear_third_ram)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.deep_clear_sys_checkbox)).setChecked(false);
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        assertFalse(dialog.isShowing());
        settle(() -> launcher.isInState(LauncherState.NORMAL));

        // The memory manager's clean service stops the game, and only the game.
        Intent stop = null;
        for (int i = 0; i < 200 && stop == null; i++) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                Thread.sleep(10);
            } else if (AppCleanService.ACTION_CLEAR_SPEC_APP.equals(started.getAction())) {
                stop = started;
            }
        }
        assertNotNull(stop);
        Robolectric.buildService(AppCleanService.class, stop).create().startCommand(0, 1);
        int user = Process.myUserHandle().getIdentifier();
        assertTrue(shadowOf(am).isPackageForceStoppedAsUser(GAME, user));
        assertFalse(shadowOf(am).isPackageForceStoppedAsUser(SYSTEM_APP, user));
        assertFalse(shadowOf(am).isPackageForceStoppedAsUser(MAPS, user));
    }

    /**
     * Starts the launcher with deep clear on and the tasks of the given apps (the first the
     * newest, with task ids from firstId on: the system's task ids are never used again), and goes
     * to recents as the recents key does.
     */
    private static Launcher startInOverview(int firstId, String... packages) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), "UltimateCleanup", 1);
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        for (int i = 0; i < packages.length; i++) {
            ComponentName cn = LauncherStarter.install(packages[i], packages[i]);
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            task.taskId = task.persistentId = firstId + i;
            task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(cn);
            task.topActivity = cn;
            task.userId = Process.myUserHandle().getIdentifier();
            tasks.add(task);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setRecentTasks(tasks);
        Launcher launcher = LauncherStarter.start();
        launcher.getStateManager().goToState(LauncherState.OVERVIEW, false);
        ColorRecentsView<?> recents = launcher.getOverviewPanel();
        settle(() -> recents.getTaskViewCount() == packages.length);
        return launcher;
    }

    /**
     * Swipes the current task up, held still for over a second first when {@code hold}; returns
     * its app's package.
     */
    public static String swipeUp(Launcher launcher, boolean hold) throws InterruptedException {
        ColorRecentsView<?> recents = launcher.getOverviewPanel();
        int count = recents.getTaskViewCount();
        TaskView task = recents.getCurrentPageTaskView();
        int[] pos = new int[2];
        task.getLocationInWindow(pos);
        float x = pos[0] + task.getWidth() / 2f;
        float y = pos[1] + task.getHeight() / 2f;
        View target = launcher.getDragLayer();
        long down = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            // The finger rests, moving less than a swipe would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x, y - 1, 0));
        }
        for (int i = 1; i <= 10; i++) {
            target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x, y - task.getHeight() * i / 10f, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y - task.getHeight(), 0));
        settle(() -> recents.getTaskViewCount() == count - 1);
        return task.getTask().getPackageName();
    }

    /** The stop requests that recents sent to the clean service since the last call. */
    private static List<Intent> stopRequests(int count) throws InterruptedException {
        List<Intent> requests = new ArrayList<>();
        for (int i = 0; i < 200 && requests.size() < count; i++) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started == null) {
                Thread.sleep(10);
            } else if (AppCleanService.ACTION_CLEAR_SPEC_APP_OPPO.equals(started.getAction())) {
                requests.add(started);
            }
        }
        return requests;
    }

    /** The types of the requests, each for the given app's task. */
    private static List<Integer> types(List<Intent> requests, String pkg) {
        List<Integer> types = new ArrayList<>();
        for (Intent request : requests) {
            assertEquals(pkg, request.getStringArrayListExtra("list").get(0).split("\\|")[2]);
            types.add(request.getIntExtra("type", 0));
        }
        return types;
    }

    @Test
    public void eachHeldSwipeAfterTheGuideAsksForADeepClearOfItsTask() throws Exception {
        Launcher launcher = startInOverview(60, "org.deep.alpha", "org.deep.beta", "org.deep.gamma",
                "org.deep.delta");
        // The first swipe shows the guide; its button deep clears the task.
        String pkg = swipeUp(launcher, true);
        DeepClearBaseAlertDialog guide = (DeepClearBaseAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.dialog_btn_positive).performClick();
        assertEquals(Arrays.asList(13, 11), types(stopRequests(2), pkg));

        // Each later held swipe asks for a deep clear of its task, a quick one for a plain stop.
        pkg = swipeUp(launcher, true);
        assertEquals(Arrays.asList(13, 11), types(stopRequests(2), pkg));
        pkg = swipeUp(launcher, true);
        assertEquals(Arrays.asList(13, 11), types(stopRequests(2), pkg));
        pkg = swipeUp(launcher, false);
        assertEquals(Arrays.asList(13), types(stopRequests(2), pkg));
    }

    @Test
    public void theCleanServiceForceStopsOnlyTheAppOfADeepClear() throws Exception {
        Launcher launcher = startInOverview(70, "org.deep.alpha", "org.deep.beta");
        ActivityManager am = launcher.getSystemService(ActivityManager.class);
        int user = Process.myUserHandle().getIdentifier();
        // The first swipe, held, deep clears its app through the guide.
        String deep = swipeUp(launcher, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        for (Intent request : stopRequests(2)) {
            Robolectric.buildService(AppCleanService.class, request).create().startCommand(0, 1);
        }
        assertTrue(shadowOf(am).isPackageForceStoppedAsUser(deep, user));

        // A quick swipe only ends its app's background processes.
        String plain = swipeUp(launcher, false);
        for (Intent request : stopRequests(1)) {
            Robolectric.buildService(AppCleanService.class, request).create().startCommand(0, 1);
        }
        assertEquals(plain, shadowOf(am).getBackgroundPackage());
        assertFalse(shadowOf(am).isPackageForceStoppedAsUser(plain, user));
    }
}
