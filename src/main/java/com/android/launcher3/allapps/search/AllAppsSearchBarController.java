package com.android.launcher3.allapps.search;

import com.android.launcher3.Launcher;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;

/**
 * Runs the search that the all apps search box types, and hands the results on.
 */
public class AllAppsSearchBarController {

    protected Launcher mLauncher;
    protected Callbacks mCb;
    protected SearchAlgorithm mSearchAlgorithm;
    protected String mQuery;

    /** Clears the query and the results. */
    public void reset() {
        clearSearch();
    }

    /** Runs the current query again, as after the apps changed; does nothing without a query. */
    public void refreshSearchResult() {
        if (mQuery == null || mQuery.isEmpty() || mSearchAlgorithm == null) {
            return;
        }
        mSearchAlgorithm.cancel(true);
        mSearchAlgorithm.doSearch(mQuery, mCb);
    }

    private void clearSearch() {
        if (mSearchAlgorithm != null) {
            mSearchAlgorithm.cancel(true);
        }
        if (mCb != null) {
            mCb.clearSearchResult();
        }
        mQuery = null;
    }

    /** Whether the search field has the focus. */
    public boolean isSearchFieldFocused() {
        return false;
    }

    /** Gives the search field the focus. */
    public void focusSearchField() {
    }

    /**
     * Callback for getting search results.
     */
    public interface Callbacks {

        /**
         * Called when the search is complete.
         *
         * @param apps sorted list of matching components or null if in case of failure.
         */
        void onSearchResult(String query, ArrayList<ComponentKey> apps);

        /**
         * Called when the search results should be cleared.
         */
        void clearSearchResult();
    }
}
