/*
 * Decides whether an installed package is accepted by hashing its signing certificate and
 * comparing the hash with two fixed fingerprints. checkCallingPackagePermission is the entry
 * point. getMD5Sign reads the package's signatures through getApplicationSign and rebuilds the
 * first one as an X.509 certificate. It then digests the certificate's encoding with MD5 and
 * renders it as lowercase hex through byte2HexFormat. Any failure along the way yields null, which
 * matches neither constant, so the check returns false.
 */
package com.oppo.launcher.downloadApp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.oppo.launcher.DebugLog;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

class SignCheckUtil {
    private static final String TAG = "SignCheckUtil";

    /**
     * Stored as 32 lowercase hex characters, the form byte2HexFormat produces, so a plain equals
     * comparison works.
     */
    private static final String APP_STORE_MD5 = "7815c5174154b7ce33f023602106ecc6";

    private static final String APP_STORE_NEW_PK_MD5 = "201348a7b1f68e40974b6aaad66f1d19";

    /*
     * To get the package sign from other apps.
     */
    private static Signature[] getApplicationSign(Context context, String packageName) {
        // A null context or a null or empty name ends early with null, which getMD5Sign treats as
        // having no signature.
        if (context == null || TextUtils.isEmpty(packageName)) {
            DebugLog.d(TAG, "getApplicationSign -- illegal param!");
            return null;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // GET_SIGNATURES fills PackageInfo.signatures, and a name that is not installed throws
            // NameNotFoundException, which also yields null.
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "getApplicationSign -- error: " + e);
            return null;
        }

        if (pi == null) {
            DebugLog.e(TAG, "getApplicationSign -- packageInfo is null");
            return null;
        }

        return pi.signatures;
    }

    /*
     * To get the package MD5 sign from other apps.
     */
    private static String getMD5Sign(Context context, String packageName) {
        Signature[] signatures = getApplicationSign(context, packageName);
        if (signatures == null || signatures.length == 0) {
            return null;
        }

        // Only the first signature is hashed, and any further signers are ignored.
        byte[] rawCert = signatures[0].toByteArray();

        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            DebugLog.e(TAG, "getMD5Sign -- 1 error: " + e);
            return null;
        }

        X509Certificate x509Cert;
        try {
            x509Cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(rawCert));
        } catch (CertificateException e) {
            DebugLog.e(TAG, "getMD5Sign -- 2 error: " + e);
            return null;
        }

        String md5HexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5 = md.digest(x509Cert.getEncoded());
            md5HexString = byte2HexFormat(md5);

            DebugLog.d(TAG, "getMD5Sign -- md5HexString = " + md5HexString);
        } catch (Exception e) {
            DebugLog.e(TAG, "getMD5Sign -- 3 error: " + e);
        }
        return md5HexString;
    }

    /**
     * to format the MD5
     */
    private static String byte2HexFormat(byte[] b) {
        StringBuilder md5str = new StringBuilder(b.length * 2);
        for(int i = 0; i < b.length; i++) {
            // toHexString drops leading zeros and sign-extends, so byte 0x0a gives "a", which is
            // padded to "0a", while byte -1 gives "ffffffff", which is cut to "ff". Each byte thus
            // adds exactly two characters.
            String tmpStr = Integer.toHexString(b[i]);
            int len = tmpStr.length();
            if(len == 1) {
                tmpStr = "0" + tmpStr;
            }

            // negative bytes are sign-extended; keep only the last two hex digits
            if(len > 2) {
                tmpStr = tmpStr.substring(len-2, len);
            }

            md5str.append(tmpStr);
        }
        return md5str.toString();
    }

    static boolean checkCallingPackagePermission(Context context, String packageName) {
        String md5 = SignCheckUtil.getMD5Sign(context, packageName);
        // equals is called on the constants, so a null md5 gives false instead of throwing, and a
        // match with either fingerprint is enough to pass.
        boolean check1 = APP_STORE_MD5.equals(md5);
        boolean check2 = APP_STORE_NEW_PK_MD5.equals(md5);
        return check1 || check2;
    }
}
