/*
 * Toggle bar item carrying a minimum, maximum and current integer value. Each setter stores its
 * value as given, nothing here checks that the current value lies between the bounds, and all
 * three default to 0.
 */
package com.oppo.launcher.toggleBar.item;

public class ToggleBarLayoutItem extends ToggleBarItem {
    private int mMinValue;
    private int mMaxValue;
    private int mCurrentValue;

    public void setMinValue(int minValue) {
        mMinValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }

    public void setCurrentValue(int currentValue) {
        mCurrentValue = currentValue;
    }

    public int getMinValue() {
        return mMinValue;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public int getCurrentValue() {
        return mCurrentValue;
    }
}
