package com.android.launcher3.model.data;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.util.ContentWriter;

import java.util.ArrayList;

/**
 * A folder: its items and the views that listen to its changes.
 */
public class FolderInfo extends ItemInfo {

    public static final int NO_FLAGS = 0x00000000;

    /** The folder is a work folder, made by the launcher for the work profile's apps. */
    public static final int FLAG_WORK_FOLDER = 0x00000002;

    /** The folder's name was made by the launcher, not typed by the user. */
    public static final int FLAG_MANUAL_FOLDER_NAME = 0x00000008;

    /** Flags of the folder, saved in the options column. */
    public int options;

    /** The recommendation list that the folder shows; negative when it shows none. */
    public int mRecommendId = -1;

    /** The apps and shortcuts. */
    public ArrayList<WorkspaceItemInfo> contents = new ArrayList<>();

    private ArrayList<FolderListener> mListeners = new ArrayList<>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
        user = android.os.Process.myUserHandle();
    }

    /** Adds an app or shortcut at the end. */
    public void add(WorkspaceItemInfo item, boolean animate) {
        add(item, contents.size(), animate);
    }

    /** Adds an app or shortcut at the given rank. */
    public void add(WorkspaceItemInfo item, int rank, boolean animate) {
        rank = Math.max(0, Math.min(rank, contents.size()));
        contents.add(rank, item);
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onAdd(item, rank);
        }
        itemsChanged(animate);
    }

    /** Removes an app or shortcut; does not remove it from the database. */
    public void remove(WorkspaceItemInfo item, boolean animate) {
        contents.remove(item);
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onRemove(item);
        }
        itemsChanged(animate);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onTitleChanged(title);
        }
    }

    @Override
    public void onAddToDatabase(ContentWriter writer) {
        super.onAddToDatabase(writer);
        writer.put(LauncherSettings.Favorites.TITLE, title)
                .put(LauncherSettings.Favorites.OPTIONS, options);
    }

    public void addListener(FolderListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(FolderListener listener) {
        mListeners.remove(listener);
    }

    public void itemsChanged(boolean animate) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onItemsChanged(animate);
        }
    }

    public boolean hasOption(int optionFlag) {
        return (options & optionFlag) != 0;
    }

    /** Sets or clears the option. */
    public void setOption(int option, boolean isEnabled) {
        if (isEnabled) {
            options |= option;
        } else {
            options &= ~option;
        }
    }

    @Override
    public String dumpProperties() {
        return super.dumpProperties() + " options=" + options + " recommendId=" + mRecommendId
                + " size=" + contents.size();
    }

    /** Told when the folder's items or title change. */
    public interface FolderListener {
        void onAdd(WorkspaceItemInfo item, int rank);
        void onRemove(WorkspaceItemInfo item);
        void onTitleChanged(CharSequence title);
        void onItemsChanged(boolean animate);
    }
}
