/*
 * Base view for launcher guides. Subclasses build their children in initViews once inflation
 * finishes, free resources in release, and declare in showInState which launcher states they may
 * appear in. Ending the guide, through interrupt or a subclass calling finishGuide, detaches the
 * view from its parent, releases it, and then reports a reason string to the registered callback.
 */
package com.oppo.launcher.guide;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.Insettable;
import com.android.launcher3.LauncherState;
import com.oppo.launcher.DebugLog;

public abstract class AbsGuideView extends LinearLayout implements Insettable {
    private static final String TAG = "AbsGuideView";
    
    /**
     * Reason values handed to OnGuideFinishCallback through interrupt or finishGuide.
     */
    public static final String INTERRUPT_BY_HOME_KEY = "home_key";
    public static final String INTERRUPT_BY_BACK_KEY = "back_key";
    public static final String INTERRUPT_BY_ON_PAUSE = "on_pause";
    public static final String CLICK_OK_OR_X = "click_ok_or_x";
    public static final String INTERRUPT_BY_OTHER_CASE = "other_case";
    
    static final float NEAR_PLAY_FINISH = 0.98f;
    static final int SHOW_VIDEO_VIEW_DELAY = 200;

    private OnGuideFinishCallback mOnGuideFinishCallback;

    public AbsGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public AbsGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The empty click listener makes the view clickable, so taps on the guide are consumed
        // instead of reaching views beneath it.
        setOnClickListener(v -> {/*do nothing*/});
    }

    public interface OnGuideFinishCallback {
        /**
         * Guide show finish callback
         */
        void onGuideFinished(String reason);
    }

    public void setOnGuideFinishCallback(OnGuideFinishCallback callback) {
        mOnGuideFinishCallback = callback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void interrupt(String reason) {
        finishGuide(reason);
    }

    /**
     * The callback runs after the try block, so it still fires when removal or release throws;
     * those exceptions are only logged.
     */
    protected void finishGuide(String reason) {
        try {     
            final View parentView = (View) getParent();
            if (parentView != null) {
                ((ViewGroup) parentView).removeView(this);
                DebugLog.d(TAG, "finishGuide: removeView.");
            } else {
                DebugLog.w(TAG, "finishGuide: parentView is null!");
            }
            
            release();
        } catch (Exception e) {
            DebugLog.w(TAG, "finishGuide exception: " + e);
        }
        
        if (mOnGuideFinishCallback != null) {
            mOnGuideFinishCallback.onGuideFinished(reason);
        }
    }

    @Override
    public void setInsets(Rect insets) {
    }

    /**
     * Setup views
     */
    protected abstract void initViews();

    /**
     * Release all resources.
     */
    protected abstract void release();

    /**
     * Guide whether supports showing in specified state
     */
    public abstract boolean showInState(LauncherState state);
}
