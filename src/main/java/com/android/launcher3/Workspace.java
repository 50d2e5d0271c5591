package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.UserHandle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.PreviewBackground;
import com.android.launcher3.graphics.DragPreviewProvider;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSparseArrayMap;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.oppo.launcher.batchdrag.BatchDragObject;
import com.oppo.launcher.pageindicators.ColorPageIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The home screen: the pages (one {@link CellLayout} each, keyed by screen id) that hold the
 * icons, folders and widgets. Items dragged over it are placed on the cell under them, pushing
 * other items aside; an icon dropped on another icon makes a folder, one dropped on a folder goes
 * into it. The new places are written to the database.
 */
public class Workspace extends ColorDragScrollerPagedView<ColorPageIndicator>
        implements DropTarget, DragSource, DragController.DragListener, Insettable,
        View.OnTouchListener, StateManager.StateHandler<LauncherState> {
    private static final String TAG = "Launcher.Workspace";

    /** The screen id of the empty page added at the end while an item is dragged. */
    public static final int EXTRA_EMPTY_SCREEN_ID = -201;
    // The is the first screen. It is always present, even if its empty.
    public static final int FIRST_SCREEN_ID = 0;

    protected static final int REORDER_TIMEOUT = 650;
    protected static final int REORDER_HOTSEAT_TIMEOUT = 400;
    private static final int FOLDER_CREATION_TIMEOUT = 0;
    private static final float FOLDER_CREATION_FACTOR = 0.55f;

    public static final int DRAG_MODE_NONE = 0;
    public static final int DRAG_MODE_CREATE_FOLDER = 1;
    public static final int DRAG_MODE_ADD_TO_FOLDER = 2;
    public static final int DRAG_MODE_REORDER = 3;

    protected final Launcher mLauncher;
    private final WorkspaceStateTransitionAnimation mStateTransitionAnimation;
    protected DragController mDragController;

    protected final IntSparseArrayMap<CellLayout> mWorkspaceScreens = new IntSparseArrayMap<>();
    protected final IntArray mScreenOrder = new IntArray();

    /**
     * CellInfo for the cell that is currently being dragged
     */
    protected CellLayout.CellInfo mDragInfo;

    /**
     * Target drop area calculated during last acceptDrop call.
     */
    protected int[] mTargetCell = new int[2];
    protected int mDragOverX = -1;
    protected int mDragOverY = -1;

    /**
     * The CellLayout that is currently being dragged over
     */
    protected CellLayout mDragTargetLayout = null;
    /**
     * The CellLayout that we will show as highlighted
     */
    protected CellLayout mDragOverlappingLayout = null;
    /**
     * The CellLayout which will be dropped to
     */
    protected CellLayout mDropToLayout = null;
    protected ShortcutAndWidgetContainer mDragSourceInternal;

    protected final int[] mTempXY = new int[2];
    protected final float[] mTempFXY = new float[2];
    protected float[] mDragViewVisualCenter = new float[2];
    protected final Rect mInsets = new Rect();

    protected final Alarm mFolderCreationAlarm = new Alarm();
    protected final Alarm mReorderAlarm = new Alarm();
    protected FolderIcon mDragOverFolderIcon = null;
    protected boolean mCreateUserFolderOnDrop = false;
    protected boolean mAddToExistingFolderOnDrop = false;
    protected float mMaxDistanceForFolderCreation;

    protected int mDragMode = DRAG_MODE_NONE;
    protected int mLastReorderX = -1;
    protected int mLastReorderY = -1;

    protected boolean mIsSwitchingState = false;
    /** The background that a folder made by a drop starts from. */
    protected PreviewBackground mFolderCreateBg = new PreviewBackground();
    protected final SpringLoadedDragController mSpringLoadedDragController;
    protected DragPreviewProvider mOutlineProvider;
    protected boolean mWorkspaceFadeInAdjacentScreens;
    protected boolean mStartedSendingScrollEvents;
    protected float mLastOverlayScroll = 0;

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.getLauncher(context);
        mStateTransitionAnimation = new WorkspaceStateTransitionAnimation(mLauncher);
        mSpringLoadedDragController = new SpringLoadedDragController(mLauncher);
        setHapticFeedbackEnabled(false);
        setMotionEventSplittingEnabled(true);
        DeviceProfile grid = mLauncher.getDeviceProfile();
        if (grid != null) {
            mMaxDistanceForFolderCreation = grid.iconSizePx * FOLDER_CREATION_FACTOR;
        }
    }

    public WorkspaceStateTransitionAnimation getStateTransitionAnimation() {
        return mStateTransitionAnimation;
    }

    /** Takes the scale, the translation and the scrims of {@code state} at once. */
    @Override
    public void setState(LauncherState state) {
        mStateTransitionAnimation.setState(state);
    }

    /** Moves to the scale, translation and scrims of {@code toState} with the state's animation. */
    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
            PendingAnimation animation) {
        mStateTransitionAnimation.setStateWithAnimation(toState, animation);
    }

    @Override
    public void setInsets(Rect insets) {
        mInsets.set(insets);
        // The pages' rows start below the status bar (ToggleBarIconUIController counts them from
        // workspacePadding.top and the status bar's height).
        setPadding(getPaddingLeft(), mLauncher.getDeviceProfile().workspacePadding.top + insets.top,
                getPaddingRight(), getPaddingBottom());
    }

    public Rect getInsets() {
        return mInsets;
    }

    public void setup(DragController dragController) {
        mDragController = dragController;
        dragController.addDragListener(this);
        dragController.addDropTarget(this);
    }

    // --- screens ---

    public void insertNewWorkspaceScreen(int screenId) {
        insertNewWorkspaceScreen(screenId, getChildCount());
    }

    /** Adds an empty page for the screen id at the index. */
    public CellLayout insertNewWorkspaceScreen(int screenId, int insertIndex) {
        if (mWorkspaceScreens.get(screenId) != null) {
            throw new RuntimeException("Screen id " + screenId + " already exists!");
        }
        CellLayout newScreen = (CellLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.workspace_screen, this, false);
        newScreen.setScreenId(screenId);
        mWorkspaceScreens.put(screenId, newScreen);
        mScreenOrder.add(insertIndex, screenId);
        addView(newScreen, insertIndex);
        return newScreen;
    }

    /** Adds a page before the extra empty page, or at the end when there is none. */
    public void insertNewWorkspaceScreenBeforeEmptyScreen(int screenId) {
        int insertIndex = mScreenOrder.indexOf(EXTRA_EMPTY_SCREEN_ID);
        if (insertIndex < 0) {
            insertIndex = mScreenOrder.size();
        }
        insertNewWorkspaceScreen(screenId, insertIndex);
    }

    public void addExtraEmptyScreenOnDrag() {
        boolean lastChildOnScreen = false;
        boolean childOnFinalScreen = false;

        if (mDragSourceInternal != null) {
            if (mDragSourceInternal.getChildCount() == 1) {
                lastChildOnScreen = true;
            }
            CellLayout cl = (CellLayout) mDragSourceInternal.getParent();
            if (getIndexOfChild(cl) == getChildCount() - 1) {
                childOnFinalScreen = true;
            }
        }

        // If this is the last item on the final screen
        if (lastChildOnScreen && childOnFinalScreen) {
            return;
        }
        if (mWorkspaceScreens.get(EXTRA_EMPTY_SCREEN_ID) == null) {
            insertNewWorkspaceScreen(EXTRA_EMPTY_SCREEN_ID);
        }
    }

    private int getIndexOfChild(View child) {
        return indexOfChild(child);
    }

    /** Adds the extra empty page; false when it is there already. */
    public boolean addExtraEmptyScreen() {
        if (mWorkspaceScreens.get(EXTRA_EMPTY_SCREEN_ID) == null) {
            insertNewWorkspaceScreen(EXTRA_EMPTY_SCREEN_ID);
            return true;
        }
        return false;
    }

    public void removeExtraEmptyScreen(boolean stripEmptyScreens) {
        CellLayout cl = mWorkspaceScreens.get(EXTRA_EMPTY_SCREEN_ID);
        if (cl != null && cl.getShortcutsAndWidgets().getChildCount() == 0) {
            mWorkspaceScreens.remove(EXTRA_EMPTY_SCREEN_ID);
            mScreenOrder.removeValue(EXTRA_EMPTY_SCREEN_ID);
            removeView(cl);
        }
        if (stripEmptyScreens) {
            stripEmptyScreens();
        }
    }

    /** Gives the extra empty page, which an item was dropped on, a real screen id. */
    public int commitExtraEmptyScreen() {
        CellLayout cl = mWorkspaceScreens.get(EXTRA_EMPTY_SCREEN_ID);
        if (cl == null) {
            return -1;
        }
        mWorkspaceScreens.remove(EXTRA_EMPTY_SCREEN_ID);
        mScreenOrder.removeValue(EXTRA_EMPTY_SCREEN_ID);

        int newId = 0;
        for (int i = 0; i < mScreenOrder.size(); i++) {
            newId = Math.max(newId, mScreenOrder.get(i) + 1);
        }
        cl.setScreenId(newId);
        mWorkspaceScreens.put(newId, cl);
        mScreenOrder.add(newId);
        return newId;
    }

    public boolean hasExtraEmptyScreen() {
        return mWorkspaceScreens.get(EXTRA_EMPTY_SCREEN_ID) != null && getChildCount() > 1;
    }

    /** Removes the pages that hold no item, but the first one. */
    public void stripEmptyScreens() {
        if (mLauncher.isWorkspaceLoading()) {
            return;
        }
        int currentPage = getNextPage();
        IntArray removeScreens = new IntArray();
        int total = mWorkspaceScreens.size();
        for (int i = 0; i < total; i++) {
            int id = mWorkspaceScreens.keyAt(i);
            CellLayout cl = mWorkspaceScreens.valueAt(i);
            // FIRST_SCREEN_ID can never be removed.
            if (id > FIRST_SCREEN_ID && cl.getShortcutsAndWidgets().getChildCount() == 0) {
                removeScreens.add(id);
            }
        }
        int pageShift = 0;
        for (int i = 0; i < removeScreens.size(); i++) {
            int id = removeScreens.get(i);
            CellLayout cl = mWorkspaceScreens.get(id);
            mWorkspaceScreens.remove(id);
            mScreenOrder.removeValue(id);
            if (getChildCount() > 1) {
                if (indexOfChild(cl) < currentPage) {
                    pageShift++;
                }
                removeView(cl);
            } else {
                // if this is the last screen, convert it to the empty screen
                cl.setScreenId(EXTRA_EMPTY_SCREEN_ID);
                mWorkspaceScreens.put(EXTRA_EMPTY_SCREEN_ID, cl);
                mScreenOrder.add(EXTRA_EMPTY_SCREEN_ID);
            }
        }
        if (pageShift >= 0) {
            setCurrentPage(currentPage - pageShift);
        }
    }

    public void removeAllWorkspaceScreens() {
        removeAllViews();
        mScreenOrder.clear();
        mWorkspaceScreens.clear();
    }

    public CellLayout getScreenWithId(int screenId) {
        return mWorkspaceScreens.get(screenId);
    }

    public int getIdForScreen(CellLayout layout) {
        int index = mWorkspaceScreens.indexOfValue(layout);
        if (index != -1) {
            return mWorkspaceScreens.keyAt(index);
        }
        return -1;
    }

    public int getPageIndexForScreenId(int screenId) {
        return indexOfChild(mWorkspaceScreens.get(screenId));
    }

    public int getScreenIdForPageIndex(int index) {
        if (0 <= index && index < mScreenOrder.size()) {
            return mScreenOrder.get(index);
        }
        return -1;
    }

    public IntArray getScreenOrder() {
        return mScreenOrder;
    }

    /** Public so that a page effect agent can draw a page onto its own canvas. */
    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    public Hotseat getHotseat() {
        return mLauncher.getHotseat();
    }

    // --- items ---

    /**
     * Adds the specified child in the specified screen based on the {@param info}
     * See {@link #addInScreen(View, int, int, int, int, int, int)}.
     */
    public boolean addInScreen(View child, ItemInfo info) {
        return addInScreen(child, info.container, info.screenId, info.cellX, info.cellY,
                info.spanX, info.spanY);
    }

    /**
     * Adds the specified child in the specified screen. The position and dimension of
     * the child are defined by x, y, spanX and spanY.
     * @return whether the child was added.
     */
    public boolean addInScreen(View child, int container, int screenId, int x, int y,
            int spanX, int spanY) {
        if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            if (getScreenWithId(screenId) == null) {
                // DEBUGGING - Print out the stack trace to see where we are adding from
                new Throwable("Skipping child, screenId " + screenId + " not found")
                        .printStackTrace();
                return false;
            }
        }
        if (screenId == EXTRA_EMPTY_SCREEN_ID) {
            // This should never happen
            throw new RuntimeException("Screen id should not be EXTRA_EMPTY_SCREEN_ID");
        }

        final CellLayout layout;
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            layout = mLauncher.getHotseat();
        } else {
            layout = getScreenWithId(screenId);
        }

        ViewGroup.LayoutParams genericLp = child.getLayoutParams();
        CellLayout.LayoutParams lp;
        if (genericLp == null || !(genericLp instanceof CellLayout.LayoutParams)) {
            lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        } else {
            lp = (CellLayout.LayoutParams) genericLp;
            lp.cellX = x;
            lp.cellY = y;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
        }

        if (spanX < 0 && spanY < 0) {
            lp.isLockedToGrid = false;
        }

        // Get the canonical child id to uniquely represent this view in this screen
        ItemInfo info = (ItemInfo) child.getTag();
        int childId = info == null ? View.generateViewId() : info.id;

        boolean markCellsAsOccupied = !(child instanceof Folder);
        boolean added = layout != null && layout.addViewToCellLayout(child, -1, childId, lp,
                markCellsAsOccupied);
        if (!added) {
            // TODO: This branch occurs when the workspace is adding views
            // outside of the defined grid
            // maybe we should be deleting these items from the LauncherModel?
            android.util.Log.e(TAG, "Failed to add to item at (" + lp.cellX + "," + lp.cellY
                    + ") to CellLayout");
        }

        child.setHapticFeedbackEnabled(false);
        child.setOnLongClickListener(mLongClickListener);
        if (child instanceof DropTarget) {
            mDragController.addDropTarget((DropTarget) child);
        }
        return added;
    }

    /** Adds a bound item; the same as {@link #addInScreen(View, ItemInfo)}. */
    public void addInScreenFromBind(View child, ItemInfo info) {
        addInScreen(child, info);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof CellLayout) {
            ((CellLayout) child).setOnInterceptTouchListener(this);
        }
    }

    private View.OnLongClickListener mLongClickListener =
            com.android.launcher3.touch.ItemLongClickListener.INSTANCE_WORKSPACE;

    /** The listener that each added item gets for its long press. */
    public void setItemLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Returns a specific CellLayout
     */
    public CellLayout getParentCellLayoutForView(View v) {
        for (CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            if (layout.getShortcutsAndWidgets().indexOfChild(v) > -1) {
                return layout;
            }
        }
        return null;
    }

    /**
     * Returns a list of all the CellLayouts on the Homescreen.
     */
    public CellLayout[] getWorkspaceAndHotseatCellLayouts() {
        int screenCount = getChildCount();
        final CellLayout[] layouts;
        boolean addHotseat = mLauncher.getHotseat() != null;
        layouts = new CellLayout[screenCount + (addHotseat ? 1 : 0)];
        for (int screen = 0; screen < screenCount; screen++) {
            layouts[screen] = (CellLayout) getChildAt(screen);
        }
        if (addHotseat) {
            layouts[screenCount] = mLauncher.getHotseat();
        }
        return layouts;
    }

    public View getHomescreenIconByItemId(final int id) {
        return getFirstMatch((info, v) -> info != null && info.id == id);
    }

    public View getViewForTag(final Object tag) {
        return getFirstMatch((info, v) -> info == tag);
    }

    /**
     * The first view that an operator matches in the layouts, the operators tried in order:
     * all layouts with the first operator, then with the next. Only the layouts' own items are
     * tried, not those inside their folders: an operator matches a folder by its icon.
     */
    public View getFirstMatch(CellLayout[] cellLayouts, final ItemOperator... operators) {
        for (ItemOperator operator : operators) {
            for (CellLayout layout : cellLayouts) {
                final View[] value = new View[1];
                mapOverCellLayout(layout, (info, v) -> {
                    if (operator.evaluate(info, v)) {
                        value[0] = v;
                        return true;
                    }
                    return false;
                }, false /* recurse */);
                if (value[0] != null) {
                    return value[0];
                }
            }
        }
        return null;
    }

    /**
     * Pages touched during a state change go to the workspace, not to the page.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return isSwitchingState();
    }

    public View getFirstMatch(final ItemOperator operator) {
        final View[] value = new View[1];
        mapOverItems((info, v) -> {
            if (operator.evaluate(info, v)) {
                value[0] = v;
                return true;
            }
            return false;
        });
        return value[0];
    }

    /** The first view of an item of the package and user; null when there is none. */
    public View getFirstMatchForAppClose(final String packageName, final UserHandle user) {
        return getFirstMatch((info, v) -> info != null && info.user != null
                && info.user.equals(user) && info.getTargetComponent() != null
                && packageName.equals(info.getTargetComponent().getPackageName()));
    }

    public void removeItemsByMatcher(final ItemInfoMatcher matcher) {
        for (final CellLayout layoutParent : getWorkspaceAndHotseatCellLayouts()) {
            final ViewGroup layout = layoutParent.getShortcutsAndWidgets();
            for (int i = layout.getChildCount() - 1; i >= 0; i--) {
                View child = layout.getChildAt(i);
                Object tag = child.getTag();
                if (!(tag instanceof ItemInfo)) continue;
                ItemInfo info = (ItemInfo) tag;
                if (matcher.matchesInfo(info)) {
                    layoutParent.removeViewInLayout(child);
                    if (child instanceof DropTarget) {
                        mDragController.removeDropTarget((DropTarget) child);
                    }
                } else if (child instanceof FolderIcon) {
                    FolderInfo folderInfo = (FolderInfo) info;
                    ArrayList<WorkspaceItemInfo> remove = new ArrayList<>();
                    for (WorkspaceItemInfo item : folderInfo.contents) {
                        if (matcher.matchesInfo(item)) {
                            remove.add(item);
                        }
                    }
                    for (WorkspaceItemInfo item : remove) {
                        folderInfo.remove(item, false);
                    }
                }
            }
            layout.requestLayout();
            layout.invalidate();
        }
        // Strip all the empty screens
        stripEmptyScreens();
    }

    /**
     * Map the operator over the shortcuts and widgets, return the first-non-null value.
     */
    public void mapOverItems(ItemOperator op) {
        for (CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            if (mapOverCellLayout(layout, op, true /* recurse */)) {
                return;
            }
        }
    }

    private boolean mapOverCellLayout(CellLayout layout, ItemOperator op, boolean recurse) {
        // TODO(b/128460496) Potential race condition where layout is not yet loaded
        if (layout == null) {
            return false;
        }
        ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
        // map over all the shortcuts on the workspace
        final int itemCount = container.getChildCount();
        for (int itemIdx = 0; itemIdx < itemCount; itemIdx++) {
            View item = container.getChildAt(itemIdx);
            if (op.evaluate((ItemInfo) item.getTag(), item)) {
                return true;
            }
            if (recurse && item instanceof FolderIcon) {
                Folder folder = ((FolderIcon) item).getFolder();
                for (View child : folder.getItemsInReadingOrder()) {
                    if (op.evaluate((ItemInfo) child.getTag(), child)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Scrolls back to the default page, the first one. */
    public void moveToDefaultScreen() {
        if (getNextPage() != 0) {
            snapToPage(0);
        }
    }

    /** Removes the view of the item from its page; the page may close the gap. */
    public void removeWorkspaceItem(View v) {
        CellLayout parentCell = getParentCellLayoutForView(v);
        if (parentCell != null) {
            parentCell.removeView(v);
        }
        if (v instanceof DropTarget) {
            mDragController.removeDropTarget((DropTarget) v);
        }
    }

    /**
     * Removes the view of the item from its page; with {@code updateScreen} the page takes the
     * removal into its layout at once, closing the gap where its arrangement does.
     */
    public void removeWorkspaceItem(View v, boolean updateScreen) {
        if (!updateScreen) {
            removeWorkspaceItem(v);
            return;
        }
        CellLayout parentCell = getParentCellLayoutForView(v);
        if (parentCell != null) {
            parentCell.removeViewInLayout(v);
            parentCell.requestLayout();
        }
        if (v instanceof DropTarget) {
            mDragController.removeDropTarget((DropTarget) v);
        }
    }

    /** Shows the new icons and labels of the updated items, in folders too. */
    public void updateShortcuts(List<WorkspaceItemInfo> shortcuts) {
        final HashSet<WorkspaceItemInfo> updates = new HashSet<>(shortcuts);
        mapOverItems((info, v) -> {
            if (v instanceof BubbleTextView && updates.contains(info)) {
                ((BubbleTextView) v).applyFromWorkspaceItem((WorkspaceItemInfo) info);
            }
            return false;
        });
    }

    // --- state ---

    public boolean isSwitchingState() {
        return mIsSwitchingState;
    }

    public boolean workspaceInModalState() {
        return !mLauncher.isInState(LauncherState.NORMAL);
    }

    /** Drops are taken only in the normal and spring-loaded states. */
    public boolean transitionStateShouldAllowDrop() {
        return !isSwitchingState();
    }

    public void updateChildrenLayersEnabled() {
    }

    /** Puts the pages back after an effect moved them. */
    public void resetEffect() {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            page.setTranslationX(0);
            page.setRotationY(0);
            page.setAlpha(1f);
        }
    }

    /** How much a page is moved aside while the layout changes; none by default. */
    public int getLayoutTransitionOffsetForPage(int index) {
        return 0;
    }

    protected void updatePageAlphaValues() {
    }

    public void updatePageAlphaValues(boolean needUpdateAlpha) {
        updatePageAlphaValues();
    }

    public CellLayout getCurrentDropLayout() {
        return (CellLayout) getChildAt(getNextPage());
    }

    // --- -1 screen overlay ---

    protected LauncherOverlayManager.LauncherOverlay mLauncherOverlay;

    /** The -1 screen that scrolling left past the first page pulls in. */
    public void setLauncherOverlay(LauncherOverlayManager.LauncherOverlay overlay) {
        mLauncherOverlay = overlay;
        // A new overlay is not yet scrolled.
        mStartedSendingScrollEvents = false;
        mLastOverlayScroll = 0;
    }

    /** Whether the -1 screen is being scrolled in. */
    public boolean isOverlayScrolling() {
        return mStartedSendingScrollEvents;
    }

    @Override
    protected void overScroll(int amount) {
        boolean shouldScrollOverlay = mLauncherOverlay != null
                && ((amount <= 0 && !mIsRtl) || (amount >= 0 && mIsRtl));
        if (shouldScrollOverlay) {
            if (!mStartedSendingScrollEvents && mScrollInteractionBegan) {
                mStartedSendingScrollEvents = true;
                mLauncherOverlay.onScrollInteractionBegin();
            }
            mLastOverlayScroll = Math.min(1f,
                    Math.abs(((float) amount) / Math.max(getMeasuredWidth(), 1)));
            mLauncherOverlay.onScrollChange(mLastOverlayScroll, mIsRtl);
        }
    }

    @Override
    protected void onScrollInteractionEnd() {
        super.onScrollInteractionEnd();
        if (mStartedSendingScrollEvents && mLauncherOverlay != null) {
            mStartedSendingScrollEvents = false;
            mLauncherOverlay.onScrollInteractionEnd();
        }
    }

    /** Shows the new state of the items whose app was being restored. */
    public void updateRestoreItems(final HashSet<ItemInfo> updates) {
        mapOverItems((info, v) -> {
            if (info instanceof WorkspaceItemInfo && v instanceof BubbleTextView
                    && updates.contains(info)) {
                ((BubbleTextView) v).applyPromiseState(false);
            }
            return false;
        });
    }

    /** Puts the workspace back where a state transition started it. */
    public void resetTransitionTransform() {
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0);
        setTranslationY(0);
    }

    /** The workspace stays where a state transition ended it; nothing to finish by default. */
    public void setFinalTransitionTransform() {
    }

    // --- drag and drop ---

    /** Whether a batch of dragged icons may drop here: the page needs a cell for each. */
    public boolean acceptBatchDrop(DragObject d) {
        if (mDropToLayout == null || !(d instanceof BatchDragObject)) {
            return false;
        }
        return mDropToLayout.getEmptyCells().size()
                >= ((BatchDragObject) d).getDragViewCount();
    }

    /** Places a batch of dropped icons on the page from the target cell on. */
    public void onDropBatchIcons(int[] targetCell, CellLayout dropTargetLayout, DragObject d) {
    }

    public void startDrag(CellLayout.CellInfo cellInfo, DragOptions options) {
        View child = cellInfo.cell;
        mDragInfo = cellInfo;
        child.setVisibility(INVISIBLE);
        if (options.isAccessibleDrag) {
            mDragController.addDragListener(this);
        }
        beginDragShared(child, this, options);
    }

    public void beginDragShared(View child, DragSource source, DragOptions options) {
        Object dragObject = child.getTag();
        if (!(dragObject instanceof ItemInfo)) {
            String msg = "Drag started with a view that has no tag set. This "
                    + "will cause a crash (issue 11627249) down the line. "
                    + "View: " + child + "  tag: " + child.getTag();
            throw new IllegalStateException(msg);
        }
        beginDragShared(child, source, (ItemInfo) dragObject, options);
    }

    public DragView beginDragShared(View child, DragSource source, ItemInfo dragObject,
            DragOptions dragOptions) {
        child.clearFocus();
        child.setPressed(false);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(
                Math.max(child.getWidth(), 1), Math.max(child.getHeight(), 1),
                android.graphics.Bitmap.Config.ARGB_8888);
        child.draw(new android.graphics.Canvas(b));

        float scale = mLauncher.getDragLayer().getLocationInDragLayer(child, mTempXY);
        int dragLayerX = mTempXY[0];
        int dragLayerY = mTempXY[1];

        if (child.getParent() instanceof ShortcutAndWidgetContainer) {
            mDragSourceInternal = (ShortcutAndWidgetContainer) child.getParent();
        }
        DragView dv = mDragController.startDrag(b, dragLayerX, dragLayerY, source, dragObject,
                null, null, scale, scale, dragOptions);
        dv.setTag(child);
        return dv;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        if (mDragInfo != null && mDragInfo.cell != null) {
            CellLayout layout = (CellLayout) mDragInfo.cell.getParent().getParent();
            layout.markCellsAsUnoccupiedForView(mDragInfo.cell);
        }
        addExtraEmptyScreenOnDrag();
    }

    @Override
    public void onDragEnd() {
        removeExtraEmptyScreen(true);
        mDragInfo = null;
        mDragSourceInternal = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean acceptDrop(DragObject d) {
        if (d instanceof BatchDragObject && ((BatchDragObject) d).batchDrag) {
            return acceptBatchDrop(d);
        }
        // If it's an external drop (e.g. from All Apps), check if it should be accepted
        CellLayout dropTargetLayout = mDropToLayout;
        if (d.dragSource != this) {
            // Don't accept the drop if we're not over a screen at time of drop
            if (dropTargetLayout == null) {
                return false;
            }
            if (!transitionStateShouldAllowDrop()) return false;

            mDragViewVisualCenter = d.getVisualCenter(mDragViewVisualCenter);

            // We want the point to be mapped to the dragTarget.
            mapPointFromDropLayout(dropTargetLayout, mDragViewVisualCenter);

            int spanX;
            int spanY;
            if (mDragInfo != null) {
                final CellLayout.CellInfo dragCellInfo = mDragInfo;
                spanX = dragCellInfo.spanX;
                spanY = dragCellInfo.spanY;
            } else {
                spanX = d.dragInfo.spanX;
                spanY = d.dragInfo.spanY;
            }

            int minSpanX = spanX;
            int minSpanY = spanY;
            if (d.dragInfo.minSpanX > 0 && d.dragInfo.minSpanY > 0) {
                minSpanX = d.dragInfo.minSpanX;
                minSpanY = d.dragInfo.minSpanY;
            }

            mTargetCell = findNearestArea((int) mDragViewVisualCenter[0],
                    (int) mDragViewVisualCenter[1], minSpanX, minSpanY, dropTargetLayout,
                    mTargetCell);
            float distance = dropTargetLayout.getDistanceFromCell(mDragViewVisualCenter[0],
                    mDragViewVisualCenter[1], mTargetCell);
            if (mCreateUserFolderOnDrop && willCreateUserFolder(d.dragInfo,
                    dropTargetLayout, mTargetCell, distance, true)) {
                return true;
            }

            if (mAddToExistingFolderOnDrop && willAddToExistingUserFolder(d.dragInfo,
                    dropTargetLayout, mTargetCell, distance)) {
                return true;
            }

            int[] resultSpan = new int[2];
            mTargetCell = dropTargetLayout.performReorder((int) mDragViewVisualCenter[0],
                    (int) mDragViewVisualCenter[1], minSpanX, minSpanY, spanX, spanY,
                    null, mTargetCell, resultSpan, CellLayout.MODE_ACCEPT_DROP);
            boolean foundCell = mTargetCell[0] >= 0 && mTargetCell[1] >= 0;

            // Don't accept the drop if there's no room for the item
            if (!foundCell) {
                onNoCellFound(dropTargetLayout);
                return false;
            }
        }

        int screenId = getIdForScreen(dropTargetLayout);
        if (screenId == EXTRA_EMPTY_SCREEN_ID) {
            commitExtraEmptyScreen();
        }
        return true;
    }

    /** Tells the user that the page is full. */
    public void onNoCellFound(View dropTargetLayout) {
        android.widget.Toast.makeText(getContext(), R.string.out_of_space,
                android.widget.Toast.LENGTH_SHORT).show();
    }

    public float getMaxDistanceForFolderCreation(CellLayout cellLayout) {
        return mMaxDistanceForFolderCreation;
    }

    boolean willCreateUserFolder(ItemInfo info, CellLayout target, int[] targetCell,
            float distance, boolean considerTimeout) {
        if (distance > getMaxDistanceForFolderCreation(target)) return false;
        View dropOverView = target.getChildAt(targetCell[0], targetCell[1]);
        return willCreateUserFolder(info, dropOverView, considerTimeout);
    }

    boolean willCreateUserFolder(ItemInfo info, View dropOverView, boolean considerTimeout) {
        if (dropOverView != null) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dropOverView.getLayoutParams();
            if (lp.useTmpCoords && (lp.tmpCellX != lp.cellX || lp.tmpCellY != lp.cellY)) {
                return false;
            }
        }

        boolean hasntMoved = false;
        if (mDragInfo != null) {
            hasntMoved = dropOverView == mDragInfo.cell;
        }

        if (dropOverView == null || hasntMoved || (considerTimeout && !mCreateUserFolderOnDrop)) {
            return false;
        }

        boolean aboveShortcut = (dropOverView.getTag() instanceof WorkspaceItemInfo);
        boolean willBecomeShortcut =
                (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                        || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                        || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT);

        return (aboveShortcut && willBecomeShortcut);
    }

    boolean willAddToExistingUserFolder(ItemInfo dragInfo, CellLayout target, int[] targetCell,
            float distance) {
        if (distance > getMaxDistanceForFolderCreation(target)) return false;
        View dropOverView = target.getChildAt(targetCell[0], targetCell[1]);
        return willAddToExistingUserFolder(dragInfo, dropOverView);
    }

    boolean willAddToExistingUserFolder(ItemInfo dragInfo, View dropOverView) {
        if (dropOverView != null) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dropOverView.getLayoutParams();
            if (lp.useTmpCoords && (lp.tmpCellX != lp.cellX || lp.tmpCellY != lp.cellY)) {
                return false;
            }
        }

        if (dropOverView instanceof FolderIcon) {
            FolderIcon fi = (FolderIcon) dropOverView;
            return fi.acceptDrop(dragInfo);
        }
        return false;
    }

    /**
     * Makes a folder of the icon under the drop and the dropped one, in the cell of the former.
     */
    public boolean createUserFolderIfNecessary(View newView, int container, CellLayout target,
            int[] targetCell, float distance, boolean external, DragObject d) {
        if (distance > getMaxDistanceForFolderCreation(target)) return false;
        View v = target.getChildAt(targetCell[0], targetCell[1]);

        boolean hasntMoved = false;
        if (mDragInfo != null) {
            CellLayout cellParent = getParentCellLayoutForView(mDragInfo.cell);
            hasntMoved = (mDragInfo.cellX == targetCell[0]
                    && mDragInfo.cellY == targetCell[1]) && (cellParent == target);
        }

        if (v == null || hasntMoved || !mCreateUserFolderOnDrop) return false;
        mCreateUserFolderOnDrop = false;
        final int screenId = getIdForScreen(target);

        boolean aboveShortcut = (v.getTag() instanceof WorkspaceItemInfo);
        boolean willBecomeShortcut = (newView.getTag() instanceof WorkspaceItemInfo);

        if (aboveShortcut && willBecomeShortcut) {
            WorkspaceItemInfo sourceInfo = (WorkspaceItemInfo) newView.getTag();
            WorkspaceItemInfo destInfo = (WorkspaceItemInfo) v.getTag();
            // if the drag started here, we need to remove it from the workspace
            if (!external) {
                getParentCellLayoutForView(mDragInfo.cell).removeView(mDragInfo.cell);
            }

            target.removeView(v);
            FolderIcon fi = mLauncher.addFolder(target, container, screenId, targetCell[0],
                    targetCell[1]);
            destInfo.cellX = -1;
            destInfo.cellY = -1;
            sourceInfo.cellX = -1;
            sourceInfo.cellY = -1;

            fi.addItem(destInfo);
            fi.addItem(sourceInfo);
            if (d != null && d.dragView != null) {
                d.deferDragViewCleanupPostAnimation = false;
            }
            return true;
        }
        return false;
    }

    /** Puts the dropped icon into the folder under the drop. */
    public boolean addToExistingFolderIfNecessary(View newView, CellLayout target,
            int[] targetCell, float distance, DragObject d, boolean external) {
        if (distance > getMaxDistanceForFolderCreation(target)) return false;

        View dropOverView = target.getChildAt(targetCell[0], targetCell[1]);
        if (!mAddToExistingFolderOnDrop) return false;
        mAddToExistingFolderOnDrop = false;

        if (dropOverView instanceof FolderIcon) {
            FolderIcon fi = (FolderIcon) dropOverView;
            if (fi.acceptDrop(d.dragInfo)) {
                fi.onDrop(d, false /* itemReturnedOnFailedDrop */);

                // if the drag started here, we need to remove it from the workspace
                if (!external) {
                    getParentCellLayoutForView(mDragInfo.cell).removeView(mDragInfo.cell);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void prepareAccessibilityDrop() {
    }

    @Override
    public void onDrop(final DragObject d, DragOptions options) {
        mDragViewVisualCenter = d.getVisualCenter(mDragViewVisualCenter);
        CellLayout dropTargetLayout = mDropToLayout;

        // We want the point to be mapped to the dragTarget.
        if (dropTargetLayout != null) {
            mapPointFromDropLayout(dropTargetLayout, mDragViewVisualCenter);
        }

        if (d instanceof BatchDragObject && ((BatchDragObject) d).batchDrag) {
            if (dropTargetLayout != null) {
                onDropBatchIcons(mTargetCell, dropTargetLayout, d);
            }
            return;
        }

        boolean droppedOnOriginalCell = false;
        final View cell = mDragInfo == null ? null : mDragInfo.cell;
        if (cell == null) {
            // An item from outside the workspace (all apps, widgets) is added by the launcher.
            if (dropTargetLayout != null) {
                onDropExternal(mTargetCell, dropTargetLayout, d);
            }
            return;
        }
        if (dropTargetLayout != null && !d.cancelled) {
            // Move internally
            boolean hasMovedLayouts = (getParentCellLayoutForView(cell) != dropTargetLayout);
            boolean hasMovedIntoHotseat = mLauncher.isHotseatLayout(dropTargetLayout);
            int container = hasMovedIntoHotseat
                    ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
                    : LauncherSettings.Favorites.CONTAINER_DESKTOP;
            int screenId = (mTargetCell[0] < 0)
                    ? mDragInfo.screenId : getIdForScreen(dropTargetLayout);
            int spanX = mDragInfo != null ? mDragInfo.spanX : 1;
            int spanY = mDragInfo != null ? mDragInfo.spanY : 1;
            // First we find the cell nearest to point at which the item is
            // dropped, without any consideration to whether there is an item there.

            mTargetCell = findNearestArea((int) mDragViewVisualCenter[0],
                    (int) mDragViewVisualCenter[1], spanX, spanY, dropTargetLayout, mTargetCell);
            float distance = dropTargetLayout.getDistanceFromCell(mDragViewVisualCenter[0],
                    mDragViewVisualCenter[1], mTargetCell);

            // If the item being dropped is a shortcut and the nearest drop
            // cell also contains a shortcut, then create a folder with the two shortcuts.
            if (createUserFolderIfNecessary(cell, container,
                    dropTargetLayout, mTargetCell, distance, false, d)
                    || addToExistingFolderIfNecessary(cell, dropTargetLayout, mTargetCell,
                    distance, d, false)) {
                mLauncher.getStateManager().goToState(LauncherState.NORMAL);
                return;
            }

            // Aside from the special case where we're dropping a shortcut onto a shortcut,
            // we need to find the nearest cell location that is vacant
            ItemInfo item = d.dragInfo;
            int minSpanX = item.spanX;
            int minSpanY = item.spanY;
            if (item.minSpanX > 0 && item.minSpanY > 0) {
                minSpanX = item.minSpanX;
                minSpanY = item.minSpanY;
            }

            droppedOnOriginalCell = item.screenId == screenId && item.container == container
                    && item.cellX == mTargetCell[0] && item.cellY == mTargetCell[1];

            int[] resultSpan = new int[2];
            mTargetCell = dropTargetLayout.performReorder((int) mDragViewVisualCenter[0],
                    (int) mDragViewVisualCenter[1], minSpanX, minSpanY, spanX, spanY, cell,
                    mTargetCell, resultSpan, CellLayout.MODE_ON_DROP);

            boolean foundCell = mTargetCell[0] >= 0 && mTargetCell[1] >= 0;

            if (foundCell) {
                if (getScreenIdForPageIndex(mCurrentPage) != screenId && !hasMovedIntoHotseat) {
                    snapToPage(getPageIndexForScreenId(screenId));
                }

                final ItemInfo info = (ItemInfo) cell.getTag();
                if (hasMovedLayouts) {
                    // Reparent the view
                    CellLayout parentCell = getParentCellLayoutForView(cell);
                    if (parentCell != null) {
                        parentCell.removeView(cell);
                    }
                    addInScreen(cell, container, screenId, mTargetCell[0], mTargetCell[1],
                            info.spanX, info.spanY);
                }

                // update the item's position after drop
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
                lp.cellX = lp.tmpCellX = mTargetCell[0];
                lp.cellY = lp.tmpCellY = mTargetCell[1];
                lp.cellHSpan = item.spanX;
                lp.cellVSpan = item.spanY;
                lp.isLockedToGrid = true;

                mLauncher.getModelWriter().modifyItemInDatabase(info, container, screenId,
                        lp.cellX, lp.cellY, item.spanX, item.spanY);
            } else {
                if (!options.isAccessibleDrag) {
                    onNoCellFound(dropTargetLayout);
                }
                // If we can't find a drop location, we return the item to its original position
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
                mTargetCell[0] = lp.cellX;
                mTargetCell[1] = lp.cellY;
                CellLayout layout = (CellLayout) cell.getParent().getParent();
                layout.markCellsAsOccupiedForView(cell);
            }
        }

        final CellLayout parent = (CellLayout) cell.getParent().getParent();
        if (d.dragView != null) {
            d.deferDragViewCleanupPostAnimation = false;
        }
        cell.setVisibility(VISIBLE);
        parent.onDropChild(cell);
        mLauncher.getStateManager().goToState(LauncherState.NORMAL);
    }

    /**
     * Adds an item dragged in from outside the workspace (all apps) at the target cell.
     */
    protected void onDropExternal(final int[] touchXY, final CellLayout cellLayout, DragObject d) {
        ItemInfo info = d.dragInfo;
        int spanX = info.spanX;
        int spanY = info.spanY;
        final int container = mLauncher.isHotseatLayout(cellLayout)
                ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
                : LauncherSettings.Favorites.CONTAINER_DESKTOP;
        final int screenId = getIdForScreen(cellLayout);
        mTargetCell = findNearestArea((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], 1, 1, cellLayout, mTargetCell);
        WorkspaceItemInfo item = info instanceof com.android.launcher3.model.data.AppInfo
                ? ((com.android.launcher3.model.data.AppInfo) info).makeWorkspaceItem()
                : info instanceof WorkspaceItemInfo ? (WorkspaceItemInfo) info : null;
        View view = item == null ? null : mLauncher.createShortcut(cellLayout, item);
        if (view != null) {
            float distance = cellLayout.getDistanceFromCell(mDragViewVisualCenter[0],
                    mDragViewVisualCenter[1], mTargetCell);
            if (createUserFolderIfNecessary(view, container, cellLayout, mTargetCell, distance,
                    true, d) || addToExistingFolderIfNecessary(view, cellLayout, mTargetCell,
                    distance, d, true)) {
                return;
            }
        }
        int[] resultSpan = new int[2];
        mTargetCell = cellLayout.performReorder((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], info.minSpanX, info.minSpanY, spanX, spanY, null,
                mTargetCell, resultSpan, CellLayout.MODE_ON_DROP_EXTERNAL);
        if (mTargetCell[0] < 0) {
            onNoCellFound(cellLayout);
            return;
        }
        if (info instanceof PendingAddItemInfo) {
            // A widget from the picker: the launcher binds it and puts it in the room found.
            mLauncher.addPendingItem((PendingAddItemInfo) info, container, screenId, mTargetCell,
                    resultSpan[0], resultSpan[1]);
            return;
        }
        if (item == null) {
            return;
        }
        mLauncher.getModelWriter().addOrMoveItemInDatabase(item, container, screenId,
                mTargetCell[0], mTargetCell[1]);
        addInScreen(view, container, screenId, mTargetCell[0], mTargetCell[1], 1, 1);
        cellLayout.onDropChild(view);
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        // We want the workspace to have the whole area of the display (it will find the correct
        // cell layout to drop to in the existing drag/drop logic.
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }

    @Override
    public void onDragEnter(DragObject d) {
        mCreateUserFolderOnDrop = false;
        mAddToExistingFolderOnDrop = false;

        mDropToLayout = null;
        mDragViewVisualCenter = d.getVisualCenter(mDragViewVisualCenter);
        setDropLayoutForDragObject(d, mDragViewVisualCenter[0], mDragViewVisualCenter[1]);
    }

    @Override
    public void onDragExit(DragObject d) {
        // Here we store the final page that will be dropped to, if the workspace in fact
        // receives the drop
        mDropToLayout = mDragTargetLayout;
        if (mDragMode == DRAG_MODE_CREATE_FOLDER) {
            mCreateUserFolderOnDrop = true;
        } else if (mDragMode == DRAG_MODE_ADD_TO_FOLDER) {
            mAddToExistingFolderOnDrop = true;
        }

        // Reset the previous drag target
        setCurrentDropLayout(null, d);
        setCurrentDragOverlappingLayout(null);
        mReorderAlarm.cancelAlarm();
    }

    protected void setCurrentDropLayout(CellLayout layout) {
        setCurrentDropLayout(layout, null);
    }

    /** The layouts that the drag leaves and enters are told of it, with the drag. */
    protected void setCurrentDropLayout(CellLayout layout, DragObject d) {
        if (mDragTargetLayout != null) {
            mDragTargetLayout.revertTempState();
            mDragTargetLayout.onDragExit(d);
        }
        mDragTargetLayout = layout;
        if (mDragTargetLayout != null) {
            mDragTargetLayout.onDragEnter(d);
        }
        cleanupReorder(true);
        cleanupFolderCreation();
        setCurrentDropOverCell(-1, -1);
    }

    protected void setCurrentDragOverlappingLayout(CellLayout layout) {
        mDragOverlappingLayout = layout;
    }

    protected void cleanupFolderCreation() {
        if (mDragOverFolderIcon != null) {
            mDragOverFolderIcon.onDragExit();
            mDragOverFolderIcon = null;
        }
        mFolderCreationAlarm.setOnAlarmListener(null);
        mFolderCreationAlarm.cancelAlarm();
    }

    protected void cleanupReorder(boolean cancelAlarm) {
        // Any pending reorders are canceled
        if (cancelAlarm) {
            mReorderAlarm.cancelAlarm();
        }
        mLastReorderX = -1;
        mLastReorderY = -1;
    }

    protected void setCurrentDropOverCell(int x, int y) {
        if (x != mDragOverX || y != mDragOverY) {
            mDragOverX = x;
            mDragOverY = y;
            setDragMode(DRAG_MODE_NONE);
        }
    }

    protected void setDragMode(int dragMode) {
        if (dragMode != mDragMode) {
            if (dragMode == DRAG_MODE_NONE) {
                cleanupAddToFolder();
                // We don't want to cancel the re-order alarm every time the target cell changes
                // as this feels to slow / unresponsive.
                cleanupReorder(false);
                cleanupFolderCreation();
            } else if (dragMode == DRAG_MODE_ADD_TO_FOLDER) {
                cleanupReorder(true);
                cleanupFolderCreation();
            } else if (dragMode == DRAG_MODE_CREATE_FOLDER) {
                cleanupAddToFolder();
                cleanupReorder(true);
            } else if (dragMode == DRAG_MODE_REORDER) {
                cleanupAddToFolder();
                cleanupFolderCreation();
            }
            mDragMode = dragMode;
        }
    }

    protected void cleanupAddToFolder() {
        if (mDragOverFolderIcon != null) {
            mDragOverFolderIcon.onDragExit();
            mDragOverFolderIcon = null;
        }
    }

    /**
     * Updates {@link #mDragTargetLayout} and {@link #mDragOverlappingLayout}
     * based on the DragObject's position.
     *
     * @return whether the drop layout changed.
     */
    protected boolean setDropLayoutForDragObject(DragObject d, float centerX, float centerY) {
        CellLayout layout = null;
        // Test to see if we are over the hotseat first
        if (mLauncher.getHotseat() != null && !isDragWidget(d)) {
            if (isPointInSelfOverHotseat(d.x, d.y)) {
                layout = mLauncher.getHotseat();
            }
        }

        int nextPage = getNextPage();
        if (layout == null) {
            // Test to see if we are over the current page.
            mTempFXY[0] = d.x;
            mTempFXY[1] = d.y;
            layout = verifyInsidePage(nextPage, mTempFXY);
        }
        if (layout != mDragTargetLayout) {
            setCurrentDropLayout(layout, d);
            setCurrentDragOverlappingLayout(layout);
            return true;
        }
        return false;
    }

    protected boolean isDragWidget(DragObject d) {
        return d.dragInfo != null && (d.dragInfo.itemType
                == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET);
    }

    /**
     * Returns the child CellLayout if the point is inside the page coordinates, null otherwise.
     */
    protected CellLayout verifyInsidePage(int pageNo, float[] touchXy) {
        if (pageNo >= 0 && pageNo < getPageCount()) {
            CellLayout cl = (CellLayout) getChildAt(pageNo);
            mapPointFromSelfToChild(cl, touchXy);
            if (touchXy[0] >= 0 && touchXy[0] <= cl.getWidth()
                    && touchXy[1] >= 0 && touchXy[1] <= cl.getHeight()) {
                // This point is inside the cell layout
                return cl;
            }
        }
        return null;
    }

    /** Whether the workspace point lies over the dock. */
    public boolean isPointInSelfOverHotseat(int x, int y) {
        Hotseat hotseat = mLauncher.getHotseat();
        if (hotseat == null) return false;
        mTempXY[0] = x;
        mTempXY[1] = y;
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(this, mTempXY);
        Rect r = new Rect();
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(hotseat, r);
        return r.contains(mTempXY[0], mTempXY[1]);
    }

    /** Maps a workspace point into the page or dock coordinates. */
    public void mapPointFromDropLayout(CellLayout layout, float[] xy) {
        if (mLauncher.isHotseatLayout(layout)) {
            mTempXY[0] = (int) xy[0];
            mTempXY[1] = (int) xy[1];
            mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(this, mTempXY);
            mLauncher.getDragLayer().mapCoordInSelfToDescendant(layout, mTempXY);
            xy[0] = mTempXY[0];
            xy[1] = mTempXY[1];
        } else {
            mapPointFromSelfToChild(layout, xy);
        }
    }

    /** Maps a point from the workspace's coordinates into the page's. */
    void mapPointFromSelfToChild(View v, float[] xy) {
        xy[0] = xy[0] - v.getLeft() + getScrollX();
        xy[1] = xy[1] - v.getTop() + getScrollY();
    }

    @Override
    public void onDragOver(DragObject d) {
        // Skip drag over events while we are dragging over side pages
        if (!transitionStateShouldAllowDrop()) return;

        ItemInfo item = d.dragInfo;
        if (item == null) {
            return;
        }
        if (item.spanX < 0 || item.spanY < 0) {
            throw new RuntimeException("Improper spans found");
        }
        mDragViewVisualCenter = d.getVisualCenter(mDragViewVisualCenter);

        final View child = (mDragInfo == null) ? null : mDragInfo.cell;
        setDropLayoutForDragObject(d, mDragViewVisualCenter[0], mDragViewVisualCenter[1]);

        // Handle the drag over
        if (mDragTargetLayout != null) {
            // We want the point to be mapped to the dragTarget.
            mapPointFromDropLayout(mDragTargetLayout, mDragViewVisualCenter);

            int minSpanX = item.spanX;
            int minSpanY = item.spanY;
            if (item.minSpanX > 0 && item.minSpanY > 0) {
                minSpanX = item.minSpanX;
                minSpanY = item.minSpanY;
            }

            mTargetCell = findNearestArea((int) mDragViewVisualCenter[0],
                    (int) mDragViewVisualCenter[1], minSpanX, minSpanY, mDragTargetLayout,
                    mTargetCell);
            int reorderX = mTargetCell[0];
            int reorderY = mTargetCell[1];

            setCurrentDropOverCell(mTargetCell[0], mTargetCell[1]);

            float targetCellDistance = mDragTargetLayout.getDistanceFromCell(
                    mDragViewVisualCenter[0], mDragViewVisualCenter[1], mTargetCell);

            manageFolderFeedback(targetCellDistance, d);

            boolean nearestDropOccupied = mDragTargetLayout.isNearestDropLocationOccupied((int)
                    mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1], item.spanX,
                    item.spanY, child, mTargetCell);

            if (!nearestDropOccupied) {
                mDragTargetLayout.revertTempState();
            } else if ((mDragMode == DRAG_MODE_NONE || mDragMode == DRAG_MODE_REORDER)
                    && !mReorderAlarm.alarmPending() && (mLastReorderX != reorderX
                    || mLastReorderY != reorderY)) {
                // Otherwise, if we aren't adding to or creating a folder and there's no pending
                // reorder, then we schedule a reorder
                ReorderAlarmListener listener = new ReorderAlarmListener(mDragViewVisualCenter,
                        minSpanX, minSpanY, item.spanX, item.spanY, d, child);
                mReorderAlarm.setOnAlarmListener(listener);
                mReorderAlarm.setAlarm(REORDER_TIMEOUT);
            }

            if (mDragMode == DRAG_MODE_CREATE_FOLDER || mDragMode == DRAG_MODE_ADD_TO_FOLDER
                    || !nearestDropOccupied) {
                if (mDragTargetLayout != null) {
                    mDragTargetLayout.revertTempState();
                }
            }
        }
    }

    /**
     * Shows whether a drop here would make a folder or add to one, after the item rested there.
     */
    protected void manageFolderFeedback(float distance, DragObject dragObject) {
        if (distance > getMaxDistanceForFolderCreation(mDragTargetLayout)) {
            if ((mDragMode == DRAG_MODE_ADD_TO_FOLDER
                    || mDragMode == DRAG_MODE_CREATE_FOLDER)) {
                setDragMode(DRAG_MODE_NONE);
            }
            return;
        }

        final View dragOverView = mDragTargetLayout.getChildAt(mTargetCell[0], mTargetCell[1]);
        ItemInfo info = dragObject.dragInfo;
        boolean userFolderPending = willCreateUserFolder(info, dragOverView, false);
        if (mDragMode == DRAG_MODE_NONE && userFolderPending) {
            mFolderCreationAlarm.setOnAlarmListener(new FolderCreationAlarmListener(
                    mDragTargetLayout, mTargetCell[0], mTargetCell[1]));
            mFolderCreationAlarm.setAlarm(FOLDER_CREATION_TIMEOUT);
            return;
        }

        boolean willAddToFolder = willAddToExistingUserFolder(info, dragOverView);
        if (willAddToFolder && mDragMode == DRAG_MODE_NONE) {
            mDragOverFolderIcon = ((FolderIcon) dragOverView);
            mDragOverFolderIcon.onDragEnter(info);
            if (mDragTargetLayout != null) {
                mDragTargetLayout.revertTempState();
            }
            setDragMode(DRAG_MODE_ADD_TO_FOLDER);
            return;
        }

        if (mDragMode == DRAG_MODE_ADD_TO_FOLDER && !willAddToFolder) {
            setDragMode(DRAG_MODE_NONE);
        }
        if (mDragMode == DRAG_MODE_CREATE_FOLDER && !userFolderPending) {
            setDragMode(DRAG_MODE_NONE);
        }
    }

    class FolderCreationAlarmListener implements OnAlarmListener {
        final CellLayout layout;
        final int cellX;
        final int cellY;

        FolderCreationAlarmListener(CellLayout layout, int cellX, int cellY) {
            this.layout = layout;
            this.cellX = cellX;
            this.cellY = cellY;
        }

        public void onAlarm(Alarm alarm) {
            setDragMode(DRAG_MODE_CREATE_FOLDER);
        }
    }

    protected class ReorderAlarmListener implements OnAlarmListener {
        final float[] dragViewCenter;
        final int minSpanX, minSpanY, spanX, spanY;
        final DragObject dragObject;
        final View child;

        public ReorderAlarmListener(float[] dragViewCenter, int minSpanX, int minSpanY,
                int spanX, int spanY, DragObject dragObject, View child) {
            this.dragViewCenter = dragViewCenter;
            this.minSpanX = minSpanX;
            this.minSpanY = minSpanY;
            this.spanX = spanX;
            this.spanY = spanY;
            this.child = child;
            this.dragObject = dragObject;
        }

        public void onAlarm(Alarm alarm) {
            if (mDragTargetLayout == null) {
                return;
            }
            int[] resultSpan = new int[2];
            mTargetCell = findNearestArea((int) mDragViewVisualCenter[0],
                    (int) mDragViewVisualCenter[1], minSpanX, minSpanY, mDragTargetLayout,
                    mTargetCell);
            mLastReorderX = mTargetCell[0];
            mLastReorderY = mTargetCell[1];

            mTargetCell = mDragTargetLayout.performReorder((int) mDragViewVisualCenter[0],
                    (int) mDragViewVisualCenter[1], minSpanX, minSpanY, spanX, spanY,
                    child, mTargetCell, resultSpan, CellLayout.MODE_DRAG_OVER);

            if (mTargetCell[0] < 0 || mTargetCell[1] < 0) {
                mDragTargetLayout.revertTempState();
            } else {
                setDragMode(DRAG_MODE_REORDER);
            }
        }
    }

    /**
     * Calculate the nearest cell where the given object would be dropped.
     *
     * pixelX and pixelY should be in the coordinate system of layout
     */
    protected int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY,
            CellLayout layout, int[] recycle) {
        return layout.findNearestArea(pixelX, pixelY, spanX, spanY, recycle);
    }

    @Override
    public void onDropCompleted(final View target, final DragObject d, final boolean success) {
        if (success) {
            if (target != this && mDragInfo != null) {
                removeWorkspaceItem(mDragInfo.cell);
            }
        } else if (mDragInfo != null) {
            final CellLayout cellLayout = mLauncher.getCellLayout(
                    mDragInfo.container, mDragInfo.screenId);
            if (cellLayout != null) {
                cellLayout.onDropChild(mDragInfo.cell);
            }
        }
        View cell = getHomescreenIconByItemId(d.originalDragInfo.id);
        if (d.cancelled && cell != null) {
            cell.setVisibility(VISIBLE);
        }
        mDragInfo = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * An operator over the items of the workspace, given each item and its view.
     */
    public interface ItemOperator {
        /**
         * Process the next itemInfo, possibly with side-effect on the next item.
         *
         * @param info info for the shortcut
         * @param view view for the shortcut
         * @return true if done, false to continue the map
         */
        boolean evaluate(ItemInfo info, View view);
    }
}
