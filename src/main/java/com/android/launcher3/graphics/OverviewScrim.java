package com.android.launcher3.graphics;

import android.view.View;

import com.android.launcher3.R;

/** The tint between the home screen and recents, which darkens the home screen in overview. */
public class OverviewScrim extends Scrim {

    public OverviewScrim(View view) {
        super(view, view.getResources().getColor(R.color.overview_scrim, null));
    }
}
