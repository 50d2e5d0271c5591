/*
 * Checks, under Robolectric, how the rapid reaction window helper reacts as a finger point moves
 * onto and off its float and mini buttons. A stub preview animation records each play it is asked
 * for, so the test can assert the order of plays. The button height is set before show(), and the
 * main looper is idled so the shown window settles before any point is tested.
 */
package com.coloros.quickstep.rapidreaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;

import com.coloros.quickstep.rapidreaction.utils.ColorRapidReactionAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RapidReactionWindowHelperTest {

    @Test
    public void fingerOnTheFloatButtonPlaysThePreviewAndOffPlaysItBack() {
        RapidReactionWindowHelper helper = RapidReactionWindowHelper.INSTANCE.get();
        List<String> played = new ArrayList<>();
        // Each play is logged as "float" or "mini", with " back" added when reversed, and gets a
        // fixed animator from a 100x200 rect to a 50x100 one.
        helper.setPreviewWindowAnimation((toFloatWindow, reverse) -> {
            played.add((toFloatWindow ? "float" : "mini") + (reverse ? " back" : ""));
            return new ColorRapidReactionAnimator(new RectF(0, 0, 100, 200),
                    new RectF(0, 0, 50, 100));
        });
        // The clear button sits 300px down: the buttons stand on that height, the float one a
        // quarter of the width from the left.
        helper.updateClearButtonPosition(1, 300);
        helper.show();
        shadowOf(Looper.getMainLooper()).idle();
        int quarter = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels / 4;

        // At y 100 the point is above the 300px button height, so it does not overlap the float
        // button.
        assertFalse(helper.showOverlapWithButtonAnimation(new Point(quarter, 100), true));
        assertTrue(helper.showOverlapWithButtonAnimation(new Point(quarter, 300), true));
        assertTrue(helper.shouldAnimateToWindow());
        assertTrue(helper.shouldAnimateToSmallWindow());
        assertFalse(helper.shouldUpdateRect());

        // Moving off the float button logs "float back" and clears shouldAnimateToWindow.
        assertFalse(helper.showOverlapWithButtonAnimation(new Point(quarter, 100), true));
        assertFalse(helper.shouldAnimateToWindow());
        // The way back follows the finger.
        assertTrue(helper.shouldUpdateRect());
        assertEquals(List.of("float", "float back"), played);

        // Three quarters of the width is the mini button's column: it logs "mini", and
        // shouldAnimateToSmallWindow turns false.
        assertTrue(helper.showOverlapWithButtonAnimation(new Point(quarter * 3, 300), true));
        assertFalse(helper.shouldAnimateToSmallWindow());
        // Hiding logs no further play and leaves shouldAnimateToWindow false.
        helper.hide();
        assertFalse(helper.shouldAnimateToWindow());
        assertEquals(List.of("float", "float back", "mini"), played);
    }
}
