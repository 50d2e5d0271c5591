// Stand-in for the backup SDK's plugin base: what a backup and a restore plugin share (its
// context, its handler to the backup app, the engine config and the files it asks the app for).
package com.coloros.backup.sdk.v2.component.plugin;

import android.content.Context;
import android.os.Bundle;

import com.coloros.backup.sdk.v2.common.host.BREngineConfig;
import com.coloros.backup.sdk.v2.component.BRPluginHandler;

import java.io.FileDescriptor;

public abstract class BRPlugin {
    private Context mContext;
    private BRPluginHandler mPluginHandler;
    private BREngineConfig mBREngineConfig;

    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig engineConfig) {
        mContext = context;
        mPluginHandler = pluginHandler;
        mBREngineConfig = engineConfig;
    }

    public Context getContext() {
        return mContext;
    }

    public BRPluginHandler getPluginHandler() {
        return mPluginHandler;
    }

    /** The engine config of a run, from the bundle the app passes to each step. */
    public BREngineConfig getBREngineConfig(Bundle bundle) {
        Bundle config = bundle == null ? null : bundle.getBundle("config");
        return config == null ? mBREngineConfig : new BREngineConfig(config);
    }

    /** A file in the backup folder, opened by the backup app. */
    public FileDescriptor getFileDescriptor(String path) {
        return mPluginHandler.getFileDescriptor(path);
    }

    public abstract Bundle onPreview(Bundle bundle);

    public abstract Bundle onPrepare(Bundle bundle);

    public abstract void onPause(Bundle bundle);

    public abstract void onContinue(Bundle bundle);

    public abstract void onCancel(Bundle bundle);

    public abstract Bundle onDestroy(Bundle bundle);
}
