package com.android.launcher3;

import android.graphics.Rect;

/**
 * A view that lays itself out inside the insets (status bar, navigation bar) handed to it.
 */
public interface Insettable {

    void setInsets(Rect insets);
}
