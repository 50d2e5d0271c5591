/*
 * Stands in for the backup app in Robolectric tests. The constructor binds one
 * LauncherBRPluginService for each local plugin service info, and each run call drives a BREngine
 * over those plugins while idling the main looper. Tests then read the bundles the listener
 * recorded. Runs happen one at a time on the calling thread, and mAllEnd is what links the
 * listener to the wait loop.
 */
package com.oppo.launcher.backup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.coloros.backup.sdk.v2.common.host.BREngineConfig;
import com.coloros.backup.sdk.v2.host.BRPluginProxy;
import com.coloros.backup.sdk.v2.host.BRPluginServiceInfo;
import com.coloros.backup.sdk.v2.host.BRPluginSource;
import com.coloros.backup.sdk.v2.host.listener.BRListener;
import com.coloros.backup.sdk.v2.host.process.BREngine;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The backup app, for tests: binds the launcher's plugin service as the system would and runs a
 * whole backup or restore of this app's plugins through the backup SDK's BREngine, recording
 * what the listener hears.
 */
public class BackupAppStandIn implements BRListener {
    /**
     * The four lists are synchronized and mAllEnd is volatile because the engine's callbacks may
     * come on a thread other than the one polling in run.
     */
    public final List<Bundle> previews = Collections.synchronizedList(new ArrayList<>());
    public final List<Bundle> ends = Collections.synchronizedList(new ArrayList<>());
    public final List<Bundle> progress = Collections.synchronizedList(new ArrayList<>());
    public final List<Bundle> errors = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean mAllEnd;

    public BackupAppStandIn(Application app) {
        // Each info's intent is registered with the shadow application, so a later bindService on
        // that intent gets this service's binder instead of starting a real service.
        for (BRPluginServiceInfo info : BRPluginSource.getLocalBRPluginServiceInfos(app)) {
            Intent intent = info.getIntent();
            ComponentName cn = intent.getComponent();
            LauncherBRPluginService service = Robolectric.buildService(LauncherBRPluginService.class, intent).create().get();
            IBinder binder = service.onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, cn, binder);
        }
    }

    /** Runs a backup (type 0) or restore (type 1) with this root folder; waits for its end. */
    public void run(Application app, int type, String root) throws InterruptedException {
        run(app, type, root, BREngine.RUN_TYPE_AUTO);
    }

    /** Runs a backup or restore as the engine's run type says (such as its preview). */
    public void run(Application app, int type, String root, int runType) throws InterruptedException {
        BREngineConfig config = new BREngineConfig();
        config.setBRType(type);
        config.setBackupRootPath(root);
        // Both roots get the same folder, so a restore (type 1) reads what a backup (type 0) wrote
        // there.
        config.setRestoreRootPath(root);
        BREngine engine = new BREngine(app);
        engine.setBRConfig(config);
        engine.setBRListener(this);
        // Cleared before start, so an onAllEnd left over from an earlier run does not end this
        // wait at once.
        mAllEnd = false;
        engine.start(BRPluginSource.getLocalBRPluginServiceInfos(app), runType);
        // Waits at most 30 seconds. On a timeout it still releases the engine and returns without
        // error, so the caller's asserts on the lists are what catch it.
        long end = System.currentTimeMillis() + 30000;
        while (!mAllEnd && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        engine.release();
    }

    @Override public void onPluginCreate(BRPluginProxy plugin, Bundle extras) { }
    @Override public void onPluginPreview(BRPluginProxy plugin, Bundle extras) { previews.add(extras); }
    @Override public void onPluginPrepare(BRPluginProxy plugin, Bundle extras) { }
    @Override public void onPluginStart(BRPluginProxy plugin, Bundle extras) { }
    @Override public void onPluginEnd(BRPluginProxy plugin, Bundle extras) { ends.add(extras); }
    @Override public void onAllEnd(Bundle extras) { mAllEnd = true; }
    @Override public void onProgressChanged(BRPluginProxy plugin, Bundle extras) { progress.add(extras); }
    @Override public void onError(BRPluginProxy plugin, Bundle extras) { errors.add(extras); }
}
