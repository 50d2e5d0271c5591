/*
 * Extends the launcher's favorites cursor so each loaded item's position is validated and, in some
 * cases, moved to a free cell before it is bound. Each successful moveToNext resolves the row's
 * user from the inherited profile serial plus a user_id column. checkItemPlacement picks one of
 * two strategies by the current arrangement mode. Both strategies record placements in the
 * inherited occupied map and share mEmptyCell, a scan position that persists from one item to the
 * next. Moved items are queued by markUpdate, and the new positions reach the database only when
 * commitUpdate runs.
 */
package com.android.launcher3.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.Utilities;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.IntArray;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.layoutArrangement.LayoutUtilsManager;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ColorLoaderCursor extends LoaderCursor {
    private static final String TAG = "ColorLoaderCursor";
    /**
     * Scan position {x, y} of the next candidate free cell, shared by the hotseat and desktop
     * scans. Only its x part is ever reset, and only when the hotseat grid is first created.
     */
    private int[] mEmptyCell = new int[]{0, 0};
    /**
     * Items whose screen or cell was changed during placement and still need to be written back.
     */
    private List<ItemInfo> mUpdateItemList = new ArrayList<>();

    /**
     * Column indexes are resolved once in the constructor, so reading each row needs only an index
     * lookup.
     */
    final int mSpanXIndex;
    final int mSpanYIndex;
    final int mAppWidgetIdIndex;
    final int mAppWidgetProviderIndex;
    final int mRankIndex;
    final int mOptionsIndex;
    /**
     * Read together with serialNumber in moveToNext to pick the row's UserHandle.
     */
    private final int mUserIdIndex;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these
     * columns, so construction fails rather than each row read.
     */
    ColorLoaderCursor(Cursor c, LauncherAppState app,
                      UserManagerState userManager) {
        super(c, LauncherSettings.Favorites.CONTENT_URI, app, userManager);

        mSpanXIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX);
        mSpanYIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY);
        mAppWidgetIdIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_ID);
        mAppWidgetProviderIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_PROVIDER);
        mRankIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.RANK);
        mOptionsIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.OPTIONS);
        mUserIdIndex = getColumnIndexOrThrow("user_id");
    }

    @Override
    public void markDeleted(String reason) {
        // The log line holds the reason followed by a dump of the current row's raw columns. The
        // row is only queued in itemsToRemove and is not deleted here.
        FileLog.e(TAG, reason + getAppInfo());
        itemsToRemove.add(id);
    }

    @Override
    public boolean moveToNext() {
        // The user column can only be read after a successful move. Past the last row, user keeps
        // its previous value.
        boolean moveToNext = super.moveToNext();
        if (moveToNext) {
            // Overrides the user set by the superclass with a lookup keyed by both the profile
            // serial and this row's user_id.
            user = getUserHandle(serialNumber, getInt(mUserIdIndex));
        }
        return moveToNext;
    }

    private UserHandle getUserHandle(long serialNumber, int id) {
        return UserCache.INSTANCE.get(mContext).getUserHandler(serialNumber, id);
    }

    private void markUpdate(ItemInfo item) {
        // indexOf compares with equals, so an item that is moved more than once is still written
        // only once.
        if (mUpdateItemList.indexOf(item) == -1) {
            mUpdateItemList.add(item);
        }
    }

    /**
     * Writes SCREEN, CELLX and CELLY for each queued item, in one batch. Failures are logged and
     * swallowed, and the list is never cleared, so a second call reapplies the same updates.
     */
    void commitUpdate() {
        // With nothing queued, the content provider is never called.
        if (mUpdateItemList.isEmpty()) {
            return;
        }

        if (DebugLog.ASSERT_DEBUG) {
            Iterator<ItemInfo> iterator = mUpdateItemList.iterator();
            while (iterator.hasNext()) {
                ItemInfo next = iterator.next();
                DebugLog.d(TAG, "commitUpdate, itemInfo = " + next);
            }
        }

        // Builds one update per item, addressed by the item's id URI. Only screen and cell columns
        // are written, not spans or container.
        ArrayList<ContentProviderOperation> update = new ArrayList<>();
        Iterator<ItemInfo> iterator = mUpdateItemList.iterator();
        while (iterator.hasNext()) {
            ItemInfo item = iterator.next();
            ContentValues values = new ContentValues();
            values.put(LauncherSettings.Favorites.SCREEN, item.screenId);
            values.put(LauncherSettings.Favorites.CELLX, item.cellX);
            values.put(LauncherSettings.Favorites.CELLY, item.cellY);
            ContentProviderOperation build = ContentProviderOperation
                    .newUpdate(LauncherSettings.Favorites.getContentUri(item.id))
                    .withValues(values)
                    .build();
            update.add(build);
        }

        try {
            ContentResolver cr = mContext.getContentResolver();
            // The batch targets the provider authority named here rather than the default
            // favorites authority.
            cr.applyBatch("com.oppo.launcher.settings", update);
        } catch (RemoteException e) {
            DebugLog.w(TAG, "commitUpdate, remote Exception, e = " + e);
        } catch (OperationApplicationException e) {
            DebugLog.w(TAG, "commitUpdate, OperationApplicationException, e = " + e);
        }
    }

    /**
     * The mode is read on each call, not once per load. Both branches mutate occupied and may
     * advance mEmptyCell.
     */
    @Override
    protected boolean checkItemPlacement(ItemInfo info, IntArray occupiedScreens) {
        if (LayoutUtilsManager.isCompactArrangement()) {
            return checkItemPlacementInCompactArrange(info, occupiedScreens);
        }
        return checkItemPlacementInFreeArrange(info, occupiedScreens);
    }

    /**
     * Free arrangement: desktop items must fit exactly where they are stored. Hotseat items are
     * moved to the first free slot only when hotseat center mode is allowed.
     */
    private boolean checkItemPlacementInFreeArrange(ItemInfo info, IntArray occupiedScreens) {
        // Only used in log messages.
        final int cellX = info.screenId;
        if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            final LauncherModeManager modeManager = LauncherModeManager.getInstance();
            final boolean canShowHotseat = modeManager.canShowHotseatCenterMode();
            // The hotseat grid is created on the first hotseat item, sized numHotseatIcons by 1.
            // Resetting the scan x here makes the hotseat scan start at slot 0.
            if (!occupied.containsKey(LauncherSettings.Favorites.CONTAINER_HOTSEAT)) {
                GridOccupancy hotseatOccupied = new GridOccupancy(mIDP.numHotseatIcons, 1);
                occupied.put(LauncherSettings.Favorites.CONTAINER_HOTSEAT, hotseatOccupied);
                mEmptyCell[0] = 0;
            }

            // This bounds check runs before the center-mode branch, so a stored slot out of range
            // is rejected even when it could have been relocated.
            if (info.screenId >= mIDP.numHotseatIcons) {
                Log.e(TAG, "free arrange, Error loading shortcut " + info
                        + " into hotseat position " + info.screenId
                        + ", position out of bounds: (0 to " + (mIDP.numHotseatIcons - 1) + ")");
                return false;
            }

            GridOccupancy hotseatOccupied
                    = occupied.get(LauncherSettings.Favorites.CONTAINER_HOTSEAT);
            if (canShowHotseat) {
                // Advances x until a vacant slot is found. Since mEmptyCell persists, each hotseat
                // item resumes where the previous one stopped. Example: with 4 icons and slots 0
                // and 1 taken, x goes 0 to 1 to 2 and the item lands in slot 2. If x reaches 4,
                // the item is rejected.
                while (!hotseatOccupied.isRegionVacant(mEmptyCell[0], mEmptyCell[1], 1, 1)) {
                    mEmptyCell[0]++;
                    if (mEmptyCell[0] >= mIDP.numHotseatIcons) {
                        DebugLog.w(TAG, "free arrange, checkItemPlacement, hot"
                                + " seat empty out of range! empty = "
                                + Arrays.toString(mEmptyCell) + ", item = " + info);
                        return false;
                    }
                }
                // Moves the item to the found slot. For hotseat items screenId holds the slot
                // index, cellX mirrors it and cellY is 0. The change is queued for commitUpdate.
                if (info.screenId != mEmptyCell[0]) {
                    DebugLog.d(TAG, "free arrange, hotseat update item, mEmptyCell = "
                            + Arrays.toString(mEmptyCell) + ", item = " + info);
                    info.screenId = mEmptyCell[0];
                    info.cellX = info.screenId;
                    info.cellY = 0;
                    markUpdate(info);
                }
                // Marking the slot makes the next scan step past it.
                hotseatOccupied.cells[(int) info.screenId][0] = true;
                return true;
            } else if (hotseatOccupied.cells[(int) info.screenId][0]) {
                Log.e(TAG, "free arrange, Error loading shortcut into hotseat " + info
                        + " into position (" + info.screenId + ":" + info.cellX + ","
                        + info.cellY + ") already occupied");
                return false;
            }
            hotseatOccupied.cells[(int) info.screenId][0] = true;
            return true;
        } else if (info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            // A desktop item is accepted only on a screen listed in occupiedScreens.
            if (!occupiedScreens.contains((int) info.screenId)) {
                Log.w(TAG, "free arrange, checkItemPlacement: Error loading shortcut "
                        + info + "invalid screen id " + info.screenId);
                return false;
            }
            final int countX = mIDP.numColumns;
            final int countY = mIDP.numRows;

            // The span must fit inside the grid. Example with 5 columns: cellX 3 and spanX 2 gives
            // 5, which is not above 5, so it passes. cellX 4 gives 6 and is rejected.
            if (((info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP && info.cellX < 0) ||  info.cellY < 0) ||
                    (info.cellX + info.spanX) > countX || (info.cellY + info.spanY) > countY) {
                Log.e(TAG, "free arrange, Error loading shortcut " + info + " into cell (" +
                        cellX + "-" + info.screenId + ":" + info.cellX + "," + info.cellY
                        + ") out of screen bounds ( " + countX + "x" + countY + ")");
                return false;
            }

            // Each screen's grid is created on the first item that uses it. On screen 0 the top
            // row is explicitly marked vacant.
            if (!occupied.containsKey(info.screenId)) {
                GridOccupancy screen = new GridOccupancy(countX, countY);
                if (info.screenId == 0) {
                    screen.markCells(0, 0, countX, 1, false);
                }
                occupied.put(info.screenId, screen);
            }

            GridOccupancy screen = occupied.get(info.screenId);
            // There is no relocation here, so any overlap rejects the later item.
            if (screen.isRegionVacant(info.cellX, info.cellY, info.spanX, info.spanY)) {
                screen.markCells(info, true);
                return true;
            } else {
                Log.e(TAG, "free arrange, Error loading shortcut " + info + " into cell (" +
                        cellX + "-" + info.screenId + ":" + info.cellX + "," + info.cellX + "," + info.spanX
                        + "," + info.spanY + ") already occupied");
                return false;
            }
        }
        // Items in any other container pass without a placement check.
        return true;
    }

    /**
     * Compact arrangement: the hotseat works as in free mode, but the bounds check applies only
     * when center mode is off. Desktop widgets keep their stored cells. Other desktop items are
     * packed into the first vacant origin, scanned row by row from mEmptyCell.
     */
    private boolean checkItemPlacementInCompactArrange(ItemInfo info, IntArray occupiedScreens) {
        final int cellX = info.screenId;
        if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            final LauncherModeManager modeManager = LauncherModeManager.getInstance();
            final boolean canShowHotseat = modeManager.canShowHotseatCenterMode();
            if (!occupied.containsKey(LauncherSettings.Favorites.CONTAINER_HOTSEAT)) {
                GridOccupancy hotseatOccupied = new GridOccupancy(mIDP.numHotseatIcons, 1);
                occupied.put(LauncherSettings.Favorites.CONTAINER_HOTSEAT, hotseatOccupied);
                mEmptyCell[0] = 0;
            }

            GridOccupancy hotseatOccupied =
                    occupied.get(LauncherSettings.Favorites.CONTAINER_HOTSEAT);
            if (canShowHotseat) {
                while (!hotseatOccupied.isRegionVacant(mEmptyCell[0], mEmptyCell[1], 1, 1)) {
                    mEmptyCell[0]++;
                    if (mEmptyCell[0] >= mIDP.numHotseatIcons) {
                        DebugLog.w(TAG, "compact arrange, checkItemPlacement, hot "
                                + "seat empty out of range! empty = "
                                + Arrays.toString(mEmptyCell) + ", item = " + info);
                        return false;
                    }
                }
                if (info.screenId != mEmptyCell[0]) {
                    DebugLog.d(TAG, "compact arrange, hotseat update item, mEmptyCell = " +
                            Arrays.toString(mEmptyCell) + ", item = " + info);
                    info.screenId = mEmptyCell[0];
                    info.cellX = info.screenId;
                    info.cellY = 0;
                    markUpdate(info);
                }
                hotseatOccupied.cells[(int) info.screenId][0] = true;
                return true;
            } else if (info.screenId >= mIDP.numHotseatIcons) {
                Log.e(TAG, "compact arrange, Error loading shortcut " + info
                        + " into hotseat position " + info.screenId
                        + ", position out of bounds: (0 to " + (mIDP.numHotseatIcons - 1) + ")");
                return false;
            } else if (hotseatOccupied.cells[(int) info.screenId][0]) {
                Log.e(TAG, "compact arrange, Error loading shortcut into hotseat " + info +
                        " into position (" + info.screenId + ":" + info.cellX + "," + info.cellY
                        + ") already occupied");
                return false;
            }
            hotseatOccupied.cells[(int) info.screenId][0] = true;
            return true;
        }
        if (info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            if (!occupiedScreens.contains((int) info.screenId)) {
                Log.w(TAG, "compact arrange, checkItemPlacement: Error loading shortcut "
                        + info + "invalid screen id " + info.screenId);
                return false;
            }
            final int countX = mIDP.numColumns;
            final int countY = mIDP.numRows;

            if (((info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP && info.cellX < 0) ||  info.cellY < 0) ||
                    (info.cellX + info.spanX) > countX || (info.cellY + info.spanY) > countY) {
                Log.e(TAG, "compact arrange, Error loading shortcut " + info + " into cell (" +
                        cellX + "-" + info.screenId + ":" + info.cellX + "," + info.cellY
                        + ") out of screen bounds ( " + countX + "x" + countY + ")");
                return false;
            }

            if (!occupied.containsKey(info.screenId)) {
                GridOccupancy screen = new GridOccupancy(countX, countY);
                if (info.screenId == 0) {
                    screen.markCells(0, 0, countX, 1, false);
                }
                occupied.put(info.screenId, screen);
            }

            GridOccupancy screen = occupied.get(info.screenId);
            // Widgets are never moved; an overlapping widget is rejected.
            if (info instanceof LauncherAppWidgetInfo) {
                if (screen.isRegionVacant(info.cellX, info.cellY, info.spanX, info.spanY)) {
                    screen.markCells(info, true);
                    return true;
                } else {
                    Log.e(TAG, "compact arrange, checkItemPlacement Error loading widget " + info
                            + " into cell (" + cellX + "-" + info.screenId + ":"
                            + info.cellX + "," + info.cellX + "," + info.spanX + ","
                            + info.spanY + ") already occupied");
                    return false;
                }
            } else {
                // The scan starts from mEmptyCell as earlier items left it, since nothing here
                // resets it per screen. Example with 4 columns: mEmptyCell {3,0} with (3,0) taken
                // moves x to 4, which wraps to {0,1}. If (0,1) is vacant, the item moves there and
                // is queued.
                do {
                    // Vacancy is tested for the item's full span at the candidate origin, so a 2x1
                    // item needs two free cells there.
                    if (screen.isRegionVacant(mEmptyCell[0], mEmptyCell[1], info.spanX, info.spanY)) {
                        if (info.cellX != mEmptyCell[0] || info.cellY != mEmptyCell[1]) {
                            if (DebugLog.ASSERT_DEBUG) {
                                DebugLog.d(TAG, "compact arrange, desktop update item, mEmptyCell = " +
                                        Arrays.toString(mEmptyCell) + ", item = " + info);
                            }
                            info.cellX = mEmptyCell[0];
                            info.cellY = mEmptyCell[1];
                            markUpdate(info);
                        }
                        // mEmptyCell is not advanced after placement. The next item's first check
                        // at the same origin finds it taken and moves on.
                        screen.markCells(info, true);
                        return true;
                    }
                    mEmptyCell[0]++;
                    if (mEmptyCell[0] >= countX) {
                        mEmptyCell[0] = 0;
                        mEmptyCell[1]++;
                    }
                } while (mEmptyCell[1] < countY);

                // The scan stops only after wrapping past the last row, leaving mEmptyCell at {0,
                // countY}.
                DebugLog.w(TAG, "compact arrange, checkItemPlacement empty y out of range! empty = "
                        + Arrays.toString(mEmptyCell) + ", countY = " + countY + ", item = " + info);
                return false;
            }
        }else {
            // Skip further checking if it is not an item in the workspace
            return true;
        }
    }

    /**
     * Builds a shortcut for a row awaiting restore, using the cursor's user and the given intent.
     * Title handling depends on which restore flag is set. A row with none of the three flags
     * checked below throws InvalidParameterException. The whole restoreFlag is copied into status.
     */
    WorkspaceItemInfo getRestoredItemInfo(Intent intent, boolean allowMissingTarget) {
        final WorkspaceItemInfo info = new WorkspaceItemInfo();
        info.user = this.user;
        info.intent = intent;
        // If the row has no loadable icon, the icon cache fills the title and icon, but only when
        // a missing target is allowed. Otherwise nothing is filled in here.
        if (!loadIcon(info)) {
            if (allowMissingTarget) {
                mIconCache.getTitleAndIcon(info, false);
            }
        }

        // The flags are tested in order, so FLAG_RESTORED_ICON wins when several are set. A
        // non-empty stored title overrides the info's title after trimming.
        if (hasRestoreFlag(WorkspaceItemInfo.FLAG_RESTORED_ICON)) {
            String title = getTitle();
            if (!TextUtils.isEmpty(title)) {
                info.title = Utilities.trim(title);
            }
        } else if (hasRestoreFlag(WorkspaceItemInfo.FLAG_AUTOINSTALL_ICON)) {
            // For auto-install and download-install rows, the stored title only fills a title that
            // is still empty.
            if (TextUtils.isEmpty(info.title)) {
                info.title = getTitle();
            }
        } else if (hasRestoreFlag(WorkspaceItemInfo.FLAG_COLOR_DOWNLOAD_INSTALL)) {
            DebugLog.d(TAG, "Has restore flag: "
                    + "FLAG_COLOR_DOWNLOAD_INSTALL.");
            if (TextUtils.isEmpty(info.title)) {
                info.title = getTitle();
            }
        } else {
            throw new InvalidParameterException("Invalid restoreType " + restoreFlag);
        }
        // Depends on title being settled first, since the badged label is built from it for the
        // item's user.
        info.contentDescription = mPM.getUserBadgedLabel(info.title, info.user);
        info.itemType = itemType;
        info.status = restoreFlag;
        return info;
    }

    /**
     * Reads raw column values of the current row rather than an ItemInfo, so it reports whatever
     * row the cursor is on when markDeleted is called.
     */
    private String getAppInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("[App Info: _id: ").append(id)
                .append(", title: ").append(getTitle())
                .append(", intent: ").append(getString(intentIndex))
                .append(", container: ").append(container)
                .append(", screen: ").append(getInt(screenIndex))
                .append(", cellX: ").append(getInt(cellXIndex))
                .append(", cellY: ").append(getInt(cellYIndex))
                .append(", spanX: ").append(getInt(mSpanXIndex))
                .append(", spanY: ").append(getInt(mSpanYIndex))
                .append(", itemType: ").append(itemType)
                .append(", appWidgetId: ").append(getInt(mAppWidgetIdIndex))
                .append(", iconPackage: ").append(getString(iconPackageIndex))
                .append(", iconResource: ").append(getString(iconResourceIndex))
                .append(", appWidgetProvider: ").append(getString(mAppWidgetProviderIndex))
                .append(", restored: ").append(restoreFlag)
                .append(", profileId: ").append(serialNumber)
                .append(", rank: ").append(getInt(mRankIndex))
                .append(", options: ").append(getInt(mOptionsIndex))
                .append("]");
        return sb.toString();
    }

}
