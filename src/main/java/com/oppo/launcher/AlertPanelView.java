/*
 * Shows a bottom panel with two buttons and caller-supplied content inside the launcher's drag
 * layer. It slides up from below the screen while the hotseat slides down out of its way, and both
 * movements reverse on close. Builder inflates the layout, attaches it to the drag layer at once,
 * fills the buttons and content and stores an ActionCallBack; the caller then calls animateShow.
 * Button taps, taps outside the panel and, for the uninstall variant, the back key close the panel
 * and report to the callback. The panel's float type bit lets animateShow refuse to open a second
 * panel, and handleClose removes the view once its slide-out ends.
 */
package com.oppo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Hotseat;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.logging.LoggerUtils;
import com.android.launcher3.views.BaseDragLayer;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.operators.VersionInfo;

public class AlertPanelView extends AbstractFloatingView implements SystemWindowInsettable {
    private static final String TAG = "AlertPanelView";
    protected Launcher mLauncher;
    protected Button mNegativeBtn;
    protected Button mPositiveBtn;
    protected LinearLayout mContentArea;
    /**
     * May be null; every use either checks it or tests it with instanceof.
     */
    private ActionCallBack mActionCallBack;
    /**
     * Shared by the show and hide slides; each one first cancels a running slide so two never
     * fight over translationY.
     */
    private ObjectAnimator mPanelAnimator;
    private ObjectAnimator mHotSeatAnimator;
    private Hotseat mHotSeat;
    /**
     * Remembers whether opening moved the hotseat, so closing moves it back only in that case.
     */
    private boolean mNeedPlayHotSeatAnimator = true;

    public AlertPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncher = Launcher.fromContext(context);
        mHotSeat = mLauncher.getHotseat();
    }

    public AlertPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPositiveBtn = findViewById(R.id.btn_positive);
        mNegativeBtn = findViewById(R.id.btn_negative);
        mContentArea = findViewById(R.id.alert_panel_content_area);

        // The layout must also provide both buttons, which are used below without a check.
        if (mContentArea == null) {
            throw new IllegalArgumentException("content area can not be null!");
        }

        // The panel starts closing before the callback runs.
        mNegativeBtn.setOnClickListener((view) -> {
            close(true);
            if (mActionCallBack != null) {
                mActionCallBack.onNegativeButtonClick();
            }
        });

        mPositiveBtn.setOnClickListener((view) -> {
            // 某些场景需要延迟隐藏
            if (mActionCallBack != null && mActionCallBack.dialogDelayCloseTime() > 0) {
                // A positive delay keeps the panel up for that many milliseconds through the
                // launcher handler; the callback below still runs at once, before the close.
                mLauncher.mHandler.postDelayed(() -> close(true), mActionCallBack.dialogDelayCloseTime());
            } else {
                close(true);
            }

            if (mActionCallBack != null) {
                mActionCallBack.onPositiveButtonClick();
            }
        });
    }

    @Override
    public void setWindowInsets(Rect rect) {
        // 更新虚拟导航键的高度，底部对齐
        updateNavigationViewHeight();
    }

    private void updateNavigationViewHeight() {
        // Without a navigation bar, or before a callback is set, the bottom margin keeps its
        // layout value.
        if (!Utilities.hasNavigationBar()) return;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof MarginLayoutParams){
            if (mActionCallBack != null) {
                ((MarginLayoutParams) lp).bottomMargin = mActionCallBack.getDialogMarginBottomHeight();
            }
        }
    }

    private static AlertPanelView createPanel(Context context, BaseDragLayer.LayoutParams layoutParams) {
        Launcher launcher = Launcher.fromContext(context);
        DragLayer dragLayer = launcher.getDragLayer();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching and then added with the caller's layout params, whose height
        // and bottomMargin later set the slide distances.
        AlertPanelView view = (AlertPanelView) inflater.inflate(R.layout.alert_panel_root_view, dragLayer, false);
        dragLayer.addView(view, layoutParams);
        return view;
    }

    private void setCustomContent(View customView) {
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentArea.addView(customView, contentLp);
    }

    public void animateShow(boolean showDockBar) {
        // Runs before mIsOpen is set, so the panel cannot find itself; any other open panel of
        // this type stops the show.
        AlertPanelView view = AbstractFloatingView.getOpenView(mLauncher, 0x100000);
        if (view != null) {
            DebugLog.w(TAG, "the panel is showing!");
            return;
        }

        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        mIsOpen = true;
        Rect inset = mLauncher.getDeviceProfile().getWorkspaceInsets();
        BaseDragLayer.LayoutParams lp = (BaseDragLayer.LayoutParams) getLayoutParams();
        // Starts fully below its resting place: height 600, bottomMargin 0 and an inset of 100
        // give a slide of 700 px up to 0 over 420 ms.
        float targetY = lp.height + lp.bottomMargin + inset.bottom;

        mPanelAnimator = ObjectAnimator.ofFloat(this,
                "translationY", targetY, 0);
        mPanelAnimator.setDuration(420L);
        mPanelAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_EASE);
        mPanelAnimator.start();

        // Opening, animated, and moving the hotseat only if showDockBar; that choice is stored for
        // the matching close.
        playHotSeatAnimator(false, true, showDockBar);
    }

    @Override
    protected void handleClose(boolean animate) {
        DebugLog.d(TAG, "handleClose: animate = " + animate);
        // Close calls after the first are ignored.
        if (!isOpen()) {
            DebugLog.w(TAG, "handleClose, the panel not open yet!");
            return;
        }
        mIsOpen = false;
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        // Restores the hotseat using the choice made at open; without animation it jumps straight
        // back.
        playHotSeatAnimator(true, animate, mNeedPlayHotSeatAnimator);
        if (animate) {
            // Slides from wherever the panel is now, so a close during the opening slide continues
            // from the current position.
            Rect inset = mLauncher.getDragLayer().getInsets();
            float startY = getTranslationY();
            BaseDragLayer.LayoutParams lp = (BaseDragLayer.LayoutParams) getLayoutParams();
            float targetY = lp.height + lp.bottomMargin + inset.bottom;

            mPanelAnimator = ObjectAnimator.ofFloat(this,
                    "translationY", startY, targetY);
            mPanelAnimator.setDuration(240L);
            mPanelAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_OUT);
            mPanelAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removal waits for the end of the slide, so the view stays visible while it
                    // moves.
                    closeComplete();
                }
            });
            mPanelAnimator.start();

        } else {
            closeComplete();
        }
    }

    /**
     * Shared end of the animated and immediate close paths: stop any slide still running, then
     * detach from the drag layer.
     */
    private void closeComplete() {
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        mLauncher.getDragLayer().removeView(this);
    }

    @Override
    public void logActionCommand(int command) {
    }

    // 卸载弹窗的弹出方式
    private boolean isUninstallType() {
        return mActionCallBack instanceof UninstallAppPanel;
    }

    @Override
    public boolean onBackPressed() {
        if (isUninstallType()) {
            // The uninstall panel reports the back key as an outside tap before the normal close.
            mActionCallBack.onDialogOutsideClick();
        }
        return super.onBackPressed();
    }

    @Override
    protected boolean isOfType(int type) {
        // A single type bit; animateShow looks up open panels with the same value.
        return (type & 0x100000) != 0;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // Only a down event can be intercepted; every other action returns false.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            DragLayer dl = mLauncher.getDragLayer();
            //卸载弹窗动画过程中拦截点击事件
            if (isUninstallType() &&
                    AnimationConstant.isAnimatorRunning(mPanelAnimator)
                    && mLauncher.isAllAppsViewInSelectState()) {
                // While the uninstall panel is still sliding and all apps is in select state, taps
                // are swallowed so they neither close it nor reach views behind.
                return true;
            }

            // A down outside the panel closes it, informs the callback and consumes the event; a
            // down inside returns false so the buttons receive it.
            if (!dl.isEventOverView(this, ev)) {
                mLauncher.getUserEventDispatcher().logActionTapOutside(
                        LoggerUtils.newContainerTarget(102));
                close(true);
                if (mActionCallBack != null) {
                    mActionCallBack.onDialogOutsideClick();
                }
                return true;
            }
        }
        return false;
    }

    private void playHotSeatAnimator(boolean shouldClose, boolean showDockBarAnimator, boolean needPlayAnimator) {
        // Cancels first so a close during the opening movement starts from the hotseat's current
        // translation.
        if (AnimationConstant.isAnimatorRunning(mHotSeatAnimator)) {
            mHotSeatAnimator.cancel();
        }
        DeviceProfile grid = mLauncher.getDeviceProfile();
        // In landscape nothing moves and the stored choice keeps its old value.
        if (grid.isLandscape) return;
        mNeedPlayHotSeatAnimator = needPlayAnimator;
        if (!needPlayAnimator) {
            DebugLog.d(TAG , "don't need play hotSeat animate!");
            return;
        }
        int[] coordinate = new int[2];
        mLauncher.getDragLayer().getLocationInDragLayer(mHotSeat, coordinate);

        Rect inset = mLauncher.getDeviceProfile().getWorkspaceInsets();

        int startY = (int) mHotSeat.getTranslationY();
        // Closing returns to 0; opening moves the hotseat down by its bar height plus the bottom
        // inset, with an extra dimension in multi-window mode, so it leaves the screen below the
        // panel.
        int targetY = shouldClose ? 0 :
                (grid.hotseatBarSizePx +
                        inset.bottom + (grid.isMultiWindowMode ? (int) getResources().getDimension(R.dimen.alert_panel_view_uninstall_translationy_more) : 0));

        // With the brand flag in VersionInfo set, opening also adds the extra hotseat height and,
        // when the search box shows, its height.
        if (VersionInfo.IS_REALME_BRAND && !shouldClose){
            //hotSeat 额外高度
            int hDiff = getResources().getDimensionPixelSize(R.dimen.rm_hotseat_height_diff);
            if (mLauncher.getHotseat().isShowSearchBox()){
                //搜索栏高度
                hDiff += getResources().getDimensionPixelSize(R.dimen.search_box_view_height);
            }
            targetY = targetY + hDiff;
        }
        if (showDockBarAnimator) {
            mHotSeatAnimator = ObjectAnimator.ofFloat(mHotSeat,
                    "translationY", startY, targetY);
            // Closing waits 100 ms and takes 330 ms, so the hotseat returns after the panel starts
            // leaving; opening takes 150 ms.
            if (shouldClose) {
                mHotSeatAnimator.setDuration(330);
                mHotSeatAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_IN);
                mHotSeatAnimator.setStartDelay(100);
            } else {
                mHotSeatAnimator.setDuration(150L);
                mHotSeatAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_OUT);
            }

            mHotSeatAnimator.start();
        } else {
            // Without animation the hotseat jumps straight to the target.
            mHotSeat.setTranslationY(targetY);
        }
    }

    private void setActionCallBack(ActionCallBack callBack) {
        mActionCallBack = callBack;
    }

    public interface ActionCallBack {
        void onPositiveButtonClick();

        void onNegativeButtonClick();

        void onDialogOutsideClick();

        int dialogDelayCloseTime();

        int getDialogMarginBottomHeight();
    }

    public static class Builder {
        private Context mContext;
        private CharSequence mNegativeButtonText;
        private CharSequence mPositiveButtonText;
        private View mCustomContentView;
        private ActionCallBack mActionCallBack;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setNegativeButtonText(CharSequence text) {
            mNegativeButtonText = text;
            return this;
        }

        public Builder setPositiveButtonText(CharSequence text) {
            mPositiveButtonText = text;
            return this;
        }

        public Builder setCustomContentView(View customView) {
            mCustomContentView = customView;
            return this;
        }

        public Builder setActionCallBack(ActionCallBack callBack) {
            mActionCallBack = callBack;
            return this;
        }

        /**
         * Attaches the panel to the drag layer before configuring it; a text left null keeps the
         * layout's default, and the callback may stay null.
         */
        public AlertPanelView create(BaseDragLayer.LayoutParams layoutParams) {
            AlertPanelView panel = createPanel(mContext, layoutParams);
            if (mPositiveButtonText != null) {
                panel.mPositiveBtn.setText(mPositiveButtonText);
            }
            if (mNegativeButtonText != null) {
                panel.mNegativeBtn.setText(mNegativeButtonText);
            }
            // The content fills the content area, MATCH_PARENT in both directions.
            panel.setCustomContent(mCustomContentView);
            panel.setActionCallBack(mActionCallBack);
            return panel;
        }
    }
}
