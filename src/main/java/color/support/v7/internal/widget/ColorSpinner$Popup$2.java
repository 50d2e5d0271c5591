/*
 * Sets the captured drawable's alpha to the current animated value on each frame; the cast unboxes
 * an Integer, so a float-valued animator would fail with ClassCastException.
 */
package color.support.v7.internal.widget;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

final class ColorSpinner$Popup$2 implements ValueAnimator.AnimatorUpdateListener {
    final ColorSpinner.Popup outer;
    final Drawable drawable;

    ColorSpinner$Popup$2(ColorSpinner.Popup popup, Drawable drawable) {
        this.outer = popup;
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        drawable.setAlpha((int) animator.getAnimatedValue());
    }
}
