package com.android.launcher3;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.UserHandle;

import com.android.launcher3.icons.ComponentWithLabelAndIcon;
import com.android.launcher3.icons.IconCache;

/**
 * The provider info of a widget, with its size in the launcher's cells.
 */
public class LauncherAppWidgetProviderInfo extends AppWidgetProviderInfo
        implements ComponentWithLabelAndIcon {

    public static final String CLS_CUSTOM_WIDGET_PREFIX = "#custom-widget-";

    public int spanX;
    public int spanY;
    public int minSpanX;
    public int minSpanY;

    public static LauncherAppWidgetProviderInfo fromProviderInfo(Context context,
            AppWidgetProviderInfo info) {
        final LauncherAppWidgetProviderInfo launcherInfo;
        if (info instanceof LauncherAppWidgetProviderInfo) {
            launcherInfo = (LauncherAppWidgetProviderInfo) info;
        } else {
            // In lieu of a public API to set the user, write the info to a parcel and read it back
            // into this class.
            Parcel p = Parcel.obtain();
            info.writeToParcel(p, 0);
            p.setDataPosition(0);
            launcherInfo = new LauncherAppWidgetProviderInfo(p);
            p.recycle();
        }
        launcherInfo.initSpans(context);
        return launcherInfo;
    }

    protected LauncherAppWidgetProviderInfo() {
    }

    protected LauncherAppWidgetProviderInfo(Parcel in) {
        super(in);
    }

    /** Works out the spans from the provider's sizes and the launcher's cell size. */
    public void initSpans(Context context) {
        InvariantDeviceProfile idp = InvariantDeviceProfile.INSTANCE.get(context);
        // A cell is a square as wide as a column of the screen.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float cellSize = Math.max(1f, screenWidth / (float) idp.numColumns);
        spanX = Math.max(1, Math.min(idp.numColumns,
                (int) Math.ceil(Math.max(minWidth, 1) / cellSize)));
        spanY = Math.max(1, Math.min(idp.numRows,
                (int) Math.ceil(Math.max(minHeight, 1) / cellSize)));
        minSpanX = Math.max(1, Math.min(spanX,
                (int) Math.ceil(Math.max(minResizeWidth, 1) / cellSize)));
        minSpanY = Math.max(1, Math.min(spanY,
                (int) Math.ceil(Math.max(minResizeHeight, 1) / cellSize)));
    }

    public String getLabel(PackageManager packageManager) {
        return super.loadLabel(packageManager);
    }

    @Override
    public ComponentName getComponent() {
        return provider;
    }

    @Override
    public UserHandle getUser() {
        return getProfile();
    }

    @Override
    public Drawable getFullResIcon(IconCache cache) {
        return cache.getFullResIcon(provider.getPackageName(), icon);
    }

    /** Whether the widget is one of the maker's own (its provider is in the maker's packages). */
    public boolean isOppoWidget() {
        if (provider == null) {
            return false;
        }
        String pkg = provider.getPackageName();
        return pkg.startsWith("com.oppo.") || pkg.startsWith("com.coloros.")
                || pkg.startsWith("com.heytap.") || pkg.startsWith("com.oplus.");
    }

    public boolean isCustomWidget() {
        return provider.getClassName().startsWith(CLS_CUSTOM_WIDGET_PREFIX);
    }
}
