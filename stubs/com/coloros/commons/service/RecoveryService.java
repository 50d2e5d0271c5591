// Stand-in for the vendor commons library's RecoveryService: a service that the system's
// recovery tool starts to reset an app's settings; each start runs doRecoveryOperation off the
// main thread and stops the service when it is done.
package com.coloros.commons.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class RecoveryService extends Service {
    private static final String TAG = "RecoveryService";

    public abstract boolean doRecoveryOperation(Context context);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(() -> {
            boolean result = doRecoveryOperation(getApplicationContext());
            Log.d(TAG, "doRecoveryOperation result = " + result);
            stopSelf(startId);
        }, TAG).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
