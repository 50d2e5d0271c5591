// Stand-in for the backup SDK's exception handler: logs what the engine and its proxies catch.
package com.coloros.backup.sdk.v2.common.utils;

public class BRExceptionHandler {
    public void catchThrowable(int type, Throwable throwable) {
        BRLog.e("BRExceptionHandler", "type " + type + ": " + throwable);
    }
}
