/*
 * Activity that hosts LauncherIconFallenFragment with a transparent status bar and dark status
 * icons. While it exists, it listens for a close broadcast. It finishes itself when the broadcast
 * names its own component. The receiver is registered in onCreate and unregistered in onDestroy,
 * so the two calls stay paired over the activity's lifetime.
 */
package com.oppo.launcher.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.launcher3.ColorBaseAppCompatActivity;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.util.ToolbarUtil;

public class LauncherIconFallenSettingActivity extends ColorBaseAppCompatActivity  {
    private static final String TAG = "LauncherIconFallenSettingActivity";
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's "className" extra is compared with ComponentName.toString(), so a
            // sender must pass that exact string form.
            String extra = intent.getStringExtra("className");
            String className = LauncherIconFallenSettingActivity.this.getComponentName()
                    .toString();
            DebugLog.d(TAG, "onReceive,,extra:" + extra + "className:" + className);
            // TextUtils.equals returns false for a null extra here, since className is never null;
            // a broadcast without the extra closes nothing.
            if (TextUtils.equals(extra, className)) {
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        ToolbarUtil.setStatusBarTransparentAndBlackFont(this);
        // replace swaps out any fragment already in the container for a new
        // LauncherIconFallenFragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new LauncherIconFallenFragment())
                .commit();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oppo.launcher.intent.action.CLOSE_ACTIVITY");
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered; each onCreate registration is matched
        // by this call.
        unregisterReceiver(mBroadcastReceiver);
    }
}
