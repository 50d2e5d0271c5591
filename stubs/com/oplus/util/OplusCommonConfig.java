// Stand-in for the vendor framework's common config: named bundles that apps push to the system
// (for example the locked recent apps), kept in memory.
package com.oplus.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class OplusCommonConfig {
    private static final OplusCommonConfig sInstance = new OplusCommonConfig();

    private final Map<String, Bundle> mConfigs = new HashMap<>();

    public static OplusCommonConfig getInstance() {
        return sInstance;
    }

    public synchronized boolean putConfigInfo(String name, Bundle bundle, int type) {
        mConfigs.put(type + "/" + name, new Bundle(bundle));
        return true;
    }

    public synchronized Bundle getConfigInfo(String name, int type) {
        Bundle bundle = mConfigs.get(type + "/" + name);
        return bundle == null ? null : new Bundle(bundle);
    }
}
