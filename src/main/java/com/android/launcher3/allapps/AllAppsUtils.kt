/*
 * Treats any nonzero frame index as a running fast-scroll animation.
 */
package com.android.launcher3.allapps

fun AllAppsFastScrollHelper.isFastScrollRunning(): Boolean {
    return mFastScrollFrameIndex != 0;
}
