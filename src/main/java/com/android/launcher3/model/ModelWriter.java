package com.android.launcher3.model;

import android.appwidget.AppWidgetHost;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.ContentWriter;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.ItemInfoMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Writes the changes that the launcher's views make to items (a move, a resize) to the favorites
 * table, off the main thread.
 */
public class ModelWriter {

    private static final String TAG = "ModelWriter";

    private final Context mContext;

    public ModelWriter(Context context) {
        mContext = context.getApplicationContext();
    }

    private void updateItemInfoProps(ItemInfo item, int container, int screenId, int cellX,
            int cellY) {
        item.container = container;
        item.cellX = cellX;
        item.cellY = cellY;
        item.screenId = screenId;
    }

    /**
     * Move an item in the DB to a new <container, screen, cellX, cellY>
     */
    public void moveItemInDatabase(final ItemInfo item, int container, int screenId, int cellX,
            int cellY) {
        updateItemInfoProps(item, container, screenId, cellX, cellY);
        updateItemInDatabase(item);
    }

    /**
     * Move and/or resize item in the DB to a new <container, screen, cellX, cellY, spanX, spanY>
     */
    public void modifyItemInDatabase(final ItemInfo item, int container, int screenId, int cellX,
            int cellY, int spanX, int spanY) {
        updateItemInfoProps(item, container, screenId, cellX, cellY);
        item.spanX = spanX;
        item.spanY = spanY;
        updateItemInDatabase(item);
    }

    /**
     * Adds an item to the DB if it was not created previously, or move it to a new
     * <container, screen, cellX, cellY>
     */
    public void addOrMoveItemInDatabase(ItemInfo item, int container, int screenId, int cellX,
            int cellY) {
        if (item.id == ItemInfo.NO_ID) {
            // From all apps
            addItemToDatabase(item, container, screenId, cellX, cellY);
        } else {
            // From somewhere else
            moveItemInDatabase(item, container, screenId, cellX, cellY);
        }
    }

    /**
     * Add an item to the database in a specified container. Sets the container, screen, cellX
     * and cellY fields of the item. Also assigns an ID to the item.
     */
    public void addItemToDatabase(final ItemInfo item, int container, int screenId, int cellX,
            int cellY) {
        updateItemInfoProps(item, container, screenId, cellX, cellY);
        final ContentResolver cr = mContext.getContentResolver();
        android.os.Bundle result = LauncherSettings.Settings.call(cr,
                LauncherSettings.Settings.METHOD_NEW_ITEM_ID);
        item.id = result == null ? ItemInfo.NO_ID
                : result.getInt(LauncherSettings.Settings.EXTRA_VALUE);
        ContentWriter writer = new ContentWriter(mContext);
        item.onAddToDatabase(writer);
        writer.put(Favorites._ID, item.id);
        Executors.MODEL_EXECUTOR.execute(() -> {
            cr.insert(Favorites.CONTENT_URI, writer.getValues(mContext));
            onItemAdded(item);
        });
    }

    /**
     * Removes the specified item from the database
     */
    public void deleteItemFromDatabase(ItemInfo item) {
        deleteItemsFromDatabase(Collections.singletonList(item));
    }

    /**
     * Removes the items that match (as the model knows them) from the database.
     */
    public void deleteItemsFromDatabase(ItemInfoMatcher matcher) {
        deleteItemsFromDatabase(findItems(matcher));
    }

    /**
     * Removes the specified items from the database
     */
    public void deleteItemsFromDatabase(final Collection<? extends ItemInfo> items) {
        final ArrayList<ItemInfo> toDelete = new ArrayList<>(items);
        final ContentResolver cr = mContext.getContentResolver();
        Executors.MODEL_EXECUTOR.execute(() -> {
            for (ItemInfo item : toDelete) {
                cr.delete(Favorites.getContentUri(item.id), null, null);
            }
            onItemsRemoved(toDelete);
        });
    }

    /**
     * Remove the specified folder and all its contents from the database.
     */
    public void deleteFolderAndContentsFromDatabase(final FolderInfo info) {
        ArrayList<ItemInfo> items = new ArrayList<>(info.contents);
        items.add(info);
        deleteItemsFromDatabase(items);
    }

    /**
     * Deletes the widget info and its widget id.
     */
    public void deleteWidgetInfo(final LauncherAppWidgetInfo info, AppWidgetHost host) {
        if (host != null && !info.isCustomWidget() && info.isWidgetIdAllocated()) {
            // Deleting an app widget id writes to disk: it is done off the main thread.
            Executors.MODEL_EXECUTOR.execute(() -> host.deleteAppWidgetId(info.appWidgetId));
        }
        deleteItemFromDatabase(info);
    }

    /**
     * Move items in the DB to a new <container, screen>, keeping their cells.
     */
    public void moveItemsInDatabase(final ArrayList<ItemInfo> items, int container, int screen) {
        for (ItemInfo item : items) {
            updateItemInfoProps(item, container, screen, item.cellX, item.cellY);
            updateItemInDatabase(item);
        }
    }

    /**
     * Asks the provider to delete the widget ids that no widget row uses (left behind when the
     * launcher stopped between allocating an id and writing the row).
     */
    public void removeGhostWidgets() {
        final ContentResolver cr = mContext.getContentResolver();
        Executors.MODEL_EXECUTOR.execute(() -> LauncherSettings.Settings.call(cr,
                LauncherSettings.Settings.METHOD_REMOVE_GHOST_WIDGETS));
    }

    /** Logs the hotseat's rows as the database holds them (to check the hotseat's layout). */
    public void loadHotseatData(Context context) {
        final ContentResolver cr = context.getContentResolver();
        Executors.MODEL_EXECUTOR.execute(() -> {
            try (Cursor c = cr.query(Favorites.CONTENT_URI,
                    new String[] {Favorites._ID, Favorites.TITLE, Favorites.SCREEN,
                            Favorites.CELLX, Favorites.CELLY},
                    Favorites.CONTAINER + "=?",
                    new String[] {String.valueOf(Favorites.CONTAINER_HOTSEAT)},
                    Favorites.SCREEN)) {
                while (c != null && c.moveToNext()) {
                    Log.d(TAG, "hotseat row id=" + c.getInt(0) + " title=" + c.getString(1)
                            + " screen=" + c.getInt(2) + " cell=(" + c.getInt(3) + ","
                            + c.getInt(4) + ")");
                }
            }
        });
    }

    /** Called on the model thread after the item's row was added. */
    protected void onItemAdded(ItemInfo item) {
    }

    /** Called on the model thread after the items' rows were removed. */
    protected void onItemsRemoved(List<ItemInfo> items) {
    }

    /** The items that the model knows and that match; none without a model. */
    protected List<ItemInfo> findItems(ItemInfoMatcher matcher) {
        return Collections.emptyList();
    }

    /** Removes the folder's own row; its items have been moved out or are removed by the caller. */
    public void deleteFolderFromDatabase(FolderInfo folder) {
        deleteItemFromDatabase(folder);
    }

    /** Writes the item's fields to its row. */
    public void updateItemInDatabase(ItemInfo item) {
        ContentWriter writer = new ContentWriter(mContext);
        item.onAddToDatabase(writer);
        final int id = item.id;
        final ContentResolver cr = mContext.getContentResolver();
        Executors.MODEL_EXECUTOR.execute(() ->
                cr.update(Favorites.getContentUri(id), writer.getValues(mContext), null, null));
    }
}
