// Stand-in for the voice skill SDK's action listener: hears each action the user asks for.
package com.oplus.ovoiceskillservice;

public abstract class SkillActionListener {
    public abstract void onActionExecution(ISkillSession skillSession, String jsonParam);
}
