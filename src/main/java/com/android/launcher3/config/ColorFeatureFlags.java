/*
 * Compile-time feature switches for the Color build of the launcher. Every flag except
 * IS_COLOR_VERSION itself and SHOW_HIDDEN_ICON_APPS_ENABLED is IS_COLOR_VERSION ANDed with a
 * literal, so setting IS_COLOR_VERSION to false turns all of them off together. Because these are
 * static final boolean constants, Java inlines their values into the code that reads them, so
 * every reader must be recompiled after a change.
 */
package com.android.launcher3.config;

public class ColorFeatureFlags {
    public static final boolean IS_COLOR_VERSION = true;

    /**
     * Fixed at false, independent of IS_COLOR_VERSION.
     */
    public static final boolean SHOW_HIDDEN_ICON_APPS_ENABLED = false;

    /**
     * The trailing false keeps this off whatever IS_COLOR_VERSION is, and only changing that
     * literal can turn it on.
     */
    public static final boolean IS_COLOR_DOGFOOD_BUILD = IS_COLOR_VERSION && false;

    // default true
    public static final boolean IS_STABLE_RELEASE = IS_COLOR_VERSION && true;

    /**
     * Like the flags below, this is on only while IS_COLOR_VERSION is true, because its literal is
     * true.
     */
    public static final boolean IS_COLOR_SUPPORT_SUPER_POWER_SAVE = IS_COLOR_VERSION && true;

    public static final boolean IS_DIRECT_BOOT_AWARE_ON = IS_COLOR_VERSION && true;

    public static final boolean MULTI_APP_TEMP_COMPATIBILITY = IS_COLOR_VERSION && true;

    /**
     * Disable all custom shortcuts.
     */
    public static final boolean COLOR_DISABLE_CUSTOM_SHORTCUTS = IS_COLOR_VERSION && true;

    public static final boolean SYSUI_NAVBAR_MODE_CHANGE_MONITOR = IS_COLOR_VERSION && true;
    public static final boolean KEEP_CURRENT_STATE_WHEN_DROP_ITEM = IS_COLOR_VERSION && true;

    public static final boolean FIT_ALL_WIDGET_INSIDE_OF_CELL_LAYOUT = IS_COLOR_VERSION && true;
    public static final boolean INIT_WIDGET_SPAN_XY_WITH_PORTRAIT = IS_COLOR_VERSION && true;

    public static final boolean AUTOMATIC_ADD_REDUNDANT_ITEMS_TO_WORKSPACE =
            IS_COLOR_VERSION && true;

    public static final boolean MOVE_LAST_ITEM_TO_NEXT_SCREEN_WHEN_SINGLE_DRAG =
            IS_COLOR_VERSION && true;

    public static final boolean DISABLE_CHANGE_THEME_BY_WALLPAPER_CHANGE =
            IS_COLOR_VERSION && true;

    public static final boolean TRACE_APP_DELETE_ACTION = IS_COLOR_VERSION && true;

    /** Always true, keep the workspace screen table */
    public static final boolean KEEP_WORKSPACE_SCREEN_TABLE = IS_COLOR_VERSION && true;

    public static final boolean TRACE_LAUNCHER_LAYOUT = IS_COLOR_VERSION && true;

    public static final boolean DISABLE_REORDER_PREVIEW_ANIMATION = IS_COLOR_VERSION && true;

    public static final boolean DISABLE_LAUNCHER_DENSITY_CHANGE = IS_COLOR_VERSION && true;

    public static final boolean DISABLE_LAUNCHER_ROTATION = IS_COLOR_VERSION && true;

    public static final boolean DISABLE_POPUP_CONTAINER_WIDGET = IS_COLOR_VERSION && true;

    public static final boolean DISABLE_DRAG_HANDLE_DRAWABLE = IS_COLOR_VERSION && true;

    public static final boolean DISABLE_LAUNCHER3_OPTION_MENU = IS_COLOR_VERSION && true;

    public static final boolean DISABLE_ADAPTIVE_FOLDER_ICON = IS_COLOR_VERSION && true;

    public static final boolean DISABLE_SHOW_NOTIFICATION_ON_DEEP_SHORTCUT = IS_COLOR_VERSION && true;

    public static final boolean DISABLE_ADAPTIVE_ICON_ANIM_WHEN_DRAG = IS_COLOR_VERSION && true;
}
