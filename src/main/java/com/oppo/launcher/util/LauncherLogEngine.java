package com.oppo.launcher.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oppo.launcher.DebugLog;

/**
 * Switches the launcher's debug logs on and off: from the log kit's broadcast, from a dump of the
 * launcher ("log on" / "log off") and from the panic property, read again when the launcher
 * resumes.
 */
public class LauncherLogEngine {

    private static final String TAG = "LauncherLogEngine";
    private static final String EXTRA_CMD_NAME = "cmd_name";
    private static final String CMD_LOG_ON = "log_on";
    private static final String CMD_LOG_OFF = "log_off";
    private static final String DUMP_LOG = "log";
    private static final String DUMP_ON = "on";
    private static final String DUMP_OFF = "off";

    private static final LauncherLogEngine sInstance = new LauncherLogEngine();

    private BroadcastReceiver mReceiver;

    public static LauncherLogEngine getInstance() {
        return sInstance;
    }

    /** Listens to the log kit, which turns the logs on or off. */
    public void regesterReceiver(Context context) {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String cmd = intent.getStringExtra(EXTRA_CMD_NAME);
                if (CMD_LOG_ON.equals(cmd)) {
                    DebugLog.setDumpDebug(true);
                } else if (CMD_LOG_OFF.equals(cmd)) {
                    DebugLog.setDumpDebug(false);
                }
            }
        };
        context.registerReceiver(mReceiver, new IntentFilter(DebugLog.LOG_KIT_ACTION),
                Context.RECEIVER_EXPORTED);
    }

    /** Reads the panic property again; {@code scene} says when. */
    public void refreshLogState(int scene) {
        DebugLog.d(TAG, "refreshLogState: scene = " + scene);
        DebugLog.refreshDebugState();
    }

    /** A dump with the arguments "log on" or "log off" turns the logs on or off. */
    public void refreshLogFromDump(String[] args) {
        if (args == null || args.length < 2 || !DUMP_LOG.equals(args[0])) {
            return;
        }
        if (DUMP_ON.equals(args[1])) {
            DebugLog.setDumpDebug(true);
        } else if (DUMP_OFF.equals(args[1])) {
            DebugLog.setDumpDebug(false);
        }
    }

    /** Stops listening to the log kit. */
    public void clearAll(Context context) {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
