package com.android.launcher3.touch;

import android.view.View;
import android.view.View.OnLongClickListener;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.states.ColorBaseLauncherState;

/**
 * What a long press on an item of the home screen does: the item's menu opens and the item
 * starts to drag; moving it away closes the menu.
 */
public class ItemLongClickListener {

    public static final OnLongClickListener INSTANCE_WORKSPACE =
            ItemLongClickListener::onWorkspaceItemLongClick;

    private static boolean onWorkspaceItemLongClick(View v) {
        Launcher launcher = Launcher.getLauncher(v.getContext());
        if (!canStartDrag(launcher)) return false;
        // In the page preview a long press on a selected icon drags the whole selection.
        if (!launcher.isInState(LauncherState.NORMAL)
                && !launcher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)) return false;
        if (!(v.getTag() instanceof ItemInfo)) return false;

        CellLayout.CellInfo longClickCellInfo = new CellLayout.CellInfo(v, (ItemInfo) v.getTag());
        // Icons and folders (not widgets) have a menu.
        if (v instanceof BubbleTextView || v instanceof FolderIcon) {
            PopupContainerWithArrow.showForIcon(v);
        }
        launcher.getWorkspace().startDrag(longClickCellInfo, new DragOptions());
        return true;
    }

    public static boolean canStartDrag(Launcher launcher) {
        if (launcher == null) {
            return false;
        }
        // We prevent dragging when we are loading the workspace as it is possible to pick up a
        // view that is subsequently removed from the workspace in startBinding().
        if (launcher.isWorkspaceLoading()) return false;
        // Return early if an item is already being dragged (e.g. when long-pressing two shortcuts)
        if (launcher.getDragController().isDragging()) return false;
        // A floating view other than the menu (a folder, a panel) takes the touches.
        return AbstractFloatingView.getTopOpenViewWithType(launcher,
                AbstractFloatingView.TYPE_ALL & ~AbstractFloatingView.TYPE_ACTION_POPUP) == null;
    }
}
