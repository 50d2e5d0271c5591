// Stand-in for the vendor compat SDK's package delete observer.
package com.heytap.compat.a.a;

public interface b {
    void packageDeleted(String packageName, int returnCode);
}
