package com.android.launcher3.config;

/**
 * Switches of the launcher core's features, each read through {@link BooleanFlag#get()}.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** Apps open from their adaptive icon's window. */
    public static final BooleanFlag ADAPTIVE_ICON_WINDOW_ANIM = new BooleanFlag(
            "ADAPTIVE_ICON_WINDOW_ANIM", true);

    /** Recents keeps the live task surface while it is shown. */
    public static final BooleanFlag ENABLE_QUICKSTEP_LIVE_TILE = new BooleanFlag(
            "ENABLE_QUICKSTEP_LIVE_TILE", false);

    /** Quickstep's views move on springs. */
    public static final BooleanFlag QUICKSTEP_SPRINGS = new BooleanFlag(
            "QUICKSTEP_SPRINGS", true);

    /** A named switch with its default value. */
    public static class BooleanFlag {
        public final String key;
        private final boolean mDefaultValue;

        public BooleanFlag(String key, boolean defaultValue) {
            this.key = key;
            mDefaultValue = defaultValue;
        }

        public boolean get() {
            return mDefaultValue;
        }

        @Override
        public String toString() {
            return key + "=" + get();
        }
    }
}
