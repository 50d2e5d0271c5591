package com.android.launcher3.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;

/**
 * Stands in the place of a widget whose app is still being installed or whose setup isn't done:
 * it shows the install progress, or that the widget is to be set up.
 */
public class PendingAppWidgetHostView extends LauncherAppWidgetHostView {

    private final LauncherAppWidgetInfo mInfo;
    private final View mStateView;

    public PendingAppWidgetHostView(Context context, LauncherAppWidgetInfo info) {
        super(context);
        mInfo = info;
        setTag(info);
        mStateView = mInflater.inflate(R.layout.appwidget_not_ready, this, false);
        addView(mStateView);
        applyState();
    }

    /** Whether the widget waits for the user to set it up, not for its app. */
    public boolean isReadyForClickSetup() {
        return (mInfo.restoreStatus & LauncherAppWidgetInfo.FLAG_PROVIDER_NOT_READY) == 0
                && (mInfo.restoreStatus & LauncherAppWidgetInfo.FLAG_UI_NOT_READY) != 0;
    }

    /** Shows the state of the widget: its app's install progress, or that it is to be set up. */
    public void applyState() {
        if (!(mStateView instanceof TextView)) {
            return;
        }
        TextView text = (TextView) mStateView;
        if (isReadyForClickSetup()) {
            text.setText(R.string.gadget_setup_text);
        } else if (mInfo.installProgress >= 0) {
            text.setText(getContext().getString(R.string.widget_installing_progress,
                    mInfo.installProgress));
        } else {
            text.setText(R.string.gadget_pending_text);
        }
    }
}
