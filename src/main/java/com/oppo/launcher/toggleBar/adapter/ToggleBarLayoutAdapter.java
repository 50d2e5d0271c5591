/*
 * Shows two stepper rows for the launcher grid size, row 0 for columns and the other for lines,
 * each with a value and minus and plus buttons. A click moves the row's item value by one within
 * the item's min and max, stores it in mColumn or mLine, and starts a PreviewGridChangedTask with
 * both values while setting LayoutSettingsHelper.sIsPreviewTaskRunning. While that flag is set,
 * further clicks are ignored. Each row slides and fades in whenever it is attached to the window.
 */
package com.oppo.launcher.toggleBar.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.color.support.util.ColorDarkModeUtil;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.animation.AnimationConstant;
import com.oppo.launcher.toggleBar.LayoutSettingsHelper;
import com.oppo.launcher.toggleBar.item.ToggleBarLayoutItem;

import java.util.ArrayList;

public class ToggleBarLayoutAdapter extends RecyclerView.Adapter<ToggleBarLayoutAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Column and line counts as last chosen; bindings read these rather than the items, so a
     * rebound row shows the latest value.
     */
    private int mColumn;
    private int mLine;
    private ArrayList<ToggleBarLayoutItem> mGridSettingItems;

    private static final String TAG = "ToggleBarGridSettingAdapter";
    private static final int DELAY_TIME_133 = 133;

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle;
        TextView mValue;
        ImageView mDecreaseBtn;
        ImageView mIncreaseBtn;

        ViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.grid_title);
            mValue = (TextView) itemView.findViewById(R.id.grid_value);
            mDecreaseBtn = (ImageView) itemView.findViewById(R.id.grid_decrease);
            mIncreaseBtn = (ImageView) itemView.findViewById(R.id.grid_increase);
        }
    }

    public ToggleBarLayoutAdapter(Launcher launcher, int[] gridSize,
                                  ArrayList<ToggleBarLayoutItem> gridSettingItems) {
        mContext = launcher;
        // gridSize must hold at least two entries, columns first and lines second.
        mColumn = gridSize[0];
        mLine = gridSize[1];
        mLayoutInflater = LayoutInflater.from(launcher);
        mGridSettingItems = gridSettingItems;
    }

    public int getColumn() {
        return mColumn;
    }

    public int getLine() {
        return mLine;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                         int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.toggle_bar_item_grid, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        animateAttachView(holder.itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,
                                 int position) {
        ToggleBarLayoutItem item = mGridSettingItems.get(position);
        holder.mTitle.setText(item.getTitle(mContext));
        // Row 0 is columns and every other position is lines; the item's value is reset from the
        // adapter so that it matches what is shown.
        holder.mValue.setText(String.valueOf(position == 0 ? mColumn : mLine));
        item.setCurrentValue(position == 0 ? mColumn : mLine);
        // Only night mode sets a tint here; otherwise the buttons keep the tint from their layout.
        if (ColorDarkModeUtil.isNightMode(mContext)) {
            holder.mDecreaseBtn.setImageTintList(
                    ColorStateList.valueOf(mContext.getColor(R.color.white)));
            holder.mIncreaseBtn.setImageTintList(
                    ColorStateList.valueOf(mContext.getColor(R.color.white)));
        }
        // Enables or disables each button from the bounds before any click.
        checkBtnClickable(item, holder.mDecreaseBtn, holder.mIncreaseBtn);

        holder.mDecreaseBtn.setOnClickListener((View view) -> {
            // Clicks are dropped while a grid preview task is running.
            if (LayoutSettingsHelper.sIsPreviewTaskRunning) {
                return;
            }
            int value = item.getCurrentValue();
            // At the minimum the click changes nothing, so no preview task starts.
            if (value > item.getMinValue()) {
                item.setCurrentValue(--value);
                holder.mValue.setText(String.valueOf(item.getCurrentValue()));
                // position is captured at bind time and decides whether the column or the line
                // count changes.
                onGridChanged(item.getCurrentValue(), position);
                checkBtnClickable(item, holder.mDecreaseBtn, holder.mIncreaseBtn);
            }
        });

        holder.mIncreaseBtn.setOnClickListener((View view) -> {
            if (LayoutSettingsHelper.sIsPreviewTaskRunning) {
                return;
            }
            int value = item.getCurrentValue();
            if (value < item.getMaxValue()) {
                item.setCurrentValue(++value);
                holder.mValue.setText(String.valueOf(item.getCurrentValue()));
                onGridChanged(item.getCurrentValue(), position);
                checkBtnClickable(item, holder.mDecreaseBtn, holder.mIncreaseBtn);
            }
        });
    }

    private void onGridChanged(int newValue, int position) {
        if (position == 0) {
            mColumn = newValue;
        } else {
            mLine = newValue;
        }
        // Both counts are passed each time, so the preview combines the new value with the
        // unchanged other dimension.
        new LayoutSettingsHelper.PreviewGridChangedTask(mContext, mColumn, mLine).execute();
        // Raised after the task is started; clicks on either row stay ignored until the flag is
        // cleared.
        LayoutSettingsHelper.sIsPreviewTaskRunning = true;
    }

    private void checkBtnClickable(ToggleBarLayoutItem item, ImageView decreaseBtn,
                                   ImageView increaseBtn) {
        int currentValue = item.getCurrentValue();
        // E.g. with a range of 4 to 6, a value of 4 disables only minus and a value of 6 disables
        // only plus.
        decreaseBtn.setEnabled(currentValue > item.getMinValue());
        increaseBtn.setEnabled(currentValue < item.getMaxValue());
    }

    @Override
    public int getItemCount() {
        return mGridSettingItems.size();
    }


    /**
     * Runs on every attach, including when a row scrolled out of view comes back.
     */
    protected void animateAttachView(View animView) {
        // Start offset below the final position; the view animates from this offset to 0.
        int animTranslationY = mContext.getResources().getDimensionPixelSize(
                R.dimen.toggle_bar_item_translationY_for_in_out_animation);
        // Slide and fade the attached view in
        AnimatorSet inSet = new AnimatorSet();
        ObjectAnimator inAnimator = AnimationConstant.createTranslationAnimator(
                animView, true, animTranslationY, 0,
                330, AnimationConstant.CURVE_MOVE_IN);
        // The end listeners set translation 0 and alpha 1 directly, so the view finishes fully
        // placed and opaque.
        inAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animView.setTranslationY(0);
            }
        });
        ObjectAnimator alphaAnimator =
                AnimationConstant.createAlphaAnimator(animView, true,
                        330, AnimationConstant.CURVE_MOVE_IN);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animView.setAlpha(1);
            }
        });
        inSet.playTogether(inAnimator, alphaAnimator);
        // Both parts wait DELAY_TIME_133 ms and then run together for 330 ms.
        inSet.setStartDelay(DELAY_TIME_133);
        inSet.start();
    }
}
