// Stand-in for the vendor framework's description of a top app: its top activity, who launched it,
// whether it is the task's root and the orientation it asks for.
package com.oplus.app;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

public class OplusAppInfo {
    public ComponentName topActivity;
    public String launchedFromPackage;
    public boolean isRootActivity;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public OplusAppInfo() {
    }

    public OplusAppInfo(OplusAppInfo other) {
        topActivity = other.topActivity;
        launchedFromPackage = other.launchedFromPackage;
        isRootActivity = other.isRootActivity;
        orientation = other.orientation;
    }

    @Override
    public String toString() {
        return "OplusAppInfo{" + topActivity + ", from=" + launchedFromPackage + ", root=" + isRootActivity
                + ", orientation=" + orientation + "}";
    }
}
