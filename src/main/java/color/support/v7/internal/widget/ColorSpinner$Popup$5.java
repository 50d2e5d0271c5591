/*
 * Listens for the start and end of a popup animation; each callback first runs the adapter's own
 * handler, then reads the owning spinner's listener only after checking that it is not null.
 */
package color.support.v7.internal.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ColorSpinner$Popup$5 extends AnimatorListenerAdapter {
    final ColorSpinner.Popup outer;
    ColorSpinner$Popup$5(ColorSpinner.Popup popup) {
        this.outer = popup;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if(this.outer.spinner.listener != null) {
            ColorSpinner.AnimationListener listener = this.outer.spinner.listener;
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        if(this.outer.spinner.listener != null) {
            ColorSpinner.AnimationListener listener = this.outer.spinner.listener;
        }
    }
}
