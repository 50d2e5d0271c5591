// Stand-in for the vendor framework's feature config manager: a vendor feature is on when the
// platform's package manager declares it as a system feature.
package com.oplus.content;

import android.app.AppGlobals;

public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager sInstance = new OplusFeatureConfigManager();

    public static OplusFeatureConfigManager getInstance() {
        return sInstance;
    }

    public boolean hasFeature(String name) {
        return AppGlobals.getInitialApplication().getPackageManager().hasSystemFeature(name);
    }
}
