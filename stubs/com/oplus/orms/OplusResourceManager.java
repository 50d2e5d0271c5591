// Stand-in for the vendor resource manager (performance boosts for a scene): keeps the scenes set
// and not yet cleared in memory, each under the handle it returned. This host has no CPU or GPU
// frequencies to raise.
package com.oplus.orms;

import com.oplus.orms.info.OrmsSaParam;

import java.util.HashMap;
import java.util.Map;

public class OplusResourceManager {
    private static final Map<Class<?>, OplusResourceManager> sInstances = new HashMap<>();

    private final Map<Long, OrmsSaParam> mActiveScenes = new HashMap<>();
    private long mNextHandle = 1;

    public static synchronized OplusResourceManager getInstance(Class<?> owner) {
        OplusResourceManager manager = sInstances.get(owner);
        if (manager == null) {
            manager = new OplusResourceManager();
            sInstances.put(owner, manager);
        }
        return manager;
    }

    public synchronized long ormsSetSceneAction(OrmsSaParam param) {
        if (param == null) {
            return -1;
        }
        long handle = mNextHandle++;
        mActiveScenes.put(handle, param);
        return handle;
    }

    public synchronized void ormsClrSceneAction(long handle) {
        mActiveScenes.remove(handle);
    }
}
