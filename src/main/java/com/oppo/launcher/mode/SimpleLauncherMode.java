package com.oppo.launcher.mode;

import android.content.Context;

import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.R;

/**
 * Simple mode keeps its own tables and grid keys, so switching to it and back leaves the other
 * modes' layouts untouched. Every app lives on its pages, so it loads as the standard mode does.
 */
public class SimpleLauncherMode extends StandardLauncherMode {

    SimpleLauncherMode(Context context) {
        super(context);
    }

    @Override
    public String getLauncherModeForString() {
        return mContext.getResources().getString(R.string.launcher_mode_simple);
    }

    @Override
    public LauncherMode mode() {
        return LauncherMode.Simple;
    }

    @Override
    public String itemTableName() {
        return "singledesktopitems_simple";
    }

    @Override
    public String screenTableName() {
        return "singledesktopscreens_simple";
    }

    @Override
    public String flagOfEmptyDatabaseCreated() {
        return "EMPTY_SIMPLE_DATABASE_CREATED";
    }

    @Override
    protected String flagOfModeCellX() {
        return "LastSimpleModeCellX";
    }

    @Override
    protected String flagOfModeCellY() {
        return "LastSimpleModeCellY";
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
