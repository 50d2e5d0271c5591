package com.oppo.launcher;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.android.launcher3.util.LauncherModeUtil;

/**
 * Watches the scene-mode provider: when the user turns the simple mode on or off there, the
 * launcher switches its mode to match.
 */
public class LauncherSimpleModeObserver extends ContentObserver {

    private static final String TAG = "LauncherSimpleModeObserver";

    private final Context mContext;

    public LauncherSimpleModeObserver(Context context, Handler handler) {
        super(handler);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        DebugLog.d(TAG, "onChange: selfChange = " + selfChange);
        LauncherModeUtil.INSTANCE.refreshLauncherMode(mContext);
    }
}
