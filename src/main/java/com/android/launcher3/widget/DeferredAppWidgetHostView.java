package com.android.launcher3.widget;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * The view of a widget bound while the widget host does not listen yet: it shows nothing of the
 * widget until reInflate(), when the host starts listening, fills it from the provider.
 */
public class DeferredAppWidgetHostView extends LauncherAppWidgetHostView {

    private boolean mDeferred = true;

    public DeferredAppWidgetHostView(Context context) {
        super(context);
    }

    @Override
    public void updateAppWidget(RemoteViews remoteViews) {
        if (!mDeferred) {
            super.updateAppWidget(remoteViews);
        }
    }

    @Override
    public void reInflate() {
        mDeferred = false;
        super.reInflate();
    }
}
