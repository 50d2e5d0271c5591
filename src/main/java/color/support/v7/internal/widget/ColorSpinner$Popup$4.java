/*
 * On every animation frame, passes the animated float and the popup's spinner to
 * ColorSpinner.access$5500; the animator must yield Float values or the cast fails.
 */
package color.support.v7.internal.widget;

import android.animation.ValueAnimator;

final class ColorSpinner$Popup$4 implements ValueAnimator.AnimatorUpdateListener {
    final ColorSpinner.Popup outer;

    ColorSpinner$Popup$4(ColorSpinner.Popup popup) {
        this.outer = popup;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float animatedVal = ((Float) animator.getAnimatedValue()).floatValue();
        ColorSpinner.access$5500(this.outer.spinner, animatedVal);
    }
}
