// Stand-in for the Epona IPC SDK: routes a Request to the provider registered under its component
// name (another program's stand-in registers one), or to the platform for the system services that
// this launcher calls. A request that nothing serves gets an unsuccessful Response.
package com.heytap.epona;

import android.app.AppGlobals;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class Epona {
    /** Serves the requests of one component. */
    public interface Provider {
        Response onCall(Request request);
    }

    public interface Call {
        Response execute();
    }

    private static final Map<String, Provider> sProviders = new HashMap<>();

    private Epona() {
    }

    public static void registerProvider(String componentName, Provider provider) {
        synchronized (sProviders) {
            if (provider == null) {
                sProviders.remove(componentName);
            } else {
                sProviders.put(componentName, provider);
            }
        }
    }

    public static Call newCall(final Request request) {
        return () -> dispatch(request);
    }

    private static Response dispatch(Request request) {
        Provider provider;
        synchronized (sProviders) {
            provider = sProviders.get(request.getComponentName());
        }
        if (provider != null) {
            return provider.onCall(request);
        }
        Context context = AppGlobals.getInitialApplication();
        Bundle args = request.getBundle();
        String target = request.getComponentName() + "#" + request.getActionName();
        try {
            switch (target) {
                case "android.content.pm.IPackageManager#setApplicationEnabledSetting":
                    context.getPackageManager().setApplicationEnabledSetting(
                            args.getString("packageName"), args.getInt("newState"), args.getInt("flags"));
                    return Response.newResponse(null);
                case "android.app.INotificationManager#setNotificationListenerAccessGranted":
                    context.getSystemService(NotificationManager.class).setNotificationListenerAccessGranted(
                            new ComponentName(args.getString("packageName"), args.getString("className")),
                            args.getBoolean("granted"));
                    return Response.newResponse(null);
                default:
                    return Response.errorResponse("no provider for " + target);
            }
        } catch (RuntimeException e) {
            return Response.errorResponse(e.toString());
        }
    }
}
