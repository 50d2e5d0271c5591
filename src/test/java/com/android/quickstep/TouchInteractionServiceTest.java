/*
 * Drives the gesture service through GestureServiceStarter with a recording SystemUi, then checks
 * what the service did with the touches: the keys it sent to SystemUI, the motion events it passed
 * through, the activity it started, or the toast it showed. Each test first writes secure, global
 * or system settings and a fake running task, then swipes, so the service's choice is checked
 * against that scene. The service starts in setUp after the settings are written and is destroyed
 * in tearDown. sTime is static and only grows, so event times keep rising across tests.
 * swipeUpFast and swipeUpAndPause build the two standard gestures from send, which advances the
 * clock one 16 ms frame per event and runs the main looper.
 */
package com.android.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.android.launcher3.LauncherState;
import com.android.launcher3.util.Executors;
import com.android.quickstep.views.RecentsView;
import com.coloros.quickstep.gesture.helper.ColorGestureHelper;
import com.coloros.quickstep.gesture.helper.PhoneStateMonitorHelper;
import com.coloros.quickstep.gesture.inputconsumer.NonGestureInputConsumer;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The gesture service as SystemUI starts it: the touches of the gesture area come from the
 * system's extra input service, and the keys that the launcher injects go to SystemUI.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchInteractionServiceTest {

    /**
     * The Robolectric application: its content resolver holds the settings the service reads, and
     * its shadow records the activities the service starts.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Collects what the service hands to SystemUI: mKeys holds injected key codes and mInjected
     * the motion events passed through to the app below. JUnit builds a new test instance per
     * test, so both start empty in each test.
     */
    private final GestureServiceStarter.SystemUi mSystemUi = new GestureServiceStarter.SystemUi();
    /**
     * Replaced in one test by a restarted service; tearDown destroys whichever one is current.
     */
    private ServiceController<TouchInteractionService> mService;
    /** The bottom row of the screen (320 x 470 px), where the gesture area is. */
    private static final float BOTTOM = 469;
    /** Event times go on from test to test, as they do on a device: a repeated down is dropped. */
    private static long sTime = 1000;

    /**
     * The static display is cleared and the settings are written before the service starts, so the
     * new service sees this test's display manager and settings.
     */
    @Before
    public void setUp() throws Exception {
        // The gesture helper keeps the display that it first met, as a process does; each test
        // here has a new display manager.
        Field display = ColorGestureHelper.class.getDeclaredField("sDefaultDisplay");
        // setAccessible lets reflection write the field whatever its declared access.
        display.setAccessible(true);
        // A null target works because the field is static; the helper picks up this test's display
        // the next time it looks for one.
        display.set(null, null);
        // Gesture navigation with its mistouch prevention on, for games and apps alike: it takes
        // effect in landscape only.
        Settings.Secure.putInt(mApp.getContentResolver(), "hide_navigationbar_enable", 2);
        Settings.Secure.putInt(mApp.getContentResolver(), "gesture_mistouch_prevention_enable", 1);
        Settings.Secure.putInt(mApp.getContentResolver(), "gesture_mistouch_in_game_mode", 1);
        mService = GestureServiceStarter.start(mSystemUi);
    }

    @After
    public void tearDown() {
        // Destroys the current instance, which after the super power save test is the restarted
        // one.
        mService.destroy();
    }

    @Test
    public void inChildrenModeASwipeUpGoesHomeAndAPauseOpensNoRecents() throws RemoteException {
        Settings.Global.putInt(mApp.getContentResolver(), "children_mode_on", 1);
        // Runs anything posted to the main looper for the settings change before the first touch
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();

        // In children mode a held swipe neither sends a key nor starts recents.
        swipeUpAndPause();
        assertTrue(mSystemUi.mKeys.isEmpty());
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // The fling then produces exactly one HOME key; an equal single-element list rules out
        // repeats.
        swipeUpFast();
        assertEquals(Collections.singletonList(KeyEvent.KEYCODE_HOME), mSystemUi.mKeys);
    }

    @Test
    public void superPowerSaveModeThatCameOnWhileTheServiceWasAwayIsFollowedOnItsReturn()
            throws RemoteException {
        // The old service is destroyed before the setting changes, so the change happens while no
        // service runs and only the new service's start can pick it up.
        mService.destroy();
        Settings.System.putInt(mApp.getContentResolver(), "super_powersave_mode_state", 1);
        mService = GestureServiceStarter.start(mSystemUi);

        swipeUpFast();
        assertEquals(Collections.singletonList(KeyEvent.KEYCODE_HOME), mSystemUi.mKeys);
    }

    @Test
    public void whenFocusModeEndsASwipeIsNoLongerTakenHome() throws RemoteException {
        Settings.Secure.putInt(mApp.getContentResolver(), "focusmode_switch", 1);
        shadowOf(Looper.getMainLooper()).idle();
        swipeUpFast();
        assertEquals(Collections.singletonList(KeyEvent.KEYCODE_HOME), mSystemUi.mKeys);

        Settings.Secure.putInt(mApp.getContentResolver(), "focusmode_switch", 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The list still holds one HOME key: once focus mode is off, this second fling adds no key
        // of its own.
        swipeUpFast();
        assertEquals(Collections.singletonList(KeyEvent.KEYCODE_HOME), mSystemUi.mKeys);
    }

    @Test
    public void overAZoomWindowAPauseOpensRecentsAndAFlingGoesHome() throws RemoteException {
        // Children mode is off: the special scene is a task in a zoom window, over which no
        // recents animation runs.
        Settings.Global.putInt(mApp.getContentResolver(), "children_mode_on", 0);
        runningTask(new ComponentName("com.example.notes", "com.example.notes.Main"))
                .configuration.windowConfiguration.setWindowingMode(100);

        swipeUpAndPause();
        // The held swipe starts an intent with the home category and this app's package, rather
        // than sending a key.
        Intent recents = shadowOf(mApp).getNextStartedActivity();
        assertNotNull(recents);
        assertTrue(recents.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(mApp.getPackageName(), recents.getPackage());

        // The fling over the same task goes home through the HOME key.
        swipeUpFast();
        assertEquals(Collections.singletonList(KeyEvent.KEYCODE_HOME), mSystemUi.mKeys);
    }

    @Test
    public void inLandscapeTheFirstSwipeIsTakenForAMistouchAndTheNextGoesHome()
            throws RemoteException {
        Settings.Global.putInt(mApp.getContentResolver(), "children_mode_on", 1);
        // Rotation 90 puts the display in landscape, where the setUp comment says mistouch
        // prevention applies.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        shadowOf(Looper.getMainLooper()).idle();

        // The first fling sends no key and shows the mistouch tip; the second, within the same
        // scene, sends HOME.
        swipeUpFast();
        assertTrue(mSystemUi.mKeys.isEmpty());
        assertEquals(mApp.getString(R.string.navigation_gesture_swipe_mistouch_tips),
                ShadowToast.getTextOfLatestToast());

        swipeUpFast();
        assertEquals(Collections.singletonList(KeyEvent.KEYCODE_HOME), mSystemUi.mKeys);
    }

    @Test
    public void afterAMistouchANewTouchThatHardlyMovesGoesNowhere() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        List<Boolean> swipes = new ArrayList<>();
        // The consumer is driven directly, without the service; swipes::add records each swipe it
        // reports, so an empty list means it reported none.
        NonGestureInputConsumer consumer = new NonGestureInputConsumer(mApp, swipes::add);
        // In landscape the first swipe is taken for a mistouch.
        long down = sTime;
        // The first touch rises 40 px in 16 ms and is never lifted; the new down below starts a
        // fresh touch 32 ms after it.
        consumer.onMotionEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, BOTTOM, 0));
        consumer.onMotionEvent(
                MotionEvent.obtain(down, down + 16, MotionEvent.ACTION_MOVE, 160, BOTTOM - 40, 0));
        // A new touch, under the drag slop, lifted at once.
        long next = down + 32;
        consumer.onMotionEvent(MotionEvent.obtain(next, next, MotionEvent.ACTION_DOWN, 160, BOTTOM, 0));
        // Three moves of 3, 6 and 9 px at 4 ms steps, then an up 12 px above the start: the whole
        // touch lasts 16 ms.
        for (int step = 1; step <= 3; step++) {
            consumer.onMotionEvent(MotionEvent.obtain(
                    next, next + 4 * step, MotionEvent.ACTION_MOVE, 160, BOTTOM - 3 * step, 0));
        }
        consumer.onMotionEvent(
                MotionEvent.obtain(next, next + 16, MotionEvent.ACTION_UP, 160, BOTTOM - 12, 0));
        // Moves the shared clock past the last event so later tests' events come after these.
        sTime = next + 16;
        // Two seconds let any delayed callback, such as the toast, run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(mApp.getString(R.string.navigation_gesture_swipe_mistouch_tips),
                ShadowToast.getTextOfLatestToast());
        assertTrue(swipes.isEmpty());
    }

    @Test
    public void overAnotherLauncherATapReachesIt() throws RemoteException {
        Settings.Global.putInt(mApp.getContentResolver(), "children_mode_on", 0);
        // The running task is a home-type activity of another package.
        runningTask(new ComponentName("com.example.home", "com.example.home.Home"))
                .configuration.windowConfiguration.setActivityType(
                        WindowConfiguration.ACTIVITY_TYPE_HOME);

        long down = sTime;
        send(down, MotionEvent.ACTION_DOWN, BOTTOM);
        send(down, MotionEvent.ACTION_UP, BOTTOM);
        // The tap reaches the app below: its down and up are both injected, in order, with no key
        // and no activity start.
        assertEquals(2, mSystemUi.mInjected.size());
        assertEquals(MotionEvent.ACTION_DOWN, mSystemUi.mInjected.get(0).getActionMasked());
        assertEquals(MotionEvent.ACTION_UP, mSystemUi.mInjected.get(1).getActionMasked());
        assertTrue(mSystemUi.mKeys.isEmpty());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void besideAnotherHomeAppAPauseOverItOpensTheRecentsActivityWithTheTasks()
            throws Exception {
        Settings.Global.putInt(mApp.getContentResolver(), "children_mode_on", 0);
        // The user made another app the default home; it is on top, and the camera ran before.
        runningTask(anotherDefaultHome());
        ActivityManager.RecentTaskInfo camera = new ActivityManager.RecentTaskInfo();
        camera.taskId = camera.persistentId = 8;
        camera.topActivity = LauncherStarter.install("com.example.camera", "Camera");
        camera.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(camera.topActivity);
        shadowOf(mApp.getSystemService(ActivityManager.class))
                .setRecentTasks(Collections.singletonList(camera));

        LauncherStarter.serveAthena();

        swipeUpAndPause();
        Intent recents = shadowOf(mApp).getNextStartedActivity();
        assertEquals(new ComponentName(mApp, RecentsActivity.class), recents.getComponent());
        RecentsActivity activity = Robolectric.buildActivity(RecentsActivity.class, recents)
                .setup().get();
        // Waits up to 30 s for an empty task on the helper executor, so work queued there before
        // it has had its turn; the main looper is then idled to apply what that work posted back.
        Executors.UI_HELPER_EXECUTOR.submit(() -> { }).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        RecentsView<?> tasks = activity.getOverviewPanel();
        // Recents shows one card, and it is the camera's task 8, not the running home task 7.
        assertEquals(1, tasks.getTaskViewCount());
        assertEquals(8, tasks.getTaskViewAt(0).getTask().key.id);
        assertTrue(mSystemUi.mKeys.isEmpty());
    }

    @Test
    public void overTheLauncherASwipeThatHoldsReachesItsViewsAndOpensRecents()
            throws RemoteException {
        Launcher launcher = LauncherStarter.start();
        // The launcher itself is the task on top, so the touches reach its views.
        runningTask(launcher.getComponentName());

        swipeUpAndPause();
        // Extra time lets the transition to overview finish, since isInStableState is checked, not
        // just the target state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(launcher.getStateManager().isInStableState(LauncherState.OVERVIEW));
        assertTrue(mSystemUi.mKeys.isEmpty());
    }

    @Test
    public void besideAnotherHomeAppAFlingOverAnAppGoesToThatHomeAndAHoldToTheRecentsActivity()
            throws RemoteException {
        Settings.Global.putInt(mApp.getContentResolver(), "children_mode_on", 0);
        ComponentName home = anotherDefaultHome();
        runningTask(new ComponentName("com.example.notes", "com.example.notes.Main"));

        // A fling: the system starts RecentsActivity behind the app, and the handler then the home.
        swipeUpFast();
        // The fling starts a home intent that resolves to the other default home, not to this
        // launcher.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(home, started.resolveActivity(mApp.getPackageManager()));
        // Clears the record so the next getNextStartedActivity sees only what the held swipe
        // starts.
        shadowOf(mApp).clearNextStartedActivities();

        swipeUpAndPause();
        Intent recents = shadowOf(mApp).getNextStartedActivity();
        assertEquals(new ComponentName(mApp, RecentsActivity.class), recents.getComponent());
        // Creating the activity from the started intent lets the gesture's recents animation
        // complete.
        Robolectric.buildActivity(RecentsActivity.class, recents).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GestureState gesture = PhoneStateMonitorHelper.INSTANCE.get().getMGestureState();
        assertEquals(GestureState.GestureEndTarget.RECENTS, gesture.getEndTarget());
        assertTrue(gesture.hasState(GestureState.STATE_RECENTS_ANIMATION_FINISHED));
        // Nothing further is started after RecentsActivity.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertTrue(mSystemUi.mKeys.isEmpty());
    }

    @Test
    public void aSwipeUpWhoseFingerStopsWithNoFurtherTouchOpensRecents() throws RemoteException {
        Settings.Global.putInt(mApp.getContentResolver(), "children_mode_on", 0);
        runningTask(new ComponentName("com.example.notes", "com.example.notes.Main"))
                .configuration.windowConfiguration.setWindowingMode(100);
        long down = sTime;
        send(down, MotionEvent.ACTION_DOWN, BOTTOM);
        // Same rise as swipeUpAndPause, 180 px over 12 frames, but with no still moves after it.
        for (int step = 1; step <= 12; step++) {
            send(down, MotionEvent.ACTION_MOVE, BOTTOM - 15 * step);
        }
        // The finger rests: the screen reports no touch until it lifts.
        sTime += 500;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent recents = shadowOf(mApp).getNextStartedActivity();
        assertNotNull(recents);
        assertTrue(recents.hasCategory(Intent.CATEGORY_HOME));
        // The lift ends the touch so no open gesture is left behind.
        send(down, MotionEvent.ACTION_UP, BOTTOM - 180);
    }

    /** The user makes another app the default home. */
    private ComponentName anotherDefaultHome() {
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        // The activity is added and exported so the package manager can resolve intents to it.
        pm.addActivityIfNotPresent(home).exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, filter);
        // Marks the activity as the preferred match for the MAIN/HOME/DEFAULT filter, so a home
        // intent resolves to it.
        mApp.getPackageManager().addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY,
                new ComponentName[] {home}, home);
        return home;
    }

    /** The system reports a task of {@code activity} as the one running on top. */
    private ActivityManager.RunningTaskInfo runningTask(ComponentName activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Every task made here is task 7; the returned object lets a test change its configuration
        // afterwards.
        task.taskId = 7;
        task.topActivity = activity;
        task.baseActivity = activity;
        task.baseIntent = new Intent().setComponent(activity);
        shadowOf(mApp.getSystemService(ActivityManager.class))
                .setTasks(Collections.singletonList(task));
        return task;
    }

    /** A quick swipe up from the bottom edge, released at speed. */
    private void swipeUpFast() throws RemoteException {
        long down = sTime;
        send(down, MotionEvent.ACTION_DOWN, BOTTOM);
        // Five moves of 40 px at 16 ms each: 240 px in 80 ms, about 3 px per ms, lifted at that
        // speed at y 229.
        for (int step = 1; step <= 5; step++) {
            send(down, MotionEvent.ACTION_MOVE, BOTTOM - 40 * step);
        }
        send(down, MotionEvent.ACTION_UP, BOTTOM - 240);
    }

    /** A swipe up that stops and holds still, then lifts. */
    private void swipeUpAndPause() throws RemoteException {
        long down = sTime;
        send(down, MotionEvent.ACTION_DOWN, BOTTOM);
        // Twelve moves of 15 px: 180 px in 192 ms, to y 289.
        for (int step = 1; step <= 12; step++) {
            send(down, MotionEvent.ACTION_MOVE, BOTTOM - 15 * step);
        }
        // Ten moves in place at y 289, 160 ms of holding still with touches still arriving.
        for (int step = 0; step < 10; step++) {
            send(down, MotionEvent.ACTION_MOVE, BOTTOM - 180);
        }
        // A further 500 ms with no touches before the lift.
        sTime += 500;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        send(down, MotionEvent.ACTION_UP, BOTTOM - 180);
    }

    /** One touch at the middle of the screen, a frame after the last. */
    private void send(long downTime, int action, float y) throws RemoteException {
        // Each event is one 16 ms frame after the last; x 160 is the middle of the 320 px wide
        // screen.
        sTime += 16;
        MotionEvent event = MotionEvent.obtain(downTime, sTime, action, 160, y, 0);
        GestureServiceStarter.send(event);
        // The looper clock advances with the event time, so timers the service sets run at the
        // times they would on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
}
