// Stand-in for the vendor UI library's touch search bar: a vertical strip of index keys
// ('#' and A to Z); touching a key reports it to the listener, and a popup shows the key until
// closing() is called.
package com.oppo.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OppoTouchSearchView extends View {

    public interface TouchSearchActionListener {
        void onKey(CharSequence key);

        void onLongKey(CharSequence key);

        void onNameClick(CharSequence key);
    }

    private static final String[] KEYS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TouchSearchActionListener mListener;
    private String mCurrentKey;
    private final Runnable mLongPress = () -> {
        if (mListener != null && mCurrentKey != null) {
            mListener.onLongKey(mCurrentKey);
        }
    };

    public OppoTouchSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTouchSearchActionListener(TouchSearchActionListener listener) {
        mListener = listener;
    }

    /** Hides the key popup and forgets the key being touched. */
    public void closing() {
        removeCallbacks(mLongPress);
        mCurrentKey = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) KEYS.length;
        for (int i = 0; i < KEYS.length; i++) {
            mPaint.setColor(KEYS[i].equals(mCurrentKey) ? Color.BLUE : Color.DKGRAY);
            canvas.drawText(KEYS[i], getWidth() / 2f, cell * (i + 0.75f), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) (event.getY() / getHeight() * KEYS.length);
                index = Math.max(0, Math.min(KEYS.length - 1, index));
                if (!KEYS[index].equals(mCurrentKey)) {
                    mCurrentKey = KEYS[index];
                    removeCallbacks(mLongPress);
                    postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                    if (mListener != null) {
                        mListener.onKey(mCurrentKey);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
