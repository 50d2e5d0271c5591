// Stand-in for the vendor framework's system config files (OplusSettings): small files kept per
// user by the system; here they live under the app's data folder, in "oplus_settings".
package com.oplus.settings;

import android.content.Context;
import android.os.UserHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class OplusSettings {
    private static File file(Context context, String path) {
        return new File(new File(context.getDataDir(), "oplus_settings/" + UserHandle.myUserId()), path);
    }

    public static InputStream readConfig(Context context, String path, int type) throws IOException {
        return new FileInputStream(file(context, path));
    }

    public static void writeConfigString(Context context, String path, int type, String content) throws IOException {
        File file = file(context, path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("can't create " + parent);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
