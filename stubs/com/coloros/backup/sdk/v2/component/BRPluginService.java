// Stand-in for the backup SDK's plugin service: the service of an app that the backup app binds to
// run the app's plugins. It answers the app's Messenger: each run creates the plugin named in the
// plugin config for a backup or a restore, calls its steps in order on a worker thread and sends
// each step's result back; answers to the plugin's own requests (files) go to its handler.
package com.coloros.backup.sdk.v2.component;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

import com.coloros.backup.sdk.v2.common.host.BREngineConfig;
import com.coloros.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.coloros.backup.sdk.v2.common.utils.BRLog;
import com.coloros.backup.sdk.v2.component.plugin.BRPlugin;
import com.coloros.backup.sdk.v2.component.plugin.BackupPlugin;
import com.coloros.backup.sdk.v2.component.plugin.RestorePlugin;

import java.util.HashMap;
import java.util.Map;

public class BRPluginService extends Service {
    private static final String TAG = "BRPluginService";

    static final int MSG_CREATE = 0;
    static final int MSG_INVOKE_METHOD = 1;
    static final int MSG_PREPARE = 6;
    static final int MSG_BACKUP = 7;
    static final int MSG_RESTORE = 8;
    static final int MSG_PAUSE = 9;
    static final int MSG_CONTINUE = 10;
    static final int MSG_CANCEL = 11;
    static final int MSG_DESTROY = 12;
    static final int MSG_PREVIEW = 13;

    /** One plugin run, by the messenger of the app's proxy that drives it. */
    private static final class Session {
        BRPlugin plugin;
        BRPluginHandler handler;
    }

    private final Map<IBinder, Session> mSessions = new HashMap<>();
    private HandlerThread mReceiveThread;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private Messenger mMessenger;

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiveThread = new HandlerThread("BRPluginService-receive");
        mReceiveThread.start();
        mWorkThread = new HandlerThread("BRPluginService-work");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mMessenger = new Messenger(new ReceiveHandler(mReceiveThread.getLooper()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        mReceiveThread.quitSafely();
        mWorkThread.quitSafely();
        super.onDestroy();
    }

    private final class ReceiveHandler extends Handler {
        ReceiveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.replyTo == null || !(msg.obj instanceof Bundle)) {
                return;
            }
            final IBinder host = msg.replyTo.getBinder();
            final Messenger replyTo = msg.replyTo;
            final int what = msg.what;
            final boolean needReturn = msg.arg1 == 1;
            final Bundle obj = (Bundle) msg.obj;
            if (what == BRPluginHandler.MSG_INTENT) {
                Bundle args = obj.getBundle("args");
                Session session = session(host);
                if (session != null && session.handler != null && args != null) {
                    session.handler.onIntentReturned((Intent) args.getParcelable("intent"));
                }
                return;
            }
            mWorkHandler.post(() -> run(host, replyTo, what, obj, needReturn));
        }
    }

    private synchronized Session session(IBinder host) {
        return mSessions.get(host);
    }

    private void run(IBinder host, Messenger replyTo, int what, Bundle obj, boolean needReturn) {
        Bundle args = obj.getBundle("args");
        if (args == null) {
            args = new Bundle();
        }
        args.setClassLoader(getClassLoader());
        Session session = session(host);
        Bundle result = null;
        try {
            if (what == MSG_CREATE) {
                session = create(host, replyTo, args);
                result = session == null ? null : session.handler == null ? null : configOf(args);
            } else if (session != null && session.plugin != null) {
                BRPlugin plugin = session.plugin;
                switch (what) {
                    case MSG_PREVIEW:
                        result = plugin.onPreview(args);
                        break;
                    case MSG_PREPARE:
                        result = plugin.onPrepare(args);
                        break;
                    case MSG_BACKUP:
                        if (plugin instanceof BackupPlugin) {
                            ((BackupPlugin) plugin).onBackup(args);
                        }
                        break;
                    case MSG_RESTORE:
                        if (plugin instanceof RestorePlugin) {
                            ((RestorePlugin) plugin).onRestore(args);
                        }
                        break;
                    case MSG_PAUSE:
                        plugin.onPause(args);
                        break;
                    case MSG_CONTINUE:
                        plugin.onContinue(args);
                        break;
                    case MSG_CANCEL:
                        plugin.onCancel(args);
                        break;
                    case MSG_DESTROY:
                        result = plugin.onDestroy(args);
                        session.handler.release();
                        synchronized (this) {
                            mSessions.remove(host);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (RuntimeException e) {
            BRLog.e(TAG, "plugin step " + what + " failed: " + e);
        }
        if (needReturn) {
            new BRPluginHandler(replyTo).sendReturn(what, result == null ? new Bundle() : result);
        }
    }

    private static Bundle configOf(Bundle args) {
        Parcelable[] plugins = args.getParcelableArray("plugins");
        return plugins != null && plugins.length > 0 ? (Bundle) plugins[0] : null;
    }

    private Session create(IBinder host, Messenger replyTo, Bundle args) {
        Bundle configBundle = configOf(args);
        if (configBundle == null) {
            BRLog.e(TAG, "no plugin config to create");
            return null;
        }
        BRPluginConfig config = new BRPluginConfig(configBundle);
        BREngineConfig engineConfig = new BREngineConfig(args.getBundle("config"));
        int brType = args.getInt("br_type", engineConfig.getBRType());
        String className = config.getPluginClass(brType);
        Session session = new Session();
        try {
            session.plugin = (BRPlugin) Class.forName(className, true, getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            BRLog.e(TAG, "can't create plugin " + className + ": " + e);
            return session;
        }
        session.handler = new BRPluginHandler(replyTo);
        synchronized (this) {
            mSessions.put(host, session);
        }
        session.plugin.onCreate(this, session.handler, engineConfig);
        return session;
    }
}
