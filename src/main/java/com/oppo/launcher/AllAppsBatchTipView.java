/*
 * Bottom tip panel for batch work in the all-apps drawer, with an uninstall button and an add
 * button. It is built through CommonAlertView.createPanel, which calls initView to wire the button
 * clicks. showTipsView then stores the caller's callback and slides the panel in. On every frame
 * of that slide, and again when it ends, the panel closes itself if the launcher is no longer in
 * the ALL_APPS state. Each close that goes through closeComplete is reported back through
 * onCloseButtonDialogCallBack. showEnableContainer switches each button between enabled at full
 * alpha and a dimmed disabled look, with a different dim level in night mode.
 */
package com.oppo.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;
import com.oppo.launcher.util.LauncherUtil;

public class AllAppsBatchTipView extends CommonAlertView {
    private static final String TAG = "AllAppsBatchTipView";
    /**
     * Alpha for an enabled button; a disabled button uses 0.15 in day mode and 0.5 in night mode.
     */
    private static final float APP_TIP_BUTTON_ALPHA_NORMAL =1.0f;
    private static final float APP_TIP_BUTTON_ALPHA_NORMAL_DISABLE = 0.15f;
    private static final float APP_TIP_BUTTON_ALPHA_NIGHT_DISABLE = 0.5f;
    private boolean mIsNightMode = false;

    /**
     * Set the callback before animateShow, since the click listeners and closeComplete read the
     * field only when they fire; with null, clicks do nothing and a close reports to no one.
     */
    public void showTipsView( ButtonClickCallBack callBack) {
        this.mButtonClickCallBack = callBack;
        animateShow();
    }
    private ButtonClickCallBack mButtonClickCallBack;

    public AllAppsBatchTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AllAppsBatchTipView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    @Override
    protected int getLayoutInflateId() {
        return R.layout.batch_app_drawer_tips_container;
    }

    @Override
    public void animUpdate(ValueAnimator valueAnimator) {
        // Checked on every animation frame, so leaving all apps mid-slide removes the panel at
        // once instead of waiting for the slide to end.
        if(!mLauncher.isInState(LauncherState.ALL_APPS)){
            closeComplete();
        }
    }

    @Override
    public void animEnd() {
        if(!mLauncher.isInState(LauncherState.ALL_APPS)){
            closeComplete();
        }
    }

    @Override
    protected boolean isOfType(int i) {
        // Reports a match only when bit 0x200000 is set in the requested type mask, so
        // floating-view type queries can find this panel.
        return (i & 0x200000) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent mv) {
        // The panel body itself never consumes touches; the two buttons handle their own clicks.
        return false;
    }
    @Override
    public void initView(View view) {
        if(view==null) return;
        View uninstallTips=view.findViewById(R.id.uninstall_tips);
        if(uninstallTips != null){
            uninstallTips.setOnClickListener(v -> {
                // The callback is read at click time, so it may be set after initView has run; a
                // tap is dropped when LauncherUtil.isFastClick reports true.
                if(mButtonClickCallBack!=null && !LauncherUtil.isFastClick()){
                    mButtonClickCallBack.onUninstallButtonClick(AllAppsBatchTipView.this);
                }
            });
        }

        View addTips=view.findViewById(R.id.add_tips);
        if(addTips != null){
            addTips.setOnClickListener(v -> {
                if(mButtonClickCallBack!=null && !LauncherUtil.isFastClick()){
                    mButtonClickCallBack.onAddButtonClick(AllAppsBatchTipView.this);
                }
            });
        }
    }
    public void showEnableContainer(boolean disableButton, boolean addButton){
        // Night mode is re-read from the current configuration on each call, so a theme change
        // shows up the next time the buttons are updated.
        mIsNightMode = ((mLauncher.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==Configuration.UI_MODE_NIGHT_YES);
        //uninstall button
        ColorBubbleTextView uninstallContainer = (ColorBubbleTextView) findViewById(R.id.uninstall_tips);
        if(uninstallContainer != null) {
            // disableButton true gives the uninstall button full alpha and enables it; false dims
            // it to 0.5 in night mode or 0.15 otherwise, and disables it.
            float alpha = disableButton ? APP_TIP_BUTTON_ALPHA_NORMAL :(mIsNightMode ?
                    APP_TIP_BUTTON_ALPHA_NIGHT_DISABLE : APP_TIP_BUTTON_ALPHA_NORMAL_DISABLE);
            uninstallContainer.setAlpha(alpha);
            uninstallContainer.setEnabled(disableButton);
        }
        //add button
        ColorBubbleTextView addContainer = (ColorBubbleTextView) findViewById(R.id.add_tips);
        if(addContainer != null){
            float alpha = addButton ? APP_TIP_BUTTON_ALPHA_NORMAL : (mIsNightMode ?
                    APP_TIP_BUTTON_ALPHA_NIGHT_DISABLE : APP_TIP_BUTTON_ALPHA_NORMAL_DISABLE);
            addContainer.setAlpha(alpha);
            addContainer.setEnabled(addButton);
        }
    }

    public static void checkAndRemoveAllAppsBatchTipView(ActivityContext activityContext){
        BaseDragLayer baseDragLayer= activityContext.getDragLayer();
        if(baseDragLayer==null) return;
        int count =baseDragLayer.getChildCount();
        // Walks children from last to first so removing one does not shift the indices still to be
        // visited; every AllAppsBatchTipView in the drag layer is removed, not just the first.
        for(int i=count-1;i>=0;i--){
            View view=baseDragLayer.getChildAt(i);
            if(view instanceof AllAppsBatchTipView) {
                baseDragLayer.removeView(view);
                DebugLog.debug(TAG,"checkAndRemoveAllAppsBatchTipView , i : "+i+" , count : "+ baseDragLayer.getChildCount());
            }
        }
    }

    @Override
    protected void closeComplete(){
        // The base detaches the view first, and only then is the owner told the panel is gone, on
        // every close route including the automatic one when all apps is left.
        super.closeComplete();
        if(mButtonClickCallBack != null){
            mButtonClickCallBack.onCloseButtonDialogCallBack();
        }
    }

    public interface ButtonClickCallBack{
        void onUninstallButtonClick(CommonAlertView view);
        void onAddButtonClick(CommonAlertView view);

        void onCloseButtonDialogCallBack();
    }
}
