// Stand-in for the cloud SDK's service handler base: a Handler that holds its service weakly and
// hands each message to it while it lives.
package com.heytap.cloud.sdk.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class ServiceHandlerBase extends Handler {
    private final WeakReference<Object> mContext;

    public ServiceHandlerBase(Object context, Looper looper) {
        super(looper);
        mContext = new WeakReference<>(context);
    }

    @Override
    public final void handleMessage(Message msg) {
        Object context = mContext.get();
        if (context != null) {
            handleMessage(msg, context);
        }
    }

    protected abstract void handleMessage(Message msg, Object context);
}
