package com.android.launcher3.model;

import android.content.ContentResolver;
import android.content.Context;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.ContentWriter;
import com.android.launcher3.util.Executors;

/**
 * Writes the changes that the launcher's views make to items (a move, a resize) to the favorites
 * table, off the main thread.
 */
public class ModelWriter {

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
        Executors.MODEL_EXECUTOR.execute(() ->
                cr.insert(Favorites.CONTENT_URI, writer.getValues(mContext)));
    }

    /**
     * Removes the specified item from the database
     */
    public void deleteItemFromDatabase(ItemInfo item) {
        final ContentResolver cr = mContext.getContentResolver();
        final int id = item.id;
        Executors.MODEL_EXECUTOR.execute(() -> cr.delete(Favorites.getContentUri(id), null, null));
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
