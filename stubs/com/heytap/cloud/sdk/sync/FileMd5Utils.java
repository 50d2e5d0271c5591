// Stand-in for the cloud SDK's MD5 helper: the MD5 digest, as lowercase hex, of the file that a
// content Uri (the cloud app's file provider) opens.
package com.heytap.cloud.sdk.sync;

import android.content.Context;
import android.net.Uri;

import com.heytap.cloud.sdk.base.CloudLog;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMd5Utils {
    private static final String TAG = "FileMd5Utils";

    public static String computeMd5(Context context, Uri uri) {
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (pfd == null) {
                return null;
            }
            InputStream in = new FileInputStream(pfd.getFileDescriptor());
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            CloudLog.e(TAG, "computeMd5 " + uri + ": " + e);
            return null;
        }
    }

    public static String getFileMd5(Context context, Uri uri) {
        return computeMd5(context, uri);
    }
}
