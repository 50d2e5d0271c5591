package com.android.launcher3.allapps;

import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.touch.ItemClickHandler;
import com.oppo.launcher.AllAppsBatchTipView;
import com.oppo.launcher.CommonAlertView;
import com.oppo.launcher.UninstallAppPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of the all-apps grid: one icon for each app of the apps list (the search's results
 * while a search runs). In selection mode each icon shows whether it is among the selected apps.
 */
public class AllAppsGridAdapter extends RecyclerView.Adapter<AllAppsGridAdapter.ViewHolder> {

    public static final int VIEW_TYPE_ICON = 1 << 1;
    /** The floating view type that the batch tip panel answers to. */
    private static final int TYPE_ALL_APPS_BATCH_TIP = 0x200000;

    /** Hears of each bound row. */
    public interface BindViewCallback {
        void onBindView(ViewHolder holder, boolean changePosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }

    private final BaseDraggingActivity mLauncher;
    private final AlphabeticalAppsList mApps;
    private final List<AppInfo> mSelectedApps = new ArrayList<>();
    private boolean mShowSelectedView;
    private BindViewCallback mBindViewCallback;

    public AllAppsGridAdapter(BaseDraggingActivity launcher, AlphabeticalAppsList apps) {
        mLauncher = launcher;
        mApps = apps;
    }

    public void setBindViewCallback(BindViewCallback callback) {
        mBindViewCallback = callback;
    }

    private List<AppInfo> getShownApps() {
        return mApps.hasFilter() ? mApps.getFilteredApps() : mApps.getApps();
    }

    @Override
    public int getItemCount() {
        return getShownApps().size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ICON;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BubbleTextView icon = (BubbleTextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_icon, parent, false);
        icon.setOnClickListener(ItemClickHandler.INSTANCE);
        return new ViewHolder(icon);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo info = getShownApps().get(position);
        BubbleTextView icon = (BubbleTextView) holder.itemView;
        icon.applyFromApplicationInfo(info);
        icon.setTag(info);
        applyIconTextSize(icon);
        icon.setSelected(mShowSelectedView && mSelectedApps.contains(info));
        if (mBindViewCallback != null) {
            mBindViewCallback.onBindView(holder, false);
        }
    }

    private void applyIconTextSize(BubbleTextView icon) {
        if (mLauncher.getDeviceProfile() != null) {
            icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mLauncher.getDeviceProfile().allAppsIconTextSizePx);
        }
    }

    /** Re-applies the grid's icon text size, after the user changed it. */
    public void updateIconTextSize() {
        notifyDataSetChanged();
    }

    /**
     * Enters selection mode with the given apps selected, and shows the batch tip panel: its
     * buttons uninstall the selected apps or add them to the home screen.
     */
    public void showSelectedViews(List<AppInfo> selectedApps) {
        mSelectedApps.clear();
        mSelectedApps.addAll(selectedApps);
        mShowSelectedView = true;
        notifyDataSetChanged();
        if (AbstractFloatingView.getOpenView(mLauncher, TYPE_ALL_APPS_BATCH_TIP) == null) {
            AllAppsBatchTipView tipView = (AllAppsBatchTipView) CommonAlertView.createPanel(
                    mLauncher, mLauncher.getResources().getDimensionPixelSize(
                            R.dimen.all_apps_batch_tip_height));
            tipView.showEnableContainer(!selectedApps.isEmpty(), !selectedApps.isEmpty());
            tipView.showTipsView(new BatchTipButtons());
        }
    }

    /** What the batch tip panel's buttons do with the apps selected in the drawer. */
    private class BatchTipButtons implements AllAppsBatchTipView.ButtonClickCallBack {

        private List<AppInfo> getSelectedApps() {
            return ((ColorAllAppsContainerView) ((Launcher) mLauncher).getAppsView())
                    .getSelectedViewList();
        }

        @Override
        public void onUninstallButtonClick(CommonAlertView view) {
            if (getSelectedApps().isEmpty()) {
                return;
            }
            new UninstallAppPanel(mLauncher).showUninstallAppPanel(
                    new ArrayList<ItemInfoWithIcon>(getSelectedApps()), null);
        }

        @Override
        public void onAddButtonClick(CommonAlertView view) {
            if (getSelectedApps().isEmpty()) {
                return;
            }
            List<Pair<ItemInfo, Object>> items = new ArrayList<>();
            for (AppInfo app : getSelectedApps()) {
                items.add(Pair.create(app, null));
            }
            ((Launcher) mLauncher).getModel().addAndBindAddedWorkspaceItems(items);
            view.close(true);
        }

        @Override
        public void onCloseButtonDialogCallBack() {
            ((ColorAllAppsContainerView) ((Launcher) mLauncher).getAppsView()).clearSelectData();
            clearSelectedViews();
        }
    }

    /** Swaps each given app for the grid's own entry of the same component, where it has one. */
    public void replacePredictionIcon(List<AppInfo> apps) {
        List<AppInfo> shown = getShownApps();
        for (int i = 0; i < apps.size(); i++) {
            for (AppInfo info : shown) {
                if (info.componentName != null && info.componentName.equals(apps.get(i).componentName)
                        && info.user.equals(apps.get(i).user)) {
                    apps.set(i, info);
                    break;
                }
            }
        }
    }

    public boolean isShowSelectedView() {
        return mShowSelectedView;
    }

    /** Enables, or disables, the uninstall and add buttons of the batch tip panel, if it shows. */
    public void updateEnableUninstallBtn(boolean enable) {
        AllAppsBatchTipView tipView = AbstractFloatingView.getOpenView(mLauncher,
                TYPE_ALL_APPS_BATCH_TIP);
        if (tipView != null) {
            tipView.showEnableContainer(enable, enable);
        }
    }

    /** Leaves selection mode and clears the selection. */
    public void clearSelectedViews() {
        mSelectedApps.clear();
        mShowSelectedView = false;
        notifyDataSetChanged();
    }

    /** The list's divider row; this grid shows the apps only, so there is none. */
    public View getAllAppsDividerItemView() {
        return null;
    }
}
