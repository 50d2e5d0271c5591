/*
 * Builds the pages of a launcher folder and changes how the base paged folder sizes its grid, maps
 * touches and picks drop positions. Each new page is inflated with the folder cell size from the
 * device profile and the organizer's largest grid. setupContentDimensions stores the item count
 * and the grid columns and rows, and findNearestArea reads both, so sizing must run before
 * hit-testing. While the launcher is in the TOGGLE_BAR or PAGE_PREVIEW state, icons in the
 * batch-drag selection are detached from the pages on unbind and handed back by createNewView
 * instead of being created again.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.filter.DeepProtectedAppsManager;

import java.util.List;

public class ColorFolderPagedView extends FolderPagedView {

	private static final String TAG = "ColorFolderPagedView";

	public ColorFolderPagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Launcher launcher = Launcher.getLauncher(getContext());
		DeviceProfile grid = launcher.getDeviceProfile();
		// The gap between folder pages comes from the device profile, so it follows the current
		// grid settings.
		setPageSpacing(grid.folderPageSpacingPx);
	}
	
	@Override
	protected CellLayout createAndAddNewPage() {
		DeviceProfile grid = Launcher.getLauncher(getContext()).getDeviceProfile();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		CellLayout page;
		// A vertical-bar device profile gets the landscape page layout; every other profile uses
		// the standard folder page.
		if (grid.isVerticalBarLayout()){
			page = (CellLayout) inflater.inflate(R.layout.folder_page_land, this, false);
		} else {
			page = (CellLayout) inflater.inflate(R.layout.folder_page, this, false);
		}
		page.setCellDimensions(grid.folderCellWidthPx, grid.folderCellHeightPx);
		page.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
		page.setInvertIfRtl(true);
		// Each page is sized to the organizer's largest grid, not to the current item count, so
		// any page can hold a full page of items.
		page.setGridSize(mOrganizer.mMaxCountX, mOrganizer.mMaxCountY);

		// Tapping an empty part of a page closes the folder with animation, except in a folder
		// that DeepProtectedAppsManager reports as a protected-apps folder, where no click
		// listener is set.
		boolean hasProtected = DeepProtectedAppsManager.getInstance(mContext).isProtectAppsFolder(mFolder);
		if (!hasProtected) {
			page.setOnClickListener(v -> mFolder.close(true));
		}

		addView(page, -1, generateDefaultLayoutParams());
		return page;
	}

    @Override
    public void setupContentDimensions(int count) {
        // findNearestArea uses this stored count to clamp its result.
        mAllocatedContentSize = count;
        int countX = mGridCountX;
        int countY = mGridCountY;
        int itemsPerPage = itemsPerPage();
        // Only the organizer's maximum grid, the count and itemsPerPage affect the result; the
        // current countX and countY are passed but not read.
        int[] newGrid = calculateGridSizeColor(count, countX, countY, mOrganizer.mMaxCountX, mOrganizer.mMaxCountY, itemsPerPage);
        mGridCountX = newGrid[0];
        mGridCountY = newGrid[1];
    }

    @Override
    public int findNearestArea(int pixelX, int pixelY) {
        int page = getNextPage();
        int itemsPerPage = itemsPerPage();
        int relPixelX = pixelX - getPaddingLeft();
        int relPixelY = pixelY - getPaddingTop();
        CellLayout cl = getPageAt(page);
        cl.findNearestArea(relPixelX, relPixelY, 1, 1, sTmpArray);
        int cellIndexX = sTmpArray[0];
        int cellIndexY = sTmpArray[1];
        // The index counts all earlier pages in full and then goes row by row; for example page 1,
        // 12 items per page, 4 columns and cell (2, 1) give 12 + 4 + 2 = 18.
        int pageIndex = page * itemsPerPage + cellIndexY * mGridCountX + cellIndexX;
        // A drop past the last item lands on the last allocated index; with no allocated items
        // this gives -1.
        return Math.min(mAllocatedContentSize - 1, pageIndex);
    }

    private int[] calculateGridSizeColor(int count, int numCellsX, int numCellsY, int countX,
                                         int countY, int maxItemsPerPage) {
        int[] targetDimensions = new int[2];
        int numCellsXPreference = countX;
        // Columns always stay at the maximum, and rows are the ceiling of count / columns until a
        // full page is reached; for example 7 items in 4 columns give 1 + 1 = 2 rows, and 0 items
        // give 0 rows.
        int numCellsYPreference = count < maxItemsPerPage ? (count / countX) + (count % countX > 0 ? 1 : 0) : countY;
        targetDimensions[0] = numCellsXPreference;
        targetDimensions[1] = numCellsYPreference;
        return targetDimensions;
    }
    
    
	/**
	 * Holds this view's position inside the drag layer; it stays empty, so no offset is applied,
	 * if the folder or its launcher is null.
	 */
	private Rect mLoc = new Rect();

	@Override
	public boolean handleMotionEvent(MotionEvent ev) {
		if (mFolder != null && mFolder.mLauncher != null) {
			mFolder.mLauncher.getDragLayer().getViewRectRelativeToSelf(this, mLoc);
		}
		// The copy is shifted into this view's coordinates, so the caller's event is left
		// unchanged, and it is recycled after the base class handles it.
		MotionEvent eventCopy = MotionEvent.obtain(ev);
		eventCopy.offsetLocation(-mLoc.left, -mLoc.top);
		boolean result = super.handleMotionEvent(eventCopy);
		eventCopy.recycle();
		return result;
	}

	/**
	 * @return 一个文件夹所能放的Item总数
	 */
	public int getMaxItemsInFolder(){
		return itemsPerPage()*LauncherModeManager.getInstance().getMaxFolderPages();
	}

    @Override
    protected void onPageBeginTransition() {
	    super.onPageBeginTransition();
        // The drag controller can be null, so the page transition is only forwarded when one
        // exists.
        if (mFolder.mDragController !=null){
		    mFolder.mDragController.onPageBeginTransition();
	    }
    }

    @Override
    public View createNewView(WorkspaceItemInfo item) {
        BubbleTextView textView = getSelectedViewByItemInfo(item);
        // A selected icon is reused. It is first removed from its current parent, because Android
        // throws when a view that already has a parent is added to another one.
        if (textView != null) {
            ViewParent parent = textView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(textView);
            }
            return textView;
        }
        return super.createNewView(item);
    }

    @Override
    public void unbindItems() {
        // Selected icons are pulled out of the pages before the base unbind runs, so that
        // createNewView can give the same views back on rebind.
        removeSelectedViewFromChildren();
        super.unbindItems();
    }

    private void removeSelectedViewFromChildren() {
        List<BubbleTextView> selectedViewList = getSelectedViewList();
        if (selectedViewList == null) {
            DebugLog.d(TAG, "removeSelectedViewFromChildren: selected list is empty");
            return;
        }

        final int pageCount = getChildCount();
        // Pages and children are walked from the end, so removing a child does not shift the index
        // of a child not yet checked.
        for (int i = pageCount - 1; i >= 0; i--) {
            CellLayout cellLayout = (CellLayout) getChildAt(i);
            ShortcutAndWidgetContainer container = cellLayout.getShortcutsAndWidgets();
            for (int j = container.getChildCount() - 1; j >= 0; j--) {
                View child = container.getChildAt(j);
                if (child instanceof BubbleTextView && selectedViewList.contains(child)) {
                    cellLayout.removeView(child);
                }
            }
        }
    }

    private BubbleTextView getSelectedViewByItemInfo(ItemInfo item) {
        if (item == null) {
            DebugLog.d(TAG, "getSelectedViewByItemInfo: itemInfo is null");
            return null;
        }

        final List<BubbleTextView> selectedViewList = getSelectedViewList();
        if (selectedViewList == null) {
            DebugLog.d(TAG, "getSelectedViewByItemInfo: selected list is empty");
            return null;
        }

        for (BubbleTextView textView : selectedViewList) {
            // The comparison is by reference, so only the same ItemInfo object matches, not an
            // equal copy.
            if (textView.getTag() == item) {
                return textView;
            }
        }
        return null;
    }

    private List<BubbleTextView> getSelectedViewList() {
        // The cast requires the folder's launcher to be the subclass that provides
        // getBatchDragViewManager.
        com.oppo.launcher.Launcher launcher = (com.oppo.launcher.Launcher) mFolder.mLauncher;
        List<BubbleTextView> selectedViewList = null;
        // A selection list exists only in these two states; in any other state null is returned
        // and the callers leave the pages untouched.
        if (launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR)
                || launcher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)) {
            selectedViewList = launcher.getBatchDragViewManager().getSelectedViewList();
        }
        return selectedViewList;
    }

	@Override
	protected boolean isRecommendFolderPageView(View pageView) {
		// A page counts as a recommend page only if the base check passes and the folder is a
		// ColorFolder that supports footer recommendations.
		return super.isRecommendFolderPageView(pageView) && mFolder instanceof ColorFolder
				&& ((ColorFolder) mFolder).supportFooterRecommend();
	}

	@Override
	protected int getFooterUpLiftHeight() {
		return getContext().getResources().getDimensionPixelOffset(R.dimen.folder_recommend_uplift_height);
	}
}
