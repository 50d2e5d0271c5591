/*
 * Wraps a widget provider as a picker entry keyed by its provider component and profile, keeping
 * its label and default span.
 */
package com.android.launcher3.model;

import android.content.pm.PackageManager;

import com.android.launcher3.LauncherAppWidgetProviderInfo;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.ComponentKey;

/**
 * A widget of the picker: its provider, label and size.
 */
public class WidgetItem extends ComponentKey {

    public final LauncherAppWidgetProviderInfo widgetInfo;
    public final String label;
    public final int spanX, spanY;

    public WidgetItem(LauncherAppWidgetProviderInfo info, PackageManager pm) {
        super(info.provider, info.getProfile());
        // The label is read through the package manager once, at construction.
        label = Utilities.trim(info.getLabel(pm));
        widgetInfo = info;
        spanX = info.spanX;
        spanY = info.spanY;
    }
}
