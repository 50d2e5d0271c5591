/*
 * Links launcher workspace scrolling to an overlay driven by a LauncherClient. Launcher scroll
 * gestures become startScroll, setScroll and endScroll calls on the client, but only while the
 * launcher is in NORMAL state; progress updates are also dropped during a drag. Scroll progress
 * coming back from the client goes to the callbacks set through setOverlayCallbacks. Service
 * attach and detach toggle whether the launcher holds this object as its overlay, and persistent
 * flags are masked and saved in device prefs. setClient must be called before any scroll method
 * runs, because those methods use mClient directly.
 */
package com.oppo.Overlay;

import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.google.android.libraries.gsa.launcherclient.ISerializableScrollCallback;
import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.oppo.launcher.DebugLog;

public class OppoLauncherOverlay implements LauncherOverlayManager.LauncherOverlay,
        ISerializableScrollCallback {

    private static final String PREF_PERSIST_FLAGS = "pref_persistent_flags";
    private static final int DEFAULT_FLAGS = -1;
    /**
     * 3 << 3 is 24 (binary 11000), so only bits 3 and 4 of incoming flags are kept.
     */
    private static final int BIT_SET = 3 << 3;
    private static final boolean DEBUG = false;

    private final Launcher mLauncher;
    private int mFlags;
    public boolean mFlagsChanged = false;
    private boolean mAttached = false;
    private LauncherOverlayManager.LauncherOverlayCallbacks mOverlayCallbacks;
    private LauncherClient mClient;

    public OppoLauncherOverlay(Launcher launcher) {
        mLauncher = launcher;
        // Starts from the saved flags, or -1 if none were ever stored.
        mFlags = Utilities.getDevicePrefs(mLauncher).getInt(PREF_PERSIST_FLAGS,
                DEFAULT_FLAGS);
    }

    public void setClient(LauncherClient client) {
        mClient = client;
    }

    public Launcher getmLauncher () {
        return mLauncher;
    }

    public boolean ismFlagsChanged() {
        return mFlagsChanged;
    }

    @Override
    public void setPersistentFlags(int flags) {
        DebugLog.d("LauncherClient", "setPerisstentFlags, flags:" + flags);
        // Example: 31 & 24 gives 24, and 7 & 24 gives 0.
        flags &= BIT_SET;
        if (flags != mFlags) {
            // True only when a previously known value changes. The first value replacing the -1
            // default leaves it false, and masked flags can never equal -1.
            mFlagsChanged = mFlags != DEFAULT_FLAGS;
            mFlags = flags;
            Utilities.getDevicePrefs(mLauncher).edit().putInt(PREF_PERSIST_FLAGS, flags).apply();
        }
    }

    @Override
    public void onServiceStateChanged(boolean attached) {
        DebugLog.d("LauncherClient", "onServiceStateChanged, attached:" + attached);
        // Acts only on a real change: attaching installs this object as the launcher overlay, and
        // detaching clears it.
        if (attached != mAttached) {
            mAttached = attached;
            mLauncher.setLauncherOverlay(attached ? this : null);
        }
    }

    @Override
    public void onOverlayScrollChanged(float progress) {
        if (mOverlayCallbacks != null) {
            mOverlayCallbacks.onScrollChanged(progress);
        }
    }

    @Override
    public void onScrollChange(float progress, boolean rtl) {
        if (mLauncher.isInState(ColorBaseLauncherState.NORMAL)
                && !mLauncher.getDragController().isDragging()) {
            mClient.setScroll(progress);
        } else {
            DebugLog.d("LauncherClient",
                    "onScrollChange not normal state or dragging state");
        }
    }

    @Override
    public void onScrollInteractionBegin() {
        if (mLauncher.isInState(ColorBaseLauncherState.NORMAL)) {
            mClient.startScroll();
        } else {
            DebugLog.d("LauncherClient",
                    "onScrollInteractionBegin not normal state");
        }
    }

    @Override
    public void onScrollInteractionEnd() {
        if (mLauncher.isInState(ColorBaseLauncherState.NORMAL)) {
            mClient.endScroll();
        } else {
            DebugLog.d("LauncherClient",
                    "onScrollInteractionEnd not normal state");
        }
    }

    @Override
    public void setOverlayCallbacks(LauncherOverlayManager.LauncherOverlayCallbacks callbacks) {
        mOverlayCallbacks = callbacks;
    }

    /**
     * Puts the client scroll back to 0 and then ends the scroll interaction.
     */
    public void exitOverlayScroll() {
        mClient.setScroll(0f);
        mClient.endScroll();
    }
}
