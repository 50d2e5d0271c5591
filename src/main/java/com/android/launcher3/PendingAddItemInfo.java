package com.android.launcher3;

import android.content.ComponentName;

import com.android.launcher3.model.data.ItemInfo;

/**
 * An item being added from a picker (a widget or a shortcut): it has no row yet.
 */
public class PendingAddItemInfo extends ItemInfo {

    /**
     * The component that will be created.
     */
    public ComponentName componentName;

    @Override
    public String dumpProperties() {
        return super.dumpProperties() + " componentName=" + componentName;
    }

    @Override
    public ComponentName getTargetComponent() {
        return componentName;
    }
}
