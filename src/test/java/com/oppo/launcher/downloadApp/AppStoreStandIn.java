package com.oppo.launcher.downloadApp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.android.launcher3.LauncherSettings;
import com.oppo.launcher.util.PackageChangeUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the app store, another program: installed with a certificate of its own (not the
 * store maker's), it reports its downloads to the launcher as the store does, writing each
 * download's state and progress to the launcher's download table from its own process, and
 * deleting a download from it when the user cancels the download.
 */
public final class AppStoreStandIn {

    /** The store's state codes of a download. */
    public static final int STARTED = 0;

    private static final int UID = 10077;

    /** A self-signed certificate: "CN=App store stand-in". */
    private static final String CERTIFICATE = "MIIBkTCCATegAwIBAgIUa3RXgldBUQjc7MSGRiQ7+cXPqAkwCgYIKoZIzj0EAwIwHTEbMBkGA1UEAwwSQXBwIHN0b3"
            + "JlIHN0YW5kLWluMCAXDTI2MTIxNjAzMzM0MVoYDzIxMjYxMTIyMDMzMzQxWjAdMRswGQYDVQQDDBJBcHAgc3RvcmUg"
            + "c3RhbmQtaW4wWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQoNjPY+KhaDo8jlFiKLFaXRHLg/FpA2UyYMOwK6ZXvQ6"
            + "IT4cNiWG4XqqHMAI0v8zZc8TdoWNmvK9VrgTDNI39eo1MwUTAdBgNVHQ4EFgQUAWWSbyRujjrCNaYnf54sFwSa+oww"
            + "HwYDVR0jBBgwFoAUAWWSbyRujjrCNaYnf54sFwSa+owwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAi"
            + "EApNk13pLz+5ureEVarkAarCZ8EzsfSmwJHNSfKTCg0pkCIBP74p4DgYDkwrFY+jst0G2LoXuGu841q9TaenLuedSP";

    private AppStoreStandIn() {
    }

    /** Installs the store, signed with its certificate, under its own user id. */
    public static void install() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = PackageChangeUtil.getMarketPackage();
        store.signatures = new Signature[] {new Signature(Base64.decode(CERTIFICATE, 0))};
        pm.installPackage(store);
        pm.setPackagesForUid(UID, store.packageName);
    }

    /** Reports the state (a store code) and progress of the app's download to the launcher. */
    public static void report(String packageName, String appName, int state, int progress) {
        ContentValues values = new ContentValues();
        values.put("packageName", packageName);
        values.put("appName", appName);
        values.put("installState", state);
        values.put("downloadProgress", progress);
        values.put("warningId", 0);
        ShadowBinder.CallingIdentity launcher = asStore();
        try {
            RuntimeEnvironment.getApplication().getContentResolver().update(
                    LauncherSettings.DownloadInfos.CONTENT_URI, values, null, null);
        } finally {
            ShadowBinder.setCallingIdentityForCurrentThread(launcher);
        }
    }

    /** The user cancels the app's download: the store deletes it from the launcher's table. */
    public static void cancel(String packageName) {
        ShadowBinder.CallingIdentity launcher = asStore();
        try {
            RuntimeEnvironment.getApplication().getContentResolver().delete(
                    LauncherSettings.DownloadInfos.CONTENT_URI, "packageName=?",
                    new String[] {packageName});
        } finally {
            ShadowBinder.setCallingIdentityForCurrentThread(launcher);
        }
    }

    /** Calls from the store's process; returns the launcher's identity to go back to. */
    private static ShadowBinder.CallingIdentity asStore() {
        return ShadowBinder.setCallingIdentityForCurrentThread(
                ShadowBinder.CallingIdentity.newBuilder().setUid(UID).setPid(UID).build());
    }
}
