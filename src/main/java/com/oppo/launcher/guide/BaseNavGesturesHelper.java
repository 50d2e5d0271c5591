/*
 * Shows a navigation-gesture guide as a full-screen overlay window when a Secure setting requests
 * it, and tears it down when the guide reports completion or a call comes in. Subclasses supply
 * the guide view and may hook configView and onGuideShowing. The static sGuideShowing flag is
 * shared by every helper, so only one overlay is added at a time. While the guide shows,
 * status-bar expansion is disabled and call state is watched; finishing clears the setting, fades
 * the view out, removes the window, then broadcasts completion and notifies the listener.
 */
package com.oppo.launcher.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.android.launcher3.Utilities;
import com.android.launcher3.anim.PropertySetter;
import com.heytap.compat.d.a;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.SecureSettings;

import java.lang.reflect.Field;

public abstract class BaseNavGesturesHelper {
    public static final String TAG = "BaseNavGesturesHelper";
    /**
     * Secure setting key: a non-zero value requests the guide, and the helper writes 0 once the
     * guide is finished or interrupted by a call.
     */
    public static final String SHOW_NAVIGATION_GESTURES_GUIDE = "show_navigation_gestures_guide";

    private static final String INTENT_NAV_GESTURES_GUIDE_COMPLETE = "oppo.intent.action.NAV_GESTURES_GUIDE_FINISHED";
    private static final String COLOROS_BACKUPRESTORE_PACKAGENAME = "com.coloros.backuprestore";
    private static final float _FLOAT_0 = 0.0f;
    private static final float _FLOAT_1 = 1.0F;

    private static final int GUIDE_VIEW_ANIMATION_TIME = 300;
    /**
     * Static, so it is shared across instances; it is set after addView succeeds and cleared in
     * removeGuidePage.
     */
    private static boolean sGuideShowing = false;

    protected WindowManager mWindowManager;
    protected WindowManager.LayoutParams mParams;
    protected SlideSlipGuidePage mGuideView;
    private StatusBarManager mStatusBarManager;
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener;
    private OnNavigationFinishedListener mOnNavigationFinishedListener;

    /**
     * 使用方自定义创建引导页的方法
     */
    abstract SlideSlipGuidePage createGuideView(Launcher context);

    void configView(Launcher context) {}
    void onGuideShowing(Launcher context) {}
    public void onPause() {}
    public void onResume() {}

    public static boolean isShowing() {
        return sGuideShowing;
    }
    public void showGuidePage(Launcher context) {
        showGuidePageInner(context);
    }

    interface OnNavigationFinishedListener {
        void onNavGuideFinished(BaseNavGesturesHelper who);
    }

    /**
     * The setting defaults to 0 when absent, so the guide shows only after something sets it
     * non-zero.
     */
    static boolean needShowGuidePage(Context context) {
        boolean isManualShowGuide = Settings.Secure.getInt(context.getContentResolver(), SHOW_NAVIGATION_GESTURES_GUIDE, 0) != 0;
        return isManualShowGuide;
    }

    void showGuidePageInner(Launcher launcher) {
        if (!needShowGuidePage(launcher)) {
            DebugLog.i(TAG, "showGuidePage need not to show return");
            return;
        }

        DebugLog.d(TAG, "showGuidePage sGuideShowing =" + sGuideShowing);
        // initGuideView must run before addView because it builds mWindowManager and mParams, and
        // configView runs after it so a subclass can still adjust the params. Any failure resets
        // the flag and drops the view so a later call can try again.
        if (!sGuideShowing) {
            try {
                mGuideView = createGuideView(launcher);
                // The guide view's finish callback drives the fade-out and teardown in
                // onGuideShowFinished.
                mGuideView.setGestureGuideFinishListener(() -> onGuideShowFinished(launcher));

                initGuideView(launcher);
                configView(launcher);
                mWindowManager.addView(mGuideView, mParams);
                mGuideView.requestFocus();
                sGuideShowing = true;
            } catch (Exception e) {
                sGuideShowing = false;
                mGuideView = null;
                e.printStackTrace();
            }
        }

        // Also runs when this helper's guide was already showing, so these hooks can repeat for
        // the same window.
        if (sGuideShowing && mGuideView != null) {
            onGuideShowing(launcher);
            disableStatusBarExpand(launcher, true);
            registerPhoneStateListener(launcher);
        }
    }

    /**
     * The setting is cleared before the fade starts. Release, window removal and notification run
     * in the animation's end callback, once the view is fully transparent.
     */
    void onGuideShowFinished(Launcher launcher) {
        setNavigationGesturesGuideHasShowed(launcher);
        startGuideViewAnimation(false, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mGuideView != null) {
                    mGuideView.release();
                }
                removeGuidePage(launcher);
                notifyFinished(launcher);
            }
        });
    }

    /**
     * Guarded by the shared flag, so a repeated call does nothing. A removeView failure is only
     * logged, and the state reset, status-bar restore and listener removal still follow.
     */
    void removeGuidePage(Context context) {
        DebugLog.d(TAG, "removeGuidePage sGuideShowing =" + sGuideShowing);
        if (sGuideShowing) {
            try {
                mWindowManager.removeView(mGuideView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mGuideView = null;
            sGuideShowing = false;
            disableStatusBarExpand(context, false);
            unregisterPhoneStateListener();
        }
    }

    void setOnNavGuideFinishedListener(OnNavigationFinishedListener onNavigationFinishedListener) {
        mOnNavigationFinishedListener = onNavigationFinishedListener;
    }

    /**
     * Builds a full-screen translucent TYPE_APPLICATION_OVERLAY window locked to portrait.
     */
    private void initGuideView(Launcher context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);

        // On Android P and later, the cutout mode is set to short-edges through reflection so the
        // overlay can extend into a display cutout. Any reflection failure is logged and the
        // default mode is kept.
        if (Utilities.ATLEAST_P) {
            try {
                Field mLayoutInDisplayCutoutModeField =
                        mParams.getClass().getDeclaredField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
                Field layoutInDisplayCutoutMode =
                        mParams.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.setAccessible(true);
                mLayoutInDisplayCutoutModeField.setAccessible(true);
                layoutInDisplayCutoutMode.set(mParams, mLayoutInDisplayCutoutModeField.get(null));
            } catch (Throwable e) {
                DebugLog.e(TAG, "initGuideView e:" + e);
            }
        }

        mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        try {
            // Compat call on mParams with IGNORE_HOME_MENU_KEY; its compat exception is only
            // logged, and the window is still added afterwards.
            a.a_2.a(mParams, a.a_2.IGNORE_HOME_MENU_KEY);
        } catch (com.heytap.compat.c.a.a e) {
            DebugLog.e(TAG, "setHomeAndMenuKeyState e:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writing 0 makes needShowGuidePage return false on later calls.
     */
    private void setNavigationGesturesGuideHasShowed(Context context) {
        SecureSettings.putInt(context.getContentResolver(), SHOW_NAVIGATION_GESTURES_GUIDE, 0);
    }

    /**
     * true disables status-bar expansion, and false clears the disable flags with DISABLE_NONE.
     * The manager is fetched once, and call failures are only logged.
     */
    private void disableStatusBarExpand(Context context, boolean action) {
        if (mStatusBarManager == null) {
            mStatusBarManager = (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);
        }
        if (mStatusBarManager != null) {
            try {
                if (action) {
                    mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
                } else {
                    mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
                }
            } catch (Exception e) {
                DebugLog.w(TAG, "disableStatusBarExpand failed: " + e);
            }
        }
    }

    /**
     * The listener is created once, reused on every registration, and holds the application
     * context for its removal path.
     */
    private  void registerPhoneStateListener(Context baseContext) {
        Context context = baseContext.getApplicationContext();
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (mTelephonyManager == null) {
            return;
        }
        if (mPhoneStateListener == null) {
            mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    DebugLog.d(TAG, "registerPhoneStateListener onCallStateChanged = " + state);
                    // A ringing or active call clears the setting and removes the overlay at once,
                    // without the fade, view release or finish notification of the normal path.
                    if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        setNavigationGesturesGuideHasShowed(context);
                        removeGuidePage(context);
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
        }

        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void unregisterPhoneStateListener() {
        if (mTelephonyManager != null && mPhoneStateListener != null) {
            // LISTEN_NONE stops call-state callbacks for this listener.
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * The broadcast is limited to one package and is delivered only to receivers holding the given
     * permission; the listener is then told which helper finished.
     */
    private void notifyFinished(Context context) {
        if (context != null) {
            Intent intent = new Intent(INTENT_NAV_GESTURES_GUIDE_COMPLETE);
            intent.setPackage(COLOROS_BACKUPRESTORE_PACKAGENAME);
            context.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
        } else {
            DebugLog.w(TAG, "notifyFinished, context == null, should not happen");
        }

        if (mOnNavigationFinishedListener != null) {
            mOnNavigationFinishedListener.onNavGuideFinished(this);
        }
    }

    /**
     * aniFirstAppear true animates 0 to 1 and false animates 1 to 0, over 300 ms. When a listener
     * is given, each frame's value is written as mGuideView's alpha.
     */
    private void startGuideViewAnimation(boolean aniFirstAppear, AnimatorListenerAdapter animatorListener) {
        if (mGuideView != null) {
            ValueAnimator animator = null;
            if (aniFirstAppear) {
                animator = ValueAnimator.ofFloat(_FLOAT_0, _FLOAT_1);
            } else {
                animator = ObjectAnimator.ofFloat(_FLOAT_1, _FLOAT_0);
            }
            if (animatorListener != null) {
                animator.addListener(animatorListener);
                animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(mGuideView, value, null);
                });
            }

            animator.setDuration(GUIDE_VIEW_ANIMATION_TIME);
            animator.start();
        } else {
            // With no view to fade, the end callback is called directly with a null animator, so
            // release, removal and notification still happen.
            DebugLog.d(TAG, "startGuideViewAnimation but guideview is null");
            if (animatorListener != null) {
                animatorListener.onAnimationEnd(null);
            }
        }
    }

}
