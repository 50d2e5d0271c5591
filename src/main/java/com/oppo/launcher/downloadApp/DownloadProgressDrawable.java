/*
 * Draws an app icon with a dark, semi-transparent pie overlay over the part of the circle not yet
 * downloaded, which shrinks clockwise from the top as progress rises, with an optional scaled
 * pause glyph at its centre. Download progress 0–100 is mapped to a level of 0–0.9, and only the
 * finish animation sweeps the last 0.9–1. Callers push updates through
 * onInstallStateOrProgressChange, which first starts the pause-icon animator on pause transitions
 * and may then start a speed-up animator. Both animators feed setProgress or setPauseIconScale,
 * which update the angles and scale that drawInternal reads. finishProgressAnimation ends the
 * animators and, on success, hands the final drawable to the registered listener.
 */
package com.oppo.launcher.downloadApp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.PromiseAppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oppo.launcher.DebugLog;

public class DownloadProgressDrawable extends FastBitmapDrawable{
    private static final String TAG = "DownloadProgressDrawable";
    // debug draw flag
    private static final boolean DEBUG_DRAW = false;
    // Progress overlay paint color
    private static final int CANVAS_PAINT_COLOR = 0xb2000000;

    /**
     * Ceiling for the level that download progress alone can reach: 100% maps to 0.9, leaving the
     * last tenth of the circle for the finish animation.
     */
    private static final float DOWNLOADING_PROGRESS_PERCENT_MAX_VALUE = 0.9f;

    /**
     * Minimum gap between the target and the current level before a speed-up animation starts;
     * smaller steps jump straight to the target.
     */
    private static final float START_SPEEDUP_ANIMATION_PROGRESS_DELTA = 0.05f;

    // Init circle draw start angle is -(PI / 2)
    private static final float INIT_FAN_ANGLE = - 90f;
    // Max fan angle for draw progress circle
    private static final float MAX_FAN_ANGLE = 359.99f;

    /**
     * Both radii are this fraction of mIconSize, truncated to int; a 100 px icon gives a radius of
     * 27.
     */
    private static final float PROGRESS_CIRCLE_RADIUS_FACTOR = 0.27f;
    private static final float PAUSE_CIRCLE_RADIUS_FACTOR = 0.27f;

    private static final int THOUSAND = 1000;
    private static final int TEN = 10;

    /**
     * Minimum milliseconds between invalidateSelf calls from setProgress and
     * onInstallStateOrProgressChange; updates inside this window change the angles but do not
     * request a redraw.
     */
    private static final int REFRESH_INTERVAL_TIME = 50;

    private Context mContext;

    // Item whose icon shows the progress
    private ItemInfoWithIcon mInfo;

    /**
     * Install state with the type flags masked off, as last seen; it is compared with the live
     * state to detect pause and resume transitions.
     */
    private int mCurrentState;

    private boolean mIsInDrawer;

    private int mIconSize;

    private int mProgressCircleRadius;

    private int mPauseCircleRadius;

    // Default is download state
    private boolean mIsDrawPauseIcon = false;

    private Paint mCanvasPaint;
    private Paint mBitmapPaint;

    // Default start angle
    private float mProgressStartAngle = INIT_FAN_ANGLE;

    /**
     * init overwrites this through calculateStartAndSweepAngle; the initializer only yields 269.99
     * until then.
     */
    private float mProgressSweepAngle = MAX_FAN_ANGLE - (-mProgressStartAngle);

    private float mPauseCircleStartAngle = INIT_FAN_ANGLE;
    /**
     * Degrees already swept from the top; used both as the pause circle's arc length and as the
     * angle where the overlay's outer arc starts.
     */
    private float mPauseCircleSweepAngle = 0f;

    private Path mProgressPath = new Path();

    private RectF mProgressCircleRect;
    /**
     * Created lazily in drawInternal; updateProgressPath then resizes mPauseCircleRect in place on
     * every pause draw.
     */
    private RectF mPauseCircleRect;

    private RectF mPauseIconRect;
    /**
     * Runs from 0 to 1 while the pause icon grows and from 1 to 0 while it shrinks; it scales both
     * the pause bitmap and the pause circle radius.
     */
    private float mPauseIconScale = 1.0f;

    private Rect mDownloadMaskOrgRect = new Rect();

    /**
     * Animation level in 0..1, not the raw percentage; every animator frame also writes it through
     * setProgress.
     */
    private float mCurrentProgressLevel = 0f;

    // Animation is for progress circle swept from 0%-90%
    private ValueAnimator mProgressAnimationSpeedUpAnimator = null;

    // Animation for showing and hiding the pause icon
    private ValueAnimator mProgressPauseIconShowAnimator = null;

    /**
     * Sweeps the level up to 1 after a successful install.
     */
    private ValueAnimator mProgressAnimationStopAnimator = null;

    // Limit refresh rate of invalidation
    private long mLastInvalidateTime;

    /**
     * The initial install state is cached before init so that the first state change can be
     * detected; the radii come from iconSize, not from the drawable's bounds.
     */
    public DownloadProgressDrawable(Context context, ItemInfoWithIcon info, int initialProgressLevel, boolean isInDrawer, int iconSize) {
        super(info.bitmap);
        mContext = context;
        mInfo = info;
        mCurrentState = info.mInstallState.getInstallState();
        mIsInDrawer = isInDrawer;
        mIconSize = iconSize;
        mProgressCircleRadius = (int) (mIconSize * PROGRESS_CIRCLE_RADIUS_FACTOR);
        mPauseCircleRadius = (int) (mIconSize * PAUSE_CIRCLE_RADIUS_FACTOR);

        init(initialProgressLevel);
    }

    private void init(int installProgress) {
        mCanvasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCanvasPaint.setAntiAlias(true);
        mCanvasPaint.setStyle(Paint.Style.FILL);
        mCanvasPaint.setColor(CANVAS_PAINT_COLOR);

        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setAntiAlias(true);

        // Deriving the angles here lets the first draw show the initial progress without waiting
        // for an update.
        mCurrentProgressLevel = transformDownloadProgressToAnimationProgress(installProgress);
        calculateStartAndSweepAngle(mCurrentProgressLevel);
    }

    @Override
    public void drawInternal(Canvas canvas, Rect bounds) {
        // Draw Icon
        int saveCount = canvas.save();
        // The icon is drawn under its own save and restore so that canvas changes made while
        // drawing it do not carry into the overlay.
        super.drawInternal(canvas, bounds);
        canvas.restoreToCount(saveCount);

        // Draw Progress
        canvas.save();
        // The overlay is centred at half of mIconSize from the canvas origin, not from the bounds.
        int progressCenterX = mIconSize / 2;
        int progressCenterY = mIconSize / 2;

        // Both rects must exist before updateProgressPath runs, because it reads
        // mProgressCircleRect and resizes mPauseCircleRect.
        if (mProgressCircleRect == null) {
            mProgressCircleRect = new RectF(progressCenterX - mProgressCircleRadius,
                    progressCenterY - mProgressCircleRadius,
                    progressCenterX + mProgressCircleRadius,
                    progressCenterY + mProgressCircleRadius);
        }

        if (mPauseCircleRect == null) {
            mPauseCircleRect = new RectF(progressCenterX - mPauseCircleRadius,
                    progressCenterY - mPauseCircleRadius,
                    progressCenterX + mPauseCircleRadius,
                    progressCenterY + mPauseCircleRadius);
        }

        // While paused, or while the show and hide animations run, the path includes the scaled
        // pause circle and the pause bitmap is drawn over it.
        if (mIsDrawPauseIcon) {
            updateProgressPath(progressCenterX, progressCenterY,
                    mProgressCircleRadius, mPauseCircleRadius,
                    mProgressStartAngle, mProgressSweepAngle,
                    mPauseCircleStartAngle, mPauseCircleSweepAngle,
                    mPauseIconScale, true);
            canvas.drawPath(mProgressPath, mCanvasPaint);
            // If the bitmap is missing or recycled, only the overlay path is drawn.
            Bitmap pauseIcon = DownloadAppUtil.getDownloadPauseBitmap(mContext);
            if (pauseIcon != null && !pauseIcon.isRecycled()) {
                // The bitmap is scaled by the current animation value; a 40 px bitmap at scale 0.5
                // becomes 20 px, centred on the progress centre.
                int pauseIconW = (int) (pauseIcon.getWidth() * mPauseIconScale);
                int pauseIconH = (int) (pauseIcon.getHeight() * mPauseIconScale);
                int left = progressCenterX - pauseIconW / 2;
                int top = progressCenterY - pauseIconH / 2;
                int right = progressCenterX + pauseIconW / 2;
                int bottom = progressCenterY + pauseIconH / 2;
                if (mPauseIconRect == null) {
                    mPauseIconRect = new RectF();
                }
                mPauseIconRect.set(left, top, right, bottom);
                canvas.drawBitmap(pauseIcon, null, mPauseIconRect, mBitmapPaint);
            }
        } else {
            // A scale of 0 and false leave the pause circle out of the path.
            updateProgressPath(progressCenterX, progressCenterY,
                    mProgressCircleRadius, mPauseCircleRadius,
                    mProgressStartAngle, mProgressSweepAngle,
                    mPauseCircleStartAngle, mPauseCircleSweepAngle,
                    0f, false);
            canvas.drawPath(mProgressPath, mCanvasPaint);
        }

        canvas.restore();
    }


    /**
     * Update progress and pause path for draw progress
     *
     * @param startX X coordinate of the progress center
     * @param startY Y coordinate of the progress center
     * @param progressRadius Radius of the progress circle
     * @param pauseCircleRadius Radius of the pause circle
     * @param progressStartAngle Progress circle start angle
     * @param progressSweepAngle Progress circle sweep angle
     * @param pauseStartAngle Pause icon circle start angle
     * @param pauseSweepAngle Pause icon sweep angle
     * @param pauseIconScale Scale applied to the pause circle radius
     * @param isDrawPausePath Whether path for pause icon
     */
    private void updateProgressPath(int startX, int startY, int progressRadius, int pauseCircleRadius, float progressStartAngle, float progressSweepAngle, float pauseStartAngle, float pauseSweepAngle, float pauseIconScale, boolean isDrawPausePath) {
        if (mProgressPath == null) {
            mProgressPath = new Path();
        }

        mProgressPath.reset();
        float realPauseCircleRadius = pauseCircleRadius * pauseIconScale;
        // Move to top of progress circle, then to center
        mProgressPath.moveTo(startX, startY - progressRadius);
        // The path starts at the top of the progress circle and runs to the centre, where the two
        // arcs join.
        mProgressPath.lineTo(startX, startY);

        // Draw Pause icon
        if (isDrawPausePath) {
            // The inner arc runs clockwise from the top over the downloaded angle, so the filled
            // shape also takes in that sector of the pause circle behind the pause bitmap.
            mPauseCircleRect.set(startX - realPauseCircleRadius, startY - (realPauseCircleRadius),
                    startX + (realPauseCircleRadius), startY + (realPauseCircleRadius));
            mProgressPath.arcTo(mPauseCircleRect, pauseStartAngle, pauseSweepAngle);
        }

        // Calculate progress start still sweep angle
        double sweepAngle =  Math.PI * pauseSweepAngle / 180f;
        // Degrees are turned into radians and measured clockwise from the top, so this point lies
        // on the outer circle where the progress arc begins; a 90° sweep with radius 27 about
        // (50,50) lands at (77,50).
        mProgressPath.lineTo(startX + (float) (progressRadius * Math.sin(sweepAngle)), startY - (float) (progressRadius * Math.cos(sweepAngle)));
        // Sweeps clockwise from the current position to just short of the top; MAX_FAN_ANGLE stays
        // below 360 because Path.arcTo treats the sweep mod 360, which would turn a full 360 into
        // 0.
        mProgressPath.arcTo(mProgressCircleRect, progressStartAngle, progressSweepAngle);
        // Closing the path returns it to the top point and completes the shape.
        mProgressPath.close();
    }

    /**
     * The level is clamped to 0..1. At level 0.45 the angle is 161.9955, the start is 71.9955, the
     * progress sweep is 197.9945 and the pause sweep is 161.9955; level 0 covers the whole circle
     * and level 1 leaves no outer arc.
     */
    private void calculateStartAndSweepAngle(float progressLevel) {
        if (progressLevel > 1f) {
            progressLevel = 1f;
        } else if (progressLevel < 0) {
            progressLevel = 0f;
        }
        float angle = MAX_FAN_ANGLE * progressLevel;
        mProgressStartAngle = angle + INIT_FAN_ANGLE;
        mProgressSweepAngle = MAX_FAN_ANGLE - angle;

        mPauseCircleStartAngle = INIT_FAN_ANGLE;
        mPauseCircleSweepAngle = MAX_FAN_ANGLE - mProgressSweepAngle;
    }

    /**
     * Called on each animator frame; the level always updates, but redraws are throttled by
     * REFRESH_INTERVAL_TIME.
     */
    private void setProgress(float progressLevel) {
        mCurrentProgressLevel = progressLevel;
        calculateStartAndSweepAngle(mCurrentProgressLevel);
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastInvalidateTime > REFRESH_INTERVAL_TIME) {
            invalidateSelf();
            mLastInvalidateTime = currentTime;
        }
    }

    /**
     * The state check runs first, so the pause icon animates even when the progress step itself is
     * ignored.
     */
    public void onInstallStateOrProgressChange(int installProgress, boolean isAnimation) {
        startDownloadPauseIconAnimIfNeed();
        if (isAnimation) {
            int duration = 500;
            float progressEnd = 0f;
            // In the installing state below 0.9, the download counts as complete: the item is set
            // to 100 and the overlay speeds toward 0.9. Otherwise the target follows
            // installProgress.
            if (mCurrentProgressLevel >= DOWNLOADING_PROGRESS_PERCENT_MAX_VALUE
                    || !mInfo.mInstallState.isInstallingState()) {
                progressEnd = transformDownloadProgressToAnimationProgress(installProgress);
            } else {
                if (mInfo instanceof WorkspaceItemInfo) {
                    ((WorkspaceItemInfo) mInfo).setInstallProgress(100);
                } else if (mInfo instanceof PromiseAppInfo) {
                    ((PromiseAppInfo) mInfo).level = 100;
                }
                progressEnd = DOWNLOADING_PROGRESS_PERCENT_MAX_VALUE;
                float progressPercent = 1f - mCurrentProgressLevel / DOWNLOADING_PROGRESS_PERCENT_MAX_VALUE;
                // Duration is the remaining share of 0..0.9 in whole seconds, truncated: level
                // 0.45 gives 0.5 and so 5000 ms, while level 0.85 gives about 0.056 and so 0 ms.
                duration = THOUSAND * (int) (progressPercent * TEN);
            }
            // Only handle change progress of at least 5%
            if ((progressEnd - mCurrentProgressLevel) >= START_SPEEDUP_ANIMATION_PROGRESS_DELTA
                    && mProgressAnimationSpeedUpAnimator == null) {
                // While a speed-up is running, later targets are dropped and the level keeps
                // following that animator.
                startProgressMoveUpAnimation(mCurrentProgressLevel, progressEnd, duration);
            }

            // Animation not start, set progress to end, else set after animation end
            if (mProgressAnimationSpeedUpAnimator == null) {
                // With no running animator, the level jumps to the target, including steps under
                // 0.05 and backward steps.
                mCurrentProgressLevel = progressEnd;
            }
        } else {
            // Without animation, only refresh while no progress is shown yet
            if (mCurrentProgressLevel > 0f) {
                return;
            }
            mCurrentProgressLevel = transformDownloadProgressToAnimationProgress(installProgress);
        }
        // Same throttled redraw as in setProgress.
        calculateStartAndSweepAngle(mCurrentProgressLevel);
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastInvalidateTime > REFRESH_INTERVAL_TIME) {
            invalidateSelf();
            mLastInvalidateTime = currentTime;
        }
    }

    private void setPauseIconScale(float scale) {
        mPauseIconScale = scale;
    }

    /** Set to draw pause icon */
    public void setDrawPauseIcon(boolean isDrawPauseIcon) {
        mIsDrawPauseIcon = isDrawPauseIcon;
    }

    public boolean hasNotCompleted() {
        return true;
    }

    /**
     * Compares masked states: entering paused shows the icon, leaving paused hides it, and any
     * other change only updates the cache.
     */
    private void startDownloadPauseIconAnimIfNeed() {
        if (mInfo.mInstallState.getInstallState() != mCurrentState) {
            if (mInfo.mInstallState.isPausedState()) {
                startDownloadPauseIconAnim(true);
            } else if (mCurrentState == InstallState.STATE_PAUSED) {
                startDownloadPauseIconAnim(false);
            }
            mCurrentState = mInfo.mInstallState.getInstallState();
        }
    }

    /** Start pause icon animation */
    private void startDownloadPauseIconAnim(boolean show) {
        DebugLog.debugInstallApp(TAG, "startDownloadPauseIconAnim -- show = " + show);
        // The old animator is cancelled before the new one is assigned because Animator.cancel()
        // fires its cancel and end callbacks, which null this field and, after a hide, switch the
        // icon off.
        if (mProgressPauseIconShowAnimator != null && mProgressPauseIconShowAnimator.isRunning()) {
            mProgressPauseIconShowAnimator.cancel();
        }
        // Showing takes 500 ms from scale 0. Hiding takes 300 ms from scale 1, so it starts at
        // full size even if a show was cut short.
        if (show) {
            mProgressPauseIconShowAnimator = ValueAnimator.ofFloat(0f, 1.0f);
            mProgressPauseIconShowAnimator.setDuration(500);
        } else {
            mProgressPauseIconShowAnimator = ValueAnimator.ofFloat(1.0f, 0f);
            mProgressPauseIconShowAnimator.setDuration(300);
        }

        mProgressPauseIconShowAnimator.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            setPauseIconScale(scale);
            invalidateSelf();
        });

        mProgressPauseIconShowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Drawing is switched on at the start in both directions, so the shrinking icon
                // stays visible until the hide ends.
                setDrawPauseIcon(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The final scale is pinned; after a hide, the pause path and bitmap are no longer
                // drawn.
                if (show) {
                    setPauseIconScale(1f);
                } else {
                    setPauseIconScale(0f);
                    setDrawPauseIcon(false);
                }
                mProgressPauseIconShowAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLog.debugInstallApp(TAG, "startDownloadPauseIconAnim, onAnimationCancel");
                mProgressPauseIconShowAnimator = null;
            }
        });

        mProgressPauseIconShowAnimator.start();
    }

    /** Start speedup progress animation, move from progressStart to progressEnd */
    private void startProgressMoveUpAnimation(float progressStart, float progressEnd, int duration) {
        DebugLog.debugInstallApp(TAG, "startProgressMoveUpAnimation -- start = "
                + progressStart + ", end = " + progressEnd + ", duration = " + duration);
        if (mProgressAnimationSpeedUpAnimator != null && mProgressAnimationSpeedUpAnimator.isRunning()) {
            mProgressAnimationSpeedUpAnimator.cancel();
        }
        mProgressAnimationSpeedUpAnimator = ValueAnimator.ofFloat(progressStart, progressEnd)
                .setDuration(duration);

        // Each frame moves mCurrentProgressLevel through setProgress.
        mProgressAnimationSpeedUpAnimator.addUpdateListener(animation -> {
            setProgress((float) animation.getAnimatedValue());
        });

        mProgressAnimationSpeedUpAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                DebugLog.debugInstallApp(TAG, "startProgressMoveUpAnimation, onAnimationEnd");
                // Clearing the field lets onInstallStateOrProgressChange start the next speed-up.
                mProgressAnimationSpeedUpAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLog.debugInstallApp(TAG, "startProgressMoveUpAnimation, onAnimationCancel");
                mProgressAnimationSpeedUpAnimator = null;
            }
        });

        mProgressAnimationSpeedUpAnimator.start();
    }

    /** finish all progress related animation, play install end progress animation */
    public void finishProgressAnimation(boolean isSuccess, Drawable finalDrawable) {
        DebugLog.debugInstallApp(TAG, "finishProgressAnimation");
        // On success the other animators are cancelled and the level sweeps to 1 over 300 ms. On
        // failure everything stops and no callback fires.
        if (isSuccess) {
            if (mProgressAnimationSpeedUpAnimator != null && mProgressAnimationSpeedUpAnimator.isRunning()) {
                mProgressAnimationSpeedUpAnimator.cancel();
            }
            if (mProgressPauseIconShowAnimator != null && mProgressPauseIconShowAnimator.isRunning()) {
                mProgressPauseIconShowAnimator.cancel();
            }
            if (mProgressAnimationStopAnimator != null && mProgressAnimationStopAnimator.isRunning()) {
                mProgressAnimationStopAnimator.cancel();
            }
            float currentAnimationProgress = mCurrentProgressLevel;
            DebugLog.debugInstallApp(TAG, "finishProgressAnimation, currentAnimationProgress = "
                        + currentAnimationProgress);
            mProgressAnimationStopAnimator = ValueAnimator.ofFloat(currentAnimationProgress, 1f)
                    .setDuration(300);

            mProgressAnimationStopAnimator.addUpdateListener(animation -> {
                float percent = (float) animation.getAnimatedValue();
                setProgress(percent);
            });

            mProgressAnimationStopAnimator.addListener(new AnimatorListenerAdapter() {
                // Set on cancel so that the end callback, which Animator.cancel() also triggers,
                // skips finishAllProgressAnimation.
                boolean mCanceled = false;
                @Override
                public void onAnimationEnd(Animator animation) {
                    DebugLog.d(TAG, "finishProgressAnimation, onAnimationEnd, mCanceled = " + mCanceled);
                    if (!mCanceled) {
                        finishAllProgressAnimation();
                    }
                    // Runs whether the sweep completed or was cancelled.
                    if (mIInstallAnimationListener != null) {
                        mIInstallAnimationListener.onInstallAnimationFinish(finalDrawable);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCanceled = true;
                }
            });
            mProgressAnimationStopAnimator.start();
        } else {
            finishAllProgressAnimation();
        }
    }

    /** finish all animations, set animation object to null */
    private void finishAllProgressAnimation() {
        // Only running animators are cancelled, but all three references are cleared afterwards.
        if (mProgressAnimationSpeedUpAnimator != null && mProgressAnimationSpeedUpAnimator.isRunning()) {
            mProgressAnimationSpeedUpAnimator.cancel();
        }
        if (mProgressPauseIconShowAnimator != null && mProgressPauseIconShowAnimator.isRunning()) {
            mProgressPauseIconShowAnimator.cancel();
        }
        if (mProgressAnimationStopAnimator != null && mProgressAnimationStopAnimator.isRunning()) {
            mProgressAnimationStopAnimator.cancel();
        }

        mProgressAnimationSpeedUpAnimator = null;
        mProgressPauseIconShowAnimator = null;
        mProgressAnimationStopAnimator = null;
    }

    /**
     * Receives the final drawable once the success sweep ends.
     */
    private IInstallAnimationListener mIInstallAnimationListener;
    public void setInstallAnimationFinishCallback(IInstallAnimationListener animationFinishCallback) {
        mIInstallAnimationListener = animationFinishCallback;
    }

    public interface IInstallAnimationListener {
        void onInstallAnimationFinish(Drawable newDrawable);
    }

    /**
     * Clamps to 0..100 and scales to 0..0.9: 50 gives 0.45, 150 gives 0.9 and -5 gives 0.
     */
    private float transformDownloadProgressToAnimationProgress(int progresValue) {
        float progress = progresValue / 100f;
        if (progress > 1f) {
            progress = 1f;
        } else if (progress < 0.0f) {
            progress = 0.0f;
        }
        progress *= DOWNLOADING_PROGRESS_PERCENT_MAX_VALUE;
        return progress;
    }
}
