/*
 * Hashing helpers plus package and activity lookups. getSignature fetches a package's signing
 * certificates through PackageManager and returns the lowercase hex SHA-256 of the first one, or
 * an empty string when there are none. Every hashing helper formats its digest with toHex and
 * returns an empty string when an exception is caught inside its try block. reflectGetReferrer
 * reads a private Activity field by reflection.
 */
package com.android.quickstep.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.coloros.gdxlite.Debugger;
import com.oppo.launcher.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtils {
    private static final String TAG = "SignatureUtils";

    private static Charset sUtf8 = Charset.forName("UTF-8");

    /**
     * encrypt by MD5
     *
     */
    private static String encrypt(File file) {
        InputStream in = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads the file in 10240-byte chunks so it is never loaded whole; any exception falls
            // through to the empty result, and the stream is closed in finally either way.
            byte[] bytes = new byte[10240];
            int byteCount;
            while ((byteCount = in.read(bytes)) != -1) {
                digester.update(bytes, 0, byteCount);
            }
            bytes = digester.digest();
            return toHex(bytes);
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Debugger.e(TAG, "InputStream close failed : " + e.getMessage());
                }
            }
        }
        return "";
    }
    // change source from string to hex, 32bit
    private static String encrypt(String source) {
        // Hashes the UTF-8 bytes of source; a successful MD5 digest is 16 bytes, so the result is
        // 32 hex characters.
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(source.getBytes("utf-8"));
            byte[] bytes = digester.digest();
            return toHex(bytes);
        } catch (Exception e) {
        }
        return "";
    }

    private static String encrypt(byte[] bytes) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(bytes);
            byte[] messageDigest = digester.digest();
            return toHex(messageDigest);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Formats each byte as two lowercase hex digits: a byte of -5 becomes 251 and prints as "fb",
     * and 10 is padded to "0a", so the output is twice the input length.
     */
    private static String toHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length * 2);
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }

    /**
     * Creates a Base16-encoded HMAC-SHA1 hash of {@code message} using {@code key}.
     */
    private static String hmacSha1(String message, String key) {
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(sUtf8), "HmacSHA1");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(spec);
            mac.update(message.getBytes(sUtf8));
            return toHex(mac.doFinal());
        } catch (Exception e) {
            // ignore
        }

        return "";
    }

    private static String sha256(String str) {
        try {
            // Null or empty input returns early without hashing.
            if (TextUtils.isEmpty(str)) {
                return "";
            }
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            byte[] bytes = str.getBytes(sUtf8);
            byte[] messageDigest = digester.digest(bytes);
            return toHex(messageDigest);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns null for a null or empty package name, an unknown package, or a missing signatures
     * array.
     */
    private static Signature[] getRawSignature(Context ctx, String pkg) {
        if (null == pkg || pkg.length() == 0) {
            return null;
        }
        Signature[] sigs;
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        sigs = pi == null ? null : pi.signatures;
        return sigs;
    }

    public static String getSignature(Context ctx, String pkg) {
        Signature[] signs = getRawSignature(ctx, pkg);
        if (signs != null && signs.length != 0) {
            // Only the first signing certificate is hashed, as SHA-256 of its character string,
            // giving 64 hex characters.
            return sha256(signs[0].toCharsString());
        }
        DebugLog.e(TAG, "signs is null");
        return "";
    }

    /**
     * Reads the private mReferrer field of android.app.Activity; the context must be an Activity,
     * otherwise get throws and the catch leaves the empty default. A null field value is returned
     * as null.
     */
    public static String reflectGetReferrer(Context context) {
        String referrer = "";
        try {
            Class<?> activity = Class.forName("android.app.Activity");
            Field filed = activity.getDeclaredField("mReferrer");
            filed.setAccessible(true);
            referrer = (String) filed.get(context);
        } catch (Exception e) {
       }
        return referrer;
    }
}
