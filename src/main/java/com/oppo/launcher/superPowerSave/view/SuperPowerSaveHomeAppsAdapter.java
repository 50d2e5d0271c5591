/*
 * Binds a caller-owned list of SuperPowerSaveItemInfo to grid cells and sends taps to the launcher
 * and to two callbacks. The edit-mode flag lives here: setEditMode stores it and rebinds every
 * cell, so the checkboxes, the click handling and the tip cells' enabled state follow it. The
 * constructor keeps the list by reference, so a caller that changes the list must notify the
 * adapter.
 */
package com.oppo.launcher.superPowerSave.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oppo.launcher.R;
import com.oppo.launcher.superPowerSave.SuperPowerSaveModeLauncher;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveItemInfo;

import java.util.List;

/**
 * The super power save home grid: one cell per item, an app (view type 0) or an empty cell's tip
 * (view type 1). An app opens on tap and starts edit mode on long press; in edit mode a tap
 * selects or deselects it. A tip opens the app picker for its cell.
 */
public class SuperPowerSaveHomeAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_APP = 0;
    private static final int VIEW_TYPE_TIP = 1;

    public interface EnterEditModeCallback {
        void enterEditMode();
    }

    public interface RemoveSelectedAppCallback {
        /** The item's selection changed; its isSelected() tells which way. */
        void addSelectedApp(SuperPowerSaveItemInfo item);
    }

    private final SuperPowerSaveModeLauncher mLauncher;
    private final List<SuperPowerSaveItemInfo> mItems;
    private final EnterEditModeCallback mEnterEditModeCallback;
    private final RemoveSelectedAppCallback mRemoveSelectedAppCallback;
    /**
     * Starts false. It is read at bind time and again inside each listener, so a tap acts on the
     * mode current at that moment.
     */
    private boolean mIsEditMode;

    public SuperPowerSaveHomeAppsAdapter(SuperPowerSaveModeLauncher launcher, List<SuperPowerSaveItemInfo> items,
            EnterEditModeCallback enterEditModeCallback, RemoveSelectedAppCallback removeSelectedAppCallback) {
        mLauncher = launcher;
        mItems = items;
        mEnterEditModeCallback = enterEditModeCallback;
        mRemoveSelectedAppCallback = removeSelectedAppCallback;
    }

    public void setEditMode(boolean editMode) {
        mIsEditMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item view type other than 0 is treated as a tip, so an unknown type gets the tip
        // layout.
        return mItems.get(position).getViewType() == 0 ? VIEW_TYPE_APP : VIEW_TYPE_TIP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mLauncher);
        int layout = viewType == VIEW_TYPE_APP ? R.layout.super_power_save_home_app_item
                : R.layout.super_power_save_home_tip_item;
        // An anonymous holder is enough, because binding looks up the child views from itemView on
        // each bind.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SuperPowerSaveItemInfo item = mItems.get(position);
        View view = holder.itemView;
        if (getItemViewType(position) == VIEW_TYPE_TIP) {
            TextView tip = view.findViewById(R.id.super_power_save_tip);
            tip.setText(item.title);
            // Empty cells take no part in edit mode.
            view.setEnabled(!mIsEditMode);
            view.setOnClickListener(v -> {
                if (!mIsEditMode) {
                    mLauncher.startSelectAppActivity(item.cellX, item.cellY);
                }
            });
            return;
        }
        SuperPowerSaveBubbleTextView icon = view.findViewById(R.id.super_power_save_app_icon);
        CheckBox check = view.findViewById(R.id.super_power_save_app_check);
        icon.applyFromApplicationInfo(item);
        // GONE rather than INVISIBLE, so outside edit mode the checkbox takes no room in the cell.
        check.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);
        // Set on every bind because holders are recycled; without it a reused cell could show the
        // previous item's check.
        check.setChecked(item.isSelected());
        icon.setOnClickListener(v -> {
            if (mIsEditMode) {
                // The model is flipped before the checkbox and the callback read it. For example,
                // an unselected app becomes selected, its box gets checked, and addSelectedApp
                // receives the item with isSelected() true.
                item.setSelected(!item.isSelected());
                check.setChecked(item.isSelected());
                mRemoveSelectedAppCallback.addSelectedApp(item);
            } else {
                mLauncher.startActivitySafe(item.getIntent(), item);
            }
        });
        icon.setOnLongClickListener(v -> {
            if (!mIsEditMode) {
                mEnterEditModeCallback.enterEditMode();
                // The long press is consumed only outside edit mode. In edit mode it is left
                // unconsumed, so no second enterEditMode is requested.
                return true;
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
