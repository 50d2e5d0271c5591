// Stand-in for the vendor framework's telephony manager extras: whether the phone has one SIM
// slot, from the platform's TelephonyManager.
package android.telephony;

import android.content.Context;

public class OplusOSTelephonyManager {
    private final Context mContext;

    private OplusOSTelephonyManager(Context context) {
        mContext = context;
    }

    public static OplusOSTelephonyManager getDefault(Context context) {
        return new OplusOSTelephonyManager(context);
    }

    public boolean isOplusSingleSimCard() {
        TelephonyManager tm = mContext.getSystemService(TelephonyManager.class);
        return tm != null && tm.getActiveModemCount() <= 1;
    }
}
