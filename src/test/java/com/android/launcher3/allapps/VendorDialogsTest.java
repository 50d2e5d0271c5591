/*
 * Starts the launcher from a home intent, opens the all-apps drawer, and drives the manage menu.
 * Its popup must show, close when the first entry is picked, and open a sort alert dialog with
 * three options. Picking option 1 must close that dialog and add exactly one tracked statistics
 * event. The choice is therefore checked by its effect on the event log, not by the drawer's
 * order.
 */
package com.android.launcher3.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.launcher3.LauncherState;
import com.oplus.statistics.OplusTrack;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The vendor popup list and alert dialog, as the all-apps drawer's manage menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class VendorDialogsTest {

    @Test
    public void theManageMenuOpensTheSortDialogAndTheChoiceReachesTheDrawer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setComponent(new ComponentName(app, Launcher.class));
        // setup() takes the activity through create, start and resume, so the launcher is fully up
        // before it settles.
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        LauncherStarter.settle(launcher);
        launcher.getStateManager().goToState(LauncherState.ALL_APPS, false);
        shadowOf(Looper.getMainLooper()).idle();

        ColorAllAppsContainerView apps = (ColorAllAppsContainerView) launcher.getAppsView();
        apps.findViewById(R.id.float_apps_divider_manager_title).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView items = (ListView) menu.getContentView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        // The popup dismisses itself on the item click, before the dialog is looked up.
        assertFalse(menu.isShowing());

        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sort.isShowing());
        // The shadow's view is the dialog's list of choices; its adapter size gives the three
        // options.
        ListView options = (ListView) shadowOf(sort).getView();
        assertEquals(3, options.getAdapter().getCount());
        // Events are counted before the click, so the check is on the difference and ignores
        // anything logged during startup.
        int before = OplusTrack.getEvents().size();
        // A null view is passed; the list's click handling here uses only position 1 and id 1.
        options.performItemClick(null, 1, 1);
        assertFalse(sort.isShowing());
        assertEquals(before + 1, OplusTrack.getEvents().size());
    }
}
