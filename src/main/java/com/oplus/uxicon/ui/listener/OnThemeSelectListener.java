package com.oplus.uxicon.ui.listener;

/**
 * Hears a tap on a theme of the icon style panel's theme row, by its position.
 */
public interface OnThemeSelectListener {
    void onThemeSelect(int position);
}
