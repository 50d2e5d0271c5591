package com.android.quickstep.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.quickstep.util.RecentsOrientedState;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;

/**
 * Draws a task's snapshot, or its background colour while no snapshot is there, dimmed by the
 * dim alpha. While the user holds the task long enough (deep clear), its edge is marked; a dismiss
 * that starts then is a deep clear.
 */
public class TaskThumbnailView extends View {
    protected final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    protected final Paint mBackgroundPaint = new Paint();
    protected final Paint mDimPaint = new Paint();
    protected Task mTask;
    protected ThumbnailData mThumbnailData;
    protected float mDimAlpha;
    /** Where the snapshot is drawn, in this view's coordinates. */
    protected final RectF mCanvasRect = new RectF();
    protected float mCurrentCornerRadius;
    private final Rect mSrc = new Rect();
    private final Paint mDeepClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mThumbnailLongPressing;
    private boolean mDeepClearRemove;
    private boolean mShowDeepToastBottom;

    public TaskThumbnailView(Context context) {
        this(context, null);
    }

    public TaskThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundPaint.setColor(Color.WHITE);
        mDimPaint.setColor(Color.BLACK);
        mDeepClearPaint.setStyle(Paint.Style.STROKE);
        mDeepClearPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        mDeepClearPaint.setColor(Color.RED);
    }

    public void bind(Task task) {
        mTask = task;
        mDeepClearRemove = false;
        int color = task == null ? Color.BLACK : task.colorBackground | Color.BLACK;
        mBackgroundPaint.setColor(color);
        setThumbnail(task, task == null ? null : task.thumbnail);
    }

    public void setThumbnail(Task task, ThumbnailData thumbnailData) {
        mTask = task;
        mThumbnailData = thumbnailData != null && thumbnailData.thumbnail != null
                ? thumbnailData : null;
        invalidate();
    }

    public Task getTask() {
        return mTask;
    }

    public ThumbnailData getThumbnailData() {
        return mThumbnailData;
    }

    public void setDimAlpha(float dimAlpha) {
        mDimAlpha = dimAlpha;
        invalidate();
    }

    public float getDimAlpha() {
        return mDimAlpha;
    }

    /** Follows the rotation that recents is laid out in. */
    public void setRotation(RecentsOrientedState orientedState) {
        onRotationChanged(orientedState.getRecentsActivityRotation());
    }

    /** Called when the rotation that the snapshot is shown in changes. */
    public void onRotationChanged(float rotation) {
        invalidate();
    }

    /** Plays the quick start-up hint over the snapshot; nothing here. */
    public void showLightningAnimation() { }

    public void cancelLightningAnimation() { }

    /** Draws what a subclass puts over the snapshot. */
    protected void drawSomethings(Canvas canvas) { }

    /** Marks the snapshot while the user holds it long enough for a deep clear. */
    public void setThumbnailLongPressing(float x, float y, boolean pressing) {
        mThumbnailLongPressing = pressing;
        // The mark ends when a swipe takes the touches from the task; the hold still counts for
        // the dismiss that the swipe makes, until the next press or task.
        mDeepClearRemove |= pressing;
        invalidate();
    }

    /** Whether the deep clear hint shows at the bottom, under the finger, rather than on top. */
    public void setShouldShowDeepToastBottom(float x, float y, boolean show) {
        mShowDeepToastBottom = show && y < getHeight() / 2f;
    }

    public boolean isShowDeepToastBottom() {
        return mShowDeepToastBottom;
    }

    /** A dismiss by a swipe that started while the snapshot was held is a deep clear. */
    public boolean isDeepClearRemove() {
        return mDeepClearRemove;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDeepClearRemove = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCanvasRect.set(0, 0, getWidth(), getHeight());
        if (mThumbnailData != null) {
            Bitmap b = mThumbnailData.thumbnail;
            mSrc.set(0, 0, b.getWidth(), b.getHeight());
            canvas.drawBitmap(b, mSrc, mCanvasRect, mPaint);
        } else {
            canvas.drawRect(mCanvasRect, mBackgroundPaint);
        }
        if (mDimAlpha > 0) {
            mDimPaint.setAlpha(Math.round(255 * mDimAlpha));
            canvas.drawRect(mCanvasRect, mDimPaint);
        }
        drawSomethings(canvas);
        if (mThumbnailLongPressing) {
            canvas.drawRect(mCanvasRect, mDeepClearPaint);
        }
    }
}
