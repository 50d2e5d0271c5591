/*
 * Extends the home-screen workspace with page transition effects, batch (multi-icon) drag and
 * drop, a hide-and-reveal animation for the current page around keyguard dismissal, icon-fall
 * gestures, and lookups that find the icon an app opens from or closes into. The drag callbacks
 * (startDrag, onDragOver, acceptBatchDrop, onDropBatchIcons, onDropCompleted, onDragEnd) share the
 * inherited fields mDragInfo, mTargetCell and mDragViewVisualCenter. These are filled during a
 * drag and cleared in onDragEnd. Keyguard page state lives in mCurrentPageState, mHidePage and
 * mAnimSet, changed through runnables posted to mHandler. Drawing goes through dispatchDraw, which
 * draws only pages in the visible range and hands scrolling frames to the effect controller.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.allapps.ColorAllAppsContainerView;
import com.android.launcher3.appprediction.PredictionRowView;
import com.android.launcher3.config.FeatureFlags;
import com.android.launcher3.dragndrop.ColorDragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.folder.ColorFolderIcon;
import com.android.launcher3.folder.ColorPreviewBackground;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.graphics.DragPreviewProvider;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.util.ColorIconFallenAnimationManager;
import com.android.launcher3.util.DefaultDisplay;
import com.android.launcher3.util.IntSet;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.util.SinglePageAlignManager;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.OppoLauncherAppWidgetHostView;
import com.android.launcher3.widget.PendingAppWidgetHostView;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.oplus.common.utils.SoundPlayerUtil;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.keyguardservice.KeyGuardDismissedUtils;
import com.oppo.launcher.ColorBatchDragSource;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.FolderNameHelper;
import com.oppo.launcher.LauncherAssetManager;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.TraceLog;
import com.oppo.launcher.UiConfig;
import com.oppo.launcher.batchdrag.BatchDragObject;
import com.oppo.launcher.batchdrag.BatchDragView;
import com.oppo.launcher.batchdrag.FolderDragObject;
import com.oppo.launcher.downloadApp.DownloadAppsManager;
import com.oppo.launcher.effect.EffectAgent;
import com.oppo.launcher.effect.EffectController;
import com.oppo.launcher.effect.EffectSetting;
import com.oppo.launcher.layoutArrangement.LayoutUtilsManager;
import com.oppo.launcher.pageindicators.ColorPageIndicator;
import com.oppo.launcher.pagepreview.PagePreviewItemView;
import com.oppo.launcher.pagepreview.PagePreviewListView;
import com.oppo.launcher.pagepreview.PagePreviewManager;
import com.oppo.launcher.shimmer.IconShimmerManager;
import com.oppo.launcher.toggleBar.state.ToggleBarIconState;
import com.oppo.launcher.util.DebugLogPUtil;
import com.oppo.launcher.util.LauncherUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

/**
 * Also receives launcher lifecycle callbacks (resume, pause, home key), which become commands to
 * widget host views. As a batch drag source, the batch drag manager reports each item's drop
 * result back here through onDropOneItemCompleted.
 */
public class ColorWorkspace extends Workspace implements ColorBatchDragSource,
        com.oppo.launcher.Launcher.ILauncherLifecycleObserver {

    /**
     * Visibility of the current page's items for the keyguard reveal: INVISIBLE while hidden
     * behind a locked keyguard, ANIMATING while the reveal animation runs, VISIBLE otherwise.
     */
    public enum PageState {
        INVISIBLE, VISIBLE, ANIMATING
    }

    private static final String TAG = "ColorWorkspace";

    /**
     * Compared with the touched child's runtime class name in isTouchScrollAppWidget, so lists of
     * this class count as scrollable even though they are not instances of the RecyclerView types
     * imported here.
     */
    private static final String RECYCLERVIEW_CLASS_NAME = "android.support.v7.widget.RecyclerView";

    private static final float SCALE_1 = 1.0f;
    /**
     * Matrix, camera and point buffer reused by getOffsetXForRotation on each call, so no objects
     * are allocated per frame.
     */
    private final Matrix mMatrix = new Matrix();
    private final Camera mCamera = new Camera();
    private final float[] mTempFloat2 = new float[2];
    /**
     * Page to return to once an effect preview ends; -1 means none is recorded. Set in
     * showEffectPreview, clamped and used in onPageEndTransition, cleared in resetFinalScroll.
     */
    private int mLastPageForEffectPreview = -1;
    private EffectController mEffectController;
    /**
     * True while an effect preview scroll is in progress. Set by showEffectPreview and again by
     * the handler, cleared when the transition ends, on an intercepted ACTION_DOWN, and in
     * resetFinalScroll.
     */
    private boolean mPlayEffectPreview = false;
    /**
     * Screen center at the last frame that ran the scroll effect, so drawAllChild can skip the
     * effect while the scroll position is unchanged.
     */
    private int mLastScreenCenter;

    private MyHandler mHandler;
    private AnimatorSet mAnimSet = null;
    private PageState mCurrentPageState = PageState.VISIBLE;
    /**
     * Index of the page whose items were hidden for the keyguard, or -1 when no page is hidden.
     */
    private int mHidePage = -1;
    /**
     * True while an extra empty screen exists for a drag that began in NORMAL or ALL_APPS state.
     * While set, onViewAdded does not grow the page indicator, and updateAssistScreenPoint leaves
     * the marker count alone in NORMAL state. Cleared in onDragEnd and when the last page finishes
     * a transition in NORMAL state.
     */
    private boolean mAddExtraEmptyScreenOnNormalStateDrag = false;
    /**
     * One-shot flag set through updatePageAlphaValues(boolean). It allows the landscape fade-in
     * path for a single pass and is reset at the end of every alpha pass.
     */
    private boolean mUpdateAlphaValueAfterResume = false;
    /**
     * Set by onNoCellFound(View) and reset by startDrag. In multi-window mode it stops
     * showWidgetResizeFrame from showing the frame after a drop that found no cell.
     */
    private boolean mHasNotFoundCell = false;
    private static final boolean DEBUG_UNLOCK_ANIMATE = DebugLog.ASSERT_DEBUG;

    /**
     * Horizontal slack around a page within which a drag point still counts as inside it
     * (verifyInsidePage). The larger zone sits on the leading edge: left in LTR, right in RTL. The
     * large value is read again on configuration changes.
     */
    private int mDragScrollZone;
    private int mDragScrollZoneLarge;
    /**
     * Multipliers of the icon size that give the farthest distance from a cell center at which a
     * drop still creates or joins a folder; see getMaxDistanceForFolderCreation.
     */
    private static final float MAX_DISTANCE_FOLDER_CREATION_FACTOR_PHONE_FOR_HOTSEAT = 0.35f;
    private static final float MAX_DISTANCE_FOLDER_CREATION_FACTOR_PHONE_FOR_HOTSEAT_LANDSCAPE = 0.30f;
    private static final float MAX_DISTANCE_FOLDER_CREATION_FACTOR_PHONE_LANDSCAPE = 0.45f;

    private ColorIconFallenAnimationManager mIconFallenAnimationManager;

    private static final boolean DEBUG_ENABLE = false;
    private static final boolean DEBUG_DRAW = false && DEBUG_ENABLE;

    /**
     * Duration in ms of the preview snap and of the snap back to the recorded page.
     */
    private static final int EFFECT_PREVIEW_ANIMATION_DURATION = 500;
    /**
     * Delay in ms before the page indicator and all-apps view are told a transition ended, when
     * the dynamic indicator is supported.
     */
    private static final int _400_MS = 400;

    /**
     * Global SinglePageAlign manager
     */
    private SinglePageAlignManager mSinglePageAlignManager;

    /**
     * Creates the effect controller and handler, and reads the drag scroll zones. It resets the
     * icon-fall and single-page-align singletons before getting them, so this workspace never
     * reuses managers bound to an earlier instance.
     */
    public ColorWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEffectController = new EffectController(context, this);
        mHandler = new MyHandler(this);
        if (DebugLog.DEBUG_DRAW_BACKGROUND) {
            setBackgroundResource(R.drawable.debug_draw_background_blue);
        }

        mDragScrollZone = getResources().getDimensionPixelSize(R.dimen.scroll_zone);
        mDragScrollZoneLarge = getResources().getDimensionPixelSize(R.dimen.scroll_zone_large);
        // Both resets must come before the getInstance calls below; otherwise those calls could
        // return instances built for a previous workspace and launcher.
        ColorIconFallenAnimationManager.resetInstance();
        SinglePageAlignManager.Companion.resetInstance();
        mIconFallenAnimationManager = ColorIconFallenAnimationManager.getInstance(this, mLauncher);
        mSinglePageAlignManager = SinglePageAlignManager.Companion.getInstance(this);

    }

    public ColorWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Items whose itemType is Integer.MAX_VALUE and whose view is a folder icon skip normal
     * placement. They are handed to the page with that screen id as virtual folder views, and
     * dropped if no such page exists. Other items bind normally. After that, widget host views of
     * the command-accepting subclass receive command code 4.
     */
    @Override
    public void addInScreenFromBind(View child, ItemInfo info) {
        if (info.itemType == Integer.MAX_VALUE && child instanceof FolderIcon) {
            CellLayout cl = getScreenWithId(info.screenId);
            if (cl != null) {
                cl.addVirtualFolderView((FolderIcon) child);
            }
            return;
        }
        super.addInScreenFromBind(child, info);
        if (child instanceof OppoLauncherAppWidgetHostView) {
            ((OppoLauncherAppWidgetHostView)child).command(4);
        }
    }

    /**
     * True when no page snap is pending, meaning mNextPage holds INVALID_PAGE.
     */
    public boolean isNextPageInvalid() {
        return mNextPage == INVALID_PAGE;
    }

    /**
     * Releases the effect controller's resources before the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mEffectController != null) {
            mEffectController.recycle();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The base reset always runs. The controller's own reset is skipped while a touch is being
     * handled or a state switch runs, so an effect still in use by that gesture or transition is
     * not cleared midway.
     */
    @Override
    public void resetEffect() {
        super.resetEffect();
        if (isHandlingTouch() || isSwitchingState()) {
            return;
        }
        if (mEffectController != null) {
            mEffectController.resetEffect();
        }
    }

    /**
     * Forwards window visibility changes to the launcher activity. The cast assumes the context's
     * launcher is the subclass type.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        ((com.oppo.launcher.Launcher) Launcher.fromContext(mLauncher))
                .onWindowVisibilityChanged(visibility);
    }

    /**
     * Clears Y rotation and restores full alpha on every page, undoing what a transition effect
     * left. Called before each effect preview starts.
     */
    public void resetTranslationForPages() {
        final int pageCount = getChildCount();
        for (int i = 0; i < pageCount; i++) {
            ViewGroup page = (ViewGroup) getChildAt(i);
            page.setRotationY(0);
            page.setAlpha(1.0f);
        }
    }

    /**
     * Computes how far the far corner of a width by height page moves horizontally when the page
     * turns about its vertical axis through its center. The camera turns by the absolute angle,
     * and the pre and post translations make the center the pivot. The corner (width, height) is
     * mapped, and its X shift is returned, negated for negative angles. At 0 degrees the corner
     * does not move, so the result is 0.
     */
    public float getOffsetXForRotation(float degrees, int width, int height) {
        mMatrix.reset();
        mCamera.save();
        mCamera.rotateY(Math.abs(degrees));
        mCamera.getMatrix(mMatrix);
        mCamera.restore();
        mMatrix.preTranslate(-width * 0.5f, -height * 0.5f);
        mMatrix.postTranslate(width * 0.5f, height * 0.5f);
        mTempFloat2[0] = width;
        mTempFloat2[1] = height;
        mMatrix.mapPoints(mTempFloat2);
        return (width - mTempFloat2[0]) * (degrees > 0 ? 1.0f : -1.0f);
    }

    /**
     * Previews a transition effect by scrolling one page after a short delay; onPageEndTransition
     * then snaps back to the recorded page. The target is page 1 when on page 0, otherwise the
     * previous page. For example, from page 3 the preview scrolls to page 2 and returns to 3.
     */
    public void showEffectPreview(String className) {
        // A repeat request for the effect already active is ignored while a preview or scroll is
        // still running, so the same preview does not restart.
        if ((mPlayEffectPreview || (mScroller != null && !mScroller.isFinished()))
                && className != null && className.equals(EffectSetting.getWorkSpaceEffectClassName())) {
            return;
        }
        // Any preview still queued is dropped, so only the latest request plays.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_PLAY_EFFECT_PREVIEW);
        }
        resetTranslationForPages();
        // With fewer than two pages there is nowhere to scroll. The pages have still been reset
        // above.
        if (getChildCount() < 2) {
            return;
        }
        // If a preview is mid-flight, the view first jumps back to its recorded page so the new
        // preview starts from and returns to the same page. Otherwise the current page becomes the
        // return point.
        if (-1 != mLastPageForEffectPreview && mIsPageInTransition) {
            setCurrentPage(mLastPageForEffectPreview);
        } else {
            mLastPageForEffectPreview = mCurrentPage;
        }

        int newPage = 1;
        if (mCurrentPage != 0) {
            newPage = mCurrentPage - 1;
        }
        mPlayEffectPreview = true;

        // The target page travels in arg1, and MyHandler reads it from there.
        if (mHandler != null) {
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(MSG_PLAY_EFFECT_PREVIEW, newPage, 0),
                    PLAY_EFFECT_PREVIEW_DELAYED);
        }
    }

    /**
     * For the cylinder effect, finds visible pages from each page's actual position including
     * translation, instead of using the base range. Returns [first, last] indices of pages
     * overlapping the visible width, or [-1, -1] when none do. Example: width 1080 and scrollX
     * 1080; a page at left 1080 gives childLeft 0 and counts; one at 2160 gives childLeft 1080,
     * which is not below 1080, so it is left out. The shared mTmpIntPair is returned and
     * overwritten on the next call.
     */
    @Override
    public int[] getVisibleChildrenRange() {
        if (!EffectSetting.isCurrentCylinderEffect()) {
            return super.getVisibleChildrenRange();
        }

        float width = getMeasuredWidth() + 0.0f;
        // In vertical bar layout the left and right paddings differ, shrink the visible width
        int diff = 0;
        // In vertical bar layout, the visible width shrinks by the difference between left and
        // right padding.
        if (mLauncher.getDeviceProfile().isVerticalBarLayout()) {
            diff = Math.abs(getPaddingLeft() - getPaddingRight());
            width -= diff;
        }
        // Pages are shifted by that difference only in vertical bar layout with the display at
        // ROTATION_270. In every other case diff becomes 0, though the reduced width stays.
        if (mLauncher.getDeviceProfile().isVerticalBarLayout()){
            int rotation = DefaultDisplay.INSTANCE.get(mLauncher).getInfo().rotation;
            if (rotation != Surface.ROTATION_270) {
                diff = 0;
            }
        } else {
            diff = 0;
        }
        int leftScreen = -1;
        int rightScreen = -1;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final CellLayout layout = (CellLayout) getPageAt(i);
            final float childWidth = layout.getMeasuredWidth();
            final float childLeft = layout.getLeft() + layout.getTranslationX() - getScrollX() - diff ;
            final float childRight = childLeft + childWidth;
            if (childLeft < width && childRight > 0) {
                if (leftScreen == -1) {
                    leftScreen = i;
                }
                rightScreen = i;
            }
        }
        mTmpIntPair[0] = leftScreen;
        mTmpIntPair[1] = rightScreen;
        return mTmpIntPair;
    }

    /**
     * When a preview scroll ends in toggle bar or page preview state, snaps back to the recorded
     * page clamped into range. For example, -1 becomes 0, and 5 with three pages becomes 2. Page
     * preview is then told the transition ended.
     */
    @Override
    protected void onPageEndTransition() {
        super.onPageEndTransition();
        DebugLog.debug(TAG, "onPageEndTransition --- mCurrentPage = " + mCurrentPage);
        DebugLogPUtil.debugLogP("HM_APP_GAP", "launcher",".workspace_page_transition", " end");
        if (mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR) || mLauncher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)) {
            if (mPlayEffectPreview) {
                mPlayEffectPreview = false;
                mLastPageForEffectPreview = Math.min(
                        Math.max(mLastPageForEffectPreview, 0),
                        getChildCount() - 1);
                snapToPage(mLastPageForEffectPreview, EFFECT_PREVIEW_ANIMATION_DURATION);
            }
            com.oppo.launcher.Launcher launcher = (com.oppo.launcher.Launcher) Launcher.fromContext(mLauncher);
            PagePreviewManager pagePreviewManager = launcher.getPagePreviewManager();
            pagePreviewManager.onPageEndTransition();
        }
        resetEffect();
        // Reaching the last page in NORMAL state ends the extra-screen drag mode, and the real
        // page count is pushed to listeners such as the indicator.
        if (mLauncher.isInState(LauncherState.NORMAL)) {
            if (getCurrentPage() == getChildCount() - 1) {
                mAddExtraEmptyScreenOnNormalStateDrag = false;
                dispatchPageCountChanged();
            }
        }
        LauncherStatistics statistics = LauncherStatistics.getInstance(mContext);
        statistics.statsSlideCrossOverPage();

        // The indicator's end signal is delayed by 400 ms. onPageBeginTransition removes a pending
        // message, so a quick new swipe does not get a stale end signal.
        if (LauncherUtil.isSupportDynamicIndicator(mLauncher) && mLauncher.isInState(LauncherState.NORMAL)) {
            mHandler.sendEmptyMessageDelayed(MSG_PAGE_END_TRANSITION, _400_MS);
        }
        // The same code 8 is cleared by onPageBeginTransition, so shimmer checks only run between
        // transitions.
        if (FeatureOption.isSupportIconShimmer()) {
            IconShimmerManager.getInstance().checkToShimmer(8);
        }
    }

    /**
     * Replaces the default child drawing with drawAllChild, inside a systrace section named for
     * this method.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ColorWorkspace#dispatchDraw");
        drawAllChild(canvas);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Draws the visible pages and applies the transition effect while pages move. Non-cylinder
     * effects draw the pages first, then let the controller apply the effect. The cylinder effect
     * lets the effect agent draw pages on its own canvas, with plain drawing as a fallback when
     * the agent reports it could not.
     */
    protected void drawAllChild(Canvas canvas) {
        final int scrollX = getScrollX();
        final int childCount = getChildCount();
        if (childCount > 0) {
            // Only the visible children are drawn.
            int mTmpPageScrolls[] = getVisibleChildrenRange();
            final int leftScreen = mTmpPageScrolls[0];
            final int rightScreen = mTmpPageScrolls[1];

            // Nothing is drawn when no page overlaps the visible area.
            if (leftScreen == -1 || rightScreen == -1) {
                return;
            }
            if (!EffectSetting.isCurrentCylinderEffect()) {
                drawChildOnCanvas(canvas, mTmpPageScrolls);

                // The effect step is skipped when the center has not moved since the last effect
                // step. It still runs if the controller is animating and two or more pages are
                // visible.
                final int screenCenter = getMeasuredWidth() / 2 + getScrollX();
                // Skip the effect if nothing moved, unless an effect animation is still running
                if (screenCenter == mLastScreenCenter && (mEffectController == null
                        || !mEffectController.isAnimating() || leftScreen == rightScreen)) {
                    return;
                }

                // No effect is applied while a drag is in progress, so pages are drawn flat under
                // the dragged item.
                if (mEffectController != null && isPageInTransition() && !mDragController.isDragging()) {
                    mEffectController.doScreenScrolled(screenCenter, canvas);
                }
                // Updated only when the effect step was reached, so the next frame with the same
                // center can be skipped.
                mLastScreenCenter = screenCenter;
                return;
            }
            // use agent to draw.
            if (mEffectController != null && mEffectController.getEffectAgent() != null) {
                EffectAgent effectAgent = mEffectController.getEffectAgent();
                // The agent's success flag is cleared first. If doScreenScrolled did not draw the
                // pages through the agent, the check below draws them normally, so pages are never
                // left undrawn.
                effectAgent.setDrawChildOnAgentCanvasSuccess(false);
                effectAgent.setTempVisiblePagesRange(mTmpPageScrolls);
                final int screenCenter = getMeasuredWidth() / 2 + scrollX;
                if (mEffectController != null && !mDragController.isDragging()
                        && isPageInTransition()) {
                    mEffectController.doScreenScrolled(screenCenter, canvas);
                }
                if (!effectAgent.canDrawChildOnAgentCanvas()) {
                    drawChildOnCanvas(canvas, mTmpPageScrolls);
                }
            } else {
                drawChildOnCanvas(canvas, mTmpPageScrolls);
            }
        }

    }

    /**
     * Draws pages clipped to the workspace area at the current scroll. With no transition running,
     * only the current page is drawn, and only if VISIBLE. During a transition, pages in the given
     * range are drawn from the right index to the left, skipping only INVISIBLE ones. Expects the
     * [left, right] pair from getVisibleChildrenRange with both values non-negative.
     */
    public void drawChildOnCanvas(Canvas canvas, int[] mTmpPageScrolls) {
        final int scrollX = getScrollX();
        final int scrollY = getScrollY();
        final int left = getLeft();
        final int right = getRight();
        final int top = getTop();
        final int bottom = getBottom();
        final long drawingTime = getDrawingTime();
        final int leftScreen = mTmpPageScrolls[0];
        final int rightScreen = mTmpPageScrolls[1];

        canvas.save();
        canvas.clipRect(scrollX, scrollY, scrollX + right - left, scrollY + bottom - top);

        if (!mIsPageInTransition) {
            if (getPageAt(getCurrentPage()).getVisibility() == View.VISIBLE) {
                drawChild(canvas, getPageAt(getCurrentPage()), drawingTime);
            }
            canvas.restore();
            return;
        }


        // Draw the visible pages from right to left, skipping invisible ones.
        for (int i = rightScreen; i >= leftScreen; i--) {
            View page = getPageAt(i);

            if (page.getVisibility() != View.INVISIBLE) {
                drawChild(canvas, page, drawingTime);
            }
        }
        canvas.restore();
    }

    /**
     * The page that takes a drop: the page being snapped to if a snap is pending, else the current
     * page. getCurrentDropLayoutIndex returns the same index.
     */
    public CellLayout getCurrentDropLayout() {
        int index = mNextPage == INVALID_PAGE ? mCurrentPage : mNextPage;
        return (CellLayout) getChildAt(index);
    }

    public int getCurrentDropLayoutIndex() {
        return mNextPage == INVALID_PAGE ? mCurrentPage : mNextPage;
    }

    /**
     * In page preview state, tells the preview layout to refresh its drop indication; does nothing
     * in other states.
     */
    public void notifyDragVisualizeDrop() {
        com.oppo.launcher.Launcher launcher = (com.oppo.launcher.Launcher) Launcher.fromContext(mLauncher);
        if (mLauncher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)) {
            PagePreviewManager pagePreviewManager = launcher.getPagePreviewManager();
            if (pagePreviewManager != null) {
                pagePreviewManager.getPagePreviewLayout().notifyDragVisualizeDrop();
            }
        }
    }

    /**
     * Finishes a drag that started on the workspace. Folder and batch drags go to the batch drag
     * manager. A successful single drag removes the source view if it landed on another target, or
     * compacts its old page. A failed drag animates the view back into its original cell. Then
     * cancelled drags show the original icon again, and move statistics are recorded.
     */
    @Override
    public void onDropCompleted(final View target, DragObject d, boolean success) {
        final View child;
        CellLayout cellLayout = null;
        // A FolderDragObject whose drop failed does not take this branch and is handled by the
        // checks that follow.
        if (d instanceof FolderDragObject && success) {
            // Intercept for batch drop logic.
            ((com.oppo.launcher.Launcher) mLauncher).getBatchDragViewManager()
                    .onDropCompleted(target, d, success);

            DebugLog.d(TAG, "Color workspace -> onDropComplete for FolderDragObject");
            // Compaction reads mDragInfo, so it must run before mDragInfo is cleared below.
            if (mDragInfo != null && LayoutUtilsManager.isCompactArrangement()) {
                needRelayout(target, d);
            }
            mDragInfo = null;
        } else if (d instanceof BatchDragObject) {
            // Intercept for batch drop logic.
            ((com.oppo.launcher.Launcher) mLauncher).getBatchDragViewManager()
                    .onDropCompleted(target, d, success);

            DebugLog.d(TAG, "Color workspace -> onDropComplete for BatchDragObject");
            mDragInfo = null;
        } else if (success) {
            if (mDragInfo != null) {
                // Dropped onto a different target: the view is removed from its page here, with
                // refilling of the freed cell requested.
                if (target != this && !(target instanceof PagePreviewListView)) {
                    removeWorkspaceItem(mDragInfo.cell, true);
                } else {
                    // Dropped back onto the workspace or a preview list: under the compact
                    // arrangement, the source page is refilled if the item left it.
                    if (LayoutUtilsManager.isCompactArrangement()) {
                        needRelayout(target, d);
                    }
                }
            }
        } else {
            if (mDragInfo != null) {
                // Move it back to its original location:
                cellLayout = mLauncher.getCellLayout(mDragInfo.container, mDragInfo.screenId);
                if (cellLayout != null) {
                    child = mDragInfo.cell;
                    Folder openFolder = (Folder) AbstractFloatingView
                            .getOpenView(mLauncher, AbstractFloatingView.TYPE_FOLDER);

                    // With a folder open, the view is just shown again, and the drag view is
                    // cleaned up at once instead of after an animation.
                    if ((openFolder != null) && openFolder.isOpenedOrAnimating()) {
                        d.deferDragViewCleanupPostAnimation = false;
                        child.setVisibility(VISIBLE);
                    } else {
                        // Otherwise any temporary reorder of the source page is undone and the
                        // drag view animates back over 300 ms. The runnable then reveals the view
                        // and tells page preview which page it landed on. The page index is
                        // captured now because the runnable runs later.
                        if (cellLayout instanceof ColorCellLayout) {
                            ((ColorCellLayout)cellLayout).revertTempStateCompletely();
                        }
                        d.deferDragViewCleanupPostAnimation = true;
                        final int finalPageIndex = indexOfChild(cellLayout);
                        final Runnable resetAlpha = new Runnable() {
                            @Override
                            public void run() {
                                child.setVisibility(VISIBLE);
                                com.oppo.launcher.Launcher launcher =
                                        (com.oppo.launcher.Launcher) Launcher.fromContext(mLauncher);
                                PagePreviewManager pagePreviewManager =
                                        launcher.getPagePreviewManager();
                                pagePreviewManager.onDropAnimationComplete(finalPageIndex);
                            }
                        };
                        mLauncher.getDragLayer().animateViewIntoPosition(
                                d.dragView, child, 300, resetAlpha, this);
                    }
                    DebugLog.debugDrag(TAG, "onDropCompleted --  mDragInfo.cell  = "
                            + mDragInfo.cell);
                    cellLayout.onDropChild(mDragInfo.cell);
                }
            }
        }
        // If the drop was cancelled, show the original icon again.
        View originView = getHomescreenIconByItemId(d.originalDragInfo.id);
        // Assumes d.originalDragInfo is non-null. The lookup runs for every drop, but its result
        // is used only for cancelled drops.
        if (d.cancelled) {
            if (originView != null) {
                originView.setVisibility(View.VISIBLE);
            }
        }

        // Statistics need mDragInfo. It is already null on the folder and batch paths, so nothing
        // is recorded for those.
        statsMoveItem(target, success, cellLayout);
    }

    /**
     * Called by the batch drag manager for each item of a batch. On success, the original view
     * leaves its page when the item is no longer on the desktop. Under the compact arrangement,
     * the source page is refilled when the primary item moved to another page. On failure, the
     * view returns to its recorded cell, or the nearest free cell if a reorder took that one. The
     * new cell is saved if it changed, and the view animates back.
     */
    @Override
    public void onDropOneItemCompleted(View target, DragObject d, boolean success) {
        BatchDragView batchDragView = (BatchDragView)d.dragView;
        final View original = batchDragView.getOriginalView();
        DebugLog.d(TAG, "onDropOneItemCompleted -- success =" + success + ", d.dragInfo = " + d.dragInfo);
        if (success) {
            // If the icon was not dropped to the desktop, remove it from its cell layout.
            if (d.dragInfo.container != LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                final CellLayout parent = getParentCellLayoutForView(original);
                if (parent != null) {
                    parent.removeView(original);
                }
            }
            // update relayout for compact layout
            if (LayoutUtilsManager.isCompactArrangement() && mDragInfo != null &&
                    original == mDragInfo.cell) {
                CellLayout cellLayout = mLauncher
                                .getCellLayout(mDragInfo.container, mDragInfo.screenId);
                // Hotseat layouts are never compacted.
                if (mLauncher.isHotseatLayout(cellLayout)) {
                    return;
                }
                boolean otherLayout = false;
                // For drops on the workspace, the source page is compared with the drop page. For
                // other targets, the old and new screen ids are compared.
                if (target == this) {
                    otherLayout = cellLayout != mDropToLayout;
                } else {
                    otherLayout = mDragInfo.screenId != d.dragInfo.screenId;
                }
                if (otherLayout) {
                    LayoutUtilsManager.getLayoutUtils().checkLayoutForScreen(cellLayout, true);
                }
            }
        } else {
            // When animate back, check whether the location collision.
            if (d.dragInfo != null) {
                final ItemInfo item = d.dragInfo;
                final CellLayout cellLayout = mLauncher
                        .getCellLayout(item.container, item.screenId);
                if (cellLayout != null) {
                    final int[] cellXY = new int[] { item.cellX, item.cellY };
                    // There might exist other components when reorder upon
                    // the source cell.
                    if (LayoutUtilsManager.isCompactArrangement()
                            && cellLayout instanceof ColorCellLayout) {
                        ((ColorCellLayout)cellLayout).revertTempStateCompletely();
                        // If another item took the source cell during a compact reorder,
                        // findCellForSpan overwrites cellXY with a free 1x1 cell.
                        if (cellLayout.isOccupied(cellXY[0], cellXY[1])) {
                            cellLayout.findCellForSpan(cellXY, 1, 1);
                            DebugLog.d(TAG, "onDropOneItemCompleted -- find cell = "
                                    + Arrays.toString(cellXY));
                        }
                    }
                    CellLayout.LayoutParams params =
                            (CellLayout.LayoutParams) original.getLayoutParams();
                    params.cellX = cellXY[0];
                    params.tmpCellX = cellXY[0];
                    params.cellY = cellXY[1];
                    params.tmpCellY = cellXY[1];
                    params.isLockedToGrid = true;
                    // Only a changed cell is written, always as a desktop item on the item's
                    // original screen.
                    if (item.cellX != params.cellX || item.cellY != params.cellY) {
                        mLauncher.getModelWriter().modifyItemInDatabase(item, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                                item.screenId,
                                params.cellX, params.cellY, item.spanX, item.spanY);
                    }

                    batchDragView.animateViewIntoPosition(original, -1, null).start();

                    cellLayout.onDropChild(original);
                }
            }
        }
    }

    public Rect getInsets() {
        return mInsets;
    }

    /**
     * Applies install state again to icons and pending widgets whose info is in updates, including
     * icons inside closed folders. Icons from the app store use the variant that may animate when
     * their page is showing. Every folder that contains an updated item is then refreshed, so its
     * preview picks up the change.
     */
    @Override
    public void updateRestoreItems(final HashSet<ItemInfo> updates) {
        mapOverItemsSpecialForCurrentPageItem(true, new ItemOperatorWithAnimatingParam() {
            @Override
            public boolean evaluate(ItemInfo info, View view, boolean animating) {
                if (info instanceof WorkspaceItemInfo && view instanceof BubbleTextView
                        && updates.contains(info)) {

                    if (info.mInstallState.isFromColorAppStore()
                            && view instanceof ColorBubbleTextView) {
                        ((ColorBubbleTextView) view).applyPromiseState(false, animating);
                    } else {
                        ((BubbleTextView) view).applyPromiseState(false);
                    }
                } else if (view instanceof PendingAppWidgetHostView
                        && info instanceof LauncherAppWidgetInfo
                        && updates.contains(info)) {
                    ((PendingAppWidgetHostView) view).applyState();
                }
                return false;
            }
        });
        IntSet folderIds = new IntSet();
        boolean updated = false;
        for (ItemInfo spi : updates) {
            // Only container ids above zero are collected as folder ids; desktop and hotseat
            // containers are skipped.
            if (spi instanceof WorkspaceItemInfo && spi.container > 0) {
                folderIds.add(spi.container);
                updated = true;
            }
        }

        if (updated) {
            // Refresh the folders containing the updated items.
            mapOverItems((info, view) -> {
                if (info instanceof FolderInfo && folderIds.contains(info.id)) {
                    DebugLog.d(TAG, "mapOverItems: " + info);
                    ((FolderInfo) info).itemsChanged(false);
                }
                return false;
            });
        }
    }

    /**
     * Like ItemOperator, with an extra flag that tells whether the item sits on a showing page and
     * may animate.
     */
    public interface ItemOperatorWithAnimatingParam {
        boolean evaluate(ItemInfo info, View view, boolean animating);
    }

    /**
     * Visits every item on each workspace page and the hotseat, and stops as soon as op returns
     * true. The animating flag is true for hotseat items, and for items on the current page, only
     * while the launcher is resumed. It is false everywhere while a folder is open. With recurse
     * set, closed folders are visited through their icons in reading order and open folders run
     * their own traversal; the folder icons themselves are then not passed to op.
     */
    public void mapOverItemsSpecialForCurrentPageItem(boolean recurse, ItemOperatorWithAnimatingParam op) {
        boolean isPageVisible = mLauncher.isResumed();
        View page = getPageAt(getCurrentPage());
        boolean isFolderOpen = (Folder.getOpen(mLauncher) != null);
        for (CellLayout cl : getWorkspaceAndHotseatCellLayouts()) {
            boolean animating = (cl instanceof Hotseat ? isPageVisible :
                    (isPageVisible && cl == page)) && !isFolderOpen;
            ViewGroup layout = cl.getShortcutsAndWidgets();
            int itemCount = layout.getChildCount();
            for (int itemIdx = 0; itemIdx < itemCount; itemIdx++) {
                View item = layout.getChildAt(itemIdx);
                ItemInfo info = (ItemInfo) item.getTag();

                if (recurse && info instanceof FolderInfo
                        && item instanceof FolderIcon) {

                    Folder f = ((FolderIcon)item).getFolder();
                    if (!f.isOpen()) {
                        ArrayList<View> items = f.getIconsInReadingOrder();
                        int iconsInFolder = items.size();
                        for (int i = 0; i < iconsInFolder; i++) {
                            View v = items.get(i);
                            ItemInfo si = (ItemInfo) v.getTag();
                            if (op.evaluate(si, v, animating)) {
                                return;
                            }
                        }
                    } else {
                        // The open folder's traversal returns nothing here, so visiting continues
                        // even if op matched inside it.
                        f.mapOverItemsSpecialForCurrentPageItem(op, isPageVisible);
                    }
                } else {
                    if (op.evaluate(info, item, animating)) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes any pending delayed end signal before telling the indicator and all-apps view a
     * transition began, so begin and end signals stay paired.
     */
    @Override
    protected void onPageBeginTransition() {
        DebugLogPUtil.debugLogP("HM_APP_GAP", "launcher",".workspace_page_transition", " begin");
        super.onPageBeginTransition();
        DebugLog.debug(TAG, "onPageBeginTransition --- mCurrentPage = " + mCurrentPage);
        if (mDragController != null) {
            mDragController.onPageBeginTransition();
        }
        if (LauncherUtil.isSupportDynamicIndicator(mLauncher) && mLauncher.isInState(LauncherState.NORMAL)) {
            mHandler.removeMessages(MSG_PAGE_END_TRANSITION);
            mPageIndicator.onPageBeginTransition();
            ((ColorAllAppsContainerView)mLauncher.mAppsView).onPageBeginTransition();
        }

        if (FeatureOption.isSupportIconShimmer()) {
            IconShimmerManager.getInstance().clearCheckShimmer(8);
        }
    }

    /**
     * Blocks extra-finger touches while a folder is open, and all touches while the workspace is
     * not visible. Extra fingers are also blocked in page preview, and all touches in a toggle bar
     * icon state, while a scroll is still settling. Everything else goes to the base handler.
     */
    @Override
    public boolean handleMotionEvent(final MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (Folder.getOpen(mLauncher) != null) {
                return false;
            }
        }
        if (getVisibility() != VISIBLE) {
            DebugLog.w(TAG, "handleMotionEvent -- workspace is not visible, return!");
            return false;
        }

        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN &&
                mLauncher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)) {
            if (!mScroller.isFinished()) {
                return false;
            }
        }

        if (mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR)) {
            com.oppo.launcher.Launcher launcher = (com.oppo.launcher.Launcher) Launcher.fromContext(mLauncher);
            if (launcher.getToggleBarManager().getTopState() instanceof ToggleBarIconState) {
                if (!mScroller.isFinished()) {
                    return false;
                }
            }
        }

        return super.handleMotionEvent(ev);
    }

    /**
     * Returns the page at index if the drag point lies in its rectangle, widened by the scroll
     * zones horizontally and limited to 0 through the page bottom vertically; otherwise null.
     * Out-of-range indices give null. touchXY is converted in place to drag layer coordinates.
     * Example in LTR with zones of 40 and 80 px and a page from 100 to 1000: x 30 passes because
     * the limit is 20, while x 1050 fails because the limit is 1040.
     */
    @Override
    protected CellLayout verifyInsidePage(int index, float[] touchXY) {
        if (index < 0 || index >= getPageCount()) {
            return null;
        }
        CellLayout current = (CellLayout) getChildAt(index);
        Rect hitRect = new Rect();
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(current, hitRect);
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(this, touchXY, true);
        int startZone = mIsRtl ? mDragScrollZone : mDragScrollZoneLarge;
        int endZone = mIsRtl ? mDragScrollZoneLarge : mDragScrollZone;
        if (touchXY[0] < hitRect.left - startZone || touchXY[0] > hitRect.right + endZone
                || touchXY[1] < 0 || touchXY[1] > hitRect.bottom) {
            return null;
        }
        return current;
    }

    /**
     * Converts a point from workspace coordinates into the drop layout's coordinates, in place.
     * Hotseat layouts are mapped through the drag layer. Pages are mapped directly and then
     * shifted by the current scroll, since they sit side by side inside the scrolled workspace.
     */
    @Override
    public void mapPointFromDropLayout(CellLayout layout, float[] xy) {
        if (mLauncher.isHotseatLayout(layout)) {
            mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(this, xy, true);
            mLauncher.getDragLayer().mapCoordInSelfToDescendant(layout, xy);
        } else {
            mTempXY[0] = (int) xy[0];
            mTempXY[1] = (int) xy[1];
            Utilities.mapCoordInSelfToDescendant(layout, this, xy);
            xy[0] -= getScrollX();
            xy[1] -= getScrollY();
        }
    }

    /**
     * Tests whether a workspace point falls inside the hotseat's bounds, with both in drag layer
     * coordinates. The point is truncated to int before the test.
     */
    @Override
    public boolean isPointInSelfOverHotseat(int x, int y) {
        mTempFXY[0] = x;
        mTempFXY[1] = y;
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(this, mTempFXY, true);
        Hotseat hotseat = mLauncher.getHotseat();
        Rect r = new Rect();
        mTempXY[0] = (int) mTempFXY[0];
        mTempXY[1] = (int) mTempFXY[1];
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(hotseat, r);
        return r.contains(mTempXY[0], mTempXY[1]);
    }

    /**
     * In page preview state, dragging a selected icon starts a batch drag of the selected items.
     * mDragInfo is set first because beginBatchDragShared reads it. Otherwise a normal drag
     * starts. The no-cell flag is reset for every new drag.
     */
    @Override
    public void startDrag(CellLayout.CellInfo cellInfo, DragOptions dragOptions) {
        mHasNotFoundCell = false;
        LauncherAssetManager.getInstance(mContext).reloadCategoryMapIfNeeded();
        View child = cellInfo.cell;

        if (mLauncher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)
                && child instanceof BubbleTextView && child.isSelected()) {
            // In preview mode, enter batch drag logic.
            if (mLauncher instanceof com.oppo.launcher.Launcher) {
                mDragInfo = cellInfo;
                ((com.oppo.launcher.Launcher) mLauncher).getBatchDragViewManager().startBatchDrag(child, dragOptions, this);
            }
            return;
        }
        DebugLog.d(TAG, "startDrag -- cellInfo = " + cellInfo);
        super.startDrag(cellInfo, dragOptions);
    }

    /**
     * Sets up a batch drag from the touched view. For desktop items the target cell starts at
     * mDragInfo's cell, so mDragInfo must be set for desktop sources. Focus and pressed state are
     * cleared so the preview is not captured pressed. Icon bounds are measured only for
     * BubbleTextView sources, and the drag is handed over only when the controller supports batch
     * drags.
     */
    public void beginBatchDragShared(View child, BatchDragView d, List<BatchDragView> dragViewList,
            int left, int top, int width, int height, DragOptions options) {
        Object dragInfo = child.getTag();
        if (((ItemInfo)dragInfo).container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            mTargetCell[0] = mDragInfo.cellX;
            mTargetCell[1] = mDragInfo.cellY;
        }
        child.clearFocus();
        child.setPressed(false);

        mOutlineProvider = new DragPreviewProvider(child);

        final Rect iconBounds = new Rect();
        if (child instanceof BubbleTextView) {
            BubbleTextView icon = (BubbleTextView) child;
            icon.clearPressedBackground();
            icon.getIconBounds(iconBounds);
        }

        if (mDragController instanceof ColorDragController) {
            ((ColorDragController) mDragController).startBatchDrag(d, dragViewList, iconBounds, left,
                    top, width, height, this, (ItemInfo) dragInfo, options);
        }
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Per-move drag feedback. Picks the layout under the drag, arms or cancels spring loading,
     * finds the nearest target cell and folder feedback, then either schedules a reorder or draws
     * the drop outline. A reorder is scheduled when the cell is occupied or the layout rules ask
     * for a compact reorder. Drags with no info return early; negative spans throw.
     */
    @Override
    public void onDragOver(DragObject d) {
        if (!transitionStateShouldAllowDrop()) return;

        ItemInfo dragInfo = d.dragInfo;
        if (dragInfo == null) {
            return;
        }
        if (dragInfo.spanX < 0 || dragInfo.spanY < 0) {
            throw new RuntimeException("Improper spans found");
        }
        mDragViewVisualCenter = d.getVisualCenter(mDragViewVisualCenter);

        final View ignoreView;
        if (mDragInfo == null) {
            ignoreView = null;
        } else {
            ignoreView = mDragInfo.cell;
        }

        if (setDropLayoutForDragObject(d, mDragViewVisualCenter[0], mDragViewVisualCenter[1])) {
            if (mLauncher.isHotseatLayout(mDragTargetLayout)) {
                mSpringLoadedDragController.cancel();
            } else {
                mSpringLoadedDragController.setAlarm(mDragTargetLayout);
            }
        }

        // When the drag is not over a folder target, the layout may consume the move itself, and
        // nothing more is done.
        if (mDragMode != DRAG_MODE_CREATE_FOLDER && mDragMode != DRAG_MODE_ADD_TO_FOLDER
                && mDragTargetLayout != null && mDragTargetLayout.onDragOver(d)) {
            return;
        }

        if (mDragTargetLayout != null) {
            mapPointFromDropLayout(mDragTargetLayout, mDragViewVisualCenter);

            int minSpanX = dragInfo.spanX;
            int minSpanY = dragInfo.spanY;
            // Resizable items search with their minimum span when both minimum values are set.
            if (dragInfo.minSpanX > 0 && dragInfo.minSpanY > 0) {
                minSpanX = dragInfo.minSpanX;
                minSpanY = dragInfo.minSpanY;
            }

            mTargetCell = findNearestArea(
                    (int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1], minSpanX, minSpanY,
                    mDragTargetLayout, mTargetCell);
            int reorderX = mTargetCell[0];
            int reorderY = mTargetCell[1];
            setCurrentDropOverCell(mTargetCell[0], mTargetCell[1]);

            float targetCellDistance = mDragTargetLayout.getDistanceFromCell(
                    mDragViewVisualCenter[0], mDragViewVisualCenter[1], mTargetCell);
            manageFolderFeedback(targetCellDistance, d);

            boolean isNearestDropLocationOccupied = mDragTargetLayout.isNearestDropLocationOccupied(
                    (int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1], dragInfo.spanX,
                    dragInfo.spanY, ignoreView, mTargetCell);
            boolean willCellLayoutReorder = false;
            if (!isNearestDropLocationOccupied) {
                boolean canReorder = dragInfo instanceof WorkspaceItemInfo
                        || dragInfo instanceof FolderInfo;
                willCellLayoutReorder = LayoutUtilsManager.getLayoutUtils()
                        .shallReorderWhenTargetNotOccupied(mDragTargetLayout, mTargetCell, canReorder);
            }

            // A reorder is armed once per target cell: only in none or reorder mode, with no alarm
            // pending, and for a cell different from the last reorder. The delay is 400 ms over a
            // centered hotseat and 650 ms elsewhere.
            if (isNearestDropLocationOccupied || willCellLayoutReorder) {
                if ((mDragMode == DRAG_MODE_NONE || mDragMode == DRAG_MODE_REORDER)
                        && !mReorderAlarm.alarmPending()
                        && (mLastReorderX != reorderX || mLastReorderY != reorderY)) {
                    // Reorder faster in the centered hotseat
                    int delay = ColorHotseat.needHotseatShowCenterMode(mDragTargetLayout)
                            ? REORDER_HOTSEAT_TIMEOUT : 650;
                    ReorderAlarmListener listener = new ReorderAlarmListener(mDragViewVisualCenter,
                            minSpanX, minSpanY, dragInfo.spanX, dragInfo.spanY, d, ignoreView);
                    mReorderAlarm.setOnAlarmListener(listener);
                    mReorderAlarm.setAlarm(delay);
                    if (mDragTargetLayout instanceof ColorCellLayout) {
                        ((ColorCellLayout) mDragTargetLayout)
                                .setItemCompactReordered(willCellLayoutReorder);
                    }
                }
            } else {
                mDragTargetLayout.visualizeDropLocation(mDragInfo == null ? null : d.originalView,
                        mOutlineProvider, mTargetCell[0], mTargetCell[1], dragInfo.spanX, dragInfo.spanY,
                        false, d);
            }

            // Over a folder, or over a free cell that needs no reorder, any temporary displacement
            // is rolled back unless the layout marked its last child as saved.
            if ((mDragMode == DRAG_MODE_CREATE_FOLDER || mDragMode == DRAG_MODE_ADD_TO_FOLDER)
                    || (!isNearestDropLocationOccupied && !willCellLayoutReorder)) {
                if (!mDragTargetLayout.isLastChildSaved()) {
                    mDragTargetLayout.revertTempState();
                }
            }
        }
    }

    /**
     * After the overlay is set or removed, updates the assist marker, then syncs the indicator's
     * marker count and active marker with the target page.
     */
    @Override
    public void setLauncherOverlay(LauncherOverlayManager.LauncherOverlay overlay) {
        super.setLauncherOverlay(overlay);
        updateAssistScreenPoint(overlay != null);
        ColorPageIndicator indicator = getPageIndicator();
        if (indicator != null) {
            indicator.setMarkersCount(getChildCount());
            indicator.setActiveMarker(getNextPage());
        }
    }

    /**
     * Shows or hides the assist screen marker and adjusts the marker count. Showing is refused
     * when the assist screen is disabled. When showing, the count is refreshed if the only page is
     * the extra empty screen, or in NORMAL state outside a drag-time extra screen with none
     * present. When hiding, it is refreshed only in toggle bar state with the page count at the
     * maximum.
     */
    public void updateAssistScreenPoint(boolean markAssistScreenPoint) {
        DebugLog.d("LauncherClient","updateAssistScreenPoint,show:" +markAssistScreenPoint);
        com.oppo.launcher.Launcher launcher =
                (com.oppo.launcher.Launcher) com.oppo.launcher.Launcher.fromContext(mLauncher);
        if (markAssistScreenPoint && !launcher.isAssistScreenEnable()) {
            DebugLog.d("LauncherClient","updateAssistScreenPoint, assist app is not enable");
            return;
        }
        ColorPageIndicator indicator = getPageIndicator();
        if (indicator != null) {
            indicator.setShowAssistScreenPoint(markAssistScreenPoint);
            if (markAssistScreenPoint) {
                if (getChildCount() == 1 && mWorkspaceScreens.containsKey(EXTRA_EMPTY_SCREEN_ID)) {
                    indicator.setMarkersCount(getChildCount());
                } else if (!mAddExtraEmptyScreenOnNormalStateDrag && mLauncher.isInState(LauncherState.NORMAL) &&
                        !mWorkspaceScreens.containsKey(EXTRA_EMPTY_SCREEN_ID)) {
                    indicator.setMarkersCount(getChildCount());
                }
            } else if ((mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR)
                    && getChildCount() >= LauncherModeManager.getInstance().getMaxWorkspacePages())) {
                indicator.setMarkersCount(getChildCount());
            }
            indicator.setActiveMarker(getCurrentPage());
        }
    }

    /**
     * The flag is set before the base call adds the page, so onViewAdded, which runs during the
     * add, already sees it and keeps the marker count.
     */
    @Override
    public void addExtraEmptyScreenOnDrag() {
        if (mLauncher.isInState(LauncherState.NORMAL) || mLauncher.isInState(LauncherState.ALL_APPS)) {
            mAddExtraEmptyScreenOnNormalStateDrag = true;
        }
        super.addExtraEmptyScreenOnDrag();
    }

    /**
     * Every child must be a CellLayout. Pages route touch interception through this workspace and
     * are themselves hidden from accessibility. The active marker always follows the current page,
     * while the count is not grown for a drag-time extra screen.
     */
    @Override
    public void onViewAdded(View child) {
        if (!(child instanceof CellLayout)) {
            throw new IllegalArgumentException("A Workspace can only have CellLayout children.");
        }
        CellLayout cl = (CellLayout) child;
        cl.setOnInterceptTouchListener(this);
        cl.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        final ColorPageIndicator pageIndicator = getPageIndicator();
        if (pageIndicator != null) {
            if (!mAddExtraEmptyScreenOnNormalStateDrag) {
                pageIndicator.setMarkersCount(getChildCount());
            }
            pageIndicator.setActiveMarker(getCurrentPage());
        }
    }

    /**
     * Refreshes the indicator only when the base call returns false, and passes that value through
     * unchanged.
     */
    @Override
    public boolean addExtraEmptyScreen() {
        boolean addFailed = super.addExtraEmptyScreen();
        if (!addFailed) {
            final ColorPageIndicator pageIndicator = getPageIndicator();
            if (pageIndicator != null) {
                pageIndicator.setMarkersCount(getChildCount());
                pageIndicator.setActiveMarker(getCurrentPage());
            }
        }

        return addFailed;
    }

    /**
     * Posts the change to mHandler, so it runs after the current work. Any reveal animation is
     * cancelled first, and the state applies to whatever page is current when the runnable runs.
     */
    public void postSetCurrentPageVisibility(final PageState visible) {
        if (DEBUG_UNLOCK_ANIMATE) {
            DebugLog.d(TAG, "postSetCurrentPageVisibility visible = " + visible);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAnimSet != null) {
                    mAnimSet.cancel();
                    mAnimSet = null;
                }
                final int currentPage = getCurrentPage();
                setPageVisibility(visible, currentPage, false);
            }
        });
    }

    /**
     * Hides or shows a page's items for the keyguard. A hide request is ignored unless the
     * keyguard is locked. For the current page, a request equal to mCurrentPageState is skipped
     * unless forced; otherwise the state is stored. Other pages change without touching the state.
     * mHidePage ends as the page after hiding and -1 after showing.
     */
    private void setPageVisibility(PageState visible, int currentPage, boolean isForced) {
        if (DEBUG_UNLOCK_ANIMATE) {
            DebugLog.d(TAG, "setPageVisibility visible = " + visible + " page = " + currentPage
                    + " mCurrentPageState = " + mCurrentPageState + ", isForced = " + isForced);
        }
        boolean mustInvisible = visible == PageState.INVISIBLE;
        if (mustInvisible && !KeyGuardDismissedUtils.isKeyguardLocked(mLauncher)) {
            if (DEBUG_UNLOCK_ANIMATE) {
                DebugLog.d(TAG, "setPageVisibility -- to hide page, but keyguard is not locked, return");
            }
            return;
        }
        if (currentPage == getCurrentPage()) {
            if (!isForced && mCurrentPageState == visible) {
                if (DEBUG_UNLOCK_ANIMATE) {
                    DebugLog.d(TAG, "setPageVisibility return! currentPage = " + currentPage
                            + ", mHidePage = " + mHidePage);
                }
                return;
            } else {
                mCurrentPageState = visible;
            }
        }
        setPageItemsVisibility(currentPage, visible);
        if (mustInvisible) {
            mHidePage = currentPage;
        } else {
            mHidePage = -1;
        }
    }

    /**
     * Sets every item's alpha on the page to 0 or 1. When showing, translation and scale are also
     * reset so items stand in place, with widgets given their own centering offset and fit scale.
     * The page indicator's alpha follows. A page of -1 is ignored.
     */
    private void setPageItemsVisibility(int currentPage, PageState visible) {
        if (DEBUG_UNLOCK_ANIMATE) {
            DebugLog.d(TAG, "setPageItemsVisibility page = " + currentPage + ", visible = "
                    + visible);
        }
        if (currentPage == -1) {
            return;
        }

        CellLayout cellLayout = (CellLayout) getPageAt(currentPage);
        boolean mustInvisible = visible == PageState.INVISIBLE;

        float alpha = mustInvisible ? 0.0f : 1.0f;
        if (cellLayout != null) {
            ShortcutAndWidgetContainer container = cellLayout
                    .getShortcutsAndWidgets();
            if (container != null) {
                int iconCount = container.getChildCount();
                for (int j = 0; j < iconCount; j++) {
                    View v = container.getChildAt(j);
                    if (v != null) {
                        v.setAlpha(alpha);
                        if (!mustInvisible) {
                            float translationX = 0;
                            float translationY = 0;
                            float scale = SCALE_1;
                            if (v instanceof LauncherAppWidgetHostView) {
                                LauncherAppWidgetHostView appwidget = (LauncherAppWidgetHostView)v;
                                PointF offset = appwidget.getTranslationForCentering();
                                if (offset != null) {
                                    translationX = offset.x;
                                    translationY = offset.y;
                                }
                                scale = appwidget.getScaleToFit();
                            }
                            v.setTranslationX(translationX);
                            v.setTranslationY(translationY);
                            v.setScaleX(scale);
                            v.setScaleY(scale);
                        }
                    }
                }
            }
        }

        if (mLauncher != null) {
            View pagePointView = getPageIndicator();
            if (pagePointView != null) {
                pagePointView.setAlpha(mustInvisible ? 0.0f : 1.0f);
            }
        }

        if (DEBUG_UNLOCK_ANIMATE) {
            DebugLog.d(TAG, "setPageItemsVisibility end");
        }
    }

    /**
     * Posts the reveal animation so it starts after pending work on the handler's thread.
     */
    public void postDoKeyguardDismissedAnim() {
        if (DEBUG_UNLOCK_ANIMATE) {
            DebugLog.d(TAG, "postDoKeyguardDismissedAnim ");
        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                doKeyguardDismissedAnim();
            }
        });
    }

    /**
     * Runs task on the workspace handler after delay milliseconds.
     */
    public void postDelayCloseFolder(Runnable task, long delay) {
        mHandler.postDelayed(task, delay);
    }

    /**
     * Reveals the hidden page row by row. Any running reveal is cancelled first. For each grid
     * row, from the bottom row up to row 0, the helper may add an animation set for that row's
     * items, and the indicator is made opaque and animated. With several sets, set i starts after
     * i*260/8 + 2*i*i ms, so the first four start at 0, 34, 73 and 115 ms. The listener moves the
     * state to ANIMATING and then VISIBLE, and clears mHidePage at the end.
     */
    private void doKeyguardDismissedAnim() {
        if (DEBUG_UNLOCK_ANIMATE) {
            DebugLog.d(TAG, "doKeyguardDismissedAnim mHidePage = " + mHidePage);
        }
        if (mAnimSet != null) {
            mAnimSet.cancel();
            mAnimSet = null;
        }
        mAnimSet = new AnimatorSet();
        ArrayList<AnimatorSet> mAnimators = new ArrayList<AnimatorSet>();
        if (mHidePage != -1) {
            CellLayout cellLayout = (CellLayout) getPageAt(mHidePage);
            if (cellLayout != null) {
                ShortcutAndWidgetContainer container = cellLayout
                        .getShortcutsAndWidgets();
                if (container != null) {
                    int rows = UiConfig.getRows();
                    // rows - 1 is the index of the bottom row, where the loop starts.
                    int iconLength = rows - 1;
                    for (int i = iconLength; i >= 0; i--) {
                        KeyGuardDismissedUtils.addAnimByLine(mAnimators, container,
                                i, 1.0f, mIsRtl, cellLayout.getCellWidth(),
                                cellLayout.getCellHeight());
                    }
                }
            }

            if (mLauncher != null) {
                View pagePointView = getPageIndicator();
                if (pagePointView != null) {
                    pagePointView.setAlpha(1.0f);
                    if (pagePointView instanceof ColorPageIndicator)
                        ((ColorPageIndicator) pagePointView).startAnimation(390);
                    else
                        DebugLog.w(TAG, "doKeyguardDismissedAnim pagePointView is not ColorPageIndicator!");
                }
            }
        }

        if (mAnimators.size() > 0) {
            if (mAnimators.size() == 1) {
                mAnimSet.play(mAnimators.get(0));
            } else {
                for (int i = 0; i < mAnimators.size(); i++) {
                    final int delay = i * 260 / 8 + i * 2 * i;
                    mAnimators.get(i).setStartDelay(delay);
                    mAnimSet.play(mAnimators.get(i));
                }
            }
        }
        mAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCurrentPageState = PageState.ANIMATING;
                if (DEBUG_UNLOCK_ANIMATE) {
                    DebugLog.d(TAG, "doKeyguardDismissedAnim onAnimationStart");
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentPageState = PageState.VISIBLE;
                if (DEBUG_UNLOCK_ANIMATE) {
                    DebugLog.d(TAG, "doKeyguardDismissedAnim onAnimationEnd");
                }
                // At the end, every item of the page is set fully visible with transforms reset,
                // including any item no row animation covered.
                setPageItemsVisibility(mHidePage, PageState.VISIBLE);
                mHidePage = -1;
                mAnimSet = null;
            }

            // On cancel only the reference is dropped. The state and mHidePage are left for the
            // code that cancelled, such as postSetCurrentPageVisibility or
            // checkCurrentPageVisibility, to set.
            @Override
            public void onAnimationCancel(Animator animation) {
                if (DEBUG_UNLOCK_ANIMATE) {
                    DebugLog.d(TAG, "doKeyguardDismissedAnim onAnimationCancel");
                }
                mAnimSet = null;
            }
        });

        mAnimSet.start();
    }

    /**
     * True only in VISIBLE state; ANIMATING counts as not visible.
     */
    public boolean isCurrentPageVisibility() {
        return mCurrentPageState == PageState.VISIBLE;
    }

    private boolean isCurrentPageAnimating() {
        return mCurrentPageState == PageState.ANIMATING;
    }

    /**
     * Applies the hidden state again when the current page should be hidden. It is forced, so
     * items are hidden even though the stored state already reads INVISIBLE.
     */
    public void checkCurrentPageVisibility() {
        if (mCurrentPageState == PageState.INVISIBLE) {
            if (mAnimSet != null) {
                mAnimSet.cancel();
                mAnimSet = null;
            }
            setPageVisibility(PageState.INVISIBLE, getCurrentPage(), true);
        }
    }

    /**
     * After a page switch, keeps the hidden state on the page the user now sees. With the keyguard
     * unlocked, both the old hidden page and the new page are shown and tracking ends. With it
     * locked and no reveal running, the old page is shown and the new current page is hidden,
     * which moves mHidePage to it.
     */
    private void updateHidePageState(final int currentPage) {
        if (mHidePage == -1) {
            return;
        }

        if (!KeyGuardDismissedUtils.isKeyguardLocked(mLauncher)) {
            setPageVisibility(PageState.VISIBLE, mHidePage, false);
            setPageVisibility(PageState.VISIBLE, currentPage, false);
            mHidePage = -1;
        } else if (!isCurrentPageAnimating()) {
            // Update mHidePage page visibility
            setPageVisibility(PageState.VISIBLE, mHidePage, false);

            // Update current page visibility
            setPageVisibility(PageState.INVISIBLE, currentPage, false);
        }
    }

    /**
     * On gaining focus, waits 500 ms, then shows the current page and any other hidden page,
     * unless the reveal animation is running at that moment.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "onWindowFocusChanged -- hasWindowFocus: " + hasWindowFocus);
        }
        if (hasWindowFocus) {
            // Make the hidden pages visible again after a short delay.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrentPageAnimating()) {
                        final int currentPage = getCurrentPage();
                        if (mHidePage != -1 && mHidePage != currentPage) {
                            setPageItemsVisibility(mHidePage, PageState.VISIBLE);
                        }
                        setPageVisibility(PageState.VISIBLE, currentPage, false);
                    }
                }
            }, 500);
        }
    }

    /**
     * Message codes for MyHandler and the preview delay in ms; REORDER_HOTSEAT_TIMEOUT is the
     * reorder delay in ms over a centered hotseat.
     */
    private static final int MSG_PLAY_EFFECT_PREVIEW = 2;
    private static final int PLAY_EFFECT_PREVIEW_DELAYED = 100;
    private static final int MSG_PAGE_END_TRANSITION = 3;
    private static final int REORDER_HOTSEAT_TIMEOUT = 400;

    /**
     * Holds the workspace weakly, so queued messages do not keep it reachable; messages that
     * arrive after it is collected are logged and dropped. It runs on the looper of the thread
     * that built the workspace.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ColorWorkspace> mWorkspace;

        public MyHandler(ColorWorkspace workspace) {
            mWorkspace = new WeakReference<ColorWorkspace>(workspace);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY_EFFECT_PREVIEW:
                    ColorWorkspace workspace = mWorkspace.get();
                    if (workspace == null) {
                        DebugLog.w(TAG, "WeakReference, get workspace is null!");
                        return;
                    }
                    // The preview flag is set again on delivery, so onPageEndTransition treats
                    // this snap as a preview and returns to the recorded page.
                    workspace.mPlayEffectPreview = true;
                    workspace.snapToPage(msg.arg1, EFFECT_PREVIEW_ANIMATION_DURATION);
                    break;
                case MSG_PAGE_END_TRANSITION:
                    workspace = mWorkspace.get();
                    if (workspace == null) {
                        DebugLog.w(TAG, "WeakReference, get workspace is null!");
                        return;
                    }
                    workspace.getPageIndicator().onPageEndTransition();
                    ((ColorAllAppsContainerView)workspace.mLauncher.mAppsView).onPageEndTransition();
                    break;
            }
        }
    }

    /**
     * Only a real page change updates the keyguard-hidden page and refreshes download progress on
     * icons.
     */
    @Override
    protected void notifyPageSwitchListener(int prevPage) {
        super.notifyPageSwitchListener(prevPage);
        DebugLog.debug(TAG, "notifyPageSwitchListener -- prevPage = " + prevPage
                + ", mCurrentPage = " + mCurrentPage);
        if (prevPage != mCurrentPage) {
            updateHidePageState(mCurrentPage);
            DownloadAppsManager.getInstance(mLauncher).updateDownloadingAppsProgress();
        }
    }

    /**
     * Returns false while the loading view shows. In a state that forbids page snapping, every
     * touch is intercepted, so children never receive it. A new touch-down ends any effect
     * preview, so the end of that scroll does not snap back.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (((com.oppo.launcher.Launcher) mLauncher).isLoadingViewShowing()) {
            DebugLog.debug(TAG, "Loading view is showing, intercept touch event.");
            return false;
        }
        LauncherState state = mLauncher.getStateManager()
                .getCurrentStableState();
        if (state instanceof ColorBaseLauncherState
                && !((ColorBaseLauncherState) state).canSnapWorkspacePage(mLauncher)) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mPlayEffectPreview = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * In a state that forbids page snapping, the workspace also declines the touch, so no page
     * scrolling takes place.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LauncherState state = mLauncher.getStateManager()
                .getCurrentStableState();
        if (state instanceof ColorBaseLauncherState
                && !((ColorBaseLauncherState) state).canSnapWorkspacePage(mLauncher)) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /***************iconFall Start**************/

    public void resetFallenlIconsPostision() {
        // The icon-fall methods below delegate to the manager bound in the constructor.
        mIconFallenAnimationManager.resetFallenlIconsPostision();
    }

    /**
     * True while the keyguard reveal set exists and is running.
     */
    public boolean isDismissKeyguardAnimating() {
        return mAnimSet != null && mAnimSet.isRunning();
    }

    /**
     * Compares the launcher's current state with the icon-fallen state.
     */
    public boolean isInstateIconFallen() {
        return mLauncher.getStateManager().getState() == ColorBaseLauncherState.ICON_FALLEN_DOWN;
    }

    public void iconFallenScale(float scale, float alpha) {
        mIconFallenAnimationManager.iconFallenScale(scale, alpha);
    }

    public void performFallenIconClick() {
        mIconFallenAnimationManager.performFallenIconClick();
    }

    /**
     * Besides finishing the fall, the completion is counted in statistics.
     */
    public void iconFallenComplete(int morphType) {
        mIconFallenAnimationManager.iconFallenComplete(morphType);
        LauncherStatistics statistics = LauncherStatistics.getInstance(mContext);
        statistics.statsIconFallenComplete();
    }

    public void initIconFallenPara(int type, float factor) {
        mIconFallenAnimationManager.initIconFallenPara(type, factor);
    }

    public void iconFallenWithDistance(int morphType, float distance) {
        mIconFallenAnimationManager.iconFallenWithDistance(morphType, distance);
    }

    public void iconFallenAuto(int morphType, float durTime) {
        mIconFallenAnimationManager.iconFallenAuto(morphType, durTime);
    }

    public void cancelAutoFallen() {
        mIconFallenAnimationManager.cancelAutoFallen();
    }

    public boolean hasNoIcon() {
        return mIconFallenAnimationManager.hasNoIcon();
    }

    public void startHandingIconFallenState() {
        mIconFallenAnimationManager.startHandingIconFallenState();
    }

    public void endHandingIconFallenState() {
        mIconFallenAnimationManager.endHandingIconFallenState();
    }

    public boolean isHandingIconFallenState() {
        return mIconFallenAnimationManager.isHandingIconFallenState();
    }

    /**
     * Recolors item text across pages. The current page updates at once; other pages update in
     * posted runnables, so the visible page changes first.
     */
    public void updateTextColor() {
        int count = getChildCount();
        DebugLog.debugWallpapers(TAG, " updateTextColor: count:" + count);
        for (int i = 0; i < count; i++) {
            final CellLayout cellLayout = (CellLayout) getChildAt(i);
            if (cellLayout != null) {
                if (i == mCurrentPage) {
                    cellLayout.updateCellLayoutItemColor();
                } else if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cellLayout.updateCellLayoutItemColor();
                        }
                    });

                }
            }
        }
    }

    /**
     * Farthest distance between a drop point and a cell center that still forms a folder, as a
     * fraction of the icon size. Tablets use 0.75. Phones in landscape use 0.30 in a centered
     * hotseat and 0.45 elsewhere; in portrait, 0.35 and 0.55. Example: portrait, 100 px icons, not
     * a centered hotseat gives 55 px.
     */
    @Override
    public float getMaxDistanceForFolderCreation(CellLayout cellLayout) {
        DeviceProfile profile = mLauncher.getDeviceProfile();
        float iconSize;
        if (profile.isTablet) {
            iconSize = 0.75f * profile.iconSizePx;
        } else if (profile.isLandscape) {
            final float maxDistance = ColorHotseat.needHotseatShowCenterMode(cellLayout) ?
                    MAX_DISTANCE_FOLDER_CREATION_FACTOR_PHONE_FOR_HOTSEAT_LANDSCAPE
                    : MAX_DISTANCE_FOLDER_CREATION_FACTOR_PHONE_LANDSCAPE;
            iconSize = maxDistance * profile.iconSizePx;
        } else {
            final float maxDistance = ColorHotseat.needHotseatShowCenterMode(cellLayout) ?
                    MAX_DISTANCE_FOLDER_CREATION_FACTOR_PHONE_FOR_HOTSEAT
                    : 0.55f;
            iconSize = maxDistance * profile.iconSizePx;
        }
        return iconSize;
    }

    /**
     * Decides whether a batch drag can land on mDropToLayout. It tries, in order, forming a folder
     * on the target cell, adding all items to a folder there, and a reorder that makes room; a
     * negative cell from the reorder means no room. A toast then explains why, except over a
     * widget. An accepted drop on the extra empty screen commits that screen so it stays.
     */
    @Override
    public boolean acceptBatchDrop(DragObject d) {
        CellLayout dropTargetLayout = mDropToLayout;
        if (dropTargetLayout == null) {
            return false;
        }

        if (!transitionStateShouldAllowDrop()) return false;

        // The shared buffers may still be null if no single-item drag has run, so they are created
        // here.
        if (mDragViewVisualCenter == null) {
            mDragViewVisualCenter = new float[2];
        }
        if (mTargetCell == null) {
            mTargetCell = new int[2];
        }
        mDragViewVisualCenter = d.getVisualCenter(mDragViewVisualCenter);
        mapPointFromDropLayout(dropTargetLayout, mDragViewVisualCenter);

        mTargetCell = findNearestArea((int) mDragViewVisualCenter[0], (int)
                mDragViewVisualCenter[1], 1, 1, dropTargetLayout, mTargetCell);

        DebugLog.debugDrag(TAG, "acceptBatchDrop -- mTargetCell = "
                + Arrays.toString(mTargetCell));

        final View cell = dropTargetLayout.getChildAt(mTargetCell[0], mTargetCell[1]);
        float targetCellDistance = dropTargetLayout.getDistanceFromCell(
                mDragViewVisualCenter[0], mDragViewVisualCenter[1], mTargetCell);

        if (mCreateUserFolderOnDrop && willCreateUserFolder(d.dragInfo,
                dropTargetLayout, mTargetCell, targetCellDistance, true)) {
            return true;
        }

        BatchDragObject batchDrag = (BatchDragObject) d;
        int dragCount = batchDrag.getDragViewCount();
        if (mAddToExistingFolderOnDrop && willAddBatchItemsToExistingUserFolder(d.dragInfo, dragCount,
                dropTargetLayout, mTargetCell, targetCellDistance)) {
            return true;
        }

        // The reorder result replaces mTargetCell, while originalSourceCell holds the nearest-cell
        // result passed in.
        int[] originalSourceCell = mTargetCell;
        mTargetCell = dropTargetLayout.performBatchDragReorder((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], 1, 1,
                null, batchDrag.batchDragViewList,
                originalSourceCell, 4);

        boolean foundCell = mTargetCell[0] >= 0 && mTargetCell[1] >= 0;
        DebugLog.d(TAG, "acceptBatchDrop -- dropTargetLayout = " + dropTargetLayout
                + ", foundCell = " + foundCell);
        if (!foundCell) {
            if (!(cell instanceof LauncherAppWidgetHostView)) {
                onNoCellFound(dropTargetLayout, true);
            }
            return false;
        }

        int screenId = getIdForScreen(dropTargetLayout);
        if (screenId == EXTRA_EMPTY_SCREEN_ID) {
            commitExtraEmptyScreen();
        }

        return true;
    }

    /**
     * Shows a toast when a drop finds no room. A batch drop onto a page with some free cells gets
     * the message that includes the free-cell count; every other case gets the general message.
     */
    public void onNoCellFound(CellLayout dropTargetLayout, boolean fromAcceptBatchDrop) {
        int emptySize = dropTargetLayout.getEmptyCells().size();
        String resultCosMsg = mLauncher.getString(R.string.colorrect_tips);
        if (fromAcceptBatchDrop && emptySize > 0) {
            resultCosMsg = String.format(mLauncher.getString(R.string.no_sufficient_space_tips), emptySize);
        }
        Toast.makeText(mContext, resultCosMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Places a batch of icons after acceptBatchDrop. It first tries a new folder with the last
     * dragged item, then an existing folder. Otherwise it reorders to make space, snaps to the
     * page if needed, finds consecutive empty cells from the target and drops each item into one.
     * If no cell is found the batch animates back. A drop sound plays in every case.
     */
    @Override
    public void onDropBatchIcons(int[] orienResult, CellLayout dropTargetLayout, DragObject d) {
        int screenId = getIdForScreen(dropTargetLayout);
        BatchDragObject batchDrag = (BatchDragObject) d;
        List<BatchDragView> dragList = batchDrag.batchDragViewList;
        int dragCount = dragList.size();

        mTargetCell = findNearestArea(orienResult[0], orienResult[1], 1, 1,
                dropTargetLayout, mTargetCell);
        // The distance is measured from the visual center stored by acceptBatchDrop, not from
        // orienResult.
        float targetCellDistance = dropTargetLayout.getDistanceFromCell(mDragViewVisualCenter[0],
                mDragViewVisualCenter[1], mTargetCell);

        DebugLog.d(TAG, "onDropBatchIcons -- dropTargetLayout screenId = " + screenId
                + ", dragCount = " + dragCount + ", mTargetCell = " + Arrays.toString(mTargetCell));


        if (createUserFolderForBatchIconsIfNecessary(dragList.get(dragCount - 1).getOriginalView(),
                LauncherSettings.Favorites.CONTAINER_DESKTOP, dropTargetLayout, mTargetCell, targetCellDistance, dragList)) {
            return;
        }
        if (addBatchIconToExistingFolderIfNecessary(dropTargetLayout, mTargetCell, targetCellDistance, d, dragList)) {
            return;
        }

        mTargetCell = dropTargetLayout.performBatchDragReorder(
                (int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1], 1, 1, null,
                batchDrag.batchDragViewList, mTargetCell, 2);

        DebugLog.d(TAG, "onDropBatchIcons -- mTargetCell = " + Arrays.toString(mTargetCell));

        boolean foundCell = mTargetCell[0] >= 0 && mTargetCell[1] >= 0;
        if (foundCell) {
            if (getScreenIdForPageIndex(mCurrentPage) != screenId) {
                snapToPage(getPageIndexForScreenId(screenId));
            }
            ArrayList<Point> iconEmptyCellList = new ArrayList<Point>(dragCount);
            dropTargetLayout.printCellOccupy(false);
            ColorCellLayout colorLayout = (ColorCellLayout) dropTargetLayout;
            // Fills iconEmptyCellList with cells for dragCount items; the loop below takes one
            // entry per item by index.
            colorLayout.findConsecutiveEmptyCells(mTargetCell, dragCount, iconEmptyCellList);

            int index = 0;
            ArrayList<ItemInfo> itemInfoList = new ArrayList<ItemInfo>();
            // Walks the batch from its last item to its first while index counts up, so the last
            // dragged item takes the first empty cell.
            for (ListIterator<BatchDragView> iterator =
                         dragList.listIterator(dragCount); iterator.hasPrevious(); ++index) {
                View v;
                BatchDragView dragView = iterator.previous();
                DragObject dragObject = (DragObject) dragView.getTag();
                ItemInfo info = dragObject.dragInfo;
                int container = info.container;
                // Items already on the desktop reuse their view. Others are switched to the
                // desktop container and get a new shortcut view, while their old container value
                // is still passed to onDropViewToCell.
                if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    v = dragView.getOriginalView();
                } else {
                    info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                    v = mLauncher.createShortcut(dropTargetLayout, (WorkspaceItemInfo) info);
                }

                mTempXY[0] = iconEmptyCellList.get(index).x;
                mTempXY[1] = iconEmptyCellList.get(index).y;
                colorLayout.onDropViewToCell(mLauncher, mTempXY, v, container);
                // don't show the virtual icon when DB writing is delay
                v.setVisibility(View.INVISIBLE);
                // The page is the view's grandparent: the view sits in the page's item container.
                CellLayout parent =(CellLayout)(v.getParent().getParent());
                // When the drag view has drawn, the view is revealed by the drag view's animation.
                // Otherwise it appears at once, and the drag view is cleaned up without waiting.
                if (dragObject.dragView.hasDrawn()) {
                    dragView.animateViewIntoPosition(v, -1, null).start();
                } else {
                    d.deferDragViewCleanupPostAnimation = false;
                    v.setVisibility(View.VISIBLE);
                }
                parent.onDropChild(v);
                itemInfoList.add((ItemInfo)v.getTag());
            }

            TraceLog.traceAction("onDrop BatchIcon", itemInfoList, ", to Workspace.");

        } else {
            DebugLog.w(TAG, "onDropBatchIcons -- failed find target!");
            ((com.oppo.launcher.Launcher) mLauncher).getBatchDragViewManager().goBackAnimation();
            TraceLog.traceAction("onDrop BatchIcon", d.dragInfo, ", Failed find target!");
        }

        SoundPlayerUtil.getInstance()
                .playDropSound(mContext);
    }

    /**
     * True when the distance is within the folder range and the view at the target cell is a
     * folder icon that accepts dragCount more items. A view shown in a different temporary cell by
     * a reorder does not count as occupying the target.
     */
    boolean willAddBatchItemsToExistingUserFolder(ItemInfo dragInfo, int dragCount, CellLayout target, int[] targetCell, float distance) {
        boolean aboveShortArea = (distance <= mMaxDistanceForFolderCreation);

        if (aboveShortArea) {
            View v = target.getChildAt(targetCell[0], targetCell[1]);
            if (v != null) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams)v.getLayoutParams();
                if (lp.useTmpCoords) {
                    if ((lp.tmpCellX != lp.cellX) || (lp.tmpCellY != lp.cellY)) {
                        return false;
                    }
                }
            }
            if (v instanceof ColorFolderIcon) {
                if (((ColorFolderIcon) v).acceptBatchDrop(dragInfo, dragCount)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns the target cell's icon and the dropped batch into a new folder when within range.
     * Skipped when the cell is empty, when it is the dragged item's own cell on the same page, or
     * when folder creation was already used for this drop; the flag is cleared here so only one
     * folder is made. Only a WorkspaceItemInfo target qualifies. Its view is removed, a folder
     * named from both apps' package names takes the cell, and the creation animation runs when
     * dragView is non-null.
     */
    public boolean createUserFolderForBatchIconsIfNecessary(View newView, int container, CellLayout target, int[] targetCell, float distance, List<BatchDragView>dragView) {
        boolean aboveShortArea = (distance <= mMaxDistanceForFolderCreation);

        if (aboveShortArea) {
            // Try to create a new folder with the item in the target cell
            View v = target.getChildAt(targetCell[0], targetCell[1]);
            boolean sourceDragedCell = false;
            if (mDragInfo != null) {
                final CellLayout cellLayout =
                        getParentCellLayoutForView(mDragInfo.cell);
                sourceDragedCell = mDragInfo.cellX == targetCell[0]
                        && mDragInfo.cellY ==  targetCell[1]
                        && cellLayout == target;
            }

            if ((v != null) && !sourceDragedCell &&
                    mCreateUserFolderOnDrop) {
                mCreateUserFolderOnDrop = false;
                final int screenId = getIdForScreen(target);
                if (v.getTag() instanceof WorkspaceItemInfo) {
                    WorkspaceItemInfo originalInfo = (WorkspaceItemInfo) newView.getTag();
                    WorkspaceItemInfo currentInfo = (WorkspaceItemInfo) v.getTag();

                    Rect folderLocation = new Rect();
                    final float baseLineWidth = mLauncher.getDragLayer()
                            .getDescendantRectRelativeToSelf(v, folderLocation);
                    target.removeView(v);
                    final String[] sps = {
                            originalInfo.getTargetComponent().getPackageName(),
                            currentInfo.getTargetComponent().getPackageName()
                    };
                    final String title = FolderNameHelper.getRecommendFolderName(mLauncher, sps[0], sps[1]);
                    FolderIcon fi = mLauncher.addFolder(target, container, screenId, targetCell[0],
                            targetCell[1], title);

                    // The absorbed icon's cell is cleared because it moves into the folder.
                    currentInfo.cellX = -1;
                    currentInfo.cellY = -1;

                    boolean animateDrop = dragView != null;
                    if (animateDrop) {
                        fi.setFolderBackground(mFolderCreateBg);
                        // The preview background now owned by the folder is replaced with a fresh
                        // one for the next folder creation.
                        mFolderCreateBg = new ColorPreviewBackground();
                        if (fi instanceof ColorFolderIcon) {
                            ((ColorFolderIcon)fi).performCreateAnimation(currentInfo,
                                    v, dragView, folderLocation, baseLineWidth);
                        }
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Adds the whole batch to a folder icon at the target cell when within range and the folder
     * accepts the count. Once the range check passes, the add-to-folder flag is used up even if
     * the cell holds no folder. The range comes from getMaxDistanceForFolderCreation for this
     * layout.
     */
    public boolean addBatchIconToExistingFolderIfNecessary(CellLayout target, int[] targetCell, float distance, DragObject dragObject, List<BatchDragView>dragViews) {
        boolean aboveShortArea = (distance <= getMaxDistanceForFolderCreation(target));
        if (aboveShortArea) {
            // Try to add the items into an existing folder
            View v = target.getChildAt(targetCell[0], targetCell[1]);
            if (mAddToExistingFolderOnDrop) {
                mAddToExistingFolderOnDrop = false;
                if (v instanceof ColorFolderIcon) {
                    ColorFolderIcon fi = (ColorFolderIcon) v;
                    int dragCount = dragViews.size();
                    if (fi.acceptBatchDrop(dragObject.dragInfo, dragCount)) {
                        fi.onDrop(dragViews, null, 1.0f, true);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check if the layout is full after the specified child layout
     * @param cellLayout
     * @return true if the layout (after the specified child layout) is full false otherwise
     */
    public boolean isAfterPageFull(CellLayout cellLayout) {
        // Returns false while the page count is below the maximum. Otherwise it checks pages
        // index+1 through max-1. Example: maximum 3 with three pages and page 0 given, so pages 1
        // and 2 are checked, and any empty cell there gives false.
        int count = getChildCount();
        int index = indexOfChild(cellLayout) + 1;
        int dusplaySize = LauncherModeManager.getInstance().getMaxWorkspacePages();
        if (count < dusplaySize) {
            return false;
        }

        boolean isAfterPageFull = true;
        for (int i = index; i < dusplaySize; i++) {
            final CellLayout currentLayout = (CellLayout) getChildAt(i);
            if (currentLayout != null && currentLayout.existsEmptyCell()) {
                isAfterPageFull = false;
                break;
            }
        }
        return isAfterPageFull;
    }

    /**
     * Add the last child from current screen to the first cell of next screen
     * @param current
     * @param lastChild
     * @return true if added successfully, otherwise return false.
     */
    public boolean addLastChildToNextScreen(CellLayout current, View lastChild) {

        // Moves an overflowing last child from a page to the start of the next page. If the page
        // is not a child, or every later page is full, the page keeps the child as hidden and
        // false is returned. A missing next page is created and committed while below the page
        // limit. An extra empty screen is committed to get a real screen id.
        if (current == null || lastChild == null) {
            return false;
        }
        int index = indexOfChild(current);
        if (index < 0 || isAfterPageFull(current)) {
            current.addLastHiddenAppChild();
            return false;
        }

        final int next = index + 1;
        final int itemCount = getChildCount();
        // At the limit no page is added; getChildAt then returns null, and the instanceof check
        // below returns false.
        if (next > itemCount - 1 && itemCount < LauncherModeManager
                .getInstance().getMaxWorkspacePages()) {
            addExtraEmptyScreen();
            commitExtraEmptyScreen();
        }
        CellLayout nextLayout = (CellLayout) getChildAt(next);
        int nextScreenId = getIdForScreen(nextLayout);
        if (nextScreenId == ColorWorkspace.EXTRA_EMPTY_SCREEN_ID) {
            nextScreenId = commitExtraEmptyScreen();
        }
        DebugLog.d(TAG, "addLastChildToNextScreen, add to screenId = " + nextScreenId + ", from = " + getIdForScreen(current));
        if (nextLayout instanceof ColorCellLayout) {
            ColorCellLayout nextCellLayout = (ColorCellLayout) nextLayout;
            nextCellLayout.addLastChildFromPreviousPageToFirst(lastChild, nextScreenId);
        } else {
            DebugLog.d(TAG, "addLastChildToNextScreen -- next is null!");
            return false;
        }
        return true;
    }

    /**
     * Finds a widget host view on the page shown or being snapped to whose visible bounds from
     * getGlobalVisibleRect contain the point; returns null otherwise. x and y must be in that same
     * coordinate space.
     */
    private View getTouchAppWidget(float x, float y) {
        CellLayout layout = (CellLayout) getChildAt(getNextPage());
        if (layout == null) {
            DebugLog.debug(TAG, "isTouchAppWidget -- CellLayout: null");
            return null;
        }
        ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
        if (container == null) {
            DebugLog.debug(TAG, "isTouchAppWidget -- ShortcutAndWidgetContainer: null");
            return null;
        }
        final int N = container.getChildCount();
        for (int i = 0; i != N; i++) {
            View child = container.getChildAt(i);
            if (child instanceof AppWidgetHostView) {
                Rect rect = new Rect();
                child.getGlobalVisibleRect(rect);
                if (rect.contains((int) x, (int) y)) {
                    return child;
                }
            }
        }
        return null;
    }

    public boolean isTouchAppWidget(float x, float y) {
        View child = getTouchAppWidget(x, y);
        if (child != null) {
            return true;
        }
        return false;
    }

    /**
     * Walks down from the touched widget and returns true once a touched child is a list, recycler
     * or scroll view. When a touched child is a ViewGroup of another kind, the scan restarts at
     * its first child. A touched child that is not a group is passed over, and the scan goes on
     * with its siblings.
     */
    public boolean isTouchScrollAppWidget(float x, float y) {
        View child = getTouchAppWidget(x, y);
        if (child != null) {
            ViewGroup holder = (ViewGroup) child;
            int count = holder.getChildCount();
            if (count < 0) {
                return false;
            }
            for (int i = 0; i != count; i++) {
                child = holder.getChildAt(i);
                Rect rect = new Rect();
                child.getGlobalVisibleRect(rect);
                if (rect.contains((int) x, (int) y)) {
                    if ((child instanceof ListView)
                            || RECYCLERVIEW_CLASS_NAME.equals(child.getClass().getName())
                            || (child instanceof RecyclerView)
                            || (child instanceof ScrollView)
                            || (child instanceof com.android.internal.widget.RecyclerView)) {
                        return true;
                    } else if (child instanceof ViewGroup) {
                        holder = (ViewGroup) child;
                        count = holder.getChildCount();
                        if (count < 0) {
                            return false;
                        }
                        // Restart the scan with the children of the touched group
                        i = -1;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Removes a view from its page. Under the compact arrangement with shouldFillEmptyCell, the
     * page fills the freed cell. Views that are drop targets are unregistered from the drag
     * controller either way.
     */
    public void removeWorkspaceItem(View v, boolean shouldFillEmptyCell) {
        CellLayout cellLayout = getParentCellLayoutForView(v);
        if (cellLayout != null) {
            cellLayout.removeView(v);
            if (shouldFillEmptyCell && LayoutUtilsManager.isCompactArrangement()
                    && cellLayout instanceof ColorCellLayout) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                int[] emptyCell = new int[] { lp.cellX, lp.cellY };
                ((ColorCellLayout)cellLayout).fillUpEmptyCell(emptyCell, null, true, false);
            }
        }
        if (v instanceof DropTarget) {
            mDragController.removeDropTarget((DropTarget) v);
        }
    }

    /**
     * Ends a drag. It removes the extra empty screen in NORMAL or ALL_APPS, shows the widget
     * resize frame in NORMAL or page preview, clears drag state, and in NORMAL restores the assist
     * marker and status bar. The resize frame must come before mDragInfo is cleared, because it
     * reads it.
     */
    @Override
    public void onDragEnd() {
        final boolean isInNormalOrAllApps = mLauncher.isInState(LauncherState.NORMAL)
                || mLauncher.isInState(LauncherState.ALL_APPS);
        if (isInNormalOrAllApps) {
            removeExtraEmptyScreen(true);
        }
        updateChildrenLayersEnabled();
        DebugLog.d(TAG, "Color workspace -> onDragEnd, mDragInfo: " + mDragInfo);
        final boolean isPageInTransition = mLauncher.isInState(LauncherState.NORMAL)
                || mLauncher.isInState(ColorBaseLauncherState.PAGE_PREVIEW);
        if (isPageInTransition) {
            showWidgetResizeFrame();
        }
        mDragInfo = null;
        mOutlineProvider = null;
        mDragSourceInternal = null;
        if (mLauncher.isInState(LauncherState.NORMAL)) {
            updateAssistScreenPoint(true);
            com.oppo.launcher.Utilities.showStatusBar(mLauncher.getWindow());
            TraceLog.traceLayoutAtThisTime();
        }
        mAddExtraEmptyScreenOnNormalStateDrag = false;
    }

    /**
     * Shows the resize frame on the widget just dragged. Skipped for a cancelled drag, for widgets
     * that cannot resize, while a page transition runs, and in multi-window mode after a drop
     * found no cell. Uses the current drop page when the widget has no parent page.
     */
    private void showWidgetResizeFrame() {
        if (mDragController instanceof ColorDragController
                && ((ColorDragController) mDragController).isDragCancelled()) {
            return;
        }
        DebugLog.d(TAG, "showWidgetResizeFrame cell view = " + (mDragInfo != null ? mDragInfo.cell : "Null drag info"));
        if (mDragInfo != null && mDragInfo.cell instanceof LauncherAppWidgetHostView
                && (!mHasNotFoundCell || !mLauncher.isInMultiWindowMode())) {
            final LauncherAppWidgetHostView cell = (LauncherAppWidgetHostView) mDragInfo.cell;
            final AppWidgetProviderInfo info = cell.getAppWidgetInfo();
            if (info != null && info.resizeMode != AppWidgetProviderInfo.RESIZE_NONE
                    && !isPageInTransition()) {
                // We should remove the delete indicator when dropping widget.
                cell.removeDeleteBgIndicatorView();
                final CellLayout layout = getParentCellLayoutForView(cell);
                AppWidgetResizeFrame.showForWidget(cell,
                        layout == null ? getCurrentDropLayout() : layout);
            }
        }
    }

    /**
     * Finds the first icon for an exact package and class, searching the hotseat, then the current
     * page, then the other pages in order. Returns the view with 0 when found without moving, or
     * with 480 after starting a snap to the page that holds it; null when nothing matches.
     */
    public Pair<View, Integer> getFirstMatchAndChangePageIfNeeded(final String targetPackage,final String targetClass) {

        ItemOperator matchOperator = (info, view) -> {
            if (info == null) {
                return false;
            }
            final ComponentName cn = info.getTargetComponent();
            if (cn == null) {
                return false;
            }
            return TextUtils.equals(cn.getPackageName(), targetPackage)
                    && TextUtils.equals(cn.getClassName(), targetClass);
        };

        // search in hotseat
        View view = getFirstMatch(new CellLayout[]{getHotseat()}, matchOperator);
        if (view != null) {
            return new Pair<>(view, 0);
        }

        // search in current page
        final int currentPage = getCurrentPage();
        view = getFirstMatch(new CellLayout[]{(CellLayout) getPageAt(currentPage)},
                matchOperator);
        if (view != null) {
            return new Pair<>(view, 0);
        }

        // search in other pages
        final int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            if (i == currentPage) {
                continue;
            }
            view = getFirstMatch(new CellLayout[]{(CellLayout) getPageAt(i)},
                    matchOperator);
            if (view != null) {
                snapToPage(i);
                return new Pair<>(view, 480);
            }
        }
        return null;
    }

    /**
     * Picks the icon to animate into when an app closes. The recently clicked icon for that
     * package and user takes priority, matched by identity; without one, icons match by package
     * and user. In all apps the visible list is searched; elsewhere only the hotseat and current
     * page. With the adaptive icon flag, folders containing the app are also candidates.
     */
    @Override
    public View getFirstMatchForAppClose(final String packageName, final UserHandle user) {
        ItemInfo recentClickedAppInfo = mLauncher.getModel().getBgAllAppsList().getRecentClickedAppInfo(new PackageUserKey(packageName, user));
        CellLayout currentPage = (CellLayout) getPageAt(getCurrentPage());

        ItemOperator matchOperator = (info, view) -> {
            if (recentClickedAppInfo != null) { // first check the app that was recently clicked
                return recentClickedAppInfo == info;
            }
            return info != null && info.getTargetComponent() != null &&
                    TextUtils.equals(info.getTargetComponent().getPackageName(), packageName)
                    && info.user.equals(user);
        };
        // Limits matches to applications and shortcuts, leaving out other item types.
        ItemOperator matchOperatorForApps = (info, view) -> matchOperator.evaluate(info, view)
                && (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT);
        ItemOperator matchOperatorForAppsInFolder = (info, view) -> {
            if (info instanceof FolderInfo) {
                // check if this folder contains target app
                for (WorkspaceItemInfo item : ((FolderInfo) info).contents) {
                    if (matchOperatorForApps.evaluate(item, view)) {
                        return true;
                    }
                }
            }
            return false;
        };
        // With a recent click and both components known, any item with the same component and user
        // matches, so a duplicate icon can stand in. Otherwise it falls back to identity with the
        // recent item.
        ItemOperator matchOperatorForExpectedApp = (info, view) -> {
            // first check if we need to look for the app clicked for opening the activity
            if (recentClickedAppInfo != null && info != null && recentClickedAppInfo.getTargetComponent() != null
                    && info.getTargetComponent() != null) {
                return recentClickedAppInfo.getTargetComponent().equals(info.getTargetComponent()) && info.user.equals(user);
            }
            return recentClickedAppInfo == info;
        };
        if (FeatureFlags.ADAPTIVE_ICON_WINDOW_ANIM.get()) {
            if (mLauncher.isInState(LauncherState.ALL_APPS)) {
                // find an app in all apps view if we cannot find the expected app for opening the
                // activity
                return getFirstMatchForAllAppsView(matchOperatorForApps,
                        matchOperatorForAppsInFolder, matchOperatorForExpectedApp);
            } else {
                // find an app in hotseat and current page. no need to find it everywhere because we should start with
                // current page
                return getFirstMatch(new CellLayout[]{getHotseat(), currentPage},
                        matchOperatorForApps, matchOperatorForAppsInFolder,
                        matchOperatorForExpectedApp);
            }
        } else {
            if (mLauncher.isInState(LauncherState.ALL_APPS)) {
                // find an app in all apps view if we cannot find the expected app for opening the
                // activity
                return getFirstMatchForAllAppsView(matchOperatorForApps,
                        matchOperatorForExpectedApp);
            } else {
                // find an app in hotseat and current page. no need to find it everywhere because we should start with
                // current page
                return getFirstMatch(new CellLayout[]{getHotseat(), currentPage},
                        matchOperatorForApps, matchOperatorForExpectedApp);
            }
        }
    }

    /**
     * Iterates through the visible part of all apps list to find a view that holds an app match
     * @param operator ItemOperator which should be used for filtering
     * @return View which holds an app match
     */
    private View getFirstMatchForAllAppsView(ItemOperator... operator) {
        // Searches the visible rows of all apps, plus the prediction row in profile manage mode,
        // with several operators. It returns the first match that is not obscured, preferring
        // earlier operators. Each operator keeps only its first match, and a match by operator 0
        // ends the scan early.
        AllAppsRecyclerView parentView = mLauncher.getAppsView().getActiveRecyclerView();
        if (parentView == null) {
            DebugLog.d(TAG,"Get null parent view while match for all apps view");
            return null;
        }

        final View[] matches = new View[operator.length];
        ItemOperator matchOperator = (info, view) -> {
            for (int i = 0; i < operator.length; i++) {
                if (matches[i] == null && operator[i].evaluate(info, view)) {
                    matches[i] = view;

                    if (i == 0) {
                        return true;
                    }
                }
            }
            return false;
        };

        //Search targetapp in PredictionRowview
        boolean isProfileManager =ProvisionManager.getInstance().isProfileManage();
        if (isProfileManager) {
            PredictionRowView predictionRowView = mLauncher.getAppsView().getFloatingHeaderView().findFixedRowByType(PredictionRowView.class);
            if (predictionRowView != null &&
                    predictionRowView.getVisibility() == View.VISIBLE &&
                    predictionRowView.getChildCount()> 0){
                final int count = predictionRowView.getChildCount();
                for (int i = 0; i < count; i++) {
                    final View v = predictionRowView.getChildAt(i);
                    if (matchOperator.evaluate((ItemInfo) v.getTag(), v)) {
                        break;
                    }
                }
            }
        }

        //Search target app in RecyclerView
        int count = parentView.getChildCount();
        for (int i = 0; i < count; i++) {
            final View v = parentView.getChildAt(i);
            if (matchOperator.evaluate((ItemInfo) v.getTag(), v)) {
                break;
            }
        }

        // The visible band, in screen coordinates, runs from the list top plus its top padding to
        // its bottom minus its bottom padding. The top padding is left out in profile manage mode.
        int topEdge = parentView.getLocationOnScreen()[1];
        //Profile Manager PredictionRowview dont apply the NavBar height
        if (!ProvisionManager.getInstance().isProfileManage()) {
            topEdge += parentView.getPaddingTop();
        }
        int bottomEdge = parentView.getLocationOnScreen()[1] + parentView.getHeight() - parentView
                .getPaddingBottom();

        //check the view is valid or not.
        for (View view: matches){
            if (view != null && isMatchViewVisible(view, topEdge, bottomEdge)){
                return view;
            }
        }

        return null;
    }

    /**
     * Check the found view if it's visible. An view is visible when it's not been hidden (eg: been covered by SearchBar).
     * @param view the found View supposed to be opened.
     * @param topEdge the top edge of visible part of all apps list
     * @param bottomEdge the bottom edge of visible part of all apps list
     * @return false if the view is obscured, true otherwise
     */
    private boolean isMatchViewVisible(View view, int topEdge, int bottomEdge){
        // A view is taken to span from its top plus top padding down one icon size. Prediction row
        // views in profile manage mode are obscured if they start above the search view's bottom.
        // List views must fit inside the band. A view with any other parent counts as visible.
        int viewTop = view.getLocationOnScreen()[1] + view.getPaddingTop();
        int viewBottom = viewTop + mLauncher.getDeviceProfile().iconSizePx;

        //Profile Manager PredictionRowview dont apply the NavBar height
        if (ProvisionManager.getInstance().isProfileManage()
                && (view.getParent() instanceof PredictionRowView)){
            View searchView = mLauncher.mAppsView.getSearchView();
            int searchViewBottom = searchView.getLocationOnScreen()[1] + searchView.getHeight();
            if (viewTop < searchViewBottom) {
                DebugLog.d(TAG,"view is obscured");
                return  false;
            }
        } else if (view.getParent() instanceof AllAppsRecyclerView){
            if (viewTop < topEdge || viewBottom > bottomEdge){
                DebugLog.d(TAG,"view is obscured");
                return  false;
            }
        }
        return true;
    }

    /**
     * Over-scroll past the first page drives the overlay: negative amounts in LTR, positive in
     * RTL. Other over-scroll is damped. The overlay interaction begins once per gesture, and only
     * when no drag runs and the workspace is not shifted vertically. Progress is amount over
     * width: -270 px at 1080 px gives 0.25. When over-scroll turns back while progress remains,
     * the overlay is reset to 0.
     */
    @Override
    protected void overScroll(int amount) {
        final boolean rtlAndPositive = amount > 0 && mIsRtl;
        final boolean ltrAndNegative = amount < 0 && !mIsRtl;
        final boolean shouldChangeScrollProgress = mLauncherOverlay != null && !mScroller.isSpringing()
                && (rtlAndPositive || ltrAndNegative);
        final boolean ltrAndNotNegative = amount >= 0 && !mIsRtl;
        final boolean rtlAndNotPositive = amount <= 0 && mIsRtl;
        final boolean shouldResetScrollProgress = mLauncherOverlay != null && mLastOverlayScroll != 0
                && (ltrAndNotNegative || rtlAndNotPositive);

        if (DebugLog.ASSERT_DEBUG) {
            DebugLog.d(TAG, "overScroll, amount = " + amount
                    + ", shouldScrollOverlay = " + shouldChangeScrollProgress
                    + ", mStartedSendingScrollEvents = " + mStartedSendingScrollEvents
                    + ", mScrollInteractionBegan = " + mScrollInteractionBegan
                    + ", mLastOverlayScroll = " + mLastOverlayScroll
                    + ", translationY = " + getTranslationY()
                    + ", isDragging = " + mLauncher.getDragController().isDragging());
        }

        if (shouldChangeScrollProgress) {
            if (!mStartedSendingScrollEvents && mScrollInteractionBegan) {
                // Only start the scroll interaction when not dragging and not translated.
                if (!mLauncher.getDragController().isDragging() && (getTranslationY() == 0)) {
                    mStartedSendingScrollEvents = true;
                    mLauncherOverlay.onScrollInteractionBegin();
                } else {
                    mScrollInteractionBegan = false;
                    if (mStartedSendingScrollEvents) {
                        mStartedSendingScrollEvents = false;
                        mLauncherOverlay.onScrollInteractionEnd();
                    }
                    if (DebugLog.ASSERT_DEBUG) {
                        DebugLog.d(TAG, "overScroll, Not start scroll interaction while dragging");
                    }
                }
            }
            mLastOverlayScroll = Math.abs(((float) amount) / getMeasuredWidth());
            mLauncherOverlay.onScrollChange(mLastOverlayScroll, mIsRtl);
        } else {
            dampedOverScroll(amount);
        }
        if (shouldResetScrollProgress) {
            mLauncherOverlay.onScrollChange(0, mIsRtl);
        }
    }

    /**
     * Sets the one-shot landscape flag, then runs the alpha pass.
     */
    @Override
    public void updatePageAlphaValues(boolean needUpdateAlpha) {
        mUpdateAlphaValueAfterResume = needUpdateAlpha;
        updatePageAlphaValues();
    }

    /**
     * Sets page content alpha from scroll position: alpha is 1 minus the absolute scroll progress,
     * so a page 30% away gets 0.7. Skipped in landscape outside multi-window. Runs outside modal
     * states and state switches, or once after resume when the landscape fade is requested. When
     * pages are not fading, they are only marked for accessibility, and pages at alpha 0 hide
     * their descendants.
     */
    @Override
    protected void updatePageAlphaValues() {

        boolean isLandscape = mLauncher.getDeviceProfile().isLandscape;
        boolean isMultiWindow = mLauncher.getDeviceProfile().isMultiWindowMode;
        if (isLandscape && !isMultiWindow) {
            DebugLog.d(TAG, "updatePageAlphaValues -- landscape and not MultiWindow, don't update!");
            return;
        }
        // Fade in homescreen in landscape mode when swipe up
        // to multi-tasking view
        boolean shouldFadeInOnLandscape = isLandscape
                && !mLauncher.isInState(LauncherState.BACKGROUND_APP)
                && !mLauncher.isInState(LauncherState.OVERVIEW);
        if (!(workspaceInModalState() || mIsSwitchingState)
                || (shouldFadeInOnLandscape && mUpdateAlphaValueAfterResume)) {
            int screenCenter = getScrollX() + getMeasuredWidth() / 2;
            for (int i = 0; i < getChildCount(); i++) {
                final CellLayout cl = (CellLayout) getChildAt(i);
                if (cl != null) {
                    float scrollProgress = getScrollProgress(screenCenter, cl, i);
                    float alpha = 1.0f - Math.abs(scrollProgress);

                    if ((mWorkspaceFadeInAdjacentScreens && isPageInTransition()) ||
                            (shouldFadeInOnLandscape && mUpdateAlphaValueAfterResume)) {
                        cl.getShortcutsAndWidgets().setAlpha(alpha);
                        DebugLog.d(TAG, "updatePageAlphaValues, alpha = " + alpha + ", screen id = " +  cl.getScreenId());
                    } else {
                        // Hide the widget pages (other than the current page) only if
                        // workspaceFadeInAdjacentScreens is not set
                        boolean isVisible = alpha > 0;
                        cl.getShortcutsAndWidgets().setImportantForAccessibility(isVisible
                                ? IMPORTANT_FOR_ACCESSIBILITY_AUTO
                                : IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                }
            }
        }
        // Cleared on every pass, so the landscape fade applies only once per request.
        mUpdateAlphaValueAfterResume = false;
    }

    /**
     * The large zone is read again because its dimension can differ between configurations.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDragScrollZoneLarge = getResources().getDimensionPixelSize(R.dimen.scroll_zone_large);
    }

    /**
     * Records statistics for a moved item when a target cell was found. Workspace drops use the
     * current page; page preview item drops use the drop page's index. In page preview state,
     * moves to another page and moves within the page are counted separately for widgets and other
     * items. In other states only widget moves are counted.
     */
    private void statsMoveItem(View target, boolean success, CellLayout dropTarget) {
        if (mDragInfo == null) {
            return;
        }
        if (mTargetCell[0] < 0 || mTargetCell[1] < 0) {
            return;
        }
        int currentPage;
        if (target instanceof Workspace) {
            currentPage = mCurrentPage;
        } else if (target instanceof PagePreviewItemView) {
            if (dropTarget == null) {
                return;
            }
            currentPage = indexOfChild(dropTarget);
        } else {
            return;
        }
        LauncherStatistics statistics = LauncherStatistics.getInstance(mLauncher);
        int pageNearestToCenterOfScreen = getPageNearestToCenterOfScreen(mDragInfo.screenId);
        if (mLauncher.getStateManager().getState() == ColorBaseLauncherState.PAGE_PREVIEW) {
            if (mDragInfo.cell instanceof AppWidgetHostView) {
                if (currentPage != pageNearestToCenterOfScreen) {
                    statistics.statsMoveWidgetToAnotherPageInPreviewMode();
                } else if (mDragInfo.cellX != mTargetCell[0] || mDragInfo.cellY != mTargetCell[1]) {
                    statistics.statsMoveWidgetToCurPageInPreviewMode();
                }
            } else {
                if (currentPage != pageNearestToCenterOfScreen) {
                    statistics.statsMoveItemToAnotherPageInPreviewMode();
                } else if (mDragInfo.cellX != mTargetCell[0] || mDragInfo.cellY != mTargetCell[1]) {
                    statistics.statsMoveItemToCurPageInPreviewMode();
                }
            }
        } else if (mDragInfo != null && mDragInfo.cell instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) mDragInfo.cell
                    .getTag();
            LauncherStatistics.getInstance(mContext).statsMoveWidget(launcherAppWidgetInfo);
        }
    }

    /**
     * Difference between a page's actual left and its scroll position plus leading padding; 0 for
     * an out-of-range index or no scroll table. Example: scroll 1080, padding 40 and left 1150
     * give 30.
     */
    @Override
    public int getLayoutTransitionOffsetForPage(int index) {
        if (mPageScrolls == null || index >= mPageScrolls.length || index < 0) {
            return 0;
        }
        View currentPage = getChildAt(index);
        int leftPadding = mIsRtl ? getPaddingRight() : getPaddingLeft();
        int projectedOffsetForPage = mPageScrolls[index] + leftPadding;
        return currentPage.getLeft() - projectedOffsetForPage;
    }

    /**
     * Resets the final scroll position while dragging
     */
    public void resetFinalScroll() {
        // Acts only when a transition runs without a finger dragging the pages. It jumps straight
        // to the preview's return page, or the current page, and clears the preview state.
        if (!mIsBeingDragged && mIsPageInTransition) {
            int finalScrollPage = mLastPageForEffectPreview != -1 ?
                    mLastPageForEffectPreview : mCurrentPage;
            DebugLog.d(TAG, "Need reset final scroll to page " + finalScrollPage);
            snapToPageImmediately(finalScrollPage);
            resetEffect();
            mPlayEffectPreview = false;
            mLastPageForEffectPreview = -1;
        }
    }

    /**
     * Lets each matching icon view update its update-dot display; returning false visits every
     * item.
     */
    public void onAppUpdateDotSwitchChange() {
        mapOverItems((info, view) -> {
            if (info instanceof WorkspaceItemInfo && view instanceof ColorBubbleTextView) {
                ((ColorBubbleTextView)view).onAppUpdateDotSwitchChange();
            }
            return false;
        });
    }

    /**
     * Every switch to INVISIBLE writes a stack trace to the file log, so the caller can be traced
     * later.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.INVISIBLE) {
            if (DebugLog.ASSERT_DEBUG) {
                DebugLog.d(TAG, "setVisibility -- set to INVISIBLE. ", new Throwable());
            }
            FileLog.d(TAG, "setVisibility -- set to INVISIBLE. "
                    + Log.getStackTraceString(new Throwable()));
        }
    }

    /**
     * Lifecycle commands to widgets, skipped when there is no current page. Resume sends code 12,
     * pause code 11, and the home key code 23.
     */
    private void commandLauncherResume() {
        if (getCurrentPage() < 0)
            return;
        sendCommandToOppoAppWidget(12);
    }

    private void commandLauncherPause() {
        if (getCurrentPage() < 0) {
            return;
        }
        sendCommandToOppoAppWidget(11);
    }

    private void commandHomeKeyPressed() {
        if (getCurrentPage() < 0) {
            return;
        }
        sendCommandToOppoAppWidget(23);
    }

    /**
     * Sends the command code to every widget host view of the command-accepting subclass on the
     * pages and hotseat. Each widget's exception is logged, so the remaining widgets still receive
     * the command.
     */
    private void sendCommandToOppoAppWidget(final int type) {
        DebugLog.d(TAG, "sendCommandToOppoAppWidget -- type = " + type);
        mapOverItems(new ItemOperator() {
            @Override
            public boolean evaluate(ItemInfo info, View view) {
                if (view instanceof OppoLauncherAppWidgetHostView) {
                    OppoLauncherAppWidgetHostView appwidget =
                            (OppoLauncherAppWidgetHostView) view;
                    try {
                        appwidget.command(type);
                    } catch (Exception e) {
                        DebugLog.w(TAG, "commandExitSmallStateForMultiScreenWallpaper --- Exception = " + e);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Under the compact arrangement, refills the source page after its item moved to another page.
     * Requires mDragInfo to be non-null. The hotseat is excluded, a page change is decided as in
     * onDropOneItemCompleted, and the source page's first empty cell is filled. Assumes the source
     * layout is a ColorCellLayout.
     */
    private void needRelayout(View target, DragObject d) {
        final CellLayout cellLayout =
                mLauncher.getCellLayout(mDragInfo.container, mDragInfo.screenId);
        DebugLog.d(TAG, "onDropCompleted -- mDropToLayout = " + mDropToLayout
                + ", cellLayout = " + cellLayout
                + ", mDragInfo.screenId = " + mDragInfo.screenId
                + ", d.dragInfo = " + d.dragInfo);
        if (!mLauncher.isHotseatLayout(cellLayout)) {
            boolean otherLayout = false;
            if (target == this) {
                otherLayout = cellLayout != mDropToLayout;
            } else {
                otherLayout = mDragInfo.screenId != d.dragInfo.screenId;
            }
            if (otherLayout) {
                ColorCellLayout cl = (ColorCellLayout) cellLayout;
                int[] emptyCell = cl.findFirstEmptyCell(false);
                cl.fillUpEmptyCell(emptyCell, null, true, false);
            }
        }
    }

    /**
     * Resume, pause and home key callbacks each forward a command to the widgets.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        commandLauncherResume();
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        commandLauncherPause();
    }

    @Override
    public void onHomeKeyPressed(final com.oppo.launcher.Launcher launcher) {
        commandHomeKeyPressed();
    }

    /** align current page workspace
     * @param withAnim if true, show animation transaction, false nothing
     */
    public void singlePageAlign(boolean withAnim) {
        // Aligns the current page's items. Refused when the launcher layout is locked, and refused
        // with a toast under the compact arrangement. Does nothing when the workspace is not
        // visible.
        if (com.oppo.launcher.Utilities.checkLauncherLockedAndToast(mLauncher)) {
            DebugLog.d(TAG, "LauncherLayoutLocked do not align current page");
            return;
        }

        if (LayoutUtilsManager.isCompactArrangement()) {
            // Single page align is not available with the compact layout arrangement.
            SinglePageAlignManager.Companion.showToast(getContext(), R.string.launcher_single_page_align_invalid_tip, Toast.LENGTH_SHORT);
            return;
        }

        if (this.getVisibility() == View.VISIBLE){
            mSinglePageAlignManager.animateToAlign(withAnim);
        }
    }

    /**
     * A screen id that already exists is logged and ignored instead of inserted twice.
     */
    @Override
    public void insertNewWorkspaceScreenBeforeEmptyScreen(int screenId) {
        if (mWorkspaceScreens.containsKey(screenId)) {
            DebugLog.w(TAG, "Screen id " + screenId + " already exists!");
            return;
        }
        super.insertNewWorkspaceScreenBeforeEmptyScreen(screenId);
    }

    /**
     * Removes items that match the matcher from the workspace. If the workspace is still
     * loading, a callback is added to do this later.
     *
     * @param matcher the ItemInfoMatcher to apply onto the ItemInfo entities
     */
    @Override
    public void removeItemsByMatcher(ItemInfoMatcher matcher) {
        // While the workspace loads, removal is deferred by a callback that calls this method
        // again once loading finishes. With a different launcher type nothing is queued, and the
        // request is dropped.
        if (mLauncher.isWorkspaceLoading()) {
            if (mLauncher instanceof com.oppo.launcher.Launcher) {
                final com.oppo.launcher.Launcher launcher = (com.oppo.launcher.Launcher) mLauncher;
                launcher.addWorkspaceLoadedCallback(
                        () -> removeItemsByMatcher(matcher)
                );
            }
            DebugLog.d(TAG, "removeItemsByMatcher: Workspace is loading, add callback.");
            return;
        }
        super.removeItemsByMatcher(matcher);
    }

    /**
     * Records that no cell was found, which showWidgetResizeFrame reads after the drag ends.
     */
    @Override
    public void onNoCellFound(View dropTargetLayout) {
        super.onNoCellFound(dropTargetLayout);
        mHasNotFoundCell = true;
    }
}
