/*
 * Shared lifecycle for one toggle bar panel hosted in the launcher's toggle bar root view. The
 * constructor caches the layout direction, an inflater and a state-transition helper. createView
 * finds the root and inflates the subclass's content layout into it. resume animates the root
 * height toward the subclass's height and switches the launcher to the TOGGLE_BAR state, and
 * destroy detaches the subclass's content view and drops the cached references. Subclasses supply
 * the layout id, content view and height, and createView has to run before resume, which uses the
 * root without a null check.
 */
package com.oppo.launcher.toggleBar.uiController;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.launcher3.Utilities;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.SwitchStateTransitionController;
import com.oppo.launcher.toggleBar.ToggleBarRootView;
import com.oppo.launcher.views.VHBasePageRecyclerAdapter;
import com.oppo.launcher.views.VHPageScrollRecyclerView;

public abstract class ToggleBarBaseUIController implements VHBasePageRecyclerAdapter.OnItemClickListener,
                                                           VHPageScrollRecyclerView.OnScrollIdleStateListener{
    private static final String TAG = "ToggleBarBaseUIController";
    protected Launcher mLauncher;
    protected LayoutInflater mLayoutInflater;
    protected boolean mIsRtl;
    private ToggleBarRootView mToggleRootView;
    private SwitchStateTransitionController mStateStateTransitionController;

    public ToggleBarBaseUIController(Launcher launcher){
        mLauncher = launcher;
        // Read once here; subclasses use mIsRtl to mirror direction-dependent controls.
        mIsRtl = Utilities.isRtl(mLauncher.getResources());
        mLayoutInflater = (LayoutInflater) mLauncher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStateStateTransitionController = new SwitchStateTransitionController(mLauncher);
    }

    /**
     * Throws a RuntimeException if there is no launcher or the launcher holds no view with the
     * toggle_bar_root id, so nothing is inflated against a missing host.
     */
    public void createView(){
        Launcher launcher = mLauncher;
        if (launcher == null) {
            throw new RuntimeException("drag layer is null!");
        }
        mToggleRootView = (ToggleBarRootView) launcher.findViewById(R.id.toggle_bar_root);
        if (mToggleRootView == null) {
            throw new RuntimeException("can not find toggle bar root view!");
        }
        if (DebugLog.DEBUG_DRAW_BACKGROUND) mToggleRootView.setBackgroundResource(R.drawable.debug_draw_background_red);
        mToggleRootView.setVisibility(View.VISIBLE);
        // An id of 0 skips inflation; passing the root as parent with attachToRoot false gives the
        // content the root's layout params, and addView then attaches it.
        if(getContentLayoutId() != 0) {
            mToggleRootView.addView(mLayoutInflater
                    .inflate(getContentLayoutId(), mToggleRootView, false));
        }
    }

    public abstract int getContentLayoutId();
    /**
     * destroy removes the returned view from the root; a null return makes destroy do nothing.
     */
    public abstract View getContentView();
    public abstract int getContentViewHeight();

    public void notifyDataChange(){
    }

    public void destroy(boolean animate){
        DebugLog.d(TAG,"destroy, animate = " + animate + ", launcher state = "
                + mLauncher.getStateManager().getState() + ", this = " + this);
        // Cleanup runs only when both the root and the content view exist; otherwise the root,
        // inflater and transition helper all stay set.
        if (mToggleRootView != null && getContentView() != null) {
            mToggleRootView.removeView(getContentView());
            mStateStateTransitionController = null;
            mLayoutInflater = null;
            mToggleRootView = null;
        }
    }

    public void pause(int switchState){
        DebugLog.d(TAG,"pause, index = " + switchState + ", this = " + this);
    }

    public void pause(int switchState, boolean isBackActionNotNull){
        DebugLog.d(TAG,"pause, index = " + switchState + ", isBackActionNotNull = " + isBackActionNotNull);
    }

    public void resume(){
        DebugLog.d(TAG,"resume, launcher state = "
                + mLauncher.getStateManager().getState() + ", this = " + this);
        int height = getContentViewHeight();
        // Example: if the bar last stood 300 px tall and this panel wants 200, the root stretches
        // from 300 to 200; a last height of 0, or an equal one, leaves the height unanimated.
        int lastHeight = mLauncher.getToggleBarManager().getCurrentToggleBarHeight();
        DebugLog.d(TAG, "resume -- lastHeight = " + lastHeight + ", height= " + height);
        if(lastHeight != 0 && lastHeight != height) {
            mToggleRootView.stretchHeightWithAnimation(lastHeight, height);
        }
        // Runs on every resume, after any height animation has started, moving the launcher into
        // the TOGGLE_BAR state without delay.
        mStateStateTransitionController
                .setStateWithAnimationNoDelay(ColorBaseLauncherState.TOGGLE_BAR, null, null);
    }

    public void onToggleBarItemParamsChanged(ItemInfo itemInfo){
    }

    /**
     * Searches only inside the root, and returns null before createView or after destroy has
     * cleared the root.
     */
    public <T extends View> T findViewById(int id){
        if(mToggleRootView != null){
            return mToggleRootView.findViewById(id);
        }
        return null;
    }

    @Override
    public void onScrollIdle(boolean firstItemVisible, boolean lastItemVisible) {
    }

    protected boolean isLandScape(){
        if(mToggleRootView != null){
            return mToggleRootView.isToggleBarLandScape();
        }
        return false;
    }

    public ToggleBarRootView getToggleRootView() {
        return mToggleRootView;
    }

    protected boolean isBelongFirstLevelMenu(){
        return false;
    }
}
