/*
 * Tests the workspace's effect controller on a real launcher activity, laid out at 1080×1920 and
 * caught halfway through a swipe from page 0 to page 1. setUp makes sure both pages exist, then
 * starts a 1000 ms snap to page 1 and advances the looper 300 ms. Each test then sets an effect
 * class name in EffectSetting and builds an EffectController. scrollOneFrame runs one scroll step
 * onto a RecordingCanvas, and the test inspects the matrices the effect applied. tearDown clears
 * both static effect settings so that no test sees another's choice.
 */
package com.oppo.launcher.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.Workspace;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;
import com.oppo.launcher.effect.agent.CylinderEffectAgent;
import com.oppo.launcher.effect.agent.NormalEffectAgent;
import com.oppo.launcher.toggleBar.item.ToggleBarEffectItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The workspace's effect controller during a swipe from page 0 to page 1, with the effect that
 * the setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectControllerTest {

    /** Keeps the matrices that an effect puts on the canvas. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Each matrix is copied, because the caller may reuse and change the same Matrix object
         * after concat.
         */
        final List<Matrix> matrices = new ArrayList<>();

        RecordingCanvas() {
            // A bitmap the size of the laid-out window, so nothing the effect draws falls outside
            // it.
            super(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void concat(Matrix matrix) {
            matrices.add(new Matrix(matrix));
            super.concat(matrix);
        }
    }

    private Launcher mLauncher;
    private Workspace mWorkspace;

    @Before
    public void setUp() {
        com.oppo.launcher.Launcher launcher =
                Robolectric.buildActivity(com.oppo.launcher.Launcher.class).setup().get();
        LauncherStarter.settle(launcher);
        mLauncher = launcher;
        mWorkspace = mLauncher.getWorkspace();
        // The two pages that the swipe crosses, where the loader has not bound them.
        for (int screenId = 0; screenId < 2; screenId++) {
            // The null check avoids inserting a second screen under an id the loader already
            // bound.
            if (mWorkspace.getScreenWithId(screenId) == null) {
                mWorkspace.insertNewWorkspaceScreen(screenId);
            }
        }
        View root = mLauncher.getWindow().getDecorView();
        // Exact measure specs fix getMeasuredWidth at 1080, which scrollOneFrame uses to find the
        // screen's centre.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        // The default that the controller falls back to when the chosen effect cannot be loaded;
        // see the last test.
        EffectSetting.setWorkspaceDefaultEffectClassName(mLauncher.getString(R.string.NormalCls));
        // Half way through a swipe to the second page.
        mWorkspace.snapToPage(1, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Copies the scroller's current position into the workspace's scrollX.
        mWorkspace.computeScroll();
    }

    @After
    public void tearDown() {
        // EffectSetting holds these values statically, so without this reset a name would carry
        // into the next test.
        EffectSetting.setWorkspaceEffectClassName(null);
        EffectSetting.setWorkspaceDefaultEffectClassName(null);
    }

    private RecordingCanvas scrollOneFrame(EffectController controller) {
        // Both pages of the swipe are marked visible, so the effect works on each of them.
        controller.getEffectAgent().setTempVisiblePagesRange(new int[] {0, 1});
        RecordingCanvas canvas = new RecordingCanvas();
        // The centre of the screen in scroll coordinates: with a scrollX of 400 the value is 540 +
        // 400 = 940.
        controller.doScreenScrolled(
                mWorkspace.getMeasuredWidth() / 2 + mWorkspace.getScrollX(), canvas);
        return canvas;
    }

    @Test
    public void cylinderDrawsThePagesTurnedAndNormalLeavesThem() {
        assertTrue(mWorkspace.isPageInTransition());
        assertTrue(mWorkspace.getScrollX() > 0 && mWorkspace.getScrollX() < 1080);

        EffectSetting.setWorkspaceEffectClassName(mLauncher.getString(R.string.NormalCls));
        EffectController controller = new EffectController(mLauncher, mWorkspace);
        assertTrue(controller.getEffectAgent() instanceof NormalEffectAgent);
        RecordingCanvas normal = scrollOneFrame(controller);
        // The normal effect leaves the pages untransformed, so nothing is concatenated onto the
        // canvas.
        assertTrue(normal.matrices.isEmpty());
        assertFalse(controller.getEffectAgent().canDrawChildOnAgentCanvas());

        // The controller follows the setting: the next frame runs the cylinder.
        EffectSetting.setWorkspaceEffectClassName(mLauncher.getString(R.string.CylinderCls));
        // The same controller is asked again; it picks up the new setting without being rebuilt.
        assertTrue(EffectSetting.isCurrentCylinderEffect());
        assertTrue(controller.getEffectAgent() instanceof CylinderEffectAgent);
        RecordingCanvas cylinder = scrollOneFrame(controller);
        assertTrue(controller.isAnimating());
        assertTrue(controller.getEffectAgent().canDrawChildOnAgentCanvas());
        // Each of the two pages is drawn as one strip per column, each strip moved to its own
        // place on the cylinder.
        int columns = mLauncher.getDeviceProfile().inv.numColumns;
        // One matrix per column strip on each of the two pages: with 4 columns this gives 8.
        assertEquals(2 * columns, cylinder.matrices.size());
        Set<Float> shifts = new HashSet<>();
        float[] values = new float[9];
        for (Matrix m : cylinder.matrices) {
            m.getValues(values);
            shifts.add(values[Matrix.MTRANS_X]);
        }
        // Distinct x translations show that no two strips are placed at the same spot.
        assertEquals(2 * columns, shifts.size());

        controller.resetEffect();
        assertFalse(controller.isAnimating());
        for (int i = 0; i < mWorkspace.getChildCount(); i++) {
            // After resetEffect every page is back to full opacity.
            assertEquals(1f, mWorkspace.getChildAt(i).getAlpha(), 0f);
        }
    }

    @Test
    public void eachEffectTheToggleBarListsMakesItsAgent() {
        List<ToggleBarEffectItem> items =
                LauncherEffect.getLauncherEffect(mLauncher).parserEffects(new ArrayList<>());
        // parserEffects lists exactly two effects on this configuration.
        assertEquals(2, items.size());
        for (ToggleBarEffectItem item : items) {
            assertNotNull(item.getTitle(mLauncher));
            assertNotNull(mLauncher.getDrawable(item.getThumbnailResId()));
            EffectSetting.setWorkspaceEffectClassName(item.getClassName());
            EffectController controller = new EffectController(mLauncher, mWorkspace);
            // Each listed class name must load as exactly that agent class.
            assertEquals(item.getClassName(), controller.getEffectAgent().getClass().getName());
        }
    }

    @Test
    public void anEffectThatDoesNotLoadFallsBackToTheDefault() {
        // A class name that cannot be loaded, so the controller uses the default set in setUp.
        EffectSetting.setWorkspaceEffectClassName("com.oppo.launcher.effect.agent.Missing");
        EffectController controller = new EffectController(mLauncher, mWorkspace);
        assertTrue(controller.getEffectAgent() instanceof NormalEffectAgent);
    }
}
