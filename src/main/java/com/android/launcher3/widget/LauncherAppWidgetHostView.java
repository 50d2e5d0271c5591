package com.android.launcher3.widget;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;
import com.oppo.launcher.SwitchStateRenderer;

/**
 * The view of a widget on the home screen. A widget that can't be shown says so.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected final Launcher mLauncher;
    private float mScaleToFit = 1f;
    private final PointF mTranslationForCentering = new PointF(0, 0);
    private boolean mIsSearchBoxWidgetView;
    private View mDeleteBgIndicatorView;
    private boolean mIsSwitchState;
    private final SwitchStateRenderer.WidgetStateSwitchDrawParam mSwitchDrawParam;

    public LauncherAppWidgetHostView(Context context) {
        super(context);
        mContext = context;
        ActivityContext activity = ActivityContext.lookupContext(context);
        mLauncher = activity instanceof Launcher ? (Launcher) activity : null;
        mInflater = LayoutInflater.from(context);
        setAccessibilityDelegate(null);
        mSwitchDrawParam = new SwitchStateRenderer.WidgetStateSwitchDrawParam(
                getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL);
        mSwitchDrawParam.alpha = 255;
    }

    /**
     * In the edit (switch) state the widget shows a frame behind it and a remove mark on its
     * corner; leaving the state takes them away.
     */
    public void applySwitchState(boolean switchState, int duration, boolean animated) {
        if (mIsSwitchState != switchState) {
            mIsSwitchState = switchState;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        SwitchStateRenderer renderer = mIsSwitchState && mLauncher != null
                ? mLauncher.getDeviceProfile().mSwitchStateRenderer : null;
        if (renderer != null) {
            mSwitchDrawParam.widgetBounds.set(0, 0, getWidth(), getHeight());
            renderer.drawWidgetBackground(canvas, mSwitchDrawParam);
        }
        super.dispatchDraw(canvas);
        if (renderer != null) {
            renderer.drawDeleteIcon(canvas, mSwitchDrawParam);
        }
    }

    /** The widget provider's own context, in which its views inflate; the launcher's if it has none. */
    protected Context getRemoteContext() {
        AppWidgetProviderInfo info = getAppWidgetInfo();
        if (info == null) {
            return mContext;
        }
        try {
            return mContext.createPackageContext(info.provider.getPackageName(),
                    Context.CONTEXT_RESTRICTED);
        } catch (PackageManager.NameNotFoundException e) {
            return mContext;
        }
    }

    @Override
    protected View getErrorView() {
        return mInflater.inflate(R.layout.appwidget_error, this, false);
    }

    /** Inflates the widget again from its provider, as after the user unlocked. */
    public void reInflate() {
        if (!isAttachedToWindow()) {
            return;
        }
        AppWidgetProviderInfo info = getAppWidgetInfo();
        if (info != null) {
            // Remove and rebind the current widget (which was inflated in the wrong
            // orientation), but keep the current UI.
            setAppWidget(getAppWidgetId(), info);
            updateAppWidget(null);
        }
    }

    public void setScaleToFit(float scale) {
        mScaleToFit = scale;
        setScaleX(scale);
        setScaleY(scale);
    }

    public float getScaleToFit() {
        return mScaleToFit;
    }

    public void setTranslationForCentering(float x, float y) {
        mTranslationForCentering.set(x, y);
        setTranslationX(x);
        setTranslationY(y);
    }

    public PointF getTranslationForCentering() {
        return mTranslationForCentering;
    }

    /** Marks the widget as the search box that the dock shows. */
    public void setIsSearchBoxWidgetView(boolean isSearchBoxWidgetView) {
        mIsSearchBoxWidgetView = isSearchBoxWidgetView;
    }

    public boolean isSearchBoxWidgetView() {
        return mIsSearchBoxWidgetView;
    }

    /** Sets the view that marks the widget for deletion while it is dragged. */
    public void setDeleteBgIndicatorView(View view) {
        removeDeleteBgIndicatorView();
        mDeleteBgIndicatorView = view;
        if (view != null) {
            addView(view);
        }
    }

    public void removeDeleteBgIndicatorView() {
        if (mDeleteBgIndicatorView != null) {
            removeView(mDeleteBgIndicatorView);
            mDeleteBgIndicatorView = null;
        }
    }
}
