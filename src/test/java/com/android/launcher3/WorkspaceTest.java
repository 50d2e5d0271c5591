/*
 * Starts the launcher in setUp and checks the loaded home screen: the page indicator's type and
 * visibility, the camera icon in the hotseat, and that clicking the clock icon launches its main
 * activity. The two static find overloads walk a view tree depth first and return the first match.
 * Other tests reuse them to locate icons, folders and views by class.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.pageindicators.ColorPageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start: the loaded home screen shows its page with the page indicator
 * and the dock, and a tap on an icon starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

    private com.oppo.launcher.Launcher mLauncher;
    private ColorWorkspace mWorkspace;

    @Before
    public void setUp() {
        mLauncher = LauncherStarter.start();
        mWorkspace = mLauncher.getWorkspace();
    }

    /** The folder with the label, or the icon of the app's package, under the view, or null. */
    public static View find(View view, Class<?> type) {
        // The root itself is tested first, then each child in order, so the first hit in a
        // pre-order, depth-first walk wins. A tree with no match gives null.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns a folder icon whose shown name equals name, or an app icon whose tag's target
     * component is in package name. It walks the tree depth first and returns the first hit, or
     * null.
     */
    public static View find(View view, String name) {
        if (view instanceof FolderIcon
                && name.equals(((FolderIcon) view).getFolderName().getText().toString())) {
            return view;
        }
        // Tags that are not ItemInfo, and items without a target component, are passed over before
        // the package is compared.
        if (view instanceof BubbleTextView && view.getTag() instanceof ItemInfo
                && ((ItemInfo) view.getTag()).getTargetComponent() != null
                && name.equals(((ItemInfo) view.getTag()).getTargetComponent().getPackageName())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeScreenShowsItsPagesAndDockAndATapStartsTheApp() {
        assertTrue(mWorkspace.getPageIndicator() instanceof ColorPageIndicator);
        assertEquals(View.VISIBLE, mWorkspace.getPageIndicator().getVisibility());
        assertNotNull(find(mLauncher.getHotseat(), "com.example.camera"));

        View clock = find(mWorkspace, "com.example.clock");
        assertTrue(clock instanceof ColorBubbleTextView);
        // A click on the icon starts its app; Robolectric records the intent rather than launching
        // it.
        clock.performClick();

        Intent started = shadowOf(mLauncher).getNextStartedActivity();
        // The full component is compared, not just the package, so the click must aim at the app's
        // main activity.
        assertEquals(new ComponentName("com.example.clock", "com.example.clock.MainActivity"),
                started.getComponent());
    }
}
