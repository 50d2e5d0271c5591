package com.android.launcher3;

import android.app.ActivityClient;
import android.os.IBinder;
import android.view.RemoteAnimationDefinition;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Completes Robolectric, the phone's stand-in, with the window manager's table of the remote
 * animations that each activity registers, so that a test can run them as the system would.
 */
@Implements(value = ActivityClient.class, isInAndroidSdk = false)
public class ShadowActivityClient {

    private static final Map<IBinder, RemoteAnimationDefinition> sDefinitions = new HashMap<>();

    @Implementation
    protected void registerRemoteAnimations(IBinder token, RemoteAnimationDefinition definition) {
        sDefinitions.put(token, definition);
    }

    @Implementation
    protected void unregisterRemoteAnimations(IBinder token) {
        sDefinitions.remove(token);
    }

    /** The remote animations that the activity of {@code token} registered, or null. */
    public static RemoteAnimationDefinition getRemoteAnimations(IBinder token) {
        return sDefinitions.get(token);
    }

    @Resetter
    public static void reset() {
        sDefinitions.clear();
    }
}
