// Stand-in for the vendor framework's zoom (floating) window manager. This host shows no zoom
// windows: none is ever open and no app can be zoomed, so hiding one is a no-op.
package com.oplus.zoomwindow;

import android.os.Bundle;

public class OplusZoomWindowManager {
    private static final OplusZoomWindowManager sInstance = new OplusZoomWindowManager();

    public static OplusZoomWindowManager getInstance() {
        return sInstance;
    }

    public void hideZoomWindow(int reason) {
    }

    public boolean isSupportZoomWindowMode() {
        return false;
    }

    public boolean isSupportZoomMode(String pkg, int userId, String callPkg, Bundle extension) {
        return false;
    }

    public void handleShowCompatibilityToast(String target, int userId, String callPkg, Bundle extension, int type) {
    }
}
