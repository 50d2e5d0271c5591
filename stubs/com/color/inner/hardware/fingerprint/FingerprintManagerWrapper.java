// Stand-in for the vendor framework's FingerprintManagerWrapper. The on-screen fingerprint icon is
// drawn by the device's sensor service, which is not rebuilt: these calls only log.
package com.color.inner.hardware.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.util.Log;

public class FingerprintManagerWrapper {
    private static final String TAG = "FingerprintManagerWrapper";

    public static void showFingerprintIcon(FingerprintManager manager) {
        Log.d(TAG, "showFingerprintIcon");
    }

    public static void hideFingerprintIcon(FingerprintManager manager) {
        Log.d(TAG, "hideFingerprintIcon");
    }
}
