/*
 * Rescales a button's text size through the ColorChangeTextUtil helper, using a level read from
 * the SuitableTextSize styleable and the display's font-scale ratio. The constructor chain
 * resolves the level first and then passes the current pixel size back through the overridden
 * setTextSize. From then on, every call to setTextSize(float) is given a pixel size and applies
 * its result in pixels.
 */
package com.oppo.launcher.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;

import com.android.launcher3.R;
import com.color.support.util.ColorChangeTextUtil;

public class SuitableTextSizeButton extends Button {
    /**
     * Holds only 1 to 5, because getColorChangeTextLevel folds every other value to 5.
     */
    private int mTextSizeLevel;

    public static final int TEXT_SIZE_LEVEL_1 = 1;
    public static final int TEXT_SIZE_LEVEL_2 = 2;
    public static final int TEXT_SIZE_LEVEL_3 = 3;
    public static final int TEXT_SIZE_LEVEL_4 = 4;
    public static final int TEXT_SIZE_LEVEL_5 = 5;
    public static final int TEXT_SIZE_LEVEL_N = 6;

    public SuitableTextSizeButton(Context context) {
        this(context, null);
    }

    public SuitableTextSizeButton(Context context, AttributeSet attrs) {
        // Uses the platform button style as the default style, so a level set in that style
        // applies when the XML leaves it out.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public SuitableTextSizeButton(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SuitableTextSizeButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        // Reads index 0 of the styleable and defaults to level 5 when the attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SuitableTextSize, defStyle, 0);
        mTextSizeLevel = getColorChangeTextLevel(ta.getInt(0, TEXT_SIZE_LEVEL_5));
        ta.recycle();

        // getTextSize returns pixels, so this reapplies the inflated size through the level-aware
        // override.
        setTextSize(getTextSize());
    }

    @Override
    public void setTextSize(float size) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scaleDensity = dm.scaledDensity;
        float density = dm.density;
        // scaledDensity divided by density gives the user font scale, for example 3.3 / 3.0 = 1.1;
        // a zero density divides by 1 instead.
        float dynamicParam = scaleDensity / (Float.compare(density, 0) == 0 ? 1 : density);

        size = ColorChangeTextUtil.getSuitableFontSize(size, dynamicParam, mTextSizeLevel);
        // The result is truncated to whole pixels, so 41.7 becomes 41.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) size);
    }

    /**
     * Keeps 1 to 4 as they are and turns 0, 6 or any other value into 5.
     */
    private int getColorChangeTextLevel(int textSizeLevel) {
        switch (textSizeLevel) {
            case TEXT_SIZE_LEVEL_1:
                return TEXT_SIZE_LEVEL_1;
            case TEXT_SIZE_LEVEL_2:
                return TEXT_SIZE_LEVEL_2;
            case TEXT_SIZE_LEVEL_3:
                return TEXT_SIZE_LEVEL_3;
            case TEXT_SIZE_LEVEL_4:
                return TEXT_SIZE_LEVEL_4;
            default:
                return TEXT_SIZE_LEVEL_5;
        }
    }
}
