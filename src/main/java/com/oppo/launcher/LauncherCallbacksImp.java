/*
 * Connects the launcher activity's lifecycle to an overlay client. onActivityCreated builds the
 * overlay and the client and links them to each other. Every later lifecycle and window callback
 * is forwarded to the client, and does nothing until that has happened. The flags mRunning and
 * mStarted follow the resumed/paused and started/stopped pairs, and mFeedRunning is derived from
 * both and passed to the client whenever the overlay is hidden. onActivityDestroyed detaches the
 * client from its shared service, and fully disconnects that service only when the activity is not
 * being recreated for a configuration change.
 */
package com.oppo.launcher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.launcher3.LauncherCallbacks;
import com.android.launcher3.util.TraceHelper;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.google.android.libraries.gsa.launcherclient.LauncherClientService;
import com.google.android.libraries.gsa.launcherclient.StaticInteger;
import com.oppo.Overlay.OppoLauncherOverlay;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class LauncherCallbacksImp implements LauncherCallbacks, LauncherOverlayManager {

    /**
     * Passed to the LauncherClient constructor wrapped in a StaticInteger; its meaning lies with
     * the client.
     */
    private static final int LAUNCHER_CLIENT_FLAG = 15;

    private final com.android.launcher3.Launcher mLauncher;
    private LauncherClient mClient;
    /**
     * True from onActivityResumed until onActivityPaused.
     */
    private boolean mRunning;
    /**
     * Set on a resume that comes while mStarted is true, and cleared only by a stop that arrives
     * after a pause. It therefore stays true from resume until a normal pause-then-stop sequence.
     */
    private boolean mFeedRunning;
    private OppoLauncherOverlay mOverlay;
    /**
     * Starts true so that the first onActivityStarted does not call mClient.onStart(); only a
     * start that follows a stop does.
     */
    private boolean mStarted = true;

    LauncherCallbacksImp(com.android.launcher3.Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        logLifecycle("onCreate");
        Object traceToken = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onCreate");
        // The client is given the overlay at construction, and the overlay gets the client back
        // through setClient, so these three steps must run in this order.
        mOverlay = new OppoLauncherOverlay(mLauncher);
        mClient = new LauncherClient(mLauncher, mOverlay, new StaticInteger(LAUNCHER_CLIENT_FLAG));
        mOverlay.setClient(mClient);
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity a) {
        logLifecycle("onResume");
        Object traceToken = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onResume");
        mRunning = true;
        // Because mStarted starts true, the very first resume also marks the feed as running.
        if(mStarted)mFeedRunning = true;
        if (mClient != null) {
            mClient.onResume();
        }
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    @Override
    public void onActivityStarted(Activity a) {
        logLifecycle("onStart:mStarted, " + mStarted);
        Object traceToken = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onStart");
        // Skipped on the first start and whenever the client has not been created yet.
        if (!mStarted && mClient != null) {
            mClient.onStart();
        }
        mStarted = true;
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    @Override
    public void onActivityStopped(Activity a) {
        logLifecycle("onStop");
        Object traceToken = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onStop");
        // Cleared before the client is told to stop, so the next onActivityStarted calls
        // mClient.onStart().
        mStarted = false;
        if (mClient != null) {
            mClient.onStop();
        }
        // With the usual pause-before-stop order mRunning is already false here, so the feed flag
        // is cleared. A stop that arrives while still resumed keeps the flag.
        if (!mRunning) {
            mFeedRunning = false;
        }
        // When the overlay reports changed flags, the launcher activity it holds is recreated,
        // which runs the create path again.
        if(null != mOverlay && mOverlay.ismFlagsChanged() && mOverlay.getmLauncher() != null){
            DebugLog.d("LauncherClient", "Overlay recreate");
            mOverlay.getmLauncher().recreate();
        }
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    @Override
    public void onActivityPaused(Activity a) {
        logLifecycle("onPause");
        Object traceToken = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onPause");
        mRunning = false;
        if (mClient != null) {
            mClient.onPause();
        }
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        logLifecycle("onDestroy");
        Object traceToken = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onDestroy");
        // The early return still closes the trace section, so begin and end stay paired.
        if (null == mClient) {
            TraceHelper.INSTANCE.endSection(traceToken);
            return;
        }
        mClient.mDestroyed = true;

        // The overlay callback is destroyed and its reference dropped, so it is not reused after
        // this.
        if (mClient.mOverlayCallback != null) {
            mClient.mOverlayCallback.destory();
            mClient.mOverlayCallback = null;
        }

        final LauncherClientService lc = mClient.mLauncherService;
        LauncherClient myClient = lc.getClient();
        // The service is unlinked only if it still points at this client; a different client
        // registered in the meantime is left alone.
        if (myClient != null && myClient.equals(mClient)) {
            lc.mClient = null;
            // During a configuration change the service stays connected. On a real teardown it is
            // stopped, disconnected, and cleared from the static slot if it is the instance held
            // there.
            if (mClient.mActivity != null && !mClient.mActivity.isChangingConfigurations()) {
                lc.setStopped(true);
                lc.disconnect();
                if (LauncherClientService.sInstance == lc) {
                    LauncherClientService.sInstance = null;
                }
            }
        }
        // Reached for every non-null client, whether or not the service branch above ran.
        mClient.onDestory();
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args) {
    }

    @Override
    public void onAttachedToWindow() {
        logLifecycle("onAttachedToWindow");
        Object traceToken = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onAttachedToWindow");
        if (mClient != null) {
            mClient.onAttachedToWindow();
        }
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    @Override
    public void onDetachedFromWindow() {
        logLifecycle("onDetachedFromWindow");
        Object traceToken = TraceHelper.INSTANCE.beginSection("LauncherCallbacksImp-onDetachedFromWindow");
        if (mClient != null) {
            mClient.onDetachedFromWindow();
        }
        TraceHelper.INSTANCE.endSection(traceToken);
    }

    @Override
    public void onHomeIntent(boolean internalStateHandled) {
        logLifecycle("onHomeIntent");
    }

    @Override
    public void hideOverlay(int duration) {
        // The duration is not used; hiding goes through shouldHideAssistScreen with the current
        // feed flag.
        shouldHideAssistScreen();
    }

    @Override
    public boolean startSearch(String initialQuery, boolean selectInitialQuery,
                               Bundle appSearchData) {
        return false;
    }

    @Override
    public boolean isAssistScreenEnable(Context context) {
        if (mClient != null) {
            return mClient.isAssistScreenEnable(context);
        }
        return false;
    }

    public void shouldHideAssistScreen() {
        if (mClient != null) {
            // Passes mFeedRunning, so the client knows whether the feed was running when the hide
            // was requested.
            mClient.hideOverlay(mFeedRunning);
        }
    }

    boolean isAssistScreenConnected() {
        if (mClient != null) {
            return mClient.isConnected();
        }
        return false;
    }

    void connectAssist(String tag) {
        logLifecycle(tag);
        DebugLog.d("LauncherClient", "connectAssist: mClient: " + mClient);
        if (mClient != null) {
            mClient.connectIfNecessary(false, false);
        }
    }

    /**
     * Logs the callback name, whether the overlay and client exist, and the client's showing flag;
     * it reports false when there is no client.
     */
    private void logLifecycle(String method) {
        StringBuilder sb = new StringBuilder();
        sb.append("LauncherCallbacksImp.").append(method).append(", mOverlay:").append(mOverlay != null).append(", mClient:").append(mClient != null).append(", assistShowing:");
        if (mClient != null) {
            sb.append(mClient.mAssistScreenShowing);
        } else {
            sb.append(false);
        }
        DebugLog.d("LauncherClient", sb.toString());
    }

    boolean isAssistScreenShown() {
        if (mClient == null) {
            return false;
        }
        return mClient.mAssistScreenShowing;
    }

    public void hideGoogleAssistIfScreenOff() {
        // Does nothing unless the feature check passes and the client reports the overlay as
        // showing. The hide then passes false rather than the feed flag.
        if (!FeatureOption.isSupportGoogleAssistant()) {
            return;
        }
        if (mClient != null && mClient.mAssistScreenShowing) {
            mClient.hideOverlay(false);
        }
    }
}
