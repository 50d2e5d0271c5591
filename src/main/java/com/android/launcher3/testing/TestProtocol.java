/*
 * Maps the launcher's state ordinals 0 to 7 to short names through one switch; the constants are
 * only labels and must stay distinct for the switch to compile.
 */
package com.android.launcher3.testing;

/**
 * Names of the launcher's states by ordinal, for logs and tests.
 */
public final class TestProtocol {

    public static final int NORMAL_STATE_ORDINAL = 0;
    public static final int ALL_APPS_STATE_ORDINAL = 1;
    public static final int OVERVIEW_STATE_ORDINAL = 2;
    public static final int BACKGROUND_APP_STATE_ORDINAL = 3;
    public static final int QUICK_SWITCH_STATE_ORDINAL = 4;
    public static final int TOGGLE_BAR_STATE_ORDINAL = 5;
    public static final int PAGE_PREVIEW_STATE_ORDINAL = 6;
    public static final int ICON_FALLEN_DOWN_STATE_ORDINAL = 7;

    /**
     * Private so that no instance is made; everything here is static.
     */
    private TestProtocol() { }

    public static String stateOrdinalToString(int ordinal) {
        switch (ordinal) {
            case NORMAL_STATE_ORDINAL:
                return "Normal";
            case ALL_APPS_STATE_ORDINAL:
                return "AllApps";
            case OVERVIEW_STATE_ORDINAL:
                return "Overview";
            case BACKGROUND_APP_STATE_ORDINAL:
                return "Background";
            case QUICK_SWITCH_STATE_ORDINAL:
                return "QuickSwitch";
            case TOGGLE_BAR_STATE_ORDINAL:
                return "ToggleBar";
            case PAGE_PREVIEW_STATE_ORDINAL:
                return "PagePreview";
            case ICON_FALLEN_DOWN_STATE_ORDINAL:
                return "IconFallenDown";
            // Any ordinal outside 0 to 7, negative ones included, gives "Unknown" rather than
            // failing, so a new state needs its own constant and case to be named.
            default:
                return "Unknown";
        }
    }
}
