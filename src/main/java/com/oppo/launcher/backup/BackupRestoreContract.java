/*
 * Collects the shared vocabulary of launcher backup and restore: immutable holders for grid size,
 * device flags and drawer settings, string names for sections and attributes, numeric item-type
 * codes, a screen id mapping and a mutable per-item record. BackupItemInfo is filled field by
 * field through setters. Most of its string setters ignore null or empty input with a warning, so
 * those fields keep their empty-string default. Titles additionally pass through trimInvisibleChar
 * before they are stored.
 */
package com.oppo.launcher.backup;

import android.text.TextUtils;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.downloadApp.InstallState;

public class BackupRestoreContract {

    /**
     * Code of the space character; any char below it, such as tab, newline or carriage return,
     * counts as invisible here.
     */
    private static final int SPACE_CHAR = 32;

    /**
     * Works on a char copy of the input and replaces each char below 32 with a space, so the
     * length is unchanged: "A\tB" becomes "A B". Chars of 32 and above, non-ASCII included, pass
     * through. Null or empty input returns "".
     */
    private static String trimInvisibleChar(String value) {
        if (!TextUtils.isEmpty(value)) {
            char[] chars = value.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] < SPACE_CHAR) {
                    chars[i] = SPACE_CHAR;
                }
            }
            return new String(chars);
        }
        return "";
    }

    /**
     * Adds the compact flag, the icon-fallen flag and the current launcher mode to the grid size;
     * BackupDataModel.isModeTobeRestored compares that mode with the model's own.
     */
    static class DeviceLayoutParameter extends LayoutParameter {
        final boolean mIsCompact;
        final boolean mIsIconFallenOn;
        final LauncherMode mCurrentMode;

        DeviceLayoutParameter(int cellXCount, int cellYCount, boolean isCompact,
                boolean isIconFallenOn, LauncherMode currentMode) {
            super(cellXCount, cellYCount);
            mIsCompact = isCompact;
            mIsIconFallenOn = isIconFallenOn;
            mCurrentMode = currentMode;
        }
    }

    /**
     * Pair of drawer flags; both are final, so changing a setting means building a new object.
     */
    static class DrawerModeSetting {
        final boolean mShowIndicateApp;
        final boolean mAddAppToWorkSpace;

        DrawerModeSetting(boolean showIndicateApp, boolean addAppToWorkSpace) {
            mShowIndicateApp = showIndicateApp;
            mAddAppToWorkSpace = addAppToWorkSpace;
        }
    }

    /**
     * Column and row counts of a grid, final after construction; no range check is made, so zero
     * or negative counts are stored as given.
     */
    static class LayoutParameter {
        final int mCellXCount;
        final int mCellYCount;

        LayoutParameter(int cellXCount, int cellYCount) {
            mCellXCount = cellXCount;
            mCellYCount = cellYCount;
        }
    }

    /**
     * Members without the public modifier are package-private, so most of these names are visible
     * only within the backup package.
     */
    public static class Constants {
        // basic info
        static final String TAG_LAYOUT_PARAMETERS = "LAYOUT_PARAMETERS";
        static final String TAG_MODE_LAYOUT_PARAMETERS = "MODE_PARAMETERS";
        static final String TAG_LAYOUT = "LAYOUT";
        static final String TAG_SCREENS = "SCREENS";
        static final String TAG_ONE_SCREEN = "screen";
        static final String TAG_WIDGETS = "WIDGETS";
        static final String TAG_ONE_WIDGET = "widget";
        static final String TAG_APPLICATIONS = "APPLICATIONS";
        static final String TAG_ONE_APPLICATION = "application";
        static final String TAG_DEEP_SHORTCUTS = "SHORTCUTS";
        static final String TAG_ONE_DEEP_SHORTCUT = "shortcut";
        static final String TAG_FOLDERS = "FOLDERS";
        static final String TAG_ONE_FOLDER = "folder";
        static final String TAG_URL_SHORTCUTS = "URL_SHORTCUTS";
        static final String TAG_ONE_URL_SHORTCUT = "url_shortcut";
        static final String TAG_DRAWER_MODE_SETTING = "DRAWER_MODE_SETTING";

        //simple mode info
        static final String TAG_LAYOUT_SIMPLE = "LAYOUT_SIMPLE";
        static final String TAG_LAYOUT_DRAW = "LAYOUT_DRAW";

        // installed default info
        static final String TAG_INSTALLED_DEFAULT_APPS = "INSTALLED_DEFAULT_APPS";
        static final String KEY_APP_LIST = "app_list";
        static final String KEY_APP_PACKAGENAME = "app_packageName";
        static final String KEY_APP_TITLE = "app_title";

        // shortcut info
        static final String SHORTCUT_SETTINGS = "SHORTCUT_SETTINGS";

        // app shortcut detect
        static final String APP_SHORTCUT = "app_shortcut";
        static final String TAG_LOCK_APPS_LIST = "LOCK_APPS_LIST";

        // shortcut installable
        static final String INSTALLABLE_SHORTCUT = "installable_shortcut";
        static final String TAG_APP_STARTUP_ANIM_PARAMETERS = "APP_STARTUP_ANIM_PARAMETERS";
        static final String TAG_APP_UPDATE_DOT_PARAMETERS = "TAG_APP_UPDATE_DOT_PARAMETERS";

        // icon fallen
        static final String TAG_ICON_FALLEN_SWITCH_STATE = "ICON_FALLEN_SWITCH_STATE";

        // recommend folder switch
        static final String TAG_RECOMMEND_FOLDER_SWITCH = "TAG_RECOMMEND_FOLDER_SWITCH";

        //key
        static final String ATTRIBUTE_CELL_COUNT_X = "cellCountX";
        static final String ATTRIBUTE_CELL_COUNT_Y = "cellCountY";
        /**
         * A second pair of cell-count keys kept next to ATTRIBUTE_CELL_COUNT_X and
         * ATTRIBUTE_CELL_COUNT_Y, so two grid sizes can be stored under separate names.
         */
        static final String ATTRIBUTE_CELL_COUNT_X_OS8 = "cellCountX_OS8";
        static final String ATTRIBUTE_CELL_COUNT_Y_OS8 = "cellCountY_OS8";
        static final String ATTRIBUTE_IS_COMPACT = "isCompact";
        static final String ATTRIBUTE_CURRENT_MODE = "current_launcher_mode";
        static final String ATTRIBUTE_SHOW_INDICATE_APP = "show_indicate_app";
        static final String ATTRIBUTE_ADD_APP_TO_WORKSPACE = "add_app_to_workspace";

        static final String MODULE_APP_LAYOUT = "app_layout";
        /**
         * Public unlike its neighbours, so code outside this package can read it.
         */
        public static final String ATTRIBUTE_APP_STARTUP_ANIM_SPEED = "setting_app_startup_anim_speed";
        static final String ATTRIBUTE_ICON_FALLEN_SWITCH = "icon_fallen_switch";
        static final String ATTRIBUTE_LAUNCHER_LAYOUT_LOCKED = "launcher_layout_locked";

        static final String TAG_LAUNCHER_FONT_TEXT_SIZE = "launcher_font_text_size";
        static final String TAG_LAUNCHER_SIMPLE_FONT_TEXT_SIZE = "launcher_simple_font_text_size";
        //simple floor gesture
        static final String TAG_LAUNCHER_SLIDE_DOWN_PARAMETERS = "LAUNCHER_SLIDE_DOWN_PARAMETERS";
        static final String TAG_SUPER_POWER_SAVE_LAUNCHER_APP_LIST = "SUPER_POWER_SAVE_LAUNCHER_APP_LIST";
        static final String TAG_SUPER_POWER_SAVE_LAUNCHER_APP_COUNT = "SUPER_POWER_SAVE_LAUNCHER_APP_COUNT";
       static final String TAG_RECENT_TASK_DISPLAY_RAM_INFO = "RECENT_TASK_DISPLAY_MEMORY_INFOR_PARAM";
       static final String TAG_SHOW_LAUNCHER_SEARCH_BOX = "TAG_SHOW_LAUNCHER_SEARCH_BOX";
       static final String TAG_SHOW_INPUT_IN_DRAWER_PAGE = "TAG_SHOW_INPUT_IN_DRAWER_PAGE";
       static final String TAG_DOUBLE_CLICK_LOCK_PARAMETERS = "TAG_DOUBLE_CLICK_LOCK_PARAMETERS";

        /**
         * Turns an item-type code into a log label. DEEP_SHORTCUT gives "SHORTCUT", matching the
         * TAG_DEEP_SHORTCUTS string rather than the constant name. Any code without a case, such
         * as 5 or -1, gives "Unknown".
         */
        static String getDesc(int type) {
            switch (type) {

                case SCREEN:
                    return "SCREEN";
                case APPLICATION:
                    return "APPLICATION";
                case DEEP_SHORTCUT:
                    return "SHORTCUT";
                case FOLDER:
                    return "FOLDER";
                case WIDGET:
                    return "WIDGET";
                case URL_SHORTCUT:
                    return "URL_SHORTCUT";
                default:
                    return "Unknown";
            }
        }

        // configure data type
        public static final int SCREEN = 0;
        static final int APPLICATION = 1;
        static final int DEEP_SHORTCUT = 2;
        public static final int FOLDER = 3;
        public static final int WIDGET = 4;
        /**
         * The codes skip 5; URL shortcuts are 6, and getDesc reports 5 as "Unknown".
         */
        static final int URL_SHORTCUT = 6;

        // configure attributes
        static final String ITEM_ID = "itemId";
        static final String SCREEN_INFO_NEW_ID = "new_id";
        static final String SCREEN_INFO_NEW_SCREEN_RANK = "screenRank";
    }

    /**
     * Extra attribute names for screen number, screen id, package name and class name, kept in
     * their own holder apart from Constants.
     */
    static class LegacySupport {
        static final String SCREEN_NUM = "screenNum";
        static final String SCREEN_ID = "screenId";
        static final String PACKAGE_NAME = "packageName";
        static final String CLASS_NAME = "className";
    }

    /**
     * Links one screen's old id, old screen id and old screen number to its new id and new rank;
     * all five are final, so a mapping is fixed once built.
     */
    public static class ScreenInfo {
        final int mOldId;
        final int mOldScreenId;
        final int mOldScreenNum;
        final int mNewId;
        final int mNewScreenRank;

        public ScreenInfo(int oldId, int oldScreenId,
                          int oldScreenNum, int newId, int newScreenRank) {
            mOldId = oldId;
            mOldScreenId = oldScreenId;
            mOldScreenNum = oldScreenNum;
            mNewId = newId;
            mNewScreenRank = newScreenRank;
        }

        @Override
        public String toString() {
            // Short keys keep log lines compact: oI is the old id, oSI the old screen id, oSN the
            // old screen number, nI the new id and nSR the new screen rank.
            return "[" + "oI: " + mOldId + ", oSI: " + mOldScreenId + ", oSN: " + mOldScreenNum +
                    ", nI = " + mNewId + ", nSR = " + mNewScreenRank + "]";
        }

        /**
         * Shared sentinel -1; BackupItemInfo starts mScreenId at it, so an item whose screen was
         * never set reads -1 rather than 0.
         */
        static final int INVALID_VALUE = -1;
    }

    /**
     * Mutable record of one launcher item: identity, container and grid position, span, component,
     * icon, widget, user and install data. Numeric fields start at 0 apart from mScreenId, strings
     * start at "", and mInstallState starts at null.
     */
    public static class BackupItemInfo {
        private long mId;
        private int mScreenId = ScreenInfo.INVALID_VALUE;
      /**
       * Defaults to 0, while mScreenId defaults to -1.
       */
      private int mOldScreenId;
        private int mItemType;
        private int mContainer;
        private int mCellX;
        private int mCellY;
        private long mProfileId;

        private int mSpanX;
        private int mSpanY;
        /**
         * Holds text already cleaned by trimInvisibleChar; stays "" while setTitle has only
         * received null or empty input.
         */
        private String mTitle = EMPTY_STRING;
        private String mIntent = EMPTY_STRING;
        private String mPackageName = EMPTY_STRING;
        private String mClassName = EMPTY_STRING;
        private int mIconType;
        private String mIconPackage = EMPTY_STRING;
        private String mIconResource = EMPTY_STRING;
        private int mRank;
        private int mUserId;
        private int mStatus;
        private String mInstallSource = EMPTY_STRING;

        private int mAppWidgetId;
        private String mAppWidgetProvider = EMPTY_STRING;
        private int mRecommendId;
        /**
         * Null until setInstallState runs; isNewInstallingApp answers false while it is null.
         */
        private InstallState mInstallState;

        private static final String TAG = "BackupItemInfo";
        private static final String EMPTY_STRING = "";

        public void setId(long id) {
            mId = id;
        }

        public long getId() {
            return mId;
        }

        /**
         * A non-empty title is stored with control chars turned into spaces, so "Mail\n" is kept
         * as "Mail ". Null or empty input only logs a warning and keeps the previous title, which
         * means a title cannot be cleared through this method.
         */
        public void setTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                mTitle = trimInvisibleChar(title);
            } else {
                DebugLog.w(TAG, "setTitle title = null");
            }
        }

        public String getTitle() {
            return mTitle;
        }

        /**
         * Stored verbatim with no character cleanup; null or empty input is logged and leaves the
         * previous intent in place.
         */
        public void setIntent(String intent) {
            if (!TextUtils.isEmpty(intent)) {
                mIntent = intent;
            } else {
                DebugLog.w(TAG, "setIntent intent = null");
            }
        }

        public String getIntent() {
            return mIntent;
        }

        /**
         * Same keep-previous rule as setIntent: an empty or null package name never overwrites a
         * stored one.
         */
        public void setPackageName(String packageName) {
            if (!TextUtils.isEmpty(packageName)) {
                mPackageName = packageName;
            } else {
                DebugLog.w(TAG, "setPackageName packageName = null");
            }
        }

        public String getPackageName() {
            return mPackageName;
        }

        /**
         * Follows setPackageName: empty or null input is logged and ignored.
         */
        public void setClassName(String className) {
            if (!TextUtils.isEmpty(className)) {
                mClassName = className;
            } else {
                DebugLog.w(TAG, "setClassName className = null");
            }
        }

        public String getClassName() {
            return mClassName;
        }

        public void setContainer(int container) {
            mContainer = container;
        }

        public int getContainer() {
            return mContainer;
        }

        void setOldScreenId(int oldScreenId) {
            mOldScreenId = oldScreenId;
        }

        int getOldScreenId() {
            return mOldScreenId;
        }

        /**
         * No range check; passing ScreenInfo.INVALID_VALUE returns the item to its unset state.
         */
        public void setScreenId(int screenId) {
            mScreenId = screenId;
        }

        public int getScreenId() {
            return mScreenId;
        }

        public void setCellX(int cellX) {
            mCellX = cellX;
        }

        public int getCellX() {
            return mCellX;
        }

        public void setCellY(int cellY) {
            mCellY = cellY;
        }

        public int getCellY() {
            return mCellY;
        }

        public void setSpanX(int spanX) {
            mSpanX = spanX;
        }

        public int getSpanX() {
            return mSpanX;
        }

        public void setSpanY(int spanY) {
            mSpanY = spanY;
        }

        public int getSpanY() {
            return mSpanY;
        }

        public void setRank(int rank) {
            mRank = rank;
        }

        public int getRank() {
            return mRank;
        }

        public void setAppWidgetId(int appWidgetId) {
            mAppWidgetId = appWidgetId;
        }

        public int getAppWidgetId() {
            return mAppWidgetId;
        }

        public void setItemType(int type) {
            mItemType = type;
        }

        public int getItemType() {
            return mItemType;
        }

        void setIconType(int iconType) {
            mIconType = iconType;
        }

        int getIconType() {
            return mIconType;
        }

        /**
         * Like setIconResource below, this logs empty or null input and ignores it.
         */
        void setIconPackage(String iconPackage) {
            if (!TextUtils.isEmpty(iconPackage)) {
                mIconPackage = iconPackage;
            } else {
                DebugLog.w(TAG, "setIconPackage iconPackage is null.");
            }
        }

        String getIconPackage() {
            return mIconPackage;
        }

        public void setIconResource(String iconResource) {
            if (!TextUtils.isEmpty(iconResource)) {
                mIconResource = iconResource;
            } else {
                DebugLog.w(TAG, "setIconResource iconResource is null.");
            }
        }

        public String getIconResource() {
            return mIconResource;
        }

        /**
         * Unlike most string setters, this stores any value as given, null and empty included,
         * replacing the "" default.
         */
        public void setInstallSource(String installSource) {
            mInstallSource = installSource;
        }

        public String getInstallSource() {
            return mInstallSource;
        }

        /**
         * False when no install state was ever set; otherwise InstallState.isNewInstallingType
         * decides.
         */
        boolean isNewInstallingApp() {
            return mInstallState != null && mInstallState.isNewInstallingType();
        }

        /**
         * Wraps the raw int in a fresh InstallState on each call; getInstallState hands back its
         * value.
         */
        void setInstallState(int installState) {
            mInstallState = new InstallState(installState);
        }

        public int getInstallState() {
            return mInstallState.value();
        }

        public void setProfileId(long profileId) {
            mProfileId = profileId;
        }

        public long getProfileId() {
            return mProfileId;
        }

        public void setUserId(int userId) {
            mUserId = userId;
        }

        public int getUserId() {
            return mUserId;
        }

        public int getRecommendId() {
            return mRecommendId;
        }

        public void setRecommendId(int recommendId) {
            mRecommendId = recommendId;
        }

        public void setStatus(int status) {
            mStatus = status;
        }

        public int getStatus() {
            return mStatus;
        }

        /**
         * Stores the provider as given, null included, the same way setInstallSource does.
         */
        void setAppWidgetProvider(String appWidgetProvider) {
            mAppWidgetProvider = appWidgetProvider;
        }

        String getAppWidgetProvider() {
            return mAppWidgetProvider;
        }

        /**
         * Logs the identity, position, span, user, status, widget and recommend fields; the
         * package, class, icon and install fields are left out.
         */
        @Override
        public String toString() {
            return "info: [id = " + mId + ", title = " + mTitle + ", intent = " + mIntent
                    + ", itemType = " + mItemType
                    + ", screen = " + mScreenId + ", oldScreen = " + mOldScreenId
                    + ", container = " + mContainer + ", cellX = " + mCellX
                    + ", cellY = " + mCellY + ", spanX = " + mSpanX + ", spanY = " + mSpanY
                    + ", userId = " + mUserId + ", profileId = " + mProfileId + ", rank = " + mRank
                    + ", status = " + mStatus
                    + ", widgetId = " + mAppWidgetId + ", widgetProvider = " + mAppWidgetProvider
                    + ", mRecommendId = " + mRecommendId + "]";
        }
    }

}
