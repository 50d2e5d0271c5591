/*
 * Drives the toggle bar's grid layout panel for the launcher's current home screen. When the panel
 * opens, initCurrentScreenItems records the page's child views and an ItemInfo for each in two
 * static collections, and the widgets are faded out or hidden. PreviewGridChangedTask then moves
 * those same views on the live CellLayout for a candidate column and row count, and each preview
 * starts again from the recorded positions. On close, onToggleBarLayoutDestroy either starts
 * SwitchLayoutTask to apply and persist a different grid or fades the widgets back in, then
 * empties the shared collections with clear.
 */
package com.oppo.launcher.toggleBar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.widget.Toast;

import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Workspace;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.widget.DeferredAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.UiConfig;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.WorkSpaceScreenData;
import com.oppo.launcher.layoutArrangement.LauncherLayoutUtils;
import com.oppo.launcher.toggleBar.item.ToggleBarLayoutItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutSettingsHelper {
    public static final int DEFAULT_LAYOUT_CELLCOUNT_Y = 6;
    private static final int WIDGET_ALPHA_ANIM_DURATION = 200;
    private static final String TAG = "LayoutSettingsHelper";
    private static final String TAG_GRID_SETTINGS = "grid-settings";
    private static final String TAG_ITEM = "item";
    public static final String LEFT_TO_RIGHT_MARK = "\u200E";
    /**
     * This class only ever resets it to false, in PreviewGridChangedTask.onPostExecute after a
     * preview has been applied.
     */
    public static boolean sIsPreviewTaskRunning = false;
    /**
     * Both keys are always written together by saveLayoutInfo.
     */
    public static final String PREF_LAYOUT_CELLCOUNT_X = "layout_cellcount_x";
    public static final String PREF_LAYOUT_CELLCOUNT_Y = "layout_cellcount_y";

    /**
     * Filled once, lazily, from R.xml.toggle_bar_layout_settings by getGridSettingItems and shared
     * by every caller.
     */
    private static final ArrayList<ToggleBarLayoutItem> sGridSettingItems = new ArrayList<>();

    /**
     * Children of the current page recorded by initCurrentScreenItems, in the container's child
     * order; emptied by clear or by the next capture.
     */
    private static final ArrayList<View> sCurrentScreenChildren = new ArrayList<>();
    /**
     * Maps each recorded view to the ItemInfo obtained from its tag at capture time; previews read
     * cell, screen, span and widget min sizes back from these values, and detached widgets are
     * re-added with them.
     */
    private static final HashMap<View, ItemInfo> sOriginalViewsInfo = new HashMap<>();

    /**
     * Called when the panel opens: records the page, then fades every widget view from alpha 1 to
     * 0 over WIDGET_ALPHA_ANIM_DURATION ms, while non-widget views keep their alpha.
     */
    public static void onToggleBarLayoutResume(Launcher launcher) {
        initCurrentScreenItems(launcher);

        // Change widgets visibility
        changeWidgetsVisibility(launcher, false, true);
    }

    /**
     * Same capture as on resume, but the widgets go to alpha 0 at once with no animation.
     */
    public static void refreshToggleBarLayout(Launcher launcher) {
        // Change the visibility of widgets on current desktop to invisible
        initCurrentScreenItems(launcher);
        changeWidgetsVisibility(launcher, false, false);
    }
    /**
     * Both collections are cleared first, so a null workspace or page leaves them empty, and later
     * visibility changes and previews then do nothing. Every child's tag is assumed to be an
     * ItemInfo.
     */
    private static void initCurrentScreenItems(Launcher launcher) {
        Workspace workspace = launcher.getWorkspace();
        // Save all children of the current screen
        sCurrentScreenChildren.clear();
        sOriginalViewsInfo.clear();

        if (workspace != null) {
            CellLayout cellLayout = (CellLayout)workspace.getChildAt(workspace.getCurrentPage());
            if (cellLayout != null) {
                Map<ComponentKey, AppWidgetProviderInfo> widgetProvidersMap = null;
                WidgetManagerHelper widgetManagerHelper = new WidgetManagerHelper(launcher);
                ShortcutAndWidgetContainer container = cellLayout.getShortcutsAndWidgets();
                int cellCount = container.getChildCount();
                for (int i = 0; i < cellCount; i++) {
                    View child = container.getChildAt(i);
                    sCurrentScreenChildren.add(child);
                    ItemInfo info = (ItemInfo)child.getTag();
                    if (info instanceof LauncherAppWidgetInfo) {
                        // The provider map is fetched at most once per capture, and only if the
                        // page holds a widget.
                        if (widgetProvidersMap == null) {
                            widgetProvidersMap = WidgetManagerHelper.getAllProvidersMap(launcher);
                        }
                        LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo)info;
                        // A provider that is not in the map leaves the obtained info's min sizes
                        // as they were.
                        AppWidgetProviderInfo pInfo = widgetProvidersMap.get(new ComponentKey(launcherAppWidgetInfo.providerName, info.user));
                        LauncherAppWidgetInfo item = launcherAppWidgetInfo.obtain();

                        // Take min width and height from the cached provider map
                        if (pInfo != null) {
                            item.minWidth = pInfo.minWidth;
                            item.minHeight = pInfo.minHeight;
                        }
                        sOriginalViewsInfo.put(child, item);
                    }
                    else {
                        sOriginalViewsInfo.put(child, info.obtain());
                    }
                }
            }
            DebugLog.d(TAG, "initCurrentScreenItems -- count = " + sCurrentScreenChildren.size());
        }
    }

    /**
     * Called when the panel closes with the chosen grid, comparing X with the profile's columns
     * and Y with its rows. For example, choosing 4x6 while the profile is 4x6 only fades the
     * widgets back in; choosing 5x6 starts the background switch instead and does not fade them
     * here. The cleanup below runs right after the task starts, not after it ends; the task does
     * not read the recorded collections.
     */
    public static void onToggleBarLayoutDestroy(Launcher launcher, int cellCountX, int cellCountY, boolean fromThemeChanged) {
        // Use applyLayoutSettings to re-do the preview and to store the apply layout settings
        final DeviceProfile profile = launcher.getDeviceProfile();
        DebugLog.d(TAG, "onToggleBarLayoutDestroy column:" + cellCountX + ";row:" + cellCountY
                + " ;dp.inv.numColumns:" + profile.inv.numColumns
                + " ;dp.inv.numRows:" + profile.inv.numRows);
        if (cellCountX != profile.inv.numColumns || cellCountY != profile.inv.numRows) {
            applyLayoutSettings(launcher, cellCountX, cellCountY, fromThemeChanged);
        } else {
            // The default layout settings, no need to change anything
            changeWidgetsVisibility(launcher, true, true);
        }
        // we need to re-inflate the widget that already bound
        for (View view : sCurrentScreenChildren) {
            // The deferred widget views are skipped by the re-add in changeWidgetsVisibility, so
            // here they are re-attached with their recorded info if they are detached, and then
            // reinflated whether or not they were detached.
            if (view instanceof DeferredAppWidgetHostView) {
                DebugLog.d(TAG, "re-add and reInflate DeferredAppWidgetHostView");
                if (view.getParent() == null) {
                    launcher.getWorkspace().addInScreen(view, sOriginalViewsInfo.get(view));
                }
                ((DeferredAppWidgetHostView)view).reInflate();
            }
        }
        // Must come after the loop above, which still reads both collections.
        LayoutSettingsHelper.clear();
    }

    /**
     * Only LauncherAppWidgetHostView children change alpha. visible=true runs 0 to 1 and false
     * runs 1 to 0; with animate=false the end alpha is set directly and no animator is started.
     * All widget fades play together in one AnimatorSet.
     */
    private static void changeWidgetsVisibility(Launcher launcher, boolean visible, boolean animate) {
        if (sCurrentScreenChildren.isEmpty()) return;

        // Change the visibility of widgets on current desktop
        AnimatorSet anim = new AnimatorSet();
        ArrayList<Animator> animList = new ArrayList<>();
        final float startAlpha = visible ? 0f : 1f;
        final float endAlpha = visible ? 1f : 0f;
        int childCount = sCurrentScreenChildren.size();
        for (int i = 0; i < childCount; i++) {
            // Widgets that lost their parent are re-added to the workspace when shown again
            View child = sCurrentScreenChildren.get(i);

            if (child instanceof LauncherAppWidgetHostView) {
                if (child instanceof DeferredAppWidgetHostView) {
                    DebugLog.debug(TAG, "changeWidgetsVisibility -- child is DeferredAppWidgetHostView! Do not re-add it again. child: " + sOriginalViewsInfo.get(child));
                } else {
                    // Only when showing: a non-deferred widget view that was detached, for example
                    // by the removeAllViews in a preview, goes back into the workspace with its
                    // recorded info before it fades in.
                    if (visible && child.getParent() == null) {
                        DebugLog.debug(TAG, "changeWidgetsVisibility -- child parent is null! re-add it. child: " + sOriginalViewsInfo.get(child));
                        launcher.getWorkspace().addInScreen(child, sOriginalViewsInfo.get(child));
                    }
                }
                if (animate) {
                    ObjectAnimator oa = ObjectAnimator.ofFloat(child, "alpha", startAlpha, endAlpha);
                    oa.setDuration(WIDGET_ALPHA_ANIM_DURATION);
                    animList.add(oa);
                } else {
                    child.setAlpha(endAlpha);
                }
            }
        }
        if (animList.isEmpty()) return;

        anim.playTogether(animList);
        anim.start();
    }

    /**
     * After this, previews return null and visibility changes do nothing until the next capture.
     */
    public static void clear() {
        sCurrentScreenChildren.clear();
        sOriginalViewsInfo.clear();
    }

    /**
     * The XML is parsed only while the cached list is empty, so a failed or empty parse is tried
     * again on the next call. The returned list is the shared static cache itself.
     */
    public static ArrayList<ToggleBarLayoutItem> getGridSettingItems(Context context) {
        if (sGridSettingItems.isEmpty()) {
            parseGridSettingsContent(context, sGridSettingItems, R.xml.toggle_bar_layout_settings);
        }
        return sGridSettingItems;
    }

    /**
     * Appends one ToggleBarLayoutItem for each item element under the grid-settings root.
     * Attributes are read by index in the ToggleLayoutSettings styleable (2 is the title resource,
     * 1 the minimum, 0 the maximum), and a missing attribute gives -1. Any exception stops the
     * parse and is only logged; items appended before it remain.
     */
    private static void parseGridSettingsContent(Context context, ArrayList<ToggleBarLayoutItem> layoutItems, int resourceId) {
        final Resources resources = context.getResources();
        try (XmlResourceParser parser = resources.getXml(resourceId)) {
            final AttributeSet attrs = Xml.asAttributeSet(parser);

            Utilities.beginDocument(parser, TAG_GRID_SETTINGS);

            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                String tagName = parser.getName();
                if (type == XmlPullParser.START_TAG) {
                    // Obtained for every start tag, including the root and any non-item element,
                    // and recycled before the next event.
                    final TypedArray attr = context.obtainStyledAttributes(attrs,
                            com.android.launcher3.R.styleable.ToggleLayoutSettings);
                    if (TAG_ITEM.equals(tagName)) {
                        final int titleResId = attr.getResourceId(2, -1);
                        final int minValue = attr.getInteger(1, -1);
                        final int maxValue = attr.getInteger(0, -1);

                        final ToggleBarLayoutItem item = new ToggleBarLayoutItem();
                        item.setTitleResId(titleResId);
                        item.setMinValue(minValue);
                        item.setMaxValue(maxValue);
                        layoutItems.add(item);
                    }
                    attr.recycle();
                }
            }
        } catch (Exception e) {
            DebugLog.w(TAG, "Got IOException parsing  LayoutSettings favorites. e:" + e);
        }

        DebugLog.debug(TAG, "parseLayoutSettings ------- layoutItems.size = " + layoutItems.size());
    }

    /**
     * Returns at once; the grid switch, the persisting of the counts and the screen fade all
     * happen in SwitchLayoutTask.
     */
    public static void applyLayoutSettings(Launcher launcher, int column, int row, boolean fromThemeChanged) {
        DebugLog.d(TAG, "applyLayoutSettings, column = " + column + ", row = " + row);
        // Switch the cells layout in the background
        new SwitchLayoutTask(launcher, column, row, fromThemeChanged).execute();
    }

    /**
     * Both counts go into one edit; apply() updates the in-memory values at once and writes to
     * disk asynchronously, so a write failure is not reported here.
     */
    public static void saveLayoutInfo(Context context, int cellCountX, int cellCountY) {
        DebugLog.d(TAG, "saveLayoutInfo, cellCountX = " + cellCountX + ", cellCountY = " + cellCountY);
        SharedPreferences sharedPreferences = LauncherSharedPrefs.getLauncherPrefs(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(LayoutSettingsHelper.PREF_LAYOUT_CELLCOUNT_X, cellCountX);
            editor.putInt(LayoutSettingsHelper.PREF_LAYOUT_CELLCOUNT_Y, cellCountY);
            editor.apply();
        } else {
            DebugLog.w(TAG, "saveLayoutInfo sharedPreferences is null!");
        }
    }

    /**
     * The layout switch runs on a background thread; back on the main thread, its result either
     * starts the screen fade that changes the cell layout or shows a failure toast.
     */
    private static class SwitchLayoutTask extends AsyncTask<Void, Void, Boolean> {
        private Launcher mLauncher;
        private int mCellXCount;
        private int mCellYCount;
        /**
         * Holds the fromThemeChanged argument, passed unchanged to switchCellsLayout.
         */
        private boolean mIsBackActionNotNull;

        public SwitchLayoutTask(Launcher launcher, int cellXCount, int cellYCount, boolean fromThemeChanged) {
            mLauncher = launcher;
            mCellXCount = cellXCount;
            mCellYCount = cellYCount;
            mIsBackActionNotNull = fromThemeChanged;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return LauncherLayoutUtils.switchCellsLayout(mLauncher, mCellXCount, mCellYCount, mIsBackActionNotNull);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                DebugLog.d(TAG, "switch layout success!");

                AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Rows come first, as in UiConfig: 5 columns and 6 rows give "6_by_5".
                        String mode = mCellYCount + "_by_" + mCellXCount;
                        // Change launcher layout after fading effect gone
                        LauncherLayoutUtils.changeCellsLayout(mLauncher, mode);
                    }
                };
                mLauncher.setIsSwitchingLayout(true);
                mLauncher.animateFadeScreen(false, listener);
                // The mode and the preferences are saved right away, before the fade ends and so
                // before changeCellsLayout runs in the listener.
                LauncherModeManager.getInstance().saveCurrentModeLayout(mCellXCount, mCellYCount);
                saveLayoutInfo(mLauncher, mCellXCount, mCellYCount);
            } else {
                DebugLog.w(TAG, "apply grid change failed!");
                Toast.makeText(mLauncher, R.string.layout_apply_change_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Computes a candidate grid's arrangement off the main thread from the recorded items, then
     * applies it to the current page's views on the main thread. Nothing is persisted here;
     * onToggleBarLayoutDestroy decides what is kept.
     */
    public static class PreviewGridChangedTask extends AsyncTask<Void, Void, WorkSpaceScreenData>{
        private final Launcher mLauncher;

        private final int mCellCountX;
        private final int mCellCountY;

        public PreviewGridChangedTask(Context context, int cellX, int cellY) {
            DebugLog.debug(TAG, "PreviewGridChangedTask -- cellX = " + cellX + ", cellY = " + cellY);
            // The context must resolve to a Launcher, or this cast throws.
            mLauncher = (Launcher)Launcher.getLauncher(context);
            mCellCountX = cellX;
            mCellCountY = cellY;
        }

        @Override
        protected WorkSpaceScreenData doInBackground(Void... params) {
            // Returning null makes onPostExecute only resize the grid, without moving any view.
            if (sCurrentScreenChildren.isEmpty()) {
                DebugLog.d(TAG, "PreviewGridChanged doInBackground() sCurrentScreenChildren is emnpt.");
                return null;
            }

            return switchCurrentCellLayout(mLauncher, mCellCountX, mCellCountY);
        }

        @Override
        protected void onPostExecute(WorkSpaceScreenData newData) {
            super.onPostExecute(newData);
            setNewCellCount(mCellCountX, mCellCountY, newData);
            sIsPreviewTaskRunning = false;
        }

        /**
         * Resets each recorded view's live tag to its recorded cell and screen, and for widgets
         * also its span and min size, so each preview starts from the original placement rather
         * than from the last preview. The live tag objects are collected: widgets into appWidgets,
         * everything else into workspaceItems. A widget view's tag and its recorded info must both
         * be LauncherAppWidgetInfo.
         */
        private WorkSpaceScreenData createWorkSpaceScreenData() {
            WorkSpaceScreenData workSpaceScreenData = new WorkSpaceScreenData();
            for (int i = 0; i < sCurrentScreenChildren.size(); i++) {
                View v =  sCurrentScreenChildren.get(i);
                ItemInfo info = (ItemInfo)v.getTag();
                ItemInfo originInfo = sOriginalViewsInfo.get(v);
                info.cellX = originInfo.cellX;
                info.cellY = originInfo.cellY;
                info.screenId = originInfo.screenId;
                if (v instanceof LauncherAppWidgetHostView) {
                    LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo)info;
                    widgetInfo.spanX = originInfo.spanX;
                    widgetInfo.spanY = originInfo.spanY;
                    LauncherAppWidgetInfo originWidgetInfo = (LauncherAppWidgetInfo)originInfo;
                    widgetInfo.minWidth = originWidgetInfo.minWidth;
                    widgetInfo.minHeight = originWidgetInfo.minHeight;
                    workSpaceScreenData.appWidgets.add(widgetInfo);
                } else {
                    workSpaceScreenData.workspaceItems.add(info);
                }
            }
            return workSpaceScreenData;
        }

        /**
         * If the target equals the device profile's grid, the restored positions are used as they
         * are. Otherwise widget spans are rescaled from the current grid to the target and the
         * items are rearranged; that can spread them over several screens, but only the first is
         * returned, so items pushed to later screens get no new position and are not bound again
         * in the preview.
         */
        public WorkSpaceScreenData switchCurrentCellLayout(Context context, int cellXCount, int cellYCount) {
            // Current grid size, used as the source size when resizing widgets
            int[] layoutSettings = UiConfig.getCurrentLayoutSettings(context);
            WorkSpaceScreenData workSpaceScreenData = createWorkSpaceScreenData();
            List<WorkSpaceScreenData> newWorkSpaceScreenDatas = new ArrayList<>();
            // resize workSpaceScreenData
            if (changeToOriginLayoutMode(context, cellXCount, cellYCount)) {
                // workSpaceScreenData is already the newest, do nothing
                newWorkSpaceScreenDatas.add(workSpaceScreenData);
            } else {
                LauncherLayoutUtils.resizeWidgetSpanXY(context, workSpaceScreenData, layoutSettings[0], layoutSettings[1], cellXCount, cellYCount, false);
                // Rearrange items to fit the new grid
                newWorkSpaceScreenDatas = LauncherLayoutUtils.arrangeItemsOnScreen(workSpaceScreenData, cellXCount, cellYCount);
            }
            DebugLog.d(TAG, "switchCurrentCellLayout -- list.size = " + newWorkSpaceScreenDatas.size());
            return newWorkSpaceScreenDatas.get(0);
        }

        /**
         * X is compared with the columns and Y with the rows, as in onToggleBarLayoutDestroy.
         */
        private boolean changeToOriginLayoutMode(Context context, int newCellX, int newCellY) {
            final DeviceProfile profile = Launcher.getLauncher(context).getDeviceProfile();
            return profile.inv.numColumns == newCellX && profile.inv.numRows == newCellY;
        }

        /**
         * With data, every view is removed and only the workspace items that got new positions are
         * bound again; widget views stay detached until a later changeWidgetsVisibility call with
         * visible set re-adds them. Without data, only the grid size changes and a layout pass is
         * requested, leaving the views where they are.
         */
        private void setNewCellCount(int cellCountX, int cellCountY, WorkSpaceScreenData newData) {
            Workspace workSpace = mLauncher.getWorkspace();
            if (workSpace == null) {
                DebugLog.d(TAG, "setNewCellCount() workspace is null.");
                return;
            }
            CellLayout cellLayout = (CellLayout)workSpace.getChildAt(workSpace.getCurrentPage());
            ShortcutAndWidgetContainer shortcutAndWidgetContainer = cellLayout.getShortcutsAndWidgets();
            if (newData != null) {
                List<ItemInfo> itemInfos = updateItemsPosition(newData);

                shortcutAndWidgetContainer.removeAllViews();
                // The container is tagged under its own id with TRUE only when the preview has
                // widgets but no other item to bind; otherwise with FALSE.
                if (itemInfos.size() == 0 && newData.appWidgets.size() != 0) {
                    shortcutAndWidgetContainer.setTag(shortcutAndWidgetContainer.getId(), Boolean.TRUE);
                } else {
                    shortcutAndWidgetContainer.setTag(shortcutAndWidgetContainer.getId(), Boolean.FALSE);
                }
                // Set after the removal and before binding, so the re-bound items are laid out
                // against the new size.
                cellLayout.setGridSize(cellCountX, cellCountY);
                if (itemInfos.size() > 0) {
                    mLauncher.bindItems(itemInfos, false);
                }
            }
            else {
                cellLayout.setGridSize(cellCountX, cellCountY);
                cellLayout.requestLayout();
            }
        }

        /**
         * Matches recorded views to arranged items by id, checking each view against every item,
         * and copies the new cellX and cellY onto the view's live tag. Only workspaceItems are
         * searched, so widget tags are not collected. The result follows the capture order, and a
         * tag that matches two arranged items is added twice.
         */
        private List<ItemInfo> updateItemsPosition(WorkSpaceScreenData newData) {
            List<ItemInfo> itemInfos = new ArrayList<>();
            ArrayList<ItemInfo> workspaceItems = newData.workspaceItems;
            int count = sCurrentScreenChildren.size();
            for (int i = 0; i < count; i++) {
                View child = sCurrentScreenChildren.get(i);
                ItemInfo tagInfo = (ItemInfo)child.getTag();
                for (ItemInfo workspaceItem : workspaceItems) {
                    if (tagInfo.id == workspaceItem.id) {
                        tagInfo.cellX = workspaceItem.cellX;
                        tagInfo.cellY = workspaceItem.cellY;
                        itemInfos.add(tagInfo);
                    }
                }
            }
            return itemInfos;
        }
    }
}
