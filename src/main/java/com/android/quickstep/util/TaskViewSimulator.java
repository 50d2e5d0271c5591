package com.android.quickstep.util;

import static com.android.systemui.shared.system.RemoteAnimationTargetCompat.MODE_CLOSING;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Utilities;
import com.android.quickstep.AnimatedFloat;
import com.android.quickstep.BaseActivityInterface;
import com.android.quickstep.RemoteAnimationTargets;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat.SurfaceParams;
import com.coloros.quickstep.utils.RoundCornerLoader;
import com.coloros.quickstep.utils.TranslationYProperty;

/**
 * Works out where the running app's window is while a gesture turns it into its task card in
 * recents: at progress 0 it fills its bounds, at 1 it is cropped to the card's shape and sits on
 * the card, and it follows recents' scroll and its lift while dragged.
 */
public class TaskViewSimulator {

    private final Context mContext;
    private final BaseActivityInterface mSizeStrategy;
    private final RecentsOrientedState mOrientationState;

    private final Rect mTaskRect = new Rect();
    private final RectF mWindowSourceRect = new RectF();
    private final RectF mCurrentRect = new RectF();
    private final RectF mCurrentCropRect = new RectF();
    private final Rect mTmpCropRect = new Rect();
    private final Matrix mMatrix = new Matrix();
    private final Matrix mTmpMatrix = new Matrix();

    /** The window's lift while dragged, as recents has it. */
    private final AnimatedFloat mTransY = new AnimatedFloat(() -> { });
    private final TranslationYProperty<AnimatedFloat> mTransYProperty =
            new TranslationYProperty<>("tvs_transY");

    private DeviceProfile mDp;
    private RemoteAnimationTargetCompat mRunningTarget;
    private int mTouchRotation = Surface.ROTATION_0;
    private int mDisplayRotation = Surface.ROTATION_0;
    private float mScrollOffset;
    private float mCurrentCornerRadius;
    private boolean mLayoutValid = false;

    public TaskViewSimulator(Context context, BaseActivityInterface sizeStrategy) {
        mContext = context;
        mSizeStrategy = sizeStrategy;
        mOrientationState = new RecentsOrientedState(context);
    }

    public void setDp(DeviceProfile dp) {
        mDp = dp;
        mLayoutValid = false;
    }

    /** Sets the rotation that the touches come in and the display's. */
    public void setLayoutRotation(int touchRotation, int displayRotation) {
        mTouchRotation = touchRotation;
        mDisplayRotation = displayRotation;
        mLayoutValid = false;
    }

    /** The fallback recents lays out in its own configuration: it may turn with the display. */
    public void setRecentsConfiguration(Configuration configuration) {
        mOrientationState.setRecentsRotationAllowed(
                configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        mLayoutValid = false;
    }

    /** Sets the running app's window that the gesture moves. */
    public void setPreview(RemoteAnimationTargetCompat runningTarget) {
        mRunningTarget = runningTarget;
        mWindowSourceRect.set(runningTarget.screenSpaceBounds);
        mLayoutValid = false;
    }

    /** Sets how far recents has scrolled the running task's card from its place. */
    public void setScroll(int scroll) {
        mScrollOffset = scroll;
    }

    /** Going to recents the lift eases back to 0; otherwise it follows the drag from 0. */
    public void adjustTransYPropertyState(boolean toRecents) {
        if (!toRecents) {
            mTransYProperty.reset();
        } else {
            mTransYProperty.setGoingToRecents(true);
        }
    }

    public RecentsOrientedState getOrientationState() {
        return mOrientationState;
    }

    /** Sets matrix to turn the launcher's coordinates into the app window's. */
    public void applyWindowToHomeRotation(Matrix matrix) {
        matrix.reset();
        if (mDp == null) {
            return;
        }
        int delta = (mTouchRotation - mDisplayRotation + 4) % 4;
        switch (delta) {
            case Surface.ROTATION_90:
                matrix.postRotate(270);
                matrix.postTranslate(0, mDp.widthPx);
                break;
            case Surface.ROTATION_180:
                matrix.postRotate(180);
                matrix.postTranslate(mDp.widthPx, mDp.heightPx);
                break;
            case Surface.ROTATION_270:
                matrix.postRotate(90);
                matrix.postTranslate(mDp.heightPx, 0);
                break;
            default:
                break;
        }
    }

    public RectF getWindowSourceRect() {
        return mWindowSourceRect;
    }

    public RectF getCurrentRect() {
        return mCurrentRect;
    }

    public RectF getCurrentCropRect() {
        return mCurrentCropRect;
    }

    public Matrix getCurrentMatrix() {
        return mMatrix;
    }

    public float getCurrentCornerRadius() {
        return mCurrentCornerRadius;
    }

    /** Moves the running window to the params' progress and applies it to its surface. */
    public void apply(TransformParams params) {
        if (mDp == null || mRunningTarget == null) {
            return;
        }
        if (!mLayoutValid) {
            mSizeStrategy.calculateTaskSize(mContext, mDp, mTaskRect,
                    mOrientationState.getOrientationHandler());
            mTransYProperty.setDraggingHeight(Math.max(mDp.widthPx, mDp.heightPx));
            mLayoutValid = true;
        }
        // Dragged past its card, the window stays at the card's size and only lifts further.
        float progress = Utilities.boundToRange(params.getProgress(), 0, 1);

        // The window is cropped from its top down to the card's shape.
        float cardHeight = mWindowSourceRect.width() * mTaskRect.height()
                / Math.max(1, mTaskRect.width());
        float fullCropHeight = Math.min(mWindowSourceRect.height(), cardHeight);
        mCurrentCropRect.set(0, 0, mWindowSourceRect.width(),
                Utilities.mapRange(progress, mWindowSourceRect.height(), fullCropHeight));

        // The cropped window moves from its place onto the card.
        float startBottom = mWindowSourceRect.top + mCurrentCropRect.height();
        mCurrentRect.set(
                Utilities.mapRange(progress, mWindowSourceRect.left, mTaskRect.left),
                Utilities.mapRange(progress, mWindowSourceRect.top, mTaskRect.top),
                Utilities.mapRange(progress, mWindowSourceRect.right, mTaskRect.right),
                Utilities.mapRange(progress, startBottom, mTaskRect.bottom));
        mTransYProperty.setValue(mTransY, params.getProgress());
        mCurrentRect.offset(mScrollOffset, mTransY.value);

        mMatrix.setRectToRect(mCurrentCropRect, mCurrentRect, Matrix.ScaleToFit.FILL);
        RoundCornerLoader roundCornerLoader = RoundCornerLoader.INSTANCE.get(mContext);
        float cardRadius = Math.min(mTaskRect.width(), mTaskRect.height())
                * roundCornerLoader.getScreenCornerRadiusFraction();
        mCurrentCornerRadius = Utilities.mapRange(progress,
                roundCornerLoader.getScreenRoundCornerRadiusPx(), cardRadius);

        RemoteAnimationTargets targets = params.getTargetSet();
        if (targets == null) {
            return;
        }
        SurfaceParams[] surfaceParams = new SurfaceParams[targets.unfilteredApps.length];
        float scale = mCurrentRect.width() / Math.max(1, mCurrentCropRect.width());
        for (int i = 0; i < surfaceParams.length; i++) {
            RemoteAnimationTargetCompat app = targets.unfilteredApps[i];
            SurfaceParams.Builder builder = new SurfaceParams.Builder(app.leash);
            if (app.mode == MODE_CLOSING && app.taskId == mRunningTarget.taskId) {
                mCurrentCropRect.roundOut(mTmpCropRect);
                builder.withMatrix(mMatrix).withWindowCrop(mTmpCropRect)
                        .withCornerRadius(mCurrentCornerRadius / Math.max(scale, 0.01f));
            } else {
                mTmpMatrix.setTranslate(app.position.x, app.position.y);
                mTmpCropRect.set(app.screenSpaceBounds);
                mTmpCropRect.offsetTo(0, 0);
                builder.withMatrix(mTmpMatrix).withWindowCrop(mTmpCropRect);
            }
            surfaceParams[i] = builder.build();
        }
        params.applySurfaceParams(surfaceParams);
    }
}
