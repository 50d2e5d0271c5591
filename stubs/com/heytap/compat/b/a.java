// Stand-in for the vendor compat SDK's UserHandle wrapper.
package com.heytap.compat.b;

import android.os.UserHandle;

public class a {
    public static int myUserId() throws com.heytap.compat.c.a.a {
        return UserHandle.myUserId();
    }
}
