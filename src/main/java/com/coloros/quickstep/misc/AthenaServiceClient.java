package com.coloros.quickstep.misc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.coloros.athena.interaction.IOppoKillerManager;
import com.coloros.quickstep.utils.LogUtils;

/**
 * Client of the Athena service, used to query the current expand memory size.
 */

public class AthenaServiceClient {

    public boolean mServiceConnected;
    private Context mContext;
    private IOppoKillerManager mIOppoKillerManager;
    private static final String ATHENA_PACKAGE = "com.coloros.athena";
    private static final String AHENA_SERVICE = "com.coloros.athena.workflow.AthenaService";
    private static final String TAG = "AthenaServiceClient";

    public AthenaServiceClient(Context context) {
        mContext = context;
    }

    /**
     * ServiceConnection method, used to obtain the current expand size from Athena service
     * and unbind once it is reported.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "onServiceConnected:" + service);
            mIOppoKillerManager = IOppoKillerManager.Stub.asInterface(service);
            mServiceConnected = true;
            // The size is read here, while the binder is still held, before unbinding.
            // mServiceConnected must already be true so that unBindService below really unbinds.
            MemoryInfoManager.getInstance(mContext).updateExpandMemory(getCurrentExpandSize());
            unBindService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "onServiceDisconnected:" + name);
            cleanup();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            LogUtils.d(TAG, "onBindingDied:" + name);
            // A dead binding is never restored, so it is unbound here; a later unBindService
            // skips unbindService once the flag is cleared.
            mContext.unbindService(mServiceConnection);
            cleanup();
        }

        // After a disconnect the binding stays and connects again when the service restarts.
        private void cleanup() {
            LogUtils.d(TAG, "cleanup");
            mServiceConnected = false;
        }
    };

    /**
     * Bind athena service
     */
    public void bindService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ATHENA_PACKAGE, AHENA_SERVICE));
        // Binding is asynchronous. The expand size arrives later through onServiceConnected, and
        // BIND_AUTO_CREATE starts the service if it is not running.
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        LogUtils.d(TAG, " bind service ");
    }

    /**
     * Unbind athena service
     */
    public void unBindService() {
        // Unbinds only while connected. After a disconnect or a dead binding this is a no-op.
        if (isServiceConnected()) {
            mContext.unbindService(mServiceConnection);
            LogUtils.d(TAG, "unBindService()");
        }
    }

    /**
     * Determine if athena service is connected
     */
    public boolean isServiceConnected() {
        return mServiceConnected;
    }

    /**
     * Get current expand size
     */
    public int getCurrentExpandSize() {
        // Stays 0 when storage is not enough or the remote call throws. Requires
        // onServiceConnected to have set mIOppoKillerManager.
        int size = 0;
        try {
            if (mIOppoKillerManager.enoughStorageSpace()) {
                size =  mIOppoKillerManager.getNandSwapCurrentSwapSize();
                LogUtils.d(TAG, "getCurrentExpandSize(): " + size);
            }
        } catch (RemoteException e) {
            LogUtils.d(TAG, "getCurrentExpandSize():" + e.getMessage());
        }
        return size;
    }
}
