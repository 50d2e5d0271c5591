package com.android.launcher3.allapps.search;

import android.os.Handler;
import android.os.Looper;

import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the apps whose name contains the query at the start of a word, ignoring case.
 */
public class DefaultAppSearchAlgorithm implements SearchAlgorithm {

    private final List<AppInfo> mApps;
    protected final Handler mResultHandler;

    public DefaultAppSearchAlgorithm(List<AppInfo> apps) {
        mApps = apps;
        mResultHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void cancel(boolean interruptActiveRequests) {
        if (interruptActiveRequests) {
            mResultHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void doSearch(final String query,
            final AllAppsSearchBarController.Callbacks callback) {
        final ArrayList<ComponentKey> result = getTitleMatchResult(query);
        mResultHandler.post(() -> callback.onSearchResult(query, result));
    }

    /** The apps whose title matches the query, in the apps' order. */
    public ArrayList<ComponentKey> getTitleMatchResult(String query) {
        // Do an intersection of the words in the query and each title, and filter out all the
        // apps that don't match all of the words in the query.
        final String queryTextLower = query.toLowerCase(Locale.getDefault());
        final ArrayList<ComponentKey> result = new ArrayList<>();
        for (AppInfo info : mApps) {
            if (matches(info, queryTextLower)) {
                result.add(new ComponentKey(info.componentName, info.user));
            }
        }
        return result;
    }

    /** Whether a word of the title starts with the query, or the title contains it. */
    public static boolean matches(AppInfo info, String query) {
        if (info.title == null || query.isEmpty()) {
            return false;
        }
        String title = info.title.toString().toLowerCase(Locale.getDefault());
        if (title.startsWith(query)) {
            return true;
        }
        for (String word : title.split("\\s+")) {
            if (word.startsWith(query)) {
                return true;
            }
        }
        return title.contains(query);
    }
}
