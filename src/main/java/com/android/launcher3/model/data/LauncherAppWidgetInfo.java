package com.android.launcher3.model.data;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.util.ContentWriter;

/**
 * A widget on the workspace.
 */
public class LauncherAppWidgetInfo extends ItemInfo {

    public static final int OPTION_SEARCH_WIDGET = 1;

    public static final int RESTORE_COMPLETED = 0;

    /** The widget id is not valid: a new one must be allocated for the widget. */
    public static final int FLAG_ID_NOT_VALID = 1;
    /** The provider of the widget is not installed yet. */
    public static final int FLAG_PROVIDER_NOT_READY = 2;
    /** The widget's UI may show, but its install is to be started. */
    public static final int FLAG_UI_NOT_READY = 4;
    /** The restore of the widget started: its app is being installed. */
    public static final int FLAG_RESTORE_STARTED = 8;
    /** A widget id was allocated for a restored widget; it is to be bound. */
    public static final int FLAG_ID_ALLOCATED = 16;
    /** The widget carries bind options (its intent column). */
    public static final int FLAG_DIRECT_CONFIG = 32;

    /** The id of the widget. */
    public static final int CUSTOM_WIDGET_ID = -100;

    /** Identifier for this widget when talking with AppWidgetManager. */
    public int appWidgetId = -1;

    public ComponentName providerName;

    /** The provider's info, when the provider is installed. */
    public AppWidgetProviderInfo providerInfo;

    /** The restore state: the FLAG_ values above, RESTORE_COMPLETED when none. */
    public int restoreStatus;

    /** The install progress of the provider's app, for a widget being restored. */
    public int installProgress = -1;

    /** Options to bind the widget with, read from the intent column. */
    public Intent bindOptions;

    /** The source container of a widget added from the picker (for logs). */
    public int sourceContainer = ItemInfo.NO_ID;

    /** The package whose icon shows for the widget while it is not available. */
    public String mIconRes;

    /** The package's title and icon, shown while the widget waits for its provider. */
    public PackageItemInfo pendingItemInfo;

    /** Runtime state, such as the user being locked (1); not saved. */
    public int runtimeStatusFlags;

    /** The smallest size of the widget, in pixels. */
    public int minWidth;
    public int minHeight;

    public LauncherAppWidgetInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
    }

    public LauncherAppWidgetInfo(int appWidgetId, ComponentName providerName) {
        this.appWidgetId = appWidgetId;
        this.providerName = providerName;

        if (isCustomWidget()) {
            itemType = LauncherSettings.Favorites.ITEM_TYPE_CUSTOM_APPWIDGET;
        } else {
            itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        }

        // Since the widget isn't instantiated yet, we don't know these values. Set them to -1
        // to indicate that they should be calculated based on the layout and minWidth/minHeight
        spanX = -1;
        spanY = -1;
        // We only support app widgets on current user.
        user = Process.myUserHandle();
        restoreStatus = RESTORE_COMPLETED;
    }

    @Override
    public LauncherAppWidgetInfo obtain() {
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(appWidgetId, providerName);
        info.copyFrom(this);
        info.providerInfo = providerInfo;
        info.restoreStatus = restoreStatus;
        info.installProgress = installProgress;
        info.bindOptions = bindOptions;
        info.sourceContainer = sourceContainer;
        info.mIconRes = mIconRes;
        info.pendingItemInfo = pendingItemInfo;
        info.runtimeStatusFlags = runtimeStatusFlags;
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        return info;
    }

    public boolean isCustomWidget() {
        return appWidgetId <= CUSTOM_WIDGET_ID;
    }

    @Override
    public void onAddToDatabase(ContentWriter writer) {
        super.onAddToDatabase(writer);
        writer.put(LauncherSettings.Favorites.APPWIDGET_ID, appWidgetId)
                .put(LauncherSettings.Favorites.APPWIDGET_PROVIDER, providerName.flattenToString())
                .put(LauncherSettings.Favorites.RESTORED, restoreStatus)
                .put(LauncherSettings.Favorites.INTENT, bindOptions);
    }

    @Override
    public ComponentName getTargetComponent() {
        return providerName;
    }

    @Override
    public String dumpProperties() {
        return super.dumpProperties() + " appWidgetId=" + appWidgetId;
    }

    public final boolean isWidgetIdAllocated() {
        return (restoreStatus & FLAG_ID_NOT_VALID) == 0
                || (restoreStatus & FLAG_ID_ALLOCATED) == FLAG_ID_ALLOCATED;
    }

    public final boolean hasRuntimeFlag(int flag) {
        return (runtimeStatusFlags & flag) == flag;
    }

    /** The provider's smallest resize width and height in pixels, or null without a provider. */
    public int[] getMinResize() {
        return providerInfo == null ? null
                : new int[] {providerInfo.minResizeWidth, providerInfo.minResizeHeight};
    }

    public final boolean hasRestoreFlag(int flag) {
        return (restoreStatus & flag) == flag;
    }
}
