/*
 * Places one fixed-size app widget, APPWIDGET_COMPONENT, at the end of the workspace using
 * placement helpers inherited from BaseOrangeCotaCustomize. addOrangeOnLastScreen looks for a free
 * span of that size on the last screen. Failing that, it appends a new screen and searches again.
 * addContinuousOrangeComponentOnScreen then puts the widget at the cell that was found.
 */
package com.oppo.launcher.operators;

import android.content.ComponentName;

import com.android.launcher3.LauncherAppWidgetHost;
import com.android.launcher3.model.data.AppInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.WorkSpaceScreenData;

import java.util.List;

public class FrenchOrangeCotaCustomize extends BaseOrangeCotaCustomize {

    private static final String TAG = "FrenchOrangeCotaCustomize";


    public static final String LAUNCHER_LAYOUT_TAG = "FrenchOrange";

    private static final String ORANGE_UPDATE_APP_CLASS_NAME = "com.orange.update.widget.ComboFolderWidgetProvider";

    /**
     * A shared instance, created eagerly when the class loads.
     */
    public static final FrenchOrangeCotaCustomize INSTANCE = new FrenchOrangeCotaCustomize();

    /**
     * Index 0 and index 1 are passed as the two span arguments of findContinuousPosition, and the
     * whole array is passed as the widget size when adding.
     */
    private static final int[] SIZE_FRENCH_WIDGET = {2, 1};

    private static final ComponentName APPWIDGET_COMPONENT = new ComponentName(
            "com.orange.update", ORANGE_UPDATE_APP_CLASS_NAME);

    @Override
    protected ComponentName getAppWidgetComponent() {
        return APPWIDGET_COMPONENT;
    }

    @Override
    protected void addContinuousOrangeComponentOnScreen(LauncherAppWidgetHost host,
                                                        WorkSpaceScreenData lastScreen, int[] position, AppInfo orangeAppInfo) {
        // orangeAppInfo is not used here; only the fixed component and size are placed.
        addThirdPartWidgetOnScreen(host, lastScreen, position, SIZE_FRENCH_WIDGET, APPWIDGET_COMPONENT);
    }

    @Override
    protected void addOrangeOnLastScreen(List<WorkSpaceScreenData> workspaceScreenDataList, LauncherAppWidgetHost host,
                                         WorkSpaceScreenData lastScreen, AppInfo orangeAppInfo) {
        int[] position = findContinuousPosition(lastScreen, false, SIZE_FRENCH_WIDGET[0], SIZE_FRENCH_WIDGET[1]);
        // On the existing last screen a position counts only if it is non-null with both
        // coordinates non-negative; on the new screen below, only null is checked.
        if (position != null && position[0] >= 0 && position[1] >= 0) {
            addContinuousOrangeComponentOnScreen(host, lastScreen, position, orangeAppInfo);
        } else {
            final WorkSpaceScreenData newLastScreen = addNewScreen(workspaceScreenDataList);
            position = findContinuousPosition(newLastScreen, false, SIZE_FRENCH_WIDGET[0], SIZE_FRENCH_WIDGET[1]);
            if (position != null) {
                addContinuousOrangeComponentOnScreen(host, newLastScreen, position, orangeAppInfo);
            } else {
                // If even a freshly added screen has no room, the widget is not placed and the
                // failure is only logged.
                DebugLog.d(TAG, "addOrangeOnLastScreen failed");
            }
        }
    }
}
