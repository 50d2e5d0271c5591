package com.android.launcher3;

import android.content.ComponentName;
import android.os.UserHandle;

import com.android.launcher3.util.ComponentKey;

/**
 * The key of a widget preview: the provider, the user and the preview's size (e.g. "200x100").
 */
public class WidgetCacheKey extends ComponentKey {

    public final String size;

    public WidgetCacheKey(ComponentName componentName, UserHandle user, String size) {
        super(componentName, user);
        this.size = size;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ size.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && ((WidgetCacheKey) o).size.equals(size);
    }
}
