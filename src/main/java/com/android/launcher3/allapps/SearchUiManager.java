package com.android.launcher3.allapps;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.animation.Interpolator;
import android.widget.EditText;

import com.android.launcher3.anim.PropertySetter;

/**
 * The search bar of all apps: the container hands itself over once inflated and asks the bar for
 * its query, its scroll range and its visibility.
 */
public interface SearchUiManager {

    /** Connects the search bar to the apps view it searches. */
    void initialize(AllAppsContainerView appsView);

    /** Clears the query and shows all apps again. */
    void resetSearch();

    /** Lets the search bar take a key typed before it had focus. */
    default void preDispatchKeyEvent(KeyEvent keyEvent) { }

    /** How much less than the full height the all-apps panel scrolls, for the given insets. */
    float getScrollRangeDelta(Rect insets);

    /** Shows or hides the search bar as the all-apps state changes. */
    void setContentVisibility(int visibleElements, PropertySetter setter, Interpolator interpolator);

    /** The query typed in the bar. */
    String getQuery();

    /** Refreshes the bar after the query changed from outside. */
    void updateQueryUi();

    /** Turns typing into the search field on or off; returns the field. */
    EditText setTextSearchEnabled(boolean enable);
}
