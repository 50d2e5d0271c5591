package com.android.launcher3.pm;

import android.content.ComponentName;
import android.os.UserHandle;

import com.android.launcher3.util.ComponentKey;

/**
 * An activity that an app offers to configure a shortcut before it is added.
 */
public class ShortcutConfigActivityInfo extends ComponentKey {

    public ShortcutConfigActivityInfo(ComponentName cn, UserHandle user) {
        super(cn, user);
    }
}
