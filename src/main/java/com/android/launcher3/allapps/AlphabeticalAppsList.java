package com.android.launcher3.allapps;

import android.content.Context;

import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The apps of all apps in the order shown: by the comparator (by name unless another is set),
 * or, while a search runs, the apps it found in the order found.
 */
public class AlphabeticalAppsList implements AllAppsStore.OnUpdateListener {

    private final AllAppsStore mAllAppsStore;
    private final List<AppInfo> mApps = new ArrayList<>();
    private final List<AppInfo> mFilteredApps = new ArrayList<>();
    private ArrayList<ComponentKey> mSearchResults;
    private final Comparator<AppInfo> mAppNameComparator;

    public AlphabeticalAppsList(Context context, AllAppsStore appsStore) {
        mAllAppsStore = appsStore;
        mAppNameComparator = new AppInfoComparator(context);
        mAllAppsStore.addUpdateListener(this);
    }

    /** Returns all the apps, in order. */
    public List<AppInfo> getApps() {
        return mApps;
    }

    /** The apps that the search found, in the order found; empty while no search runs. */
    public List<AppInfo> getFilteredApps() {
        return mFilteredApps;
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
