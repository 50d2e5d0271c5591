/*
 * Runs the page-preview strip shown while the launcher is in its page preview state: a paged list
 * of workspace page thumbnails, six per list page, with a start and an end arrow button beside it.
 * onPagePreviewStateEnable and onPagePreviewStateDisable bracket its use; enable unlocks and shows
 * the strip, rebuilds the adapter if disable dropped it, scrolls to the list page holding the
 * current workspace page and registers a global layout listener on the workspace's view tree.
 * While that listener is registered, each workspace layout pass either rebuilds the items, when
 * the workspace child count changed, or only re-highlights the item of the current drop layout.
 * Item clicks snap the workspace to that page, arrow clicks page the list with start and end
 * swapped under RTL, and scroll-idle callbacks set the arrows' visibility and enabled state.
 */
package com.oppo.launcher.pagepreview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.Utilities;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.views.AdaptiveScreenRotateRelativeLayout;
import com.oppo.launcher.views.ArrowIndicator;
import com.oppo.launcher.views.VHBasePageRecyclerAdapter;
import com.oppo.launcher.views.VHPageScrollRecyclerView;
import com.oppo.launcher.views.VHRecyclerPageItemLayout;
import com.oppo.launcher.wallpaper.WallpaperBitmapManager;

import java.util.ArrayList;

public class PagePreviewListContainer extends AdaptiveScreenRotateRelativeLayout implements
        View.OnClickListener,
        VHBasePageRecyclerAdapter.OnItemClickListener,
        VHPageScrollRecyclerView.OnScrollIdleStateListener {

    private static final String TAG = "PagePreviewListContainer";

    /**
     * Gates the click logging in onItemClick.
     */
    private static final boolean DEBUG_ENABLE = true;

    /**
     * Thumbnails per list page; a workspace page index divided by it gives its list page, e.g.
     * workspace page 7 / 6 = list page 1.
     */
    private final static int PAGE_ITEM_COUNT = 6;

    /**
     * Delay in milliseconds before the entry slide starts; the fade set in startEntryAnimation
     * gets no delay.
     */
    private final static int LIST_ANIM_START_OFFSET = 80;
    private final static int LIST_ANIM_TRANSLATE_DURATION = 333;
    private final static int LIST_ANIM_ALPHA_DURATION = 167;
    private final static Interpolator LIST_ALPHA_INTERPOLATOR = new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f);

    private Launcher mLauncher;
    private ArrowIndicator mStartIndicator;
    private ArrowIndicator mEndIndicator;
    private PagePreviewListView mPreviewListView;
    private PagePreviewAdapter mListAdapter;

    /**
     * Workspace child count seen at the last layout pass; starting at 0 makes the first pass over
     * a non-empty workspace rebuild the items.
     */
    private int mLastCellLayoutCount = 0;
    private int mOldDropCellLayoutIndex = -1;

    /**
     * When true, the layout listener and updatePagePreviewItems do nothing even while the strip is
     * visible; only a non-animated disable sets it, and enable clears it.
     */
    private boolean mIsLock;
    /**
     * Keeps the layout listener registered at most once, so add and remove stay paired.
     */
    private boolean mIsAddLayoutListener;
    private boolean mIsRtl;
    /**
     * -1 means the resting translation is not yet known; the first entry animation records the
     * view's translationY then and later animations return to that same value.
     */
    private float mEndY = -1;
    /**
     * Pixel offset added to the resting translation at the start of the entry slide.
     */
    private float mAnimTranslateDeltaY;

    /**
     * The workspace's observer, cached on first add or remove so removal goes to the same observer
     * the listener was added to.
     */
    private ViewTreeObserver mVto;

    ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (visibility()) {
                int childCount = getWorkspace().getChildCount();
                // A changed child count means workspace pages were added or removed, so the item
                // list is rebuilt; otherwise only the drop-layout highlight is refreshed.
                if (mLastCellLayoutCount != childCount) {
                    mLastCellLayoutCount = childCount;
                    updatePagePreviewItems();
                } else {
                    refreshPreviewPage(-1);
                }
            }
        }
    };

    public PagePreviewListContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mLauncher = (Launcher) Launcher.fromContext(context);
        mAnimTranslateDeltaY = getResources().getDimensionPixelSize(R.dimen.page_preview_btn_anim_translate_y);
    }

    public PagePreviewListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        mLauncher = (Launcher) Launcher.fromContext(context);
        mAnimTranslateDeltaY = getResources().getDimensionPixelSize(R.dimen.page_preview_btn_anim_translate_y);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mStartIndicator = (ArrowIndicator) findViewById(R.id.page_preview_start_indicator);
        mStartIndicator.setOnClickListener(this);

        mEndIndicator = (ArrowIndicator) findViewById(R.id.page_preview_end_indicator);
        mEndIndicator.setOnClickListener(this);

        mPreviewListView = (PagePreviewListView) findViewById(R.id.preview_list);
        // Each list page holds PAGE_ITEM_COUNT thumbnails; this container also acts as the
        // adapter's click listener.
        mListAdapter = new PagePreviewAdapter(getContext(), PAGE_ITEM_COUNT, this);
        mPreviewListView.setAdapter(mListAdapter);
        mListAdapter.setItemClickListener(this);
        // Read once at inflation; the arrow click handlers use it to pick a paging direction.
        mIsRtl = Utilities.isRtl(mLauncher.getResources());
    }

    /**
     * Fetches the launcher again from the context if the field is null, so callers always reach
     * the workspace through a live launcher.
     */
    private ColorWorkspace getWorkspace() {
        if (mLauncher == null) {
            mLauncher = (Launcher) Launcher.fromContext(getContext());
        }
        return mLauncher.getWorkspace();
    }

    /**
     * Loads new drawables on every call and tints both arrows black over a bright wallpaper or
     * white otherwise, so arrows stay readable against the background.
     */
    public void updateIndicatorColor() {
        Drawable startIndicatorNormalDrawable = mStartIndicator.getResources().getDrawable(R.drawable.ic_start_indicator_selector, null);
        Drawable endIndicatorNormalDrawable = mStartIndicator.getResources().getDrawable(R.drawable.ic_end_indicator_selector, null);
        if (WallpaperBitmapManager.isWallpaperBright()) {
            startIndicatorNormalDrawable.setTint(Color.BLACK);
            endIndicatorNormalDrawable.setTint(Color.BLACK);
        } else {
            startIndicatorNormalDrawable.setTint(Color.WHITE);
            endIndicatorNormalDrawable.setTint(Color.WHITE);
        }
        mStartIndicator.setImageDrawable(startIndicatorNormalDrawable);
        mEndIndicator.setImageDrawable(endIndicatorNormalDrawable);
    }

    /**
     * Landscape puts the arrows at the top and bottom centre; portrait puts them at the start and
     * end edges. The rules of the other orientation are removed first so they do not stack. The
     * item rebuild at the end only acts when the strip is visible and unlocked.
     */
    @Override
    protected void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);

        RelativeLayout.LayoutParams startIndicatorLayoutParams = (RelativeLayout.LayoutParams)
                mStartIndicator.getLayoutParams();
        RelativeLayout.LayoutParams endIndicatorLayoutParams = (RelativeLayout.LayoutParams)
                mEndIndicator.getLayoutParams();
        if (isLandscape) {
            startIndicatorLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            startIndicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            startIndicatorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            endIndicatorLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            endIndicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            endIndicatorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            startIndicatorLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            startIndicatorLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            startIndicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

            endIndicatorLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            endIndicatorLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            endIndicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        mStartIndicator.setLayoutParams(startIndicatorLayoutParams);
        mEndIndicator.setLayoutParams(endIndicatorLayoutParams);

        updatePagePreviewItems();
    }

    /**
     * True only when unlocked and VISIBLE; refreshPreviewPage checks visibility alone and so still
     * runs while locked.
     */
    private boolean visibility() {
        return !mIsLock && getVisibility() == View.VISIBLE;
    }

    public void setLock(boolean lock) {
        mIsLock = lock;
    }

    /**
     * Walks every list page and each thumbnail in it; hidden thumbnails are deselected and visible
     * ones animate to selected exactly when their screen index equals pickScreen, e.g. pickScreen
     * 3 selects only screen 3. Every child is invalidated, preview or not.
     */
    private void refreshPreviewPage(int pickScreen) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        for (int index = 0; index < mPreviewListView.getChildCount(); index++) {
            View pageItem = mPreviewListView.getChildAt(index);
            VHRecyclerPageItemLayout itemLayout = (VHRecyclerPageItemLayout) pageItem;
            for (int itemIndex = 0; itemIndex < itemLayout.getChildCount(); itemIndex++) {
                View view = itemLayout.getChildAt(itemIndex);
                if (view instanceof PagePreviewItemView) {
                    if (view.getVisibility() != View.VISIBLE) {
                        view.setSelected(false);
                        continue;
                    }
                    PagePreviewItemView itemView = (PagePreviewItemView) view;
                    boolean isChoice = (itemView.getScreenIndex() == pickScreen);
                    // -1 selects the item of the workspace's current drop layout
                    if (pickScreen == -1) {
                        // Here the match is by CellLayout identity, not by index.
                        isChoice = itemView.getCellLayout() == getWorkspace().getCurrentDropLayout();
                    }
                    if (isChoice) {
                        itemView.animatePreviewToSelected(true);
                    } else {
                        itemView.animatePreviewToSelected(false);
                    }
                }
                view.invalidate();
            }
        }
    }

    /**
     * Rebuilds a snapshot of the workspace children in order, each paired with its index, and
     * hands the whole list to the adapter; every workspace child is cast to CellLayout.
     */
    private void updatePagePreviewItems() {
        if (!visibility()) {
            return;
        }
        // The workspace is fetched again for each child; the count is read once before the loop.
        int cellLayoutCount = getWorkspace().getChildCount();
        ArrayList<PagePreviewItem> cellLayoutArrayList = new ArrayList<>();
        for (int i = 0; i < cellLayoutCount; i++) {
            CellLayout cellLayout = (CellLayout) getWorkspace().getChildAt(i);
            PagePreviewItem item = new PagePreviewItem(cellLayout, i);
            cellLayoutArrayList.add(item);
        }
        mListAdapter.setData(cellLayoutArrayList);
    }

    /**
     * Moves the list to the page holding the current workspace page, e.g. page 13 / 6 = list page
     * 2, both scrolling there and recording it as the list's current page.
     */
    private void updatePage() {
        int pageIndex = getWorkspace().getCurrentPage() / PAGE_ITEM_COUNT;
        mPreviewListView.scrollToPosition(pageIndex);
        mPreviewListView.setCurrentPage(pageIndex);
    }

    /**
     * Re-highlights whichever thumbnail matches the workspace's current drop layout.
     */
    public void notifyDragVisualizeDrop() {
        refreshPreviewPage(-1);
    }

    /**
     * Switches the icon select state on the preview item of the workspace's
     * current page.
     */
    public void invalidateCurrentPreviewPage(View iconView) {
        // The search stops at the first thumbnail whose screen index is the current workspace
        // page; if that thumbnail is hidden nothing is changed.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        for (int index = 0; index < mPreviewListView.getChildCount(); index++) {
            View pageItem = mPreviewListView.getChildAt(index);
            VHRecyclerPageItemLayout itemLayout = (VHRecyclerPageItemLayout) pageItem;
            for (int itemIndex = 0; itemIndex < itemLayout.getChildCount(); itemIndex++) {
                View view = itemLayout.getChildAt(itemIndex);
                if (view instanceof PagePreviewItemView) {
                    PagePreviewItemView itemView = (PagePreviewItemView) view;
                    if (itemView.getScreenIndex() == getWorkspace().getCurrentPage()) {
                        if (view.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        itemView.switchIconSelectState(iconView);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Only PagePreviewItemView clicks act. The workspace page indicator's animation is turned off
     * before the snap, the statistic counts only when pIndex and iIndex differ, and the clicked
     * screen is highlighted directly rather than through the drop layout.
     */
    @Override
    public void onItemClick(View view, int pIndex, int iIndex, Object item) {
        if (view instanceof PagePreviewItemView) {
            final PagePreviewItemView itemView = (PagePreviewItemView) view;
            int pickScreen = itemView.getScreenIndex();
            if (DEBUG_ENABLE) {
                DebugLog.d(TAG, "item click, pIndex = " + pIndex + ", iIndex = " + iIndex +
                        ", sIndex = " + pickScreen);
            }
            getWorkspace().getPageIndicator().setAnimate(false);
            getWorkspace().snapToPage(pickScreen);
            if (pIndex != iIndex) {
                LauncherStatistics.getInstance(mLauncher).statsSwitchPageInPreviewState();
            }
            refreshPreviewPage(pickScreen);
        }
    }

    /**
     * Hidden arrows use INVISIBLE, so they keep their layout space; the null checks cover calls
     * before inflation.
     */
    private void onElementViewVisibleChange(boolean leftVisible, boolean rightVisible) {
        if (mStartIndicator != null) {
            mStartIndicator.setVisibility(leftVisible ? View.VISIBLE : View.INVISIBLE);
        }
        if (mEndIndicator != null) {
            mEndIndicator.setVisibility(rightVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Enabled state is animated, unlike the immediate visibility change above.
     */
    private void onElementViewEnableChange(boolean leftEnable, boolean rightEnable) {
        if (mStartIndicator != null) {
            mStartIndicator.animateToEnabled(leftEnable);
        }
        if (mEndIndicator != null) {
            mEndIndicator.animateToEnabled(rightEnable);
        }
    }

    /**
     * Both arrows show when either flag is set and the launcher is in the page preview state, each
     * enabled by its own flag, e.g. on the first list page (false, true) shows both with the start
     * arrow disabled; otherwise both hide. The highlight is refreshed in either case.
     */
    @Override
    public void onScrollIdle(boolean leftVisible, boolean rightVisible) {
        if ((leftVisible || rightVisible) && mLauncher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)) {
            onElementViewVisibleChange(true, true);
            onElementViewEnableChange(leftVisible, rightVisible);
        } else {
            onElementViewVisibleChange(false, false);
        }
        refreshPreviewPage(-1);
    }

    /**
     * Places the view at resting translation plus the offset, then slides it back after the start
     * delay while fading it in from 0 to 1, e.g. resting 0 and offset 40 starts at 40 and ends at
     * 0.
     */
    private void startEntryAnimation(final View view, float translationY, int startDelay) {
        if (mEndY == -1) {
            mEndY = view.getTranslationY();
        }
        float startY = mEndY + translationY;
        view.setTranslationY(startY);
        ViewCompat.animate(view).translationY(mEndY)
                .setDuration(LIST_ANIM_TRANSLATE_DURATION)
                .setStartDelay(startDelay)
                .setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1)
                .start();

        view.setAlpha(0);
        ViewCompat.animate(view).alpha(1)
                .setDuration(LIST_ANIM_ALPHA_DURATION)
                .setInterpolator(LIST_ALPHA_INTERPOLATOR)
                .start();
    }

    /**
     * setLock(false) and VISIBLE must come first, because updatePagePreviewItems returns early
     * unless the strip is visible and unlocked. The adapter is rebuilt only when an animated
     * disable nulled it. The animated path refreshes the highlight and registers the list as a
     * drop target and scroll listener; the other path posts the entry animation so it runs after
     * pending layout. The layout listener is added on both paths.
     */
    public void onPagePreviewStateEnable(boolean animate) {
        setLock(false);
        setVisibility(View.VISIBLE);
        if (mListAdapter == null) {
            mListAdapter = new PagePreviewAdapter(getContext(), PAGE_ITEM_COUNT, this);
            mPreviewListView.setAdapter(mListAdapter);
            mListAdapter.setItemClickListener(this);
            updatePagePreviewItems();
        }
        updatePage();
        if (animate) {
            refreshPreviewPage(-1);

            mLauncher.getDragController().addDropTarget(mPreviewListView);
            mPreviewListView.addScrolledItemVisibleChangeListener(this);
        } else {
            post(() -> {
                startEntryAnimation(PagePreviewListContainer.this, mAnimTranslateDeltaY, LIST_ANIM_START_OFFSET);
            });
        }
        addGlobalLayoutListener();
    }

    /**
     * The animated path fully tears down: it hides the strip and arrows, unregisters the drop
     * target and scroll listener, and recycles and nulls the adapter so the next enable builds a
     * new one. The other path only locks, leaving view and adapter in place. The layout listener
     * is removed on both paths.
     */
    public void onPagePreviewStateDisable(boolean animate) {
        if (animate) {
            setLock(false);
            setVisibility(View.INVISIBLE);
            mStartIndicator.setVisibility(View.INVISIBLE);
            mEndIndicator.setVisibility(View.INVISIBLE);

            mLauncher.getDragController().removeDropTarget(mPreviewListView);
            mListAdapter.recycle();
            mListAdapter = null;
            mPreviewListView.removeScrolledItemVisibleChangeListener(this);
        } else {
            setLock(true);
        }
        removeGlobalLayoutListener();
    }

    /**
     * Snaps the list to the page holding the drop layout, e.g. index 8 / 6 = list page 1, telling
     * the list the current orientation, then re-highlights the drop layout's thumbnail.
     */
    public void onPageEndTransition() {
        int pickScreen = getWorkspace().getCurrentDropLayoutIndex();
        int pageIndex = pickScreen / PAGE_ITEM_COUNT;
        boolean isLandscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        mPreviewListView.snapToPage(isLandscape, pageIndex);
        refreshPreviewPage(-1);
    }

    /**
     * Highlights the given screen index rather than the current drop layout.
     */
    public void onDropAnimationComplete(int pickScreen) {
        refreshPreviewPage(pickScreen);
    }

    /**
     * The flag is set before registering so a repeated call is a no-op until
     * removeGlobalLayoutListener clears it.
     */
    private void addGlobalLayoutListener() {
        if (!mIsAddLayoutListener) {
            if (mVto == null) {
                mVto = getWorkspace().getViewTreeObserver();
            }
            mIsAddLayoutListener = true;
            mVto.addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    private void removeGlobalLayoutListener() {
        if (mIsAddLayoutListener) {
            if (mVto == null) {
                mVto = getWorkspace().getViewTreeObserver();
            }
            mIsAddLayoutListener = false;
            mVto.removeOnGlobalLayoutListener(mLayoutListener);
        }
    }

    /**
     * Dispatches by view id to the two arrow handlers; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.page_preview_start_indicator:
                onStartIndicatorClick();
                break;
            case R.id.page_preview_end_indicator:
                onEndIndicatorClick();
                break;
            default:
                break;
        }
    }

    /**
     * Under RTL the start edge is on the right, so the start arrow goes to the next list page
     * there and to the previous one otherwise.
     */
    private void onStartIndicatorClick() {
        if (mPreviewListView != null) {
            if (mIsRtl) {
                mPreviewListView.snapToNextPage();
            } else {
                mPreviewListView.snapToPrePage();
            }
        }
    }

    /**
     * Mirror of the start arrow: the previous list page under RTL, the next one otherwise.
     */
    private void onEndIndicatorClick() {
        if (mPreviewListView != null) {
            if (mIsRtl) {
                mPreviewListView.snapToPrePage();
            } else {
                mPreviewListView.snapToNextPage();
            }
        }
    }
}
