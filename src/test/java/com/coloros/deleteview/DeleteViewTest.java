/*
 * Drives DeleteView's renderer by hand in place of a GL thread. It checks that the animation clock
 * stays at zero before start and advances after it, that the view keeps frame work scheduled on
 * the main looper while attached, and that it drops its particle program once removed from its
 * parent. Private fields are read by reflection, so renaming mRenderer, mTime or mParticleProgram
 * breaks the test.
 */
package com.coloros.deleteview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import com.oppo.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeleteViewTest {

    /** What the GL thread does on a device: create the surface, size it and draw a frame. */
    private static void drawFrames(DeleteRenderer renderer, int frames) {
        // Each step first advances the main looper by 16 ms, about one 60 Hz frame, so that work
        // the view posts runs between drawn frames.
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            renderer.onDrawFrame(null);
        }
    }

    @Test
    public void particleAnimationRunsFromStartUntilDetached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        DeleteView view = new DeleteView(activity);
        root.addView(view);
        DeleteRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");

        view.setIconSize(156, 156);
        view.setDefaultResource(R.drawable.delete_app_more_icon);
        view.setSpeed(1.f);
        view.setBitmap(Bitmap.createBitmap(156, 156, Bitmap.Config.ARGB_8888), false);
        // Surface callbacks come in the order a GL thread would call them: created, then sized to
        // a 1080 by 2340 screen, then drawn.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 2340);
        drawFrames(renderer, 3);
        // Three frames drawn before start must leave the clock at exactly zero.
        assertEquals(0.f, (float) ReflectionHelpers.getField(renderer, "mTime"), 0.f);

        view.start();
        drawFrames(renderer, 10);
        // With speed 1, ten more frames must carry the clock past 0.1.
        assertTrue((float) ReflectionHelpers.getField(renderer, "mTime") > 0.1f);
        // The view keeps asking for frames while it runs, and stops once it leaves the panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A task still scheduled after a further second of idling shows the running view keeps
        // requesting frames.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);

        root.removeView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A zero next-task time means nothing is left scheduled, so frame requests stop once the
        // view is detached.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // Detaching must also clear the particle program.
        assertNull(ReflectionHelpers.getField(renderer, "mParticleProgram"));
    }
}
