/*
 * Collects a stream's bytes in memory in 4096-byte chunks and turns them into text at the end.
 */
package com.oppo.launcher.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers.
 */
public class FileOperationUtils {

    private FileOperationUtils() {
    }

    /** Reads the whole stream as UTF-8 text; null when it can't be read. */
    public static String inputStream2String(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            // read returns -1 only at end of stream. The stream is not closed here, so closing it
            // stays with the caller.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end keeps intact a UTF-8 character whose bytes span two reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
