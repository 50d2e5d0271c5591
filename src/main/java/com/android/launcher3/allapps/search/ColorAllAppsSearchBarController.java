/*
 * Connects a search view and its animated wrapper to a search algorithm and result callbacks for
 * the all-apps list. The initialize method registers a text listener. On each change it trims the
 * query, cancels any running search, and then either clears the results or starts a new search.
 * Every other method except the getters does nothing until initialize has run with a non-null
 * animated view. The mHasInited flag records this and also makes a successful initialize run only
 * once.
 */
package com.android.launcher3.allapps.search;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.allapps.ColorAllAppsContainerView;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.util.UiThreadHelper;
import com.color.support.widget.ColorSearchViewAnimate;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Utilities;

public class ColorAllAppsSearchBarController extends AllAppsSearchBarController {
    private static final String TAG = "AllAppsSearchBarController";

    private SearchView mSearchView;
    private ColorSearchViewAnimate mColorSearchViewAnimate ;
    private View mFloatDividerLayoutView = null;
    /**
     * Set only by initialize; true once a non-null animated view was supplied, after which repeat
     * initialize calls return at once.
     */
    private boolean mHasInited = false;

    public final void initialize(ColorAllAppsContainerView containerView,SearchAlgorithm searchAlgorithm, SearchView searchView, Launcher launcher,
                                 Callbacks cb,ColorSearchViewAnimate searchViewAnimate) {
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "initialize");
        }
        if (mHasInited) {
            return;
        }
        mCb = cb;
        mLauncher = launcher;
        mColorSearchViewAnimate = searchViewAnimate;
        mSearchView = searchView;
        mFloatDividerLayoutView = containerView.getFloatDividerLayoutView();
        // Without the animated view the controller stays uninitialized, but the fields above are
        // already stored, and a later call can still complete setup.
        if (mColorSearchViewAnimate == null) {
            mHasInited = false;
            return;
        }
        mHasInited = true;
        mColorSearchViewAnimate.setQueryHint(mLauncher.getResources().getString(R.string.all_apps_search_bar_hint));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty trimmed query cancels with true and clears results; otherwise the
                // running search is cancelled with false before a new one starts, so results of an
                // older query are not kept running alongside.
                mQuery = Utilities.trim(newText);
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "afterTextChanged mQuery = " + mQuery + " s= " + newText.toString());
                }
                if (mQuery.isEmpty()) {
                    mSearchAlgorithm.cancel(true);
                    mCb.clearSearchResult();
                } else {
                    mSearchAlgorithm.cancel(false);
                    mSearchAlgorithm.doSearch(mQuery, mCb);
                }
                DebugLog.d(TAG, "afterTextChanged mFloatDividerLayoutView = " + mFloatDividerLayoutView);
                if (mFloatDividerLayoutView != null) {
                    // Any text change hides the floating divider view, whether the query is empty
                    // or not.
                    mFloatDividerLayoutView.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // Assigned after the listener is registered; the listener reads this field only when a
        // text change arrives.
        mSearchAlgorithm = searchAlgorithm;
    }

    @Override
    public void focusSearchField() {

    }

    @Override
    public void reset() {
        clearResult();
        if (!mHasInited) {
            return;
        }
        // When the animated view reports state 1, it is animated back to state 0 before the
        // keyboard is hidden.
        if (mColorSearchViewAnimate.getSearchState() == 1) {
            mColorSearchViewAnimate.changeStateWithAnimation(0);
        }
        hideKeyboard();
    }

    private void unfocusSearchField() {
        if (!mHasInited) {
            return;
        }
        Folder folder = AbstractFloatingView.getOpenFolder(mLauncher);
        final DeviceProfile profile = mLauncher.getDeviceProfile();
        // An open folder in landscape multi-window mode keeps focus where it is.
        boolean isFolderOpen = folder != null && profile.isMultiWindowMode && profile.isLandscape;
        if (isFolderOpen) {
            DebugLog.debug(TAG,"clearResult isFolderOpen");
            return;
        }
        // Moving focus to the next view below takes it off the search field.
        View nextFocus = mSearchView.focusSearch(View.FOCUS_DOWN);
        if (nextFocus != null) {
            nextFocus.requestFocus();
        }
    }

    public void hideKeyboard() {
        if (!mHasInited) {
            return;
        }
        UiThreadHelper.hideKeyboardAsync(mLauncher, mSearchView.getWindowToken());
    }

    public void resetSearchBarState() {
        if (!mHasInited) {
            return;
        }
        // A bar that still holds typed text is left in its current state.
        if (TextUtils.isEmpty(mQuery) && mColorSearchViewAnimate.getSearchState() == 1) {
            mColorSearchViewAnimate.changeStateWithAnimation(0);
        }
    }

    @Override
    public boolean isSearchFieldFocused() {
        // Reports false before initialization, since mSearchView may not be set.
        if (!mHasInited) {
            return false;
        }
        return mSearchView.isFocused();
    }

    public String getQuery() {
        return mQuery;
    }

    private void clearResult() {
        if (!mHasInited) {
            return;
        }
        unfocusSearchField();
        mCb.clearSearchResult();
        // mQuery is nulled after this call, so it ends as null whatever the text listener stored
        // when the text was cleared.
        mSearchView.setQuery("", false);
        mQuery = null;
    }
    public ColorSearchViewAnimate getColorSearchViewAnimate() {
        return mColorSearchViewAnimate;
    }
}
