/*
 * Shows the apps of a SuperPowerSaveSelectAppsList in a four-column grid and turns a tap into the
 * activity's result. The activity is expected to call setClickPosition with the home cell being
 * filled before any tap. selectApp then packs the tapped app's component, that cell and the app's
 * user id into an Intent, sets it as the result and finishes the activity. The adapter also owns
 * the GridLayoutManager for the grid and reports whether the soft keyboard is up.
 */
package com.oppo.launcher.superPowerSave.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.model.data.AppInfo;
import com.oppo.launcher.R;
import com.oppo.launcher.superPowerSave.SuperPowerSaveModeLauncher;
import com.oppo.launcher.superPowerSave.SuperPowerSaveSelectAppActivity;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveSelectAppsList;

/**
 * The picker's grid of apps. Tapping an app returns it to the super power save home for the cell
 * that was tapped there (result SAVE_MODE_SELECT_APP_RESULT_CODE) and closes the picker.
 */
public class SuperPowerSaveSelectAppsAdapter extends RecyclerView.Adapter<SuperPowerSaveSelectAppsAdapter.AppHolder> {
    private static final int NUM_COLUMNS = 4;

    private final SuperPowerSaveSelectAppActivity mActivity;
    private final SuperPowerSaveSelectAppsList mApps;
    private final GridLayoutManager mLayoutManager;
    /**
     * These stay 0 until setClickPosition runs, so a tap before that reports cell 0,0.
     */
    private int mClickX;
    private int mClickY;

    public SuperPowerSaveSelectAppsAdapter(SuperPowerSaveSelectAppActivity activity, SuperPowerSaveSelectAppsList apps) {
        mActivity = activity;
        mApps = apps;
        // Built once here with NUM_COLUMNS spans. getLayoutManager hands out this single instance,
        // which can be attached to only one RecyclerView at a time.
        mLayoutManager = new GridLayoutManager(activity, NUM_COLUMNS);
    }

    /** The home grid cell that the chosen app goes to. */
    public void setClickPosition(int x, int y) {
        mClickX = x;
        mClickY = y;
    }

    public GridLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public boolean isKeyBoardShow() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(mActivity.getWindow().getDecorView());
        // Null insets mean the decor view is not attached yet, and that counts as no keyboard.
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.super_power_save_select_app_item, parent, false);
        return new AppHolder(view);
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        // Indexes the list that getApps() returns at bind time, which is the same list
        // getItemCount sizes.
        final AppInfo info = mApps.getApps().get(position);
        SuperPowerSaveBubbleTextView icon = (SuperPowerSaveBubbleTextView) holder.itemView;
        icon.applyFromApplicationInfo(info);
        icon.setOnClickListener(v -> selectApp(info));
    }

    private void selectApp(AppInfo info) {
        Intent data = new Intent();
        data.putExtra(SuperPowerSaveModeLauncher.CLICK_APP_INFO_COMPONENT, info.componentName);
        data.putExtra(SuperPowerSaveModeLauncher.CLICK_POSITION_X, mClickX);
        data.putExtra(SuperPowerSaveModeLauncher.CLICK_POSITION_Y, mClickY);
        // The user id goes along with the component, so the home can tell apart copies of the same
        // app installed for different users.
        data.putExtra(SuperPowerSaveModeLauncher.CLICK_APP_USER_IDENTIFIER, info.user.getIdentifier());
        mActivity.setResult(SuperPowerSaveModeLauncher.SAVE_MODE_SELECT_APP_RESULT_CODE, data);
        mActivity.finish();
    }

    @Override
    public int getItemCount() {
        return mApps.getApps().size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        AppHolder(View itemView) {
            super(itemView);
        }
    }
}
