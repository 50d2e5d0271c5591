/*
 * Runs one LauncherApps shortcut query for a single user. The constructor fixes the context and
 * user, query sets the flags and asks the system, and the answer comes back as a list that also
 * records whether the call could run.
 */
package com.android.launcher3.shortcuts;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.LauncherApps.ShortcutQuery;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of a user's shortcuts.
 */
public class ShortcutRequest {

    private static final String TAG = "ShortcutRequest";

    /** The pinned shortcuts. */
    public static final int PINNED = ShortcutQuery.FLAG_MATCH_PINNED;

    /**
     * Reused across calls; each query overwrites only its flags.
     */
    private final ShortcutQuery mQuery = new ShortcutQuery();
    private final Context mContext;
    private final UserHandle mUserHandle;

    public ShortcutRequest(Context context, UserHandle user) {
        mContext = context;
        mUserHandle = user;
    }

    /** Runs the query for the shortcuts that the flags select. */
    public QueryResult query(int flags) {
        mQuery.setQueryFlags(flags);
        try {
            // The system service is looked up again on every call.
            return new QueryResult(mContext.getSystemService(LauncherApps.class)
                    .getShortcuts(mQuery, mUserHandle));
        } catch (SecurityException | IllegalStateException e) {
            Log.e(TAG, "Failed to query for shortcuts", e);
            // Security and state errors become the shared empty failure result instead of
            // propagating.
            return QueryResult.FAILURE;
        }
    }

    /** The shortcuts found, and whether the query could run. */
    public static class QueryResult extends ArrayList<ShortcutInfo> {

        /**
         * A single empty instance shared by every failed query.
         */
        static final QueryResult FAILURE = new QueryResult();

        private final boolean mWasSuccess;

        QueryResult(List<ShortcutInfo> result) {
            // A null answer from the system becomes an empty successful list.
            super(result == null ? new ArrayList<>() : result);
            mWasSuccess = true;
        }

        /**
         * In this class only FAILURE uses this, leaving the list empty and unsuccessful.
         */
        QueryResult() {
            mWasSuccess = false;
        }

        public boolean wasSuccess() {
            return mWasSuccess;
        }
    }
}
