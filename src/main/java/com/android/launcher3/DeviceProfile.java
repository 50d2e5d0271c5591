package com.android.launcher3;

/**
 * The sizes of the launcher's parts on the current display.
 */
public class DeviceProfile {

    public boolean isMultiWindowMode;
    public boolean isLandscape;

    public int widthPx;
    public int heightPx;
    public int availableWidthPx;
    public int availableHeightPx;

    public int hotseatBarSizePx;
}
