/*
 * Runs the icon-style page of the toggle bar: it reads the system configuration into an
 * IconConfig, hands it to a UxInteractView, and re-renders live workspace icons as a preview while
 * the user changes icon style, size, pack or font size. The constructor builds the config and a
 * snapshot of it. createView then gathers the preview icons from a workspace page whose rows sit
 * above the panel, plus page-0 and hotseat icons when the toggle-bar manager asks for them.
 * Changes arrive through onIconConfigChange and only touch those views. destroy applies any
 * pending font scale, pushes the merged config to the system if it differs from the snapshot, and
 * otherwise rebinds the previewed items.
 */
package com.oppo.launcher.toggleBar.uiController;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.Hotseat;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Workspace;
import com.android.launcher3.allapps.AllAppsGridAdapter;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.folder.ColorFolderIcon;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.PreviewItemDrawingParams;
import com.android.launcher3.folder.PreviewItemManager;
import com.android.launcher3.icons.BitmapRenderer;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.util.ShortcutUtil;
import com.color.inner.content.res.ConfigurationWrapper;
import com.heytap.compat.app.a;
import com.heytap.compat.c.a.b;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oplus.uxicon.ui.listener.UxIconConfigChangeListener;
import com.oplus.uxicon.ui.ui.UxCustomAdaptiveIconDrawable;
import com.oplus.uxicon.ui.ui.UxInteractView;
import com.oplus.uxicon.ui.util.UxIconLoaderHelper;
import com.oplus.uxicon.ui.util.UxIconPackHelper;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.downloadApp.DownloadAppUtil;
import com.oppo.launcher.mode.FontManager;
import com.oppo.launcher.superPowerSave.SuperPowerModeManager;
import com.oppo.launcher.theme.ThemeUtil;
import com.oppo.launcher.toggleBar.state.ToggleBarIconState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with the interact view as its config listener in createView, so every user change
 * reaches onIconConfigChange here. mPreviewIcons is shared by the scan, dot, size and rebind
 * methods, and holds only the icons from the last page scanned.
 */
public class ToggleBarIconUIController extends ToggleBarBaseUIController implements UxIconConfigChangeListener {
    private static final boolean DEBUG_ICON = false;

    /**
     * Boolean extra set to true on the service intent when the art option is switched off between
     * the snapshot and the current config.
     */
    private static final String EXTRA_ART_OFF = "com.coloros.uxdesign.icon.extra.ArtOff";

    /**
     * Boolean extra set to true on the service intent when the art option is switched on between
     * the snapshot and the current config.
     */
    private static final String EXTRA_ART_ON = "com.coloros.uxdesign.icon.extra.ArtOn";

    private static final String TAG = "ToggleBarIconUIController";

    /**
     * the RelativeLayout of this iconUIController.
     */
    private RelativeLayout mLayoutRoot;
    /**
     * the icon interact view.
     */
    private UxInteractView mInteractView;
    /**
     * Font-size position last applied. It starts at 1, is replaced by the stored preference in
     * buildIconConfig, and is compared with each incoming position to detect a font change.
     */
    private int mPreviousFontSize = 1;
    /**
     * Working config that the interact view edits through onIconConfigChange. destroy sets it to
     * null, and the next change event rebuilds it from a copy of the incoming config.
     */
    private IconConfig mIconConfig;
    /**
     * Snapshot copied once in buildIconConfig. destroy compares it with the working config to
     * decide whether the system configuration must be updated. It is null if parsing failed, and
     * that skips the update path.
     */
    private IconConfig mPreviousConfig;
    /**
     * Density used to turn the config's dp icon size into pixels. The initial 4 is replaced by the
     * device profile's density in buildIconConfig.
     */
    private float mDensity = 4;
    /**
     * Icon and folder views on the scanned page, within rows up to the last visible line. Each
     * getVisibleIconsInPage call clears and refills this list.
     */
    private ArrayList<View> mPreviewIcons;

    /**
     * Icon and folder views from workspace page 0 and the hotseat. They are filled only under the
     * default theme and when the manager requests it, and are re-rendered alongside the preview.
     */
    private ArrayList<View> mFirstPageIcons;
    /**
     * Text scale returned by the font manager for a pending font change. -1 means nothing is
     * pending, and applyTextSizeConfig acts only when the value is 0 or more.
     */
    private float mFontScale = -1;
    /**
     * Selected icon pack. Empty or null means no pack, so icons load through the stock loader
     * rather than the pack helper.
     */
    private String mIconPackName;
    /**
     * False when bit 0x0010 of the theme-changed flags is set. While false, applyIconConfig does
     * nothing and returns false.
     */
    private boolean mIsSupportUxIcon = false;
    private boolean mIsSupportFontSetting = true;
    private FontManager mFontManager;
    private boolean mIsInSimpleMode = false;
    /**
     * Set after the first change event rescans the current page, so later events in the same
     * session reuse that scan.
     */
    private boolean mIsRefreshPreviewIcons = false;
    private Context mContext;

    /**
     * Set when a font change is recorded. applyTextSizeConfig clears it after applying the scale.
     */
    private boolean mNeedUpdateFontSetting = false;

    /**
     * Set by any change event. onIconConfigNotChanged rebinds the previewed items only when it is
     * set.
     */
    private boolean mIconConfigHasChanged = false;

    /**
     * Activity lists keyed by package and user, so repeated lookups for the same app during one
     * session reuse a single query. destroy clears the cache.
     */
    private Map<Pair<String, UserHandle>, List<LauncherActivityInfo>> mCachedLauncherActInfos;

    /**
     * Fallback position stored as a string, used when no font-size preference exists yet.
     */
    public static final String DEFALUT_FONT_TEXT_SIZE_POS = "2";
    private static final float FLOAT_1 = 1.0f;


    public static final float REFERENCE_DENSITY_2K = 4;
    /**
     * 默认主题flag.
     */
    private static final int DEFAULT_THEME_FLAG = 0x0010;
    /**
     * ux design package name.
     */
    private static final String UX_DESIGN_PACKAGE = "com.coloros.uxdesign";

    /**
     * UX 设计图标service.
     */
    private static final String UX_SERVICE_ACTION = "com.coloros.uxdesign.action.ICON_LAUNCH";

    public static final String LAST_LAUNCHER_SYSTEM_FONT_SCALE = "last_launcher_system_font_scale";

    public static final String LAST_LAUNCHER_SIMPLE_SYSTEM_FONT_SCALE = "last_launcher_simple_system_font_scale";

    /**
     * Preference key holding the font-size position in normal mode. The simple-mode key below is
     * used instead when simple mode is on.
     */
    public static final String LAUNCHER_BUBBLETEXT_FONT_SIZE_KEY = "launcher_bubbletext_font_size";

    public static final String LAUNCHER_SIMPLE_MODE_BUBBLETEXT_FONT_SIZE_KEY =
            "launcher_simple_mode_bubbletext_font_size_key";

    /**
     * Snap duration in milliseconds, passed only when the layout is right-to-left.
     */
    private static final int RTL_PAGE_SNAP_ANIMATION_DURATION = 300;

    private static final int DEBUG_ICON_COUNT = 4;

    /**
     * Set once a non-empty page has been found and snapped to. After that, initPreviewIcons
     * returns at once and leaves mPreviewIcons as it is.
     */
    private boolean mHasTargetPage = false;

    /**
     * Icon pack name captured when the config was built. destroy compares it with mIconPackName so
     * that a change of pack alone still triggers a system update.
     */
    private String mPreviousPackName = "";

    public ToggleBarIconUIController(Launcher launcher) {
        super(launcher);
        // Keeps the application context rather than the activity. It is used for resources,
        // preferences and starting the service.
        mContext = launcher.getApplicationContext();
        mPreviewIcons = new ArrayList<>();
        mFirstPageIcons = new ArrayList<>();
        mFontManager = FontManager.INSTANCE.get(mContext);
        mCachedLauncherActInfos = new HashMap<>();
        // Builds the config here, so createView can pass it to the interact view. The
        // hideDotRenderer call inside does nothing yet because no preview icons have been
        // gathered.
        buildIconConfig();
    }

    @Override
    public View getContentView() {
        // Null until createView has run.
        return mLayoutRoot;
    }

    @Override
    public int getContentViewHeight() {
        return mLauncher.getResources().getDimensionPixelSize(R.dimen.toggle_bar_max_height);
    }

    @Override
    public void createView() {
        // The views must be found before the config is pushed. Preview icons must be gathered
        // before hideDotRenderer, which returns early on an empty list.
        super.createView();
        mLayoutRoot = (RelativeLayout) findViewById(R.id.layout_root);
        mInteractView = (UxInteractView) findViewById(R.id.icon_interact_view);
        DebugLog.d(TAG, "createView, mIconConfig = " + mIconConfig.getIconSize());
        mInteractView.setIconConfig(mIconConfig, mIconPackName, mPreviousFontSize, mIsSupportUxIcon);
        mInteractView.setIconConfigChangeListener(this);
        mInteractView.isSupportFontSetting(mIsSupportFontSetting);
        initPreviewIcons();
        initFirstPageIcons();
        hideDotRenderer(true);
    }

    /**
     * build icon config according to the configuration.
     */
    private void buildIconConfig() {
        // If reading the configuration fails, conf stays null and is still passed on to the
        // parsers and helpers below.
        Configuration conf = null;
        try {
            conf = a.getConfiguration();
        } catch (com.heytap.compat.c.a.a e) {
            DebugLog.e(TAG, "buildIconConfig, getConfiguration e:" + e.getMessage());
            e.printStackTrace();
        }
        Long configValue = null;
        try {
            // configValue stays null when the read throws, and parserConfig then receives null.
            configValue = com.heytap.compat.a.b.a.a(conf);
        } catch (com.heytap.compat.c.a.a e) {
            e.printStackTrace();
        }
        mIconConfig = IconConfigParser.parserConfig(mContext.getResources(), configValue);
        if (mIconConfig != null) {
            DebugLog.debug(TAG, "buildIconConfig, mIconConfig = "
                    + mIconConfig.getIconSize());
            // The snapshot is a separate copy, so later edits to mIconConfig do not change it.
            // destroy relies on that to detect differences.
            mPreviousConfig = mIconConfig.copy();
        }
        if (mIconConfig != null) {
            mPreviousPackName = UxIconPackHelper.getIconPackName(conf);
        }
        mIconPackName = UxIconPackHelper.getIconPackName(conf);
        long themeFlagValue = 0;
        try {
            // When b.fk() returns false, the throw skips the flag read. themeFlagValue then stays
            // 0, and UX icons count as supported.
            if (!b.fk()) {
                throw new com.heytap.compat.c.a.a();
            }
            themeFlagValue = ConfigurationWrapper.getThemeChangedFlags(conf);
        } catch (com.heytap.compat.c.a.a e) {
            e.printStackTrace();
        }
        // Worked example: flags 0x0011 & 0x0010 give 0x0010, so support is false; flags 0x0001
        // give 0, so support is true.
        mIsSupportUxIcon = (themeFlagValue & DEFAULT_THEME_FLAG) == 0;
        mIsInSimpleMode = LauncherModeManager.getInstance().isInSimpleMode();
        mIsSupportFontSetting = true;
        mDensity = mLauncher.getDeviceProfile().mDensity;
        // Dark mode is enabled on the loader only when the night bits of uiMode equal
        // UI_MODE_NIGHT_YES.
        UxIconLoaderHelper.setEnableDarkMode(
                (mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES);
        // The key depends on simple mode, so each mode keeps its own font-size position. When
        // nothing is stored, the default is "2".
        String fontTextIndex = LauncherSharedPrefs.getString(mContext,
                mIsInSimpleMode ? LAUNCHER_SIMPLE_MODE_BUBBLETEXT_FONT_SIZE_KEY
                        : LAUNCHER_BUBBLETEXT_FONT_SIZE_KEY, DEFALUT_FONT_TEXT_SIZE_POS);
        DebugLog.d(TAG, "buildIconConfig, fontTextIndex = " + fontTextIndex + ", mIsInSimpleMode = " + mIsInSimpleMode);
        // The literal "null" is treated like an empty value. A parse failure is logged and leaves
        // mPreviousFontSize unchanged, which is 1 on the first build.
        if (!TextUtils.isEmpty(fontTextIndex) && !"null".equals(fontTextIndex)) {
            try {
                mPreviousFontSize = Integer.parseInt(fontTextIndex);
                DebugLog.d(TAG, "buildIconConfig, mPreviousFontSize = " + mPreviousFontSize);
            } catch (Exception e) {
                DebugLog.e(TAG, "buildIconConfig, e = " + e);
            }
        }
        DebugLog.d(TAG, "buildIconConfig -- mIconPackName = " + mIconPackName
                        + ", mIsSupportUxIcon = " + mIsSupportUxIcon + ", mIsSupportFontSetting = "
                        + mIsSupportFontSetting + ", mDensity = " + mDensity);
        // Hides badge dots on preview icons. During construction this is a no-op because the list
        // is still empty.
        hideDotRenderer(true);
    }

    /**
     * Chooses the page to preview. It keeps the current page if any icon is visible above the
     * panel; otherwise it searches forward to the last page, then backward from the current page
     * to page 0, and snaps to the first page that has visible icons. Each probe refills
     * mPreviewIcons, so the list ends up holding the page that was found, or page 0's scan if
     * every page is empty.
     */
    public void initPreviewIcons() {
        if (mHasTargetPage) {
            DebugLog.d(TAG, "initPreviewIcons: mHasTargetPage is true, so return");
            return;
        }
        int panelTop = getPanelTop();
        int maxLine = getMaxVisibleLine(panelTop);
        ColorWorkspace workspace = mLauncher.getWorkspace();
        int currentIndex = workspace.getCurrentPage();
        int visibleIcons = getVisibleIconsInPage(currentIndex, maxLine, panelTop);
        // A zero count means no icon in the rows above the panel is fully visible, even if icons
        // exist further down the page.
        if (visibleIcons == 0) {
            //the current page is empty, we should find a new page which will have some
            int index = currentIndex + 1;
            while (index < workspace.getPageCount()) {
                visibleIcons = getVisibleIconsInPage(index, maxLine, panelTop);
                if (visibleIcons <= 0) {
                    index++;
                } else {
                    workspace.snapToPage(index);
                    if (mIsRtl) {
                        mLauncher.getWorkspace()
                                .snapToPage(index, RTL_PAGE_SNAP_ANIMATION_DURATION);
                    } else {
                        mLauncher.getWorkspace().snapToPage(index);
                    }
                    // Marks the page as chosen, so a later call does not move the workspace again.
                    mHasTargetPage = true;
                    break;
                }
            }
            // Runs only when the forward search found nothing. It starts again at the current
            // page, which is rescanned.
            if (visibleIcons == 0) {
                index = currentIndex;
                while (index >= 0) {
                    visibleIcons = getVisibleIconsInPage(index, maxLine, panelTop);
                    if (visibleIcons <= 0) {
                        index--;
                    } else {
                        if (mIsRtl) {
                            mLauncher.getWorkspace()
                                    .snapToPage(index, RTL_PAGE_SNAP_ANIMATION_DURATION);
                        } else {
                            mLauncher.getWorkspace().snapToPage(index);
                        }
                        mHasTargetPage = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Scans columns 0 to countX-1 and rows 0 to maxLine inclusive. Every icon or folder found is
     * added to mPreviewIcons. The count includes rows above maxLine, but on maxLine itself only
     * icons whose artwork fully clears panelTop. Example: maxLine 3 and an icon at row 3 whose
     * bottom is 1500 with panelTop 1480: the icon is added but not counted. A missing page leaves
     * the list empty and returns 0.
     */
    private int getVisibleIconsInPage(int index, int maxLine, int panelTop) {
        int icons = 0;
        CellLayout pageLayout = (CellLayout) mLauncher.getWorkspace().getPageAt(index);
        mPreviewIcons.clear();
        if (pageLayout != null) {
            ShortcutAndWidgetContainer shortcutsContainer = pageLayout.getShortcutsAndWidgets();
            int cntX = pageLayout.getCountX();
            for (int layoutX = 0; layoutX < cntX; layoutX++) {
                for (int layoutY = 0; layoutY <= maxLine; layoutY++) {
                    View child = shortcutsContainer.getChildAt(layoutX, layoutY);
                    if (child instanceof BubbleTextView || child instanceof FolderIcon) {
                        mPreviewIcons.add(child);
                        if (layoutY != maxLine || isChildOverallVisible(child, layoutY,
                                panelTop)) {
                            icons++;
                        }
                    }
                }
            }
            DebugLog.debug(TAG, "initVisibleViews -- mViewsToPreview.size = " + mPreviewIcons.size() +
                    ", visibleIcons = " + icons + ", pageIndex = " + index);
        }
        return icons;
    }

    /**
     * The top of row n is the workspace top padding plus the status bar height plus n times the
     * cell height. The method returns the last row whose top lies above panelTop. Example: top
     * 100, cell height 300, panelTop 1000 gives row tops 100, 400, 700 and 1000; row 3 hits the
     * limit, so the result is 2. The cell metrics come from the current drop layout and are used
     * for every page.
     */
    private int getMaxVisibleLine(int panelTop) {
        CellLayout cellLayout = (CellLayout) mLauncher.getWorkspace().getCurrentDropLayout();
        if (cellLayout != null) {
            DeviceProfile profile = mLauncher.getDeviceProfile();
            int top = profile.workspacePadding.top
                    + Utilities.getStatusBarHeight(mContext, true);
            int cellHeight = cellLayout.getCellHeight();
            int cntY = cellLayout.getCountY();
            int maxVisibleLine = 0;
            for (int line = 0; line < cntY; line++) {
                int y = top + line * cellHeight;
                // Stops at the first row starting at or below the panel and returns the row before
                // it.
                if (y >= panelTop) {
                    return maxVisibleLine;
                }
                maxVisibleLine = line;
            }
        }
        // Reached when there is no drop layout or when no row reaches the panel top.
        return 0;
    }

    /**
     * Computes where the icon artwork ends: the row's top offset, plus the child's top padding,
     * plus the profile's visible icon size. The label below the icon is not included. The icon
     * counts as fully visible when panelTop is at or below that bottom edge.
     */
    private boolean isChildOverallVisible(View child, int lineIndex, int panelTop) {
        CellLayout cellLayout = (CellLayout) mLauncher.getWorkspace().getCurrentDropLayout();
        if (cellLayout != null) {
            DeviceProfile profile = mLauncher.getDeviceProfile();
            int cellHeight = cellLayout.getCellHeight();
            int childBottom = profile.workspacePadding.top
                    + Utilities.getStatusBarHeight(mContext, true) + lineIndex * cellHeight
                    + child.getPaddingTop() + profile.mIconVisiableSizePx;
            DebugLog.debug(TAG, "isLineOverallVisible -- childBottom = " + childBottom +
                    ", panelTop = " + panelTop);
            return panelTop >= childBottom;
        }
        return false;
    }

    /**
     * The panel top is the drag layer height minus the toggle bar's maximum height, minus the
     * bottom margin twice (once on its own and once added to the bar height), minus the navigation
     * bar when it is shown. Example: height 2400, bar 600, margin 40, navigation bar 100 gives
     * 2400 - 40 - 640 - 100 = 1620.
     */
    private int getPanelTop() {
        Resources resources = mLauncher.getResources();
        int iconLayoutHeight = resources.getDimensionPixelSize(R.dimen.toggle_bar_max_height)
                + resources.getDimensionPixelSize(R.dimen.toggle_bar_layout_margin_bottom);
        int dockLayoutHeight = resources
                .getDimensionPixelSize(R.dimen.toggle_bar_layout_margin_bottom);
        int navHeight = Utilities.isNarBarShowingInNavMode(mContext) ? Utilities
                .getNavigationBarHeight(mContext, true) : 0;
        return mLauncher.getDragLayer().getHeight()
                - dockLayoutHeight - iconLayoutHeight - navHeight;
    }

    @Override
    public void destroy(boolean superPowerMode) {
        // mInteractView is used here through the dialog check, so createView must have run before
        // destroy.
        super.destroy(superPowerMode);
        dismissPermissionDialogIfNeeded();
        resetFolderIconDotSize();
        // Applies any pending font scale first. The result decides the text-size refresh below.
        boolean isFontSizeChanged = applyTextSizeConfig();
        // The system config is pushed when the snapshot differs from the working config or the
        // pack name changed. A null snapshot skips this branch entirely.
        if (mPreviousConfig != null && (mPreviousConfig.hasChanged(mIconConfig)
                || !mPreviousPackName.equals(mIconPackName))) {
            boolean isThemeChanged = applyIconConfig();
            // When the system reports a theme change, nothing more is done here. Otherwise the
            // workspace text is refreshed for a font change, or the previewed items are rebound.
            if (!isThemeChanged) {
                if (isFontSizeChanged) {
                    updateWorkspaceTextSize();
                } else {
                    onIconConfigNotChanged();
                }
            }
        } else if (isFontSizeChanged) {
            updateWorkspaceTextSize();
        }
        // Dots must be restored before the list is cleared, because hideDotRenderer returns early
        // on an empty list.
        hideDotRenderer(false);
        mPreviewIcons.clear();
        mCachedLauncherActInfos.clear();
        // Resets the font scale and the configs, so a later session starts from a fresh build and
        // no pending scale is left over.
        mFontScale = -1;
        mIconConfig = null;
        mPreviousConfig = null;
    }

    /**
     * Walks every CellLayout page and then the hotseat, pushing the font manager's current
     * mTextSizeScale to each icon label and folder name.
     */
    private void updateWorkspaceTextSize() {
        Workspace workspace = mLauncher.getWorkspace();
        FontManager fontManager = FontManager.INSTANCE
                .get(mLauncher.getApplicationContext());
        boolean hasUpdatedFolder = false;
        for (int index = 0; index < workspace.getChildCount(); index++) {
            View child = mLauncher.getWorkspace().getChildAt(index);
            if (child instanceof CellLayout) {
                CellLayout cellLayout = (CellLayout) child;
                if (cellLayout != null) {
                    ShortcutAndWidgetContainer childrenLayout =
                            cellLayout.getShortcutsAndWidgets();
                    for (int childIndex = 0; childIndex < childrenLayout.getChildCount();
                            childIndex++) {
                        View grandChild = childrenLayout.getChildAt(childIndex);
                        if (grandChild instanceof BubbleTextView) {
                            ((BubbleTextView) grandChild)
                                    .updateTextSize(fontManager.mTextSizeScale, false);
                        }
                        if (grandChild instanceof FolderIcon) {
                            ((FolderIcon) grandChild).getFolderName()
                                    .updateTextSize(fontManager.mTextSizeScale, true);
                        }
                        // On workspace pages, only the first folder found with open content gets
                        // its page items resized. Hotseat folders are each resized in the loop
                        // below.
                        if (!hasUpdatedFolder && grandChild instanceof FolderIcon) {
                            FolderIcon folderIcon = (FolderIcon) grandChild;
                            if (folderIcon.getFolder() != null && folderIcon.getFolder()
                                    .getContent() != null) {
                                folderIcon.getFolder().getContent().updatePageViewItemTextSize();
                                hasUpdatedFolder = true;
                            }
                        }
                    }
                }
            }
        }
        // Hotseat children get the same label update. Each hotseat folder's content is resized
        // directly, without a null check.
        ShortcutAndWidgetContainer child = mLauncher.getHotseat().getShortcutsAndWidgets();
        for (int index = 0; index < child.getChildCount(); index++) {
            View grandChild = child.getChildAt(index);
            if (grandChild instanceof BubbleTextView) {
                ((BubbleTextView) grandChild).updateTextSize(fontManager.mTextSizeScale, false);
            }
            if (grandChild instanceof FolderIcon) {
                FolderIcon folderIcon = (FolderIcon) grandChild;
                folderIcon.getFolderName().updateTextSize(fontManager.mTextSizeScale, true);
                folderIcon.getFolder().getContent().updatePageViewItemTextSize();
            }
        }
    }

    @Override
    public void onIconConfigChange(IconConfig iconConfig, int fontSizePos, String packName) {
        // The first event rescans only the current page, not the forward and backward search. This
        // rebuilds mPreviewIcons before any icons are redrawn.
        if (mLauncher != null && !mIsRefreshPreviewIcons) {
            refreshPreviewIconsIfNecessary();
        }
        // After destroy the working config is null, so it restarts from a copy of the incoming
        // config.
        if (mIconConfig == null) {
            mIconConfig = iconConfig.copy();
        }
        // Pixel icon size derived from the config's dp size at mDensity. It is used for folder
        // preview scaling and dot sizing.
        int newSize = IconConfigParser.getPxFromIconConfigDp(mDensity,
                IconConfigParser.getCurrentIconSize(iconConfig));
        boolean isIconPackChanged = !TextUtils.equals(mIconPackName, packName);
        // Must be computed before setPropertyTo, which overwrites mIconConfig with the incoming
        // values. After that, the comparison would see no difference.
        boolean isOnlySizeChanged = mIconConfig.isOnlySizeChanged(iconConfig)
                && !isIconPackChanged;
        // check whether the font size changed
        boolean isFontSizeChanged = mPreviousFontSize != fontSizePos;
        mPreviousFontSize = fontSizePos;
        mIconPackName = packName;
        mIconConfigHasChanged = true;
        // Copies the incoming properties into the working config that destroy will later compare
        // and apply.
        mIconConfig.setPropertyTo(iconConfig);
        DebugLog.d(TAG, "onIconConfigChange -- mIconConfig: " + mIconConfig
                + ", iconPackName = " + packName
                + ", fontSizePos = " + fontSizePos
                + ", isOnlySizeChanged = " + isOnlySizeChanged
                + ", iconSize = " + newSize
                + ", mPreviousFontSize = " + mPreviousFontSize + ", fontSizePos = " + fontSizePos
                + ", isIconPackChanged = " + isIconPackChanged
                + ", isFontSizeChanged = " + isFontSizeChanged);
        hideDotRenderer(true);
        // A font change returns early, so no icon is redrawn and no dot is resized in that event.
        // The scale is stored for destroy to apply.
        if (isFontSizeChanged) {
            if (mIsSupportFontSetting) {
                mNeedUpdateFontSetting = true;
                mFontScale = mFontManager.updateWorkspaceTextSize(mLauncher, fontSizePos);
            }
            return;
        } else {
            // For a size-only change, only plain icons are reloaded and folders are left alone.
            // Any other change also rebuilds the folder previews.
            if (isOnlySizeChanged) {
                dealIconSize(mPreviewIcons);
                if (mLauncher != null && null != mLauncher.getToggleBarManager()) {
                    if (true == mLauncher.getToggleBarManager().getNeedInitFirstPage()) {
                        dealIconSize(mFirstPageIcons);
                    }
                }
            } else {
                dealIconStyleChanged(mIconConfig, newSize, mPreviewIcons);
                if (mLauncher != null && null != mLauncher.getToggleBarManager()) {

                    if (true == mLauncher.getToggleBarManager().getNeedInitFirstPage()) {
                        dealIconStyleChanged(mIconConfig, newSize, mFirstPageIcons);
                    }
                }
            }
        }
        // Reached only on icon changes. It resizes dots on the preview icons to the new pixel
        // size.
        updateIconDotSize(newSize);
        // update red dots
    }

    /**
     * Rescans the current page to rebuild mPreviewIcons and ignores the visible count. The flag
     * keeps it from running again in this session.
     */
    private void refreshPreviewIconsIfNecessary() {
        int panelTop = getPanelTop();
        int maxLine = getMaxVisibleLine(panelTop);
        int currentIndex = mLauncher.getWorkspace().getCurrentPage();
        getVisibleIconsInPage(currentIndex, maxLine, panelTop);
        mIsRefreshPreviewIcons = true;
    }

    /**
     * Only ColorBubbleTextView and ColorFolderIcon respond to this. Other preview views are
     * skipped, and an empty list makes the call a no-op.
     */
    public void hideDotRenderer(boolean hide) {
        if (mPreviewIcons.isEmpty()) {
            DebugLog.d(TAG, "hideDotRenderer -- no views invisible!");
            return;
        }
        for (int i = 0; i < mPreviewIcons.size(); i++) {
            View child = mPreviewIcons.get(i);
            if (child instanceof ColorBubbleTextView) {
                ColorBubbleTextView itemIcon = (ColorBubbleTextView) child;
                itemIcon.setForceHideDot(hide);
            } else if (child instanceof ColorFolderIcon) {
                ColorFolderIcon itemIcon = (ColorFolderIcon) child;
                itemIcon.setForceHideDot(hide);
            }
        }
    }

    /**
     * Puts dot sizing back to the device profile's visible icon size. It also clears the folders'
     * update flag so they stop following preview sizes.
     */
    public void resetFolderIconDotSize() {
        if (mPreviewIcons.isEmpty()) {
            DebugLog.d(TAG, "resetFolderIconDotSize -- no views invisible!");
            return;
        }
        DeviceProfile deviceProfile = mLauncher.getDeviceProfile();
        for (int i = 0; i < mPreviewIcons.size(); i++) {
            View child = mPreviewIcons.get(i);
            if (child instanceof ColorBubbleTextView) {
                ColorBubbleTextView itemIcon = (ColorBubbleTextView) child;
                itemIcon.setIconVisiableSizePx(deviceProfile.mIconVisiableSizePx);
            } else if (child instanceof ColorFolderIcon) {
                ColorFolderIcon itemIcon = (ColorFolderIcon) child;
                itemIcon.updateIconScale(mLauncher.getDeviceProfile().mIconVisiableSizePx);
                itemIcon.setNeedUpdateIconScale(false);
            }
        }
    }

    /**
     * The float size is truncated to int. For folders, the update flag is set before the scale, so
     * the new scale takes effect.
     */
    public void updateIconDotSize(float newSize) {
        if (mPreviewIcons.isEmpty()) {
            DebugLog.d(TAG, "updateIconDotSize -- no views invisible!");
            return;
        }
        for (int i = 0; i < mPreviewIcons.size(); i++) {
            View child = mPreviewIcons.get(i);
            if (child instanceof ColorBubbleTextView) {
                ColorBubbleTextView itemIcon = (ColorBubbleTextView) child;
                itemIcon.setIconVisiableSizePx((int) newSize);
            } else if (child instanceof ColorFolderIcon) {
                ColorFolderIcon itemIcon = (ColorFolderIcon) child;
                itemIcon.setNeedUpdateIconScale(true);
                itemIcon.updateIconScale((int) newSize);
            }
        }
    }

    /**
     * Reloads drawables for plain icons only; folders in the list are skipped. The view tag must
     * be an ItemInfo. A null drawable leaves the current icon, because updateIconForView returns
     * early.
     */
    private void dealIconSize(ArrayList<View> iconList) {
        if (iconList.isEmpty()) {
            DebugLog.d(TAG, "onIconConfigChange -- no views invisible!");
            return;
        }
        DebugLog.d(TAG, "onIconConfigChange -- fetch icons BEGIN.");
        for (View view : iconList) {
            if (view instanceof BubbleTextView) {
                ItemInfo item = (ItemInfo) view.getTag();
                Drawable d = getIconDrawableForItem(mIconConfig, item);
                if (d != null) {
                    DebugLog.d(TAG, "onIconConfigChange, update, d.getIntrinsicWidth() = "
                            + d.getIntrinsicWidth()
                            + ", d.getIntrinsicHeight() = "
                            + d.getIntrinsicHeight() + ", iteminfo = " + item);
                } else {
                    DebugLog.d(TAG, "onIconConfigChange, update, " + ", iteminfo = " + item);
                }
                updateIconForView(view, d);
            }
        }
        DebugLog.d(TAG, "onIconConfigChange -- fetch icons END.");
    }

    /**
     * Views that are not BubbleTextView are cast to FolderIcon. Both lists are filled only with
     * these two types by the scan methods.
     */
    private void dealIconStyleChanged(IconConfig iconConfig, int newSize,
            ArrayList<View> iconList) {
        for (View view : iconList) {
            if (view instanceof BubbleTextView) {
                ItemInfo item = (ItemInfo) view.getTag();
                Drawable d = getIconDrawableForItem(iconConfig, item);
                updateIconForView(view, d);
            } else {
                FolderIcon folderIcon = (FolderIcon) view;
                updatePreviewForFolderIcon(iconConfig, newSize, folderIcon);
            }
        }
    }

    /**
     * Deep shortcut items go through the pinned-shortcut path. Items neither installed nor
     * upgrading use the stored icon file, and only while no icon pack is selected; with a pack
     * they get null. All others load by target component. A null result leaves the view's current
     * icon in place.
     */
    public Drawable getIconDrawableForItem(IconConfig iconConfig, ItemInfo itemInfo) {
        // The javadoc above describes the branches. Each branch leaves d null when its source has
        // nothing.
        Drawable d = null;
        if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
            d = getIconDrawableForShortcut(iconConfig, itemInfo);
        } else if (!itemInfo.mInstallState.isInstalled() && !itemInfo.mInstallState.isUpgradingType()) {
            if (TextUtils.isEmpty(mIconPackName)) {
                Bitmap icon = DownloadAppUtil
                        .loadIconFromIconPath(mContext, itemInfo.mIconPath, false);
                if (icon != null) {
                    BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), icon);
                    // The stored bitmap goes through the same handleFileIcon call as shortcut
                    // icons, with the given config.
                    d = UxIconLoaderHelper.handleFileIcon(iconConfig, bd, mContext);
                }
            }
        } else {
            d = getDrawableForComponentUser(iconConfig, itemInfo.getTargetComponent(),
                    itemInfo.user);
        }
        return d;
    }

    /**
     * Returns null between destroy and the next change event.
     */
    public IconConfig getIconConfig() {
        return mIconConfig;
    }

    /**
     * Checks list membership by reference against the last scanned page. A null view returns
     * false.
     */
    public boolean isInPreviewIcons(View view) {
        if (view == null) {
            return false;
        }
        return mPreviewIcons.contains(view);
    }

    /**
     * Returns the controller of the manager's top state only when that state is a
     * ToggleBarIconState. It returns null in super power mode, when the context's launcher is not
     * this launcher subclass, when any link in the chain is null, or when an exception occurs.
     */
    public static ToggleBarIconUIController getToggleBarIconUIController(
            Context context) {
        if (SuperPowerModeManager.getInstance(context).isInSuperPowerMode()) {
            return null;
        }
        try {
            com.android.launcher3.Launcher launcher = Launcher.getLauncher(context);
            if (launcher != null && launcher instanceof Launcher) {
                Launcher realLauncher = (Launcher) launcher;
                return realLauncher.getToggleBarManager() != null
                        && realLauncher.getToggleBarManager().getTopState() != null
                        && realLauncher.getToggleBarManager()
                        .getTopState() instanceof ToggleBarIconState
                        && ((ToggleBarIconState) realLauncher.getToggleBarManager().getTopState())
                        .getUiController() != null ? (ToggleBarIconUIController)
                        ((ToggleBarIconState) realLauncher.getToggleBarManager().getTopState())
                                .getUiController() : null;
            } else {
                return null;
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "getToggleBarIconUIController: exception msg :" + e.getMessage());
            return null;
        }
    }

    /**
     * Prefers the activity whose component matches exactly. If none matches, it falls back to the
     * package's first activity. Example: a target .Main with the package listing only .Home loads
     * .Home's icon. A null component or an empty activity list returns null.
     */
    private Drawable getDrawableForComponentUser(IconConfig iconConfig,
            ComponentName component, UserHandle user) {
        Drawable d = null;
        List<LauncherActivityInfo> appActInfos = null;
        if (component != null) {
            String pkgName = component.getPackageName();
            // Goes through the per-session cache, so one query serves all icons from the same
            // package and user.
            appActInfos = getApplicationActivityList(pkgName, user);
            if (appActInfos.size() > 0) {
                boolean goDefault = false;
                for (LauncherActivityInfo aInfo : appActInfos) {
                    if (component.equals(aInfo.getComponentName())) {
                        goDefault = true;
                        // With a pack selected, the pack helper supplies the icon; otherwise the
                        // stock loader styles it with the config.
                        if (!TextUtils.isEmpty(mIconPackName)) {
                            d = UxIconPackHelper
                                    .loadDrawableFromIconPack(mIconPackName, iconConfig, mContext,
                                            aInfo);
                        } else {
                            d = UxIconLoaderHelper
                                    .getDrawable(iconConfig, mContext, aInfo);
                        }
                        break;
                    }
                }
                if (!goDefault) {
                    if (!TextUtils.isEmpty(mIconPackName)) {
                        d = UxIconPackHelper
                                .loadDrawableFromIconPack(mIconPackName, iconConfig, mContext,
                                        appActInfos.get(0));
                    } else {
                        d = UxIconLoaderHelper
                                .getDrawable(iconConfig, mContext, appActInfos.get(0));
                    }
                }
            }
        }
        return d;
    }

    /**
     * Resolves a pinned shortcut by its id and takes the first matching ShortcutInfo. The icon is
     * loaded at the profile's fill density and styled with the config. When the app icon is also
     * available, it is drawn as a badge in the corner. Each failed step returns null, which leaves
     * the view's icon unchanged.
     */
    private Drawable getIconDrawableForShortcut(IconConfig iconConfig, ItemInfo itemInfo) {
        DeepShortcutManager shortcutManager = DeepShortcutManager.getInstance(mLauncher);
        String shortcutId = ShortcutUtil.getShortcutIdIfPinnedShortcut(itemInfo);
        List<String> shortcutIds = new ArrayList<>();
        shortcutIds.add(shortcutId);
        List<ShortcutInfo> shortcutInfos = shortcutManager
                .queryForPinnedShortcuts(itemInfo.getTargetComponent().getPackageName(),
                        shortcutIds,
                        itemInfo.user);
        if (shortcutInfos.isEmpty()) {
            DebugLog.w(TAG, "getIconDrawableForShortcut -- get null shortcut info!");
            return null;
        }
        Drawable shortcutIcon = shortcutManager
                .getShortcutIconDrawable(shortcutInfos.get(0),
                        mLauncher.getDeviceProfile().inv.fillResIconDpi);
        if (shortcutIcon == null) {
            DebugLog.w(TAG, "getIconDrawableForShortcut -- shortcutIcon is null!");
            return null;
        }
        UxCustomAdaptiveIconDrawable unbadgedDrawable = UxIconLoaderHelper
                .handleFileIcon(iconConfig, shortcutIcon, mContext);
        if (unbadgedDrawable == null) {
            DebugLog.w(TAG, "getIconDrawableForShortcut -- unbadgedDrawable is null!");
            return null;
        }
        Bitmap unbadgedBitmap = Utilities.drawable2Bitmap(unbadgedDrawable);
        // The badge is the owning app's icon, loaded through the same component lookup as ordinary
        // items.
        Drawable badgeDrawable = getDrawableForComponentUser(iconConfig,
                itemInfo.getTargetComponent(), itemInfo.user);
        if (badgeDrawable != null) {
            // Only the width is read, and it is used for both sides of the output bitmap.
            int unbadgedBitmapSize = unbadgedBitmap.getWidth();
            DebugLog.d(TAG, "getIconDrawableForShortcut -- unbadgedBitmapSize=" + unbadgedBitmapSize);
            final Bitmap unbadgedFinal = unbadgedBitmap;
            final Bitmap badgeFinal = Utilities.drawable2Bitmap(badgeDrawable);
            // The styled icon is drawn at the origin, and the badge is then painted over its
            // bottom-right corner in one hardware bitmap.
            FastBitmapDrawable fbd = new FastBitmapDrawable(
                    BitmapRenderer.createHardwareBitmap(unbadgedBitmapSize,
                            unbadgedBitmapSize, canvas -> {
                        if (unbadgedFinal != null) {
                            canvas.drawBitmap(unbadgedFinal, 0, 0,
                                    new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        }
                        badgeWithDrawable(canvas, new FastBitmapDrawable(badgeFinal),
                                unbadgedBitmapSize);
                    }));
            return fbd;
        } else {
            // Without an app icon, the styled shortcut icon is returned unbadged.
            return unbadgedDrawable;
        }
    }

    /**
     * The badge takes 0.444 of the icon side and sits in the bottom-right corner. Example: side
     * 192 gives a badge of 85, bounds 107 to 192 on both axes.
     */
    private void badgeWithDrawable(Canvas canvas, Drawable badge, int unbadgedBitmapSize) {
        int badgeSize = (int) (0.444f * unbadgedBitmapSize);
        int badgeLeft = unbadgedBitmapSize - badgeSize;
        int badgeTop = badgeLeft;
        int badgeRight = unbadgedBitmapSize;
        int badgeBottom = unbadgedBitmapSize;
        badge.setBounds(badgeLeft, badgeTop, badgeRight, badgeBottom);
        badge.draw(canvas);
    }

    /**
     * Pairs the first page's preview items with its drawing params by index. Each param's bitmap
     * is replaced with the newly loaded icon, and all of them are rescaled. onParamsChanged then
     * redraws the folder.
     */
    private void updatePreviewForFolderIcon(IconConfig iconConfig, int newSize, FolderIcon folderIcon) {
        List<WorkspaceItemInfo> items = folderIcon.getPreviewItemsOnPage(0);
        PreviewItemManager previewItemManager = folderIcon.getPreviewItemManager();
        ArrayList<PreviewItemDrawingParams> params = previewItemManager.getFirstPageDrawingParams();
        int iconCntOnFirstPage = items.size();
        float scale = 1f;
        // The scale is the profile's visible size over the new size. Example: 150 / 180 = 0.833. A
        // non-positive size keeps 1, which avoids dividing by zero.
        if (newSize > 0) {
            scale = mLauncher.getDeviceProfile().mIconVisiableSizePx * 1f / (newSize * 1f);
        }
        for (int i = 0; i < iconCntOnFirstPage; i++) {
            ItemInfo info = items.get(i);
            PreviewItemDrawingParams param = params.get(i);
            Drawable iconDrawable = getIconDrawableForItem(iconConfig, info);
            // Only params drawn with FastBitmapDrawable are updated. The scale is applied even
            // when no new drawable was loaded.
            if (param.drawable instanceof FastBitmapDrawable) {
                if (iconDrawable != null) {
                    Bitmap bitmap = iconDrawable instanceof FastBitmapDrawable ? ((FastBitmapDrawable) iconDrawable)
                            .getBitmap() : Utilities.drawable2Bitmap(iconDrawable);
                    ((FastBitmapDrawable) param.drawable).updateBitmap(bitmap);
                } else {
                    Log.d(TAG, "updatePreviewForFolderIcon: IconDrawable is null. itemInfo = " + info);
                }
                ((FastBitmapDrawable) param.drawable).setScale(scale);
            }
        }
        previewItemManager.onParamsChanged();
    }

    /**
     * A null drawable returns early and keeps the current icon.
     */
    private void updateIconForView(View view, Drawable iconDrawable) {
        if (iconDrawable == null) {
            return;
        }
        // Get the bitmap of the Drawable.
        Bitmap bitmap =
                iconDrawable instanceof FastBitmapDrawable ? ((FastBitmapDrawable) iconDrawable)
                        .getBitmap() : Utilities.drawable2Bitmap(iconDrawable);
        ColorBubbleTextView textView = (ColorBubbleTextView) view;
        Drawable icon = textView.getIcon();
        // Reusing the existing FastBitmapDrawable swaps only its bitmap and keeps the drawable
        // object on the view. Any other icon type is replaced with a new one.
        if (icon instanceof FastBitmapDrawable) {
            FastBitmapDrawable drawable = (FastBitmapDrawable) icon;
            drawable.updateBitmap(bitmap);
        } else {
            FastBitmapDrawable drawable = new FastBitmapDrawable(bitmap);
            textView.setIcon(drawable);
        }
    }

    /**
     * Returns true only when a font change is pending with a valid scale. It then applies that
     * scale to the launcher and to the app drawer, and clears the pending flag.
     */
    private boolean applyTextSizeConfig() {
        if (!mIsSupportFontSetting) {
            return false;
        }
        DebugLog.d(TAG, "applyTextSizeConfig , mNeedUpdateFontSetting = " + mNeedUpdateFontSetting
                + ", mFontScale = " + mFontScale);
        if (mNeedUpdateFontSetting && mFontScale >= 0) {
            mFontManager.applyLauncherTextSize(mLauncher, mFontScale);
            applyAllAppsTextSizeConfig();
            mNeedUpdateFontSetting = false;
            return true;
        }
        return false;
    }

    /**
     * apply theme config.
     *
     * @return boolean
     */
    private boolean applyIconConfig() {
        boolean isThemeChanged = false;
        if (mIsSupportUxIcon) {
            // send service to UXDesign
            if (mIconConfig.getArtPlusOn() == 1
                    && mPreviousConfig.isArtChanged(mIconConfig)) {
                Intent sIntent = new Intent();
                sIntent.setAction(UX_SERVICE_ACTION);
                sIntent.setPackage(UX_DESIGN_PACKAGE);
                sIntent.putExtra(EXTRA_ART_ON, true);
                // A failed service start is logged and does not stop the config update below.
                try {
                    mContext.startService(sIntent);
                } catch (Exception e) {
                    DebugLog.e(TAG,
                            "applyIconConfig art_plus_on ,startService " + e.getMessage());
                }
            }
            if (mIconConfig.getArtPlusOn() == 0
                    && mPreviousConfig.isArtChanged(mIconConfig)) {
                Intent sIntent = new Intent();
                sIntent.setAction(UX_SERVICE_ACTION);
                sIntent.setPackage(UX_DESIGN_PACKAGE);
                sIntent.putExtra(EXTRA_ART_OFF, true);
                try {
                    mContext.startService(sIntent);
                } catch (Exception e) {
                    DebugLog.e(TAG,
                            "applyIconConfig art_plus_off startService " + e.getMessage());

                }
            }
            IActivityManager am = ActivityManager.getService();
            Configuration conf = null;
            try {
                conf = am.getConfiguration();
            } catch (Exception e) {
                DebugLog.e(TAG, "getConfiguration e:" + e.getMessage());
                e.printStackTrace();
            }
            if (mIconConfig.getTheme() == 5) {
                UxIconPackHelper.applyIconPack(conf, mIconPackName);
            }
            try {
                // The whole working config is merged into one long and stored on the
                // configuration. When b.fk() returns false, the throw skips that store.
                long value = IconConfigParser.mergeConfig(mIconConfig);
                if (!b.fk()) {
                    throw new com.heytap.compat.c.a.a();
                }
                ConfigurationWrapper.setUxIconConfig(conf, value);
            } catch (com.heytap.compat.c.a.a e) {
                e.printStackTrace();
            }
            try {
                // If this call throws, isThemeChanged stays false, so destroy falls back to
                // refreshing text or rebinding.
                isThemeChanged = am.updateConfiguration(conf);
            } catch (Exception e) {
                DebugLog.e(TAG, "updateConfiguration e:" + e.getMessage());
                e.printStackTrace();
            }
            DebugLog.d(TAG, "applyIconConfig -- configUpdated = " + isThemeChanged);
        }
        return isThemeChanged;
    }

    /**
     * Runs when the system did not report a change. It removes each preview view from the current
     * drop layout and binds its item again, so the preview-rendered icons are replaced by freshly
     * bound ones. It does nothing when no change event happened, no preview icons exist, or there
     * is no drop layout.
     */
    private void onIconConfigNotChanged() {
        if (!mIconConfigHasChanged) {
            return;
        }
        if (mPreviewIcons.isEmpty()) {
            return;
        }
        CellLayout cellLayout = (CellLayout) mLauncher.getWorkspace().getCurrentDropLayout();
        if (cellLayout == null) {
            return;
        }
        ArrayList<ItemInfo> itemInfos = new ArrayList<>();
        for (View view : mPreviewIcons) {
            ItemInfo itemInfo = (ItemInfo) view.getTag();
            itemInfos.add(itemInfo);
            cellLayout.removeView(view);
        }
        // Item infos are collected from the view tags before the views are removed, so they can be
        // rebound.
        mLauncher.bindItems(itemInfos, false);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.toggle_bar_icon_style;
    }

    /**
     * Applies only in drawer mode, and only when the app drawer's active recycler view exists. The
     * grid adapter then refreshes its icon text size; other adapters are only logged.
     */
    private void applyAllAppsTextSizeConfig() {
        if (!LauncherModeManager.getInstance().isInDrawerMode()) {
            DebugLog.d(TAG, "applyAllAppsTextSizeConfig, isInDrawerMode.");
            return;
        }
        if (mLauncher.getAppsView() == null
                || mLauncher.getAppsView().getActiveRecyclerView() == null) {
            DebugLog.d(TAG, "applyAllAppsTextSizeConfig, view is null.");
            return;
        }
        DebugLog.d(TAG, "applyAllAppsTextSizeConfig, mFontManager.mTextSizeScale = "
                + mFontManager.mTextSizeScale + ", mFontScale = " + mFontScale);
        AllAppsRecyclerView allAppsRecyclerView = mLauncher.getAppsView().getActiveRecyclerView();
        if (allAppsRecyclerView == null) {
            DebugLog.d(TAG, "applyAllAppsTextSizeConfig, allAppsRecyclerView = null.");
            return;
        }
        if (allAppsRecyclerView.getAdapter() instanceof AllAppsGridAdapter) {
            ((AllAppsGridAdapter) allAppsRecyclerView.getAdapter()).updateIconTextSize();
        } else {
            DebugLog.d(TAG, "applyAllAppsTextSizeConfig, allAppsRecyclerView.getAdapter() = "
                    + allAppsRecyclerView.getAdapter());
        }

    }

    /**
     * Closes the interact view's permission dialog if it is still showing, so it does not outlive
     * the toggle bar.
     */
    private void dismissPermissionDialogIfNeeded() {
        Dialog permissionDialog = mInteractView.getPermissionDialog();
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * Gathers page-0 workspace icons and hotseat icons so that they follow preview changes too.
     * This happens only under the default theme and when the manager's flag is set.
     */
    private void initFirstPageIcons() {
        if (!ThemeUtil.isDefaultTheme()) {
            return;
        }
        if (mLauncher != null && null != mLauncher.getToggleBarManager()) {
            if (true == mLauncher.getToggleBarManager().getNeedInitFirstPage()) {
                CellLayout workspaceFirstPage = (CellLayout) mLauncher.getWorkspace()
                        .getPageAt(0);
                Hotseat hotseatFirstPage = mLauncher.getHotseat();
                if (workspaceFirstPage != null) {
                    ShortcutAndWidgetContainer childrenLayout = workspaceFirstPage
                            .getShortcutsAndWidgets();
                    int cntX = workspaceFirstPage.getCountX();
                    int cntY = workspaceFirstPage.getCountY();
                    for (int layoutX = 0; layoutX < cntX; layoutX++) {
                        for (int layoutY = 0; layoutY <= cntY; layoutY++) {
                            View child = childrenLayout.getChildAt(layoutX, layoutY);
                            // Only icons and folders are kept, which matches the two types the
                            // change handlers cast to.
                            if (child instanceof BubbleTextView || child instanceof FolderIcon) {
                                mFirstPageIcons.add(child);
                            }
                        }
                    }
                }
                if (hotseatFirstPage != null) {
                    ShortcutAndWidgetContainer childrenLayout = hotseatFirstPage
                            .getShortcutsAndWidgets();
                    int cntX = hotseatFirstPage.getCountX();
                    int cntY = hotseatFirstPage.getCountY();
                    for (int layoutX = 0; layoutX < cntX; layoutX++) {
                        for (int layoutY = 0; layoutY <= cntY; layoutY++) {
                            View child = childrenLayout.getChildAt(layoutX, layoutY);
                            if (child instanceof BubbleTextView || child instanceof FolderIcon) {
                                mFirstPageIcons.add(child);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pair compares the package and the user by value, so the same app for the same user always
     * hits one cache entry. The fetched list is stored as returned.
     */
    private List<LauncherActivityInfo> getApplicationActivityList(String packageName,
            UserHandle user) {
        Pair<String, UserHandle> pair = Pair.create(packageName, user);
        List<LauncherActivityInfo> value = mCachedLauncherActInfos.get(pair);
        if (value == null) {
            value = LauncherAppsCompat.getInstance(mContext).getActivityList(packageName, user);
            mCachedLauncherActInfos.put(pair, value);
        }
        return value;
    }

    /**
     * Item clicks are ignored on this page; the interact view reports changes through
     * onIconConfigChange instead.
     */
    @Override
    public void onItemClick(View v, int pageId, int position, Object object) {

    }
}
