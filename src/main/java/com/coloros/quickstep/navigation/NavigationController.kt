/*
 * Derives the system navigation mode, a side-back touch flag and the gesture mistouch-prevention
 * flag from five settings observers, and pushes changes to three optional listeners. init attaches
 * listener objects to the observers and registers them for the current user. Each observer change
 * then recomputes only the affected values, in a fixed order: mode first, then touch bounds, then
 * mistouch state. The mistouch listener is notified last, so it reads the new flag. One shared
 * instance is reached through the companion's SingletonHolder, and all computed state lives in its
 * fields.
 */
package com.coloros.quickstep.navigation

import android.content.Context
import android.graphics.RectF
import android.os.UserHandle
import com.android.quickstep.SysUINavigationMode
import com.coloros.common.observer.IObserverListener
import com.coloros.quickstep.common.observers.NavStateObserver
import com.coloros.quickstep.common.observers.SwipeSideGestureMistouchPreventionObserver
import com.coloros.quickstep.common.observers.SwipeUpGestureKeysModeObserver
import com.coloros.quickstep.common.observers.SwipeUpGestureMistouchPreventionObserver
import com.coloros.quickstep.common.observers.VirtualKeyCombinationTypeObserver
import com.coloros.quickstep.gesture.helper.ColorGestureHelper
import com.coloros.quickstep.utils.LogUtils
import com.coloros.quickstep.utils.SingletonHolder
import kotlin.math.max
import kotlin.math.min

/**
 * Controller for handling navigation related operations.
 */
class NavigationController {
    companion object INSTANCE :SingletonHolder<NavigationController>(::NavigationController) {
        private const val TAG = "NavigationController"
        /**
         * Fraction of the shorter screen side used for the gesture area size.
         */
        private const val GESTURE_BOTTOM_AREA_PROP = 0.05f
    }

    /**
     * Written only by updateMistouchState; false outside nav states 2 and 3.
     */
    private var mIsMistouchPreventionActive: Boolean = false

    /**
     * True only while the nav state is 2 and the keys-mode state is also 2; see updateTouchBounds.
     */
    private var mIsSwipeUpGestureWithKeysModeSideBack = false

    /**
     * setSwipeTouchRegion copies into this object, so later changes to the caller's RectF do not
     * affect it. The getter returns this same instance.
     */
    private val mSwipeTouchRegion = RectF()

    private val mNavStateObserver = NavStateObserver()

    private val mVirtualKeyCombinationTypeObserver = VirtualKeyCombinationTypeObserver()

    private val mSwipeUpGestureKeysModeObserver = SwipeUpGestureKeysModeObserver()

    private val mSwipeUpGestureMistouchPreventionObserver = SwipeUpGestureMistouchPreventionObserver()

    private val mSwipeSideGestureMistouchPreventionObserver =
        SwipeSideGestureMistouchPreventionObserver()

    /**
     * Nav state feeds all three derived values, so this runs the full chain. The nav observer also
     * carries mMisTouchStateListener, so one nav change updates and notifies mistouch state twice.
     */
    private val mNavStateListener = object : IObserverListener {
        override fun onChange(selfChange: Boolean) {
            LogUtils.d(TAG, " mNavStateListener onChange")
            notifyModeChange()
            updateTouchBounds()
            updateMistouchState()
            notifyMistouchStateChange()
        }
    }

    private val mVirtualKeyCombinationTypeListener = object : IObserverListener {
        override fun onChange(selfChange: Boolean) {
            notifyModeChange()
        }
    }

    private val mSwipeUpGestureKeysModeListener = object : IObserverListener {
        override fun onChange(selfChange: Boolean) {
            notifyModeChange()
            updateTouchBounds()
        }
    }

    /**
     * Shared by the nav-state observer and both mistouch-prevention observers.
     */
    private val mMisTouchStateListener = object : IObserverListener {
        override fun onChange(selfChange: Boolean) {
            updateMistouchState()
            notifyMistouchStateChange()
        }
    }

    private var mModeChangeListener: ModeChangeListener? = null

    private var mTouchBoundsChangeListener: TouchBoundsChangeListener? = null

    private var mMistouchStateChangeListener: MistouchStateChangeListener? = null

    /**
     * Initialize navigation controller.
     *
     * @param context Function context
     */
    fun init(context: Context) {
        mNavStateObserver.addListener(mNavStateListener)
        mNavStateObserver.addListener(mMisTouchStateListener)
        mNavStateObserver.register(context.applicationContext, UserHandle.myUserId(), false)

        mVirtualKeyCombinationTypeObserver.addListener(mVirtualKeyCombinationTypeListener)
        mVirtualKeyCombinationTypeObserver.register(context.applicationContext, UserHandle.myUserId(), false)

        mSwipeUpGestureKeysModeObserver.addListener(mSwipeUpGestureKeysModeListener)
        mSwipeUpGestureKeysModeObserver.register(context.applicationContext, UserHandle.myUserId(), false)

        mSwipeUpGestureMistouchPreventionObserver.addListener(mMisTouchStateListener)
        mSwipeUpGestureMistouchPreventionObserver.register(context.applicationContext, UserHandle.myUserId(), false)

        mSwipeSideGestureMistouchPreventionObserver.addListener(mMisTouchStateListener)
        mSwipeSideGestureMistouchPreventionObserver.register(context.applicationContext, UserHandle.myUserId(), false)

        // Installed here, so any mistouch listener set earlier is replaced.
        setMistouchStateChangeListener(ColorGestureHelper.getMistouchStateChangeListener())

        // Syncs derived state with current observer values. The mistouch listener is not notified
        // here, and the touch-bounds listener is called only if the flag turns true.
        updateTouchBounds()
        updateMistouchState()
    }

    /**
     * Initialize the observer states before the observers are registered.
     */
    fun initBeforeRegistered(context: Context) {
        mNavStateObserver.initStateIfNeed(context)
        mVirtualKeyCombinationTypeObserver.initStateIfNeed(context)
        mSwipeUpGestureKeysModeObserver.initStateIfNeed(context)
    }

    /**
     * Set the touch gesture region.
     *
     * @param region The region need to do gesture validation
     */
    fun setSwipeTouchRegion(region: RectF) {
        mSwipeTouchRegion.set(region)
    }

    /**
     * Return the touch gesture region.
     *
     * @return The region need to do gesture validation
     */
    val swipeTouchRegion: RectF
        get() = mSwipeTouchRegion

    /**
     * Set mode change listener and calculate mode.
     *
     * @param listener Listener to be activated when mode change
     */
    fun setModeChangeListener(listener: ModeChangeListener): SysUINavigationMode.Mode {
        mModeChangeListener = listener
        // Returns the current mode at once, so the caller need not wait for a change.
        return calculateSpecificNavigationMode()
    }

    /**
     * Set touch region change listener.
     *
     * @param listener Listener to be activated when touch region change
     */
    fun setTouchBoundsChangeListener(listener: TouchBoundsChangeListener) {
        mTouchBoundsChangeListener = listener
    }

    /**
     * Release touch region change listener resource.
     */
    fun releaseTouchBoundChangeListener() {
        mTouchBoundsChangeListener = null
    }

    /**
     * Set mistouch state change listener.
     *
     * @param listener Listener to be activated when mistouch state changes
     */
    fun setMistouchStateChangeListener(listener: MistouchStateChangeListener) {
        mMistouchStateChangeListener = listener
    }

    /**
     * Check whether the system is in swipe up gesture with keys mode.
     *
     * @return true if it is, else false
     */
    val isSwipeUpGestureWithKeysModeSideBack: Boolean
        get() = mIsSwipeUpGestureWithKeysModeSideBack

    /**
     * Check whether gesture mistouch prevention is active.
     *
     * @return true if it is active, else false
     */
    val isGestureMistouchPreventionActive: Boolean
        get() = mIsMistouchPreventionActive

    /**
     * Get color gesture area size.
     *
     * @param screenWidth Width of screen
     * @param screenHeight Height of screen
     * @return Size of gesture area
     */
    fun getColorGestureAreaSize(screenWidth: Int, screenHeight: Int): Int {
        // Only the shorter side affects the result; the longer one is just logged. Example: 1080 x
        // 2400 gives 1080 * 0.05 = 54.
        val screenWidthValue = min(screenWidth, screenHeight)
        val screenHeightValue = max(screenWidth, screenHeight)
        LogUtils.d(TAG, "getColorGestureAreaSize() screenWidth=$screenWidthValue, screenHeight=$screenHeightValue")
        return (screenWidthValue * GESTURE_BOTTOM_AREA_PROP).toInt()
    }

    /**
     * Nav state 2 is the same value that enables the swipe-up branches in
     * calculateSpecificNavigationMode and updateMistouchState.
     */
    val isSwipeUpGesture: Boolean
        get() = mNavStateObserver.state == 2

    /**
     * Nav state 0 or 1 uses the key combination type: 2 or 3 gives TWO_BUTTONS, otherwise
     * THREE_BUTTONS. State 2 uses the keys-mode state: 1 or 2 gives NO_BUTTON, otherwise
     * THREE_BUTTONS_GESTURE. State 3 is NO_BUTTON, and any other value keeps the THREE_BUTTONS
     * default.
     */
    private fun calculateSpecificNavigationMode(): SysUINavigationMode.Mode {
        var mode = SysUINavigationMode.Mode.THREE_BUTTONS
        when (mNavStateObserver.state) {
            0, 1 -> {
                LogUtils.d(
                    TAG, " calculateSpecificNavigationMode: virtualKeyCombinationType = "
                            + mVirtualKeyCombinationTypeObserver.state
                )
                mode = when (mVirtualKeyCombinationTypeObserver.state) {
                    2, 3 -> SysUINavigationMode.Mode.TWO_BUTTONS
                    else -> SysUINavigationMode.Mode.THREE_BUTTONS
                }
            }
            2 -> {
                LogUtils.d(
                    TAG, " calculateSpecificNavigationMode: swipeUpGestureKeysMode = "
                            + mSwipeUpGestureKeysModeObserver.state
                )
                mode = when (mSwipeUpGestureKeysModeObserver.state) {
                    1, 2 -> SysUINavigationMode.Mode.NO_BUTTON
                    else -> SysUINavigationMode.Mode.THREE_BUTTONS_GESTURE
                }
            }
            3 -> {
                mode = SysUINavigationMode.Mode.NO_BUTTON
            }
        }
        LogUtils.d(
            TAG, " calculateSpecificNavigationMode: mode = "
                    + mode + ", mNavStateObserver = " + mNavStateObserver.state
        )
        return mode
    }

    private fun updateTouchBounds() {
        val swipeUpGestureKeysModeWithKeysSideStart =
            (mNavStateObserver.state == 2
                    && mSwipeUpGestureKeysModeObserver.state == 2)
        // Notifies only on an actual flip, so repeated callbacks with unchanged states stay
        // silent.
        if (mIsSwipeUpGestureWithKeysModeSideBack != swipeUpGestureKeysModeWithKeysSideStart) {
            mIsSwipeUpGestureWithKeysModeSideBack = swipeUpGestureKeysModeWithKeysSideStart
            notifyTouchBoundsChange()
        }
    }

    private fun updateMistouchState() {
        // Each gesture nav state reads its own prevention setting: 2 the swipe-up one, 3 the side
        // one. In both, only state 1 counts as active.
        when (mNavStateObserver.state) {
            2 -> {
                mIsMistouchPreventionActive =
                    mSwipeUpGestureMistouchPreventionObserver.state == 1
            }

            3 -> {
                mIsMistouchPreventionActive =
                    mSwipeSideGestureMistouchPreventionObserver.state == 1
            }

            else -> {
                mIsMistouchPreventionActive = false
            }
        }
    }

    /**
     * Recomputes the mode on every call instead of caching it, so the listener gets a value built
     * from the observers' current states.
     */
    private fun notifyModeChange() {
        if (mModeChangeListener != null) {
            mModeChangeListener!!.onModeChange(calculateSpecificNavigationMode())
        }
    }

    private fun notifyTouchBoundsChange() {
        if (mTouchBoundsChangeListener != null) {
            mTouchBoundsChangeListener!!.onTouchBoundsChange()
        }
    }

    private fun notifyMistouchStateChange() {
        if (mMistouchStateChangeListener != null) {
            mMistouchStateChangeListener!!.onMistouchStateChange()
        }
    }

    /**
     * As fun interfaces, these listeners can be passed as Kotlin lambdas.
     */
    fun interface ModeChangeListener {
        /**
         * Interface to be activated when mode changis
         *
         * @param newMode New mode to set
         */
        fun onModeChange(newMode: SysUINavigationMode.Mode)
    }

    fun interface TouchBoundsChangeListener {
        /**
         * Interface to be activated when touch region change
         */
        fun onTouchBoundsChange()
    }

    fun interface MistouchStateChangeListener {
        /**
         * Interface to be activated when mistouch state change
         */
        fun onMistouchStateChange()
    }
}
