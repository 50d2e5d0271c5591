/*
 * Builds content URIs for sync data files and checks the MD5 digests of files named in a sync
 * Bundle. makeUri puts module, sync type, operator and a millisecond timestamp into a path on the
 * cloud file provider. checkDataMd5 goes through seven fixed URI/MD5 key pairs, and for each URI
 * present it compares the stored digest with one computed by FileMd5Utils through checkMd5.
 * Everything is static and keeps no shared state.
 */
package com.heytap.cloud.sdk.sync;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.cloud.sdk.base.CloudLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileProviderUtils {
    private static final String TAG = "FileProviderUtils";

    /**
     * Returns null and logs when any of module, syncType or operator is null or empty; a URI is
     * built only when all three are present.
     */
    public static Uri makeUri(String module, String syncType, String operator, boolean isResultUri) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(syncType)
                || TextUtils.isEmpty(operator)) {
            CloudLog.e(TAG, "makeUri module = " + module
                    + ", syncType = " + syncType + ", operation = " + operator);
            return null;
        }

        StringBuilder builder = new StringBuilder();

        builder.append("content://").append("com.heytap.cloud.FileProvider").append("/sync/sync_data/")
                .append(module).append("/");

        // With module "contact", syncType "backup" and operator "add", a result URI ends in
        // contact/backup_add_result_ plus a 17-digit timestamp, while the other branch ends in
        // contact/backup_add with the digits joined straight on.
        if (isResultUri) {
            builder.append(syncType)
                    .append("_")
                    .append(operator)
                    .append("_result_")
                    .append(formatTimestamp(System.currentTimeMillis()));
        } else {
            builder.append(syncType)
                    .append("_")
                    .append(operator)
                    .append(formatTimestamp(System.currentTimeMillis()));
        }

        // Two calls with the same arguments in the same millisecond give identical URIs, because
        // the timestamp is the only part that changes.
        return Uri.parse(builder.toString());
    }

    /**
     * Returns false for a null or empty bundle. Each of the seven pairs is checked only when its
     * URI string is non-empty, and a present URI without an MD5 fails. The first failure ends the
     * method, so later pairs are not checked. A non-empty bundle that holds none of these keys
     * passes.
     */
    public static boolean checkDataMd5(Context context, Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            CloudLog.w(TAG, "checkDataMD5 bundle is empty");
            return false;
        }

        String addUriStr = bundle.getString("add_metadata_uri");
        CloudLog.w(TAG, "checkDataMD5 add uriStr = " + addUriStr);
        // A missing or empty URI skips the pair entirely, so absent categories never cause a
        // failure.
        if (!TextUtils.isEmpty(addUriStr)) {
            String addMd5 = bundle.getString("add_metadata_md5");
            if (TextUtils.isEmpty(addMd5) || !checkMd5(context, Uri.parse(addUriStr), addMd5)) {
                return false;
            }
        }

        String updateUriStr = bundle.getString("update_metadata_uri");
        CloudLog.w(TAG, "checkDataMD5 update uriStr = " + updateUriStr);
        if (!TextUtils.isEmpty(updateUriStr)) {
            String updateMd5 = bundle.getString("update_metadata_md5");
            if (TextUtils.isEmpty(updateMd5)
                    || !checkMd5(context, Uri.parse(updateUriStr), updateMd5)) {
                return false;
            }
        }

        String deleteUriStr = bundle.getString("delete_metadata_uri");
        CloudLog.w(TAG, "checkDataMD5 delete uriStr = " + deleteUriStr);
        if (!TextUtils.isEmpty(deleteUriStr)) {
            String deleteMd5 = bundle.getString("delete_metadata_md5");
            if (TextUtils.isEmpty(deleteMd5)
                    || !checkMd5(context, Uri.parse(deleteUriStr), deleteMd5)) {
                return false;
            }
        }

        String syncDeleteUriStr = bundle.getString("syncdelete_metadata_uri");
        CloudLog.w(TAG, "checkDataMD5 syncdelete uriStr = " + syncDeleteUriStr);
        if (!TextUtils.isEmpty(syncDeleteUriStr)) {
            String syncDeleteMd5 = bundle.getString("syncdelete_metadata_md5");
            if (TextUtils.isEmpty(syncDeleteMd5)
                    || !checkMd5(context, Uri.parse(syncDeleteUriStr), syncDeleteMd5)) {
                return false;
            }
        }

        String overwriteUriStr = bundle.getString("overwrite_metadata_uri");
        CloudLog.w(TAG, "checkDataMD5 overwrite uriStr = " + overwriteUriStr);
        if (!TextUtils.isEmpty(overwriteUriStr)) {
            String overwriteMd5 = bundle.getString("overwrite_metadata_md5");
            if (TextUtils.isEmpty(overwriteMd5)
                    || !checkMd5(context, Uri.parse(overwriteUriStr), overwriteMd5)) {
                return false;
            }
        }

        String uploadUriStr = bundle.getString("upload_small_binary_file_uri");
        CloudLog.w(TAG, "checkDataMD5 upload uriStr = " + uploadUriStr);
        if (!TextUtils.isEmpty(uploadUriStr)) {
            String uploadMd5 = bundle.getString("upload_small_binary_file_md5");
            if (TextUtils.isEmpty(uploadMd5)
                    || !checkMd5(context, Uri.parse(uploadUriStr), uploadMd5)) {
                return false;
            }
        }

        String downloadUriStr = bundle.getString("download_small_binary_file_uri");
        CloudLog.w(TAG, "checkDataMD5 download uriStr = " + downloadUriStr);
        if (!TextUtils.isEmpty(downloadUriStr)) {
            String downloadMd5 = bundle.getString("download_small_binary_file_md5");
            if (TextUtils.isEmpty(downloadMd5)
                    || !checkMd5(context, Uri.parse(downloadUriStr), downloadMd5)) {
                return false;
            }
        }

        // Reached only when every URI that was present had a matching digest.
        return true;
    }

    private static boolean checkMd5(Context context, Uri uri, String md5) {
        if (context == null) {
            CloudLog.w(TAG, "checkMD5 context is null");
            return false;
        }

        if (uri == null) {
            CloudLog.w(TAG, "checkMD5 uri is null");
            return false;
        }

        if (TextUtils.isEmpty(md5)) {
            CloudLog.w(TAG, "checkMD5 md5 is empty");
            return false;
        }

        // If no digest could be computed, fileMD5 is probably null, and equals then returns false,
        // so the check fails.
        String fileMD5 = FileMd5Utils.getFileMd5(context, uri);

        // Exact, case-sensitive string comparison, so an uppercase hex digest does not match a
        // lowercase one.
        if (md5.equals(fileMD5)) {
            return true;
        }

        CloudLog.w(TAG, "checkMD5 md5 = " + md5 + ", fileMD5 = " + fileMD5);

        return false;
    }

    private static String formatTimestamp(long timeStamp) {
        Date date = new Date(timeStamp);
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        return formatter.format(date);
    }
}
