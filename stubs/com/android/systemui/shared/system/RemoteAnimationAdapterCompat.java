// Stand-in for SystemUI's shared library RemoteAnimationAdapterCompat: wraps a runner into the
// framework's RemoteAnimationAdapter, turning the system's targets into compat targets and the
// runner's end into the system's finished callback.
package com.android.systemui.shared.system;

import android.os.RemoteException;
import android.util.Log;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;

public class RemoteAnimationAdapterCompat {
    private static final String TAG = "RemoteAnimationAdapterCompat";

    private final RemoteAnimationAdapter mWrapped;

    public RemoteAnimationAdapterCompat(RemoteAnimationRunnerCompat runner, long duration,
            long statusBarTransitionDelay) {
        mWrapped = new RemoteAnimationAdapter(wrapRemoteAnimationRunner(runner), duration,
                statusBarTransitionDelay);
    }

    RemoteAnimationAdapter getWrapped() {
        return mWrapped;
    }

    private static IRemoteAnimationRunner.Stub wrapRemoteAnimationRunner(
            final RemoteAnimationRunnerCompat remoteAnimationAdapter) {
        return new IRemoteAnimationRunner.Stub() {
            @Override
            public void onAnimationStart(int transit, RemoteAnimationTarget[] apps,
                    RemoteAnimationTarget[] wallpapers, RemoteAnimationTarget[] nonApps,
                    final IRemoteAnimationFinishedCallback finishedCallback) {
                remoteAnimationAdapter.onAnimationStart(RemoteAnimationTargetCompat.wrap(apps),
                        RemoteAnimationTargetCompat.wrap(wallpapers), () -> {
                            try {
                                finishedCallback.onAnimationFinished();
                            } catch (RemoteException e) {
                                Log.e(TAG, "Failed to call app controlled animation finished", e);
                            }
                        });
            }

            @Override
            public void onAnimationCancelled() {
                remoteAnimationAdapter.onAnimationCancelled();
            }
        };
    }
}
