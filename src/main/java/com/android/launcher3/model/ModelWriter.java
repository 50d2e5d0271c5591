package com.android.launcher3.model;

import android.content.ContentResolver;
import android.content.Context;

import com.android.launcher3.LauncherSettings.Favorites;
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
