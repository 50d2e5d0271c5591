package com.oppo.launcher.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

import com.android.launcher3.Workspace;

/**
 * Runs the page effect that EffectSetting names on the workspace's pages while they scroll. The
 * agent is created by class name, and again whenever the setting names another class; a name that
 * does not load falls back to the default effect.
 */
public class EffectController {
    private static final String TAG = "EffectController";

    private final Context mContext;
    private final Workspace mWorkspace;
    private EffectAgent mEffectAgent;
    private String mAgentClassName;
    private boolean mIsAnimating;

    public EffectController(Context context, Workspace workspace) {
        mContext = context;
        mWorkspace = workspace;
    }

    public EffectAgent getEffectAgent() {
        String className = EffectSetting.getWorkSpaceEffectClassName();
        if (className == null || className.equals(mAgentClassName)) {
            return mEffectAgent;
        }
        resetEffect();
        mAgentClassName = className;
        mEffectAgent = createAgent(className);
        if (mEffectAgent == null) {
            mEffectAgent = createAgent(EffectSetting.getWorkspaceDefaultEffectClassName());
        }
        if (mEffectAgent != null) {
            mEffectAgent.mWorkspace = mWorkspace;
        }
        return mEffectAgent;
    }

    private EffectAgent createAgent(String className) {
        if (className == null) {
            return null;
        }
        try {
            return (EffectAgent) Class.forName(className).getConstructor(Context.class)
                    .newInstance(mContext);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w(TAG, "createAgent: cannot create " + className, e);
            return null;
        }
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    /**
     * Applies the effect for one frame of a page scroll. The first frame backs up the pages.
     */
    public void doScreenScrolled(int screenCenter, Canvas canvas) {
        EffectAgent agent = getEffectAgent();
        if (agent == null) {
            return;
        }
        if (!mIsAnimating) {
            mIsAnimating = agent.backUpParameters();
            if (!mIsAnimating) {
                return;
            }
        }
        agent.mCanvas = canvas;
        agent.applyWorkspaceEffect(screenCenter);
    }

    /**
     * Ends the running effect and puts the pages back.
     */
    public void resetEffect() {
        if (mIsAnimating && mEffectAgent != null) {
            mEffectAgent.restoreParameters();
        }
        mIsAnimating = false;
    }

    public void recycle() {
        resetEffect();
        mEffectAgent = null;
        mAgentClassName = null;
    }
}
