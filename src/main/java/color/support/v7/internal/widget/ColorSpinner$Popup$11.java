/*
 * Fades a drawable captured at construction by setting its alpha on each animation frame; the
 * value is unboxed from Integer, so the animator must produce ints within setAlpha's 0 to 255
 * range.
 */
package color.support.v7.internal.widget;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

final class ColorSpinner$Popup$11 implements ValueAnimator.AnimatorUpdateListener {
    final ColorSpinner.Popup outer;
    final Drawable drawable;

    ColorSpinner$Popup$11(ColorSpinner.Popup popup, Drawable drawable) {
        this.outer = popup;
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        drawable.setAlpha((int)animator.getAnimatedValue());
    }
}
