/*
 * Reconciles a live badge map with a freshly built one. Keys missing from the new map are removed,
 * changed badges are copied into the existing ColorDotInfo objects, and new keys are added. All
 * touched entries are then passed to the DiffResult callback. Both maps are modified: currLists
 * ends up holding the new state, and keys already present are removed from newLists.
 */
package com.oppo.launcher.badge;

import com.android.launcher3.dot.ColorDotInfo;
import com.android.launcher3.util.PackageUserKey;
import com.oppo.launcher.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BadgeInfoDiffReporter {

    private final static String TAG = "BadgeInfoDiffReporter";
    private final static boolean DEBUG = false;

    /**
     * Receives the removed, updated and added entries. Removed ones hold their last value.
     */
    public interface DiffResult {
        // The map is used to update.
        void onResult(ConcurrentHashMap<PackageUserKey, ColorDotInfo> updateLists);
    }

    private DiffResult mDiffResult;

    public BadgeInfoDiffReporter(DiffResult diffResult){
        mDiffResult = diffResult;
    }


    public void process(ConcurrentHashMap<PackageUserKey, ColorDotInfo> currLists,
        ConcurrentHashMap<PackageUserKey, ColorDotInfo> newLists) {
        DebugLog.debugBadge(TAG, "process begin: currSize = " + currLists.size()
            + ", newSize = " + newLists.size());

        // When the live map is empty, the new map is copied and reported only if it is non-empty;
        // the map reported is currLists itself. Two empty maps report nothing.
        if (currLists.isEmpty()) {
            if (currLists.size() != newLists.size()) {
                currLists.clear();
                currLists.putAll(newLists);
                sendResult(currLists);
            }
            return;
        }

        // Will be used for update dot info.
        ConcurrentHashMap<PackageUserKey, ColorDotInfo> finalLists =
            new ConcurrentHashMap<PackageUserKey, ColorDotInfo>();

        Iterator<Map.Entry<PackageUserKey, ColorDotInfo>> iterator =
            currLists.entrySet().iterator();
        List<PackageUserKey> removeLists = new ArrayList<PackageUserKey>();
        while (iterator.hasNext()) {
            Map.Entry<PackageUserKey, ColorDotInfo> entry = iterator.next();
            PackageUserKey key = entry.getKey();
            ColorDotInfo newBadge = newLists.get(key);
            if (newBadge == null) {
                removeLists.add(key);
            } else {
                ColorDotInfo curBadge = entry.getValue();
                // makeCopy writes the new state into the existing object, so holders of that
                // ColorDotInfo see the change.
                if (!curBadge.equals(newBadge)) {
                    curBadge.makeCopy(newBadge);
                    finalLists.put(key, curBadge);
                    DebugLog.debugBadge(TAG, "process -- update info: " + curBadge);
                }
                // Handled, drop it from the new list.
                newLists.remove(key);
            }
        }

        // Removals are applied after the scan, using the keys collected in removeLists.
        for (PackageUserKey key : removeLists) {
            ColorDotInfo removeBadge = currLists.remove(key);
            finalLists.put(key, removeBadge);
            DebugLog.debugBadge(TAG, "process -- remove info: " + removeBadge);
        }

        // remaining info is added info in new list.
        for (Map.Entry<PackageUserKey, ColorDotInfo> entry : newLists.entrySet()) {
            PackageUserKey key = entry.getKey();
            ColorDotInfo newBadge = entry.getValue();
            currLists.put(key, newBadge);
            finalLists.put(key, newBadge);
            DebugLog.debugBadge(TAG, "process -- add info: " + newBadge);
        }

        if (DebugLog.ASSERT_DEBUG) {
            // To check the result.
            for (Map.Entry<PackageUserKey, ColorDotInfo> entry : currLists.entrySet()) {
            }
            for (Map.Entry<PackageUserKey, ColorDotInfo> entry : finalLists.entrySet()) {
                DebugLog.debugBadge(TAG, "updateDotInfo: key = " + entry.getKey()
                    + ", value = " + entry.getValue());
            }
        }

        // Called even when nothing changed. Example: curr {A, B} and new {B', C}, where B' differs
        // from B, report {A, B, C} and leave curr as {B, C}.
        sendResult(finalLists);
        DebugLog.debugBadge(TAG, "process end! curr size = " + currLists.size()
            + ", update size = " + finalLists.size());
    }

    private void sendResult(ConcurrentHashMap<PackageUserKey, ColorDotInfo> updateLists) {
        if (mDiffResult != null) {
            mDiffResult.onResult(updateLists);
        }
    }

}
