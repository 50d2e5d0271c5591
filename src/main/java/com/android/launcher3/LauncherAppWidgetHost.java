package com.android.launcher3;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.SparseArray;

import com.android.launcher3.widget.DeferredAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHostView;

/**
 * The host of the widgets on the home screen: it makes their views, and listens for their
 * updates while the launcher is resumed.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

    public static final int APPWIDGET_HOST_ID = 1024;

    protected final SparseArray<LauncherAppWidgetHostView> mViews = new SparseArray<>();
    protected final Context mContext;
    private boolean mListenIfResumed;
    private boolean mListening;

    public LauncherAppWidgetHost(Context context) {
        super(context, APPWIDGET_HOST_ID);
        mContext = context;
    }

    @Override
    protected LauncherAppWidgetHostView onCreateView(Context context, int appWidgetId,
            AppWidgetProviderInfo appWidget) {
        LauncherAppWidgetHostView view = new LauncherAppWidgetHostView(context);
        mViews.put(appWidgetId, view);
        return view;
    }

    /** Makes the view of the widget and binds it to its provider. */
    public AppWidgetHostView createView(Context context, int appWidgetId,
            LauncherAppWidgetProviderInfo appWidget) {
        if (!mListening) {
            // Filled when the host starts listening.
            DeferredAppWidgetHostView view = new DeferredAppWidgetHostView(context);
            view.setAppWidget(appWidgetId, appWidget);
            mViews.put(appWidgetId, view);
            return view;
        }
        AppWidgetHostView view = super.createView(context, appWidgetId, appWidget);
        if (view instanceof LauncherAppWidgetHostView) {
            mViews.put(appWidgetId, (LauncherAppWidgetHostView) view);
        }
        return view;
    }

    @Override
    public void deleteAppWidgetId(int appWidgetId) {
        super.deleteAppWidgetId(appWidgetId);
        mViews.remove(appWidgetId);
    }

    @Override
    public void startListening() {
        super.startListening();
        mListening = true;
        for (int i = mViews.size() - 1; i >= 0; i--) {
            LauncherAppWidgetHostView view = mViews.valueAt(i);
            if (view instanceof DeferredAppWidgetHostView) {
                view.reInflate();
            }
        }
    }

    @Override
    public void stopListening() {
        super.stopListening();
        mListening = false;
    }

    /** Whether the host listens for widget updates now. */
    public boolean alreadyListened() {
        return mListening;
    }

    /**
     * Listens for updates while the launcher is resumed; the launcher calls it as it resumes
     * and pauses.
     */
    public void setListenIfResumed(boolean listenIfResumed) {
        if (mListenIfResumed == listenIfResumed) {
            return;
        }
        mListenIfResumed = listenIfResumed;
        if (listenIfResumed) {
            startListening();
        } else {
            stopListening();
        }
    }

    @Override
    public void clearViews() {
        super.clearViews();
        mViews.clear();
    }
}
