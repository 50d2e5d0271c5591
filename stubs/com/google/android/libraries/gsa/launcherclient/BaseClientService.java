// Stand-in for the launcher client library's service connection: binds the overlay app's service
// (OverlayProxy names it) and keeps whether it is connected.
package com.google.android.libraries.gsa.launcherclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;

import com.oppo.Overlay.OverlayProxy;

public abstract class BaseClientService implements ServiceConnection {
    protected final Context mContext;
    private final int mFlags;
    private boolean mBound;
    private boolean mConnected;

    public BaseClientService(Context context, int flags) {
        mContext = context;
        mFlags = flags;
    }

    /** Binds the overlay service; true when a bind is under way. */
    public boolean connect(boolean isImmediate) {
        if (!mBound) {
            try {
                mBound = mContext.bindService(OverlayProxy.getIntent(mContext), this, mFlags);
            } catch (SecurityException e) {
                mBound = false;
            }
        }
        return mBound;
    }

    public void disconnect() {
        if (mBound) {
            mContext.unbindService(this);
            mBound = false;
        }
        mConnected = false;
    }

    public final boolean isConnected() {
        return mConnected;
    }

    public final void setConnected(boolean connected) {
        mConnected = connected;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mConnected = false;
    }
}
