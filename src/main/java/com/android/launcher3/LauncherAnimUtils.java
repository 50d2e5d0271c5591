package com.android.launcher3;

import android.graphics.drawable.Drawable;
import android.util.FloatProperty;
import android.util.IntProperty;
import android.util.Property;
import android.view.View;

/**
 * Durations of the launcher's state changes and the view properties that its animations drive.
 */
public class LauncherAnimUtils {

    /** Duration of the move between the launcher's states. */
    public static final int SPRING_LOADED_TRANSITION_MS = 250;
    public static final int SPRING_LOADED_EXIT_DELAY = 500;

    public static final Property<View, Float> VIEW_TRANSLATE_X = View.TRANSLATION_X;
    public static final Property<View, Float> VIEW_TRANSLATE_Y = View.TRANSLATION_Y;
    public static final Property<View, Float> VIEW_ALPHA = View.ALPHA;

    /** Scales a view on both axes at once. */
    public static final FloatProperty<View> SCALE_PROPERTY = new FloatProperty<View>("scale") {
        @Override
        public Float get(View view) {
            return view.getScaleX();
        }

        @Override
        public void setValue(View view, float scale) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    };

    public static final IntProperty<Drawable> DRAWABLE_ALPHA = new IntProperty<Drawable>("drawableAlpha") {
        @Override
        public Integer get(Drawable drawable) {
            return drawable.getAlpha();
        }

        @Override
        public void setValue(Drawable drawable, int alpha) {
            drawable.setAlpha(alpha);
        }
    };
}
