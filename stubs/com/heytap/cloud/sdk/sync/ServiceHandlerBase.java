// Stand-in for the cloud SDK's service handler base: the app's own StaticHandler (its service
// held weakly), on a given looper.
package com.heytap.cloud.sdk.sync;

import android.os.Looper;

import com.oppo.launcher.util.StaticHandler;

public abstract class ServiceHandlerBase extends StaticHandler<Object> {
    public ServiceHandlerBase(Object context, Looper looper) {
        super(context, looper);
    }
}
