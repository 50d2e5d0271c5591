package com.android.launcher3;

import android.util.FloatProperty;
import android.view.View;

/**
 * Defines common animation values.
 */
public class ColorLauncherAnimUtils extends LauncherAnimUtils {

    public static final int TOGGLE_BAR_TRANSITION_MS = 320;
    public static final int PAGE_PREVIEW_TRANSITION_MS = 250;
    /**
     * A duration of 0 makes the transition immediate.
     */
    public static final int ICON_FALLEN_TRANSITION_MS = 0;

    /**
     * Exposes View alpha as a FloatProperty, so animators can drive it through setAlpha and
     * getAlpha directly.
     */
    public static final FloatProperty<View> ALPHA_PROPERTY = new FloatProperty<View>("alpha") {
        @Override
        public void setValue(View object, float value) {
            object.setAlpha(value);
        }

        @Override
        public Float get(View object) {
            return object.getAlpha();
        }
    };

    /**
     * Stiffness constant for the launcher resume spring animation.
     */
    public static final float LAUNCHER_RESUME_ANIM_STIFFNESS = 300.0f;

    /**
     * Damping Ratio constant for the launcher resume spring animation.
     */
    public static final float LAUNCHER_RESUME_ANIM_DAMPING_RATIO = 0.92f;

    /**
     * Start scale of the launcher resume animation.
     */
    public static final float LAUNCHER_RESUME_ANIM_START_SCALE = 0.7f;

    /**
     * Start scale of the launcher resume animation for all apps.
     */
    public static final float LAUNCHER_RESUME_ANIM_START_SCALE_ALL_APPS = 0.9f;
}
