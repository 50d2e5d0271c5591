package com.android.launcher3.logging;

/**
 * Builds the targets that user events are logged against.
 */
public class LoggerUtils {

    /** What a logged user event acted on: a container of the given type. */
    public static class Target {
        public final int containerType;

        Target(int containerType) {
            this.containerType = containerType;
        }

        @Override
        public String toString() {
            return "container:" + containerType;
        }
    }

    public static Target newContainerTarget(int containerType) {
        return new Target(containerType);
    }
}
