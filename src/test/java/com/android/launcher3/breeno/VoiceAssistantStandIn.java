/*
 * Installs a package under the assistant's name and answers a bind for the binder-pool action with
 * a pool whose queryBinder returns this skill service. Skills that call
 * registerActionExecutionListener are stored in actions, keyed by their uri path. ask looks up one
 * of them, builds a request with a new session code, and calls the listener directly; results
 * collects each bizContent sent back through onResult. Both collections are synchronized wrappers,
 * so calls from any thread can share them.
 */
package com.android.launcher3.breeno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.ovoicemanager.service.ActionRequest;
import com.oplus.ovoicemanager.service.IBinderPool;
import com.oplus.ovoicemanager.service.IOVoiceSkillService;
import com.oplus.ovoicemanager.service.ISkillListener;
import com.oplus.ovoiceskillservice.OVoiceSkillSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The voice assistant, for tests: installed, serving its binder pool, keeping the actions that
 * skills register, and asking for one as the user's words would; it records each result.
 */
public class VoiceAssistantStandIn extends IOVoiceSkillService.Stub {
    /**
     * Keyed by uriPath; a second registration under the same path replaces the earlier listener.
     */
    public final Map<String, ISkillListener> actions = Collections.synchronizedMap(new HashMap<>());
    public final List<String> results = Collections.synchronizedList(new ArrayList<>());
    /**
     * Only ask touches this counter; the first request gets "session-1".
     */
    private int mSession;

    public VoiceAssistantStandIn(Application app) {
        PackageInfo assistant = new PackageInfo();
        assistant.packageName = OVoiceSkillSDK.ASSISTANT_PACKAGE;
        assistant.versionName = "1.0";
        // Installed with a version name, so package lookups for the assistant's package find it.
        shadowOf(app.getPackageManager()).installPackage(assistant);
        IBinderPool.Stub pool = new IBinderPool.Stub() {
            @Override
            public IBinder queryBinder(String name) {
                // Any other binder name gets null.
                return OVoiceSkillSDK.BINDER_SKILL_SERVICE.equals(name) ? VoiceAssistantStandIn.this : null;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        Intent intent = new Intent(OVoiceSkillSDK.ACTION_BINDER_POOL).setPackage(OVoiceSkillSDK.ASSISTANT_PACKAGE);
        // With this mapping, a bindService for the pool intent connects to the pool above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(OVoiceSkillSDK.ASSISTANT_PACKAGE, "BinderPoolService"), pool);
    }

    /** The user asks for an action; true when a skill took it. */
    public boolean ask(String actionId) throws RemoteException {
        ISkillListener listener = actions.get(actionId);
        if (listener == null) {
            // An unregistered action builds no request and leaves the session counter unchanged.
            return false;
        }
        ActionRequest request = new ActionRequest();
        request.setSessionCode("session-" + (++mSession));
        request.setActionId(actionId);
        listener.onActionExecution(request);
        return true;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean registerListener(String appId, ISkillListener listener) {
        return false;
    }

    @Override
    public boolean registerPendingIntent(String appId, PendingIntent pendingIntent) {
        return false;
    }

    @Override
    public boolean onResult(String sessionCode, int commandType, String bizContent) {
        // Each result is kept in arrival order; ask itself never adds to this list.
        results.add(bizContent);
        return true;
    }

    @Override
    public boolean registerActionExecutionListener(String packageName, String uriPath, ISkillListener listener) {
        actions.put(uriPath, listener);
        return true;
    }

    @Override
    public boolean unregisterActionExecutionListener(String packageName, String uriPath) {
        // True only when a listener was registered under that path.
        return actions.remove(uriPath) != null;
    }

    @Override
    public boolean unregisterActionExecutionListenerByAppID(String packageName) {
        // Clears every action, whatever package name is given.
        actions.clear();
        return true;
    }
}
