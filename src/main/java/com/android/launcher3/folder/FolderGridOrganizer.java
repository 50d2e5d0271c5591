package com.android.launcher3.folder;

import android.graphics.Point;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to re-organize folder items in a grid
 */
public class FolderGridOrganizer {

    final int mMaxCountX;
    final int mMaxCountY;
    final private int mMaxItemsPerPage;

    private int mNumItemsInFolder;
    private final Point mPoint = new Point();

    private int mCountX;
    private int mCountY;
    private boolean mDisplayingUpperLeftQuadrant = false;

    public FolderGridOrganizer(InvariantDeviceProfile profile) {
        mMaxCountX = profile.numFolderColumns;
        mMaxCountY = profile.numFolderRows;
        // The number of items one full page holds.
        mMaxItemsPerPage = mMaxCountX * mMaxCountY;
    }

    public FolderGridOrganizer setFolderInfo(FolderInfo info) {
        return setContentSize(info.contents.size());
    }

    public FolderGridOrganizer setContentSize(int size) {
        // Unchanged sizes are ignored. Because the count starts at 0, an initial size of 0 leaves
        // both grid counts at 0.
        if (size != mNumItemsInFolder) {
            // Recalculate countX and countY if the size changed
            calculateGridSize(size);
            // Once there are more items than the preview can show, the preview switches to the
            // upper-left block of the grid.
            mDisplayingUpperLeftQuadrant = size > ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW;
            mNumItemsInFolder = size;
        }
        return this;
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public int getMaxItemsPerPage() {
        return mMaxItemsPerPage;
    }

    private void calculateGridSize(int itemCount) {
        int countX = mCountX;
        int countY = mCountY;

        boolean done;
        if (itemCount >= mMaxItemsPerPage) {
            countX = mMaxCountX;
            countY = mMaxCountY;
            done = true;
        } else {
            done = false;
        }

        // Starting from the previous counts, the grid grows or shrinks by one step per pass until
        // a pass changes nothing. For example, 5 items with a 4x4 maximum go from 0x0 through 1x1,
        // 2x1, 2x2 to 3x2.
        while (!done) {
            int oldCountX = countX;
            int oldCountY = countY;
            if (countX * countY < itemCount) {
                // Current grid is too small, expand it
                if ((countX <= countY || countY == mMaxCountY) && countX < mMaxCountX) {
                    countX++;
                } else if (countY < mMaxCountY) {
                    countY++;
                }
                // A zero row count is raised to one so the product can grow.
                if (countY == 0) countY++;
            } else if ((countY - 1) * countX >= itemCount && countY >= countX) {
                countY = Math.max(0, countY - 1);
            } else if ((countX - 1) * countY >= itemCount) {
                countX = Math.max(0, countX - 1);
            }
            done = countX == oldCountX && countY == oldCountY;
        }
        mCountX = countX;
        mCountY = countY;
    }

    /**
     * Updates the rank and position for the {@param itemInfo}
     * @param itemInfo to update
     * @return whether the rank or position changed
     */
    public boolean updateRankAndPos(ItemInfo itemInfo, int rank) {
        Point position = getPosForRank(rank);
        // Compared before the fields are overwritten.
        boolean changed = !position.equals(itemInfo.cellX, itemInfo.cellY) || rank != itemInfo.rank;
        itemInfo.rank = rank;
        itemInfo.cellX = position.x;
        itemInfo.cellY = position.y;
        return changed;
    }

    /**
     *
     * @param rank pos for which to fetch position
     * @return position (as a point) for a particular rank. The position is relative to the
     *         first page.
     */
    public Point getPosForRank(int rank) {
        // Positions repeat on every page. For example, rank 21 with 16 per page and 4 columns
        // gives 5, which is (1,1). The shared mPoint is overwritten on each call.
        rank = rank % mMaxItemsPerPage;
        mPoint.x = rank % mCountX;
        mPoint.y = rank / mCountX;
        return mPoint;
    }

    /**
     * Returns the preview items for the provided page.
     * @param page page number whose items should be returned.
     * @param items Items to choose from.
     * @param <T> Items type.
     * @return preview items
     */
    public <T, R extends T> ArrayList<R> previewItemsForPage(int page, List<T> items) {
        ArrayList<R> result = new ArrayList<>();

        // Page boundaries follow the current grid size, not the maximum.
        int start = mCountX * mCountY * page;
        int size = Math.min(start + mCountX * mCountY, items.size());

        int indexInPreview = 0;
        for (int i = start; i < size; i++, indexInPreview++) {
            if (isItemInPreview(page, indexInPreview)) {
                result.add((R) items.get(i));
            }

            if (result.size() == ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns {@code true} if the item is shown in preview.
     * @param rank position of the item.
     */
    public boolean isItemInPreview(int rank) {
        return isItemInPreview(0, rank);
    }

    /**
     * Returns {@code true} if the item is shown in preview.
     * @param page The page which contains the item.
     * @param indexInPage position of the item in the page.
     */
    public boolean isItemInPreview(int page, int indexInPage) {
        // On later pages, or in upper-left mode, only cells within the preview's column limit in
        // both directions count. On the first page otherwise, the first ranks up to the preview
        // limit count.
        if (page > 0 || mDisplayingUpperLeftQuadrant) {
            int col = indexInPage % mCountX;
            int row = indexInPage / mCountX;
            return col < ColorClippedFolderIconLayoutRule.MAX_COLS_IN_PREVIEW
                    && row < ColorClippedFolderIconLayoutRule.MAX_COLS_IN_PREVIEW;
        }
        return indexInPage < ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW;
    }
}
