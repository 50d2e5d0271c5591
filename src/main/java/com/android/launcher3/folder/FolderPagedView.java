package com.android.launcher3.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorDragScrollerPagedView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.touch.ItemClickHandler;
import com.oppo.launcher.pageindicators.ColorPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of an open folder: its items in rank order, a grid of cells a page.
 */
public class FolderPagedView extends ColorDragScrollerPagedView<ColorPageIndicator> {

    protected static final int[] sTmpArray = new int[2];

    protected final int mMaxCountX;
    protected final int mMaxCountY;
    protected final int mMaxItemsPerPage;
    protected final FolderGridOrganizer mOrganizer;
    protected Folder mFolder;
    protected int mAllocatedContentSize;
    protected int mGridCountX;
    protected int mGridCountY;

    public FolderPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Launcher launcher = Launcher.getLauncher(context);
        mMaxCountX = launcher.getDeviceProfile().inv.numFolderColumns;
        mMaxCountY = launcher.getDeviceProfile().inv.numFolderRows;
        mMaxItemsPerPage = mMaxCountX * mMaxCountY;
        mOrganizer = new FolderGridOrganizer(launcher.getDeviceProfile().inv);
    }

    public void setFolder(Folder folder) {
        mFolder = folder;
        mPageIndicator = folder.findViewById(R.id.folder_page_indicator);
    }

    /** Sets up the grid size for the given number of items. */
    public void setupContentDimensions(int count) {
        mAllocatedContentSize = count;
        // The grid grows with the items, a column before a row, up to the folder's grid.
        int countX = 1;
        int countY = 1;
        if (count >= mMaxItemsPerPage) {
            countX = mMaxCountX;
            countY = mMaxCountY;
        } else {
            while (countX * countY < count) {
                if ((countX <= countY || countY == mMaxCountY) && countX < mMaxCountX) {
                    countX++;
                } else if (countY < mMaxCountY) {
                    countY++;
                }
            }
        }
        mGridCountX = countX;
        mGridCountY = countY;

        // Update grid size
        for (int i = getPageCount() - 1; i >= 0; i--) {
            getPageAt(i).setGridSize(mGridCountX, mGridCountY);
        }
    }

    /** Binds items to the layout. */
    public void bindItems(List<WorkspaceItemInfo> items) {
        ArrayList<View> icons = new ArrayList<>();
        for (WorkspaceItemInfo item : items) {
            icons.add(createNewView(item));
        }
        arrangeChildren(icons, icons.size());
    }

    public void allocateSpaceForRank(int rank) {
        ArrayList<View> views = new ArrayList<>(mFolder.getIconsInReadingOrder());
        views.add(rank, null);
        arrangeChildren(views, views.size());
    }

    /** Create space for a new item at the end, and returns the rank for that item. */
    public int allocateRankForNewItem() {
        int rank = getItemCount();
        allocateSpaceForRank(rank);
        setCurrentPage(rank / mMaxItemsPerPage);
        return rank;
    }

    public View createAndAddViewForRank(WorkspaceItemInfo item, int rank) {
        View icon = createNewView(item);
        allocateSpaceForRank(rank);
        addViewForRank(icon, item, rank);
        return icon;
    }

    /**
     * Adds the {@param view} to the layout based on {@param rank} and updated the position
     * related attributes. It assumes that {@param item} is already attached to the view.
     */
    public void addViewForRank(View view, WorkspaceItemInfo item, int rank) {
        int pageNo = rank / mMaxItemsPerPage;

        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
        int pos = rank % mMaxItemsPerPage;
        lp.cellX = item.cellX = pos % mGridCountX;
        lp.cellY = item.cellY = pos / mGridCountX;
        item.rank = rank;
        getPageAt(pageNo).addViewToCellLayout(view, -1, item.id, lp, true);
    }

    /** Makes the icon view of an item of the folder. */
    public View createNewView(WorkspaceItemInfo item) {
        final BubbleTextView textView = (BubbleTextView) LayoutInflater.from(getContext())
                .inflate(R.layout.folder_application, null, false);
        textView.applyFromWorkspaceItem(item);
        textView.setOnClickListener(ItemClickHandler.INSTANCE);
        textView.setOnLongClickListener(mFolder);
        textView.setOnFocusChangeListener(null);

        textView.setLayoutParams(new CellLayout.LayoutParams(
                item.cellX, item.cellY, item.spanX, item.spanY));
        return textView;
    }

    @Override
    public CellLayout getPageAt(int index) {
        return (CellLayout) getChildAt(index);
    }

    public CellLayout getCurrentCellLayout() {
        return getPageAt(getNextPage());
    }

    protected CellLayout createAndAddNewPage() {
        DeviceProfile grid = Launcher.getLauncher(getContext()).getDeviceProfile();
        CellLayout page = (CellLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.folder_page, this, false);
        page.setCellDimensions(grid.folderCellWidthPx, grid.folderCellHeightPx);
        page.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
        page.setInvertIfRtl(true);
        page.setGridSize(mGridCountX, mGridCountY);

        addView(page, -1, generateDefaultLayoutParams());
        return page;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Gives the items on the pages the text size of the folder icon's label, after a font change. */
    public void updatePageViewItemTextSize() {
        if (mFolder == null || mFolder.getFolderIcon() == null) {
            return;
        }
        float textSize = mFolder.getFolderIcon().getFolderName().getTextSize();
        for (int i = 0; i < getChildCount(); i++) {
            ShortcutAndWidgetContainer container = ((CellLayout) getChildAt(i)).getShortcutsAndWidgets();
            for (int j = 0; j < container.getChildCount(); j++) {
                View child = container.getChildAt(j);
                if (child instanceof BubbleTextView) {
                    ((BubbleTextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        }
    }

    /** Removes all the item views from the pages. */
    public void unbindItems() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            CellLayout page = (CellLayout) getChildAt(i);
            ShortcutAndWidgetContainer container = page.getShortcutsAndWidgets();
            for (int j = container.getChildCount() - 1; j >= 0; j--) {
                container.getChildAt(j).setVisibility(View.VISIBLE);
            }
            page.removeAllViews();
        }
        removeAllViews();
    }

    /**
     * Updates position and rank of all the children in the view.
     * It essentially removes all views from all the pages and then adds them again in
     * appropriate page.
     *
     * @param list the ordered list of children.
     * @param itemCount if greater than the total children count, empty spaces are left
     * at the end, otherwise it is ignored.
     */
    public void arrangeChildren(List<View> list, int itemCount) {
        ArrayList<CellLayout> pages = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout page = (CellLayout) getChildAt(i);
            page.removeAllViews();
            pages.add(page);
        }
        setupContentDimensions(itemCount);

        CellLayout currentPage = null;
        int position = 0;
        int rank = 0;
        int maxItemsPerPage = mMaxItemsPerPage;
        for (int i = 0; i < itemCount; i++) {
            View v = list.size() > i ? list.get(i) : null;
            if (currentPage == null || position >= maxItemsPerPage) {
                // Next page
                if (!pages.isEmpty()) {
                    currentPage = pages.remove(0);
                } else {
                    currentPage = createAndAddNewPage();
                }
                position = 0;
            }

            if (v != null) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                ItemInfo info = (ItemInfo) v.getTag();
                lp.cellX = info.cellX = position % mGridCountX;
                lp.cellY = info.cellY = position / mGridCountX;
                if (info.rank != rank) {
                    info.rank = rank;
                    if (mFolder != null && mFolder.mLauncher != null) {
                        mFolder.mLauncher.getModelWriter().modifyItemInDatabase(info,
                                mFolder.mInfo.id, 0, info.cellX, info.cellY, info.spanX,
                                info.spanY);
                    }
                }
                currentPage.addViewToCellLayout(v, -1, info.id, lp, true);
            }

            rank++;
            position++;
        }

        // Remove extra views.
        boolean removed = false;
        while (!pages.isEmpty()) {
            removeView(pages.remove(0));
            removed = true;
        }
        if (removed) {
            setCurrentPage(0);
        }
    }

    public int getDesiredWidth() {
        return getPageCount() > 0
                ? (getPageAt(0).getDesiredWidth() + getPaddingLeft() + getPaddingRight()) : 0;
    }

    public int getDesiredHeight() {
        return getPageCount() > 0
                ? (getPageAt(0).getDesiredHeight() + getPaddingTop() + getPaddingBottom()) : 0;
    }

    public int getItemCount() {
        final int lastPageIndex = getChildCount() - 1;
        if (lastPageIndex < 0) {
            // If there are no pages, nothing has yet been added to the folder.
            return 0;
        }
        return getPageAt(lastPageIndex).getShortcutsAndWidgets().getChildCount()
                + lastPageIndex * mMaxItemsPerPage;
    }

    /**
     * @return the rank of the cell nearest to the provided pixel position.
     */
    public int findNearestArea(int pixelX, int pixelY) {
        int pageIndex = getNextPage();
        CellLayout page = getPageAt(pageIndex);
        page.findNearestArea(pixelX, pixelY, 1, 1, sTmpArray);
        if (mFolder.isLayoutRtl()) {
            sTmpArray[0] = page.getCountX() - sTmpArray[0] - 1;
        }
        return Math.min(mAllocatedContentSize - 1,
                pageIndex * mMaxItemsPerPage
                        + sTmpArray[1] * mGridCountX + sTmpArray[0]);
    }

    public int itemsPerPage() {
        return mMaxItemsPerPage;
    }

    /** Whether the page is the folder's recommendation footer page; none is by default. */
    protected boolean isRecommendFolderPageView(View pageView) {
        return false;
    }

    /** How far the recommendation footer lifts the pages; not at all by default. */
    protected int getFooterUpLiftHeight() {
        return 0;
    }
}
