package com.android.quickstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.MotionEvent;

import com.android.launcher3.LauncherState;
import com.android.quickstep.views.RecentsView;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.coloros.quickstep.gesture.helper.PhoneStateMonitorHelper;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.Collections;

/**
 * A swipe up from the bottom edge over an app, with gesture navigation and this launcher as home:
 * the gesture service gives the touches to the other-app input consumer, whose handler moves the
 * app's window with the finger and ends the gesture at home, in recents or back in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeUpGestureTest {

    private Launcher mLauncher;
    private ServiceController<TouchInteractionService> mService;
    private final GestureServiceStarter.SystemUi mSystemUi = new GestureServiceStarter.SystemUi();
    private int mHeight;
    /** The touches' time, going on from test to test as the system's does. */
    private static long sTime = 1000;

    @Before
    public void setUp() {
        mLauncher = LauncherStarter.start();
        // Gesture navigation, without the keys.
        Settings.Secure.putInt(mLauncher.getContentResolver(), "hide_navigationbar_enable", 3);
        // The camera is on top, over the launcher.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.taskId = 7;
        task.topActivity = new ComponentName("com.example.camera", "com.example.camera.MainActivity");
        task.baseActivity = task.topActivity;
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(task.topActivity);
        ActivityManager.RecentTaskInfo recent = new ActivityManager.RecentTaskInfo();
        recent.taskId = recent.persistentId = task.taskId;
        recent.topActivity = task.topActivity;
        recent.baseIntent = task.baseIntent;
        ShadowActivityManager am = shadowOf(mLauncher.getSystemService(ActivityManager.class));
        am.setTasks(Collections.singletonList(task));
        am.setRecentTasks(Collections.singletonList(recent));
        mService = GestureServiceStarter.start(mSystemUi);
        mHeight = mLauncher.getDeviceProfile().heightPx;
        idle(Duration.ZERO);
    }

    @After
    public void tearDown() {
        mService.destroy();
    }

    @Test
    public void aFlingUpGoesHome() throws RemoteException {
        GestureState gesture = swipe(0.6f, 6, 0);
        assertEquals(GestureState.GestureEndTarget.HOME, gesture.getEndTarget());
        assertTrue(gesture.hasState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED));
        assertTrue(mLauncher.isInState(LauncherState.NORMAL));
    }

    @Test
    public void aSwipeThatPausesGoesToRecents() throws RemoteException {
        GestureState gesture = swipe(0.3f, 6, 8);
        assertEquals(GestureState.GestureEndTarget.RECENTS, gesture.getEndTarget());
        assertTrue(mLauncher.isInState(LauncherState.OVERVIEW));
        // Recents shows the camera's card on its current page.
        RecentsView<?> recents = mLauncher.getOverviewPanel();
        assertEquals(7, recents.getCurrentPageTaskView().getTask().key.id);
    }

    @Test
    public void aShortSwipeGoesBackToTheApp() throws RemoteException {
        GestureState gesture = swipe(0.045f, 3, 3);
        assertEquals(GestureState.GestureEndTarget.LAST_TASK, gesture.getEndTarget());
        assertTrue(mLauncher.isInState(LauncherState.NORMAL));
    }

    @Test
    public void aTouchThatDoesNotSwipeGoesToTheApp() throws RemoteException {
        GestureState gesture = swipe(0, 0, 8);
        // The touch is no gesture: the app below gets its down and up, and nothing moves.
        assertEquals(2, mSystemUi.mInjected.size());
        assertEquals(MotionEvent.ACTION_DOWN, mSystemUi.mInjected.get(0).getActionMasked());
        assertEquals(MotionEvent.ACTION_UP, mSystemUi.mInjected.get(1).getActionMasked());
        assertNull(gesture.getEndTarget());
        assertTrue(mLauncher.isInState(LauncherState.NORMAL));
    }

    @Test
    public void theWindowsOfAnEndedAnimationAreLetGo() {
        Rect screen = new Rect(0, 0, 1080, 2340);
        RemoteAnimationTargetCompat app = new RemoteAnimationTargetCompat(7,
                RemoteAnimationTargetCompat.MODE_CLOSING, screen,
                RemoteAnimationTargetCompat.ACTIVITY_TYPE_STANDARD, false);
        RemoteAnimationTargetCompat wallpaper = new RemoteAnimationTargetCompat(-1,
                RemoteAnimationTargetCompat.MODE_OPENING, screen,
                RemoteAnimationTargetCompat.ACTIVITY_TYPE_UNDEFINED, true);
        new RemoteAnimationTargets(new RemoteAnimationTargetCompat[] {app},
                new RemoteAnimationTargetCompat[] {wallpaper},
                RemoteAnimationTargetCompat.MODE_CLOSING).release();
        assertFalse(app.leash.visible);
        assertFalse(wallpaper.leash.visible);
    }

    /**
     * Swipes up from the bottom edge by {@code fraction} of the screen in {@code moves} frames,
     * holds still for {@code pauses} frames of 50 ms, and lifts; returns the gesture's state.
     */
    private GestureState swipe(float fraction, int moves, int pauses) throws RemoteException {
        long down = sTime;
        float x = mLauncher.getDeviceProfile().widthPx / 2f;
        float y = mHeight - 5;
        send(down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= moves; i++) {
            send(down, MotionEvent.ACTION_MOVE, x, y - mHeight * fraction * i / moves);
        }
        float end = y - mHeight * fraction;
        for (int i = 0; i < pauses; i++) {
            sTime += 50;
            send(down, MotionEvent.ACTION_MOVE, x, end);
        }
        send(down, MotionEvent.ACTION_UP, x, end);
        idle(Duration.ofSeconds(3));
        return PhoneStateMonitorHelper.INSTANCE.get().getMGestureState();
    }

    private void send(long downTime, int action, float x, float y) throws RemoteException {
        sTime += 16;
        GestureServiceStarter.send(MotionEvent.obtain(downTime, sTime, action, x, y, 0));
        idle(Duration.ofMillis(16));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
