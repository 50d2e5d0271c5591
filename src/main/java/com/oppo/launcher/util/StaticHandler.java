/*
 * A Handler that holds its target only through a WeakReference, so queued messages don't keep the
 * target reachable. Each message goes, with the live target, to a subclass hook, or is logged and
 * dropped once the target has been collected.
 */
package com.oppo.launcher.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oppo.launcher.DebugLog;

import java.lang.ref.WeakReference;

public class StaticHandler<T> extends Handler {
    private static final String TAG = "StaticHandler";
    protected WeakReference<T> mRef;

    public StaticHandler(T object) {
        this.mRef = new WeakReference<>(object);
    }

    public StaticHandler(T object, Looper looper) {
        super(looper);
        this.mRef = new WeakReference<>(object);
    }

    public void handleMessage(Message msg) {
        T ref = this.mRef.get();
        if (ref == null) {
            DebugLog.w(TAG, "ref.get is null.");
        } else {
            handleMessage(msg, ref);
            super.handleMessage(msg);
        }
    }

    /**
     * Override point. ref is never null here, and this runs before Handler's own handleMessage.
     */
    protected void handleMessage(Message msg, T ref) {
    }
}
