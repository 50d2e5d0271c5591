/*
 * Abstract base for a panel that slides up from the bottom of the launcher's drag layer and slides
 * back down to close. createPanel inflates the shared frame and asks the subclass for its content
 * layout and its initView wiring. It also sizes a bottom spacer for the navigation bar and adds
 * the panel to the drag layer. animateShow then animates translationY from below the screen to the
 * resting place. handleClose and animateClose run the reverse slide, and closeComplete cancels any
 * running slide and detaches the panel. Subclasses hook into every frame and the end of the show
 * slide through animUpdate and animEnd.
 */
package com.oppo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.views.BaseDragLayer;
import com.oppo.launcher.animation.AnimationConstant;

public abstract class CommonAlertView extends AbstractFloatingView implements SystemWindowInsettable {

    private static final String TAG = "CommonAlertView";
    protected Launcher mLauncher;
    private LinearLayout mTipsContainer;
    private ObjectAnimator mPanelAnimator;
    /**
     * True from animateShow until a close starts; unlike mIsOpen, animateClose also clears it, so
     * isViewShow reads false even for a slide-out that keeps the view attached.
     */
    private boolean mIsViewShow=false;

    public CommonAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        mLauncher = Launcher.fromContext(context);
    }

    public CommonAlertView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public static CommonAlertView createPanel(Context context,int panelHeight){
        Launcher launcher = Launcher.fromContext(context);
        DragLayer dragLayer= launcher.getDragLayer();
        Rect insets = dragLayer.getInsets();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root of common_alert_layout must be a CommonAlertView subclass or this cast fails;
        // attachToRoot false only borrows the drag layer's layout params, and the panel is
        // attached at the end.
        CommonAlertView myselfview = (CommonAlertView)inflater.inflate(R.layout.common_alert_layout,dragLayer,false);
        myselfview.mTipsContainer=(LinearLayout)myselfview.findViewById(R.id.content_area);
        LinearLayout.LayoutParams contentLp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,panelHeight);
        contentLp.gravity = Gravity.BOTTOM|Gravity.CENTER;
        // The subclass content is inflated and wired through initView before the panel is attached
        // or shown, so its listeners exist by the first show.
        View tempView = inflater.inflate(myselfview.getLayoutInflateId(),null,false);
        myselfview.initView(tempView);
        boolean navBarShowing = Utilities.isNarBarShowingInNavMode(launcher);
        // The bottom spacer takes the bottom inset only while the navigation bar is showing in
        // navigation mode; otherwise it collapses to 0.
        myselfview.updateNavigationViewHeight(navBarShowing ? insets.bottom : 0);
        myselfview.mTipsContainer.addView(tempView,contentLp);

        BaseDragLayer.LayoutParams lp = new BaseDragLayer.LayoutParams(BaseDragLayer.LayoutParams.MATCH_PARENT,BaseDragLayer.LayoutParams.WRAP_CONTENT);
        lp.ignoreInsets=true;
        lp.gravity = Gravity.BOTTOM|Gravity.CENTER;
        // With a positive panelHeight the frame grows by the bottom inset, e.g. 300 + 120 = 420,
        // since ignoreInsets lets it reach under the system bar; otherwise the frame wraps its
        // content.
        if(panelHeight > 0) {
            lp.height = panelHeight + insets.bottom;
        }
        dragLayer.addView(myselfview,lp);
        return myselfview;
    }


    @Override
    protected boolean isOfType(int i) {
        // The base matches no floating-view type; a subclass overrides this to be found by type.
        return false;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void logActionCommand(int command) {

    }

    private void updateNavigationViewHeight(int height) {
        // Without a navigation bar the spacer keeps the height from its layout.
        if (!Utilities.hasNavigationBar()) {
            return;
        }
        View view = findViewById(R.id.bottom_view);
        if(view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    protected abstract int getLayoutInflateId();

    public void animateShow() {
        // A slide still running is cancelled so two animators never drive translationY at once.
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        mIsOpen = true;
        mIsViewShow = true;
        DeviceProfile mDeviceProfile=mLauncher.getDeviceProfile();
        Rect rect=mDeviceProfile.getWorkspaceInsets();
        BaseDragLayer.LayoutParams lp=(BaseDragLayer.LayoutParams)this.getLayoutParams();
        // The start offset puts the panel fully below its resting place: layout height plus bottom
        // margin plus workspace bottom inset, e.g. 420 + 0 + 120 = 540 px.
        int fromHeight = lp.height+lp.bottomMargin+rect.bottom;
        boolean navBarShowing = Utilities.isNarBarShowingInNavMode(mContext);
        boolean inMultiWindow = mLauncher.isInMultiWindowMode();
        // The target is 0, except in multi-window with the navigation bar showing, a zero bottom
        // inset and no vertical bar layout, where the panel rests one navigation bar height
        // higher.
        mPanelAnimator = ObjectAnimator.ofFloat(this, "translationY", fromHeight, (navBarShowing && inMultiWindow
                && rect.bottom == 0 && !mDeviceProfile.isVerticalBarLayout())
                ? -Utilities.getNavigationBarHeight(mLauncher, true) : 0);
        mPanelAnimator.setDuration(420L);
        mPanelAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_EASE);
        mPanelAnimator.start();
        mPanelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animUpdate(animation);
            }
        });
        mPanelAnimator.addListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mPanelAnimator.start();
    }

    public abstract void animUpdate(ValueAnimator valueAnimator);
    public abstract void animEnd();
    protected abstract void initView(View view);

    @Override
    protected void handleClose(boolean animate) {
        DebugLog.d(TAG,"handleClose: animate = "+animate);
        // Closing a panel that is not open only logs a warning, so a repeated close request has no
        // effect.
        if (!isOpen()) {
            DebugLog.w(TAG, "handleClose, the panel not open yet!");
            return;
        }
        // Both flags are cleared before any animation, so isOpen and isViewShow already read false
        // during the slide-out.
        mIsOpen=false;
        mIsViewShow = false;
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        if(animate) {
            animateClose(true);
        } else {
            closeComplete();
        }
    }

    public boolean isViewShow() {
        return mIsViewShow;
    }

    /**
     * Starts from the current translationY, so a close during the show slide continues from where
     * the panel is; with needRemoveView false the panel ends hidden below the screen but stays
     * attached.
     */
    public void animateClose(boolean needRemoveView) {
        DragLayer dragLayer= mLauncher.getDragLayer();
        Rect insets = dragLayer.getInsets();
        mIsViewShow = false;
        float startHeight = getTranslationY();
        BaseDragLayer.LayoutParams lp=(BaseDragLayer.LayoutParams)this.getLayoutParams();
        // The end offset uses the drag layer's insets, while animateShow uses the workspace
        // insets.
        float endHeight= lp.height+lp.bottomMargin+insets.bottom;
        mPanelAnimator = ObjectAnimator.ofFloat(this, "translationY", startHeight, endHeight);
        mPanelAnimator.setDuration(240L);
        mPanelAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_OUT);
        mPanelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(needRemoveView){
                    closeComplete();
                }
            }
        });
        mPanelAnimator.start();
    }

    @Override
    public void setWindowInsets(Rect rect) {
        // Only the bottom inset is used, to resize the navigation-bar spacer.
        updateNavigationViewHeight(rect.bottom);
    }

    protected void closeComplete(){
        // The slide is cancelled first so no animator keeps driving the view after it is removed
        // from the drag layer.
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        mLauncher.getDragLayer().removeView(this);
    }

}
