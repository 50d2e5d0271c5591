/*
 * Lets the user multi-select shortcut icons in page-preview mode, then batch-drag them, merge
 * folders or form a new folder from them. Selected icons sit in one ordered list, which is
 * mirrored into two concurrent maps: one keyed by desktop screen id and one keyed by the owning
 * Folder. startBatchDrag turns every selected icon into a BatchDragView and flies each one to the
 * long-pressed icon. When the 420 ms gather timer completes, the workspace takes over the shared
 * drag and the tail animation follows the finger. Lifting the finger before that point runs
 * goBackAnimation instead. mAnimateState decides how touches are routed, and it blocks
 * generateFolderIcon and mergeFolder while another animation is running. Drop completion and
 * leaving page preview both clear the selection.
 */
package com.oppo.launcher.batchdrag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.ColorCellLayout;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Workspace;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.folder.ClippedFolderIconLayoutRule;
import com.android.launcher3.folder.ColorFolder;
import com.android.launcher3.folder.ColorFolderIcon;
import com.android.launcher3.folder.ColorPreviewBackground;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.graphics.DragPreviewProvider;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oplus.common.utils.SoundPlayerUtil;
import com.oppo.launcher.ColorBatchDragSource;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FolderNameHelper;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;
import com.oppo.launcher.TraceLog;
import com.oppo.launcher.UiConfig;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.VibratorUtils;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.layoutArrangement.LayoutUtilsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens to launcher state changes only so that reaching any state other than PAGE_PREVIEW drops
 * the whole selection (see onStateTransitionComplete).
 */
public class BatchDragViewManager implements StateManager.StateListener<LauncherState> {

    private static final String TAG = "BatchDragViewManager";

    private static final int BATCH_VIBRATION_DURATION = 30;

    /**
     * The animation states look like bit flags, but mAnimateState only ever holds one of them and
     * is compared with == and !=, never combined bitwise.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_COME_HERE_ANIMATION = 1;
    private static final int STATE_TAIL_ANIMATION = 2;
    private static final int STATE_END_COME_HERE_ANIMATION = 4;
    private static final int STATE_CREATE_FOLDER_ANIM = 8;
    private static final int STATE_MERGE_FOLDER_ANIM = 16;

    /**
     * Public length of the return flight that goBackAnimation plays for workspace icons.
     */
    public static final int GO_BACK_ANIMATION_DURATION = 350;

    /**
     * Length of the alpha fade of the dragged folder's background in mergeFolder.
     */
    private static final int DROP_IN_DURATION_FADE_BACKGROUND = 90;

    private Launcher mLauncher;
    private ColorWorkspace mWorkspace;
    private SoundPlayerUtil mSoundPlayerUtilInstance;
    /**
     * Shared renderer for the item count badge; it is attached to the head drag view only when
     * more than one view is dragged.
     */
    private BatchDragCountRender mCountRender;

    /**
     * Always the last element of mDragViewList, which is the view built from selection index 0; it
     * is null again after destroyDragViewsInDragLayer.
     */
    private BatchDragView mHeadDragView;
    private int[] mTempXY = new int[2];
    private Rect mTempRect = new Rect();
    /**
     * Filled in reverse selection order by startBatchDrag but in forward order by
     * createAnimateViewsToFolder, so its order depends on which path built it.
     */
    private List<BatchDragView> mDragViewList = new ArrayList<>();
    /**
     * Order matters: index 0 becomes the batch head and the source of the folder name, and
     * isCellLayoutHasSelectedView can move an entry to the front.
     */
    private List<BubbleTextView> mSelectedViewList = new ArrayList<>();
    /**
     * Holds desktop items only, keyed by their screenId; a key is removed as soon as its list
     * becomes empty, so every key has at least one view.
     */
    private ConcurrentHashMap<Integer, List<BubbleTextView>> mScreenSelectedViewMap = new ConcurrentHashMap<>();
    /**
     * Holds items that live inside folders, keyed by the Folder instance; emptied lists are
     * removed just as in the screen map.
     */
    private ConcurrentHashMap<Folder, List<BubbleTextView>> mFolderSelectedViewMap = new ConcurrentHashMap<>();

    private int mAnimateState = STATE_INIT;
    /**
     * Last touch position, written by dispatchTouchEvent for every event in PAGE_PREVIEW; it
     * places new drag views and is the target that updateRectToIfTouchMove tracks.
     */
    private int mMotionX;
    private int mMotionY;
    private int mRegistrationX; // mHeadDragView的RegistrationX
    private int mRegistrationY; // mHeadDragView的RegistrationY

    /**
     * A sound id of 0 means loading failed or never ran; mPrepared flips to true in the
     * load-complete callback, and both must hold before the gather sound plays.
     */
    private int mGatherId = 0;
    private boolean mPrepared = false;

    /**
     * Replaced with a new set on every batch animation, so isRunning always reflects the latest
     * gather, return or go-back run.
     */
    private AnimatorSet mBatchAnimatorSet = new AnimatorSet();
    private ValueAnimator mReadyForTailAnimator = new ValueAnimator();
    private BatchDragTailAnimation mTailAnimation = new BatchDragTailAnimation();

    // 标志位用于判断是否是生成文件夹动画时序的退出
    private boolean mFolderIconGenerating = false;

    /**
     * Sound loading starts here, so the gather sound may not be ready for the very first drag;
     * playGatherSound then stays silent.
     */
    public BatchDragViewManager(Launcher launcher, ColorWorkspace workspace) {
        this.mLauncher = launcher;
        this.mWorkspace = workspace;
        this.mCountRender = new BatchDragCountRender(mLauncher);
        mSoundPlayerUtilInstance = SoundPlayerUtil.getInstance();
        initGatherData();
    }

    private void initGatherData() {
        try {
            // loadFile returns the sound id used later by play; any exception during loading is
            // only logged, which leaves mGatherId at 0.
            mGatherId = mSoundPlayerUtilInstance.loadFile(mLauncher, R.raw.gather, 1);
            mSoundPlayerUtilInstance.setCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool sound, int sampleId, int status) {
                    mPrepared = true;
                }
            });
        } catch (Exception e) {
            DebugLog.i(TAG, "initGatherData e = " + e);
        }
    }

    private void playGatherSound() {
        try {
            // Plays the sound once at normal rate and full volume on both channels; failures are
            // logged and never reach the drag flow.
            if (mGatherId != 0 && mPrepared) {
                SoundPlayerUtil.getInstance().play(mGatherId, 1.f, 1.f, 1, 0, 1.f);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "playGatherSound e " + e);
        }
    }

    /**
     * 当界面上有数据发生变化时，检查选中的view
     * 在添加和移动的时候可能将选中的view位置覆盖，需要重新释放
     */
    public void selectViewIfNessary(View view) {
        // When a view is rebound to an item that is already selected, the old view holding the
        // same ItemInfo instance (compared with ==) is dropped from the list and both maps.
        // selectView then adds the new view in its place, so the item stays selected on the new
        // view.
        if (view == null || view.getTag() == null || !(view.getTag() instanceof ItemInfo)) {
            return;
        }
        ItemInfo itemInfo = (ItemInfo) view.getTag();
        boolean selected = false;
        for (BubbleTextView selectedView : mSelectedViewList) {
            if (selectedView != null) {
                if (itemInfo == selectedView.getTag()) {
                    selected = true;
                    // The break that follows the remove is required, because continuing the
                    // for-each loop over the list after removing from it would break its iterator.
                    mSelectedViewList.remove(selectedView);
                    removeViewFromMap(mScreenSelectedViewMap, selectedView);
                    removeViewFromMap(mFolderSelectedViewMap, selectedView);
                    break;
                }
            }
        }
        if (selected) {
            selectView(view);
        }

    }

    /**
     * Removes the view from every list in the map and deletes any key whose list becomes empty;
     * removing keys while iterating is allowed by ConcurrentHashMap's weakly consistent key set.
     */
    private <K> void removeViewFromMap(ConcurrentHashMap<K, List<BubbleTextView>> map, BubbleTextView view) {
        for (K key : map.keySet()) {
            List<BubbleTextView> list = map.get(key);
            if (list != null && list.remove(view) && list.isEmpty()) {
                map.remove(key);
            }
        }
    }

    /**
     * Toggles the selection of a shortcut view. An unselected view is added with an animation
     * unless the cap is reached, and a selected view is removed. Both maps are kept in step and
     * the preview buttons are refreshed each time.
     */
    public void selectView(View view) {
        if (view == null) {
            DebugLog.w(TAG, "selectView, view is null!");
            return;
        }
        ColorBubbleTextView bubbleTextView = (ColorBubbleTextView) view;

        Object tag = view.getTag();
        if (tag == null) {
            DebugLog.w(TAG, "selectView, tag is null!");
            return;
        }
        if (tag instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo info = (WorkspaceItemInfo) tag;
            if (mSelectedViewList.contains(bubbleTextView)) {
                bubbleTextView.setSelectedWithAnim(false);
                mSelectedViewList.remove(bubbleTextView);
                updateSelectedMap(bubbleTextView, info, false);
            } else {
                // The cap is one full page of cells; for example, 4 columns by 6 rows allows 24
                // selections, and a 25th tap only shows the toast.
                int maxSelectCount = UiConfig.getCols() * UiConfig.getRows();
                if (mSelectedViewList.size() >= maxSelectCount) {
                    mLauncher.showToastMsg(mLauncher,
                            String.format(mLauncher.getString(R.string.selected_item_exceeded_the_max_count),
                                    maxSelectCount),
                            true);
                } else {
                    bubbleTextView.setSelectedWithAnim(true);
                    mSelectedViewList.add(bubbleTextView);
                    updateSelectedMap(bubbleTextView, info, true);
                }
            }
            // Runs on every path through the shortcut branch, including a rejected add, so the
            // buttons always match the current count.
            updatePagePreviewButtonView();
            mLauncher.getPagePreviewManager().refreshIconSelectState(view);
            // 移除状态
            if (mSelectedViewList.size() <= 0) {
                // Deselecting the last item leaves page preview for TOGGLE_BAR, but only while no
                // folder is open, so emptying a selection inside an open folder keeps the mode.
                if (mLauncher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)
                        && Folder.getOpen(mLauncher) == null) {
                    mLauncher.getStateManager().goToState(ColorBaseLauncherState.TOGGLE_BAR);
                }
            }
        } else {
            DebugLog.w(TAG, "select view not a shortcut, tag = " + tag);
        }
    }

    private void updatePagePreviewButtonView() {

        int selectedSize = mSelectedViewList.size();
        DebugLog.debug(TAG, "updatePagePreviewButtonView -- selectedSize = " + selectedSize);

        // Forming a folder needs at least two selected items; in drawer mode the remove button
        // follows the selection count, otherwise it follows the uninstall-button setting.
        mLauncher.getPagePreviewManager().setFolderFormBtnEnable(selectedSize > 1);
        mLauncher.getPagePreviewManager().setRemoveBtnEnable(
                LauncherModeManager.getInstance().isInDrawerMode() ? selectedSize > 0
                        : Utilities.isEnableUninstallButton(mLauncher));
    }

    /**
     * 批量卸载之后更新右上角的列表
     */
    private void updatePagePreviewListItems() {
        // Both guards make this a silent no-op while the launcher or its page preview manager is
        // unavailable.
        if (mLauncher == null) {
            DebugLog.debug(TAG, "updatePagePreviewListItems(),mLauncher == null,return");
            return;
        }

        if (mLauncher.getPagePreviewManager() == null) {
            DebugLog.debug(TAG, "updatePagePreviewListItems(),mLauncher.getPagePreviewManager(),return");
            return;
        }

        mLauncher.getPagePreviewManager().updatePreviewListItems();
    }

    /**
     * 批量卸载时更新右上角的卸载列表
     */
    public void updateSelectedViewListAfterPackageDeleted(String packageName, UserHandle user) {
        // Nothing to update when the package or user is missing or when nothing is selected.
        if (TextUtils.isEmpty(packageName) || user == null || mSelectedViewList == null
                || mSelectedViewList.size() == 0) {
            DebugLog.debug(TAG, "updateSelectedViewList , packageName: " + packageName
                    + " , userHandle: " + user + " , mSelectedViewList : " + mSelectedViewList);
            return;
        }

        List<BubbleTextView> deleteViews = new ArrayList<>();
        // A selected item matches only when both its target package and its user handle equal the
        // deleted ones; items without a target component never match.
        for (BubbleTextView itemView: mSelectedViewList) {
            Object tagObject = itemView.getTag();
            if (tagObject instanceof WorkspaceItemInfo) {
                WorkspaceItemInfo info = (WorkspaceItemInfo) tagObject;
                if (info.getTargetComponent() != null) {
                    String targetPackageName = info.getTargetComponent().getPackageName();
                    UserHandle infoTargetUser = info.user;
                    if (packageName.equals(targetPackageName) && user.equals(
                            infoTargetUser)) {
                        deleteViews.add(itemView);
                    }
                }
            }
        }
        DebugLog.debug(TAG, "updateSelectedViewList , deleteViews size: " + deleteViews.size()
                + " , mSelectedViewList size: " + mSelectedViewList.size());
        if (deleteViews.size() == 0) {
            return;
        }

        // Matches are collected first and removed afterwards, so the for-each loop above never
        // sees a list that changes while it iterates.
        mSelectedViewList.removeAll(deleteViews);

        // 1.更新右上角的按钮的状态
        updatePagePreviewButtonView();

        // 2.更新右上角的列表
        updatePagePreviewListItems();
    }

    /**
     * Any item whose container is not the desktop is treated as a folder item. Desktop items are
     * grouped under their screenId, creating the list on the first add and dropping it when the
     * last view leaves.
     */
    private void updateSelectedMap(BubbleTextView view, WorkspaceItemInfo info, boolean added) {
        if (info.container != LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            updateFolderMap(view, added);
            return;
        }
        List<BubbleTextView> list = mScreenSelectedViewMap.get(info.screenId);
        if (list == null) {
            if (added) {
                list = new ArrayList<>();
                list.add(view);
                mScreenSelectedViewMap.put(info.screenId, list);
            } else {
                DebugLog.w(TAG, "updateSelectedMap. remove view, but not added! info = " + info);
            }
        } else {
            if (added) {
                list.add(view);
            } else {
                list.remove(view);
                if (list.isEmpty()) {
                    mScreenSelectedViewMap.remove(info.screenId);
                }
            }
        }
    }

    /**
     * The folder is taken from the view itself; a view without a folder is logged and left out of
     * the folder map.
     */
    private void updateFolderMap(BubbleTextView view, boolean added) {
        ColorBubbleTextView bubbleTextView = (ColorBubbleTextView) view;
        Folder folder = bubbleTextView.getFolder();
        if (folder == null) {
            DebugLog.e(TAG, "updateFolderMap -- folder is null! view = " + view.getTag());
            return;
        }

        List<BubbleTextView> list = mFolderSelectedViewMap.get(folder);
        if (list == null) {
            if (added) {
                list = new ArrayList<>();
                list.add(view);
                mFolderSelectedViewMap.put(folder, list);
            } else {
                DebugLog.w(TAG, "updateFolderMap. remove view, but not added! info = " + view.getTag());
            }
        } else {
            if (added) {
                list.add(view);
            } else {
                list.remove(view);
                if (list.isEmpty()) {
                    mFolderSelectedViewMap.remove(folder);
                }
            }
        }
    }

    /**
     * Number of currently selected views; zero blocks both batch drag and folder generation.
     */
    public int getSelectedViewCount() {
        return mSelectedViewList.size();
    }

    /**
     * Returns the internal list itself rather than a copy, so callers see later changes and their
     * own changes affect the selection.
     */
    public List<BubbleTextView> getSelectedViewList() {
        return mSelectedViewList;
    }

    /**
     * Returns null when the folder has no selected items, which callers treat the same as an empty
     * list.
     */
    private List<BubbleTextView> getSelectedViewList(Folder folder) {
        if (folder == null || mFolderSelectedViewMap == null) {
            return null;
        }
        return mFolderSelectedViewMap.get(folder);
    }

    /**
     * 拖拽文件夹时判断底层逻辑
     * @param view View
     * @return 是否能拖拽文件夹
     */
    public boolean isFolderContentSelected(View view) {
        // Returns true only for a FolderIcon whose folder currently has at least one selected
        // item, and never while a generated folder is still settling.
        if (view == null) {
            return false;
        }
        if (!(view instanceof FolderIcon)) {
            return false;
        }
        Folder folder = ((FolderIcon) view).getFolder();
        if (folder == null) {
            return false;
        }
        // 生成文件夹过程中就进行拖拽
        if (mFolderIconGenerating) {
            return false;
        }
        List<BubbleTextView> selectedViewList = getSelectedViewList(folder);
        if (selectedViewList != null && !selectedViewList.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Starts a batch drag from a long press on a selected view. It builds one drag view per
     * selection and flies them all to the pressed icon. It then arms a timer that hands the drag
     * to the workspace, and plays haptic and sound feedback.
     */
    public void startBatchDrag(View longClickView, DragOptions options, DragSource source) {

        // check
        if (!(longClickView instanceof BubbleTextView)) {
            DebugLog.w(TAG, "batch drag must long click on BubbleTextView!");
            return;
        }
        // A long press on an unselected icon never starts a batch, even when other icons are
        // selected.
        if (!longClickView.isSelected()) {
            DebugLog.w(TAG, "batch drag must long click on selected view!");
            return;
        }
        int count = this.getSelectedViewCount();
        if (count == 0) {
            DebugLog.d(TAG, "startBatchDrag -- invalid condition, count = " + count);
            return;
        }

        // 1. create BatchDragView
        mDragViewList.clear();
        BatchDragView longClickDragView = null;
        // Iterates from the end of the selection so selection index 0 is appended last and becomes
        // the head (needIcon marks it). For example, a selection [A, B, C] with B pressed gives
        // mDragViewList [C, B, A], and A is the head. Only the pressed view gets a touch-relative
        // registration point.
        for (int i = count - 1; i >= 0; i--) {
            BubbleTextView bubbleTextView = mSelectedViewList.get(i);
            boolean needIcon = (i == 0);
            if (bubbleTextView == longClickView) {
                longClickDragView = createBatchDragView((BubbleTextView) longClickView, needIcon, true);
                mDragViewList.add(longClickDragView);
            } else {
                mDragViewList.add(createBatchDragView(bubbleTextView, needIcon, false));
            }
        }

        // close all RoundPopups and Folders
        AbstractFloatingView.closeAllOpenViews(mLauncher, true);

        // 2. set HeadDragView and BatchCountRender
        if (longClickDragView == null) {
            // Stops the batch when the long-pressed view was not found in the selection list.
            return;
        }

        int number = mDragViewList.size();
        DebugLog.debugDrag(TAG, "startBatchDrag -- drag view created, mDragViewList.size = " + mDragViewList.size());
        mHeadDragView = mDragViewList.get(number - 1);
        // With several views, the head takes the pressed view's registration point so it sits
        // under the finger, and it gets a count badge sized from the pressed icon's bounds. A
        // single view needs no badge.
        if (mHeadDragView != null && number > 1) {
            mHeadDragView.setRegistrationX(longClickDragView.getRegistrationX());
            mHeadDragView.setRegistrationY(longClickDragView.getRegistrationY());
            mHeadDragView.setBatchCountRender(mCountRender);

            BatchDragCountRender.DrawParams counterParams = new BatchDragCountRender.DrawParams();
            counterParams.number = number;
            BubbleTextView bubbleTextView = (BubbleTextView) longClickView;
            bubbleTextView.getIconBounds(counterParams.iconBounds);
            mHeadDragView.setDragCountParams(counterParams);
        }

        // 3. start animation
        DragLayer dragLayer = mLauncher.getDragLayer();
        // 动画终点的位置
        Rect to = new Rect();
        // The flight target is the pressed view's rectangle in drag-layer coordinates, moved to
        // the top-left of its icon area.
        dragLayer.getDescendantRectRelativeToSelf(longClickView, to);
        Rect iconBounds = new Rect();
        ((BubbleTextView) longClickView).getIconBounds(iconBounds);
        to.offset(iconBounds.left, iconBounds.top);

        mRegistrationX = longClickDragView.getRegistrationX();
        mRegistrationY = longClickDragView.getRegistrationY();
        // Clamps the vertical registration into 0..to.height(); for example, with a 200 px target
        // height, a value of 230 becomes 200 and a value of -15 becomes 0.
        if (mRegistrationY > to.height()) {
            mRegistrationY = to.height();
        } else if (mRegistrationY < 0) {
            mRegistrationY = 0;
        }

        mBatchAnimatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();

        // Each flight gets a random start delay of 0 to 7 ms, and the last one (the head) is fixed
        // at 1 ms, so the views do not all start together.
        Random random = new Random();
        int size = mDragViewList.size();
        DragSource dragSource = null;
        for (int i = 0; i < size; i++) {
            BatchDragView dragView = mDragViewList.get(i);
            int millisecond = random.nextInt(8);
            BubbleTextView bubbleTextView = (BubbleTextView) dragView.getOriginalView();
            // 动画起点
            Rect rect = new Rect();
            if (bubbleTextView instanceof ISelectableBubbleTextView) {
                dragSource = ((ISelectableBubbleTextView) bubbleTextView).getDragSource();
            }
            // Folder items notify their folder first. They then start from their own position if
            // the folder is open or animating, and from the folder icon if it is closed.
            if (dragSource instanceof ColorFolder) {
                ColorFolder folder = (ColorFolder) dragSource;
                folder.itemStartBatchDrag(bubbleTextView);
                // get location of actual screen
                if (folder.isOpenedOrAnimating()) {
                    dragLayer.getDescendantRectRelativeToSelf(dragView, rect);
                } else {
                    FolderIcon folderIcon = folder.getFolderIcon();
                    dragLayer.getDescendantRectRelativeToSelf(folderIcon, rect);
                }
            } else if (dragSource instanceof Workspace) {
                // Workspace items free their grid cells and get cell coordinates of -1, so layout
                // passes during the drag ignore them; goBackAnimation restores both.
                CellLayout cellLayout = mWorkspace.getParentCellLayoutForView(bubbleTextView);
                if (cellLayout != null) {
                    cellLayout.markCellsAsUnoccupiedForView(bubbleTextView);
                }
                clearChildLayoutParams(bubbleTextView);
                // get location of actual screen
                dragLayer.getDescendantRectRelativeToSelf(bubbleTextView, rect);
            } else {
                DebugLog.w(TAG, "batch drag view can not support this drag source! source = " + dragSource
                        + ", tag = " + bubbleTextView.getTag());
                // A view from any other source keeps its drag view but gets no flight animation.
                continue;
            }

            // Moves the start rectangle to the icon area so that start and target refer to the
            // same point of each view.
            bubbleTextView.getIconBounds(iconBounds);
            rect.offset(iconBounds.left, iconBounds.top);

            if (i == size - 1) {
                millisecond = 1;
            }

            // Every view flies over 420 ms with the ease curve, after its small random delay, into
            // the shared target rectangle.
            animatorList.add(dragView
                    .animateView(rect, to, 1.f, 1.f, 1.f, 1.1f, 1.1f, 420, AnimationConstant.CURVE_MOVE_EASE,
                            null, null, 2, null,
                            millisecond));
        }

        // From here on, onInterceptTouchEvent swallows touches and dispatchTouchEvent sends them
        // to the tail animation, or to goBackAnimation on release.
        mAnimateState = STATE_COME_HERE_ANIMATION;

        boolean animate = com.android.launcher3.Utilities.areAnimationsEnabled(mLauncher);
        // For each folder with selected items, a folder left empty is removed unless it is a work
        // folder. Folders are rearranged at once, except for the drag source itself when
        // animations are enabled.
        for (Folder folder : mFolderSelectedViewMap.keySet()) {

            if (folder.mInfo.contents.size() == 0 && !ProvisionManager.getInstance().isWorkFolder(mLauncher, folder.mInfo.id)) {
                mLauncher.removeItem(folder.getFolderIcon(), folder.mInfo, false);
            }

            // only rearrange and itemsChanged when not animate next time
            if (folder != source || !animate) {
                folder.rearrangeChildren();

                folder.mInfo.itemsChanged(false);
            }
        }

        mBatchAnimatorSet.playTogether(animatorList);
        mBatchAnimatorSet.start();

        // The timer runs as long as the flights (420 ms). On each frame it retargets every flight
        // to the current finger position, so the views gather wherever the finger has moved.
        mReadyForTailAnimator = new ValueAnimator();
        mReadyForTailAnimator.setDuration(420);
        mReadyForTailAnimator.setFloatValues(0, 1.0f);
        mReadyForTailAnimator.addUpdateListener(animation -> {
            if (mAnimateState == STATE_COME_HERE_ANIMATION) {
                updateRectToIfTouchMove();
            }
        });
        mReadyForTailAnimator.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationSuccess(Animator animation) {
                // 3. begin shared drag
                if (mAnimateState != STATE_COME_HERE_ANIMATION) {
                    return;
                }

                // Reached only if the state is still come-here. goBackAnimation cancels this timer
                // and changes the state, so a success callback then skips the hand-off.
                mWorkspace.beginBatchDragShared(longClickView, mHeadDragView, mDragViewList,
                        mMotionX, mMotionY, mRegistrationX, mRegistrationY, options);

                // 4. start tail animation
                startTailAnim();
            }
        });
        mReadyForTailAnimator.start();

        // The vibration lasts BATCH_VIBRATION_DURATION ms; the sound and the trace entry follow
        // right after.
        VibratorUtils.vibrate(mLauncher, 73, BATCH_VIBRATION_DURATION);
        playGatherSound();
        traceBatchDragStart();
    }

    /**
     * Detaches the view from its grid position by freeing its cells and setting cellX and cellY to
     * -1; restoreChildLayoutParams undoes this from the ItemInfo.
     */
    private void clearChildLayoutParams(BubbleTextView view) {
        CellLayout cellLayout = mWorkspace.getParentCellLayoutForView(view);
        if (cellLayout != null) {
            cellLayout.markCellsAsUnoccupiedForView(view);
        }
        CellLayout.LayoutParams childParmas = (CellLayout.LayoutParams) view.getLayoutParams();
        childParmas.cellX = -1;
        childParmas.cellY = -1;
    }

    /**
     * Puts a desktop icon back into its recorded cell and marks that cell occupied again; folder
     * items are left alone because their layout params are not cell based here.
     */
    private void restoreChildLayoutParams(View view) {
        ItemInfo itemInfo = (ItemInfo) view.getTag();
        if (itemInfo.container != LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            return; // only restore icons in desktop
        }
        CellLayout.LayoutParams childParmas = (CellLayout.LayoutParams) view.getLayoutParams();
        childParmas.cellX = itemInfo.cellX;
        childParmas.cellY = itemInfo.cellY;
        CellLayout cellLayout = mWorkspace.getParentCellLayoutForView(view);
        if (cellLayout != null) {
            cellLayout.markCellsAsOccupiedForView(view);
        }
    }

    /**
     * Convenience overload that always shows the new drag view with its animation.
     */
    private BatchDragView createBatchDragView(BubbleTextView view, boolean isHeadView,
            boolean needAdjustPosition) {
        return createBatchDragView(view, isHeadView, needAdjustPosition, true);
    }

    /**
     * Hides the source view and builds a floating BatchDragView from its drag bitmap. A DragObject
     * describing the item is attached as the view's tag and read later by goBackAnimation,
     * onDropCompleted and createAnimateViewsToFolder.
     */
    private BatchDragView createBatchDragView(BubbleTextView view, boolean isHeadView,
            boolean needAdjustPosition, boolean needAnimate) {
        view.setVisibility(View.GONE);
        view.clearFocus();
        view.clearPressedBackground();
        DragPreviewProvider previewProvider = new DragPreviewProvider(view);
        Bitmap bitmap = previewProvider.createDragBitmap();
        // Half of the preview padding on each axis becomes the head view's visual offset of (-dx,
        // dy).
        int dx = previewProvider.previewPadding / 2;
        int dy = previewProvider.previewPadding / 2;

        // getScaleAndPosition writes the bitmap's on-screen position into mTempXY; top is then
        // moved down to the icon area.
        float scale = previewProvider.getScaleAndPosition(bitmap, mTempXY);
        int left = mTempXY[0];
        int top = mTempXY[1];

        view.getIconBounds(mTempRect);
        top += mTempRect.top;

        DropTarget.DragObject dragObject = new DropTarget.DragObject(mLauncher);

        Rect viewBounds = new Rect();
        view.getIconBounds(viewBounds);
        int registrationX;
        int registrationY;
        // The pressed view keeps the finger's offset inside the bitmap; any other view is held at
        // the bitmap centre, for example (60, 70) for a 120 by 140 bitmap.
        if (needAdjustPosition) {
            registrationX = mMotionX - left;
            registrationY = mMotionY - top;
        } else {
            registrationX = bitmap.getWidth() / 2;
            registrationY = bitmap.getHeight() / 2;
        }
        BatchDragView dragView = new BatchDragView(mLauncher, bitmap, registrationX, registrationY,
                1.1f * scale, scale, 0f);
        dragView.setBatchHead(isHeadView);
        dragView.setOriginalView(view);
        if (isHeadView) {
            dragView.setDragVisualizeOffset(new Point(-dx, dy));
            dragView.setDragRegion(new Rect(mTempRect));
        }

        ItemInfo dragInfo = (ItemInfo) view.getTag();

        dragObject.dragView = dragView;
        // The drag offsets are measured from the icon bounds rather than the whole view, matching
        // the icon-based rectangles used by the flights.
        dragObject.xOffset = registrationX - viewBounds.left;
        dragObject.yOffset = registrationY - viewBounds.top;
        dragObject.dragSource = view instanceof ISelectableBubbleTextView ?
                ((ISelectableBubbleTextView) view).getDragSource() : null;
        dragObject.dragInfo = dragInfo;
        // A field-by-field copy of the item taken before the drag, kept apart from dragInfo, which
        // later steps may change.
        dragObject.originalDragInfo = new ItemInfo();
        dragObject.originalDragInfo.copyFrom(dragInfo);

        dragView.setTag(dragObject);

        // mergeFolder passes false so its views appear at once, without a show animation.
        if (needAnimate) {
            dragView.show(mMotionX, mMotionY);
        } else {
            dragView.showWithoutAnimation(mMotionX, mMotionY);
        }

        return dragView;
    }

    /**
     * Blocks child views from receiving touches only while the icons are gathering.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mAnimateState == STATE_COME_HERE_ANIMATION) {
            return true;
        }

        return false;
    }

    /**
     * Only active in page preview. Every event updates the stored finger position. A release or
     * cancel during gathering starts the return, and during gathering or the tail the event goes
     * to the tail animation.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!mLauncher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)) {
            return false;
        }

        mMotionX = (int) event.getX();
        mMotionY = (int) event.getY();
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mAnimateState == STATE_COME_HERE_ANIMATION) {
            goBackAnimation(); // 手抬起或者事件取消,都需要做归位操作
            return false;
        }
        if (mAnimateState != STATE_COME_HERE_ANIMATION && mAnimateState != STATE_TAIL_ANIMATION) {
            return false;
        }
        return mTailAnimation.onTouchEvent(event);
    }

    /**
     * Recomputes the shared target so that the registration point lands under the finger. For
     * example, with the finger at (500, 800) and registration (60, 70), the head-sized target
     * starts at (440, 730).
     */
    private void updateRectToIfTouchMove() {
        if (mDragViewList.size() <= 0) {
            return;
        }
        int xPos = mMotionX - mRegistrationX;
        int yPos = mMotionY - mRegistrationY;
        Rect toRectOnTouchMove = new Rect(
                xPos,
                yPos,
                xPos + mHeadDragView.getWidth(),
                yPos + mHeadDragView.getHeight());

        for (ListIterator<BatchDragView> iterator = mDragViewList.listIterator(mDragViewList.size()); iterator
                .hasPrevious();) {
            BatchDragView view = iterator.previous();
            if (mAnimateState == STATE_COME_HERE_ANIMATION) {
                view.updateRectTo(toRectOnTouchMove);
            }
        }
    }

    /**
     * Aborts a gather. It stops the hand-off timer and the tail, and returns folder items to their
     * folders. Folder-sourced drag views are dropped at once, while workspace views get their
     * cells back and fly home. The drag views are destroyed once the flights end.
     */
    public void goBackAnimation() {
        if (mReadyForTailAnimator != null && mReadyForTailAnimator.isRunning()) {
            mReadyForTailAnimator.cancel();
        }
        mTailAnimation.endTail();

        mBatchAnimatorSet = new AnimatorSet();
        folderItemsGoBack();
        List<Animator> animatorList = new ArrayList<>();
        for (ListIterator<BatchDragView> iterator = mDragViewList.listIterator(); iterator
                .hasNext();) {
            final BatchDragView dragView = iterator.next();
            final View batchView = dragView.getOriginalView();
            final DropTarget.DragObject dragObject = (DropTarget.DragObject) dragView.getTag();
            Rect from = new Rect();
            mLauncher.getDragLayer().getViewRectRelativeToSelf(dragView, from);
            // getRectFrom is the start rectangle stored by the gather flight, so each view returns
            // to where it came from.
            final Rect to = dragView.getRectFrom();

            if (dragObject.dragSource instanceof ColorFolder) {
                // the batchDragView that come from folder no need to animate back
                dragView.remove();
            } else {
                restoreChildLayoutParams(batchView);
                Workspace workspace = mLauncher.getWorkspace();
                if (workspace != null && workspace.isPageInTransition()) {
                    // dir is +1 when the current page's scroll position is to the right of the
                    // actual scrollX. For example, a page scroll of 2160 with scrollX 2000 gives
                    // +1, and the target moves one screen width to follow the page.
                    int dir = (workspace.getScrollForPage(workspace.getCurrentPage())
                            - workspace.getScrollX() > 0) ? 1 : -1;
                    to.left = to.left + dir * Utilities.getScreenWidth();
                    to.right = to.right + dir * Utilities.getScreenWidth();
                }

                // The runnable shows the original icon again only when its return flight finishes,
                // so it never appears twice on screen.
                animatorList.add(
                        dragView.animateView(from, to, 1f, 1f, 1f, 1f, 1f, GO_BACK_ANIMATION_DURATION,
                                Interpolators.DEACCEL_2, Interpolators.ACCEL_2,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        ((BubbleTextView) batchView).setVisibility(View.VISIBLE);
                                    }
                                },
                                0, null, 0));
            }
        }
        mBatchAnimatorSet.playTogether(animatorList);
        // Teardown and the reset to STATE_INIT happen only after the return flights end; until
        // then STATE_END_COME_HERE_ANIMATION keeps touches out and blocks folder creation and
        // merging.
        mBatchAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                destroyDragViewsInDragLayer();
                mAnimateState = STATE_INIT;
            }
        });
        mAnimateState = STATE_END_COME_HERE_ANIMATION;
        mBatchAnimatorSet.start();
    }

    /**
     * Hands each folder the exact list of its items that left with the batch so it can put them
     * back.
     */
    private void folderItemsGoBack() {
        if (mFolderSelectedViewMap.isEmpty()) {
            return;
        }
        for (Folder folder : mFolderSelectedViewMap.keySet()) {
            ((ColorFolder) folder).itemsReturnOnBatchDragCanceled(mFolderSelectedViewMap.get(folder));
        }
    }

    /**
     * The state must change before the tail starts so dispatchTouchEvent keeps routing touches to
     * the tail and the timer logic no longer applies.
     */
    private void startTailAnim() {
        mAnimateState = STATE_TAIL_ANIMATION;
        mTailAnimation.setList(mDragViewList);
        mTailAnimation.startTail();
    }

    /**
     * Walks the list from the end and removes only the views still attached to the drag layer. It
     * then ends the workspace drag and forgets all drag views and the head.
     */
    public void destroyDragViewsInDragLayer() {
        if (DebugLog.DEBUG) {
            DebugLog.e(TAG, "destroyDragViewsInDragLayer  count =  " + mDragViewList.size());
        }
        for (ListIterator<BatchDragView> iterator = mDragViewList.listIterator(mDragViewList.size());
                iterator.hasPrevious();) {
            BatchDragView dragView = iterator.previous();
            if (dragView != null && dragView.getParent() != null) {
                mLauncher.getDragLayer().removeView(dragView);
            }
        }
        mWorkspace.onDragEnd();
        mDragViewList.clear();
        mHeadDragView = null;
    }

    /**
     * Clears the selection flags without animation, empties the list and both maps, and disables
     * both preview buttons. It also forces the state back to STATE_INIT, even if an animation set
     * it.
     */
    public void clearSelectedViews() {
        for (View v : mSelectedViewList) {
            v.setSelected(false);
        }
        mSelectedViewList.clear();
        mFolderSelectedViewMap.clear();
        mScreenSelectedViewMap.clear();
        mLauncher.getPagePreviewManager().setFolderFormBtnEnable(false);
        mLauncher.getPagePreviewManager().setRemoveBtnEnable(false);
        mAnimateState = STATE_INIT;
    }

    /**
     * Deselects only the views whose tag is among the given items, matched through List.contains
     * and equals. They are collected first because selectView removes entries from
     * mSelectedViewList.
     */
    public void clearSelectedViews(List<ItemInfo> itemInfos){
        if (itemInfos==null){
            return;
        }
        List<BubbleTextView> selectedViewSubset = new ArrayList<>();
        for (BubbleTextView view:mSelectedViewList){
            if (view != null && view.getTag() != null && itemInfos.contains(view.getTag())){
                selectedViewSubset.add(view);
            }
        }
        for (BubbleTextView view:selectedViewSubset){
            // Each view here is already selected, so selectView toggles it off and updates both
            // maps and the buttons.
            selectView(view);
        }
    }

    /**
     * Only in compact arrangement: every screen holding selected desktop items fills its empty
     * cells. The origin screen passes true as the third argument and, when a drag cell is known,
     * passes it as the target position.
     */
    public void onDragStart(int originScreenId, CellLayout.CellInfo dragInfo) {
        if (!LayoutUtilsManager.isCompactArrangement()) {
            return;
        }
        if (mWorkspace == null) {
            DebugLog.w(TAG, "onDragStart -- mWorkspace is null!");
            return;
        }

        for (final Integer screenId : mScreenSelectedViewMap.keySet()) {
            if (screenId != originScreenId) {
                ColorCellLayout compactCellLayout = (ColorCellLayout) mWorkspace.getScreenWithId(screenId);
                compactCellLayout.fillUpEmptyCell(compactCellLayout.findFirstEmptyCell(false), null, false, false);
            } else {
                ColorCellLayout compactCellLayout = (ColorCellLayout) mWorkspace.getScreenWithId(screenId);
                if (dragInfo != null) {
                    int targetPos[] = new int[2];
                    targetPos[0] = dragInfo.cellX;
                    targetPos[1] = dragInfo.cellY;
                    compactCellLayout.fillUpEmptyCell(compactCellLayout.findFirstEmptyCell(false), targetPos, true, false);
                } else {
                    compactCellLayout.fillUpEmptyCell(compactCellLayout.findFirstEmptyCell(false), null, true, false);
                }
            }
        }
    }

    /**
     * Ends a batch drop. The drag view list comes from either drag object type, each item's own
     * source is told the result in reverse order, and cancelled drops remove the views. Every
     * folder with selected items is then notified before success or failure is handled.
     */
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {

        List<BatchDragView> views = null;
        if (d instanceof BatchDragObject) {
            views = ((BatchDragObject) d).batchDragViewList;
        } else if (d instanceof FolderDragObject) {
            views = ((FolderDragObject) d).getBatchDragViewList();
        }
        if (views != null) {
            for (ListIterator<BatchDragView> iterator = views.listIterator(views.size()); iterator
                    .hasPrevious();) {
                BatchDragView dragView = iterator.previous();
                DropTarget.DragObject dragObject = (DropTarget.DragObject) dragView.getTag();
                if (dragObject.dragSource instanceof ColorBatchDragSource) {
                    ColorBatchDragSource dragSource = (ColorBatchDragSource) dragObject.dragSource;
                    dragSource.onDropOneItemCompleted(target, dragObject, success);
                }
                if (d.cancelled) // clear all batchdrag objects if cancelled
                {
                    dragObject.dragView.remove();
                }
            }
        } else {
            DebugLog.d(TAG, "onDropCompleted -- batchDragViewList is null");
        }

        if (!mFolderSelectedViewMap.isEmpty()) {
            for (Folder folder : mFolderSelectedViewMap.keySet()) {
                ((ColorFolder) folder).onBatchDragCompleted(success);
            }
        }

        // A successful drop clears the selection; a drop into the hotseat also defers drag view
        // cleanup until the drop animation runs.
        if (success) {
            if (d.dragInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                d.deferDragViewCleanupPostAnimation = true;
            }
            clearSelectedViews();
        } else {
            // A failed drop that was not cancelled defers cleanup for the return animation, and
            // the state resets only after the longest drop animation has had time to finish.
            if (!d.cancelled) {
                d.deferDragViewCleanupPostAnimation = true;
            }
            mLauncher.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAnimateState = STATE_INIT;
                }
            }, mLauncher.getResources().getInteger(R.integer.config_dropAnimMaxDuration));
        }

        // Detaches the tail animation from the drag views on every outcome.
        mTailAnimation.setList(null);
    }

    /**
     * Intentionally empty; selection handling waits until a transition has finished.
     */
    @Override
    public void onStateTransitionStart(LauncherState toState) {
        // don't use this method
    }

    /**
     * Any finished transition to a state other than PAGE_PREVIEW drops the selection.
     */
    @Override
    public void onStateTransitionComplete(LauncherState status) {
        if (status != ColorBaseLauncherState.PAGE_PREVIEW) {
            clearSelectedViews();
        }
    }

    /**
     * merge folder
     */
    public void mergeFolder(FolderDragObject dragObject, ColorFolderIcon srcFolderIcon,
                            ColorFolderIcon destinationFolderIcon) {
        // Merges one dragged folder into another. Missing icons, folders or infos, an empty
        // source, a running batch animation or a non-initial state each end the call with only a
        // log entry.
        if (srcFolderIcon == null || destinationFolderIcon == null) {
            DebugLog.d(TAG, "mergeFolder -- srcFolderIcon or destFolderIcon is null!");
            return;
        }
        ColorFolder srcFolder = (ColorFolder) srcFolderIcon.getFolder();
        ColorFolder destFolder = (ColorFolder) destinationFolderIcon.getFolder();
        if (srcFolder == null || destFolder == null) {
            DebugLog.d(TAG, "mergeFolder -- srcFolder or destFolder is null!");
            return;
        }
        final FolderInfo srcFolderInfo = srcFolder.getInfo();
        final FolderInfo destFolderInfo = destFolder.getInfo();
        if (srcFolderInfo == null || destFolderInfo == null) {
            DebugLog.d(TAG, "mergeFolder -- srcFolderInfo or destFolderInfo is null!");
            return;
        }
        if (srcFolderInfo.contents.isEmpty()) {
            DebugLog.d(TAG, "mergeFolder -- srcInfo is empty!");
            return;
        }

        if (mBatchAnimatorSet.isRunning()) {
            DebugLog.w(TAG, "mergeFolder -- mBatchAnimatorSet is Running!");
            return;
        }
        // A page transition is only logged here and does not stop the merge.
        if (mWorkspace.isPageInTransition()) {
            DebugLog.d(TAG, "mergeFolder -- workspace is in transition!");
        }
        if (mAnimateState != STATE_INIT) {
            DebugLog.w(TAG, "mergeFolder -- mAnimateState not INIT. " + mAnimateState);
            return;
        }
        // close all RoundPopups and Folders
        AbstractFloatingView.closeAllOpenViews(mLauncher, true);
        // The state is set before any view work so that generateFolderIcon and a second merge are
        // refused while this one animates.
        mAnimateState = STATE_MERGE_FOLDER_ANIM;
        Rect dragViewLocationRect = new Rect();
        Rect destFolderLocationRect = new Rect();
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(dragObject.dragView, dragViewLocationRect);
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(destinationFolderIcon, destFolderLocationRect);
        // Centre of the dragged folder view; for example, a rectangle from (100, 200) to (300,
        // 420) gives (200, 310), where every preview item starts.
        int srcX = dragViewLocationRect.left + dragViewLocationRect.width() / 2;
        int srcY = dragViewLocationRect.top + dragViewLocationRect.height() / 2;

        DebugLog.d(TAG, "mergeFolder -- dragViewLocationRect: " + dragViewLocationRect);
        DebugLog.d(TAG, "mergeFolder -- destFolderLocationRect: " + destFolderLocationRect);
        List<BatchDragView> viewList = new ArrayList<>();

        // Only the items that fit in the folder preview get animated drag views, for example
        // indices 0 to 3 if the limit were 4. The rest are added directly by the loop further
        // down.
        int minSize = Math.min(ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW, srcFolderInfo.contents.size());
        for (int i = 0; i < minSize; i++) {
            WorkspaceItemInfo itemInfo = srcFolderInfo.contents.get(i);
            // Each preview item gets a fresh view from the source folder's content. The view is
            // detached from any parent afterwards, so only its drag copy is shown.
            BubbleTextView view = (BubbleTextView) srcFolder.getContent().createNewView(itemInfo);
            BatchDragView batchDragView = createBatchDragView(view, false, false, false);
            batchDragView.move(srcX, srcY);
            batchDragView.setScaleX(1f);
            batchDragView.setScaleY(1f);
            viewList.add(batchDragView);
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
        dragObject.setBatchDragViewList(viewList);

        // the dragged folder shows its background only and fades out
        DragView dragView = dragObject.dragView;
        dragView.setBackground(srcFolderIcon.getFolderBackground().getBgDrawable());
        dragView.setScaleX(1f);
        dragView.setScaleY(1f);
        dragView.setDrawBitmap(false);
        dragView.animate().alpha(0f).setDuration(DROP_IN_DURATION_FADE_BACKGROUND)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the fade, empty screens are stripped on a later frame, and both
                        // folders are rearranged and collapsed to a single item if they have
                        // shrunk that far.
                        mWorkspace.post(() -> mWorkspace.stripEmptyScreens());
                        srcFolder.rearrangeChildren();
                        srcFolder.replaceFolderWithFinalItem(false);
                        destFolder.rearrangeChildren();
                        destFolder.replaceFolderWithFinalItem(false);
                    }
                });

        // The destination icon animates the preview views from the drag position into itself.
        destinationFolderIcon.onDropFolder(dragObject.dragInfo, viewList, dragView,
                srcFolderIcon, dragViewLocationRect, destFolderLocationRect);

        // The size is read again after onDropFolder, and every item from index minSize onward is
        // added to the destination without animation.
        int size = srcFolderInfo.contents.size();
        for (int i = minSize; i < size; i++) {
            WorkspaceItemInfo itemInfo = srcFolderInfo.contents.get(i);
            destinationFolderIcon.addItem(itemInfo);
        }
        // The source folder's record is deleted from the database once its items have been handed
        // over.
        mLauncher.getModelWriter().deleteFolderFromDatabase(srcFolderInfo);
    }

    /**
     * 根据选中的桌面快捷方式生成文件夹图标
     **/
    public void generateFolderIcon() {
        // Builds a new folder from the selected items. An empty selection, a running animation, a
        // page transition, a non-initial state, or a selection that already fills a single folder
        // each stop the call, the last one with a toast.
        if (mSelectedViewList.size() <= 0) {
            DebugLog.d(TAG, "generateFolderIcon -- no selected view!");
            return;
        }
        if (mBatchAnimatorSet.isRunning()) {
            DebugLog.w(TAG, "generateFolderIcon -- mBatchAnimatorSet is Running!");
            return;
        }
        if (mWorkspace.isPageInTransition()) {
            DebugLog.w(TAG, "generateFolderIcon -- workspace is in transition!");
            return;
        }
        if (mAnimateState != STATE_INIT) {
            DebugLog.w(TAG, "generateFolderIcon -- mAnimateState not INIT. " + mAnimateState);
            return;
        }

        // 选中的图标都在同一个文件夹内时，不生成文件夹
        if (isSelectedSameFolderAllViews()) {
            mLauncher.showToastMsg(mLauncher, R.string.generate_failed_folder, false);
            return;
        }

        // close all RoundPopups and Folders
        AbstractFloatingView.closeAllOpenViews(mLauncher, true);
        // Set before the cell search so no other batch operation can start; the no-cell branch
        // below resets it.
        mAnimateState = STATE_CREATE_FOLDER_ANIM;

        int[] emptyCell = new int[2];
        float scaleRelativeToDragLayer = 1f;
        Rect location = null;

        CellLayout topCellLayout = mWorkspace.getCurrentDropLayout();

        // isCellLayoutHasSelectedView also moves a selected desktop icon from the current page to
        // index 0. In that case the folder takes that icon's own cell and starts from its
        // rectangle; otherwise the first free 1 by 1 cell is used.
        boolean needGetNextFreeCell = !isCellLayoutHasSelectedView(topCellLayout);
        if (!needGetNextFreeCell) {
            View view = mSelectedViewList.get(0);
            location = new Rect();
            scaleRelativeToDragLayer = mLauncher.getDragLayer().getDescendantRectRelativeToSelf(view, location);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            emptyCell[0] = lp.cellX;
            emptyCell[1] = lp.cellY;
        } else {
            // A full page leaves the cell at (-1, -1), which leads to the toast in the else branch
            // below.
            if (!topCellLayout.findCellForSpan(emptyCell, 1, 1)) {
                emptyCell[0] = -1;
                emptyCell[1] = -1;
            }
        }

        DebugLog.d(TAG, "generateFolderIcon - cell = " + Arrays.toString(emptyCell));

        // Both coordinates must be non-negative for the folder to be placed.
        boolean findEmptyCellSucceed = emptyCell[0] >= 0 && emptyCell[1] >= 0;
        if (findEmptyCellSucceed) {
            int folderScreenId = topCellLayout.getScreenId();
            if (folderScreenId == -201) {
                // the extra empty screen has to be committed before the folder is placed on it
                folderScreenId = mWorkspace.commitExtraEmptyScreen();
            }
            // Builds the flying views before the folder is added. This also removes workspace
            // icons from their cell layout, which frees the cell reused above.
            createAnimateViewsToFolder();
            // The suggested name is based on the packages of the first two selected items; with a
            // single item, its package is used for both arguments.
            View firstItemView = mSelectedViewList.get(0);
            View secondItemView = mSelectedViewList.size() > 1 ?
                    mSelectedViewList.get(1) : null;
            ItemInfo firstItemInfo = (ItemInfo) firstItemView.getTag();
            ItemInfo secondItemInfo = secondItemView != null ? (ItemInfo) secondItemView.getTag() : null;
            String firstItemPackageName = firstItemInfo.getTargetComponent().getPackageName();
            String secondItemPackageName = (secondItemInfo == null) ?
                    firstItemPackageName : secondItemInfo.getTargetComponent().getPackageName();
            String title = FolderNameHelper.getRecommendFolderName(mLauncher, firstItemPackageName,
                    secondItemPackageName);

            // create new folder
            final FolderIcon fi = mLauncher.addFolder(topCellLayout, -100, folderScreenId,
                    emptyCell[0], emptyCell[1], title);
            // Folder creation and the icon's background are set up before the drop animation is
            // prepared.
            fi.setFolderBackground(new ColorPreviewBackground());
            // Without a source icon rectangle, the target cell's rectangle is scaled and offset
            // into drag-layer coordinates. For example, cell (0, 0, 200, 220) at scale 1 in a
            // layout at (40, 300) becomes (40, 300, 240, 520).
            if (location == null) {
                location = new Rect();
                int[] tmpLoc = new int[2];
                topCellLayout.cellToRect(emptyCell[0], emptyCell[1], 1, 1, location);
                scaleRelativeToDragLayer = mLauncher.getDragLayer().getLocationInDragLayer(topCellLayout, tmpLoc);
                location.scale(scaleRelativeToDragLayer);
                location.offset(tmpLoc[0], tmpLoc[1]);
            }

            // Views shown in a folder prepare the animation from the folder icon size and the cell
            // width instead of from the view itself.
            if (((ColorBubbleTextView) firstItemView).getIconDisplay() == BubbleTextView.DISPLAY_FOLDER) {
                int logoSize = mLauncher.getDeviceProfile().folderIconSizePx;
                int bgSize = topCellLayout.getCellWidth();
                ((ColorFolderIcon) fi).prepareCreateAnimation(logoSize, bgSize);
            } else {
                fi.prepareCreateAnimation(firstItemView);
            }
            // Only a ColorFolderIcon receives the flying views; any other icon type skips the drop
            // animation.
            if (fi instanceof ColorFolderIcon) {
                ((ColorFolderIcon) fi).onDrop(mDragViewList, location,
                        scaleRelativeToDragLayer, false);
            }
            // 动画开始前重新排序
            for (Folder folder : mFolderSelectedViewMap.keySet()) {
                // Source folders are tidied before the animation, and any folder left with one
                // item or none is replaced by that item.
                folder.rearrangeChildren();
                if (folder.getItemCount() <= 1) {
                    ((ColorFolder) folder).replaceFolderWithFinalItem(false);
                }
            }
            // For 400 ms, isFolderContentSelected refuses folder drags. Afterwards the compact
            // layout is repacked and the selection is cleared, which also resets the state to
            // STATE_INIT.
            mFolderIconGenerating = true;
            fi.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkCompactLayout();
                    clearSelectedViews();
                    mFolderIconGenerating = false;
                }
            }, 400);
        } else {
            // No free cell was found, so the state is released at once and the user is told why.
            mAnimateState = STATE_INIT;
            mLauncher.showToastMsg(mLauncher, R.string.colorrect_tips, false);
        }
    }

    /**
     * Returns true only when the first selected view is shown inside a folder, the selection count
     * equals that folder's item count, and every selected item's container equals the folder's
     * view id. For example, a folder of 3 with all 3 selected gives true, and 2 of 3 gives false.
     */
    private boolean isSelectedSameFolderAllViews() {
        FolderInfo folderInfo = mSelectedViewList.stream()
                .findFirst()
                .map((startView) -> {
                    if (startView.getIconDisplay() == BubbleTextView.DISPLAY_FOLDER) {
                        if (startView instanceof ColorBubbleTextView) {
                            Folder firstFolder = ((ColorBubbleTextView) startView).getFolder();
                            return firstFolder;
                        }
                    }
                    return null;
                })
                .map((folder) -> folder.getInfo())
                .orElse(null);
        if (folderInfo != null && folderInfo.contents.size() == mSelectedViewList.size()) {
            return mSelectedViewList.parallelStream()
                    .allMatch((selectedView) -> {
                        ItemInfo itemInfo = (ItemInfo) selectedView.getTag();
                        boolean isSameFolderId = itemInfo.container == folderInfo.getViewId();
                        return isSameFolderId;
                    });
        }
        return false;
    }

    /**
     * Looks for a selected desktop item on the given page. As a side effect it moves the first
     * match to index 0 of the selection, and generateFolderIcon relies on that.
     */
    private boolean isCellLayoutHasSelectedView(CellLayout topCellLayout) {
        if (topCellLayout == null) {
            return false;
        }
        int screenId = topCellLayout.getScreenId();
        BubbleTextView targetView = null;
        for (int i = 0; i < mSelectedViewList.size(); i++) {
            BubbleTextView view = mSelectedViewList.get(i);
            ItemInfo info = (ItemInfo) view.getTag();
            if (info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP && info.screenId == screenId) {
                targetView = view;
                break;
            }
        }
        if (targetView != null) {
            mSelectedViewList.remove(targetView);
            mSelectedViewList.add(0, targetView);
        }
        return targetView != null;
    }

    /**
     * 新建文件夹时将当前选中的图标固定飞入文件夹位置
     **/
    private void createAnimateViewsToFolder() {
        // Builds one drag view per selected item in selection order and places each at its
        // starting centre. Folder items are prepared by their folder and workspace items are
        // removed from their cell layout.
        int count = this.getSelectedViewCount();
        if (count == 0) {
            DebugLog.d(TAG, "startBatchDrag -- invalid condition, count = " + count);
            return;
        }
        mDragViewList.clear();
        for (int i = 0; i < mSelectedViewList.size(); i++) {
            BubbleTextView bubbleTextView = mSelectedViewList.get(i);
            BatchDragView dragView = createBatchDragView(bubbleTextView, false, false);
            initiateAnimateViewLocation(dragView, bubbleTextView);
            mDragViewList.add(dragView);
            DropTarget.DragObject dragObject = (DropTarget.DragObject) dragView.getTag();
            DragSource dragSource = dragObject.dragSource;
            if (dragSource instanceof Folder) {
                Folder folder = (Folder) dragSource;
                FolderInfo folderInfo = folder.getInfo();
                if (folderInfo != null) {
                    ((ColorFolder) folder).prepareGenerateNewFolder(bubbleTextView);
                }
            } else if (dragSource instanceof Workspace) {
                CellLayout cellLayout = mWorkspace.getParentCellLayoutForView(bubbleTextView);
                if (cellLayout != null) {
                    cellLayout.removeView(bubbleTextView);
                }
            }
        }
    }

    /**
     * Places the view at the centre of its start rectangle. Items shown in a folder use the folder
     * icon's rectangle, so for example a (40, 300, 240, 520) rectangle gives (140, 410).
     */
    private void initiateAnimateViewLocation(BatchDragView view, BubbleTextView bubbleTextView) {
        DragLayer dragLayer = mLauncher.getDragLayer();
        // Items shown in a folder start from the centre of their folder's icon instead of their
        // own.
        if (bubbleTextView.getIconDisplay() == BubbleTextView.DISPLAY_FOLDER) {
            FolderIcon folderIcon = ((ColorBubbleTextView) bubbleTextView).getFolder().getFolderIcon();
            dragLayer.getDescendantRectRelativeToSelf(folderIcon, mTempRect);
        } else {
            dragLayer.getDescendantRectRelativeToSelf(bubbleTextView, mTempRect);
        }
        view.move(mTempRect.left + mTempRect.width() / 2, mTempRect.top + mTempRect.height() / 2);
    }

    /**
     * Only in compact arrangement: repacks each screen that held selected desktop items, plus the
     * screens of folders that are now empty and had no selected items. The current page passes
     * true as the third argument.
     */
    private void checkCompactLayout() {
        if (!LayoutUtilsManager.isCompactArrangement()) {
            return;
        }
        if (mWorkspace == null) {
            DebugLog.w(TAG, "onDragStart -- mWorkspace is null!");
            return;
        }
        ArrayList<ColorCellLayout> layouts = new ArrayList<>();
        for (final Integer screenId : mScreenSelectedViewMap.keySet()) {
            layouts.add((ColorCellLayout) mWorkspace.getScreenWithId(screenId));
        }
        for (Folder folder : mFolderSelectedViewMap.keySet()) {
            if (folder.getItemCount() == 0
                    && !mScreenSelectedViewMap.containsKey(folder.mInfo.screenId)) {
                layouts.add((ColorCellLayout) mWorkspace.getScreenWithId(folder.mInfo.screenId));
            }
        }
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "checkCompactLayout -- layouts.size = " + layouts.size());
        }
        int currPageScreenId = mWorkspace.getScreenIdForPageIndex(mWorkspace.getCurrentPage());
        for (ColorCellLayout layout : layouts) {
            final ColorCellLayout compactCellLayout = layout;
            compactCellLayout.fillUpEmptyCell(compactCellLayout.findFirstEmptyCell(false), null,
                    compactCellLayout.getScreenId() == currPageScreenId, false);
        }

    }

    private void traceBatchDragStart() {

        // Logs the selected items and the arrangement mode as one trace action at the start of a
        // batch drag.
        String extraInfo = ", isCompact=" + LayoutUtilsManager.isCompactArrangement();
        int count = mSelectedViewList.size();

        ArrayList<ItemInfo> actionItem = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            BubbleTextView bubbleTextView = mSelectedViewList.get(i);
            actionItem.add((ItemInfo) bubbleTextView.getTag());
        }

        TraceLog.traceAction("Batch_Drag", actionItem, extraInfo);
    }

}
