/*
 * Helpers for a theme service: they read a default wallpaper bitmap out of a theme zip, copy
 * streams to files, and decrypt a theme package for this device. Decryption pulls a key entry from
 * the archive and DES-decrypts it with a fixed class key into a sidecar file. It then checks that
 * the key holds the device ID and hands the rest of the key, with an extracted payload, to a
 * native decrypt routine. Both moveFile overloads are the shared extraction step for the wallpaper
 * and decryption paths. The only mutable state is the device ID that getImei caches.
 */
package com.oppo.launcher.themeservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.oppo.base.security.OPPODes;
import com.oppo.base.security.OppoEncryption;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ThemeUtil {

    public static final String FRAMEWORK_RES_PATH = "/system/framework/framework-res.apk";
    public static final String SYSTEM_THEME_PREFIX = "/system/framework/";
    public static final String DEST_THEME_DIR = "/data/system/theme/";

    public static final int BUFF_SIZE = (1024 * 1024);

    public static final String TAG = "ThemeUtil";
    public static final boolean LOGEV = true;
    public static final int PRODUCT_CHANGE_OK = 0;
    public static final int PRODUCT_INUSING = 1;
    public static final int PRODUCT_INVILD = 2;
    private static String DES_KEY = "PLACEHLD";
    /**
     * These two codes are returned by decryptTheme next to whatever the native decrypt returns.
     * They are static but not final, so other code can reassign them.
     */
    public static int THEME_FAILED = -1;
    public static int KEY_FILE_NOTEXIST = -2;

    public static final String KEY_UUID = "persist.sys.oppo.theme_uuid";

    public static final String KEY_EDITOR_VERSION = "persist.sys.oppo.EditorVersion";

    public static final String THEME_APK_FOR_MD5 = "theme.apk";
    public static final String KEY_FOR_THEME_APK = "assets/key";
    public static final String KEY_FOR_THEME_APK_NEW = "key";

    public static final int COMPLETE = 3;

    /**
     * The device ID is cached here by getImei on its first call and shared by every later call in
     * the process.
     */
    private static String IMEI = null;

    public static final int THEME_TYPE = 3;
    

    public static final String INTENT_APPLY_COMPLETE = "android.intent.action.completeApply";
    public static final String LAUNCHER = "com.oppo.launcher";
    public static final String ACTION_THEME_SERVICE = "com.oppo.service.SetResourceService";
    public static final String ICONS = "icons";
    //the apply status
    public static final String APPLY_STATUS = "apply_status";
    public static final String FILE_PATH = "file path";
    public static final String PACKAGE_NAME = "package name";
    public static final String PRODUCT_TYPE = "product type";
    
    public static final int KEY_LOCK_MODE_NORMAL = 0;
    public static final int KEY_LOCK_MODE_POWER = 1;
    public static final int KEY_LOCK_MODE_POWER_HOME = 2;

    /**
     * Candidates are tried in this order and the first present entry wins, so png beats jpg and
     * the oppo_ name beats the plain one.
     */
    private static final String[] PREFIX_THEME_WALLPAPER = {
            "res/drawable/oppo_default_wallpaper.png", "res/drawable/default_wallpaper.png",
            "res/drawable/oppo_default_wallpaper.jpg", "res/drawable/default_wallpaper.jpg"
    };

    /**
     * The xxhdpi wallpaper is preferred over the hdpi one when a nested wallpaper archive holds
     * both.
     */
    private static final String[] ROM_THEME_WALLPAPER_PATH = {
            "res/drawable-xxhdpi/oppo_default_wallpaper.png",
            "res/drawable-hdpi/oppo_default_wallpaper.png"
    };

    /**
     * nMode is sent unchecked as the KeyLockMode extra, together with a fixed ProcessName extra.
     */
    public static void setPauseEventMode(int nMode, Context context) {
        Intent keyintent = new Intent("com.oppo.intent.action.KEY_LOCK_MODE");
        keyintent.putExtra("KeyLockMode", nMode);
        keyintent.putExtra("ProcessName", "com.android.individuationSettings:individuationSetting");
        context.sendBroadcast(keyintent);
    }

    /**
     * Logs only while LOGEV is true, and LOGEV is a compile-time true here.
     */
    public static void myLog(String msg) {
        if (LOGEV) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Decodes the first PREFIX_THEME_WALLPAPER entry found in the archive at filePath. Any
     * exception is logged and null is returned. The finally block closes the stream and the zip on
     * every path.
     */
    public static Bitmap getWpbyOldTheme(String filePath) {
        Bitmap wp = null;
        ZipFile zipFile = null;
        InputStream is = null;
        ZipEntry zipEntry = null;

        try {
            zipFile = new ZipFile(filePath);
            // If no candidate matches, zipEntry stays null and getInputStream throws, so the catch
            // makes the method return null.
            for (int y = 0; y < PREFIX_THEME_WALLPAPER.length; y++) {
                zipEntry = zipFile.getEntry(PREFIX_THEME_WALLPAPER[y]);
                if (zipEntry != null) {
                    Log.i(TAG,"getWpbyOldTheme:" + PREFIX_THEME_WALLPAPER[y]);
                    break;
                }
            }
            is = zipFile.getInputStream(zipEntry);
            wp = BitmapFactory.decodeStream(is);

        } catch (Exception e) {
            Log.d(TAG, "getWpbyOldTheme Exception" + e);
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return wp;
    }

    /**
     * The theme's "wallpaper" entry is itself a zip. It is extracted to /data/wallpaper, reopened
     * as an archive, and its first ROM_THEME_WALLPAPER_PATH entry is decoded, with null returned
     * on any exception.
     */
    public static Bitmap getWpbyRomTheme(String filePath) {
        String destPath = "/data/wallpaper";
        Bitmap wp = null;
        ZipFile zipFile = null;
        InputStream is = null;
        ZipEntry zipEntry = null;

        try {
            moveFile(filePath, "wallpaper", destPath);
            zipFile = new ZipFile(destPath);

            for (int y = 0; y < ROM_THEME_WALLPAPER_PATH.length; y++) {
                zipEntry = zipFile.getEntry(ROM_THEME_WALLPAPER_PATH[y]);
                if (zipEntry != null) {
                    Log.i(TAG,"getWpbyRomTheme:" + ROM_THEME_WALLPAPER_PATH[y]);
                    break;
                }
            }
            is = zipFile.getInputStream(zipEntry);
            wp = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            Log.d(TAG, "getWpbyRomTheme Exception" + e);
            e.printStackTrace();
        } finally {
            // The extracted copy is deleted on every path, including failures, so nothing is left
            // in /data.
            File f = new File(destPath);
            if (f != null && f.exists()) {
                f.delete();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return wp;
    }

    /**
     * Returns false if the source cannot be opened or the copy fails. The input stream is closed
     * either way.
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        boolean copyResult;

        try {
            final InputStream inputStream = new FileInputStream(sourceFile);
            try {
                copyResult = copyToFile(inputStream, targetFile);
            } finally {
                inputStream.close();
            }
        } catch (final IOException e) {
            copyResult = false;
        }

        return copyResult;
    }

    /**
     * Replaces destFile with the whole stream, copying 4 KB at a time. Before closing, it flushes
     * and fsyncs so the bytes reach storage, and a failed sync is ignored. It returns true only if
     * every write and the close succeed. The caller keeps ownership of inputStream, which is not
     * closed here.
     */
    public static boolean copyToFile(InputStream inputStream, File destFile) {
        boolean copyResult = false;

        try {
            if (destFile.exists()) {
                destFile.delete();
            }

            final FileOutputStream out = new FileOutputStream(destFile);

            try {
                final byte[] buffer = new byte[4096];

                // read returns -1 at end of stream, so a zero-length read just loops again instead
                // of ending the copy.
                for (int bytesRead; (bytesRead = inputStream.read(buffer)) >= 0;) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.flush();

                try {
                    out.getFD().sync();
                } catch (IOException e) {
                    // EMPTY
                }

                out.close();
            }

            copyResult = true;
        } catch (final IOException e) {
            copyResult = false;
        }

        return copyResult;
    }

    public static String getSDRoot() {
        return Environment.getExternalStorageDirectory().getPath();
    }
    
    /**
     * No separator is inserted between the storage root and the string resource. With root
     * "/sdcard" and resource "/Themes" the path is "/sdcard/Themes". The path is returned even
     * when mkdirs fails.
     */
    public static String getThemePath(Context cont, int id) {
        File file = null;
        boolean flag = false;
        String path = getSDRoot() + cont.getString(id);
        myLog(path);
        file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            myLog("getThemePath:create dir!");
            try {
                flag = file.mkdirs();
                myLog("getThemePath:falg = " + flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Copies the zip entry named source to the target path. If the entry is missing, nothing is
     * written and no target file is created. The zip is closed on every path.
     */
    public static void moveFile(String is, String source, String target) throws Exception {
        ZipFile zf = new ZipFile(is);
        try {
            ZipEntry zn = zf.getEntry(source);
            if (zn != null) {
                InputStream ism = zf.getInputStream(zn);
                moveFile(ism, target);
            }
        } finally {
            zf.close();
        }
    }

    /**
     * Overwrites target with the stream in chunks of about 1 MB and closes both streams, even on
     * failure. The loop stops on any read that returns 0 or less.
     */
    public static void moveFile(InputStream ism, String target) throws Exception {
        try {
            FileOutputStream fos = new FileOutputStream(target);
            try {
                byte[] bt = new byte[1024000];
                int read;
                while ((read = ism.read(bt)) > 0) {
                    fos.write(bt, 0, read);
                }
            } finally {
                fos.close();
            }
        } finally {
            ism.close();
        }
    }

    /**
     * Returns KEY_FILE_NOTEXIST when the archive has neither key entry. It returns THEME_FAILED
     * when the key lacks the device ID or any exception escapes. Otherwise it returns the native
     * decrypt's result.
     */
    public static int decryptTheme(Context context, String themeFile, String desDir, boolean bOldTheme) {
        int ret = THEME_FAILED;
        try {
            ZipFile zipFile = new ZipFile(themeFile);
            // The old "assets/key" location is checked first, then the root-level "key".
            ZipEntry zipEntry = zipFile.getEntry(KEY_FOR_THEME_APK);
            if(zipEntry == null) {
                zipEntry = zipFile.getEntry(KEY_FOR_THEME_APK_NEW);
            }
            
            if (zipEntry == null) {
                ret = KEY_FILE_NOTEXIST;
            } else {
                if (zipEntry != null) {
                    InputStream ism = zipFile.getInputStream(zipEntry);
                    // Sidecar names are suffixes on desDir: for desDir "/data/system/theme/x" they
                    // are x.key.tmp and x.key in the same directory.
                    String tmpKeyFileName = desDir + ".key.tmp";
                    String keyFileName = desDir + ".key";

                    File tmpKeyFile = new File(tmpKeyFileName);
                    ThemeUtil.moveFile(ism, tmpKeyFileName);
                    OPPODes des = new OPPODes();
                    // The extracted key is decrypted with the class's fixed DES key into
                    // keyFileName, which is then read back as text.
                    des.decryptFile(tmpKeyFile.getAbsolutePath(), DES_KEY, keyFileName);

                    File keyFile = new File(keyFileName);
                    FileInputStream keyFin = new FileInputStream(keyFile);
                    BufferedReader inputBf = new BufferedReader(new InputStreamReader(keyFin));

                    StringBuffer keyBf = new StringBuffer();
                    String strKeyFline;

                    // readLine drops line breaks, so a key file spanning several lines becomes one
                    // joined string.
                    while ((strKeyFline = inputBf.readLine()) != null) {
                        keyBf.append(strKeyFline);
                    }

                    String strLocalKey = keyBf.toString();
                    String imei = ThemeUtil.getImei(context);

                    // The check accepts the device ID anywhere in the key. The substring below
                    // then always drops the first imei.length() characters: with ID "123" and key
                    // "123ABC", strServerKey is "ABC".
                    if (!strLocalKey.contains(imei)) {
                        ret = THEME_FAILED;
                        return ret;
                    }

                    String strServerKey = strLocalKey.substring(imei.length(),
                            strLocalKey.length());

                    ZipEntry ze = null;
                    // Old themes decrypt the theme.apk entry and newer ones decrypt themeInfo.xml.
                    if (bOldTheme) {
                        ze = zipFile.getEntry(THEME_APK_FOR_MD5);
                    } else {
                        ze = zipFile.getEntry("themeInfo.xml");
                    }

                    // Any previous output is removed so the native call writes desDir fresh.
                    File deFile = new File(desDir);
                    if (deFile.exists()) {
                        deFile.delete();
                    }

                    String tmpFileName = desDir + ".tmp";

                    InputStream in;
                    // An extraction failure is only logged, and the native decrypt still runs on
                    // whatever temp file exists.
                    try {
                        in = zipFile.getInputStream(ze);
                        ThemeUtil.moveFile(in, tmpFileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    File theme = new File(tmpFileName);

                    // The native routine decrypts the temp payload into desDir with the key
                    // remainder, and its return code becomes the method's result.
                    ret = OppoEncryption.NativeDecryptTheme(strServerKey, tmpFileName, desDir);
                    Log.e(TAG, "ret = " + ret);
                    // All three intermediate files are removed after decryption. The zip is closed
                    // only on this successful path.
                    if (theme.exists()) {
                        theme.delete();
                    }

                    if (tmpKeyFile.exists()) {
                        tmpKeyFile.delete();
                    }

                    if (keyFile.exists()) {
                        keyFile.delete();
                    }
                    zipFile.close();
                } else {
                    ret = KEY_FILE_NOTEXIST;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            ret = THEME_FAILED;
        }

        return ret;
    }

    /**
     * The ID is read once through TelephonyManager, which needs phone-state permission, and stays
     * cached. Later calls return it whatever context they pass.
     */
    public static String getImei(Context context) {
        if (IMEI == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = telephonyManager.getDeviceId();
        }
        return IMEI;
    }

}
