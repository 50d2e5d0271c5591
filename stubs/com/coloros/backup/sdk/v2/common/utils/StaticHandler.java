// Stand-in for the backup SDK's StaticHandler: the app's own StaticHandler (its owner held
// weakly), on a given looper.
package com.coloros.backup.sdk.v2.common.utils;

import android.os.Looper;

public abstract class StaticHandler<T> extends com.oppo.launcher.util.StaticHandler<T> {
    public StaticHandler(T owner, Looper looper) {
        super(owner, looper);
    }
}
