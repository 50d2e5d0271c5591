// Stand-in for the vendor framework's split screen observer interface.
package com.oplus.app;

import android.os.Bundle;
import android.os.RemoteException;

public interface IOplusSplitScreenObserver {
    void onStateChanged(String action, Bundle bundle) throws RemoteException;
}
