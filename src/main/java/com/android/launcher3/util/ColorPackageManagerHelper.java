package com.android.launcher3.util;

import android.content.Context;
import android.content.pm.OplusPackageManager;

/**
 * Package helpers of this product: a frozen app (disabled by the freeze feature) is thawed when
 * the user puts it back to use, for example by adding its widget.
 */
public class ColorPackageManagerHelper {

    private final OplusPackageManager mOplusPackageManager = new OplusPackageManager();

    public ColorPackageManagerHelper(Context context) {
        // The freeze states are the system's, the same for every context.
    }

    /** Thaws {@code packageName} of user {@code userId} when it is frozen. */
    public void unFreezePackageIfNeeded(String packageName, int userId) {
        if (mOplusPackageManager.getOplusFreezePackageState(packageName, userId)
                == OplusPackageManager.STATE_FROZEN) {
            mOplusPackageManager.setOplusFreezePackageState(packageName, userId,
                    OplusPackageManager.STATE_NORMAL);
        }
    }
}
