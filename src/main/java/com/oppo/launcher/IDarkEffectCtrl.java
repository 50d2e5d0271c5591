/*
 * Applies a dark effect from an alpha and a color filter, or removes it.
 */
package com.oppo.launcher;

import android.graphics.ColorFilter;

public interface IDarkEffectCtrl {
    void setDarkEffect(final int alpha, final ColorFilter color);

    void clearDarkEffect();
}
