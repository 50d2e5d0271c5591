package com.oppo.launcher.mode;

import android.content.Context;

import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.R;

/**
 * Standard mode: the home screen holds every app, in the launcher's main tables.
 */
public class StandardLauncherMode extends AbsLauncherMode {

    StandardLauncherMode(Context context) {
        super(context);
    }

    @Override
    public LauncherMode mode() {
        return LauncherMode.Standard;
    }

    @Override
    public String itemTableName() {
        return "singledesktopitems";
    }

    @Override
    public String screenTableName() {
        return "singledesktopscreens";
    }

    @Override
    public String flagOfEmptyDatabaseCreated() {
        return "EMPTY_DATABASE_CREATED";
    }

    @Override
    protected String flagOfModeCellX() {
        return "LastStandardModeCellX";
    }

    @Override
    protected String flagOfModeCellY() {
        return "LastStandardModeCellY";
    }

    @Override
    public int getPortraitChildLayout() {
        return R.layout.page_preview_button_portrait;
    }

    @Override
    public int getLandScapeChildLayout() {
        return R.layout.page_preview_button_land;
    }
}
