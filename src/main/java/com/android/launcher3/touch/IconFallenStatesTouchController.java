/*
 * Turns an upward swipe that starts in a narrow band at the left or right screen edge of the home
 * workspace into an icon pull-down gesture, and drives the workspace's fallen-icon animation from
 * it. onControllerInterceptTouchEvent records the down point, then runs a chain of guards: a
 * cooldown, the settings switch, modes, orientation, gesture direction and launcher state. It
 * claims the gesture only when shouldIconFallen places the down point inside an edge band. After
 * that, onControllerTouchEvent passes moves to handleActionMove and ends the gesture on up or
 * cancel through touchUp and resetFallenIcons. A static timestamp blocks new intercepts for 350 ms
 * after each reset.
 */
package com.android.launcher3.touch;

import static com.android.launcher3.testing.TestProtocol.stateOrdinalToString;
import static com.oppo.launcher.DebugLog.ASSERT_DEBUG;
import static com.oppo.launcher.DebugLog.d;
import static com.oppo.launcher.DebugLog.debug;
import static com.oppo.launcher.DebugLog.w;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Toast;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.util.TouchController;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.VibratorUtils;
import com.oppo.launcher.model.ChildrenModeManager;
import com.oppo.launcher.settings.LauncherIconFallenFragment;

/**
 * Per-gesture fields are re-armed on each ACTION_DOWN and cleared again by resetFallenIcons, so
 * the intercept and touch paths must see one gesture's events in order.
 */
public class IconFallenStatesTouchController implements TouchController,
        Launcher.ILauncherLifecycleObserver {

    private static final String TAG = "IconFallenStatesTouchController";
    private static final boolean DEBUG = true;

    private com.android.launcher3.Launcher mLauncher;

    private SharedPreferences mSharePf;

    /**
     * Width in pixels of each edge band; re-read on every ACTION_DOWN because drawer mode uses a
     * different dimension.
     */
    private int mTricFallenIconsThreshold;

    private int mTouchSlop;

    private float mTouchDownX;
    private float mTouchDownY;

    /**
     * Y of the event that triggered the pull; handleActionMove measures pull distance from here
     * rather than from mTouchDownY, so slop already travelled is not counted.
     */
    private float mTriggerTouchDownY;

    /**
     * True from a claimed pull until resetFallenIcons; also returned by isInFalling.
     */
    private boolean mIsTricFallenIcons = false;
    /**
     * Once set past the maximum distance, it latches every later move of the gesture into the
     * complete branch of handleActionMove until the next ACTION_DOWN clears it.
     */
    private boolean mVibrate = false;
    private VelocityTracker mVelocityTracker;

    /**
     * Position of the previous move; isScaledEnable requires the finger to move more than the slop
     * from here before scaling again.
     */
    private float mLastTouchX;
    private float mLastTouchY;

    public static final int ICON_FALLEN_DIRETION_LEFT = 0;
    public static final int ICON_FALLEN_DIRETION_RIGHT = 1;
    /**
     * Set by shouldIconFallen and passed to every workspace pull call.
     */
    private int mIconFallenDirection;

    /**
     * Pull distance in pixels at which the pull completes; also the divisor for the auto-fall
     * progress.
     */
    private int mFallenIconMaxDistance;
    /**
     * Distance applied at the last tracked move; 0 means no tracked step yet or a completed step.
     */
    private float mLastDistance;

    /**
     * Computed once per ACTION_DOWN and kept for every later event of the same gesture.
     */
    private boolean mNoIntercept;

    /**
     * Static, so the cooldown it starts applies to every instance.
     */
    private static long sLastIconFallenTime;

    private static final int TOUCH_ICON_FALLEN_DURATION = 350;

    private static final int MAX_ICON_FALLEN_TOUCH_VELOCITY_DURATION = 200;
    private static final int MAX_ICON_FALLEN_TOUCH_VELOCITY = 1000;
    private static final int MAX_ICON_FALLEN_TOUCH_CALCULATE_VELOCITY = 2000;

    /**
     * Jump in pixels between two tracked moves above which the pull switches to the automatic
     * fall.
     */
    private static final int AUTO_ICON_FALLEN_THRESHOLD = 40;
    private boolean mIsAutoFallen = false;
    /**
     * True once reset has run; resetFallenIcons does nothing while it is set.
     */
    private boolean mResetFallenIcons = false;
    /**
     * Keeps the empty-workspace toast to one per gesture.
     */
    private boolean mNoIconToastShow = false;

    public IconFallenStatesTouchController(com.android.launcher3.Launcher launcher) {
        mLauncher = launcher;
        mSharePf = LauncherSharedPrefs.getLauncherPrefs(mLauncher.getApplicationContext());
        mTouchSlop = mLauncher.getResources().getDimensionPixelSize(R.dimen.touch_slop);
        mFallenIconMaxDistance = launcher.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_max_distance);
    }

    // we rely upon sequential delivery of touch events across different onTouchEvent calls.
    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // The intercept method is called again for each event until it returns true, so the down
        // values stored here are reused by every later check of the gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            mVibrate = false;
            mIsTricFallenIcons = false;
            mTouchDownX = ev.getX();
            mTouchDownY = ev.getY();
            if (LauncherModeManager.getInstance().isInDrawerMode()) {
                mTricFallenIconsThreshold = mLauncher.getResources().getDimensionPixelOffset(
                        R.dimen.icon_fallen_tric_distance_drawer_mode);
            } else {
                mTricFallenIconsThreshold = mLauncher.getResources().getDimensionPixelOffset(
                        R.dimen.icon_fallen_tric_distance);
            }

            mNoIconToastShow = false;
            // The overlay check runs only on the down event; its result blocks the whole gesture.
            mNoIntercept = !canInterceptTouch(ev);
            if (ASSERT_DEBUG) {
                d(TAG, "onControllerInterceptTouchEvent -- ACTION_DOWN, mTouchDownX = " + mTouchDownX + ", mTouchDownY = " +  mTouchDownY + " , mNoIntercept = " + mNoIntercept);
            }
        }
        if (mNoIntercept) {
            return false;
        }
        // Example: a reset at 1000 ms followed by a move at 1200 ms gives 200 < 350, so the event
        // is not intercepted.
        if (Math.abs(System.currentTimeMillis() - sLastIconFallenTime) < TOUCH_ICON_FALLEN_DURATION) {
            return false;
        }
        if (!isIconFallenSwitchOn(mLauncher)) {
            if (ASSERT_DEBUG) {
                w(TAG, "onControllerInterceptTouchEvent, IconFallen Switch is off, return false");
            }
            return false;
        }
        if (ChildrenModeManager.getInstance(mLauncher).isInChildrenMode()) {
            if (ASSERT_DEBUG) {
                w(TAG, "onControllerInterceptTouchEvent, In ChildrenMode return false");
            }
            return false;
        }
        if (!FeatureOption.IS_ICON_FALLEN_SUPPORT) {
            if (ASSERT_DEBUG) {
                w(TAG, "onControllerInterceptTouchEvent, isConfidentialVersion false");
            }
            return false;
        }

        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            if (ASSERT_DEBUG) {
                w(TAG, "onControllerInterceptTouchEvent, isInSimpleMode return false");
            }
            return false;
        }

        final DeviceProfile profile = mLauncher.getDeviceProfile();
        if (profile.isLandscape) {
            if (ASSERT_DEBUG) {
                w(TAG, "onControllerInterceptTouchEvent, is Landscape return false");
            }
            return false;
        }

        if (profile.isMultiWindowMode) {
            w(TAG, "onControllerInterceptTouchEvent, in multi mode, return false!");
            return false;
        }

        // A true result rejects the event. This happens until the finger has moved up past the
        // slop, more vertically than horizontally; it also rejects multi-touch and a down over a
        // scrollable widget. Because this check runs again on each move, an early rejection only
        // defers the decision.
        if (checkTouchEvent(mLauncher, ev, (int) mTouchDownX, (int) mTouchDownY)) {
            if (ASSERT_DEBUG) {
                w(TAG, "onControllerInterceptTouchEvent, checkTouchEvent false");
            }
            return false;
        }

        if (!canResponseTouchDetected(mLauncher)) {
            if (ASSERT_DEBUG) {
                w(TAG, "onControllerInterceptTouchEvent, canResponseTouchDetected false");
            }
            return false;
        }

        // shouldIconFallen tests the down X, not the current X, and sets mIconFallenDirection as a
        // side effect; it is skipped once a pull is already triggered.
        if (!mIsTricFallenIcons && shouldIconFallen()) {
            if (ASSERT_DEBUG) {
                w(TAG, "onControllerInterceptTouchEvent shouldIconFallen, shouldIconFallen true");
            }

            // With no icons the toast shows on the first qualifying move only; later moves of the
            // gesture just return false.
            if (mLauncher.getWorkspace().hasNoIcon()) {
                if (!mNoIconToastShow) {
                    Toast.makeText(mLauncher, mLauncher.getResources().getString(R.string.launcher_icon_fallen_toast), Toast.LENGTH_SHORT).show();
                    mNoIconToastShow = true;
                } else {
                    d(TAG, "No app icons to pull down");
                }
                return false;
            }

            // Same side choice as shouldIconFallen: with a threshold of 60 and a width of 1080, a
            // down at x 30 gives LEFT and a down at x 1050 gives RIGHT.
            mLauncher.getWorkspace().initIconFallenPara(mTouchDownX < mTricFallenIconsThreshold ? ICON_FALLEN_DIRETION_LEFT
                    : ICON_FALLEN_DIRETION_RIGHT, ev.getY());
            mIsTricFallenIcons = true;
            // Re-arms the reset guard so the coming up or cancel runs resetFallenIcons.
            mResetFallenIcons = false;
            mTriggerTouchDownY = ev.getY();
            mLauncher.getWorkspace().startHandingIconFallenState();
            return true;
        }
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            // handleActionMove returns true on every path shown, so the last touch position is
            // recorded on each move.
            case MotionEvent.ACTION_MOVE:
                if (!handleActionMove(ev)) {
                    return false;
                }
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel takes the same path as up, so an interrupted gesture still restores the icons
            // and starts the cooldown.
            case MotionEvent.ACTION_UP:
                touchUp();
                break;
        }
        return true;
    }

    /**
     * If the workspace reports the fallen state at release, the fallen-icon click runs before the
     * icons are reset.
     */
    private void touchUp() {
        if (mLauncher.getWorkspace().isInstateIconFallen()) {
            mLauncher.getWorkspace().performFallenIconClick();
        }
        resetFallenIcons();
    }

    /**
     * Runs at most once per triggered pull. mResetFallenIcons is cleared when a pull is intercepted
     * and when a move reaches the pulling branch of handleActionMove, so later cancels and ups are
     * no-ops. It also starts
     * the re-intercept cooldown.
     */
    public void resetFallenIcons() {
        d(TAG, "resetFallenIcons : mResetFallenIcons = " + mResetFallenIcons);
        if (!mResetFallenIcons) {
            mLauncher.getWorkspace().cancelAutoFallen();
            mLauncher.getWorkspace().resetFallenlIconsPostision();
            mLauncher.getWorkspace().endHandingIconFallenState();
            mIsTricFallenIcons = false;
            setIsAuto(false);
            mLastDistance = 0;
            releaseVelocityTracker();
            sLastIconFallenTime = System.currentTimeMillis();
            mResetFallenIcons = true;
        }
    }

    /**
     * Checks the launcher state manager for ICON_FALLEN_DOWN, which is a separate check from the
     * workspace method of the same name; the debug string is built on every call.
     */
    public boolean isInstateIconFallen() {
        debug(
            TAG,
            new StringBuilder(" isInstateIconFallen state = ")
                    .append(stateOrdinalToString(mLauncher.getStateManager().getState().ordinal))
                    .append(" isInstateIconFallen = ")
                    .append(mLauncher.getStateManager().getState() == ColorBaseLauncherState.ICON_FALLEN_DOWN)
                    .toString());
        return mLauncher.getStateManager().getState() == ColorBaseLauncherState.ICON_FALLEN_DOWN;
    }

    /**
     * Handles moves in three regimes: abort in overview, ignore during an unfinished auto fall,
     * and otherwise either scale the fallen icons or track the pull distance.
     */
    private boolean handleActionMove(MotionEvent ev) {
        if (mLauncher.isInState(LauncherState.OVERVIEW)) {
            w(TAG, "handleActionMove current status is OVERVIEW");
            resetFallenIcons();
            return  true;
        }

        // During an auto fall, moves are ignored until the launcher reaches ICON_FALLEN_DOWN.
        if (getIsAuto() && !isInstateIconFallen()) {
            w(TAG, "handleActionMove mIsAutoFallen is true, return. mIsAutoFallen = " + mIsAutoFallen);
            return true;
        }

        // Scaling branch: used before a pull is triggered or once the fallen state is reached. It
        // scales only while the workspace is fallen, the finger has moved more than the slop since
        // the last move, and horizontal speed is not too high.
        if (!mIsTricFallenIcons || isInstateIconFallen()) {
            if (mLauncher.getWorkspace().isInstateIconFallen()) {
                if (!isScaledEnable(ev, mLastTouchX, mLastTouchY)) {
                    return true;
                }
                if (isMovedOverMaxVelocity(ev)) {
                    return true;
                }
                mLauncher.getWorkspace().iconFallenScale(ev.getX(), ev.getY());
            }
        } else {
            // Any pulling move re-arms the reset so the next up or cancel restores the icons.
            mResetFallenIcons = false;
            // Positive when the finger is above the trigger point; for example a trigger at y 1500
            // and a move at y 1380 give 120.
            int distance = (int) (mTriggerTouchDownY - ev.getY());
            d(TAG, "handleActionMove enter distance =  " + distance + " mLastDistance = " + mLastDistance);
            if (distance > 0) {
                // Example: mLastDistance 100 and distance 150 give a jump of 50 > 40, so the pull
                // goes automatic. With a maximum of 400, the progress passed is 1 - 100/400 =
                // 0.75.
                if (distance - mLastDistance > AUTO_ICON_FALLEN_THRESHOLD && !mVibrate) {
                    setIsAuto(true);
                    // When no tracked step has happened yet, a zero-distance step is applied
                    // before the auto fall starts.
                    if (mLastDistance == 0) {
                        mLauncher.getWorkspace().iconFallenWithDistance(mIconFallenDirection,  0);
                    }
                    mLauncher.getWorkspace().iconFallenAuto(mIconFallenDirection, 1 - mLastDistance / mFallenIconMaxDistance);
                    w(TAG, "handleActionMove got to auto fallen state.");
                } else if (distance <= mFallenIconMaxDistance && !mVibrate) {
                    mVibrate = false;
                    mLauncher.getWorkspace().iconFallenWithDistance(mIconFallenDirection,  distance);
                    mLastDistance = distance;
                } else {
                    d(TAG, "handleActionMove iconFallenComplete ");
                    mLauncher.getWorkspace().iconFallenWithDistance(mIconFallenDirection,  mFallenIconMaxDistance);
                    d(TAG, "mVibrate = " + mVibrate);
                    if (!mVibrate) {
                        mVibrate = true;
                        VibratorUtils.vibrate(mLauncher, 69);
                    }
                    mLauncher.getWorkspace().iconFallenComplete(mIconFallenDirection);
                    mLastDistance = 0;
                }
            } else {
                // Moves below the trigger point leave the icons as they are.
                w(TAG, "handleActionMove distance is negative, return.");
            }
        }
        return true;
    }

    private boolean getIsAuto() {
        return mIsAutoFallen;
    }

    private void setIsAuto(boolean isAuto) {
        mIsAutoFallen = isAuto;
    }

    /**
     * Example: with a threshold of 60 on a 1080-pixel screen, a down X below 60 or above 1020
     * qualifies; anything between returns false and leaves the direction unchanged.
     */
    private boolean shouldIconFallen() {
        if (mTouchDownX < mTricFallenIconsThreshold || mTouchDownX > (Utilities.getScreenWidth() - mTricFallenIconsThreshold)) {
            if (mTouchDownX < mTricFallenIconsThreshold) {
                mIconFallenDirection = ICON_FALLEN_DIRETION_LEFT;
            } else {
                mIconFallenDirection = ICON_FALLEN_DIRETION_RIGHT;
            }
            return true;
        }

        debug(TAG, "shouldIconFallen false mTouchDownX = " + mTouchDownX + " TRIC_FALLEN_ICONS_THRESHOLD = " + mTricFallenIconsThreshold + " Utilities.getScreenWidth() = " + Utilities.getScreenWidth());
        return false;
    }

    /**
     * Reads the on/off preference, falling back to the settings fragment's default value.
     */
    private boolean isIconFallenSwitchOn(com.android.launcher3.Launcher launcher) {
        return mSharePf.getBoolean("sp_key_icon_fallen_switch", LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE);
    }

    /**
     * True only in NORMAL state with no floating view open, no page transition, window focus held,
     * no keyguard-dismiss animation, and the assist screen hidden.
     */
    private boolean canResponseTouchDetected(com.android.launcher3.Launcher launcher) {
        if (!launcher.isInState(LauncherState.NORMAL)) {
            debug(TAG, "isInState NORMAL false");
            return false;
        }
        if (AbstractFloatingView.getTopOpenView(launcher) != null) {
            debug(TAG, "getTopOpenView false");
            return false;
        }
        if (launcher.getWorkspace().isPageInTransition()) {
            debug(TAG, "isPageInTransition false");
            return false;
        }
        if (!launcher.getWorkspace().hasWindowFocus()) {
            debug(TAG, "hasWindowFocus false");
            return false;
        }
        if (launcher.getWorkspace().isDismissKeyguardAnimating()) {
            debug(TAG, "isDismissKeyguardAnimating true");
            return false;
        }
        if (!((Launcher) launcher).isAssistScreenShown()) {
            return true;
        }
        debug(TAG, "isAssistScreenShown false");
        return false;
    }

    /**
     * A true result rejects the event. Passing requires upward travel past the slop, a single
     * pointer whose id is at most 0, and a down point not on a scrollable app widget.
     */
    private boolean checkTouchEvent(com.android.launcher3.Launcher launcher, MotionEvent ev, int downX, int downY) {
        if (!isXMovedOverSlop(ev)) {
            debug(TAG, "isXMovedOverSlop: true");
            return true;
        }
        if ((ev.getPointerId(0) <= 0) && ev.getPointerCount() < 2) {
            if (!launcher.getWorkspace().isTouchScrollAppWidget(downX, downY)) {
                return false;
            }
            debug(TAG, "isTouchScrollAppWidget: true");
            return true;
        }
        debug(TAG, "getPointerId getPointerCount: true, getPointerCount = " + ev.getPointerCount());
        return true;
    }

    /**
     * Returns false only when the overlay is scrolling and the event carries the overlay flag.
     */
    private boolean canInterceptTouch(MotionEvent ev) {
        // Edge flag 0x100 marks an event that belongs to the overlay scroll
        boolean hasOverlayScroll = (ev.getEdgeFlags() & 0x100) != 0;
        if (mLauncher.isOverlayScrolling() && hasOverlayScroll) {
            d(TAG,"canInterceptTouch false");
            return false;
        }
        return true;
    }

    /**
     * Tests upward vertical travel: with a slop of 24, a down at y 1000 and a move to y 970 with
     * 10 px sideways give 30 > 24 and 30 > 10, so the result is true.
     */
    private boolean isXMovedOverSlop(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        int xDiff = (int) Math.abs(x - mTouchDownX);
        int yDiff = (int) Math.abs(y - mTouchDownY);
        int intScale = Math.round(mTouchSlop * 1.0f);
        return mTouchDownY - y > intScale && yDiff > xDiff;
    }

    /**
     * True when either axis moved more than the slop from the given point.
     */
    private boolean isScaledEnable(MotionEvent ev, float fromX, float fromY) {
        float x = ev.getX();
        float y = ev.getY();
        int xDiff = (int) Math.abs(x - fromX);
        int yDiff = (int) Math.abs(y - fromY);
        int intScale = Math.round(mTouchSlop * 1);
        if (xDiff > intScale || yDiff > intScale) {
            return true;
        }
        return false;
    }

    /**
     * Adds only move events to the tracker, which keeps accumulating until resetFallenIcons
     * releases it. The result is true when horizontal speed exceeds 2000 px per 200 ms.
     */
    private boolean isMovedOverMaxVelocity(MotionEvent ev) {
        final VelocityTracker tracker;
        if (ev.getAction() == (MotionEvent.ACTION_MOVE)) {
            acquireVelocityTrackerAndAddMovement(ev);
            tracker = mVelocityTracker;
            // Velocity is in pixels per 200 ms.
            tracker.computeCurrentVelocity(MAX_ICON_FALLEN_TOUCH_VELOCITY_DURATION);
            float velocityY = tracker.getYVelocity();
            float velocityX = tracker.getXVelocity();
            float vl = Math.abs(velocityX);

            debug(TAG, "isMovedOverMaxVelocity  vl = " + vl + " minvY = " + velocityY  + " minvX = " + velocityX + " ts = " + mTouchSlop);

            if (Math.abs(velocityX) > MAX_ICON_FALLEN_TOUCH_CALCULATE_VELOCITY) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tracker is obtained lazily on the first scaling move.
     */
    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * Recycled and nulled so the next gesture obtains a fresh tracker.
     */
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * True from a claimed pull until resetFallenIcons clears it.
     */
    public boolean isInFalling() {
        return mIsTricFallenIcons;
    }
}
