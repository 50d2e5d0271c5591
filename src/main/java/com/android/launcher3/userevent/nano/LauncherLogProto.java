package com.android.launcher3.userevent.nano;

/**
 * The launcher's user-event log messages. Only the target that drag sources fill in is used.
 */
public final class LauncherLogProto {

    private LauncherLogProto() {
    }

    /** One step of the path to the item a user acted on. */
    public static final class Target {
        public int type;
        public int itemType;
        public int containerType;
        public int pageIndex;
        public int gridX;
        public int gridY;
    }
}
