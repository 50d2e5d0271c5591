package com.android.quickstep.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;

/**
 * Draws a task's snapshot, or its background colour while no snapshot is there, dimmed by the
 * dim alpha.
 */
public class TaskThumbnailView extends View {
    protected final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    protected final Paint mBackgroundPaint = new Paint();
    protected final Paint mDimPaint = new Paint();
    protected Task mTask;
    protected ThumbnailData mThumbnailData;
    protected float mDimAlpha;
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();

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
    }

    public void bind(Task task) {
        mTask = task;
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

    @Override
    protected void onDraw(Canvas canvas) {
        mDst.set(0, 0, getWidth(), getHeight());
        if (mThumbnailData != null) {
            Bitmap b = mThumbnailData.thumbnail;
            mSrc.set(0, 0, b.getWidth(), b.getHeight());
            canvas.drawBitmap(b, mSrc, mDst, mPaint);
        } else {
            canvas.drawRect(mDst, mBackgroundPaint);
        }
        if (mDimAlpha > 0) {
            mDimPaint.setAlpha(Math.round(255 * mDimAlpha));
            canvas.drawRect(mDst, mDimPaint);
        }
    }
}
