/*
 * Collects launcher usage statistics and sends each one as a named event with a string-to-string
 * map through OplusTrack.onCommon. One instance, built from the application context, is shared
 * across the process, and setLauncher must be called before the snapshot methods that read the
 * launcher model, or those methods silently skip their work. onOppoDcsPeriodUpload schedules a
 * batch of snapshot collectors (pages, app count, wallpaper, layout, switches, folders, icon
 * style) to run later on the model executor. The public stats methods are called directly by UI
 * code for single user actions. Every report passes through onEvent, which picks the dynamic or
 * static tag from its isDynamic flag, while onEventCount and onEventRemark wrap single-value
 * payloads.
 */
package com.oppo.NearMeStatistics;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.internal.widget.LockPatternUtils;
import com.android.launcher3.ColorLauncherBottomSearchView;
import com.android.launcher3.ColorLauncherModel;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.folder.recommend.SwitchManageHelper;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.IntSparseArrayMap;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.heytap.compat.app.a;
import com.oplus.statistics.OplusTrack;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oplus.uxicon.ui.util.UxIconPackHelper;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.UiConfig;
import com.oppo.launcher.settings.LauncherIconFallenFragment;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveItemInfo;
import com.oppo.launcher.superPowerSave.utils.SuperPowerSaveUtils;
import com.oppo.launcher.theme.ThemeUtil;
import com.oppo.launcher.util.AppFeatureUtils;
import com.oppo.launcher.wallpaper.WallpaperBitmapManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class has no thread confinement of its own. Public stats methods run on whatever thread
 * calls them, and only the daily batch is moved onto the model executor's handler. The mutable
 * state is the launcher reference and the two swipe counters.
 */
public class LauncherStatistics {
    private static final String TAG = "LauncherStatistics";
    /**
     * Compared with a widget's package name on the remove, add and open paths. The
     * browser-specific events fire only when this matches and
     * AppFeatureUtils.INSTANCE.isBrowserWidgetBuriedPoint() is true.
     */
    private static final String BROWSER_PACKAGE = "com.heytap.browser";
    /**
     * Joins the parts of a multi-value field with no trailing separator, for example hotseat
     * titles "Phone,Camera" or the package lists built for the uninstall dialogs.
     */
    public static final String CONTENT_SPLIT = ",";

    /**
     * Batch size for the home-swipe counter. The event is emitted on every tenth call, always
     * carrying the value 10, and the counter then starts again from zero.
     */
    private static final int MAX_TRIGGER_HOME_COUNT = 10;
    private static final int MAX_TRIGGER_RECENTS_COUNT = 10;

    /**
     * Null until setLauncher is called. statsAllAppsCount, statsFolderInfo and the badge check in
     * statsItemClick all read it and skip their work, or part of it, while it is null.
     */
    private Launcher mLauncher;
    /**
     * Set once in the constructor from getApplicationContext and used for every content resolver,
     * preference, resource and package manager lookup in this class.
     */
    private Context mContext;

    /**
     * Running count of home swipes and recents swipes since the last emitted batch. These counts
     * live only in this instance field, so a count below ten is never reported on its own.
     */
    private int mCurrentTriggerHomeCount = 0;
    private int mCurrentTriggerRecentsCount = 0;

    /**
     * 1 * 60 * 1000 = 60,000 ms. It is used as the unit for the random part of the daily delay.
     */
    public static final int MINUTE_IN_MILLS = 1 * 60 * 1000;// one minute mills
    /**
     * 10 * 60,000 = 600,000 ms. This is the fixed lower bound that statsDaily adds to its random
     * delay.
     */
    public static final int DELAY_MINUTE_IN_MILLS10 = 10 * MINUTE_IN_MILLS;// ten minutes mills
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int. statsDailyUseTimeInSeconds
     * subtracts it from the current time to get the start of its look-back window.
     */
    public static final int DAY_IN_MILLS = 24 * 60 * 60 * 1000;// one day mills

    /******* KEY *******/
    private static final String KEY_PAGE_COUNT = "count";//页数
    /**
     * onEventCount uses this as the single map key. It holds the same string as KEY_PAGE_COUNT, so
     * page-count events and swipe-count events both carry their number under "count".
     */
    private static final String KEY_COUNT = "count";//数量
    private static final String KEY_ALL_APP_COUNT = "all_app_count";//APP总数
    private static final String KEY_UNINSTALL_COUNT = "uninstall_count";//卸载数量
    private static final String KEY_UNINSTALL_TYPE = "uninstall_type";//卸载类型

    private static final String KEY_PACKAGE_NAME = "packageName";// 包名
    private static final String KEY_APP_NAME = "app_name";//app name
    private static final String KEY_FOLDER_NAME = "folder_name";//文件夹名称
    private static final String KEY_HAS_BADGE = "has_badge";//是否拥有角标
    private static final String KEY_DAILY_USE_TIME = "daily_use_time";//用户每一天使用手机的时间
    private static final String KEY_ENABLE_SHORTCUT = "enable_shortcut";//是否开启了快捷设置 开关
    private static final String KEY_FOLDER_MAX_PAGE = "folder_max_page";//文件夹中的最大页数
    private static final String KEY_FOLDER_COUNT = "folder_count";//文件夹数量
    /**
     * onEventRemark uses this as the single map key, so every remark-style event, such as layout
     * size, icon theme or wallpaper label, carries its value under "remark".
     */
    private static final String KEY_REMARK = "remark";
    /**
     * The value stored under this key is whatever string the caller gives
     * statsEnterToggleBarState. WAY_LONG_CLICK and WAY_SCALE are the public constants provided for
     * it.
     */
    private static final String KEY_ENTER_TOGGLEBAR_STATE_WAY = "enter_edit_state_way";
    private static final String KEY_WALLPAPER_TYPE = "wallpaper_type";
    private static final String KEY_HAS_WIDGET = "has_widget";//是否拥有widget
    private static final String KEY_BATCH_ADD_APP_TO_WORKSPACE_COUNT = "batch_add_app_to_workspace_count";
    private static final String KEY_HOT_SEAT_APPS = "hot_seat_apps";
    private static final String KEY_FOLDER_ITEMS_NAME = "folder_items_name";//文件夹内内容列表，记录其中的app和widget名称
    private static final String KEY_FOLDER_ITEMS_PKG_NAME = "folder_items_pkg_name";//文件夹内内容列表，记录其中的app和widget包名
    private static final String KEY_WALLPAPER_NAME = "wallpaper_name";//壁纸名称
    private static final String KEY_LAUNCHER_MODE = "launcher_mode";//桌面模式
    private static final String KEY_LAYOUT_IS_COMPACT = "layout_is_compact";//布局样式
    private static final String KEY_LAUNCHER_LAYOUT_LOCKED_STSTUS = "launcher_layout_locked_status";//布局锁定状态
    private static final String KEY_LAUNCHER_SEARCH_BOX_STSTUS = "launcher_search_box_status";//搜索框开启状态
    private static final String KEY_ADD_APP_TO_WORKSPACE_SWITCH_STATUS = "add_app_to_workspace_switch_status";//是否添加应用到桌面
    private static final String KEY_SHOW_PREDICTION_APP = "show_prediction_app";//智能应用推荐开关状态
    private static final String KEY_EVENT_ICON_FALLEN_SWITCH = "event_icon_fallen_switch_state";
    private static final String KEY_EVENT_FOLDER_RECOMMEND_OPEN = "open";
    private static final String KEY_EVENT_FOLDER_RECOMMEND_SWITCH = "switch_status";
    /**
     * statsClickWallpaperEntry sends one of the five values below under this key. Each value is
     * selected by its own public wrapper method.
     */
    private static final String KEY_WALLPAPER_ENTRY_NAME = "key_entry_name";
    private static final String KEY_WALLPAPER_ENTRY_VALUE_STATIC = "static";
    private static final String KEY_WALLPAPER_ENTRY_VALUE_LIVE = "live";
    private static final String KEY_WALLPAPER_ENTRY_VALUE_ART = "art";
    private static final String KEY_WALLPAPER_ENTRY_VALUE_CREATION = "creation";
    private static final String KEY_WALLPAPER_ENTRY_VALUE_OTHER = "other";
    private static final String KEY_APP_GUIDE_CLASS_NAME = "key_app_guide_class_name";
    private static final String KEY_APP_GUIDE_PACKAGE_NAME = "key_app_guide_package_name";
    private static final String KEY_APP_GUIDE_CLOSE_REASON = "key_app_guide_close_reason";
    private static final String KEY_SHARE_APK_PACKAGE_NAME = "key_package_name";
    private static final String KEY_SLIDE_DOWN_TO_DESKTOP_TYPE = "slide_down_to_desktop_type";
    private static final String KEY_APP_STARTUP_ANIM_SPEED = "app_start_anim_speed";
    private static final String KEY_SHORTCUT_NAME = "shortcut_name";
    private static final String KEY_SUPER_POWER_SAVE_USAGE_TIME = "super_power_save_usage_time";
    private static final String KEY_SUPER_POWER_SAVE_BATTERY = "super_power_save_battery";
    private static final String KEY_SUPER_POWER_SAVE_APP_COUNT = "super_power_save_app_count";
    private static final String KEY_SUPER_POWER_SAVE_APP_NAME = "super_power_save_app_name";
    /******* Event *******/

    // 当前app里的普通app总数，不包含widget\shortcut等
    private static final String EVENT_ALL_APP_COUNT = "all_app_count";

    /**
     * This event also carries the current launcher mode as an integer, so the page count can be
     * split by mode.
     */
    private static final String EVENT_PAGE_COUNT = "page_counts";//当前桌面总页数

    private static final String EVENT_UNINSTALL_APP = "uninstall_app";//卸载app

    private static final String EVENT_UNINSTALL_APP_WINDOW_POPUP = "uninstall_app_window_popup";

    private static final String EVENT_UNINSTALL_APP_WINDOW_CLOSE = "uninstall_app_window_close";

    private static final String EVENT_BATCH_ADD_APP_TO_WORKSPACE = "batch_add_app_to_workspace";//批量添加app到workspace

    private static final String EVENT_OPEN_APP = "open_app";//打开app

    private static final String EVENT_GENERATE_FOLDER = "generate_folder";//生成文件夹

    private static final String EVENT_FOLDER_INFO = "folder_info";//文件夹信息

    private static final String EVENT_RENAME_FOLDER = "rename_folder";//重命名文件夹

    private static final String EVENT_FOLDER_MAX_PAGE = "folder_max_page";//文件夹中的最大页数

    private static final String EVENT_FOLDER_COUNT = "folder_count";//文件夹数量

    private static final String EVENT_CLICK_APP_INFO = "click_shortcut_info";//app快捷选项

    private static final String EVENT_CLICK_DEEP_SHORTCUT = "click_deep_shortcut";//Shortcut打开

    private static final String EVENT_CLICK_DEEP_SHORTCUT_ON_POPUP_WINDOW = "click_shortcut_other_link";//在弹出窗口中点击深层快捷

    /**
     * These download and install state events each carry only the package name that the caller
     * passes in.
     */
    private static final String EVENT_DOWNLOADING_TO_PAUSED_BY_MARKET = "downloading_to_paused_by_market";//下载状态到被商店暂停状态的事件

    private static final String EVENT_CLICK_ICON_IN_DOWNLOADING_STATE = "click_icon_in_downloading_state";//正在下载状态下点击图标

    private static final String EVENT_CLICK_ICON_IN_PAUSED_STATE = "click_icon_in_paused_state";//暂停状态下点击图标

    private static final String EVENT_APP_CHANGE_TO_INSTALLING_STATE = "app_change_to_installing_state";// 应用变为安装中

    private static final String EVENT_APP_CHANGE_TO_INSTALLED_STATE = "app_change_to_installed_state";// 应用变为安装完成

    private static final String EVENT_ENTER_TOGGLEBAR_STATE = "enter_edit_state";// 进入编辑模式

    private static final String EVENT_PULL_DOWN_TO_SEARCH = "pull_down_to_search";// 下拉到搜索界面
    private static final String EVENT_GLOBAL_SEARCH_INFO = "event_global_search_info";// 搜索相关信息

    private static final String EVENT_ENTER_DRAWER = "enter_drawer";

    private static final String EVENT_DRAG_APP_TO_WORKSPACE_FROM_DRAWER = "drag_app_to_workspace_from_drawer";

    private static final String EVENT_REMOVE_APP_FROM_WORKSPACE = "remove_app_from_workspace";

    private static final String EVENT_REMOVE_WIDGET_FROM_WORKSPACE = "remove_widget_from_workspace";

    private static final String EVENT_DRAG_SHORTCUT_TO_WORKSPACE = "drag_shortcut_to_workspace";

    /**
     * These three events are emitted only when the browser feature flag is on and the widget's
     * package equals BROWSER_PACKAGE. They are sent next to the generic widget events, not in
     * place of them.
     */
    private static final String EVENT_REMOVE_BROWSER_WIDGET_FROM_WORKSPACE = "remove_browser_widget_from_workspace";
    private static final String EVENT_CLICK_TO_ADD_BROWSER_WIDGET = "click_to_add_browser_widget";
    private static final String EVENT_OPEN_BROWSER_APP_BY_WIDGET = "open_browser_app_by_widget";
    /**
     * statsClickDrawerAppSort chooses among these three events by position: 0, 1 and 2 map in
     * order, and any other position produces no event.
     */
    private static final String EVENT_DRAWER_APP_SORT_CLICK_ALPHABETIC = "drawer_app_sort_click_alphabetic";
    private static final String EVENT_DRAWER_APP_SORT_CLICK_INSTALL_TIME = "drawer_app_sort_click_install_time";
    private static final String EVENT_DRAWER_APP_SORT_CLICK_USER_FREQUENCY = "drawer_app_sort_click_user_frequency";

    private static final String EVENT_CLICK_PREDICTION_APP = "click_prediction_app";
    private static final String EVENT_CLICK_SEARCH_RESULT_APP = "click_search_result_app";
    private static final String EVENT_CLICK_BOTTOM_SEARCH = "click_bottom_search";
    private static final String EVENT_LONG_CLICK_WIDGET = "long_click_widget";
    private static final String EVENT_MOVE_WIDGET = "move_widget";
    private static final String EVENT_BATCH_DRAG = "batch_drag";
    /**
     * The preview-mode events below, apart from the two thumb moves, carry an empty map. Only the
     * event name is recorded.
     */
    private static final String EVENT_SWITCH_PAGE_IN_PREVIEW_STATE = "switch_page_in_preview_state";
    private static final String EVENT_MOVE_APP_TO_THUMB_IN_PAGE_PREVIEW_MODE = "move_app_to_thumb_in_page_preview_mode";
    private static final String EVENT_MOVE_WIDGET_TO_THUMB_IN_PAGE_PREVIEW_MODE = "move_widget_to_thumb_in_page_preview_mode";
    private static final String EVENT_MOVE_ITEM_TO_THUMB_FAILED_IN_PAGE_PREVIEW_MODE = "move_item_to_thumb_failed_in_page_preview_mode";
    private static final String EVENT_MOVE_BATCH_ITEM_TO_THUMB_FAILED_IN_PAGE_PREVIEW_MODE = "move_batch_item_to_thumb_failed_in_page_preview_mode";
    private static final String EVENT_MOVE_ITEM_TO_CUR_PAGE_IN_PREVIEW_MODE = "move_item_to_page_in_preview_mode";
    private static final String EVENT_MOVE_WIDGET_TO_CUR_PAGE_IN_PREVIEW_MODE = "move_widget_to_page_in_preview_mode";
    private static final String EVENT_MOVE_ITEM_TO_ANOTHER_PAGE_IN_PREVIEW_MODE = "move_item_to_another_page_in_preview_mode";
    private static final String EVENT_MOVE_WIDGET_TO_ANOTHER_PAGE_IN_PREVIEW_MODE = "move_widget_to_another_page_in_preview_mode";
    private static final String EVENT_CLICK_WIDGET_SET_ENTRANCE = "click_widget_set_entrance";
    private static final String EVENT_CLICK_WALLPAPER_SET_ENTRANCE = "click_wallpaper_set_entrance";
    private static final String EVENT_CLICK_EFFECT_SET_ENTRANCE = "click_effect_set_entrance";
    private static final String EVENT_CLICK_SETTING_SET_ENTRANCE = "click_setting_set_entrance";
    private static final String EVENT_SET_WALLPAPER_SUCCESS = "set_wallpaper_success";
    private static final String EVENT_SET_WALLPAPER_IN_DESKTOP = "set_wallpaper_in_desktop";
    private static final String EVENT_CLICK_TO_ADD_WIDGET = "click_to_add_widget";
    private static final String EVENT_LONG_CLICK_TO_ADD_WIDGET = "long_click_to_add_widget";
    /**
     * Both wallpaper info events are sent as remarks by statsWallpaperInfo. Each one is emitted at
     * most once per daily run, either from the live wallpaper and keyguard settings or from the
     * stored wallpaper names.
     */
    private static final String EVENT_DESKTOP_WALLPAPER_INFO = "desktop_wallpaper_info";
    private static final String EVENT_KEYGUARD_WALLPAPER_INFO = "keyguard_wallpaper_info";
    private static final String EVENT_CLICK_DISBAND_FOLDER = "event_click_disband_folder";
    private static final String EVENT_SLIDE_CROSS_OVER_PAGE = "slide_cross_over_page";
    private static final String EVENT_ART_SWITCH_STATUS = "art_switch_status";

    /******* Event Key *******/
    private static final String EVENT_HOT_SEAT_APPS = "hot_seat_apps";
    private static final String EVENT_CUSTOM_STYLE_SHAPE = "custom_style_shape";
    private static final String EVENT_WALLPAPER_TYPE = "wallpaper_type";
    private static final String EVENT_ICON_STYLE_THEME = "icon_style_theme";
    private static final String EVENT_ICON_SHIMMER = "icon_flash";
    private static final String EVENT_ICON_SIZE = "icon_size";
    private static final String EVENT_APP_NAME_SIZE = "app_name_size";
    private static final String EVENT_THIRD_ICON_PACK = "third_icon_pack";
    /**
     * Emitted through onEventCount with the accumulated swipe count rather than with a per-swipe
     * payload.
     */
    private static final String EVENT_SWIPE_TRIGGER_HOME = "swipe_trigger_home";
    private static final String EVENT_SWIPE_TRIGGER_RENCENTS = "swipe_trigger_recents";
    private static final String EVENT_DAILY_USE_TIME = "daily_use_time";

    /**
     * Public event names for the super power save reports, all sent with isDynamic true by the
     * matching stats methods below.
     */
    public static final String EVENT_OPEN_SUPER_POWER_SAVE_BATTERY = "open_super_power_save_battery";
    public static final String EVENT_CLOSE_SUPER_POWER_SAVE_BATTERY = "close_super_power_save_battery";
    private static final String EVENT_FOLDER_RECOMMEND_SWITCH = "event_folder_recommend_switch";
    private static final String EVENT_FOLDER_RECOMMEND_OPEN = "event_folder_recommend_open";
    private static final String KEY_ICON_PACKAGE_NAME = "icon_package_name";
    private static final String KEY_ICON_PACK_TITLE = "icon_pack_title";
    // 超级省电使用时长统计
    public static final String EVENT_SUPER_POWER_SAVE_USAGE_TIME = "super_power_save_usage_time";
    //当前桌面模式
    private static final String EVENT_LAUNCHER_MODE = "launcher_mode";
    //当前桌面布局样式
    private static final String EVENT_LAUNCHER_LAYOUT = "launcher_layout";
    //布局样式
    private static final String EVENT_LAYOUT_IS_COMPACT = "layout_is_compact";
    //布局锁定状态
    private static final String EVENT_LAUNCHER_LAYOUT_LOCKED_STSTUS = "launcher_layout_locked_status";
    //搜索框开启状态
    private static final String EVENT_LAUNCHER_SEARCH_BOX_STSTUS = "launcher_search_box_status";
    //智能预测开关状态
    private static final String EVENT_PREDICTION_APP_SWITCH_STATUS = "prediction_app_switch_status";
    //是否添加应用到桌面
    private static final String EVENT_ADD_APP_TO_WORKSPACE_SWITCH_STATUS = "add_app_to_workspace_switch_status";
    //图标下落开关状态
    private static final String EVENT_ICON_FALLEN_SWITCH = "event_icon_fallen_switch";
    //图标完成下落动画事件
    private static final String EVENT_ICON_FALLEN_COMPLETE = "event_icon_fallen_complete";

    /**
     * Carries KEY_WALLPAPER_ENTRY_NAME with one of the static, live, art, creation or other
     * values.
     */
    private static final String EVENT_WALLPAPER_ENTRY = "event_wallpaper_entry";
    private static final String EVENT_APP_GUIDE_SHOW = "event_app_guide_show";

    /**
     * Carries the guide item's app name and package together with one of the four
     * VALUE_APP_GUIDE_CLOSE_BY_* reasons.
     */
    private static final String EVENT_APP_GUIDE_CLOSE = "event_app_guide_close";
    // 在桌面中分享apk的事件
    private static final String EVENT_SHARE_APK = "event_share_apk";
    /**
     * Carries the stopped apps' names, packages and count, all produced by SuperPowerSaveUtils
     * from the same list.
     */
    public static final String EVENT_SUPER_POWER_SAVE_APPS = "super_power_save_apps";
    private static final String EVENT_SET_SLIDE_DOWN_TO_DESKTOP = "set_slide_down_to_desktop";
    /*应用开合动画速度*/
    private static final String EVENT_APP_STARTUP_ANIM_SPEED = "app_start_anim_speed";
    /* 应用快捷设置*/
    private static final String EVENT_SHORTCUT_SETTING = "shortcut_setting";

    /******* TAG *******/
    private static final String STATIC_STATS_TAG = "200582";
    /******* TAG *******/
    private static final String DYNAMIC_STATS_TAG = "200581";

    /*******  *******/
    private static final String CURRENT_WALLPAPER_NAME = "current_wallpaper_name";
    /**
     * These two names are passed to LauncherStatisticsHelper.getDefaultWallpaperDisplayName to get
     * the readable name of the default desktop and lock wallpapers.
     */
    private static final String DEFAULT_WALLPAPER_NAME = "default_wallpaper_name";
    private static final String DEFAULT_LOCK_WALLPAPER_NAME = "default_lock_wallpaper_name";
    /**
     * System setting expected in the form "rotate;followsDesktop", each half compared
     * case-insensitively with "true". Any other shape leaves the defaults in place: no rotation,
     * keyguard follows the desktop.
     */
    private static final String KEYGUARD_WALLPAPER_STATISTICS_SETTINGS = "keyguard_wallpaper_statistics_settings";
    /**
     * Marker found in the stored wallpaper name. For a side that is still unresolved, it is
     * replaced by the default wallpaper's display name.
     */
    private static final String WALLPAPER_DEFAULT="default_wallpaper";
    /**
     * Starting value for both derived wallpaper names. A side still holding this marker at the end
     * is not reported.
     */
    private static final String WALLPAPER_IGNORE="ignore_wallpaper";
    /**
     * Splits both the stored wallpaper names and the keyguard setting. Each split result is used
     * only when it has exactly two parts.
     */
    private static final String WALLPAPER_SEPARATOR = ";";
    /**
     * Secure setting key that statsAppStartAnimationSpeed reads as a string and hands to
     * LauncherStatisticsHelper for mapping.
     */
    private static final String SETTING_APP_STARTUP_ANIM_SPEED = "setting_app_startup_anim_speed";

    /*******  *******/
    public static final String WAY_LONG_CLICK = "long_click";
    /**
     * Public values for the way argument of statsEnterToggleBarState.
     */
    public static final String WAY_SCALE = "scale";

    /******* Value *******/
    private static final String VALUE_ON = "on";
    /**
     * On and off strings used for the layout, prediction, add-to-workspace, search box and art
     * switch reports.
     */
    private static final String VALUE_OFF = "off";
    private static final String VALUE_YES = "yes";
    private static final String VALUE_NO = "no";
    /**
     * Chosen by statsWallPaperType according to WallpaperBitmapManager.isLiveWallpaper.
     */
    private static final String VALUE_DYNAMIC_WALLPAPER = "dynamic_wallpaper";
    private static final String VALUE_NORMAL_WALLPAPER = "normal_wallpaper";
    /**
     * The four close reasons. Each one is sent by its own public statsAppGuideClick* wrapper
     * through statsAppGuideCloseEvent.
     */
    private static final String VALUE_APP_GUIDE_CLOSE_BY_CLICK_CARD = "click_card";
    private static final String VALUE_APP_GUIDE_CLOSE_BY_CLICK_ICON = "click_icon";
    private static final String VALUE_APP_GUIDE_CLOSE_BY_CLICK_CLOSE = "click_close";
    private static final String VALUE_APP_GUIDE_CLOSE_BY_CLICK_OUTSIDE = "click_outside";
    /******* Value int *******/
    private static final int VALUE_INDEX_DESKTOP = 0;
    /**
     * Positions in the two-element wallpaperResult array of statsWallpaperInfo. A 1 at a position
     * means that side has already been reported or needs no report.
     */
    private static final int VALUE_INDEX_KEYGUARD = 1;
    /**
     * Estimated characters per package or app name. It only sizes the initial StringBuilder
     * capacity, for example 4 apps give 100, and longer content still grows the builder normally.
     */
    private static final int UNINTALL_STRING_LENGTH = 25;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile LauncherStatistics sInstance;

    /**
     * Only the context from the very first call is used. Later calls return the same instance and
     * ignore their argument, so this is safe to call from any component.
     */
    public static LauncherStatistics getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LauncherStatistics.class) {
                if (sInstance == null) {
                    sInstance = new LauncherStatistics(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Only the application context is stored, so the process-wide singleton never holds on to a
     * shorter-lived context passed in by a caller.
     */
    private LauncherStatistics(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Later calls replace the reference. Passing null makes the launcher-dependent snapshots and
     * badge checks skip their work again.
     */
    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    /**
     * 触发oppo 后台数据上报时间点上报
     */
    void onOppoDcsPeriodUpload() {
        // Entry point for the periodic upload. Each call schedules one full, separate snapshot
        // run, so two calls close together produce two batches.
        statsDaily();
    }

    /**
     * The snapshot methods run in the listed order on one handler thread, so none of them runs
     * concurrently with another from the same batch.
     */
    private void statsDaily() {
        DebugLog.debug(TAG, "statsDaily.");
        // 随机延迟 10~20 分钟后统计
        int length = (int) (Math.random() * (10 * MINUTE_IN_MILLS - 1)  + 1) + DELAY_MINUTE_IN_MILLS10;
        // Posting to the model executor keeps the database reads and model access below off the
        // caller's thread.
        Executors.MODEL_EXECUTOR.getHandler().postDelayed(() -> {
            // 桌面总页数
            statsPageCounts();
            // 手机中应用总数
            statsAllAppsCount();
            // 当前是动态壁纸还是 真实壁纸
            statsWallPaperType();
            // 当前用户每日手机使用时间(分钟)
            statsDailyUseTimeInSeconds();
            // 当前 桌面壁纸信息、keyguard壁纸信息
            statsWallpaperInfo();
            // 当前 桌面管理模式
            statsLauncherModer();
            // 当前 图标下落动画开关状态信息
            statsIconFallenSwitch();
            // 当前 底部预测应用开关状态信息
            statsPredictionAppSwitchStatus();
            // 当前 添加应用到桌面开关状态信息
            statsAddAppToWorkspaceSwitchStatus();
            // 当前 布局样式信息
            statsLauncherLayout();
            // 当前 布局样式信息
            statsLayoutIsCompact();

            // Reports the stored slide-down setting as its raw integer.
            statsSlideDownToWorkSpace();
            //应用动画开关速度
            statsAppStartAnimationSpeed();

            // 当前 底部dock上的应用 文件夹中的pages 和应用信息
            statsFolderInfo();
            // 当前 布局锁定状态信息
            statsLauncherLayoutLockedStatus();
            // 当前 IconStyle使用情况
            statsIconStyleUsage();
            // 当前 搜索框状态信息
            if (FeatureOption.isSupportBottomSearchBox()) {
                // The search box switch is reported only on builds where FeatureOption says the
                // bottom search box exists.
                statsLauncherSearchBoxStatus();
            }

            //全局搜索的相关信息
            statsGlobalSearch();
        }, length);
    }

    /**
     * 全局搜索相关信息
     */
    private void statsGlobalSearch() {
        // Asks the launcher settings provider whether the given search widget component is on the
        // workspace. The answer comes back in a Bundle, which may be null.
        Bundle bundle = LauncherSettings.Settings.call(mContext.getContentResolver(),
                "isWidgetAddedInLauncher",
                "com.heytap.quicksearchbox/"
                        + "com.heytap.quicksearchbox.ui.appwidgets.DesktopSearchWidgetProvider");
        Map<String, String> eventInfo = new HashMap<>();

        // An event is sent only when the widget is present. A null bundle or a false flag sends
        // nothing, so the absence of the event is the "no widget" signal.
        if (bundle != null && bundle.getBoolean("widget_is_added")) {
            eventInfo.put(KEY_HAS_WIDGET, "true");
            onEvent(EVENT_GLOBAL_SEARCH_INFO, eventInfo, false, true);
        }

    }

    /**
     * 当前桌面总页数
     */
    private void statsPageCounts() {
        // Counts the rows returned by loading the workspace screens from the database, not the
        // pages currently shown.
        int pageCounts = ColorLauncherModel.loadWorkspaceScreensDb(mContext).size();
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PAGE_COUNT, Integer.toString(pageCounts));
        // getValue gives the mode's integer value, which is sent as a decimal string next to the
        // page count.
        eventInfo.put(KEY_LAUNCHER_MODE, Integer.toString(LauncherModeManager.getInstance().getCurLauncherMode().getValue()));
        onEvent(EVENT_PAGE_COUNT, eventInfo, false, true);
    }

    /**
     * 手机中应用总数
     */
    private void statsAllAppsCount() {
        // Each missing link in the chain launcher, model, all-apps list is logged and ends the
        // method without an event.
        if (mLauncher == null) {
            DebugLog.d(TAG, "statsAllAppsCount, mLauncher = null");
            return;
        }

        ColorLauncherModel launcherModel = mLauncher.getModel();
        if (launcherModel == null) {
            DebugLog.d(TAG, "statsAllAppsCount, colorLauncherModel = null");
            return;
        }

        AllAppsList appsList = launcherModel.getBgAllAppsList();
        if (appsList == null) {
            DebugLog.d(TAG, "statsAllAppsCount, appsList = null");
            return;
        }

        // The size of the background all-apps list. The event name's own comment limits it to
        // ordinary apps, without widgets or shortcuts.
        int allAppsCount = appsList.data.size();
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_ALL_APP_COUNT, Integer.toString(allAppsCount));
        onEvent(EVENT_ALL_APP_COUNT, eventInfo, false, true);
    }

    /**
     * 当前壁纸是否是动态壁纸
     */
    private void statsWallPaperType() {
        Map<String, String> eventInfo = new HashMap<>();
        // The value is one of two fixed strings, so this event never carries a wallpaper name.
        eventInfo.put(KEY_WALLPAPER_TYPE, WallpaperBitmapManager.isLiveWallpaper(mContext) ?
                VALUE_DYNAMIC_WALLPAPER : VALUE_NORMAL_WALLPAPER);
        onEvent(EVENT_WALLPAPER_TYPE, eventInfo, false, true);
    }

    /**
     * 用户每天使用手机的时间(分钟)
     */
    private void statsDailyUseTimeInSeconds() {
        // Asks the helper for usage in the last DAY_IN_MILLS before now, then divides by 60,000
        // and truncates. For example, 5,430,000 ms becomes 90. Despite the method name, the value
        // sent is in whole minutes.
        int totalUsageTimeInMinutes = (int) (LauncherStatisticsHelper.getInstance(mContext).getTotalUsageTime(System.currentTimeMillis() - DAY_IN_MILLS, System.currentTimeMillis()) / (1000 * 60));
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_DAILY_USE_TIME, Integer.toString(totalUsageTimeInMinutes));
        onEvent(EVENT_DAILY_USE_TIME, eventInfo, false, false);
    }

    /**
     * 文件夹中的最大页数
     */
    private void statsFolderInfo() {
        if (mLauncher == null) {
            return;
        }

        ColorLauncherModel launcherModel = mLauncher.getModel();
        if (launcherModel == null) {
            return;
        }

        // Reads folders and workspace items from the data model returned by
        // cloneBgDataModelInWorkHandler. A null result ends the method before any folder or
        // hotseat event is sent.
        BgDataModel dataModel = launcherModel.cloneBgDataModelInWorkHandler();
        if (dataModel == null) {
            return;
        }

        IntSparseArrayMap<FolderInfo> folderInfoIntSparseArrayMap = dataModel.folders;
        // The full workspace item list is passed on. statsHotSeatApps keeps only the hotseat
        // entries through the helper's filter.
        ArrayList<ItemInfo> hotseatItems = dataModel.workspaceItems;
        statsHotSeatApps(hotseatItems);
        // The folder count is reported before the loop, so a launcher with no folders still sends
        // a count of 0 together with a maximum page count of 0.
        statsFolderCount(folderInfoIntSparseArrayMap.size());

        int maxFolderPages = 0;
        boolean hasRecommend = false;
        // The folder grid size comes from the device profile, so the same number of items can give
        // different page counts on different grids.
        InvariantDeviceProfile idp = LauncherAppState.getIDP(mContext);
        int foldCellCount = idp.numFolderColumns * idp.numFolderRows;
        for (int i = 0; i < folderInfoIntSparseArrayMap.size(); i++) {
            FolderInfo info = folderInfoIntSparseArrayMap.get(folderInfoIntSparseArrayMap.keyAt(i));
            // The page count is contents minus one divided by cells per folder, truncated, plus
            // one. With a 3 x 4 folder (12 cells), 5 items give 1, 12 give 1 and 25 items give 3.
            // An empty folder counts as 1 page, and a map with no folders reports a maximum of 0.
            int folderPages = (info.contents.size() - 1) / foldCellCount + 1;
            if (folderPages > maxFolderPages) {
                maxFolderPages = folderPages;
            }
            // Each folder with a non-empty title produces its own folder_info event inside this
            // loop.
            statsFolder(info);
            // Any folder with a positive recommend id makes the recommend-switch state get
            // reported once, after all folders have been processed.
            if (info.mRecommendId > 0) {
                hasRecommend = true;
            }
        }
        if (hasRecommend) {
            statsFolderAppRecommendSwitch();
        }
        statsMaxFolderPages(maxFolderPages);
    }

    /**
     * Hotseat上的应用
     */
    private void statsHotSeatApps(ArrayList<ItemInfo> items) {
        // filterHotSeatItems writes the matching items into the new list that is passed to it.
        ArrayList<ItemInfo> hotseatItems = new ArrayList<>();
        LauncherStatisticsHelper.getInstance(mContext).filterHotSeatItems(items, hotseatItems);

        StringBuilder hotseatAppBuilder = new StringBuilder();
        // Titles are joined in list order with CONTENT_SPLIT between them. The if skips the
        // separator after the last title.
        for (int i = 0; i < hotseatItems.size(); i++) {
            ItemInfo itemInfo = hotseatItems.get(i);
            hotseatAppBuilder.append(itemInfo.title);
            if (i != hotseatItems.size() - 1) {
                hotseatAppBuilder.append(CONTENT_SPLIT);
            }
        }

        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_HOT_SEAT_APPS, hotseatAppBuilder.toString());
        // Sent even when no hotseat items remain, in which case the value is an empty string.
        onEvent(EVENT_HOT_SEAT_APPS, eventInfo, false, true);
    }

    /**
     * Sends the folder count as a decimal string under the static tag.
     */
    private void statsFolderCount(int size) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_FOLDER_COUNT, Integer.toString(size));
        onEvent(EVENT_FOLDER_COUNT, eventInfo, false, false);
    }

    /**
     * Receives the largest page count computed in statsFolderInfo, 0 when there are no folders.
     */
    private void statsMaxFolderPages(int maxFolderPages) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_FOLDER_MAX_PAGE, Integer.toString(maxFolderPages));
        onEvent(EVENT_FOLDER_MAX_PAGE, eventInfo, false, false);
    }

    private void statsFolder(FolderInfo info) {
        // Folders with an empty title are skipped, so untitled folders never appear in folder_info
        // events.
        if (TextUtils.isEmpty(info.title.toString())) {
            return;
        }

        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_FOLDER_NAME, info.title.toString());
        onEvent(EVENT_FOLDER_INFO, eventInfo, true, false);
    }

    /**
     * @param folderName 新创建的文件夹名字
     */
    public void statsGenerateFolder(String folderName) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_FOLDER_NAME, folderName);
        onEvent(EVENT_GENERATE_FOLDER, eventInfo, true, false);
    }

    public void statsRenameFolder(String folderName) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_FOLDER_NAME, folderName);
        onEvent(EVENT_RENAME_FOLDER, eventInfo, true, false);
    }

    /**
     * 用户点击bubbleText的回调
     */
    public void statsItemClick(ItemInfo info) {
        // Only WorkspaceItemInfo items are counted. Among them, application items go to
        // statsOpenApp, deep shortcuts go to statsOpenDeepShortCut, and all other item types are
        // ignored.
        if (info instanceof WorkspaceItemInfo) {
            // itemType 0: 应用, 1: 快捷方式
            if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                boolean hasBadge = false;
                if (mLauncher != null) {
                    DotInfo dotInfo = mLauncher.getDotInfoForItem(info);
                    if (dotInfo != null) {
                        // An app counts as badged when its dot info can show either a plain dot or
                        // a number.
                        if (dotInfo.canShowDot() || dotInfo.canShowBadgeNumber()) {
                            hasBadge = true;
                        }
                    }
                }
                ComponentName cp = info.getTargetComponent();
                // The package name stays an empty string when the item has no target component, so
                // the open_app event is still sent.
                String packageName = "";
                if (cp != null) {
                    packageName = cp.getPackageName();
                }
                statsOpenApp(packageName, hasBadge);
            } else if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                statsOpenDeepShortCut(info);
            }
        }
    }

    /**
     * @param packageName 打开app包名
     */
    private void statsOpenApp(String packageName, boolean badge) {
        // has_badge is sent as yes or no, next to the package name from statsItemClick.
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, packageName);
        eventInfo.put(KEY_HAS_BADGE, badge ? VALUE_YES : VALUE_NO);
        onEvent(EVENT_OPEN_APP, eventInfo, true, false);
    }

    /**
     * Unlike most click events, this one uses the static tag. It records the helper-derived
     * package and the shortcut title.
     */
    private void statsOpenDeepShortCut(ItemInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, LauncherStatisticsHelper.getPkgNameByItemInfo(info));
        eventInfo.put(KEY_APP_NAME, info.title.toString());
        onEvent(EVENT_CLICK_DEEP_SHORTCUT, eventInfo, false, false);
    }

    /**
     * 批量添加app到workspace
     */
    public void statsBatchAddAppToWorkspace() {
        // Each call reports a count of "1", so the total number of batch adds comes from summing
        // the events.
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_BATCH_ADD_APP_TO_WORKSPACE_COUNT, "1");
        onEvent(EVENT_BATCH_ADD_APP_TO_WORKSPACE, eventInfo, true, false);
    }

    /**
     * 删除app
     *
     * @param packageName 删除app包名
     */
    public void statsUninstallApp(String packageName, String uninstallType, String uninstallCount) {
        // All three values are passed through unchanged. The uninstall count arrives already
        // formatted as a string.
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, packageName);
        eventInfo.put(KEY_UNINSTALL_TYPE, uninstallType);
        eventInfo.put(KEY_UNINSTALL_COUNT, uninstallCount);
        onEvent(EVENT_UNINSTALL_APP, eventInfo, true, false);
    }

    /**
     * 删除app,用户点击删除按钮, 弹出确认卸载窗口
     *
     * @param appsInfo      需要卸载的应用
     * @param uninstallType 卸载类型
     */
    public void statsUninstallAppWindowPopup(ArrayList<ItemInfoWithIcon> appsInfo, String uninstallType) {
        Map<String, String> eventInfo = new HashMap<>();
        // With an empty list the package field is an empty string. Otherwise the helper-derived
        // package names are joined with CONTENT_SPLIT, for example "a.b,c.d" for two apps.
        int appCount = appsInfo.size();
        if (appCount == 0) {
            eventInfo.put(KEY_PACKAGE_NAME, "");
        } else {
            StringBuilder packageBuilder = new StringBuilder(appsInfo.size() * UNINTALL_STRING_LENGTH);
            for (int i = 0; i < appCount; i++) {
                ItemInfo info = appsInfo.get(i);
                packageBuilder.append(LauncherStatisticsHelper.getPkgNameByItemInfo(info));
                packageBuilder.append(i < appCount - 1 ? CONTENT_SPLIT : "");
            }
            eventInfo.put(KEY_PACKAGE_NAME, packageBuilder.toString());
        }
        eventInfo.put(KEY_UNINSTALL_TYPE, uninstallType);
        onEvent(EVENT_UNINSTALL_APP_WINDOW_POPUP, eventInfo, true, false);
    }

    /**
     * 删除app,用户点击关闭按钮, 关闭卸载窗口
     *
     * @param appsInfo      需要卸载的应用
     * @param uninstallType 卸载类型
     */
    public void statsUninstallAppWindowClose(ArrayList<ItemInfoWithIcon> appsInfo, String uninstallType) {
        Map<String, String> eventInfo = new HashMap<>();
        int appCount = appsInfo.size();
        if (appCount == 0) {
            eventInfo.put(KEY_PACKAGE_NAME, "");
            eventInfo.put(KEY_APP_NAME, "");
        } else {
            // Package names and app names are built in the same loop, so the nth entry of each
            // comma list belongs to the same app.
            StringBuilder packageBuilder = new StringBuilder(appsInfo.size() * UNINTALL_STRING_LENGTH);
            StringBuilder appNameBuilder = new StringBuilder(appsInfo.size() * UNINTALL_STRING_LENGTH);

            for (int i = 0; i < appCount; i++) {
                ItemInfo info = appsInfo.get(i);
                packageBuilder.append(LauncherStatisticsHelper.getPkgNameByItemInfo(info));
                packageBuilder.append(i < appCount - 1 ? CONTENT_SPLIT : "");
                appNameBuilder.append(LauncherStatisticsHelper.getAppNameByItemInfo(info));
                appNameBuilder.append(i < appCount - 1 ? CONTENT_SPLIT : "");
            }

            eventInfo.put(KEY_PACKAGE_NAME, packageBuilder.toString());
            eventInfo.put(KEY_APP_NAME, appNameBuilder.toString());
        }
        eventInfo.put(KEY_UNINSTALL_TYPE, uninstallType);
        onEvent(EVENT_UNINSTALL_APP_WINDOW_CLOSE, eventInfo, true, false);
    }

    /************************************
     * shortcut快捷选项事件统计
     *************************************/
    /**
     * @param packageName 快捷方式的包名
     */
    public void statsClickAppInfo(String packageName) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, packageName);
        onEvent(EVENT_CLICK_APP_INFO, eventInfo, true, false);
    }

    /**
     * Only deep shortcut items are reported. The package comes from the target component, or is
     * empty when there is none, instead of coming from the helper.
     */
    public void statsClickDeepShortcutOnPopupWindow(ItemInfo info) {
        if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
            Map<String, String> eventInfo = new HashMap<>();
            eventInfo.put(KEY_PACKAGE_NAME, info.getTargetComponent() == null ? "" :
                    info.getTargetComponent().getPackageName());
            eventInfo.put(KEY_SHORTCUT_NAME, info.title.toString());
            onEvent(EVENT_CLICK_DEEP_SHORTCUT_ON_POPUP_WINDOW, eventInfo, true, false);
        }
    }

    /**
     * 拖拽shortcut到workspace上
     *
     * @param info 拖拽的快捷方式对应的ItemInfo
     */
    public void statsDragShortcutToWorkspace(ItemInfo info) {
        // Only deep shortcuts produce this event. Other item types dropped on the workspace send
        // nothing.
        if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
            Map<String, String> eventInfo = new HashMap<>();
            eventInfo.put(KEY_PACKAGE_NAME, LauncherStatisticsHelper.getPkgNameByItemInfo(info));
            onEvent(EVENT_DRAG_SHORTCUT_TO_WORKSPACE, eventInfo, true, false);
        }
    }

    /**
     * 当下载过程中被商店暂停的情况发生时，记录下该app的包名
     *
     * @param packageName apk安装包名
     */
    public void statsDownloadingToPausedByMarket(String packageName) {
        // This method and the four like it below each record only the package name they are given,
        // under the dynamic tag.
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, packageName);
        onEvent(EVENT_DOWNLOADING_TO_PAUSED_BY_MARKET, eventInfo, true, false);
    }

    /**
     * 正在下载状态下点击图标
     *
     * @param packageName apk安装包名
     */
    public void statsClickInstallIconInDownloading(String packageName) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, packageName);
        onEvent(EVENT_CLICK_ICON_IN_DOWNLOADING_STATE, eventInfo, true, false);
    }

    /**
     * 暂停状态下点击图标
     *
     * @param packageName apk安装包名
     */
    public void statsClickInstallIconInPaused(String packageName) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, packageName);
        onEvent(EVENT_CLICK_ICON_IN_PAUSED_STATE, eventInfo, true, false);
    }

    /**
     * 应用变为安装中
     *
     * @param packageName 应用包名
     */
    public void statsAppChangedToInstalling(String packageName) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, packageName);
        onEvent(EVENT_APP_CHANGE_TO_INSTALLING_STATE, eventInfo, true, false);
    }

    /**
     * 应用变为安装完成
     *
     * @param packageName 应用包名
     */
    public void statsAppChangedToInstalled(String packageName) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, packageName);
        onEvent(EVENT_APP_CHANGE_TO_INSTALLED_STATE, eventInfo, true, false);
    }

    /**
     * Records how edit state was entered, using the way string the caller supplies.
     */
    public void statsEnterToggleBarState(String way) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_ENTER_TOGGLEBAR_STATE_WAY, way);
        onEvent(EVENT_ENTER_TOGGLEBAR_STATE, eventInfo, true, false);
    }

    /**
     * The payload map is empty, so only the event name and tag are recorded.
     */
    public void statsPullDownToSearch() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_PULL_DOWN_TO_SEARCH, eventInfo, true, false);
    }

    public void statsEnterDrawer() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_ENTER_DRAWER, eventInfo, true, false);
    }

    public void statsDragAppToWorkspaceFromDrawer(ItemInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, LauncherStatisticsHelper.getPkgNameByItemInfo(info));
        // A single space, not an empty string, is recorded as the app name when no item is given.
        eventInfo.put(KEY_APP_NAME, info == null ? " " : info.title.toString());
        onEvent(EVENT_DRAG_APP_TO_WORKSPACE_FROM_DRAWER, eventInfo, true, false);
    }

    public void statsRemoveAppFromWorkspace(ItemInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, LauncherStatisticsHelper.getPkgNameByItemInfo(info));
        // The app name falls back to a single space when either the item or its title is null.
        eventInfo.put(KEY_APP_NAME, (info == null || info.title == null) ? " " : info.title.toString());
        onEvent(EVENT_REMOVE_APP_FROM_WORKSPACE, eventInfo, true, false);
    }

    /**
     * For a matching browser widget with the feature flag on, the browser-specific removal event
     * is sent first, followed by the generic widget removal event.
     */
    public void statsRemoveWidgetFromWorkspace(LauncherAppWidgetInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, LauncherStatisticsHelper.getWidgetPkgByItemInfo(info));
        //增加浏览器widget埋点
        if (AppFeatureUtils.INSTANCE.isBrowserWidgetBuriedPoint() && BROWSER_PACKAGE.equals(LauncherStatisticsHelper.getWidgetPkgByItemInfo(info))) {
            statsRemoveBrowserWidgetFromWorkspace(info);
        }
        eventInfo.put(KEY_APP_NAME, LauncherStatisticsHelper.getWidgetNameByItemInfo(info));
        onEvent(EVENT_REMOVE_WIDGET_FROM_WORKSPACE, eventInfo, true, false);
    }

    public void statsRemoveBrowserWidgetFromWorkspace(LauncherAppWidgetInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, LauncherStatisticsHelper.getWidgetPkgByItemInfo(info));
        eventInfo.put(KEY_APP_NAME, LauncherStatisticsHelper.getWidgetClassByItemInfo(info));
        onEvent(EVENT_REMOVE_BROWSER_WIDGET_FROM_WORKSPACE, eventInfo, true, false);
    }

    /**
     * Sends only the browser-specific removal event, and only under the same flag and package
     * check, with no generic widget event.
     */
    public void statsRemoveBrowserWidget(LauncherAppWidgetInfo info) {
        //增加浏览器widget埋点
        if (AppFeatureUtils.INSTANCE.isBrowserWidgetBuriedPoint() && BROWSER_PACKAGE.equals(LauncherStatisticsHelper.getWidgetPkgByItemInfo(info))) {
            statsRemoveBrowserWidgetFromWorkspace(info);
        }
    }

    /**
     * The widget class name goes under KEY_APP_NAME. A null component yields empty strings for
     * both fields.
     */
    public void statsClickToAddBrowserWidget(PendingAddWidgetInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, info.componentName == null ? "" : info.componentName.getPackageName());
        eventInfo.put(KEY_APP_NAME, info.componentName == null ? "" : info.componentName.getClassName());
        onEvent(EVENT_CLICK_TO_ADD_BROWSER_WIDGET, eventInfo, true, false);
    }

    /**
     * Only matching browser widgets with the flag on are reported. Opening any other widget sends
     * nothing.
     */
    public void statsOpenWidget(LauncherAppWidgetInfo info) {
        //增加浏览器widget埋点
        if (AppFeatureUtils.INSTANCE.isBrowserWidgetBuriedPoint() && BROWSER_PACKAGE.equals(LauncherStatisticsHelper.getWidgetPkgByItemInfo(info))) {
            Map<String, String> eventInfo = new HashMap<>();
            eventInfo.put(KEY_PACKAGE_NAME, LauncherStatisticsHelper.getWidgetPkgByItemInfo(info));
            eventInfo.put(KEY_APP_NAME, LauncherStatisticsHelper.getWidgetClassByItemInfo(info));
            onEvent(EVENT_OPEN_BROWSER_APP_BY_WIDGET, eventInfo, true, false);
        }
    }

    /**
     * The same null fallback as the drag and remove events: the app name becomes a single space
     * when the item or title is missing.
     */
    public void statsClickPredictionApp(ItemInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, LauncherStatisticsHelper.getPkgNameByItemInfo(info));
        eventInfo.put(KEY_APP_NAME, (info == null || info.title == null) ? " " : info.title.toString());
        onEvent(EVENT_CLICK_PREDICTION_APP, eventInfo, true, false);
    }

    public void statsClickSearchResultApp(ItemInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, LauncherStatisticsHelper.getPkgNameByItemInfo(info));
        eventInfo.put(KEY_APP_NAME, (info == null || info.title == null) ? " " : info.title.toString());
        onEvent(EVENT_CLICK_SEARCH_RESULT_APP, eventInfo, true, false);
    }

    public void statsClickBottomSearch() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_CLICK_BOTTOM_SEARCH, eventInfo, true, false);
    }

    /**
     * The widget package and name come from the LauncherStatisticsHelper widget accessors, not
     * from the component directly.
     */
    public void statsLongClickWidget(LauncherAppWidgetInfo info) {

        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, LauncherStatisticsHelper.getWidgetPkgByItemInfo(info));
        eventInfo.put(KEY_APP_NAME, LauncherStatisticsHelper.getWidgetNameByItemInfo(info));
        onEvent(EVENT_LONG_CLICK_WIDGET, eventInfo, true, false);
    }

    public void statsMoveWidget(LauncherAppWidgetInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, LauncherStatisticsHelper.getWidgetPkgByItemInfo(info));
        eventInfo.put(KEY_APP_NAME, LauncherStatisticsHelper.getWidgetNameByItemInfo(info));
        onEvent(EVENT_MOVE_WIDGET, eventInfo, true, false);
    }

    /**
     * Event-name-only report, like the other parameterless preview and entrance events below.
     */
    public void statsBatchDrag() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_BATCH_DRAG, eventInfo, true, false);
    }

    public void statsSwitchPageInPreviewState() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_SWITCH_PAGE_IN_PREVIEW_STATE, eventInfo, true, false);
    }

    public void statsMoveAppToThumbInPagePreviewMode(ItemInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, LauncherStatisticsHelper.getPkgNameByItemInfo(info));
        eventInfo.put(KEY_APP_NAME, (info == null || info.title == null) ? " " : info.title.toString());
        onEvent(EVENT_MOVE_APP_TO_THUMB_IN_PAGE_PREVIEW_MODE, eventInfo, true, false);
    }

    public void statsMoveWidgetToThumbInPagePreviewMode(LauncherAppWidgetInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, LauncherStatisticsHelper.getWidgetPkgByItemInfo(info));
        eventInfo.put(KEY_APP_NAME, LauncherStatisticsHelper.getWidgetNameByItemInfo(info));
        onEvent(EVENT_MOVE_WIDGET_TO_THUMB_IN_PAGE_PREVIEW_MODE, eventInfo, true, false);
    }

    /**
     * Records only that a thumb move failed. It does not say which item failed.
     */
    public void statsMoveItemToThumbFailedInPagePreviewMode() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_MOVE_ITEM_TO_THUMB_FAILED_IN_PAGE_PREVIEW_MODE, eventInfo, true, false);
    }

    public void statsMoveBatchItemToThumbFailedInPagePreviewMode() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_MOVE_BATCH_ITEM_TO_THUMB_FAILED_IN_PAGE_PREVIEW_MODE, eventInfo, true, false);
    }

    public void statsMoveItemToCurPageInPreviewMode() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_MOVE_ITEM_TO_CUR_PAGE_IN_PREVIEW_MODE, eventInfo, true, false);
    }

    public void statsMoveWidgetToCurPageInPreviewMode() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_MOVE_WIDGET_TO_CUR_PAGE_IN_PREVIEW_MODE, eventInfo, true, false);
    }

    public void statsMoveItemToAnotherPageInPreviewMode() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_MOVE_ITEM_TO_ANOTHER_PAGE_IN_PREVIEW_MODE, eventInfo, true, false);
    }

    public void statsMoveWidgetToAnotherPageInPreviewMode() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_MOVE_WIDGET_TO_ANOTHER_PAGE_IN_PREVIEW_MODE, eventInfo, true, false);
    }

    public void statsClickWidgetSetEntrance() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_CLICK_WIDGET_SET_ENTRANCE, eventInfo, true, false);
    }

    public void statsClickWallpaperSetEntrance() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_CLICK_WALLPAPER_SET_ENTRANCE, eventInfo, true, false);
    }

    public void statsClickEffectSetEntrance() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_CLICK_EFFECT_SET_ENTRANCE, eventInfo, true, false);
    }

    public void statsClickSettingSetEntrance() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_CLICK_SETTING_SET_ENTRANCE, eventInfo, true, false);
    }

    /**
     * Called only from statsSetWallpaperInDesktop, so it always follows a set_wallpaper_in_desktop
     * event.
     */
    private void statsSetWallPaperSuccess() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_SET_WALLPAPER_SUCCESS, eventInfo, true, false);
    }

    /**
     * For a browser widget with the flag on, click_to_add_browser_widget is emitted before the
     * generic click_to_add_widget event.
     */
    public void statsClickToAddWidget(PendingAddWidgetInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, info.componentName == null ? "" : info.componentName.getPackageName());
        //增加浏览器widget埋点
        if (AppFeatureUtils.INSTANCE.isBrowserWidgetBuriedPoint() && info.componentName != null && BROWSER_PACKAGE.equals(info.componentName.getPackageName())) {
            statsClickToAddBrowserWidget(info);
        }
        eventInfo.put(KEY_APP_NAME, info.componentName == null ? "" : info.componentName.getClassName());
        onEvent(EVENT_CLICK_TO_ADD_WIDGET, eventInfo, true, false);
    }

    /**
     * The browser branch here also calls statsClickToAddBrowserWidget, so a long-click add of the
     * browser widget is recorded under the same browser event name as a click add.
     */
    public void statsLongClickToAddWidget(PendingAddWidgetInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, info.componentName == null ? "" : info.componentName.getPackageName());
        //增加浏览器widget埋点
        if (AppFeatureUtils.INSTANCE.isBrowserWidgetBuriedPoint() && info.componentName != null && BROWSER_PACKAGE.equals(info.componentName.getPackageName())) {
            statsClickToAddBrowserWidget(info);
        }
        eventInfo.put(KEY_APP_NAME, info.componentName == null ? "" : info.componentName.getClassName());
        onEvent(EVENT_LONG_CLICK_TO_ADD_WIDGET, eventInfo, true, false);
    }

    /**
     * The empty map is created for every position but used only when the position is 0, 1 or 2.
     */
    public void statsClickDrawerAppSort(int position) {
        Map<String, String> eventInfo = new HashMap<>();
        if (position == 0) {
            onEvent(EVENT_DRAWER_APP_SORT_CLICK_ALPHABETIC, eventInfo, true, false);

        } else if (position == 1) {
            onEvent(EVENT_DRAWER_APP_SORT_CLICK_INSTALL_TIME, eventInfo, true, false);
        } else if (position == 2) {
            onEvent(EVENT_DRAWER_APP_SORT_CLICK_USER_FREQUENCY, eventInfo, true, false);
        }
    }

    /**
     * Each side, desktop and keyguard, is reported at most once. It is first resolved from live
     * wallpaper info and the keyguard settings, and only the sides still unresolved fall back to
     * the stored wallpaper names.
     */
    private void statsWallpaperInfo() {
        final ContentResolver contentResolver = mContext.getContentResolver();
        final Resources resources = mContext.getResources();

        int[] wallpaperResult = new int[]{0, 0};
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext.getApplicationContext());
        // WallpaperManager.getWallpaperInfo returns null unless a live wallpaper is set, so this
        // branch covers live desktop wallpapers only.
        final WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        if (wallpaperInfo != null) {
            final CharSequence label = wallpaperInfo.loadLabel(mContext.getPackageManager());
            if (label != null) {
                // The live wallpaper's label is preferred, and the generic live-wallpaper string
                // is used when it has no label.
                onEventRemark(EVENT_DESKTOP_WALLPAPER_INFO, label.toString(), false, false);
            } else {
                onEventRemark(EVENT_DESKTOP_WALLPAPER_INFO, resources
                        .getString(R.string.wallpaper_type_livewallpaper), false, false);
            }
            wallpaperResult[VALUE_INDEX_DESKTOP] = 1;
        }
        // When the lock screen is disabled, the keyguard side is marked done without any event.
        if (!isLockScreenDisabled()) {
            final String keyguardWallpaperSettings = Settings.System.getString(contentResolver, KEYGUARD_WALLPAPER_STATISTICS_SETTINGS);
            boolean keyguardRotate = false;
            // These defaults apply when the setting is empty or does not split into exactly two
            // parts. With them, nothing is reported for the keyguard here and the fallback below
            // handles it.
            boolean keyguardFollowsDesktop = true;
            if (!TextUtils.isEmpty(keyguardWallpaperSettings)) {
                final String[] setting = keyguardWallpaperSettings.split(WALLPAPER_SEPARATOR);
                if (setting.length == 2) {
                    // For example, "true;false" sets rotation on and following off, and
                    // "TRUE;true" also counts as rotation because the comparison ignores case.
                    keyguardRotate = Boolean.toString(true).equalsIgnoreCase(setting[0]);
                    keyguardFollowsDesktop = Boolean.toString(true).equalsIgnoreCase(setting[1]);
                }
            }

            // Rotation takes priority: once it is on, the follows-desktop flag is never looked at.
            if (keyguardRotate) {
                onEventRemark(EVENT_KEYGUARD_WALLPAPER_INFO, resources
                        .getString(R.string.wallpaper_type_pictorial), false, false);
                wallpaperResult[VALUE_INDEX_KEYGUARD] = 1;
            } else {
                // A keyguard that follows the desktop leaves its slot at 0, so the stored-name
                // fallback below supplies its name.
                if (keyguardFollowsDesktop) {
                    // 这里不做统计, 为了让后面补充的逻辑执行
                } else {
                    onEventRemark(EVENT_KEYGUARD_WALLPAPER_INFO, resources.getString(R.string.wallpaper_type_unable_change_keyguard_wallpaper_theme), false, false);
                    wallpaperResult[VALUE_INDEX_KEYGUARD] = 1;
                }
            }
        } else {
            wallpaperResult[VALUE_INDEX_KEYGUARD] = 1;
        }
        //两个壁纸都拿到的话，就结束函数
        if (wallpaperResult[VALUE_INDEX_DESKTOP] != 0
                && wallpaperResult[VALUE_INDEX_KEYGUARD] != 0) {
            // When a live desktop wallpaper was found and the keyguard is settled, for example
            // because the lock screen is disabled, the stored names are never read.
            return;
        }

        // Null means the setting was never written, and both sides then use the default display
        // names. An empty string leaves both as WALLPAPER_IGNORE, so nothing is reported.
        String wallpaperName = Settings.System.getString(contentResolver, CURRENT_WALLPAPER_NAME);
        String desktopWallName = WALLPAPER_IGNORE;
        String keyguardWallName = WALLPAPER_IGNORE;
        if (wallpaperName == null) {
            desktopWallName = LauncherStatisticsHelper.getInstance(mContext).getDefaultWallpaperDisplayName(DEFAULT_WALLPAPER_NAME);
            keyguardWallName = LauncherStatisticsHelper.getInstance(mContext).getDefaultWallpaperDisplayName(DEFAULT_LOCK_WALLPAPER_NAME);
        } else if (!"".equals(wallpaperName)) {
            // Only a value with exactly two parts is used. For example, "Ocean;default_wallpaper"
            // gives the desktop "Ocean" and the keyguard the default lock wallpaper name, while a
            // one-part value leaves both ignored.
            String[] wallpaperNames = wallpaperName.split(WALLPAPER_SEPARATOR);
            if (wallpaperNames.length == 2) {
                desktopWallName = wallpaperNames[0];
                keyguardWallName = wallpaperNames[1];
                // The default marker is translated only for a side still unresolved. A resolved
                // side is skipped by the final checks anyway.
                if (wallpaperResult[VALUE_INDEX_DESKTOP] == 0 && WALLPAPER_DEFAULT.equals(desktopWallName)) {
                    desktopWallName = LauncherStatisticsHelper.getInstance(mContext).getDefaultWallpaperDisplayName(DEFAULT_WALLPAPER_NAME);
                }
                if (wallpaperResult[VALUE_INDEX_KEYGUARD] == 0 && WALLPAPER_DEFAULT.equals(keyguardWallName)) {
                    keyguardWallName = LauncherStatisticsHelper.getInstance(mContext).getDefaultWallpaperDisplayName(DEFAULT_LOCK_WALLPAPER_NAME);
                }
            }
        }
        // A side is reported here only if it is still unresolved and its derived name is neither
        // empty nor the ignore marker.
        if (wallpaperResult[VALUE_INDEX_DESKTOP] == 0 && !TextUtils.isEmpty(desktopWallName) && !WALLPAPER_IGNORE.equals(desktopWallName)) {
            onEventRemark(EVENT_DESKTOP_WALLPAPER_INFO, desktopWallName, false, false);
        }
        if (wallpaperResult[VALUE_INDEX_KEYGUARD] == 0 && !TextUtils.isEmpty(keyguardWallName) && !WALLPAPER_IGNORE.equals(keyguardWallName)) {
            onEventRemark(EVENT_KEYGUARD_WALLPAPER_INFO, keyguardWallName, false, false);
        }
    }

    /**
     * Returns false unless the reflective call below returns a Boolean. A null context, a missing
     * user cache, a missing method or any exception all give false, which counts as lock screen
     * enabled.
     */
    private boolean isLockScreenDisabled() {
        if (mContext == null) {
            return false;
        }
        // The LockPatternUtils instance is created before the try block, so it is the object the
        // method is invoked on.
        LockPatternUtils lockPatternUtils = new LockPatternUtils(mContext);
        Object isDisabled = null;
        try {
            UserCache userCache = UserCache.INSTANCE.get(mContext);
            if (userCache == null) {
                return false;
            }

            Class<?> clazz = LockPatternUtils.class;
            Method method = null;
            // Looked up by reflection with a single int parameter, so a missing or changed
            // signature ends in the catch and the method returns false.
            method = clazz.getDeclaredMethod("isLockScreenDisabled", Integer.TYPE);
            // The argument is the serial number of this process's user from UserCache, narrowed
            // from long to int.
            isDisabled = method.invoke(lockPatternUtils, (int) userCache.getSerialNumberForUser(android.os.Process.myUserHandle()));
        } catch (Exception e) {
            DebugLog.e(TAG, "isLockScreenDisabled e = " + e);
        }

        if (isDisabled instanceof Boolean) {
            return (Boolean) isDisabled;
        }

        return false;
    }

    /**
     * @param wallPaperName 桌面壁纸名字
     */
    public void statsSetWallpaperInDesktop(String wallPaperName) {
        // Two events are sent in order: the named wallpaper set, then the generic success event.
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_WALLPAPER_NAME, wallPaperName);
        onEvent(EVENT_SET_WALLPAPER_IN_DESKTOP, eventInfo, true, false);
        statsSetWallPaperSuccess();
    }

    /**
     * Launcher桌面模式
     */
    private void statsLauncherModer() {
        // The mode is sent in the string form that LauncherModeManager provides, while
        // statsPageCounts sends it as an integer.
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_LAUNCHER_MODE, LauncherModeManager.getInstance().getLauncherModeForString());
        onEvent(EVENT_LAUNCHER_MODE, eventInfo, false, false);
    }

    /**
     * 图标下落开关状态
     */
    private void statsIconFallenSwitch() {
        Map<String, String> eventInfo = new HashMap<>();
        // The stored switch is read with LauncherIconFallenFragment's default, and String.valueOf
        // turns it into "true" or "false" instead of on/off.
        boolean isIconFallen = LauncherSharedPrefs.getBoolean(mContext, "sp_key_icon_fallen_switch",
                LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE);
        eventInfo.put(KEY_EVENT_ICON_FALLEN_SWITCH, String.valueOf(isIconFallen));
        onEvent(EVENT_ICON_FALLEN_SWITCH, eventInfo, false, false);
    }

    /**
     * 底部预测应用开关状态
     */
    private void statsPredictionAppSwitchStatus() {
        Map<String, String> eventInfo = new HashMap<>();
        // Reads the drawer-mode prediction flag from LauncherModeManager and maps it to on or off.
        boolean isShowIndicate = LauncherModeManager.getInstance().isShowIndicatedAppForDrawerMode();
        eventInfo.put(KEY_SHOW_PREDICTION_APP, isShowIndicate ? VALUE_ON : VALUE_OFF);
        onEvent(EVENT_PREDICTION_APP_SWITCH_STATUS, eventInfo, false, false);
    }

    /**
     * 添加应用到桌面开关状态
     */
    private void statsAddAppToWorkspaceSwitchStatus() {
        Map<String, String> eventInfo = new HashMap<>();
        // The local variable name is shared with the previous method, but the value comes from
        // isAddAppToWorkspace.
        boolean isShowIndicate = LauncherModeManager.getInstance().isAddAppToWorkspace();
        eventInfo.put(KEY_ADD_APP_TO_WORKSPACE_SWITCH_STATUS, isShowIndicate ? VALUE_ON : VALUE_OFF);
        onEvent(EVENT_ADD_APP_TO_WORKSPACE_SWITCH_STATUS, eventInfo, false, false);
    }

    /**
     * 布局锁定状态
     */
    private void statsLauncherLayoutLockedStatus() {
        Map<String, String> eventInfo = new HashMap<>();
        boolean isLock = LauncherModeManager.getInstance().isLauncherLayoutLocked();
        eventInfo.put(KEY_LAUNCHER_LAYOUT_LOCKED_STSTUS, isLock ? VALUE_ON : VALUE_OFF);
        onEvent(EVENT_LAUNCHER_LAYOUT_LOCKED_STSTUS, eventInfo, false, false);
    }

    /**
     * 搜索框开启状态
     */
    private void statsLauncherSearchBoxStatus() {
        Map<String, String> eventInfo = new HashMap<>();
        // When the preference has never been written, the default comes from
        // ColorLauncherBottomSearchView.isDefaultShow.
        boolean isSearchBoxOpen =
                LauncherSharedPrefs.getBoolean(mContext, "is_show_search_box",
                        ColorLauncherBottomSearchView.isDefaultShow());
        eventInfo.put(KEY_LAUNCHER_SEARCH_BOX_STSTUS, isSearchBoxOpen ?
                VALUE_ON : VALUE_OFF);
        onEvent(EVENT_LAUNCHER_SEARCH_BOX_STSTUS, eventInfo, false, false);
    }


    /**
     * 当前桌面布局样式
     */
    private void statsLauncherLayout() {
        // Missing preferences fall back to UiConfig.getDefaultLayout, where index 0 is the column
        // count and index 1 the row count.
        SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(mContext);
        int[] defautLayout = UiConfig.getDefaultLayout();
        int cellXCount = prefs.getInt("layout_cellcount_x", defautLayout[0]);
        int cellYCount = prefs.getInt("layout_cellcount_y", defautLayout[1]);
        // Sent as a remark such as "5 x 6" for 5 columns and 6 rows.
        onEventRemark(EVENT_LAUNCHER_LAYOUT, cellXCount + " x " + cellYCount, false, false);
    }

    private void statsLayoutIsCompact() {
        Map<String, String> eventInfo = new HashMap<>();
        SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(mContext);
        // A missing preference counts as not compact and is reported as off.
        boolean isCompact = prefs.getBoolean("layout_is_compact", false);
        String layoutIsCompact = isCompact ? VALUE_ON : VALUE_OFF;
        eventInfo.put(KEY_LAYOUT_IS_COMPACT, layoutIsCompact);
        onEvent(EVENT_LAYOUT_IS_COMPACT, eventInfo, false, false);

    }

    private void statsSlideDownToWorkSpace() {
        Map<String, String> eventInfo = new HashMap<>();
        // A missing preference counts as 0. The raw integer is sent as a decimal string.
        int slideDownTypeValue = LauncherSharedPrefs.getInt(mContext, "launcher_slide_down_type", 0);
        eventInfo.put(KEY_SLIDE_DOWN_TO_DESKTOP_TYPE, String.valueOf(slideDownTypeValue));
        onEvent(EVENT_SET_SLIDE_DOWN_TO_DESKTOP, eventInfo, false, false);
    }

    /**
     * 应用开合动画速度
     */
    private void statsAppStartAnimationSpeed() {
        Map<String, String> eventInfo = new HashMap<>();
        // The secure setting string, possibly null, is mapped by LauncherStatisticsHelper to an
        // index, and that index to the display text that is sent.
        int animatorSpeedIndex = LauncherStatisticsHelper.getAppStartupAnimSpeedIndex(Settings.Secure.getString(mContext.getContentResolver(),
                SETTING_APP_STARTUP_ANIM_SPEED));
        String statusText = LauncherStatisticsHelper.getAppStartupAnimSpeedStatusText(mContext, animatorSpeedIndex);
        eventInfo.put(KEY_APP_STARTUP_ANIM_SPEED, statusText);
        onEvent(EVENT_APP_STARTUP_ANIM_SPEED, eventInfo, false, false);
    }

    /**
     * 应用快捷设置
     */
    public void statsShortcutSetting(String packageName, boolean isEnableShortCut) {
        // The package is passed through, and the switch is sent as yes or no, under the static
        // tag.
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, packageName);
        eventInfo.put(KEY_ENABLE_SHORTCUT, isEnableShortCut ? VALUE_YES : VALUE_NO);
        onEvent(EVENT_SHORTCUT_SETTING, eventInfo, false, false);
    }

    /**
     * 图标下落完成
     */
    public void statsIconFallenComplete() {
        // Event-name-only report, sent each time the icon fall animation completes.
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_ICON_FALLEN_COMPLETE, eventInfo, true, false);
    }

    /**
     * 桌面滑动翻页事件统计
     */
    public void statsSlideCrossOverPage() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_SLIDE_CROSS_OVER_PAGE, eventInfo, true, false);
    }

    /**
     * super power save durartion time statics
     */
    public void statsSuperPowerSaveUsageTime(long duration) {
        // The duration is sent exactly as given, with no unit conversion, as a decimal string.
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_SUPER_POWER_SAVE_USAGE_TIME, Long.toString(duration));
        onEvent(EVENT_SUPER_POWER_SAVE_USAGE_TIME, eventInfo, true, true);
    }

    /**开启超级省电，电量*/
    public void statsOpenSuperPowerSaveModeBattery(String battery) {
        // The battery value arrives already as a string and is passed through unchanged. The close
        // method below uses the same key.
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_SUPER_POWER_SAVE_BATTERY, battery);
        onEvent(EVENT_OPEN_SUPER_POWER_SAVE_BATTERY, eventInfo, true, true);
    }

    /**关闭超级省电，电量*/
    public void statsCloseSuperPowerSaveModeBattery(String battery) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_SUPER_POWER_SAVE_BATTERY, battery);
        onEvent(EVENT_CLOSE_SUPER_POWER_SAVE_BATTERY, eventInfo, true, true);
    }

    /**超级省电应用名称、包名和数量*/
    public void statsSuperPowerSaveModeApps(List<SuperPowerSaveItemInfo> stopApps) {
        // All three values are derived by SuperPowerSaveUtils from the same stopped-app list, so
        // names, packages and count describe the same apps.
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_SUPER_POWER_SAVE_APP_NAME, SuperPowerSaveUtils.getSuperPowerSaveAppNames(stopApps));
        eventInfo.put(KEY_PACKAGE_NAME, SuperPowerSaveUtils.getSuperPowerSaveAppPackages(stopApps));
        eventInfo.put(KEY_SUPER_POWER_SAVE_APP_COUNT, Integer.toString(SuperPowerSaveUtils.getSuperPowerSaveAppCount(stopApps)));
        onEvent(EVENT_SUPER_POWER_SAVE_APPS, eventInfo, true, true);
    }

    /**
     * 应用引导显示
     */
    public void statsAppGuideShow(WorkspaceItemInfo info) {
        // The class-name key actually holds the helper's app name for the item, paired with its
        // package.
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_APP_GUIDE_CLASS_NAME, LauncherStatisticsHelper.getAppNameByItemInfo(info));
        eventInfo.put(KEY_APP_GUIDE_PACKAGE_NAME, LauncherStatisticsHelper.getPkgNameByItemInfo(info));
        onEvent(EVENT_APP_GUIDE_SHOW, eventInfo, true, true);
    }

    /**
     * The four click wrappers differ only in the close reason they pass to
     * statsAppGuideCloseEvent.
     */
    public void statsAppGuideClickCard(WorkspaceItemInfo info) {
        statsAppGuideCloseEvent(VALUE_APP_GUIDE_CLOSE_BY_CLICK_CARD, info);
    }

    public void statsAppGuideClickIcon(WorkspaceItemInfo info) {
        statsAppGuideCloseEvent(VALUE_APP_GUIDE_CLOSE_BY_CLICK_ICON, info);
    }

    public void statsAppGuideClickClose(WorkspaceItemInfo info) {
        statsAppGuideCloseEvent(VALUE_APP_GUIDE_CLOSE_BY_CLICK_CLOSE, info);
    }

    public void statsAppGuideClickOutSide(WorkspaceItemInfo info) {
        statsAppGuideCloseEvent(VALUE_APP_GUIDE_CLOSE_BY_CLICK_OUTSIDE, info);
    }

    /**
     * Uses the same two item keys as statsAppGuideShow, so show and close events can be matched by
     * app.
     */
    private void statsAppGuideCloseEvent(String closeReason, WorkspaceItemInfo info) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_APP_GUIDE_CLASS_NAME, LauncherStatisticsHelper.getAppNameByItemInfo(info));
        eventInfo.put(KEY_APP_GUIDE_PACKAGE_NAME, LauncherStatisticsHelper.getPkgNameByItemInfo(info));
        eventInfo.put(KEY_APP_GUIDE_CLOSE_REASON, closeReason);
        onEvent(EVENT_APP_GUIDE_CLOSE, eventInfo, true, true);
    }

    /**
     * This uses its own key, "key_package_name", rather than KEY_PACKAGE_NAME.
     */
    public void statsShareApk(String packageName) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_SHARE_APK_PACKAGE_NAME, packageName);
        onEvent(EVENT_SHARE_APK, eventInfo, true, true);
    }

    public void statsClickDisbandFolder() {
        Map<String, String> eventInfo = new HashMap<>();
        onEvent(EVENT_CLICK_DISBAND_FOLDER, eventInfo, true, true);
    }

    //*************************************//
    //壁纸入口点击统计
    public void statsClickWallpaperEntryStatic() {
        // Each of the five wrappers passes one fixed value to statsClickWallpaperEntry.
        statsClickWallpaperEntry(KEY_WALLPAPER_ENTRY_VALUE_STATIC);
    }

    public void statsClickWallpaperEntryLive() {
        statsClickWallpaperEntry(KEY_WALLPAPER_ENTRY_VALUE_LIVE);
    }

    public void statsClickWallpaperEntryArt() {
        statsClickWallpaperEntry(KEY_WALLPAPER_ENTRY_VALUE_ART);
    }

    public void statsClickWallpaperEntryCreation() {
        statsClickWallpaperEntry(KEY_WALLPAPER_ENTRY_VALUE_CREATION);
    }

    public void statsClickWallpaperEntryOther() {
        statsClickWallpaperEntry(KEY_WALLPAPER_ENTRY_VALUE_OTHER);
    }

    private void statsClickWallpaperEntry(String name) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_WALLPAPER_ENTRY_NAME, name);
        onEvent(EVENT_WALLPAPER_ENTRY, eventInfo, true, true);
    }

    /**
     * If the parsed config is null, none of the six icon statistics is sent.
     */
    private void statsIconStyleUsage() {
        // Starts at 0L, so a failing read below still leaves a value for IconConfigParser to
        // parse.
        Long iconConfig = 0L;
        Configuration configuration = null;
        try {
            // If the first call throws the caught exception type, configuration stays null and is
            // later passed to statsThirdIconPack as null.
            configuration = a.getConfiguration();
            iconConfig = com.heytap.compat.a.b.a.a(configuration);
        } catch (com.heytap.compat.c.a.a e) {
            DebugLog.e(TAG, "getConfiguration e:" + e.getMessage());
            e.printStackTrace();
        }
        // Parses the raw config value against this context's resources. Its result decides whether
        // any of the icon statistics run.
        IconConfig config = IconConfigParser.parserConfig(mContext.getResources(), iconConfig);
        if (config != null) {
            int iconTheme = config.getTheme();
            // icon_style_theme
            statsIconStyleTheme(iconTheme);
            // third_icon_pack
            statsThirdIconPack(iconTheme, configuration);
            // custom_style_shape
            statsCustomShape(iconTheme, config);
            // art_switch_status
            statsArtSwitchStatus(config);
            // icon_size
            statsIconSize(config);
            // app_name_size
            statsAppNameSize();
        }
    }

    /**
     * When ThemeUtil reports a non-default theme, the parsed theme number is replaced with 0
     * before it is reported.
     */
    private void statsIconStyleTheme(int iconTheme) {
        if (!ThemeUtil.isDefaultTheme()) {
            iconTheme = 0;
        }
        onEventRemark(EVENT_ICON_STYLE_THEME, String.valueOf(iconTheme), false, false);
    }

    /**
     * Only for theme 5 is the configuration asked for an icon pack name. An empty name sends
     * nothing.
     */
    private void statsThirdIconPack(int iconTheme, Configuration configuration) {
        // 仅第三方图标包主题 (theme 5)
        if (iconTheme != 5) {
            return;
        }
        String packageName = UxIconPackHelper.getIconPackName(configuration);
        if (!TextUtils.isEmpty(packageName)) {
            PackageInfo packageInfo = null;
            try {
                // Flags 0 request basic package info. A package that is not installed throws
                // NameNotFoundException, which is caught here and leaves packageInfo null.
                packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The title is null when the package lookup failed, and the event is still sent with
            // the package name and a null title.
            String title = packageInfo == null ?
                    null : packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
            Map<String, String> eventInfo = new HashMap<>();
            eventInfo.put(KEY_ICON_PACKAGE_NAME, packageName);
            eventInfo.put(KEY_ICON_PACK_TITLE, title);
            onEvent(EVENT_THIRD_ICON_PACK, eventInfo, false, false);
        }
    }

    /**
     * Reports the config's icon shape number as a remark only for theme 3.
     */
    private void statsCustomShape(int iconTheme, IconConfig config) {
        // 仅自定义图标主题 (theme 3)
        if (iconTheme == 3) {
            onEventRemark(EVENT_CUSTOM_STYLE_SHAPE, String.valueOf(config.getIconShape()), false, false);
        }
    }

    private void statsArtSwitchStatus(IconConfig config) {
        int artPlusOn = config.getArtPlusOn();
        // Only an art-plus value of exactly 1 is reported as on. Any other value, including 0, is
        // reported as off.
        onEventRemark(EVENT_ART_SWITCH_STATUS, artPlusOn == 1 ? VALUE_ON : VALUE_OFF, false, true);
    }

    /**
     * Reports the result of getPxFromIconConfigDp for the config's current icon size, formatted
     * with String.valueOf.
     */
    private void statsIconSize(IconConfig config) {
        // icon size (px)
        onEventRemark(EVENT_ICON_SIZE,
                String.valueOf(IconConfigParser.getPxFromIconConfigDp(4.0f, IconConfigParser.getCurrentIconSize(config))),
                false, false);
    }

    private void statsAppNameSize() {
        // The stored font size is kept as a string preference with "2" as its default and is sent
        // as a remark unchanged.
        String fontSize = LauncherSharedPrefs.getString(mContext, "launcher_bubbletext_font_size", "2");
        onEventRemark(EVENT_APP_NAME_SIZE, String.valueOf(fontSize), false, false);
    }

    public void statsSwipeTriggerHomeCount() {
        mCurrentTriggerHomeCount += 1;
        // Calls 1 to 9 only increment the counter and return.
        if (mCurrentTriggerHomeCount < MAX_TRIGGER_HOME_COUNT) {
            return;
        }
        // On the tenth call the count, always 10 at this point, is sent and the counter resets.
        // For example, 23 swipes produce two events and leave 3 pending.
        onEventCount(EVENT_SWIPE_TRIGGER_HOME, mCurrentTriggerHomeCount, false, false);
        mCurrentTriggerHomeCount = 0;
    }

    /**
     * Works the same way as the home counter, with its own field and limit.
     */
    public void statsSwipeTriggerRecentsCount() {
        mCurrentTriggerRecentsCount += 1;
        if (mCurrentTriggerRecentsCount < MAX_TRIGGER_RECENTS_COUNT) {
            return;
        }
        onEventCount(EVENT_SWIPE_TRIGGER_RENCENTS, mCurrentTriggerRecentsCount, false, false);
        mCurrentTriggerRecentsCount = 0;
    }

    /**
     * 图标闪烁统计
     */
    public void statsIconShimmer(String pkgName) {
        // Records the package whose icon shimmered, under the dynamic tag.
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_PACKAGE_NAME, pkgName);
        onEvent(EVENT_ICON_SHIMMER, eventInfo, true, false);
    }

    /**
     * Wraps a single number under KEY_COUNT. It is used only by the swipe counters.
     */
    private void onEventCount(String event, int count, boolean isDynamic, boolean extraFlag) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_COUNT, Integer.toString(count));
        onEvent(event, eventInfo, isDynamic, extraFlag);
    }

    /**
     * Wraps a single string under KEY_REMARK, so callers with one value need not build a map.
     */
    private void onEventRemark(String event, String remark, boolean isDynamic, boolean extraFlag) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_REMARK, remark);
        onEvent(event, eventInfo, isDynamic, extraFlag);
    }

    /*******************************************************
     * DCS 数据打点上报
     *******************************************************
     */

    private void onEvent(final String event, Map<String, String> eventInfo, boolean isDynamic, boolean extraFlag) {
        // Every report in this class passes through here. A null context logs a warning and drops
        // the event.
        if (mContext == null) {
            DebugLog.w(TAG, "onEvent. The mContext is null!");
            return;
        }

        DebugLog.d(TAG, "onEvent. event:" + event + " info:" + eventInfo);
        // isDynamic alone selects the tag: true gives DYNAMIC_STATS_TAG, false gives
        // STATIC_STATS_TAG. The other flag is not used in this method.
        OplusTrack.onCommon(mContext, isDynamic ? DYNAMIC_STATS_TAG : STATIC_STATS_TAG,
                event, eventInfo);
    }

    /**
     * Reached only from statsFolderInfo, and only when at least one folder has a positive
     * recommend id.
     */
    private void statsFolderAppRecommendSwitch() {
        Map<String, String> eventInfo = new HashMap<>();
        SwitchManageHelper switchManageHelper = SwitchManageHelper.getInstance(mContext);
        // The value is "1" or "0" for the switch state when the app store precondition holds, and
        // "-1" otherwise.
        if (switchManageHelper.isAppStorePreEnable()) {
            eventInfo.put(KEY_EVENT_FOLDER_RECOMMEND_SWITCH, switchManageHelper.isSwitchEnable() ? "1" : "0");
        } else {
            eventInfo.put(KEY_EVENT_FOLDER_RECOMMEND_SWITCH, "-1");
        }
        onEvent(EVENT_FOLDER_RECOMMEND_SWITCH, eventInfo, false, true);
    }

    //statistics event_folder_recommend_open
    public void statsRecommendFolderOpenDynamic(int id) {
        // The folder's recommend id is sent as a decimal string under the dynamic tag.
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(KEY_EVENT_FOLDER_RECOMMEND_OPEN, String.valueOf(id));
        onEvent(EVENT_FOLDER_RECOMMEND_OPEN, eventInfo, true, true);
    }
}
