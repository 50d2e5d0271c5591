/*
 * Wraps the workspace table cursor so that each moveToNext copies the row's common columns into
 * public fields. The other methods then read the current row through those fields. Helpers build
 * WorkspaceItemInfo objects from the row, taking the icon from the named resource or the stored
 * blob, with the icon cache or the default icon as fallbacks. checkItemPlacement builds an
 * occupancy map per screen, plus one for the hotseat, as rows are checked in order, so a later row
 * that overlaps an earlier one is rejected. Deletions and restore-flag clears are collected by row
 * id and written only when commitDeleted and commitRestoredItems are called.
 */
package com.android.launcher3.model;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.Utilities;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.icons.LauncherIcons;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.ContentWriter;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSparseArrayMap;

import java.net.URISyntaxException;

/**
 * Extension of {@link Cursor} with utility methods for workspace loading.
 */
public class LoaderCursor extends CursorWrapper {

    private static final String TAG = "LoaderCursor";

    /**
     * Maps profile serial numbers to users. A row whose profile id is not in this map gets a null
     * user.
     */
    public final LongSparseArray<UserHandle> allUsers;

    private final Uri mContentUri;
    protected final Context mContext;
    protected final PackageManager mPM;
    protected final IconCache mIconCache;
    protected final InvariantDeviceProfile mIDP;

    /**
     * Ids of rows marked by markDeleted, deleted together by commitDeleted.
     */
    protected final IntArray itemsToRemove = new IntArray();
    /**
     * Ids of rows whose restore flag markRestored cleared; written back by commitRestoredItems.
     */
    private final IntArray restoredRows = new IntArray();
    /**
     * Occupancy grids keyed by screen id, with the hotseat's grid stored under the
     * CONTAINER_HOTSEAT key.
     */
    protected final IntSparseArrayMap<GridOccupancy> occupied = new IntSparseArrayMap<>();

    /**
     * Unlike the other indexes, this one comes from getColumnIndex, so it is -1 when the icon
     * column is absent. loadIcon then skips the blob.
     */
    private final int iconIndex;
    public final int titleIndex;

    private final int idIndex;
    public final int containerIndex;
    private final int itemTypeIndex;
    public final int screenIndex;
    public final int cellXIndex;
    public final int cellYIndex;
    private final int profileIdIndex;
    private final int restoredIndex;
    public final int intentIndex;
    public final int iconPackageIndex;
    public final int iconResourceIndex;

    // Properties loaded per iteration
    public long serialNumber;
    /**
     * These per-row fields are valid only after moveToNext has returned true.
     */
    public UserHandle user;
    public int id;
    public int container;
    public int itemType;
    public int restoreFlag;

    public LoaderCursor(Cursor c, Uri contentUri, LauncherAppState app,
            UserManagerState userManagerState) {
        super(c);

        allUsers = userManagerState.allUsers;
        mContentUri = contentUri;
        mContext = app.getContext();
        mIconCache = app.getIconCache();
        mIDP = app.getInvariantDeviceProfile();
        mPM = mContext.getPackageManager();

        // Init column indices
        iconIndex = getColumnIndex(LauncherSettings.Favorites.ICON);
        iconPackageIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_PACKAGE);
        iconResourceIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_RESOURCE);
        titleIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE);

        idIndex = getColumnIndexOrThrow(LauncherSettings.Favorites._ID);
        containerIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER);
        itemTypeIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE);
        screenIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN);
        cellXIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX);
        cellYIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY);
        profileIdIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.PROFILE_ID);
        restoredIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.RESTORED);
        intentIndex = getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT);
    }

    @Override
    public boolean moveToNext() {
        // The fields are refreshed only on a successful move, so after the last row they still
        // hold that row's values.
        boolean result = super.moveToNext();
        if (result) {
            // Load common properties.
            itemType = getInt(itemTypeIndex);
            container = getInt(containerIndex);
            id = getInt(idIndex);
            serialNumber = getInt(profileIdIndex);
            // Null when the serial number is unknown; getAppShortcutInfo returns null for such
            // rows.
            user = allUsers.get(serialNumber);
            restoreFlag = getInt(restoredIndex);
        }
        return result;
    }

    public Intent parseIntent() {
        // A null or empty intent string gives null, and a malformed URI is logged and also gives
        // null.
        String intentDescription = getString(intentIndex);
        try {
            return TextUtils.isEmpty(intentDescription)
                    ? null : Intent.parseUri(intentDescription, 0);
        } catch (URISyntaxException e) {
            Log.e(TAG, "Error parsing Intent");
            return null;
        }
    }

    /** A workspace item of a legacy shortcut: title, intent and stored icon. */
    public WorkspaceItemInfo loadSimpleWorkspaceItem() {
        // Only user, type, title and icon are set; id and position come from
        // applyCommonProperties.
        final WorkspaceItemInfo info = new WorkspaceItemInfo();
        // Non-app shortcuts are only supported for current user.
        info.user = user;
        info.itemType = itemType;
        info.title = getTitle();
        // the fallback icon
        if (!loadIcon(info)) {
            // Used when neither the icon resource nor the stored blob yields a bitmap.
            info.bitmap = mIconCache.getDefaultIcon(info.user);
        }
        return info;
    }

    /**
     * Loads the icon from the cursor and updates the {@param info} if the icon is an app resource.
     */
    protected boolean loadIcon(WorkspaceItemInfo info) {
        // The LauncherIcons instance is closed by try-with-resources on every return path.
        try (LauncherIcons li = LauncherIcons.obtain(mContext)) {
            // Only legacy shortcut rows name an icon resource; all other item types go straight to
            // the stored blob.
            if (itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                String packageName = getString(iconPackageIndex);
                String resourceName = getString(iconResourceIndex);
                // iconResource is recorded even when the resource can't be loaded, so the item
                // keeps it while showing the stored icon.
                if (!TextUtils.isEmpty(packageName) || !TextUtils.isEmpty(resourceName)) {
                    info.iconResource = new ShortcutIconResource();
                    info.iconResource.packageName = packageName;
                    info.iconResource.resourceName = resourceName;
                    try {
                        android.content.res.Resources res =
                                mPM.getResourcesForApplication(packageName);
                        // An id of 0 means the resource was not found. Like any exception thrown
                        // here, it falls through to the stored blob.
                        int id = res.getIdentifier(resourceName, null, null);
                        if (id != 0) {
                            info.bitmap = li.createBadgedIconBitmap(
                                    res.getDrawable(id, null), info.user, 0);
                            return true;
                        }
                    } catch (Exception e) {
                        // Fall back to the stored icon.
                    }
                }
            }
            // Failed to load from resource, try loading from DB.
            byte[] data = iconIndex < 0 ? null : getBlob(iconIndex);
            // A missing or empty blob returns false so that the caller can apply its own fallback.
            if (data == null || data.length == 0) {
                return false;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Bytes that BitmapFactory can't decode are treated the same as a missing icon.
            if (bitmap == null) {
                return false;
            }
            info.bitmap = BitmapInfo.fromBitmap(bitmap);
            return true;
        }
    }

    /**
     * Returns the title or empty string
     */
    public String getTitle() {
        // A null or empty title becomes an empty string; any other title is passed through
        // Utilities.trim.
        String title = getString(titleIndex);
        return TextUtils.isEmpty(title) ? "" : Utilities.trim(title);
    }

    /**
     * Make an WorkspaceItemInfo object for a restored application or shortcut item that points
     * to a package that is not yet installed on the system.
     */
    public WorkspaceItemInfo getRestoredItemInfo(Intent intent) {
        // The stored icon is preferred. If there is none, the icon cache supplies the title and
        // the icon, and the stored title fills in only when the cache gave none.
        final WorkspaceItemInfo info = new WorkspaceItemInfo();
        info.user = user;
        info.intent = intent;

        // the fallback icon
        if (!loadIcon(info)) {
            // The false argument asks the cache for the high-resolution icon.
            mIconCache.getTitleAndIcon(info, false /* useLowResIcon */);
        }
        if (TextUtils.isEmpty(info.title)) {
            info.title = getTitle();
        }
        info.contentDescription = mPM.getUserBadgedLabel(info.title, info.user);
        info.itemType = itemType;
        // The row's restore flag becomes the item status, so the item keeps its restore state.
        info.status = restoreFlag;
        return info;
    }

    /**
     * Make an WorkspaceItemInfo object for a shortcut that is an application.
     */
    public WorkspaceItemInfo getAppShortcutInfo(
            Intent intent, boolean allowMissingTarget, boolean useLowResIcon) {
        // The user is null when the row's profile serial number is not in allUsers.
        if (user == null) {
            Log.d(TAG, "Null user found in getShortcutInfo");
            return null;
        }

        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            Log.d(TAG, "Missing component found in getShortcutInfo");
            return null;
        }

        // The intent is rebuilt as a MAIN/LAUNCHER intent carrying only the component, so any
        // other parts of the stored intent are dropped.
        Intent newIntent = new Intent(Intent.ACTION_MAIN, null);
        newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        newIntent.setComponent(componentName);
        LauncherActivityInfo lai = mContext.getSystemService(LauncherApps.class)
                .resolveActivity(newIntent, user);
        // With allowMissingTarget, the item is still built when no activity resolves, and its
        // title and icon come from the cache or the row.
        if ((lai == null) && !allowMissingTarget) {
            Log.d(TAG, "Missing activity found in getShortcutInfo: " + componentName);
            return null;
        }

        final WorkspaceItemInfo info = new WorkspaceItemInfo();
        info.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        info.user = user;
        info.intent = newIntent;

        mIconCache.getTitleAndIcon(info, lai, useLowResIcon);
        // If the cache only has the default icon, the stored icon is tried. loadIcon's result is
        // ignored, so the default icon stays if no stored icon exists.
        if (mIconCache.isDefaultIcon(info.bitmap, user)) {
            loadIcon(info);
        }

        if (lai != null) {
            AppInfo.updateRuntimeFlagsForActivityTarget(info, lai);
        }

        // from the db
        if (TextUtils.isEmpty(info.title)) {
            info.title = getTitle();
        }

        // fall back to the class name of the activity
        if (info.title == null) {
            info.title = componentName.getClassName();
        }

        // The accessibility label is badged for the item's user.
        info.contentDescription = mPM.getUserBadgedLabel(info.title, info.user);
        return info;
    }

    /**
     * Returns a {@link ContentWriter} which can be used to update the current item.
     */
    public ContentWriter updater() {
        // The writer targets the current row's id, which is captured at call time, so it stays
        // bound to this row after the cursor moves.
        return new ContentWriter(mContext, new ContentWriter.CommitParams(
                LauncherSettings.Favorites._ID + "= ?", new String[]{Integer.toString(id)}));
    }

    /**
     * Marks the current item for removal
     */
    public void markDeleted(String reason) {
        FileLog.e(TAG, reason);
        // The row is only recorded here; nothing is deleted until commitDeleted runs.
        itemsToRemove.add(id);
    }

    /**
     * Removes any items marked for removal.
     * @return true is any item was removed.
     */
    public boolean commitDeleted() {
        // All recorded ids are removed in one delete query on the content URI.
        if (itemsToRemove.size() > 0) {
            // Remove dead items
            mContext.getContentResolver().delete(mContentUri, Utilities.createDbSelectionQuery(
                    LauncherSettings.Favorites._ID, itemsToRemove), null);
            return true;
        }
        return false;
    }

    /**
     * Marks the current item as restored
     */
    public void markRestored() {
        // Only rows that carry a flag are recorded. Zeroing the field makes hasRestoreFlag return
        // false for the rest of this row.
        if (restoreFlag != 0) {
            restoredRows.add(id);
            restoreFlag = 0;
        }
    }

    public boolean hasRestoreFlag(int flagMask) {
        // True if any bit of the mask is set in the row's flag.
        return (restoreFlag & flagMask) != 0;
    }

    public void commitRestoredItems() {
        // A single update sets RESTORED to 0 on every recorded row.
        if (restoredRows.size() > 0) {
            // Update restored items that no longer require special handling
            ContentValues values = new ContentValues();
            values.put(LauncherSettings.Favorites.RESTORED, 0);
            mContext.getContentResolver().update(mContentUri, values,
                    Utilities.createDbSelectionQuery(
                            LauncherSettings.Favorites._ID, restoredRows), null);
        }
    }

    /**
     * Returns true is the item is on workspace or hotseat
     */
    public boolean isOnWorkspaceOrHotseat() {
        return container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                || container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
    }

    /**
     * Applies the following properties:
     * {@link ItemInfo#id}
     * {@link ItemInfo#container}
     * {@link ItemInfo#screenId}
     * {@link ItemInfo#cellX}
     * {@link ItemInfo#cellY}
     */
    public void applyCommonProperties(ItemInfo info) {
        // screenId, cellX and cellY are copied raw from the row; for hotseat items the screen
        // column holds the slot index. spanX and spanY are not set here.
        info.id = id;
        info.container = container;
        info.screenId = getInt(screenIndex);
        info.cellX = getInt(cellXIndex);
        info.cellY = getInt(cellYIndex);
    }

    /**
     * Adds the {@param info} to {@param dataModel} if it does not overlap with any other item,
     * otherwise marks it for deletion.
     */
    public void checkAndAddItem(ItemInfo info, BgDataModel dataModel) {
        checkAndAddItemResult(info, dataModel);
    }

    /**
     * Like {@link #checkAndAddItem}; returns whether the item was added.
     */
    public boolean checkAndAddItemResult(ItemInfo info, BgDataModel dataModel) {
        // Items that pass placement join the model; items that fail are marked for deletion rather
        // than moved.
        if (checkItemPlacement(info, dataModel.workspaceScreens)) {
            dataModel.addItem(mContext, info, false);
            return true;
        } else {
            markDeleted("Item position overlap");
            return false;
        }
    }

    /**
     * check & update map of what's occupied; used to discard overlapping/invalid items
     */
    protected boolean checkItemPlacement(ItemInfo item, IntArray workspaceScreens) {
        final int containerIndex = item.screenId;
        // Hotseat items are placed by slot: screenId is the slot in a grid of numHotseatIcons by
        // 1, and cellX and cellY are not checked.
        if (item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            final GridOccupancy hotseatOccupancy =
                    occupied.get(LauncherSettings.Favorites.CONTAINER_HOTSEAT);

            // The slot must be below numHotseatIcons; for example, with 5 icons, slots 0 to 4 are
            // valid and slot 5 is rejected.
            if (item.screenId >= mIDP.numHotseatIcons) {
                Log.e(TAG, "Error loading shortcut " + item
                        + " into hotseat position " + item.screenId
                        + ", position out of bounds: (0 to " + (mIDP.numHotseatIcons - 1)
                        + ")");
                return false;
            }

            if (hotseatOccupancy != null) {
                if (hotseatOccupancy.cells[item.screenId][0]) {
                    Log.e(TAG, "Error loading shortcut into hotseat " + item
                            + " into position (" + item.screenId + ":" + item.cellX + ","
                            + item.cellY + ") already occupied");
                    return false;
                } else {
                    hotseatOccupancy.cells[item.screenId][0] = true;
                    return true;
                }
            } else {
                // The first hotseat item creates the hotseat grid and takes its slot.
                final GridOccupancy occupancy = new GridOccupancy(mIDP.numHotseatIcons, 1);
                occupancy.cells[item.screenId][0] = true;
                occupied.put(LauncherSettings.Favorites.CONTAINER_HOTSEAT, occupancy);
                return true;
            }
        } else if (item.container != LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            // Skip further checking if it is not the hotseat or workspace container
            return true;
        }

        final int countX = mIDP.numColumns;
        final int countY = mIDP.numRows;
        // A desktop item must sit on a screen listed in workspaceScreens.
        if (!workspaceScreens.contains(item.screenId)) {
            // The item has a screen that is not in the screens table.
            Log.e(TAG, "Error loading shortcut " + item + " on unknown screen " + containerIndex);
            return false;
        }
        // The item's whole span must fit the grid; for example, in a 4x5 grid, cellX 3 with spanX
        // 2 reaches 5, which exceeds 4, so the item is rejected.
        if (item.cellX < 0 || item.cellY < 0
                || item.cellX + item.spanX > countX || item.cellY + item.spanY > countY) {
            Log.e(TAG, "Error loading shortcut " + item
                    + " into cell (" + containerIndex + "-" + item.screenId + ":"
                    + item.cellX + "," + item.cellY
                    + ") out of screen bounds ( " + countX + "x" + countY + ")");
            return false;
        }

        // A screen's grid is created the first time an item on that screen is checked.
        if (!occupied.containsKey(item.screenId)) {
            GridOccupancy screen = new GridOccupancy(countX, countY);
            occupied.put(item.screenId, screen);
        }
        final GridOccupancy occupancy = occupied.get(item.screenId);
        // Whichever row claims a cell first keeps it, so the order of the cursor rows decides
        // which of two overlapping items survives.
        if (occupancy.isRegionVacant(item.cellX, item.cellY, item.spanX, item.spanY)) {
            occupancy.markCells(item, true);
            return true;
        } else {
            Log.e(TAG, "Error loading shortcut " + item
                    + " into cell (" + containerIndex + "-" + item.screenId + ":"
                    + item.cellX + "," + item.cellX + "," + item.spanX + "," + item.spanY
                    + ") already occupied");
            return false;
        }
    }
}
