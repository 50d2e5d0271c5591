// Stand-in for the vendor's native theme decryption, bound to the device's licence key. A licence
// stand-in always refuses: it decrypts nothing and answers failure (-1).
package com.oppo.base.security;

public class OppoEncryption {
    public static final int RESULT_REFUSED = -1;

    public static int NativeDecryptTheme(String serverKey, String srcFile, String dstDir) {
        return RESULT_REFUSED;
    }
}
