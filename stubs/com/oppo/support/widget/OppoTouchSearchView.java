// Stand-in for the vendor UI library's touch search bar: a vertical strip of index keys
// ('#' and A to Z); touching a key reports it to the listener, and a popup shows the key until
// closing() is called. setSmartShowMode replaces the keys.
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

    private static final String[] DEFAULT_KEYS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private String[] mKeys = DEFAULT_KEYS;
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

    /**
     * Shows the given keys in place of the default ones. The counts are the sizes of the list's
     * sections (the vendor's bar uses them to fold keys that find nothing); here every key shows.
     */
    public void setSmartShowMode(String[] keys, int[] counts) {
        if (keys != null && keys.length > 0) {
            mKeys = keys;
            invalidate();
        }
    }

    /** Hides the key popup and forgets the key being touched. */
    public void closing() {
        removeCallbacks(mLongPress);
        mCurrentKey = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) mKeys.length;
        for (int i = 0; i < mKeys.length; i++) {
            mPaint.setColor(mKeys[i].equals(mCurrentKey) ? Color.BLUE : Color.DKGRAY);
            canvas.drawText(mKeys[i], getWidth() / 2f, cell * (i + 0.75f), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) (event.getY() / getHeight() * mKeys.length);
                index = Math.max(0, Math.min(mKeys.length - 1, index));
                if (!mKeys[index].equals(mCurrentKey)) {
                    mCurrentKey = mKeys[index];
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
