package com.android.launcher3.model.data;

import static com.android.launcher3.LauncherSettings.Favorites.CONTAINER_DESKTOP;
import static com.android.launcher3.LauncherSettings.Favorites.CONTAINER_HOTSEAT;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.util.ContentWriter;
import com.oppo.launcher.FancyIconKey;
import com.oppo.launcher.downloadApp.InstallState;
import com.oppo.launcher.sort.AppNameComparator;

/**
 * Represents an item in the launcher.
 */
public class ItemInfo implements AppNameComparator.IAppOrderInfo {

    public static final boolean DEBUG = false;
    public static final int NO_ID = -1;

    /** The id in the settings database for this item. */
    public int id = NO_ID;

    /** One of ITEM_TYPE_APPLICATION, ITEM_TYPE_SHORTCUT, ITEM_TYPE_FOLDER, ITEM_TYPE_APPWIDGET... */
    public int itemType;

    /** The id of the container that holds this item: the desktop, the hotseat or a folder's id. */
    public int container = NO_ID;

    /** The index of the screen on which the item resides (the hotseat position for the hotseat). */
    public int screenId = -1;

    /** The cell of the item, in its page. */
    public int cellX = -1;
    public int cellY = -1;

    /** The size of the item, in cells. */
    public int spanX = 1;
    public int spanY = 1;

    /** The smallest size that the item may be resized to. */
    public int minSpanX = 1;
    public int minSpanY = 1;

    /** The position of the item in a folder or in the all apps list. */
    public int rank = 0;

    /** The title of the item. */
    public CharSequence title;

    /** The content description of the item. */
    public CharSequence contentDescription;

    public UserHandle user;

    /** The download and install state of an app that is being installed. */
    public InstallState mInstallState = new InstallState();

    /** Who installs the app (the app store's package), for an app being installed. */
    public String mInstallSource;

    /** The path of the icon of an app being installed, until the app brings its own. */
    public String mIconPath;

    /** Whether the app was installed or updated since the user last opened it. */
    public boolean mIsNewUpdated = false;

    /** Whether the app is limited from starting (the app limit feature). */
    public boolean mLimitedStart = false;

    public ItemInfo() {
        user = Process.myUserHandle();
    }

    protected ItemInfo(ItemInfo info) {
        copyFrom(info);
    }

    public void copyFrom(ItemInfo info) {
        id = info.id;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        rank = info.rank;
        screenId = info.screenId;
        itemType = info.itemType;
        container = info.container;
        user = info.user;
        contentDescription = info.contentDescription;
        mInstallState = new InstallState(info.mInstallState.value());
        mInstallSource = info.mInstallSource;
        mIconPath = info.mIconPath;
        mIsNewUpdated = info.mIsNewUpdated;
        mLimitedStart = info.mLimitedStart;
    }

    /** A copy of the item's place and state, kept while a preview moves the item. */
    public ItemInfo obtain() {
        return new ItemInfo(this);
    }

    public Intent getIntent() {
        return null;
    }

    /** The title: the first key when apps are ordered by name. */
    @Override
    public String getOrderInfo() {
        return title == null ? null : title.toString();
    }

    /** The package that the item opens: the second key when apps are ordered by name. */
    @Override
    public String getOrderInfo2() {
        ComponentName cn = getTargetComponent();
        return cn == null ? null : cn.getPackageName();
    }

    /** Items are listed under the first letter of their title. */
    @Override
    public char getInitialChar() {
        return '0';
    }

    /** The component that the item targets: its intent's component or, failing that, package. */
    public ComponentName getTargetComponent() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        ComponentName cn = intent.getComponent();
        if (cn == null && intent.getPackage() != null) {
            // Items without a component use the package, with an empty class name.
            return new ComponentName(intent.getPackage(), "");
        }
        return cn;
    }

    public void writeToValues(ContentWriter writer) {
        writer.put(LauncherSettings.Favorites.ITEM_TYPE, itemType)
                .put(LauncherSettings.Favorites.CONTAINER, container)
                .put(LauncherSettings.Favorites.SCREEN, screenId)
                .put(LauncherSettings.Favorites.CELLX, cellX)
                .put(LauncherSettings.Favorites.CELLY, cellY)
                .put(LauncherSettings.Favorites.SPANX, spanX)
                .put(LauncherSettings.Favorites.SPANY, spanY)
                .put(LauncherSettings.Favorites.RANK, rank);
    }

    public void readFromValues(ContentValues values) {
        itemType = values.getAsInteger(LauncherSettings.Favorites.ITEM_TYPE);
        container = values.getAsInteger(LauncherSettings.Favorites.CONTAINER);
        screenId = values.getAsInteger(LauncherSettings.Favorites.SCREEN);
        cellX = values.getAsInteger(LauncherSettings.Favorites.CELLX);
        cellY = values.getAsInteger(LauncherSettings.Favorites.CELLY);
        spanX = values.getAsInteger(LauncherSettings.Favorites.SPANX);
        spanY = values.getAsInteger(LauncherSettings.Favorites.SPANY);
        rank = values.getAsInteger(LauncherSettings.Favorites.RANK);
    }

    /** Writes the fields of this item to the DB. */
    public void onAddToDatabase(ContentWriter writer) {
        if (screenId == -201) {
            // We should never persist an item on the extra empty screen.
            throw new RuntimeException("Screen id should not be extra empty screen: " + screenId);
        }
        writeToValues(writer);
        writer.put(LauncherSettings.Favorites.PROFILE_ID, user);
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + "(" + dumpProperties() + ")";
    }

    /** Where the item is shown, which keys its fancy icon: the drawer's prediction row, the drawer, or the workspace. */
    public FancyIconKey.AppLocationType getAppLocationType() {
        if (container == LauncherSettings.Favorites.CONTAINER_PREDICTION) {
            return FancyIconKey.AppLocationType.DRAWER_PREDICTION;
        }
        if (container == LauncherSettings.Favorites.CONTAINER_ALL_APPS) {
            return FancyIconKey.AppLocationType.DRAWER;
        }
        return FancyIconKey.AppLocationType.WORKSPACE;
    }

    public String dumpProperties() {
        return "id=" + id
                + " type=" + LauncherSettings.Favorites.itemTypeToString(itemType)
                + " container=" + LauncherSettings.Favorites.containerToString(container)
                + " targetComponent=" + getTargetComponent()
                + " screen=" + screenId
                + " cell(" + cellX + "," + cellY + ")"
                + " span(" + spanX + "," + spanY + ")"
                + " minSpan(" + minSpanX + "," + minSpanY + ")"
                + " rank=" + rank
                + " user=" + user
                + " title=" + title;
    }

    /** Whether this item is disabled. */
    public boolean isDisabled() {
        return false;
    }

    public int getViewId() {
        // The view id is the item id: unique, and stable for the item's lifetime.
        return id;
    }

    /** Whether the item sits on the workspace or in the hotseat (not in a folder). */
    public boolean isInWorkspaceOrHotseat() {
        return container == CONTAINER_DESKTOP || container == CONTAINER_HOTSEAT;
    }

    /** Whether the app of this item is still being downloaded or installed. */
    public boolean isNewInstallingOrUpgradingApp() {
        return mInstallState.isInstallingOrUpgradingApp();
    }
}
