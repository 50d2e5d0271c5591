/*
 * Tests the save-mode app picker. The normal launcher is started first so its model loads the
 * installed apps. The picker is then opened with a clicked cell position and a filter list. The
 * test checks that a filtered app is left out, that search narrows the list, and that choosing a
 * row returns its component and the same position and finishes the picker.
 */
package com.oppo.launcher.superPowerSave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherAppState;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveModelItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SuperPowerSaveSelectAppActivityTest {

    @Test
    public void thePickerListsSearchesAndReturnsTheChosenApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The picker lists what the home screen's model loaded.
        LauncherStarter.start();
        // Waits up to 100 settles until the model's all-apps list holds at least APPS.length
        // entries, since the picker lists from that model.
        for (int i = 0; i < 100 && LauncherAppState.getInstance(app).getModel().getBgAllAppsList()
                .data.size() < LauncherStarter.APPS.length; i++) {
            SuperPowerSaveModeLauncherTest.settle(1);
        }

        // Clock is on the grid already, so the picker leaves it out.
        SuperPowerSaveModelItemInfo onGrid = new SuperPowerSaveModelItemInfo();
        onGrid.packageName = "com.example.clock";
        onGrid.className = "com.example.clock.MainActivity";
        ArrayList<SuperPowerSaveModelItemInfo> filter = new ArrayList<>();
        filter.add(onGrid);
        // The position 2, 1 is expected back unchanged in the result.
        Intent intent = new Intent(app, SuperPowerSaveSelectAppActivity.class)
                .putExtra(SuperPowerSaveModeLauncher.CLICK_POSITION_X, 2)
                .putExtra(SuperPowerSaveModeLauncher.CLICK_POSITION_Y, 1)
                .putParcelableArrayListExtra(SuperPowerSaveModeLauncher.FILTER_PACKAGE_LIST, filter);
        SuperPowerSaveSelectAppActivity picker = Robolectric.buildActivity(
                SuperPowerSaveSelectAppActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.super_power_save_recycler_view);
        // Clock is in the filter, so the list has one row fewer than the installed apps.
        assertEquals(LauncherStarter.APPS.length - 1, list.getAdapter().getItemCount());

        EditText search = picker.findViewById(R.id.super_power_save_search_input);
        // The query leaves a single row, which the result below expects to be the notes app.
        search.setText("not");
        // Checked with no idling, so the filter is applied as the text changes.
        assertEquals(1, list.getAdapter().getItemCount());

        // A layout pass is needed before position 0 has a holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // This is the code that SuperPowerSaveModeLauncherTest passes back to the save-mode
        // launcher.
        assertEquals(SuperPowerSaveModeLauncher.SAVE_MODE_SELECT_APP_RESULT_CODE, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.MainActivity"),
                result.getParcelableExtra(SuperPowerSaveModeLauncher.CLICK_APP_INFO_COMPONENT));
        assertEquals(2, result.getIntExtra(SuperPowerSaveModeLauncher.CLICK_POSITION_X, -1));
        assertEquals(1, result.getIntExtra(SuperPowerSaveModeLauncher.CLICK_POSITION_Y, -1));
        assertTrue(picker.isFinishing());
    }
}
