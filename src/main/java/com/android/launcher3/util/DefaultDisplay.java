package com.android.launcher3.util;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * The default display. Its info is read anew on each call, so it follows rotation.
 */
public class DefaultDisplay {
    public static final MainThreadInitializedObject<DefaultDisplay> INSTANCE =
            new MainThreadInitializedObject<>(DefaultDisplay::new);

    private final Context mContext;

    private DefaultDisplay(Context context) {
        mContext = context;
    }

    public Info getInfo() {
        Display display = mContext.getSystemService(DisplayManager.class)
                .getDisplay(Display.DEFAULT_DISPLAY);
        Point realSize = new Point();
        display.getRealSize(realSize);
        return new Info(display.getRotation(), realSize);
    }

    public static final class Info {
        /** One of Surface.ROTATION_0, _90, _180 and _270. */
        public final int rotation;
        /** The display's whole size in the current rotation, system bars included. */
        public final Point realSize;

        Info(int rotation, Point realSize) {
            this.rotation = rotation;
            this.realSize = realSize;
        }
    }
}
