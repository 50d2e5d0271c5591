package com.android.launcher3.model;

import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.IntArray;

/**
 * Where a widget requested from outside the launcher was placed: the widget, the pages that were
 * added for it, and all the pages in their order.
 */
public class AddWidgetProviderCallableResult {

    public final LauncherAppWidgetInfo addedWidgetInfo;
    public final IntArray addedWorkspaceScreensFinal;
    public final IntArray allWorkspaceScreens;

    public AddWidgetProviderCallableResult(LauncherAppWidgetInfo addedWidgetInfo,
            IntArray addedWorkspaceScreens, IntArray allWorkspaceScreens) {
        this.addedWidgetInfo = addedWidgetInfo;
        this.addedWorkspaceScreensFinal = addedWorkspaceScreens;
        this.allWorkspaceScreens = allWorkspaceScreens;
    }
}
