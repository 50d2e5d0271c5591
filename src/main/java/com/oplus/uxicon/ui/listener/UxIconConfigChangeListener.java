package com.oplus.uxicon.ui.listener;

import com.oplus.uxicon.helper.IconConfig;

/**
 * Hears each change that the icon style panel makes: the edited config, the app name size
 * (0 hidden to 5 largest) and the icon pack's package, or null when no pack is chosen.
 */
public interface UxIconConfigChangeListener {
    void onIconConfigChange(IconConfig config, int fontSize, String iconPack);
}
