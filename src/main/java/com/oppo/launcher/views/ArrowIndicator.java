package com.oppo.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An arrow at the end of a scrolling list that fades when the list can't scroll its way.
 */
public class ArrowIndicator extends ImageView {

    private static final float DISABLED_ALPHA = 0.3f;
    private static final int ANIMATION_DURATION = 200;

    public ArrowIndicator(Context context) {
        this(context, null);
    }

    public ArrowIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Fades the arrow in (enabled) or out (disabled), and lets it take taps only if enabled. */
    public void animateToEnabled(boolean enabled) {
        setEnabled(enabled);
        animate().cancel();
        animate().alpha(enabled ? 1f : DISABLED_ALPHA).setDuration(ANIMATION_DURATION).start();
    }
}
