/*
 * Runs the all-apps search bar: it centers itself in its parent, sets its top margin from the
 * insets and reports the scroll range the apps drawer uses. In drawer mode it inflates an animated
 * search view from a stub and hands it to the search bar controller, together with the apps list
 * and a default search algorithm. Both initialize and updateQueryUi do this handoff, and each does
 * it only once the view exists. The controller calls back into onSearchResult and
 * clearSearchResult, which filter the apps list and notify the apps view. While attached, the bar
 * listens to the apps store so that search results are refreshed when the app set changes.
 */
package com.oppo.launcher.allapps;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Trace;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;

import com.android.launcher3.Insettable;
import com.android.launcher3.Launcher;
import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.allapps.AlphabeticalAppsList;
import com.android.launcher3.allapps.ColorAllAppsContainerView;
import com.android.launcher3.allapps.SearchUiManager;
import com.android.launcher3.allapps.search.AllAppsSearchBarController;
import com.android.launcher3.allapps.search.ColorAllAppsSearchBarController;
import com.android.launcher3.allapps.search.DefaultAppSearchAlgorithm;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.util.ComponentKey;
import com.android.quickstep.SysUINavigationMode;
import com.color.support.widget.ColorSearchViewAnimate;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;

import java.util.ArrayList;

public class ColorAppsSearchContainerLayout extends RelativeLayout
        implements Insettable, AllAppsStore.OnUpdateListener, SearchUiManager,
        AllAppsSearchBarController.Callbacks {

    private static final String TAG = "ColorAppsSearchContainerLayout";
    private final Launcher mLauncher;
    private final ColorAllAppsSearchBarController mSearchBarController;
    /**
     * Collects characters typed before the search field has focus; clearSearchResult empties it
     * and puts the cursor back at 0.
     */
    private final SpannableStringBuilder mSearchQueryBuilder;
    private AllAppsContainerView mAppsView;
    private AlphabeticalAppsList mApps;
    /**
     * The translation taken from the inflated attributes at construction; setInsets never lets the
     * top margin fall below its negation.
     */
    private float mFixedTranslationY;
    /**
     * The translation minus the top padding; it is subtracted from the top inset when setInsets
     * computes the margin.
     */
    private float mMarginTopAdjusting;
    private final int mMinHeight;

    /**
     * True only after inflateSearchViewAnimate ran in drawer mode; it guards controller setup and
     * onConfigurationChanged, which both dereference the animated view.
     */
    private boolean mHasInflateSearchView = false;
    private SearchView mSearchView;
    private ColorSearchViewAnimate mColorSearchViewAnimate;
    /**
     * The query captured just before resetSearch clears the controller, exposed through
     * getPreQuery.
     */
    private String mPreQuery = null;
    /**
     * Shown when the search view goes from its normal state to its opened state and hidden on the
     * way back; set through setSearchLine and ignored while null.
     */
    private View mSearchLine;

    public ColorAllAppsSearchBarController getSearchBarController() {
        return mSearchBarController;
    }

    public ColorAppsSearchContainerLayout(Context context) {
        this(context, null);
    }

    public ColorAppsSearchContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorAppsSearchContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mLauncher = Launcher.getLauncher(context);

        mSearchBarController = new ColorAllAppsSearchBarController();
        mSearchQueryBuilder = new SpannableStringBuilder();
        // Puts a cursor at position 0, which the key listener used in preDispatchKeyEvent edits
        // around.
        Selection.setSelection(mSearchQueryBuilder, 0);

        mFixedTranslationY = getTranslationY();
        // Worked example: a translationY of -40 and a top padding of 10 make the adjustment -50.
        mMarginTopAdjusting = mFixedTranslationY - getPaddingTop();

        mMinHeight = getResources().getDimensionPixelSize(R.dimen.all_apps_search_bar_height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering only while attached ties onAppsUpdated to window attachment;
        // onDetachedFromWindow removes the listener again.
        mLauncher.getAppsView().getAppsStore().addUpdateListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mLauncher.getAppsView().getAppsStore().removeUpdateListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final View parent = (View) getParent();
        final int parentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        final int childWidth = right - left;

        // move to center
        final float translationX = (parentWidth - childWidth) / 2 + parent.getPaddingLeft() - left;
        setTranslationX(translationX);
    }

    @Override
    public void initialize(AllAppsContainerView appsView) {
        // Any other container type leaves mAppsView and mApps unchanged.
        if (appsView instanceof ColorAllAppsContainerView) {
            mAppsView = (ColorAllAppsContainerView) appsView;
            mApps = mAppsView.getApps();
            // The controller needs the inflated search view, so it is set up here only if
            // onFinishInflate already inflated it; otherwise updateQueryUi can do it.
            if (mHasInflateSearchView) {
                mSearchBarController.initialize((ColorAllAppsContainerView) appsView,
                        new DefaultAppSearchAlgorithm(mApps.getApps()), mSearchView,
                        mLauncher, this, mColorSearchViewAnimate);
            }
        }
    }

    @Override
    public void onAppsUpdated() {
        // Refresh search result to reflect latest updates.
        mSearchBarController.refreshSearchResult();
    }

    @Override
    public void resetSearch() {
        Trace.traceBegin(8L, "ColorAppsSearchContainerLayout#resetSearch");
        // Saves the query before reset clears it.
        mPreQuery = getQuery();
        mSearchBarController.reset();
        Trace.traceEnd(8L);
    }

    @Override
    public void preDispatchKeyEvent(KeyEvent event) {
        // Only key-down events that arrive while the real field lacks focus are handled.
        if (!mSearchBarController.isSearchFieldFocused()
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            final int unicodeChar = event.getUnicodeChar();
            // Zero means the key produces no character; whitespace and space characters are
            // skipped as well, so they never start a search.
            final boolean isKeyNotWhitespace = unicodeChar > 0
                    && !Character.isWhitespace(unicodeChar) && !Character.isSpaceChar(unicodeChar);
            // The key listener types into mSearchQueryBuilder, and focus moves to the field only
            // if the buffer then holds text: pressing 'a' leaves "a" and focuses the field.
            if (isKeyNotWhitespace
                    && TextKeyListener.getInstance().onKeyDown(this, mSearchQueryBuilder, event.getKeyCode(), event)
                    && mSearchQueryBuilder.length() > 0) {
                mSearchBarController.focusSearchField();
            }
        }
    }

    @Override
    public void onSearchResult(String query, ArrayList<ComponentKey> apps) {
        // A null list leaves the current filter and the last query untouched.
        if (apps != null) {
            mApps.setOrderedFilter(apps);
            notifyResultChanged();
            mAppsView.setLastSearchQuery(query);
        }
    }

    @Override
    public void clearSearchResult() {
        // The apps view is notified only when setOrderedFilter returns true for the cleared
        // filter.
        if (mApps.setOrderedFilter(null)) {
            notifyResultChanged();
        }
        // Emptying the buffer and resetting its cursor restores the constructor's state, so the
        // next typed key starts fresh.
        mSearchQueryBuilder.clear();
        mSearchQueryBuilder.clearSpans();
        Selection.setSelection(mSearchQueryBuilder, 0);
        mAppsView.onClearSearchResult();
    }

    private void notifyResultChanged() {
        mAppsView.onSearchResultsChanged();
    }

    @Override
    public void setInsets(Rect insets) {
        MarginLayoutParams mlp = (MarginLayoutParams) getLayoutParams();

        // The margin is the top inset minus the adjustment, floored at the negated translation.
        // With a translation of -40, an adjustment of -50 and an inset of 60, max(40, 110) gives
        // 110.
        mlp.topMargin = Math.round(Math.max(-mFixedTranslationY, insets.top - mMarginTopAdjusting));
        requestLayout();
    }

    @Override
    public float getScrollRangeDelta(Rect insets) {
        // With the dynamic indicator in a non-vertical-bar layout, the range starts from the page
        // indicator's location.
        if (FeatureOption.isSupportDynamicIndicator()) {
            if (!mLauncher.getDeviceProfile().isVerticalBarLayout()) {
                int delta = mLauncher.getWorkspace().getPageIndicator().getPageIndexLocation();
                // This condition reduces to "mode is NO_BUTTON or not multi-window", so the
                // navigation bar height is skipped only for a non-NO_BUTTON mode in multi-window.
                if ((SysUINavigationMode.INSTANCE.get(getContext()).getMode() != SysUINavigationMode.Mode.NO_BUTTON
                        && !mLauncher.getDeviceProfile().isMultiWindowMode)
                        || SysUINavigationMode.INSTANCE.get(getContext()).getMode() == SysUINavigationMode.Mode.NO_BUTTON) {
                    delta += Utilities.getRealNavigationBarHeight(mContext, true);
                }
                // Then a dimension chosen by the multi-window state is subtracted, and the int
                // delta is returned as a float.
                delta -= mLauncher.getDeviceProfile().isMultiWindowMode ?
                        getResources().getDimensionPixelSize(R.dimen.dynamic_indicator_apps_location_diff_multi)
                        : getResources().getDimensionPixelSize(R.dimen.dynamic_indicator_apps_location_diff);
                return delta;
            } else {
                return getResources().getDimensionPixelSize(
                        R.dimen.dynamic_indicator_apps_search_container_layout_scroll_range_in_vertical_bar_layout);
            }
        } else if (!mLauncher.getDeviceProfile().isVerticalBarLayout()) {
            // Without the dynamic indicator, multi-window uses the fixed range alone. Otherwise a
            // positive bottom inset is added to the fixed range, and a zero inset selects the
            // nav-hide dimension.
            return mLauncher.getDeviceProfile().isMultiWindowMode ?
                    getResources().getDimensionPixelSize(R.dimen.apps_search_container_layout_fixed_scroll_range)
                    : (insets.bottom > 0 ?
                            getResources().getDimensionPixelSize(R.dimen.apps_search_container_layout_fixed_scroll_range)
                                    + insets.bottom
                            : getResources().getDimensionPixelSize(R.dimen.apps_search_container_layout_fixed_scroll_range_nav_hide));
        } else {
            return getResources().getDimensionPixelSize(
                    R.dimen.apps_search_container_layout_scroll_range_in_vertical_bar_layout);
        }
    }

    @Override
    public void setContentVisibility(int visibleElements, PropertySetter setter,
                                     Interpolator interpolator) {
        // Bit 4 of visibleElements marks the search bar as visible.
        if (getAlpha() == 1.0) {
            // When the view is fully opaque and the bar is to be shown, alpha first drops to 0, so
            // the setter below starts from transparent.
            boolean setContentVisibility = (visibleElements & 4) != 0;
            if (setContentVisibility) {
                DebugLog.debug(TAG, "visibleElements = " + visibleElements + "\ngetAlpha() = "
                        + getAlpha() + "\nsetContentVisibility = "
                        + setContentVisibility);
                setAlpha(0.0f);
            }
        }
        // Every call ends by having the setter move alpha to 1 when the bit is set and to 0
        // otherwise.
        float alpha = (visibleElements & 4) != 0 ? 1.0f : 0.0f;
        setter.setViewAlpha(this, alpha, interpolator);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Records whether the animated search view exists; initialize, updateQueryUi and
        // onConfigurationChanged branch on this flag.
        mHasInflateSearchView = inflateSearchViewAnimate();
        DebugLog.d(TAG, "onFinishInflate: mHasInflateSearchView: " + mHasInflateSearchView);
    }

    private boolean inflateSearchViewAnimate() {
        boolean isInDrawerMode = LauncherModeManager.getInstance().isInDrawerMode();
        Log.d(TAG, "inflateSearchViewAnimate: inDrawerMode: " + isInDrawerMode);
        if (isInDrawerMode) {
            // The stub is inflated only once, because a ViewStub can inflate a single time and
            // then leaves the hierarchy; later calls reuse the held view.
            if (mColorSearchViewAnimate == null) {
                ViewStub searchViewStub = findViewById(R.id.search_view_stub);
                mColorSearchViewAnimate = searchViewStub.inflate().findViewById(R.id.search_box_input);
                // Search state 0 is the normal state, 1 is the opened search state.
                mColorSearchViewAnimate.addOnStateChangeListener((oldState, newState) -> {
                    // Transitions other than normal-to-opened and opened-to-normal leave the
                    // search line as it is.
                    if (oldState == 0 && newState == 1) {
                        if (mSearchLine != null) {
                            mSearchLine.setVisibility(VISIBLE);
                        }
                    } else if (oldState == 1 && newState == 0) {
                        if (mSearchLine != null) {
                            mSearchLine.setVisibility(GONE);
                        }
                    }
                });
            }
            // Reread on every drawer-mode call so that mSearchView follows the animated view's
            // inner search view.
            mSearchView = mColorSearchViewAnimate.getSearchView();
            return true;
        }
        // Outside drawer mode nothing is inflated, and views already held are kept.
        return false;
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Before inflation mColorSearchViewAnimate is null, so margins are updated only when the
        // flag is set.
        if (!mHasInflateSearchView) {
            return;
        }
        RelativeLayout.LayoutParams mlp =
                (RelativeLayout.LayoutParams) mColorSearchViewAnimate.getLayoutParams();
        int margin;
        // Landscape and portrait use separate dimensions, and the chosen one is applied to both
        // the start and end margins.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            margin = mLauncher.getResources()
                    .getDimensionPixelOffset(R.dimen.all_apps_search_margin_land);
        } else {
            margin = mLauncher.getResources()
                    .getDimensionPixelOffset(R.dimen.all_apps_search_margin);
        }
        mlp.setMarginStart(margin);
        mlp.setMarginEnd(margin);
        // Setting the params back requests a new layout with the new margins.
        mColorSearchViewAnimate.setLayoutParams(mlp);
    }

    @Override
    public String getQuery() {
        return mSearchBarController.getQuery();
    }

    public void hideKeyboardAndResetSearchView() {
        mSearchBarController.resetSearchBarState();
        mSearchBarController.hideKeyboard();
    }

    @Override
    public void updateQueryUi() {
        // init view.
        mHasInflateSearchView = inflateSearchViewAnimate();
        DebugLog.d(TAG, "updateQueryUi: mHasInflateSearchView: " + mHasInflateSearchView);
        // This casts mAppsView and reads mApps, so initialize must first have run with a
        // ColorAllAppsContainerView.
        if (mHasInflateSearchView) {
            // init controller.
            mSearchBarController.initialize((ColorAllAppsContainerView) mAppsView,
                    new DefaultAppSearchAlgorithm(mApps.getApps()), mSearchView,
                    mLauncher, this, mColorSearchViewAnimate);
        }
    }

    @Override
    public EditText setTextSearchEnabled(boolean enable) {
        // No editable field is returned, whatever the value of enable.
        return null;
    }

    public String getPreQuery() {
        return mPreQuery;
    }

    public boolean isSearchEditHasFocus() {
        if (mSearchView != null) {
            return mSearchView.hasFocus();
        }
        return false;
    }

    public void clearSearchEditFocus() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    public void setQuery(String query, boolean showKeyboard) {
        if (showKeyboard) {
            // State 1 is the opened state; this call needs the animated view to be inflated, as in
            // drawer mode.
            mColorSearchViewAnimate.changeStateWithAnimation(1);
        }
        // A null or empty query is not written; a non-empty one is set with submit true.
        if (!TextUtils.isEmpty(query) && mSearchView != null) {
            mSearchView.setQuery(query, true);
        }
    }

    public void showKeyboard() {
        // Opens the search view just as setQuery does with showKeyboard true, and needs the
        // inflated view in the same way.
        mColorSearchViewAnimate.changeStateWithAnimation(1);
    }

    public void setSearchLine(View searchLine) {
        mSearchLine = searchLine;
    }

    public void setSearchViewAnimateAlpha(float alpha) {
        if (mColorSearchViewAnimate != null) {
            mColorSearchViewAnimate.setAlpha(alpha);
        }
    }

    public boolean isNormalSearchState() {
        // With no animated view outside drawer mode, the bar counts as normal. Otherwise the state
        // must be 0, and a missing view in drawer mode yields false.
        if (mColorSearchViewAnimate == null && !LauncherModeManager.getInstance().isInDrawerMode()) {
            return true;
        }
        return mColorSearchViewAnimate != null &&
                mColorSearchViewAnimate.getSearchState() == 0;
    }
}
