/*
 * Lifecycle and cleanup hooks for a fancy drawable, plus dark-effect control.
 */
package com.oppo.launcher;

/**
 * 作为表示Fancy Drawable的接口
 *
 */

public interface IColorFancyDrawable extends IDarkEffectCtrl{
    void onPause();
    void onResume();
    void onPauseThread();
    void onResumeThread();
    void onCleanUp();
}
