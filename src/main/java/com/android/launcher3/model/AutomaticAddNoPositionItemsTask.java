/*
 * Places workspace items that have no position. Outside drawer mode, and while holding the
 * dataModel lock, it passes dataModel.mNoPositionList and three output lists to
 * FindSpaceHelper.findSpaceForItems. If new screens were added, the screen order is saved. The
 * placed items are then bound through a callback task that splits them by whether they sit on the
 * page bound synchronously. Items still left in the list are only logged.
 */
package com.android.launcher3.model;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.IntArray;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherModeManager;

import java.util.ArrayList;

/**
 * Finds workspace positions for items that have none and binds them.
 */
public class AutomaticAddNoPositionItemsTask extends BaseModelUpdateTask {

    private static final String TAG = "AutomaticAddNoPositionItemsTask";
    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
        // In drawer mode nothing is placed and the list is left untouched.
        boolean isInDrawerMode = LauncherModeManager.getInstance().isInDrawerMode();
        if (isInDrawerMode) {
            return;
        }
        // The list is read and the model is changed only while holding the dataModel lock.
        synchronized (dataModel) {
            if (!dataModel.mNoPositionList.isEmpty()) {
                // The helper fills these lists. workspaceScreens is later indexed by page to get a
                // screen id. A non-empty addNewRightAppScreens triggers saving the screen order
                // and is passed to bindAppsAdded. addedItemInfoFinal holds the items to bind.
                final IntArray workspaceScreens = new IntArray();
                final IntArray addNewRightAppScreens = new IntArray();
                final ArrayList<ItemInfo> addedItemInfoFinal = new ArrayList<>();
                FindSpaceHelper.findSpaceForItems(app, dataModel, getModelWriter(), workspaceScreens,
                        addNewRightAppScreens, dataModel.mNoPositionList, true, addedItemInfoFinal, -1);
                if (!addNewRightAppScreens.isEmpty()) {
                    LauncherModel.updateWorkspaceScreenOrder(app.getContext(), workspaceScreens);
                }
                if (!addedItemInfoFinal.isEmpty()) {
                    DebugLog.d(TAG, "addedItemInfoFinal size = " + addedItemInfoFinal.size()
                            + ", addedScreenSize = " + addNewRightAppScreens.size());
                    scheduleCallbackTask(callbacks -> {
                        final ArrayList<ItemInfo> currentAddItemList = new ArrayList<>();
                        final ArrayList<ItemInfo> otherAddItemList = new ArrayList<>();
                        if (!addedItemInfoFinal.isEmpty()) {
                            final int closestPage = callbacks.getPageToBindSynchronously();
                            // Example: with workspaceScreens [3, 7] and closestPage 1,
                            // toShowScreenId is 7, so items on screen 7 go to currentAddItemList
                            // and all others to otherAddItemList.
                            int toShowScreenId = workspaceScreens.get(closestPage);
                            for (ItemInfo item : addedItemInfoFinal) {
                                if (item.screenId == toShowScreenId) {
                                    currentAddItemList.add(item);
                                } else {
                                    otherAddItemList.add(item);
                                }
                            }
                        }
                        callbacks.bindAppsAdded(addNewRightAppScreens, otherAddItemList, currentAddItemList);
                    });
                }
                // Items the helper could not place stay in the list and are only reported here.
                if (!dataModel.mNoPositionList.isEmpty()) {
                    DebugLog.w(TAG, "still exist no position item list, size = " + dataModel.mNoPositionList.size());
                }
            }
        }
    }

}
