package com.android.launcher3.uioverrides;

import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.util.TouchController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher of this product with recents: it adds the product's touch controllers, which
 * turn gestures on the home screen into state changes.
 */
public class QuickstepLauncher extends BaseQuickstepLauncher {

    @Override
    public TouchController[] createTouchControllers() {
        ArrayList<TouchController> list = new ArrayList<>(Arrays.asList(super.createTouchControllers()));
        return list.toArray(new TouchController[list.size()]);
    }
}
