package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.views.RecyclerViewFastScroller;

/**
 * The all-apps grid: the apps in rows of the launcher's column count, with the fast scroller
 * beside it. Its listener hears of each scroll.
 */
public class AllAppsRecyclerView extends RecyclerView {

    /** Hears of the list's scroll. */
    public interface AllAppsRecyclerViewListener {
        void onScrollChanged(AllAppsRecyclerView v, int l, int t, int oldl, int oldt);
    }

    private AllAppsRecyclerViewListener mListener;
    private RecyclerViewFastScroller mScrollbar;
    private int mOffset;
    private int mScrollY;

    public AllAppsRecyclerView(Context context) {
        this(context, null);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context,
                InvariantDeviceProfile.INSTANCE.get(context).numAllAppsColumns));
    }

    /** Shows the given adapter's apps; the fast scroller follows this list. */
    public void setApps(AllAppsGridAdapter adapter, RecyclerViewFastScroller scrollbar) {
        setAdapter(adapter);
        mScrollbar = scrollbar;
        if (mScrollbar != null) {
            mScrollbar.setRecyclerView(this);
        }
    }

    public RecyclerViewFastScroller getScrollbar() {
        return mScrollbar;
    }

    /** Set once the list was shown in place of the hidden page indicator. */
    public boolean isInit;

    public void setRecyclerViewListener(AllAppsRecyclerViewListener listener) {
        mListener = listener;
    }

    /** The height of the floating divider above the list, kept out of the first row's top. */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    /** The list's position on the screen. */
    public int[] getLocationOnScreen() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        int oldScrollY = mScrollY;
        mScrollY += dy;
        if (mListener != null) {
            mListener.onScrollChanged(this, 0, mScrollY, 0, oldScrollY);
        }
    }
}
