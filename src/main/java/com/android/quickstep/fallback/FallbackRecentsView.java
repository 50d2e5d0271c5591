/*
 * Passes FallbackActivityInterface.INSTANCE to ColorRecentsView. The one-argument and two-argument
 * constructors chain down with null attributes and a default style of 0. startHome and showRecents
 * both leave or reach recents through intents started from mActivity.
 */
package com.android.quickstep.fallback;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.android.quickstep.FallbackActivityInterface;
import com.android.quickstep.RecentsActivity;
import com.coloros.quickstep.views.ColorRecentsView;

/**
 * Recents in {@link RecentsActivity}, shown when another app than this launcher is the home app:
 * leaving it starts that home app.
 */
public class FallbackRecentsView extends ColorRecentsView<RecentsActivity> {

    public FallbackRecentsView(Context context) {
        this(context, null);
    }

    public FallbackRecentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FallbackRecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, FallbackActivityInterface.INSTANCE);
    }

    @Override
    public void startHome() {
        mActivity.startActivity(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void showRecents() {
        mActivity.startActivity(new Intent(mActivity, RecentsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
}
