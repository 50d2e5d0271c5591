/*
 * Keeps one process-wide binding to an overlay service and passes the resulting OverlayProxy to
 * the registered LauncherClient. connect() starts a one-second watchdog that marks the connection
 * false unless onServiceConnected cancels it first. When the service drops, the stopped flag
 * decides what happens next. If stopped, the binding is torn down and pending messages are
 * cleared; otherwise a reconnect is scheduled after 500 ms, which starts the watchdog again. All
 * timing runs through InnerHandler.
 */
package com.google.android.libraries.gsa.launcherclient;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.Message;

import com.oppo.Overlay.OverlayProxy;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.util.StaticHandler;

import java.lang.ref.WeakReference;

public class LauncherClientService extends BaseClientService {
    public static LauncherClientService sInstance;
    public OverlayProxy mOverlay;
    /**
     * Held weakly so this singleton does not keep the client alive; getClient returns null once
     * the client is collected.
     */
    public WeakReference<LauncherClient> mClient;

    private boolean mStopped = false;
    private InnerHandler mInnerHanlder = new InnerHandler(this);
    
    private LauncherClientService(Context context) {
        super(context, 1);
    }
    
    static LauncherClientService getInstance(Context context) {
        if (sInstance == null) {
            // Stores the application context so the singleton does not hold on to an activity.
            sInstance = new LauncherClientService(context.getApplicationContext());
        }
        return sInstance;
    }
    
    @Override
    public boolean connect(boolean isImmediate) {
        boolean isConnected = super.connect(isImmediate);
        if (mInnerHanlder != null) {
            // Starts the watchdog on every call, including the delayed reconnect, whatever
            // super.connect returned.
            mInnerHanlder.sendCheckServiceRealConnectedMessage();
        }
        return isConnected;
    }
    
    /**
     * 用于控制OnServiceDisconnected，做断开或恢复连接操作
     */    
    public final void setStopped(boolean stop) {
        mStopped = stop;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DebugLog.d("LauncherClient", "onServiceConnected");
        setStopped(false);
        setClient(OverlayProxy.Builder.create(service));
        
        if (mInnerHanlder != null) {
            // Cancels both the watchdog and any pending reconnect, because the binding is now
            // live.
            mInnerHanlder.removeCallbacksAndMessages(null);
        }
        
        setConnected(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
        DebugLog.d("LauncherClient", "onServiceDisconnected, mStopped:" + mStopped);
        // Clears the proxy first so the client stops using the dead binder before either branch
        // runs.
        setClient(null);
        
        if (mStopped) { //断开连接，并清除reconnect消息
            disconnect();
            if (mInnerHanlder != null) {
                mInnerHanlder.removeCallbacksAndMessages(null);
            }
        } else {
            // 若未mStopped，500毫秒后重新连接
            if (mInnerHanlder != null) {
                mInnerHanlder.sendReconnectWhenServiceDisconnected();
            }            
        }
    }

    public void setClient(OverlayProxy clientOverlay) {
        this.mOverlay = clientOverlay;
        LauncherClient launcherClient = getClient();
        if (launcherClient != null) {
            // Pushes the same proxy, or null, to the client so both sides hold the same binding.
            launcherClient.setOverlay(mOverlay);
        }
    }

    public final LauncherClient getClient() {
        return mClient != null ? mClient.get(): null;
    }
    
    private static class InnerHandler extends StaticHandler<LauncherClientService> {
        private static final int MSG_CHECK_SERVICE_REAL_CONNECTED = 1;
        private static final int MSG_RECONNCT_WHEN_SERVICE_DISCONNECT = 2;
        
        private static final int DELAY_CHECK_SERVICE_REAL_CONNECTED = 1000;
        private static final int DELAY_RECONNECT_WHEN_SERVICE_DISCONNECT = 500;
        
        public InnerHandler(LauncherClientService owner) {
            super(owner);
        }

        @Override
        protected void handleMessage(Message msg, LauncherClientService owner) {
            switch (msg.what) {
                case MSG_CHECK_SERVICE_REAL_CONNECTED:
                    DebugLog.d("LauncherClient", "clear connect status, connect");
                    // Fires only when neither onServiceConnected nor a stopped disconnect removed
                    // it within 1000 ms.
                    owner.setConnected(false);
                    break;
                case MSG_RECONNCT_WHEN_SERVICE_DISCONNECT:
                    DebugLog.d("LauncherClient", "onServiceDisconnected delay connect");
                    owner.connect(true);
            }
        }
        
        private void sendCheckServiceRealConnectedMessage() {
            // Removing first restarts the delay instead of stacking checks, so repeated connect
            // calls produce one check 1000 ms after the last call.
            removeMessages(MSG_CHECK_SERVICE_REAL_CONNECTED);
            sendEmptyMessageDelayed(MSG_CHECK_SERVICE_REAL_CONNECTED,
                    DELAY_CHECK_SERVICE_REAL_CONNECTED);
        }
        
        private void sendReconnectWhenServiceDisconnected() {
            // Uses the same replace-then-send pattern, so several disconnects in a row produce one
            // reconnect.
            removeMessages(MSG_RECONNCT_WHEN_SERVICE_DISCONNECT);
            sendEmptyMessageDelayed(MSG_RECONNCT_WHEN_SERVICE_DISCONNECT,
                    DELAY_RECONNECT_WHEN_SERVICE_DISCONNECT);
        }
    }

}
