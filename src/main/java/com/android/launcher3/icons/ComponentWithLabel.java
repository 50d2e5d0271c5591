package com.android.launcher3.icons;

import android.content.ComponentName;
import android.os.UserHandle;

/**
 * A component with a label, such as a widget provider or a shortcut activity.
 */
public interface ComponentWithLabel {

    ComponentName getComponent();

    UserHandle getUser();

    CharSequence getLabel(android.content.pm.PackageManager pm);
}
