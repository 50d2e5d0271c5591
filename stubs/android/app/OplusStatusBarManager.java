// Stand-in for the vendor framework's status bar manager: whether the top app is fullscreen,
// kept in memory as the status bar reports it.
package android.app;

import android.os.RemoteException;

public class OplusStatusBarManager {
    private static volatile boolean sTopIsFullscreen;

    public boolean getTopIsFullscreen() throws RemoteException {
        return sTopIsFullscreen;
    }

    /** What the status bar reports when the top window enters or leaves fullscreen. */
    public static void setTopIsFullscreen(boolean fullscreen) {
        sTopIsFullscreen = fullscreen;
    }
}
