/*
 * Effect agent that leaves workspace pages drawn as they are, applying no transition effect.
 */
package com.oppo.launcher.effect.agent;

import android.content.Context;

import com.oppo.launcher.effect.EffectAgent;

public class NormalEffectAgent extends EffectAgent {

    public NormalEffectAgent(Context context) {
        super(context);
    }

    @Override
    public void applyWorkspaceEffect(int type) {
        // No effect.
    }
}
