// Stand-in for the backup SDK's file helpers.
package com.coloros.backup.sdk.v2.common.utils;

import java.io.File;

public class FileUtils {
    public static boolean mkdirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean isEmptyFolder(File dir) {
        String[] names = dir == null ? null : dir.list();
        return names == null || names.length == 0;
    }

    public static boolean deleteFileOrFolder(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrFolder(child);
            }
        }
        return file.delete();
    }
}
