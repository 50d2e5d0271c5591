/*
 * Launcher layout modes paired with integer codes 0, 2 and 3; create maps 2 and 3 back, and turns
 * any other code, such as 1 or -1, into Standard.
 */
package com.oppo.launcher;

public enum LauncherMode {
    Standard(0),
    Drawer(2),
    Simple(3);

    private final int value;
    LauncherMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static LauncherMode create(int type) {
        if (type == 2) {
            return LauncherMode.Drawer;
        }

        if (type == 3) {
            return LauncherMode.Simple;
        }

        return LauncherMode.Standard;
    }
}
