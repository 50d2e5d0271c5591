// Stand-in for SystemUI's shared library ISystemUiProxy: the calls that the launcher makes into
// SystemUI. SystemUI is another program; with none here the proxy is null and callers skip it.
package com.android.systemui.shared.recents;

import android.os.RemoteException;
import android.view.MotionEvent;

import java.util.List;

public interface ISystemUiProxy {
    void setShelfHeight(boolean visible, int shelfHeight) throws RemoteException;

    /** Injects a touch sequence into the app below the gesture area. */
    void notifyInjectAllEvent(MotionEvent down, MotionEvent up, List<MotionEvent> moves)
            throws RemoteException;

    void notifyInjectEvent(MotionEvent down, MotionEvent up) throws RemoteException;

    /** Injects a key press (down and up) of the key code. */
    void notifyKeyEvent(int keyCode) throws RemoteException;

    /** Asks the user to pin the screen to the task. */
    void startScreenPinning(int taskId) throws RemoteException;
}
