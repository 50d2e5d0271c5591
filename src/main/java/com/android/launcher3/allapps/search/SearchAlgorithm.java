package com.android.launcher3.allapps.search;

/**
 * An interface for handling search.
 */
public interface SearchAlgorithm {

    /**
     * Performs search and sends the result to the callback.
     */
    void doSearch(String query, AllAppsSearchBarController.Callbacks callback);

    /**
     * Cancels any active request.
     */
    void cancel(boolean interruptActiveRequests);
}
