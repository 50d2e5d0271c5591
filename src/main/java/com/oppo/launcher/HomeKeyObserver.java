/*
 * Registers a receiver for the system's close-system-dialogs broadcast while listening and turns
 * the broadcast's reason into a press or long-press call on the listener. startListen and
 * stopListen share a flag, so repeated calls register or unregister the receiver only once. The
 * listener can be set or replaced at any time.
 */
package com.oppo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the HOME key is pressed or long-pressed. The system reports both by
 * closing its dialogs with the reason "homekey" or "assist".
 */
public class HomeKeyObserver {

    private static final String TAG = "HomeKeyObserver";
    static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    static final String SYSTEM_DIALOG_REASON_LONG_PRESS = "assist";

    private final Context mContext;
    private OnHomeKeyListener mListener;
    private boolean mListening;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions, and broadcasts that arrive while no listener is set, are dropped.
            // Reasons other than homekey and assist call nothing.
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || mListener == null) {
                return;
            }
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            DebugLog.d(TAG, "onReceive: reason = " + reason);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                mListener.onHomeKeyPressed();
            } else if (SYSTEM_DIALOG_REASON_LONG_PRESS.equals(reason)) {
                mListener.onHomeKeyLongPressed();
            }
        }
    };

    public HomeKeyObserver(Context context) {
        // The same context registers and unregisters the receiver.
        mContext = context;
    }

    public void setHomeKeyListener(OnHomeKeyListener listener) {
        mListener = listener;
    }

    public void startListen() {
        if (!mListening) {
            // Exported, because the broadcast is sent by the system and not by this app.
            mContext.registerReceiver(mReceiver,
                    new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_EXPORTED);
            mListening = true;
        }
    }

    public void stopListen() {
        if (mListening) {
            // The flag guards this call because unregistering a receiver that is not registered
            // throws IllegalArgumentException.
            mContext.unregisterReceiver(mReceiver);
            mListening = false;
        }
    }

    /** Told of HOME key presses. */
    public interface OnHomeKeyListener {
        void onHomeKeyPressed();

        void onHomeKeyLongPressed();
    }
}
