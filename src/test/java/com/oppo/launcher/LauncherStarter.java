package com.oppo.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.util.Executors;
import com.coloros.athena.interaction.IOppoKillerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Starts the launcher as the phone does, for tests: apps installed through the package manager,
 * then the HOME activity, until the model has loaded and bound the home screen.
 */
public final class LauncherStarter {

    /** The apps that the default home screen names. */
    public static final String[][] APPS = {
        {"com.example.clock", "Clock"}, {"com.example.camera", "Camera"},
        {"com.example.gallery", "Gallery"}, {"com.example.music", "Music"},
        {"com.example.notes", "Notes"}, {"com.example.weather", "Weather"},
    };

    /** A frame of the screen: the main looper runs what the next frame draws. */
    private static final Duration FRAME = Duration.ofMillis(16);

    private LauncherStarter() {
    }

    /** Installs an app with a launcher activity {@code packageName/.MainActivity}. */
    public static ComponentName install(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo.nonLocalizedLabel = label;
        activity.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    /** The memory manager's Athena service, which overview binds: room for swap, none expanded. */
    public static void serveAthena() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.coloros.athena", "com.coloros.athena.workflow.AthenaService"),
                new IOppoKillerManager.Stub() {
                    @Override
                    public boolean enoughStorageSpace() {
                        return true;
                    }

                    @Override
                    public int getNandSwapCurrentSwapSize() {
                        return 0;
                    }
                });
    }

    /** Installs the default home screen's apps and starts the launcher with {@code intent}. */
    public static ActivityController<Launcher> start(Intent intent) {
        serveAthena();
        for (String[] app : APPS) {
            install(app[0], app[1]);
        }
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, intent);
        controller.setup();
        settle(controller.get());
        return controller;
    }

    /** Installs the default home screen's apps and starts the launcher as HOME. */
    public static Launcher start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).get();
    }

    /**
     * Runs the main looper until the model has loaded and the launcher has bound it, and the
     * model's thread has finished what followed (such as the apps' labels from the icon cache).
     */
    public static void settle(Launcher launcher) {
        try {
            for (int i = 0; i < 200; i++) {
                // A frame's time passes on each turn, so the views are measured and drawn as on a
                // device while the model loads.
                shadowOf(Looper.getMainLooper()).idleFor(FRAME);
                // The host has no surface to draw on: the draw listeners hear of the frame here.
                launcher.getDragLayer().getViewTreeObserver().dispatchOnDraw();
                if (launcher.getModel().isModelLoaded() && !launcher.isWorkspaceLoading()) {
                    break;
                }
                Thread.sleep(20);
            }
            for (int i = 0; i < 20; i++) {
                Executors.MODEL_EXECUTOR.submit(() -> { }).get();
                shadowOf(Looper.getMainLooper()).idleFor(FRAME);
                Thread.sleep(25);
            }
        } catch (InterruptedException | ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the model's thread has done what the launcher handed it (such as a database
     * write after a drop), and the main looper has run what that posted back.
     */
    public static void finishModelTasks() {
        try {
            for (int i = 0; i < 3; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Executors.MODEL_EXECUTOR.submit(() -> { }).get(30, TimeUnit.SECONDS);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    /** The labels of the icons under {@code view}, in order. */
    public static List<String> labels(View view) {
        List<String> labels = new ArrayList<>();
        if (view instanceof com.android.launcher3.BubbleTextView) {
            labels.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                labels.addAll(labels(group.getChildAt(i)));
            }
        }
        return labels;
    }
}
