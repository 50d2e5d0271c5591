/*
 * Extends the launcher's paged recents view with a clear-all panel that is always a child, a dock
 * view that follows the task pages, its own scroll, snap and page-offset rules, dismiss animations
 * for one task or all tasks, and a deep-clear flow that force-stops background packages. Task
 * lists arrive in applyLoadPlan, which binds pooled task views in reverse order and keeps the
 * clear-all panel as the last child; getPageCount, getPageScrolls and layoutClearAllButton all
 * depend on that order. Scrolling runs through computeScrollHelper and onScrollingChange, which
 * switch a timed GPU boost and the current page's lightning animation on and off, while scrollTo,
 * setCurrentPage and pageUpdate pass the position on to the dock. Dismiss animations are held in
 * mPendingAnimation, and applyLoadPlan defers itself until that animation has ended.
 */
package com.coloros.quickstep.views;

import static android.view.Surface.ROTATION_0;
import static android.view.Surface.ROTATION_180;
import static android.view.Surface.ROTATION_270;
import static android.view.Surface.ROTATION_90;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Trace;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.DetachableAlertDialogListener;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.PagedView;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertyListBuilder;
import com.android.launcher3.anim.SpringProperty;
import com.android.launcher3.config.FeatureFlags;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.touch.OverScroll;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.launcher3.util.DynamicResource;
import com.android.launcher3.util.WindowBounds;
import com.android.quickstep.AnimatedFloat;
import com.android.quickstep.BaseActivityInterface;
import com.android.quickstep.RecentsModel;
import com.android.quickstep.util.SplitScreenBounds;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.plugins.ResourceProvider;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.coloros.quickstep.dock.DockContract;
import com.coloros.quickstep.dock.DockIconView;
import com.coloros.quickstep.dock.DockView;
import com.coloros.quickstep.misc.ColorSpecialListHelper;
import com.coloros.quickstep.misc.KillAppWrapper;
import com.coloros.quickstep.misc.StatisticUtil;
import com.coloros.quickstep.rapidreaction.RapidReactionWindowHelper;
import com.coloros.quickstep.rapidreaction.utils.RapidReactionUtils;
import com.coloros.quickstep.utils.LogUtils;
import com.coloros.quickstep.utils.TranslationYProperty;
import com.oplus.common.utils.LogUtil;
import com.oplus.common.utils.SoundPlayerUtil;
import com.oplus.orms.OplusResourceManager;
import com.oplus.orms.info.OrmsSaParam;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.util.LauncherUtil;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Abstract over the hosting activity type T, and acts as the recents side of the dock contract so
 * the DockView set in setupDockViewPanel can call back into it.
 */
public abstract class ColorRecentsView<T extends StatefulActivity> extends RecentsView<T>
        implements DockContract.Recent {
    /**
     * Z translation given to a task view that is about to be dismissed in
     * createTaskDismissAnimation, so that it is raised above its siblings while it slides out.
     */
    public static final float TASKVIEW_VIEW_TRANSLATION_Z = 0.1f;
    /**
     * Delays for posting mRemoveAllViews: 100 ms after a launch animation of the centred task
     * ends, 500 ms after clear-all when no task is kept and the home screen is started, and 1000
     * ms after clear-all when the kept task is relaunched.
     */
    private static final int CLEAR_ALL_REMOVE_VIEW_DELAY = 100;
    private static final int CLEAR_ALL_EXCEPTED_TASK_VIEW_DELAY = 500;
    private static final int CLEAR_ALL_REMOVE_VIEW_TIME_OUT = 1000;
    private static final String TAG = "ColorRecentsView";
    /**
     * Scene action name sent to the resource manager when a free-scroll page scroll begins;
     * openGpuBoost passes it with GPU_BOOST_MAX_TIME.
     */
    private static final String GPU_BOOST_PAGE_SCROLL_ACTION = "ORMS_ACTION_SWIPE_RECENT";
    /**
     * The local timeout (5000 ms) is shorter than the maximum time handed to the resource manager
     * (5500 ms), so mGpuBoostTimeout calls closeGpuBoost before that limit is reached if scrolling
     * never reports that it has stopped.
     */
    private static final int GPU_BOOST_TIMEOUT = 5000; // 5s
    private static final int GPU_BOOST_MAX_TIME = GPU_BOOST_TIMEOUT + 500; // 5.5s
    /**
     * In quick-switch state, setFullscreenProgress hides the empty message while the fullscreen
     * progress is below this value and shows it again from 0.5 upward.
     */
    private static final float SHOW_EMPTY_MESSAGE_FRACTION = 0.5f;
    private static final String EXIT_DRAG_WINDOW_ACTION = "com.oppo.intent.action.EXIT_DRAG_WINDOW";
    private static final String SUCCESS_DRAG_WINDOW_ACTION = "com.oppo.intent.action.SUCCESS_DRAG_WINDOW";
    /**
     * Every scroll snap lasts 680 ms, because calculateScrollDuration returns this value whatever
     * the distance or velocity; the threshold is the minimum fling speed at which
     * getSlideTargetPage moves on to the adjacent page.
     */
    private static final int SNAP_TO_NEXT_PAGE_DURATION = 680;
    private static final int SNAP_TO_NEXT_PAGE_VELOCITY_THRESHOLD = 200;
    /**
     * RAM totals are in KB and are shown with two decimals: 123456 KB / 1024 = 120.5625, times 100
     * = 12056.25, cut to int 12056, then / 100.0 = 120.56, shown as "120.56M".
     */
    private static final float FORMAT_KB_TO_MB = 1024.0f;
    private static final double FORMAT_RESERVE_DOUBLE = 100.0;
    private static final int FORMAT_RESERVE_INT = 100;
    /**
     * At most five app icons are added to each deep-clear group, and the extra background label is
     * shown once a group holds five or more packages.
     */
    private static final int ICON_COUNT = 5;

    /**
     * Scratch storage reused by isEventInTaskView so that the per-event hit test allocates
     * nothing; the four floats are the left, top, right and bottom corner points.
     */
    private final float[] mTmpRectPoints = new float[4];
    private final Rect mHitRect = new Rect();

    /**
     * Read from resources once in the constructor; updatePageSpacing picks between them.
     */
    private final int mPortraitPageSpacing;
    private final int mLandscapePageSpacing;

    private DockView mDockview;
    private BroadcastReceiver mDragModeReceiver;
    private IntentFilter mDragIntentFilter;
    /**
     * Rebuilt by updateClearAllText: locked tasks and the first task whose id matches
     * mRunningTaskId. showDeepClearAllDialog reads both so that it leaves those packages out of
     * the deep-clear lists.
     */
    private ArrayList<Task> mLockedAppTasks;
    private Task mRunningAppTask;
    /**
     * True from the end of a clear-all animation until mRemoveAllViews runs or
     * cancelRemoveAllViewsTask clears it; postRemoveAllViewsTask posts nothing while it is false.
     */
    private boolean mHasRemoveAllViewsTask;
    /**
     * Removes every task view, the clear-all panel state and the dock icons, then drops the
     * pending flag and the view that was kept during clear-all.
     */
    private Runnable mRemoveAllViews = () -> {
        LogUtils.d(TAG, "removeAllViews run, mHasRemoveAllViewsTask=" + mHasRemoveAllViewsTask);
        removeTasksViewsAndClearAllButton();
        mHasRemoveAllViewsTask = false;
        mExceptedRemovedTaskView = null;
    };
    /**
     * Offset of the clear-all panel centre above the bottom inset, worked out in setInsets and
     * read by layoutClearAllButton.
     */
    private int mClearALLButtonCenter = 0;
    /**
     * mRecentsViewTransY is driven from 0 to 1 by createAppToOverviewTransYAnim through
     * mTransYProperty, and each change calls updateTransY to move this view along its primary
     * axis.
     */
    private TranslationYProperty<AnimatedFloat> mTransYProperty = new TranslationYProperty<>("rv_transY");
    private AnimatedFloat mRecentsViewTransY = new AnimatedFloat(this::updateTransY);
    /**
     * Fade-out/fade-in set used for in-place rotation; it is non-null from
     * animateRecentsRotationInPlace until its end listener runs, and isPendingFadeAnimationEnd
     * reports exactly that.
     */
    private AnimatorSet mPendingFadeAnimation = null;

    /**
     * Output point reused by createAnimForAdjacentTask; the orientation handler writes the
     * neighbour's x/y displacement into it.
     */
    private PointF mTmpTaskViewAdjacentDisplacement = new PointF();

    /**
     * When true, maybeDrawEmptyMessage draws nothing even if the base class wants the empty
     * message shown.
     */
    private boolean mForceHideEmptyMessage;
    /**
     * Copy of the last rectangle produced by getTaskSize; the launch animation and the
     * empty-message placement read it instead of measuring again.
     */
    private Rect mLastMeasureTaskSize = new Rect();

    /**
     * One-shot flag set by notifyForceReturnToOriginalPage and read and cleared by
     * forceReturnToCurrentPage.
     */
    private boolean mForceReturnToOriginalPage = false;

    /**
     * Set when the update listener in createAnimForAdjacentTask hides the next task view, so that
     * its end listener makes the view visible again only in that case.
     */
    private boolean mHasInvisibleAdjantTaskView;
    private boolean mIsScrolling;
    /**
     * mIsLaunchFromButtonRunning and mIsTaskLaunchAnimRunning stop updatePageOffsets from moving
     * children; mIsTaskLaunchAnimRunning also makes computeScrollHelper report no scrolling.
     */
    private boolean mIsLaunchFromButtonRunning;
    private boolean mIsTaskLaunchAnimRunning = false;
    private boolean mIsRemoteRecentsAnimationRunning;
    /**
     * Page recorded when the rotation fade-out starts, so that the fade-in pass treats the same
     * centred page as the one whose header alone was faded.
     */
    private int mPageBeforeChangedOrientation;

    /**
     * mResourceFd holds the handle returned by ormsSetSceneAction and is passed back to
     * ormsClrSceneAction when the boost is closed; -1 means no boost has been opened yet.
     */
    private boolean mIsGpuBoostOpened = false;
    private long mResourceFd = -1;
    private Runnable mGpuBoostTimeout = () -> {
        LogUtils.d(TAG, "gpu boost timeout, so close the gpu boost");
        closeGpuBoost();
    };
    /**
     * Guards openCpuBoost and closeCpuBoost so that each notifies LauncherUtil only when the state
     * actually changes.
     */
    private boolean mIsCpuBoostOpened = false;
    /**
     * True from the start of a single-task dismiss animation until its end listener runs; while it
     * is set, updatePageOffsets moves pages only if mAdjacentPageOffset is non-zero.
     */
    private boolean mIsTaskDismissRunning = false;
    /**
     * Receives true when task-view swipes may be enabled again and false while a button launch or
     * remote recents animation is running.
     */
    private Consumer<Boolean> mTaskViewSwipeListener;
    private OplusResourceManager mOrmsManager;
    /**
     * Set by cancelEventFromDispatcher and consumed by allowSnapWhenCancelEvent, so that a single
     * cancel that came from the dispatcher skips the snap.
     */
    private boolean mIsCancelEventFromDispatcher;
    /**
     * Orientation seen by the previous onConfigurationChanged call; children are rotated only when
     * the new value differs.
     */
    private int mLastOrientation;

    /**
     * Adjacent tasks move by half their measured size during a launch, and content alpha falls 1.4
     * times as fast as the animated value.
     */
    private static final float ENTER_ADJACENT_TASK_OFFSET_FRACTION = 0.5f;
    private static final float ENTER_ADJACENT_TASK_ALPHA_FRACTION = 1.4f;
    /**
     * Maps an animated value a to max(1 - (1 - a) * 1.4, 0): a = 0.5 gives 1 - 0.7 = 0.3, and any
     * a at or below about 0.286 already gives 0, so content is gone before the animation ends.
     */
    public static final FloatProperty<ColorRecentsView> OPLUS_CONTENT_ALPHA =
            new FloatProperty<ColorRecentsView>("contentAlpha") {
                @Override
                public final void setValue(ColorRecentsView object, float alpha) {
                    object.setContentAlpha(
                            Math.max(1.0f - (1.0f - alpha) * ENTER_ADJACENT_TASK_ALPHA_FRACTION, 0.0f));
                }

                @Override
                public final Float get(ColorRecentsView object) {
                    return object.getContentAlpha();
                }
            };
    // index 0: third-party apps; 1: system apps
    private boolean[] mCheckedList;
    /**
     * Package lists built by showDeepClearAllDialog: system packages that have a launch icon,
     * third-party packages, and the raw background list both are taken from.
     */
    private ArrayList<KillAppWrapper.DeepForceStopInfo> mSysAppPackages;
    private ArrayList<KillAppWrapper.DeepForceStopInfo> mThirdAppPackages;
    private ArrayList<KillAppWrapper.DeepForceStopInfo> mBackgroundAppInfoList;

    /**
     * Adds the clear-all panel as a child right away and marks it added, so every later layout has
     * it as the last child; the drag-mode receiver is built here but only registered once the view
     * is attached.
     */
    public ColorRecentsView(Context context, AttributeSet attributeSet, int defStyleAttr,
                            BaseActivityInterface sizeStrategy) {
        super(context, attributeSet, defStyleAttr, sizeStrategy);
        // The clear all button is always shown.
        mDisallowScrollToClearAll = true;
        addView(mClearAllButton);
        mIsClearAllButtonAdded = true;
        prepareDragModeBroadcast();
        // The manager may be null; openGpuBoost and closeGpuBoost check for that before use.
        mOrmsManager = OplusResourceManager.getInstance(ColorRecentsView.class);
        mPortraitPageSpacing = getResources().getDimensionPixelSize(R.dimen.color_recents_page_spacing);
        mLandscapePageSpacing = getResources().getDimensionPixelSize(R.dimen.color_recents_page_landscape_spacing);
    }

    /**
     * While stack changes are ignored and no view holds the task, the thumbnail goes to the
     * model's preload cache so that a view bound later can use it; the base handling still runs
     * and its result is returned unchanged.
     */
    @Override
    public Task onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData) {
        // Keep the thumbnail for a task that has no view yet while stack changes are not handled
        if (!mHandleTaskStackChanges && (getTaskView(taskId) == null)) {
            RecentsModel.INSTANCE.get(getContext()).preLoadTaskThumbnail(taskId, thumbnailData);
        }
        return super.onTaskThumbnailChanged(taskId, thumbnailData);
    }

    /**
     * Builds the receiver and filter for the two drag-window actions; each action updates the
     * single-hand state (true on success, false on exit) and then closes open floating views of
     * the given type without animation.
     */
    private void prepareDragModeBroadcast() {
        mDragModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (SUCCESS_DRAG_WINDOW_ACTION.equals(action)) {
                    RapidReactionUtils.INSTANCE.updateSingleHandState(true);
                    AbstractFloatingView.closeOpenViews(mActivity, false, 1024);

                } else if (EXIT_DRAG_WINDOW_ACTION.equals(action)) {
                    RapidReactionUtils.INSTANCE.updateSingleHandState(false);
                    AbstractFloatingView.closeOpenViews(mActivity, false, 1024);
                }
            }
        };
        mDragIntentFilter = new IntentFilter();
        mDragIntentFilter.addAction(SUCCESS_DRAG_WINDOW_ACTION);
        mDragIntentFilter.addAction(EXIT_DRAG_WINDOW_ACTION);
    }

    /**
     * Fills outPageScrolls for every task child and skips the last child, which is the clear-all
     * panel, in both directions; returns true if any stored scroll changed.
     */
    @Override
    protected boolean getPageScrolls(int[] outPageScrolls, boolean layoutChanged,
                                     PagedView.ComputePageScrollsLogic scrollLogic) {
        final int childCount = getChildCount();
        // In RTL, scrollStart is childCount - 2 and scrollEnd is -1, so the loop runs downward and
        // never touches index childCount - 1; in LTR it runs from 0 up to childCount - 2.
        int start = mIsRtl ? childCount - 1 : 0;
        final int childCountIncludingRtl = mIsRtl ? -1 : childCount;
        final int step = mIsRtl ? -1 : 1;
        final int center = mOrientationHandler.getCenterForPage(this, mInsets);
        int scrollOffsetStart = mOrientationHandler.getScrollOffsetStart(this, mInsets);
        int scrollOffsetEnd = mOrientationHandler.getScrollOffsetEnd(this, mInsets);
        int pos = scrollOffsetStart;
        boolean pageScrollChanged = false;
        // The last child is skipped in both directions
        int scrollStart = step > 0 ? start : start - 1;
        int scrollEnd = step > 0 ? childCountIncludingRtl - 1 : childCountIncludingRtl;

        // The panel is outside the loop, so it is laid out here whenever the layout changed.
        if (layoutChanged) {
            layoutClearAllButton();
        }

        for (int i = scrollStart; i != scrollEnd; i += step) {
            View child = getPageAt(i);
            if (scrollLogic.shouldIncludeView(child)) {
                PagedOrientationHandler.ChildBounds bounds = mOrientationHandler.getChildBounds(
                        child, pos, center, layoutChanged);
                final int childWidth = bounds.primaryDimension;
                // In RTL the scroll is the distance walked from the start offset: with 800 px
                // pages, 40 px spacing and no gap, the pages get 0, 840 and 1680 in loop order. In
                // LTR it is how far the child's far edge runs past the end offset, never below 0.
                final int childScroll = mIsRtl ? pos - scrollOffsetStart
                        : Math.max(0, bounds.childPrimaryEnd - scrollOffsetEnd);
                if (outPageScrolls[i] != childScroll) {
                    pageScrollChanged = true;
                    outPageScrolls[i] = childScroll;
                }
                // pos grows only for included views, so a view excluded by scrollLogic (such as a
                // task being dismissed) leaves no gap, and later pages get the scrolls they would
                // have without it.
                pos += childWidth + mPageSpacing + getChildGap();
            }
        }
        return pageScrollChanged;
    }

    @Override
    public void layoutClearAllButton() {
        final ColorClearAllPanelView clearAllPanelView = getClearAllButton();
        int childHeight = clearAllPanelView.getMeasuredHeight();
        int childWidth = clearAllPanelView.getMeasuredWidth();
        int menuSpace = mClearALLButtonCenter;

        // When the vertical bar or multi-window layout is active, the centre sits a further half
        // panel height up.
        if (isDockShow(mActivity.getDeviceProfile())) {
            menuSpace += childHeight / 2;
        }

        final Rect taskRect = new Rect();
        getTaskSize(taskRect);

        int seperatorX;
        int seperatorY;
        switch (mOrientationHandler.getRotation()) {
            case ROTATION_90:
                seperatorX = getPaddingLeft() / 2;
                seperatorY = taskRect.top + taskRect.height() / 2;
                break;
            case ROTATION_270:
                seperatorX = taskRect.right + getPaddingRight() / 2;
                seperatorY = taskRect.top + taskRect.height() / 2;
                break;
            // Default rotation centres the panel between padding and insets; with getBottom 2400,
            // bottom inset 100, menuSpace 300 and a 120 px panel, the centre is 2400 - 100 - 300 +
            // 60 = 2060, so the panel covers 2000 to 2120.
            default:
                seperatorX = (getPaddingLeft() + getMeasuredWidth() + mInsets.left -
                        mInsets.right - getPaddingRight()) / 2;
                seperatorY = getBottom() - mInsets.bottom - menuSpace + childHeight / 2;
        }

        LogUtils.d(TAG, "layoutClearAllButton: getBottom = " + getBottom()
                + " mInsets.bottom = " + mInsets.bottom
                + " childHeight = " + childHeight
                + " mClearALLButtonBottomMargin = " + mClearALLButtonCenter
                + ", centerX = " + seperatorX + ", centerY = " + seperatorY
                + ", alpha = " + clearAllPanelView.getAlpha()
                + " | recentsView scaleX = " + getScaleX() + ", transY = " + getTranslationY());


        // Report the clear button position to rapid reaction
        int keyguardDismissSide = 1;
        // Both landscape rotations report side 2 with the panel's x centre; other rotations keep
        // side 1 and report a y centre that uses the color_clear_btn_height dimension rather than
        // the panel's measured height.
        int keyguardDismissPosition = 0;
        switch (mOrientationHandler.getRotation()) {
            case ROTATION_90:
                keyguardDismissSide = 2;
                keyguardDismissPosition = getPaddingLeft() / 2;
                break;
            case ROTATION_270:
                keyguardDismissSide = 2;
                keyguardDismissPosition = taskRect.right + getPaddingRight() / 2;
                break;
            default:
                final int clearButtonHeight = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.color_clear_btn_height);
                keyguardDismissPosition = getBottom() - mInsets.bottom - menuSpace
                        + clearButtonHeight / 2;
                break;
        }
        RapidReactionWindowHelper.INSTANCE.get().updateClearButtonPosition(
                keyguardDismissSide, keyguardDismissPosition);

        // Integer halves are used, so a panel with an odd width or height is laid out one pixel
        // smaller than measured.
        clearAllPanelView.layout(seperatorX - childWidth / 2, seperatorY - childHeight / 2,
                seperatorX + childWidth / 2, seperatorY + childHeight / 2);
    }

    /**
     * Redraws only when the flag actually changes.
     */
    public void setForceHideEmptyMessage(boolean forceHideEmptyMessage) {
        if (mForceHideEmptyMessage != forceHideEmptyMessage) {
            mForceHideEmptyMessage = forceHideEmptyMessage;
            invalidate();
        }
    }

    @Override
    protected void maybeDrawEmptyMessage(Canvas canvas) {
        if (mShowEmptyMessage && (mEmptyTextLayout != null) && !mForceHideEmptyMessage) {
            // mTempRect here holds per-side amounts (insets plus padding), not a real rectangle;
            // the handler reads them together with mLastMeasureTaskSize to place the text.
            mTempRect.set(mInsets.left + getPaddingLeft(), mInsets.top + getPaddingTop(),
                    mInsets.right + getPaddingRight(), mInsets.bottom + getPaddingBottom());
            canvas.save();
            canvas.rotate(mOrientationHandler.getDegreesRotated(),
                    mEmptyTextLayout.getWidth() >> 1, mEmptyTextLayout.getHeight() >> 1);
            canvas.translate(
                    mOrientationHandler.getEmptyMessageLayoutTranslationX(this, mEmptyTextLayout,
                            mLastMeasureTaskSize, mTempRect),
                    mOrientationHandler.getEmptyMessageLayoutTranslationY(this, mEmptyTextLayout,
                            mLastMeasureTaskSize, mTempRect));
            mEmptyTextLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Builds a slide-in along X for the task view one page after the current page, or returns null
     * if there is none; the view starts off screen and animates back to 0.
     */
    public Animator getEnterAnimator() {
        TaskView currentTaskView = getTaskViewAt(getCurrentPage() + 1);
        if (currentTaskView == null) {
            return null;
        }
        int[] taskViewScreenXZ = currentTaskView.getLocationOnScreen();
        int overDisplacementOfScreen = getResources()
                .getDimensionPixelOffset(R.dimen.color_task_appear_animation_over_displacement);
        // LTR starts past the right screen edge: screen width 1080, view x 900 and overshoot 40
        // give 1080 - 900 + 40 = 220. RTL starts at -(x + this view's width) - overshoot.
        int translationFrom = !mIsRtl ? getResources().getDisplayMetrics().widthPixels - taskViewScreenXZ[0]
                + overDisplacementOfScreen : -(taskViewScreenXZ[0] + getWidth()) - overDisplacementOfScreen;
        Animator animator = ObjectAnimator.ofFloat(currentTaskView, TRANSLATION_X, translationFrom, 0);
        animator.setDuration(getResources().getInteger(R.integer.oppo_animation_time_move_slow));
        animator.setInterpolator(AnimationUtils
                .loadInterpolator(mContext, R.interpolator.oppo_curve_ease));

        return animator;
    }

    @Override
    public AnimatorSet createAdjacentPageAnimForTaskLaunch(TaskView tv) {
        AnimatorSet anim = new AnimatorSet();

        int tvIndex = indexOfChild(tv);
        int curPage = getCurrentPage();
        boolean curPageTaskLaunch = tvIndex == curPage;
        // Target scale for the launched view; createAnimForChild returns an empty animator if it
        // is NaN.
        float scale = getMaxScaleForFullScreen();
        if (curPageTaskLaunch) {
            if (tvIndex - 1 >= 0) {
                anim.play(createAnimForAdjacentTask(tvIndex, -1 /* prev task */));
            }
            if (tvIndex + 1 < getTaskViewCount()) {
                anim.play(createAnimForAdjacentTask(tvIndex, 1 /* next task */));
            }

            TaskView centeredTaskView = getTaskViewAt(curPage);
            RectF newRect = new RectF(mLastMeasureTaskSize);
            Rect insets = new Rect(mLastMeasureTaskSize);
            // In multi-window mode the task rectangle is moved into the secondary window's
            // coordinates by the offset between the drag layer's screen position and the window
            // bounds' top-left.
            if (mActivity.getDeviceProfile().isMultiWindowMode) {
                int[] locationOnScreen = new int[2];
                mActivity.getDragLayer().getLocationOnScreen(locationOnScreen);
                WindowBounds multiWindowBound = SplitScreenBounds.INSTANCE
                        .getSecondaryWindowBounds(mContext);
                insets.offset(locationOnScreen[0] - multiWindowBound.bounds.left,
                        locationOnScreen[1] - multiWindowBound.bounds.top);
                newRect.set(insets);
            }
            // Only the scale is used; the pivot written into the new PointF is thrown away.
            float fullscreenScale = getPagedViewOrientedState().getFullScreenScaleAndPivot(insets,
                    mActivity.getDeviceProfile(), new PointF());
            Utilities.scaleRectFAboutCenter(newRect, fullscreenScale);
            LogUtils.d(TAG, "createAdjacentPageAnimForTaskLaunch: mLastMeasureTaskSize = "
                    + mLastMeasureTaskSize.toShortString() + ", scale = " + fullscreenScale
                    + ", targetRect : " + insets);
            // Horizontal movement is suppressed in portrait multi-window; otherwise both offsets
            // come from the fullscreen-scaled rectangle relative to the task rectangle.
            Animator taskViewAnim = createAnimForChild(
                    centeredTaskView, scale,
                    mActivity.getDeviceProfile().isMultiWindowMode && !mActivity.getDeviceProfile().isLandscape
                            ? 0 : getRelativeTranslationX(newRect, insets),
                    getRelativeTranslationY(newRect, insets));
            anim.play(taskViewAnim);

            anim.play(ObjectAnimator.ofFloat(tv.getRecentsView(), FULLSCREEN_PROGRESS, 1));
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    centeredTaskView.setAlpha(1f);
                    // Any earlier removal post is cancelled first so at most one is pending;
                    // postRemoveAllViewsTask only posts again if a clear-all removal is still
                    // flagged.
                    removeCallbacks(mRemoveAllViews);
                    postRemoveAllViewsTask(CLEAR_ALL_REMOVE_VIEW_DELAY);
                }

                @Override
                public void onAnimationStart(Animator animation, boolean isReverse) {
                    // In multi-window mode at display rotation 270 the centred view is hidden
                    // while the animation runs; the end listener sets its alpha back to 1.
                    if (mActivity != null && mActivity.getDeviceProfile() != null &&
                            mOrientationState.getDisplayRotation() == ROTATION_270 &&
                            mActivity.getDeviceProfile().isMultiWindowMode) {
                        centeredTaskView.setAlpha(0f);
                    }
                }
            });
        } else {
            // Move the current page and its opposite neighbour aside
            int tvWidth = tv.getWidth();
            // Shift by the gap between the full scale and the view's curve scale: width 800, scale
            // 1.3 and curve scale 0.9 give 800 * 0.4 = 320 px, negated in RTL.
            float offscreenTranslationX =
                    tvWidth * (scale - tv.getCurveScale());

            anim.play(ObjectAnimator.ofFloat(getPageAt(curPage), TRANSLATION_X,
                    mIsRtl ? -offscreenTranslationX : offscreenTranslationX));

            // Mirror of the launched page about the current page: current page 3 and launched page
            // 2 give page 4, which is shifted the same way and reset to scale 1.
            int adjTaskViewIndex = curPage + (curPage - tvIndex);
            if (adjTaskViewIndex >= 0 && adjTaskViewIndex < getPageCount()) {
                View adjTaskView = getPageAt(adjTaskViewIndex);
                PropertyListBuilder builder = new PropertyListBuilder();
                builder.translationX(mIsRtl ? -offscreenTranslationX : offscreenTranslationX)
                        .scale(1);
                anim.play(builder.build(adjTaskView));
            }
        }
        return anim;
    }

    /**
     * newRect.centerY() - newRect.top is half of newRect's height, so with a 2000 px tall target
     * and a task centre at 900 the result is 1000 - 900 = 100.
     */
    private float getRelativeTranslationY(RectF newRect, Rect oldRect) {
        return newRect.centerY() - newRect.top - oldRect.centerY();
    }


    /**
     * Same computation on the X axis: half of newRect's width minus the task rectangle's centre X.
     */
    private float getRelativeTranslationX(RectF newRect, Rect oldRect) {
        return newRect.centerX() - newRect.left - oldRect.centerX();
    }

    /**
     * direction must be -1 or +1; dividing it by its absolute value gives the sign, so zero would
     * divide by zero. With no view at that index an empty ValueAnimator keeps the caller's
     * AnimatorSet valid.
     */
    private Animator createAnimForAdjacentTask(int currentTaskPos, int direction) {
        final TaskView taskView = getTaskViewAt(currentTaskPos + direction);
        if (taskView == null) {
            return new ValueAnimator();
        }
        // Half the view's measured size along the primary axis, signed: an 800 px view gives -400
        // for the previous task and +400 for the next, which the orientation handler turns into an
        // x or y displacement.
        float maxDisplacementOfTaskView = mOrientationHandler.getMeasuredSize(taskView)
                * ENTER_ADJACENT_TASK_OFFSET_FRACTION * (direction / Math.abs(direction));
        mOrientationHandler.getAdjacentTaskViewAnimDisplacement(mTmpTaskViewAdjacentDisplacement,
                maxDisplacementOfTaskView, !mIsRtl);
        ObjectAnimator animatorForChild = (ObjectAnimator) createAnimForChild(taskView,
                1, mTmpTaskViewAdjacentDisplacement.x, mTmpTaskViewAdjacentDisplacement.y);
        // The flag is one field shared by this call's update and end listeners, so it is reset
        // before those listeners are attached.
        mHasInvisibleAdjantTaskView = false;
        // Only the next task is hidden mid-flight once it has moved at least its visible distance;
        // the previous task keeps its visibility.
        if (direction > 0) {
            // Hide the next task view once it has moved out of its visible distance.
            float adjantTaskViewVisibleDistance = mOrientationHandler.getAdjantTaskViewVisibleDistance(this,
                    mOrientationHandler.getMeasuredSize(taskView), mPageSpacing);
            // Uses the x displacement unless it is zero, in which case the move is along y.
            float moveDiff = mTmpTaskViewAdjacentDisplacement.x != 0
                    ? mTmpTaskViewAdjacentDisplacement.x : mTmpTaskViewAdjacentDisplacement.y;
            animatorForChild.addUpdateListener(valueAnimator -> {
                if (!mHasInvisibleAdjantTaskView && animatorForChild.isStarted()
                        && canAdjantTaskViewInvisible(adjantTaskViewVisibleDistance,
                        valueAnimator.getAnimatedFraction(), moveDiff)) {
                    LogUtil.d(TAG, "createAnimForAdjacentTask(), invisible adjacent.");
                    mHasInvisibleAdjantTaskView = true;
                    taskView.setVisibility(View.INVISIBLE);
                }
            });
            animatorForChild.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if ((taskView != null) && mHasInvisibleAdjantTaskView) {
                        LogUtil.d(TAG, "createAnimForAdjacentTask(), visible adjacent.");
                        taskView.setVisibility(View.VISIBLE);
                        mHasInvisibleAdjantTaskView = false;
                    }
                }
            });
        }
        return animatorForChild;
    }

    /**
     * Builds one animator that sets scale, X and Y translation on the task view together; a NaN
     * scale gives an empty ObjectAnimator, so playing it does nothing.
     */
    private Animator createAnimForChild(TaskView taskView, float scale,
                                        float translationX, float translationY) {
        if (Float.isNaN(scale)) {
            LogUtils.d(TAG, "createAnimForChild: scale == Float.NaN");
            return new ObjectAnimator();
        }
        PropertyListBuilder builder = new PropertyListBuilder();
        Animator animator = builder.scale(scale).translationX(translationX)
                .translationY(translationY).build(taskView);
        return animator;
    }

    @Override
    protected void removeTask(TaskView taskView, int taskViewIndex, PendingAnimation.EndState endState) {
        LogUtils.d(TAG, "remove task: " + taskView.getTask());
        if (taskView.getTask() == null) {
            return;
        }
        if (KillAppWrapper.canRemoveTask(taskView.getTask())) {
            super.removeTask(taskView, taskViewIndex, endState);
            // Under the VersionInfo brand flag with the UltimateCleanup setting at 1, the view's
            // deep-remove flag selects the force-stop variant; in every other case the
            // two-argument force stop is used.
            if (VersionInfo.IS_REALME_BRAND) {
                boolean isDeepClearUpEnable =
                        Settings.System.getInt(mActivity.getContentResolver(),
                                "UltimateCleanup", 0) == 1;
                if (isDeepClearUpEnable) {
                    boolean shouldDeepRemove = taskView instanceof ColorTaskView
                            ? ((ColorTaskView) taskView).getShouldDeepRemove() : false;
                    KillAppWrapper.forceStopIfNeeded(mContext, taskView.getTask(), shouldDeepRemove);
                } else {
                    KillAppWrapper.forceStopIfNeeded(mContext, taskView.getTask());
                }
            } else {
                KillAppWrapper.forceStopIfNeeded(mContext, taskView.getTask());
            }
            getClearAllButton().updateMeminfo();
            mModel.forceReloadedTasks();
        }
    }

    @Override
    public void dismissAllTasks(View view) {
        PendingAnimation anim = createAllTasksDismissAnimation(300L);
        if (anim == null){
            return;
        }
        runDismissAnimation(anim);
        mActivity.getUserEventDispatcher().logActionOnControl(0, 13);
    }

    @Override
    public void setOverviewStateEnabled(boolean enabled) {
        super.setOverviewStateEnabled(enabled);
        if (enabled) {
            getClearAllButton().updateMeminfo();
        }
    }

    @Override
    public PendingAnimation createAllTasksDismissAnimation(long duration) {
        PendingAnimation anim = new PendingAnimation(duration);
        int taskViewCount = getTaskViewCount();
        int removedTaskCount = 0;
        boolean hasRunningTaskView = false;
        int exceptedTaskViewIndex = 0;
        // Loops up to getTaskViewCount over child indexes, skipping the clear-all panel, and
        // fetches the animated view with getTaskViewAt(i).
        for (int i = 0; i < taskViewCount; i++) {
            View child = getChildAt(i);
            if (child instanceof ColorClearAllPanelView) {
                continue;
            }

            ColorTaskView taskView = (ColorTaskView) child;
            // The running task is kept unless it is in window zoom mode
            if (taskView.getTask() != null && taskView.getTask().key != null &&
                    taskView.getTask().key.id == mRunningTaskId
                    && !ActivityManagerWrapper.getInstance().isRunningTaskWindowZoom(mRunningTaskId)) {
                hasRunningTaskView = true;
                exceptedTaskViewIndex = i;
                continue;
            }
            // Only views reached after the running view are compared with its package, since
            // hasRunningTaskView is set when the loop reaches it.
            if (hasRunningTaskView && TextUtils.equals(
                    ((ColorTaskView) getChildAt(exceptedTaskViewIndex)).getTask().getPackageName(),
                    taskView.getTask().getPackageName())) {
                continue;
            }
            // An open task menu is closed before the lock check, so views that are kept also lose
            // their menus.
            ColorTaskMenuView menuView = taskView.getTaskMenuView();
            if (menuView != null && menuView.isOpen()) {
                LogUtils.d(TAG, "createAllTasksDismissAnimation: close menuView");
                menuView.close(false);
            }
            if (taskView.isLocked() || taskView.isSupportQuickStartup()) {
                continue;
            }

            addDismissedTaskAnimations(getTaskViewAt(i), duration, anim);
            removedTaskCount++;
        }

        int finalRemovedTaskCount = removedTaskCount;
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The delete sound plays only if at least one task view is animated out.
                if (finalRemovedTaskCount > 0) {
                    SoundPlayerUtil.getInstance().playDeleteSound(mContext);
                }
            }
        });

        ColorTaskView exceptedTaskView = hasRunningTaskView
                ? (ColorTaskView) getChildAt(exceptedTaskViewIndex) : null;
        // The special-list helper is told which task, if any, survives the clear.
        ColorSpecialListHelper.getInstance().onCleanAllTasks(exceptedTaskView != null ?
                exceptedTaskView.getTask() : null);
        mPendingAnimation = anim;
        ColorTaskView finalExceptedTaskView = exceptedTaskView;
        // The end listener clears mPendingAnimation on both success and failure; on success it
        // also starts view removal and, when deep clear applies, force-stops the package lists
        // chosen by the checkboxes in the last showDeepClearAllDialog run.
        mPendingAnimation.addEndListener(success -> {
            if (success.isSuccess) {
                onClearAllAnimationFinished(finalExceptedTaskView);
                boolean isDeepClearUpEnable = (VersionInfo.IS_REALME_BRAND) ?
                        (Settings.System.getInt(mActivity.getContentResolver(),
                                "UltimateCleanup", 0) == 1)
                        : false;
                if ((VersionInfo.IS_REALME_BRAND) && isDeepClearUpEnable && shouldDeepClearOneKey) {
                    // clear third-party background tasks
                    if (mCheckedList[0]) {
                        KillAppWrapper.deepForceStopAppList(mContext, mThirdAppPackages, null);
                    }
                    // clear sys-apps background tasks
                    if (mCheckedList[1]) {
                        KillAppWrapper.deepForceStopAppList(mContext, mSysAppPackages, null);
                    }
                }
            }

            mPendingAnimation = null;
        });
        return anim;
    }

    /**
     * Flags the delayed view removal, then either goes home (removal after 500 ms) or relaunches
     * the kept task (removal after 1000 ms), and finally asks KillAppWrapper to clear every task
     * except the kept one.
     */
    private void onClearAllAnimationFinished(ColorTaskView exceptedTaskView) {
        mHasRemoveAllViewsTask = true;
        mExceptedRemovedTaskView = exceptedTaskView;
        LogUtils.d(TAG, "onClearAllAnimationFinished: exceptedTaskView = " + exceptedTaskView);
        if (exceptedTaskView == null) {
            postRemoveAllViewsTask(CLEAR_ALL_EXCEPTED_TASK_VIEW_DELAY);
            startHome();
        } else {
            exceptedTaskView.launchTask(true);
            postRemoveAllViewsTask(CLEAR_ALL_REMOVE_VIEW_TIME_OUT);
        }
        KillAppWrapper.clearAllTasksExcept(mContext, exceptedTaskView == null
                ? null : exceptedTaskView.getTask(), null);
        return;
    }


    @Override
    protected void applyLoadPlan(ArrayList<Task> tasks) {
        // Cancels any pending removal from clear-all first, so a fresh task list is not wiped by
        // the delayed runnable.
        cancelRemoveAllViewsTask();
        // While a dismiss animation is pending, the load is redone from that animation's end
        // listener with the same list, then returns.
        if (mPendingAnimation != null) {
            mPendingAnimation.addEndListener(success -> {
                applyLoadPlan(tasks);
            });
            return;
        }

        // A null or empty list removes every task view and the dock icons.
        if (tasks == null || tasks.isEmpty()) {
            removeTasksViewsAndClearAllButton();
            onTaskStackUpdated();
            return;
        }

        unloadVisibleTaskData();
        TaskView oldFocusedTaskView = mIgnoreResetTaskId == -1 ? null : getTaskView(mIgnoreResetTaskId);

        if (mDockview != null) {
            mDockview.applyLoadPlan(tasks);
        }

        final int taskSize = tasks.size();
        final int currentTaskSize = getTaskViewCount();
        // The panel is taken out before resizing so that pooled views are added before it and
        // trimming from the end never removes it; addClearAllButtonIfNeeded appends it again
        // afterwards.
        if (currentTaskSize != taskSize) {
            if (indexOfChild(mClearAllButton) != -1) {
                removeView(mClearAllButton);
                mIsClearAllButtonAdded = false;
            }
            // Add new task views
            for (int i = currentTaskSize; i < taskSize; ++i) {
                addView(mTaskViewPool.getView());
            }

            // Remove extraneous task views from the end.
            while (getTaskViewCount() > taskSize) {
                // With the panel removed, the last child is a task view, so each pass removes one
                // surplus view until the count matches.
                removeView(getChildAt(getChildCount() - 1));
            }
            addClearAllButtonIfNeeded(taskSize);
        }

        for (int i = taskSize - 1; i >= 0; --i) {
            // Iterate in reverse order so that the most recent task is first.
            final int viewIndex = taskSize - i - 1 + mTaskViewStartIndex;
            final Task task = tasks.get(i);
            final TaskView tv = (TaskView) getChildAt(viewIndex);
            tv.bind(task, mOrientationState);
            // Under the brand flag with UltimateCleanup at 1 the thumbnail is also given the
            // orientation state after binding.
            if (VersionInfo.IS_REALME_BRAND && Settings.System.getInt(
                    mActivity.getContentResolver(),
                    "UltimateCleanup", 0) == 1) {
                tv.getThumbnail().setRotation(mOrientationState);
            }
        }
        // The page is chosen only when no page change is pending: the running task's page if it
        // exists, otherwise page 0.
        if (mNextPage == INVALID_PAGE) {
            final TaskView runningTaskView = getRunningTaskView();
            if (runningTaskView != null) {
                setCurrentPage(indexOfChild(runningTaskView));
            } else if (getTaskViewCount() > 0) {
                // Set focus on the first task view
                setCurrentPage(0);
            }
        }

        // The ignore id stays set while the same view still holds that task; it is cleared once
        // the task maps to a different view or none.
        if (mIgnoreResetTaskId != -1) {
            TaskView taskView = getTaskView(mIgnoreResetTaskId);
            if (taskView == oldFocusedTaskView) {
                // Keep ignoring resets until we get a new task view
            } else {
                mIgnoreResetTaskId = -1;
            }
        }
        resetTaskVisuals();
        onTaskStackUpdated();
        updateEnabledOverlays();
        if (VersionInfo.IS_REALME_BRAND && Settings.System.getInt(mActivity.getContentResolver(),
                "UltimateCleanup", 0) == 1) {
            updateClearAllText();
        }
    }

    /**
     * Adds to pa a fade to alpha 0 and a shrink to 0.8 on both axes for the dock icon, each
     * lasting duration; a null icon adds nothing.
     */
    public void createDismissDockIconAnim(DockIconView dockIconView,
                                          long duration, PendingAnimation pa) {
        if (dockIconView == null) {
            LogUtils.d(TAG, "createDismissDockIconAnim: dockIconView is null, return");
            return;
        }
        pa.add(ObjectAnimator.ofFloat(dockIconView, ALPHA, 0).setDuration(duration),
                Interpolators.LINEAR, SpringProperty.DEFAULT);
        pa.add(ObjectAnimator.ofFloat(dockIconView, SCALE_X, 0.8f).setDuration(duration),
                Interpolators.LINEAR, SpringProperty.DEFAULT);
        pa.add(ObjectAnimator.ofFloat(dockIconView, SCALE_Y, 0.8f).setDuration(duration),
                Interpolators.LINEAR, SpringProperty.DEFAULT);
    }

    @Override
    protected void addDismissedTaskAnimations(View taskView, long duration, PendingAnimation anim) {
        // Animate the task into alpha 0 while it's still near the user's finger.
        anim.setFloat(taskView, LauncherAnimUtils.VIEW_ALPHA, 0, Interpolators.ACCEL_2);

        // Animate out along the secondary axis.
        FloatProperty secondaryViewTranslate = mOrientationHandler.getSecondaryViewTranslate();
        int dismissTaskOffset = mOrientationHandler.getDismissTaskOffset(taskView);
        int translate = mOrientationHandler.getTaskDismissDirectionFactor() * dismissTaskOffset;
        ResourceProvider rp = DynamicResource.provider(mActivity);
        SpringProperty transYSpringProperty = new SpringProperty(2)
                .setDampingRatio(rp.getFloat(R.dimen.dismiss_task_trans_y_damping_ratio))
                .setStiffness(rp.getFloat(R.dimen.dismiss_task_trans_y_stiffness));
        anim.add(ObjectAnimator.ofFloat(taskView, secondaryViewTranslate, translate).setDuration(duration),
                Interpolators.LINEAR, transYSpringProperty);
    }

    @Override
    public void showCurrentTask(int runningTaskId) {
        if (shouldAddDummyTaskView(runningTaskId)) {
            // Despite its name, clearAllButtonAdded is true when the panel is not yet a child, and
            // in that case the panel is appended after the new view.
            boolean clearAllButtonAdded = indexOfChild(mClearAllButton) == -1;
            TaskView taskView = mTaskViewPool.getView();
            addView(taskView, mTaskViewStartIndex);
            if (clearAllButtonAdded) {
                addView(mClearAllButton);
                mIsClearAllButtonAdded = true;
            }
            mTmpRunningTask = new Task(new Task.TaskKey(runningTaskId, 0,
                    new Intent(), new ComponentName(getContext(), getClass()), 0, 0),
                    null, null, "", "", 0, 0, false,
                    true, false, false, new ActivityManager.TaskDescription(),
                    0, new ComponentName("", ""),
                    false);
            taskView.bind(mTmpRunningTask, mOrientationState);
        }
        // The hidden state is read before setCurrentTask and restored afterwards, so selecting the
        // running task does not reveal a tile that was hidden.
        final boolean wasHidden = mRunningTaskTileHidden;
        setCurrentTask(runningTaskId);
        setCurrentPage(getRunningTaskIndex());
        setRunningTaskViewShowScreenshot(false);
        setRunningTaskHidden(wasHidden);
        // Add all the tasks
        mTaskListChangeId = mModel.getTasks(this::applyLoadPlan);
    }

    @Override
    public void addClearAllButtonIfNeeded(int taskViewCount) {
        if (mIsClearAllButtonAdded) {
            LogUtils.d(TAG, "addClearAllButtonIfNeeded: mClearAllButton existed");
            return;
        }
        addView(mClearAllButton);
        mIsClearAllButtonAdded = true;
    }

    @Override
    public void updateCurveProperties() {
        mOrientationHandler.getCurveProperties(this, mInsets, mScrollState);
        int curveMin = mScrollState.scroll;
        mScrollState.scrollFromEdge = mIsRtl ? curveMin : mMaxScroll - curveMin;
        mClearAllButton.onPageScroll(mScrollState, mOrientationState);
        super.updateCurveProperties();
    }

    @Override
    protected void updatePageOffsets() {
        if (!mIsLaunchFromButtonRunning && !mIsTaskLaunchAnimRunning &&
                (!mIsTaskDismissRunning || (mAdjacentPageOffset != 0.f))) {
            // The fraction is scaled by the primary dimension: mAdjacentPageOffset 0.2 on a 1080
            // px width gives 216 px, negated in RTL.
            float offset = mAdjacentPageOffset
                    * mOrientationHandler.getPrimaryValue(getWidth(), getHeight());
            float modalOffset = Interpolators.ACCEL_0_75.getInterpolation(mTaskModalness)
                    * mOrientationHandler.getPrimaryValue(getWidth(), getHeight());
            if (mIsRtl) {
                offset = -offset;
                modalOffset = -modalOffset;
            }
            int count = getChildCount();
            // With no hidden running task the midpoint is -1, so every child gets +offset.
            TaskView runningTask = mRunningTaskId == -1 || !mRunningTaskTileHidden
                    ? null : getTaskView(mRunningTaskId);
            int midpoint = runningTask == null ? -1 : indexOfChild(runningTask);
            int modalMidpoint = getCurrentPage();
            // While all views are about to be removed after clear all, skip the pages before the previous one
            int start = 0;
            // While views are about to be removed after clear-all and the exit animation runs,
            // pages more than one before the current page are left where they are.
            if (mHasRemoveAllViewsTask && isExitStateAnimRunning && count > 2 && mCurrentPage > 1) {
                start = mCurrentPage - 1;
            }
            for (int i = start; i < count; i++) {
                float translation = i == midpoint ? 0 : (i < midpoint ? -offset : offset);
                float modalTranslation = i == modalMidpoint
                        ? 0 : (i < modalMidpoint ? -modalOffset : modalOffset);
                mOrientationHandler.setAdjacentTaskViewTranslate(getChildAt(i),
                        translation + modalTranslation, mOrientationState.getDisplayRotation());
            }
            updateCurveProperties();
        }
    }

    @Override
    public void setContentAlpha(float alpha) {
        if (alpha == mContentAlpha) {
            return;
        }
        alpha = Utilities.boundToRange(alpha, 0, 1);
        mContentAlpha = alpha;

        for (int i = getTaskViewCount() - 1; i >= 0; i--) {
            TaskView taskView = getTaskViewAt(i);
            if (!mRunningTaskTileHidden
                    || (taskView.getTask().key.id != mRunningTaskId)) {
                taskView.setStableAlpha(alpha);
            }
        }

        // Any positive alpha shows the view; zero hides it unless visibility is frozen, and hiding
        // also stops the current page's lightning animation.
        if (alpha > 0) {
            setVisibility(View.VISIBLE);
        } else if (!mFreezeViewVisibility) {
            setVisibility(View.INVISIBLE);
            // this hidden we should cancel lightning animation
            TaskView taskView = getCurrentPageTaskView();
            if (taskView != null) {
                taskView.cancelLightningAnimation();
            }
        }
    }

    /**
     * Applies the same visibility to the clear-all panel and the dock, without animation.
     */
    public void setControlViewVisible(boolean visible) {
        setClearButtonVisible(visible);
        setDockViewVisible(visible);
    }

    /**
     * Same as setControlViewVisible but animated.
     */
    public void setControlViewVisibleWithAnimation(boolean visible) {
        setClearButtonVisibleWithAnimation(visible);
        setDockViewVisibleWithAnimation(visible);
    }

    public void setClearButtonVisible(boolean visible) {
        mClearAllButton.show(false, visible);
    }

    public void setClearButtonVisibleWithAnimation(boolean visible) {
        mClearAllButton.show(true, visible);
    }

    @Override
    protected void updateClearAllText() {
        final int totalTask = getTaskViewCount();
        mLockedAppTasks = new ArrayList<Task>();
        mRunningAppTask = null;
        shouldDeepClearOneKey = true;

        for (int i = 0; i < totalTask; i++) {
            View child = getChildAt(i);
            if (child instanceof ColorClearAllPanelView) {
                continue;
            }

            ColorTaskView taskView = (ColorTaskView) getChildAt(i);
            // Only the first view with the running id is recorded as the running task; later ones
            // are just skipped.
            if (taskView.getTask() != null && taskView.getTask().key != null &&
                    taskView.getTask().key.id == mRunningTaskId) {
                if (null == mRunningAppTask) {
                    mRunningAppTask = taskView.getTask();
                }
                continue;
            }
            if (taskView.isLocked()) {
                // A locked task sharing the running task's package is left out of the locked list
                // only if the running view came before it in child order.
                if (taskView.getTask() != null && mRunningAppTask != null && taskView.getTask().getPackageName()
                        .equals(mRunningAppTask.getPackageName())) {
                    continue;
                }
                mLockedAppTasks.add(taskView.getTask());
                continue;
            }
            shouldDeepClearOneKey = false;
        }

        if (mClearAllButton != null) {
            mClearAllButton.setShouldDeepClearOneKey(shouldDeepClearOneKey);
        }
        return;
    }

    @Override
    protected void showDeepClearAllDialog(final View view) {
        DetachableAlertDialogListener.wrap(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface di, final int keyCode, final KeyEvent evt) {
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        evt.getRepeatCount() == 0) {
                    di.dismiss();
                }
                return false;
            }
        });

        // All groups start checked each time; the checkbox listeners only write indexes 0
        // (third-party) and 1 (system).
        mCheckedList = new boolean[]{true, true, true};

        mBackgroundAppInfoList = KillAppWrapper.getDeepClearAllTasks(mContext);
        mThirdAppPackages = new ArrayList<KillAppWrapper.DeepForceStopInfo>();
        mSysAppPackages = new ArrayList<KillAppWrapper.DeepForceStopInfo>();
        float thirdAppRam = 0;
        float sysAppRam = 0;
        String authoritiesPckName = null;
        String pkgName = null;
        if (mBackgroundAppInfoList != null && mBackgroundAppInfoList.size() > 0) {
            for (int i = 0; i < mBackgroundAppInfoList.size(); i++) {
                pkgName = mBackgroundAppInfoList.get(i).pkgName;
                // Packages with an empty name, and names the PackageManager cannot resolve, are
                // skipped.
                if (!TextUtils.isEmpty(pkgName)) {
                    PackageManager pm = mContext.getPackageManager();
                    ApplicationInfo appInfo = null;
                    try {
                        appInfo = pm.getApplicationInfo(pkgName, 0);
                        boolean run = false;
                        boolean locked = false;
                        KillAppWrapper.DeepForceStopInfo bgAppInfo = mBackgroundAppInfoList.get(i);
                        // The running and locked checks need updateClearAllText to have filled
                        // mRunningAppTask and mLockedAppTasks beforehand.
                        run = (bgAppInfo.pkgName != null && null != mRunningAppTask &&
                                bgAppInfo.pkgName.equals(mRunningAppTask.getPackageName()));
                        for (int j = 0; j < mLockedAppTasks.size(); j++) {
                            authoritiesPckName = (mLockedAppTasks.get(j) != null) ?
                                    mLockedAppTasks.get(j).getPackageName() : null;
                            LogUtils.d(TAG, "third app except locked app and runnig app "
                                    + "mLockedAppTasks.get(j).getPackageName(): " + authoritiesPckName
                                    + "bgAppInfo.pkgName: " + bgAppInfo.pkgName);
                            if (null != bgAppInfo.pkgName && bgAppInfo.pkgName.equals(authoritiesPckName)) {
                                locked = true;
                                break;
                            }
                        }


                        if (!run && !locked) {
                            // Packages without FLAG_SYSTEM are third-party; system packages count
                            // only if they have a launch icon, and each group sums ramUsed in KB.
                            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                mThirdAppPackages.add(bgAppInfo);
                                thirdAppRam = thirdAppRam + bgAppInfo.ramUsed;
                            } else {
                                if (KillAppWrapper.hasLaunchIcon(mContext, pkgName)) {
                                    mSysAppPackages.add(bgAppInfo);
                                    sysAppRam = sysAppRam + bgAppInfo.ramUsed;
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtils.e(TAG, "Error occur, e = " + e.toString());
                        continue;
                    }
                }
            }
            // If both groups end up empty the plain clear-all runs and no dialog is shown; when
            // the background list is null or empty, the dialog still opens with both sections
            // hidden.
            if ((null == mSysAppPackages || mSysAppPackages.size() == 0)
                    && (null == mThirdAppPackages || mThirdAppPackages.size() == 0)) {
                dismissAllTasks(view);
                mModel.forceReloadedTasks();
                return;
            }
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DeepClearBaseAlertDialog.Builder builder = new DeepClearBaseAlertDialog.Builder(mContext);
        View view_content = inflater.inflate(R.layout.deep_clear_all_toast_content, null, false);
        if (mThirdAppPackages.size() > 0) {
            LinearLayout layout = (LinearLayout) view_content.findViewById(R.id.deep_clear_third_content);
            layout.setVisibility(View.VISIBLE);
            CheckBox cboxThird = (CheckBox) view_content.findViewById(R.id.deep_clear_third_checkbox);
            cboxThird.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCheckedList[0] = isChecked;
                }
            });
            cboxThird.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCheckedList[0] = isChecked;
                }
            });
            LinearLayout iconLinear = (LinearLayout) view_content.findViewById(R.id.third_icon_content);
            ViewGroup.LayoutParams imparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imparams.height = mContext.getResources().getDimensionPixelSize(R.dimen.deep_clear_toast_icon_height);
            imparams.width = mContext.getResources().getDimensionPixelSize(R.dimen.deep_clear_toast_icon_height);
            // Each icon is inserted at index 1, ahead of the icons added before it, so the first
            // package shown in the row is the last one added.
            for (int i = 0; i < mThirdAppPackages.size() && i < ICON_COUNT; i++) {
                ImageView icon = new ImageView(mContext);
                icon.setLayoutParams(imparams);
                icon.setClickable(false);
                icon.setImageDrawable(mThirdAppPackages.get(i).icon);
                iconLinear.addView(icon, 1);
            }
            // Tapping the icon row toggles the checkbox, whose listener then updates
            // mCheckedList[0].
            iconLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cboxThird.isChecked()) {
                        cboxThird.setChecked(false);
                    } else {
                        cboxThird.setChecked(true);
                    }
                }
            });
            TextView moreThanFiveBackground = (TextView) view_content.findViewById(R.id.text_third_background);
            if (mThirdAppPackages.size() >= ICON_COUNT) {
                moreThanFiveBackground.setVisibility(View.VISIBLE);
            } else {
                moreThanFiveBackground.setVisibility(View.GONE);
            }
            TextView deleteMemorySave = (TextView) view_content.findViewById(R.id.deep_clear_third_ram);
            // Same KB-to-MB, two-decimal conversion as worked through at FORMAT_KB_TO_MB.
            double ramFloat = (int) (thirdAppRam / FORMAT_KB_TO_MB * FORMAT_RESERVE_INT) / FORMAT_RESERVE_DOUBLE;
            String ramString = ramFloat + "M";
            String content = getResources().getString(R.string.deep_clear_memory_one_key, ramString);
            deleteMemorySave.setText(content);
        } else {
            LinearLayout layout = (LinearLayout) view_content.findViewById(R.id.deep_clear_third_content);
            layout.setVisibility(View.GONE);
        }
        if (mSysAppPackages.size() > 0) {
            LinearLayout layout = (LinearLayout) view_content.findViewById(R.id.deep_clear_sys_content);
            layout.setVisibility(View.VISIBLE);
            CheckBox cboxSys = (CheckBox) view_content.findViewById(R.id.deep_clear_sys_checkbox);
            cboxSys.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCheckedList[1] = isChecked;
                }
            });
            cboxSys.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCheckedList[1] = isChecked;
                }
            });
            LinearLayout iconLinear = (LinearLayout) view_content.findViewById(R.id.sys_icon_content);
            ViewGroup.LayoutParams imparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imparams.height = mContext.getResources().getDimensionPixelSize(R.dimen.deep_clear_toast_icon_height);
            imparams.width = mContext.getResources().getDimensionPixelSize(R.dimen.deep_clear_toast_icon_height);
            for (int i = 0; i < mSysAppPackages.size() && i < ICON_COUNT; i++) {
                ImageView icon = new ImageView(mContext);
                icon.setLayoutParams(imparams);
                icon.setClickable(false);
                icon.setImageDrawable(mSysAppPackages.get(i).icon);
                iconLinear.addView(icon, 1);
            }
            // Tapping the icon row toggles the system checkbox, which updates mCheckedList[1]
            // through its listener.
            iconLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cboxSys.isChecked()) {
                        cboxSys.setChecked(false);
                    } else {
                        cboxSys.setChecked(true);
                    }
                }
            });
            TextView moreThanFiveBackground = (TextView) view_content.findViewById(R.id.text_sys_background);
            if (mSysAppPackages.size() >= ICON_COUNT) {
                moreThanFiveBackground.setVisibility(View.VISIBLE);
            } else {
                moreThanFiveBackground.setVisibility(View.GONE);
            }
            TextView deleteMemorySave = (TextView) view_content.findViewById(R.id.deep_clear_sys_ram);
            // Same two-decimal MB conversion for the system group total.
            double ramFloat = (int) (sysAppRam / FORMAT_KB_TO_MB * FORMAT_RESERVE_INT) / FORMAT_RESERVE_DOUBLE;
            String ramString = ramFloat + "M";
            String content = getResources().getString(R.string.deep_clear_memory_one_key, ramString);
            deleteMemorySave.setText(content);
        } else {
            LinearLayout layout = (LinearLayout) view_content.findViewById(R.id.deep_clear_sys_content);
            layout.setVisibility(View.GONE);
        }
        builder.setViewContent(view_content);
        builder.setNeutralButton(R.string.deep_clear_dialog_cancel, new DeepClearBaseAlertDialog.onClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.deep_clear_dialog_ok, new DeepClearBaseAlertDialog.onClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DeepClearBaseAlertDialog.Builder endBuilder = new DeepClearBaseAlertDialog.Builder(mContext);
                endBuilder.setPositiveButton(R.string.deep_clear_dialog_ok, new DeepClearBaseAlertDialog.onClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dismissAllTasks(view);
                        mModel.forceReloadedTasks();
                    }
                });
                endBuilder.setNeutralButton(R.string.deep_clear_dialog_cancel, new DeepClearBaseAlertDialog.onClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // If system apps are unchecked or absent, clear-all starts at once; the
                // third-party stop happens in the clear-all end listener, and the stat is counted
                // only when third-party apps were checked and present.
                if (!mCheckedList[1] || mSysAppPackages.isEmpty()) { //clear third tasks
                    dismissAllTasks(view);
                    mModel.forceReloadedTasks();
                    if (!mCheckedList[0] || mThirdAppPackages.isEmpty()) {
                        return;
                    }
                    StatisticUtil.statsDeepClearThirdCount(mContext);
                    return;
                } else {
                    // Otherwise a second confirmation dialog is shown, worded for all apps or
                    // system apps only; clear-all runs only if that dialog is confirmed.
                    if (mCheckedList[0] && !mThirdAppPackages.isEmpty()) { //clear all
                        endBuilder.setMessage(R.string.deep_clear_end_all_dialog_message);
                        endBuilder.setTitle(R.string.deep_clear_end_all_dialog_title);
                        StatisticUtil.statsDeepClearAllCount(mContext);
                    } else {                            // clear sysapp
                        StatisticUtil.statsDeepClearSysCount(mContext);
                        endBuilder.setTitle(R.string.deep_clear_end_sys_dialog_title);
                        endBuilder.setMessage(R.string.deep_clear_end_sys_dialog_message);
                    }
                    endBuilder.create().show();
                    return;
                }
            }
        });
        builder.create().show();
    }

    @Override
    public int getPageCount() {
        // The clear all button is not counted as a page
        return (mIsClearAllButtonAdded ? getChildCount() - 1 : getChildCount());
    }

    @Override
    protected int computeMinScroll() {
        // In RTL with clear-all scrolling disallowed, the minimum scroll is 0.
        if (mIsRtl && mDisallowScrollToClearAll) {
            return 0;
        }
        return super.computeMinScroll();
    }

    @Override
    protected int getOverScrollAmount(float deltaDistance, int size) {
        // Overscroll is damped against the page size, with free-scroll mode passed to OverScroll.
        return OverScroll.dampedScroll(deltaDistance, size, mFreeScroll);
    }

    @Override
    protected void updateIsBeingDraggedOnTouchDown() {
        int diffToFinalScroll = Math.abs(mScroller.getFinalPos() - mScroller.getCurrPos());
        boolean finishedScrolling = mScroller.isFinished() || diffToFinalScroll < mPageSlop / 3;
        if (finishedScrolling) {
            // The scroller has (nearly) finished, so settle on the next page instead of dragging.
            mIsBeingDragged = false;
            if (!mScroller.isFinished()) {
                setCurrentPage(getNextPage());
                pageEndTransition();
            }
        } else {
            // Still scrolling, so the touch continues the drag.
            mIsBeingDragged = true;
        }
    }

    @Override
    protected void overScroll(int deltaX) {
        mSpringOverScroll = deltaX;
        if (mScroller.isSpringing()) {
            invalidate();
            return;
        } else if (deltaX == 0) {
            return;
        }

        dampedOverScroll(deltaX);
    }


    @Override
    protected boolean needFlingWhenTouchUp(boolean fling, boolean isTouch) {
        int currentScrollVal = mOrientationHandler.getPrimaryScroll(this);
        return currentScrollVal > mMaxScroll || currentScrollVal < mMinScroll;
    }

    @Override
    public int getSlideTargetPage(int halfScreenSize, int velocityX, float touchDownX, float touchUpX) {
        int page = getPageNearestToCenterOfScreen(halfScreenSize);
        LogUtils.d(TAG, "getSlideTargetPage: getFlingTargetPageWithVelocity : vX = "
                + velocityX + ", mCurrentPage = " + mCurrentPage + ", page = " + page
                + ", isRTL = " + mIsRtl);
        if (Math.abs(velocityX) >= SNAP_TO_NEXT_PAGE_VELOCITY_THRESHOLD
                && mCurrentPage == page && isVelocityAndTouchEventSameDirection(velocityX, touchDownX, touchUpX)) {
            // LTR with vX 500 moves to the next page; in RTL a velocity of 0 or less moves
            // forward. The result is bounded to 0..getTaskViewCount().
            if (mIsRtl ? velocityX <= 0 : velocityX > 0) {
                page += 1;
            } else {
                page -= 1;
            }
            page = Utilities.boundToRange(page, 0, getTaskViewCount());
        }
        return page;
    }

    /**
     * True when the velocity sign is the opposite of the finger's movement: vX 500 with touch down
     * at 600 and up at 300 passes; a zero velocity never does.
     */
    private boolean isVelocityAndTouchEventSameDirection(int velocityX, float touchDownX, float touchUpX) {
        LogUtils.d(TAG, "isVelocityAndTouchEventSameDirection:  vX = "
                + velocityX + ", touchDownX = " + touchDownX + ", touchUpX = " + touchUpX);
        if ((velocityX < 0 && touchUpX > touchDownX) || (velocityX > 0 && touchUpX < touchDownX)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getScrollOffset() {
        return getScrollForPage(Math.max(getRunningTaskIndex(), 0)) -
                mOrientationHandler.getPrimaryScroll(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mContext.registerReceiver(mDragModeReceiver, mDragIntentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mContext.unregisterReceiver(mDragModeReceiver);
    }


    @Override
    public void draw(Canvas canvas) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ColorRecentsView#draw");
        super.draw(canvas);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * True while any dismiss animation stored in mPendingAnimation (clear-all or single task) has
     * not finished.
     */
    public boolean isDuringAllTasksDismissAnimation() {
        return mPendingAnimation != null;
    }

    @Override
    protected void updateTaskStartIndex(View task) {
        if (task instanceof TaskView || task instanceof ColorClearAllPanelView) {
            return;
        }
        int taskViewCount = getChildCount();
        mTaskViewStartIndex = 0;
        while (mTaskViewStartIndex < taskViewCount
                && !(getChildAt(mTaskViewStartIndex) instanceof TaskView)) {
            ++mTaskViewStartIndex;
        }
    }

    public void setDockViewVisible(boolean visible) {
        // A running rotation fade is cancelled first, since it also animates the dock's alpha and
        // would override this change.
        if (mDockview != null) {
            if (isPendingFadeAnimationRunning()) {
                LogUtils.d(TAG, "setDockViewVisible: cancel last fade animation");
                mPendingFadeAnimation.cancel();
            }
            mDockview.show(visible, false);
        }
    }

    public void setDockViewVisibleWithAnimation(boolean visible) {
        if (mDockview != null) {
            mDockview.show(visible, true);
        }
    }

    public void setupDockViewPanel(View view) {
        // The given view must be a DockView; it is linked back to this view, and a null view
        // leaves any previous dock in place.
        if (view != null) {
            mDockview = (DockView) view;
            mDockview.setRecentsView(this);
        }
    }

    public DockView getDockView() {
        return mDockview;
    }

    @Override
    protected void removeTasksViewsAndClearAllButton() {
        super.removeTasksViewsAndClearAllButton();
        if (mDockview != null) {
            mDockview.removeAllViews();
        }
    }

    @Override
    public PendingAnimation createTaskDismissAnimation(TaskView v, boolean animateTaskView,
                                                       boolean shouldRemoveTask, long duration) {
        // A pending animation is finished as failed first, so only one dismiss is ever pending.
        if (mPendingAnimation != null) {
            mPendingAnimation.finish(false, 3);
        }
        PendingAnimation anim = new PendingAnimation(duration);

        int count = getPageCount();
        // With no pages an empty animation is returned without being stored as pending.
        if (count == 0) return anim;
        int[] pageScrolls = new int[count];
        int[] finalPageScrolls = new int[count];
        // pageScrolls are the current scrolls and finalPageScrolls are those with v left out, so
        // their difference is how far each remaining page must move.
        getPageScrolls(pageScrolls, false, SIMPLE_SCROLL_LOGIC);
        getPageScrolls(finalPageScrolls, false, pageView -> pageView.getVisibility() != View.GONE && pageView != v);
        boolean pageScrollChange = false;
        int taskViewCount = getTaskViewCount();

        // Spacing between consecutive pages, taken from the first two; with fewer than two pages
        // it is 0.
        int gap = count > 1 ? Math.abs(pageScrolls[1] - pageScrolls[0]) : 0;
        final int draggedTaskIndex = indexOfChild(v);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == v) {
                if (animateTaskView) {
                    addDismissedTaskAnimations(v, duration, anim);
                    createDismissDockIconAnim(mDockview.getDockIconView(v.getTask()), duration, anim);
                }
            } else {
                // Starting from the scroll difference, RTL adds one gap, and one more gap is added
                // (subtracted in RTL) when the dismissed view is the current page and the last
                // task, or sits just before the current page.
                int scrollDiff = 0;
                if (mIsRtl) {
                    scrollDiff += gap;
                }
                // Shift by one more gap when the dismissed task is the last one on the current
                // page, or when it sits right before the current page.
                if (mCurrentPage == draggedTaskIndex) {
                    if (mCurrentPage == taskViewCount - 1) {
                        scrollDiff += mIsRtl ? -gap : gap;
                    }
                } else if (draggedTaskIndex == mCurrentPage - 1) {
                    scrollDiff += mIsRtl ? -gap : gap;
                }
                // LTR example with scrolls 0, 840 and 1680 and the last page 2 dismissed while
                // current: pages 0 and 1 keep their scrolls, so each moves by 0 + 840.
                int finalScrollDiff = finalPageScrolls[i] - pageScrolls[i] + scrollDiff;
                if (finalScrollDiff != 0) {
                    pageScrollChange = true;
                    FloatProperty taskPrimaryTranslation = mOrientationHandler
                            .getPrimaryViewTranslate();
                    // During the enter-state animation, a view that already has X translation is
                    // driven through ADJACENT_TRANSLATE_X from 0, after telling it to keep its
                    // enter-state cache.
                    if (isEnterStateAnimRunning && child instanceof ColorTaskView && child.getTranslationX() != 0) {
                        LogUtil.d("QuickStep", TAG, "createTaskDismissAnimation(), i=" + i
                                + ", transX=" + child.getTranslationX());
                        ((ColorTaskView) child).setIsEnterStateAnimRunningCache(true);
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat((ColorTaskView) child,
                                ColorTaskView.ADJACENT_TRANSLATE_X, 0, finalScrollDiff).setDuration(duration);
                        anim.add(anim1, Interpolators.ACCEL, SpringProperty.DEFAULT);
                    } else {
                        Animator scrollAnim = ObjectAnimator.ofFloat(child, taskPrimaryTranslation,
                                finalScrollDiff).setDuration(duration);
                        anim.add(scrollAnim, Interpolators.ACCEL, SpringProperty.DEFAULT);
                    }
                }
            }
        }
        // When any page moves, an extra 0-to-1 animator recomputes the curve properties each
        // frame.
        if (pageScrollChange) {
            ValueAnimator anim1 = ValueAnimator.ofFloat(0.0f, 1.0f);
            anim1.addUpdateListener(anim2 -> updateCurveProperties());
            anim.add(anim1);
        }

        if (animateTaskView) {
            v.setTranslationZ(TASKVIEW_VIEW_TRANSLATION_Z);
        }
        mPendingAnimation = anim;
        mPendingAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIsTaskDismissRunning = true;
            }
        });

        mPendingAnimation.addEndListener(new Consumer<PendingAnimation.EndState>() {
            @Override
            public void accept(PendingAnimation.EndState state) {
                // With live tiles, a successful dismiss of the running task first finishes the
                // recents animation and runs the end handling in its callback.
                if (FeatureFlags.ENABLE_QUICKSTEP_LIVE_TILE.get() && v.isRunningTask() && state.isSuccess) {
                    finishRecentsAnimation(true /* toRecents */, () -> onEnd(state));
                } else {
                    onEnd(state);
                }
            }

            private void onEnd(PendingAnimation.EndState state) {
                LogUtil.d("QuickStep", TAG, "TaskDismissAnimation, onEnd(), isSuccess=" + state.isSuccess
                        + ", logAction=" + state.logAction);
                mIsTaskDismissRunning = false;
                if (state.isSuccess) {
                    if (mDockview != null) {
                        mDockview.playDockIconDismissAnimation(v);
                    }
                    // Under the brand flag with UltimateCleanup at 1, the first swipe ever shows
                    // the guide dialog, and later swipes repeat the removal with deep removal when
                    // the view asks for it; the first-swipe preference is then cleared.
                    if (shouldRemoveTask) {
                        removeTask(v, draggedTaskIndex, state);
                        if (v.getTask().isSupportQuickStartup) {
                            StatisticUtil.sendRemoveQuickStartupApp(mContext,
                                    v.getTask().getPackageName());
                        }
                        boolean isDeepClearUpEnable = (VersionInfo.IS_REALME_BRAND)
                                ? (Settings.System.getInt(mActivity.getContentResolver(),
                                "UltimateCleanup", 0) == 1)
                                : false;
                        if ((VersionInfo.IS_REALME_BRAND) && isDeepClearUpEnable
                                && v instanceof ColorTaskView) {
                            SharedPreferences prefs =
                                    LauncherSharedPrefs.getLauncherPrefs(mContext);
                            boolean isFirst = prefs.getBoolean("deepclear_first_swipup", true);
                            if (isFirst) {
                                showDeepClearGuideDialog(v, draggedTaskIndex, state);
                            } else if (((ColorTaskView) v).shouldShowDialog()) {
                                if (v instanceof ColorTaskView) {
                                    ((ColorTaskView) v).setShouldDeepRemove(true);
                                    removeTask(v, draggedTaskIndex, state);
                                    ((ColorTaskView) v).setShouldDeepRemove(false);
                                }
                                StatisticUtil.statsDeepClearUpCount(mContext);
                            }
                            prefs.edit().putBoolean("deepclear_first_swipup", false).apply();
                        }
                    }
                    // Current page 3 with page 1 dismissed becomes page 2, as does a dismiss while
                    // the current page is the last task.
                    int newPageToUpdate = mCurrentPage;
                    if (draggedTaskIndex < newPageToUpdate
                            || newPageToUpdate == getTaskViewCount() - 1) {
                        // The new current page is one page to the left. However, since pages's are
                        // defined after they are laid out, this won't happen until after layout
                        // occurs (we are one frame away), so we snapToPage to that new page before
                        // that happens.
                        newPageToUpdate -= 1;
                    }
                    removeView(v);
                    // Removing the last task view goes home instead of snapping to a page.
                    if (getTaskViewCount() == 0) {
                        removeClearAllButtonIfNeeded();
                        startHome();
                    } else {
                        snapToPageImmediately(newPageToUpdate);
                    }
                    boolean isDeepClearEnable = (VersionInfo.IS_REALME_BRAND)
                            ? (Settings.System.getInt(mActivity.getContentResolver(),
                            "UltimateCleanup", 0) == 1)
                            : false;
                    if ((VersionInfo.IS_REALME_BRAND) && isDeepClearEnable) {
                        updateClearAllText();
                    }
                } else {
                    // A failed dismiss restarts the lightning animation on the current page
                    // instead.
                    showLightningAnimation();
                }
                boolean isDeepClearEnable = (VersionInfo.IS_REALME_BRAND)
                        ? (Settings.System.getInt(mActivity.getContentResolver(),
                        "UltimateCleanup", 0) == 1)
                        : false;
                // Clears the thumbnail's long-press state under deep clean; the cast assumes v is
                // a ColorTaskView.
                if ((VersionInfo.IS_REALME_BRAND) && isDeepClearEnable) {
                    ((ColorTaskView) v).getThumbnail().setThumbnailLongPressing(-1, -1, false);
                }
                resetTaskVisuals();
                mPendingAnimation = null;
            }
        });
        return anim;
    }

    /**
     * Shows the guide dialog once; confirming repeats removeTask with deep removal switched on for
     * just that call and counts the statistic.
     */
    private void showDeepClearGuideDialog(TaskView v, int draggedTaskIndex, PendingAnimation.EndState state) {
        final View contentView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.deep_clear_guide, null, false);
        DeepClearBaseAlertDialog.Builder builder = new DeepClearBaseAlertDialog.Builder(mContext);
        builder.setViewContent(contentView)
                .setPositiveButton(R.string.deep_clear_teach_ok,
                        new DeepClearBaseAlertDialog.onClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (v instanceof ColorTaskView) {
                                    ((ColorTaskView) v).setShouldDeepRemove(true);
                                    removeTask(v, draggedTaskIndex, state);
                                    ((ColorTaskView) v).setShouldDeepRemove(false);
                                }

                                dialog.dismiss();
                                StatisticUtil.statsDeepClearUpCount(mContext);
                            }
                        })
                .create()
                .show();
    }

    @Override
    public void setFullscreenProgress(float fullscreenProgress) {
        super.setFullscreenProgress(fullscreenProgress);
        if (mActivity.isInState(LauncherState.QUICK_SWITCH)) {
            if (fullscreenProgress < SHOW_EMPTY_MESSAGE_FRACTION) {
                setForceHideEmptyMessage(true);
            } else {
                setForceHideEmptyMessage(false);
            }
        }
    }

    @Override
    public void setInsets(Rect insets) {
        super.setInsets(insets);
        DeviceProfile dp = mActivity.getDeviceProfile();
        // Space below mTempRect's bottom and above the bottom inset: heightPx 2400, inset 100 and
        // bottom 1800 give 500.
        int menuSpaceTotal = dp.heightPx - mInsets.bottom - mTempRect.bottom;
        // With the vertical bar or multi-window layout the panel centres in that space (250);
        // otherwise the dock takes 55% (275), sits centred at 1800 + 137 = 1937, and the panel
        // centre becomes 500 - 275 = 225.
        if (isDockShow(dp)) {
            mClearALLButtonCenter = menuSpaceTotal / 2;
        } else {
            double seperatorY = 0.55;
            int dockHeight = (int) (menuSpaceTotal * seperatorY);
            int dockMarginBottom = mTempRect.bottom + dockHeight / 2;
            mClearALLButtonCenter = menuSpaceTotal - dockHeight;
            if (mDockview != null) {
                mDockview.calculateLocation(insets, dockMarginBottom, mTaskWidth);
            }
        }

        LogUtils.d(TAG, "setInsets: bottomSpace = " + menuSpaceTotal
                + " heightPx = " + dp.heightPx
                + " mInsets.bottom = " + mInsets.bottom
                + " mTempRect.bottom = " + mTempRect.bottom
                + " mClearALLButtonBottomMargin = " + mClearALLButtonCenter
                + " mClearAllButton.getHeight() = " + mClearAllButton.getHeight());
    }

    /**
     * True for the vertical-bar or multi-window layout, in which setInsets does not position the
     * dock.
     */
    private boolean isDockShow(DeviceProfile dp) {
        return dp.isVerticalBarLayout() || dp.isMultiWindowMode;
    }

    @Override
    protected boolean computeScrollHelper() {
        if (mIsTaskLaunchAnimRunning) {
            return false;
        }

        boolean scrolled = computeScrollHelper(true);
        updateCurveProperties();

        // page scroll started
        onScrollingChange(scrolled || isHandlingTouch());

        // the recents view or the dock is scrolling
        if (mIsScrolling || (mDockview != null && mDockview.isScrolling())) {
            if (!scrolled && (mDockview == null || !mDockview.isScrolling())) {
                loadVisibleTaskData();
                mModel.getThumbnailCache().getHighResLoadingState().
                        setFlingingFast(false);
                return scrolled;
            }

            boolean fastFling = mScroller.getCurrVelocity() > mFastFlingVelocity;
            if (mDockview != null) {
                fastFling = fastFling || mDockview.getScaleVelocity() > mFastFlingVelocity;
            }

            loadVisibleTaskData();
            mModel.getThumbnailCache().getHighResLoadingState().setFlingingFast(fastFling);
            return scrolled;
        }

        mModel.getThumbnailCache().getHighResLoadingState().setFlingingFast(false);

        return scrolled;
    }

    @Override
    protected void pageUpdate(int newPage) {
        super.pageUpdate(newPage);
        if (mDockview != null) {
            mDockview.updateCurrentPage(mCurrentPage);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (mDockview != null) {
            mDockview.scrollDock(x, y);
        }
        super.scrollTo(x, y);
    }

    @Override
    public TaskView findTaskView(Task task) {
        if (task == null) {
            return null;
        }

        int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof TaskView) {
                TaskView finalTaskView = (TaskView) getChildAt(i);
                if (finalTaskView != null && finalTaskView.getTask() == task) {
                    return finalTaskView;
                }
            }
        }

        return null;
    }

    @Override
    protected void onScrollInteractionBegin() {
        super.onScrollInteractionBegin();
        if (mDockview != null) {
            if (!mDockview.getScroller().isFinished()) {
                mDockview.abortScrollerAnimation(false);
            }
            mDockview.clearDismissAnim();
            mDockview.updateScrollState(0);
        }
        LogUtils.d(TAG, "onScrollInteractionBegin: ");
    }

    @Override
    public void updateCurrentPage(int index) {
        mCurrentPage = index;
        mNextPage = INVALID_PAGE;
        LogUtils.d(TAG, "updateCurrentPage: index = " + index);
    }

    @Override
    public void setCurrentPage(int currentPage) {
        LogUtils.d(TAG, "setCurrentPage: currentPage = " + currentPage);
        super.setCurrentPage(currentPage);
        if (mDockview != null) {
            mDockview.updateCurrentPage(mCurrentPage, true);
        }
    }

    /**
     * Acts only on changes: starting a scroll opens the GPU boost and hides the lightning
     * animation, stopping closes the boost and shows it again.
     */
    public void onScrollingChange(boolean scrolling) {
        LogUtils.d(TAG, "onScrollingChange: isScrolling = " + scrolling
                + ", mIsScrolling = " + mIsScrolling);
        if (mIsScrolling != scrolling) {
            mIsScrolling = scrolling;
            if (!mIsScrolling) {
                closeGpuBoost();
                showLightningAnimation();
            } else {
                openGpuBoost();
                LauncherUtil.notifySFAnimating(1500);
                cancelLightningAnimation();
            }
        }
    }

    /**
     * Does nothing when the current page holds no task view.
     */
    public void cancelLightningAnimation() {
        TaskView taskView = getCurrentPageTaskView();
        if (taskView == null) {
            return;
        }
        LogUtils.d(TAG, "cancelLightningAnimation()");
        taskView.cancelLightningAnimation();
    }


    public void showLightningAnimation() {
        // The lightning animation runs only in the overview state and only on the current page's
        // task view.
        if (mActivity.getStateManager().getState() != LauncherState.OVERVIEW) {
            return;
        }
        TaskView taskView = getCurrentPageTaskView();
        if (taskView == null) {
            return;
        }
        LogUtils.d(TAG, "showLightningAnimation()");
        taskView.showLightningAnimation();
        return;
    }

    @Override
    public void onSwipeUpAnimationSuccess() {
        super.onSwipeUpAnimationSuccess();
        showLightningAnimation();
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }

    public void createAppToOverviewTransYAnim(PendingAnimation anim,
                                              Interpolator interpolator) {
        anim.addFloat(mRecentsViewTransY, mTransYProperty, 0, 1, interpolator);
        DeviceProfile dp = mActivity.getDeviceProfile();
        int width = dp.isLandscape ? dp.heightPx : dp.widthPx;
        int height = dp.isLandscape ? dp.widthPx : dp.heightPx;
        mTransYProperty.setDraggingHeight(mOrientationState.getOrientationHandler()
                .getPrimaryValue(height, width));
    }

    private void updateTransY() {
        // Applies the animated value as a primary-axis translation for the current display
        // rotation.
        mOrientationState.getOrientationHandler().setPrimaryTranslate(this,
                mRecentsViewTransY.value, mOrientationState.getDisplayRotation());
    }

    public void adjustTransYPropertyState(boolean toRecents) {
        // Going home resets the property; going to recents only marks it so.
        if (!toRecents) {
            //ensure the translationY 0 when swipe back to Launcher
            mTransYProperty.reset();
        } else {
            mTransYProperty.setGoingToRecents(true);
        }
    }

    public void updateDraggingMaxProgress(float progress) {
        mTransYProperty.setMaxProgress(progress);
    }

    @Override
    protected void resetPaddingFromTaskSize() {
        DeviceProfile dp = mActivity.getDeviceProfile();
        mOrientationState.setMultiWindowMode(dp.isMultiWindowMode);
        getTaskSize(mTempRect);
        mTaskWidth = mTempRect.width();
        mTaskHeight = mTempRect.height();
        switch (mOrientationState.getOrientationHandler().getRotation()) {
            case ROTATION_90:
                mTempRect.right += mTaskTopMargin;
                break;
            case ROTATION_180:
                mTempRect.bottom += mTaskTopMargin;
                break;
            case ROTATION_270:
                mTempRect.left -= mTaskTopMargin;
                break;
            default:
                mTempRect.top -= mTaskTopMargin;
                break;
        }

        setPadding(mTempRect.left - mInsets.left,
                mTempRect.top - mInsets.top,
                dp.widthPx - mInsets.right - mTempRect.right,
                dp.heightPx - mInsets.bottom - mTempRect.bottom);
    }

    public AnimatorSet setRecentsChangedOrientation(boolean needAnimate, int newRotation) {
        // Builds one half of the rotation fade: needAnimate fades to 0 and records the page,
        // otherwise fades back to 1; the recorded page fades only its header (and lightning alpha)
        // while other pages fade entirely.
        LogUtils.d(TAG, "setRecentsChangedOrientation: fadeInChildren = " + needAnimate
                + ", newRotation = " + newRotation);
        int currentPage = this.getCurrentPage();
        if (needAnimate) {
            mPageBeforeChangedOrientation = currentPage;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 0; i < getTaskViewCount(); i++) {
            View taskView = getTaskViewAt(i);
            // If the page changed between the two passes, every view takes the header-only path
            // instead.
            if ((mPageBeforeChangedOrientation == currentPage) && (currentPage != i)) {
                animatorSet.play(ObjectAnimator.ofFloat(taskView, View.ALPHA,
                        needAnimate ? 0 : 1));
                continue;
            }
            if (taskView != null) {
                animatorSet.play(ObjectAnimator.ofFloat(((ColorTaskView) taskView).getHeaderView(),
                        View.ALPHA, (needAnimate ? 0 : 1)));
                if (taskView.getAlpha() == 0f) {
                    taskView.setAlpha(1f);
                }
            }

            if (taskView != null && ((ColorTaskView) taskView).isSupportQuickStartup()
                    && (((ColorTaskView) taskView).getThumbnail()
                    instanceof ColorTaskThumbnailView)) {
                ColorTaskThumbnailView thumbnail = (ColorTaskThumbnailView) ((ColorTaskView) taskView)
                        .getThumbnail();
                animatorSet.play(ObjectAnimator.ofFloat(thumbnail,
                        ColorTaskThumbnailView.LIGHTNING_ALPHA, (needAnimate ? 0 : 1)));
            }
        }
        animatorSet.play(ObjectAnimator.ofFloat(getClearAllButton(),
                ColorClearAllPanelView.VISIBILITY_ALPHA, (needAnimate ? 0 : 1)));
        // The dock fades in during the fade-out pass for portrait rotations and fades to 0 for
        // either landscape rotation in both passes; in the fade-in pass to portrait it is left as
        // it is.
        if (needAnimate && (newRotation == ROTATION_0 || newRotation == ROTATION_180)) {
            animatorSet.play(ObjectAnimator.ofFloat(mDockview, DockView.VISIBILITY_ALPHA, 1));
        } else if ((newRotation == ROTATION_90 || newRotation == ROTATION_270)) {
            animatorSet.play(ObjectAnimator.ofFloat(mDockview, DockView.VISIBILITY_ALPHA, 0));
        }
        return animatorSet;
    }

    @Override
    protected void animateRecentsRotationInPlace(final int newRotation) {
        LogUtils.d(TAG, "animateRecentsRotationInPlace: newRotation = "
                + newRotation + ", canLauncherRotate = " + mOrientationState.canRecentsActivityRotate());
        if (mOrientationState.canRecentsActivityRotate()) return;
        if (mActivity.getStateManager().getState() != LauncherState.OVERVIEW) {
            return;
        }
        if (isPendingFadeAnimationRunning()) {
            LogUtils.d(TAG, "animateRecentsRotationInPlace: cancel last fade animation");
            mPendingFadeAnimation.cancel();
        }
        mPendingFadeAnimation = setRecentsChangedOrientation(true, newRotation);
        mPendingFadeAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setLayoutRotation(newRotation, mOrientationState.getDisplayRotation());
                mActivity.getDragLayer().recreateControllers();
                rotateAllChildTasks();
                setRecentsChangedOrientation(false, newRotation).start();
                mPendingFadeAnimation = null;
            }
        });
        mPendingFadeAnimation.start();
    }

    public boolean isPendingFadeAnimationRunning() {
        // True only while the rotation fade set is actively running.
        return mPendingFadeAnimation != null && mPendingFadeAnimation.isRunning();
    }

    public boolean isPendingFadeAnimationEnd() {
        return mPendingFadeAnimation == null;
    }

    @Override
    public void getTaskSize(Rect outRect) {
        super.getTaskSize(outRect);
        mLastMeasureTaskSize.set(outRect);
    }

    @Override
    public void setLayoutRotation(int touchRotation, int recentsActivityRotation) {
        if (mOrientationState.update(touchRotation, recentsActivityRotation)) {
            updateOrientationHandler();
            rotateAllChildTasks();
        }
    }

    @Override
    protected void updateOrientationHandler() {
        super.updateOrientationHandler();
        mDockview.setIsRecentsViewPortrait(mOrientationState.getOrientationHandler()
                .getRotation() == ROTATION_0);
    }

    @Override
    public void reset() {
        super.reset();
        mDockview.setIsRecentsViewPortrait(mOrientationState.getRecentsActivityRotation() ==
                ROTATION_0);
        mIsLaunchFromButtonRunning = false;
        mShowEmptyMessage = false;
        resetTaskViewTitle();
        mIsRemoteRecentsAnimationRunning = false;
    }

    public void resetTaskLauncherAnimRunning() {
        mIsTaskLaunchAnimRunning = false;
    }

    protected void resetTaskViewTitle() {
        for (int i = 0; i < getTaskViewCount(); i++) {
            TaskView taskView = getTaskViewAt(i);
            if (taskView != null) {
                taskView.setTitle(null);
            }
        }
    }

    @Override
    public PendingAnimation createTaskLaunchAnimation(TaskView taskView, long duration,
                                                      Interpolator interpolator) {
        PendingAnimation anim = super.createTaskLaunchAnimation(taskView, duration, interpolator);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.d(TAG, "createTaskLaunchAnimation: anim start");
                mIsTaskLaunchAnimRunning = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                LogUtils.d(TAG, "createTaskLaunchAnimation: anim end");
                mIsTaskLaunchAnimRunning = false;
            }
        });

        return anim;
    }

    @Override
    protected void onTaskLaunchAnimationEnd(boolean success) {
        LogUtils.d(TAG, "onTaskLaunchAnimationEnd(" + success  + ")");
        mIsTaskLaunchAnimRunning = false;
        super.onTaskLaunchAnimationEnd(success);
    }

    /**
     * Posts the removal only while a clear-all removal is flagged.
     */
    private void postRemoveAllViewsTask(long delayMillis) {
        if (mHasRemoveAllViewsTask) {
            postDelayed(mRemoveAllViews, delayMillis);
        }
    }

    public void cancelRemoveAllViewsTask() {
        // Always drops the kept view, even when no removal was flagged.
        if (mHasRemoveAllViewsTask) {
            LogUtils.d(TAG, "cancelRemoveAllViewsTask()");
            mHasRemoveAllViewsTask = false;
            removeCallbacks(mRemoveAllViews);
        }
        mExceptedRemovedTaskView = null;
    }

    @Override
    public boolean forceReturnToCurrentPage() {
        boolean forceNoReturnToOriginalPage = mForceReturnToOriginalPage;
        mForceReturnToOriginalPage = false;
        return forceNoReturnToOriginalPage;
    }

    @Override
    public void notifyForceReturnToOriginalPage() {
        mForceReturnToOriginalPage = true;
    }

    @Override
    public void scrollBy(int x, int y) {
        if (!allowFlingWhenFreeScroll()) {
            return;
        }
        super.scrollBy(x, y);
    }

    /**
     * Swipes are re-enabled only when the flag is cleared, and the same holds for the
     * remote-animation setter below.
     */
    public void setIsLaunchFromButtonRunning(boolean isLaunchFromButton) {
        mIsLaunchFromButtonRunning = isLaunchFromButton;
        notifyTaskViewSwipeListener(!isLaunchFromButton);
    }

    public void setIsRemoteRecentsAnimationRunning(boolean isRemoteAnimationRunning) {
        mIsRemoteRecentsAnimationRunning = isRemoteAnimationRunning;
        notifyTaskViewSwipeListener(!isRemoteAnimationRunning);
    }

    public void setTaskViewSwipeListener(Consumer<Boolean> taskViewSwipeListener) {
        // A newly set listener is told straight away if swipes are blocked at that moment.
        mTaskViewSwipeListener = taskViewSwipeListener;
        if (!allowFlingWhenFreeScroll()) {
            notifyTaskViewSwipeListener(false /* canEnable */);
        }
    }

    private void notifyTaskViewSwipeListener(boolean canEnable) {
        if (mTaskViewSwipeListener != null) {
            mTaskViewSwipeListener.accept(canEnable);
        }
    }

    /** Use mPortraitPageSpacing or mLandscapePageSpacing as page spacing. */
    @Override
    protected void updatePageSpacing() {
        // Portrait spacing applies only when both the touch and activity rotations are 0; any
        // other pair uses landscape spacing.
        boolean recentsActivityPortrait =
                mOrientationState.getTouchRotation() == ROTATION_0
                && mOrientationState.getRecentsActivityRotation() == ROTATION_0;
        boolean landscape = !recentsActivityPortrait;
        int pageSpacing = landscape ? mLandscapePageSpacing : mPortraitPageSpacing;
        if (mPageSpacing != pageSpacing) {
            setPageSpacing(pageSpacing);
        }
    }

    protected void correctDockAndClearViewVisibility(LauncherState toState) {
        // Entering overview with no rotation fade running forces the panel and dock to their
        // correct visibility.
        if (toState == LauncherState.OVERVIEW
        && (mPendingFadeAnimation == null || !mPendingFadeAnimation.isRunning())) {
            mClearAllButton.correctVisibility(true);
            if (mDockview != null) {
                mDockview.correctVisibility(true);
            }
        }
    }

    public void openGpuBoost() {

        LogUtils.d(TAG, "page scroll started, so attempt to open gpu boost[mOrmsManager = "
                + mOrmsManager + ", mIsGpuBoostOpen = " + mIsGpuBoostOpened
                + ", mFreeScroll = " + mFreeScroll + "]");
        if (!mFreeScroll) {
            return;
        }

        if (!mIsGpuBoostOpened && (mOrmsManager != null)) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ColorRecentsView#openOrmsBoost");
            mIsGpuBoostOpened = true;
            OrmsSaParam ormsSaParam = new OrmsSaParam("", GPU_BOOST_PAGE_SCROLL_ACTION,
                    GPU_BOOST_MAX_TIME);
            mResourceFd = mOrmsManager.ormsSetSceneAction(ormsSaParam);
            removeCallbacks(mGpuBoostTimeout);
            postDelayed(mGpuBoostTimeout, GPU_BOOST_TIMEOUT);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }

        return;
    }

    public void closeGpuBoost() {
        LogUtils.d(TAG, "page scroll ended, so attempt to close gpu boost[mOrmsManager = "
                + mOrmsManager + ", mIsGpuBoostOpen = " + mIsGpuBoostOpened
                + ", mFreeScroll = " + mFreeScroll + "]");
        // Returns early only when neither free scroll nor an open boost applies; otherwise the
        // timeout is removed, and the scene is cleared if one is open.
        if (!mFreeScroll && !mIsGpuBoostOpened) {
            return;
        }

        removeCallbacks(mGpuBoostTimeout);
        if (mIsGpuBoostOpened && (mOrmsManager != null)) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ColorRecentsView#closeOrmsBoost");
            mIsGpuBoostOpened = false;
            mOrmsManager.ormsClrSceneAction(mResourceFd);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }

        return;
    }

    /**
     * The UI-first hint is sent only on the first open and the first matching close.
     */
    public void openCpuBoost() {
        if (mIsCpuBoostOpened) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ColorRecentsView#openCpuBoost");
        mIsCpuBoostOpened = true;
        LauncherUtil.notifyUiFirstWhenAnimate(true, "InRecentsView");
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    public void closeCpuBoost() {
        if (!mIsCpuBoostOpened) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ColorRecentsView#closeCpuBoost");
        mIsCpuBoostOpened = false;
        LauncherUtil.notifyUiFirstWhenAnimate(false, "InRecentsView");
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    @Override
    protected boolean allowFlingWhenFreeScroll() {
        return !mIsLaunchFromButtonRunning && !mIsRemoteRecentsAnimationRunning;
    }

    /**
     * Returns the cached rectangle itself, not a copy, so callers that change it change the cache.
     */
    public Rect getTaskSize() {
        return mLastMeasureTaskSize;
    }

    /**
     * Determine whether the event is in {@link TaskView} or not.
     */
    public boolean isEventInTaskView(TaskView taskView, View child, MotionEvent ev, int i) {
        // Maps the task view's bounds up through each parent until child, undoing scroll (except
        // the task view's own), translation and the view matrix and adding each left/top, so the
        // result is in child's coordinates; i is only used for logging.
        if (taskView == null) {
            LogUtil.d("QuickStep", TAG, "isEventInTaskView(), view null");
            return false;
        }
        mTmpRectPoints[0] = 0;
        mTmpRectPoints[1] = 0;
        mTmpRectPoints[2] = taskView.getWidth();
        mTmpRectPoints[3] = taskView.getHeight();
        View view = taskView;
        while (view != child && view != null) {
            if (view != taskView) {
                Utilities.offsetPoints(mTmpRectPoints, -view.getScrollX(), -view.getScrollY());
            }
            Utilities.offsetPoints(mTmpRectPoints, -view.getTranslationX(), -view.getTranslationY());
            view.getMatrix().mapPoints(mTmpRectPoints);
            Utilities.offsetPoints(mTmpRectPoints, view.getLeft(), view.getTop());
            view = (View) view.getParent();
        }
        // Min and max reorder the corners after rotations or flips before rounding into the hit
        // rectangle.
        mHitRect.left = Math.round(Math.min(mTmpRectPoints[0], mTmpRectPoints[2]));
        mHitRect.top = Math.round(Math.min(mTmpRectPoints[1], mTmpRectPoints[3]));
        mHitRect.right = Math.round(Math.max(mTmpRectPoints[0], mTmpRectPoints[2]));
        mHitRect.bottom = Math.round(Math.max(mTmpRectPoints[1], mTmpRectPoints[3]));
        boolean contains = mHitRect.contains((int) ev.getX(), (int) ev.getY());
        if (!contains) {
            LogUtil.i("QuickStep", TAG, "isEventInTaskView(), i=" + i
                    + ", x=" + (int) ev.getX() + ", y=" + (int) ev.getY()
                    + ", rect=" + mHitRect);
        }
        return contains;
    }

    @Override
    public void resetTaskVisuals() {
        LogUtil.i("QuickStep", TAG, "resetTaskVisuals(), mContentAlpha=" + mContentAlpha
                + ", mFullscreenProgress=" + mFullscreenProgress);
        super.resetTaskVisuals();
    }

    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() == visibility) {
            return;
        }
        LogUtil.d("QuickStep", TAG, "setVisibility(), to "
                + (visibility == View.VISIBLE ? "VISIBLE" : "INVISIBLE"));
        super.setVisibility(visibility);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mLastOrientation != newConfig.orientation && mHandleTaskStackChanges) {
            rotateAllChildTasks();
        }
        mLastOrientation = newConfig.orientation;
    }

    @Override
    protected void snapToDestination() {
        int nearestToCenterOfScreen = getPageNearestToCenterOfScreen();
        int pageSnapDuration = getPageSnapDuration();
        LogUtil.d("QuickStep", TAG, "snapToDestination(), nearestToCenterOfScreen="
                + nearestToCenterOfScreen + ", pageSnapDuration=" + pageSnapDuration);
        snapToPage(nearestToCenterOfScreen, pageSnapDuration);
    }

    @Override
    protected boolean allowSnapWhenCancelEvent() {
        boolean result = !mIsCancelEventFromDispatcher;
        mIsCancelEventFromDispatcher = false;
        return result;
    }

    public void cancelEventFromDispatcher() {
        mIsCancelEventFromDispatcher = true;
    }

    @Override
    protected void rotateAllChildTasks() {
        PagedOrientationHandler start = mOrientationState.getOrientationHandler();
        for (int i = 0; i < getTaskViewCount(); i++) {
            PagedOrientationHandler current = mOrientationState.getOrientationHandler();
            if (current != start) {
                LogUtil.d("QuickStep", TAG, "rotateAllChildTasks(), OrientationHandler changed, start="
                        + getOrientationHandlerString(start)
                        + ", current=" + getOrientationHandlerString(current) + ", i=" + i
                        + ", restart rotate.");
                rotateAllChildTasks();
                return;
            } else {
                TaskView taskView = getTaskViewAt(i);
                taskView.setOrientationState(mOrientationState);
            }
        }
    }

    /**
     * Returns null for any handler that is not one of the three constants.
     */
    private String getOrientationHandlerString(PagedOrientationHandler handler) {
        if (handler == PagedOrientationHandler.PORTRAIT) {
            return "PORTRAIT";
        } else if (handler == PagedOrientationHandler.LANDSCAPE) {
            return "LANDSCAPE";
        } else if (handler == PagedOrientationHandler.SEASCAPE) {
            return "SEASCAPE";
        }
        return null;
    }

    /**
     * Skips the call when the hidden state already matches.
     */
    public void setRunningTaskHiddenWhenNeed(boolean isHidden) {
        if (mRunningTaskTileHidden == isHidden) {
            return;
        }
        setRunningTaskHidden(isHidden);
    }

    @Override
    public void setRunningTaskHidden(boolean isHidden) {
        TaskView runningTaskView = getRunningTaskView();
        LogUtil.d("QuickStep", TAG, "setRunningTaskHidden(), old=" + mRunningTaskTileHidden
                + ", isHidden=" + isHidden + ", runningTask null ? " + (runningTaskView == null)
                + ", mContentAlpha=" + mContentAlpha);
        super.setRunningTaskHidden(isHidden);
    }

    /**
     * Drag is |maxScrollDistance| times the fraction: with visible distance 300 and max -400,
     * fraction 0.74 gives 296 (4 short, false) and 0.75 gives 300 (true); anything within 1 px
     * also counts.
     */
    private boolean canAdjantTaskViewInvisible(float adjantTaskViewVisibleDistance,
                                               float fraction, float maxScrollDistance) {
        float runningTaskViewDrag = maxScrollDistance < 0
                ? -maxScrollDistance * fraction : maxScrollDistance * fraction;
        return runningTaskViewDrag >= adjantTaskViewVisibleDistance
                || adjantTaskViewVisibleDistance - runningTaskViewDrag < 1;
    }

    @Override
    protected int calculateScrollDuration(float distance, int velocity) {
        return SNAP_TO_NEXT_PAGE_DURATION;
    }

    @Override
    public void setDisallowScrollToClearAll(boolean disallowScrollToClearAll) {
        // The clear all button is always shown.
        return;
    }

    @Override
    public void removeClearAllButtonIfNeeded() {
        // The clear all button is never removed.
    }
}
