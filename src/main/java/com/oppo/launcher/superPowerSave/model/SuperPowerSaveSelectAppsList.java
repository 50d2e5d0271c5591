package com.oppo.launcher.superPowerSave.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ItemInfoMatcher;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The apps that the super power save picker offers: the store's apps that pass the item filter,
 * sorted by title, narrowed by the search query when there is one. The adapter is told of each
 * change.
 */
public class SuperPowerSaveSelectAppsList {
    private final Context mContext;
    private final AllAppsStore mAllAppsStore;
    private final List<AppInfo> mApps = new ArrayList<>();
    private final List<AppInfo> mShownApps = new ArrayList<>();
    private ItemInfoMatcher mItemFilter;
    private String mQuery;
    private RecyclerView.Adapter<?> mAdapter;

    public SuperPowerSaveSelectAppsList(Context context, AllAppsStore store) {
        mContext = context;
        mAllAppsStore = store;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        mAdapter = adapter;
    }

    /** Rebuilds the list from the store with the filter; a null filter keeps every app. */
    public void updateItemFilter(ItemInfoMatcher itemFilter) {
        mItemFilter = itemFilter;
        mApps.clear();
        for (AppInfo info : mAllAppsStore.getApps()) {
            if (mItemFilter == null || mItemFilter.matches(info, info.componentName)) {
                mApps.add(info);
            }
        }
        final Collator collator = Collator.getInstance(mContext.getResources().getConfiguration().getLocales().get(0));
        Collections.sort(mApps, (a, b) -> collator.compare(String.valueOf(a.title), String.valueOf(b.title)));
        updateShownApps();
    }

    /** Shows only the apps whose title contains the query; an empty query shows them all. */
    public void setSearchQuery(String query) {
        mQuery = query;
        updateShownApps();
    }

    public boolean hasSearchQuery() {
        return !TextUtils.isEmpty(mQuery);
    }

    /** The apps shown now. */
    public List<AppInfo> getApps() {
        return mShownApps;
    }

    private void updateShownApps() {
        mShownApps.clear();
        if (TextUtils.isEmpty(mQuery)) {
            mShownApps.addAll(mApps);
        } else {
            String query = mQuery.trim().toLowerCase(Locale.getDefault());
            for (AppInfo info : mApps) {
                if (info.title != null && info.title.toString().toLowerCase(Locale.getDefault()).contains(query)) {
                    mShownApps.add(info);
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
