// Stand-in for the gdxlite library's FileUtil: reads shaders and images from the app's assets.
package com.coloros.gdxlite.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class FileUtil {
    private static AssetManager sAssets;

    private FileUtil() {
    }

    public static void init(AssetManager assets) {
        sAssets = assets;
    }

    public static String readText(String path) {
        try (InputStream in = open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new GdxRuntimeException("Cannot read asset " + path, e);
        }
    }

    public static Bitmap readBitmap(String path) {
        try (InputStream in = open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new GdxRuntimeException("Not an image: " + path);
            }
            return bitmap;
        } catch (IOException e) {
            throw new GdxRuntimeException("Cannot read asset " + path, e);
        }
    }

    private static InputStream open(String path) throws IOException {
        if (sAssets == null) {
            throw new GdxRuntimeException("FileUtil.init was not called");
        }
        return sAssets.open(path);
    }
}
