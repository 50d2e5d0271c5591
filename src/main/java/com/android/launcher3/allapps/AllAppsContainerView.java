package com.android.launcher3.allapps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Insettable;
import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.RecyclerViewFastScroller;

/**
 * The all-apps drawer: the search bar, the floating header and the grid of apps that the store
 * holds. A search narrows the grid to its results; a reset shows all apps from the top again.
 */
public class AllAppsContainerView extends RelativeLayout implements DragSource, Insettable {

    /** One grid of apps with its list, adapter and padding. */
    public class AdapterHolder {
        public static final int MAIN = 0;
        public static final int WORK = 1;

        public final AlphabeticalAppsList appsList;
        public final AllAppsGridAdapter adapter;
        public final Rect padding = new Rect();
        public AllAppsRecyclerView recyclerView;

        AdapterHolder() {
            appsList = new AlphabeticalAppsList(mContext, mAllAppsStore);
            adapter = new AllAppsGridAdapter(mLauncher, appsList);
            appsList.setAdapter(adapter);
        }

        void setup(AllAppsRecyclerView rv, RecyclerViewFastScroller scrollbar) {
            recyclerView = rv;
            recyclerView.setApps(adapter, scrollbar);
            applyPadding();
        }

        public void applyPadding() {
            if (recyclerView != null) {
                recyclerView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
        }
    }

    protected final Context mContext;
    protected final BaseDraggingActivity mLauncher;
    private final AllAppsStore mAllAppsStore;
    protected final AdapterHolder[] mAH;

    protected View mSearchContainer;
    protected SearchUiManager mSearchUiManager;
    private FloatingHeaderView mHeader;
    protected RecyclerViewFastScroller mTouchHandler;
    protected final Point mFastScrollerOffset = new Point();
    protected boolean mUsingTabs;
    protected int mNavBarScrimHeight;
    private String mLastSearchQuery;

    public AllAppsContainerView(Context context) {
        this(context, null);
    }

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mLauncher = ActivityContext.lookupContext(context);
        mAllAppsStore = new AllAppsStore(context);
        mAH = new AdapterHolder[] {new AdapterHolder()};
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchContainer = findViewById(R.id.search_container_all_apps);
        if (mSearchContainer instanceof SearchUiManager) {
            mSearchUiManager = (SearchUiManager) mSearchContainer;
        }
        mHeader = findViewById(R.id.all_apps_header);
        AllAppsRecyclerView rv = findViewById(R.id.apps_list_view);
        if (rv != null) {
            mAH[AdapterHolder.MAIN].setup(rv, findViewById(R.id.fast_scroller));
        }
    }

    public AllAppsStore getAppsStore() {
        return mAllAppsStore;
    }

    /** The apps of the main grid, in the order shown. */
    public AlphabeticalAppsList getApps() {
        return mAH[AdapterHolder.MAIN].appsList;
    }

    public AllAppsRecyclerView getActiveRecyclerView() {
        return mAH[AdapterHolder.MAIN].recyclerView;
    }

    public FloatingHeaderView getFloatingHeaderView() {
        return mHeader;
    }

    public SearchUiManager getSearchUiManager() {
        return mSearchUiManager;
    }

    public View getSearchView() {
        return mSearchContainer;
    }

    /** Called once the drawer has scrolled fully open; subclasses react to it. */
    public void onScrollUpEnd() {
    }

    /** Called when the user switches between the personal and the work tab. */
    public void onTabChanged(int index) {
    }

    /** Clears the search and scrolls each grid back to the top. */
    public void reset(boolean animate) {
        for (AdapterHolder holder : mAH) {
            if (holder.recyclerView != null) {
                if (animate) {
                    holder.recyclerView.smoothScrollToPosition(0);
                } else {
                    holder.recyclerView.scrollToPosition(0);
                }
            }
        }
        if (mSearchUiManager != null) {
            mSearchUiManager.resetSearch();
        }
    }

    public void setLastSearchQuery(String query) {
        mLastSearchQuery = query;
    }

    /** Shows the search's results. */
    public void onSearchResultsChanged() {
        for (AdapterHolder holder : mAH) {
            holder.adapter.notifyDataSetChanged();
            if (holder.recyclerView != null) {
                holder.recyclerView.scrollToPosition(0);
            }
        }
    }

    /** Shows all apps again after the search was cleared. */
    public void onClearSearchResult() {
        mLastSearchQuery = null;
        onSearchResultsChanged();
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        // An app dragged out of the drawer is a copy; the drawer keeps its own entry either way.
    }

    @Override
    public void setInsets(Rect insets) {
        for (AdapterHolder holder : mAH) {
            holder.padding.bottom = insets.bottom;
            holder.applyPadding();
        }
    }
}
