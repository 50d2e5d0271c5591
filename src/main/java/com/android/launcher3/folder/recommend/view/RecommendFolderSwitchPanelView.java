/*
 * Shows a bottom sheet in the launcher's drag layer that holds one switch, which reads and writes
 * the recommendation setting through SwitchManageHelper, and lets the user dismiss it by tapping
 * outside or dragging it down. The Builder inflates the panel and adds it to the drag layer, then
 * animateShow slides it up from below; handleClose slides it back down and removes it. Touches
 * first reach onControllerInterceptTouchEvent, which closes on outside taps and claims only steep
 * downward drags. onControllerTouchEvent then maps finger travel to mCurProgress and translationY,
 * and on release either snaps the panel back or finishes closing. mViewHeight, mCurProgress and
 * mPanelAnimator are shared by these paths.
 */
package com.android.launcher3.folder.recommend.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.R;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.folder.recommend.DialogDismissCallback;
import com.android.launcher3.folder.recommend.SwitchManageHelper;
import com.android.launcher3.logging.LoggerUtils;
import com.android.launcher3.views.BaseDragLayer;
import com.color.support.widget.ColorSwitch;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.animation.AnimationConstant;

public class RecommendFolderSwitchPanelView extends AbstractFloatingView implements SystemWindowInsettable {

    private static final String TAG = "RecommendFolderSwitchPanelView";
    private static final int VELOCITY_UNIT = 1000;
    private static final int mMaxVelocity = 24000;
    /**
     * Drag distance that equals full progress; set from the Builder through setMaxHeight and
     * replaced by the measured height in onSizeChanged.
     */
    private int mViewHeight = 0;
    private static final int MAX_AUTO_ANIM_DURATION = 400;
    private static final int MAX_FLING_AUTO_ANIM_DURATION = 500;
    private static final int MIN_FLING_AUTO_ANIM_DURATION = 250;
    private static final float AUTO_CLOSE_PROGRESS = 0.5f;
    /**
     * Threshold in radians, about 60 degrees from horizontal, that dragAngleDetect compares the
     * drag angle against.
     */
    private static final float MAX_SWIPE_ANGLE = 1.0471976f;
    private static final float FLOAT_0 = 0f;
    private static final float FLOAT_1 = 1f;
    /**
     * One animator is shared by the show slide and the close slide, so each cancels whichever is
     * still running before it starts.
     */
    private ObjectAnimator mPanelAnimator;
    protected Launcher mLauncher;
    private int mTouchDownY;
    private int mTouchDownX;
    private VelocityTracker mVelocityTracker;
    /**
     * Fraction of mViewHeight the panel has been dragged down; handleMove keeps it in 0..1, and it
     * is reset to 0 on each touch down and on close.
     */
    private float mCurProgress;
    /**
     * Target of the release animation; its end listener reads it again to decide whether to finish
     * closing.
     */
    private float mAutoAnimEndValue;
    private DialogDismissCallback mDialogDismissCallback;

    public RecommendFolderSwitchPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = (Launcher) Launcher.fromContext(context);
    }

    public RecommendFolderSwitchPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The switch starts from the stored state, and each click passes the switch's checked
        // state to setSwitchByUser.
        final SwitchManageHelper switchHelper = SwitchManageHelper.getInstance(getContext());
        final ColorSwitch switchBtn = findViewById(R.id.recommend_switch);
        switchBtn.setChecked(switchHelper.isSwitchEnable());
        switchBtn.setOnClickListener(v -> {
                    switchHelper.setSwitchByUser(switchBtn.isChecked());
                }
        );
        // The placeholder grows by the navigation bar height when a bar is present; e.g. a 40 px
        // placeholder with a 120 px bar becomes 160 px.
        final View placeHolder = findViewById(R.id.place_holder);
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) placeHolder.getLayoutParams();
        int bottomPadding = Utilities.hasNavigationBar() ? Utilities
                .getNavigationBarHeight(getContext(), true) : 0;
        lp.height += bottomPadding;
        placeHolder.setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewHeight = h;
    }

    @Override
    public void logActionCommand(int command) {

    }

    @Override
    public void setWindowInsets(Rect rect) {

    }

    /**
     * Matches the same type bit that animateShow and RecommendSwitchPanel pass when looking up an
     * open panel.
     */
    @Override
    protected boolean isOfType(int type) {
        return (type & 0x100000) != 0;
    }

    public static class Builder {
        private Context mContext;
        private int mMaxDragHeight;
        private DialogDismissCallback mDialogDismissCallback;

        public Builder setDialogDismissCallback(DialogDismissCallback callback) {
            mDialogDismissCallback = callback;
            return this;
        }

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMaxHeightDiff(int heightDiff) {
            mMaxDragHeight = heightDiff;
            return this;
        }

        /**
         * createPanel already adds the view to the drag layer, so the returned panel is attached
         * before animateShow runs; the max height set here holds only until onSizeChanged reports
         * the measured height.
         */
        public RecommendFolderSwitchPanelView create(BaseDragLayer.LayoutParams lp) {
            RecommendFolderSwitchPanelView view = createPanel(mContext, lp);
            view.setBackgroundResource(R.drawable.color_panel_bg_with_shadow);
            view.setMaxHeight(mMaxDragHeight);
            view.setDialogDismissCallback(mDialogDismissCallback);
            return view;
        }
    }

    /**
     * The panel is inflated against the drag layer without attaching, then added with lp, so lp
     * are the params it is laid out with.
     */
    private static RecommendFolderSwitchPanelView createPanel(Context context, BaseDragLayer.LayoutParams lp) {
        Launcher launcher = (Launcher) Launcher.fromContext(context);
        DragLayer dl = launcher.getDragLayer();
        RecommendFolderSwitchPanelView panel = (RecommendFolderSwitchPanelView) LayoutInflater
                .from(context)
                .inflate(R.layout.oplus_folder_recommend_panel, dl, false);
        dl.addView(panel, lp);
        return panel;
    }

    /**
     * Returns early when a panel of this type is already reported open; otherwise marks this one
     * open and slides it to translationY 0 over 420 ms.
     */
    public void animateShow() {
        final RecommendFolderSwitchPanelView open = (RecommendFolderSwitchPanelView)
                AbstractFloatingView.getOpenView(mLauncher, 0x100000);
        if (open != null) {
            DebugLog.w(TAG, "the panel is showing!");
            return;
        }

        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }

        mIsOpen = true;

        final Rect insets = mLauncher.getDeviceProfile().getWorkspaceInsets();
        final BaseDragLayer.LayoutParams dragLayerLayoutParams = (BaseDragLayer.LayoutParams) getLayoutParams();
        // The start offset is the dimension plus the bottom margin and the bottom workspace inset;
        // e.g. 300 + 0 + 120 starts the panel 420 px down.
        int transDistance = getResources().getDimensionPixelOffset(R.dimen.folder_recommend_panel_height_trans_y);
        transDistance += dragLayerLayoutParams.bottomMargin + insets.bottom;
        mPanelAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, transDistance, 0f);
        mPanelAnimator.setDuration(420L);
        mPanelAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_EASE);
        mPanelAnimator.start();

    }

    /**
     * Clean up all the shared states and cancel any on going animations.
     */
    @Override
    protected void handleClose(boolean animate) {
        DebugLog.d(TAG, "handleClose: animate = " + animate);

        // Because mIsOpen is cleared before any animation starts, a second close call returns
        // here.
        if (!isOpen()) {
            DebugLog.w(TAG, "handleClose, the panel not open yet!");
            return;
        }

        // The dismiss callback fires at the start of closing, before the slide-out, whether or not
        // the close is animated.
        if (mDialogDismissCallback != null) {
            mDialogDismissCallback.dismiss();
        }

        mCurProgress = FLOAT_0;
        mIsOpen = false;

        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }

        if (animate) {
            final Rect insets = mLauncher.getDragLayer().getInsets();
            final float transY = getTranslationY();
            final BaseDragLayer.LayoutParams dragLayerLayoutParams = (BaseDragLayer.LayoutParams) getLayoutParams();
            // Slides from wherever a drag left the panel to its height plus the bottom margin and
            // the drag-layer bottom inset; e.g. height 600, margin 0 and inset 120 give 720.
            // closeComplete runs when the 240 ms slide ends.
            int transDistance = mViewHeight + dragLayerLayoutParams.bottomMargin + insets.bottom;
            mPanelAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, transY, transDistance);
            mPanelAnimator.setDuration(240L);
            mPanelAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_OUT);
            mPanelAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    closeComplete();
                }
            });
            mPanelAnimator.start();
        } else {
            closeComplete();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Last step of each close path: cancels any remaining slide, then detaches the panel from the
     * drag layer.
     */
    private void closeComplete() {
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        mLauncher.getDragLayer().removeView(this);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // On touch down, records the origin that dragAngleDetect and handleMove use and resets
        // progress. A down outside the panel logs an outside tap, closes with animation and
        // consumes the event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchDownX = (int) ev.getX();
            mTouchDownY = (int) ev.getY();
            mCurProgress = FLOAT_0;

            if (!mLauncher.getDragLayer().isEventOverView(this, ev)) {
                mLauncher.getUserEventDispatcher().logActionTapOutside(LoggerUtils.newContainerTarget(102));
                close(true);
                return true;
            }
        }
        // For the down event itself the move is zero, so the angle is atan(0) = 0 and the event is
        // not intercepted; later moves are claimed only when steep and downward.
        return dragAngleDetect(ev);
    }

    private boolean isArea() {
        final Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        return rect.contains(mTouchDownX, mTouchDownY);
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        // A tracker is obtained once per gesture and cleared if one survives into a new down; it
        // is recycled and nulled on up or cancel.
        final int action = ev.getAction();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                handleMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is computed in px per second, capped at 24000, then divided by 1000, so
                // the release handler gets px per ms; a positive value means the finger moved
                // down.
                mVelocityTracker.computeCurrentVelocity(VELOCITY_UNIT, mMaxVelocity);
                final float yVelocity = mVelocityTracker.getYVelocity() / VELOCITY_UNIT;
                playAutoTouchUpAnimIfNecessary(yVelocity);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }

        return true;
    }

    /**
     * Decides how a released drag ends: at full progress the panel closes at once, at zero nothing
     * happens, and otherwise progress animates to 0 (panel stays open) or to 1 (then
     * close(false)).
     */
    private void playAutoTouchUpAnimIfNecessary(float velocity) {
        if (!isOpen()) {
            return;
        }

        if (mCurProgress >= FLOAT_1) {
            close(false);
            return;
        } else if (mCurProgress == FLOAT_0) {
            return;
        }

        mAutoAnimEndValue = FLOAT_0;
        // True when the finger moved down faster than 1 px per ms; such a fling always ends
        // closed.
        final boolean isSwipeUp = velocity > 1.0f;

        if (mCurProgress > AUTO_CLOSE_PROGRESS || isSwipeUp) {
            mAutoAnimEndValue = FLOAT_1;
        }

        int duration = MAX_FLING_AUTO_ANIM_DURATION;
        if (isSwipeUp) {
            // Fling duration is the remaining distance over speed, clamped to 250..500 ms; e.g.
            // height 600, progress 0.4 and velocity 3 give 600*2*0.6/3 = 240, raised to 250.
            duration = (int)(mViewHeight * 2 * (FLOAT_1 - mCurProgress) / velocity);
            if (duration < MIN_FLING_AUTO_ANIM_DURATION) {
                duration = MIN_FLING_AUTO_ANIM_DURATION;
            } else if (duration > MAX_FLING_AUTO_ANIM_DURATION) {
                duration = MAX_FLING_AUTO_ANIM_DURATION;
            }
        } else {
            // Without a fling the duration is proportional to the distance to the target end, at
            // 400 ms per full height; progress 0.3 returns to 0 in 120 ms, and progress 0.7 goes
            // to 1 in 120 ms.
            if (mCurProgress < AUTO_CLOSE_PROGRESS) {
                duration = (int) (mCurProgress * MAX_AUTO_ANIM_DURATION);
            } else {
                duration = (int) ((FLOAT_1 - mCurProgress) * MAX_AUTO_ANIM_DURATION);
            }
        }

        DebugLog.d(TAG, "playAutoTouchUpAnimationIfNecessary progress:" + mCurProgress
                + ",velocityY:" + velocity + ",mMaxHeightDiff:" + mViewHeight + ",duration:" + duration
                + ", fling = " + isSwipeUp + ", mAutoEndValue = " + mAutoAnimEndValue);

        final ValueAnimator autoAnim = ValueAnimator.ofFloat(mCurProgress, mAutoAnimEndValue);
        autoAnim.setDuration(duration);
        autoAnim.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_4);
        // Each frame turns progress back into translationY through the same mapping handleMove
        // uses.
        autoAnim.addUpdateListener(animation -> playDragDownAnimWithProgress((Float) animation
                .getAnimatedValue()));
        autoAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                DebugLog.d(TAG, "onAnimationEnd mAutoAnimEndValue:" + mAutoAnimEndValue);
                // Only a run that reached 1 finishes closing; a run back to 0 leaves the panel
                // open.
                if (mAutoAnimEndValue == FLOAT_1) {
                    close(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLog.d(TAG, "onAnimationCancel");
            }
        });
        autoAnim.start();
    }

    /**
     * Progress is finger travel below the touch-down point divided by mViewHeight, clamped to
     * 0..1; e.g. down at y 100, now at 400, height 600 gives 0.5 and translationY 300. Upward
     * travel clamps to 0.
     */
    private void handleMove(MotionEvent ev) {
        if (!isOpen()) {
            return;
        }
        final float y = ev.getY();
        mCurProgress = (y - mTouchDownY) / mViewHeight;
        if (mCurProgress < FLOAT_0) {
            mCurProgress = FLOAT_0;
        } else if (mCurProgress > FLOAT_1) {
            mCurProgress = FLOAT_1;
        }
        playDragDownAnimWithProgress(mCurProgress);
    }

    private void playDragDownAnimWithProgress(float fraction) {
        float transY = fraction * mViewHeight;
        setTranslationY(transY);
    }

    /**
     * Intercept test that returns true only for downward moves steeper than MAX_SWIPE_ANGLE; e.g.
     * 10 px sideways and 30 px down gives atan(3) ≈ 1.25 rad and is claimed, while 30 sideways and
     * 10 down gives about 0.32 and is not.
     */
    private boolean dragAngleDetect(MotionEvent ev) {
        // Upward moves are not intercepted
        if (ev.getY() < mTouchDownY) {
            return false;
        }
        float absX = Math.abs(ev.getX() - mTouchDownX);
        // A zero sideways move counts as 1 px, so the ratio stays finite and a straight-down move
        // comes out near 90 degrees.
        absX = absX == FLOAT_0 ? FLOAT_1 : absX;
        float absY = Math.abs(ev.getY() - mTouchDownY);
        float angle = (float) Math.atan(absY / absX);
        DebugLog.d(TAG, "theta:" + angle + ",MAX_SWIPE_ANGLE:" + MAX_SWIPE_ANGLE);
        return angle > MAX_SWIPE_ANGLE;
    }

    /**
     * Sets the drag height used for progress; a later onSizeChanged overwrites it with the
     * measured height.
     */
    public void setMaxHeight(int mViewHeight) {
        this.mViewHeight = mViewHeight;
    }

    public void setDialogDismissCallback(DialogDismissCallback callback) {
        mDialogDismissCallback = callback;
    }
}
