// Stand-in for the vendor framework's window manager extras: whether the focused window ignores
// the HOME and MENU keys, kept in memory as the window manager reports it.
package android.view;

import android.os.RemoteException;

public class OplusWindowManager {
    private static volatile int sFocusedWindowIgnoreHomeMenuKey;

    public int getFocusedWindowIgnoreHomeMenuKey() throws RemoteException {
        return sFocusedWindowIgnoreHomeMenuKey;
    }

    /** What the window manager reports when focus moves to a window with that flag. */
    public static void setFocusedWindowIgnoreHomeMenuKey(int state) {
        sFocusedWindowIgnoreHomeMenuKey = state;
    }
}
