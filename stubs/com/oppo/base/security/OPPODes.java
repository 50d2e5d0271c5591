// Stand-in for the vendor's theme licence decryption (DES of a paid theme's key file). A licence
// stand-in always refuses: nothing is decrypted, and the caller's theme counts as failed.
package com.oppo.base.security;

import java.security.GeneralSecurityException;

public class OPPODes {
    public void decryptFile(String srcFile, String key, String dstFile) throws GeneralSecurityException {
        throw new GeneralSecurityException("theme licence refused");
    }
}
