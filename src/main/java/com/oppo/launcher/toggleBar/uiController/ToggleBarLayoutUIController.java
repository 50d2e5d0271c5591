/*
 * Toggle bar panel for choosing the workspace grid size, with a recycler whose adapter starts from
 * the current layout settings and the grid items from LayoutSettingsHelper. resume fades out the
 * workspace page indicator, relayouts the current page and notifies the helper. pause records
 * whether a back action is present and, if so, saves the adapter's column and line count. destroy
 * fades the indicator back in, relayouts the page and hands column, line and that flag to the
 * helper, so the flag reflects the last pause before it.
 */
package com.oppo.launcher.toggleBar.uiController;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorWorkspace;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.UiConfig;
import com.oppo.launcher.toggleBar.LayoutSettingsHelper;
import com.oppo.launcher.toggleBar.adapter.ToggleBarLayoutAdapter;
import com.oppo.launcher.toggleBar.views.ToggleBarRecyclerView;

public class ToggleBarLayoutUIController extends ToggleBarBaseUIController {
    private static final String TAG = "ToggleBarLayoutUIController";
    private ToggleBarLayoutAdapter mAdapter;
    private ToggleBarRecyclerView mRecyclerView;
    /**
     * Set by pause and read by destroy; false until a pause with a back action.
     */
    private boolean mIsBackActionNotNull;

    public ToggleBarLayoutUIController(Launcher launcher) {
        super(launcher);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.toggle_bar_grid_settings;
    }

    @Override
    public void createView() {
        super.createView();
        // This recycler is also the content view that destroy removes, found through the base
        // lookup after super.createView.
        mRecyclerView = findViewById(R.id.toggle_bar_layout_recycler_view);
        if (mRecyclerView == null) {
            throw new RuntimeException("can not find the view. id: toggle_bar_layout_recycler_view");
        }
        int[] layoutSettings = UiConfig.getCurrentLayoutSettings(mLauncher);
        mAdapter = new ToggleBarLayoutAdapter(mLauncher, layoutSettings,
                LayoutSettingsHelper.getGridSettingItems(mLauncher));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(View view, int position, int index, Object o) {
    }

    @Override
    public int getContentViewHeight() {
        return mLauncher.getResources().getDimensionPixelSize(R.dimen.toggle_bar_single_line_height);
    }

    @Override
    public View getContentView() {
        return mRecyclerView;
    }

    public void refreshCurrentPage() {
        LayoutSettingsHelper.refreshToggleBarLayout(mLauncher);
    }

    @Override
    public void resume() {
        super.resume();
        startPagePointAnim(false);
        requestLayoutCurrentPage();
        LayoutSettingsHelper.onToggleBarLayoutResume(mLauncher);
    }

    @Override
    public void pause(int switchState, boolean isBackActionNotNull) {
        // Column and line are saved only when a back action is present; either way the flag is
        // stored for destroy.
        if(isBackActionNotNull) {
            LayoutSettingsHelper.saveLayoutInfo(mLauncher, mAdapter.getColumn(), mAdapter.getLine());
            mIsBackActionNotNull = true;
        }else{
            mIsBackActionNotNull = false;
        }
    }

    @Override
    public void destroy(boolean animate) {
        // Base teardown runs first; mAdapter is still read afterwards, since the base destroy does
        // not clear it.
        super.destroy(animate);
        startPagePointAnim(true);
        requestLayoutCurrentPage();
        LayoutSettingsHelper.onToggleBarLayoutDestroy(mLauncher, mAdapter.getColumn(), mAdapter.getLine(),
                mIsBackActionNotNull);
    }

    private void requestLayoutCurrentPage() {
        ColorWorkspace workspace = null;
        if(mLauncher == null){
            return;
        }else{
            workspace = mLauncher.getWorkspace();
        }

        if(workspace == null){
            return;
        }
        CellLayout cellLayout = workspace.getCurrentDropLayout();
        if(cellLayout != null){
            cellLayout.requestLayout();
        }
    }

    /**
     * enter true fades the indicator from 0 to 1 (used on destroy), false fades it from 1 to 0
     * (used on resume), over 330 ms via the View alpha property. Returns without animating if
     * there is no launcher, workspace or page indicator.
     */
    private void startPagePointAnim(boolean enter) {
        ColorWorkspace workspace = null;
        if(mLauncher == null){
            return;
        }else{
            workspace = mLauncher.getWorkspace();
        }

        if(workspace == null){
            return;
        }

        View pageCountPoint = workspace.getPageIndicator();
        if(pageCountPoint == null){
            return;
        }

        ValueAnimator alpha = ObjectAnimator.ofFloat(pageCountPoint, "alpha", enter ? 0.0f : 1.0f, enter ? 1.0f : 0.0f);
        alpha.setDuration(330);
        alpha.start();

    }
}
