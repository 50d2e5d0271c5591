// Stand-in for the vendor UI library's ColorStatusBarResponseUtil: while resumed, hears the
// system's "status bar tapped" broadcast and calls its listener (lists scroll to the top).
package com.color.support.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ColorStatusBarResponseUtil {
    public static final String ACTION_STATUS_BAR_CLICKED = "com.color.clicktop";

    public interface StatusBarClickListener {
        void onStatusBarClicked();
    }

    private final Activity mActivity;
    private StatusBarClickListener mListener;
    private boolean mRegistered;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null) {
                mListener.onStatusBarClicked();
            }
        }
    };

    public ColorStatusBarResponseUtil(Activity activity) {
        mActivity = activity;
    }

    public void setStatusBarClickListener(StatusBarClickListener listener) {
        mListener = listener;
    }

    public void onResume() {
        if (!mRegistered) {
            mActivity.registerReceiver(mReceiver, new IntentFilter(ACTION_STATUS_BAR_CLICKED),
                    Context.RECEIVER_EXPORTED);
            mRegistered = true;
        }
    }

    public void onPause() {
        if (mRegistered) {
            mActivity.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }
}
