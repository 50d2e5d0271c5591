/*
 * Computes per-frame surface transforms that move, scale, crop, round and fade app windows during
 * a recents/home gesture animation. updateTargetRect must run first: it fixes the source rect, the
 * target rect in home-stack coordinates and the clip insets that later steps read. On each frame,
 * computeSurfaceParams calls updateCurrentRect, which sets mCurrentRect and the clip rect, then
 * builds one SurfaceParams per app from these. Inherited scratch fields such as mTmpMatrix,
 * mTmpRect and mCurrentRect are shared by every call. ColorTransformParams carries the extra
 * offset, pivot and moving-scale inputs that updateCurrentRect reads.
 */
package com.coloros.quickstep.gesture.helper

import android.app.WindowConfiguration
import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.Surface
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.config.FeatureFlags
import com.android.launcher3.states.RotationHelper
import com.android.quickstep.util.AppWindowAnimationHelper
import com.android.quickstep.util.AppWindowAnimationHelper.TransformParams
import com.android.quickstep.util.RecentsOrientedState
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat.SurfaceParams
import com.coloros.quickstep.utils.RoundCornerLoader

@Deprecated(
    message = "will be removed soon"
)
class ColorAppWindowAnimationHelper : AppWindowAnimationHelper {
    /**
     * Fetched once in the constructor; it supplies the starting corner radius in pixels and the
     * fraction used for the final radius.
     */
    private val roundCornerLoader: RoundCornerLoader

    constructor(oriendtedState: RecentsOrientedState?, context: Context) : super(oriendtedState, context) {
        roundCornerLoader = RoundCornerLoader.INSTANCE.get(context)
    }

    /**
     * With no oriented state, updateCurrentRect always takes the plain offset branch.
     */
    constructor(context: Context) : this(null, context) {}

    /**
     * The output index matches the unfilteredApps index, and the loop fills every slot; with no
     * target set, an empty array is returned.
     */
    override fun computeSurfaceParams(params: TransformParams): Array<SurfaceParams?> {
        if (params.targetSet == null) {
            return arrayOfNulls(0)
        }
        // The clamped value drives alpha, but the corner radius below is mapped from the unclamped
        // params.progress.
        val progress = Utilities.boundToRange(params.progress, 0f, 1f)
        // Must run before the loop because each app reads mCurrentRect and mCurrentClipRectF.
        updateCurrentRect(params)
        val out = arrayOfNulls<SurfaceParams>(params.targetSet.unfilteredApps.size)
        var i = 0
        val len = params.targetSet.unfilteredApps.size
        while (i < len) {
            val app = params.targetSet.unfilteredApps[i]
            // Home windows and windows outside the target mode keep this position-only
            // translation.
            mTmpMatrix.setTranslate(app.position.x.toFloat(), app.position.y.toFloat())
            mTmpRect.set(app.sourceContainerBounds)

            // Scale the clip bounds back to the original task size.
            mTmpRect.offsetTo(0, 0)
            // The corner radius is divided by this ratio to offset the matrix scale, e.g. current
            // width 540 and task width 1080 give 0.5, so a 20px radius is passed as 40.
            val maxWidthScale = mCurrentRect.width().coerceAtLeast(mTargetRect.width()) / mTmpRect.width()
            var crop: Rect? = mTmpRect
            var cornerRadius = 0f
            var alpha: Float
            // Only windows in the target mode are reshaped; all others just fade through the base
            // alpha callback.
            if (app.mode == params.targetSet.targetMode) {
                alpha = mTaskAlphaCallback.getAlpha(app, params.targetAlpha)
                if (app.activityType == WindowConfiguration.ACTIVITY_TYPE_HOME) {
                    // Special handling for home type activities.
                    if (params.targetSet.hasRecents) {
                        // With targetAlpha 1 and progress 0.25, home alpha is 0.75.
                        alpha = 1 - params.targetAlpha * progress
                    }
                } else {
                    // Maps the source rect onto the interpolated rect, then re-adds the position,
                    // so scaling happens before the positional translation.
                    mTmpMatrix.setRectToRect(mSourceRect, mCurrentRect, Matrix.ScaleToFit.FILL)
                    mTmpMatrix.postTranslate(app.position.x.toFloat(), app.position.y.toFloat())
                    // The crop changes from the full task bounds to the inset clip rect, rounded
                    // outward to whole pixels.
                    mCurrentClipRectF.roundOut(mTmpRect)
                    if (mSupportsRoundedCornersOnWindows) {
                        // Interpolate from the screen corner radius to a fraction of the target's shorter side.
                        val topCornerRadius = Math.min(mTargetRect.width(), mTargetRect.height()) * roundCornerLoader.screenCornerRadiusFraction
                        // Linear map from the screen radius to the target radius, e.g. screen
                        // radius 100, target 400x800 with fraction 0.1 gives 40, and progress 0.5
                        // gives 70; the value is also stored in mCurrentCornerRadius.
                        cornerRadius = Utilities.mapRange(
                                params.progress, roundCornerLoader.screenRoundCornerRadiusPx, topCornerRadius)
                        mCurrentCornerRadius = cornerRadius
                    }
                    if (app.activityType == WindowConfiguration.ACTIVITY_TYPE_ASSISTANT &&
                            app.isNotInRecents) {
                        // The decelerating curve fades the window to 0 when progress reaches 1.
                        alpha = 1 - Interpolators.DEACCEL_2_5.getInterpolation(progress)
                    }
                }
            } else {
                alpha = mBaseAlphaCallback.getAlpha(app, progress)
                if (FeatureFlags.ENABLE_QUICKSTEP_LIVE_TILE.get() && params.isLauncherOnTop) {
                    // A null crop builds the surface with no window crop.
                    crop = null
                }
            }
            out[i] = SurfaceParams.Builder(app.leash)
                    .withAlpha(alpha)
                    .withMatrix(mTmpMatrix)
                    .withWindowCrop(crop)
                    .withCornerRadius(cornerRadius / maxWidthScale)
                    .build()
            i++
        }
        return out
    }

    val relativeTranslationY: Float
        get() {
            // The target centre relative to the source centre, in coordinates where the source top
            // is 0, e.g. source top 0, height 2340 and target centreY 500 give 670.
            return mSourceRect.centerY() - mSourceRect.top - mTargetRect.centerY()
        }

    val relativeTranslationX: Float
        get() {
            return mSourceRect.centerX() - mSourceRect.left - mTargetRect.centerX()
        }

    override fun updateCurrentRect(params: TransformParams): RectF {
        // Other params use the base implementation and skip this class's clip-rect update.
        if (params !is ColorTransformParams) {
            return super.updateCurrentRect(params)
        }
        // When an explicit currentRect is given, the clip uses raw progress rather than the
        // interpolated value.
        var insetProgress = params.progress
        if (params.currentRect != null) {
            mCurrentRect.set(params.currentRect)
        } else {
            // The target is scaled about the pivot by offsetScale, interpolated from the source,
            // and then scaled again about the pivot by movingScale.
            mTmpRectF.set(mTargetRect)
            Utilities.scaleRectFAboutPoint(mTmpRectF, params.offsetScale, params.pivot)
            val targetRect = mRectFEvaluator.evaluate(params.progress, mSourceRect, mTmpRectF)
            Utilities.scaleRectFAboutPoint(targetRect, params.movingScale, params.pivot)
            if (mOrientedState != null) {
                // Devices that support multiple orientations get no offset in this step.
                if (mOrientedState.isMultipleOrientationSupportedByDevice) {
                    val displayRotation = mOrientedState.displayRotation
                    val recentsActivityRotation = mOrientedState.recentsActivityRotation
                } else {
                    targetRect.offset(params.offset.toFloat(), params.offsetY)
                }
            } else {
                targetRect.offset(params.offset.toFloat(), params.offsetY)
            }
            // Shift the rect by the interpolated clip insets, fading the shift out as progress completes.
            insetProgress = Interpolators.DEACCEL_3.getInterpolation(params.progress)
            // The vertical shift is (bottom inset − top inset) × interpolated progress × width
            // ratio × (1 − progress), so it is 0 at both ends; insets 50/150, progress 0.5
            // (DEACCEL_3 gives about 0.984) and ratio 0.5 give about 24.6.
            targetRect.offset(0f, (mSourceWindowClipInsets.bottom * insetProgress - mSourceWindowClipInsets.top * insetProgress) *
                                    (targetRect.width() / mSourceStackBounds.width()) *
                                    (1 - params.progress))
            mCurrentRect.set(targetRect)
        }
        updateClipRect(insetProgress)
        return mCurrentRect
    }

    private fun updateClipRect(progress: Float) {
        // In source-stack coordinates, the clip shrinks from the full stack bounds at progress 0
        // to the bounds minus the insets at progress 1.
        mCurrentClipRectF.left = mSourceWindowClipInsets.left * progress
        mCurrentClipRectF.top = mSourceWindowClipInsets.top * progress
        mCurrentClipRectF.right = mSourceStackBounds.width() - mSourceWindowClipInsets.right * progress
        mCurrentClipRectF.bottom = mSourceStackBounds.height() - mSourceWindowClipInsets.bottom * progress
    }

    fun updateTargetRect(targetRect: Rect, screenWidth: Int, screenHeight: Int, displayRotation: Int) {
        // Mutates the caller's targetRect in place; the stack bounds and source insets must
        // already be set.
        RotationHelper.getTargetRectForRotation(
                targetRect, screenWidth, screenHeight, displayRotation)
        // Must come before getSrcToTargetScale, which reads the source rect's width or height.
        mSourceRect[mSourceInsets.left.toFloat(), mSourceInsets.top.toFloat(), (mSourceStackBounds.width() - mSourceInsets.right).toFloat()] = (
                mSourceStackBounds.height() - mSourceInsets.bottom).toFloat()
        mTargetRect.set(targetRect)
        mTargetRect.offset(
                (mHomeStackBounds.left - mSourceStackBounds.left).toFloat(),
                (mHomeStackBounds.top - mSourceStackBounds.top).toFloat())

        // We start from the launcher's target position, place it in the correct position/crop.
        val scaledTargetRect = RectF(mTargetRect)
        Utilities.scaleRectFAboutCenter(scaledTargetRect, getSrcToTargetScale(displayRotation))
        scaledTargetRect.offsetTo(mSourceRect.left, mSourceRect.top)
        // Each inset is how far the scaled target falls inside the stack edge on that side,
        // clamped at 0.
        mSourceWindowClipInsets[Math.max(scaledTargetRect.left, 0f), Math.max(scaledTargetRect.top, 0f), Math.max(
                mSourceStackBounds.width() - scaledTargetRect.right, 0f)] = Math.max(
                mSourceStackBounds.height() - scaledTargetRect.bottom, 0f)
        // Later interpolation then starts from this aspect-matched, cropped rect instead of the
        // inset stack rect.
        mSourceRect.set(scaledTargetRect)
    }

    private fun getSrcToTargetScale(rotation: Int): Float {
        // Rotations 0 and 180 compare widths and the others compare heights, e.g. source width
        // 1080 and target width 540 give 2.
        return if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            mSourceRect.width() / mTargetRect.width()
        } else {
            mSourceRect.height() / mTargetRect.height()
        }
    }

    /**
     * The setters return this for chaining; the defaults (movingScale 1, offsetY 0) leave the rect
     * unchanged in those steps.
     */
    class ColorTransformParams : TransformParams() {
        var translationY = 0
        var translationX = 0
        var offsetY = 0f
        var movingScale = 1.0f
        var pivot = PointF(0.5f, 0.5f)

        fun setTranslationY(translationY: Int): ColorTransformParams {
           this.translationY = translationY
           return this
        }

        fun setTranslationX(translationX: Int): ColorTransformParams {
            this.translationX = translationX
            return this
        }

        fun setMovingScale(movingScale: Float): ColorTransformParams {
            this.movingScale = movingScale
            return this
        }
        fun setOffsetY(offsetY: Float): ColorTransformParams {
            this.offsetY = offsetY
            return this
        }

        companion object {
            private const val TAG: String = "ColorTransformParams"
        }
    }

    companion object {
        private const val TAG: String = "ColorAppWindowAnimationHelper"
    }
}
