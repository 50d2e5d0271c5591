package com.coloros.launcher.bitmapinfoutils;

/**
 * Interface for collecting bitmap information.
 * Usage:
 * 1. Class collecting bitmap information implements ICollectBitmapInfo.
 * 2. Create an implementation of the ICollectBitmapInfoCallBack interface.
 * 3. Call setCollectBitmapInfoCallBack() and pass the callback.
 */
public interface ICollectBitmapInfo {
    /**
     * Stores the callback whose getBmpBrightness reports one bitmap rectangle's brightness.
     */
    void setCollectBitmapInfoCallBack(ICollectBitmapInfoCallBack callBack);
}
