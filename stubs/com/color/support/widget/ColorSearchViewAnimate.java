// Stand-in for the vendor UI library's animated search bar: a FrameLayout around AndroidX's
// SearchView with two states, 0 normal and 1 searching; listeners hear each change.
package com.color.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public class ColorSearchViewAnimate extends FrameLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_EDIT = 1;

    public interface OnStateChangeListener {
        void onStateChange(int oldState, int newState);
    }

    private final SearchView mSearchView;
    private final List<OnStateChangeListener> mListeners = new ArrayList<>();
    private int mState = STATE_NORMAL;

    public ColorSearchViewAnimate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AndroidX's search view reads AppCompat's theme attributes, which the launcher's theme
        // lacks.
        mSearchView = new SearchView(new ContextThemeWrapper(context,
                androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar));
        mSearchView.setIconifiedByDefault(false);
        addView(mSearchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSearchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                changeStateWithAnimation(STATE_EDIT);
            }
        });
    }

    public SearchView getSearchView() {
        return mSearchView;
    }

    public void setQueryHint(CharSequence hint) {
        mSearchView.setQueryHint(hint);
    }

    public int getSearchState() {
        return mState;
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.add(listener);
    }

    public void changeStateWithAnimation(int state) {
        if (state == mState) {
            return;
        }
        int old = mState;
        mState = state;
        if (state == STATE_EDIT) {
            mSearchView.requestFocus();
        } else {
            mSearchView.clearFocus();
        }
        for (OnStateChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onStateChange(old, state);
        }
    }
}
