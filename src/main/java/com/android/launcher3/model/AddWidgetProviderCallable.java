/*
 * Looks up the widget provider for the user and binds a newly allocated widget id to it. It then
 * searches the saved pages for a free area of the widget's spans, with the data model locked.
 * Every failure (no provider, binding refused, no space) returns null, and a failure after the id
 * was allocated deletes that id first. On success the result holds the widget, the pages added for
 * it and all pages.
 */
package com.android.launcher3.model;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.UserHandle;
import android.util.Log;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherAppWidgetProviderInfo;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.widget.WidgetManagerHelper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Places a widget that another app asked to add: binds a new widget id to the provider and finds
 * a free area of the widget's size on the pages (adding a page when none has room). Runs on the
 * model thread; the caller writes and binds the result.
 */
public class AddWidgetProviderCallable implements Callable<AddWidgetProviderCallableResult> {

    private static final String TAG = "AddWidgetProviderCallable";

    private final LauncherAppState mApp;
    private final BgDataModel mDataModel;
    private final ComponentName mProvider;
    private final UserHandle mUser;
    private final AppWidgetHost mHost;

    public AddWidgetProviderCallable(LauncherAppState app, BgDataModel dataModel,
            ComponentName provider, UserHandle user, AppWidgetHost host) {
        mApp = app;
        mDataModel = dataModel;
        mProvider = provider;
        mUser = user;
        mHost = host;
    }

    @Override
    public AddWidgetProviderCallableResult call() {
        LauncherAppWidgetProviderInfo providerInfo = new WidgetManagerHelper(mApp.getContext())
                .findProvider(mProvider, mUser);
        // Returning here, before any id is allocated, leaves nothing to undo.
        if (providerInfo == null) {
            Log.w(TAG, "Widget provider not found: " + mProvider);
            return null;
        }
        int appWidgetId = mHost.allocateAppWidgetId();
        // bindAppWidgetIdIfAllowed returns false when the launcher may not bind this provider for
        // the user; no dialog is shown here.
        if (!AppWidgetManager.getInstance(mApp.getContext())
                .bindAppWidgetIdIfAllowed(appWidgetId, mUser, mProvider, null)) {
            // The id is deleted so the host does not keep an allocated but unbound id.
            mHost.deleteAppWidgetId(appWidgetId);
            Log.w(TAG, "Widget can not be bound: " + mProvider);
            return null;
        }
        LauncherAppWidgetInfo widgetInfo = new LauncherAppWidgetInfo(appWidgetId, mProvider);
        // Copying the provider's spans makes the space search look for an area of the widget's
        // size.
        widgetInfo.spanX = providerInfo.spanX;
        widgetInfo.spanY = providerInfo.spanY;
        widgetInfo.minSpanX = providerInfo.minSpanX;
        widgetInfo.minSpanY = providerInfo.minSpanY;
        widgetInfo.user = mUser;
        widgetInfo.providerInfo = providerInfo;

        // The page ids are read from the database, not from the model's in-memory list.
        IntArray allScreens = LauncherModel.loadWorkspaceScreensDb(mApp.getContext());
        IntArray addedScreens = new IntArray();
        ArrayList<ItemInfo> items = new ArrayList<>();
        items.add(widgetInfo);
        ArrayList<ItemInfo> added = new ArrayList<>();
        // BgDataModel is guarded by its own monitor, so the search sees the items as they are and
        // no other model change happens during it.
        synchronized (mDataModel) {
            FindSpaceHelper.findSpaceForItems(mApp, mDataModel, null, allScreens, addedScreens,
                    items, false, added, -1);
        }
        // An empty added list means no place was found. The bound id is then deleted so it is not
        // left behind.
        if (added.isEmpty()) {
            mHost.deleteAppWidgetId(appWidgetId);
            return null;
        }
        widgetInfo.container = Favorites.CONTAINER_DESKTOP;
        return new AddWidgetProviderCallableResult(widgetInfo, addedScreens, allScreens);
    }
}
