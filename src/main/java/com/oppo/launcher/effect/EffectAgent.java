package com.oppo.launcher.effect;

import android.content.Context;
import android.graphics.Canvas;

import com.android.launcher3.Workspace;
import com.android.launcher3.Launcher;

/**
 * One workspace page effect. EffectController creates it by class name, with a Context
 * constructor, and calls applyWorkspaceEffect on each frame of a page scroll, with the screen
 * center and the canvas the workspace is drawing on.
 */
public abstract class EffectAgent {
    protected final Launcher mLauncher;
    protected Workspace mWorkspace;
    protected Canvas mCanvas;
    /**
     * First and last visible page, set by the workspace before each frame it lets the agent draw.
     */
    protected int[] mTempVisiblePagesRange;
    protected boolean mHasSetTempVisiblePagesRange;

    public EffectAgent(Context context) {
        mLauncher = Launcher.getLauncher(context);
    }

    public abstract void applyWorkspaceEffect(int screenCenter);

    /**
     * True when the agent has drawn the pages itself, so the workspace must not draw them again.
     */
    public boolean canDrawChildOnAgentCanvas() {
        return false;
    }

    public void setDrawChildOnAgentCanvasSuccess(boolean result) {
    }

    public void setTempVisiblePagesRange(int[] range) {
        mTempVisiblePagesRange = range;
        mHasSetTempVisiblePagesRange = true;
    }

    /**
     * Called when a scroll starts; returns whether the effect runs for it.
     */
    protected boolean backUpParameters() {
        return true;
    }

    /**
     * Called when the scroll ends, to leave the pages as they were.
     */
    protected void restoreParameters() {
        mHasSetTempVisiblePagesRange = false;
        mTempVisiblePagesRange = null;
        mCanvas = null;
    }
}
