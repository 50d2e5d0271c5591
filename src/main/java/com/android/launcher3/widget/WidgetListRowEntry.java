package com.android.launcher3.widget;

import com.android.launcher3.model.WidgetItem;
import com.android.launcher3.model.data.PackageItemInfo;

import java.util.ArrayList;

/**
 * One row of the widget picker: a package and its widgets.
 */
public class WidgetListRowEntry {

    public final PackageItemInfo pkgItem;

    public final ArrayList<WidgetItem> widgets;

    public WidgetListRowEntry(PackageItemInfo pkgItem, ArrayList<WidgetItem> items) {
        this.pkgItem = pkgItem;
        this.widgets = items;
    }
}
