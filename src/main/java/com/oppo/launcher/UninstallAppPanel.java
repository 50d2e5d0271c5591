/*
 * Shows a bottom-anchored confirmation panel for uninstalling one or more launcher app items, and
 * on confirmation fades their visible icons and removes the packages. showUninstallAppPanel copies
 * the items into mUninstallAppInfos, fills up to four icon slots and the two titles, and hands the
 * inflated view to AlertPanelView with this object as its action callback. A positive click
 * collects matching icons on a worker thread and fades them on the launcher's main handler. When
 * the fade ends, mCallBacks notifies the caller and starts UninstallTask. That task reads the
 * shared mUninstallAppInfos through a weak reference and either deletes pending downloads or asks
 * PackageDeleteManager to uninstall.
 */
package com.oppo.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderPagedView;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.views.BaseDragLayer;
import com.color.support.widget.ColorRoundImageView;
import com.coloros.deleteview.DeleteView;
import com.oplus.common.utils.SoundPlayerUtil;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.downloadApp.DownloadAppsManager;
import com.oppo.launcher.util.ClickUtils;
import com.oppo.launcher.util.LauncherUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UninstallAppPanel implements AlertPanelView.ActionCallBack {

    private static final String TAG = "UninstallAppPanel";
    /**
     * Statistics codes for a single or a multiple uninstall; getUninstallType picks one from the
     * item count, and both are passed to LauncherStatistics.
     */
    private static final String SINGLE_UNINSTALL = "1";
    private static final String MULTI_UNINSTALL = "2";
    /**
     * Per-item capacity estimate for the log buffer in uninstallPackages, so three items start the
     * StringBuilder at 1800 chars.
     */
    private static final int APP_INFO_LENGTH = 600;
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;

    private Context mContext;
    /**
     * Replaced on every show and read later by the click handlers and by UninstallTask, so it
     * always holds the items of the most recently shown panel.
     */
    private ArrayList<ItemInfoWithIcon> mUninstallAppInfos = new ArrayList<ItemInfoWithIcon>();
    /**
     * Null when the single-item overload opened the panel; every forward to it checks for null
     * first.
     */
    private ButtonClickListener mButtonClickListener;

    /**
     * Only the first slot is a DeleteView, because it is the one slot that plays a delete
     * animation (start) on a single-item uninstall.
     */
    private DeleteView mIcon1;
    private ColorRoundImageView mIcon2;
    private ColorRoundImageView mIcon3;
    private ColorRoundImageView mIcon4;
    private TextView mMainTitle;
    private TextView mSubTitle;

    private Launcher mLauncher;
    private LayoutInflater mLayoutInflater;

    /**
     * The context must resolve to a Launcher through Launcher.fromContext, since the panel, the
     * drag layer and the icon search all go through it.
     */
    public UninstallAppPanel(Context context) {
        mContext = context;
        mLauncher = Launcher.fromContext(context);
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Wraps the item in a one-element list and passes no listener, so button clicks reach only the
     * statistics and the uninstall itself.
     */
    public void showUninstallAppPanel(ItemInfoWithIcon itemInfo) {
        ArrayList<ItemInfoWithIcon> itemInfoList = new ArrayList<ItemInfoWithIcon>();
        itemInfoList.add(itemInfo);
        showUninstallAppPanel(itemInfoList, null);
    }

    public void showUninstallAppPanel(ArrayList<ItemInfoWithIcon> itemInfoList,
            ButtonClickListener callback) {
        // 1048576: floating view type of this panel
        if (AbstractFloatingView.getTopOpenViewWithType(mLauncher, 1048576) != null) {
            // Returns before touching mUninstallAppInfos or the listener, so the panel already
            // open keeps its own items.
            DebugLog.w(TAG, "the panel is showing!");
            return;
        }

        // Copies the caller's list into the field, so later changes to that list do not change
        // what gets uninstalled.
        mUninstallAppInfos.clear();
        mUninstallAppInfos.addAll(itemInfoList);
        mButtonClickListener = callback;

        AlertPanelView.Builder builder = new AlertPanelView.Builder(mContext);
        // Inflated with no parent; the icon and title fields are assigned only when inflation
        // yields a view, and otherwise keep their values from an earlier show.
        View view = mLayoutInflater.inflate(R.layout.uninstall_app_content_view, null, false);
        if (view != null) {
            mIcon1 = (DeleteView) view.findViewById(R.id.img_uninstall_app_icon);
            mIcon2 = (ColorRoundImageView) view.findViewById(R.id.img_uninstall_app_icon2);
            mIcon3 = (ColorRoundImageView) view.findViewById(R.id.img_uninstall_app_icon3);
            mIcon4 = (ColorRoundImageView) view.findViewById(R.id.img_uninstall_app_icon4);
            mMainTitle = (TextView) (view.findViewById(R.id.txt_uninstall_main_title));
            mSubTitle = (TextView) (view.findViewById(R.id.txt_uninstall_sub_title));
            initView(itemInfoList);
        }
        int height = mContext.getResources().getDimensionPixelSize(
                R.dimen.alert_panel_view_uninstall_height);
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.alert_panel_view_width);
        int bottomMargin = getDialogMarginBottomHeight();

        BaseDragLayer.LayoutParams params = new BaseDragLayer.LayoutParams(width, height);
        // Keeps the drag layer from adding its insets to this child, so the navigation area is
        // covered only by the margin that getDialogMarginBottomHeight computes.
        params.ignoreInsets = true;
        params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        params.bottomMargin = bottomMargin;
        builder.setActionCallBack(this);
        builder.setCustomContentView(view);
        AlertPanelView alertPanelView = builder.create(params);
        alertPanelView.animateShow(true);

        // Logged after the show animation starts, with type "1" or "2" taken from the item count.
        LauncherStatistics.getInstance(mContext).statsUninstallAppWindowPopup(mUninstallAppInfos, getUninstallType(mUninstallAppInfos));
    }

    @Override
    public int getDialogMarginBottomHeight() {

        int marginBottomHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.alert_panel_view_uninstall_margin_bottom);
        DragLayer dragLayer = mLauncher.getDragLayer();
        if (dragLayer == null) {
            DebugLog.d(TAG, "getDialogMarginBottomHeight, dragLayer is null!");
            return marginBottomHeight * 2;
        }
        Rect dragLayerInset = dragLayer.getInsets();
        if (dragLayerInset == null) {
            DebugLog.d(TAG, "getDialogMarginBottomHeight, dragLayerInset is null!");
            return marginBottomHeight * 2;
        }

        boolean isNavigationBarShowing = Utilities.isNarBarShowingInNavMode(mContext);
        boolean isInMultiWindowMode = mLauncher.isInMultiWindowMode();

        // Set only in multi-window with a bar showing, a horizontal bar layout and a bottom inset
        // of zero, because the insets then report no space for the bar and its height has to be
        // added directly.
        int vNavigationHeight = 0;
        if (isNavigationBarShowing
                && isInMultiWindowMode && dragLayerInset.bottom == 0
                && !mLauncher.getDeviceProfile().isVerticalBarLayout()) {
            vNavigationHeight = Utilities.getNavigationBarHeight(mLauncher, true);
        }
        int bottomHeight = 0;
        int gestureNavHeight = 0;
        // The base margin applies only when Utilities.hasNavigationBar reports false; otherwise
        // this part stays 0.
        if (!Utilities.hasNavigationBar()) {
            bottomHeight = marginBottomHeight;
        }

        // Outside multi-window the bottom inset is used directly; this part and vNavigationHeight
        // cannot both be non-zero, since one needs multi-window and the other needs it off.
        if (isNavigationBarShowing && !isInMultiWindowMode) {
            gestureNavHeight = dragLayerInset.bottom;
        }

        return bottomHeight + gestureNavHeight + vNavigationHeight;
    }

    /**
     * Any count above one gives "2"; one and also an empty list give "1".
     */
    private String getUninstallType(ArrayList<ItemInfoWithIcon> infos) {
        if (infos.size() > 1) {
            return MULTI_UNINSTALL;
        }
        return SINGLE_UNINSTALL;
    }

    private void initIcon(View icon, ItemInfoWithIcon itemInfo) {
        initIcon(icon, itemInfo, false);
    }

    /**
     * A null view is ignored. The DeleteView gets a fixed square size, a fallback drawable, an
     * animation speed and the item's bitmap. A ColorRoundImageView shows either the "more"
     * drawable or the item's bitmap, and any other view type is left unchanged.
     */
    private void initIcon(View icon, ItemInfoWithIcon itemInfo, boolean isMore) {
        if (icon == null) {
            return;
        }

        if (icon instanceof DeleteView) {
            DeleteView deleteIcon = (DeleteView) icon;
            deleteIcon.setIconSize((int) mContext.getResources().getDimension(
                    R.dimen.alert_panel_icon_size),
                    (int) mContext.getResources().getDimension(R.dimen.alert_panel_icon_size));
            deleteIcon.setDefaultResource(R.drawable.delete_app_more_icon);
            deleteIcon.setSpeed(AnimationConstant.DELETEVIEW_ANIM_SPEECH);
            deleteIcon.setBitmap(itemInfo.bitmap.icon, false);

        } else if (icon instanceof ColorRoundImageView) {

            if (isMore) {
                ((ColorRoundImageView) icon).setImageResource(R.drawable.delete_app_more_icon);
            } else {
                ((ColorRoundImageView) icon).setImageBitmap(itemInfo.bitmap.icon);
            }
        }
    }

    /**
     * An empty or null list returns before the titles are set. Otherwise all four slots are hidden
     * first, so slots left over from an earlier show stay hidden when fewer items are passed.
     */
    private void initView(ArrayList<ItemInfoWithIcon> itemInfoList) {
        if (itemInfoList == null || itemInfoList.size() == 0) {
            DebugLog.d(TAG, "itemInfoList is empty!");
            return;
        }

        initTitleContent(itemInfoList);
        mIcon1.setVisibility(View.GONE);
        mIcon2.setVisibility(View.GONE);
        mIcon3.setVisibility(View.GONE);
        mIcon4.setVisibility(View.GONE);

        int size = itemInfoList.size();
        // Fills slots in order. With 4 items every slot shows an app icon. With 6, slots one to
        // three show icons, the fourth gets the "more" drawable, and the loop breaks at i=4.
        for (int i = 0; i < size; i++) {
            if (i == ZERO) {
                mIcon1.setVisibility(View.VISIBLE);
                initIcon(mIcon1, itemInfoList.get(i));
            } else if (i == ONE) {
                mIcon2.setVisibility(View.VISIBLE);
                initIcon(mIcon2, itemInfoList.get(i));
            } else if (i == TWO) {
                mIcon3.setVisibility(View.VISIBLE);
                initIcon(mIcon3, itemInfoList.get(i));
            } else if (i == THREE) {
                if (size == FOUR) {
                    mIcon4.setVisibility(View.VISIBLE);
                    initIcon(mIcon4, itemInfoList.get(i));
                } else {
                    mIcon4.setVisibility(View.VISIBLE);
                    initIcon(mIcon4, itemInfoList.get(i), true);
                }
            } else {
                break;
            }
        }

        // A single item gets the larger app icon size in the first slot; two or more get the
        // smaller first-icon size.
        if (size == ONE) {
            mIcon1.getLayoutParams().height = (int) mContext.getResources().getDimension(
                    R.dimen.alert_panel_app_icon_size);
            mIcon1.getLayoutParams().width = (int) mContext.getResources().getDimension(
                    R.dimen.alert_panel_app_icon_size);
        } else {
            mIcon1.getLayoutParams().height = (int) mContext.getResources().getDimension(
                    R.dimen.alert_panel_first_icon_size);
            mIcon1.getLayoutParams().width = (int) mContext.getResources().getDimension(
                    R.dimen.alert_panel_first_icon_size);
        }
    }

    /**
     * The main title uses the item count when there are several items, or the app name for one
     * item, with an empty name when the title is null. For an empty list it stays "". The sub
     * title switches to the multi-app variant as soon as one item qualifies.
     */
    private void initTitleContent(ArrayList<ItemInfoWithIcon> itemInfoList) {
        String mainTitle = "";
        String subTitle =
                mContext.getString(R.string.uninstall_panel_sub_title);

        if (itemInfoList.size() > 1) {
            // The count goes in as a string, so three items format the title with "3".
            mainTitle = String.format(
                    mContext.getString(R.string.uninstall_panel_main_many_app_title),
                    "" + itemInfoList.size());
        } else if (itemInfoList.size() == 1) {
            ItemInfoWithIcon itemInfo = itemInfoList.get(ZERO);
            String appName = itemInfo.title == null ? "" : itemInfo.title.toString();
            mainTitle = String.format(mContext.getString(R.string.uninstall_panel_main_title),
                    appName);
        }
        for (int i = 0; i < itemInfoList.size(); i++) {
            ItemInfoWithIcon itemInfo = itemInfoList.get(i);
            if (itemInfo == null) {
                continue;
            }
            // Only items of the current process user are checked against MultiAppManager; items of
            // other users never change the sub title.
            if (Process.myUserHandle().equals(itemInfo.user)) {
                String packageName = itemInfo.getTargetComponent() == null ? ""
                        : itemInfo.getTargetComponent().getPackageName();
                if (MultiAppManager.getInstance().isMultiAppAdded(packageName)) {
                    subTitle = mContext.getString(
                            R.string.uninstall_panel_sub_title_for_multi_app);
                    break;
                }
            }
        }

        if (mSubTitle != null) {
            mSubTitle.setText(subTitle);
            // A typeface is set only when the view has none, so a typeface already set on the view
            // is kept.
            if (mSubTitle.getTypeface() == null) {
                mSubTitle.setTypeface(LauncherUtil.getTypeface("ColorFont-Regular.ttf"));
            }
        }
        if (mMainTitle != null) {
            mMainTitle.setText(mainTitle);
            if (mMainTitle.getTypeface() == null) {
                mMainTitle.setTypeface(LauncherUtil.getTypeface("ColorFont-Medium.ttf"));
            }
        }
    }

    @Override
    public void onNegativeButtonClick() {
        LauncherStatistics.getInstance(mContext).statsUninstallAppWindowClose(mUninstallAppInfos, getUninstallType(mUninstallAppInfos));
        if (mButtonClickListener != null) {
            mButtonClickListener.onNegativeButtonClick();
        }
    }

    @Override
    public void onDialogOutsideClick() {
        if (mButtonClickListener != null) {
            mButtonClickListener.onDialogOutsideClick();
        }
    }

    @Override
    public int dialogDelayCloseTime() {
        return 450;
    }

    @Override
    public void onPositiveButtonClick() {

        // Returns without any effect when ClickUtils.clickable() reports false.
        if (!ClickUtils.clickable()){
            return;
        }

        final int itemSize = mUninstallAppInfos.size();
        // The DeleteView animation plays only for a single item, which is also the only case where
        // the first slot is sized as the app icon.
        if (itemSize == 1) {
            if (mIcon1 != null) {
                mIcon1.start();
            }
        }

        // The icon search runs at the front of the model worker queue, and the fades are then
        // posted to the front of the launcher's main handler, because view animations must run on
        // that thread.
        LauncherModel.runOnWorkerThreadAtFrontOfQueue(() -> {
            List<ColorBubbleTextView> installingIconList = new ArrayList<>();
            // In drawer mode the all-apps list is searched; otherwise the open folder's page or
            // the current workspace page is searched.
            if (LauncherModeManager.getInstance().getCurLauncherMode() == LauncherMode.Drawer) {
                animAllAppsBubbleTextViewIcon(mUninstallAppInfos, installingIconList);
            } else {
                animAppIconBubbleTextView(mUninstallAppInfos, installingIconList);
            }

            Launcher.getLauncher(mContext).mHandler.postAtFrontOfQueue(() -> {
                int androidIconSize = installingIconList.size();

                for (int i = 0; i < androidIconSize; i++) {
                    ColorBubbleTextView txtIcon = installingIconList.get(i);
                    DebugLog.debugUnInstallApp(TAG, "onPositiveButtonClick -- item = "
                            + txtIcon.getTag());
                    // Only the last icon gets the listener, so onAnimationEnd runs once. With 3
                    // icons, i=2 is the finishing one.
                    boolean isFinish = (i == androidIconSize - 1);
                    ColorBubbleTextView.ViewAlphaAnimatorCallBacks animationListener = mCallBacks;
                    boolean needCallback = txtIcon.applyViewFadeState(false, ZERO, true, isFinish ? animationListener : null);

                    // If the last fade reports that it will not call back, a 300 ms delayed call
                    // stands in for the listener so the uninstall still starts.
                    if (isFinish && !needCallback) {
                        Launcher.getLauncher(mContext).mHandler.postDelayed(() -> mCallBacks.onAnimationEnd(), 300);
                    }
                }

                // No icon to fade out: finish the uninstall after the same delay
                if (androidIconSize == ZERO && itemSize > ZERO) {
                    Launcher.getLauncher(mContext).mHandler.postDelayed(() -> mCallBacks.onAnimationEnd(), 300);
                }
            });
        });
    }

    /**
     * Runs once per confirmed click, after the fade. It notifies the listener before starting the
     * uninstall task.
     */
    private ColorBubbleTextView.ViewAlphaAnimatorCallBacks mCallBacks = () -> {

        if (mButtonClickListener != null) {
            mButtonClickListener.onPositiveButtonClick();
        }

        uninstallTask();
    };

    /**
     * The task runs on the shared thread pool, and the delete sound plays at once on the calling
     * thread without waiting for the task.
     */
    private void uninstallTask() {
        DebugLog.debugUnInstallApp(TAG, "onPositiveButtonClick -- uninstallTask: ");
        new UninstallTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        SoundPlayerUtil.getInstance().playDeleteSound(mContext);
    }

    /**
     * Static and holding the panel only weakly, so a queued task does not keep the panel alive;
     * each step re-reads the reference and stops if it has been cleared.
     */
    private static class UninstallTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<UninstallAppPanel> mUninstallAppPanelRef;

        UninstallTask(UninstallAppPanel uninstallAppPanel) {
            this.mUninstallAppPanelRef = new WeakReference<>(uninstallAppPanel);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            UninstallAppPanel uninstallAppPanel = mUninstallAppPanelRef.get();

            if (uninstallAppPanel == null
                    || uninstallAppPanel.mUninstallAppInfos == null
                    || uninstallAppPanel.mUninstallAppInfos.size() == 0) {
                return null;
            }

            if (uninstallAppPanel.mUninstallAppInfos.size() == 1) {
                uninstallSinglePackage();
            } else {
                uninstallPackages();
            }

            return null;
        }

        /**
         * An item still downloading is uninstalled only when it is an upgrade, and its download
         * record is removed unless it belongs to the clone user. An installed item is uninstalled,
         * and counted in statistics, only when it is an application item.
         */
        private void uninstallSinglePackage() {

            UninstallAppPanel uninstallAppPanel = mUninstallAppPanelRef.get();
            if (uninstallAppPanel == null) {
                return;
            }

            Context context = uninstallAppPanel.mContext;
            ItemInfoWithIcon uninstallInfo = uninstallAppPanel.mUninstallAppInfos.get(ZERO);
            if (uninstallInfo == null) {
                return;
            }

            FileLog.d(TAG, "DeleteIcon: confirmUninstall onClick. uninstallInfo = "
                    + uninstallInfo);

            if (uninstallInfo.mInstallState.isStillInDownloading()) {
                if (uninstallInfo.mInstallState.isUpgradingType()) {
                    PackageDeleteManager.getInstance(context).uninstallApp(uninstallInfo);
                }
                if (!MultiAppManager.MULTI_USER_HANDLE.equals(uninstallInfo.user)) {
                    String packageName =
                            uninstallInfo.getTargetComponent() == null ?
                                    "" : uninstallInfo.getTargetComponent().getPackageName();
                    DownloadAppsManager.deleteDownloadPackageFromLauncher(context,
                            uninstallInfo.mInstallSource,
                            packageName);
                }
            } else {
                if (uninstallInfo.itemType == Favorites.ITEM_TYPE_APPLICATION) {
                    PackageDeleteManager.getInstance(context).uninstallApp(uninstallInfo);
                    String packageName = uninstallInfo.getTargetComponent() == null ? ""
                            : uninstallInfo.getTargetComponent().getPackageName();
                    LauncherStatistics.getInstance(context).statsUninstallApp(packageName, SINGLE_UNINSTALL, SINGLE_UNINSTALL);
                } else {
                    DebugLog.d(TAG, "confirmUninstall:onClick ignore for app is installing. ");
                }
            }
        }

        /**
         * Applies the same rules as the single path but collects the uninstalls into one list. The
         * package names of installed application items are joined with a trailing comma, for
         * example "a,b,".
         */
        private void uninstallPackages() {

            UninstallAppPanel uninstallAppPanel = mUninstallAppPanelRef.get();
            if(uninstallAppPanel == null || uninstallAppPanel.mUninstallAppInfos == null) {
                return;
            }

            Context context = uninstallAppPanel.mContext;

            StringBuilder infoBuf =
                    new StringBuilder(uninstallAppPanel.mUninstallAppInfos.size() * APP_INFO_LENGTH);
            for (ItemInfoWithIcon info : uninstallAppPanel.mUninstallAppInfos) {
                infoBuf.append(info);
            }
            FileLog.d(TAG, "DeleteIcon: confirmUninstall onClick. uninstallInfo = "
                    + infoBuf.toString());
            // Empties the buffer once the combined item dump has been logged.
            infoBuf.setLength(0);

            ArrayList<ItemInfoWithIcon> uninstallList = new ArrayList<ItemInfoWithIcon>();
            StringBuilder packageNamesBuilder = new StringBuilder();
            boolean hasAppToUninstall = false;
            for (ItemInfoWithIcon uninstallInfo : uninstallAppPanel.mUninstallAppInfos) {
                if (uninstallInfo.mInstallState.isStillInDownloading()) {
                    // Upgrading downloads join the uninstall list but are not added to the
                    // statistics names or to hasAppToUninstall.
                    if (uninstallInfo.mInstallState.isUpgradingType()) {
                        uninstallList.add(uninstallInfo);
                    }
                    if (!MultiAppManager.MULTI_USER_HANDLE.equals(uninstallInfo.user)) {
                        String packageName = uninstallInfo.getTargetComponent() == null ? "" : uninstallInfo.getTargetComponent().getPackageName();
                        DownloadAppsManager.deleteDownloadPackageFromLauncher(context, uninstallInfo.mInstallSource, packageName);
                    }
                } else {

                    if (uninstallInfo.itemType == Favorites.ITEM_TYPE_APPLICATION) {
                        uninstallList.add(uninstallInfo);
                        String packageName =  uninstallInfo.getTargetComponent() == null ? "" : uninstallInfo.getTargetComponent().getPackageName();
                        packageNamesBuilder.append(packageName);
                        packageNamesBuilder.append(",");
                        hasAppToUninstall = true;
                    } else {
                        DebugLog.d(TAG, "confirmUninstall:onClick ignore for app is installing ");
                    }
                }
            }

            // Statistics are sent only when at least one installed application item was found; the
            // count passed is the full selection size, not the filtered size.
            if (hasAppToUninstall) {
                LauncherStatistics.getInstance(context).statsUninstallApp(packageNamesBuilder.toString(), uninstallAppPanel.getUninstallType(uninstallAppPanel.mUninstallAppInfos), String.valueOf(uninstallAppPanel.mUninstallAppInfos.size()));
            }

            // One entry goes through uninstallApp and several through uninstallApps; an empty list
            // uninstalls nothing.
            if (uninstallList.size() == 1) {
                PackageDeleteManager.getInstance(context).uninstallApp(uninstallList.get(ZERO));
            } else if (uninstallList.size() > 1) {
                PackageDeleteManager.getInstance(context).uninstallApps(uninstallList);
            }
        }
    }

    /**
     * Scans only the views currently attached to the active all-apps list, so rows scrolled out of
     * view are not faded. An item with an empty package is skipped. A clone-user item matches only
     * the same package and user, while any other item matches by package alone whatever the user.
     */
    private void animAllAppsBubbleTextViewIcon(ArrayList<ItemInfoWithIcon> uninstallAppInfos, List<ColorBubbleTextView> installingIconList) {
        if (Launcher.getLauncher(mContext).getAppsView() == null) {
            DebugLog.d(TAG, "getAppsView null view while uninstall app.");
            return;
        }
        AllAppsRecyclerView mAppsRecyclerView = Launcher.getLauncher(mContext).getAppsView()
                .getActiveRecyclerView();
        if (mAppsRecyclerView == null) {
            DebugLog.d(TAG, "getActiveRecyclerView null view while uninstall app.");
            return;
        }
        int allAppsChildCount = mAppsRecyclerView.getChildCount();

        for (int i = 0; i < allAppsChildCount; i++) {
            View child = mAppsRecyclerView.getChildAt(i);
            if (child instanceof ColorBubbleTextView) {
                ItemInfo itemInfo = (ItemInfo) child.getTag();
                if (itemInfo.getTargetComponent() != null) {
                    String srcPkgName = itemInfo.getTargetComponent().getPackageName();
                    for (ItemInfo uninstallItemInfo : uninstallAppInfos) {
                        String desPkgName = uninstallItemInfo.getTargetComponent() == null ? ""
                                : uninstallItemInfo.getTargetComponent().getPackageName();
                        if (!TextUtils.isEmpty(desPkgName)) {
                            if (MultiAppManager.MULTI_USER_HANDLE.equals(uninstallItemInfo.user)) {
                                if (desPkgName.equals(srcPkgName)
                                        && uninstallItemInfo.user.equals(itemInfo.user)) {
                                    DebugLog.debugUnInstallApp(TAG,
                                            "animAllAppsBubbleTextViewIcon -- multi_user_handle -- hit");
                                    installingIconList.add((ColorBubbleTextView) child);
                                }
                            } else {
                                if (desPkgName.equals(srcPkgName)) {
                                    DebugLog.debugUnInstallApp(TAG,
                                            "animAllAppsBubbleTextViewIcon -- double package -- hit");
                                    installingIconList.add((ColorBubbleTextView) child);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans only one page's shortcut container: the open folder's current page, or else the
     * workspace's current page. Matching follows the same package and clone-user rules as the
     * all-apps search.
     */
    private void animAppIconBubbleTextView(ArrayList<ItemInfoWithIcon> itemInfos, List<ColorBubbleTextView> installingIconList) {

        if (itemInfos == null || itemInfos.size() == 0) {
            DebugLog.debugUnInstallApp(TAG, "animUnvisiableBubbleTextView -- itemInfos: null or size is 0.");
            return;
        }

        CellLayout cellLayout = null;
        ShortcutAndWidgetContainer container;
        final Launcher launcher = Launcher.getLauncher(mContext);
        final Folder openFolder = Folder.getOpen(launcher);
        if (openFolder != null) {
            //folder
            final FolderPagedView content = openFolder.getContent();
            if (content != null) {
                cellLayout = content.getCurrentCellLayout();
            }
        } else {
            ColorWorkspace workspace = launcher.getWorkspace();

            int cellLayoutCount = workspace.getChildCount();
            DebugLog.debugUnInstallApp(TAG, "animUnvisiableBubbleTextView -- cellLayoutCount: " + cellLayoutCount);
            if (cellLayoutCount == 0) {
                return;
            }
            int currPage = workspace.getCurrentPage();
            DebugLog.debugUnInstallApp(TAG, "animUnvisiableBubbleTextView -- currPage: " + currPage);
            // A negative current page means no page can be read, so nothing is added and the
            // caller falls back to the delayed end call.
            if (currPage < 0) {
                return;
            }
            cellLayout = (CellLayout) workspace.getChildAt(currPage);
        }

        if (cellLayout == null) {
            return;
        }
        container = (ShortcutAndWidgetContainer) cellLayout.getShortcutsAndWidgets();
        if (container == null) {
            DebugLog.debugUnInstallApp(TAG, "animUnvisiableBubbleTextView -- container: null");
            return;
        }

        int workspaceChildCount = container.getChildCount();
        for (int i = 0; i < workspaceChildCount; i++) {
            View child = container.getChildAt(i);
            if (child instanceof ColorBubbleTextView) {
                Object object = child.getTag();
                // Views with no tag or no target component cannot be matched and are skipped.
                ItemInfo itemInfo = (object == null ? null : (ItemInfo) object);
                if (itemInfo == null || itemInfo.getTargetComponent() == null) {
                    continue;
                }
                String srcPkgName = itemInfo.getTargetComponent().getPackageName();
                for (ItemInfo uninstallItemInfo : itemInfos) {
                    String desPkgName = uninstallItemInfo.getTargetComponent() == null ? ""
                            : uninstallItemInfo.getTargetComponent().getPackageName();
                    if (!TextUtils.isEmpty(desPkgName)) {
                        if (MultiAppManager.MULTI_USER_HANDLE.equals(uninstallItemInfo.user)) {
                            if (desPkgName.equals(srcPkgName)
                                    && uninstallItemInfo.user.equals(itemInfo.user)) {
                                DebugLog.debugUnInstallApp(TAG, "animUnvisiableBubbleTextView -- multi_user_handle -- hit");
                                installingIconList.add((ColorBubbleTextView) child);
                            }
                        } else {
                            if (desPkgName.equals(srcPkgName)) {
                                DebugLog.debugUnInstallApp(TAG, "animUnvisiableBubbleTextView -- double package - hit");
                                installingIconList.add((ColorBubbleTextView) child);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hooks for the caller's own handling. The positive hook runs from mCallBacks after the fade
     * and before the uninstall task starts, and the negative hook runs after the close statistics.
     */
    public interface ButtonClickListener {
        void onNegativeButtonClick();

        void onPositiveButtonClick();

        void onDialogOutsideClick();
    }
}
