/*
 * Packs every regular file under a folder into a tar written to a descriptor that the backup
 * plugin opens, and unpacks such a tar by writing each entry under a destination root. Archiving
 * walks the folder tree depth first and names each entry by the file's absolute path without its
 * leading separator. Unpacking joins those names to the root. Both throw IOException when the
 * plugin gives no descriptor.
 */
package com.oppo.launcher.backup;

import com.coloros.backup.sdk.v2.common.utils.FileUtils;
import com.coloros.backup.sdk.v2.component.plugin.BRPlugin;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packs a data folder into a tar file in the backup folder and unpacks it again. The backup app
 * opens the tar file for the plugin. Entries are named by the files' absolute paths, so unpacking
 * into "" puts each file back where it was, and unpacking into a folder mirrors those paths there.
 */
public class TarToolUtils {

    public static void archive(BRPlugin plugin, String srcDir, String tarFile) throws IOException {
        FileDescriptor fd = plugin.getFileDescriptor(tarFile);
        if (fd == null) {
            throw new IOException("can't open " + tarFile);
        }
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(fd))) {
            // POSIX long-name mode stores entries whose path is longer than tar's 100-character
            // name field instead of failing on them.
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            add(out, new File(srcDir));
            // finish writes the tar's closing blocks, and the try block then closes the stream
            // over the descriptor.
            out.finish();
        }
    }

    public static void deArchive(BRPlugin plugin, String tarFile, String destPath) throws IOException {
        FileDescriptor fd = plugin.getFileDescriptor(tarFile);
        if (fd == null) {
            throw new IOException("can't open " + tarFile);
        }
        // An empty destination becomes the filesystem root, so the entry data/x/f is restored to
        // /data/x/f.
        File root = new File(destPath.isEmpty() ? File.separator : destPath);
        try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(fd))) {
            TarArchiveEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // A name that resolves outside the root, for example through "..", ends the unpack
                // with an IOException. Files already written stay in place.
                if (!target.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    throw new IOException("entry outside the destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils.mkdirs(target);
                    continue;
                }
                // Parent folders are made first because the tar may hold no directory entries; add
                // writes file entries only.
                FileUtils.mkdirs(target.getParentFile());
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
        }
    }

    private static void add(TarArchiveOutputStream out, File file) throws IOException {
        // listFiles returns null for anything that is not a directory, so files fall to the else
        // branch. An empty folder yields no entry and is not restored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(out, child);
            }
        } else if (file.isFile()) {
            String name = file.getAbsolutePath();
            // The leading separator is dropped, so /data/x/f is stored as data/x/f.
            out.putArchiveEntry(new TarArchiveEntry(file, name.startsWith(File.separator) ? name.substring(1) : name));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            out.closeArchiveEntry();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 16 KB chunks. On a tar input stream, read returns -1 at the end of the current
        // entry, so only that entry's bytes are written.
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
