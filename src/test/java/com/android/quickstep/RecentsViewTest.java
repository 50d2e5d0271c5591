package com.android.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.system.ActivityManagerWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentsViewTest {

    private static final String[] PACKAGES = {"com.example.music", "com.example.maps", "com.example.mail"};
    private static final String[] LABELS = {"Music", "Maps", "Mail"};

    /** Installs three apps and makes them the recent tasks, Music the newest. */
    private void giveRecentTasks() {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        for (int i = 0; i < PACKAGES.length; i++) {
            ComponentName cn = new ComponentName(PACKAGES[i], PACKAGES[i] + ".Main");
            ApplicationInfo ai = new ApplicationInfo();
            ai.packageName = PACKAGES[i];
            ai.nonLocalizedLabel = LABELS[i];
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = PACKAGES[i];
            activity.name = cn.getClassName();
            activity.applicationInfo = ai;
            activity.nonLocalizedLabel = LABELS[i];
            shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
            ActivityManager.RecentTaskInfo t = new ActivityManager.RecentTaskInfo();
            t.taskId = 10 + i;
            t.persistentId = t.taskId;
            t.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(cn);
            t.topActivity = cn;
            t.userId = android.os.Process.myUserHandle().getIdentifier();
            tasks.add(t);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setRecentTasks(tasks);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void overviewShowsRecentTasksThatLaunchAndDismiss() throws Exception {
        giveRecentTasks();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        RecentsView<?> recents = launcher.getOverviewPanel();
        assertEquals(View.GONE, recents.getVisibility());

        launcher.getStateManager().goToState(LauncherState.OVERVIEW, false);
        waitFor(() -> recents.getTaskViewCount() == 3);
        assertEquals(View.VISIBLE, recents.getVisibility());
        assertEquals(3, recents.getTaskViewCount());
        // The newest task is on the first page, with its label and icon.
        TaskView first = recents.getTaskViewAt(0);
        assertEquals("Music", first.getTask().title);
        assertNotNull(first.getIconView().getDrawable());
        assertEquals("Mail", recents.getTaskViewAt(2).getTask().title);

        // A tap starts the task again.
        first.performClick();
        Intent started = shadowOf(launcher.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.music", "com.example.music.Main"),
                started.getComponent());

        // A dismiss takes the task out of recents and out of the system's list.
        TaskView maps = recents.getTaskViewAt(1);
        recents.dismissTask(maps, true, true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(2, recents.getTaskViewCount());
        for (ActivityManager.RecentTaskInfo t : ActivityManagerWrapper.getInstance()
                .getRecentTasks(10, -1)) {
            assertFalse(t.taskId == 11);
        }

        // Clear all removes the rest.
        recents.dismissAllTasks(null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, recents.getTaskViewCount());
        assertEquals(0, ActivityManagerWrapper.getInstance().getRecentTasks(10, -1).size());
    }

    @Test
    public void assistantBroadcastsShowRecentsAndClearTasks() throws Exception {
        giveRecentTasks();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        RecentsView<?> recents = launcher.getOverviewPanel();

        // What the voice assistant sends for "go to recent".
        launcher.sendBroadcast(new Intent(RecentsView.ACTION_GA_ENTER)
                .setPackage(launcher.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LauncherState.OVERVIEW, launcher.getStateManager().getState());
        waitFor(() -> recents.getTaskViewCount() == 3);

        // And for "clean".
        launcher.sendBroadcast(new Intent(RecentsView.ACTION_GA_CLEAN)
                .setPackage(launcher.getPackageName()));
        waitFor(() -> ActivityManagerWrapper.getInstance().getRecentTasks(10, -1).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, ActivityManagerWrapper.getInstance().getRecentTasks(10, -1).size());
        assertEquals(0, recents.getTaskViewCount());
    }
}
