// Stand-in for the voice skill SDK: connects a skill to the voice assistant. It binds the
// assistant's binder pool service, takes the skill service from the pool, registers a listener for
// each action the skill offers and turns each request into a session whose completion goes back
// to the assistant as a result.
package com.oplus.ovoiceskillservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.oplus.ovoicecommon.bean.ISkillCard;
import com.oplus.ovoicemanager.service.ActionRequest;
import com.oplus.ovoicemanager.service.IBinderPool;
import com.oplus.ovoicemanager.service.IOVoiceSkillService;
import com.oplus.ovoicemanager.service.ISkillListener;

import java.util.List;

public class OVoiceSkillSDK {
    public static final String ASSISTANT_PACKAGE = "com.heytap.speechassist";
    public static final String ACTION_BINDER_POOL = "com.oplus.ovoicemanager.action.BINDER_POOL";
    public static final String BINDER_SKILL_SERVICE = "OVoiceSkillService";
    /** commandType of a completed action's result. */
    public static final int COMMAND_COMPLETE = 0;

    private static final String TAG = "OVoiceSkillSDK";

    private static Context sContext;
    private static IOVoiceSkillService sService;
    private static ServiceConnection sConnection;

    /** The assistant's version, or null when no assistant is installed. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(ASSISTANT_PACKAGE, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static synchronized void initialize(Context context, final OVoiceConnectionCallback callback) {
        sContext = context.getApplicationContext();
        sConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    IBinderPool pool = IBinderPool.Stub.asInterface(binder);
                    IOVoiceSkillService service = pool == null ? null
                            : IOVoiceSkillService.Stub.asInterface(pool.queryBinder(BINDER_SKILL_SERVICE));
                    synchronized (OVoiceSkillSDK.class) {
                        sService = service;
                    }
                    if (service != null && callback != null) {
                        callback.onServiceConnected();
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "no skill service: " + e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (callback != null) {
                    callback.onServiceDisconnected();
                }
                synchronized (OVoiceSkillSDK.class) {
                    sService = null;
                }
            }
        };
        Intent intent = new Intent(ACTION_BINDER_POOL).setPackage(ASSISTANT_PACKAGE);
        if (!sContext.bindService(intent, sConnection, Context.BIND_AUTO_CREATE)) {
            Log.w(TAG, "the assistant's binder pool is not there");
        }
    }

    public static synchronized void deinitialize() {
        if (sContext != null && sConnection != null) {
            sContext.unbindService(sConnection);
        }
        sConnection = null;
        sService = null;
    }

    public static void registerActionExecutionCallback(List<String> actions, final SkillActionListener listener) {
        IOVoiceSkillService service = service();
        if (service == null || actions == null) {
            return;
        }
        for (String action : actions) {
            try {
                service.registerActionExecutionListener(sContext.getPackageName(), action, new ISkillListener.Stub() {
                    @Override
                    public void onActionExecution(ActionRequest request) {
                        listener.onActionExecution(new Session(request), request.getCallArgs());
                    }
                });
            } catch (RemoteException e) {
                Log.e(TAG, "register " + action + ": " + e);
            }
        }
    }

    public static void unregisterActionExecutionCallback(List<String> actions) {
        IOVoiceSkillService service = service();
        if (service == null || actions == null) {
            return;
        }
        for (String action : actions) {
            try {
                service.unregisterActionExecutionListener(sContext.getPackageName(), action);
            } catch (RemoteException e) {
                Log.e(TAG, "unregister " + action + ": " + e);
            }
        }
    }

    public static void unregisterActionExecutionCallback() {
        IOVoiceSkillService service = service();
        if (service == null) {
            return;
        }
        try {
            service.unregisterActionExecutionListenerByAppID(sContext.getPackageName());
        } catch (RemoteException e) {
            Log.e(TAG, "unregister all: " + e);
        }
    }

    private static synchronized IOVoiceSkillService service() {
        return sService;
    }

    /** One request of the assistant; completing it sends the result back. */
    private static final class Session implements ISkillSession {
        private final ActionRequest mRequest;

        Session(ActionRequest request) {
            mRequest = request;
        }

        @Override
        public String getActionID() {
            return mRequest.getActionId();
        }

        @Override
        public void completeAction() {
            send(COMMAND_COMPLETE, "");
        }

        @Override
        public void completeAction(int resultCode, ISkillCard card) {
            send(resultCode, card == null ? "" : card.toString());
        }

        private void send(int commandType, String bizContent) {
            IOVoiceSkillService service = service();
            if (service == null) {
                return;
            }
            try {
                service.onResult(mRequest.getSessionCode(), commandType, bizContent);
            } catch (RemoteException e) {
                Log.e(TAG, "result of " + getActionID() + ": " + e);
            }
        }
    }
}
