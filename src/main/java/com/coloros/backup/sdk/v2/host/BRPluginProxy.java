/*
 * Drives one backup or restore plugin service from the host side over Android Messenger IPC. A run
 * binds the service, sends numbered request messages (create, prepare, backup or restore, preview,
 * destroy) and blocks the calling thread in waitForReturn until ReceiverHandler, on the work
 * looper, hands the reply to receiveReturn. A lost binding aborts the wait with
 * ServiceConnectFailException, and runOne, runPreview and invokeMethod then retry from create up
 * to three times. The service can also send requests back (file descriptors, app data copy, tar
 * and untar, calls to other plugins), which ReceiverHandler passes to ReceiverWorkHandler so
 * handleMsg does the work and replies with an intent message. While a plugin runs, its package is
 * held in a stage protection list that progress messages keep refreshing.
 */
package com.coloros.backup.sdk.v2.host;

import android.app.OppoWhiteListManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.coloros.backup.sdk.utils.BackupRestoreSrv;
import com.coloros.backup.sdk.v2.common.host.BREngineConfig;
import com.coloros.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.coloros.backup.sdk.v2.common.utils.BRExceptionHandler;
import com.coloros.backup.sdk.v2.common.utils.BRLog;
import com.coloros.backup.sdk.v2.common.utils.FileUtils;
import com.coloros.backup.sdk.v2.common.utils.StaticHandler;
import com.coloros.backup.sdk.v2.exception.ServiceConnectFailException;
import com.coloros.backup.sdk.v2.host.listener.BRListener;
import com.coloros.backup.sdk.v2.host.process.BREngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BRPluginProxy {

    private static final String TAG = "BRPluginProxy";

    /**
     * Base wait step in milliseconds for binding; connectServiceBlock multiplies it by the attempt
     * number.
     */
    private static final int RETRY_DURATION = 1500;
    /**
     * With the 1500 ms step the binding waits are 1500, 3000 and 4500 ms, so create blocks at most
     * 9000 ms for the connection.
     */
    private static final int SERVICE_CONNECT_RETRY_TIMES = 3;
    /**
     * How many times runOne, runPreview and invokeMethod restart the whole sequence after a
     * ServiceConnectFailException before reporting error code 1.
     */
    private static final int BR_RETRY_TIMES = 3;

    /**
     * Stage protection window of 5 * 60 * 1000 = 300000 ms (five minutes) given to the plugin
     * package on each add.
     */
    private static final long PROTECT_TIME = 5 * 60 * 1000;
    /**
     * Delay of 60000 ms before a refresh of the protection; it is well inside the five-minute
     * window, so steady progress keeps protection from lapsing.
     */
    private static final long UPDATE_DELAY_TIME = 60 * 1000;

    /**
     * Its BR type selects the flow: 0 runs backup and uses the backup root path, 1 runs restore
     * and uses the restore root path; any other value makes the run methods do nothing.
     */
    protected BREngineConfig mBREngineConfig;
    /**
     * Built from the bundle the service returns to the create message; null until create succeeds,
     * so getPluginBackupPath needs create to have run first.
     */
    protected BRPluginConfig mBRPluginConfig;
    private BRPluginServiceInfo mInfo;
    /**
     * Intent taken from the service info; it is used both to bind the service and, through its
     * component package, to filter plugin configs in createInner.
     */
    private Intent mIntent;

    private Context mContext;
    // lock object for service connection
    private final Object mServiceConnectLock = new Object();
    // set true after service is connected
    private volatile boolean mIsServiceConnected;
    // lock object for wait for plugin service's return
    private final Bundle mWaitForReturnLock = new Bundle();
    // set true before sending message to plugin for waiting
    private volatile boolean mIsWaitReturn;
    // BR plugin service message handler
    private Messenger mService;
    // for receiving message from plugin service
    private Messenger mMessenger;
    protected BRListener mBRListener;
    private BREngine mBREngine;
    private BRExceptionHandler mBRExceptionHandler;
    /**
     * Descriptors opened for the plugin, keyed by file path; they stay open after being handed
     * over and are closed in releaseFileDescriptors on cancel or destroy.
     */
    private HashMap<String, ParcelFileDescriptor> mFileDescriptorMap = new HashMap<String, ParcelFileDescriptor>();
    /**
     * Created on the work looper; it receives every reply sent to mMessenger.
     */
    private Handler mReceiverMsgHandler;
    /**
     * Created on the callback looper; it runs the file and archive requests that the service
     * sends.
     */
    private Handler mReceiverWorkHandler;
    /**
     * Bound to the main looper; it only schedules protection refreshes (message 14).
     */
    private Handler mPluginProtectHandler;
    // set true when the plugin is being destroyed
    private volatile boolean mIsDestroy;

    private ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BRLog.d(TAG, "onServiceConnected, " + name);
            // mService is set before taking the lock so a waiter woken by notifyAll already sees a
            // usable Messenger.
            mService = new Messenger(service);
            synchronized (mServiceConnectLock) {
                // set service connected
                mIsServiceConnected = true;
                // Wakes connectServiceBlock, which otherwise keeps sleeping until its current
                // timeout ends.
                mServiceConnectLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BRLog.d(TAG, "onServiceDisconnected" + name);
            mIsServiceConnected = false;
            // With mService cleared, sendMessage becomes a no-op and a pending waitForReturn
            // throws ServiceConnectFailException on its next loop check.
            mService = null;
            synchronized (mWaitForReturnLock) {
                // wake up waiters so they notice the lost service instead of hanging
                mWaitForReturnLock.notifyAll();
            }
        }
    };

    /**
     * Each handler exists only when its looper is given, so a proxy built without loopers cannot
     * receive replies or service requests.
     */
    public BRPluginProxy(Context context, BREngine brEngine, BRPluginServiceInfo info,
            Looper workLooper, Looper callbackLooper) {
        mContext = context;
        mInfo = info;
        mIntent = mInfo.getIntent();
        mBREngine = brEngine;
        if (workLooper != null) {
            mReceiverMsgHandler = new ReceiverHandler(this, workLooper);
        }
        if (callbackLooper != null) {
            mReceiverWorkHandler = new ReceiverWorkHandler(this, callbackLooper);
        }
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            mPluginProtectHandler = new PluginProtectHandler(this, mainLooper);
        }
    }

    /**
     * Builds a proxy with no engine and no work or callback loopers; only the main-looper
     * protection handler is created.
     */
    public BRPluginProxy(Context context, BRPluginServiceInfo info) {
        this(context, null, info, null, null);
    }

    public void setBRListener(BRListener l) {
        mBRListener = l;
    }

    public void setBRExceptionHandler(BRExceptionHandler brExceptionHandler) {
        mBRExceptionHandler = brExceptionHandler;
    }

    public BRPluginServiceInfo getServiceInfo() {
        return mInfo;
    }

    public BRPluginConfig getBRPluginConfig() {
        return mBRPluginConfig;
    }

    public BREngineConfig getBREngineConfig() {
        return mBREngineConfig;
    }

    /**
     * Joins the root for the current BR type with the plugin's folder, e.g. root "/sdcard/bk" and
     * folder "Contacts" give "/sdcard/bk/Contacts"; returns null for any type other than 0 or 1.
     */
    public String getPluginBackupPath() {
        if (mBREngineConfig.getBRType() == 0) {
            return mBREngineConfig.getBackupRootPath() + File.separator + mBRPluginConfig.getBackupFolder();
        } else if (mBREngineConfig.getBRType() == 1) {
            return mBREngineConfig.getRestoreRootPath() + File.separator + mBRPluginConfig.getBackupFolder();
        }
        return null;
    }

    /**
     * Sends message 9 with async flag 0 and does not wait for a reply.
     */
    public void doPause(Bundle bundle) {
        sendMessage(9, bundle, 0);
    }

    /**
     * Sends message 10 with async flag 0 and does not wait for a reply.
     */
    public void doContinue(Bundle bundle) {
        sendMessage(10, bundle, 0);
    }

    public void cancel(Bundle bundle) {
        // Once destroy has started, mIsDestroy is true and the cancel message is not sent to a
        // service that is being torn down.
        if (!mIsDestroy) {
            sendMessage(11, bundle, 0);
        }
        // Descriptors are closed even when no cancel message was sent.
        releaseFileDescriptors();
    }

    /**
     * Runs a full backup or restore: create, prepare, the type-specific step, then destroy, all on
     * the calling thread, each blocking until the plugin replies.
     */
    public void runOne(Bundle bundle) {
        try {
            int retryTimes = 0;
            ServiceConnectFailException scfe = null;

            // A ServiceConnectFailException anywhere in the sequence restarts it from create, so a
            // plugin may be created again after a partial run.
            while (retryTimes < BR_RETRY_TIMES) {
                try {
                    if (mBREngineConfig.getBRType() == 0) {
                        create(bundle);
                        prepare(bundle);
                        backup(bundle);
                        destroy(bundle);
                    } else if (mBREngineConfig.getBRType() == 1) {
                        create(bundle);
                        prepare(bundle);
                        restore(bundle);
                        destroy(bundle);
                    }
                    // Reached after a complete sequence, or at once when the BR type is neither 0
                    // nor 1.
                    break;
                } catch (ServiceConnectFailException e) {
                    retryTimes++;
                    scfe = e;
                    BRLog.e(TAG, "runOne retryTimes:" + retryTimes + ", " + scfe);
                }
            }

            // Only when all three attempts failed; scfe then holds the last exception, whose text
            // goes into the error bundle with code 1.
            if (retryTimes == BR_RETRY_TIMES) {
                mBRListener.onError(this, BRListener.ErrorHelper.buildErrorBundle(1, scfe.toString()));
            }

        } catch (Exception e) {
            if (mBRExceptionHandler != null) {
                mBRExceptionHandler.catchThrowable(1, e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Same retry scheme as runOne, but the plugin is only created, asked for a preview and
     * destroyed; both BR types take the same steps.
     */
    public void runPreview(Bundle bundle) {
        try {
            int retryTimes = 0;
            ServiceConnectFailException scfe = null;

            while (retryTimes < BR_RETRY_TIMES) {
                try {
                    if (mBREngineConfig.getBRType() == 0) {
                        create(bundle);
                        preview(bundle);
                        destroy(bundle);
                    } else if (mBREngineConfig.getBRType() == 1) {
                        create(bundle);
                        preview(bundle);
                        destroy(bundle);
                    }
                    break;
                } catch (ServiceConnectFailException e) {
                    retryTimes++;
                    scfe = e;
                    BRLog.e(TAG, "runPreview retryTimes:" + retryTimes + ", " + scfe);
                }
            }

            if (retryTimes == BR_RETRY_TIMES) {
                mBRListener.onError(this, BRListener.ErrorHelper.buildErrorBundle(1, scfe.toString()));
            }

        } catch (Exception e) {
            if (mBRExceptionHandler != null) {
                mBRExceptionHandler.catchThrowable(1, e);
            }
            e.printStackTrace();
        }
    }

    /**
     * First of the manual steps: creates and prepares the plugin, leaving the service bound;
     * runStepByManual and runEndByManual are meant to follow. None of the manual steps retry on
     * ServiceConnectFailException.
     */
    public void runBeginByManual(Bundle bundle) {
        try {
            if (mBREngineConfig.getBRType() == 0) {
                create(bundle);
                prepare(bundle);
            } else if (mBREngineConfig.getBRType() == 1) {
                create(bundle);
                prepare(bundle);
            }
        } catch (Exception e) {
            if (mBRExceptionHandler != null) {
                mBRExceptionHandler.catchThrowable(1, e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Runs only the type-specific step; it needs runBeginByManual to have connected the service,
     * or waitForReturn throws at once.
     */
    public void runStepByManual(Bundle bundle) {
        try {
            if (mBREngineConfig.getBRType() == 0) {
                backup(bundle);
            } else if (mBREngineConfig.getBRType() == 1) {
               restore(bundle);
            }
        } catch (Exception e) {
            if (mBRExceptionHandler != null) {
                mBRExceptionHandler.catchThrowable(1, e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Runs destroy, which unbinds the service, closes descriptors and removes the protection.
     */
    public void runEndByManual(Bundle bundle) {
        try {
            if (mBREngineConfig.getBRType() == 0) {
                destroy(bundle);
            } else if (mBREngineConfig.getBRType() == 1) {
                destroy(bundle);
            }
        } catch (Exception e) {
            if (mBRExceptionHandler != null) {
                mBRExceptionHandler.catchThrowable(1, e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Order matters: protection is added before binding, mIsDestroy is cleared so cancel can send
     * again, and mMessenger is set before any message carries it as replyTo.
     */
    protected void create(final Bundle bundle) throws ServiceConnectFailException {
        BRLog.d(TAG, "onCreate ");
        addPluginProtect();
        mIsDestroy = false;
        mMessenger = new Messenger(mReceiverMsgHandler);
        // This call does not throw on timeout; a service that never connects leaves mService null,
        // and waitForReturn then throws ServiceConnectFailException.
        connectServiceBlock();
        Bundle result = waitForReturn(new Runnable() {
            @Override
            public void run() {
                createInner(bundle);
            }
        });
        // A null reply means the plugin sent no config; this RuntimeException is not retried by
        // the run methods.
        if (result == null) {
            BRLog.e(TAG, "onCreate result == null, load config failed!");
            throw new RuntimeException("load config failed!");
        }
        mBRPluginConfig = new BRPluginConfig(result);
        BRLog.d(TAG, "onCreate load config:" + mBRPluginConfig);
        mBRListener.onPluginCreate(this, bundle);
    }

    /**
     * Adds the plugin's backup path to the caller's bundle, then sends message 13 and hands the
     * reply to the listener.
     */
    protected void preview(final Bundle bundle) throws ServiceConnectFailException {
        Bundle result = waitForReturn(new Runnable() {
            @Override
            public void run() {
                bundle.putString("path", getPluginBackupPath());
                sendMessage(13, bundle, 1);
            }
        });
        mBRListener.onPluginPreview(this, result);
    }

    /**
     * Like preview it writes "path" into the caller's bundle before sending, here with message 6;
     * the reply goes to onPluginPrepare.
     */
    protected void prepare(final Bundle bundle) throws ServiceConnectFailException {
        Bundle result = waitForReturn(new Runnable() {
            @Override
            public void run() {
                bundle.putString("path", getPluginBackupPath());
                sendMessage(6, bundle, 1);
            }
        });
        mBRListener.onPluginPrepare(this, result);
    }

    /**
     * Blocks until the plugin answers message 7; the reply bundle is discarded and progress
     * arrives separately as message 3.
     */
    protected void backup(final Bundle bundle) throws ServiceConnectFailException {
        waitForReturn(new Runnable() {
            @Override
            public void run() {
                sendMessage(7, bundle, 1);
            }
        });
    }

    /**
     * Blocks until the plugin answers message 8; the reply bundle is discarded.
     */
    protected void restore(final Bundle bundle) throws ServiceConnectFailException {
        waitForReturn(new Runnable() {
            @Override
            public void run() {
                sendMessage(8, bundle, 1);
            }
        });
    }

    protected void destroy(final Bundle bundle) throws ServiceConnectFailException {
        // Set before the request so a concurrent cancel stops sending message 11 while the plugin
        // shuts down.
        mIsDestroy = true;
        Bundle result = waitForReturn(new Runnable() {
            @Override
            public void run() {
                sendMessage(12, bundle, 1);
            }
        });
        // The steps after the wait run only when the reply arrived; a ServiceConnectFailException
        // from waitForReturn skips unbinding, descriptor release and protection removal.
        mContext.unbindService(mConn);
        mIsServiceConnected = false;
        mService = null;
        mBRListener.onPluginEnd(this, result);
        releaseFileDescriptors();
        removePluginProtect();
    }

    /**
     * Calls a named method in the plugin and returns its reply bundle, or null when every attempt
     * failed or another exception occurred; the plugin stays bound afterwards.
     */
    public Bundle invokeMethod(Bundle bundle, String methodName, Bundle args) {
        BRLog.d(TAG, "invokeMethod");
        Bundle result = null;
        try {
            int retryTimes = 0;
            ServiceConnectFailException scfe = null;
            while (retryTimes < BR_RETRY_TIMES) {
                try {
                    result = createAndInvokeMethod(bundle, methodName, args);
                    break;
                } catch (ServiceConnectFailException e) {
                    retryTimes++;
                    scfe = e;
                    BRLog.e(TAG, "createAndInvokeMethod retryTimes:" + retryTimes + ", " + scfe);
                }
            }

            if (retryTimes == BR_RETRY_TIMES) {
                mBRListener.onError(this, BRListener.ErrorHelper.buildErrorBundle(1, scfe.toString()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the plugin only when no service is connected, so repeated calls reuse one binding;
     * then sends message 1 and waits for its reply.
     */
    private Bundle createAndInvokeMethod(Bundle bundle, final String methodName, final Bundle args)
            throws ServiceConnectFailException {
        if (!mIsServiceConnected) {
            create(bundle);
        }
        return waitForReturn(new Runnable() {
            @Override
            public void run() {
                invokeMethodInner(methodName, args);
            }
        });
    }

    /**
     * Blocking request and reply: the Runnable sends the message while this thread holds the lock,
     * so the handler thread's receiveReturn cannot run until wait releases it. The reply arrives
     * on the work looper, so this must not be called from that looper's thread or it waits
     * forever.
     */
    private Bundle waitForReturn(Runnable r) throws ServiceConnectFailException {
        if (mService == null) {
            BRLog.e(TAG, "waitForReturn, mService == null");
            throw new ServiceConnectFailException();
        }
        // Raised before the message goes out so a fast reply, which sets it false, is not lost.
        mIsWaitReturn = true;
        synchronized (mWaitForReturnLock) {
            if (r != null) {
                r.run();
            }

            // Wakes every 5000 ms to recheck the service; with a live service it keeps waiting
            // with no overall limit until a reply comes.
            while (mIsWaitReturn) {
                //check service is null or not for "sendMessage" cannot be called
                if (mService == null) {
                    BRLog.e(TAG, "waitForReturn, mService == null");
                    throw new ServiceConnectFailException();
                }
                // Clearing the slot here is safe: a recorded reply sets mIsWaitReturn false, so
                // the loop never gets here after one is stored.
                mWaitForReturnLock.putBundle("return", null);
                try {
                    mWaitForReturnLock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the plugin's reply carried no "return" bundle.
        return mWaitForReturnLock.getBundle("return");
    }

    /**
     * Runs on the work looper; it records the reply and wakes the thread blocked in waitForReturn.
     */
    private void receiveReturn(Bundle bundle) {
        synchronized (mWaitForReturnLock) {
            mIsWaitReturn = false;
            mWaitForReturnLock.putBundle("return", bundle);
            mWaitForReturnLock.notify();
        }
    }

    /**
     * Builds the create request: the host's engine config plus the configs of those local plugins
     * that match this service.
     */
    private void createInner(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Bundle config = bundle.getBundle("config");
        BREngineConfig brConfig = new BREngineConfig(config);
        BRPluginConfig[] brPlugins = BRPluginSource.getLocalBRPlugins(mContext);
        ArrayList<Bundle> brPluginConfigs = new ArrayList<Bundle>();
        BRLog.d(TAG, "mServiceInfo: " + mInfo);
        for (int i = 0, length = brPlugins.length; i < length; i++) {
            BRPluginConfig pluginConfig = brPlugins[i];
            // compare uniqueID
            if (mInfo.getUniqueID().equals(pluginConfig.getUniqueID())) {
                // compare version code
                if (mInfo.getVersion() == pluginConfig.getVersion()) {
                    String[] targetPackages = pluginConfig.getTargetPackage();
                    String pkgName = mIntent.getComponent().getPackageName();
                    for (String packageName : targetPackages) {
                        // check target package name
                        if (pkgName.equals(packageName)) {
                            addShareLibs(mContext, packageName, brPlugins[i]);
                            brPluginConfigs.add(brPlugins[i].getBundle());
                            BRLog.d(TAG, "add brPluginConfigs: " + brPlugins[i]);
                            // Stops at the first matching package, so each plugin config is added
                            // at most once.
                            break;
                        }
                    }
                }
            }
        }
        Bundle args = new Bundle();
        args.putParcelableArray("plugins", brPluginConfigs.toArray(new Bundle[0]));
        args.putBundle("config", config);
        // "br_type" is written only for types 0 and 1; any other type sends no "br_type".
        switch (brConfig.getBRType()) {
            case 0:
                args.putInt("br_type", 0);
                break;
            case 1:
                args.putInt("br_type", 1);
                break;
        }
        // Message 0 with async flag 1; the plugin's reply is the config bundle read by create.
        sendMessage(0, args, 1);
    }

    /**
     * Wraps the payload under "args" and passes the async flag in arg1 (1 for the blocking calls,
     * 0 for pause, continue and cancel). replyTo routes the answer to ReceiverHandler. A null
     * service or a send failure only logs, so the message is silently dropped.
     */
    private void sendMessage(int what, Bundle bundle, int async) {
        BRLog.d(TAG, "sendMessage:" + what + ", async:" + async);

        if (mService == null) {
            BRLog.e(TAG, "sendMessage mService == null");
            return;
        }

        try {
            Bundle msgBundle = new Bundle();
            msgBundle.putBundle("args", bundle);
            Message msg = Message.obtain(null, what, async, 0, msgBundle);
            msg.replyTo = mMessenger;
            mService.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
            BRLog.d(TAG, "sendMessage " + e);
            if (mBRExceptionHandler != null) {
                mBRExceptionHandler.catchThrowable(1, e);
            }
        }
    }

    /**
     * Message 1 carries the method name next to its arguments and always sets arg1 to 1; send
     * failures are logged but, unlike sendMessage, not passed to the exception handler.
     */
    private void invokeMethodInner(final String methodName, Bundle args) {
        BRLog.d(TAG, "invokeMethod:" + methodName);
        if (mService == null) {
            BRLog.e(TAG, "sendMessage service == null");
            return;
        }

        try {
            Bundle msgBundle = new Bundle();
            msgBundle.putBundle("args", args);
            msgBundle.putString("method", methodName);
            Message msg = Message.obtain(null, 1, 1, 0, msgBundle);
            msg.replyTo = mMessenger;
            mService.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
            BRLog.d(TAG, "sendMessage " + e);
        }
    }

    /**
     * Sends message 2 with the intent nested under "args"; arg1 is 0 when async is true and 1
     * otherwise, the reverse of how the flag is passed in sendMessage.
     */
    private void sendIntentMsg(Intent intent, boolean async) {
        BRLog.d(TAG, "sendIntentMsg:" + intent + ", async:" + async);
        if (mService == null) {
            BRLog.e(TAG, "sendIntentMsg mService == null");
            return;
        }

        try {
            Bundle bundle = new Bundle();
            Bundle msgBundle = new Bundle();
            msgBundle.putParcelable("intent",intent);
            bundle.putBundle("args", msgBundle);
            Message msg = Message.obtain(null, 2, async ? 0 : 1, 0, bundle);
            msg.replyTo = mMessenger;
            mService.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
            BRLog.d(TAG, "sendIntentMsg " + e);
            if (mBRExceptionHandler != null) {
                mBRExceptionHandler.catchThrowable(1, e);
            }
        }
    }

    private void connectServiceBlock() {
        // Binding is asynchronous; onServiceConnected later sets mIsServiceConnected and notifies
        // the lock that this loop waits on.
        mContext.bindService(mIntent, mConn, Context.BIND_AUTO_CREATE);
        int retryTimes = 0;
        // Leaves early once connected; otherwise it gives up after three waits, e.g. 1500 + 3000 +
        // 4500 ms.
        while (retryTimes < SERVICE_CONNECT_RETRY_TIMES
                && mIsServiceConnected == false) {
            retryTimes++;
            synchronized (mServiceConnectLock) {
                try {
                    mServiceConnectLock.wait(retryTimes * RETRY_DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toString() {
        return TAG + "_[" + mInfo.getUniqueID() + "]";
    }

    public void setBREngineConfig(BREngineConfig brEngineConfig) {
        mBREngineConfig = brEngineConfig;
    }

    /**
     * Runs on the callback looper for requests the plugin sends. Each handled action fills in the
     * same intent and sends it back as an intent message; actions with no branch and requests that
     * fail their checks get no reply.
     */
    public void handleMsg(final Intent intent, boolean sync) {
        BRLog.d(TAG, "onReceiveMsg: " + intent + "," + sync);
        if (intent != null) {
            final String action = intent.getAction();
            Intent resultIntent = null;
            if ("get_file_descriptor".equals(action)) {
                resultIntent = getFileDescriptor(intent);
            } else if ("backup_app_data".equals(action)) {
                resultIntent = backupAppData(intent);
            } else if ("restore_app_data".equals(action)) {
                resultIntent = restoreAppData(intent);
            } else if ("tar".equals(action)) {
                resultIntent = tar(intent);
            } else if ("restore_tar".equals(action)) {
                resultIntent = restoreTar(intent);
            } else if ("invoke_plugin_method".equals(action)) {
                // This branch replies inside handleInvokeMethod, so resultIntent stays null and no
                // second reply is sent.
                handleInvokeMethod(mBREngine, intent);
            } else if ("install_app".equals(action)) {
                // install requests are not handled here
            }

            if (resultIntent != null) {
                sendIntentMsg(resultIntent, true);
            }
        }
    }

    /**
     * Opens the requested path with the flag from "file_flag", defaulting to read-write with
     * create, and returns it in "file_descriptor"; when opening fails the extra is null.
     */
    private Intent getFileDescriptor(Intent intent) {
        String path = intent.getStringExtra("file_path");
        int mode = intent.getIntExtra("file_flag",
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        File file = new File(path);
        if (!file.exists()) {
            // Parent folders are made first so the create mode can make the file itself.
            FileUtils.mkdirs(file.getParentFile());
        }
        ParcelFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, mode);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fileDescriptor != null) {
            BRLog.d(TAG, "open file success: " + path);
            ParcelFileDescriptor oldDescriptor;
            synchronized (mFileDescriptorMap) {
                // Only the newest descriptor per path is kept; an older one for the same path is
                // closed just below.
                oldDescriptor = mFileDescriptorMap.put(path, fileDescriptor);
            }
            if (oldDescriptor != null) {
                try {
                    oldDescriptor.close();
                } catch (IOException e) {
                    BRLog.w(TAG, "close fileDescriptor failed, path:" + path + e);
                }
            }
        }
        intent.putExtra("file_descriptor", fileDescriptor);
        return intent;
    }

    /**
     * Copies app data with BackupRestoreSrv.backup after making the destination folder; the
     * service's integer result goes under "backup_restore_app_data_result". An empty or missing
     * folder yields null and no reply.
     */
    private Intent backupAppData(Intent intent) {
        String backupSrcFolder = intent.getStringExtra("backup_src_folder");
        String backupDstFolder = intent.getStringExtra("backup_dst_folder");
        if (!TextUtils.isEmpty(backupSrcFolder) && !TextUtils.isEmpty(backupDstFolder)) {
            FileUtils.mkdirs(new File(backupDstFolder));
            BackupRestoreSrv backupRestore = new BackupRestoreSrv();
            int result = backupRestore.backup(backupSrcFolder, backupDstFolder);
            BRLog.d(TAG, "BackupRestoreSrv backup result: " + result);
            intent.putExtra("backup_restore_app_data_result", result);
        } else {
            BRLog.e(TAG, "check: backupSrcFolder, backupDstFolder: " + backupSrcFolder + ", " + backupDstFolder);
            return null;
        }
        return intent;
    }

    /**
     * Mirror of backupAppData using BackupRestoreSrv.restore, with the result under the same key;
     * an empty or missing folder yields null and no reply.
     */
    private Intent restoreAppData(Intent intent) {
        String restoreSrcFolder = intent.getStringExtra("restore_src_folder");
        String restoreDstFolder = intent.getStringExtra("restore_dst_folder");
        if (!TextUtils.isEmpty(restoreSrcFolder) && !TextUtils.isEmpty(restoreDstFolder)) {
            FileUtils.mkdirs(new File(restoreDstFolder));
            BackupRestoreSrv backupRestore = new BackupRestoreSrv();
            int result = backupRestore.restore(restoreSrcFolder, restoreDstFolder);
            BRLog.d(TAG, "BackupRestoreSrv restore result: " + result);
            intent.putExtra("backup_restore_app_data_result", result);
        } else {
            BRLog.e(TAG, "check: restoreSrcFolder, restoreDstFolder: " + restoreSrcFolder + ", " + restoreDstFolder);
            return null;
        }
        return intent;
    }

    /**
     * Archives the source folder into the tar file and returns the result under "tar". Both paths
     * must be non-empty; the exclude argument is read only for the log, and an empty string is
     * passed to tar.
     */
    private Intent tar(Intent intent) {
        String tarFilePath = intent.getStringExtra("tar_file");
        String srcFolder = intent.getStringExtra("tar_source_folder");
        String excludeAgrs = intent.getStringExtra("tar_exclude_agrs");
        if (!TextUtils.isEmpty(tarFilePath)
                && !TextUtils.isEmpty(srcFolder)) {
            int result;
            // An empty source folder yields result 1 without creating an archive, and the folder
            // is left in place.
            if (FileUtils.isEmptyFolder(new File(srcFolder))) {
                result = 1;
                BRLog.d(TAG, "tar empty folder:" + srcFolder);
            } else {
                BackupRestoreSrv backupRestore = new BackupRestoreSrv();
                result = backupRestore.tar(tarFilePath, srcFolder, "");
                // A nonzero tar result deletes the partly written archive.
                if (result != 0) {
                    File file = new File(tarFilePath);
                    if(file.exists()) {
                        FileUtils.deleteFileOrFolder(file);
                    }
                    BRLog.i(TAG, "tar app data error, delete the file");
                }
                BRLog.i(TAG, "delete srcFolder:" + srcFolder);
                // The source folder is deleted after tar is run, whether it succeeded or not.
                FileUtils.deleteFileOrFolder(new File(srcFolder));
            }
            BRLog.d(TAG, "BackupRestoreSrv tar result: " + result);
            intent.putExtra("tar", result);
        } else {
            BRLog.e(TAG, "check: tarFilePath, srcFolder, excludeAgrs: "
                    + tarFilePath + ", " + srcFolder + ", " + excludeAgrs);
            return null;
        }
        return intent;
    }

    /**
     * Unpacks an app's data archive into a private temporary folder and restores it into the app's
     * data folder; "tar" is 1 on success, -1 when the archive is missing or unpacking or restore
     * failed, and also 1 when the app is not installed.
     */
    private Intent restoreTar(Intent intent) {
        int ret = -1;
        String appDataTar = intent.getStringExtra("restore_tar_file");
        String appPackageName = intent.getStringExtra("restore_tar_package");
        String tarExcludeAgrs = intent.getStringExtra("tar_exclude_agrs");
        String appDataDstFolder = intent.getStringExtra("restore_tar_app_data_dst_folder");

        // Context.getDir returns a private folder named after the package with "_rtmp" added,
        // creating it when needed.
        File targetAppDataDir = mContext.getDir(appPackageName + "_rtmp", Context.MODE_PRIVATE);
        ApplicationInfo info = getAppInfo(mContext, appPackageName);
        if(info == null) {
            intent.putExtra("tar", 1);
            BRLog.w(TAG, "app is not installed: " + appPackageName );
            return intent;
        }
        String taredDataDirPath = targetAppDataDir.getAbsolutePath();
        // Without an explicit destination the data goes back into the installed app's own data
        // folder.
        String appDataDstDir = appDataDstFolder == null ? info.dataDir : appDataDstFolder;
        String taredDataFileOne = taredDataDirPath + "/data/data/" + info.packageName;
        String taredDataFileTwo = taredDataDirPath + "/" + info.packageName;
        File targetAppDataDirFile = new File(taredDataDirPath);
        if (!targetAppDataDirFile.exists()) {
            targetAppDataDirFile.mkdirs();
        }

        File fileAppDataTar = new File(appDataTar);
        if (fileAppDataTar.exists()) {
            BRLog.d(TAG, "File(appDataTar)!= null");
            BackupRestoreSrv bkrs = new BackupRestoreSrv();
            int result;
            if(tarExcludeAgrs != null) {
                // The exclude value is passed on as a "--exclude=" option only when the request
                // supplies one.
                result = bkrs.unTar(appDataTar,  taredDataDirPath, "--exclude=" + tarExcludeAgrs);
            } else {
                result = bkrs.unTar(appDataTar,  taredDataDirPath);
            }
            BRLog.d(TAG, "unTarResult : " + result);
            // A failed unpack removes the temporary folder; since result is nonzero the restore
            // below is skipped and ret stays -1.
            if(result != 0) {
                File targetAppDataDirDir = new File(taredDataDirPath);
                if(targetAppDataDirDir.exists()) {
                    FileUtils.deleteFileOrFolder(targetAppDataDirDir);
                }
                BRLog.d(TAG, "dearchive failed");
            }
            if (result == 0) {
                // prefer the "/data/data/<package>" layout, fall back to "/<package>"
                String taredDataPath;
                // The archive may hold the data under "data/data/<package>" or directly under
                // "<package>"; the second is used only when the first is absent and the second
                // exists, e.g. "<tmp>/com.example.app" when "<tmp>/data/data/com.example.app" is
                // missing.
                if (!new File(taredDataFileOne).exists() && new File(taredDataFileTwo).exists()) {
                    BRLog.d(TAG, "tarPath = " + taredDataFileTwo);
                    taredDataPath = taredDataFileTwo;
                } else {
                    taredDataPath = taredDataFileOne;
                }
                int restoreAppData = bkrs.restore(taredDataPath, appDataDstDir);
                // A negative result is retried once with the same arguments before the restore
                // counts as failed.
                if (restoreAppData < 0) {
                    restoreAppData = bkrs.restore(taredDataPath, appDataDstDir);
                    BRLog.d(TAG, "restore data fail ,so try one more time.");
                }
                if (restoreAppData < 0) {
                    BRLog.d(TAG, "app data restore fail");
                } else {
                    ret = 1;
                }
            }
            // The temporary folder is cleared whenever it still exists, on success or failure.
            if (targetAppDataDirFile.exists()) {
                bkrs.cleardir(targetAppDataDirFile.getAbsolutePath());
            }
        } else {
            BRLog.d(TAG, "no tar app data exit");
        }
        intent.putExtra("tar", ret);
        return intent;
    }

    /**
     * Forwards a plugin's call to another plugin through the engine and sends the engine's result
     * back in "invoke_plugin_method_result".
     */
    private void handleInvokeMethod(BREngine brEngine, Intent intent) {
        String pluginId = intent.getStringExtra("invoke_plugin_method_plugin_id");
        String methodName = intent.getStringExtra("invoke_plugin_method_name");
        Bundle args = intent.getBundleExtra("invoke_plugin_method_args");
        BRLog.d(TAG, "invokeMethod:" + methodName);
        Bundle result = brEngine.invokeOtherPluginMethod(pluginId, methodName, args);
        intent.putExtra("invoke_plugin_method_result", result);
        sendIntentMsg(intent, true);
    }

    /**
     * Closes every stored descriptor; an IOException on one is logged and the loop moves on to the
     * rest.
     */
    private void releaseFileDescriptors() {
        synchronized (mFileDescriptorMap) {
            for (Map.Entry<String, ParcelFileDescriptor> entry : mFileDescriptorMap.entrySet()) {
                try {
                    ParcelFileDescriptor fd = entry.getValue();
                    if (fd != null) {
                        fd.close();
                    }
                } catch (IOException e) {
                    BRLog.w(TAG, "close fileDescriptor failed, path:" + entry.getKey() + e);
                }
            }
        }
    }

    /**
     * Returns null when the package is not installed, which restoreTar reports with "tar" set to
     * 1.
     */
    private ApplicationInfo getAppInfo(Context context,String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
        }
        return appInfo;
    }

    /**
     * Asks the whitelist manager to protect the plugin's package for PROTECT_TIME; a
     * NoSuchMethodError, raised where that platform method is absent, is logged and the run goes
     * on unprotected.
     */
    private void addPluginProtect() {
        String target = mInfo.getPackageName();
        try {
            OppoWhiteListManager whiteListManager = new OppoWhiteListManager(mContext);
            whiteListManager.addStageProtectInfo(target, PROTECT_TIME);
        } catch (NoSuchMethodError noError) {
            BRLog.e(TAG, "NoSuchMethodError");
        }
    }

    /**
     * Called on each progress message; the hasMessages check keeps at most one refresh pending, so
     * protection is re-added at most about once a minute while progress keeps coming.
     */
    private void updatePluginProtect() {
        //start a message to addPluginProtect
        if(mPluginProtectHandler != null && !mPluginProtectHandler.hasMessages(14)) {
            mPluginProtectHandler.sendEmptyMessageDelayed(14, UPDATE_DELAY_TIME);
        }
    }

    /**
     * Cancels a pending refresh first so it cannot re-add the protection after it is removed.
     */
    private void removePluginProtect() {
        String target = mInfo.getPackageName();

        //remove message
        if(mPluginProtectHandler != null) {
            mPluginProtectHandler.removeMessages(14);
        }

        try {
            OppoWhiteListManager whiteListManager = new OppoWhiteListManager(mContext);
            whiteListManager.removeStageProtectInfo(target);
        } catch (NoSuchMethodError noError) {
            BRLog.e(TAG, "NoSuchMethodError");
        }
    }

    private void addShareLibs(Context context, String packageName, BRPluginConfig config) {
    }

    /**
     * Runs on the main looper and re-adds the package protection each time a message 14 comes due.
     */
    private static class PluginProtectHandler extends StaticHandler<BRPluginProxy> {
        public PluginProtectHandler(BRPluginProxy obj, Looper looper) {
            super(obj, looper);
        }

        @Override
        protected void handleMessage(Message msg, BRPluginProxy obj) {
            BRLog.d(TAG, "PluginProtectHandler" + msg.toString());
            switch (msg.what) {
                case 14:
                    obj.addPluginProtect();
                break;
            }
        }
    }

    //handle the msg from service
    private static class ReceiverWorkHandler extends StaticHandler<BRPluginProxy> {

        public ReceiverWorkHandler(BRPluginProxy obj, Looper looper) {
            super(obj, looper);
        }

        @Override
        protected void handleMessage(Message msg, BRPluginProxy obj) {
            BRLog.d(TAG, "ReceiverHandler, handleMessage, msg = " + msg.toString());
            switch (msg.what) {
                case 0:
                    if(msg.obj == null) {
                        BRLog.w(TAG, "ReceiverHandler msg.obj == null");
                        break;
                    }
                    // The payload is the intent the service sent under "args"; arg1 of 0 is passed
                    // to handleMsg as true.
                    Bundle bundle = (Bundle) msg.obj;
                    Intent intent = bundle.getParcelable("args");
                    obj.handleMsg(intent, msg.arg1 == 0);
                    break;
            }
        }
    }

    //handle the msg from service
    private static class ReceiverHandler extends StaticHandler<BRPluginProxy> {

        public ReceiverHandler(BRPluginProxy obj, Looper looper) {
            super(obj, looper);
        }

        @Override
        protected void handleMessage(Message msg, BRPluginProxy obj) {
            BRLog.d(TAG, "ReceiverHandler" + msg.toString());
            switch (msg.what) {
                case 0:
                case 1:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    // Every request code the proxy sends is treated as a reply and wakes the
                    // thread blocked in waitForReturn, including replies to pause, continue and
                    // cancel.
                    Bundle result = ((Bundle) msg.obj).getBundle("return");
                    obj.receiveReturn(result);
                    break;
                case 4:
                    Bundle error = ((Bundle) msg.obj).getBundle("args");
                    obj.mBRListener.onError(obj, error);
                    break;
                case 3:
                    Bundle progress = ((Bundle) msg.obj).getBundle("args");
                    // The class loader is set before reading so parcelables inside the progress
                    // bundle can be unparcelled.
                    progress.setClassLoader(obj.mContext.getClassLoader());
                    int max = progress.getInt("max_count", Integer.MIN_VALUE);
                    int complete = progress.getInt("completed_count", Integer.MIN_VALUE);
                    BRLog.d(TAG, "ReceiverHandler:" + msg.what + "," + max + ", " + complete);
                    // Progress is also what keeps the package protection refreshed through
                    // updatePluginProtect.
                    obj.mBRListener.onProgressChanged(obj, progress);
                    obj.updatePluginProtect();
                    break;
                case 2:
                    // The looper recycles msg after handleMessage returns, so a copy is sent on;
                    // it is renamed to 0, the code ReceiverWorkHandler handles.
                    Message newMsg = Message.obtain(msg);
                    newMsg.what = 0;
                    obj.mReceiverWorkHandler.sendMessage(newMsg);
                    break;
            }
        }
    }
}
