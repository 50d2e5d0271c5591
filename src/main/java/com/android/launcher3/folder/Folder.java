/*
 * Shows a folder's items on pages over the home screen and keeps the view, the model's folder info
 * and the database in step. Bind sorts the info's contents and binds them to the paged content,
 * then registers this folder as the info's listener, so later adds and removes arrive through
 * onAdd and onRemove. A list of item views in reading order is cached and rebuilt lazily whenever
 * mItemsInvalidated is set. The folder is both drag source and drop target: a long-pressed item is
 * dragged out, and drops either reorder items or add new ones. When closing or a removal leaves
 * one item or none, the folder replaces itself on the page with that last item.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.views.ActivityContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An open folder: it floats over the home screen with the folder's items across its pages and
 * its name, which the user may edit. Items can be dragged out of it and into it; it closes when
 * the user taps outside or presses back.
 */
public class Folder extends AbstractFloatingView implements DragSource, DropTarget,
        View.OnLongClickListener, FolderInfo.FolderListener, TextView.OnEditorActionListener {

    /**
     * Values of mState: NONE until first opened, OPEN after animateOpen, SMALL after
     * closeComplete; ANIMATING blocks drops through isDropEnabled and counts as open in
     * isOpenedOrAnimating.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_SMALL = 0;
    public static final int STATE_ANIMATING = 1;
    public static final int STATE_OPEN = 2;

    /**
     * Orders items by rank, then row, then column; for example two items of rank 2 at cellY 0 and
     * cellY 1 sort with the row 0 item first. Subtraction is used because these are small grid
     * positions.
     */
    private static final Comparator<ItemInfo> ITEM_POS_COMPARATOR = (lhs, rhs) -> {
        if (lhs.rank != rhs.rank) {
            return lhs.rank - rhs.rank;
        } else if (lhs.cellY != rhs.cellY) {
            return lhs.cellY - rhs.cellY;
        } else {
            return lhs.cellX - rhs.cellX;
        }
    };

    protected final Launcher mLauncher;
    protected DragController mDragController;
    /**
     * Null until bind runs; most model and drop paths dereference it, so bind must come before
     * opening or dropping.
     */
    public FolderInfo mInfo;
    protected FolderIcon mFolderIcon;
    protected FolderPagedView mContent;
    public TextView mFolderName;
    protected int mState = STATE_NONE;
    private boolean mDestroyed;
    /**
     * Set when the name field gains focus and cleared by doneEditingFolderName; closing and back
     * both check it so that a pending name is committed or dropped correctly.
     */
    private boolean mIsEditingName = false;
    /**
     * The folder's own item view under a drag started by onLongClick; null for drags that came
     * from outside, which makes onDrop treat the drop as an addition rather than a reorder.
     */
    private View mCurrentDragView;
    /**
     * Dirty flag for mItemsInReadingOrder; any change to item views or their ranks sets it so the
     * next getItemsInReadingOrder call rebuilds the list.
     */
    private boolean mItemsInvalidated = false;
    private final ArrayList<View> mItemsInReadingOrder = new ArrayList<>();
    private final int[] mTempXY = new int[2];

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(context);
        setFocusableInTouchMode(true);
    }

    /**
     * Creates a new UserFolder, inflated from R.layout.user_folder.
     */
    public static Folder fromXml(Launcher launcher) {
        return (Folder) LayoutInflater.from(launcher).inflate(R.layout.user_folder,
                launcher.getDragLayer(), false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content view needs a back reference to this folder before any items are bound into
        // it.
        mContent = findViewById(R.id.folder_content);
        mContent.setFolder(this);
        mFolderName = findViewById(R.id.folder_name);
        if (mFolderName != null) {
            mFolderName.setOnEditorActionListener(this);
            mFolderName.setSelectAllOnFocus(true);
            // Focus drives editing: gaining focus starts an edit, and losing it while an edit is
            // under way commits the typed name.
            mFolderName.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    startEditingFolderName();
                } else if (mIsEditingName) {
                    doneEditingFolderName(true);
                }
            });
        }
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    public void setFolderIcon(FolderIcon icon) {
        mFolderIcon = icon;
    }

    public FolderIcon getFolderIcon() {
        return mFolderIcon;
    }

    public FolderPagedView getContent() {
        return mContent;
    }

    public FolderInfo getInfo() {
        return mInfo;
    }

    public Launcher getLauncher() {
        return mLauncher;
    }

    public int getItemCount() {
        return mContent.getItemCount();
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public boolean isAnimating() {
        return mState == STATE_ANIMATING;
    }

    public boolean isOpenedOrAnimating() {
        return mIsOpen || isAnimating();
    }

    /** Shows the folder's items; its items are bound from its info. */
    public void bind(FolderInfo info) {
        mInfo = info;
        ArrayList<WorkspaceItemInfo> children = info.contents;
        // Sorts info.contents in place, so the model's list itself takes rank order before the
        // pages are filled.
        Collections.sort(children, ITEM_POS_COMPARATOR);
        mContent.bindItems(children);
        mItemsInvalidated = true;
        // From here on, model changes to this folder reach onAdd, onRemove and the other listener
        // callbacks.
        mInfo.addListener(this);
        if (mFolderName != null) {
            mFolderName.setText(mInfo.title);
        }
    }

    /** Told that an item was dropped on the folder's icon: its item views are rebuilt. */
    public void notifyDrop() {
        mItemsInvalidated = true;
    }

    public void startEditingFolderName() {
        mIsEditingName = true;
    }

    /** Saves the name that the user typed. */
    public void doneEditingFolderName(boolean commit) {
        if (mFolderName == null) {
            return;
        }
        // The title is saved to the model and database before the folder icon is told, so the icon
        // shows the stored name.
        String newTitle = mFolderName.getText().toString();
        mInfo.setTitle(newTitle);
        mLauncher.getModelWriter().updateItemInDatabase(mInfo);
        if (mFolderIcon != null) {
            mFolderIcon.onTitleChanged(newTitle);
        }
        mFolderName.clearFocus();
        mIsEditingName = false;
    }

    public boolean isEditingName() {
        return mIsEditingName;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doneEditingFolderName(true);
            return true;
        }
        return false;
    }

    /**
     * Opens the user folder described by the specified tag.
     */
    public void animateOpen() {
        // Only one folder is open at a time; another open folder is closed with animation first.
        Folder openFolder = getOpen(mLauncher);
        if (openFolder != null && openFolder != this) {
            // Close any open folder before opening a folder.
            openFolder.close(true);
        }
        mIsOpen = true;
        DragLayer dragLayer = mLauncher.getDragLayer();
        // The folder is added to the drag layer only once; reopening a folder that is still
        // attached reuses it.
        if (getParent() == null) {
            dragLayer.addView(this);
        }
        mContent.setCurrentPage(0);
        setVisibility(VISIBLE);
        mState = STATE_OPEN;
        // The folder icon is hidden while the folder is open and shown again by closeComplete.
        if (mFolderIcon != null) {
            mFolderIcon.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void handleClose(boolean animate) {
        mIsOpen = false;
        // A name still being edited is committed before the folder is removed from the drag layer.
        if (mIsEditingName) {
            doneEditingFolderName(true);
        }
        closeComplete();
    }

    private void closeComplete() {
        DragLayer parent = (DragLayer) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        mState = STATE_SMALL;
        if (mFolderIcon != null) {
            mFolderIcon.setVisibility(VISIBLE);
        }
        // A folder left with one item becomes that item again.
        if (getItemCount() <= 1 && mInfo != null && !mDestroyed) {
            replaceFolderWithFinalItem();
        }
    }

    /** Readies the folder for an item dragged in from outside while it is open. */
    public void beginExternalDrag() {
        mCurrentDragView = null;
        mItemsInvalidated = true;
    }

    /**
     * Puts the last item of the folder in its place on the page and deletes the folder.
     */
    public void replaceFolderWithFinalItem(boolean animate) {
        replaceFolderWithFinalItem();
    }

    /**
     * Puts the last item of the folder in its place on the page and deletes the folder.
     */
    protected void replaceFolderWithFinalItem() {
        // With exactly one item, it is taken out of contents, given a new shortcut view on the
        // folder's own page, and moved in the database to the folder's container, screen and cell.
        // The folder icon and the folder's row are then removed before the new icon is added. With
        // zero items only the folder is deleted. Nothing happens without a folder icon.
        int itemCount = mInfo.contents.size();
        if (itemCount <= 1 && mFolderIcon != null) {
            View newIcon = null;
            WorkspaceItemInfo finalItem = null;
            if (itemCount == 1) {
                finalItem = mInfo.contents.remove(0);
                newIcon = mLauncher.createShortcut(mLauncher.getCellLayout(mInfo.container,
                        mInfo.screenId), finalItem);
                mLauncher.getModelWriter().addOrMoveItemInDatabase(finalItem, mInfo.container,
                        mInfo.screenId, mInfo.cellX, mInfo.cellY);
            }
            // Remove the folder
            mLauncher.getWorkspace().removeWorkspaceItem(mFolderIcon);
            mLauncher.getModelWriter().deleteItemFromDatabase(mInfo);
            if (newIcon != null) {
                mLauncher.getWorkspace().addInScreen(newIcon, finalItem);
            }
            // Marks the folder as gone, so closeComplete will not try the replacement again.
            mDestroyed = true;
        }
    }

    @Override
    public void logActionCommand(int command) {
    }

    @Override
    protected boolean isOfType(int type) {
        // Type is a bit mask; the folder matches any query whose mask includes TYPE_FOLDER.
        return (type & TYPE_FOLDER) != 0;
    }

    @Override
    public boolean onBackPressed() {
        // Back during a name edit only clears focus, which commits the name through the focus
        // listener; in every case the back press is consumed.
        if (isEditingName()) {
            mFolderName.clearFocus();
        } else {
            super.onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // A touch-down outside the folder's bounds closes it and consumes the event, so the tap
        // does not reach the workspace underneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            DragLayer dl = mLauncher.getDragLayer();
            if (!dl.isEventOverView(this, ev)) {
                close(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        // Only shortcut items can be dragged. Their cells are freed so other items may take the
        // space, and the source view is hidden while the drag view stands in for it.
        if (tag instanceof WorkspaceItemInfo) {
            mCurrentDragView = v;
            mContent.getCurrentCellLayout().markCellsAsUnoccupiedForView(v);
            mLauncher.getWorkspace().beginDragShared(v, this, new DragOptions());
            v.setVisibility(INVISIBLE);
        }
        // Returns true even for views that are not shortcuts, so no long press falls through to
        // other handlers.
        return true;
    }

    /** The item views in rank order. */
    public ArrayList<View> getItemsInReadingOrder() {
        // Rebuilds by walking pages in child order and sorting each page's views by rank; for
        // example a page holding ranks 2, 0 and 1 adds them as 0, 1, 2. Each child's tag must be
        // an ItemInfo.
        if (mItemsInvalidated) {
            mItemsInReadingOrder.clear();
            for (int i = 0; i < mContent.getChildCount(); i++) {
                com.android.launcher3.CellLayout page = mContent.getPageAt(i);
                com.android.launcher3.ShortcutAndWidgetContainer container =
                        page.getShortcutsAndWidgets();
                ArrayList<View> pageViews = new ArrayList<>();
                for (int j = 0; j < container.getChildCount(); j++) {
                    pageViews.add(container.getChildAt(j));
                }
                pageViews.sort(Comparator.comparingInt(
                        (View view) -> ((ItemInfo) view.getTag()).rank));
                mItemsInReadingOrder.addAll(pageViews);
            }
            mItemsInvalidated = false;
        }
        return mItemsInReadingOrder;
    }

    public ArrayList<View> getIconsInReadingOrder() {
        return getItemsInReadingOrder();
    }

    /** Rearranges the children by their ranks. */
    public void rearrangeChildren() {
        // Lays items out again from the cached order; the cache is then marked dirty because the
        // views' positions may have changed.
        mContent.arrangeChildren(getIconsInReadingOrder(), getItemCount());
        mItemsInvalidated = true;
    }

    /**
     * Runs the operator on the open folder's items in reading order, until it returns true.
     * Only the items of the folder's current page animate, and only while the page is visible.
     */
    public void mapOverItemsSpecialForCurrentPageItem(
            ColorWorkspace.ItemOperatorWithAnimatingParam op, boolean isPageVisible) {
        for (int i = 0; i < mContent.getChildCount(); i++) {
            // Only the current page's items animate, and only when the page is visible. The walk
            // stops at the first item for which the operator returns true.
            boolean animating = isPageVisible && i == mContent.getCurrentPage();
            com.android.launcher3.ShortcutAndWidgetContainer container =
                    mContent.getPageAt(i).getShortcutsAndWidgets();
            for (int j = 0; j < container.getChildCount(); j++) {
                View v = container.getChildAt(j);
                if (op.evaluate((ItemInfo) v.getTag(), v, animating)) {
                    return;
                }
            }
        }
    }

    public View getViewForInfo(final WorkspaceItemInfo item) {
        for (View v : getItemsInReadingOrder()) {
            // Compares by identity, so the same info object must be the view's tag.
            if (v.getTag() == item) {
                return v;
            }
        }
        return null;
    }

    public void hideItem(WorkspaceItemInfo info) {
        View v = getViewForInfo(info);
        if (v != null) {
            v.setVisibility(INVISIBLE);
        }
    }

    public void showItem(WorkspaceItemInfo info) {
        View v = getViewForInfo(info);
        if (v != null) {
            v.setVisibility(VISIBLE);
        }
    }

    /** Shows the views of the given items; items that are not shortcuts have none here. */
    public void showItems(List<? extends ItemInfo> infos) {
        for (ItemInfo info : infos) {
            if (info instanceof WorkspaceItemInfo) {
                showItem((WorkspaceItemInfo) info);
            }
        }
    }

    // --- FolderInfo.FolderListener ---

    @Override
    public void onAdd(WorkspaceItemInfo item, int rank) {
        // The new view is stored in the database under the folder's id as container, screen 0, and
        // the item's own cell.
        View view = mContent.createAndAddViewForRank(item, rank);
        mLauncher.getModelWriter().addOrMoveItemInDatabase(item, mInfo.id, 0, item.cellX,
                item.cellY);
        mItemsInvalidated = true;
        view.setVisibility(VISIBLE);
    }

    @Override
    public void onRemove(WorkspaceItemInfo item) {
        mItemsInvalidated = true;
        View v = getViewForInfo(item);
        // An item view sits in a container inside its page, so the grandparent is the page whose
        // index is looked up in the content.
        if (v != null) {
            mContent.getPageAt(mContent.indexOfChild((View) v.getParent().getParent()))
                    .removeView(v);
        }
        rearrangeChildren();
        // If one item or none is left, an open folder closes, and closeComplete then does the
        // replacement; a closed folder is replaced at once.
        if (getItemCount() <= 1) {
            if (mIsOpen) {
                close(true);
            } else {
                replaceFolderWithFinalItem();
            }
        }
    }

    @Override
    public void onTitleChanged(CharSequence title) {
    }

    @Override
    public void onItemsChanged(boolean animate) {
    }

    // --- DragSource ---

    @Override
    public void onDropCompleted(View target, DragObject d, boolean success) {
        // A successful drop somewhere else removes the item from the folder's info; a failed drag
        // puts the source view back in its cell and shows it again.
        if (success) {
            if (target != this && d.dragInfo instanceof WorkspaceItemInfo) {
                // Dropped outside: the item leaves the folder.
                mInfo.remove((WorkspaceItemInfo) d.dragInfo, false);
            }
        } else if (mCurrentDragView != null) {
            mContent.getCurrentCellLayout().markCellsAsOccupiedForView(mCurrentDragView);
            mCurrentDragView.setVisibility(VISIBLE);
        }
        mCurrentDragView = null;
    }

    // --- DropTarget ---

    @Override
    public boolean isDropEnabled() {
        // Drops are turned away only while the folder is animating.
        return mState != STATE_ANIMATING;
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        final ItemInfo item = d.dragInfo;
        final int itemType = item.itemType;
        // Accepts apps, shortcuts and deep shortcuts only; any other item type, such as a folder
        // or widget, is refused.
        return ((itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                || itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT));
    }

    @Override
    public void onDragEnter(DragObject d) {
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
    }

    @Override
    public void onDrop(DragObject d, DragOptions options) {
        // A drop of this folder's own dragged item reorders the folder; any other shortcut is
        // added to the model, and this folder then hears of it as the info's listener.
        if (d.dragSource == this && mCurrentDragView != null) {
            // Moved inside the folder: the item goes to the rank under the drop.
            int rank = mContent.findNearestArea(d.x - mContent.getLeft(),
                    d.y - mContent.getTop());
            ArrayList<View> views = new ArrayList<>(getIconsInReadingOrder());
            views.remove(mCurrentDragView);
            // Clamps the target index into the list; for example a nearest rank of 7 with 5
            // remaining views inserts at index 5, the end, and a negative rank inserts at 0.
            views.add(Math.max(0, Math.min(rank, views.size())), mCurrentDragView);
            mContent.arrangeChildren(views, views.size());
            mItemsInvalidated = true;
            mCurrentDragView.setVisibility(VISIBLE);
            mCurrentDragView = null;
        } else if (d.dragInfo instanceof WorkspaceItemInfo) {
            mInfo.add((WorkspaceItemInfo) d.dragInfo, false);
        }
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        // Gives the folder's bounds in drag layer coordinates, the same space in which drag events
        // are hit-tested.
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }

    /** The folder that is open, or null. */
    public static Folder getOpen(ActivityContext activityContext) {
        // Returns the open floating view of folder type, or null when no folder is open.
        return getOpenView(activityContext, TYPE_FOLDER);
    }
}
