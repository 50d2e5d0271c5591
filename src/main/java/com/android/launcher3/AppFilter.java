package com.android.launcher3;

import android.content.Context;

public class AppFilter {
    public static AppFilter newInstance(Context context) { return new AppFilter(); }
}
