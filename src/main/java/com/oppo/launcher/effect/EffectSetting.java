package com.oppo.launcher.effect;

/**
 * Holds the class name of the workspace page effect in memory. LauncherApplication fills it from
 * the "desk_effect" preference at start, and the toggle bar sets it when the user picks an effect.
 */
public class EffectSetting {
    private static final String CYLINDER_EFFECT_CLASS_NAME =
            "com.oppo.launcher.effect.agent.CylinderEffectAgent";

    private static String sWorkspaceEffectClassName;
    private static String sWorkspaceDefaultEffectClassName;

    public static String getWorkSpaceEffectClassName() {
        return sWorkspaceEffectClassName;
    }

    public static void setWorkspaceEffectClassName(String className) {
        sWorkspaceEffectClassName = className;
    }

    public static String getWorkspaceDefaultEffectClassName() {
        return sWorkspaceDefaultEffectClassName;
    }

    public static void setWorkspaceDefaultEffectClassName(String className) {
        sWorkspaceDefaultEffectClassName = className;
    }

    /**
     * The cylinder agent draws the pages itself, so the workspace changes how it draws for it.
     */
    public static boolean isCurrentCylinderEffect() {
        return CYLINDER_EFFECT_CLASS_NAME.equals(sWorkspaceEffectClassName);
    }
}
