/*
 * Recents task card that draws its own header (icon, title, lock icon and menu button) over the
 * snapshot and reacts to scrolling, rotation, lock-state bus events and touch. Page-scroll
 * progress drives the snapshot dim, the curve scale and the header alphas. setTaskViewVisible
 * gates all child drawing through dispatchDraw. When the brand flag is set and the UltimateCleanup
 * system setting is 1, onTouch times a press to turn on the thumbnail's deep-clear hint, and any
 * page scroll clears that hint. Titles are rebuilt for multi-app users and redundant activities,
 * and adjacent cards slide through ADJACENT_TRANSLATE_X relative to a baseline captured once the
 * enter-state animation stops.
 */
package com.coloros.quickstep.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.launcher3.Utilities;
import com.android.launcher3.logging.UserEventDispatcher;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.quickstep.TaskUtils;
import com.android.quickstep.util.RecentsOrientedState;
import com.android.quickstep.views.IconView;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.model.Task;
import com.coloros.quickstep.applock.ColorLockManager;
import com.coloros.quickstep.events.EventBus;
import com.coloros.quickstep.events.ui.UpdateLockViewEvent;
import com.coloros.quickstep.misc.ColorSpecialListHelper;
import com.coloros.quickstep.utils.Constants;
import com.coloros.quickstep.utils.LogUtils;
import com.coloros.quickstep.utils.StringUtils;
import com.oplus.common.utils.LogUtil;
import com.oppo.launcher.R;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.operators.VersionInfo;

import java.lang.ref.WeakReference;

public class ColorTaskView extends TaskView implements View.OnTouchListener {
    private static final String TAG = "ColorTaskView";

    private static final float ALPHA_APP_ICON_MIN = 0.5f;

    private static final float ALPHA_MENU_MAX = 1.0f;

    private static final float ALPHA_MENU_MIN = 0.0f;

    private static final int ONE_DECIMAL_PLACE = 10;

    /**
     * Baseline subtracted from incoming adjacent translations; it is captured in
     * setAdjacentTranslationX and reset to -1 in resetViewTransforms.
     */
    private float mChangeTranslationX;

    /**
     * Gates dispatchDraw. It starts false, so children are not drawn until
     * setTaskViewVisible(true) is called.
     */
    private boolean mDispatchDrawVisible;

    private ColorTaskHeaderView mHeader;

    /**
     * True once a baseline has been captured; until then setAdjacentTranslationX ignores incoming
     * values.
     */
    private boolean mAdjacentTranslationValid;

    /**
     * Set when an adjacent value falls below the baseline and is at most 1; after that, values are
     * applied unchanged.
     */
    private boolean mHadAdjacentTransXReset;

    /**
     * Set by callers while the enter-state animation runs, and consumed by the first
     * setAdjacentTranslationX call after that animation has stopped.
     */
    private boolean mIsEnterStateAnimRunningCache;

    /**
     * Held weakly; showHeader cancels the previous header fade, if it is still reachable, before
     * starting a new one.
     */
    private WeakReference<Animator> mShowAnimator;

    private WorkspaceItemInfo mWorkspaceItemInfo;

    private boolean mShouldDeepRemove = false;

    /**
     * Elapsed-realtime of the last qualifying ACTION_DOWN, or -1 when no long press is pending. It
     * is set back to -1 after the hint shows, so the hint fires once per press.
     */
    private long mDownTime = -1;

    public void setShouldDeepRemove(boolean shouldDeepRemove) {
        mShouldDeepRemove = shouldDeepRemove;
    }

    public boolean getShouldDeepRemove() {
        return mShouldDeepRemove;
    }

    /**
     * Delegates entirely to the thumbnail's deep-clear-remove flag.
     */
    public boolean shouldShowDialog() {
        // show alert dialog if nessery.
        return getThumbnail().isDeepClearRemove();
    }

    public ColorTaskView(Context context) {
        this(context, null);
    }

    public ColorTaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view is its own touch listener. onTouch always returns false, so normal click and
        // scroll handling still run.
        setOnTouchListener(this);
    }

    // With ultimate cleanup enabled, a press held for over a second shows the deep clear hint.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (VersionInfo.IS_REALME_BRAND && Settings.System.getInt(mActivity.getContentResolver(),
                        "UltimateCleanup", 0) == 1){
                    // The press start is recorded only when the feature is on.
                    mDownTime = SystemClock.elapsedRealtime();
                    LogUtil.i("QuickStep", TAG, "onTouch() mDownTime" + mDownTime);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Fires on the first move more than 1000 ms after the down, e.g. down at 5000 and
                // move at 6001. Setting mDownTime back to -1 keeps later moves from repeating it.
                if (VersionInfo.IS_REALME_BRAND && Settings.System.getInt(mActivity.getContentResolver(),
                        "UltimateCleanup", 0) == 1
                        && mDownTime != -1
                        && (SystemClock.elapsedRealtime() - mDownTime) > 1000
                ) {
                    LogUtil.i("QuickStep", TAG, "onTouch()---show text and around color");
                    getThumbnail().setShouldShowDeepToastBottom(event.getX(), event.getY(),
                            true);
                    getThumbnail().setThumbnailLongPressing(event.getX(), event.getY(), true);
                    getThumbnail().postInvalidate();
                    mDownTime = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
            // Up, cancel and a second pointer all end the long-press highlight. The toast-bottom
            // flag set on MOVE stays until onPageScroll clears it.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                if (VersionInfo.IS_REALME_BRAND && Settings.System.getInt(mActivity.getContentResolver(),
                        "UltimateCleanup", 0) == 1){
                    getThumbnail().setThumbnailLongPressing(event.getX(), event.getY(), false);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeader = findViewById(R.id.task_header);
        // The menu button toggles the task menu; 0 is passed as the x value that showTaskMenu
        // logs.
        mHeader.getMenuButton().setOnClickListener(
                v -> showTaskMenu(0));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so onBusEvent receives lock updates only
        // while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public WorkspaceItemInfo getItemInfo() {
        // Computed once from the base class and reused for the view's lifetime.
        if (mWorkspaceItemInfo == null) {
            mWorkspaceItemInfo = super.getItemInfo();
        }
        return mWorkspaceItemInfo;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        final ColorRecentsView recentsView = (ColorRecentsView) getRecentsView();
        if (recentsView != null
                && (recentsView.isScrolling()
                        || recentsView.getDockView().isScrolling())) {
            // Skip while the task list or the dock is scrolling
            return;
        }
        super.onInitializeAccessibilityNodeInfo(info);
    }

    @Override
    public void onTaskListVisibilityChanged(boolean visible) {
        // Drawing is gated before super runs. The lock icon is refreshed every time the list
        // becomes visible.
        setTaskViewVisible(visible);
        super.onTaskListVisibilityChanged(visible);
        if (visible) {
            mHeader.updateLockIconVisibility(isLocked());
        }
    }

    @Override
    public void onPageScroll(RecentsView.ScrollState scrollState) {
        // No scroll effects are applied while the view is modal (mModalness > 0).
        if (mModalness > 0) {
            return;
        }
        // Any page scroll clears both the deep-clear hint and the long-press highlight.
        if (VersionInfo.IS_REALME_BRAND && Settings.System.getInt(mActivity.getContentResolver(),
                "UltimateCleanup", 0) == 1){
            getThumbnail().setShouldShowDeepToastBottom(-1, -1, false);
            getThumbnail().setThumbnailLongPressing(-1, -1, false);
        }
        // Example: an interpolated progress of 0.5 gives snapshot dim 0.2, title colour factor
        // 0.2, icon alpha 0.75 rounded to 0.8, and lock and menu alpha 0.5.
        float interpolatedProgress = CURVE_INTERPOLATOR.getInterpolation(
                scrollState.linearInterpolation);
        float curveScale = getCurveScaleForCurveInterpolation(interpolatedProgress);
        mSnapshotView.setDimAlpha(0.4f * interpolatedProgress);
        setCurveScale(curveScale);

        if (mHeader != null) {
            mHeader.setTitleTextColor(0.4f * interpolatedProgress);
            mHeader.setTaskIconAlpha(getCurveAlphaForCurveInterpolation(interpolatedProgress,
                    ALPHA_APP_ICON_MIN, ALPHA_MENU_MAX));
            mHeader.setLockIconAlpha(getCurveAlphaForCurveInterpolation(interpolatedProgress,
                    ALPHA_MENU_MIN, ALPHA_MENU_MAX));
            mHeader.setMenuBtnAlpha(getCurveAlphaForCurveInterpolation(interpolatedProgress,
                    ALPHA_MENU_MIN, ALPHA_MENU_MAX));
        }
    }

    /**
     * Linear fade from alphaMax at progress 0 to alphaMin at progress 1, rounded to one decimal.
     * For example, progress 0.33 with range 0.5..1.0 gives 0.835, which rounds to 0.8.
     */
    private static float getCurveAlphaForCurveInterpolation(float interpolatedProgress,
            float alphaMin, float alphaMax) {
        float curveAlpha = alphaMax
                - (alphaMax - alphaMin) * interpolatedProgress;
        return Math.round(curveAlpha * ONE_DECIMAL_PLACE) / (float) ONE_DECIMAL_PLACE;
    }

    public void setTaskViewVisible(boolean visible) {
        // Invalidates only on an actual change, so repeated calls with the same value cause no
        // redraw.
        if (mDispatchDrawVisible != visible) {
            mDispatchDrawVisible = visible;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // When hidden, no children are drawn, but layout and touch handling are unaffected.
        if (!mDispatchDrawVisible) {
            return;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void setIcon(Drawable icon) {
        // Icon and title go to the custom header instead of the base class views.
        mHeader.setIcon(icon);
    }

    @Override
    public void setTitle(Task task) {
        // A null task clears the title.
        mHeader.setTitle(task == null ? "" : replaceTitleIfNeeded(task));
    }

    @Override
    protected void resetViewTransforms() {
        super.resetViewTransforms();
        mHeader.reset();
        // -1 together with the cleared flags means adjacent translation is ignored until a new
        // baseline is captured.
        mChangeTranslationX = -1.0f;
        mHadAdjacentTransXReset = false;
        mIsEnterStateAnimRunningCache = false;
        mAdjacentTranslationValid = false;
    }

    @Override
    public IconView getIconView() {
        return mHeader.getTaskIcon();
    }

    public ColorTaskHeaderView getHeaderView() {
        return mHeader;
    }

    @Override
    protected boolean showTaskMenu(int x) {
        // Returns true only when a new menu opens. A null recents view, an all-tasks dismiss
        // animation, or closing a menu that is already shown all return false.
        ColorRecentsView recentsView = (ColorRecentsView) getRecentsView();
        if (recentsView == null) {
            LogUtils.d(TAG, "onClick: recentsView == null");
            return false;
        }
        if (recentsView.isDuringAllTasksDismissAnimation()) {
            LogUtils.d(TAG, "onClick: Menu onClick isDuringAllTasksDismissAnimation");
            return false;
        }

        // Clicking the menu icon while the menu is shown collapses it.
        if (mMenuView != null && mMenuView.isShown()) {
            mMenuView.handleClose(true);
            mMenuView = null;
            return false;
        }

        mMenuView = ColorTaskMenuView.showForTask(this);
        UserEventDispatcher eventDispatcher = UserEventDispatcher.newInstance(getContext());
        // The action is logged before it is known whether the menu was created.
        eventDispatcher.logActionOnItem(x, 0, 11);
        if (mMenuView != null) {
            // The listener field, inherited from the base class, follows the menu's attach state.
            mMenuView.addOnAttachStateChangeListener(mTaskMenuStateListener);
        }
        return mMenuView != null;
    }

    public ColorTaskMenuView getTaskMenuView() {
        return (ColorTaskMenuView) mMenuView;
    }
    /**
     * Field initializers run after the super constructor, so the inherited mContext is already set
     * here.
     */
    private ColorLockManager mLockManager = ColorLockManager.getInstance(mContext);

    public boolean isLocked() {
        return mLockManager.isApplocked(this);
    }

    /**
     * Called through EventBus while registered; it re-reads lock state for the header lock icon.
     */
    public final void onBusEvent(UpdateLockViewEvent event) {
        mHeader.updateLockIconVisibility(isLocked());
    }

    public void showHeader(boolean start, boolean show) {
        LogUtils.d(TAG, "showHeader: animate = " + start + " , show = " + show + " , alpha = "
                + mHeader.getAlpha());
        // Cancelling any running fade first keeps two fades from fighting. For example, hiding
        // mid-show starts from the partial alpha.
        if (mShowAnimator != null && mShowAnimator.get() != null) {
            mShowAnimator.get().cancel();
        }
        // With start, the header animates from its current alpha to 1 or 0 over 150 ms; otherwise
        // the alpha jumps at once.
        if (start) {
            float curAlpha = mHeader.getAlpha();
            float alpha = show ? 1.0f : 0.0f;
            ObjectAnimator animator = ObjectAnimator.ofFloat(mHeader, ALPHA, curAlpha, alpha);

            animator.setInterpolator(AnimationConstant.CURVE_OPACITY_IN);
            animator.setDuration(150);
            animator.start();
            mShowAnimator = new WeakReference<>(animator);
        } else {
            mHeader.setAlpha(show ? 1.0f : 0.0f);
        }
    }

    /**
     * Four cases. Neither multi-app nor redundant gives task.title. Redundant only gives
     * "pmLabel-title", e.g. label Mail and title Inbox give "Mail-Inbox", or just the title.
     * Multi-app only gives the title for multi-applets naming, otherwise the rename or the title
     * plus the avatar suffix. Both give "rename - title", otherwise "label+suffix - title",
     * otherwise title plus suffix.
     */
    private String replaceTitleIfNeeded(Task task) {
        String title;
        String pmLabel;
        ColorSpecialListHelper specialListHelper  = ColorSpecialListHelper.getInstance();
        boolean isMultiApp = (task.key.userId == Constants.USER_MULTIAPP);
        // A missing top component gives an empty class name, which is still checked against the
        // redundant list.
        String className = task.getTopComponent() == null ? "" : task.getTopComponent().getClassName();
        boolean isRedundant = specialListHelper.isRedundantTask(className);

        if (isMultiApp || isRedundant) {
            if (!isMultiApp && isRedundant) {
                pmLabel = getLabelFromPm(task);
                if (!TextUtils.isEmpty(pmLabel)) {
                    title = pmLabel + "-" + task.title;
                } else {
                    title = task.title;
                }
            } else if (isMultiApp && !isRedundant) {
                if (TaskUtils.isUseMultiAppletsTitle(task)) {
                    title = task.title;
                } else {
                    String renamePkg = specialListHelper.getRenameAppName(task.getPackageName());
                    if (TextUtils.isEmpty(renamePkg)) {
                        title = task.title + getResources().getString(R.string.oppo_app_avatar);
                    } else {
                        title = renamePkg;
                    }
                }
            } else {
                String renamePkg = specialListHelper.getRenameAppName(task.getPackageName());
                if (TextUtils.isEmpty(renamePkg)) {
                    pmLabel = getLabelFromPm(task);
                    if ( ! TextUtils.isEmpty(pmLabel)) {
                        title = pmLabel + getResources().getString(R.string.oppo_app_avatar)
                                + " - " + task.title;
                    } else {
                        title = task.title + getResources().getString(R.string.oppo_app_avatar);
                    }
                } else {
                    title = renamePkg + " - " + task.title;
                }

            }
        } else {
            // neither a multi app nor a redundant task
            title = task.title;
        }

        LogUtils.d(TAG, "replaceTitleIfNeeded: getAppName: isMultiApp = "
                + isMultiApp + ", isRedundant = " + isRedundant + ", title = " + title);

        // Every branch passes through the same blank normalisation.
        return StringUtils.uniformBlank(title);
    }

    private String getLabelFromPm(Task task) {
        // Returns an empty label when the package can't be found.
        String label;
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(task.getPackageName(), 0);
            label = pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppName error: " + e.toString());
            label = "";
        }
        return label;
    }
    @Override
    public void setOrientationState(RecentsOrientedState orientationState) {
        // Lays out the snapshot and header for the current rotation, based on the recents task
        // size.
        ColorRecentsView recentsView = (ColorRecentsView) getRecentsView();
        Rect taskSize = recentsView.getTaskSize();

        int screenHeight = taskSize.bottom - taskSize.top;
        int screenWidth = taskSize.right - taskSize.left;
        PagedOrientationHandler orientationHandler = orientationState.getOrientationHandler();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSnapshotView.getLayoutParams();
        int snapshotMargin = (int) getResources().getDimension(
                R.dimen.color_task_thumbnail_top_margin);
        orientationHandler.setLayoutParamsForSnapshotView(lp, snapshotMargin);

        boolean rtl = Utilities.isRtl(getResources());
        // Half the task height minus half the snapshot margin; e.g. height 1200 and margin 40 give
        // 580.
        int textMargin = screenHeight / 2 - snapshotMargin / 2;
        FrameLayout.LayoutParams lpText = (FrameLayout.LayoutParams) mHeader.getLayoutParams();
        orientationHandler.setLayoutParamsForTaskHeader(lpText, screenHeight, screenWidth,
                textMargin, rtl);

        // Both layout params are applied only after the orientation handler has edited them.
        mSnapshotView.setLayoutParams(lp);
        mHeader.setLayoutParams(lpText);

        mHeader.setRotation(orientationHandler.getDegreesRotated());

        // An open menu and the snapshot are told about the rotation after layout.
        if (mMenuView != null) {
            mMenuView.onRotationChanged();
        }

        mSnapshotView.onRotationChanged(orientationHandler.getRotation());
    }

    @Override
    public void showLightningAnimation() {
        if (mSnapshotView != null) {
            mSnapshotView.showLightningAnimation();
        }
    }

    @Override
    public void cancelLightningAnimation() {
        if (mSnapshotView != null) {
            mSnapshotView.cancelLightningAnimation();
        }
    }

    @Override
    public void showQuickStartupExitToastIfNeed() {
        LogUtils.d(TAG, "showQuickStartupExitToastIfNeed: mTask = "
                + mTask + ", isSupportQuickStartup = "
                + (mTask == null ? "false" : mTask.isSupportQuickStartup));
        // The toast shows only when the bound task supports quick startup.
        if (mTask != null && mTask.isSupportQuickStartup) {
            Toast.makeText(getContext(), R.string.color_close_lightning_start, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public boolean isSupportQuickStartup() {
        if (mTask == null) {
            return false;
        }
        return mTask.isSupportQuickStartup;
    }

    public void setIsEnterStateAnimRunningCache(boolean cache) {
        mIsEnterStateAnimRunningCache = cache;
    }

    /**
     * Animator property whose writes go through setAdjacentTranslationX's baseline logic, while
     * reads return the view's actual translationX rather than the last value passed in.
     */
    static final FloatProperty<ColorTaskView> ADJACENT_TRANSLATE_X =
            new FloatProperty<ColorTaskView>("translationX") {
                @Override
                public final void setValue(ColorTaskView counter, float x) {
                    counter.setAdjacentTranslationX(x);
                }

                @Override
                public final Float get(ColorTaskView counter) {
                    return counter.getTranslationX();
                }
            };

    /**
     * Set current translation X for adjacent tasks.
     */
    public void setAdjacentTranslationX(float transX) {
        LogUtil.i("QuickStep", TAG, "setAdjacentTranslationX(), changeTransX=" + mChangeTranslationX
                            + ", currentTransX=" + getTranslationX()
                            + ", transX=" + transX
                            + ", isEnterStateCache=" + mIsEnterStateAnimRunningCache
                            + ", mHadAdjacentReset=" + mHadAdjacentTransXReset
                            + ", adjacentTransValid=" + mAdjacentTranslationValid);

        if (mHadAdjacentTransXReset) {
            // Once reset, the translation is applied directly.
            setTranslationX(transX);
            return;
        }

        // The first call after the enter-state animation has stopped captures the incoming value
        // as the baseline, so the card starts at translation 0.
        if (mIsEnterStateAnimRunningCache && !((ColorRecentsView) getRecentsView())
                .isEnterStateAnimRunning) {
            mChangeTranslationX = transX;
            mAdjacentTranslationValid = true;
            mIsEnterStateAnimRunningCache = false;
        }

        if (!mAdjacentTranslationValid) {
            return;
        }
        // Example with baseline 300: 450 gives 150. 200 gives 0, and since 200 > 1 there is no
        // reset. 0.5 gives 0 and sets the reset flag, after which values apply directly.
        if (transX >= mChangeTranslationX) {
            setTranslationX(transX - mChangeTranslationX);
        } else {
            setTranslationX(0);
            mHadAdjacentTransXReset = transX <= 1.0f ? true : false;
        }
    }
}
