package com.android.launcher3;

import android.graphics.Rect;

/**
 * A view that is handed the raw system window insets by the root view, beside the launcher's
 * own insets.
 */
public interface SystemWindowInsettable {

    void setWindowInsets(Rect insets);
}
