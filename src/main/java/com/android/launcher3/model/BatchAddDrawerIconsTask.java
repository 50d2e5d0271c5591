/*
 * Collects the non-null items from a list of pairs, has FindSpaceHelper place them on workspace
 * screens, then schedules a callback that binds the placed items in two groups, animated and not
 * animated. The first element of the preferred-screen array works as a cursor into the screen-id
 * list. The callback starts at that screen and moves forward until it reaches a screen holding a
 * placed item, and it writes the final position back into the shared array. An optional follow-up
 * task is scheduled only after the bind callback.
 */
package com.android.launcher3.model;

import android.util.Pair;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.IntArray;
import com.oppo.launcher.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatchAddDrawerIconsTask extends BaseModelUpdateTask {
    private static final String TAG = "BatchAddDrawerIconsTask";

    private List<Pair<ItemInfo, Object>> mItemList;
    private LauncherModel.CallbackTask mTask;
    /**
     * One-element holder for an index into the screen ids. The constructor keeps the caller's
     * array reference, so the index the callback advances is also visible to the caller.
     */
    private int[] mPreferScreenIndex;

    public BatchAddDrawerIconsTask(List<Pair<ItemInfo, Object>> itemList, LauncherModel.CallbackTask task,
            int[] preferScreenIndex) {
        mItemList = itemList;
        mTask = task;
        mPreferScreenIndex = preferScreenIndex;
        // Rejects a missing or empty array at construction, before execute could read element 0.
        if (mPreferScreenIndex == null || mPreferScreenIndex.length <= 0) {
            throw new IllegalArgumentException("preferScreenIndex array can't be null and must have one element at least");
        }
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel,
            AllAppsList apps) {

        // Returns before anything is scheduled, so mTask does not run either.
        if (mItemList == null || mItemList.isEmpty()) {
            DebugLog.w(TAG, "mItemList is null or empty");
            return;
        }

        List<ItemInfo> items = new ArrayList<>();
        for (Pair<ItemInfo, Object> pair : mItemList) {
            ItemInfo item = pair.first;
            if (item == null) {
                DebugLog.w(TAG, "item is null");
                continue;
            }
            items.add(item);
        }

        // Every pair had a null item, so there is nothing to place.
        if (items.isEmpty()) {
            return;
        }

        final IntArray screenIds = new IntArray();
        final IntArray addNewScreens = new IntArray();
        final ArrayList<ItemInfo> unplacedItemInfo = new ArrayList<ItemInfo>();

        // Placement and the screen-order update happen together while the model is locked.
        synchronized (dataModel) {
            FindSpaceHelper.findSpaceForItems(app, dataModel, getModelWriter(),
                    screenIds, addNewScreens, items, true, unplacedItemInfo, -1);

            // The screen order is written only when placement created new screens.
            if (!addNewScreens.isEmpty()) {
                LauncherModel.updateWorkspaceScreenOrder(app.getContext(), screenIds);
            }
            if (!unplacedItemInfo.isEmpty()) {
                scheduleCallbackTask(callbacks -> {
                    ArrayList<ItemInfo> addAnimated = new ArrayList<>();
                    ArrayList<ItemInfo> addNotAnimated = new ArrayList<>();
                    // Example: screenIds [3,5,7], index 0, items placed on screens 5 and 7. No
                    // item is on screen 3, so the loop moves the index to 1 and moves the item on
                    // screen 5 into addAnimated. The loop then stops. The item on screen 7 stays
                    // non-animated, and mPreferScreenIndex[0] is left at 1.
                    int preferScreenId = screenIds.get(mPreferScreenIndex[0]);

                    for (ItemInfo itemInfo: unplacedItemInfo) {
                        if (itemInfo.screenId == preferScreenId) {
                            addAnimated.add(itemInfo);
                        } else {
                            addNotAnimated.add(itemInfo);
                        }
                    }
                    // Move on to the following screens until one holds an added item to animate
                    while (addAnimated.isEmpty() && !addNotAnimated.isEmpty() && mPreferScreenIndex[0] + 1 < screenIds.size()) {
                        int index = ++mPreferScreenIndex[0];
                        int screenId = screenIds.get(index);
                        Iterator<ItemInfo> iter = addNotAnimated.iterator();
                        ItemInfo info;
                        while (iter.hasNext()) {
                            info = iter.next();
                            if (info.screenId == screenId) {
                                iter.remove();
                                addAnimated.add(info);
                            }
                        }
                    }
                    callbacks.bindAppsAdded(addNewScreens, addNotAnimated, addAnimated);
                });
                // Runs only when the returned list is non-empty; otherwise the follow-up task is
                // skipped along with the bind.
                if (mTask != null) {
                    scheduleCallbackTask(mTask);
                }
            } else {
                DebugLog.w(TAG, "addedItemInfoFinal is empty!");
            }
        }
    }

}
