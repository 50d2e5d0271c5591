/*
 * Hosts an app widget, inflating its own error layout and ignoring touches while the launcher
 * shows a toggle bar other than its main state. setChildView stores a child view and, when it
 * implements ICollectBitmapInfo, gives it a callback that measures brightness in a region of a
 * bitmap. command reflectively calls that child's onCommand method. mChildView is shared by
 * setChildView and command, so command returns null until a non-null child has been set.
 */
package com.android.launcher3.widget;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.R;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.coloros.launcher.bitmapinfoutils.ICollectBitmapInfo;
import com.coloros.launcher.bitmapinfoutils.ICollectBitmapInfoCallBack;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.mode.DisplayDensityUtils;
import com.oppo.launcher.toggleBar.state.ToggleBarMainState;
import com.oppo.launcher.wallpaper.WallpaperUtil;

import java.lang.reflect.Method;

public class OppoLauncherAppWidgetHostView extends LauncherAppWidgetHostView {

    private static final boolean DEBUG_ENABLE = false;
    private static final String TAG = "OppoAppWidgetHostView";
    private View mChildView = null;
    private View mErrorView;

    public OppoLauncherAppWidgetHostView(Context context) {
        super(context);
    }

    /**
     * Wraps the remote context from super in the default display context.
     */
    protected Context getRemoteContext() {
        Context context = super.getRemoteContext();
        // A null remote context from the superclass is passed back unchanged.
        if (context != null) {
            context = DisplayDensityUtils.getDefaultDisplayContext(context);
        }
        return context;
    }

    @Override
    protected View getErrorView() {
        // Each call inflates a fresh error view and replaces mErrorView, so setOppoWidget only
        // hides the most recently created one.
        mErrorView = mInflater.inflate(R.layout.appwidget_error, this, false);
        return mErrorView;
    }

    public void setOppoWidget() {
        // Does nothing if no error view has been inflated yet.
        if (mErrorView != null){
            mErrorView.setVisibility(View.GONE);
        }
    }

    public void setChildView(View iv) {
        mChildView = iv;
        if (mChildView instanceof ICollectBitmapInfo) {
            ((ICollectBitmapInfo)mChildView).setCollectBitmapInfoCallBack(mCollectBitmapInfoCallBack);
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // In the toggle-bar state, touches are reported as unhandled unless the toggle bar's top
        // state is its main state. In every other case, including a launcher that is not a
        // Launcher, the default handling applies.
        if (mLauncher instanceof Launcher
                && mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR)) {
            if (!(((Launcher) mLauncher).getToggleBarManager().getTopState() instanceof ToggleBarMainState)) {
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Looks up onCommand(int, int[], Object) declared directly on the child's own class
     * (getDeclaredMethod does not search superclasses) and calls it with null for both the array
     * and the object. Any failure, such as a missing method or an exception thrown inside it, is
     * logged and null is returned.
     */
    public Object command(int commonCode) {
        Object obj = null;
        if (mChildView != null) {
            Class<? extends View> cls = mChildView.getClass();
            try {
                // intv and objTemplate are only used to obtain the int[] and Object parameter
                // types for the lookup.
                int[] intv = new int[2];
                Object objTemplate = new Object();
                Method method = cls.getDeclaredMethod("onCommand", Integer.TYPE, intv.getClass(), objTemplate.getClass());
                method.setAccessible(true);
                obj = method.invoke(mChildView, commonCode, null, null);
            } catch (Exception e) {
                DebugLog.w(TAG, "command, e = " + e);
            }
        }
        return obj;
    }

    private ICollectBitmapInfoCallBack mCollectBitmapInfoCallBack = new ICollectBitmapInfoCallBack() {

        @Override
        public int getBmpBrightness(Bitmap bitMap, int startX, int startY, int endX, int endY) {
            if (bitMap == null) {
                return 0;
            }

            if (startX < 0 || startY < 0) {
                DebugLog.w(TAG, "getBmpBrightness, left = " + startX + ", top = " + startY);
                return 0;
            }

            WallpaperManager wm = WallpaperManager.getInstance(mContext);
            if (wm.getWallpaperInfo() != null) {
                DebugLog.w(TAG, "getBmpBrightness, getWallpaperInfo != null");
                return 0;
            }

            if (endX > bitMap.getWidth() || endY > bitMap.getHeight()) {
                DebugLog.w(TAG, "getBmpBrightness, right = " + endX + ", bottom = " + endY
                        + ", bmp.w = " + bitMap.getWidth() + ", h = " + bitMap.getHeight());
                return 0;
            }

            int brightness = WallpaperUtil.getBitmapBrightnessValue(bitMap, startX, startY, endX, endY);

            return brightness;
        }
    };
}
