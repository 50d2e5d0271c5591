package com.android.launcher3.allapps;

import android.content.Context;

import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ComponentKey;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.allapps.AppInfoInstallTimeComparator;
import com.oppo.launcher.allapps.AppUseFrequencyComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The apps of all apps in the order shown: by the sort rule that the user chose in the drawer
 * (by name, by install time or by frequency of use), or, while a search runs, the apps it found
 * in the order found.
 */
public class AlphabeticalAppsList implements AllAppsStore.OnUpdateListener,
        ColorAllAppsContainerView.DrawAppSortUpdateListener {

    /** The sort rules, in the order of the drawer's sort options. */
    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_INSTALL_TIME = 1;
    public static final int SORT_BY_USE_FREQUENCY = 2;

    private final AllAppsStore mAllAppsStore;
    private final List<AppInfo> mApps = new ArrayList<>();
    private final List<AppInfo> mFilteredApps = new ArrayList<>();
    private ArrayList<ComponentKey> mSearchResults;
    private final Context mContext;
    private Comparator<AppInfo> mAppNameComparator;
    private AllAppsGridAdapter mAdapter;

    public AlphabeticalAppsList(Context context, AllAppsStore appsStore) {
        mContext = context;
        mAllAppsStore = appsStore;
        mAppNameComparator = getComparator(LauncherSharedPrefs.getInt(context,
                ColorAllAppsContainerView.DRAW_APP_SORT_RULE_KEY, SORT_BY_NAME));
        mAllAppsStore.addUpdateListener(this);
    }

    /** The adapter that shows the list; it is told when the order changes. */
    public void setAdapter(AllAppsGridAdapter adapter) {
        mAdapter = adapter;
    }

    private Comparator<AppInfo> getComparator(int sortRule) {
        switch (sortRule) {
            case SORT_BY_INSTALL_TIME:
                return new AppInfoInstallTimeComparator(mContext);
            case SORT_BY_USE_FREQUENCY:
                return new AppUseFrequencyComparator(mContext);
            default:
                return new AppInfoComparator(mContext);
        }
    }

    /** The user chose another sort rule: it is kept, and the apps are sorted by it. */
    @Override
    public void drawAppSortUpdate(int updateValue) {
        LauncherSharedPrefs.putIntCommit(mContext, ColorAllAppsContainerView.DRAW_APP_SORT_RULE_KEY,
                updateValue);
        mAppNameComparator = getComparator(updateValue);
        mApps.sort(mAppNameComparator);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Returns all the apps, in order. */
    public List<AppInfo> getApps() {
        return mApps;
    }

    /** The apps that the search found, in the order found; empty while no search runs. */
    public List<AppInfo> getFilteredApps() {
        return mFilteredApps;
    }

    /** Whether a search runs, whether or not it found apps. */
    public boolean hasFilter() {
        return mSearchResults != null;
    }

    /**
     * Sets the search results; null clears them. Returns whether the results changed.
     */
    public boolean setOrderedFilter(ArrayList<ComponentKey> f) {
        if (mSearchResults != f) {
            boolean same = mSearchResults != null && mSearchResults.equals(f);
            mSearchResults = f;
            updateFilteredApps();
            return !same;
        }
        return false;
    }

    @Override
    public void onAppsUpdated() {
        mApps.clear();
        mApps.addAll(java.util.Arrays.asList(mAllAppsStore.getApps()));
        mApps.sort(mAppNameComparator);
        updateFilteredApps();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void updateFilteredApps() {
        mFilteredApps.clear();
        if (mSearchResults != null) {
            for (ComponentKey key : mSearchResults) {
                AppInfo match = mAllAppsStore.getApp(key);
                if (match != null) {
                    mFilteredApps.add(match);
                }
            }
        }
    }
}
