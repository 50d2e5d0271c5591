/*
 * Extends the drag layer with touch gating, window background blur control and inset handling.
 * While the launcher's loading view shows, interception skips the parent's logic, and every
 * dispatched touch records once in shared preferences that the launcher has been entered. The blur
 * radius of the window's surface is driven through a SurfaceControl transaction, either animated
 * through WallpaperUtil with the shared mValueCallback or cleared at once. showGaussianBlurView
 * and hideGaussianBlurView each cancel any running blur animation before starting another. A
 * failed immediate clear sets a flag that checkResetBackgroundFlag consumes to retry once.
 */
package com.android.launcher3;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.widget.ImageView;

import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.pageindicators.ColorPageIndicator;
import com.oppo.launcher.util.AppFeatureUtils;
import com.oppo.launcher.util.LauncherUtil;
import com.oppo.launcher.wallpaper.WallpaperUtil;

public class ColorDragLayer extends DragLayer implements SystemWindowInsettable {

    private static final String TAG = "ColorDragLayer";
    private static final boolean DEBUG_ENABLE = DebugLog.ASSERT_DEBUG;

    /**
     * Largest blur radius, reached when the animated value is 0; the callback scales it by (1 -
     * value), so a value of 0.4 gives (1 - 0.4) * 250 = 150.
     */
    private static final int GAUSSIAN_FACTOR = 250;
    private static final int LOW_GAUSSIAN_FACTOR = 160;

    public ColorDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Launcher launcher = Launcher.fromContext(getContext());
        // Returning false here means the drag layer does not intercept, so touches go to children
        // without the parent's interception checks while loading shows.
        if (((com.oppo.launcher.Launcher) launcher).isLoadingViewShowing()) {
            DebugLog.debug(TAG, "Loading view is showing, intercept touch event.");
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the parent's dispatch, so the flag is recorded for every touch reaching this
        // view, including ones children consume.
        setHasEnterLauncher();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Holds the one blur animation in flight so the next show or hide call can cancel it.
     */
    private AnimatorSet mAnimForGaussian;
    private boolean mHasEnterLauncher;

    private ImageView mGaussianBlurView = null;

    /**
     * Set when clearing the blur without animation throws; checkResetBackgroundFlag clears it and
     * retries.
     */
    private boolean mResetBackgroundFlag;

    /**
     * Answers from whether mGaussianBlurView is held, not from what its drawable shows.
     */
    public boolean isGaussianBlurBitmapInUse() {
        if (null != mGaussianBlurView) {
            if (DEBUG_ENABLE) {
                DebugLog.d(TAG, "isGaussianBlurBitmapInUse -- bitmap is in use by a open foder!");
            }
            return true;
        }
        return false;
    }

    public void showGaussianBlurView() {
        com.oppo.launcher.Launcher launcher =
                (com.oppo.launcher.Launcher) Launcher.fromContext(getContext());

        // A new transaction per call; the callback applies it on every animation frame.
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();

        //End running gaussian blur animation.
        if (mAnimForGaussian != null && mAnimForGaussian.isRunning()) {
            mAnimForGaussian.cancel();
            mAnimForGaussian = null;
        }
        // The callback's surface and transaction are set only after the cancel above, so they
        // belong to the new animation.
        mValueCallback.setViews(launcher);
        mValueCallback.setTransaction(transaction);
        // The final argument is false here and true in hideGaussianBlurView, the only difference
        // between the two animated paths.
        mAnimForGaussian = WallpaperUtil.setAlphaAnimForGaussian(launcher, this, mValueCallback, false);
    }

    public void hideGaussianBlurView(boolean needAnim, @Deprecated boolean isTransparent) {
        com.oppo.launcher.Launcher launcher =
                (com.oppo.launcher.Launcher) Launcher.fromContext(getContext());
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();

        //End running gaussian blur animation.
        if (mAnimForGaussian != null && mAnimForGaussian.isRunning()) {
            mAnimForGaussian.cancel();
            mAnimForGaussian = null;
        }

        if (needAnim) {
            mValueCallback.setViews(launcher);
            mValueCallback.setTransaction(transaction);
            mAnimForGaussian = WallpaperUtil.setAlphaAnimForGaussian(launcher, this, mValueCallback, true);
        } else {
            // The immediate path restores view scale, alpha and visibility first, then sets the
            // blur radius to 0 in one transaction.
            resetViewsProperty(launcher);

            // Without animation, clear the background blur radius directly.
            try {
                transaction.setBackgroundBlurRadius(
                        launcher.getWindow().getDecorView().getViewRootImpl().getSurfaceControl(), 0);
                transaction.apply();
            } catch (Exception e) {
                // Any failure, such as a missing view root making getSurfaceControl throw, leaves
                // the flag set so a later checkResetBackgroundFlag call can retry.
                mResetBackgroundFlag = true;
                DebugLog.e(TAG, "hideGaussianBlurView error.");
            }
        }
    }

    /**
     * One-shot retry: the flag is cleared before trying and errors are swallowed, so this returns
     * true whenever a retry was attempted, whether or not it worked.
     */
    public boolean checkResetBackgroundFlag(com.oppo.launcher.Launcher launcher) {
        if (mResetBackgroundFlag) {
            mResetBackgroundFlag = false;
            DebugLog.d(TAG, "Retry reset gaussian background of launcher.");
            try {
                SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
                transaction.setBackgroundBlurRadius(
                        launcher.getWindow().getDecorView().getViewRootImpl().getSurfaceControl(), 0);
                transaction.apply();
            } catch (Exception e) {
                // ignore
            }
            return true;
        }
        return false;
    }

    public void resetViewsProperty(Launcher launcher) {
        // Hotseat
        Hotseat hotseat = launcher.getHotseat();
        if (null != hotseat) {
            hotseat.setScaleX(1.0f);
            hotseat.setScaleY(1.0f);
            // Pivots are centred so the scale reset and later scaling act about the hotseat's
            // middle; alpha and visibility are restored only in NORMAL or ALL_APPS.
            hotseat.setPivotX(hotseat.getMeasuredWidth() / 2.0f);
            hotseat.setPivotY(hotseat.getMeasuredHeight() / 2.0f);
            if (launcher.isInState(LauncherState.NORMAL) || launcher.isInState(LauncherState.ALL_APPS)) {
                hotseat.setAlpha(1.0f);
                hotseat.setVisibility(View.VISIBLE);
            }
        }

        // Workspace
        View pageIndicator = null;
        ColorWorkspace workspace = launcher.getWorkspace();
        if (null != workspace) {
            workspace.setAlpha(1.0f);
            workspace.setVisibility(View.VISIBLE);
            workspace.setScaleX(1.0f);
            workspace.setScaleY(1.0f);
            pageIndicator = workspace.getPageIndicator();
        }
        // PageIndicator
        if (null != pageIndicator) {
            pageIndicator.setScaleX(1.0f);
            pageIndicator.setScaleY(1.0f);
            // The indicator's alpha and visibility come back only without dynamic indicator
            // support and in NORMAL, ICON_FALLEN_DOWN or TOGGLE_BAR; its scale is reset in every
            // state.
            if (!LauncherUtil.isSupportDynamicIndicator(launcher)
                    && (launcher.isInState(LauncherState.NORMAL)
                    || launcher.isInState(LauncherState.ICON_FALLEN_DOWN)
                    || launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR))) {
                pageIndicator.setAlpha(1.0f);
                pageIndicator.setVisibility(View.VISIBLE);
            }
        }

        // ToggleBarView
        if ((launcher instanceof com.oppo.launcher.Launcher)
                && launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR)) {
            // The instanceof test above guards this cast, since the toggle bar manager exists only
            // on the subclass.
            View toggleBar = ((com.oppo.launcher.Launcher) launcher)
                    .getToggleBarManager().getToggleBarView();
            if (null != toggleBar) {
                toggleBar.setAlpha(1.0f);
                toggleBar.setVisibility(View.VISIBLE);
            }
        }

        // Page Preview Layout
        if ((launcher instanceof com.oppo.launcher.Launcher)
                && launcher.isInState(ColorBaseLauncherState.PAGE_PREVIEW)) {
            View pageView = ((com.oppo.launcher.Launcher) launcher).getPagePreviewManager().getPagePreviewLayout();
            if (null != pageView) {
                pageView.setAlpha(1.0f);
                pageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Marks both the layer's background and the blur view's drawable dirty so each redraws.
     */
    public void invalidateGaussianBlurDrawable() {
        Drawable drawable;
        Drawable bg = getBackground();
        if (null != bg) {
            bg.invalidateSelf();
        }
        if (null != mGaussianBlurView) {
            drawable = mGaussianBlurView.getDrawable();
            if (null != drawable) {
                drawable.invalidateSelf();
            }
        }
    }
    /**
     * Shared by show and hide; its surface and transaction are filled in just before each
     * animation and cleared when it ends or is cancelled.
     */
    private final WallpaperUtil.Callback mValueCallback = new WallpaperUtil.Callback() {

        private SurfaceControl mSurfaceControl;
        private SurfaceControl.Transaction mTransaction;
        // Chosen once when the layer is created, so a later feature change takes effect only for a
        // new instance.
        private int mGaussianBlurFactor = AppFeatureUtils.INSTANCE.isLowGaussianBlur() ? LOW_GAUSSIAN_FACTOR :
                GAUSSIAN_FACTOR;

        @Override
        public void onUpdate(float value) {
            // Makes frames a no-op after end or cancel, after a failed apply, or when the surface
            // lookup failed.
            if (mTransaction == null || mSurfaceControl == null) {
                return;
            }
            // The blur radius decreases as the animated value grows.
            int gaussianRadius = (int) ((1.0f - value) * mGaussianBlurFactor);
            // Clamps values above 1: 1.2 gives (int)(-0.2 * 250) = -50, stored as 0.
            gaussianRadius = gaussianRadius < 0 ? 0 : gaussianRadius;
            try {
                mTransaction.setBackgroundBlurRadius(mSurfaceControl, gaussianRadius);
                mTransaction.apply();
            } catch (Exception e) {
                // Dropping the transaction stops every later frame of this animation from trying
                // again.
                mTransaction = null;
                DebugLog.e(TAG, "WallpaperUtil.Callback onUpdate error." , e);
            }
        }

        @Override
        public void setViews(com.oppo.launcher.Launcher launcher) {
            if (launcher == null) {
                return;
            }
            try {
                // On failure mSurfaceControl keeps its earlier value, which may be null and then
                // makes onUpdate skip.
                mSurfaceControl = launcher.getWindow().getDecorView().getViewRootImpl().getSurfaceControl();
            } catch (Exception e) {
                DebugLog.e(TAG, "WallpaperUtil.Callback setViews error." , e);
            }
        }

        @Override
        public void setTransaction(SurfaceControl.Transaction transaction) {
            mTransaction = transaction;
        }

        @Override
        public void animEndOrCancel(boolean isEnter) {
            mTransaction = null;
            mSurfaceControl = null;
        }
    };

    @Override
    public void setWindowInsets(Rect insets) {
        // Copies the values into this layer's own rect before passing the insets on to children.
        mSystemWindowInsets.set(insets);
        ColorLauncherRootView.dispatchSystemWidowInsets(this, insets);

    }
    @Override
    public Rect getSystemWindowInsets() {
        // Returns the live rect, so callers see later updates and can also change it.
        return mSystemWindowInsets;
    }

    private final Rect mSystemWindowInsets = new Rect();


    public static final String HAS_ENTER_LAUNCHER = "HasEnterLauncher";


    // Records in the launcher prefs that the user has entered the launcher.
    private void setHasEnterLauncher() {
        // Checks memory, then preferences, so the write happens only while the stored flag is
        // still false.
        if (hasEnterLauncher()) {
            return;
        }
        DebugLog.d(TAG, "setHasEnterLauncher");
        LauncherSharedPrefs.getLauncherPrefs(mContext).edit()
                .putBoolean(HAS_ENTER_LAUNCHER,
                        true).apply();
        mHasEnterLauncher = true;
    }



    private boolean hasEnterLauncher() {
        if (mHasEnterLauncher) {
            return true;
        }
        // Only a true result stays cached; false is read from preferences again on the next call.
        mHasEnterLauncher =
                LauncherSharedPrefs.getLauncherPrefs(mContext).getBoolean(HAS_ENTER_LAUNCHER, false);
        return mHasEnterLauncher;
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Logs sizes of the first page indicator child and stops; all measuring is done by the
        // parent call above.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ColorPageIndicator) {
                ColorPageIndicator pageIndicator = (ColorPageIndicator) getChildAt(i);

                String pageIndicatorPadding = getPaddingLeft() + "," + getPaddingTop() + "," + getPaddingRight()
                        + "," + getPaddingBottom();
                DebugLog.d(TAG, "DragLayer.onMeasure(): " + getMeasuredWidth() + ", " + getMeasuredHeight()
                        + ", pageIndicatorHeight:" + pageIndicator.getMeasuredHeight()
                        + ", pageIndicatorWidth:" + pageIndicator.getMeasuredWidth()
                        + ", pageIndicatorPadding:" + pageIndicatorPadding);
                break;
            }
        }
    }
}
