/*
 * Plays the system's part in the launcher's app-open and app-close animations. For opening, it
 * reads the remote animation adapter from the options of the activity that a tap started; for
 * closing, it takes the adapter the launcher registered through ShadowActivityClient. Either
 * adapter's runner is then called with fake window targets. With the choreographer paused, the
 * main looper advances in set steps so the middle of an animation can be checked: a
 * FloatingIconView sits in the drag layer and the icon's top drawable is swapped. After runToEnd,
 * the copy is gone, the drawable is back and the finished callback has fired.
 */
package com.android.launcher3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.WindowConfiguration;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.util.ArraySet;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.views.FloatingIconView;
import com.oppo.launcher.LauncherStarter;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * An app opens out of its icon and closes back into it, also out of and into a
 * folder. The test stands for the system: it runs the launcher's remote animations with the app's
 * and the launcher's windows as their targets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowActivityClient.class)
public class AppTransitionTest {

    /**
     * The same id goes to the app's window target and, when closing, to the fake running task, so
     * both describe one task.
     */
    private static final int APP_TASK_ID = 7;

    /** Starts the launcher; from then on animation frames come only as the clock moves. */
    private static com.oppo.launcher.Launcher start() {
        com.oppo.launcher.Launcher launcher = LauncherStarter.start();
        ShadowChoreographer.setPaused(true);
        return launcher;
    }

    @Test
    public void tappingAnIconOpensTheAppOutOfIt() {
        com.oppo.launcher.Launcher launcher = start();
        BubbleTextView clock = findIcon(launcher.getWorkspace(), "Clock");
        // The click starts the app's activity with options that carry the adapter startOpening
        // reads.
        clock.performClick();

        boolean[] finished = new boolean[1];
        startOpening(launcher, finished);
        // Advances 48 ms, a few frames into the animation, so it is still in progress when
        // checked.
        idle(Duration.ofMillis(48));
        // A copy of the icon flies with the window; the icon itself is hidden meanwhile.
        FloatingIconView flying = findFloatingIcon(launcher);
        assertNotNull(flying);
        // The top compound drawable differs from the icon only while the copy is flying.
        assertNotSame(clock.getIcon(), clock.getCompoundDrawables()[1]);

        runToEnd();
        assertTrue(finished[0]);
        assertNull(findFloatingIcon(launcher));
        assertSame(clock.getIcon(), clock.getCompoundDrawables()[1]);
    }

    @Test
    public void closingTheAppShrinksItsWindowBackIntoItsIcon() {
        com.oppo.launcher.Launcher launcher = start();
        BubbleTextView clock = findIcon(launcher.getWorkspace(), "Clock");
        clock.performClick();
        // Takes the started intent off the queue; closing needs it to describe the app's running
        // task.
        Intent app = shadowOf(launcher).getNextStartedActivity();

        boolean[] finished = new boolean[1];
        startClosing(launcher, app, finished);
        idle(Duration.ofMillis(48));
        FloatingIconView flying = findFloatingIcon(launcher);
        assertNotNull(flying);
        assertNotSame(clock.getIcon(), clock.getCompoundDrawables()[1]);

        runToEnd();
        // The window ends on the icon, which shows again once the copy has faded.
        assertTrue(finished[0]);
        assertNull(findFloatingIcon(launcher));
        assertSame(clock.getIcon(), clock.getCompoundDrawables()[1]);
    }

    @Test
    public void anAppOpensOutOfAnOpenFolderAndClosesBackIntoTheFolderIcon() {
        com.oppo.launcher.Launcher launcher = start();
        FolderIcon folderIcon = findFolderIcon(launcher.getWorkspace());
        folderIcon.performClick();
        // One second of clock lets the folder finish opening before its content is searched.
        idle(Duration.ofSeconds(1));
        Folder folder = Folder.getOpen(launcher);
        // A null label takes the folder's first icon.
        BubbleTextView inFolder = findIcon(folder.getContent(), null);
        inFolder.performClick();

        boolean[] opened = new boolean[1];
        startOpening(launcher, opened);
        idle(Duration.ofMillis(48));
        assertNotNull(findFloatingIcon(launcher));
        runToEnd();
        assertTrue(opened[0]);
        // Read only now, because startOpening merely peeked at the started activity.
        Intent app = shadowOf(launcher).getNextStartedActivity();

        // The folder is closed before the app closes, so the window has to shrink into the folder
        // icon on the workspace.
        folder.close(false);
        idle(Duration.ofMillis(500));
        boolean[] closed = new boolean[1];
        startClosing(launcher, app, closed);
        idle(Duration.ofMillis(48));
        assertNotNull(findFloatingIcon(launcher));
        runToEnd();
        assertTrue(closed[0]);
        assertNull(findFloatingIcon(launcher));
    }

    /** As the system: starts the launch animation that the tap asked for. */
    private static void startOpening(Launcher launcher, boolean[] finished) {
        // Peeks, so the intent stays queued for a later getNextStartedActivity.
        IntentForResult started = shadowOf(launcher).peekNextStartedActivityForResult();
        // Rebuilding ActivityOptions from the bundle recovers the adapter the launcher attached to
        // the launch.
        RemoteAnimationAdapter adapter = new ActivityOptions(started.options)
                .getRemoteAnimationAdapter();
        assertNotNull(adapter);
        // As in a real launch, the app's window opens while the launcher's window closes.
        run(adapter, finished, target(APP_TASK_ID, RemoteAnimationTarget.MODE_OPENING),
                target(launcher.getTaskId(), RemoteAnimationTarget.MODE_CLOSING));
    }

    /** As the system: the app's task closes and the launcher comes back over the wallpaper. */
    private static void startClosing(Launcher launcher, Intent app, boolean[] finished) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.taskId = APP_TASK_ID;
        task.baseIntent = app;
        task.topActivity = app.getComponent();
        // Lists the app as a running task whose id matches the closing target and whose intent and
        // component are the ones the tap started.
        shadowOf(launcher.getSystemService(ActivityManager.class))
                .setTasks(Collections.singletonList(task));
        ArraySet<Integer> types = new ArraySet<>();
        types.add(WindowConfiguration.ACTIVITY_TYPE_STANDARD);
        // The adapter for the wallpaper-open transition on standard activities is the one used for
        // returning home.
        RemoteAnimationAdapter adapter = ShadowActivityClient
                .getRemoteAnimations(launcher.getActivityToken())
                .getAdapter(WindowManager.TRANSIT_OLD_WALLPAPER_OPEN, types);
        assertNotNull(adapter);
        run(adapter, finished, target(APP_TASK_ID, RemoteAnimationTarget.MODE_CLOSING),
                target(launcher.getTaskId(), RemoteAnimationTarget.MODE_OPENING));
    }

    /**
     * Calls the runner directly with the given app targets and empty wallpaper and non-app target
     * arrays. The flag is set only when the launcher reports its animation finished.
     */
    private static void run(RemoteAnimationAdapter adapter, boolean[] finished,
            RemoteAnimationTarget... apps) {
        try {
            adapter.getRunner().onAnimationStart(WindowManager.TRANSIT_OLD_ACTIVITY_OPEN, apps,
                    new RemoteAnimationTarget[0], new RemoteAnimationTarget[0],
                    new IRemoteAnimationFinishedCallback.Stub() {
                        @Override
                        public void onAnimationFinished() {
                            finished[0] = true;
                        }
                    });
        } catch (android.os.RemoteException e) {
            // Turns the declared RemoteException into a test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * A standard-activity window with a new SurfaceControl; the one 1080 x 2340 rectangle is used
     * for every bounds argument, so the window fills the screen.
     */
    private static RemoteAnimationTarget target(int taskId, int mode) {
        WindowConfiguration config = new WindowConfiguration();
        config.setActivityType(WindowConfiguration.ACTIVITY_TYPE_STANDARD);
        Rect bounds = new Rect(0, 0, 1080, 2340);
        return new RemoteAnimationTarget(taskId, mode, new SurfaceControl(), false, bounds,
                new Rect(), 0, new Point(), bounds, bounds, config, false, null, null, null,
                false);
    }

    /** Lets the animations run to their ends. */
    private static void runToEnd() {
        // While frames are unpaused, two seconds of idling run the animations to their ends;
        // pausing again restores the state that start() set.
        ShadowChoreographer.setPaused(false);
        idle(Duration.ofSeconds(2));
        ShadowChoreographer.setPaused(true);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Returns the first FloatingIconView child of the drag layer, or null once the copy has been
     * removed.
     */
    private static FloatingIconView findFloatingIcon(Launcher launcher) {
        ViewGroup dragLayer = launcher.getDragLayer();
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            if (dragLayer.getChildAt(i) instanceof FloatingIconView) {
                return (FloatingIconView) dragLayer.getChildAt(i);
            }
        }
        return null;
    }

    /** The icon labelled {@code label} under {@code view}, or its first icon when null. */
    private static BubbleTextView findIcon(View view, String label) {
        if (view instanceof BubbleTextView
                && (label == null || label.contentEquals(((BubbleTextView) view).getText()))) {
            return (BubbleTextView) view;
        }
        // A FolderIcon's children are not searched, so a folder never yields one of its own views
        // as the match.
        if (view instanceof ViewGroup && !(view instanceof FolderIcon)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BubbleTextView found = findIcon(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first in child order; returns the first FolderIcon found, or null.
     */
    private static FolderIcon findFolderIcon(View view) {
        if (view instanceof FolderIcon) {
            return (FolderIcon) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FolderIcon found = findFolderIcon(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

