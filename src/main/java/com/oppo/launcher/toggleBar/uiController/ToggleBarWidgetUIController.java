/*
 * Drives the widget picker sheet that opens from the toggle bar. It turns clicks, long presses and
 * drag-and-drop on widget cells into workspace adds and launcher state changes. A click adds the
 * widget to the page now shown, unless it is already placed or the launcher is locked. A drag
 * first switches to page preview, and the drop result decides between leaving the picker and
 * reopening the widget list. While in page preview the controller is the popup data change
 * listener, so item changes relabel matching cells; going back to the toggle bar clears that
 * listener.
 */
package com.oppo.launcher.toggleBar.uiController;

import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.LauncherState;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.popup.PopupDataProvider;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.util.PendingRequestArgs;
import com.android.launcher3.views.ColorWidgetsFullSheet;
import com.android.launcher3.widget.ColorWidgetCell;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.toggleBar.state.ToggleBarWidgetState;

public class ToggleBarWidgetUIController extends ToggleBarBaseUIController implements
        PopupDataProvider.PopupDataChangeListener, ColorWidgetsFullSheet.OnClickWidgetListener,
        ColorWidgetsFullSheet.OnDragDropWidgetListener {
    private static final String TAG = "ToggleBarWidgetUIController";
    /**
     * Milliseconds that gotoRestState waits before moving to the rest state when delay is true;
     * otherwise the move is posted with no delay.
     */
    private static final int GOTO_REST_STATE_DELAY = 500;

    /**
     * Snap duration in milliseconds used when a clicked widget already sits on another page, so
     * the workspace scrolls to show it.
     */
    private static final int SNAP_PAGE_DURATION_FOR_CLICK_WIDGET = 700;
    /**
     * Set in createView; the other methods use it without a null check, so createView must run
     * before them.
     */
    private ColorWidgetsFullSheet mColorWidgetsFullSheet;

    public ToggleBarWidgetUIController(Launcher l) {
        super(l);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.widgets_full_sheet;
    }

    @Override
    public void createView() {
        super.createView();
        mColorWidgetsFullSheet = (ColorWidgetsFullSheet) findViewById(R.id.widget_full_sheet);
        // The listeners are attached before openPanel(true), so a click or drag made right after
        // the sheet opens reaches this controller.
        mColorWidgetsFullSheet.setOnDragDropWidgetListener(this);
        mColorWidgetsFullSheet.setOnClickWidgetListener(this);
        mColorWidgetsFullSheet.openPanel(true);
    }

    @Override
    public void destroy(boolean animate) {
        // Only closes the panel; the change listener and the page preview buttons are left as they
        // are.
        mColorWidgetsFullSheet.closePanel(animate);
    }

    @Override
    public View getContentView() {
        return mColorWidgetsFullSheet;
    }

    @Override
    public int getContentViewHeight() {
        return mColorWidgetsFullSheet.getContentViewHeight();
    }

    @Override
    public void onItemClick(View view, int row, int column, Object item) {
        //widgets not use this method
    }

    @Override
    public void onToggleBarItemParamsChanged(ItemInfo itemInfo) {
        // Widget cells can be nested inside the sheet's recycler view, so the search starts there
        // and recurses.
        ViewGroup parent = mColorWidgetsFullSheet.getWidgetsRecyclerView();
        searchAndUpdateWidgetCell(parent, itemInfo);
    }

    @Override
    public void onWidgetsBound() {
        mColorWidgetsFullSheet.onWidgetsBound();
    }

    @Override
    public void onClickOutside() {
        gotoToggleBarState();
    }

    @Override
    public void onClickWidget(PendingAddWidgetInfo pwi) {
        // A widget that is already placed is never added twice; the check also snaps to its page
        // and shows a toast, and the statistics call below is skipped.
        if (checkWidgetExistsAndToast(pwi)) {
            return;
        }
        boolean locked = Utilities.checkLauncherLockedAndToast(mLauncher);
        if (locked) {
            return;
        }
        // The widget goes onto the page now shown; on success the sheet closes and the picker is
        // left, and on failure the sheet stays open.
        boolean success = mLauncher.addWidgetFromToggleItemClick(pwi, mLauncher.getWorkspace().getCurrentPage());
        if (success) {
            gotoToggleBarState();
        } else {
            DebugLog.w(TAG, "add widget failed, filter addWidgetFromToggleItemClick log");
        }
        // Recorded whether or not the add succeeded, but not when the widget already exists or the
        // launcher is locked.
        LauncherStatistics.getInstance(mLauncher).statsClickToAddWidget(pwi);
    }

    @Override
    public boolean onLongClickWidget(PendingAddWidgetInfo pwi) {
        // The lock check comes first here, unlike onClickWidget, so a locked launcher shows only
        // the lock toast and never snaps to an existing copy.
        boolean locked = Utilities.checkLauncherLockedAndToast(mLauncher);
        if (locked) {
            return false;
        }
        boolean longPressEnabled = !checkWidgetExistsAndToast(pwi);

        if (longPressEnabled) {
            LauncherStatistics.getInstance(mLauncher).statsLongClickToAddWidget(pwi);
        }
        return longPressEnabled;
    }

    @Override
    public void onDragWidgetStart() {
        // Dragging switches to page preview, so the widget can be dropped onto a page thumbnail
        // handled by onDropWidgetToPagePreview.
        gotoPagePreviewState();
    }

    @Override
    public void onDropWidgetToDesktop(boolean dropToWorkspace) {
        // A drop that lands on the workspace ends the flow; any other outcome reopens the widget
        // list.
        if (dropToWorkspace) {
            gotoToggleBarState();
        } else {
            gotoWidgetListState();
        }
    }

    @Override
    public void onDragWidgetCancel() {
        gotoWidgetListState();
    }

    @Override
    public void onDropWidgetToPagePreview(int id, PendingAddWidgetInfo pendingInfo) {
        // The id is a screen id and is turned into a page index; a negative index skips the snap
        // but is still passed to addWidgetFromToggleItemClick.
        final int currentPage = mLauncher.getWorkspace().getPageIndexForScreenId(id);
        if (currentPage >= 0) {
            mLauncher.getWorkspace().snapToPage(currentPage);
        }
        // The add is posted to the drag layer so it runs after the current drop handling returns;
        // its success flag then picks the next state through onDropWidgetToDesktop.
        mLauncher.getDragLayer().post(() -> onDropWidgetToDesktop(
                mLauncher.addWidgetFromToggleItemClick(pendingInfo, currentPage)));
    }

    /**
     * Walks the view tree depth-first and relabels each visible ColorWidgetCell whose tag has the
     * same component as the changed item. The component name comes from one of three item types;
     * any other type is ignored.
     */
    private void searchAndUpdateWidgetCell(ViewGroup group, ItemInfo itemInfo) {
        ComponentName cn = null;
        if (itemInfo instanceof LauncherAppWidgetInfo) {
            cn = ((LauncherAppWidgetInfo) itemInfo).providerName;
        } else if (itemInfo instanceof PendingAddWidgetInfo) {
            cn = ((PendingAddWidgetInfo) itemInfo).componentName;
        } else if (itemInfo instanceof PendingRequestArgs) {
            cn = ((PendingRequestArgs) itemInfo).getPendingWidgetProvider();
        } else {
            return;
        }
        if (cn == null) {
            DebugLog.w(TAG, "cn is null! itemInfo = " + itemInfo);
            return;
        }
        // A null group counts as having no children, so the recursion ends quietly.
        final int childCount = (group == null ? 0 : group.getChildCount());
        for (int i = 0; i < childCount; i++) {
            View view = group.getChildAt(i);
            // A hidden child is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (view instanceof ColorWidgetCell) {
                ColorWidgetCell cell = (ColorWidgetCell) view;
                Object tag = cell.getTag();
                if (tag instanceof PendingAddWidgetInfo) {
                    PendingAddWidgetInfo info = (PendingAddWidgetInfo) tag;
                    if (cn.equals(info.componentName)) {
                        // The spans come from the changed item, not from the cell's tag, so the
                        // label shows the new size.
                        updateWidgetCellText(cn, cell, itemInfo.spanX, itemInfo.spanY);
                    }
                }
            } else if (view instanceof ViewGroup) {
                searchAndUpdateWidgetCell((ViewGroup) view, itemInfo);
            }
        }
    }

    /**
     * If the provider is on any workspace screen, the dims label and its accessibility text become
     * the "already added" string; otherwise both show the span, e.g. spanX 4 and spanY 2 formatted
     * through the dims format strings.
     */
    private void updateWidgetCellText(ComponentName cn, ColorWidgetCell cell, int spanX, int spanY) {
        int firstScreenIndex = findFirstScreenIndexForWidget(cn);
        boolean translationClicked = firstScreenIndex >= 0;
        if (translationClicked) {
            cell.getWidgetDims().setText(mLauncher.getString(R.string.already_added));
            cell.getWidgetDims().setContentDescription(mLauncher.getString(R.string.already_added));
        } else {
            cell.getWidgetDims().setText(mLauncher.getString(
                    R.string.widget_dims_format, spanX, spanY));
            cell.getWidgetDims().setContentDescription(mLauncher.getString(
                    R.string.widget_accessible_dims_format,
                    spanX, spanY));
        }
    }

    /**
     * Returns true when the provider is found on a workspace screen. Before returning it snaps
     * there, unless that page is already the snap target, so repeated clicks don't restart the
     * scroll.
     */
    private boolean checkWidgetExistsAndToast(PendingAddWidgetInfo pwi) {
        final int firstScreenIndex = findFirstScreenIndexForWidget(pwi.componentName);
        if (firstScreenIndex >= 0) {
            if (mLauncher.getWorkspace().getNextPage() != firstScreenIndex) {
                mLauncher.getWorkspace().snapToPage(firstScreenIndex,
                        SNAP_PAGE_DURATION_FOR_CLICK_WIDGET);
            }
            mLauncher.showToastMsg(mLauncher,
                    mLauncher.getString(R.string.widget_already_added), false);
            DebugLog.i(TAG, "onItemClick, this widget already add to the workspace, provider = "
                    + pwi.componentName + ", screenIndex = " + firstScreenIndex);
            return true;
        }
        return false;
    }

    /**
     * A null name gives -1, the same not-found value that the callers' >= 0 checks expect.
     */
    private int findFirstScreenIndexForWidget(ComponentName cn) {
        if (cn == null) {
            return -1;
        }
        return mLauncher.getModel().findScreenIndexForWidget(cn);
    }

    /**
     * The sheet is closed, the listener dropped and the preview buttons reset at once; only the
     * move to the rest state is posted, 500 ms later when delay is true.
     */
    private void gotoRestState(boolean delay) {
        mColorWidgetsFullSheet.closePanel(true);
        mLauncher.getPopupDataProvider().setChangeListener(null);
        mLauncher.getPagePreviewManager().setupDefaultButtonState();
        mLauncher.getDragLayer().postDelayed(
                () -> mLauncher.getStateManager().moveToRestState(),
                delay ? GOTO_REST_STATE_DELAY : 0);
    }

    private void gotoToggleBarState() {
        mColorWidgetsFullSheet.closePanel(true);
        mLauncher.getPagePreviewManager().setupDefaultButtonState();
        mLauncher.getPopupDataProvider().setChangeListener(null);
        // In OVERVIEW or BACKGROUND_APP the current state is only logged and left alone; otherwise
        // its back handling is called to leave the picker.
        if (mLauncher.isInState(LauncherState.OVERVIEW) || mLauncher.isInState(LauncherState.BACKGROUND_APP) ) {
            DebugLog.d(TAG, "gotoToggleBarState: currentState = " + mLauncher.getStateManager().getState());
        } else {
            // The cast assumes that the state manager holds a LauncherState.
            LauncherState currentState = (LauncherState) mLauncher.getStateManager().getState();
            currentState.onBackPressed(mLauncher);
        }
    }

    private void gotoPagePreviewState() {
        mColorWidgetsFullSheet.closePanel(true);
        mLauncher.getPagePreviewManager().setupCancelButtonState();
        // Registered only while previewing pages, so item changes during the drag update cell
        // labels; gotoToggleBarState and gotoRestState clear it again.
        mLauncher.getPopupDataProvider().setChangeListener(this);
        mLauncher.getStateManager().goToState(ColorBaseLauncherState.PAGE_PREVIEW);
    }

    private void gotoWidgetListState() {
        // It first leaves through the toggle bar path, then installs a fresh ToggleBarWidgetState
        // so the widget list shows again.
        gotoToggleBarState();
        ToggleBarWidgetState widgetState = new ToggleBarWidgetState(mLauncher);
        mLauncher.getToggleBarManager().changeToggleBarState(widgetState, -1);
    }
}
