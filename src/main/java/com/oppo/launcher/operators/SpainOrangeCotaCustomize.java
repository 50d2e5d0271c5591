/*
 * Places the Orange update widget and its app icon, each one cell, on workspace screens for the
 * Spain Orange layout. addOrangeOnLastScreen first looks for a widget cell on the given screen, or
 * on a newly added screen if that one has no room. It then looks for an icon cell starting from
 * the screen the widget search ended on. addContinuousOrangeComponentOnScreen puts the widget and
 * icon in adjacent cells from a position the caller supplies.
 */
package com.oppo.launcher.operators;

import android.content.ComponentName;

import com.android.launcher3.LauncherAppWidgetHost;
import com.android.launcher3.model.data.AppInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.WorkSpaceScreenData;

import java.util.List;
import java.util.function.Consumer;

public class SpainOrangeCotaCustomize extends BaseOrangeCotaCustomize {

    private static final String TAG = "SpainOrangeCotaCustomize";
    public static final Customizer INSTANCE = new SpainOrangeCotaCustomize();
    public static final String LAUNCHER_LAYOUT_TAG = "SpainOrange";

    /**
     * The widget and icon each take a single cell, given as the two dimensions passed to
     * findContinuousPosition.
     */
    private static final int[] SIZE_SPAIN_WIDGET = { 1, 1 };
    private static final int[] SIZE_SPAIN_APP_ICON = { 1, 1 };

    private static final String ORANGE_UPDATE_APP_CLASS_NAME_APP = "com.orange.update.DashboardActivity";
    private static final String ORANGE_UPDATE_APP_CLASS_NAME = "com.orange.update.widget.FolderWidgetProvider";
    private static final ComponentName APPWIDGET_COMPONENT
            = new ComponentName("com.orange.update", ORANGE_UPDATE_APP_CLASS_NAME);

    @Override
    protected void addOrangeOnLastScreen(List<WorkSpaceScreenData> screenDataList,
                                         LauncherAppWidgetHost widgetHost, WorkSpaceScreenData screenData, AppInfo appInfo) {
        // When a position is found, the widget is added to the last screen in screenDataList.
        // After a new screen is added, that last screen is the new one.
        final WorkSpaceScreenData widgetScreen= findAndAddComponent(screenDataList,screenData,SIZE_SPAIN_WIDGET,position->{
            if(position==null){
                return;
            }
            ComponentName appCmp = new ComponentName("com.orange.update", ORANGE_UPDATE_APP_CLASS_NAME);
            addThirdPartWidgetOnScreen(widgetHost,screenDataList.get(screenDataList.size()-1),position,SIZE_SPAIN_WIDGET,appCmp);
        });
        // If no screen came back from the widget search, the icon is not placed.
        if(widgetScreen==null){
            return;
        }
        // The icon search starts from the screen the widget search ended on, so when that screen
        // is full it may add another screen.
        findAndAddComponent(screenDataList,widgetScreen,SIZE_SPAIN_APP_ICON,position->{
            if(position==null){
                return;
            }
            ComponentName appCmp = new ComponentName("com.orange.update", ORANGE_UPDATE_APP_CLASS_NAME_APP);
            addAppIconOnScreen(screenDataList.get(screenDataList.size()-1), position, appCmp);
        });
    }

    // Finds a free position on the given screen, or on a newly added screen if none is free.
    private  WorkSpaceScreenData findAndAddComponent(List<WorkSpaceScreenData> screenDataList, WorkSpaceScreenData screenData,
                                                     int arr[], Consumer<int[]> consumer){
        int[] appIconPosition = findContinuousPosition(screenData, false,arr[0],arr[1]);
        // A null result, or a negative coordinate, counts as no free cell on this screen.
        if (null == appIconPosition || appIconPosition[0] < 0 || appIconPosition[1] < 0) {
            // A new screen is added and searched once. If it still has no cell, the consumer is
            // not called, but the new screen is still returned.
            screenData = addNewScreen(screenDataList);
            appIconPosition = findContinuousPosition(screenData, false,arr[0],arr[1]);
            if (appIconPosition != null) {
                consumer.accept(appIconPosition);
            } else {
                DebugLog.d(TAG, "addOrangeOnLastScreen failed");
                return screenData;
            }
        } else {
            consumer.accept(appIconPosition);
        }
        return screenData;
    }

    @Override
    protected void addContinuousOrangeComponentOnScreen(LauncherAppWidgetHost widgetHost,
            WorkSpaceScreenData screenData, int[] nextPosition, AppInfo info) {
        addThirdPartWidgetOnScreen(widgetHost, screenData, nextPosition, SIZE_SPAIN_WIDGET,
                APPWIDGET_COMPONENT);
        // The caller's array is changed in place, so the icon goes one step after the widget along
        // the first coordinate. For example, {2, 0} puts the widget at {2, 0} and the icon at {3,
        // 0}.
        nextPosition[0]++;
        ComponentName appCmp = new ComponentName("com.orange.update",
                ORANGE_UPDATE_APP_CLASS_NAME_APP);
        addAppIconOnScreen(screenData, nextPosition, appCmp);
    }

    @Override
    protected ComponentName getAppWidgetComponent() {
        return APPWIDGET_COMPONENT;
    }


}
