/*
 * Drives UxInteractView's theme row, shape buttons and seek bars under Robolectric, and checks the
 * icon config handed to its change listener. setUp gives the view an AppCompat theme, registers a
 * listener that keeps the latest config and a count of calls, and seeds theme 1 with icon size
 * 5600, foreground 6000 and radius 36. Taps on the theme row go through tapTheme, which lays the
 * row out first. The custom theme test also walks the permission sheet that opens before that
 * theme is applied.
 */
package com.oplus.uxicon.ui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.color.support.widget.seekbar.ColorSeekBar;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.ui.R;
import com.oplus.uxicon.ui.util.PermissionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

// A plain Application until the manifest's LauncherApplication is in the build.
@RunWith(RobolectricTestRunner.class)
public class UxInteractViewTest {
    private UxInteractView mView;
    /**
     * A copy taken inside the listener, so the assertions see the config as it was at that call.
     */
    private IconConfig mLastConfig;
    /**
     * The second test compares this count before and after a tap to show that opening the
     * permission sheet alone changes nothing.
     */
    private int mChanges;

    @Before
    public void setUp() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light);
        mView = new UxInteractView(context);
        mView.setIconConfigChangeListener((config, fontSize, iconPack) -> {
            mLastConfig = config.copy();
            mChanges++;
        });
        IconConfig config = new IconConfig();
        config.setTheme(1);
        config.setIconSize(5600);
        config.setForegroundSize(6000);
        config.setIconRadius(36);
        mView.setIconConfig(config, null, 2, true);
    }

    /**
     * A RecyclerView binds no view holders until it is measured and laid out, so without these
     * steps findViewHolderForAdapterPosition would return null.
     */
    private void tapTheme(int position) {
        RecyclerView row = mView.findViewById(R.id.recycler_theme);
        row.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        row.layout(0, 0, 2000, 400);
        row.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void themeShapeAndSizeControlsChangeTheIconConfig() {
        tapTheme(1);
        // Theme position 1 gives theme 2 and also moves the foreground size from 6000 to 4800.
        assertEquals(2, mLastConfig.getTheme());
        assertEquals(4800, mLastConfig.getForegroundSize());

        ColorSeekBar iconSize = mView.findViewById(R.id.icon_size_seek_bar);
        iconSize.setProgress(iconSize.getMax());
        float density = mView.getResources().getDisplayMetrics().density;
        int endPx = mView.getResources().getDimensionPixelSize(R.dimen.ux_icon_size_end);
        // The expected size is the end dimension turned from px to dp and scaled by 100. For
        // example, 168px at density 3 gives 5600.
        assertEquals(Math.round(endPx * 100f / density), mLastConfig.getIconSize());
    }

    @Test
    public void customThemeWaitsForThePermissionSheetAndThenTakesShapeAndRadius() {
        int before = mChanges;
        // Position 3 is the custom theme, which waits for the permission sheet.
        tapTheme(3);
        // The custom theme needs the art permission first: the sheet opens and nothing changes.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        assertTrue(sheet.isShowing());
        assertEquals(before, mChanges);

        // The button at child index 2 of the sheet's content closes the sheet and applies theme 3
        // with art plus set to 1.
        PermissionDialog content = findPermissionContent(sheet.getWindow().getDecorView());
        ((Button) content.getChildAt(2)).performClick();
        // Idling runs the work posted by the click before the sheet's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        // Once closed, the view keeps no reference to the sheet.
        assertNull(mView.getPermissionDialog());
        assertEquals(3, mLastConfig.getTheme());
        assertEquals(1, mLastConfig.getArtPlusOn());

        // After the custom theme, the designed octagon gives shape 1, and the custom square with
        // the radius bar at its maximum gives radius 75.
        mView.findViewById(R.id.shape_designed_octagon).performClick();
        assertEquals(1, mLastConfig.getIconShape());

        mView.findViewById(R.id.shape_custom_square).performClick();
        ColorSeekBar radius = mView.findViewById(R.id.radius_seek_bar);
        radius.setProgress(radius.getMax());
        assertEquals(75, mLastConfig.getIconRadius());
    }

    /**
     * Depth-first search of the view tree. It returns the first PermissionDialog found, or null
     * when the tree has none.
     */
    private static PermissionDialog findPermissionContent(View view) {
        if (view instanceof PermissionDialog) {
            return (PermissionDialog) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PermissionDialog found = findPermissionContent(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
