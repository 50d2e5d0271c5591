// Stand-in for the backup SDK's plugin handler: a running plugin's line back to the backup app.
// It reports progress and errors, and asks the app for what the plugin may not open itself (a
// file in the backup folder), waiting for the answer.
package com.coloros.backup.sdk.v2.component;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.coloros.backup.sdk.v2.common.utils.BRLog;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

public class BRPluginHandler {
    private static final String TAG = "BRPluginHandler";
    private static final long REPLY_TIMEOUT_MS = 10000;

    static final int MSG_INTENT = 2;
    static final int MSG_PROGRESS = 3;
    static final int MSG_ERROR = 4;

    private final Messenger mHost;
    private final Object mReplyLock = new Object();
    private Intent mReply;
    /** Kept open until the plugin ends, as the app keeps its side. */
    private final List<ParcelFileDescriptor> mDescriptors = new ArrayList<>();

    public BRPluginHandler(Messenger host) {
        mHost = host;
    }

    public void updateProgress(Bundle progress) {
        send(MSG_PROGRESS, progress, 0);
    }

    public void error(Bundle error) {
        send(MSG_ERROR, error, 0);
    }

    /** Asks the app to open a file for the plugin. */
    public FileDescriptor getFileDescriptor(String path) {
        Intent request = new Intent("get_file_descriptor");
        request.putExtra("file_path", path);
        request.putExtra("file_flag", ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        Intent reply = sendIntentForResult(request);
        ParcelFileDescriptor pfd = reply == null ? null : reply.getParcelableExtra("file_descriptor");
        if (pfd == null) {
            BRLog.e(TAG, "no file descriptor for " + path);
            return null;
        }
        synchronized (mDescriptors) {
            mDescriptors.add(pfd);
        }
        return pfd.getFileDescriptor();
    }

    /** Sends a request to the app and waits for the app to send it back, answered. */
    public Intent sendIntentForResult(Intent request) {
        synchronized (mReplyLock) {
            mReply = null;
            Bundle msgBundle = new Bundle();
            msgBundle.putParcelable("args", request);
            if (!sendRaw(MSG_INTENT, msgBundle, 1)) {
                return null;
            }
            long end = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
            while (mReply == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    BRLog.e(TAG, "no answer to " + request.getAction());
                    return null;
                }
                try {
                    mReplyLock.wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return mReply;
        }
    }

    void onIntentReturned(Intent reply) {
        synchronized (mReplyLock) {
            mReply = reply;
            mReplyLock.notifyAll();
        }
    }

    void send(int what, Bundle args, int arg1) {
        Bundle msgBundle = new Bundle();
        msgBundle.putBundle("args", args);
        sendRaw(what, msgBundle, arg1);
    }

    void sendReturn(int what, Bundle result) {
        Bundle msgBundle = new Bundle();
        msgBundle.putBundle("return", result);
        sendRaw(what, msgBundle, 0);
    }

    private boolean sendRaw(int what, Bundle msgBundle, int arg1) {
        try {
            mHost.send(Message.obtain(null, what, arg1, 0, msgBundle));
            return true;
        } catch (RemoteException e) {
            BRLog.e(TAG, "the backup app is gone: " + e);
            return false;
        }
    }

    void release() {
        synchronized (mDescriptors) {
            for (ParcelFileDescriptor pfd : mDescriptors) {
                try {
                    pfd.close();
                } catch (Exception e) {
                    BRLog.w(TAG, "close: " + e);
                }
            }
            mDescriptors.clear();
        }
    }
}
