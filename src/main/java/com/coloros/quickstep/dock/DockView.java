/*
 * Shows a horizontally paging strip of task icons that mirrors the task pages of a
 * ColorRecentsView and scrolls in step with it. applyLoadPlan fills the strip with pooled
 * DockIconView children bound to tasks, and loadVisibleIconData then marks icons within ten pages
 * of the centre as having visible data. A LinkScrollState records which side is driving. When the
 * dock drives, scrollTo passes a scaled delta to the recents view through scrollRecents; when
 * recents drives, scrollDock scrolls the dock by the inverse scale. calculateLocation must run
 * before linked scrolling, because it sizes the icons and derives mScrollScale. Visibility is kept
 * in mVisibilityAlpha, and it is forced to zero unless the activity and the recents view are
 * portrait and not in multi-window mode.
 */
package com.coloros.quickstep.dock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.PagedView;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.SpringObjectAnimator;
import com.android.launcher3.config.FeatureFlags;
import com.android.launcher3.util.OverScroller;
import com.android.launcher3.util.ViewPool;
import com.android.quickstep.fallback.FallbackRecentsView;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.model.Task;
import com.coloros.quickstep.anim.VisibilityAlphaAnimator;
import com.coloros.quickstep.utils.LogUtils;
import com.coloros.quickstep.views.ColorRecentsView;
import com.oppo.launcher.R;
import com.oppo.launcher.util.LauncherUtil;

import java.util.ArrayList;

public class DockView<T extends BaseActivity> extends PagedView implements
        RecentsView.PageCallbacks, DockContract.Dock {
    private static final String TAG = "DockView";

    protected final T mActivity;

    /**
     * Easing curve shared by every translation animator that playDockIconDismissAnimation builds.
     */
    public static final Interpolator PATH_15_0_45_1 = new PathInterpolator(0.15f, 0f, 0.45f, 1f);

    /**
     * Animates mVisibilityAlpha through setVisibilityAlpha, so each frame also updates the view's
     * alpha and its VISIBLE or INVISIBLE state; show hands it to VisibilityAlphaAnimator.
     */
    public static final FloatProperty<DockView> VISIBILITY_ALPHA =
            new FloatProperty<DockView>("visibilityAlpha") {
                @Override
                public void setValue(DockView object, float value) {
                    object.setVisibilityAlpha(value);
                }

                @Override
                public Float get(DockView object) {
                    return object.mVisibilityAlpha;
                }
            };

    protected final Rect mTempRect = new Rect();
    /**
     * One instance is reused for every icon in updateCurveProperties; only its linearInterpolation
     * is written here before each onPageScroll call.
     */
    private final RecentsView.ScrollState mScrollState = new RecentsView.ScrollState();
    /**
     * Union of the first and last icons' hit rects, grown by 40 px on every side; a touch down
     * outside it becomes a tap-to-home candidate.
     */
    private final Rect mTaskIconViewDeadZoneRect = new Rect();
    /**
     * Keyed by task key id. A true entry means onIconListVisibilityChanged(true) was sent and not
     * yet undone, so each change is sent only once.
     */
    private final SparseBooleanArray mHasVisibleTaskData = new SparseBooleanArray();

    /**
     * Lifts the dismissed icon above its siblings while the others slide into its place.
     */
    public static final float DOCK_ICON_VIEW_TRANSLATION_Z = 0.1f;
    /**
     * Share of a grid cell given to page spacing; the remaining 0.75 becomes the icon width in
     * getIconSize.
     */
    public static final float PAGE_SPACE_RATIO = 0.25f;
    public static final float ICON_DISMISS_SCALE = 0.8f;
    public static final float SCALE_SCROLL_OFFSET = 0.5f;
    /**
     * Applied once to mMaximumVelocity, so dock flings are capped at 40% of the inherited maximum.
     */
    public static final float MAXIMUM_VELOCITY_SCALE = 0.4f;
    public static final int DISMISS_DOCK_ICON_DURATION = 150;
    public static final int DISMISS_DOCK_ICON_TRANSLATION_DURATION = 200;
    /**
     * Limits handed to the ViewPool that supplies and recycles DockIconView children.
     */
    public static final int ICON_VIEW_POOL_MAXSIZE = 20;
    public static final int ICON_VIEW_POOL_INITIALSIZE = 10;
    private final ViewPool<DockIconView> mIconViewPool;
    private ColorRecentsView mRecentsView = null;
    /**
     * Top edge computed in setLocation and reapplied with setY after every layout.
     */
    private int mLocationY;
    /**
     * Set on a down outside the dead zone; cleared by a move beyond touch slop, by up, and by
     * cancel.
     */
    private boolean mTouchDownToStartHome;
    private int mDownX;
    private int mDownY;
    /**
     * Non-null only while a dismiss animation runs; the end listener resets it, and
     * updateCurrentPage refuses to act while it is set.
     */
    private AnimatorSet mDismissAnim;

    private boolean mIsActivityPortrait = true;
    private boolean mIsRecentsViewPortrait = true;
    private boolean mIsInMultiWindowMode = false;
    /**
     * Last scroll positions seen from recents and from the dock; scrollDock and scrollRecents turn
     * them into deltas.
     */
    private int mRecentsScrollx = 0;
    private int mScrollx = 0;
    /**
     * Recents scroll pixels per dock scroll pixel, set in computeScrollScale; a dock delta times
     * this gives the recents delta.
     */
    private float mScrollScale;
    /**
     * Starts unlinked, so neither view forwards scrolls until a scroll interaction picks a driver.
     */
    private LinkScrollState mLinkScrollState = new LinkScrollState();
    private boolean mIsScrolling;

    // Hidden until recents shows it: the launcher's layout declares the dock gone.
    private float mVisibilityAlpha = 0f;

    /**
     * Flips each time a scaled delta lands exactly on .5, and every other such delta is lowered by
     * one before rounding. For example, 2.5 rounds alternately to 3 and 2, and -2.5 alternately to
     * -2 and -3, so the recents offset does not drift in one direction.
     */
    private boolean mOffsetLable;
    /**
     * Guards computScaleMaxinumVelocity so that repeated calculateLocation calls do not shrink the
     * velocity cap again.
     */
    private boolean mIsScaleMaxinumVelocity;

    public DockView(Context context) {
        this(context, null);
    }

    public DockView(Context context,
                    AttributeSet attributeSet) {
        super(context, attributeSet);
        // The pool inflates task_icon layouts; onViewRemoved returns removed icons to it.
        mIconViewPool = new ViewPool<>(context, this, R.layout.task_icon, ICON_VIEW_POOL_MAXSIZE,
                ICON_VIEW_POOL_INITIALSIZE);
        mActivity = BaseActivity.fromContext(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setEnableFreeScroll(true);
        // The layout direction is intentionally the opposite of the locale direction.
        setLayoutDirection(Utilities.isRtl(getResources()) ? View.LAYOUT_DIRECTION_LTR
                : View.LAYOUT_DIRECTION_RTL);
        // Obtained up front; onTouchEvent obtains a new one if the field was cleared.
        mVelocityTracker = VelocityTracker.obtain();
        mIsScaleMaxinumVelocity = false;
        // Only a Launcher activity reports multi-window state here; any other activity starts as
        // not multi-window.
        mIsInMultiWindowMode = (mActivity instanceof Launcher)
                && ((Launcher) mActivity).isInMultiWindowMode();
        mVisibilityAlphaAnimator = new VisibilityAlphaAnimator();
    }

    public void setRecentsView(ColorRecentsView recentsView) {
        mRecentsView = recentsView;
    }

    /**
     * Rebinds the strip to tasks in list order. Old visibility marks are dropped first and the
     * link is reset to UNLINK_SCROLL, so relayout does not scroll recents. The child count is
     * matched to tasks.size(): for 5 children and 3 tasks, indices 4 and then 3 are removed and
     * recycled through onViewRemoved. An empty list removes every child.
     */
    public void applyLoadPlan(ArrayList<Task> tasks) {
        unloadVisibleTaskData();
        updateScrollState(LinkScrollState.UNLINK_SCROLL);
        int size = tasks.size();

        LogUtils.d(TAG, "applyLoadPlan: task icon size= " + size);
        int numChildren = getChildCount();
        if (numChildren != size) {
            for (int i = numChildren; i < size; i++) {
                addView(mIconViewPool.getView());
            }
            // Trims from the end, so surviving children keep their indices and are rebound in
            // place below.
            while (getChildCount() > size) {
                int lastIndex = getChildCount() - 1;
                removeView(getChildAt(lastIndex));
            }
        }
        for (int i = 0; i < size; i++) {
            final Task task = tasks.get(i);
            final DockIconView iconView = (DockIconView) getChildAt(i);
            iconView.bind(task);
            iconView.setAlpha(1f);
        }

        // Runs after every icon is bound, because the curve and visible-data passes read each
        // icon's task.
        resetTaskIconsVisuals();
    }

    /**
     * Sends visible=false only to icons still marked and still children, then forgets every mark,
     * including marks for tasks that no longer have an icon.
     */
    private void unloadVisibleTaskData() {
        for (int i = 0; i < mHasVisibleTaskData.size(); i++) {
            if (mHasVisibleTaskData.valueAt(i)) {
                DockIconView iconView = getDockIconView(mHasVisibleTaskData.keyAt(i));
                if (iconView != null) {
                    iconView.onIconListVisibilityChanged(false);
                }
            }
        }
        mHasVisibleTaskData.clear();
    }

    /**
     * Matches by task key id and returns null when nothing matches; icons without a task or key
     * are skipped.
     */
    public DockIconView getDockIconView(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof DockIconView) {
                final DockIconView icon = (DockIconView) child;
                if (icon.getTask() != null && icon.getTask().key != null
                        && icon.getTask().key.id == id) {
                    return icon;
                }
            }
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Pooled views may come back with a changed alpha, so each added child starts fully
        // opaque.
        child.setAlpha(1f);
    }

    @Override
    public void onViewRemoved(View child) {
        // Requires every child to be a DockIconView with a bound task, since it casts and reads
        // key.id before unbinding and recycling.
        super.onViewRemoved(child);
        DockIconView iconView = (DockIconView) child;
        mHasVisibleTaskData.delete(iconView.getTask().key.id);
        iconView.unbind();
        mIconViewPool.recycle(iconView);
    }

    /**
     * Example: first icon spans x 100..160 and last 400..460, giving 60..500 after the 40 px
     * inset. Hit rects are in content coordinates, which is why onTouchEvent adds getScrollX to
     * the touch x.
     */
    private void updateDeadZoneRects() {
        mTaskIconViewDeadZoneRect.setEmpty();
        int numChildren = getChildCount();
        if (numChildren > 0) {
            View firstTask = getChildAt(0);
            getChildAt(numChildren - 1).getHitRect(mTaskIconViewDeadZoneRect);
            mTaskIconViewDeadZoneRect.union(firstTask.getLeft(), firstTask.getTop(),
                    firstTask.getRight(), firstTask.getBottom());
            mTaskIconViewDeadZoneRect.inset(-40, -40);
        }
    }

    /**
     * Acts only when the dock's own state changes. Boost stays on while either the dock or recents
     * is scrolling, and closes, with the lightning animation shown, only when both have stopped.
     */
    public void onScrollingChange(boolean isScrolling) {
        if (mIsScrolling != isScrolling) {
            mIsScrolling = isScrolling;
            if (isScrolling || mRecentsView.isScrolling()) {
                mRecentsView.openGpuBoost();
                LauncherUtil.notifySFAnimating(1500L);
                mRecentsView.cancelLightningAnimation();
            } else {
                mRecentsView.closeGpuBoost();
                mRecentsView.showLightningAnimation();
            }
        }
    }

    @Override
    protected boolean computeScrollHelper() {
        // The curve runs before the scroller step, so icons reflect the scroll position that this
        // frame starts from.
        updateCurveProperties();
        boolean stillScrolling = super.computeScrollHelper();
        // The dock counts as scrolling only when it is the driver; scrolls it follows from recents
        // do not toggle boost here.
        onScrollingChange((stillScrolling || isHandlingTouch()) && mLinkScrollState.isDockScroll());
        if (stillScrolling || isHandlingTouch()
                || (mRecentsView.isScrolling() && mLinkScrollState.isRecentsScroll())) {
            loadVisibleIconData();
        }
        return stillScrolling;
    }

    /**
     * For each icon, takes the distance between the viewport centre and the icon centre in page
     * steps, clamped to 1. Example: half width 50 and spacing 30 give a step of 130, so an icon 65
     * px from centre gets 0.5 and one 260 px away gets 1. Every child must implement
     * PageCallbacks.
     */
    public void updateCurveProperties() {
        if (getPageCount() == 0) {
            return;
        }

        View element = getPageAt(0);
        if (element.getMeasuredWidth() == 0) {
            return;
        }

        int halfPageWidth = getNormalChildWidth() / 2;

        int screenCenter = mInsets.left + getPaddingLeft() + getScrollX() + halfPageWidth;
        float scrollSpace = getNormalChildWidth() + mPageSpacing;

        int childCount = getPageCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            float pageScroll = (screenCenter - (child.getLeft() + child.getTranslationX()
                    + halfPageWidth)) / scrollSpace;
            mScrollState.linearInterpolation = Math.min(1f, Math.abs(pageScroll));
            RecentsView.PageCallbacks pageScrollCallbacks = (RecentsView.PageCallbacks) child;
            pageScrollCallbacks.onPageScroll(mScrollState);
        }
    }

    /**
     * Order matters: icons reset first, then curve values are reapplied, then visible data is
     * reloaded for the current scroll.
     */
    public void resetTaskIconsVisuals() {
        for (int i = 0; i < getChildCount(); i++) {
            final DockIconView dockIconView = (DockIconView) getChildAt(i);
            if (dockIconView != null) {
                dockIconView.resetViewStatus();
            }
        }
        updateCurveProperties();
        loadVisibleIconData();
    }

    /**
     * The window spans ten pages on either side of the page nearest the centre. With 30 icons and
     * centre 5, indices 0..15 are inside. Icons entering the window get true once, and icons
     * leaving get false only if they were marked.
     */
    private void loadVisibleIconData() {
        final int pageNearestToCenterOfScreen = getPageNearestToCenterOfScreen();
        final int numTasks = getChildCount();
        final int lowerIndex = Math.max(0, pageNearestToCenterOfScreen - 10);
        final int upperIndex = Math.min(pageNearestToCenterOfScreen + 10, numTasks - 1);
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final DockIconView dockIconView = (DockIconView) getChildAt(i);
            if (dockIconView != null) {
                final Task task = dockIconView.getTask();
                boolean visible = (lowerIndex <= indexOfChild(dockIconView))
                        && (indexOfChild(dockIconView) <= upperIndex);
                if (visible) {
                    final boolean hasIconView = mHasVisibleTaskData.get(task.key.id);
                    if (!hasIconView) {
                        dockIconView.onIconListVisibilityChanged(visible);
                    }
                    mHasVisibleTaskData.put(task.key.id, true);
                } else {
                    if (mHasVisibleTaskData.get(task.key.id)) {
                        dockIconView.onIconListVisibilityChanged(visible);
                    }
                    mHasVisibleTaskData.delete(task.key.id);
                }
            }
        }
    }

    @Override
    protected void notifyPageSwitchListener(int prevPage) {
        super.notifyPageSwitchListener(prevPage);
        // A page switch moves the window of loaded icons, so marks are recomputed.
        loadVisibleIconData();
    }

    public void release() {
        // Sends visible=false to every marked icon and clears the marks; children stay attached.
        unloadVisibleTaskData();
    }

    public boolean updateCurrentPage(int currentPage) {
        return updateCurrentPage(currentPage, false);
    }

    public boolean updateCurrentPage(int currentPage, boolean set) {
        return updateCurrentPage(currentPage, set, false);
    }

    /**
     * Finds the icon holding the same Task object as the recents page. The dock is moved only when
     * set is true or scrolling is unlinked, so linked scrolling updates the indices alone. force
     * snaps immediately, and mNextPage=-1 drops any pending target. Returns false when there is no
     * recents view, a dismiss is running, the page is not a TaskView, or no icon matches.
     */
    private boolean updateCurrentPage(int currentPage, boolean set, boolean force) {
        if (mRecentsView == null) {
            return false;
        }
        if (isDismissAnimRunning()) {
            LogUtils.d(TAG, "updateCurrentPage: isIconAnimRunning");
            return false;
        }
        View child = mRecentsView.getPageAt(currentPage);
        if (!(child instanceof TaskView)) {
            return false;
        }
        Task task = ((TaskView) child).getTask();

        for (int i = getChildCount() - 1; i >= 0; i--) {
            DockIconView dockIconView = (DockIconView) getChildAt(i);
            // Find the corresponding pages.
            if (dockIconView.getTask() == task) {
                final int page = indexOfChild(dockIconView);
                if (set || mLinkScrollState.isUnlinkScroll()) {
                    setCurrentPage(page);
                }
                if (force) {
                    snapToPageImmediately(page);
                }
                mCurrentPage = page;
                mNextPage = -1;
                LogUtils.d(TAG, "updateCurrentPage: mCurrentPage = " + page + " mLinkScrollState = "
                        + mLinkScrollState + " set = " + set);
                return true;
            }
        }
        return false;
    }

    private boolean isDismissAnimRunning() {
        return mDismissAnim != null;
    }

    @Override
    public void playDockIconDismissAnimation(TaskView taskView) {
        // Ends any earlier dismiss first, so its removal and snap are applied before new scroll
        // positions are measured.
        clearDismissAnim();

        if (taskView == null) {
            return;
        }
        final DockIconView dockIconView = getDockIconView(taskView.getTask());
        if (dockIconView == null) {
            return;
        }

        // Outside the supported layout the icon is removed at once, with no animation.
        if (!isCurrentSupported()) {
            removeView(dockIconView);
            return;
        }

        final AnimatorSet dismissTaskIconAnimatorSet = new AnimatorSet();
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        final int[] pageScrollsLeft = new int[childCount];
        // Scroll positions are measured once with every icon and once with the dismissed icon
        // skipped; their difference is how far each remaining icon must slide.
        getPageScrolls(pageScrollsLeft, false, SIMPLE_SCROLL_LOGIC);
        final int[] pageScrollsRight = new int[childCount];
        getPageScrolls(pageScrollsRight, false, v -> (v.getVisibility() != GONE)
                && (v != dockIconView));

        // Page step read from the first two positions; it is 0 with a single icon, so only
        // measured differences remain.
        final int scrollDiffPerPage = childCount > 1
                ? Math.abs(pageScrollsLeft[1] - pageScrollsLeft[0]) : 0;
        final int draggedIndex = indexOfChild(dockIconView);

        boolean pageScrollChanged = false;
        final int currentPage = getCurrentPage();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child == dockIconView) {
                continue;
            }
            // Offset rules: in LTR with a step of 100 the offset is 100, and it becomes 0 when the
            // dismissed icon is the current page at index 0 or the page right after the current
            // one. In RTL it is 0 in general and 100 in those two cases.
            int offset = mIsRtl ? 0 : scrollDiffPerPage;
            if (currentPage == draggedIndex) {
                if (currentPage == 0) {
                    offset += mIsRtl ? scrollDiffPerPage : -scrollDiffPerPage;
                }
            } else if (draggedIndex == (currentPage + 1)) {
                offset += mIsRtl ? scrollDiffPerPage : -scrollDiffPerPage;
            }

            final int scrollDiff = (pageScrollsRight[i] - pageScrollsLeft[i]) + offset;
            LogUtils.d(TAG, "playDockIconDismissAnimation: scrollDiffPerPage = " + scrollDiffPerPage
                    + " offset = " + offset + " scrollDiff = " + scrollDiff);
            if (scrollDiff != 0) {
                // The spring variant is used only when the springs flag is on; either way the
                // animator is given the same 200 ms duration and easing.
                if (FeatureFlags.QUICKSTEP_SPRINGS.get() && child instanceof DockIconView) {
                    addAnim(new SpringObjectAnimator<View>(child,
                                    LauncherAnimUtils.VIEW_TRANSLATE_X, 1f, 0.5f, 1500,
                                    0, scrollDiff),
                            DISMISS_DOCK_ICON_TRANSLATION_DURATION, PATH_15_0_45_1,
                            dismissTaskIconAnimatorSet);
                } else {
                    addAnim(ObjectAnimator.ofFloat(child, TRANSLATION_X, scrollDiff),
                            DISMISS_DOCK_ICON_TRANSLATION_DURATION, PATH_15_0_45_1,
                            dismissTaskIconAnimatorSet);
                }
                pageScrollChanged = true;
            }
        }

        // Re-runs updateCurveProperties on each frame so curve values follow the sliding
        // translations.
        if (pageScrollChanged) {
            final ValueAnimator updateMatrixValueAnim = ValueAnimator.ofFloat(0f, 1f);
            updateMatrixValueAnim.addUpdateListener(animation -> updateCurveProperties());
            dismissTaskIconAnimatorSet.play(updateMatrixValueAnim);
        }
        dockIconView.setTranslationZ(DOCK_ICON_VIEW_TRANSLATION_Z);

        // Layout animation: transforms to new position.
        mDismissAnim = new AnimatorSet();
        mDismissAnim.play(dismissTaskIconAnimatorSet);
        // Also runs when clearDismissAnim calls end(). The page index drops by one when the
        // removed icon was at or before it; with current 3, removing index 1 gives 2 and removing
        // index 5 keeps 3.
        mDismissAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                int page = currentPage;
                if (draggedIndex <= currentPage) {
                    page--;
                }
                LogUtils.d(TAG, "onAnimationEnd: draggedIndex= " + draggedIndex + ", currentPage= "
                        + currentPage + ", mCurrentPage= " + mCurrentPage
                        + ", pageToSnapTo= " + page);
                removeView(dockIconView);

                if (getChildCount() > 0) {
                    snapToPageImmediately(page);
                }
                resetTaskIconsVisuals();
                // Cleared last, so updateCurrentPage stays blocked until the removal and snap are
                // done.
                mDismissAnim = null;
            }
        });
        mDismissAnim.start();
    }

    public void clearDismissAnim() {
        // end() jumps the running set to its final values and fires the end listener, which
        // removes the icon and nulls mDismissAnim.
        AnimatorSet animatorSet = mDismissAnim;
        if (animatorSet != null) {
            animatorSet.end();
        }
    }

    /**
     * Matches by Task reference, unlike the id-based overload; every child must be a DockIconView.
     */
    public DockIconView getDockIconView(Task task) {
        if (task == null) {
            return null;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final DockIconView dockIconView = (DockIconView) getChildAt(i);
            if (dockIconView.getTask() == task) {
                return dockIconView;
            }
        }
        return null;
    }

    /**
     * Sets duration and interpolator and adds the animator to the set with play, which adds it
     * without any ordering.
     */
    protected static void addAnim(Animator a, long duration, TimeInterpolator interpolator,
                                  AnimatorSet animatorSet) {
        a.setDuration(duration).setInterpolator(interpolator);
        animatorSet.play(a);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The dead zone is recomputed only when no drag is in progress, so a down during a
                // drag does not start a tap.
                if (!isHandlingTouch()) {
                    updateDeadZoneRects();
                    if (!mTaskIconViewDeadZoneRect.contains(getScrollX() + x, y)) {
                        mTouchDownToStartHome = true;
                    }
                }
                mDownX = x;
                mDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // If touch has moved to far, then don't treat it as a tap anymore.
                if (mTouchDownToStartHome && Math.hypot(mDownX - x, mDownY - y) > mTouchSlop) {
                    mTouchDownToStartHome = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchDownToStartHome) {
                    startHome();
                }
                mTouchDownToStartHome = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchDownToStartHome = false;
                break;
        }
        // Paging always handles the event, so a drag that cancels the tap still scrolls the strip.
        return super.onTouchEvent(ev);
    }

    private void startHome() {
        mRecentsView.startHome();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout resets the vertical position, so the offset from calculateLocation is reapplied
        // each time.
        setY(mLocationY);
        // The pages' scrolls are known only now: the icons near the current page are loaded.
        loadVisibleIconData();
    }

    /**
     * When unsupported, the dock is made invisible at once whatever is requested. A non-animated
     * call cancels running fades and jumps to the target. An animated call at its target only
     * restores visibility, in case it was changed elsewhere.
     */
    @Override
    public void show(boolean show, boolean isAnimate) {
        boolean isSupported = isCurrentSupported();
        LogUtils.d(TAG, "show: visible = " + show + " animate = " + isAnimate
                + " mIsVertical = " + mIsActivityPortrait
                + " mIsRecentsViewPortrait = " + mIsRecentsViewPortrait
                + " mIsInMultiWindowMode = " + mIsInMultiWindowMode
                + " supported = " + isSupported
                + " alpha = " + getAlpha());
        if (!isSupported) {
            mVisibilityAlphaAnimator.cancelAll();
            setVisibilityAlpha(0.0f);
        } else if (!isAnimate) {
            mVisibilityAlphaAnimator.cancelAll();
            setVisibilityAlpha(show ? 1f : 0f);
        } else {
            float endAlpha = show ? 1f : 0f;
            if (mVisibilityAlpha == endAlpha) {
                LogUtils.d(TAG, "show(), already in alpha " + endAlpha);
                setVisibility(endAlpha > 0f ? VISIBLE : INVISIBLE);
            } else {
                mVisibilityAlphaAnimator.start(this, show, VISIBILITY_ALPHA);
            }
        }
    }

    /**
     * An unchanged alpha is a no-op. Zero alpha makes the view INVISIBLE, so it no longer draws.
     */
    public void setVisibilityAlpha(float alpha) {
        if (mVisibilityAlpha != alpha) {
            mVisibilityAlpha = alpha;

            setAlpha(alpha);
            setVisibility(alpha > 0f ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (mIsInMultiWindowMode != isInMultiWindowMode) {
            mIsInMultiWindowMode = isInMultiWindowMode;
            // Outside a Launcher the dock counts as in overview, so leaving multi-window shows it.
            boolean isOverview = (mActivity instanceof Launcher)
                    ? Launcher.cast(mActivity).isInState(LauncherState.OVERVIEW)
                    : true;
            show(!isInMultiWindowMode && isOverview, false);
        }
    }

    @Override
    protected void onScrollInteractionBegin() {
        super.onScrollInteractionBegin();
        if (!mRecentsView.getScroller().isFinished()) {
            mRecentsView.abortScrollerAnimation(false);
        }
        clearDismissAnim();

        updateScrollState(LinkScrollState.DOCK_SCROLL);
        LogUtils.d(TAG, "onScrollInteractionBegin: ");
    }

    /**
     * Reset the state of scrolling for linking the {@link com.android.quickstep.views.RecentsView}
     */
    public void updateScrollState(int state) {
        mLinkScrollState.setState(state);
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }

    public float getScaleVelocity() {
        // Dock fling speed converted to recents scroll units through the same scale used for
        // linked scrolling.
        return mScroller.getCurrVelocity() * mScrollScale;
    }

    @Override
    protected void onPageEndTransition() {
        super.onPageEndTransition();
        updateRecentsCurrentPage();
        LogUtils.d(TAG, "onPageEndTransition: ");
    }

    /**
     * Matches by Task reference; the loop has no break, so every matching TaskView calls
     * updateCurrentPage.
     */
    public void updateRecentsCurrentPage() {
        final DockIconView selectedIconView = (DockIconView) getPageAt(getCurrentPage());
        if (selectedIconView == null) {
            return;
        }
        Task selectedTask = selectedIconView.getTask();
        if (selectedTask == null) {
            return;
        }
        final ColorRecentsView rv = mRecentsView;
        final int taskCount = rv.getChildCount();
        for (int i = taskCount - 1; i >= 0; i--) {
            if (rv.getChildAt(i) instanceof TaskView) {
                final TaskView taskView = (TaskView) rv.getChildAt(i);
                if (taskView != null && taskView.getTask() == selectedTask) {
                    final int page = rv.indexOfChild(taskView);
                    rv.updateCurrentPage(page);
                    LogUtils.d(TAG, "updateRecentsCurrentPage:page = " + page);
                }
            }
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // When unsupported and the dock is driving, the scroll is dropped for both views.
        if (!isCurrentSupported() && mLinkScrollState.isDockScroll()) {
            return;
        }
        // Recents is moved before the dock applies its own scroll.
        scrollRecents(x);
        super.scrollTo(x, y);
    }

    /**
     * Forwards the dock delta times mScrollScale. With scale 2.5, a move from x 100 to 101 gives
     * 2.5, which rounds alternately to 3 and 2. At x 0 with a rotated recents orientation the
     * delta is 0. mScrollx is always updated, even when recents is not scrolled, so the next delta
     * starts from here.
     */
    public void scrollRecents(int x) {
        int offset = x == 0 && mRecentsView.getPagedViewOrientedState().getOrientationHandler().getRotation()
                != 0 ? 0 : x - mScrollx;
        mScrollx = x;
        float scroll = mScrollScale * offset;

        if (Math.abs(scroll % 1) == 0.5f) {
            mOffsetLable ^= true;
            if (mOffsetLable) {
                scroll -= 1;
            }
        }
        if (mLinkScrollState.isDockScroll()) {
            mRecentsView.scrollBy(Math.round(scroll), 0);
        }
    }

    @Override
    public void scrollDock(int x, int y) {
        // Inverse of scrollRecents: a recents move of 250 px with scale 2.5 scrolls the dock 100
        // px. The position is recorded even when the dock is not linked.
        int distance = mOrientationHandler.getPrimaryValue(x, y) - mRecentsScrollx;
        mRecentsScrollx = mOrientationHandler.getPrimaryValue(x, y);
        if (mLinkScrollState.isRecentsScroll()) {
            scrollBy(Math.round(distance / mScrollScale), 0);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change between portrait and non-portrait matters here; other configuration
        // changes return early.
        boolean isVertical = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (mIsActivityPortrait == isVertical) {
            return;
        }

        mIsActivityPortrait = isVertical;
        refreshIfNeeded(false);
    }

    public void setIsRecentsViewPortrait(boolean portrait) {
        mIsRecentsViewPortrait = portrait;
    }

    /**
     * Reapplies visibility and the current page when forced or when an overview UI is showing.
     */
    private void refreshIfNeeded(boolean config) {
        if (config || needRefresh()) {
            show(isCurrentSupported(), false);
            setCurrentPage(mCurrentPage);
        }
    }

    /**
     * True when a Launcher's current state has overviewUi set, or when a FallbackRecentsView is
     * visible.
     */
    private boolean needRefresh() {
        if (((mActivity instanceof Launcher)
                && ((LauncherState) ((Launcher) mActivity).getStateManager().getState()).overviewUi)
                || (mRecentsView != null && mRecentsView instanceof FallbackRecentsView
                && mRecentsView.getVisibility() == VISIBLE)) {
            return true;
        }
        return false;
    }

    public OverScroller getScroller() {
        return mScroller;
    }

    /**
     * The order matters: getIconSize fills mTempRect and the page spacing, which setLocation and
     * computeScrollScale then read. In multi-window mode the previous size and scale are kept.
     */
    @Override
    public void calculateLocation(Rect insets, int targetY, int recentsPageSpacing) {
        final DeviceProfile dp = mActivity.getDeviceProfile();
        if (dp.isMultiWindowMode) {
            return;
        }

        getIconSize(dp, mTempRect);
        setLocation(insets, targetY, dp);
        computeScrollScale(recentsPageSpacing);
        computScaleMaxinumVelocity();
    }

    private void setLocation(Rect insets, int targetY, DeviceProfile dp) {
        // The layout is requested only when the height changes, which avoids a relayout on every
        // call.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        int height = mTempRect.height();
        if (lp.height != height) {
            lp.height = height;
            setLayoutParams(lp);
        }

        // Centres the strip on targetY; for a 135 px icon and targetY 2000 the top is 1933.
        mLocationY = targetY - mTempRect.height() / 2;
        LogUtils.d(TAG, "setInsets: position = " + targetY + " dp.heightPx = " + dp.heightPx
                + " insets.top = " + insets.top + " getY = " + getY() + " y = " + mLocationY);

        // The padding lets a single page sit where mTempRect lies. On a 1080 px screen without
        // insets, a 135 px icon gets left 473 and right 608, so the padding is 473 and 472.
        setPadding(mTempRect.left - insets.left, 0,
                dp.widthPx - insets.right - mTempRect.right, 0);
    }

    private void computScaleMaxinumVelocity() {
        if (!mIsScaleMaxinumVelocity) {
            mMaximumVelocity *= MAXIMUM_VELOCITY_SCALE;
            mIsScaleMaxinumVelocity = true;
        }
    }

    private void computeScrollScale(int recentsPageSpacing) {
        // Example: recents spacing 900 plus recents page spacing 60, over an icon width of 135
        // plus dock spacing 45, gives 960/180, about 5.33. Requires setRecentsView to have been
        // called.
        mScrollScale = (float) (recentsPageSpacing + mRecentsView.getPageSpacing())
                / (mTempRect.width() + mPageSpacing);
        LogUtils.d(TAG, "computeScrollScale: mScrollScale = " + mScrollScale);
    }

    /**
     * Example: 1080 px visible width gives cells of 180, icons of 135, spacing of 45 and a centred
     * left of 472.5. The rect is square, since its height equals the icon width.
     */
    private void getIconSize(DeviceProfile grid, Rect outRect) {
        Rect insets = grid.getInsets();
        int visibleWidth = grid.widthPx - insets.left - insets.right;
        // The dock is laid out on a grid of 6 columns.
        int cellWidth = visibleWidth / 6;
        float outWidth = (float) (cellWidth * (1 - PAGE_SPACE_RATIO));
        // Set space between the pages.
        setPageSpacing((int) (cellWidth * PAGE_SPACE_RATIO));
        float left = insets.left + (visibleWidth - outWidth) / 2.0f;
        outRect.set(Math.round(left), 0,
                Math.round(left + outWidth), Math.round(outWidth));
        LogUtils.d(TAG, "getIconSize: visibleWidth = " + visibleWidth + " outWidth = "
                + outWidth + " outRect = " + outRect + " mPageSpacing = " + mPageSpacing);
    }

    public boolean isCurrentSupported() {
        // All three conditions must hold; show and scrollTo rely on this to hide the dock and
        // block its own scrolls.
        return mIsActivityPortrait && mIsRecentsViewPortrait && !mIsInMultiWindowMode;
    }

    /**
     * Fraction of the dock width that every icon is shifted by, set through
     * ADJACENT_DOCK_VIEW_OFFSET.
     */
    private float mAdjacentPageOffset = 0;
    public static final FloatProperty<DockView> ADJACENT_DOCK_VIEW_OFFSET =
            new FloatProperty<DockView>("adjacentDockViewOffset") {
                @Override
                public void setValue(DockView dockView, float v) {
                    // Page offsets and curves are recomputed only when the value actually changes.
                    if (dockView.mAdjacentPageOffset != v) {
                        dockView.mAdjacentPageOffset = v;
                        dockView.updatePageOffsets();
                    }
                }

                @Override
                public Float get(DockView dockView) {
                    return dockView.mAdjacentPageOffset;
                }
            };

    /**
     * Every icon is shifted by -adjacentOffset. In addition, non-centre icons get the recents
     * modalness times the width, added before the centre and subtracted after it. Width 1000 and
     * modalness 0.5 give +500 and -500. RTL flips both signs.
     */
    private void updatePageOffsets() {
        float adjacentOffset = mAdjacentPageOffset * getWidth();
        float adjacentRecentsOffset = mRecentsView.mTaskModalness * getWidth();
        if (mIsRtl) {
            adjacentOffset = -adjacentOffset;
            adjacentRecentsOffset = -adjacentRecentsOffset;
        }
        final int childCount = getChildCount();
        final int centerPage = getCurrentPage();
        for (int i = 0; i < childCount; i++) {
            float newTranslationX = 0;
            if (i != centerPage) {
                newTranslationX = (i < centerPage)
                        ? adjacentRecentsOffset : -adjacentRecentsOffset;
            }
            newTranslationX -= adjacentOffset;
            getChildAt(i).setTranslationX(newTranslationX);
        }
        updateCurveProperties();
    }

    private final VisibilityAlphaAnimator mVisibilityAlphaAnimator;

    public void correctVisibility(boolean visiable) {
        // Skips the call if a fade toward the same visibility is already running, so it is not
        // restarted.
        if (mVisibilityAlphaAnimator.isRunning(visiable)) {
            return;
        }
        float endAlpha = visiable ? 1f : 0f;
        if (mVisibilityAlpha != endAlpha) {
            LogUtils.d(TAG, "correctVisibility(), alpha=" + mVisibilityAlpha
                    + ", endAlpha=" + endAlpha);
            show(visiable, true);
        }
    }

    public Rect getDockIconSize() {
        // Returns the field itself, so callers see each later calculateLocation update.
        return mTempRect;
    }

    /**
     * Scrolling linking of the RecentsView and the DockView, the DockView and
     * the RecentsView will not scroll at the same times.
     */
    public static final class LinkScrollState {
        /**
         * -1 is the initial value; setState accepts any int, and any other value makes all three
         * checks false.
         */
        public static final int RECENTS_SCROLL = 0;
        public static final int DOCK_SCROLL = 1;
        public static final int UNLINK_SCROLL = -1;
        private int mState = UNLINK_SCROLL;

        public final boolean isRecentsScroll() {
            return mState == RECENTS_SCROLL;
        }

        public final boolean isDockScroll() {
            return mState == DOCK_SCROLL;
        }

        public final boolean isUnlinkScroll() {
            return mState == UNLINK_SCROLL;
        }

        public final void setState(int state) {
            mState = state;
        }

        public final int getState() {
            return mState;
        }

        @Override
        public final String toString() {
            return String.valueOf(mState);
        }
    }
}
