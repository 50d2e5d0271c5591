// Stand-in for the backup SDK's native backup service, which copies app data folders and packs
// them into tar files: folder copies with java.io, tar files through Apache Commons Compress.
// Each call returns 0 on success and a negative value on failure.
package com.coloros.backup.sdk.utils;

import com.coloros.backup.sdk.v2.common.utils.FileUtils;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class BackupRestoreSrv {
    public int backup(String srcFolder, String dstFolder) {
        return copy(new File(srcFolder), new File(dstFolder));
    }

    public int restore(String srcFolder, String dstFolder) {
        return copy(new File(srcFolder), new File(dstFolder));
    }

    /** Packs the folder's files into the tar file, named by their path inside the folder. */
    public int tar(String tarFile, String srcFolder, String excludeArgs) {
        File root = new File(srcFolder);
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tarFile))) {
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            addToTar(out, root, "");
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public int unTar(String tarFile, String dstFolder) {
        return unTar(tarFile, dstFolder, null);
    }

    /** Unpacks the tar file into the folder; "--exclude=NAME" leaves out entries under NAME. */
    public int unTar(String tarFile, String dstFolder, String excludeArgs) {
        String excluded = excludeArgs != null && excludeArgs.startsWith("--exclude=")
                ? excludeArgs.substring("--exclude=".length()) : null;
        File root = new File(dstFolder);
        try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(tarFile))) {
            TarArchiveEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (excluded != null && !excluded.isEmpty()
                        && (entry.getName().equals(excluded) || entry.getName().startsWith(excluded + "/"))) {
                    continue;
                }
                File target = new File(root, entry.getName());
                if (!target.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    return -1;
                }
                if (entry.isDirectory()) {
                    FileUtils.mkdirs(target);
                } else {
                    FileUtils.mkdirs(target.getParentFile());
                    try (OutputStream out = new FileOutputStream(target)) {
                        copyStream(in, out);
                    }
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public int cleardir(String folder) {
        return FileUtils.deleteFileOrFolder(new File(folder)) ? 0 : -1;
    }

    private static void addToTar(TarArchiveOutputStream out, File file, String name) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                addToTar(out, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
            }
        } else if (file.isFile()) {
            TarArchiveEntry entry = new TarArchiveEntry(file, name);
            out.putArchiveEntry(entry);
            try (InputStream in = new FileInputStream(file)) {
                copyStream(in, out);
            }
            out.closeArchiveEntry();
        }
    }

    private static int copy(File src, File dst) {
        try {
            copyTree(src, dst);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void copyTree(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            FileUtils.mkdirs(dst);
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyTree(child, new File(dst, child.getName()));
                }
            }
        } else if (src.isFile()) {
            FileUtils.mkdirs(dst.getParentFile());
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            throw new IOException("no such file: " + src);
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
