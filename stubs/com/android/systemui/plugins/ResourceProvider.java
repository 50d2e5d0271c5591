// Stand-in for SystemUI's plugin interface ResourceProvider: typed resource look-ups by id.
package com.android.systemui.plugins;

public interface ResourceProvider {
    int getInt(int resId);

    float getDimension(int resId);

    float getFloat(int resId);
}
