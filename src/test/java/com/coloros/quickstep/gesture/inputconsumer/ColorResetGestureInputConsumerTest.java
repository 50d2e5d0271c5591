/*
 * Checks ColorResetGestureInputConsumer together with TaskAnimationManager. In the first test a
 * recording SystemUI proxy is installed and a recents animation is marked started. Touches fed to
 * the consumer must finish that animation and be injected as down/up pairs, while a down whose
 * event time trails its down time is dropped along with its stream. The second test checks that a
 * cancel arriving from an animation already replaced by a newer one leaves the manager's current
 * animation running.
 */
package com.coloros.quickstep.gesture.inputconsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.android.quickstep.RecentsAnimationCallbacks;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.TaskAnimationManager;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorResetGestureInputConsumerTest {

    /** What SystemUI gets injected. */
    private static class Injected implements ISystemUiProxy {
        final List<MotionEvent[]> events = new ArrayList<>();

        @Override
        public void setShelfHeight(boolean visible, int shelfHeight) { }

        @Override
        public void notifyInjectAllEvent(MotionEvent down, MotionEvent up, List<MotionEvent> m) { }

        @Override
        public void notifyInjectEvent(MotionEvent down, MotionEvent up) {
            events.add(new MotionEvent[] {down, up});
        }

        @Override
        public void notifyKeyEvent(int keyCode) { }

        @Override
        public void startScreenPinning(int taskId) { }
    }

    @Test
    public void touchDuringRecentsAnimationEndsItAndReachesTheApp() {
        Injected systemUi = new Injected();
        SystemUiProxy.INSTANCE.get(RuntimeEnvironment.getApplication()).setProxy(systemUi);
        TaskAnimationManager manager = new TaskAnimationManager();
        RecentsAnimationControllerCompat controller = new RecentsAnimationControllerCompat();
        // The animation is marked started directly, with a controller the test can query, so no
        // real animation runs.
        manager.onRecentsAnimationStarted(controller);
        ColorResetGestureInputConsumer consumer = new ColorResetGestureInputConsumer(manager);

        // Down time 100 and event time 120 give a 20 ms gap, which is still injected.
        MotionEvent down = MotionEvent.obtain(100, 120, MotionEvent.ACTION_DOWN, 10, 10, 0);
        consumer.onMotionEvent(down);
        // The down alone must finish the controller and clear the running flag.
        assertTrue(controller.isFinished());
        assertFalse(manager.isRecentsAnimationRunning());
        MotionEvent up = MotionEvent.obtain(100, 200, MotionEvent.ACTION_UP, 10, 10, 0);
        consumer.onMotionEvent(up);
        // The down and the up each cause one injection: the first passes the down event itself as
        // its down argument, the second passes null there.
        assertEquals(2, systemUi.events.size());
        assertSame(down, systemUi.events.get(0)[0]);
        assertNull(systemUi.events.get(1)[0]);

        // A down 1 ms after its down time is not injected, nor is the rest of its stream.
        consumer.onMotionEvent(MotionEvent.obtain(300, 301, MotionEvent.ACTION_DOWN, 10, 10, 0));
        consumer.onMotionEvent(MotionEvent.obtain(300, 350, MotionEvent.ACTION_UP, 10, 10, 0));
        // The count stays at the two earlier injections.
        assertEquals(2, systemUi.events.size());
        // Clearing the proxy keeps the recorder away from later tests in the same process.
        SystemUiProxy.INSTANCE.get(RuntimeEnvironment.getApplication()).setProxy(null);
    }

    @Test
    public void aLateCancelOfTheEndedAnimationLeavesTheNewOneRunning() {
        TaskAnimationManager manager = new TaskAnimationManager();
        RecentsAnimationCallbacks.RecentsAnimationListener gesture =
                new RecentsAnimationCallbacks.RecentsAnimationListener() { };
        Intent intent = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One listener serves as both listener arguments; the returned callbacks belong to the
        // first animation and are kept for the late cancel.
        RecentsAnimationCallbacks first = manager.startRecentsAnimation(gesture, intent, gesture);
        // Idling runs whatever the start posted on the main looper before the next gesture begins.
        shadowOf(Looper.getMainLooper()).idle();
        // The next gesture ends the first animation and starts its own.
        manager.startRecentsAnimation(gesture, intent, gesture);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isRecentsAnimationRunning());

        // This cancel comes from the first animation's callbacks after it was replaced, and must
        // not stop the second.
        first.onAnimationCanceled(null);
        assertTrue(manager.isRecentsAnimationRunning());
    }
}
