package com.android.launcher3.util;

import android.content.Context;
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
        return new Info(display.getRotation());
    }

    public static final class Info {
        /** One of Surface.ROTATION_0, _90, _180 and _270. */
        public final int rotation;

        Info(int rotation) {
            this.rotation = rotation;
        }
    }
}
