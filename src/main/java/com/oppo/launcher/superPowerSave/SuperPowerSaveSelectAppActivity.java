/*
 * Shows a searchable grid for picking apps in power save mode. onCreate reads the tapped position
 * and a package filter list from the intent. It copies the model's all-apps list, filters it
 * through SuperPowerSaveAppsManager and sorts it, then loads the result into a private
 * AllAppsStore with the model's flags. setup then applies a user matcher and wires the list into
 * the search layout and recycler view. The activity's base context is replaced with the one from
 * DisplayDensityUtils.getDefaultDisplayContext.
 */
package com.oppo.launcher.superPowerSave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.keyboard.FocusedItemDecorator;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.views.BaseDragLayer;
import com.oppo.launcher.MultiAppManager;
import com.oppo.launcher.R;
import com.oppo.launcher.mode.DisplayDensityUtils;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveAppsManager;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveSelectAppsList;
import com.oppo.launcher.superPowerSave.superPowerSaveSearch.SuperPowerSaveSearchContainerLayout;
import com.oppo.launcher.superPowerSave.view.SuperPowerSaveSelectAppRecyclerView;
import com.oppo.launcher.superPowerSave.view.SuperPowerSaveSelectAppsAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class SuperPowerSaveSelectAppActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SuperPowerSaveSelectAppActivity ";

    /**
     * Accepts items of this process's user or of the multi-app user; setup applies it as the
     * list's item filter.
     */
    private final ItemInfoMatcher mPersonalMatcher = ItemInfoMatcher.ofUser(Process.myUserHandle())
            .or(ItemInfoMatcher.ofUser(MultiAppManager.MULTI_USER_HANDLE));

    private SuperPowerSaveSelectAppRecyclerView mEnergySaveRecyclerView;
    private SuperPowerSaveSelectAppsAdapter mEnergySaveGridAdapter;
    private SuperPowerSaveSelectAppsList mEnergySaveAppsList;

    private LauncherAppState mLauncherAppState = LauncherAppState.getInstance(this);
    private AllAppsStore mAllAppsStore = null;

    private SuperPowerSaveSearchContainerLayout mSuperPowerSaveSearchContainerLayout = null;
    private SuperPowerSaveAppsManager mSuperPowerSaveAppsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both coordinates default to 0 when the extras are absent, and they are passed to the
        // adapter as the click position.
        int clickX = intent.getIntExtra("CLICK_X", 0);
        int clickY = intent.getIntExtra("CLICK_Y", 0);
        setContentView(R.layout.super_power_save_icon_select_layout);

        getWindow().setStatusBarColor(getColor(R.color_2.launcher_super_power_save_bg_color));
        getWindow().setNavigationBarColor(getColor(R.color_2.launcher_super_power_save_bg_color));

        mEnergySaveRecyclerView = (SuperPowerSaveSelectAppRecyclerView) findViewById(R.id.super_power_save_recycler_view);
        mSuperPowerSaveSearchContainerLayout = (SuperPowerSaveSearchContainerLayout) findViewById(R.id.super_power_save_search_layout);

        mSuperPowerSaveAppsManager = new SuperPowerSaveAppsManager(SuperPowerSaveSelectAppActivity.this);
        // A separate store, so the grid holds only the filtered apps and not the launcher's own
        // all-apps list.
        mAllAppsStore = new AllAppsStore(getApplicationContext());
        mAllAppsStore.setApps(filterAllApps(intent), mLauncherAppState.getModel().getBgAllAppsList().getFlags());
        // Set before the apps list and adapter are created.
        mDeviceProfile = mLauncherAppState.getInvariantDeviceProfile().getDeviceProfile(this);

        mEnergySaveAppsList = new SuperPowerSaveSelectAppsList(this, mAllAppsStore);
        mEnergySaveGridAdapter = new SuperPowerSaveSelectAppsAdapter(this, mEnergySaveAppsList);
        mEnergySaveGridAdapter.setClickPosition(clickX, clickY);
        mEnergySaveAppsList.setAdapter(mEnergySaveGridAdapter);
        setup();
    }


    /**
     * Filters a copy of the model's all-apps data, so filtering does not touch the model's list. A
     * null or empty result gives an empty array. Sorting by component key makes the order
     * independent of the model's order.
     */
    private AppInfo[] filterAllApps(Intent intent) {
        ArrayList filterPackageList = intent.getParcelableArrayListExtra("FILTER_PACKAGE_LIST");

        ArrayList<AppInfo> unfilteredApps = new ArrayList<>(mLauncherAppState.getModel().getBgAllAppsList().data);

        ArrayList<AppInfo> appLists = mSuperPowerSaveAppsManager.filterApps(SuperPowerSaveSelectAppActivity.this, unfilteredApps, filterPackageList);
        AppInfo[] filteredApps = new AppInfo[0];
        if (appLists != null && !appLists.isEmpty()) {
            filteredApps = new AppInfo[appLists.size()];
            for (int i = 0, j = appLists.size(); i < j; i++) {
                filteredApps[i] = appLists.get(i);
            }
        }
        Arrays.sort(filteredApps, AppInfo.COMPONENT_KEY_COMPARATOR);
        return filteredApps;
    }

    /**
     * The user matcher is applied before the list is handed to the search layout and recycler
     * view.
     */
    void setup() {
        // Update the full and filtered lists.
        mEnergySaveAppsList.updateItemFilter(mPersonalMatcher);
        mSuperPowerSaveSearchContainerLayout.setAllApp(mEnergySaveAppsList);
        mSuperPowerSaveSearchContainerLayout.initialize(mEnergySaveRecyclerView);

        mEnergySaveRecyclerView.setApps(mEnergySaveAppsList);
        mEnergySaveRecyclerView.setLayoutManager(mEnergySaveGridAdapter.getLayoutManager());
        mEnergySaveRecyclerView.setAdapter(mEnergySaveGridAdapter);
        // setItemAnimator(null) turns item change animations off.
        mEnergySaveRecyclerView.setHasFixedSize(true);
        // No animations will occur when changes occur to the items in this RecyclerView.
        mEnergySaveRecyclerView.setItemAnimator(null);
        FocusedItemDecorator focusedItemDecorator = new FocusedItemDecorator(mEnergySaveRecyclerView);
        mEnergySaveRecyclerView.addItemDecoration(focusedItemDecorator);
    }


    /**
     * Hides the keyboard only when the search layout exists and the adapter reports the keyboard
     * as shown.
     */
    public void hideKeyBoard() {
        if (mSuperPowerSaveSearchContainerLayout != null && mEnergySaveGridAdapter.isKeyBoardShow()) {
            mSuperPowerSaveSearchContainerLayout.hideKeyBoard();
        }
    }

    /**
     * Returns null; this activity has no drag layer.
     */
    @Override
    public BaseDragLayer getDragLayer() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Resources of this activity resolve against the context from getDefaultDisplayContext rather
     * than against newBase itself.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(DisplayDensityUtils.getDefaultDisplayContext(newBase));
    }
}
