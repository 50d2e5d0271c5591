package com.coloros.quickstep.locksetting.ui;

import android.os.Bundle;
import android.view.View;

import com.color.support.preference.ColorPreferenceFragment;

/**
 * A settings screen that the Settings search can open on one row: its adapter flashes the row
 * once, and the request survives a recreation so that it is not repeated.
 */
public abstract class ColorSettingsHighlightableFragment extends ColorPreferenceFragment {
    private static final String SAVE_HIGHLIGHTED_KEY = "android:preference_highlighted";

    protected HighlightablePreferenceGroupAdapter mAdapter;
    protected boolean mPreferenceHighlighted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPreferenceHighlighted = savedInstanceState.getBoolean(SAVE_HIGHLIGHTED_KEY);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAdapter != null) {
            getListView().post(() -> {
                mAdapter.requestHighlight(getListView());
                mPreferenceHighlighted = mAdapter.isHighlightRequested();
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_HIGHLIGHTED_KEY, mPreferenceHighlighted);
    }
}
