/*
 * Forwards each frame of a float animation to ColorSpinner.access$5500 with the popup's spinner;
 * the cast to Float throws ClassCastException if the animator produces other values.
 */
package color.support.v7.internal.widget;

import android.animation.ValueAnimator;

final class ColorSpinner$Popup$10 implements ValueAnimator.AnimatorUpdateListener {
    final ColorSpinner.Popup outer;
    ColorSpinner$Popup$10(ColorSpinner.Popup popup) {
        this.outer = popup;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float animatedValue = ((Float)animator.getAnimatedValue()).floatValue();
        ColorSpinner.access$5500(
                this.outer.spinner,
                animatedValue
        );
    }
}
