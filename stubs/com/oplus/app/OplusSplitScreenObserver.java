// Stand-in for the vendor framework's split screen observer base class.
package com.oplus.app;

import android.os.Bundle;
import android.os.RemoteException;

public class OplusSplitScreenObserver implements IOplusSplitScreenObserver {
    @Override
    public void onStateChanged(String action, Bundle bundle) throws RemoteException {
    }
}
