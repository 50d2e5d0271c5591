/*
 * Widget host view for a locked user: it shows the appwidget_not_ready layout as its default view,
 * ignores size updates and never keeps a background resource.
 */
package com.android.launcher3.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.launcher3.R;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;

@SuppressWarnings("all")
public class ColorUserLockedAppWidgetHostView extends LauncherAppWidgetHostView {
    /**
     * Inflated on the first getDefaultView call and reused afterwards.
     */
    private View mDefaultView;

    public ColorUserLockedAppWidgetHostView(Context context, LauncherAppWidgetInfo info) {
        super(context);
    }

    @Override
    protected View getDefaultView() {
        if (mDefaultView == null) {
            mDefaultView = mInflater.inflate(R.layout.appwidget_not_ready, this, false);
        }
        return mDefaultView;
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Any requested id is replaced with 0, so no background resource is set.
        super.setBackgroundResource(0);
    }

    @Override
    public void updateAppWidgetSize(Bundle newOptions, int minWidth, int minHeight,
                                    int maxWidth, int maxHeight) {
    }
}
