/*
 * Keeps a stack of toggle-bar editing states (main, layout, icon, widget, wallpaper, effect) and
 * shows them in the launcher's toggle-bar panel. Entering toggle-bar mode pushes a main state, or
 * a main state plus a pending target named by an incoming intent. changeToggleBarState pauses the
 * top state and pushes a new one, while back presses and finish pop the top, destroy it and resume
 * the state below. The height of the state being left is kept for callers. A stored back action,
 * when set, makes the next back press launch that activity instead of popping. The class also
 * starts settings activities and supplies the rounded outline that clips the bar's parent.
 */
package com.oppo.launcher.toggleBar;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.android.launcher3.allapps.ColorAllAppsContainerView;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.operators.VersionInfo;
import com.oppo.launcher.toggleBar.state.ToggleBarBaseState;
import com.oppo.launcher.toggleBar.state.ToggleBarEffectState;
import com.oppo.launcher.toggleBar.state.ToggleBarIconState;
import com.oppo.launcher.toggleBar.state.ToggleBarLayoutState;
import com.oppo.launcher.toggleBar.state.ToggleBarMainState;
import com.oppo.launcher.toggleBar.state.ToggleBarWallpaperDetailState;
import com.oppo.launcher.toggleBar.state.ToggleBarWallpaperEntryState;
import com.oppo.launcher.toggleBar.state.ToggleBarWidgetState;

import java.util.Stack;

public class ToggleBarManager {

    public static final String WALLPAPER_SETTING_PACKAGE_NAME = "com.android.wallpaper.livepicker";
    public static final String WALLPAPER_CATEGORY_SETTING_CLASSNAME = ".ColorWallpaperCategorySettings";
    public static final int REQUEST_CODE_FOR_SETTINGS = 10001;
    public static final int REQUEST_CODE_FOR_BACK_TO_SETTINGS = 10002;

    private static final String VALUE_WALLPAPER_SETTING = "OPPOLauncher";
    private static final String KEY_WALLPAPER_SETTING = "key_from";
    private static final String UX_PERSONAL_ACTION = "com.coloros.uxdesign.personal.ACTION_LAUNCH_PERSONAL";
    private static final int CHANGE_STATE_BY_INTENT_DELAY = 200;
    private static final String TAG = "ToggleBarManager";
    /**
     * Content height of the state most recently paused or removed; reset to 0 when the stack is
     * cleared.
     */
    private int mCurrentToggleBarHeight = 0;
    private Launcher mLauncher;
    private ToggleBarRootView mToggleBarRoot;
    private FrameLayout mToggleBarParent;
    /**
     * The top of the stack is the visible state. isOrderLegal only lets a state be pushed onto
     * main, main onto anything, or wallpaper entry and detail onto each other.
     */
    private Stack<ToggleBarBaseState> mStateStack;
    /**
     * State name from an incoming intent, such as "layout" or "icon", applied when toggle-bar mode
     * is entered; see stringValueOfState.
     */
    private String mPendingState;
    /**
     * Intent action that the next back press launches instead of popping a state; cleared once
     * used or when the bar is torn down.
     */
    private String mBackAction;
    /**
     * Left margin of the bar, captured in getToggleBarViewHeight and used to inset the outline on
     * both sides.
     */
    private int mToggleBarRootMarginLeft = 0;

    public ToggleBarManager(Launcher launcher) {
        mStateStack = new Stack<>();
        mLauncher = launcher;
        mToggleBarParent =  (FrameLayout) launcher.findViewById(R.id.toggle_bar_root_top);
        mToggleBarRoot = (ToggleBarRootView)launcher.findViewById(R.id.toggle_bar_root);
        mToggleBarParent.setOutlineProvider(mOutlineProvider);
        mToggleBarParent.setClipToOutline(true);
    }

    public ToggleBarRootView getToggleBarView() {
        return mToggleBarRoot;
    }

    public View getToggleBarRootView() {
        return mToggleBarParent;
    }

      /**
       * Raises the parent frame to elevation 1 or drops it to 0.
       */
      public void setToggleBarRootViewElevation(boolean lift){
    	if(mToggleBarParent != null){
    		mToggleBarParent.setElevation(lift ? 1 : 0);
    	}
      }

    /**
     * Runs when the launcher enters toggle-bar mode: shows the bar and brings it to the front,
     * then builds the first entries of the stack.
     */
    public void onToggleBarStateEnable() {
        if (mToggleBarRoot != null) {
            mToggleBarRoot.setVisibility(View.VISIBLE);
            mToggleBarRoot.bringToFront();
        }
        DebugLog.d(TAG, "onToggleBarStateEnable ");
        // Under one brand configuration the all-apps indicator arrow is hidden while the bar is
        // shown.
        if(VersionInfo.IS_REALME_BRAND && mLauncher.getAppsView() instanceof ColorAllAppsContainerView){
            ((ColorAllAppsContainerView)mLauncher.getAppsView()).hideIndicatorArrow();
        }
        mLauncher.getWorkspace().updateAssistScreenPoint(false);
        // With a pending target, main is created and pushed without being resumed, so only the
        // target pushed on top of it is resumed. The pending name is consumed here.
        if (!TextUtils.isEmpty(mPendingState)) {
            ToggleBarMainState mainState = new ToggleBarMainState(mLauncher);
            mainState.create();
            mStateStack.push(mainState);
            changeToggleBarState(stringValueOfState(mPendingState), -1);
            mPendingState = null;
        } else {
            // With no pending target the top is normally null, and a main state is the only kind
            // isOrderLegal accepts onto an empty stack.
            ToggleBarMainState mainState = new ToggleBarMainState(mLauncher);
            changeToggleBarState(mainState, -1);
        }
    }

    /**
     * Runs after the exit transition: empties the stack, drops the back action, hides the bar and
     * restores its single-line height for the next entry.
     */
    public void onToggleBarStateDisableTransitionEnd() {
        DebugLog.d(TAG, "onToggleBarStateDisableTransitionEnd");
        clearStateStack();
        mBackAction = null;
        if (mToggleBarRoot != null) {
            mToggleBarRoot.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams lp = mToggleBarRoot.getLayoutParams();
            lp.height = mLauncher.getResources().getDimensionPixelSize(R.dimen.toggle_bar_single_line_height);
            mToggleBarRoot.setLayoutParams(lp);
        }
    }

    /**
     * Ignores null, a state equal to the current top, and orders rejected by isOrderLegal.
     * Otherwise it records the old top's content height, pauses it with requestedOrientation
     * (callers here pass -1), then creates, pushes and resumes the new state.
     */
    public void changeToggleBarState(final ToggleBarBaseState state, final int requestedOrientation) {
        DebugLog.i(TAG, "changeToggleBarState: state=" + state);
        if (state == null) {
            return;
        }
        ToggleBarBaseState topState = getTopState();
        if (topState != null && topState.equals(state)) {
            DebugLog.w(TAG, "changeToggleBarState, topState = " + topState
                    + ", state = " + state);
            return;
        }
        // For example, pushing icon onto layout is rejected, while pushing icon onto main is
        // allowed.
        if (!isOrderLegal(topState, state)) return;
        if (topState != null) {
            mCurrentToggleBarHeight = topState.getToggleBarContentHeight();
            topState.pause(requestedOrientation);
        }
        state.create();
        mStateStack.push(state);
        state.resume(false);
    }

    public ToggleBarBaseState getTopState() {
        if (mStateStack.isEmpty()) {
            return null;
        }
        return mStateStack.peek();
    }

    /**
     * Returns true when the press was used. A pending back action comes first: the top state is
     * paused and that action's activity is started with REQUEST_CODE_FOR_BACK_TO_SETTINGS.
     * Otherwise the top state may handle the press itself; if it does not, it is destroyed and
     * popped and the state below resumes. Returns false when the stack was already empty or when
     * the pop emptied it.
     */
    public boolean onBackPressed() {
        DebugLog.d(TAG, "onBackPressed -- mBackAction = " + mBackAction);

        ToggleBarBaseState topState = getTopState();
        if (topState instanceof ToggleBarMainState) {
            mLauncher.setWaitingForResult(null);
        }
        if (!TextUtils.isEmpty(mBackAction)) {
            if (topState != null) topState.pause(-1, true);
            startActivityByAction(mBackAction, REQUEST_CODE_FOR_BACK_TO_SETTINGS);
            mBackAction = null;
            return true;
        } else if (!mStateStack.isEmpty()) {
            if (topState != null) {
                boolean stateBackProcess = topState.onBackPressed();
                if (stateBackProcess) return true;
                mCurrentToggleBarHeight = topState.getToggleBarContentHeight();
                topState.destroy(true);
                mStateStack.pop();
                if (mStateStack.isEmpty()) return false;
                ToggleBarBaseState nextState = mStateStack.peek();
                nextState.resume(true);
            }
            return true;
        }
        return false;
    }

    /**
     * With exactly one state, a matching top is paused, destroyed and popped, and nothing is
     * resumed afterwards. With an empty stack the state is only destroyed. With more, a destroyed
     * or non-top state is ignored. Otherwise the top is popped before it is destroyed, its height
     * is recorded, and the new top resumes with the same animate flag.
     */
    public void finish(ToggleBarBaseState state, boolean animate) {
        DebugLog.d(TAG, "finish state = " + state);
        if (state == null) {
            DebugLog.w(TAG, "finish, null state!");
            return;
        }
        if (mStateStack.size() == 1) {
            if (state == mStateStack.peek()) {
                state.pause(-1);
                state.destroy(animate);
                mStateStack.pop();
            } else {
                DebugLog.w(TAG, "finish, state error! state = " + state + ", peekState = " + mStateStack.peek());
            }
            return;
        }
        ToggleBarBaseState topState = getTopState();
        if (topState == null) {
            state.destroy(animate);
            return;
        }
        if (state.isDestroyed()) {
            DebugLog.w(TAG, "state is destroyed! state = " + state);
            return;
        }
        if (topState != state) {
            DebugLog.w(TAG, "finish, The editor state to be finished is not at the top of the stack: "
                            + state + ", topState: " + topState);
            return;
        }
        if (!mStateStack.isEmpty()) {
            mStateStack.pop();
        }
        mCurrentToggleBarHeight = state.getToggleBarContentHeight();
        state.destroy(animate);
        if (!mStateStack.isEmpty()) {
            ToggleBarBaseState nextState = getTopState();
            if (nextState != null) nextState.resume(animate);
        }
    }

    /**
     * Pops and destroys every state without animation, then resets the recorded height to 0.
     */
    public void clearStateStack() {
        DebugLog.d(TAG, "clearStateStack");
        while (!mStateStack.isEmpty()) {
            ToggleBarBaseState target = mStateStack.pop();
            target.destroy(false);
        }
        mStateStack.clear();
        mCurrentToggleBarHeight = 0;
    }

    public void destroy() {
        DebugLog.d(TAG, "destroy");
        clearStateStack();
        mBackAction = null;
        if (mToggleBarRoot != null) {
            mToggleBarRoot.removeAllViews();
        }
    }

    public void notifyToggleBarDataChange() {
        ToggleBarBaseState topState = getTopState();
        if (topState != null) {
            topState.notifyDataChange();
        }
    }

    /**
     * Forwarded only while the launcher is in toggle-bar mode. Every state in the stack gets the
     * change, not just the top, starting from the bottom of the stack.
     */
    public void onToggleBarItemParamsChanged(ItemInfo itemInfo) {
        if (!mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR)) {
            DebugLog.d(TAG, "not in togglebar state, itemInfo = " + itemInfo);
            return;
        }
        for (ToggleBarBaseState state : mStateStack) {
            state.onToggleBarItemParamsChanged(itemInfo);
        }
    }

    /**
     * Each entry starts with ", state = ", so an empty stack gives an empty string.
     */
    public String dumpStateStack() {
        StringBuilder sb = new StringBuilder();
        for (ToggleBarBaseState state : mStateStack) {
            sb.append(", state = " + state);
        }
        return sb.toString();
    }

    public boolean isStackEmpty() {
        return mStateStack.isEmpty();
    }

    /**
     * Uses the layout-params height unless it is MATCH_PARENT or WRAP_CONTENT; then it returns the
     * measured height, which is 0 before the first measure.
     */
    private int getToggleBarLpHeight() {
        if (mToggleBarRoot == null) return 0;
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)mToggleBarRoot.getLayoutParams();
        if (flp.height == FrameLayout.LayoutParams.MATCH_PARENT
                || flp.height == FrameLayout.LayoutParams.WRAP_CONTENT) {
            return mToggleBarRoot.getMeasuredHeight();
        }
        return flp.height;
    }

    private int getToggleBarLpWidth() {
        if (mToggleBarRoot == null) return 0;
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)mToggleBarRoot.getLayoutParams();
        if (flp.width == FrameLayout.LayoutParams.MATCH_PARENT
                || flp.width == FrameLayout.LayoutParams.WRAP_CONTENT) {
            return mToggleBarRoot.getMeasuredWidth();
        }
        return flp.width;
    }

    /**
     * true selects the width and false the height.
     */
    public int getToggleBarLpSize(boolean widthSize) {
        return widthSize ? getToggleBarLpWidth() : getToggleBarLpHeight();
    }

    public int getCurrentToggleBarHeight() {
        return mCurrentToggleBarHeight;
    }

    /**
     * Vertical space the bar takes up: the top state's content height, or the single-line height
     * with no state, plus the bottom margin and the bottom spacing dimension. For example, a 300
     * px state with a 20 px margin and 16 px spacing gives 336. It also stores the left margin
     * that the outline provider reads, so the outline depends on this method having been called.
     */
    public int getToggleBarViewHeight() {
        if (mToggleBarRoot == null) return 0;
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)mToggleBarRoot.getLayoutParams();
        mToggleBarRootMarginLeft = flp.leftMargin;
        ToggleBarBaseState topState = getTopState();
        int bottomSpacing = mLauncher.getResources().getDimensionPixelSize(R.dimen.toggle_bar_layout_margin_bottom);
        return topState != null ? (topState.getToggleBarContentHeight() + flp.bottomMargin + bottomSpacing) :
                (mLauncher.getResources().getDimensionPixelSize(R.dimen.toggle_bar_single_line_height) + flp.bottomMargin + bottomSpacing);
    }


    /**
     * Handles a launcher intent that names a toggle-bar state. A "layout" request stops early when
     * the launcher lock check succeeds. The pending state and back action are stored here, and the
     * posted task reads them later. If the bar is already stable in toggle-bar mode, the task
     * switches the state in place. Otherwise it clears the stack and enters toggle-bar mode, where
     * onToggleBarStateEnable uses mPendingState.
     */
    public void gotoToggleBarOnLauncherNewIntent(final String pendingState, String backAction) {
        if ("layout".equals(pendingState) && Utilities.checkLauncherLockedAndToast(mLauncher)) {
            return;
        }
        mLauncher.mHandler.post(() -> {
                ToggleBarBaseState topState = getTopState();
                DebugLog.i(TAG, "gotoToggleBarOnLauncherNewIntent: topState=" + topState);
                if (topState != null && mLauncher.getStateManager().isInStableState(ColorBaseLauncherState.TOGGLE_BAR)) {
                    // States above the main state are finished so that isOrderLegal allows the
                    // target from the new top.
                    while (topState != null && !topState.isInMainState()) {
                        finish(topState, false);
                        // Stops when finish did not remove the top, which would otherwise loop
                        // forever.
                        if (getTopState() == topState) break;
                        topState = getTopState();
                    }
                    changeToggleBarState(stringValueOfState(pendingState), -1);
                    mPendingState = null;
                } else {
                    clearStateStack();
                    mLauncher.getStateManager().goToState(ColorBaseLauncherState.TOGGLE_BAR);
                }
        });
        mPendingState = pendingState;
        mBackAction = backAction;
    }

    public boolean hasPendingState() {
        return !TextUtils.isEmpty(mPendingState);
    }

    public void setPendingState(String pendingState) {
        mPendingState = pendingState;
    }

    /**
     * Maps a state name to a new state instance. "wallpaper" and "wallpaper_entry" both give the
     * wallpaper entry state, and any unknown name falls back to main with a warning. A null name
     * throws, because a switch on a String dereferences it.
     */
    private ToggleBarBaseState stringValueOfState(String stateString) {
        ToggleBarBaseState targetState = null;
        switch (stateString) {
            case "layout": {
                targetState = new ToggleBarLayoutState(mLauncher);
            }
            break;
            case "icon": {
                targetState = new ToggleBarIconState(mLauncher);
            }
            break;
            case "widget": {
                targetState = new ToggleBarWidgetState(mLauncher);
            }
            break;
            case "wallpaper":
            case "wallpaper_entry": {
                targetState = new ToggleBarWallpaperEntryState(mLauncher);
            }
            break;
            case "effect": {
                targetState = new ToggleBarEffectState(mLauncher);
            }
            break;
            default:
                targetState = new ToggleBarMainState(mLauncher);
                DebugLog.w(TAG, "gotoToggleBarOnLauncherNewIntent -- stateString = " + stateString);
        }
        return targetState;
    }

    /**
     * Starts the activity as a new task kept out of recents, with the key_from extra; if no
     * activity is found, the error is only logged.
     */
    public void startActivityByAction(String action, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setAction(action);
            intent.putExtra(KEY_WALLPAPER_SETTING, VALUE_WALLPAPER_SETTING);
            mLauncher.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            DebugLog.i(TAG , "startColorWallpaperCategorySettingActivity e =" + e);
        }
    }

    /**
     * Like startActivityByAction, but targets an explicit component and adds no flags.
     */
    public void startActivityByComponentName(ComponentName componentName, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.putExtra(KEY_WALLPAPER_SETTING, VALUE_WALLPAPER_SETTING);
            mLauncher.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            DebugLog.i(TAG , "startColorWallpaperCategorySettingActivity e =" + e);
        }
    }

    public Rect getToggleBarRootViewRect() {
        Rect toggleBarRootViewRect = new Rect();
        mToggleBarRoot.getHitRect(toggleBarRootViewRect);
        toggleBarRootViewRect.top += mToggleBarRoot.getTranslationY();
        toggleBarRootViewRect.bottom += mToggleBarRoot.getTranslationY();
        return toggleBarRootViewRect;
    }

    /**
     * Chooses the height the same way as getToggleBarViewHeight, but adds no margin or spacing.
     */
    public int getToggleBarViewStateHeight() {
        int toggleBarHeight;
        ToggleBarBaseState topState = getTopState();
        if (topState != null) {
            toggleBarHeight =  topState.getToggleBarContentHeight();
        } else {
            toggleBarHeight = mLauncher.getResources().getDimensionPixelSize(R.dimen.toggle_bar_single_line_height);
        }
        return toggleBarHeight;
    }

    /**
     * True only when the stored back action is UX_PERSONAL_ACTION.
     */
    public boolean getNeedInitFirstPage() {
        if (mBackAction != null && mBackAction.equals(UX_PERSONAL_ACTION)) {
            return true;
        }
        return false;
    }

    /**
     * A null top passes only when the new state is main, so the first push onto an empty stack
     * must be a main state.
     */
    private boolean isOrderLegal(ToggleBarBaseState topState, ToggleBarBaseState state) {
        return topState instanceof ToggleBarMainState || state instanceof ToggleBarMainState ||
                (topState instanceof ToggleBarWallpaperDetailState && state instanceof ToggleBarWallpaperEntryState) ||
                (topState instanceof ToggleBarWallpaperEntryState && state instanceof ToggleBarWallpaperDetailState);
    }

    /**
     * Rounded rectangle inset on both sides by the bar's left margin. An outline alpha of 0
     * removes the shadow, while the outline still clips.
     */
    ViewOutlineProvider mOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            int radius = mLauncher.getResources().getDimensionPixelSize(R.dimen.toggle_bar_background_radius);
            outline.setRoundRect(mToggleBarRootMarginLeft, 0, view.getWidth() - mToggleBarRootMarginLeft, view.getHeight(), radius);
            outline.mAlpha = 0;
        }
    };

}
