/*
 * Shows a list as pages. Each RecyclerView position is one page view, a VHRecyclerPageItemLayout
 * that holds a fixed number of inflated item views. onBindViewHolder maps each page and slot to a
 * data index and hands the item to the subclass's bindData. Subclasses supply the layout ids, the
 * binding, long-press support and the child that shows selection. Click handling is attached at
 * bind time and shares the last selected page, slot and view across all pages. numPerPage must be
 * positive, since the page counts divide by it.
 */
package com.oppo.launcher.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.theme.ThemeUtil;

import java.util.ArrayList;

/**
 * a base adapter for RecyclerView, display item as paging.
 */
public abstract class VHBasePageRecyclerAdapter<T> extends RecyclerView.Adapter<BasePageItemViewHolder> {
    private static final String TAG = "VHBasePageRecyclerAdapter";

    protected boolean DEBUG_ENABLE = false;

    /**
     * -1 means nothing is selected yet; recycle resets these two fields but leaves
     * mLastSelectedView as it is.
     */
    private int mLastSelectedPageIndex = -1;
    private int mLastSelectedItemIndex = -1;
    private View mLastSelectedView;
    protected OnItemClickListener<T> mItemClickListener;
    protected OnItemLongClickListener<T> mItemLongClickListener;
    protected OnItemSelectedListener<T> mItemSelectedListener;
    protected ArrayList<T> mData;
    protected LayoutInflater mInflater;
    private int mItemCountOnePage;
    protected Context mContext;
    /**
     * When true, page positions wrap onto the full data pages, and the four-argument bindData runs
     * even for null data instead of the slot being hidden.
     */
    protected boolean mEmptyDataEnable;

    public interface OnItemClickListener<T> {
        void onItemClick(View v, int pageIndex, int itemIndex, T data);
    }

    public interface OnItemLongClickListener<T> {
        void onLongClick(View v, T data);
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(View v, int pageIndex, int itemIndex, T data);
    }

    /**
     * constructor
     *
     * @param context
     * @param data
     * @param numPerPage item count per page
     */
    public VHBasePageRecyclerAdapter(Context context, ArrayList<T> data, int numPerPage) {
        mContext = context;
        mData = data;
        mItemCountOnePage = numPerPage;

        mInflater = LayoutInflater.from(context);
    }

    public VHBasePageRecyclerAdapter(Launcher launcher) {
        // Starts with no data and one item per page, so getItemCount stays 0 until setData
        // supplies a list.
        this(launcher, null, 1);
    }

    /**
     * update data
     *
     * @param data
     */
    public void setData(ArrayList<T> data) {
        mData = data;
        // Rebinds every page, which also reattaches the click listeners with the new items.
        notifyDataSetChanged();
    }

    /**
     * @return page layout id
     */
    public abstract int getPageItemLayoutId();

    /**
     * @return data layout id
     */
    public abstract int getItemLayoutId();

    /**
     * create view holder which using special layout id
     */
    @Override
    public @NonNull
    BasePageItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A zero page layout id throws here, while a missing item layout id below only logs a
        // warning.
        if (getPageItemLayoutId() == 0) {
            throw new RuntimeException("must defined a valid page item layout!");
        }
        // create page layout
        BasePageItemViewHolder viewHolder =
                new BasePageItemViewHolder(mInflater.inflate(getPageItemLayoutId(), parent, false), mItemCountOnePage);
        // use VHRecyclerPageItemLayout for smooth scroll
        if (!(viewHolder.itemView instanceof VHRecyclerPageItemLayout)) {
            throw new RuntimeException("page item layout must use VHRecyclerPageItemLayout! viewHolder.itemView = "
                    + viewHolder.itemView);
        }

        // create all item layout
        if (getItemLayoutId() > 0) {
            for (int i = 0; i < mItemCountOnePage; i++) {
                // Inflates with attachToRoot true, so the page ends up holding mItemCountOnePage
                // item views in inflation order.
                mInflater.inflate(getItemLayoutId(), (ViewGroup) viewHolder.itemView, true);
            }
        } else {
            DebugLog.w(TAG, "onCreateViewHolder, no item layout!");
        }
        return viewHolder;
    }

    private int getDataSize() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Computes the flat index as page times page size plus slot. With 10 items at 4 per page, page
     * 2 slot 1 gives 9, and slot 2 gives 10, which returns null. With mEmptyDataEnable, the page
     * first wraps modulo the number of full pages (2 here), so page 2 slot 1 reads item 1.
     */
    private T getData(int position, int index) {
        T found = null;

        final int size = getDataSize();
        if (size > 0) {
            position =
                    mEmptyDataEnable && getDataPageCount() > 0 ? (position % getDataPageCount()) : position;
            int idx = position * mItemCountOnePage + index;
            if (idx < size) {
                found = mData.get(idx);
            }
        }

        return found;
    }

    /**
     * bind data to view holder
     *
     * @param view       item view
     * @param data       data
     * @param itemIndex  item index which in page
     * @param pageIndex  which page
     */
    public void bindData(View view, T data, int itemIndex, int pageIndex) {

    }

    /**
     * bind data to view holder
     *
     * @param view  item view
     * @param data  data
     */
    public abstract void bindData(View view, T data);

    @Override
    public void onBindViewHolder(BasePageItemViewHolder holder, int position) {
        // Only the first page, and only when all the data fits on it, tells the layout to ignore
        // invisible children.
        if (position == 0 && getDataSize() <= mItemCountOnePage) { // don't need invisible view
            ((VHRecyclerPageItemLayout) holder.itemView).setIgnoreInvisibleChildWhenLayout(true);
        } else {
            ((VHRecyclerPageItemLayout) holder.itemView).setIgnoreInvisibleChildWhenLayout(false);
        }

        for (int index = 0; index < mItemCountOnePage; index++) {
            View childView = holder.getItem(index);
            final T data = getData(position, index);
            // A missing child ends binding for the whole page, so later slots keep their earlier
            // state and listeners.
            if (childView == null) {
                DebugLog.w(TAG, "onBindViewHolder, childView is null. pos = " + position +
                        ". index = " + index + ", count = " + mItemCountOnePage);
                return;
            }
            // Slots past the end of the data are made invisible rather than removed, so the page
            // keeps its fixed slot count.
            if (data == null && !mEmptyDataEnable) {
                DebugLog.d(TAG, "onBindViewHolder, no data! pos = " + position +
                        ". index = " + index + ", size = " + getDataSize());
                childView.setVisibility(View.INVISIBLE);
                continue;
            } else {
                childView.setVisibility(View.VISIBLE);
            }

            // bind data
            if (mEmptyDataEnable) {
                // This variant also receives the slot and page, and it may get null data.
                bindData(childView, data, index, position);
            } else {
                bindData(childView, data);
            }

            // set on click listener
            if (mItemClickListener != null) {
                // Copied into finals so each listener reports the page and slot from this bind.
                final int pageIndex = position;
                final int itemIndex = index;
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemClickListener.onItemClick(v, pageIndex, itemIndex, data);

                        // selected item
                        if (mItemSelectedListener != null &&
                                (mLastSelectedPageIndex != pageIndex || mLastSelectedItemIndex != itemIndex)) {
                            mLastSelectedPageIndex = pageIndex;
                            mLastSelectedItemIndex = itemIndex;
                            mItemSelectedListener.onItemSelected(v, pageIndex, itemIndex, data);

                            if (mLastSelectedView != v) {
                                // The new view is marked first; on the first selection
                                // mLastSelectedView is null, so getSelectableView must accept
                                // null.
                                View selectableView = getSelectableView(v);
                                if (selectableView != null) {
                                    selectableView.setSelected(true);
                                }

                                selectableView = getSelectableView(mLastSelectedView);
                                if (selectableView != null) {
                                    selectableView.setSelected(false);
                                }

                                mLastSelectedView = v;
                            }
                        }
                    }
                });
            }

            // set on long click listener
            if (supportLongPressed() && mItemLongClickListener != null) {
                childView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mItemLongClickListener.onLongClick(v, data);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The page position serves as the stable id.
        return position;
    }

    @Override
    public int getItemCount() {
        // Rounds up, so 10 items at 4 per page give 3 pages with the last one partly empty; null
        // data gives 0.
        int size = 0;
        if (mData != null) {
            size = mData.size() / mItemCountOnePage;
            if (mData.size() % mItemCountOnePage != 0) {
                ++ size;
            }
        }

        return size;
    }

    /**
     * Counts full pages only, so 10 items at 4 per page give 2; null data gives 1. getData uses
     * this as its wrap modulus.
     */
    public int getDataPageCount() {
        int count = 1;
        if (mData != null) {
            count = mData.size() / mItemCountOnePage;
        }
        return count;
    }

    /**
     * Clears only the page and slot, so the next click on the previously selected item fires
     * onItemSelected again.
     */
    public void recycle() {
        mLastSelectedPageIndex = -1;
        mLastSelectedItemIndex = -1;
    }

    public void setItemClickListener(OnItemClickListener<T> listener) {
        // Listeners are attached during binding, so a new one reaches only pages bound afterwards.
        mItemClickListener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener<T> listener) {
        mItemLongClickListener = listener;
    }

    public void setItemSelectedListener(OnItemSelectedListener<T> listener) {
        mItemSelectedListener = listener;
    }

    public void setLastSelectedView(View v) {
        mLastSelectedView = v;
    }

    public View getLastSelectedView() {
        return mLastSelectedView;
    }

    public abstract boolean supportLongPressed();

    public abstract View getSelectableView(View v);

    /**
     * @return ColorStateList
     */
    public ColorStateList createColorStateList(int pressed, int normal) {
        // The pressed entry comes first because ColorStateList uses the first matching state set;
        // the empty set matches every state and acts as the fallback.
        int[] colors = new int[] {pressed, normal};
        int[][] states = new int[2][];
        states[0] = new int[] {android.R.attr.state_pressed};
        states[1] = new int[] {};
        return new ColorStateList(states, colors);
    }

    /**
     * @return an item foreground  which makes item stroke with color {@link ThemeUtil#getThemeTextColor()}
     */
    public GradientDrawable getItemForegroundWithThemeColor() {
        // Builds a new unfilled rounded rectangle on each call, outlined in the theme text color.
        GradientDrawable bgFg = new GradientDrawable();
        bgFg.setCornerRadius(mContext.getResources().getDimension(R.dimen.bg_round_rect_radius));
        bgFg.setStroke(mContext.getResources().getDimensionPixelSize(R.dimen.bg_round_rect_width),
                ThemeUtil.getThemeTextColor());
        return bgFg;
    }
}
