/*
 * Makes a workspace or hotseat folder icon that accepts dropped items, draws a badge dot or
 * number, and animates items flying into its preview. fromXml builds the icon, binds its folder
 * and fills the badge state, and it sets mLauncher, which nearly every other method reads, so
 * icons must be made through it. Drops run in one order: a capacity check, then each item is added
 * to the folder info and hidden, a fly-in animation plays, and a delayed step or end listener
 * shows the items again. Badge drawing shares mDotInfo, mDotScale and mForceHideDot, and each
 * content change compares the old and new dot state to choose an animation.
 */
package com.android.launcher3.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.Alarm;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.CheckLongPressHelper;
import com.android.launcher3.ColorAppFilter;
import com.android.launcher3.ColorCellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DropTarget;
import com.android.launcher3.IHorizontalIcon;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OnAlarmListener;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.Workspace;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.dot.ColorDotInfo;
import com.android.launcher3.dot.ColorFolderDotInfo;
import com.android.launcher3.dot.FolderDotInfo;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.icons.ColorDotRenderer;
import com.android.launcher3.icons.DotRenderer;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.widget.PendingAddShortcutInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FolderNameHelper;
import com.oppo.launcher.TraceLog;
import com.oppo.launcher.batchdrag.BatchDragView;
import com.oppo.launcher.batchdrag.BatchDragViewManager;
import com.oppo.launcher.batchdrag.FolderDragObject;
import com.oppo.launcher.layoutArrangement.LayoutUtilsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ColorFolderIcon extends FolderIcon implements IHorizontalIcon {

    private static final String TAG = "ColorFolderIcon";
    /**
     * Multiplying by this forces float division in updateIconScale, and it is also the neutral
     * scale used while measuring in onDrop.
     */
    private static final float FLOAT_1 = 1.0F;
    /**
     * Used instead of the 400 ms duration when an item lands past the visible preview slots in
     * onDropFolder.
     */
    private static final int DROP_IN_OVER_ANIMATION_DURATION = 270;
    /**
     * Read once from the layout attribute; when true, onMeasure centres the icon vertically by
     * rewriting only the top and bottom padding.
     */
    private boolean mLayoutHorizontal;
    /**
     * Captured at construction and used only to grow the touch area leftward in landscape.
     */
    private boolean mIsRTL;
    /**
     * While true, both badge draw paths draw nothing; it changes only through forceHideDot, which
     * ignores calls that would not change it.
     */
    private boolean mForceHideDot;
    /**
     * Assigned only in fromXml; onMeasure, the bounds helpers and the badge code all use it
     * without a null check.
     */
    private Launcher mLauncher;
    /**
     * Posted by applyChildSelectedState; passing isDel false makes a later show start its scale
     * animation at 1 instead of 0.
     */
    private Runnable mHideDotRunnable = () ->
            forceHideDot(true, false);
    private Runnable mShowDotRunnable = () ->
            forceHideDot(false, false);

    public ColorFolderIcon(Context context) {
        this(context, null);
    }


    public ColorFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styled attributes must be recycled after reading, so the single boolean is copied into a
        // field first.
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.FolderIcon);
        mLayoutHorizontal = attrArray.getBoolean(R.styleable.FolderIcon_folderIconLayoutHorizontal, false);
        attrArray.recycle();
        mIsRTL = Utilities.isRtl(context.getResources());
    }

    @Override
    protected void init() {
        // Swaps in the Color variants of background, dot info and preview layout rule; the badge
        // and drop code later casts to these types.
        mBackground = new ColorPreviewBackground();
        mDotInfo = new ColorFolderDotInfo();
        mLongPressHelper = new CheckLongPressHelper(this);
        mPreviewLayoutRule = new ColorClippedFolderIconLayoutRule();
        mPreviewItemManager = new PreviewItemManager(this);
        // folder icon shows dots in the position that corresponds to its own icon
        mDotParams = new DotRenderer.DrawParams();
        // In right-to-left layouts the dot is aligned to the left edge.
        mDotParams.leftAlign = Utilities.isRtl(getResources());
    }

    @Override
    protected boolean willAcceptItem(ItemInfo item) {
        // A work folder refuses any item that is not a work-profile item, before the type checks
        // run.
        if (ProvisionManager.getInstance().isWorkFolder(mContext, mInfo.id) && !com.oppo.launcher.Utilities.isWorkProfileItem(item)){
            return false;
        }
        final int itemType = item.itemType;
        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER && item instanceof FolderInfo) {
            // A dragged folder is accepted only if all of its contents fit. Example: a limit of 9
            // and 7 items accepts a folder of 2 but rejects one of 3. An item that is this folder,
            // or any drop while the folder is open, is rejected.
            return isNotOverMaxItems(((FolderInfo) item).contents.size())
                    && item != mInfo && !mFolder.isOpen();
        } else {
            // Apps, shortcuts and deep shortcuts need room for one more item; any other item type
            // is rejected.
            return (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION ||
                    itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT ||
                    itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) &&
                    isNotOverMaxItems(1) && item != mInfo && !mFolder.isOpen();
        }
    }

    private boolean willAcceptBatchItems(ItemInfo item, int size) {
        // The batch version counts every selected item at once, and for a work folder it needs
        // every selected view to be a work item.
        if (ProvisionManager.getInstance().isWorkFolder(mContext, mInfo.id) && !willAcceptBatchItemsToWorkFolder()) {
            return false;
        }
        return isNotOverMaxItems(size) && item != mInfo && !mFolder.isOpen();
    }

    /**
     * 只有工作空间里被选中的Item都是工作应用时, 才接受拖拽
     */
    private boolean willAcceptBatchItemsToWorkFolder() {
        // Each failure rejects the whole batch: a launcher of another type, no batch manager, an
        // empty selection, a view whose tag is not an ItemInfo, or any item outside the work
        // profile.
        if (!(mLauncher instanceof com.oppo.launcher.Launcher)) {
            DebugLog.debug(TAG, "willAcceptBatchItemsToWorkFolder not Color Launcher");
            return false;
        }

        BatchDragViewManager dragViewManager = ((com.oppo.launcher.Launcher) mLauncher).getBatchDragViewManager();
        if (dragViewManager == null) {
            DebugLog.debug(TAG, "willAcceptBatchItemsToWorkFolder not batchDragViewManager");
            return false;
        }

        List<BubbleTextView> selectedViewList = dragViewManager.getSelectedViewList();
        if (selectedViewList == null || selectedViewList.isEmpty()) {
            DebugLog.debug(TAG, "willAcceptBatchItemsToWorkFolder not selectedViewList");
            return false;
        }

        for (BubbleTextView view : selectedViewList) {
            Object tag = view.getTag();
            if (!(tag instanceof ItemInfo)) {
                DebugLog.debug(TAG, "willAcceptBatchItemsToWorkFolder not ItemInfo tag = " + tag);
                return false;
            }
            ItemInfo itemInfo = (ItemInfo) tag;
            if (!com.oppo.launcher.Utilities.isWorkProfileItem(itemInfo)) {
                DebugLog.debug(TAG, "willAcceptBatchItemsToWorkFolder not workItem tag = " + tag);
                return false;
            }
        }
        return true;
    }

    public boolean isNotOverMaxItems(int addSize) {
        // 获取开放文件夹前的内容数目用来与最大显示数对比
        int folderItemCount = mFolder.getItemCount() + addSize + 0;
        // Compares the total before the add against the paged view's limit. Example: 8 items plus
        // 2 gives 10, over a limit of 9, so false. The cast requires the folder content to be a
        // ColorFolderPagedView.
        return folderItemCount <= ((ColorFolderPagedView) mFolder.getContent()).getMaxItemsInFolder();
    }

    public static ColorFolderIcon fromXml(final int resId, final Launcher launcher,
                                          ViewGroup group, final FolderInfo folderInfo) {
        // The stored title is replaced by its display form before the label and the content
        // description use it.
        folderInfo.title = FolderNameHelper.getDisplayName(launcher, folderInfo.title);
        DeviceProfile grid = launcher.getDeviceProfile();
        ColorFolderIcon icon = (ColorFolderIcon) LayoutInflater.from(group.getContext()).inflate(resId,
                group, false);

        icon.setClipToPadding(false);
        icon.mFolderName = icon.findViewById(R.id.folder_icon_name);
        icon.mFolderName.setText(folderInfo.title);
        // folder title's gravity and padding
        icon.mFolderName.setCompoundDrawablePadding(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) icon.mFolderName.getLayoutParams();
        if (!launcher.getDeviceProfile().isLandscape) {
            int folderIconTextPaddingTop = launcher.getResources().
                    getDimensionPixelSize(R.dimen.folder_icon_title_padding_top);
            // In portrait the label sits under the icon. The top margin is pulled up by the title
            // padding, and that same padding is put back inside the label. Example: icon 96, gap
            // 8, padding 10 gives margin 94, so the text still starts at 104.
            lp.topMargin = grid.iconSizePx + grid.iconDrawablePaddingPx - folderIconTextPaddingTop;
            icon.mFolderName.setPadding(icon.mFolderName.getPaddingLeft(), folderIconTextPaddingTop,
                    icon.mFolderName.getPaddingRight(), icon.mFolderName.getPaddingBottom());
        } else {
            Resources res = launcher.getResources();
            // In landscape the label sits beside the icon, starting one icon width plus the
            // drawable gap from the start edge.
            int textPaddingLeft = grid.iconSizePx + grid.iconDrawablePaddingPx;
            lp.setMarginStart(textPaddingLeft);
            if (Utilities.isRtl(res)) {
                icon.mFolderName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            } else {
                icon.mFolderName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
        }
        icon.mFolderName.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);
        icon.setTag(folderInfo);
        icon.setOnClickListener(ItemClickHandler.INSTANCE);
        // mInfo, mLauncher and mDotRenderer must be set here, before updatePreviewItems,
        // applyDotState or any measure or draw reads them.
        icon.mInfo = folderInfo;
        icon.mLauncher = launcher;
        icon.mActivity = launcher;
        icon.mDotRenderer = grid.mDotRendererWorkSpace;
        icon.setContentDescription(launcher.getString(R.string.folder_name_format, folderInfo.title));
        icon.mPreviewVerifier = new FolderGridOrganizer(launcher.getDeviceProfile().inv);
        icon.mPreviewVerifier.setFolderInfo(folderInfo);

        // the folder icon preview items should be updated earlier than it being shown on screen
        icon.updatePreviewItems(false);

        Folder folder = ColorFolder.fromXml(launcher);
        folder.setDragController(launcher.getDragController());
        folder.setFolderIcon(icon);
        folder.bind(folderInfo);

        // For a managed-profile work folder with no page yet, an empty page is added so the folder
        // content has a current cell layout.
        if(ProvisionManager.getInstance().isProfileManage()
                && ProvisionManager.getInstance().isWorkFolder(launcher.getApplicationContext(), folderInfo.id)
                && folder.mContent.getCurrentCellLayout() == null){
            DebugLog.debug(TAG, "fromXml ColorFolderIcon add empty cellLayout");
            folder.mContent.createAndAddNewPage();
        }

        icon.setFolder(folder);
        icon.setAccessibilityDelegate(launcher.getAccessibilityDelegate());

        // Runs after setFolder and mInfo are set because it walks mInfo.contents. The listener
        // registered next then routes later content changes to onAdd and onRemove.
        icon.applyDotState();
        folderInfo.addListener(icon);
        icon.setOnFocusChangeListener(launcher.mFocusHandler);

        return icon;

    }

    public boolean acceptBatchDrop(final ItemInfo item, final int selectNum) {
        // Batch counterpart of acceptDrop: a destroyed folder never accepts, and otherwise
        // willAcceptBatchItems decides using the selected count.
        return !mFolder.isDestroyed() && willAcceptBatchItems(item, selectNum);
    }

    public void onDragEnter(ItemInfo info, int selectNum) {
        // For batch drags only the accept background animates; unlike the single-item onDragEnter,
        // no open alarm is armed. The icon's parent's parent must be a CellLayout.
        if (!mFolder.isDestroyed() && willAcceptBatchItems(info, selectNum)) {
            final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
            final CellLayout cl = (CellLayout) getParent().getParent();
            mBackground.animateToAccept(cl, lp.cellX, lp.cellY);
        }
    }

    @Override
    protected void onMeasure(int w, int h) {
        int availableH = MeasureSpec.getSize(h);
        int availableW = MeasureSpec.getSize(w);
        // In the hotseat the icon is centred both ways. Example: 120 px available with a 96 px
        // icon gives 12 px on every side.
        if (mInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            // Padding is set before super.onMeasure so the measurement uses it; if the space is
            // smaller than the icon, the padding becomes negative.
            int paddingH = (availableH - mLauncher.getDeviceProfile().folderIconSizePx) / 2;
            /* folder icon is centered both horizontally and vertically */
            int paddingW = (availableW - mLauncher.getDeviceProfile().folderIconSizePx) / 2;
            super.setPadding(paddingW, paddingH, paddingW, paddingH);
        } else {
            if (mLayoutHorizontal) {
                // Outside the hotseat, horizontal layout centres the icon only vertically and
                // keeps the existing side padding.
                int paddingV = (availableH - mLauncher.getDeviceProfile().folderIconSizePx) / 2;
                super.setPadding(getPaddingLeft(), paddingV, getPaddingRight(), paddingV);
            }
        }
        super.onMeasure(w, h);
    }

    @Override
    public void drawDot(Canvas canvas) {
        int badgeType = mDotInfo.getBadgeType();
        // A dot type draws a dot, a number type draws a number, and any other type draws nothing.
        if (badgeType == ColorDotInfo.BADGE_DOT) {
            drawDotInner(canvas);
        } else if (badgeType == ColorDotInfo.BADGE_NUMBER) {
            drawBadgeNumber(canvas);
        }
    }

    @Override
    public boolean hasDot() {
        // True when either a dot or a badge number can be shown, so both badge types count as
        // having a dot.
        return mDotInfo.hasDot() || mDotInfo.canShowBadgeNumber();
    }

    private void drawDotInner(Canvas canvas) {
        // Also draws while mDotScale is still above zero, so a shrinking dot can finish its
        // animation. Drawing is skipped in the toggle-bar and page-preview states.
        if (!mForceHideDot && (mDotInfo != null && mDotInfo.hasDot() || mDotScale > 0) && !dontShowDotInfo()) {
            getRealFolderIconBounds(mDotParams.iconBounds);
            // The background's scale progress is subtracted, with a floor of 0. Example: dot scale
            // 1 and progress 0.3 gives 0.7.
            mDotParams.scale = Math.max(0, mDotScale - mBackground.getScaleProgress());
            mDotRenderer.draw(canvas, mDotParams);
        }
    }

    /**
     * FolderIcon设置了paddings会改变绘制区域，故FolderIcon获取绘制区域需repareFolderIconBounds
     */
    public void getRealFolderIconBounds(Rect outBounds) {
        int iconVisibleSize = mLauncher.getDeviceProfile().mIconVisiableSizePx;
        int iconSizePx = mLauncher.getDeviceProfile().iconSizePx;
        getFolderIconBounds(outBounds);
        // Trims half the gap between the full and visible icon sizes from each side. Example: icon
        // 96 and visible 80 give 8, so a 96 px box becomes 80 px wide and tall.
        int halfSpace = (iconSizePx - iconVisibleSize) / 2;

        outBounds.set(outBounds.left + halfSpace, outBounds.top + halfSpace,
                outBounds.right - halfSpace, outBounds.bottom - halfSpace);
    }

    public void updateIconScale(int size) {
        // Refreshes mScaleRect with the current full-size bounds, then sets the scale against the
        // visible size. Example: size 40 with visible 80 gives 0.5.
        getFolderIconBounds(mScaleRect);
        mIconScale = size * FLOAT_1 / mLauncher.getDeviceProfile().mIconVisiableSizePx;
        invalidate();
    }

    public void getFolderIconBounds(Rect outBounds) {
        int iconSize = mLauncher.getDeviceProfile().iconSizePx;
        // Uses the full icon size, not the visible size; getRealFolderIconBounds trims it
        // afterwards.
        getFolderIconBounds(this, outBounds, iconSize);
    }

    /**
     * icon在水平布局的时候要判断是否为RTL，在RTL的时候，icon要靠右，否则靠左
     */
    private void getFolderIconBounds(View icon, Rect outBounds, int iconSize) {
        int left;
        int right;
        // Landscape puts the icon at the start edge, right padding in RTL and left padding
        // otherwise. Portrait centres it. Example: width 120 and icon 96 give left 12 and right
        // 108. In both cases the top is the top padding.
        if (mLauncher.getDeviceProfile().isLandscape) {
            if (Utilities.isRtl(icon.getResources())) {
                right = icon.getMeasuredWidth() - icon.getPaddingRight();
                left = right - iconSize;
            } else {
                left = icon.getPaddingLeft();
                right = left + iconSize;
            }
        } else {
            left = (icon.getMeasuredWidth() - iconSize) / 2;
            right = left + iconSize;
        }

        int top = icon.getPaddingTop();
        int bottom = top + iconSize;

        outBounds.set(left, top, right, bottom);
    }

    private void drawBadgeNumber(Canvas canvas) {
        // Needs the renderer to be a ColorDotRenderer to draw a number. Unlike drawDotInner, it
        // does not look at mDotScale before drawing.
        if (!mForceHideDot && mDotRenderer instanceof ColorDotRenderer && !dontShowDotInfo()) {
            getRealFolderIconBounds(mDotParams.iconBounds);
            mDotParams.scale = Math.max(0, mDotScale - mBackground.getScaleProgress());
            ((ColorDotRenderer) mDotRenderer).drawNumber(canvas, mDotInfo.getNumberCount(), mDotParams);
        }
    }

    @Override
    public void setDotInfo(FolderDotInfo folderDotInfo) {
        // The switch in updateColorDotState is chosen by the badge type of the incoming info,
        // while the was-flags are taken from the info being replaced.
        int previousBadgeType = folderDotInfo.getBadgeType();
        boolean wasDotted = mDotInfo.hasDot();
        boolean wasNumber = mDotInfo.canShowBadgeNumber();
        mDotInfo = folderDotInfo;
        updateColorDotState(previousBadgeType, wasDotted, wasNumber);
    }

    private void updateColorDotState(int previousBadgeType, boolean wasDotted, boolean wasNumber) {
        // Type 0 shrinks the badge toward 0 if a dot or number was showing, and otherwise only
        // redraws. Type 2 compares dot presence before and after, type 1 compares number
        // visibility, and any other value does nothing.
        switch (previousBadgeType) {
            case 0:
                if (wasDotted || wasNumber) {
                    animateDotScale(0f);
                } else {
                    invalidate();
                }
                break;
            case 2:
                updateDotScale(wasDotted, mDotInfo.hasDot());
                break;
            case 1:
                updateDotScale(wasNumber, mDotInfo.canShowBadgeNumber());
                break;
        }
    }

    /**
     * update folder dot status when folder open and close
     */
    public void forceHideDot(boolean hide) {
        // Defaults isDel to true, so a later show grows the badge from 0.
        forceHideDot(hide, true);
    }

    public void forceHideDot(boolean hide, boolean isDel) {
        // Returning early on an unchanged value keeps repeated calls from restarting the
        // animation.
        if (mForceHideDot == hide) {
            return;
        }
        mForceHideDot = hide;
        float source = 0f;
        if (!isDel) {
            source = 1f;
        }
        // Hiding only redraws, because both draw paths check mForceHideDot. Showing animates from
        // source to 1, and only when a dot or number exists.
        if (hide) {
            invalidate();
        } else {
            if (mDotInfo.hasDot()) {
                animateDotScale(source, 1f);
            } else if (mDotInfo.canShowBadgeNumber()) {
                animateDotScale(source, 1f);
            }
        }
    }

    /**
     * adds the dot of the new item unless its dot is hidden
     */
    @Override
    public void onAdd(WorkspaceItemInfo item, int oldScreen) {
        // The old flags are captured before adding so updateColorDotState can tell whether the
        // badge appeared. Items that ColorAppFilter marks as hide-dot add nothing.
        boolean wasDotted = mDotInfo.hasDot();
        boolean wasNumber = mDotInfo.canShowBadgeNumber();
        if (!ColorAppFilter.isHideDot(mContext, item.getTargetComponent())) {
            mDotInfo.addDotInfo(mLauncher.getDotInfoForItem(item));
        }
        DebugLog.debugBadge(TAG, "updateColorDotOnAdd -- DotInfo = " + mDotInfo
                + ", wasDotted = " + wasDotted + ", wasNumber = " + wasNumber);
        updateColorDotState(mDotInfo.getBadgeType(), wasDotted, wasNumber);
    }

    @Override
    public void onRemove(WorkspaceItemInfo item) {
        boolean wasDotted = mDotInfo.hasDot();
        boolean wasNumber = mDotInfo.canShowBadgeNumber();
        // After subtracting the removed item, a ColorFolderDotInfo is rebuilt from the remaining
        // contents, so the result reflects what is left in the folder.
        mDotInfo.subtractDotInfo(mLauncher.getDotInfoForItem(item));
        if (mDotInfo instanceof ColorFolderDotInfo) {
            ((ColorFolderDotInfo) mDotInfo).extractDotInfoFromItems(mLauncher, mInfo.contents);
        }
        DebugLog.debugBadge(TAG, "updateColorDotOnRemove -- DotInfo = " + mDotInfo
                + ", wasDotted = " + wasDotted);
        updateColorDotState(mDotInfo.getBadgeType(), wasDotted, wasNumber);
    }

    /**
     * apply dot state to this folder
     */
    public void applyDotState() {
        boolean wasDotted = mDotInfo.hasDot();
        boolean wasNumber = mDotInfo.canShowBadgeNumber();
        // Adds each item's dot info onto the current mDotInfo, skipping hide-dot apps; fromXml
        // calls it once, right after binding.
        for (WorkspaceItemInfo itemInfo : mInfo.contents) {
            if (!ColorAppFilter.isHideDot(mContext, itemInfo.getTargetComponent())) {
                mDotInfo.addDotInfo(mLauncher.getDotInfoForItem(itemInfo));
            }
        }
        updateColorDotState(mDotInfo.getBadgeType(), wasDotted, wasNumber);
    }

    /**
     * update folder dot status when app scroll
     */
    public void applyChildSelectedState(boolean hasChildSelected, int duration, boolean isListFling) {
        int delay = 0;
        // Only a deselect at the end of a fling waits. Example: a 300 ms fling waits 450 ms; all
        // other cases post at once.
        if (!hasChildSelected && isListFling) {
            delay = 150 + duration;
        }
        // Both pending runnables are removed first, so only the latest hide or show request runs.
        removeCallbacks(mHideDotRunnable);
        removeCallbacks(mShowDotRunnable);
        postDelayed(hasChildSelected ? mHideDotRunnable : mShowDotRunnable, delay);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending dot runnables so they cannot run after the view leaves the window.
        removeCallbacks(mHideDotRunnable);
        removeCallbacks(mShowDotRunnable);
    }

    //////////////////////////////// Animation start ///////////////////////////////

    @Override
    public void onDrop(DropTarget.DragObject d, boolean rescale) {
        // A batch folder drag is merged by the batch manager. This path requires the launcher to
        // be the oppo Launcher and the original view to be a ColorFolderIcon.
        if (d instanceof FolderDragObject) {
            mFolder.notifyDrop();
            BatchDragViewManager dragViewManager = ((com.oppo.launcher.Launcher) mLauncher).getBatchDragViewManager();
            dragViewManager.mergeFolder((FolderDragObject) d, (ColorFolderIcon) d.originalView, this);
        } else {
            super.onDrop(d, rescale);
        }

    }

    public void performCreateAnimation(final WorkspaceItemInfo destInfo, final View destView,
                                       List<BatchDragView> dragViews, Rect from, float scaleRelativeToDragLayer) {
        // The target item is added first and gets the create animation; the batch then flies in,
        // with a compact-layout refill requested afterwards.
        prepareCreateAnimation(destView);
        addItem(destInfo);
        mPreviewItemManager.createFirstItemAnimation(false, null)
                .start();

        onDrop(dragViews, from, scaleRelativeToDragLayer, true);
    }

    public void onDrop(final List<BatchDragView> dragViews, Rect from, float scaleRelativeToDragLayer, final boolean notifyResort) {
        if (dragViews == null || dragViews.isEmpty()) {
            return;
        }
        final int animationDuration = 400;
        final int postDelayed = 370;

        DragLayer dragLayer = mLauncher.getDragLayer();
        Workspace cellLayoutContainer = mLauncher.getWorkspace();

        // Without a start rect, the icon's rect is measured at scale 1 with the workspace in its
        // final transition transform; both are then restored so the icon looks unchanged.
        if (null == from) {
            from = new Rect();
            cellLayoutContainer.setFinalTransitionTransform();
            float oldScaleX = getScaleX();
            float oldScaleY = getScaleY();
            setScaleX(FLOAT_1);
            setScaleY(FLOAT_1);
            scaleRelativeToDragLayer = dragLayer.getDescendantRectRelativeToSelf(this, from);

            // Finish animation eliminating scale.
            setScaleX(oldScaleX);
            setScaleY(oldScaleY);
            cellLayoutContainer.resetTransitionTransform();
        }

        if (mFolder instanceof ColorFolder) {
            ((ColorFolder) mFolder).notifyBatchDrop();
        }

        // Starting one below the count makes dropIndex begin at the current item count. Example: 2
        // items give 1, so the first drop targets index 2, and the delayed step unhides from index
        // 2 onward.
        int initialItemCount = mFolder.getItemCount() - 1;
        final int itemCount = initialItemCount;

        final int[] dropIndex = {initialItemCount + 1};
        List<Animator> animatorList = new ArrayList<>();

        /*****Main location added items dragged in the folder*****/
        final List<ItemInfo> addItems = new ArrayList<>();
        List<WorkspaceItemInfo> dropItemList = new ArrayList<>();

        for (final ListIterator<BatchDragView> iter = dragViews.listIterator(); iter.hasNext(); ) {
            BatchDragView dragView = iter.next();
            DropTarget.DragObject dragObject = (DropTarget.DragObject) dragView.getTag();
            final WorkspaceItemInfo dropInfo = (WorkspaceItemInfo) dragObject.dragInfo;

            Rect to = new Rect(from);

            Rect initialViewPos = new Rect();
            dragLayer.getViewRectRelativeToSelf(dragView, initialViewPos);

            int i = dropIndex[0];
            // Follows the preview's slot count up to this index, capped at the preview maximum.
            final int numberPreView = Math.min(ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW, i + 1);
            // If the item changes a full preview, that helper has already added it and moved
            // dropIndex to its preview slot, so addItem is skipped.
            boolean addItemToPreviewWhenDropFolder = tryAddItemToPreviewWhenDropItem(dropInfo, dropIndex);
            if (!addItemToPreviewWhenDropFolder) {
                addItem(dropInfo);
            }
            int[] finalPos = new int[2];
            float scale = getLocalCenterForIndex(dropIndex[0], numberPreView, finalPos);
            // Preview centres are in icon space, so they are scaled into drag-layer space before
            // offsetting the icon's rect to centre the dragged view there.
            finalPos[0] = Math.round(finalPos[0] * scaleRelativeToDragLayer);
            finalPos[1] = Math.round(finalPos[1] * scaleRelativeToDragLayer);

            to.offset(finalPos[0] - dragView.getMeasuredWidth() / 2,
                    finalPos[1] - dragView.getMeasuredHeight() / 2);

            // Items that land past the visible preview fade to 0 as they shrink.
            float alpha = dropIndex[0] < ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW ? 1f : 0f;
            float finalScale = scale * scaleRelativeToDragLayer;
            Animator animator = dragView.animateView(initialViewPos,
                    to, alpha, 1f, 1f,
                    finalScale, finalScale,
                    animationDuration, Interpolators.DEACCEL_2, Interpolators.ACCEL_2,
                    null, 0, null);
            animatorList.add(animator);
            // Each item stays hidden in the open folder until the delayed step shows it.
            mFolder.hideItem(dropInfo);
            addItems.add(dropInfo);
            dropItemList.add(dropInfo);

            if (!addItemToPreviewWhenDropFolder) {
                mPreviewItemManager.hidePreviewItem(dropIndex[0], true);
            }
            dropIndex[0]++;
        }

        TraceLog.traceAction("onDrop BatchIcon", dropItemList,
                ", to FolderIcon{title=" + mFolderName + ", id=" + mFolder.mInfo.id + "}");

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.start();

        // Re-enable the Folder icon drawable
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mPreviewItemManager.hidePreviewItems(itemCount + 1, mFolder.getItemCount() - 1, false);
                mFolder.showItems(addItems);
                invalidate();
                if (notifyResort && LayoutUtilsManager.isCompactArrangement()) {
                    final CellLayout currentCellLayout = cellLayoutContainer.getScreenWithId(mInfo.screenId);
                    if (currentCellLayout instanceof ColorCellLayout) {
                        /* 用fillEmptyAfterCreateOrAddToFolder 填充后面的空格*/
                        ((ColorCellLayout) currentCellLayout).fillEmptyAfterCreateOrAddToFolder(true);
                    }
                }
            }
        }, postDelayed);
    }

    public void onDropFolder(final ItemInfo info, final List<BatchDragView> dragViews,
                             final DragView dragView, final ColorFolderIcon sourceIcon,
                             final Rect startRect, final Rect endRect) {
        if (dragViews == null || dragViews.isEmpty()) {
            return;
        }
        final int animationDuration = 400;
        final int overanimationDuration = DROP_IN_OVER_ANIMATION_DURATION;
        // Source and target counts are read before any item moves; the target count is where the
        // end listener starts unhiding preview slots.
        final int itemCount = sourceIcon.getFolder().getItemCount();

        final int initialItemCount = getFolder().getItemCount();
        final int[] dropIndex = {initialItemCount};
        final List<ItemInfo> addItems = new ArrayList<>();
        List<Animator> animatorList = new ArrayList<>();
        int[] startpos = new int[2];
        int[] finalpos = new int[2];

        final List<WorkspaceItemInfo> dropItemList = new ArrayList<>();

        ((ColorFolder) mFolder).notifyBatchDrop();
        for (int i = 0, size = dragViews.size(); i < size; i++) {
            BatchDragView batchDragView = dragViews.get(i);
            DropTarget.DragObject dragObject = (DropTarget.DragObject) batchDragView.getTag();
            final WorkspaceItemInfo dropInfo = (WorkspaceItemInfo) dragObject.dragInfo;
            Rect start = new Rect(startRect);
            Rect end = new Rect(endRect);

            // Start positions use the source folder's preview size with index i, computed with
            // this icon's layout rule and offset by the source icon's padding.
            final int sourceNumberPreView = Math.min(ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW, itemCount);
            final int targetNumberPreView = Math.min(ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW, dropIndex[0] + 1);

            boolean addItemToPreviewWhenDropFolder = tryAddItemToPreviewWhenDropItem(dropInfo, dropIndex);
            if (!addItemToPreviewWhenDropFolder) {
                addItem(dropInfo);
            }
            // Items past the visible preview fade out and use the shorter duration.
            boolean justAddToPreView = dropIndex[0] >= ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW;
            float alpha = justAddToPreView ? 0 : 1;
            int duration = justAddToPreView ? overanimationDuration : animationDuration;
            float initialScale = getLocalCenterForIndex(i, sourceNumberPreView, startpos);
            start.offset(startpos[0] - batchDragView.getMeasuredWidth() / 2 + sourceIcon.getPaddingStart(),
                    startpos[1] - batchDragView.getMeasuredHeight() / 2 + sourceIcon.getPaddingTop());

            float finalScale = getLocalCenterForIndex(dropIndex[0], targetNumberPreView, finalpos);
            end.offset(finalpos[0] - batchDragView.getMeasuredWidth() / 2,
                    finalpos[1] - batchDragView.getMeasuredHeight() / 2);
            Animator flyToFolder = batchDragView.animateView(start, end, alpha,
                    initialScale, initialScale,
                    finalScale, finalScale,
                    duration, Interpolators.DEACCEL_2, Interpolators.ACCEL_2,
                    null, 0, null);

            animatorList.add(flyToFolder);
            mFolder.hideItem(dropInfo);
            addItems.add(dropInfo);
            dropItemList.add(dropInfo);

            if (!addItemToPreviewWhenDropFolder) {
                mPreviewItemManager.hidePreviewItem(dropIndex[0], true);
            }
            dropIndex[0]++;
        }

        TraceLog.traceAction("onDrop BatchIcon", dropItemList,
                ", to FolderIcon{title=" + mFolderName + ", id=" + mFolder.mInfo.id + "}");

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        final int destItemCount = initialItemCount;
        // Runs only when the whole set ends: it unhides the slots, ends the deferred drag, shows
        // the items and, in compact arrangement, fills the first empty cell on the source item's
        // screen.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPreviewItemManager.hidePreviewItems(destItemCount, mFolder.getItemCount() - 1, false);
                mLauncher.getDragController().onDeferredEndDrag(dragView);
                mFolder.showItems(addItems);
                if (info != null && LayoutUtilsManager.isCompactArrangement()) {
                    final CellLayout cellLayout = mLauncher.getCellLayout(info.container, info.screenId);
                    if (cellLayout instanceof ColorCellLayout) {
                        final int[] firstEmptyCell = cellLayout.findFirstEmptyCell(false);
                        /* 填充info到第一个空格，并在填充完后，自动填充后面空格；*/
                        ((ColorCellLayout) cellLayout).fillUpEmptyCell(firstEmptyCell, null, true, false);
                    }
                }
                invalidate();
            }
        });
        animatorSet.start();
    }


    /**
     * 拖拽Item到文件夹时，如果原文件夹中预览界面已满，保存原有预览。
     * 如果拖拽进来的Item，没有改变现有的预览，从集合中删除该Item。
     * 如果拖拽进来的Item，改变现有的预览，提前播放Item拖拽进来的飞行动画
     */
    private boolean tryAddItemToPreviewWhenDropItem(WorkspaceItemInfo item, int[] dropIndex) {
        // Only used once the preview is full; below that, the caller adds the item the normal way.
        if (dropIndex[0] < ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW){
            return false;
        }
        List<WorkspaceItemInfo> oldItems = new ArrayList<>(mCurrentPreviewItems);
        // The item is put into the folder info at dropIndex and the first-page preview is
        // recomputed from it.
        mInfo.add(item, dropIndex[0],false);
        mCurrentPreviewItems.clear();
        mCurrentPreviewItems.addAll(getPreviewItemsOnPage(0));
        // An unchanged preview means the item falls outside it, so it is removed again and the
        // caller adds it normally.
        if (oldItems.equals(mCurrentPreviewItems)){
            removeItem(item, false);
            return false;
        }else {
            // Otherwise dropIndex is moved to the item's preview slot and the preview manager
            // animates from the old set to the new one. Example: a maximum of 4 with the item
            // sorting into slot 1 gives dropIndex 1. Returning true tells the caller the item is
            // already added.
            for (int i = 0; i < mCurrentPreviewItems.size(); i ++){
                if (mCurrentPreviewItems.get(i).equals(item)){
                    dropIndex[0] = i;
                }
            }
            mPreviewItemManager.hidePreviewItem(dropIndex[0], true);
            mPreviewItemManager.onDrop(oldItems, mCurrentPreviewItems, item);
            return true;
        }
    }

    /**
     * 当布局发生改变的时候，更新预览中的内容
     */
    public void updatePreview() {
        // Rebuilds preview items without animation after a layout change and redraws.
        mPreviewItemManager.updatePreviewItems(false);
        invalidate();
    }

    /**
     * 傍边栏虚拟引导按键开启后，引入部分坐标数据的初始化
     */
    public void initRuleForVirtual() {
        DeviceProfile deviceProfile = mLauncher.getDeviceProfile();
        if (deviceProfile != null && mPreviewLayoutRule instanceof ColorClippedFolderIconLayoutRule) {
            ColorClippedFolderIconLayoutRule rule = (ColorClippedFolderIconLayoutRule) mPreviewLayoutRule;
            // Re-initialises the rule with a square folder icon size and the current direction.
            rule.init(mLauncher, deviceProfile.folderIconSizePx, deviceProfile.folderIconSizePx, Utilities.isRtl(getResources()));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible restores the label through setTextVisible, which still respects the
        // label's own visibility rule.
        if (visibility == View.VISIBLE) {
            setTextVisible(true);
        }
    }

    @Override
    public void setTextVisible(boolean visible) {
        // A hide is always passed through; a show is passed only if the label says its text should
        // be visible.
        super.setTextVisible(visible ? mFolderName.shouldTextBeVisible() : visible);
    }

    public void prepareCreateAnimation(int x, int y) {
        // Passes the start position straight to the preview manager.
        mPreviewItemManager.prepareCreateAnimation(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that starts outside the icon and label area is consumed here and never reaches
        // the base handling, so it does not start a click or long press.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && !isEventInValidTouchArea(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only the icon and its label area are clickable.
     */
    private boolean isEventInValidTouchArea(MotionEvent event) {
        Rect iconRect = new Rect();
        getFolderIconBounds(iconRect);
        DeviceProfile grid = mLauncher.getDeviceProfile();
        if (grid.isLandscape) {
            // Landscape widens the box sideways by three label lines plus the gap, leftward in
            // RTL. Portrait extends it down by two lines. Example: 40 px lines and an 8 px gap add
            // 88 px below.
            int extra = mFolderName.getLineHeight() * 3 + grid.iconDrawablePaddingPx;
            if (mIsRTL) {
                iconRect.left = iconRect.left - extra;
            } else {
                iconRect.right = iconRect.right + extra;
            }
        } else {
            int extra = mFolderName.getLineHeight() * 2 + grid.iconDrawablePaddingPx;
            iconRect.bottom = iconRect.bottom + extra;
        }
        return iconRect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public void onDragEnter(ItemInfo dragInfo) {
        if (!mFolder.isDestroyed() && willAcceptItem(dragInfo)) {
            final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
            final CellLayout cl = (CellLayout) getParent().getParent();
            mBackground.animateToAccept(cl, lp.cellX, lp.cellY);
            // Hovering arms the open alarm, but it is set only for apps, workspace items and
            // pending shortcuts, so a dragged folder never opens this folder.
            mOpenAlarm.setOnAlarmListener(mOnOpenListener);
            if ((dragInfo instanceof AppInfo) ||
                    (dragInfo instanceof WorkspaceItemInfo) ||
                    (dragInfo instanceof PendingAddShortcutInfo)) {
                mOpenAlarm.setAlarm(800);
            }
        }
    }

    @Override
    public boolean isLayoutHorizontal() {
        return mLayoutHorizontal;
    }

    @Override
    public void getIconRect(Rect rect) {
        // Fills the rect with the full-size icon bounds from getFolderIconBounds.
        Rect r = rect == null ? new Rect() : rect;
        getFolderIconBounds(r);
    }

    /**
     * When the hover alarm fires, the background flashes; after that the folder opens for an
     * external drag only if a drag is still running.
     */
    OnAlarmListener mOnOpenListener = new OnAlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            ((ColorPreviewBackground) mBackground).animateToFlash(new Runnable() {
                @Override
                public void run() {
                    if (mFolder.mDragController.isDragging()) {
                        mFolder.beginExternalDrag();
                    }
                }
            });
        }
    };

    public boolean dontShowDotInfo() {
        // Badges are hidden while the launcher is in the toggle-bar or page-preview state.
        return mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR) || mLauncher.isInState(ColorBaseLauncherState.PAGE_PREVIEW);
    }

}
