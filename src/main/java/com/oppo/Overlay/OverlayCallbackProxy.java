/*
 * Picks the overlay callback implementation with FeatureOption.isSupportGoogleAssistant(), using
 * GoogleOverlayCallback or LauncherOverlayCallback. It exposes that callback cast to the interface
 * the matching overlay service expects. setup binds the callback to the client and window through
 * create, and destory releases it. InnerHandler moves scroll progress, window attribute changes
 * and service status onto the main looper. It then applies them to a LauncherClient, the client's
 * scroll callback and the overlay window.
 */
package com.oppo.Overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.libraries.gsa.launcherclient.GoogleOverlayCallback;
import com.google.android.libraries.gsa.launcherclient.ISerializableScrollCallback;
import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.google.android.libraries.launcherclient.ILauncherOverlayCallback;
import com.heytap.assist.LauncherOverlayCallback;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;

public class OverlayCallbackProxy {
    /**
     * Set in the constructor. setup builds a new one only if it is null.
     */
    IOverlayCallbackProxy mOverlayCallbackProxy;

    public OverlayCallbackProxy() {
        if (FeatureOption.isSupportGoogleAssistant()) {
            mOverlayCallbackProxy = new GoogleOverlayCallback();
            return;
        }
        mOverlayCallbackProxy = new LauncherOverlayCallback();
    }

    /**
     * Its public fields must be assigned by the owner before messages are handled. While mClient
     * is null, every message is consumed and dropped.
     */
    public static class InnerHandler implements Handler.Callback  {
        private final Handler mUIHandler = new Handler(Looper.getMainLooper(), this);
        private static final float DRAGLAYER_MOVED_START_PROGRESS = 0.0f;
        private static final float DRAGLAYER_MOVED_FINISHED_PROGRESS = 1.0f;
        public LauncherClient mClient;
        private static final int MSG_OVERLAY_SCROLL_CHANGED = 2;
        private static final int MSG_OVERLAY_WINDOW_ATTR_CHANGED = 3;
        private static final int MSG_OVERLAY_STATUS_CHANGED = 4;

        private boolean mWindowHidden = false;
        public Window mWindow;
        public WindowManager mWindowManager;
        public int mWindowShift;

        public final void overlayScrollChanged(float progress) {
            // Drops any pending scroll message first, so a burst of updates delivers only the
            // latest progress.
            mUIHandler.removeMessages(MSG_OVERLAY_SCROLL_CHANGED);
            Message.obtain(mUIHandler, MSG_OVERLAY_SCROLL_CHANGED,
                    Float.valueOf(progress)).sendToTarget();
            if (progress > 0 && mWindowHidden) {
                mWindowHidden = false;
            }
        }

        /**
         * The status travels in arg1.
         */
        public final void overlayStatusChanged(int status) {
            Message.obtain(mUIHandler, MSG_OVERLAY_STATUS_CHANGED,
                    status, 0).sendToTarget();
        }

        public InnerHandler() {
        }

        @Override
        public boolean handleMessage(Message message) {
            if (mClient == null) {
                return true;
            }
            switch (message.what) {
                case MSG_OVERLAY_SCROLL_CHANGED:
                    // Applied only while bit 0 of the client's service state is set.
                    if ((mClient.mServiceState & 1) != 0) {
                        float progress = (float) message.obj;
                        mClient.mScrollCallback.onOverlayScrollChanged(progress);
                        // The assist screen counts as showing only at exactly 1.0. A partial
                        // progress such as 0.6 counts as not showing.
                        mClient.setAssistScreenShowing(
                                Float.compare(progress, DRAGLAYER_MOVED_FINISHED_PROGRESS) == 0
                                ? true : false);
                        // Logs only at the two endpoints, 0 and 1, not at every intermediate
                        // value.
                        if ((Float.compare(progress, DRAGLAYER_MOVED_FINISHED_PROGRESS) == 0)
                                || (Float.compare(progress, DRAGLAYER_MOVED_START_PROGRESS) == 0)) {
                            boolean showing = Float.compare(progress,
                                    DRAGLAYER_MOVED_FINISHED_PROGRESS) == 0 ? true : false;
                            DebugLog.i("LauncherClient", "onverlayScrollChanged, value:"
                                    + progress + ", mAssistScreenShowing:" + showing);
                        }
                    }
                    return true;
                case MSG_OVERLAY_WINDOW_ATTR_CHANGED:
                    // message.obj must be a Boolean. When showing, the window moves by
                    // mWindowShift and may extend past the screen bounds; otherwise x goes back to
                    // 0 and the flag is cleared.
                    WindowManager.LayoutParams newLp = mWindow.getAttributes();
                    boolean assistScreenShowing = (boolean) message.obj;

                    if (assistScreenShowing) {
                        newLp.x = mWindowShift;
                        newLp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    } else {
                        newLp.x = 0;
                        newLp.flags &= (~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    }
                    mWindowManager.updateViewLayout(mWindow.getDecorView(), newLp);
                    return true;
                case MSG_OVERLAY_STATUS_CHANGED:
                    // The same status becomes the client's service state and, when the scroll
                    // callback supports it, its persistent flags. OppoLauncherOverlay masks these
                    // flags to bits 3 and 4.
                    mClient.setServiceState(message.arg1);
                    if (mClient.mScrollCallback instanceof ISerializableScrollCallback) {
                        ((ISerializableScrollCallback) mClient.mScrollCallback).setPersistentFlags(
                                message.arg1);
                    }
                    return true;
                default:
                    // Unknown messages return false, so Handler's own handleMessage receives them.
                    return false;
            }
        }
    }

    public void setup(LauncherClient client, WindowManager windowManager, Window window) {
        if (mOverlayCallbackProxy == null) {
            if (FeatureOption.isSupportGoogleAssistant()) {
                mOverlayCallbackProxy = new GoogleOverlayCallback();
            } else {
                mOverlayCallbackProxy = new LauncherOverlayCallback();
            }
        }
        mOverlayCallbackProxy.create(client, windowManager, window);
    }

    /**
     * Each cast throws ClassCastException if the other implementation was chosen, so the caller
     * must match the FeatureOption choice.
     */
    public ILauncherOverlayCallback getGoogleOverlayCallback() {
        return (ILauncherOverlayCallback)mOverlayCallbackProxy;
    }

    public com.heytap.assist.ILauncherOverlayCallback getHeytapOverlayCallBack() {
        return (com.heytap.assist.ILauncherOverlayCallback)mOverlayCallbackProxy;
    }

    public void destory() {
        if (mOverlayCallbackProxy != null) {
            mOverlayCallbackProxy.destroy();
        }
    }
}
