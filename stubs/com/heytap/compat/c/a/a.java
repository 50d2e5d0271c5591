// Stand-in for the vendor compat SDK's "unsupported API version" exception (obfuscated name kept
// as the callers import it): thrown when a compat call is not available on this platform level.
package com.heytap.compat.c.a;

public class a extends Exception {
    public a() {
        super();
    }

    public a(String message) {
        super(message);
    }
}
