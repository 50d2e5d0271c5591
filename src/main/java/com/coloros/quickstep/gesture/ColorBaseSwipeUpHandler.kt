/*
 * Drives the swipe-up navigation gesture on top of the base handler: it picks where a released
 * gesture ends (home, recents, a new task or the last task) and draws every window surface frame
 * for the animations that follow. Finger movement reaches onDisplacementUpdate and
 * updateCurrentPosition, which decide whether the rapid-reaction panel may be shown and register
 * the preview-window animation builder with its helper. A launch interrupted by the gesture is
 * captured in onRecentsAnimationStart as currentAnimateRectF and windowCropProgress, which the
 * animation to home later continues from. Preview, float and mini window animations share
 * currentPreWindowRectF and currentPreWindowCropRect, so each one starts where the last one
 * stopped. The release point must be stored by onGestureEnded before calculateEndTarget runs in
 * the gestural-navigation paths.
 */
package com.coloros.quickstep.gesture

import android.animation.Animator
import android.app.ResourcesManager
import android.content.Context
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.OplusScreenDragUtil
import android.view.Surface
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Interpolator

import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.ColorLauncherAppTransitionManagerImpl
import com.android.launcher3.ColorLauncherAppTransitionValueAnimator
import com.android.launcher3.DeviceProfile
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.LauncherState
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.folder.Folder
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.DefaultDisplay
import com.android.launcher3.util.Executors
import com.android.launcher3.util.TraceHelper
import com.android.launcher3.views.FloatingIconView
import com.android.quickstep.BaseSwipeUpHandler
import com.android.quickstep.BaseSwipeUpHandlerV2
import com.android.quickstep.GestureState
import com.android.quickstep.InputConsumer
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.RecentsAnimationTargets
import com.android.quickstep.RecentsModel
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.ActiveGestureLog
import com.android.quickstep.util.RectFSpringAnim
import com.android.quickstep.util.ShelfPeekAnim
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.recents.model.ThumbnailData
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.android.systemui.shared.system.InputConsumerController
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat.SurfaceParams
import com.coloros.quickstep.gesture.helper.ColorInputInterceptHelper
import com.coloros.quickstep.gesture.helper.PhoneStateMonitorHelper
import com.coloros.quickstep.gesture.inputconsumer.ColorOverviewInputConsumer
import com.coloros.quickstep.misc.StatisticUtil
import com.coloros.quickstep.navigation.NavigationController
import com.coloros.quickstep.rapidreaction.RapidReactionWindowHelper
import com.coloros.quickstep.rapidreaction.ZoomWindowData
import com.coloros.quickstep.rapidreaction.ZoomWindowType
import com.coloros.quickstep.rapidreaction.utils.ColorRapidReactionAnimator
import com.coloros.quickstep.rapidreaction.utils.RapidReactionUtils
import com.coloros.quickstep.utils.FingerPrintUtils
import com.coloros.quickstep.utils.GpuBoostHelper
import com.coloros.quickstep.utils.LogUtils
import com.coloros.quickstep.utils.RoundCornerLoader
import com.coloros.quickstep.utils.VibrationUtils
import com.coloros.quickstep.views.ColorRecentsView
import com.oplus.splitscreen.OplusSplitScreenManager
import com.oplus.zoomwindow.OplusZoomWindowManager
import com.oppo.launcher.Launcher
import com.oppo.launcher.R

import java.util.function.Consumer

import kotlin.jvm.internal.Ref

/**
 * Generic over the activity and recents view it animates. The init block casts nothing, but
 * onLauncherStart casts this handler to View.OnApplyWindowInsetsListener, so each concrete
 * subclass has to implement that interface.
 */
abstract class ColorBaseSwipeUpHandler<T : StatefulActivity<out BaseState<*>?>, Q : RecentsView<out StatefulActivity<*>?>>(
    context: Context,
    deviceState: RecentsAnimationDeviceState,
    taskAnimationManager: TaskAnimationManager,
    gestureState: GestureState?,
    touchTimeMs: Long,
    continuingLastGesture: Boolean,
    inputConsumer: InputConsumerController?
) : BaseSwipeUpHandlerV2<T, Q>(
    context,
    deviceState,
    taskAnimationManager,
    gestureState,
    touchTimeMs,
    continuingLastGesture,
    inputConsumer
) {
    /**
     * Set only in onActivityInit, and only when the created activity is a Launcher whose
     * transition manager has this concrete type. Its interruptParam supplies needAnimateToCurrent,
     * isInterruptRectEmpty, the animate-to-current duration and the open progress of an
     * interrupted launch.
     */
    internal var appTransitionManager: ColorLauncherAppTransitionManagerImpl? = null
    /**
     * While its animator is started, applyWindowTransform hands it the simulator's rect instead of
     * applying the transform itself. It is cancelled when the window animation to home or any
     * window animation starts.
     */
    internal var animToCurrent: ColorLauncherAppTransitionValueAnimator? = null
    /**
     * Set to true when a forward preview-window animation starts. From then on, calculateEndTarget
     * turns any NEW_TASK result into LAST_TASK.
     */
    private var dontStartNewTask = false
    /**
     * Latched to true once the displacement passes the slop for a supported app. Nothing in this
     * class sets it back to false, so the support check in onDisplacementUpdate stops running
     * after that.
     */
    private var shouldShowRapidReachButton = false
    /**
     * True only between STATE_LAUNCHER_DRAWN and STATE_GESTURE_COMPLETED or
     * STATE_GESTURE_CANCELLED (see the listeners in init). updateCurrentPosition shows the panel
     * only while it is true.
     */
    private var canShowRapidReactionPanel = false
    /**
     * Starts true so the first check in onDisplacementUpdate can run. If the check stores false,
     * that check is never entered again for this handler.
     */
    private var isZoomWindowSupported = true
    /**
     * Last shelf state accepted by either one-argument setter. Both setters share it, so asking
     * for the state already stored is a no-op through either of them.
     */
    private var mShelfState = ShelfPeekAnim.ShelfAnimState.HIDE
    /**
     * Fraction of the crop still left to do, kept in the range 0 to 1. It is written by
     * onRecentsAnimationStart and by the animate-to-current updates. The first half of the home
     * animation starts its crop interpolation from this value rather than from 0.
     */
    private var windowCropProgress = 0f
    /**
     * Window bounds of an interrupted app launch. When it is non-empty, the animation to home
     * starts from this rect instead of deriving a start rect from the task view simulator.
     * Animate-to-current frames keep it up to date.
     */
    internal var currentAnimateRectF = RectF()
    /**
     * Last finger position. updateCurrentPosition compares against it so the panel helper is only
     * called when the point actually moves.
     */
    private val currentPoint = Point()
    /**
     * Release point stored by onGestureEnded. The gestural-navigation paths of calculateEndTarget
     * dereference it with !!, so it must be set before an end target is computed.
     */
    private var mUpPos: PointF? = null
    /**
     * Bounds of the window as last drawn by a preview or float/mini animation, and empty when no
     * preview is showing. A non-empty value makes createAnimateToHome take the zoom path and makes
     * preview animations start from here.
     */
    protected var currentPreWindowRectF = RectF()
    /**
     * Crop paired with currentPreWindowRectF, written on every frame of a preview animation. When
     * non-empty it becomes the starting crop of the next preview or float/mini animation.
     */
    protected var currentPreWindowCropRect = Rect()
    private var lastShift = 0f
    protected var isLandscape = false
    private var lastRawShift = 0f
    /**
     * Holds the result of showOverlapWithButtonAnimation. While it is true, applyWindowTransform
     * leaves the window surface alone so the panel helper's animation keeps control of it.
     */
    private var dontUpdateWindow = false
    /**
     * Handle from GpuBoostHelper, where -1 means none is open. Whichever comes first,
     * onRecentsAnimationCanceled or onSettledOnEndTarget, closes it and resets it to -1, so it is
     * closed only once.
     */
    private var gpuBoostFd = -1L
    /**
     * Physical display size. The home animation uses it in multi-window mode to shift the start
     * rect by the part of the screen the profile's available area leaves out.
     */
    private var realScreenSize = Point()
    /**
     * Built from the four inset fractions in the companion. On a 1080x2400 profile the region is
     * left 216, top 0, right 864, bottom 1920: a central band that excludes the bottom 480 px and
     * the side 216 px strips.
     */
    private val mGoHomeRegion: RectF
    private var gradientSlop: Float
    /**
     * Distance along the long side that a portrait drag must exceed before the panel check runs.
     * For example, a fraction of 0.1 on a 2400 px long side gives 240 px.
     */
    private var portraitPanelShowSlop: Int
    /**
     * The landscape counterpart of portraitPanelShowSlop, scaled by the short side because a
     * landscape swipe-up travels across the shorter dimension.
     */
    private var landscapePanelShowSlop: Int
    /**
     * Sampled once at construction, so a split-screen change during the gesture does not re-enable
     * or disable the panel.
     */
    private var isInSplitScreenMode: Boolean

    init {
        val deviceProfile = InvariantDeviceProfile.INSTANCE.get(mContext).getDeviceProfile(mContext)
        // For a 1080x2400 profile, longSide is 2400 and shortSide is 1080, in either orientation.
        val longSide = if (deviceProfile.widthPx > deviceProfile.heightPx) deviceProfile.widthPx else deviceProfile.heightPx
        val shortSide = if (deviceProfile.widthPx < deviceProfile.heightPx) deviceProfile.widthPx else deviceProfile.heightPx
        // Landscape is taken from the display rotation (90 or 270 degrees), not from the profile's
        // width and height.
        isLandscape = mDeviceState.displayRotation == Surface.ROTATION_90 ||
                mDeviceState.displayRotation == Surface.ROTATION_270
        StatisticUtil.setToggleClickedTime(touchTimeMs)
        // A gesture released inside this region goes home instead of switching tasks
        mGoHomeRegion = RectF(
            deviceProfile.widthPx * GO_HOME_REGION_LEFT_INSET_FRACTION,
            deviceProfile.heightPx * GO_HOME_REGION_TOP_INSET_FRACTION,
            deviceProfile.widthPx * (1 - GO_HOME_REGION_RIGHT_INSET_FRACTION),
            deviceProfile.heightPx * (1 - GO_HOME_REGION_BOTTOM_INSET_FRACTION)
        )
        val info = DefaultDisplay.INSTANCE.get(context).info
        realScreenSize.set(info.realSize.x, info.realSize.y)
        gradientSlop = info.realSize.y *
                mContext.resources.getFraction(R.fraction.color_damping_gradients_area_fraction, 1, 1)
        // getFraction with base 1 returns the raw fraction, so the slop is that fraction of the
        // long side, truncated to whole pixels.
        portraitPanelShowSlop =
            (context.resources.getFraction(R.fraction.portrait_icon_show_slop, 1, 1) * longSide).toInt()
        landscapePanelShowSlop =
            (context.resources.getFraction(R.fraction.landscape_icon_show_slop, 1, 1) * shortSide).toInt()
        // Gives the panel helper the current layout direction (left-to-right or right-to-left)
        // before it can be shown during this gesture.
        RapidReactionWindowHelper.INSTANCE.get()
            .updateLayoutDirection(ResourcesManager.getInstance().configuration.layoutDirection)
        // Together with the next two listeners, this opens the panel window only once the launcher
        // has drawn and closes it again when the gesture completes or is cancelled.
        mStateCallback.addChangeListener(STATE_GESTURE_COMPLETED) { canShowRapidReactionPanel = false }
        mStateCallback.addChangeListener(STATE_GESTURE_CANCELLED) { canShowRapidReactionPanel = false }
        mStateCallback.addChangeListener(STATE_LAUNCHER_DRAWN) { canShowRapidReactionPanel = true }
        isInSplitScreenMode = inSplitScreenMode()
    }

    /**
     * Uses the absolute value, so the slop test works whichever sign the displacement carries. The
     * support check runs at most once per handler: afterwards either isZoomWindowSupported is
     * false or shouldShowRapidReachButton is true, and both make the condition fail.
     */
    override fun onDisplacementUpdate(displacement: Float) {
        val positiveDisplacement = Math.abs(displacement)
        if (canSupportedRapidReaction() && !isInSplitScreenMode && isZoomWindowSupported && !shouldShowRapidReachButton
            && (isLandscape && landscapePanelShowSlop < positiveDisplacement
                    || !isLandscape && portraitPanelShowSlop < positiveDisplacement)
        ) {
            // Support needs three things: zoom windows available, single-hand mode off, and the
            // running task's base activity accepted by isSupportedApp together with this package's
            // name.
            isZoomWindowSupported = if (RapidReactionUtils.isZoomWindowSupported() &&
                !RapidReactionUtils.inSingleHandMode()
            ) RapidReactionUtils.isSupportedApp(
                mGestureState.runningTask.baseActivity.flattenToShortString(),
                mContext.packageName
            ) else false
            if (isZoomWindowSupported) {
                LogUtils.d(TAG, "onDisplacementUpdate: can show rapid reaction panel")
                shouldShowRapidReachButton = true
                // The helper later calls this lambda with two booleans. They map onto
                // createAnimateToPreviewWindow's mini-window flag and its reverse flag.
                RapidReactionWindowHelper.INSTANCE.get().setPreviewWindowAnimation {
                    supportAnimWindow: Boolean, open: Boolean ->
                    createAnimateToPreviewWindow(supportAnimWindow, open)
                }
            }
        }
    }

    /**
     * Point.set is written with index syntax here: x becomes upX and y becomes upY.
     */
    fun updateCurrentPosition(upX: Int, upY: Int) {
        val lastPointX = currentPoint.x
        val lastPointY = currentPoint.y
        currentPoint[upX] = upY
        // The panel is shown only when recents targets exist, the point changed, the panel was
        // enabled by onDisplacementUpdate, and the launcher has drawn. Repeated calls at the same
        // point do nothing.
        if (mRecentsAnimationTargets != null && (currentPoint.x != lastPointX || currentPoint.y != lastPointY) &&
            shouldShowRapidReachButton && canShowRapidReactionPanel
        ) {
            RapidReactionWindowHelper.INSTANCE.get().show()
            dontUpdateWindow =
                RapidReactionWindowHelper.INSTANCE.get().showOverlapWithButtonAnimation(currentPoint, true)
        }
    }

    /**
     * If handleTaskAppeared accepts the appeared target, the recents animation is finished without
     * moving to home, and TaskAppearedRunnable runs once it is done. Nothing happens when there is
     * no controller.
     */
    override fun onTaskAppeared(appearedTaskTarget: RemoteAnimationTargetCompat?) {
        LogUtils.d(
            TAG,
            "onTaskAppeared: appearedTaskTarget = " + appearedTaskTarget + ", taskId = " +
                    (appearedTaskTarget?.taskId ?: -1) +
                    ", mHasLauncherTransitionControllerStarted = " + mHasLauncherTransitionControllerStarted
        )
        if (mRecentsAnimationController != null) {
            if (handleTaskAppeared(appearedTaskTarget)) {
                mRecentsAnimationController.finish(false, TaskAppearedRunnable(this))
                ActiveGestureLog.INSTANCE.addLog("finishRecentsAnimation", false)
            }
        }
    }

    /**
     * Caches the app transition manager before delegating, so its interrupt parameters are
     * available when onRecentsAnimationStart runs.
     */
    override fun onActivityInit(alreadyOnHome: Boolean?): Boolean {
        val activity = mActivityInterface.createdActivity
        LogUtils.d(
            TAG,
            "onActivityInit: mActivity = $mActivity, activity = $activity, alreadyOnHome = $alreadyOnHome"
        )
        if (activity is Launcher) {
            if (activity.appTransitionManager is ColorLauncherAppTransitionManagerImpl) {
                appTransitionManager =
                    activity.appTransitionManager as ColorLauncherAppTransitionManagerImpl
            }
        }
        return super.onActivityInit(alreadyOnHome)
    }

    /**
     * Does nothing if the started activity is not the one this handler bound to, or if the handler
     * was already invalidated. After that, STATE_LAUNCHER_STARTED is set last, once the animation
     * factory, folder, floating views, draw listener and insets listener are all handled.
     */
    override fun onLauncherStart() {
        val activity = mActivityInterface.createdActivity as BaseDraggingActivity
        LogUtils.d(
            TAG,
            "onLauncherStart: mActivity = " + mActivity + ", activity = " + activity +
                    ", mWasLauncherAlreadyVisible=" + mWasLauncherAlreadyVisible
        )
        if (mActivity !== activity) {
            return
        } else if (mStateCallback.hasStates(STATE_HANDLER_INVALIDATED)) {
            return
        } else if (mGestureState is ColorGestureState && (mGestureState as ColorGestureState).isFallbackRecents) {
            LogUtils.d(TAG, "onLauncherStart: the recents is fallback, so set recents configuration")
            mTaskViewSimulator.setRecentsConfiguration(mActivity!!.resources.configuration)
        }
        // Turns the translation-Y property handling off in both the simulator and the recents view
        // for any end target other than HOME. onWindowAnimationStart turns it back on for RECENTS.
        if (mGestureState.endTarget != GestureState.GestureEndTarget.HOME) {
            if (mRecentsView is ColorRecentsView<*>) {
                mTaskViewSimulator.adjustTransYPropertyState(false)
                (mRecentsView as ColorRecentsView<*>).adjustTransYPropertyState(false)
            }
            val initAnimFactoryRunnable = InitAnimFactoryRunnable(this)
            // If the launcher was already visible, building the animation factory waits for the
            // gesture to start. Otherwise it is built right away.
            if (mWasLauncherAlreadyVisible) {
                mStateCallback.runOnceAtState(STATE_GESTURE_STARTED, initAnimFactoryRunnable)
            } else {
                initAnimFactoryRunnable.run()
            }
        }
        // An open folder is closed without animation so it is not part of the swipe transition.
        if (mActivity is com.android.launcher3.Launcher) {
            val openFolder: Folder? = Folder.getOpen(mActivity as com.android.launcher3.Launcher?)
            openFolder?.close(false)
        }
        AbstractFloatingView.closeAllOpenViewsExcept(
            activity,
            mWasLauncherAlreadyVisible,
            256
        )
        // An already visible launcher counts as drawn right away. Otherwise STATE_LAUNCHER_DRAWN
        // waits for the drag layer's next draw through OnLauncherDrawListener, and that also gates
        // canShowRapidReactionPanel.
        if (mWasLauncherAlreadyVisible) {
            mStateCallback.setState(STATE_LAUNCHER_DRAWN)
        } else {
            val traceToken = TraceHelper.INSTANCE.beginSection("WTS-init")
            val dragLayer = activity.dragLayer
            @Suppress("CAST_NEVER_SUCCEEDS") val finalActivity =
                activity as BaseDraggingActivity
            val viewTreeObserver: ViewTreeObserver? = dragLayer.viewTreeObserver
            viewTreeObserver?.addOnDrawListener(OnLauncherDrawListener(
                this,
                traceToken,
                dragLayer,
                finalActivity
            ))
        }
        val dragLayer = activity.rootView
        if (dragLayer != null) {
            // This cast throws ClassCastException unless the concrete handler implements
            // View.OnApplyWindowInsetsListener.
            val listener: View.OnApplyWindowInsetsListener = this as (View.OnApplyWindowInsetsListener)
            dragLayer.setOnApplyWindowInsetsListener(listener)
        }
        mStateCallback.setState(STATE_LAUNCHER_STARTED)
    }

    /**
     * Opens a gesture GPU boost and captures an interrupted launch before delegating. It then
     * queues RecentsAnimationStartRunnable for when the gesture starts.
     */
    override fun onRecentsAnimationStart(
        controller: RecentsAnimationController,
        targets: RecentsAnimationTargets
    ) {
        LogUtils.d(TAG, "onRecentsAnimationStart: controller = $controller, targets = $targets")
        gpuBoostFd = GpuBoostHelper.INSTANCE.get().openGpuBoost(GpuBoostHelper.GpuBoostType.GESTURE)
        if (needAnimateToCurrent() && !isInterruptRectEmpty) {
            // The !! holds because isInterruptRectEmpty is false only when interruptParam and its
            // rect are non-null.
            currentAnimateRectF.set(appTransitionManager?.interruptParam!!.interruptRectF)
            // Crop left to do = 1 minus the open progress mapped from 0.4..1 onto 0..1. Progress
            // 0.7 maps to 0.5, leaving 0.5. Any progress at or below 0.4 clamps to 0, leaving 1. A
            // null progress counts as 0.
            this.windowCropProgress = 1f - Utilities.boundToRange(
                Utilities.mapToRange(
                    appTransitionManager?.interruptParam?.openAnimProgress ?: 0f,
                    0.4f,
                    1f,
                    0f,
                    1f,
                    Interpolators.LINEAR
                ),
                0f,
                1f
            )
        } else {
            // With no interrupted window to continue, any icon launch animation still running is
            // cancelled so it stops driving the window.
            currentAnimateRectF.setEmpty()
            appTransitionManager?.interruptParam?.iconLaunchAnimation?.cancel()
        }
        super.onRecentsAnimationStart(controller, targets)
        mStateCallback.runOnceAtState(STATE_GESTURE_STARTED, RecentsAnimationStartRunnable(this))
    }

    /**
     * Releases the GPU boost, un-minimizes split screen, and clears the recents view's
     * remote-animation flag before delegating. The input intercept helper is reset afterwards.
     */
    override fun onRecentsAnimationCanceled(thumbnailData: ThumbnailData?) {
        LogUtils.d(TAG, "onRecentsAnimationCanceled: gpuBoostFd = $gpuBoostFd")
        if (gpuBoostFd != -1L) {
            GpuBoostHelper.INSTANCE.get().closeGpuBoost(gpuBoostFd)
            gpuBoostFd = -1L
        }
        mRecentsAnimationController?.setSplitScreenMinimized(false)
        (mRecentsView as? ColorRecentsView<*>)?.setIsRemoteRecentsAnimationRunning(false)
        super.onRecentsAnimationCanceled(thumbnailData)
        ColorInputInterceptHelper.INSTANCE.get().resetState()
    }

    /**
     * False whenever the transition manager or its interrupt parameters are missing.
     */
    fun needAnimateToCurrent(): Boolean {
        if (appTransitionManager != null && appTransitionManager!!.interruptParam != null) {
            return appTransitionManager!!.interruptParam!!.isNeedAnimateToCurrent
        }
        return false
    }

    /**
     * True when the manager, its interrupt parameters or their rect is null, or when that rect has
     * no area.
     */
    val isInterruptRectEmpty: Boolean
        get() = if (appTransitionManager == null || appTransitionManager!!.interruptParam == null || appTransitionManager!!.interruptParam!!.interruptRectF == null) {
            true
        } else {
            appTransitionManager!!.interruptParam!!.interruptRectF!!.isEmpty
        }

    /**
     * Before STATE_GESTURE_STARTED the window never follows recents scrolling. After that the base
     * class decides.
     */
    override fun moveWindowWithRecentsScroll(): Boolean {
        return if (!mStateCallback.hasStates(STATE_GESTURE_STARTED)) {
            false
        } else {
            super.moveWindowWithRecentsScroll()
        }
    }

    /**
     * The panel check runs before the base update, for every displacement value.
     */
    override fun updateDisplacement(displacement: Float) {
        onDisplacementUpdate(displacement)
        super.updateDisplacement(displacement)
    }

    /**
     * Passes the maximum pullback factor to the recents view after the base class has computed it.
     */
    override fun initTransitionEndpoints(dp: DeviceProfile?) {
        super.initTransitionEndpoints(dp)
        (mRecentsView as? ColorRecentsView<*>)?.updateDraggingMaxProgress(
            mDragLengthFactorMaxPullback
        )
    }

    /**
     * Play fraction is shift divided by the drag length factor, so a shift of 0.5 with a factor of
     * 2 plays the controller at 0.25. Surface updates go to only one of three owners: a running
     * animate-to-current animator, then the panel helper when it asks for rects, then the
     * simulator unless dontUpdateWindow is set.
     */
    override fun applyWindowTransform() {
        if (mWindowTransitionController != null) {
            val progress = mCurrentShift.value / mDragLengthFactor
            mWindowTransitionController.setPlayFraction(progress)
        }
        if (mRecentsAnimationTargets != null) {
            if (mRecentsViewScrollLinked) {
                mTaskViewSimulator.setScroll(mRecentsView.scrollOffset)
            }
            if (animToCurrent != null && animToCurrent!!.animator?.isStarted == true) {
                animToCurrent!!.updateTargetRect(mTaskViewSimulator.currentRect)
                return
            }
            if (RapidReactionWindowHelper.INSTANCE.get().shouldUpdateRect()) {
                RapidReactionWindowHelper.INSTANCE.get().updateWindowTargetRect(
                    mTaskViewSimulator.currentRect
                )
                return
            }
            if (!dontUpdateWindow) {
                mTaskViewSimulator.apply(mTransformParams)
            }
        }
    }

    /**
     * Cancels the shelf at once (zero duration), ends the launcher controller if it is started,
     * and drops it so later calls find nothing to end.
     */
    override fun endLauncherTransitionController() {
        LogUtils.d(
            TAG,
            "endLauncherTransitionController: isAnimationStarted = " +
                    (mLauncherTransitionController?.animationPlayer?.isStarted ?: "null")
        )
        setShelfState(ShelfPeekAnim.ShelfAnimState.CANCEL, Interpolators.LINEAR, 0)
        if (mLauncherTransitionController != null) {
            if (mLauncherTransitionController!!.animationPlayer.isStarted) {
                mLauncherTransitionController!!.animationPlayer.end()
            }
            mLauncherTransitionController = null
        }
    }

    /**
     * Finishes the recents animation without going home and shows the fingerprint icon again once
     * it is done, undoing onGestureStarted. The gesture is always logged as LAST_TASK and the
     * handler reset, even with no controller.
     */
    override fun resumeLastTask() {
        LogUtils.d(TAG, "resumeLastTask")
        if (mRecentsAnimationController != null) {
            mRecentsAnimationController!!.finish(
                false
            ) { FingerPrintUtils.showFingerPrintIcon(mContext, mDeviceState.systemUiStateFlags) }
        }
        ActiveGestureLog.INSTANCE.addLog("finishRecentsAnimation", false)
        doLogGesture(GestureState.GestureEndTarget.LAST_TASK)
        reset()
    }

    override fun startNewTask(successCallback: Consumer<Boolean>) {
        LogUtils.d(TAG, "startNewTask")
        super.startNewTask(successCallback)
    }

    override fun onRestartPreviouslyAppearedTask() {
        LogUtils.d(TAG, "onRestartPreviouslyAppearedTask")
        super.onRestartPreviouslyAppearedTask()
    }

    /**
     * Acts only when no end target was chosen. It jumps from BACKGROUND_APP to NORMAL without
     * animation, or resets the recents view if the launcher is already NORMAL.
     */
    fun restoreStateIfNeed() {
        val stateManager = mActivity?.stateManager
        val currentState = stateManager?.state
        LogUtils.d(
            TAG,
            "restoreStateIfNeed: currentState = $currentState, endTarget = ${mGestureState.endTarget}"
        )
        if (mGestureState.endTarget == null) {
            if (currentState == LauncherState.BACKGROUND_APP) {
                @Suppress("UNCHECKED_CAST")
                (stateManager as? StateManager<LauncherState>)?.goToState(LauncherState.NORMAL, false)
            } else if (currentState == LauncherState.NORMAL && mRecentsView != null) {
                mRecentsView.reset()
            }
        }
    }

    /**
     * Ignores a repeated state. Otherwise it uses the three-argument overload with
     * FAST_OUT_SLOW_IN over SHELF_ANIM_DURATION.
     */
    fun setShelfState(shelfState: ShelfPeekAnim.ShelfAnimState) {
        if (mShelfState === shelfState) {
            return
        }
        mShelfState = shelfState
        setShelfState(shelfState, Interpolators.FAST_OUT_SLOW_IN, SHELF_ANIM_DURATION)
    }

    /**
     * Sets the shelf through the animation factory directly, skipping the three-argument overload.
     * Peeking is true only for PEEK, and the recents-attached state is refreshed only when peeking
     * flips.
     */
    fun setShelfStateWithoutFeedback(shelfState: ShelfPeekAnim.ShelfAnimState) {
        if (mShelfState === shelfState) {
            return
        }
        mShelfState = shelfState
        mAnimationFactory.setShelfState(shelfState, Interpolators.FAST_OUT_SLOW_IN, SHELF_ANIM_DURATION)
        val wasPeeking = mIsShelfPeeking
        mIsShelfPeeking = shelfState === ShelfPeekAnim.ShelfAnimState.PEEK
        if (mIsShelfPeeking != wasPeeking) {
            maybeUpdateRecentsAttachedState()
        }
    }

    /**
     * When the panel helper wants the window animation, HOME always wins. Otherwise the target
     * depends on fling, cancel, navigation mode, shelf peek, the release point and the 0.14
     * threshold, and is then passed through the overrides at the end.
     */
    protected override fun calculateEndTarget(
        velocity: PointF?,
        endVelocity: Float,
        isFling: Boolean,
        isCancel: Boolean
    ): GestureState.GestureEndTarget {
        if (RapidReactionWindowHelper.INSTANCE.get().shouldAnimateToWindow()) {
            return GestureState.GestureEndTarget.HOME
        }
        var endTarget: GestureState.GestureEndTarget
        // With targets, this is true only when the running task is in recents and the page being
        // settled on is a different one. Without targets it is true. With no recents view it is
        // false.
        val goingToNewTask: Boolean = if (mRecentsView != null) {
            if (hasTargets()) {
                val runningTaskIndex =
                    mRecentsView.getTaskIndexForId(mGestureState.runningTaskId)
                runningTaskIndex >= 0 && mRecentsView.nextPage != runningTaskIndex
            } else {
                true
            }
        } else {
            false
        }
        val reachedOverviewThreshold = mCurrentShift.value >= OPLUS_MIN_PROGRESS_FOR_OVERVIEW
        if (isFling) {
            // A negative end velocity means the fling is upward.
            val isFlingingUp = endVelocity < 0
            // Counts only when the horizontal speed beats the vertical speed, so a mostly vertical
            // fling never switches tasks.
            val goingToNewTaskWithFling = goingToNewTask && Math.abs(velocity!!.x) > Math.abs(endVelocity)
            // In gestural navigation, an upward fling released in the go-home region goes HOME.
            // Otherwise it goes to NEW_TASK if it is mostly sideways toward another page, and to
            // HOME if not.
            endTarget = if (mDeviceState.isFullyGesturalNavMode && isFlingingUp) {
                if (isUpInGoHomeRegion(mUpPos!!)) {
                    GestureState.GestureEndTarget.HOME
                } else if (goingToNewTaskWithFling) {
                    GestureState.GestureEndTarget.NEW_TASK
                } else {
                    GestureState.GestureEndTarget.HOME
                }
            } else {
                // In other navigation modes, an upward fling reaches RECENTS unless it is short of
                // the threshold and sideways toward another page. A downward fling returns to a
                // new task or the last task.
                if (isFlingingUp) {
                    if (!reachedOverviewThreshold && goingToNewTaskWithFling) {
                        GestureState.GestureEndTarget.NEW_TASK
                    } else {
                        GestureState.GestureEndTarget.RECENTS
                    }
                } else {
                    if (goingToNewTask) {
                        GestureState.GestureEndTarget.NEW_TASK
                    } else {
                        GestureState.GestureEndTarget.LAST_TASK
                    }
                }
            }
        } else if (isCancel) {
            endTarget = GestureState.GestureEndTarget.LAST_TASK
        } else {
            // For a non-gestural release without a fling, RECENTS needs both the threshold and a
            // started gesture.
            endTarget = if (!mDeviceState.isFullyGesturalNavMode) {
                if (reachedOverviewThreshold && mGestureStarted) {
                    GestureState.GestureEndTarget.RECENTS
                } else {
                    if (goingToNewTask) {
                        GestureState.GestureEndTarget.NEW_TASK
                    } else {
                        GestureState.GestureEndTarget.LAST_TASK
                    }
                }
            } else {
                // For a gestural release without a fling: a peeking shelf wins, then a move to
                // another page released outside the home region. For example, a 0.3 shift released
                // at (540, 1000) on a 1080x2400 portrait screen lies in the region and gives HOME.
                if (mIsShelfPeeking) {
                    GestureState.GestureEndTarget.RECENTS
                } else {
                    if (goingToNewTask && !isUpInGoHomeRegion(mUpPos!!)) {
                        GestureState.GestureEndTarget.NEW_TASK
                    } else {
                        if (reachedOverviewThreshold) {
                            GestureState.GestureEndTarget.HOME
                        } else {
                            GestureState.GestureEndTarget.LAST_TASK
                        }
                    }
                }
            }
        }
        LogUtils.d(
            TAG, "calculateEndTarget: endTarget = " + endTarget.name + ", velocity = " +
                    velocity + ", endVelocity = " + endVelocity + ", isFling = " + isFling +
                    ", mUpPos = " + mUpPos + ", isCancel = " + isCancel + ", goingToNewTask = " +
                    goingToNewTask + ", reachedOverviewThreshold = " + reachedOverviewThreshold +
                    ", mGestureStarted = " + mGestureStarted + ", mIsShelfPeeking = " + mIsShelfPeeking
        )
        // With overview disabled, RECENTS becomes LAST_TASK. After a preview window has started,
        // NEW_TASK also becomes LAST_TASK.
        if (mDeviceState.isOverviewDisabled && (endTarget === GestureState.GestureEndTarget.RECENTS ||
                    endTarget === GestureState.GestureEndTarget.LAST_TASK)
            || dontStartNewTask && endTarget === GestureState.GestureEndTarget.NEW_TASK
        ) {
            endTarget = GestureState.GestureEndTarget.LAST_TASK
        }
        return endTarget
    }

    /**
     * Always false in a landscape profile, so there the home region never affects the choice. In
     * portrait the position must be non-null.
     */
    private fun isUpInGoHomeRegion(upPos: PointF?): Boolean {
        if (mDp.isLandscape) {
            return false
        }
        return mGoHomeRegion.contains(upPos!!.x, upPos.y)
    }

    /**
     * Registers GestureStartedConsumer for handler invalidation, hides any zoom window, and hides
     * the fingerprint icon until resumeLastTask shows it again.
     */
    override fun onGestureStarted(isLikelyToStartNewTask: Boolean) {
        super.onGestureStarted(isLikelyToStartNewTask)
        mStateCallback.addChangeListener(
            STATE_HANDLER_INVALIDATED,
            GestureStartedConsumer
        )
        OplusZoomWindowManager.getInstance().hideZoomWindow(12)
        FingerPrintUtils.hideFingerPrintIcon(mContext, mDeviceState.systemUiStateFlags)
    }

    /**
     * Stores the release point first, because the end-target logic reached from the base
     * implementation dereferences mUpPos.
     */
    fun onGestureEnded(endVelocity: Float, velocity: PointF?, downPos: PointF?, upPos: PointF?) {
        LogUtils.d(
            TAG,
            "onGestureEnded: endVelocity = $endVelocity, velocity = $velocity, downPos = $downPos"
        )
        mUpPos = upPos
        super.onGestureEnded(endVelocity, velocity, downPos)
    }

    override fun animateToProgress(
        start: Float,
        end: Float,
        duration: Long,
        interpolator: Interpolator,
        endTarget: GestureState.GestureEndTarget?,
        velocityPxPerMs: PointF?
    ) {
        LogUtils.d(TAG, "animateToProgress: start = $start, end = $end, target = $endTarget")
        super.animateToProgress(start, end, duration, interpolator, endTarget, velocityPxPerMs)
    }

    override fun animateToProgressInternal(
        start: Float,
        end: Float,
        duration: Long,
        interpolator: Interpolator,
        target: GestureState.GestureEndTarget?,
        velocityPxPerMs: PointF?
    ) {
        LogUtils.d(
            TAG,
            "animateToProgressInternal: start = $start, end = $end, duration=$duration, target = $target"
        )
        super.animateToProgressInternal(start, end, duration, interpolator, target, velocityPxPerMs)
    }

    /**
     * The zoom path needs the helper's request and a preview window already on screen. Otherwise
     * the base home animation runs. mAnimateToZoom is set either way.
     */
    override fun createAnimateToHome(
        startProgress: Float,
        velocityPxPerMs: PointF?,
        homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
    ) {
        mAnimateToZoom = RapidReactionWindowHelper.INSTANCE.get().shouldAnimateToWindow()
        // Passed on as the flag that selects the first (float window) branch of
        // createAnimateToFloatOrMiniWindow.
        val shouldAnimateToMiniWindow: Boolean =
            RapidReactionWindowHelper.INSTANCE.get().shouldAnimateToSmallWindow()
        if (mAnimateToZoom && !currentPreWindowRectF.isEmpty) {
            val animator =
                createAnimateToFloatOrMiniWindow(
                    currentPreWindowRectF,
                    shouldAnimateToMiniWindow,
                    homeAnimationFactory
                )
            animator.animator.addListener(object : AnimationSuccessListener() {
                override fun onAnimationSuccess(animator: Animator) {
                    // If the recents controller is already gone, the gesture state is left
                    // untouched.
                    if (mRecentsAnimationController == null) {
                        return
                    }
                    mGestureState.setState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED)
                }
            })
            animator.start()
            // velocityPxPerMs must be non-null on this path. Only its vertical part drives the
            // launcher's atomic animation.
            homeAnimationFactory.playAtomicAnimation(velocityPxPerMs!!.y)
            // Wrapped as the running window animation so later end or cancel calls reach it. The
            // launcher controller is dropped because this path never drives it.
            mRunningWindowAnim = SwipeUpAnimationLogic.RunningWindowAnim.wrap(animator.animator)
            mLauncherTransitionController = null
        } else {
            super.createAnimateToHome(startProgress, velocityPxPerMs, homeAnimationFactory)
        }
    }

    /**
     * Builds a spring from a start rect to the home target. Each frame, closing windows shrink
     * toward the icon and fade out in the second half while the floating icon fades in. Other
     * targets stay in place.
     */
    override fun createWindowAnimationToHome(
        startProgress: Float,
        homeAnimFactory: SwipeUpAnimationLogic.HomeAnimationFactory
    ): RectFSpringAnim {
        val startRect = RectF()
        val targets = mTransformParams.targetSet.unfilteredApps
        val targetRect = homeAnimFactory.windowTargetRect
        val floatingView = homeAnimFactory.mIconView
        val homeToWindowPositionMap = Matrix()
        val tempMatrix = Matrix()
        var currentWindowRect = RectF()
        // Used as the reference size for scaling, cropping and the corner radius throughout the
        // animation.
        var closeWindowRect = getClosingSourceWinBounds(targets)
        LogUtils.d(
            TAG, "createWindowAnimationToHome: isStarted = " + animToCurrent?.animator?.isStarted +
                    ", currentAnimateRectF = " + currentAnimateRectF.toShortString()
        )
        // An interrupted launch's rect takes precedence. Whichever of the two launch animators is
        // still running is cancelled so the spring alone moves the window.
        if (!currentAnimateRectF.isEmpty) {
            startRect.set(currentAnimateRectF)
            if (animToCurrent?.animator != null && animToCurrent?.animator!!.isStarted) {
                animToCurrent?.animator?.cancel()
            } else if (appTransitionManager?.interruptParam?.iconLaunchAnimation?.isStarted == true) {
                appTransitionManager?.interruptParam?.iconLaunchAnimation?.cancel()
            }
        } else {
            // Brings the controller and simulator to startProgress, then maps the simulator's crop
            // through its matrix and back through the inverted home-to-window rotation, giving the
            // start rect in home coordinates.
            mWindowTransitionController.setPlayFraction(startProgress / mDragLengthFactor)
            mTaskViewSimulator.apply(mTransformParams.setProgress(startProgress))
            val currentCropRect =
                RectF(mTaskViewSimulator.currentCropRect)
            mTaskViewSimulator.applyWindowToHomeRotation(homeToWindowPositionMap)
            startRect.set(currentCropRect)
            mTaskViewSimulator.currentMatrix.mapRect(startRect)
            homeToWindowPositionMap.invert(tempMatrix)
            tempMatrix.mapRect(startRect)
            // In multi-window mode the start rect shifts by the screen area outside the available
            // region. With a real height of 2400 and an available height of 1200 it moves up by
            // 1200, or left when the vertical-bar layout is rotated 90 degrees.
            if (mDp.isMultiWindowMode) {
                if (mDp.isVerticalBarLayout && mDeviceState!!.displayRotation == Surface.ROTATION_90) {
                    startRect.offset(-(realScreenSize.x - mDp.availableWidthPx).toFloat(), 0f)
                } else {
                    startRect.offset(0f, -(realScreenSize.y - mDp.availableHeightPx).toFloat())
                }
            }
        }
        val anim = RectFSpringAnim(startRect, targetRect, mContext)
        // With a floating icon, the spring also drives the icon's listener, target updates and
        // fast finish. A Boolean tag on the icon marks a folder, and any other tag counts as
        // false.
        val isFolderIcon: Boolean = if (floatingView != null) {
            anim.addAnimatorListener(floatingView!!.createAnimatorListener())
            floatingView!!.setOnTargetChangeListener(WindowAnimationToHomeTargetRectUpdater(anim, floatingView, homeAnimFactory))
            floatingView!!.setFastFinishRunnable(WindowAnimationToHomeEndRunnable(anim, floatingView, homeAnimFactory))
            floatingView!!.getTag() as? Boolean ?: false
        } else {
            false
        }
        val cropRect = Rect()
        val matrix = Matrix()
        val iconRect = RectF()
        val transPoint = PointF()
        // Half the difference between the closing window's height and width. For 1080x2400 it is
        // 660, the offset that centres a square as wide as the window.
        val deltaWidth: Float = Math.abs((closeWindowRect.height() - closeWindowRect.width()) / 2f)
        val homeAnim = homeAnimFactory.createActivityAnimationToHome()
        // Element 0 is the styled icon size and element 1 its corner radius, as the log below
        // labels them.
        val styleIconSize =
            com.oppo.launcher.Utilities.getStyleIconSizeAndIconRadius(mContext.resources, mDp.iconSizePx.toFloat())
        val offsetState = OplusScreenDragUtil.isOffsetState()
        // Both radii are 0 while the screen is in the drag-offset state. Otherwise the radius
        // starts at the screen corner radius and ends at the icon-derived one.
        val windowRadius: Float =
            if (!offsetState && mActivity != null)
                RoundCornerLoader.INSTANCE.get(mActivity).screenRoundCornerRadiusPx.toFloat()
            else
                0.0f
        val progressWindowRadius: Float = if (!offsetState)
            mTaskViewSimulator.orientationState.orientationHandler.calculateWindowRadiusToHome(
                closeWindowRect,
                styleIconSize[0],
                styleIconSize[1]
            )
        else
            0f
        // A shared flag, starting false, that the icon update reads through
        // CanStartForegroundAnimSupplier on every frame.
        val canStartForegroundAnimRef = Ref.BooleanRef()
        canStartForegroundAnimRef.element = false
        val canStartForegroundAnim: CanStartForegroundAnimSupplier =
            CanStartForegroundAnimSupplier(canStartForegroundAnimRef)

        LogUtils.d(
            TAG,
            " createWindowAnimationToHome: prepare\n" + "targetRect: " + targetRect.toShortString() + "\n" +
                    "startRect: " + startRect.toShortString() + "\n" +
                    "iconRadius: " + styleIconSize[1] + "\n" +
                    "winRadius: " + windowRadius + "\n" +
                    "iconSize: " + styleIconSize[0] + "\n" +
                    "progressWindowRadius: " + progressWindowRadius
        )
        anim.addOnUpdateListener(object : RectFSpringAnim.OnUpdateListener {
            override fun onUpdate(currentRect: RectF, progress: Float) {
                // A NaN progress or an invalid rect ends the spring at once instead of applying a
                // broken transform.
                if (progress.isNaN() || com.coloros.quickstep.misc.Utilities.isInvalidRectF(currentRect)) {
                    LogUtils.w(
                        ColorBaseSwipeUpHandler.Companion.TAG,
                        "onUpdate: invalid currentRect = $currentRect"
                    )
                    anim.end()
                    return
                }
                // Converts the spring's home-space rect into window space for the scale and offset
                // below.
                homeToWindowPositionMap.mapRect(currentWindowRect, currentRect)
                homeAnim.setPlayFraction(progress)
                val appsList = arrayOfNulls<SyncRtSurfaceTransactionApplierCompat.SurfaceParams>(targets.size)
                for (i in targets.indices) {
                    val a = targets[i]
                    var alpha = 1.0f
                    var radius = 0.0f
                    if (RemoteAnimationTargetCompat.MODE_CLOSING == a.mode) {
                        val scale =
                            mTaskViewSimulator.orientationState.orientationHandler.calculateScale(
                                currentWindowRect,
                                closeWindowRect
                            )
                        val startOffset: Float = Math.abs(
                            (currentWindowRect.height() -
                                    currentWindowRect.width()) / 2
                        )
                        // Translation moves the window by the distance its rect has travelled from
                        // the closing bounds, plus the target's own position.
                        transPoint[currentWindowRect.left - closeWindowRect.left +
                                a.position.x] = currentWindowRect.top - closeWindowRect.top + a.position.y
                        // In multi-window mode one axis is recomputed from the spring rect minus
                        // the space outside the closing window, so the window lines up with its
                        // part of the screen.
                        if (mDp.isMultiWindowMode) {
                            if (mDp.isVerticalBarLayout && mDeviceState!!.displayRotation == Surface.ROTATION_90) {
                                transPoint.x =
                                    currentRect.left -
                                            (mDp.availableWidthPx + mDp.systemWindowRect.width() -
                                                    mDp.insets.width() - closeWindowRect.width())
                            } else {
                                transPoint.y =
                                    currentRect.top -
                                            (mDp.availableHeightPx + mDp.systemWindowRect.height() -
                                                    mDp.insets.height() - closeWindowRect.height())
                            }
                        }
                        // Second half: alpha falls linearly from 1 at progress 0.5 to 0 at 0.9
                        // (0.5 at 0.7) and stays 0 after that. The crop is a full centred square
                        // and the radius is final.
                        if (progress > 0.5f) {
                            alpha = if (progress > 0.9f) 0.0f else Utilities.boundToRange(
                                Utilities.mapToRange(
                                    progress,
                                    0.5f,
                                    0.9f,
                                    1f,
                                    0f,
                                    Interpolators.LINEAR
                                ), 0f, 1f
                            )
                            radius = progressWindowRadius
                            mTaskViewSimulator.orientationState.orientationHandler.updateWindowCrop(
                                cropRect,
                                1.0f,
                                deltaWidth,
                                closeWindowRect.width(),
                                closeWindowRect.height()
                            )
                            mTaskViewSimulator.orientationState.orientationHandler.applyOffset(
                                transPoint,
                                deltaWidth * scale - startOffset
                            )
                        } else {
                            // First half: progress 0..0.5 becomes 0..1 and is then squeezed into
                            // [windowCropProgress, 1]. With windowCropProgress 0.5 and progress
                            // 0.25 this gives 0.75, so an interrupted launch's crop continues
                            // instead of restarting.
                            var alphaProgress: Float = if (progress < 0.0f) 0.0f else Utilities.boundToRange(
                                Utilities.mapToRange(progress, 0.0f, 0.5f, 0f, 1.0f, Interpolators.LINEAR), 0f,
                                1f
                            )
                            alphaProgress =
                                Utilities.mapRange(alphaProgress, windowCropProgress, 1.0f)
                            radius = Utilities.mapRange(alphaProgress, windowRadius, progressWindowRadius)
                            mTaskViewSimulator.orientationState.orientationHandler.applyOffset(
                                transPoint,
                                Utilities.mapRange(alphaProgress, 0.0f, deltaWidth * scale) - Utilities.mapRange(
                                    alphaProgress,
                                    0.0f,
                                    startOffset
                                )
                            )
                            mTaskViewSimulator.orientationState.orientationHandler.updateWindowCrop(
                                cropRect,
                                alphaProgress,
                                deltaWidth,
                                closeWindowRect.width(),
                                closeWindowRect.height()
                            )
                        }
                        matrix.setScale(scale, scale)
                        matrix.postTranslate(transPoint.x, transPoint.y)
                        // The icon's alpha mirrors the window's. Its square sits startOffset below
                        // the rect's top and, for non-folder icons, grows by the style bound
                        // offset scaled to the current size.
                        if (floatingView != null) {
                            val iconAlpha = 1.0f - alpha
                            val scale = currentRect.width() / styleIconSize[0]
                            iconRect[currentRect.left, currentRect.top + startOffset, currentRect.right] =
                                currentRect.top + startOffset + currentRect.width()
                            if (!isFolderIcon) {
                                iconRect.inset(-mDp.mStyleBoundOffset * scale, -mDp.mStyleBoundOffset * scale)
                            }
                            floatingView!!.update(
                                iconRect, iconAlpha, progress, 0.5f,
                                iconRect.width() / styleIconSize[0] * styleIconSize[1], false,
                                canStartForegroundAnim
                            )
                        }
                    } else {
                        if (null != a.localBounds) {
                            matrix.setTranslate(a.localBounds.left.toFloat(), a.localBounds.top.toFloat())
                        } else {
                            matrix.setTranslate(a.position.x.toFloat(), a.position.y.toFloat())
                        }
                        cropRect.set(a.screenSpaceBounds)
                        cropRect.offsetTo(0, 0)
                    }
                    appsList[i] =
                        SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(a.leash)
                            .withAlpha(alpha).withWindowCrop(cropRect).withMatrix(matrix)
                            .withCornerRadius(radius).build()
                }
                // All targets are applied in one batch. System UI flags follow whichever is
                // further along, the spring progress or the gesture shift.
                mTransformParams.applySurfaceParams(appsList)
                updateSysUiFlags(Math.max(progress, mCurrentShift.value))
            }

            override fun onCancel() {
                if (floatingView != null) {
                    floatingView!!.fastFinish()
                }
            }
        })
        anim.addAnimatorListener(WindowAnimationToHomeListener (this, homeAnim))
        return anim
    }

    /**
     * Falls back to the full profile size. Otherwise it takes the first closing target's container
     * bounds, moved to its position, and ignores any later closing target.
     */
    private fun getClosingSourceWinBounds(targets: Array<RemoteAnimationTargetCompat>): RectF {
        val closingRect = RectF(0f, 0f, mDp.widthPx.toFloat(), mDp.heightPx.toFloat())
        for (a in targets) {
            if (RemoteAnimationTargetCompat.MODE_CLOSING == a.mode) {
                closingRect.set(a.sourceContainerBounds)
                LogUtils.d(
                    TAG, "getClosingSourceWinBounds: x = " + a.position.x +
                            ", y = " + a.position.y
                )
                closingRect.offsetTo(a.position!!.x.toFloat(), a.position!!.y.toFloat())
                break
            }
        }
        return closingRect
    }

    /**
     * Animates from startBounds to the window source rect over the interrupted launch's duration
     * (0 without parameters). Each frame writes currentAnimateRectF and windowCropProgress so a
     * later home animation can continue from it.
     */
    fun createWindowAnimateToCurrent(startBounds: RectF): ColorLauncherAppTransitionValueAnimator {
        val endTargetRect =
            RectF(mTaskViewSimulator.windowSourceRect)
        val startTargetRect = RectF(endTargetRect)
        val animator = ColorLauncherAppTransitionValueAnimator(
            0f,
            startBounds,
            startTargetRect,
            null,
            appTransitionManager?.interruptParam?.duration ?: 0L
        )
        val cropRect = Rect()
        val matrix = Matrix()
        val initAnimProgress: Float = appTransitionManager?.interruptParam?.openAnimProgress ?: 0.0f
        val targets = mTransformParams.targetSet.unfilteredApps
        val startOffset: Float = (endTargetRect.height() - endTargetRect.width()) / 2f
        val styleIconSize =
            com.oppo.launcher.Utilities.getStyleIconSizeAndIconRadius(mContext.resources, mDp.iconSizePx.toFloat())
        val windowRadius: Float = if (mActivity != null)
            RoundCornerLoader.INSTANCE.get(mActivity).screenRoundCornerRadiusPx.toFloat()
        else
            0.0f
        // Scales the icon radius to the window width. It is 0 in the drag-offset state or when the
        // icon size is 0, which keeps the division safe.
        val progressWindowRadius: Float =
            if (!OplusScreenDragUtil.isOffsetState() && styleIconSize[0] != 0.0f)
                styleIconSize[1] * endTargetRect.width() / styleIconSize[0]
            else
                0f
        // Uses the shared TEMP_RECT as it stands when this method runs to turn the screen corner
        // fraction into a task view radius.
        val minSize =
            Math.min(BaseSwipeUpHandler.TEMP_RECT.width(), BaseSwipeUpHandler.TEMP_RECT.height())
        val taskViewCornerRadius = RoundCornerLoader.INSTANCE.get(mContext).screenCornerRadiusFraction * minSize
        LogUtils.d(
            TAG,
            " createWindowAnimateToCurrent: \n" + "targetRect: " + startTargetRect.toShortString() + "\n" +
                    "startBounds: " + startBounds.toShortString() + "\n" +
                    "iconRadius: " + styleIconSize[1] + "\n" +
                    "windowRadius: " + windowRadius + "\n" +
                    "startProgress: " + initAnimProgress + "\n" +
                    "iconSize: " + styleIconSize[0] + "\n" +
                    "progressWindowRadius: " + progressWindowRadius
        )
        animator.addTransitionUpdateListener(object : ColorLauncherAppTransitionValueAnimator.OnUpdateListener {
            override fun onUpdate(currentRect: RectF, progress: Float) {
                // Continues from the launch's progress: with an initial progress of 0.6, an
                // animator progress of 0.5 gives 0.8.
                val mapProgress = Utilities.mapRange(progress, initAnimProgress, 1.0f)
                val appsList = arrayOfNulls<SurfaceParams>(targets.size)
                for (i in targets.indices) {
                    val a = targets[i]
                    val radius: Float
                    if (RemoteAnimationTargetCompat.MODE_CLOSING == a.mode) {
                        // Below 0.4 the window keeps the icon-shaped square crop centred at
                        // startOffset and the icon radius, with the whole crop still to do.
                        if (mapProgress < 0.4f) {
                            windowCropProgress = 1.0f
                            cropRect[0, startOffset.toInt(), endTargetRect.width().toInt()] =
                                (startOffset + endTargetRect.width()).toInt()
                            radius = progressWindowRadius
                        } else {
                            // From 0.4 to 1 the crop opens linearly from the square to the
                            // simulator's crop top and the full window height. The radius moves
                            // toward a shift-dependent window radius divided by the width ratio.
                            val cropProgress = Utilities.boundToRange(
                                Utilities.mapToRange(
                                    mapProgress,
                                    0.4f,
                                    1f,
                                    0f,
                                    1f,
                                    Interpolators.LINEAR
                                ), 0f, 1f
                            )
                            val widthDiff =
                                Math.max(
                                    currentRect.width(),
                                    BaseSwipeUpHandler.TEMP_RECT.width()
                                ) / endTargetRect.width()
                            radius = Utilities.mapRange(
                                cropProgress,
                                progressWindowRadius,
                                Utilities.mapRange(mCurrentShift.value, windowRadius, taskViewCornerRadius) / widthDiff
                            )
                            windowCropProgress = 1.0f - cropProgress
                            cropRect[0, Utilities.mapRange(cropProgress, startOffset, mTaskViewSimulator.currentCropRect.top)
                                .toInt(), endTargetRect.width().toInt()] = Utilities.mapRange(
                                cropProgress, startOffset + endTargetRect.width(),
                                endTargetRect.height() + endTargetRect.top
                            ).toInt()
                        }
                        // Fits the full window source rect into the current rect with centred
                        // aspect scaling, then offsets by the target position.
                        matrix.setRectToRect(endTargetRect, currentRect, Matrix.ScaleToFit.CENTER)
                        matrix.postTranslate(a.position.x.toFloat(), a.position.y.toFloat())
                        currentAnimateRectF.set(currentRect)
                    } else {
                        radius = 0f
                        if (null != a.localBounds) {
                            matrix.setTranslate(a.localBounds.left.toFloat(), a.localBounds.top.toFloat())
                        } else {
                            matrix.setTranslate(a.position.x.toFloat(), a.position.y.toFloat())
                        }
                        cropRect.set(a.screenSpaceBounds)
                        cropRect.offsetTo(0, 0)
                    }
                    appsList[i] =
                        SurfaceParams.Builder(a.leash).withAlpha(1.0f).withWindowCrop(cropRect).withMatrix(matrix)
                            .withCornerRadius(radius).build()
                }
                mTransformParams.applySurfaceParams(appsList)
            }
        })
        return animator
    }

    /**
     * The forward direction moves the window from its live or preview rect into the preview rect
     * from the orientation handler. The reverse direction moves it back to the simulator's live
     * rect. Every frame records rect and crop in currentPreWindowRectF and
     * currentPreWindowCropRect.
     */
    private fun createAnimateToPreviewWindow(
        shouldAnimateToMiniWindow: Boolean,
        reverse: Boolean
    ): ColorRapidReactionAnimator {
        val endTargetRect =
            RectF(mTaskViewSimulator.windowSourceRect)
        val windowRadius =
            RoundCornerLoader.INSTANCE.get(mContext).screenRoundCornerRadiusPx.toFloat()
        val minSize =
            Math.min(
                BaseSwipeUpHandler.TEMP_RECT.width(),
                BaseSwipeUpHandler.TEMP_RECT.height()
            )
        val endRadius = RoundCornerLoader.INSTANCE.get(mContext).screenCornerRadiusFraction * minSize
        // Starts from the preview window if one is showing, otherwise from the live gesture
        // window.
        val movingTarget =
            if (currentPreWindowRectF.isEmpty) mTaskViewSimulator.currentRect else currentPreWindowRectF
        val radius = PointF()
        val startTargetRect = RectF()
        val endTargetRect1 = RectF()
        val endCropRect = Rect()
        val startCropRect = Rect()
        mTaskViewSimulator.orientationState.orientationHandler.calculatePreviewTargetCropRect(
            endCropRect,
            endTargetRect,
            mContext.resources
        )
        // In reverse, the start crop is the preview's crop (or the computed target crop if none is
        // recorded). endCropRect is replaced by the live crop, and frames follow the live crop
        // anyway.
        if (reverse) {
            // Animate from the preview window back to the gesture-driven window
            startTargetRect.set(movingTarget)
            endTargetRect1.set(mTaskViewSimulator.currentRect)
            if (currentPreWindowCropRect.isEmpty) {
                startCropRect.set(endCropRect)
            } else {
                startCropRect.set(currentPreWindowCropRect)
            }
            mTaskViewSimulator.currentCropRect.roundOut(endCropRect)
        } else {
            startTargetRect.set(movingTarget)
            mTaskViewSimulator.orientationState.orientationHandler.calculatePreviewRect(
                endTargetRect1,
                endTargetRect,
                mDp,
                mContext.resources,
                shouldAnimateToMiniWindow
            )
            // Forward starts from the live crop unless a preview crop was recorded.
            if (currentPreWindowCropRect.isEmpty) {
                mTaskViewSimulator.currentCropRect.roundOut(startCropRect)
            } else {
                startCropRect.set(currentPreWindowCropRect)
            }
        }

        // Reverse ends at radius.y. Forward starts at the simulator's current corner radius in
        // radius.x and ends at radius.y.
        if (reverse) {
            mTaskViewSimulator.orientationState
                .orientationHandler.calculateRapidReactionWindowRadius(
                    endTargetRect,
                    startTargetRect,
                    radius,
                    mContext.resources
                )
        } else {
            mTaskViewSimulator.orientationState
                .orientationHandler.calculateRapidReactionWindowRadius(
                    endTargetRect,
                    endTargetRect1,
                    radius,
                    mContext.resources
                )
            radius.x = mTaskViewSimulator.currentCornerRadius
        }
        val targets = mTransformParams.targetSet.unfilteredApps
        val matrix = Matrix()
        val cropRect = Rect()
        val currentGestureCropRect = Rect()
        val animator = ColorRapidReactionAnimator(startTargetRect, endTargetRect1)
        animator.addUpdateListener(object : ColorRapidReactionAnimator.OnUpdateListener {
            override fun onUpdate(currentRect: RectF, progress: Float) {
                val appsList = arrayOfNulls<SurfaceParams>(targets.size)
                for (i in targets.indices) {
                    val a = targets[i]
                    val cornerRadius: Float
                    if (RemoteAnimationTargetCompat.MODE_CLOSING == a.mode) {
                        cropRect.set(endCropRect)
                        if (reverse) {
                            // Reverse divides the gesture's radius by the ratio of the current
                            // width (or TEMP_RECT's, if larger) to the source width. This keeps
                            // the corner visually steady as the window grows.
                            val widthDiff = Math.max(
                                currentRect.width(), BaseSwipeUpHandler.TEMP_RECT.width()
                            ) / endTargetRect.width().toFloat()
                            cornerRadius = Utilities.mapRange(
                                progress,
                                radius.y,
                                Utilities.mapRange(mCurrentShift.value, windowRadius, endRadius) / widthDiff
                            )
                            mTaskViewSimulator.currentCropRect.roundOut(currentGestureCropRect)
                            mTaskViewSimulator.orientationState.orientationHandler.calculatePreviewCurrentCropRect(
                                cropRect,
                                startCropRect,
                                currentGestureCropRect,
                                progress
                            )
                        } else {
                            cornerRadius = Utilities.mapRange(progress, radius.x, radius.y)
                            mTaskViewSimulator.orientationState.orientationHandler.calculatePreviewCurrentCropRect(
                                cropRect,
                                startCropRect,
                                endCropRect,
                                progress
                            )
                        }
                        // FILL stretches the source rect into the current rect on both axes
                        // independently.
                        matrix.setRectToRect(endTargetRect, currentRect, Matrix.ScaleToFit.FILL)
                        currentPreWindowRectF.set(currentRect)
                        currentPreWindowCropRect.set(cropRect)
                    } else {
                        cornerRadius = 0f
                        matrix.setTranslate(a.position.x.toFloat(), a.position.y.toFloat())
                        cropRect.set(a.sourceContainerBounds)
                    }
                    appsList[i] =
                        SurfaceParams.Builder(a.leash).withAlpha(1.0f).withWindowCrop(cropRect).withMatrix(matrix)
                            .withCornerRadius(cornerRadius).build()
                }
                mTransformParams.applySurfaceParams(appsList)
            }
        })
        // Only a forward preview vibrates, blocks NEW_TASK end targets, sends recents back to its
        // original page, and hides it. onWindowAnimationEnd makes it visible again.
        animator.addStartListener(object : ColorRapidReactionAnimator.OnStartListener {
            override fun onStart() {
                if (reverse) {
                    return
                }
                VibrationUtils.vibrate(mContext, 0)
                dontStartNewTask = true
                mRecentsView.notifyForceReturnToOriginalPage()
                mRecentsView.alpha = 0.0f
            }
        })
        animator.addEndListener(object : ColorRapidReactionAnimator.OnEndListener {
            override fun onEnd() {
                // Reverse clears the recorded preview so createAnimateToHome falls back to the
                // normal path. Forward records the exact final rect and crop.
                if (reverse) {
                    currentPreWindowRectF.setEmpty()
                    currentPreWindowCropRect.setEmpty()
                    return
                }
                currentPreWindowRectF.set(endTargetRect1)
                currentPreWindowCropRect.set(endCropRect)
            }
        })
        return animator
    }

    /**
     * Animates the window into a float window (flag true) or a mini window (flag false), plays the
     * launcher's home animation alongside, and stores the zoom window data describing where the
     * window ends up.
     */
    protected fun createAnimateToFloatOrMiniWindow(
        startBounds: RectF,
        animateToFloatWindow: Boolean,
        homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
    ): ColorRapidReactionAnimator {
        val radius = PointF()
        val matrix = Matrix()
        val cropRect = Rect()

        val startTargetRect =
            RectF(mTaskViewSimulator.windowSourceRect)
        val endTargetRect = RectF(startTargetRect)
        val startCropRect = Rect()
        val endCropRect = Rect()
        // The end crop starts as the whole source rect. Its bottom is trimmed so the crop has the
        // target window's aspect: a 1080x2400 source with a 360x480 window keeps 1440 px, cutting
        // 960.
        startTargetRect.roundOut(endCropRect)
        if (animateToFloatWindow) {
            val windowWidth =
                mContext.resources.getDimension(R.dimen.float_window_rect_width)
            val windowHeight =
                mContext.resources.getDimension(R.dimen.float_window_rect_height)
            endCropRect.bottom -= (startTargetRect.height() -
                    windowHeight * (startTargetRect.width() / windowWidth)).toInt()
            val windowTopOffset =
                mContext.resources.getDimension(R.dimen.float_window_rect_top_offset)
            // In landscape the crop comes from the orientation handler. The target is 200 dp tall
            // (600 px at density 3), as wide as the source's width-to-height ratio allows, and
            // centred on the source.
            if (isLandscape) {
                mTaskViewSimulator.orientationState.orientationHandler.calculatePreviewTargetCropRect(
                    endCropRect,
                    startTargetRect,
                    mContext.resources
                )
                val reverseRatio = startTargetRect.width() / startTargetRect.height()
                val rectHeight = mContext.resources.displayMetrics.density * 200f
                endTargetRect.bottom = rectHeight
                endTargetRect.right = reverseRatio * endTargetRect.bottom
                endTargetRect.offset(
                    startTargetRect.centerX() - endTargetRect.centerX(),
                    startTargetRect.centerY() - endTargetRect.centerY()
                )
            } else {
                // In portrait the rect scales to the float window width, is centred horizontally
                // across the short screen side, and sits at the top offset.
                endTargetRect.scale(windowWidth / startTargetRect.width())
                endTargetRect.offsetTo(
                    ((if (mDp.widthPx < mDp.heightPx) mDp.widthPx else mDp.heightPx) - endTargetRect.width()) / 2,
                    windowTopOffset
                )
            }
        } else {
            val miniWindowWidth =
                mContext.resources.getDimension(R.dimen.mini_window_portrait_width)
            val miniWindowHeight =
                mContext.resources.getDimension(R.dimen.mini_window_portrait_height)
            endCropRect.bottom -= (startTargetRect.height() -
                    miniWindowHeight * (startTargetRect.width() / miniWindowWidth)).toInt()
            val windowTopOffset =
                mContext.resources.getDimension(R.dimen.mini_window_rect_top_offset)
            val windowRightOffset =
                mContext.resources.getDimension(R.dimen.mini_window_rect_right_offset)
            if (isLandscape) {
                mTaskViewSimulator.orientationState.orientationHandler.calculatePreviewTargetCropRect(
                    endCropRect,
                    startTargetRect,
                    mContext.resources
                )
                val landscapeMiniWidth =
                    mContext.resources.getDimension(R.dimen.mini_window_landscape_width)
                val landscapeMiniHeight =
                    mContext.resources.getDimension(R.dimen.mini_window_landscape_height)
                // Scaled by the source height because frames rotate the landscape window by 270
                // degrees. It is then placed so that, after rotation, it sits by the top offset
                // and offsetY.
                endTargetRect.scale(landscapeMiniWidth / startTargetRect.height())
                val offsetY =
                    landscapeMiniHeight / 2 +
                            mContext.resources.getDimension(R.dimen.mini_window_rect_offset)
                endTargetRect.offsetTo(0f, 0f)
                endTargetRect.offset(windowTopOffset + endTargetRect.height() / 2 - endTargetRect.centerX(),
                    offsetY - endTargetRect.centerY()
                )
            } else {
                // The portrait mini window keeps the right offset from the source's right edge and
                // the top offset from the top.
                endTargetRect.scale(miniWindowWidth / startTargetRect.width())
                endTargetRect.offsetTo(
                    startTargetRect.width() - endTargetRect.width() - windowRightOffset,
                    windowTopOffset
                )
            }
        }
        // Continues from a showing preview's crop, otherwise from the computed end crop.
        if (currentPreWindowCropRect.isEmpty) {
            startCropRect.set(endCropRect)
        } else {
            startCropRect.set(currentPreWindowCropRect)
        }
        mTaskViewSimulator.orientationState
            .orientationHandler.calculateRapidReactionWindowRadius(
                startTargetRect, endTargetRect, radius,
                mContext.resources
            )
        // Frames apply only radius.y, so the corner radius stays constant for the whole animation.
        radius.x = mTaskViewSimulator.currentCornerRadius

        // update ZoomWindowData
        val zoomWindowRect = Rect()
        endTargetRect.roundOut(zoomWindowRect)
        var windowHeight =
            mContext.resources.getDimensionPixelSize(R.dimen.float_window_rect_height)
        var windowType: Int = ZoomWindowType.FLOAT_WINDOW
        if (!animateToFloatWindow) {
            windowHeight =
                mContext.resources.getDimensionPixelSize(R.dimen.mini_window_portrait_height)
            windowType = ZoomWindowType.MINI_WINDOW
        }
        // The landscape zoom rect is rebuilt from the crop scaled to the target height. It is
        // placed in portrait terms, with the short side as width and the long side as height:
        // centred for a float window, or at top-right with the mini offsets.
        if (isLandscape) {
            val currentCropRectF = RectF(endCropRect)
            currentCropRectF.offsetTo(0f, 0f)
            currentCropRectF.scale(endTargetRect.height() / startTargetRect.height())

            val displaySmallWidth =
                if (mDp.widthPx < mDp.heightPx) mDp.widthPx else mDp.heightPx
            val displayLargeWidth =
                if (mDp.widthPx > mDp.heightPx) mDp.widthPx else mDp.heightPx

            if (animateToFloatWindow) {
                currentCropRectF.offset(displaySmallWidth / 2 - currentCropRectF.centerX(),
                    displayLargeWidth / 2 - currentCropRectF.centerY()
                )
            } else {
                val windowRightOffset =
                    mContext.resources.getDimension(R.dimen.mini_window_rect_right_offset)
                val windowTopOffset =
                    mContext.resources.getDimension(R.dimen.mini_window_rect_top_offset)
                val right = displaySmallWidth - currentCropRectF.width() / 2 - windowRightOffset
                val top = currentCropRectF.height() / 2 + windowTopOffset
                currentCropRectF.offset(
                    right - currentCropRectF.centerX(),
                    top - currentCropRectF.centerY()
                )
            }
            currentCropRectF.roundOut(zoomWindowRect)
        } else {
            // The portrait zoom rect keeps the target's top and width, but its height is taken
            // from the window height dimension in whole pixels.
            zoomWindowRect.bottom =
                zoomWindowRect.top + windowHeight
        }
        val runningTaskId: Int = mGestureState.runningTaskId
        // Records the running task, window type, final rect and display rotation, with an empty
        // Bundle, for use once the animation settles.
        mZoomWindowData =
            ZoomWindowData(
                runningTaskId,
                windowType,
                zoomWindowRect,
                mTaskViewSimulator.orientationState.displayRotation,
                Bundle()
            )
        // A floating icon is finished straight away because the window shrinks into a window, not
        // into an icon.
        val floatingView = homeAnimationFactory.mIconView
        if (floatingView is FloatingIconView) {
            floatingView.fastFinish()
        }
        val homeAnim = homeAnimationFactory.createActivityAnimationToHome()
        val targets = mTransformParams.targetSet.unfilteredApps
        LogUtils.d(
            TAG,
            "createAnimateToSmallWindow: targetBounds = " + endTargetRect.toShortString()
                    + ", zoomWindowRect = " + zoomWindowRect.toShortString() +
                    ", displayRotation = " + mTaskViewSimulator.orientationState.displayRotation
        )
        val animator = ColorRapidReactionAnimator(startBounds, endTargetRect)
        animator.addUpdateListener(object : ColorRapidReactionAnimator.OnUpdateListener {
            override fun onUpdate(currentRect: RectF, progress: Float) {
                homeAnim.setPlayFraction(progress)
                val appsList = arrayOfNulls<SurfaceParams>(targets.size)
                for (i in targets.indices) {
                    val a = targets[i]
                    val cornerRadius: Float
                    if (RemoteAnimationTargetCompat.MODE_CLOSING == a.mode) {
                        mTaskViewSimulator.orientationState.orientationHandler.calculatePreviewCurrentCropRect(
                            cropRect,
                            startCropRect,
                            endCropRect,
                            progress
                        )
                        matrix.setRectToRect(
                            startTargetRect,
                            currentRect,
                            Matrix.ScaleToFit.FILL
                        )
                        // Landscape frames rotate the window by 270 degrees about the current
                        // rect's centre after the FILL mapping.
                        if (isLandscape) {
                            matrix.postRotate(
                                270f,
                                currentRect.centerX(),
                                currentRect.centerY()
                            )
                        }
                        cornerRadius = radius.y
                    } else {
                        cornerRadius = 0f
                        matrix.setTranslate(a.position.x.toFloat(), a.position.y.toFloat())
                        cropRect.set(a.sourceContainerBounds)
                    }
                    appsList[i] =
                        SurfaceParams.Builder(a.leash).withAlpha(1.0f).withWindowCrop(cropRect)
                            .withMatrix(matrix).withCornerRadius(cornerRadius)
                            .build()
                }
                mTransformParams.applySurfaceParams(appsList)
            }
        })
        animator.animator.addListener(AnimateToFloatOrMiniWindowListener(this, homeAnim))
        return animator
    }

    /**
     * RECENTS turns translation-Y handling back on. HOME may close system windows and vibrate.
     * Every start cancels animate-to-current, hides the panel, and clears the preview callback so
     * no preview can begin afterwards.
     */
    override fun onWindowAnimationStart() {
        if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS &&
            mRecentsView is ColorRecentsView<*>
        ) {
            mTaskViewSimulator.adjustTransYPropertyState(true)
            (mRecentsView as ColorRecentsView<*>).adjustTransYPropertyState(true)
        }
        if (mGestureState.endTarget == GestureState.GestureEndTarget.HOME) {
            // The !! here requires the monitor helper to hold a gesture state. The flag is cleared
            // after closing so the close happens once.
            if (PhoneStateMonitorHelper.INSTANCE.get().mGestureState?.mSystemWindowClosed!!) {
                ActivityManagerWrapper.getInstance().closeSystemWindows("homekey")
                val helper: PhoneStateMonitorHelper? = PhoneStateMonitorHelper.INSTANCE.get()
                helper?.mGestureState?.mSystemWindowClosed = false
            }
            // A swipe-up HOME vibrates unless the panel helper wants the window animation.
            if (NavigationController.INSTANCE.get().isSwipeUpGesture &&
                !RapidReactionWindowHelper.INSTANCE.get().shouldAnimateToWindow()
            ) {
                VibrationUtils.vibrate(mContext, 0)
            }
        }
        if (animToCurrent?.animator != null && animToCurrent?.animator!!.isStarted) {
            animToCurrent?.animator?.cancel()
        }
        RapidReactionWindowHelper.INSTANCE.get().hide()
        RapidReactionWindowHelper.INSTANCE.get().setPreviewWindowAnimation()
    }

    /**
     * Restores the recents view that a forward preview start made transparent.
     */
    override fun onWindowAnimationEnd() {
        if (mRecentsView != null) {
            mRecentsView.alpha = 1.0f
        }
    }

    /**
     * Releases the boost before the base class settles. For RECENTS the cast to the recents view
     * subclass has to succeed before its controls are shown.
     */
    override fun onSettledOnEndTarget() {
        if (gpuBoostFd != -1L) {
            GpuBoostHelper.INSTANCE.get().closeGpuBoost(gpuBoostFd)
            gpuBoostFd = -1L
        }
        super.onSettledOnEndTarget()
        if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS &&
            mRecentsView != null
        ) {
            (mRecentsView as ColorRecentsView<*>).setControlViewVisibleWithAnimation(true)
        }
    }

    override fun createNewInputProxyHandler(): InputConsumer {
        // The running window animation is ended as if finished to home only when HOME is the end
        // target. The launcher controller is ended before the proxy consumer is built.
        endRunningWindowAnim(mGestureState.endTarget == GestureState.GestureEndTarget.HOME)
        endLauncherTransitionController()
        // With no created activity, input goes to the no-op consumer.
        val activity = mActivityInterface.createdActivity ?: return InputConsumer.NO_OP
        return ColorOverviewInputConsumer(mGestureState, activity, null, true, mDeviceState)
    }

    override fun finishCurrentTransitionToHome() {
        LogUtils.d(TAG, "finishCurrentTransitionToHome()")
        // A snapshot is forced into the model only when the running task has a view and the
        // snapshot has a thumbnail, so home later shows it.
        val taskKey = if (mRecentsView != null) {
            val taskView = mRecentsView.getTaskView(mGestureState.runningTaskId)
            taskView?.task?.key
        } else {
            null
        }
        if (taskKey != null && mTaskSnapshot != null && mTaskSnapshot.thumbnail != null) {
            LogUtils.d(TAG, "force update task snapshot when we back to home")
            RecentsModel.INSTANCE.get(mContext).forceUpdateTaskSnapShot(taskKey, mTaskSnapshot)
        }
        super.finishCurrentTransitionToHome()
    }

    override fun setScreenshotCaptured() {
        LogUtils.d(TAG, "setScreenshotCaptured()")
        // Capture arrived, so the pending timeout fallback is dropped.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(mCapturedTimeoutRunnable)
    }

    override fun deferSetCapturedState() {
        LogUtils.d(TAG, "deferSetCapturedState()")
        // Lets STATE_SCREENSHOT_CAPTURED be forced after SCREENSHOT_CAPTURED_TIMEOUT ms if
        // setScreenshotCaptured has not cancelled it by then.
        Executors.MAIN_EXECUTOR.handler.postDelayed(
            mCapturedTimeoutRunnable,
            SCREENSHOT_CAPTURED_TIMEOUT
        )
    }

    private val mCapturedTimeoutRunnable =
        Runnable {
            LogUtils.d(
                TAG,
                "screenshot captured timeout, so set the state immediately"
            )
            // A state that is already set is left alone, so the timeout never sets it twice.
            if (mStateCallback.hasStates(STATE_SCREENSHOT_CAPTURED)) {
                return@Runnable
            }
            mStateCallback.setStateOnUiThread(STATE_SCREENSHOT_CAPTURED)
        }

    /**
     * The recents view is marked as running a remote animation until the controller reports it has
     * finished. A cancelled animation clears the flag too.
     */
    override fun onSetupInputProxy(controller: RecentsAnimationController) {
        (mRecentsView as? ColorRecentsView<*>)?.setIsRemoteRecentsAnimationRunning(true)
        controller.setFinishedListener(Consumer { (mRecentsView as? ColorRecentsView<*>)?.setIsRemoteRecentsAnimationRunning(
            false
        ) })
    }

    private fun inSplitScreenMode(): Boolean {
        // A multi-window device profile settles it without asking the split-screen manager. A
        // failing query counts as not in split screen.
        if (mActivity != null && mActivity.getDeviceProfile() != null && mActivity.getDeviceProfile()!!.isMultiWindowMode) {
            return true
        }
        return try {
            OplusSplitScreenManager.getInstance().isInSplitScreenMode()
        } catch (e: Exception) {
            LogUtils.w(TAG, "inSplitScreenMode failed to get dock side e = $e")
            false
        }
    }

    /**
     * The running task is unhidden in the recents view before the base class finishes the move to
     * recents.
     */
    override fun finishCurrentTransitionToRecents() {
        (mRecentsView as? ColorRecentsView<*>)?.setRunningTaskHiddenWhenNeed(false)
        super.finishCurrentTransitionToRecents()
    }

    // Subclasses can turn off the rapid reaction (zoom window) panel
    open fun canSupportedRapidReaction(): Boolean {
        return true
    }

    companion object {
        private const val TAG = "ColorBaseSwipeUpHandler"
        /**
         * The gesture shift needed for RECENTS, or for HOME in gestural navigation, as
         * calculateEndTarget uses it.
         */
        private const val OPLUS_MIN_PROGRESS_FOR_OVERVIEW = 0.14f
        private const val SWIPE_UP_START_DAMPING = 0.7f
        private const val SWIPE_UP_END_DAMPING = 0.94f
        /**
         * Delay in milliseconds before deferSetCapturedState forces the captured state.
         */
        private const val SCREENSHOT_CAPTURED_TIMEOUT: Long = 100
        private const val GO_HOME_REGION_LEFT_INSET_FRACTION = 0.2f
        private const val GO_HOME_REGION_RIGHT_INSET_FRACTION = 0.2f
        private const val GO_HOME_REGION_BOTTOM_INSET_FRACTION = 0.2f
        private const val GO_HOME_REGION_TOP_INSET_FRACTION = 0.0f
        /**
         * Duration in milliseconds of both one-argument shelf state changes.
         */
        private const val SHELF_ANIM_DURATION: Long = 240
    }
}
