// Stand-in for the vendor UI library's page indicator: a row of dots that follows a pager
// (b = onPageScrolled) and reports a tapped dot.
package color.support.v7.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPageIndicator extends View {

    public interface OnDotClickListener {
        void onClick(int position);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotSize;
    private final float mDotSpacing;
    private int mDotsCount;
    private int mCurrentPosition;
    private float mOffset;
    private OnDotClickListener mOnDotClickListener;

    public ColorPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mDotSize = 6 * density;
        mDotSpacing = 8 * density;
    }

    public void setDotsCount(int count) {
        mDotsCount = count;
        mCurrentPosition = Math.max(0, Math.min(mCurrentPosition, count - 1));
        requestLayout();
        invalidate();
    }

    /** Follows the pager while it scrolls. */
    public void b(int position, float positionOffset) {
        mCurrentPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        mCurrentPosition = position;
        mOffset = 0;
        invalidate();
    }

    public void onPageScrollStateChanged(int state) {
        if (state == 0) {
            mOffset = 0;
            invalidate();
        }
    }

    public void setOnDotClickListener(OnDotClickListener listener) {
        mOnDotClickListener = listener;
    }

    private float dotsWidth() {
        return mDotsCount * mDotSize + Math.max(0, mDotsCount - 1) * mDotSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) dotsWidth(), widthMeasureSpec),
                resolveSize((int) (mDotSize * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = (getWidth() - dotsWidth()) / 2f;
        float cy = getHeight() / 2f;
        float r = mDotSize / 2f;
        for (int i = 0; i < mDotsCount; i++) {
            mPaint.setColor(i == mCurrentPosition ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(left + r + i * (mDotSize + mDotSpacing), cy, r, mPaint);
        }
        if (mOffset > 0 && mCurrentPosition + 1 < mDotsCount) {
            mPaint.setColor(Color.DKGRAY);
            float cx = left + r + (mCurrentPosition + mOffset) * (mDotSize + mDotSpacing);
            canvas.drawCircle(cx, cy, r, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mOnDotClickListener != null && mDotsCount > 0) {
            float left = (getWidth() - dotsWidth()) / 2f;
            int index = (int) ((event.getX() - left) / (mDotSize + mDotSpacing));
            if (index >= 0 && index < mDotsCount) {
                mOnDotClickListener.onClick(index);
            }
        }
        return true;
    }
}
