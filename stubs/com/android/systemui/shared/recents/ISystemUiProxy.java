// Stand-in for SystemUI's shared library ISystemUiProxy: the calls that the launcher makes into
// SystemUI. SystemUI is another program; with none here the proxy is null and callers skip it.
package com.android.systemui.shared.recents;

import android.os.RemoteException;

public interface ISystemUiProxy {
    void setShelfHeight(boolean visible, int shelfHeight) throws RemoteException;
}
