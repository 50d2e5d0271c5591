/*
 * Connects a search input to a shared apps list. setAllApp supplies the list, and initialize finds
 * the input inside this layout and installs a watcher. The watcher hands each finished edit's text
 * to the list and scrolls the given RecyclerView to position 0. hideKeyBoard dismisses the soft
 * keyboard and drops the input's focus. initialize must run after the layout's children are
 * inflated, because it looks the input up by id.
 */
package com.oppo.launcher.superPowerSave.superPowerSaveSearch;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.oppo.launcher.R;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveSelectAppsList;

/**
 * The super power save picker's search box: each edit narrows the app list to the titles that
 * contain the text and brings the list back to its top.
 */
public class SuperPowerSaveSearchContainerLayout extends FrameLayout {
    private SuperPowerSaveSelectAppsList mApps;
    private EditText mSearchInput;

    public SuperPowerSaveSearchContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllApp(SuperPowerSaveSelectAppsList apps) {
        mApps = apps;
    }

    public void initialize(final RecyclerView recyclerView) {
        mSearchInput = findViewById(R.id.super_power_save_search_input);
        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher can fire before setAllApp has run; the query is then skipped, but
                // the list still scrolls to its top.
                if (mApps != null) {
                    mApps.setSearchQuery(s.toString());
                }
                recyclerView.scrollToPosition(0);
            }
        });
    }

    public void hideKeyBoard() {
        // Before initialize there is no input, so there is nothing to hide.
        if (mSearchInput == null) {
            return;
        }
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
        }
        mSearchInput.clearFocus();
    }
}
