// Stand-in for the OAPS SDK's package check (obfuscated name): whether a package is installed.
package com.cdo.oaps;

import android.content.Context;
import android.content.pm.PackageManager;

public class l {
    public static boolean b(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
